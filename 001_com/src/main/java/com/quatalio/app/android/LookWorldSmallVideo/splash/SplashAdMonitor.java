/*
 * Holds process-wide static state for pacing splash ads: when an ad was last shown, when
 * SplashAdActivity was last started, and whether the app is in the background and since when.
 * Activities write this state through the setters. SplashAdActivityHandler reads the three checks
 * to decide whether to launch a new splash.
 */
package com.quatalio.app.android.LookWorldSmallVideo.splash;

import android.app.Activity;
import android.util.Log;

/**
 * 本类用来记录：
 * 上次开屏广告显示时间、前后台状态信息
 * 上次启动开屏广告页的时间
 */
public class SplashAdMonitor {
    private static String TAG = "SplashAdMonitor";
    public static final long SPLASH_AD_INTERVAL = 30 * 1000;// 30秒
    private static long sLastSplashAdTimeMills = 0L;//上次展示广告时间

    /**
     * Zero whenever the app is marked foreground; otherwise the wall-clock time at which it went
     * to the background.
     */
    private static long sIsLastBackgroundTimeMills = 0L;//APP切换至后台的时间，毫秒 System.currentTimeMillis()

    public static final long FOREGROUND_TIME_MILLIS = 30 * 1000; // 30秒
    /**
     * Starts true with a zero timestamp. Before any setBackground call, isBackground(timeout) is
     * therefore true for any realistic timeout, while isBackground() is false.
     */
    private static boolean sIsBackground = true;

    private static long sLastStartSplashAdActivityTimeMills;

    public static long getLastStartSplashAdActivityTimeMills() {
        return sLastStartSplashAdActivityTimeMills;
    }

    public static void setLastStartSplashAdActivityTimeMills(long lastStartSplashAdActivityTimeMills) {
        SplashAdMonitor.sLastStartSplashAdActivityTimeMills = lastStartSplashAdActivityTimeMills;
    }

    /**
     * 设置APP状态
     * @param activity
     * @param isBackground
     */
    public static void setBackground(Activity activity, boolean isBackground) {
        Log.d(TAG, String.format("setBackground %s, sIsBackground[%s]", activity.getClass().getSimpleName(), isBackground));
        sIsBackground = isBackground;
        if (isBackground) {
            sIsLastBackgroundTimeMills = System.currentTimeMillis();
        } else {
            sIsLastBackgroundTimeMills = 0;
        }
    }

    public static boolean isBackground() {
        return sIsBackground && sIsLastBackgroundTimeMills > 0;
    }

    /**
     * 是否在后台，且切换至后台已至少timeout毫秒
     * @param timeout 在后台的最短时间
     */
    public static boolean isBackground(long timeout) {
        // Example: backgrounded at 100000 ms and checked at 131000 ms gives 31000 >= 30000, so the
        // result is true.
        return sIsBackground
                && (System.currentTimeMillis() - sIsLastBackgroundTimeMills) >= timeout;
    }

    public static long getLastSplashAdTimeMills() {
        return sLastSplashAdTimeMills;
    }

    public static void setLastSplashAdTimeMills(long lastSplashAdTimeMills) {
        SplashAdMonitor.sLastSplashAdTimeMills = lastSplashAdTimeMills;
    }

    public static boolean splashTimeout() {
        long nowMills = System.currentTimeMillis();
        // True if the clock now reads at or before the last show, so a clock set backwards cannot
        // block ads. Also true if strictly more than 30 s have passed; exactly 30000 ms still
        // gives false.
        return (nowMills <= SplashAdMonitor.getLastSplashAdTimeMills()) || ((nowMills - SplashAdMonitor.getLastSplashAdTimeMills()) > SPLASH_AD_INTERVAL);
    }
    public static boolean launchSplashTimeout() {
        long nowMills = System.currentTimeMillis();
        // Applies the same rule to the last splash activity start, with the same 30 s interval.
        return (nowMills <= SplashAdMonitor.getLastStartSplashAdActivityTimeMills()) || ((nowMills - SplashAdMonitor.getLastStartSplashAdActivityTimeMills()) > SPLASH_AD_INTERVAL);
    }

}
