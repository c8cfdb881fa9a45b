/*
 * When the given view is a CoordinatorLayout, turns off nested scrolling on the kernel's refresh
 * layout and attaches an offset listener to each direct AppBarLayout child, scanning children from
 * last to first. On every offset change, each listener reports two flags to the callback. Other
 * views are left alone, and any Throwable is printed rather than rethrown.
 */
package com.scwang.smart.refresh.layout.c;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.api.RefreshKernel;

public class DesignUtil {

    public static void checkCoordinatorLayout(View view, RefreshKernel refreshKernel, com.scwang.smart.refresh.layout.b.CoordinatorLayoutListener callback) {
        try {
            if (view instanceof CoordinatorLayout) {
                refreshKernel.getRefreshLayout().setEnableNestedScroll(false);
                ViewGroup coordinator = (ViewGroup) view;
                for (int i = coordinator.getChildCount() -1 ; i >= 0 ; i--) {
                    view = coordinator.getChildAt(i);
                    if (view instanceof AppBarLayout) {
                        ((AppBarLayout)view).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                int total = appBarLayout.getTotalScrollRange();
                                // With a total of 200, an offset of 0 gives (true, false) and an
                                // offset of -200 gives (false, true).
                                callback.onCoordinatorUpdate(verticalOffset >=0, total + verticalOffset <= 0);
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
