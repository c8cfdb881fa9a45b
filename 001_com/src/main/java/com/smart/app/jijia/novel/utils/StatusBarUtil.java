package com.smart.app.jijia.novel.utils;

import android.app.Activity;
import android.content.Context;

import com.smart.system.commonlib.ViewUtils;

/**
 * Status bar height and colours.
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Colours the status and navigation bars; lightStatusBar asks for dark status bar icons.
     */
    public static void applyStatusBar(Activity activity, int statusBarColor, int navigationBarColor, boolean lightStatusBar) {
        ViewUtils.setStatusBarColor(activity, statusBarColor, navigationBarColor, lightStatusBar);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
