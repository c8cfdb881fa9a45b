/*
 * Preference screens that, while splash ads are supported, pass pause and resume to a
 * SplashAdActivityHandler and report foreground or background state to SplashAdMonitor, so
 * returning to the app after time in the background can bring up a splash ad.
 */
package com.quatalio.app.android.timelyInfo.splash;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.quatalio.app.android.timelyInfo.filemanager.Util;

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
	protected void onPause() {
		if (supportSplashAd()) {
			if (mSplashAdActivityHandler != null) {
				mSplashAdActivityHandler.onPause(this);
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (supportSplashAd()) {
			if (mSplashAdActivityHandler != null) {
				mSplashAdActivityHandler.onResume(this);
			}
		}
		super.onResume();
		// Marked foreground only after the handler's resume check, so that check still sees the
		// background state that onStop recorded.
		SplashAdMonitor.setBackground(this, false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SplashAdMonitor.setBackground(this, Util.isBackground(getApplicationContext()));
	}

	protected boolean supportSplashAd() {
		return true;
	}
}
