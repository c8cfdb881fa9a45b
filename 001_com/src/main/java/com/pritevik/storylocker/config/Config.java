package com.pritevik.storylocker.config;

import android.content.Context;

public class Config {
    private static String processChangeKillBlackListStr;
    private static int processChangeKillMinInterval;
    private static String screenOffAutoStartKillBlackListStr;
    private static String screenOffAutoStartKillDelayTimesStr;
    private static String unlockAutoStartKillBlackListStr;
    private static String unlockAutoStartKillDelayTimesStr;

    public static Object getUnlockAutoStartKillDelayTimesFromCache(Context context) {
        return null;
    }

    public static Object getProcessChangeKillBlackListFromCache(Context context) {
        return null;
    }

    public static void setScreenOffAutoStartKillDelayTimesStr(String string) {
        screenOffAutoStartKillDelayTimesStr = string;
    }

    public static void setScreenOffAutoStartKillBlackListStr(String string) {
        screenOffAutoStartKillBlackListStr = string;
    }

    public static void setUnlockAutoStartKillDelayTimesStr(String string) {
        unlockAutoStartKillDelayTimesStr = string;
    }

    public static void setUnlockAutoStartKillBlackListStr(String string) {
        unlockAutoStartKillBlackListStr = string;
    }

    public static void setProcessChangeKillBlackListStr(String string) {
        processChangeKillBlackListStr = string;
    }

    public static int getDetailOpenPictorialSplashAd(Context context) {
        return 0;
    }

    public static void setProcessChangeKillMinInterval(int value) {
        processChangeKillMinInterval = value;
    }

    public static int getDetailActivityVersion(Context context) {
        return 0;
    }
}
