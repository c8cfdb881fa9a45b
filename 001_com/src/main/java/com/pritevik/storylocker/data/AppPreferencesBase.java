package com.pritevik.storylocker.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritevik.storylocker.util.DateUtils;

import static com.pritevik.storylocker.config.ServerSettingsPreference.parseIntArray;

public class AppPreferencesBase {
    private static final String PREFS_NAME = "AppPreferencesBase";

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }


    public static void setUpgradeSilentInstallNotiShowTime(Context context, long time) {
        prefs(context).edit().putLong("UpgradeSilentInstallNotiShowTime", time).apply();
    }

    public static void setMoreWallpaperTipTodayShow(Context context, boolean flag) {
        prefs(context).edit().putBoolean("MoreWallpaperTipTodayShow", flag).apply();
    }

    public static long getUpgradeSilentInstallNotiShowTime(Context context) {
        return prefs(context).getLong("UpgradeSilentInstallNotiShowTime", 0L);
    }

    public static void setMoreWallpaperTipClicked(Context context, boolean flag) {
        prefs(context).edit().putBoolean("MoreWallpaperTipClicked", flag).apply();
    }

    public static void setRequestWallpaperFinishTime(Context context, long time) {
        prefs(context).edit().putLong("RequestWallpaperFinishTime", time).apply();
    }

    public static void setReverseScrollTipClicked(Context context, boolean flag) {
        prefs(context).edit().putBoolean("ReverseScrollTipClicked", flag).apply();
    }

    public static void setSmartUpgradeNotiShowTime(Context context, long time) {
        prefs(context).edit().putLong("SmartUpgradeNotiShowTime", time).apply();
    }

    public static void setMoreWallpaperRequest(Context context, boolean flag) {
        prefs(context).edit().putBoolean("MoreWallpaperRequest", flag).apply();
    }

    public static void clearLockedWallpaperSlideTimes(Context context) {
        prefs(context).edit().remove("LockedWallpaperSlideTimes").apply();
    }

    public static void clearLockedWallpaperShowTimes(Context context) {
        prefs(context).edit().remove("LockedWallpaperShowTimes").apply();
    }

    public static long getRequestWallpaperFinishTime(Context context) {
        return prefs(context).getLong("RequestWallpaperFinishTime", 0L);
    }

    public static void setGuideUnlockedWallpaperDate(Context context) {
        prefs(context).edit().putLong("GuideUnlockedWallpaperDate", System.currentTimeMillis()).apply();
    }

    public static void addLockedWallpaperSlideTimes(Context context) {
        SharedPreferences p = prefs(context);
        p.edit().putLong("LockedWallpaperSlideTimes", p.getLong("LockedWallpaperSlideTimes", 0L) + 1).apply();
    }

    public static void clearKeepLockedWallpaperDate(Context context) {
        prefs(context).edit().remove("KeepLockedWallpaperDate").apply();
    }

    public static long getLockedWallpaperSlideTimes(Context context) {
        return prefs(context).getLong("LockedWallpaperSlideTimes", 0L);
    }

    public static boolean getMoreWallpaperTipTodayShow(Context context) {
        return prefs(context).getBoolean("MoreWallpaperTipTodayShow", false);
    }

    public static void setRequestWallpaperTime(Context context, long time) {
        prefs(context).edit().putLong("RequestWallpaperTime", time).apply();
    }

    public static void addLockedWallpaperShowTimes(Context context) {
        SharedPreferences p = prefs(context);
        p.edit().putLong("LockedWallpaperShowTimes", p.getLong("LockedWallpaperShowTimes", 0L) + 1).apply();
    }

    public static long getLockedWallpaperShowTimes(Context context) {
        return prefs(context).getLong("LockedWallpaperShowTimes", 0L);
    }

    public static long getSmartUpgradeNotiShowTime(Context context) {
        return prefs(context).getLong("SmartUpgradeNotiShowTime", 0L);
    }

    public static void setDataDownloadComsumed(Context context, int value) {
        prefs(context).edit().putInt("DataDownloadComsumed", value).apply();
    }

    public static void setNetworkLockedRule(Context context, String string) {
        prefs(context).edit().putString("NetworkLockedRule", string).apply();
    }

    public static void clearLockedWallpaperSource(Context context) {
        prefs(context).edit().remove("LockedWallpaperSource").apply();
    }

    public static long getKeepLockedWallpaperDate(Context context) {
        return prefs(context).getLong("KeepLockedWallpaperDate", 0L);
    }

    public static boolean getMoreWallpaperTipClicked(Context context) {
        return prefs(context).getBoolean("MoreWallpaperTipClicked", false);
    }

    public static boolean getReverseScrollTipClicked(Context context) {
        return prefs(context).getBoolean("ReverseScrollTipClicked", false);
    }

    public static void setKeepLockedWallpaperDate(Context context) {
        prefs(context).edit().putLong("KeepLockedWallpaperDate", System.currentTimeMillis()).apply();
    }

    public static void clearDataDownloadComsumed(Context context) {
        prefs(context).edit().remove("DataDownloadComsumed").apply();
    }

    public static void setLocalLockedRule(Context context, String string) {
        prefs(context).edit().putString("LocalLockedRule", string).apply();
    }

    public static void setThemeLockedRule(Context context, String string) {
        prefs(context).edit().putString("ThemeLockedRule", string).apply();
    }

    public static void clearLockedWallpaperDate(Context context) {
        prefs(context).edit().remove("LockedWallpaperDate").apply();
    }

    public static void clearLockedWallpaperType(Context context) {
        prefs(context).edit().remove("LockedWallpaperType").apply();
    }

    public static int getDownloadDaysInAdvance(Context context) {
        return prefs(context).getInt("DownloadDaysInAdvance", 0);
    }

    public static int getDataDownloadComsumed(Context context) {
        return prefs(context).getInt("DataDownloadComsumed", 0);
    }

    public static long getRequestWallpaperTime(Context context) {
        return prefs(context).getLong("RequestWallpaperTime", 0L);
    }

    public static int getLockedWallpaperDate(Context context) {
        return (int) DateUtils.getDays(prefs(context).getLong("LockedWallpaperDate", 0L));
    }

    public static int getLockedWallpaperType(Context context) {
        return prefs(context).getInt("LockedWallpaperType", 0);
    }

    public static boolean isMoreWallpaperRequest(Context context) {
        return prefs(context).getBoolean("MoreWallpaperRequest", false);
    }

    public static void setAdsConsumedData(Context context, int value) {
        prefs(context).edit().putInt("AdsConsumedData", value).apply();
    }

    public static void setLockedWallpaperDate(Context context) {
        prefs(context).edit().putLong("LockedWallpaperDate", System.currentTimeMillis()).apply();
    }

    public static void clearAdsConsumedData(Context context) {
        prefs(context).edit().remove("AdsConsumedData").apply();
    }

    public static int[] getNetworkLockedRule(Context context) {
        return parseIntArray(prefs(context).getString("NetworkLockedRule", ""));
    }

    public static String getExposureShowRate(Context context) {
        return prefs(context).getString("ExposureShowRate", "1:1:8");
    }

    public static int getAdsConsumedData(Context context) {
        return prefs(context).getInt("AdsConsumedData", 0);
    }

    public static String getConnectNetTimes(Context context) {
        return prefs(context).getString("ConnectNetTimes", "");
    }

    public static int[] getLocalLockedRule(Context context) {
        return parseIntArray(prefs(context).getString("LocalLockedRule", ""));
    }

    public static int[] getThemeLockedRule(Context context) {
        return parseIntArray(prefs(context).getString("ThemeLockedRule", ""));
    }

    public static String getLogUploadTime(Context context) {
        return prefs(context).getString("LogUploadTime", "");
    }

    public static void setPraiseWallpaperSaveNumber(Context context, int value) {
        prefs(context).edit().putInt("PraiseWallpaperSaveNumber", value).apply();
    }

    public static void setPraiseWallpaperSaveDates(Context context, int value) {
        prefs(context).edit().putInt("PraiseWallpaperSaveDates", value).apply();
    }

    public static void setDownloadDaysInAdvance(Context context, int value) {
        prefs(context).edit().putInt("DownloadDaysInAdvance", value).apply();
    }

    public static void setExposurePraiseNumber(Context context, int value) {
        prefs(context).edit().putInt("ExposurePraiseNumber", value).apply();
    }

    public static void setLockedWallpaperSource(Context context, int value) {
        prefs(context).edit().putInt("LockedWallpaperSource", value).apply();
    }

    public static void setExposureLocalMax(Context context, int value) {
        prefs(context).edit().putInt("ExposureLocalMax", value).apply();
    }

    public static void setExposureShowRate(Context context, String value) {
        prefs(context).edit().putString("ExposureShowRate", value).apply();
    }

    public static void setLockedWallpaperType(Context context, int value) {
        prefs(context).edit().putInt("LockedWallpaperType", value).apply();
    }

    public static void setConnectNetTimes(Context context, String times) {
        prefs(context).edit().putString("ConnectNetTimes", times).apply();
    }

    public static int getLockedWallpaperSource(Context context) {
        return prefs(context).getInt("LockedWallpaperSource", 0);
    }

    public static void setConnectNetTime(Context context, String value) {
        prefs(context).edit().putString("ConnectNetTime", value).apply();
    }

    public static void setLogUploadTime(Context context, String value) {
        prefs(context).edit().putString("LogUploadTime", value).apply();
    }

    public static void setPraiseGetTime(Context context, String value) {
        prefs(context).edit().putString("PraiseGetTime", value).apply();
    }

    public static void setADShowRate(Context context, int value) {
        prefs(context).edit().putInt("ADShowRate", value).apply();
    }
}
