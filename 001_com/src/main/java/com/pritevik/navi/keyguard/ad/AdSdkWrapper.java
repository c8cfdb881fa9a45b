/*
 * Adapts an ad SDK's native responses to the AdWrapper callbacks. A static initializer starts the
 * SDK once per process, choosing debug mode from a cached check for a test-environment file.
 * Instance methods forward show and click events to the response object. Show reports are
 * deduplicated against the last reported ad held in instance state, hides are ignored, and ad
 * requests return an empty list.
 */
package com.pritevik.navi.keyguard.ad;

import android.content.Context;

import com.pritevik.navi.keyguard.ad2.AdWrapper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.RtbAdInfo;
import com.pritevik.storylocker.store.EnvironmentConfig;
import com.smart.system.sdk.ad.sspsdk.AdManager;
import com.smart.system.sdk.ad.sspsdk.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * AD SDK
 */
public class AdSdkWrapper implements AdWrapper {
    private static boolean isInit;
    private Object lastAd;

	/**
	 * If the SDK reports itself already started, only the flag is set and init is not called
	 * again. An exception is logged, and the method then returns whatever isInit held before,
	 * which is false unless an earlier call succeeded.
	 */
	public static boolean initAdSdk(Context context) {
		try {
			final String adapId="YOUR_AD_APP_ID";
			DebugLogUtil.d("AdSdkWrapper","initInterstitialSdk app_id = " + adapId);

			if (AdManager.isAdInit()) {
				DebugLogUtil.d("AdSdkWrapper","AdManager already inited !");
				isInit = true;
			} else{
				DebugLogUtil.d("AdSdkWrapper","call AdManager init !");
				isInit = AdManager.init(context, adapId, isSdkNeedDebug());
			}
			DebugLogUtil.d("AdSdkWrapper","initInterstitialSdk isInit = " + isInit);

		}catch(Exception e){
			DebugLogUtil.e("AdSdkWrapper","FAIL initAdSdk",e);
		}
		return isInit;
	}
	
	private static boolean isSdkNeedDebug() {
	    boolean sdkNeedDebug = isTestEnvironment();	
		DebugLogUtil.d("AdSdkWrapper","isSdkNeedDebug = " + sdkNeedDebug);
		return sdkNeedDebug;
	}

    /**
     * -1 means not yet checked; after that it holds 1 or 0. The file check therefore runs at most
     * once per process, and adding or removing the file later has no effect until restart.
     */
    private static int testEnvCache = -1;
    /**
     * @return run in test ad environment
     */
    private static boolean isTestEnvironment() {
        if (testEnvCache < 0) {
            testEnvCache = EnvironmentConfig.testAdEnvironmentFileOnSDisExist() ? 1 : 0;
        }
        return testEnvCache == 1;
    }
    
    @Override
    public List<RtbAdInfo> requestAds(Context context, String dspVer) {
        DebugLogUtil.d("AdSdkWrapper","requestAd type = " + dspVer);
        // Always returns a fresh empty list; dspVer is only logged.
        return new ArrayList<RtbAdInfo>();
    }

	@Override
    public void reportShow(Context context, Object ad) {
        DebugLogUtil.d("AdSdkWrapper", "reportAdShow ----> " + ad);
        reportImpression(ad);
    }

    @Override
    public void reportHide(Context context, Object ad) {
        DebugLogUtil.d("AdSdkWrapper", "reportAdHide ----> do nothing " + ad);
        // ignore
    }

    @Override
    public void reportClick(Context context, Object ad) {
        DebugLogUtil.d("AdSdkWrapper", "reportAdClick ----> " + ad);
        handleAdClick(ad);
    }
    
    /**
     * 给开发者回传用于统计广告转化率的事件
     */
    private void reportImpression(Object ad) {
        if(ad == null) {
            return;
        }
        // Only native responses can record impressions; any other object is silently ignored.
        if(!(ad instanceof NativeAd.NativeResponse)) {
            return;
        }
        // Compares by reference with the previously reported ad, so a repeated show of the same
        // object is reported once. A, B, A is reported three times, because only the last ad is
        // remembered.
        if(lastAd == ad) {
            DebugLogUtil.d("AdSdkWrapper", "mPrevAd " + lastAd + " already report show");
            return;
        }
        // Stored before the impression call, so if recordImpression fails it is not retried for
        // the same ad.
        lastAd = ad;
        NativeAd.NativeResponse nativeAd = (NativeAd.NativeResponse)ad;
        try {
            DebugLogUtil.d("AdSdkWrapper", "reportShow------> " + ad);
            nativeAd.recordImpression();
        } catch (Exception e) {
            DebugLogUtil.d("AdSdkWrapper", "recordImpression failed! ");
            e.printStackTrace();
        }
    }

    
    private void handleAdClick(Object ad) {
        if(ad == null) {
            return;
        }
        if(!(ad instanceof NativeAd.NativeResponse)) {
            return;
        }
        // Clicks are not deduplicated: every non-null native response is forwarded to handleClick
        // with action type 1.
        NativeAd.NativeResponse nativeAd = (NativeAd.NativeResponse)ad;
        try {
            final int actType = 1;
            nativeAd.handleClick(actType);
        } catch (Exception e) {
        	DebugLogUtil.d("AdSdkWrapper", "handleClick failed! ");
            e.printStackTrace();
        }
    }
}
