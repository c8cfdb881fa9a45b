/*
 * Fans every statistics event out to Umeng through MobclickAgent and to TalkingData through
 * TalkingDataSDK, with one overload each for a bare event id, a label and an attribute map. The
 * nested reporters adapt the call to each SDK. TalkingData gets a null map for bare events, and
 * for labelled ones a map that holds the label under the key "label".
 */
package com.smart.app.jijia.novel.analysis;

import android.content.Context;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.tendcloud.tenddata.TalkingDataSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 数据统计
 * umeng, talking data
 */
public class StatsAgent {
    public static void onEvent(Context context, String eventId) {
        DebugLogUtil.debug("StatsAgent", "onEvent=" + eventId);
        UmengReporter.onEvent(context, eventId);
        TalkingDataReporter.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        UmengReporter.onEvent(context, eventId, label);
        TalkingDataReporter.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        // Logs every attribute value before reporting; attributes must be non-null because the
        // loop reads its values.
        DebugLogUtil.debug("StatsAgent", "onEvent=" + eventId);
        for (String vv:
             attributes.values()) {
            DebugLogUtil.debug("StatsAgent", "onEvent= vv" + vv);
        }
        UmengReporter.onEvent(context, eventId, attributes);
        TalkingDataReporter.onEvent(context, eventId, attributes);
    }

    private static class UmengReporter {
        public static void onEvent(Context context, String eventId) {
            MobclickAgent.onEvent(context, eventId);
        }

        public static void onEvent(Context context, String eventId, String label) {
            MobclickAgent.onEvent(context, eventId, label);
        }

        public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
            MobclickAgent.onEvent(context, eventId, attributes);
        }
    }

    private static class TalkingDataReporter {
        public static void onEvent(Context context, String eventId) {
            TalkingDataSDK.onEvent(context, eventId, null);
        }

        public static void onEvent(Context context, String eventId, String label) {
            // Wraps the label in a DataMap keyed "label" and reuses the map overload; a null label
            // becomes the text "null".
            onEvent(context, eventId, DataMap.create().putString("label", label));
        }

        public static void onEvent(Context context, String eventId, Map attributes) {
            TalkingDataSDK.onEvent(context, eventId, attributes);
        }
    }

}
