package com.smart.app.jijia.novel;

import android.app.Activity;
import android.app.Application;

/**
 * Start-up steps of the push and statistics service. Statistics are kept on the device (see
 * analysis.StatsAgent); these steps only record that the app reached them.
 */
public class UmengHelper {
    private static boolean preInitialized;
    private static boolean initialized;

    public static void preInit(Application application) {
        preInitialized = true;
        DebugLogUtil.debug("UmengHelper", "preInit channel:" + MyApplication.getChannel());
    }

    public static void init(Application application) {
        initialized = preInitialized;
        DebugLogUtil.debug("UmengHelper", "init " + initialized);
    }

    public static void onAppStart(Activity activity) {
        DebugLogUtil.debug("UmengHelper", "onAppStart " + activity.getClass().getSimpleName() + " init:" + initialized);
    }
}
