/*
 * Holds the process-wide timestamps and background flag that gate splash ads. Activities report
 * foreground or background through setBackground, SplashAdHandler records each ad exposure, and
 * SplashAdActivityHandler records each launch. The check methods compare these against 30-second
 * windows, and the static state is shared by all activities in the process.
 */
package com.quatalio.app.android.timelyInfo.splash;

import android.app.Activity;
import android.util.Log;

public class SplashAdMonitor {
    public static final long FOREGROUND_TIME_MILLIS = 30 * 1000;
    public static final long SPLASH_AD_INTERVAL = 30 * 1000;

    private static String TAG = "SplashAdMonitor";
    private static long sIsLastBackgroundTimeMills;
    private static long sLastStartSplashAdActivityTimeMills;
    private static long sLastSplashAdTimeMills;
    /**
     * With the background time still 0, isBackground(interval) is true at the first resume, while
     * the no-argument isBackground() stays false until setBackground(true) runs.
     */
    private static boolean sIsBackground = true;

    public static long getLastSplashAdTimeMills() {
        return sLastSplashAdTimeMills;
    }

    public static long getLastStartSplashAdActivityTimeMills() {
        return sLastStartSplashAdActivityTimeMills;
    }

    public static boolean isBackground(long interval) {
        // Example with a 30 s interval: backgrounded at t=0, a check at t=45 s gives true and a
        // check at t=20 s gives false.
        return sIsBackground && ((System.currentTimeMillis() - sIsLastBackgroundTimeMills) >= interval);
    }

    public static boolean launchSplashTimeout() {
        long current = System.currentTimeMillis();
        // Also true when now is at or before the stored time, so a launch time later than now, for
        // example after the clock is set back, does not block launches.
        return current <= getLastStartSplashAdActivityTimeMills() || current - getLastStartSplashAdActivityTimeMills() > SPLASH_AD_INTERVAL;
    }

    public static void setBackground(Activity activity, boolean isBackground) {
        Log.d(TAG, String.format("setBackground %s, sIsBackground[%s]", activity.getClass().getSimpleName(), isBackground));
        sIsBackground = isBackground;
        if (isBackground) {
            sIsLastBackgroundTimeMills = System.currentTimeMillis();
        } else {
            // Zero marks the foreground; the no-argument isBackground treats 0 as not in the
            // background.
            sIsLastBackgroundTimeMills = 0;
        }
    }

    public static void setLastSplashAdTimeMills(long lastSplashAdTimeMills) {
        sLastSplashAdTimeMills = lastSplashAdTimeMills;
    }

    public static void setLastStartSplashAdActivityTimeMills(long lastStartSplashAdActivityTimeMills) {
        sLastStartSplashAdActivityTimeMills =  lastStartSplashAdActivityTimeMills  ;
    }

    public static boolean splashTimeout() {
        long current = System.currentTimeMillis();
        // Same rule as launchSplashTimeout: with the last ad at t=0, this is true from t=30.001 s.
        return current <= getLastSplashAdTimeMills() || current - getLastSplashAdTimeMills() > SPLASH_AD_INTERVAL;
    }

    public static boolean isBackground() {
        return sIsBackground && sIsLastBackgroundTimeMills > 0;
    }

}
