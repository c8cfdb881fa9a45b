/*
 * Requests an interstitial ad from an SDK, stamps it with acquire time, cache state, network type
 * and data-limit state, reports a request statistic, and returns it only if its image downloaded
 * and it has not expired. Image files are tracked as ad-material rows with a downloaded flag:
 * downloadAdMaterials retries unfinished rows, and deleteInvalidData removes expired rows and
 * files. Mobile data use is counted against a budget: downloads are skipped on mobile once the
 * budget is used up, and bytes sent and received on mobile are added even when a download throws
 * with a result attached.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.interstitial.InterstitialSdkManager;
import com.pritevik.navi.keyguard.util.AdsDataUtils;
import com.pritevik.storylocker.analysis.InterstitialStatisticsPolicy;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.db.storylocker.AdMaterialDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AdMaterial;
import com.pritevik.storylocker.entity.AdWallpaper;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.network.download.DownloadResult;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.AdMaterialStore;

import java.util.List;

public class InterstitialAdManager {
    private static final String TAG = "RequestInterstitialAd";
    
    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that thread-safe without locks.
     */
    private static class InstanceHolder {
        private static final InterstitialAdManager instance = new InterstitialAdManager();
    }

    public static InterstitialAdManager getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * Only a server setting value of 1 enables the check; any other value disables it.
     */
    public boolean isNeedCheckMd5(Context context) {
        boolean check = (ServerSettingsPreference
                .isInterstitialNeedCheckMd5(context) == 1);
        DebugLogUtil.d(TAG, "isNeedCheckMd5 -->  isCheck = " + check);
        return check;
	}
    
    /**
     * SDK exceptions are logged and treated as no ad, returning null. The cache flag is recorded
     * before the download, so it reflects whether the image existed before this request. The
     * statistic is reported before the download, so the request is counted even when null is
     * returned later.
     */
    public AdWallpaper requestInterstitialAd(Context context) {
        AdWallpaper wallpaper = null;
        try {
            wallpaper = InterstitialSdkManager.getInstance(context).getInterstitialAd(context);
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "requestInterstitialAd error:"+e);
        }
		if (null == wallpaper) {
		    DebugLogUtil.e(TAG, "requestInterstitialAd responce is null.");
            return null;
        }
		wallpaper.setAdAcquireTime(System.currentTimeMillis());
		wallpaper.setAdCache(AdMaterialStore.existAdMaterial(wallpaper.getImgUrl()));
		wallpaper.setAdNetworkType(String.valueOf(NetWorkUtils.getNetworkType(context)));
		wallpaper.setAdDataReachLimit(AdsDataUtils.isConsumedDataOutOfSize(context));
		InterstitialStatisticsPolicy.statisticsInterstitialRealRequest(context, wallpaper, 102);
		boolean downloadSuccess = downloadAdMaterialFromWallpaper(context, wallpaper);
		boolean isValid = isAdValid(wallpaper);
		// A returned ad gets a fresh empty Category and an id taken from the current time in
		// milliseconds.
		if(downloadSuccess && isValid) {
		    wallpaper.setCategory(new Category());
		    wallpaper.setwallpaperId(System.currentTimeMillis());
		    DebugLogUtil.d(TAG, "requestInterstitialAd -> wallpaper = " + wallpaper);
		    return wallpaper;
		}
        return null;
	}
    
    /**
     * 检查Ad素材是否过期
     */
    public boolean isAdValid(AdWallpaper wallpaper) {
    	long theTime = wallpaper.getAdAcquireTime();
    	long expriedTime = wallpaper.getMonitorDelayTime();

        long currentTime = System.currentTimeMillis();
        DebugLogUtil.d(TAG, String.format("Is Ad Valid, acquireTime:%d, delayTime:%d, currentTime:%d", theTime, expriedTime, currentTime));
        if ( theTime + expriedTime >= currentTime ) {
            return true;
        }
        return false;
    }
    
    /**
     * Whenever the URL is present, the database row is written or replaced with flag 0 or 1, so a
     * failed download stays recorded for downloadAdMaterials to retry. The stored expiry drives
     * deleteInvalidData.
     */
    public boolean downloadAdMaterialFromWallpaper(Context context, Wallpaper wallpaper) {
        if ( wallpaper == null ) {
            return false;
        }
        if ( TextUtils.isEmpty(wallpaper.getImgUrl()) ) {
            DebugLogUtil.e(TAG, "downloadAdMaterialFromWallpaper imgUrl is empty.");
            return false;
        }
        boolean result = false;
        AdMaterial adMaterial = new AdMaterial();
        adMaterial.setUrl(wallpaper.getImgUrl());
        adMaterial.setMd5(wallpaper.getImageMd5());
        adMaterial.setExpiry(wallpaper.getAdExpiration());
        adMaterial.setDownload(0);
        if(downloadAdMaterialDirectly(context, adMaterial)) {
            adMaterial.setDownload(1);
            result = true;
        }
        AdMaterialDBManager.getInstance(context).replaceAdMaterial(adMaterial);
        DebugLogUtil.e(TAG, String.format("downloadAdMaterialFromWallpaper result : %b", result));
        return result;
    }

    /**
     * An existing file returns true with no network or data accounting. On mobile with the budget
     * used up, it returns false before any request. The remaining budget is passed to the
     * download. Success requires a non-null result whose success flag is set.
     */
    private boolean downloadAdMaterialDirectly(Context context, AdMaterial adMaterial) {
        if (null == adMaterial || TextUtils.isEmpty(adMaterial.getUrl())) {
            DebugLogUtil.e(TAG, "downloadAdMaterialDirectly abort.");
            return false;
        }
        boolean success = false;
        boolean adMaterialExists = AdMaterialStore.existAdMaterial(adMaterial.getUrl());
        DebugLogUtil.d(TAG, String.format("download adMaterial directly, url:%s, exists:%b", adMaterial.getUrl(), adMaterialExists));
        if ( adMaterialExists ) {
            return true;
        }
        
        // If no wifi and no left data, then do nothing and return
        if ( NetWorkUtils.isMobileDataNetwork(context) && AdsDataUtils.isConsumedDataOutOfSize(context) ) {
            DebugLogUtil.e(TAG, "downloadAdMaterialDirectly no wifi and reach data limit.");
            return false;
        }
        
        DownloadResult result = null;
        boolean isNeedCheckMD5 = isNeedCheckMd5(context);
        int leftData = AdsDataUtils.getRemainingAdsData(context);
        
        try {
            result = DownloadManager.getInstance(context).downloadAdMaterial(adMaterial, isNeedCheckMD5, leftData);
            // Traffic is counted only if the device is on a mobile network at this point, using
            // request plus response bytes.
            if ( NetWorkUtils.isMobileDataNetwork(context) ) {
                AdsDataUtils.addConsumedData(context, result.requestLength + result.responseLength);
            }
            DebugLogUtil.d(TAG, String.format("download adMaterial result.success = %b, result.requestLength = %d byte, result.responseLength = %d byte.", 
                    result.success, result.requestLength, result.responseLength));
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions that carry a download result still have their bytes counted on mobile, so
            // failed transfers use up the budget too.
            if ( NetWorkUtils.isMobileDataNetwork(context) && (e instanceof DownloadResult.ExceptionWithResult) ) {
                result = ((DownloadResult.ExceptionWithResult)e).getDownloadResult();
                if ( result != null )
                {
                    AdsDataUtils.addConsumedData(context, result.requestLength + result.responseLength);
                }
            }
        }
        
        if (null != result && result.success) {
            success = true;
        }
        return success;
    }

    /**
     * Retries every unfinished material row; only successes are updated in the database, and
     * failures stay unfinished for the next call.
     */
    public void downloadAdMaterials(Context context) {
        if (!NetAccessUtils.checkAccess(context, 39)) {
            DebugLogUtil.d(TAG, "downloadAdMaterials abort, because of netAccess");
            return;
        }
        DebugLogUtil.d(TAG, "downloadAdMaterials is called.");
        List<AdMaterial> adMaterials = AdMaterialDBManager.getInstance(context).queryDownloadUnfinished();
        if ( adMaterials == null || adMaterials.size() == 0 ) {
            DebugLogUtil.d(TAG, "downloadAdMaterials urls.size = 0.");
            return;
        }

        for (AdMaterial adMaterial : adMaterials) {
            boolean success = downloadAdMaterialDirectly(context, adMaterial);
            if (success) {
                adMaterial.setDownload(1);
                AdMaterialDBManager.getInstance(context).updateDownLoadStatus(adMaterial);
            }
        }
    }

    public void deleteInvalidData(Context context, long nowTime) {
        // Expired rows are deleted first, so the following queryAll no longer includes them when
        // the file cleanup runs.
        AdMaterialDBManager.getInstance(context).deleteByExpiry(nowTime);
        AdMaterialStore.deleteInvalidFile(AdMaterialDBManager.getInstance(context).queryAll());
        DebugLogUtil.d(TAG, "deleteInvalidData.");
    }

}
