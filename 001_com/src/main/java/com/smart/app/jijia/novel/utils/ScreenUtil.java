package com.smart.app.jijia.novel.utils;

import android.content.Context;

/**
 * Screen size of the display.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return DensityUtil.pxToDp(context, getScreenWidth(context));
    }
}
