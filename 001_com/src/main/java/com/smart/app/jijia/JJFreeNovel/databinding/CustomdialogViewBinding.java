/*
 * Implements ViewBinding with a FrameLayout root, and getRoot simply returns the private rootView
 * field as stored.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CustomdialogViewBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
