package com.pritevik.storylocker.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritevik.storylocker.sharepreference.BaseMultiProcessSharePreference;

public class UserSettingsPreference {
    private static final String PREFS_NAME = "UserSettingsPreference";

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setStatusBarExpandOnKeyguardSwitchStatus(Context context, boolean flag) {
        prefs(context).edit().putBoolean("StatusBarExpandOnKeyguardSwitchStatus", flag).apply();
    }

    public static void setSmartUpgradeEverOperationState(Context context, boolean flag) {
        prefs(context).edit().putBoolean("SmartUpgradeEverOperationState", flag).apply();
    }

    public static boolean getStatusBarExpandOnKeyguardSwitchStatus(Context context) {
        return prefs(context).getBoolean("StatusBarExpandOnKeyguardSwitchStatus", false);
    }

    public static void setFpUnlockState(Context context, boolean flag) {
        prefs(context).edit().putBoolean("FpUnlockState", flag).apply();
    }

    public static boolean getSmartUpgradeEverOperationState(Context context) {
        return prefs(context).getBoolean("SmartUpgradeEverOperationState", false);
    }

    public static void setDoubleDesktopLockState(Context context, boolean flag) {
        prefs(context).edit().putBoolean("DoubleDesktopLockState", flag).apply();
    }

    public static void setWallpaperUpdateState(Context context, boolean flag) {
        prefs(context).edit().putBoolean("WallpaperUpdateState", flag).apply();
    }

    /** The app-download network mode, kept where the keyguard's downloads read it (download_setting_key). */
    public static void setDataDownloadSettingMode(Context context, int value) {
        BaseMultiProcessSharePreference.setIntSharedConfig(context,
                "com.android.navi.keyguard.multi_process_share", "download_setting_key", value);
    }

    public static void setDataDownloadState(Context context, boolean flag) {
        prefs(context).edit().putBoolean("DataDownloadState", flag).apply();
    }

    public static void setSmartUpdateState(Context context, boolean flag) {
        prefs(context).edit().putBoolean("SmartUpdateState", flag).apply();
    }

    public static boolean getDoubleDesktopLockState(Context context) {
        return prefs(context).getBoolean("DoubleDesktopLockState", false);
    }

    public static void setDataDownloadLimit(Context context, int value) {
        prefs(context).edit().putInt("DataDownloadLimit", value).apply();
    }

    public static void setOnlyWlanState(Context context, boolean flag) {
        prefs(context).edit().putBoolean("OnlyWlanState", flag).apply();
    }

    public static boolean getWallpaperUpdateState(Context context) {
        // Wallpapers update unless the user turned it off.
        return prefs(context).getBoolean("WallpaperUpdateState", true);
    }

    public static int getDataDownloadLimit(Context context) {
        return prefs(context).getInt("DataDownloadLimit", 0);
    }

    public static boolean getSmartUpdateState(Context context) {
        return prefs(context).getBoolean("SmartUpdateState", false);
    }

    public static boolean getFpUnlockState(Context context) {
        return prefs(context).getBoolean("FpUnlockState", false);
    }

    public static boolean getOnlyWlanState(Context context) {
        // Wallpapers download over Wi-Fi only unless the user allows mobile data.
        return prefs(context).getBoolean("OnlyWlanState", true);
    }
}
