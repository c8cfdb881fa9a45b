package com.smart.system.sdk.push;

import android.content.Context;

/**
 * Stand-in for the maker's push service. It does no network work and registers nothing, so the
 * device never gets a push registration id (readRid answers null).
 */
public final class PushAgent {
    private PushAgent() {
    }

    public static String readRid(Context context) {
        return null;
    }

    public static void register(Context context) {
    }
}
