/*
 * Activity base that, when supportSplashAd returns true, keeps a SplashAdActivityHandler and calls
 * it on pause and resume before the superclass does. It also reports foreground state to
 * SplashAdMonitor: not background on every resume, and on stop whatever Util.isBackground says
 * about the whole app.
 */
package com.obtatec.filemanager.splash;

import amigoui.app.AmigoActivity;

import android.os.Bundle;

import com.obtatec.filemanager.Util;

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
        // The app may still be in front through another activity, so the flag comes from
        // Util.isBackground rather than being set to true.
        SplashAdMonitor.setBackground(this, Util.isBackground(getApplicationContext()));
    }

    protected boolean supportSplashAd() {
        return true;
    }
}
