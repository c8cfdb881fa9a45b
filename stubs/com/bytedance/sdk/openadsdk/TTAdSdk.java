package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; start-up, and an ad manager whose loaders answer every request with "no ad" (posted to
 * the main thread, as the SDK answers later).
 */
public final class TTAdSdk {
    /** Error code of a request that found no ad. */
    public static final int NO_AD = 20001;

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative() {
                @Override
                public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeoutMs) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSplashLoadFail(new CSJAdError(NO_AD, "no ad"));
                        }
                    });
                }
            };
        }
    };

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
