package com.scwang.smart.refresh.layout.a;

import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.b.g_2;

/**
 * Every method except getLayout returns f_2, so calls can be written as a chain.
 */
public interface f_2 {

    f_2 a(@NonNull c_2 content);

    f_2 f(g_2 footer);

    /**
     * rate here and in h is annotated to the range 0.0 to 1 inclusive.
     */
    f_2 b(@FloatRange(from = 0.0, to = 1) float rate);

    f_2 d(int offset);

    f_2 c(float heightDp);

    f_2 g(int heightDp);

    f_2 h(@FloatRange(from = 0.0, to = 1) float rate);

    f_2 i(com.scwang.smart.refresh.layout.b.e_2 listener);

    @NonNull ViewGroup getLayout();

    f_2 e(boolean enabled);

    f_2 j(boolean enabled);
}
