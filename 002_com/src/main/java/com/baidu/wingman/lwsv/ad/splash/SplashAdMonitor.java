/*
 * Keeps process-wide static timestamps that decide whether the app counts as in the background and
 * whether enough time has passed since the last splash ad. setBackground records when the app went
 * to the background, and SplashAdHandler stamps the last exposure. The two timeout checks compare
 * the clock with those stamps against a 30-second interval.
 */
package com.baidu.wingman.lwsv.ad.splash;

import android.app.Activity;
import android.util.Log;

public class SplashAdMonitor {

    private static String TAG = "SplashAdMonitor";

    /** 开屏间隔时间30s*/
    public static final long SPLASH_AD_INTERVAL = 30 * 1000L;

    public static final long FOREGROUND_TIME_MILLIS = 30 * 1000L;

    private static long sLastStartSplashAdActivityTimeMills = 0;
    private static long sLastSplashAdTimeMills = 0;

    /** sIsBackground默认为背景，sIsLastBackgroundTimeMills默认为0*/
    private static boolean sIsBackground = true;
    // 最近一次进入后台的时间，不在后台时为0
    private static long sIsLastBackgroundTimeMills = 0;

    /**
     * In the initial state the stamp is 0, so this is true for any delta up to the current time.
     * Example: background at 100000 and now 140000 with delta 30000 gives 40000 >= 30000, which is
     * true.
     */
    public static boolean isBackground(long delta) {
        if (sIsBackground) {
            return System.currentTimeMillis() - sIsLastBackgroundTimeMills >= delta;
        }
        return false;
    }

    /**
     * Unlike the overload, the initial state yields false; a nonzero stamp only comes from
     * setBackground with true.
     */
    public static boolean isBackground() {
        if (sIsBackground) {
            return sIsLastBackgroundTimeMills > 0;
        }
        return false;
    }

    public static void setBackground(Activity activity, boolean isBackground) {
        Log.d(TAG, String.format("setBackground %s, sIsBackground[%s]", activity.getClass().getSimpleName(), isBackground));
        sIsBackground = isBackground;
        if (isBackground) {
            sIsLastBackgroundTimeMills = System.currentTimeMillis();
        } else {
            sIsLastBackgroundTimeMills = 0;
        }
    }

    public static long getLastStartSplashAdActivityTimeMills() {
        return sLastStartSplashAdActivityTimeMills;
    }

    public static void setLastStartSplashAdActivityTimeMills(long timeMills) {
        sLastStartSplashAdActivityTimeMills = timeMills;
    }

    public static long getLastSplashAdTimeMills() {
        return sLastSplashAdTimeMills;
    }

    public static void setLastSplashAdTimeMills(long timeMills) {
        SplashAdMonitor.sLastSplashAdTimeMills = timeMills;
    }

    public static boolean splashTimeout() {
        long now = System.currentTimeMillis();
        // A clock at or before the stamp also counts as timed out. With a stamp of 10000, now
        // 40000 gives false and now 40001 gives true.
        return now <= getLastSplashAdTimeMills() || now - getLastSplashAdTimeMills() > SPLASH_AD_INTERVAL;
    }

    public static boolean launchSplashTimeout() {
        long now = System.currentTimeMillis();
        // Same rule as splashTimeout, measured from the last splash activity start.
        return now <= getLastStartSplashAdActivityTimeMills() || now - getLastStartSplashAdActivityTimeMills() > SPLASH_AD_INTERVAL;
    }
}
