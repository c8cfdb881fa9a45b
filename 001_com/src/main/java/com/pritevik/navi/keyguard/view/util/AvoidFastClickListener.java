/*
 * Filters repeated clicks per view: onClick hands a click to onFastClick only if at least
 * delayMillis has passed since the last accepted click on that same view. Each view's last
 * accepted time is kept in a weak map keyed by the view, so one listener can serve several views.
 */
package com.pritevik.navi.keyguard.view.util;

import android.util.Log;
import android.view.View;

import java.util.WeakHashMap;

public abstract class AvoidFastClickListener  implements View.OnClickListener{
    private long  delayMillis = 0;
    /**
     * Holds the time of the last accepted click for each view; rejected clicks never update it.
     */
    private WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<View, Long>();

    public AvoidFastClickListener(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    private boolean isFastClick(View view) {
        if (view == null) {
            Log.e("OnClickAvoidFastListener", "isFastClick view == null");
            return false;
        }

        if (delayMillis <= 0) {
            Log.e("OnClickAvoidFastListener", "isFastClick duration <= DEFAULT_DURATION");
            return false;
        }

        Long lastClickTime = lastClickTimes.get(view);
        long currentTime = System.currentTimeMillis();
        if (lastClickTime == null) {
            lastClickTimes.put(view, currentTime);
            return false;
        }

        long diff = currentTime - lastClickTime;
        // Example: delay 500, last accepted at 1000. A click at 1300 gives diff 300 and is
        // dropped, and the stored time stays 1000, so a click at 1500 is accepted. A negative
        // diff, from the clock moving back, counts as not fast.
        boolean isFastClick = 0 <= diff && diff < delayMillis;
        if (!isFastClick) {
            lastClickTimes.put(view, currentTime);
        }

        return isFastClick;
    }

    @Override
    public void onClick(View v) {
        if (!isFastClick(v)) {
            onFastClick(v);
        }
    }

    /**
     * Called for a click that is not within the delay of the previous accepted click on the same view.
     */
    public abstract void onFastClick(View v);
}
