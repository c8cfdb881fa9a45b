package com.pritevik.storylocker.analysis.admonitor;

import android.content.Context;

public class AdMonitorHelper {
    public AdMonitorHelper(Context context) {
    }

    public void uploadPvMonitor(AdMonitorInfo adMonitorInfo, int value) {
    }

    public void uploadAllPvMonitor(AdMonitorInfo adMonitorInfo) {
    }

    public void clickMonitor(AdMonitorInfo adMonitorInfo) {
    }

    public void onAdShown(AdMonitorInfo adMonitorInfo) {
    }

    public void onAdHide() {
    }
}
