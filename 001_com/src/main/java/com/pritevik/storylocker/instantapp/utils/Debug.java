package com.pritevik.storylocker.instantapp.utils;

import com.pritevik.storylocker.debug.DebugLogUtil;

/** Logs a caught exception of the instant-app engine with where it happened. */
public class Debug {
    public static void printStackTrace(String tag, String where, Exception e) {
        DebugLogUtil.e(tag, where, e);
    }
}
