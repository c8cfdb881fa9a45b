package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; loads ads.
 */
public interface TTAdNative {
    /** Answers through the listener; the stand-in always answers onSplashLoadFail. */
    void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeoutMs);

    interface CSJSplashAdListener {
        void onSplashLoadSuccess();

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }
}
