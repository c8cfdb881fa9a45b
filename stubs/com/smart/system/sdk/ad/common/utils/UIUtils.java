package com.smart.system.sdk.ad.common.utils;

import android.content.Context;

/**
 * Stand-in for the SSP ad service's screen helper; the stand-in service draws no ad, so start-up
 * has nothing to measure.
 */
public final class UIUtils {
    private UIUtils() {
    }

    public static void init(Context context) {
    }
}
