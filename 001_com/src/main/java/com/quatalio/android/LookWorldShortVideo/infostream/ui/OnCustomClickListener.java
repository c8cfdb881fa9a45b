/*
 * Drops clicks on a view that arrive within MIN_CLICK_DELAY_TIME milliseconds of that view's last
 * accepted click, and passes the rest to onSingleClick for subclasses.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.ui;

import android.util.SparseArray;
import android.view.View;

/**
 * 过滤快速双击、多击防重复点击的抽象类
 */
public abstract class OnCustomClickListener implements View.OnClickListener{

    public static final int MIN_CLICK_DELAY_TIME = 800;
    private SparseArray<Long> mLastClickTimeArray = new SparseArray<>();

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        int viewId = v.getId();
        // Times are kept per view id. A view never clicked reads 0, so its first click passes; a
        // click 500 ms after an accepted one gives delt 500, not above 800, and is dropped.
        long lastClickTime = mLastClickTimeArray.get(viewId, 0L);
        long delt = currentTime - lastClickTime;
        if (delt > MIN_CLICK_DELAY_TIME) {
            mLastClickTimeArray.put(viewId, currentTime);
            onSingleClick(v);
        }
    }

    public void onSingleClick(View v){}
}
