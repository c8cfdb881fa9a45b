/*
 * Holds static, process-wide timestamps shared by the splash classes: when the app last went to
 * the background, when an ad was last exposed and when the splash activity was last launched. Its
 * predicates compare System.currentTimeMillis against these stamps, using 30-second windows.
 */
package com.obtatec.filemanager.splash;

import android.app.Activity;
import android.util.Log;

public class SplashAdMonitor {

    private static String TAG = SplashAdMonitor.class.getSimpleName();
    /**
     * Starts as background with a zero timestamp, so isBackground(duration) is true before any
     * setBackground call, while isBackground() is false.
     */
    private static boolean sIsBackground = true;
    private static long sIsLastBackgroundTimeMills = 0;
    private static long sLastSplashAdTimeMills = 0;
    private static long sLastStartSplashAdActivityTimeMills = 0;
    public static final long SPLASH_AD_INTERVAL = 30 * 1000;
    public static final long FOREGROUND_TIME_MILLIS = 30 * 1000;
    
    public static boolean isBackground() {
        return SplashAdMonitor.sIsBackground && (SplashAdMonitor.sIsLastBackgroundTimeMills > 0);
    }
    
    public static void setBackground(Activity activity, boolean isBackground) {
        Log.d(TAG, String.format("setBackground %s, sIsBackground[%s]", activity.getClass().getSimpleName(),
                isBackground));
        SplashAdMonitor.sIsBackground = isBackground;
        if (isBackground) {
            SplashAdMonitor.sIsLastBackgroundTimeMills = System.currentTimeMillis();
        } else {
            // Zero marks the app as in the foreground for isBackground().
            SplashAdMonitor.sIsLastBackgroundTimeMills = 0;
        }
    }

    public static boolean isBackground(long duration) {
        // Example: backgrounded at 100000 ms and checked at 125000 ms with 30000 gives 25000, so
        // false; checked at 130000 ms it is true.
        return SplashAdMonitor.sIsBackground
                && (System.currentTimeMillis() - SplashAdMonitor.sIsLastBackgroundTimeMills >= duration);
    }

    public static long getLastSplashAdTimeMills() {
        return sLastSplashAdTimeMills;
    }

    public static long getLastStartSplashAdActivityTimeMills() {
        return SplashAdMonitor.sLastStartSplashAdActivityTimeMills;
    }

    public static boolean launchSplashTimeout() {
        long currentTimemills = System.currentTimeMillis();
        // A current time at or before the stamp, as when the clock is set back, also counts as
        // expired. Otherwise more than 30 seconds must have passed, which a zero stamp always
        // satisfies.
        return (currentTimemills <= SplashAdMonitor.getLastStartSplashAdActivityTimeMills())
                || ((currentTimemills - SplashAdMonitor.getLastStartSplashAdActivityTimeMills()) > SPLASH_AD_INTERVAL);
    }

    public static void setLastSplashAdTimeMills(long lastSplashAdTimeMills) {
        SplashAdMonitor.sLastSplashAdTimeMills = lastSplashAdTimeMills;
    }

    public static void setLastStartSplashAdActivityTimeMills(long lastStartSplashAdActivityTimeMills) {
        SplashAdMonitor.sLastStartSplashAdActivityTimeMills = lastStartSplashAdActivityTimeMills;
    }

    public static boolean splashTimeout() {
        long currentTimeMills = System.currentTimeMillis();
        return (currentTimeMills <= SplashAdMonitor.getLastSplashAdTimeMills())
                || ((currentTimeMills - SplashAdMonitor.getLastSplashAdTimeMills()) > SPLASH_AD_INTERVAL);
    }

}
