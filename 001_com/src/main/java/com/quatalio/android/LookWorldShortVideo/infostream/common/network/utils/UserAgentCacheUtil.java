package com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils;

import android.content.Context;

/**
 * The User-Agent the requests send: the system's http agent.
 */
public class UserAgentCacheUtil {

    private static String sUserAgent;

    public static String getUA(Context context) {
        if (sUserAgent == null) {
            String agent = System.getProperty("http.agent");
            sUserAgent = agent == null ? "" : agent;
        }
        return sUserAgent;
    }
}
