package com.pritevik.storylocker.data;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.Set;

public class AppMultiProcessPreferenceBase {
    private static final String PREFS_NAME = "AppMultiProcessPreferenceBase";

    /** Read again from the file when another process of the app has changed it. */
    @SuppressWarnings("deprecation")
    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static void setServerVersionInfoRequestStorylockerVersion(Context context, long time) {
        prefs(context).edit().putLong("ServerVersionInfoRequestStorylockerVersion", time).apply();
    }

    public static long getServerVersionInfoRequestStorylockerVersion(Context context) {
        return prefs(context).getLong("ServerVersionInfoRequestStorylockerVersion", 0L);
    }

    public static void increasePushDownloadGuideIconFilePostfix(Context context) {
        SharedPreferences p = prefs(context);
        p.edit().putInt("PushDownloadGuideIconFilePostfix", p.getInt("PushDownloadGuideIconFilePostfix", 0) + 1).apply();
    }

    public static void setAreaMcc(Context context, String string) {
        prefs(context).edit().putString("AreaMcc", string).apply();
    }

    public static void setServerVersionInfoRequestTime(Context context, long time) {
        prefs(context).edit().putLong("ServerVersionInfoRequestTime", time).apply();
    }

    public static int getPushDownloadGuideIconFilePostfix(Context context) {
        return prefs(context).getInt("PushDownloadGuideIconFilePostfix", 0);
    }

    public static void setProcessStatsLastTimeUmengck(Context context, long time) {
        prefs(context).edit().putLong("ProcessStatsLastTimeUmengck", time).apply();
    }

    public static void setProcessStatsLastTimeDetail(Context context, long time) {
        prefs(context).edit().putLong("ProcessStatsLastTimeDetail", time).apply();
    }

    public static void setProcessStatsLastTimeRemote(Context context, long time) {
        prefs(context).edit().putLong("ProcessStatsLastTimeRemote", time).apply();
    }

    public static void setPushUpdateWallpaper(Context context, Set<String> set) {
        prefs(context).edit().putStringSet("PushUpdateWallpaper", set).apply();
    }

    public static void setNtificationAdLocalVersion(Context context, long time) {
        prefs(context).edit().putLong("NtificationAdLocalVersion", time).apply();
    }

    public static long getAutoStartAppKillServerVersion(Context context) {
        return prefs(context).getLong("AutoStartAppKillServerVersion", 0L);
    }

    public static void saveCrystalBallRecallJson(Context context, String json) {
        prefs(context).edit().putString("CrystalBallRecallJson", json).apply();
    }

    public static void setBaseParamsPushRestart(Context context, boolean flag) {
        prefs(context).edit().putBoolean("BaseParamsPushRestart", flag).apply();
    }

    public static long getAutoStartAppKillLocalVersion(Context context) {
        return prefs(context).getLong("AutoStartAppKillLocalVersion", 0L);
    }

    public static long getServerVersionInfoRequestTime(Context context) {
        return prefs(context).getLong("ServerVersionInfoRequestTime", 0L);
    }

    public static void setCrystalballLocalVersion(Context context, long time) {
        prefs(context).edit().putLong("CrystalballLocalVersion", time).apply();
    }

    public static String getAreaMcc(Context context) {
        return prefs(context).getString("AreaMcc", "");
    }

    public static long getProcessStatsLastTimeUmengck(Context context) {
        return prefs(context).getLong("ProcessStatsLastTimeUmengck", 0L);
    }

    public static long getNtificationAdServerVersion(Context context) {
        return prefs(context).getLong("NtificationAdServerVersion", 0L);
    }

    public static long getProcessStatsLastTimeDetail(Context context) {
        return prefs(context).getLong("ProcessStatsLastTimeDetail", 0L);
    }

    public static long getProcessStatsLastTimeRemote(Context context) {
        return prefs(context).getLong("ProcessStatsLastTimeRemote", 0L);
    }

    public static boolean getIsSaveCrystalball(Context context, boolean flag) {
        return prefs(context).getBoolean("IsSaveCrystalball", flag);
    }

    public static long getNtificationAdLocalVersion(Context context) {
        return prefs(context).getLong("NtificationAdLocalVersion", 0L);
    }

    public static long getPushDownloadGuideDeadline(Context context) {
        return prefs(context).getLong("PushDownloadGuideDeadline", 0L);
    }

    public static void setIsSaveCrystalball(Context context, boolean flag) {
        prefs(context).edit().putBoolean("IsSaveCrystalball", flag).apply();
    }

    public static void deleteCrystalBallRecallJson(Context context) {
        prefs(context).edit().remove("CrystalBallRecallJson").apply();
    }

    public static long getCrystalballServerVersion(Context context) {
        return prefs(context).getLong("CrystalballServerVersion", 0L);
    }

    public static String getPushDownloadGuideWordsCn(Context context) {
        return prefs(context).getString("PushDownloadGuideWordsCn", "");
    }

    public static String getPushDownloadGuideWordsEn(Context context) {
        return prefs(context).getString("PushDownloadGuideWordsEn", "");
    }

    public static boolean getSupportFingerprintUnlock(Context context) {
        return Boolean.parseBoolean(prefs(context).getString("SupportFingerprintUnlock", ""));
    }

    public static long getCrystalballLocalVersion(Context context) {
        return prefs(context).getLong("CrystalballLocalVersion", 0L);
    }

    public static void setUserIdOnceReset(Context context, boolean flag) {
        prefs(context).edit().putBoolean("UserIdOnceReset", flag).apply();
    }

    /** The daily download limits offered, a comma list; with none stored, "-1" (the default limit) alone. */
    public static String getDataDownloadCollection(Context context) {
        return prefs(context).getString("DataDownloadCollection", "-1");
    }

    public static long getPushDownloadGuideStart(Context context) {
        return prefs(context).getLong("PushDownloadGuideStart", 0L);
    }

    public static void removePushUpdateWallpaper(Context context) {
        prefs(context).edit().remove("PushUpdateWallpaper").apply();
    }

    public static void setIsShownHotApps(Context context, boolean flag) {
        prefs(context).edit().putBoolean("IsShownHotApps", flag).apply();
    }

    public static boolean getBaseParamsPushRestart(Context context) {
        return prefs(context).getBoolean("BaseParamsPushRestart", false);
    }

    public static String getCrystalBallRecallJson(Context context) {
        return prefs(context).getString("CrystalBallRecallJson", "");
    }

    public static void setStoryLockerState(Context context, int value) {
        prefs(context).edit().putInt("StoryLockerState", value).apply();
    }

    public static Set<String> getPushUpdateWallpaper(Context context) {
        return prefs(context).getStringSet("PushUpdateWallpaper", new java.util.HashSet<String>());
    }

    public static void setRomVersion(Context context, String string) {
        prefs(context).edit().putString("RomVersion", string).apply();
    }

    public static boolean getUserIdOnceReset(Context context) {
        return prefs(context).getBoolean("UserIdOnceReset", false);
    }

    public static String getRomVersion(Context context) {
        return prefs(context).getString("RomVersion", "");
    }

    public static void setAutoStartAppKillLocalVersion(Context context, long version) {
        prefs(context).edit().putLong("AutoStartAppKillLocalVersion", version).apply();
    }

    public static void setAutoStartAppKillServerVersion(Context context, long time) {
        prefs(context).edit().putLong("AutoStartAppKillServerVersion", time).apply();
    }

    /** When the red dot of the crystal-ball publish was last shown. */
    public static void setCrystalRedDotLastShowTime(Context context, int publishId, long time) {
        prefs(context).edit().putLong("CrystalRedDotLastShowTime_" + publishId, time).apply();
    }

    public static void setPushDownloadGuideDeadline(Context context, long value) {
        prefs(context).edit().putLong("PushDownloadGuideDeadline", value).apply();
    }

    public static void setNtificationAdServerVersion(Context context, long time) {
        prefs(context).edit().putLong("NtificationAdServerVersion", time).apply();
    }

    public static void setPushDownloadGuideWordsCn(Context context, String value) {
        prefs(context).edit().putString("PushDownloadGuideWordsCn", value).apply();
    }

    public static void setPushDownloadGuideWordsEn(Context context, String value) {
        prefs(context).edit().putString("PushDownloadGuideWordsEn", value).apply();
    }

    public static void setCrystalballServerVersion(Context context, long time) {
        prefs(context).edit().putLong("CrystalballServerVersion", time).apply();
    }

    public static void setPushDownloadGuideStart(Context context, long value) {
        prefs(context).edit().putLong("PushDownloadGuideStart", value).apply();
    }
}
