package com.pritevik.storylocker.data;

import android.content.Context;
import android.content.SharedPreferences;

public class NavilSettingsBase {
    private static final String PREFS_NAME = "NavilSettingsBase";

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setHotAppWallpaperNeedShow(Context context, boolean flag) {
        prefs(context).edit().putBoolean("HotAppWallpaperNeedShow", flag).apply();
    }

    public static void setUpdateWallpaperCategory(Context context, String string) {
        prefs(context).edit().putString("UpdateWallpaperCategory", string).apply();
    }

    public static void setHotAppDataVersionServer(Context context, long time) {
        prefs(context).edit().putLong("HotAppDataVersionServer", time).apply();
    }

    public static void setHotAppWallpaperShowTimes(Context context, int value) {
        prefs(context).edit().putInt("HotAppWallpaperShowTimes", value).apply();
    }

    public static void setHotAppNeedShowGuide(Context context, boolean flag) {
        prefs(context).edit().putBoolean("HotAppNeedShowGuide", flag).apply();
    }

    public static String getHotAppWallpaperShowContent(Context context) {
        return prefs(context).getString("HotAppWallpaperShowContent", "");
    }

    public static void setTypeDataVersionServer(Context context, long time) {
        prefs(context).edit().putLong("TypeDataVersionServer", time).apply();
    }

    public static int getHotAppWallpaperShowTimes(Context context) {
        return prefs(context).getInt("HotAppWallpaperShowTimes", 0);
    }

    public static void setShowWallpaperDate(Context context, String string) {
        prefs(context).edit().putString("ShowWallpaperDate", string).apply();
    }

    public static long getHotAppDataVersionServer(Context context) {
        return prefs(context).getLong("HotAppDataVersionServer", 0L);
    }

    public static boolean getHotAppWallpaperNeedShow(Context context) {
        return prefs(context).getBoolean("HotAppWallpaperNeedShow", false);
    }

    public static String getUpdateWallpaperCategory(Context context) {
        return prefs(context).getString("UpdateWallpaperCategory", "");
    }

    public static void setHotAppDataVersion(Context context, long time) {
        prefs(context).edit().putLong("HotAppDataVersion", time).apply();
    }

    public static void setUpdateCategoryDate(Context context, int value) {
        prefs(context).edit().putInt("UpdateCategoryDate", value).apply();
    }

    public static long getTypeDataVersionServer(Context context) {
        return prefs(context).getLong("TypeDataVersionServer", 0L);
    }

    public static String getHotAppWallpaperBgMd5(Context context) {
        return prefs(context).getString("HotAppWallpaperBgMd5", "");
    }

    public static String getHotAppWallpaperBgUrl(Context context) {
        return prefs(context).getString("HotAppWallpaperBgUrl", "");
    }

    public static void setTypeDataVersion(Context context, long time) {
        prefs(context).edit().putLong("TypeDataVersion", time).apply();
    }

    public static boolean getHotAppNeedShowGuide(Context context) {
        return prefs(context).getBoolean("HotAppNeedShowGuide", false);
    }

    public static void setTypeDataVersion(Context context, int value) {
        prefs(context).edit().putLong("TypeDataVersion", value).apply();
    }

    public static long getHotAppDataVersion(Context context) {
        return prefs(context).getLong("HotAppDataVersion", 0L);
    }

    public static String getShowWallpaperDate(Context context) {
        return prefs(context).getString("ShowWallpaperDate", "");
    }

    public static long getTypeDataVersion(Context context) {
        return prefs(context).getLong("TypeDataVersion", 0L);
    }

    public static void setHotAppWallpaperShowContent(Context context, String content) {
        prefs(context).edit().putString("HotAppWallpaperShowContent", content).apply();
    }

    public static void setHotAppWallpaperBgMd5(Context context, String string) {
        prefs(context).edit().putString("HotAppWallpaperBgMd5", string).apply();
    }

    public static void setHotAppWallpaperBgUrl(Context context, String string) {
        prefs(context).edit().putString("HotAppWallpaperBgUrl", string).apply();
    }
}
