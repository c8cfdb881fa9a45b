/*
 * Shows the splash ad in a full-screen activity: onCreate makes the system bars transparent,
 * inflates the layout and keeps its frame as the container that getSplashContainer hands to the
 * parent class. It then calls showSplashView only when the network is up, and finishes at once
 * otherwise.
 */
package com.obtatec.filemanager.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.utils.NetworkUtil;

public class SplashAdActivity extends AbsSplashAdActivity {
    /**
     * Null until onCreate finds it after setContentView.
     */
    private FrameLayout mSplashContainer;
    
    @Override
    protected ViewGroup getSplashContainer() {
        return mSplashContainer;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setStatusBarColor();
        setContentView(R.layout.activity_splash_ad);
        mSplashContainer = (FrameLayout) findViewById(R.id.splashview);
        if (NetworkUtil.isNetworkAvailable()) {
            showSplashView();
        } else {
            finish();
        }
    }
    
    @SuppressLint(value = "NewApi")
    public void setStatusBarColor() {
        // Bar colours need API 21, hence this guard and the lint suppression. Translucent status
        // is cleared and system-bar backgrounds are enabled so the transparent colours are
        // actually drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(10000);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public Intent getSplashCloseIntent(String adId) {
        return null;
    }
}
