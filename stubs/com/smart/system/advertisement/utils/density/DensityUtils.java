package com.smart.system.advertisement.utils.density;

import android.content.Context;

/**
 * Stand-in for the ad service's dp/px conversion.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
