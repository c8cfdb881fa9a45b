/*
 * Receives the start and stop broadcasts and drives AdService through reflection, so this code
 * compiles without a direct reference to that class. On stop it also stops two services looked up
 * by class name and then ends its own process.
 */
package com.pritevik.navi.keyguard.openscreensdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardApplication;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.lang.reflect.Method;

public class OpenScreenSdkReceiver extends BroadcastReceiver {
    private static final String TAG = "OpenScreenSdkReceiver";

    /**
     * Calls the static method startAdService(Context). A missing class, a missing method or an
     * exception thrown by the call is only logged and then dropped.
     */
    public static void invokeStartAdService(Context context) {
        try {
            String className = "com.pritevik.keyguard.service.AdService";
            Class<?> clazz = Class.forName(className);
            Method methodStart = clazz.getMethod("startAdService", Context.class);
            methodStart.invoke(null, context);
            DebugLogUtil.d(TAG, "invokeStart: SUCCESS");
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "invokeStart: FAILED");
        }
    }

    public static void invokeStopAdService(Context context) {
        try {
            String className = "com.pritevik.keyguard.service.AdService";
            Class<?> clazz = Class.forName(className);
            Method methodStop = clazz.getMethod("stopAdService", Context.class);
            methodStop.invoke(null, context);
            DebugLogUtil.d(TAG, "invokeStop: SUCCESS");
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "invokeStop: FAILED");
        }
    }

    /**
     * If the first class cannot be found, the exception skips the rest of the block, so the second
     * service is not stopped either.
     */
    private void stopServices(Context context) {
        try {
            Class<?> act = Class.forName("com.issue.stats.ActService");
            context.stopService(new Intent(context, act));
            Class<?> report = Class.forName("com.issue.stats.StatsService");
            context.stopService(new Intent(context, report));
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "stopServices: EXCEPTION");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action is ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        } else {
            DebugLogUtil.d(TAG, "onReceive: " + intent.getAction());
        }
        switch (intent.getAction()) {
            case "com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SCREEN_START":
                // The application instance is passed on, not the context handed to the receiver.
                invokeStartAdService(KeyguardApplication.getInstance());
                break;
            case "com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SCREEN_STOP":
                invokeStopAdService(KeyguardApplication.getInstance());
                stopServices(KeyguardApplication.getInstance());
                // The services are stopped first because killProcess on this process's own pid
                // ends everything. System.exit is only reached if the process is still running
                // after that.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
        }
    }
}
