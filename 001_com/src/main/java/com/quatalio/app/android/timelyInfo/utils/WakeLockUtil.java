/*
 * Manages partial wake locks, which keep the CPU running while the screen may be off. One shared
 * lock is created lazily and is acquired and released through the synchronized pair. getWakeLock
 * instead hands out a separate lock, which the caller holds and then releases through the overload
 * that takes a lock.
 */
package com.quatalio.app.android.timelyInfo.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockUtil {
    private static final String TAG = "FileManager_WakeLockUtil";

    private static PowerManager.WakeLock mWakeLock = null;

    public static synchronized void acquireWakeLock(Context context) {
        Log.d(TAG, "acquireWakeLock.");
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock");
            // Not reference counted, so several acquire calls are undone by a single release.
            mWakeLock.setReferenceCounted(false);
        }
        // No timeout is given, so the lock stays held until releaseWakeLock runs.
        mWakeLock.acquire();
    }

    public static PowerManager.WakeLock getWakeLock(Context context) {
        Log.d(TAG, "getWakeLock.");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mFullLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Secret");
        mFullLock.setReferenceCounted(false);
        return mFullLock;
    }

    public static synchronized void releaseWakeLock() {
        Log.d(TAG, "releaseWakeLock.");
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            // Cleared only after a held lock is released, so the next acquire builds a new lock.
            mWakeLock = null;
        }
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakelock) {
        Log.d(TAG, "releaseWakeLock.");
        if (wakelock != null && wakelock.isHeld()) {
            wakelock.release();
        }
    }
}
