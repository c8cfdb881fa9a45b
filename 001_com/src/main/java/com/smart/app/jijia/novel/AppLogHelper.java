package com.smart.app.jijia.novel;

import android.app.Activity;
import android.content.Context;

/**
 * Page-time logging: after init, each screen's resume and pause are written to the debug log.
 */
public class AppLogHelper {
    private static boolean initialized;

    public static void init(Context context, Activity activity) {
        initialized = true;
        DebugLogUtil.debug("AppLogHelper", "init from " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        if (initialized) {
            DebugLogUtil.debug("AppLogHelper", "onResume " + activity.getClass().getSimpleName());
        }
    }

    public static void onPause(Activity activity) {
        if (initialized) {
            DebugLogUtil.debug("AppLogHelper", "onPause " + activity.getClass().getSimpleName());
        }
    }
}
