package com.umeng.union;

/**
 * Stand-in for the Umeng union ad SDK: it loads no ad, so no notification ad is ever shown.
 */
public final class UMUnionSdk {
    private UMUnionSdk() {
    }

    public static void loadNotificationAd() {
    }
}
