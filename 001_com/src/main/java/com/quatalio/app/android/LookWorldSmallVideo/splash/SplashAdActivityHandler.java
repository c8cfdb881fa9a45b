/*
 * Decides on each activity resume whether to launch SplashAdActivity, and schedules that launch
 * 200 ms later on the main thread. onResume checks three SplashAdMonitor conditions. onPause
 * cancels the pending launch, so a screen that pauses within 200 ms never triggers it. The
 * runnable checks the network again when it fires and records the launch time, which keeps
 * launchSplashTimeout false for the next 30 seconds.
 */
package com.quatalio.app.android.LookWorldSmallVideo.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.NetworkUtil;

public class SplashAdActivityHandler {
    private static final String TAG = "SplashAdActivityHandler";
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
        LogUtil.d(TAG, String.format("%s startSplashAdActivity", this.getClass().getSimpleName()));
        // The time is stamped before starting, so a resume during the next 30 s fails
        // launchSplashTimeout and does not launch a second splash.
        SplashAdMonitor.setLastStartSplashAdActivityTimeMills(System.currentTimeMillis());
        Intent splashIntent = new Intent();
        splashIntent.setClass(context, SplashAdActivity.class);
        splashIntent.putExtra("SPLASH_AD", true);
        // This flag is needed because the launch uses the app instance rather than an activity as
        // its context.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splashIntent);
    }

    public final Handler getHandler() {
        return mHandler;
    }

    public void onPause(Activity activity) {
        getHandler().removeCallbacks(mSplashAdRunnable);
    }

    public void onResume(Activity activity) {
        boolean splashTimeout = SplashAdMonitor.splashTimeout();
        boolean launchSplashTimeout = SplashAdMonitor.launchSplashTimeout();
        boolean isBackground = SplashAdMonitor.isBackground(SplashAdMonitor.FOREGROUND_TIME_MILLIS);

        // 距离上次显示开屏广告已超过间隔 && 距离上次启动开屏页已超过间隔 && 应用在后台已超过30秒
        if (splashTimeout && launchSplashTimeout && isBackground) {
            getHandler().postDelayed(mSplashAdRunnable, 200L);
        }

        LogUtil.d(TAG, String.format("%s onResume IsJumpActivityLaunchCenterActivity[%s], splashTimeout[%s], launchSplashTimeout[%s], isScreenOn[%s], isBackground[%s]",
                activity.getClass().getSimpleName(), false, splashTimeout, launchSplashTimeout, true, isBackground));
    }

}
