/*
 * Forwards a click to onNoDoubleClick only if more than 500 ms have passed since the last
 * forwarded click.
 */
package com.quatalio.app.android.timelyInfo.utils;

import android.view.View;

import java.util.Calendar;

abstract public class NoDoubleClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Rejected clicks leave lastClickTime unchanged: after a click accepted at 1000, clicks at
        // 1400 and 1500 are dropped and one at 1501 passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
