/*
 * Same splash-ad hooks as BaseActivity on a PreferenceActivity base: a SplashAdActivityHandler is
 * kept only when supportSplashAd returns true, and SplashAdMonitor learns the app's background
 * state on resume and stop.
 */
package com.obtatec.filemanager.splash;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obtatec.filemanager.Util;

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
        // The null check covers a subclass whose supportSplashAd answer differs from the one it
        // gave in onCreate.
        if (supportSplashAd() && mSplashAdActivityHandler != null) {
            mSplashAdActivityHandler.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (supportSplashAd() && mSplashAdActivityHandler != null) {
            mSplashAdActivityHandler.onResume(this);
        }
        super.onResume();
        SplashAdMonitor.setBackground(this, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On stop the app may still be in front through another activity, so the background flag
        // comes from Util.isBackground rather than being set to true.
        SplashAdMonitor.setBackground(this, Util.isBackground(getApplicationContext()));
    }

    protected boolean supportSplashAd() {
        return true;
    }
}
