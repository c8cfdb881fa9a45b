/*
 * A click listener that passes a click on to onThrottledClick only if more than 500 ms have passed
 * since the last click it accepted.
 */
package com.smart.app.jijia.novel.ui;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long curTime = System.currentTimeMillis();
        // The first click always passes because lastClickTime starts at 0. Clicks at 1000, 1300
        // and 1600 ms fire, drop and fire, since 1300-1000 is only 300 while 1600-1000 is 600.
        if (curTime - lastClickTime > 500) {
            lastClickTime = curTime;
            onThrottledClick(v);
        }
    }

    public void onThrottledClick(View v) {
    }
}
