/*
 * Tracks foreground and background transitions for preference screens so a splash ad can be shown
 * when the user returns. Each resume asks a SplashAdActivityHandler whether to schedule the ad,
 * then marks the app as foreground in SplashAdMonitor. Each pause cancels a pending launch, and
 * each stop records the background state.
 */
package com.quatalio.app.android.LookWorldSmallVideo.splash;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;

/**
 * 需要开屏广告的PreferenceActivity基类，主要用于监控应用在前后台的状态
 */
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
        if (supportSplashAd() && (mSplashAdActivityHandler != null)) {
            mSplashAdActivityHandler.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The handler reads the monitor's background timestamp before setBackground(false) below
        // resets it; in the reverse order its background check would never pass.
        if (supportSplashAd() && (mSplashAdActivityHandler != null)) {
            mSplashAdActivityHandler.onResume(this);
        }
        super.onResume();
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
