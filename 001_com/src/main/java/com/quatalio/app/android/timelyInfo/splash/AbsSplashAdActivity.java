/*
 * Base for splash-ad activities, forwarding lifecycle and window-focus events to a SplashAdHandler
 * and implementing the splash ad callbacks. onCreate reads whether the activity was launched for a
 * splash ad, configures the handler, initialises the statistics agent and logs an exposure event
 * whose start_type is 1 for a splash launch and 0 otherwise. Subclasses supply the container view,
 * and showSplashView asks the handler to show the ad there. Global timeout and ad failure finish
 * the activity; the other callbacks are final and do nothing.
 */
package com.quatalio.app.android.timelyInfo.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.obtatec.youju.statistics.sdk.YouJuAgent;
import com.quatalio.app.android.timelyInfo.filemanager.FileExplorerActivity;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

public abstract class AbsSplashAdActivity extends BaseActivity implements  SplashAdCallBack {
    public static final String EXTRA_SPLASH_AD = "SPLASH_AD";
    /**
     * Read once in onCreate; false when the extra is absent.
     */
    private boolean mIsLaunchForSplash;
    private SplashAdHandler mSplashAdHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsLaunchForSplash = getIntent().getBooleanExtra(AbsSplashAdActivity.EXTRA_SPLASH_AD, false);
        // Created before any lifecycle forwarding below, so the later calls find it non-null.
        mSplashAdHandler = new SplashAdHandler(this);
        mSplashAdHandler.setLaunchForSplash(mIsLaunchForSplash);
        YouJuAgent.init(this);
        Statistics.onEvent(this, "sai_exposure", new Statistics.MapParam().append("start_type", (mIsLaunchForSplash ? 1 : 0)));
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

    private void finishSplashAndStartMainActivity() {
        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Overrides BaseActivity's default of true, so BaseActivity creates no splash handler of its
     * own for these activities.
     */
    protected boolean supportSplashAd() {
        return false;
    }

    /**
     * 显示开屏广告View
     */
    protected void showSplashView() {
        // When the subclass returns no container, nothing is shown.
        ViewGroup viewGroup = getSplashContainer();
        Log.i("SplashAdHandler","splashContainer ="+viewGroup);
        if (viewGroup != null) {
            mSplashAdHandler.showSplashView(this,viewGroup);
        }
    }

    /**
     * May return null, in which case showSplashView does nothing.
     */
    protected abstract ViewGroup getSplashContainer();

    /**
     * These callbacks are final, so subclasses cannot react to the ad events.
     */
    @Override
    public final void onAdDismissed(String adId) {
    }

    @Override
    public final void onAdJump(String adId) {

    }

    @Override
    public final void onAdTimeOut(String adId) {

    }

    /**
     * Whether or not the launch was for a splash, the global timeout ends this activity.
     */
    @Override
    public final void onGlobalTimeout(){
        if(mIsLaunchForSplash) {
            finish();
        }else {
            finish();
        }
    }

    @Override
    public final void onAdPresent(String adId){

    }

    @Override
    public final void onAdFailed(String adId, String errorMessage){
        if(mIsLaunchForSplash) {
            finish();
        }else {
            finish();
        }
    }

    @Override
    public final void onAdClick(String adId) {

    }
}
