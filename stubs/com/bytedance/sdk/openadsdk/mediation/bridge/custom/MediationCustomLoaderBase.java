package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; what every custom ad source adapter reports back to the mediation. With no mediation
 * running, the reports go to the log only.
 */
public abstract class MediationCustomLoaderBase {
    private static final String TAG = "MediationCustom";

    /** 1 when the source bids for the slot; the stand-in mediation runs no bidding (0). */
    public int getBiddingType() {
        return 0;
    }

    protected void report(String event) {
        Log.d(TAG, getClass().getSimpleName() + " " + event);
    }

    public void callLoadSuccess() {
        report("loadSuccess");
    }

    public void callLoadSuccess(double ecpm) {
        report("loadSuccess ecpm " + ecpm);
    }

    public void callLoadFail(int code, String msg) {
        report("loadFail " + code + " " + msg);
    }

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
