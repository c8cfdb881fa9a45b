package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the TalkingData statistics agent, which no registry serves: events are not sent
 * anywhere; they are written to the log under the tag "TCAgent".
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, "", null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map map) {
        Log.i(TAG, eventId + " " + label + " " + map);
    }
}
