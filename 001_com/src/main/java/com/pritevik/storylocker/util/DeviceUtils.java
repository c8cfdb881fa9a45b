package com.pritevik.storylocker.util;

import android.content.Context;

public class DeviceUtils {
    public static int getNavigationBarHeight(Context context) {
        return 0;
    }

    public static boolean isUserUnlocked(Context context) {
        return false;
    }

    public static void amigoVibrate(Context context, String string, long time) {
    }

    public static String getDeviceId(Context context) {
        return null;
    }

    public static int getScreenWidth(Context context) {
        return 0;
    }

    public static String getMacAddress(Context context) {
        return null;
    }

    public static String getAndroidId(Context context) {
        return null;
    }

    public static Object getStatusBarHeight() {
        return null;
    }

    public static int dp2px(Context context, int value) {
        return 0;
    }

    public static String getIMSI(Context context) {
        return null;
    }

    public static Object getDeviceName() {
        return null;
    }
}
