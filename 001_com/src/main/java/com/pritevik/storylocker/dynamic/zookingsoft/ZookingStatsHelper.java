package com.pritevik.storylocker.dynamic.zookingsoft;

import android.content.Context;

public class ZookingStatsHelper {
    public static Object onDynamicTextEvent(Context context, long time, String string, String string2, boolean flag, boolean flag2, boolean flag3) {
        return null;
    }
}
