/*
 * Concrete splash screen. After the parent's setup it requests an overlaid action bar, makes the
 * system bars transparent, inflates its layout and hands the FrameLayout with id splashview to the
 * ad handler. Without a network connection it finishes at once without showing anything.
 */
package com.baidu.wingman.lwsv.ad.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.oppo.wingman.lwsv.ad.utils.NetworkUtil;
import com.vivo.wingman.lwsv.filemanager.R;

public class SplashAdActivity extends AbsSplashAdActivity {
	private FrameLayout mSplashContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setStatusBarColor();

		setContentView(R.layout.activity_splash_ad);

		mSplashContainer = (FrameLayout) findViewById(R.id.splashview);
		if (NetworkUtil.isNetworkAvailable()) {
			showSplashView();
		} else{
			finish();
		}
	}

	public void setStatusBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(10000);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	public Intent getSplashCloseIntent(String tag) {
		return null;
	}

	@Override
	protected ViewGroup getSplashContainer() {
		return mSplashContainer;
	}
}
