/*
 * Thin wrappers over android.util.Log that gate each level behind a compile-time flag, add a debug
 * call with a fixed tag, and add varargs forms that join their pieces with no separator.
 */
package com.quatalio.app.android.timelyInfo.utils;

import android.util.Log;

public class LogUtil {
    private static final boolean LOG_DEBUG = true;
    private static final boolean LOG_ERROR = true;
    private static final boolean LOG_INFO = true;

    public static void d(String msg) {
        d("com.quatalio.app.android.timelyInfo.filemanager", msg);
    }
    public static void e(String tag, String msg) {
        if (LOG_ERROR)
            Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LOG_INFO)
            Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_DEBUG)
            Log.d(tag, msg);
    }
    /**
     * With exactly two String arguments Java picks the plain e(tag, msg) overload, so this form
     * runs for three or more strings or an array; e.g. e(T, "a=", "1") logs "a=1".
     */
    public static void e(String tag, String ...msg) {
        if (LOG_ERROR) {
			StringBuilder s = new StringBuilder();
			for(String item: msg) {
				s.append(item);
			}
            Log.e(tag, s.toString());
		}
    }

    public static void d(String tag, String ...msg) {
        if (LOG_DEBUG) {
			StringBuilder s = new StringBuilder();
			for(String item: msg) {
				s.append(item);
			}
            Log.d(tag, s.toString());
		}
    }
    public static void e(String tag, String str, Throwable t) {
        if (LOG_ERROR)
            Log.e(tag, str, t);
    }
}
