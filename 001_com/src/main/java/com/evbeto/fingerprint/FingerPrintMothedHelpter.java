/*
 * Wraps a fingerprint manager class that is loaded by name, calling its cancel, getIds and
 * startIdentify methods through reflection. getInstance must run first: its first call loads the
 * class and creates one target object, which cancel and startIdentify then share. Every exception
 * is caught, so a failure shows only as a log line, a null result or no effect.
 */
package com.evbeto.fingerprint;

import android.util.Log;

import com.evbeto.account.sdk.utils.LogUtil;

import java.util.Arrays;

public class FingerPrintMothedHelpter {
    private static final String TAG = "DemoReflectActivity";
    private static final String CLASS_GNFPMANAGER = "com.evbeto.fingerprint.GnFingerPrintManager";
    private static Object mObj;
    private static Class<?> mGnFingerPrintManagerClass;
    private static FingerPrintMothedHelpter instance;

    private FingerPrintMothedHelpter() {}

    public static FingerPrintMothedHelpter getInstance() {
        // If loading or instantiating the class throws, the helper is still created with null
        // fields, and each later call then fails inside its own try block.
        if (instance == null) {
            try {
                mGnFingerPrintManagerClass = Class.forName(CLASS_GNFPMANAGER);
                mObj = mGnFingerPrintManagerClass.newInstance();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            instance = new FingerPrintMothedHelpter();
        }
        return instance;
    }


    public void cancel() {
        Log.d(TAG, "cancel()-start--");
        try {

            mGnFingerPrintManagerClass.getMethod("cancel").invoke(mObj);
        } catch (Exception e) {
            e.toString();
        }
    }

    public int[] getIds() {
        Log.d(TAG, "getIds() start");
        try {
            // Invokes getIds on a newly created instance rather than the shared object; a result
            // that is not an int[] makes the cast throw, ending in null.
            Object ids = mGnFingerPrintManagerClass.getMethod("getIds").invoke(mGnFingerPrintManagerClass.newInstance());
            int[] idis = (int[]) ids;
            Log.d(TAG, "getIds() end ids=" + Arrays.toString(idis));
            return idis;
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    public void startIdentify(IGnIdentifyCallback gnIdentifyCallback, int[] ids) {
        try {
            Log.d(TAG, "testStartIdentify() start");
            // The parameter types must match exactly, (IGnIdentifyCallback, int[]), or getMethod
            // throws and the call is only logged.
            mGnFingerPrintManagerClass.getMethod("startIdentify", new Class[]{IGnIdentifyCallback.class, int[].class}).invoke(mObj, gnIdentifyCallback, ids);
            Log.d(TAG, "testStartIdentify() end");
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }
}
