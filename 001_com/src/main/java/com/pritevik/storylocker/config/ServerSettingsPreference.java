package com.pritevik.storylocker.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class ServerSettingsPreference {
    private static final String PREFS_NAME = "ServerSettingsPreference";
    /** The settings of the server's configuration that the getters below read, by the type kept. */
    private static final String[] CONFIG_INTS = {"ActiveUserUpgradeInstallNotiRate", "InterstitialAdSelfSDKProbability",
            "SmartUpgradeNotiSwitchForServer", "UpgradeInstallNotiSildeCount", "BottomAdSelfSDKProbability",
            "SilentDownloadRemainBatter", "FloatAdSelfSDKProbability", "SilentDownloadApkDeadline",
            "SilentDownloadRemainSpace", "UpgradeInstallNotiWeekDay", "SilentDownloadAlowSpace",
            "InterstitialNeedCheckMd5", "HotAppNewUserBeginDays", "HotAppNewUserEndDays", "SilentDownloadSwitch",
            "HotAppShowMaxTimes", "Mpss", "InterstitialEnable", "BottomAdShowRate", "HotAppShowSwitch",
            "HttpsCheckSwitch", "FloatAdShowRate", "NonAdSlideCount", "ReportErrorRate", "AdsMaxUseData",
            "AdSlideCount", "AdsCanUseData", "AdInterval", "RtbAdRatio", "UserGroup", "DetailOpenPictorialSplashAd",
            "DetailActivityVersion"};
    private static final String[] CONFIG_LONGS = {"CoolookTimeAfterConfigRequest", "CoolookTimeAfterScreenOff",
            "AppActiveScreenOffLaunchDelay", "SilentDownloadScreenOffTime", "HotAppShowIntervalTime",
            "HotAppShowSlideTime"};
    private static final String[] CONFIG_BOOLEANS = {"ZookingWebviewBottomMainSwitcher",
            "ZookingWebviewFloatMainSwitcher", "ZookingWebviewDownloadSwitcher", "ZookingWebviewTopMainSwitcher",
            "ZookingWebviewActiveSwitcher", "IsBottomAdShowSwitchOpen", "IsFloadAdShowOnMainPage",
            "IsFloadAdShowSwitchOpen", "ShunwanSwitch"};
    private static final String[] CONFIG_FLOATS = {"BottomAdHeightRate", "BottomAdWidthRate"};
    private static final String[] CONFIG_STRINGS = {"KeyguardWallpaperConfigSilentDownloadAndInstallDomains",
            "UpgradeInstallNotiSwitchForServer", "UpgradeInstallNotiTimeForServer", "WallpaperPercentageExposureInfo",
            "ControlNotificationUndisplay", "ForbiddenAppUseNotification", "NotificationLevelSetting",
            "SmartUpdateTimeForServer", "HotAppShowNetCondition", "InterstitialadLogoUrl", "AutoRequestFrequenc",
            "NoticeLogoUrl", "Mpcs", "Mpgt", "Mpit", "Mpls", "Mplt", "Mpts", "Mpuc", "Mpvs"};

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getKeyguardWallpaperConfigSilentDownloadAndInstallDomains(Context context) {
        return prefs(context).getString("KeyguardWallpaperConfigSilentDownloadAndInstallDomains", "");
    }

    public static long getCoolookTimeAfterConfigRequest(Context context) {
        return prefs(context).getLong("CoolookTimeAfterConfigRequest", 0L);
    }

    public static void setForbiddenAppUseNotificationVersion(Context context, String string) {
        prefs(context).edit().putString("ForbiddenAppUseNotificationVersion", string).apply();
    }

    public static void setKeyguardWallpaperConfigVersionRequest(Context context, long value) {
        prefs(context).edit().putLong("KeyguardWallpaperConfigVersionRequest", value).apply();
    }

    /** The configuration version last requested; -1 asks for it again. */
    public static long getKeyguardWallpaperConfigVersionRequest(Context context) {
        return prefs(context).getLong("KeyguardWallpaperConfigVersionRequest", -1L);
    }

    /** The configuration version the server announced last. */
    public static long getKeyguardWallpaperConfigVersion(Context context) {
        return prefs(context).getLong("KeyguardWallpaperConfigVersion", 0L);
    }

    /** Keeps the server's configuration: each of the settings above that it has, under its name. */
    public static void setServerConfig(Context context, JSONObject config) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String name : CONFIG_INTS) {
            if (config.has(name)) {
                editor.putInt(name, config.optInt(name));
            }
        }
        for (String name : CONFIG_LONGS) {
            if (config.has(name)) {
                editor.putLong(name, config.optLong(name));
            }
        }
        for (String name : CONFIG_BOOLEANS) {
            if (config.has(name)) {
                editor.putBoolean(name, config.optBoolean(name));
            }
        }
        for (String name : CONFIG_FLOATS) {
            if (config.has(name)) {
                editor.putFloat(name, (float) config.optDouble(name));
            }
        }
        for (String name : CONFIG_STRINGS) {
            if (config.has(name)) {
                editor.putString(name, config.optString(name));
            }
        }
        editor.apply();
    }

    public static void setNotificationLevelSettingVersion(Context context, String string) {
        prefs(context).edit().putString("NotificationLevelSettingVersion", string).apply();
    }

    public static long getCoolookTimeAfterScreenOff(Context context) {
        return prefs(context).getLong("CoolookTimeAfterScreenOff", 0L);
    }

    public static String getForbiddenAppUseNotificationVersion(Context context) {
        return prefs(context).getString("ForbiddenAppUseNotificationVersion", "");
    }

    public static void setSurprisePluginSystemSwitch(Context context, boolean flag) {
        prefs(context).edit().putBoolean("SurprisePluginSystemSwitch", flag).apply();
    }

    public static int getUpgradeInstallNotiSwitchForServer(Context context) {
        return parseInt(prefs(context).getString("UpgradeInstallNotiSwitchForServer", ""));
    }

    public static boolean getZookingWebviewBottomMainSwitcher(Context context) {
        return prefs(context).getBoolean("ZookingWebviewBottomMainSwitcher", false);
    }

    public static void setOpenScreenSdkSwitchIsOpen(Context context, boolean flag) {
        prefs(context).edit().putBoolean("OpenScreenSdkSwitchIsOpen", flag).apply();
    }

    public static int getActiveUserUpgradeInstallNotiRate(Context context) {
        return prefs(context).getInt("ActiveUserUpgradeInstallNotiRate", 0);
    }

    public static int getInterstitialAdSelfSDKProbability(Context context) {
        return prefs(context).getInt("InterstitialAdSelfSDKProbability", 0);
    }

    public static boolean getZookingWebviewFloatMainSwitcher(Context context) {
        return prefs(context).getBoolean("ZookingWebviewFloatMainSwitcher", false);
    }

    public static String getNotificationLevelSettingVersion(Context context) {
        return prefs(context).getString("NotificationLevelSettingVersion", "");
    }

    public static int getSmartUpgradeNotiSwitchForServer(Context context) {
        return prefs(context).getInt("SmartUpgradeNotiSwitchForServer", 0);
    }

    public static String getUpgradeInstallNotiTimeForServer(Context context) {
        return prefs(context).getString("UpgradeInstallNotiTimeForServer", "");
    }

    public static String getWallpaperPercentageExposureInfo(Context context) {
        return prefs(context).getString("WallpaperPercentageExposureInfo", "");
    }

    public static boolean getZookingWebviewDownloadSwitcher(Context context) {
        return prefs(context).getBoolean("ZookingWebviewDownloadSwitcher", false);
    }

    public static boolean getZookingWebviewTopMainSwitcher(Context context) {
        return prefs(context).getBoolean("ZookingWebviewTopMainSwitcher", false);
    }

    public static int getAppActiveScreenOffLaunchDelay(Context context) {
        return (int) prefs(context).getLong("AppActiveScreenOffLaunchDelay", 0L);
    }

    public static boolean getZookingWebviewActiveSwitcher(Context context) {
        return prefs(context).getBoolean("ZookingWebviewActiveSwitcher", false);
    }

    public static String getControlNotificationUndisplay(Context context) {
        return prefs(context).getString("ControlNotificationUndisplay", "");
    }

    public static int getUpgradeInstallNotiSildeCount(Context context) {
        return prefs(context).getInt("UpgradeInstallNotiSildeCount", 0);
    }

    public static String getForbiddenAppUseNotification(Context context) {
        return prefs(context).getString("ForbiddenAppUseNotification", "");
    }

    public static long getSilentDownloadScreenOffTime(Context context) {
        return prefs(context).getLong("SilentDownloadScreenOffTime", 0L);
    }

    public static int getBottomAdSelfSDKProbability(Context context) {
        return prefs(context).getInt("BottomAdSelfSDKProbability", 0);
    }

    public static int getSilentDownloadRemainBatter(Context context) {
        return prefs(context).getInt("SilentDownloadRemainBatter", 0);
    }

    public static int getFloatAdSelfSDKProbability(Context context) {
        return prefs(context).getInt("FloatAdSelfSDKProbability", 0);
    }

    public static int getSilentDownloadApkDeadline(Context context) {
        return prefs(context).getInt("SilentDownloadApkDeadline", 0);
    }

    public static int getSilentDownloadRemainSpace(Context context) {
        return prefs(context).getInt("SilentDownloadRemainSpace", 0);
    }

    public static int getUpgradeInstallNotiWeekDay(Context context) {
        return prefs(context).getInt("UpgradeInstallNotiWeekDay", 0);
    }

    /** Whether the settings show the notification-ad switch: when the server turned the ads on. */
    public static boolean needShowNotificationAdSwitch(Context context) {
        return prefs(context).getBoolean("NotificationAdSwitchForServer", false);
    }

    public static boolean getIsBottomAdShowSwitchOpen(Context context) {
        return prefs(context).getBoolean("IsBottomAdShowSwitchOpen", false);
    }

    public static String getNotificationLevelSetting(Context context) {
        return prefs(context).getString("NotificationLevelSetting", "");
    }

    public static String getSmartUpdateTimeForServer(Context context) {
        return prefs(context).getString("SmartUpdateTimeForServer", "");
    }

    public static boolean getIsFloadAdShowOnMainPage(Context context) {
        return prefs(context).getBoolean("IsFloadAdShowOnMainPage", false);
    }

    public static boolean getIsFloadAdShowSwitchOpen(Context context) {
        return prefs(context).getBoolean("IsFloadAdShowSwitchOpen", false);
    }

    public static int getSilentDownloadAlowSpace(Context context) {
        return prefs(context).getInt("SilentDownloadAlowSpace", 0);
    }

    public static int isInterstitialNeedCheckMd5(Context context) {
        return prefs(context).getInt("InterstitialNeedCheckMd5", 0);
    }

    public static int getHotAppNewUserBeginDays(Context context) {
        return prefs(context).getInt("HotAppNewUserBeginDays", 0);
    }

    public static int getHotAppShowIntervalTime(Context context) {
        return (int) prefs(context).getLong("HotAppShowIntervalTime", 0L);
    }

    public static int getHotAppShowNetCondition(Context context) {
        return parseInt(prefs(context).getString("HotAppShowNetCondition", ""));
    }

    public static String getInterstitialadLogoUrl(Context context) {
        return prefs(context).getString("InterstitialadLogoUrl", "");
    }

    public static int getNotificaAdPopInterval(Context context) {
        return (int) prefs(context).getLong("NotificaAdPopInterval", 0L);
    }

    public static void setCoolookEnable(Context context, boolean flag) {
        prefs(context).edit().putBoolean("CoolookEnable", flag).apply();
    }

    public static int getHotAppNewUserEndDays(Context context) {
        return prefs(context).getInt("HotAppNewUserEndDays", 0);
    }

    public static int getSilentDownloadSwitch(Context context) {
        return prefs(context).getInt("SilentDownloadSwitch", 0);
    }

    public static long getAutoRequestFrequenc(Context context) {
        return parseLong(prefs(context).getString("AutoRequestFrequenc", ""));
    }

    public static int getHotAppShowSlideTime(Context context) {
        return (int) prefs(context).getLong("HotAppShowSlideTime", 0L);
    }

    public static int getNoticeAdDismissRule(Context context) {
        return parseInt(prefs(context).getString("NoticeAdDismissRule", ""));
    }

    public static float getBottomAdHeightRate(Context context) {
        return prefs(context).getFloat("BottomAdHeightRate", 0f);
    }

    public static int getHotAppShowMaxTimes(Context context) {
        return prefs(context).getInt("HotAppShowMaxTimes", 0);
    }

    public static void setNotificaAdEnabled(Context context, boolean flag) {
        prefs(context).edit().putBoolean("NotificaAdEnabled", flag).apply();
    }

    public static void setNotificaAdPopInterval(Context context, long value) {
        prefs(context).edit().putLong("NotificaAdPopInterval", value).apply();
    }

    public static void setNotificationAdSwitchForServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("NotificationAdSwitchForServer", flag).apply();
    }

    public static void setNoticeAdDismissRule(Context context, String string) {
        prefs(context).edit().putString("NoticeAdDismissRule", string).apply();
    }

    public static void setUmengNotiAdSwitch(Context context, int value) {
        prefs(context).edit().putInt("UmengNotiAdSwitch", value).apply();
    }

    public static int getNotificaAdEnabled(Context context) {
        return (prefs(context).getBoolean("NotificaAdEnabled", false)) ? 1 : 0;
    }

    public static float getBottomAdWidthRate(Context context) {
        return prefs(context).getFloat("BottomAdWidthRate", 0f);
    }

    public static int getMpss(Context context) {
        return prefs(context).getInt("Mpss", 0);
    }

    public static int getMpsv(Context context) {
        return (prefs(context).getBoolean("Mpsv", false)) ? 1 : 0;
    }

    public static int getUmengNotiAdSwitch(Context context) {
        return prefs(context).getInt("UmengNotiAdSwitch", 0);
    }

    public static int isInterstitialEnable(Context context) {
        return prefs(context).getInt("InterstitialEnable", 0);
    }

    public static int getBottomAdShowRate(Context context) {
        return prefs(context).getInt("BottomAdShowRate", 0);
    }

    public static int getHotAppShowSwitch(Context context) {
        return prefs(context).getInt("HotAppShowSwitch", 0);
    }

    public static int getHttpsCheckSwitch(Context context) {
        return prefs(context).getInt("HttpsCheckSwitch", 0);
    }

    public static int getFloatAdShowRate(Context context) {
        return prefs(context).getInt("FloatAdShowRate", 0);
    }

    public static int getNonAdSlideCount(Context context) {
        return prefs(context).getInt("NonAdSlideCount", 0);
    }

    public static int getReportErrorRate(Context context) {
        return prefs(context).getInt("ReportErrorRate", 0);
    }

    public static int getAdsMaxUseData(Context context) {
        return prefs(context).getInt("AdsMaxUseData", 0);
    }

    public static String getNoticeLogoUrl(Context context) {
        return prefs(context).getString("NoticeLogoUrl", "");
    }

    public static int getAdSlideCount(Context context) {
        return prefs(context).getInt("AdSlideCount", 0);
    }

    public static int isAdsCanUseData(Context context) {
        return prefs(context).getInt("AdsCanUseData", 0);
    }

    public static void setMpsv(Context context, boolean flag) {
        prefs(context).edit().putBoolean("Mpsv", flag).apply();
    }

    public static int getAdInterval(Context context) {
        return prefs(context).getInt("AdInterval", 0);
    }

    public static int getRtbAdRatio(Context context) {
        return prefs(context).getInt("RtbAdRatio", 0);
    }

    public static int getUserGroup(Context context) {
        return prefs(context).getInt("UserGroup", 0);
    }

    public static float getMpcs(Context context) {
        return parseFloat(prefs(context).getString("Mpcs", ""));
    }

    public static String getMpgt(Context context) {
        return prefs(context).getString("Mpgt", "");
    }

    public static long getMpit(Context context) {
        return parseLong(prefs(context).getString("Mpit", ""));
    }

    public static long getMpls(Context context) {
        return parseLong(prefs(context).getString("Mpls", ""));
    }

    public static String getMplt(Context context) {
        return prefs(context).getString("Mplt", "");
    }

    public static float getMpts(Context context) {
        return parseFloat(prefs(context).getString("Mpts", ""));
    }

    public static int getMpuc(Context context) {
        return parseInt(prefs(context).getString("Mpuc", ""));
    }

    public static float getMpvs(Context context) {
        return parseFloat(prefs(context).getString("Mpvs", ""));
    }

    public static void setScreenOffAutoStartKillDelayTimesStr(Context context, String string) {
        prefs(context).edit().putString("ScreenOffAutoStartKillDelayTimesStr", string).apply();
    }

    public static void setScreenOffAutoStartKillBlackListStr(Context context, String string) {
        prefs(context).edit().putString("ScreenOffAutoStartKillBlackListStr", string).apply();
    }

    public static void setUnlockAutoStartKillDelayTimesStr(Context context, String string) {
        prefs(context).edit().putString("UnlockAutoStartKillDelayTimesStr", string).apply();
    }

    public static void setUnlockAutoStartKillBlackListStr(Context context, String string) {
        prefs(context).edit().putString("UnlockAutoStartKillBlackListStr", string).apply();
    }

    public static void setKeyguardWallpaperConfigVersion(Context context, String string) {
        prefs(context).edit().putLong("KeyguardWallpaperConfigVersion", parseLong(string)).apply();
    }

    public static void setProcessChangeKillBlackListStr(Context context, String string) {
        prefs(context).edit().putString("ProcessChangeKillBlackListStr", string).apply();
    }

    public static void setKeyguardWallpaperConfigVersion(Context context, long time) {
        prefs(context).edit().putLong("KeyguardWallpaperConfigVersion", time).apply();
    }

    public static void setProcessChangeKillMinInterval(Context context, int value) {
        prefs(context).edit().putInt("ProcessChangeKillMinInterval", value).apply();
    }

    public static boolean getOpenScreenSdkSwitchIsOpen(Context context) {
        return prefs(context).getBoolean("OpenScreenSdkSwitchIsOpen", false);
    }

    public static boolean getShunwanSwitch(Context context) {
        return prefs(context).getBoolean("ShunwanSwitch", false);
    }

    public static String getProcessChangeKillBlackListStr(Context context) {
        return prefs(context).getString("ProcessChangeKillBlackListStr", "");
    }

    public static String getUnlockAutoStartKillDelayTimesStr(Context context) {
        return prefs(context).getString("UnlockAutoStartKillDelayTimesStr", "");
    }

    public static String getUnlockAutoStartKillBlackListStr(Context context) {
        return prefs(context).getString("UnlockAutoStartKillBlackListStr", "");
    }

    public static int getDetailOpenPictorialSplashAd(Context context) {
        return prefs(context).getInt("DetailOpenPictorialSplashAd", 0);
    }

    public static int getDetailActivityVersion(Context context) {
        return prefs(context).getInt("DetailActivityVersion", 0);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** "3,0,5" gives {3, 0, 5}; an empty or unreadable value gives null. */
    public static int[] parseIntArray(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return result;
    }
}
