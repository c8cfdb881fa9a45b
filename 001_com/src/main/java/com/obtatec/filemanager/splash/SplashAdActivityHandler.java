/*
 * Launches the splash ad activity when a tracked activity resumes after the app has been away long
 * enough. onResume asks SplashAdMonitor whether the last ad exposure and the last launch are both
 * over 30 seconds old and the app has been in the background for FOREGROUND_TIME_MILLIS. If so, it
 * posts a runnable 200 ms later on the main thread. onPause removes that runnable, so a pause
 * within the window cancels the launch, and the runnable checks the network again when it runs.
 */
package com.obtatec.filemanager.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.NetworkUtil;

public class SplashAdActivityHandler {
    private static final String TAG = "SplashAdActivityHandler";
    private Handler mHandler;
    private Runnable mSplashAdRunnable = new Runnable() {

        public void run() {
            if (NetworkUtil.isNetworkAvailable()) {
                SplashAdActivityHandler.this.startSplashAdActivity(AmigoFileManagerApp.getInstance());
            } else {
                LogUtil.d(TAG, "startSplashAdActivity network unconnected");
            }
        }
    };

    public SplashAdActivityHandler() {
        // Bound to the main looper so the posted runnable runs on the UI thread whichever thread
        // builds this object.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    private void startSplashAdActivity(Context context) {
        LogUtil.d(TAG, String.format("%s startSplashAdActivity", new Object[] { getClass().getSimpleName() }));
        // Stamped before starting, so launchSplashTimeout stays false for the next 30 seconds and
        // later resumes post nothing.
        SplashAdMonitor.setLastStartSplashAdActivityTimeMills(System.currentTimeMillis());
        Intent intent = new Intent();
        intent.setClass(context, SplashAdActivity.class);
        intent.putExtra("SPLASH_AD", true);
        // Required because the launch goes through the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final Handler getHandler() {
        return this.mHandler;
    }

    public void onPause(Activity activity) {
        getHandler().removeCallbacks(this.mSplashAdRunnable);
    }

    public void onResume(Activity activity) {
        boolean isJumpActivityLaunchCenterActivity = false;
        boolean splashTimeout = SplashAdMonitor.splashTimeout();
        boolean launchSplashTimeout = SplashAdMonitor.launchSplashTimeout();
        boolean isBackground = SplashAdMonitor.isBackground(SplashAdMonitor.FOREGROUND_TIME_MILLIS);
        // Example: an ad exposed 10 seconds ago makes splashTimeout false, so nothing is
        // scheduled.
        if (splashTimeout && launchSplashTimeout && isBackground) {
            getHandler().postDelayed(this.mSplashAdRunnable, 200);
        }
        LogUtil.d(TAG, String.format("%s onResume IsJumpActivityLaunchCenterActivity[%s], splashTimeout[%s], launchSplashTimeout[%s], isScreenOn[%s], isBackground[%s]", new Object[] { activity.getClass().getSimpleName(), Boolean.valueOf(isJumpActivityLaunchCenterActivity), Boolean.valueOf(splashTimeout), Boolean.valueOf(launchSplashTimeout), Boolean.valueOf(true), Boolean.valueOf(isBackground) }));
    }
}
