/*
 * Implements ViewBinding for a RelativeLayout-rooted item layout, and getRoot returns the private
 * rootView field without any lookup.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PictionalInfostreamItemActiveBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
