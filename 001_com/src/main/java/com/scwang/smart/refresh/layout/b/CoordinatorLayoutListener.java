package com.scwang.smart.refresh.layout.b;

/**
 * Told by a CoordinatorLayout whether the layout may refresh (at the top) and load more (at the
 * bottom).
 */
public interface CoordinatorLayoutListener {

    void onCoordinatorUpdate(boolean enableRefresh, boolean enableLoadMore);
}
