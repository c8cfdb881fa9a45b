package com.pritevik.storylocker.network.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network as the story locker sees it, and the user's switches for downloading wallpapers
 * over Wi-Fi and over mobile data.
 */
public class NetWorkUtils {
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;
    private static final String PREFS = "NetWorkUtils";
    private static volatile boolean sInterruptDownload;

    public enum NetStatus {
        NET_STATUS_UNKNOWN, NET_STATUS_NONE, NET_STATUS_WIFI, NET_STATUS_MOBILE
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** {@link #NETWORK_TYPE_NONE}, {@link #NETWORK_TYPE_WIFI} or {@link #NETWORK_TYPE_MOBILE}. */
    public static int getNetworkType(Context context) {
        if (isWifi(context)) {
            return NETWORK_TYPE_WIFI;
        }
        return isMobileDataNetwork(context) ? NETWORK_TYPE_MOBILE : NETWORK_TYPE_NONE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Download over Wi-Fi: on unless the user turned it off. */
    public static boolean getWifiSwitchState(Context context) {
        return prefs(context).getBoolean("wifi_switch", true);
    }

    public static void setWifiSwitchState(Context context, boolean on) {
        prefs(context).edit().putBoolean("wifi_switch", on).apply();
    }

    /** Download over mobile data: off unless the user turned it on. */
    public static boolean getMobileSwitchState(Context context) {
        return prefs(context).getBoolean("mobile_switch", false);
    }

    public static void setMobileSwitchState(Context context, boolean on) {
        prefs(context).edit().putBoolean("mobile_switch", on).apply();
    }

    /** Asks running downloads to stop (true) or lets them run (false). */
    public static void setInterruptDownload(boolean interrupt) {
        sInterruptDownload = interrupt;
    }

    public static boolean isInterruptDownload() {
        return sInterruptDownload;
    }
}
