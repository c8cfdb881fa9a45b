package com.smart.system.advertisement.splash;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Stand-in for the ad service's holder of the Pangle ad manager its splash ads load through.
 */
public final class AdSdkManager {
    private AdSdkManager() {
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
