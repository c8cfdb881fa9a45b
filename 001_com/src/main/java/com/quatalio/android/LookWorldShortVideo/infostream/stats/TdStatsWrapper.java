/*
 * Forwards events to TalkingData's TCAgent only after a runtime class lookup finds TCAgent. The
 * answer is cached so the lookup happens once, and every onEvent overload checks support() first.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class TdStatsWrapper {
    /**
     * Null means not yet checked. The field is unsynchronized, so two threads making their first
     * call at once may both run the lookup and store its result.
     */
    private static Boolean sSupport;

    public static void onEvent(Context context, String eventId) {
        if (support()) {
            TCAgent.onEvent(context, eventId);
        }
    }


    public static boolean support() {
        if (sSupport == null) {
            sSupport = CommonUtils.findClass("com.tendcloud.tenddata.TCAgent");
        }
        return sSupport;
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (support()) {
            TCAgent.onEvent(context, eventId, label);
        }
    }

    public static void onEvent(Context context, String eventId, Map map) {
        if (support()) {
            // The Map overload passes an empty label alongside the map.
            TCAgent.onEvent(context, eventId, "", map);
        }
    }
}
