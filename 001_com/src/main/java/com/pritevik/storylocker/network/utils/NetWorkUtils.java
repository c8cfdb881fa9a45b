package com.pritevik.storylocker.network.utils;

import android.content.Context;

public class NetWorkUtils {
    private static boolean interruptDownload;

    public enum NetStatus {
        NET_STATUS_UNKNOWN
    }

    public static void setMobileSwitchState(Context context, boolean flag) {
    }

    public static void setWifiSwitchState(Context context, boolean flag) {
    }

    public static boolean getMobileSwitchState(Context context) {
        return false;
    }

    public static void setInterruptDownload(boolean flag) {
        interruptDownload = flag;
    }

    public static boolean isMobileDataNetwork(Context context) {
        return false;
    }

    public static boolean getWifiSwitchState(Context context) {
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        return false;
    }

    public static String getNetworkType(Context context) {
        return null;
    }

    public static boolean isWifi(Context context) {
        return false;
    }
}
