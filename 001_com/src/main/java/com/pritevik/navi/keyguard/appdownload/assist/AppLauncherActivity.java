/*
 * Holds back an app launch until the device leaves keyguard-restricted input, then starts it and
 * closes itself. onResume starts a loop on the window's decor view that checks the keyguard every
 * 500 ms, reposting itself while locked and otherwise starting the intent from the "app_intent"
 * extra and finishing.
 */
package com.pritevik.navi.keyguard.appdownload.assist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 这个Activity拿到AppIntent，在onResume中检查锁屏状态，如果仍处于锁屏，则每500ms重试一次，
 * 超过次数或锁屏已收起后启动应用并结束自身。
 * */
public class AppLauncherActivity extends Activity {
	private static final String TAG = "AppLauncherActivity";
	/**
	 * 重复执行次数
	 */
	private int retryCount;
	private Runnable checkRunnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLogUtil.d(TAG, "onCreate.");
		getWindow().setNavigationBarColor(Color.TRANSPARENT);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			DebugLogUtil.d(TAG, "onResume.");
			// Each resume gets a fresh retry budget.
			retryCount = 0;
			checkAndLaunch();
		} catch (Exception e) {
			DebugLogUtil.e(TAG, "launcher error.");
		}
	}
	
	private void launchAppIntent() {
		Intent appIntent = (Intent) getIntent().getParcelableExtra("app_intent");
		if (appIntent != null) {
			try {
				startActivity(appIntent);
			} catch (Exception e) {
				DebugLogUtil.e(TAG, "start failed, intent: " + appIntent);
			}
		}
		// Runs even when the extra is missing or the start failed, so the activity never stays
		// open.
		finish();
	}
	
	private void checkAndLaunch() {
		// Drops any pending check first, so a second resume cannot leave two loops running.
		getWindow().getDecorView().removeCallbacks(checkRunnable);
		checkRunnable = new Runnable() {
			@Override
			public void run() {
				boolean isScreenLocked = AmigoKeyguardUtils.isInKeyguardRestrictedInput(AppLauncherActivity.this);
				// retryCount goes 0 to 11 while locked, so at most 12 checks run (about 6 seconds)
				// before the launch happens anyway.
				if (isScreenLocked && retryCount <= 10) {
					// 仍在锁屏中，延迟重试并记录次数。
					retryCount++;
					checkAndLaunch();
				} else {
					launchAppIntent();
				}
			}
		};
		getWindow().getDecorView().postDelayed(checkRunnable, 500);
		

	}

}
