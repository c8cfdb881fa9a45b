/*
 * Writes an integer download-setting value to the multi-process preferences on a worker from the
 * shared quick pool, so the caller returns without waiting for the write.
 */
package com.pritevik.navi.keyguard.dialog;

import android.content.Context;

import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;

public class BackgroundRunner {
    public static void runAsync(final Context context, final int value) {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            @Override
            public void runTask() {
                MultiProcessPrefs.setDownloadSettingKey(context, value);
            }
        });
    }
}
