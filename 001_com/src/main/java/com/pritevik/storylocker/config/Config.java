package com.pritevik.storylocker.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-kill settings from the server, cached in memory as they arrive; before any arrive
 * in this process they are read from where they are kept ({@link ServerSettingsPreference}).
 */
public class Config {
    private static String sScreenOffAutoStartKillBlackListStr;
    private static String sUnlockAutoStartKillBlackListStr;
    private static String sProcessChangeKillBlackListStr;
    private static String sScreenOffAutoStartKillDelayTimesStr;
    private static String sUnlockAutoStartKillDelayTimesStr;
    private static int sProcessChangeKillMinInterval;

    public static synchronized void setScreenOffAutoStartKillBlackListStr(String list) {
        sScreenOffAutoStartKillBlackListStr = list;
    }

    public static synchronized void setUnlockAutoStartKillBlackListStr(String list) {
        sUnlockAutoStartKillBlackListStr = list;
    }

    public static synchronized void setProcessChangeKillBlackListStr(String list) {
        sProcessChangeKillBlackListStr = list;
    }

    public static synchronized void setScreenOffAutoStartKillDelayTimesStr(String delays) {
        sScreenOffAutoStartKillDelayTimesStr = delays;
    }

    public static synchronized void setUnlockAutoStartKillDelayTimesStr(String delays) {
        sUnlockAutoStartKillDelayTimesStr = delays;
    }

    public static synchronized void setProcessChangeKillMinInterval(int interval) {
        sProcessChangeKillMinInterval = interval;
    }

    public static synchronized int getProcessChangeKillMinInterval() {
        return sProcessChangeKillMinInterval;
    }
    /** The "a,b,c" list kept under the setting, without blanks; empty when none. */
    static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    /** Packages whose process is ended when the user switches away from them. */
    public static synchronized List<String> getProcessChangeKillBlackListFromCache(Context context) {
        return split(sProcessChangeKillBlackListStr != null ? sProcessChangeKillBlackListStr
                : ServerSettingsPreference.getProcessChangeKillBlackListStr(context));
    }

    /** Packages whose process is ended after unlocking. */
    public static synchronized List<String> getUnlockAutoStartKillBlackListFromCache(Context context) {
        return split(sUnlockAutoStartKillBlackListStr != null ? sUnlockAutoStartKillBlackListStr
                : ServerSettingsPreference.getUnlockAutoStartKillBlackListStr(context));
    }

    /** Delays (ms) after unlocking at which started apps are ended. */
    public static synchronized List<Long> getUnlockAutoStartKillDelayTimesFromCache(Context context) {
        List<Long> delays = new ArrayList<Long>();
        for (String item : split(sUnlockAutoStartKillDelayTimesStr != null ? sUnlockAutoStartKillDelayTimesStr
                : ServerSettingsPreference.getUnlockAutoStartKillDelayTimesStr(context))) {
            try {
                delays.add(Long.parseLong(item));
            } catch (NumberFormatException ignored) {
                // Not a delay.
            }
        }
        return delays;
    }

    /** 1 when a detail page opens with the pictorial's splash ad. */
    public static int getDetailOpenPictorialSplashAd(Context context) {
        return ServerSettingsPreference.getDetailOpenPictorialSplashAd(context);
    }

    /** The version of the detail page to open. */
    public static int getDetailActivityVersion(Context context) {
        return ServerSettingsPreference.getDetailActivityVersion(context);
    }
}
