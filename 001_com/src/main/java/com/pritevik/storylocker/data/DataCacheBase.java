package com.pritevik.storylocker.data;

import android.content.Context;

public class DataCacheBase {
    public static int getScreenHeightContainsVirtualKeyHeight(Context context) {
        return 0;
    }

    public static int getNavigationBarHeight(Context context) {
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        return 0;
    }

    public static String getDensityDpiSize(Context context) {
        return null;
    }

    public static void resetEmptyUserId(Context context) {
    }

    public static void setUserId(Context context, String string) {
    }

    public static int getScreenWidth(Context context) {
        return 0;
    }

    public static Object getVersionCode(Context context) {
        return null;
    }

    public static String getVersionName(Context context) {
        return null;
    }

    public static Client getClientInfo(Context context) {
        return null;
    }

    public static boolean isEmptyUserId(String string) {
        return false;
    }

    public static String getUserId(Context context) {
        return null;
    }

    public static Object getMcc(Context context) {
        return null;
    }

    public static String getSDCardPath() {
        return null;
    }

    public static class Client {
    }
}
