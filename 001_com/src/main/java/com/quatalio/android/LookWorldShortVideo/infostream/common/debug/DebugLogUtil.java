package com.quatalio.android.LookWorldShortVideo.infostream.common.debug;

import android.util.Log;

import java.util.Locale;

/**
 * Log output of the info stream, all under one tag prefix.
 */
public class DebugLogUtil {

    private static String sLogTag = "SmartInfo";
    private static boolean sLogcatEnable = true;

    public static void setLogTag(String logTag) {
        if (logTag != null) {
            sLogTag = logTag;
        }
    }

    public static boolean isLogcatEnable() {
        return sLogcatEnable;
    }

    public static void d(String tag, String msg) {
        if (sLogcatEnable) {
            Log.d(sLogTag, tag + ": " + msg);
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (sLogcatEnable) {
            d(tag, String.format(Locale.US, format, args));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(sLogTag, tag + ": " + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(sLogTag, tag + ": " + msg, tr);
    }
}
