package com.ximalaya.ting.android.miyataopensdk.common.util;

import android.content.Context;

/**
 * Stand-in for the audio SDK's density helper.
 */
public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
