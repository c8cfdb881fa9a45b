/*
 * Counts reader screen launches and, once a reader screen has stayed resumed for three minutes,
 * uploads a custom active signal and reports statistics. onReaderCreate builds the timer task,
 * onReaderResume posts it again, onReaderPause cancels the pending run, and onReaderDestroy drops
 * it. Calls for an Activity that is not an FBReader are ignored.
 */
package com.smart.app.jijia.novel.analysis;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.smart.app.jijia.novel.MyApplication;

import org.geometerplus.android.fbreader.FBReader;

public class ReaderActivityTracker {
    /**
     * Static, so launch and active counts add up across tracker instances for the life of the
     * process.
     */
    private static int launchCount;
    private static int activeCount;
    @Nullable
    private Runnable runnable;
    private Handler handler = new Handler(Looper.getMainLooper());
    private final int activeThreshold = 1;
    private final int activeDelayMs = 3 * 60 * 1000;
    /**
     * Static, so the active condition event is sent at most once per process.
     */
    private static boolean hasReported;

    private static boolean isReaderActivity(Activity activity) {
        return activity instanceof FBReader;
    }

    public void onReaderCreate(Activity activity) {
        if (isReaderActivity(activity)) {
            ++launchCount;
            StatsAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "novel_reader_activity_start"
                    , DataMap.create().putString("scene", "onCreate").putInt("launchCount", launchCount));

            // Only created here; it does not run until onReaderResume posts it.
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Clearing the field first means later resumes of this screen post nothing, so
                    // each screen counts as active at most once.
                    runnable = null;
                    ++activeCount;
                    if (activeCount >= activeThreshold) {
                        UploadActiveUtils.getInstance().uploadCustomActive();

                        if (!hasReported) {
                            EventReporter.reportActiveCondition(activeThreshold, activeDelayMs);
                            hasReported = true;
                        }
                    }
                    StatsAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "novel_reader_activity_active"
                            , DataMap.create().putInt("activeCount", activeCount));
                }
            };
        }
    }

    public void onReaderDestroy(Activity activity) {
        if (isReaderActivity(activity)) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
        }
    }

    public void onReaderPause(Activity activity) {
        if (isReaderActivity(activity)) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    public void onReaderResume(Activity activity) {
        if (isReaderActivity(activity)) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                // Removing first avoids a double post. The full 180000 ms wait starts over, so
                // time spent before a pause does not carry over.
                handler.postDelayed(runnable, activeDelayMs);
            }
        }
    }
}
