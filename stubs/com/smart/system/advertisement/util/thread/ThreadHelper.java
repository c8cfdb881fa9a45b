package com.smart.system.advertisement.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad service's thread helper: the main thread and one background thread.
 */
public class ThreadHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    protected ThreadHelper() {
    }

    /** Runs now when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void postToUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Runs now when called off the main thread, else on the background thread. */
    public static void runInBackground(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BACKGROUND.execute(runnable);
        } else {
            runnable.run();
        }
    }

    public static void runInBackgroundAsync(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
