// Plain stand-in for the YouJu statistics SDK (an analytics service, not rebuilt): it keeps the
// events in this process's log only.
package com.obtatec.youju.statistics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class YouJuAgent {
    private static final String TAG = "YouJuAgent";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String condition, Map<String, Object> params) {
        Log.d(TAG, "onEvent " + eventId + " " + condition + " " + params);
    }
}
