package com.pritevik.storylocker.thread;

import android.os.Handler;
import android.os.Looper;

/** Runs code on the main thread. */
public class UiThreadUtil {
    private static UiThreadUtil sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UiThreadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UiThreadUtil();
        }
        return sInstance;
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
