package com.baidu.mobads.sdk.api;

import android.app.Application;

/**
 * Stand-in for the Baidu content-union novel SDK's set-up: it only remembers that it was set up
 * and with which app id.
 */
public class NovelSDKConfig {
    private static String appSid;

    public static boolean isInitNovelSDK() {
        return appSid != null;
    }

    public static void attachBaseContext(Application application, String sid, String appName) {
        appSid = sid;
    }
}
