/*
 * Implements ViewBinding for a layout rooted in MainRootView, and getRoot returns the stored
 * rootView field unchanged.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.smart.app.jijia.novel.widget.MainRootView;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private MainRootView rootView;

    @Override
    @NonNull
    public MainRootView getRoot() {
        return rootView;
    }
}
