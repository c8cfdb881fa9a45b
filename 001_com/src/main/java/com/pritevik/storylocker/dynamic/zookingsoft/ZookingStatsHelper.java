package com.pritevik.storylocker.dynamic.zookingsoft;

import android.content.Context;

public class ZookingStatsHelper {
    /** An event of a wallpaper's animated title: its id, the event, its text and three flags. */
    public static void onDynamicTextEvent(Context context, long id, String event, String text, boolean shown,
            boolean clicked, boolean fromDetail) {
        com.pritevik.storylocker.analysis.HKAgent.onCommonEvent(context, DYNAMIC_TEXT, java.util.Arrays.asList(
                String.valueOf(id), event, text, String.valueOf(shown), String.valueOf(clicked), String.valueOf(fromDetail)));
    }

    /** Statistics id of the animated-title events. */
    public static final int DYNAMIC_TEXT = 5001;
}
