package com.smart.system.advertisement.utils.screen;

import android.content.Context;

/**
 * Stand-in for the ad service's screen size helper (pixels).
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
