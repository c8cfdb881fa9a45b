package com.smart.system.sdk.ad.sspsdk;

import android.content.Context;

/**
 * Stand-in for the maker's SSP ad service start-up. It loads no ad and does no network work; it
 * only remembers that it was started.
 */
public final class AdManager {
    private static volatile boolean sInit;

    private AdManager() {
    }

    public static boolean isAdInit() {
        return sInit;
    }

    public static boolean init(Context context, String appId, boolean debug) {
        sInit = true;
        return true;
    }
}
