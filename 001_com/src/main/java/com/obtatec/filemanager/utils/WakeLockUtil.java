/*
 * Keeps the CPU running with partial wake locks, either one shared static lock or a new lock owned
 * by the caller. The locks are not reference-counted, so one release undoes any number of
 * acquires.
 */
package com.obtatec.filemanager.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

public class WakeLockUtil {

    private static final String TAG = "FileManager_WakeLockUtil";
    private static WakeLock mWakeLock = null;

    /**
     * Synchronized together with the shared release; acquire has no timeout, so the lock stays
     * held until releaseWakeLock runs.
     */
    public synchronized static void acquireWakeLock(Context context) {
        Log.d(TAG, "acquireWakeLock.");
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock");
            mWakeLock.setReferenceCounted(false);
        }

        mWakeLock.acquire();
    }

    public static WakeLock getWakeLock(Context context) {
        Log.d(TAG, "getWakeLock.");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The caller owns this lock and releases it through releaseWakeLock(WakeLock).
        WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Secret");
        wakeLock.setReferenceCounted(false);
        return wakeLock;
    }

    public synchronized static void releaseWakeLock() {
        Log.d(TAG, "releaseWakeLock.");
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
            // Clearing the field makes the next acquire create a new lock.
            mWakeLock = null;
        }
    }

    public static void releaseWakeLock(WakeLock wakeLock) {
        Log.d(TAG, "releaseWakeLock.");
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

}
