/*
 * Hosts a splash ad. onCreate reads whether the launch came from the splash trigger, builds a
 * SplashAdHandler bound to this activity, and records an exposure event with that start type.
 * Subclasses supply the container view and call showSplashView once it exists, and each later
 * lifecycle event is forwarded to the handler. The final SplashAdCallBack methods decide when the
 * screen closes, with ad failure and the global timeout both finishing the activity.
 */
package com.baidu.wingman.lwsv.ad.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.obtatec.youju.statistics.sdk.YouJuAgent;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.vivo.wingman.lwsv.filemanager.FileExplorerActivity;

public abstract class AbsSplashAdActivity extends BaseActivity implements SplashAdCallBack {

	public static final String EXTRA_SPLASH_AD = "SPLASH_AD";
	private SplashAdHandler mSplashAdHandler;
	private boolean mIsLaunchForSplash;

	/**
	 * Returns false so BaseActivity never creates its own resume handler here, which keeps the
	 * splash screen from scheduling yet another splash of itself.
	 */
	@Override
	protected boolean supportSplashAd() {
		return false;
	}

	protected abstract ViewGroup getSplashContainer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to false when the extra is absent, so a plain launch is reported with
		// start_type 0 and a splash-triggered launch with start_type 1.
		mIsLaunchForSplash = getIntent().getBooleanExtra(EXTRA_SPLASH_AD, false);
		mSplashAdHandler = new SplashAdHandler(this);
		mSplashAdHandler.setLaunchForSplash(mIsLaunchForSplash);

		YouJuAgent.init(this);
		Statistics.onEvent(this, "sai_exposure",  new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1:0));
	}

	protected void showSplashView() {
		ViewGroup splashContainer = getSplashContainer();
		Log.i("SplashAdHandler", "splashContainer =" + splashContainer);
		if (splashContainer != null) {
			mSplashAdHandler.showSplashView(this, splashContainer);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mSplashAdHandler.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mSplashAdHandler.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mSplashAdHandler.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSplashAdHandler.onDestroy();
	}

	@Override
	public final void onAdPresent(String tag) {
	}

	@Override
	public final void onAdFailed(String tag, String msg) {
		if (mIsLaunchForSplash) {
			finish();
		} else {
			finish();
		}
	}

	@Override
	public final void onAdDismissed(String tag) {
	}

	@Override
	public final void onAdClick(String tag) {

	}

	@Override
	public final void onAdJump(String tag) {
	}

	@Override
	public final void onAdTimeOut(String tag) {
		if (mIsLaunchForSplash) {
		}
	}

	@Override
	public final void onGlobalTimeout() {
		if (mIsLaunchForSplash) {
			finish();
		} else{
			finish();
		}
	}

	private void finishSplashAndStartMainActivity() {
		Intent intent = new Intent(this, FileExplorerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

}
