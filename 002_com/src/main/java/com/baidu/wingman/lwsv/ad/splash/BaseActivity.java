/*
 * Base activity that, when supportSplashAd allows, creates a SplashAdActivityHandler in onCreate
 * and lets it schedule or cancel a splash launch around resume and pause. It also reports
 * background state to SplashAdMonitor on stop and foreground on resume.
 */
package com.baidu.wingman.lwsv.ad.splash;

import amigoui.app.AmigoActivity;

import android.os.Bundle;

import com.vivo.wingman.lwsv.filemanager.Util;

public class BaseActivity extends AmigoActivity {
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
		// Runs before the foreground reset below, so the handler still sees the background state
		// stored in onStop.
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

	/**
	 * Override to return false so no handler is created.
	 */
	protected boolean supportSplashAd() {
		return true;
	}
}
