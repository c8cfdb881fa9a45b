package com.pritevik.storylocker.network.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The web view's default user agent, read once and kept for the process.
 */
public class UserAgentCacheUtil {
    private static String userAgent;

    public static synchronized String getUA(Context context) {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }
}
