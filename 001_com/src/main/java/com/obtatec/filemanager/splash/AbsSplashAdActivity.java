/*
 * Base for the splash screen activity: it reads whether it was started as a splash over a running
 * app, passes lifecycle and focus events to a SplashAdHandler and shows the ad in the container a
 * subclass supplies. Each creation records one exposure event, with start_type 1 for the overlay
 * case and 0 for a normal launch. On the global timeout or a failed load it either finishes or
 * goes on to FileExplorerActivity; the other ad events are final and do nothing.
 */
package com.obtatec.filemanager.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.obtatec.filemanager.FileExplorerActivity;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.youju.statistics.sdk.YouJuAgent;

public abstract class AbsSplashAdActivity extends BaseActivity implements SplashAdCallBack{
    public static final String EXTRA_SPLASH_AD = "SPLASH_AD";
    /**
     * Read from EXTRA_SPLASH_AD; an absent extra gives false, which selects the launch path.
     */
    private boolean mIsLaunchForSplash;
    private SplashAdHandler mSplashAdHandler;

    private void finishSplashAndStartMainActivity() {
        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsLaunchForSplash = getIntent().getBooleanExtra(EXTRA_SPLASH_AD, false);
        mSplashAdHandler = new SplashAdHandler(this);
        mSplashAdHandler.setLaunchForSplash(mIsLaunchForSplash);
        YouJuAgent.init(this);
        Statistics.onEvent(this, "sai_exposure",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
    }

    /**
     * Returning false stops BaseActivity from creating its own SplashAdActivityHandler for the
     * splash screen itself.
     */
    @Override
    protected boolean supportSplashAd() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashAdHandler.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSplashAdHandler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSplashAdHandler.onResume();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mSplashAdHandler.onWindowFocusChanged(hasFocus);
    }

    /**
     * 展示启动广告
     */
    protected void showSplashView() {
        // A null container from the subclass means no ad is requested here.
        ViewGroup container = getSplashContainer();
        Log.i("SplashAdHandler", "splashContainer =" + container);
        if (container != null) {
            mSplashAdHandler.showSplashView(this, container);
        }
    }

    /**
     * 获取启动广告的容器
     */
    protected abstract ViewGroup getSplashContainer();

    /**
     * These event hooks are final with empty bodies, so subclasses cannot react to them.
     */
    @Override
    public final void onAdPresent(String adId) {
    }

    @Override
    public final void onAdJump(String adId) {

    }

    @Override
    public final void onAdClick(String adId) {

    }

    @Override
    public final void onAdTimeOut(String adId) {

    }

    @Override
    public final void onAdDismissed(String adId) {

    }

    /**
     * A splash shown over a running app closes; a launch goes on to the main screen.
     */
    @Override
    public final void onGlobalTimeout() {
        if (mIsLaunchForSplash) {
            finish();
        } else {
            finishSplashAndStartMainActivity();
        }
    }

    /**
     * Likewise on a load failure (no ad).
     */
    @Override
    public final void onAdFailed(String adId, String msg) {
        if (mIsLaunchForSplash) {
            finish();
        } else {
            finishSplashAndStartMainActivity();
        }
    }
}
