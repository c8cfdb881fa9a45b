// Stand-in for the Umeng analytics SDK's set-up entry: analytics is not rebuilt; init only keeps
// the key and channel it is given, and nothing is reported.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String sAppKey;
    private static String sChannel;

    public static void init(Context context, String appKey, String channel, int deviceType,
            String pushSecret) {
        sAppKey = appKey;
        sChannel = channel;
    }
}
