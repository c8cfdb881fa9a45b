package com.quatalio.android.LookWorldShortVideo.infostream.common.thread;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {

    private static final UiThreadUtil sInstance = new UiThreadUtil();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static UiThreadUtil getInstance() {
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
