package com.pritevik.storylocker.util;

import android.content.Context;

public class SystemUtils {
    public static void collapseStatusBar(Context context) {
    }

    public static boolean isRtl() {
        return false;
    }
}
