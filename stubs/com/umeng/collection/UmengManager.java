package com.umeng.collection;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Umeng event collection entry: events are handed to the (stand-in) Umeng
 * statistics agent, which sends nothing anywhere.
 */
public final class UmengManager {
    private static final String TAG = "UmengManager";
    private static final MainHandlerThread MAIN_HANDLER_THREAD = new MainHandlerThread();
    private static Context sAppContext;

    private UmengManager() {
    }

    public static void preInit(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static void init() {
        Log.i(TAG, "init");
    }

    public static MainHandlerThread getMainHandlerThread() {
        return MAIN_HANDLER_THREAD;
    }

    /** Reports an event with its attributes (each value as text). */
    public static void onEvent(Context context, String eventId, ContentValues values) {
        Map<String, String> attributes = new HashMap<>();
        if (values != null) {
            for (String key : values.keySet()) {
                attributes.put(key, values.getAsString(key));
            }
        }
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    /** The JSON object's top-level entries as attributes (values as text); empty for null. */
    public static ContentValues parseContentValues(JSONObject json) {
        ContentValues values = new ContentValues();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, String.valueOf(json.opt(key)));
            }
        }
        return values;
    }

    /** The collection's work thread; the stand-in has no work to start there. */
    public static final class MainHandlerThread {
        public void initInThread() {
        }
    }
}
