/*
 * Implements ViewBinding for a layout rooted in a RelativeLayout, and getRoot returns the private
 * rootView field as stored.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class NovelReadDetailLayoutBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
