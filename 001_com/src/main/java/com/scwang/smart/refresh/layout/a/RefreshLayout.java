package com.scwang.smart.refresh.layout.a;

import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.b.OnLoadMoreListener;

/**
 * Every method except getLayout returns RefreshLayout, so calls can be written as a chain.
 */
public interface RefreshLayout {

    RefreshLayout setRefreshFooter(@NonNull RefreshFooter footer);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /**
     * rate here and in h is annotated to the range 0.0 to 1 inclusive.
     */
    RefreshLayout b(@FloatRange(from = 0.0, to = 1) float rate);

    RefreshLayout d(int offset);

    RefreshLayout c(float heightDp);

    RefreshLayout g(int heightDp);

    RefreshLayout h(@FloatRange(from = 0.0, to = 1) float rate);

    RefreshLayout setOnRefreshListener(com.scwang.smart.refresh.layout.b.OnRefreshListener listener);

    @NonNull ViewGroup getLayout();

    RefreshLayout e(boolean enabled);

    RefreshLayout setEnableNestedScroll(boolean enabled);
}
