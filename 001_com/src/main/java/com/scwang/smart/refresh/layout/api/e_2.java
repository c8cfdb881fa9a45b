package com.scwang.smart.refresh.layout.api;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.a.f_2;

/**
 * The refresh kernel handed to a header or footer: it reaches the layout it runs in.
 */
public interface e_2 {

    @NonNull f_2 c();
}
