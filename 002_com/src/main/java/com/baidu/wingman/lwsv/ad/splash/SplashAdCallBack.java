/*
 * Events a splash ad host receives, each with a string tag, plus a hook supplying the intent used
 * when closing.
 */
package com.baidu.wingman.lwsv.ad.splash;

import android.content.Intent;

public interface SplashAdCallBack {
	void onAdPresent(String tag);
	void onAdFailed(String tag, String msg);
	void onAdDismissed(String tag);
	void onAdClick(String tag);
	void onAdJump(String tag);
	void onAdTimeOut(String tag);
	void onGlobalTimeout();
	Intent getSplashCloseIntent(String tag);
}
