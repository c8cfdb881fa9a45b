/*
 * Base activity that, when supportSplashAd returns true (the default here), creates a splash-ad
 * activity handler and passes it pause and resume events. It also tells the splash monitor whether
 * the app is in the background.
 */
package com.quatalio.app.android.timelyInfo.splash;

import amigoui.app.AmigoActivity;

import android.os.Bundle;

import com.quatalio.app.android.timelyInfo.filemanager.Util;

public class BaseActivity extends AmigoActivity {
    private SplashAdActivityHandler mSplashAdActivityHandler;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses returning false get no handler, and the null checks in onPause and onResume
        // then skip it.
        if(supportSplashAd()) {
            mSplashAdActivityHandler = new SplashAdActivityHandler();
        }
    }


    @Override
    protected void onPause() {
        if(supportSplashAd()){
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
        // Resuming always marks the app as foreground, while onStop asks Util instead, so stopping
        // one activity does not by itself mark the app as background.
        SplashAdMonitor.setBackground(this,false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SplashAdMonitor.setBackground(this,Util.isBackground(getApplicationContext()));
    }

    protected boolean supportSplashAd() {
        return true;
    }

}
