/*
 * Receives splash ad outcomes from SplashAdHandler, which passes an empty string as the ad id, and
 * supplies the intent to use when the ad is closed.
 */
package com.quatalio.app.android.LookWorldSmallVideo.splash;

import android.content.Intent;

public interface SplashAdCallBack {

    /**
     * 点击关闭时调用的intent
     *
     * @param adPlaceId
     */
    Intent getSplashCloseIntent(String adPlaceId);

    void onAdDismissed(String adId);

    void onAdPresent(String adId);

    void onAdClick(String adId);

    void onAdTimeOut(String adId);

    void onAdJump(String adId);

    void onAdFailed(String adId, String failedCode);

    void onGlobalTimeout();

}
