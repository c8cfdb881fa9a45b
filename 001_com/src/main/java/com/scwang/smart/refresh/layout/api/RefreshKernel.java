package com.scwang.smart.refresh.layout.api;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.a.RefreshLayout;

/**
 * The refresh kernel handed to a header or footer: it reaches the layout it runs in.
 */
public interface RefreshKernel {

    @NonNull RefreshLayout getRefreshLayout();
}
