/*
 * Hosts the splash ad in a full-screen window. onCreate strips the title, makes the system bars
 * transparent, inflates the layout and keeps its FrameLayout as the ad container that
 * getSplashContainer hands to the base class. The ad is requested only when the network is
 * available; otherwise the activity finishes at once without showing anything.
 */
package com.quatalio.app.android.LookWorldSmallVideo.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;
import com.quatalio.app.android.LookWorldSmallVideo.utils.NetworkUtil;

public class SplashAdActivity extends AbsSplashAdActivity {
    private FrameLayout mSplashContainer;

    @Override
    protected ViewGroup getSplashContainer() {
        return mSplashContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 必须放到setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE|Window.FEATURE_ACTION_BAR_OVERLAY);
        setStatusBarColor();
        setContentView(R.layout.activity_splash_ad);
        mSplashContainer = (FrameLayout) findViewById(R.id.splashview);
        // Offline there is nothing to load, so finishing here avoids leaving an empty splash
        // screen.
        if (NetworkUtil.isNetworkAvailable()) {
            showSplashView();
        } else {
            finish();
        }
    }

    public void setStatusBarColor() {
        // Transparent status and navigation bar colors need API 21; on older versions the window
        // keeps its default bars.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(10000);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public Intent getSplashCloseIntent(String adPlaceId) {
        // Returns null, so no close intent is supplied for any ad place id.
        return null;
    }

}
