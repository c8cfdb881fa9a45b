package com.smart.app.jijia.novel.ad;

import android.os.SystemClock;

/**
 * Times how long the app was in the background, so a splash ad is shown again only after a long
 * enough absence.
 */
public class AdSessionTimer {
    private static long backgroundSince = 0;

    public static void onAppBackground() {
        backgroundSince = SystemClock.elapsedRealtime();
    }

    /**
     * True when the app went to the background and has been away for more than timeoutMs.
     */
    public static boolean isBackgroundTimeout(long timeoutMs) {
        return backgroundSince > 0 && SystemClock.elapsedRealtime() - backgroundSince > timeoutMs;
    }
}
