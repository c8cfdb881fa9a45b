/*
 * Full-screen activity that shows a splash ad inside the splashview container when the network is
 * available and otherwise finishes at once; it supplies that container to the superclass through
 * getSplashContainer.
 */
package com.quatalio.app.android.timelyInfo.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.NetworkUtil;

public class SplashAdActivity extends AbsSplashAdActivity {

    private FrameLayout mSplashContainer;

    @Override
    protected ViewGroup getSplashContainer() {
        return mSplashContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flag = 9;
        requestWindowFeature(flag);

        setStatusBarColor();

        setContentView(R.layout.activity_splash_ad);
        // Assigned before showSplashView runs on the next lines, because the container is read
        // through getSplashContainer.
        mSplashContainer = (FrameLayout) findViewById(R.id.splashview);
        if (NetworkUtil.isNetworkAvailable()) {
            showSplashView();
        } else {
            finish();
        }
    }

    public void setStatusBarColor() {
        // Setting the bar colors needs API 21 (LOLLIPOP); older devices keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(10000);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Status and navigation bars are made fully transparent, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint behind them.
            getWindow().setStatusBarColor(0x00000000);
            getWindow().setNavigationBarColor(0x00000000);
        }

    }

    @Override
    public Intent getSplashCloseIntent(String adid) {
        return null;
    }
}
