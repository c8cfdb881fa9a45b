/*
 * Decides on each resume of a hosting activity whether to relaunch the splash screen. When
 * SplashAdMonitor reports that both splash timeouts have passed and the app was in the background
 * long enough, it posts a launch 200 ms later on the main thread. Pausing cancels the pending
 * launch, so leaving the activity within that delay stops it. The launch itself checks the network
 * again and, when connected, starts SplashAdActivity from the application context as a new task
 * flagged as a splash start.
 */
package com.baidu.wingman.lwsv.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.NetworkUtil;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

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
		LogUtil.d(TAG, String.format("%s startSplashAdActivity", getClass().getSimpleName()));
		SplashAdMonitor.setLastStartSplashAdActivityTimeMills(System.currentTimeMillis());
		Intent intent = new Intent();
		intent.setClass(context, SplashAdActivity.class);
		intent.putExtra(SplashAdActivity.EXTRA_SPLASH_AD, true);
		// Needed because the context is the application, not an activity, and starting an activity
		// from it requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void onResume(Activity activity) {
		boolean splashTimeout = SplashAdMonitor.splashTimeout();
		boolean launchSplashTimeout = SplashAdMonitor.launchSplashTimeout();
		// background for at least 30 seconds
		boolean isBackground = SplashAdMonitor.isBackground(30000L);
		boolean isScreenOn = true;
		boolean isJumpSecondMainActivity = false;
		if (!isJumpSecondMainActivity && splashTimeout && launchSplashTimeout && isScreenOn && isBackground) {
			getHandler().postDelayed(mSplashAdRunnable, 200);
		}
		LogUtil.d(TAG, String.format("%s onResume IsJumpActivityLaunchCenterActivity[%s], splashTimeout[%s], launchSplashTimeout[%s], isScreenOn[%s], isBackground[%s]",
			activity.getClass().getSimpleName(), isJumpSecondMainActivity, splashTimeout, launchSplashTimeout, isScreenOn, isBackground));
	}

	public void onPause(Activity activity) {
		getHandler().removeCallbacks(mSplashAdRunnable);
	}

	public final Handler getHandler() {
		return mHandler;
	}
}
