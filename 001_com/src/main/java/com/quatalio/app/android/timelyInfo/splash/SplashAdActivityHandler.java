/*
 * Schedules the splash ad activity when an activity resumes. onResume asks SplashAdMonitor whether
 * the last ad and the last launch are both older than the interval and whether the app sat in the
 * background long enough; if so, it posts a delayed runnable on the main thread. onPause removes
 * that runnable. The runnable checks the network again, records the launch time and starts
 * SplashAdActivity from the application context.
 */
package com.quatalio.app.android.timelyInfo.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.NetworkUtil;

public class SplashAdActivityHandler {
    private static final String TAG = "SplashAdActivityHandler";

    /**
     * Bound to the main looper, so the runnable runs on the UI thread whatever thread builds this
     * object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mSplashAdRunnable = new Runnable() {

        @Override
        public void run() {
            if (NetworkUtil.isNetworkAvailable()) {
                startSplashAdActivity(AmigoFileManagerApp.getInstance());
            } else {
                LogUtil.d(TAG, "startSplashAdActivity network unconnected");
            }
        }
    };

    private void startSplashAdActivity(Context context) {
        LogUtil.d(TAG, String.format("%s startSplashAdActivity", getClass().getSimpleName()));
        // Recorded before the start, so launchSplashTimeout holds back another launch for
        // SPLASH_AD_INTERVAL.
        SplashAdMonitor.setLastStartSplashAdActivityTimeMills(System.currentTimeMillis());
        Intent intent = new Intent();
        intent.setClass(context, SplashAdActivity.class);
        intent.putExtra("SPLASH_AD", true);
        // NEW_TASK is required because the start goes through the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final Handler getHandler() {
        return mHandler;
    }

    public void onPause(Activity activity) {
        // Cancels a launch still waiting in the 200 ms delay, for example when the user leaves the
        // screen right away.
        getHandler().removeCallbacks(mSplashAdRunnable);
    }

    public void onResume(Activity activity) {

        boolean canLoadSplashAd = SplashAdMonitor.splashTimeout();
        boolean isJumpActivity = SplashAdMonitor.launchSplashTimeout();
        boolean isBackground = SplashAdMonitor.isBackground(SplashAdMonitor.FOREGROUND_TIME_MILLIS);
        // Example: resuming 40 s after going to the background, with the last ad 60 s ago, posts
        // the launch; a 10 s background stay does not, because it is below FOREGROUND_TIME_MILLIS
        // (30 s).
        if (canLoadSplashAd && isJumpActivity && isBackground) {
            getHandler().postDelayed(mSplashAdRunnable, 200L);
        }

        LogUtil.d(TAG, String.format("%s onResume IsJumpActivityLaunchCenterActivity[%s], splashTimeout[%s], launchSplashTimeout[%s], isScreenOn[%s], isBackground[%s]",
                activity.getClass().getSimpleName(), false, canLoadSplashAd, isJumpActivity, true, isBackground));

    }
}
