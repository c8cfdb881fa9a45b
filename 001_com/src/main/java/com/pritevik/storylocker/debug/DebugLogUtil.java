package com.pritevik.storylocker.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

/** The story locker's log: one tag, with the app version and the caller's tag in the message. */
public class DebugLogUtil {
    private static final String LOG_TAG = "StoryLocker";
    private static String sVersionName = "";

    public static void setVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sVersionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            sVersionName = "";
        }
    }

    private static String format(String tag, String msg) {
        return "[" + sVersionName + "] " + tag + " --> " + msg;
    }

    public static void d(String tag, String msg) {
        Log.d(LOG_TAG, format(tag, msg));
    }

    public static void d(String tag, String msg, Throwable e) {
        Log.d(LOG_TAG, format(tag, msg), e);
    }

    public static void i(String tag, String msg) {
        Log.i(LOG_TAG, format(tag, msg));
    }

    public static void w(String tag, String msg) {
        Log.w(LOG_TAG, format(tag, msg));
    }

    public static void w(String tag, Throwable e) {
        Log.w(LOG_TAG, format(tag, String.valueOf(e)), e);
    }

    public static void e(String tag, String msg) {
        Log.e(LOG_TAG, format(tag, msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(LOG_TAG, format(tag, msg), e);
    }

    /** Logged whatever the level: for faults that must show in any build. */
    public static void mustLog(String tag, String msg) {
        Log.println(Log.ERROR, LOG_TAG, format(tag, msg));
    }
}
