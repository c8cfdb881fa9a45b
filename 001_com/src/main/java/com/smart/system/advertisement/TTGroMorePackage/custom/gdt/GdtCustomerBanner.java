/*
 * Bridges a Tencent GDT unified banner into the GroMore mediation custom banner loader. load
 * builds the banner on the UI thread and passes its listener events to the loader's call* reports.
 * Under client bidding, the view's eCPM is reported as the price. The single view field is shared
 * by getAdView, receiveBidResult and onDestroy: bid results are sent only while the view exists,
 * and onDestroy clears it on the UI thread.
 */
package com.smart.system.advertisement.TTGroMorePackage.custom.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.TTGroMorePackage.custom.Const;
import com.smart.system.advertisement.util.thread.ThreadHelper;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;

public class GdtCustomerBanner extends MediationCustomBannerLoader {
	private static final String TAG = "GdtCustomerBanner";
	private UnifiedBannerView mUnifiedBannerView;

	@Override
	public View getAdView() {

		return mUnifiedBannerView;
	}

	//判断是否竞价
	public boolean isClientBidding() {
		// Only bidding type 1 counts as client bidding; any other value takes the priceless
		// success path in onADReceive.
		return getBiddingType() == 1;
	}

	@Override
	public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig serverConfig) {
		ThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//必须为activity
				if (context instanceof Activity) {
					// getAdView returns null until this assignment runs, and stays null when the
					// context is not an Activity.
					mUnifiedBannerView = new UnifiedBannerView((Activity) context, serverConfig.getADNNetworkSlotId(), new UnifiedBannerADListener() {
						@Override
						public void onADReceive() {
							AdLog.verbose(TAG, "onADReceive");
							if (isClientBidding()) {
								double price = mUnifiedBannerView.getECPM();
								// A negative eCPM is reported as zero, for example -1 becomes 0.
								if (price < 0) price = 0;
								AdLog.debug(TAG, "ecpm:" + price);
								//上报价格
								callLoadSuccess(price);
							} else {
								callLoadSuccess();
							}
						}

						@Override
						public void onADExposure() {
							AdLog.verbose(TAG, "onADExposure");
							callBannerAdShow();
						}

						@Override
						public void onADClosed() {
							AdLog.verbose(TAG, "onADClosed");
							callBannerAdClosed();
						}

						@Override
						public void onADClicked() {
							AdLog.verbose(TAG, "onADClicked");
							callBannerAdClick();
						}

						@Override
						public void onADLeftApplication() {
							AdLog.verbose(TAG, "onADLeftApplication");
						}

						@Override
						public void onNoAD(AdError adError) {
							if (adError != null) {
								AdLog.verbose(TAG, "onNoAD errorCode = " + adError.getErrorCode() + " errorMessage = " + adError.getErrorMsg());
								callLoadFail(adError.getErrorCode(), adError.getErrorMsg());
							} else {
								// A null error still fails the load with a generic code, so the
								// mediation side gets a result either way.
								callLoadFail(Const.LOAD_ERROR, "no ad");
							}

						}

						public void onADOpenOverlay() {
						}

						public void onADCloseOverlay() {
						}
					});
					//关闭自动刷新
					mUnifiedBannerView.setRefresh(0);
					// The outcome arrives later through the listener callbacks above, not from
					// this call.
					mUnifiedBannerView.loadAD();
				} else {
					callLoadFail(Const.LOAD_ERROR, "context is not Activity");
				}

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdLog.verbose(TAG, "onDestroy");
		// The view is destroyed on the UI thread and then nulled, so later receiveBidResult calls
		// skip notifications.
		ThreadHelper.postToUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUnifiedBannerView != null) {
					mUnifiedBannerView.destroy();
					mUnifiedBannerView = null;
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		AdLog.verbose(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		AdLog.verbose(TAG, "onResume");
	}

	@Override
	public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
		super.receiveBidResult(win, winnerPrice, loseReason, extra);
		AdLog.debug(TAG, "竞价结果回传：win : " + win + "  winnerPrice : " + winnerPrice + " loseReason : " + loseReason + ", extra:" + extra);
		// No notification is sent if the view was never created or has already been destroyed.
		if (mUnifiedBannerView != null) {
			//胜出，务必手动调用sendWinNotification
			if (win) {
				// The int cast truncates the winner price, for example 3000.9 is sent as 3000.
				AdLog.info(TAG, "[UnifiedInterstitialAD].sendWinNotification");
				/**
				 * 会出价3000，那么winnerPrice = 3000.也就是调用sendWinNotification方法时传入int类型的参数3000
				 * */
				mUnifiedBannerView.sendWinNotification((int) winnerPrice);
			} else {
				//未胜出，务必手动调用sendLossNotification
				int winPrice = mUnifiedBannerView.getECPM();
				// The mediation loss reason is translated by the GdtCustomerNative helper into the
				// level argument that sendLossNotification takes.
				int ecpmLevel = GdtCustomerNative.getGdtBiddingLossReason(loseReason);
				AdLog.info(TAG, "[UnifiedInterstitialAD].sendLossNotification");
				mUnifiedBannerView.sendLossNotification(winPrice, ecpmLevel, "3");
			}
		}

	}
}
