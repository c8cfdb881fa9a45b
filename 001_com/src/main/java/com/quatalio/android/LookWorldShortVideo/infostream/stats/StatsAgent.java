/*
 * Fans each analytics event out to both the Umeng and the TalkingData wrapper. Each wrapper checks
 * for its own SDK class and drops the call when the class is absent, so callers need not check
 * support() first.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.stats.umeng.UmStatsWrapper;

import java.util.Map;

public class StatsAgent {
    public static void onEvent(Context context, String eventId) {
        UmStatsWrapper.onEvent(context, eventId);
        TdStatsWrapper.onEvent(context, eventId);
    }


    public static boolean support() {
        // True if at least one backend is present. When Umeng is found, the short-circuit skips
        // the TalkingData class lookup.
        return UmStatsWrapper.support() ||  TdStatsWrapper.support();
    }

    public static void onEvent(Context context, String eventId, String label) {
        UmStatsWrapper.onEvent(context, eventId, label);
        TdStatsWrapper.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        UmStatsWrapper.onEvent(context, eventId, map);
        TdStatsWrapper.onEvent(context, eventId, map);
    }

}
