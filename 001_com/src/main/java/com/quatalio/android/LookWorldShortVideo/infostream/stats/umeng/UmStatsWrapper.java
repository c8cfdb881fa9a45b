/*
 * Forwards events to Umeng's MobclickAgent only after a runtime class lookup finds that class. The
 * answer is cached so the lookup runs once. Each onEvent overload checks support() first and
 * silently drops the event when the class is missing.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats.umeng;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmStatsWrapper {

    /**
     * Null means not yet looked up. The check is unsynchronized, so it may run the lookup more
     * than once when first calls race.
     */
    private static Boolean sSupport;

    public static void onEvent(Context context, String eventId) {
        if (support()) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static boolean support() {
        if (sSupport == null) {
            sSupport = CommonUtils.findClass("com.umeng.analytics.MobclickAgent");
        }
        return sSupport;
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (support()) {
            MobclickAgent.onEvent(context, eventId, label);
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        if (support()) {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }
}
