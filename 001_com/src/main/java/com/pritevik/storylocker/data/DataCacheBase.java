package com.pritevik.storylocker.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.pritevik.storylocker.entity.Client;
import com.pritevik.storylocker.util.DeviceUtils;

import java.io.File;

/** What the story locker keeps about this device and its user id from the server. */
public class DataCacheBase {
    private static final String PREFS = "DataCacheBase";
    private static final String KEY_USER_ID = "user_id";
    /** A user id the server may give before it knows the device; treated as none. */
    public static final String EMPTY_USER_ID = "0";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static void setUserId(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    /** No id, or the server's empty one. */
    public static boolean isEmptyUserId(String userId) {
        return userId == null || userId.trim().isEmpty() || EMPTY_USER_ID.equals(userId.trim());
    }

    /** Forgets an empty user id so that the device registers again. */
    public static void resetEmptyUserId(Context context) {
        if (isEmptyUserId(getUserId(context))) {
            prefs(context).edit().remove(KEY_USER_ID).apply();
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The mobile country code of the configuration, 0 when unknown. */
    public static int getMcc(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.mcc;
    }

    /** The external storage root, ending in "/". */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightContainsVirtualKeyHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels + getNavigationBarHeight(context);
    }

    /** The screen's "width*height" in pixels, as the server asks it. */
    public static String getDensityDpiSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + getScreenHeightContainsVirtualKeyHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context.getResources(), "navigation_bar_height");
    }

    static int dimen(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The device as sent when it registers. */
    public static Client getClientInfo(Context context) {
        Client client = new Client();
        client.setImei(DeviceUtils.getDeviceId(context));
        client.setDeviceName(Build.MODEL);
        client.setScreenSize(getDensityDpiSize(context));
        client.setOs(String.valueOf(Build.VERSION.SDK_INT));
        client.setMac(DeviceUtils.getMacAddress(context));
        return client;
    }
}
