package com.pritevik.navi.keyguard.appmanage;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Tells whether the lock screen is showing with no other window drawn above it, from the window
 * list that WindowsLogReader reads. Call isKeyguardInactive off the main thread: it waits for the
 * reader.
 */
public class KeyguardCoveredCheckManager {
    private static final String TAG = "KeyguardCoveredCheck";
    private static final long READ_TIMEOUT_MS = 4000L;
    private static KeyguardCoveredCheckManager instance;

    private final Context context;
    private final WindowsLogReader reader = new WindowsLogReader();
    private volatile boolean locked;

    private KeyguardCoveredCheckManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized KeyguardCoveredCheckManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeyguardCoveredCheckManager(context);
        }
        return instance;
    }

    public void onLock() {
        locked = true;
    }

    public void onUnlock() {
        locked = false;
    }

    /** True when the lock screen shows and no window of another package lies above it. */
    public boolean isKeyguardInactive() {
        if (!locked) {
            return false;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] notCovered = {false};
        reader.startReading(new WindowsLogReader.WindowLogListener() {
            @Override
            public void onWindowsParsed(List<WindowState> windows) {
                notCovered[0] = !isCovered(windows);
                done.countDown();
            }
        });
        try {
            if (!done.await(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                DebugLogUtil.d(TAG, "window list not read in time");
                return false;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return notCovered[0];
    }

    private boolean isCovered(List<WindowState> windows) {
        int keyguardLayer = -1;
        String ownPackage = context.getPackageName();
        for (WindowState window : windows) {
            if (ownPackage.equals(window.packageName) && window.hasSurface) {
                keyguardLayer = Math.max(keyguardLayer, window.baseLayer);
            }
        }
        if (keyguardLayer < 0) {
            return false;
        }
        for (WindowState window : windows) {
            if (window.hasSurface && window.baseLayer > keyguardLayer && !ownPackage.equals(window.packageName)) {
                return true;
            }
        }
        return false;
    }
}
