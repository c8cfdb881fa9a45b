package com.pritevik.storylocker.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPreferences {
    private static final String PREFS_NAME = "ConfigPreferences";

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getKeyguardWallpaperStoryLockerVersion(Context context) {
        return (int) prefs(context).getLong("KeyguardWallpaperStoryLockerVersion", 0L);
    }

    public static void setClickInfoZoneCrystalEver(Context context, boolean flag) {
        prefs(context).edit().putBoolean("ClickInfoZoneCrystalEver", flag).apply();
    }

    public static void setClickInfoZoneCrystalTime(Context context, long time) {
        prefs(context).edit().putLong("ClickInfoZoneCrystalTime", time).apply();
    }

    public static void setKeyguardUserUnlockTimes(Context context, long time) {
        prefs(context).edit().putLong("KeyguardUserUnlockTimes", time).apply();
    }

    public static boolean getClickInfoZoneCrystalEver(Context context) {
        return prefs(context).getBoolean("ClickInfoZoneCrystalEver", false);
    }

    public static long getClickInfoZoneCrystalTime(Context context) {
        return prefs(context).getLong("ClickInfoZoneCrystalTime", 0L);
    }

    public static void setWallpaperADPVInfo(Context context, String string) {
        prefs(context).edit().putString("WallpaperADPVInfo", string).apply();
    }

    public static long getKeyguardUserUnlockTimes(Context context) {
        return prefs(context).getLong("KeyguardUserUnlockTimes", 0L);
    }

    public static void setKeyguardUnlockDate(Context context, long time) {
        prefs(context).edit().putLong("KeyguardUnlockDate", time).apply();
    }

    public static void setWallpaperPVTimes(Context context, long time) {
        prefs(context).edit().putLong("WallpaperPVTimes", time).apply();
    }

    public static long getKeyguardUnlockDate(Context context) {
        return prefs(context).getLong("KeyguardUnlockDate", 0L);
    }

    public static String getWallpaperADPVInfo(Context context) {
        return prefs(context).getString("WallpaperADPVInfo", "");
    }

    public static long getWallpaperPVTimes(Context context) {
        return prefs(context).getLong("WallpaperPVTimes", 0L);
    }

    public static void setADPVTimes(Context context, long time) {
        prefs(context).edit().putLong("ADPVTimes", time).apply();
    }

    public static long getADPVTimes(Context context) {
        return prefs(context).getLong("ADPVTimes", 0L);
    }

    public static void setKeyguardWallpaperStoryLockerVersion(Context context, long time) {
        prefs(context).edit().putLong("KeyguardWallpaperStoryLockerVersion", time).apply();
    }
}
