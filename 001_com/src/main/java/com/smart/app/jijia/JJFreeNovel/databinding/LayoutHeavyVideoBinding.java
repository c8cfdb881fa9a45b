/*
 * Implements ViewBinding with a LinearLayout root, and getRoot hands back the private rootView
 * field with no lookup.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutHeavyVideoBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
