/*
 * Adapts the GDT reward video SDK into a custom reward loader for the mediation layer. load builds
 * a RewardVideoAD on a background thread and starts loading it. The SDK listener then passes each
 * lifecycle event (load, show, click, reward, cache, completion, close, error) to the matching
 * call* method of the base loader. The field mRewardVideoAD is shared by that background thread,
 * the pool thread used by isReadyCondition and the main thread used by showAd, so it is volatile.
 * showAd does something only after load has assigned the field, and onDestroy clears it.
 */
package com.smart.system.advertisement.TTGroMorePackage.custom.gdt;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.TTGroMorePackage.custom.Const;
import com.smart.system.advertisement.common.util.ThreadHelper;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 自定义全屏激励广告 Gdt自定义sdk 适配器类
 */
public class GdtCustomerReward extends MediationCustomRewardVideoLoader {
    /**
     * Written on the background thread in load and cleared in onDestroy. It is volatile so the
     * pool-thread readiness check and the main-thread showAd see the latest reference.
     */
    private volatile RewardVideoAD mRewardVideoAD;
    private static final String TAG = "GdtCustomerReward";
    /**
     * Set true in onADLoad and false in onError.
     */
    private boolean isLoadSuccess;

    /**
     * Bidding mode means the base loader's getBiddingType returns 1. In that mode onADLoad reports
     * the ad's eCPM together with load success.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    /**
     * Runs the null check on a pool thread and waits at most 500 ms for the answer. A timeout, an
     * interruption, any other exception or a null result all give AD_IS_NOT_READY. A non-null
     * reference counts as ready whether or not onADLoad has fired yet.
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        Future future = ThreadUtils.runOnThreadPool(new Callable() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                return getReadyStatus();
            }

            private MediationConstant.AdIsReadyStatus getReadyStatus() throws Exception {
                if (mRewardVideoAD != null) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        MediationConstant.AdIsReadyStatus readyStatus;
        try {
            // The timed get throws once 500 ms pass without a result, and the catch below turns
            // that into not ready.
            readyStatus = (MediationConstant.AdIsReadyStatus) future.get(500, TimeUnit.MILLISECONDS);
            if (readyStatus == null) {
                readyStatus = MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            readyStatus = MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
        return readyStatus;
    }

    /**
     * Returns at once: the ad object is created and loadAD is called on a background thread, and
     * the outcome arrives later through onADLoad or onError. The last constructor argument is the
     * inverse of the slot's muted flag, passed as the SDK's volume setting.
     */
    @Override
    public void load(Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {

        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                mRewardVideoAD = new RewardVideoAD(context, serviceConfig.getADNNetworkSlotId(),
                        new RewardVideoADListener() {

                            @Override
                            public void onADClick() {
                                AdLog.v(TAG, "onADClick");
                                callRewardVideoAdClick();
                            }

                            @Override
                            public void onADClose() {
                                AdLog.v(TAG, "onADClose");
                                callRewardVideoAdClosed();
                            }

                            @Override
                            public void onADExpose() {
                                AdLog.v(TAG, "onADExpose");
                            }

                            @Override
                            public void onADLoad() {
                                isLoadSuccess = true;

                                AdLog.v(TAG, "onADLoad");
                                // In bidding mode a negative eCPM from the SDK is clamped before
                                // it is reported, so -1 becomes 0.0 and the mediation layer never
                                // gets a negative price.
                                if (isBidding()) {
                                    double ecpm = mRewardVideoAD.getECPM();
                                    if (ecpm < 0) {
                                        ecpm = 0;
                                    }
                                    AdLog.d(TAG, "ecpm:" + ecpm);
                                    callLoadSuccess(ecpm);

                                } else {
                                    callLoadSuccess();
                                }
                            }

                            @Override
                            public void onADShow() {
                                AdLog.v(TAG, "onADShow");
                                callRewardVideoAdShow();
                            }

                            @Override
                            public void onError(AdError adError) {
                                isLoadSuccess = false;

                                // A null error still fails the load, reported with
                                // Const.LOAD_ERROR and the message "no ad".
                                if (adError != null) {
                                    AdLog.v(TAG, "onNoAD errorCode = " + adError.getErrorCode() + " errorMessage = " + adError.getErrorMsg());
                                    callLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                                } else {
                                    callLoadFail(Const.LOAD_ERROR, "no ad");
                                }
                            }

                            // The SDK's reward map is ignored and the reward is always reported as
                            // verified. Amount and name come from the mediation slot of the AdSlot
                            // given to load, or 0 and an empty name when that AdSlot is null.
                            @Override
                            public void onReward(Map<String, Object> map) {
                                AdLog.v(TAG, "onReward");
                                callRewardVideoRewardVerify(new MediationRewardItem() {
                                    @Override
                                    public boolean rewardVerify() {
                                        return true;
                                    }

                                    @Override
                                    public float getAmount() {
                                        return adSlot != null ? adSlot.getMediationAdSlot().getRewardAmount() : 0;
                                    }

                                    @Override
                                    public String getRewardName() {
                                        return adSlot != null ? adSlot.getMediationAdSlot().getRewardName() : "";
                                    }

                                    @Override
                                    public Map<String, Object> getCustomData() {
                                        return null;
                                    }
                                });
                            }

                            @Override
                            public void onVideoCached() {
                                AdLog.v(TAG, "onVideoCached");
                                callAdVideoCache();
                            }

                            @Override
                            public void onVideoComplete() {
                                AdLog.v(TAG, "onVideoComplete");
                                callRewardVideoComplete();
                            }
                        }, !adSlot.getMediationAdSlot().isMuted());
                mRewardVideoAD.loadAD();
            }
        });
    }

    /**
     * Clearing the reference makes isReadyCondition report not ready and turns any later showAd
     * into a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLog.v(TAG, "onDestroy");
        mRewardVideoAD = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AdLog.v(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        AdLog.v(TAG, "onResume");
    }

    /**
     * Hands the bid outcome to the base class and otherwise only logs it.
     */
    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
        AdLog.i(TAG, "receiveBidResult.." + win + "winnerPrice" + winnerPrice + "loseReason" + loseReason);
    }

    /**
     * The SDK's showAD is posted to the main thread. If the reference is still null because load
     * has not run yet, or null again after onDestroy, nothing is shown and no callback fires.
     */
    @Override
    public void showAd(Activity activity) {
        AdLog.v(TAG, "自定义的showAd");
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideoAD != null) {
                    mRewardVideoAD.showAD(activity);
                }
            }
        });
    }
}
