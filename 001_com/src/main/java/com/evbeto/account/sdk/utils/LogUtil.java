package com.evbeto.account.sdk.utils;

import android.util.Log;

/**
 * Log lines of the account helpers (fingerprint, cloud service client), under one tag unless the
 * caller names its own.
 */
public class LogUtil {
    private static final String TAG = "AccountSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }
}
