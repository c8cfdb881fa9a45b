package com.smart.system.advertisement.common.util;

import android.content.Context;

/**
 * Stand-in for the ad service's dp/px conversion.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
