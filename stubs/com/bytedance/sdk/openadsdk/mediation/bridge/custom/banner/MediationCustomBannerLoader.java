package com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoaderBase;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; base of a custom banner ad source.
 */
public abstract class MediationCustomBannerLoader extends MediationCustomLoaderBase {
    public abstract View getAdView();

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public void callBannerAdShow() {
        report("bannerShow");
    }

    public void callBannerAdClick() {
        report("bannerClick");
    }

    public void callBannerAdClosed() {
        report("bannerClosed");
    }
}
