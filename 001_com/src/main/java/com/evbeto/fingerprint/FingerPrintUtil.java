/*
 * Reads the fingerprint lockout ("freeze") state from the system fingerprint service through
 * reflection. getFpState calls getFingerprintAmigoInfo on the service to get a state object, and
 * each public query then calls one getter on that object by name. Any missing class or method, or
 * any thrown exception, is logged and the query returns its default: 0 ms remaining, or not
 * frozen. supportV2 returns a constant false.
 */
package com.evbeto.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.evbeto.account.sdk.utils.LogUtil;

import java.lang.reflect.Method;

public class FingerPrintUtil {
    private static final String TAG = "FingerPrintUtil";

    /**
     * Set once in the constructor; if getSystemService returns null, invoking the instance method
     * in getFpState throws and the state is treated as absent.
     */
    private FingerprintManager mFpm;

    public FingerPrintUtil(Context context) {
        mFpm = context.getSystemService(FingerprintManager.class);
    }

    /**
     * Returns null on any failure; both queries treat null as "no state" and return their defaults
     * without further reflection.
     */
    private Object getFpState() {
        Object info = null;
        try {
            Class<?> fpMgrClass = Class.forName("android.hardware.fingerprint.FingerprintManager");
            Method getFpStateMethod = fpMgrClass.getMethod("getFingerprintAmigoInfo");
            info = getFpStateMethod.invoke(mFpm);
        } catch (Exception e) {
            LogUtil.i(TAG, "getFpState ex:" + e);
            e.printStackTrace();
        }
        return info;
    }

    public long getFpFreezeRemainingMillis() {
        long remainTime = 0;
        Object info = getFpState();
        if (info == null) {
            return remainTime;
        }

        try {
            Class<?> fpStateClass = Class.forName("android.hardware.fingerprint.FingerprintAmigoInfo");
            Method getFpFreMethod = fpStateClass.getMethod("getFpFreezeRemainingMillis");
            // The Object result is cast to Long and unboxed; if the invocation or cast throws,
            // remainTime keeps its initial 0.
            remainTime = (long) getFpFreMethod.invoke(info);
        } catch (Exception e) {
            LogUtil.i(TAG, "getFpFreezeRemainingMillis ex:" + e);
            e.printStackTrace();
        }
        return remainTime;
    }

    public boolean isFpInFreeze() {
        boolean isFreeze = false;
        Object info = getFpState();
        if (info == null) {
            return isFreeze;
        }

        try {
            Class<?> fpStateClass = Class.forName("android.hardware.fingerprint.FingerprintAmigoInfo");
            Method isFpInFreezeMethod = fpStateClass.getMethod("isFpInFreeze");
            // Unboxed from Boolean; on any exception isFreeze stays false, so an unknown state
            // reads as not frozen.
            isFreeze = (boolean) isFpInFreezeMethod.invoke(info);
        } catch (Exception e) {
            LogUtil.i(TAG, "isFpInFreeze ex:" + e);
            e.printStackTrace();
        }
        return isFreeze;
    }

    public static boolean supportV2() {
        return false;
    }
}
