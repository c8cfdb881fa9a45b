/*
 * Keeps the CPU running with partial wake locks. One pair of methods shares a single static lock
 * under the class monitor. The other pair creates a separate lock that the caller owns and must
 * release.
 */
package com.oppo.wingman.lwsv.ad.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockUtil {
    private static final String TAG = "FileManager_" + WakeLockUtil.class.getSimpleName();

    private static PowerManager.WakeLock mWakeLock = null;

    public static synchronized void acquireWakeLock(Context context) {
        Log.d(TAG, "acquireWakeLock.");
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock");
            // Not reference counted, so one release frees the lock however many times acquire ran.
            mWakeLock.setReferenceCounted(false);
        }

        mWakeLock.acquire();
    }

    public static synchronized void releaseWakeLock() {
        Log.d(TAG, "releaseWakeLock.");
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            // Clearing the field makes the next acquire build a new lock.
            mWakeLock = null;
        }
    }

    public static PowerManager.WakeLock getWakeLock(Context context) {
        Log.d(TAG, "getWakeLock.");
        PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        // Returned unheld; the caller must acquire it and later pass it to
        // releaseWakeLock(WakeLock).
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Secret");
        wakeLock.setReferenceCounted(false);
        return wakeLock;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock){
        Log.d(TAG, "releaseWakeLock.");
        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }
    }
}
