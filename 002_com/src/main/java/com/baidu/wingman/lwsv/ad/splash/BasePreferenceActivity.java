/*
 * Gives preference screens the same splash behaviour as BaseActivity: an optional
 * SplashAdActivityHandler consulted on resume and pause, and background state reported to
 * SplashAdMonitor.
 */
package com.baidu.wingman.lwsv.ad.splash;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.vivo.wingman.lwsv.filemanager.Util;

public class BasePreferenceActivity extends PreferenceActivity {
	private SplashAdActivityHandler mSplashAdActivityHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (supportSplashAd()) {
			mSplashAdActivityHandler = new SplashAdActivityHandler();
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume and before the reset to foreground below, so the handler
		// reads SplashAdMonitor's background state while it still holds the value stored in
		// onStop.
		if (supportSplashAd() && mSplashAdActivityHandler != null) {
			mSplashAdActivityHandler.onResume(this);
		}
		super.onResume();

		SplashAdMonitor.setBackground(this, false);
	}

	@Override
	protected void onPause() {
		if (supportSplashAd() && mSplashAdActivityHandler != null) {
			mSplashAdActivityHandler.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		boolean isBackground = Util.isBackground(getApplicationContext());
		SplashAdMonitor.setBackground(this, isBackground);
	}

	protected boolean supportSplashAd() {
		return true;
	}
}
