package com.smart.app.jijia.novel.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device name and dp conversion.
 */
public class AppInfo2 {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
