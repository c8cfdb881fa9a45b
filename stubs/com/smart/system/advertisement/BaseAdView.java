package com.smart.system.advertisement;

import android.os.SystemClock;

/**
 * Stand-in for the base of the ad service's ad loaders (such as the splash loader): their
 * lifecycle hooks and the load timing that goes into their reports.
 */
public abstract class BaseAdView {
    private long mLoadStartTime;

    protected void recordLoadStart() {
        mLoadStartTime = SystemClock.elapsedRealtime();
    }

    /** How long the current load has taken so far, for the load report. */
    protected String getReportInfo() {
        return mLoadStartTime == 0 ? "" : "costMs=" + (SystemClock.elapsedRealtime() - mLoadStartTime);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
