package com.bytedance.sdk.openadsdk.mediation.bridge.custom.draw;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoaderBase;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; base of one ad of a custom full-screen video ("draw") ad source.
 */
public abstract class MediationCustomDrawAd extends MediationCustomLoaderBase {
    private boolean mExpressAd;

    public void setExpressAd(boolean expressAd) {
        mExpressAd = expressAd;
    }

    public View getExpressView() {
        return null;
    }

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void render() {
    }

    public void callRenderSuccess(float width, float height) {
        report("renderSuccess " + width + "x" + height);
    }

    public void callAdShow() {
        report("show");
    }

    public void callAdClick() {
        report("click");
    }

    public void callVideoStart() {
        report("videoStart");
    }

    public void callVideoPause() {
        report("videoPause");
    }

    public void callVideoResume() {
        report("videoResume");
    }

    public void callVideoCompleted() {
        report("videoCompleted");
    }

    public void callVideoError(int code, String msg) {
        report("videoError " + code + " " + msg);
    }
}
