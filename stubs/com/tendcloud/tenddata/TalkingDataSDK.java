package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the TalkingData statistics SDK: events and pages are not sent anywhere; once
 * initialised, they are kept on the device as lines of the log under the tag "TalkingDataSDK".
 */
public class TalkingDataSDK {
    private static final String TAG = "TalkingDataSDK";
    private static String appId;
    private static String channel;

    public static void init(Context context, String id, String channelId, String custom) {
        appId = id;
        channel = channelId;
        Log.i(TAG, "init channel=" + channelId);
    }

    public static void setReportUncaughtExceptions(boolean report) {
        Log.i(TAG, "report uncaught exceptions " + report);
    }

    public static void onEvent(Context context, String eventId, Map attributes) {
        if (appId != null) {
            Log.i(TAG, "event " + eventId + " " + attributes + " channel=" + channel);
        }
    }

    public static void onPageBegin(Context context, String page) {
        if (appId != null) {
            Log.i(TAG, "page begin " + page);
        }
    }

    public static void onPageEnd(Context context, String page) {
        if (appId != null) {
            Log.i(TAG, "page end " + page);
        }
    }
}
