package com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoaderBase;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; base of a custom rewarded-video ad source.
 */
public abstract class MediationCustomRewardVideoLoader extends MediationCustomLoaderBase {
    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public abstract void showAd(Activity activity);

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void callRewardVideoAdShow() {
        report("rewardShow");
    }

    public void callRewardVideoAdClick() {
        report("rewardClick");
    }

    public void callRewardVideoAdClosed() {
        report("rewardClosed");
    }

    public void callRewardVideoComplete() {
        report("rewardComplete");
    }

    public void callAdVideoCache() {
        report("videoCached");
    }

    public void callRewardVideoRewardVerify(MediationRewardItem item) {
        report("rewardVerify " + item.rewardVerify());
    }
}
