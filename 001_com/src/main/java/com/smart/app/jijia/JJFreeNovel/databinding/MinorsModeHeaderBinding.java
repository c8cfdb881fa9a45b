/*
 * Implements ViewBinding for a FrameLayout-rooted layout, with getRoot returning the stored
 * private rootView field directly.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MinorsModeHeaderBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
