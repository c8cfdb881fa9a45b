/*
 * Implements ViewBinding with a RelativeLayout root, and getRoot simply returns the private
 * rootView field as stored.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RecentReadViewBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
