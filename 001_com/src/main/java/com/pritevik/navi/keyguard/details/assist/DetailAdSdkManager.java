/*
 * Turns the first ad returned by ClientAdManager into a DetailInfo, but only while a server
 * setting allows ads. One lazily created instance holds the ClientAdManager taken from the first
 * Context passed in. The mapping stores fields under other names: the image MD5 goes into icon,
 * the click URL into description, the ad id into name and the title into url, and DetailAdHelper
 * reads them back through the same getters.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;

import com.pritevik.navi.keyguard.ad2.ClientAdManager;
import com.pritevik.navi.keyguard.details.model.DetailInfo;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.RtbAdInfo;

import java.util.List;

public class DetailAdSdkManager {
    private static DetailAdSdkManager instance;
    private ClientAdManager adRepository;

    private DetailAdSdkManager(Context context) {
        this.adRepository = ClientAdManager.getInstance(context);
    }

    /**
     * Double-checked creation under the class lock; once the instance exists, later context
     * arguments are ignored.
     */
    public static DetailAdSdkManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DetailAdSdkManager.class) {
                if (null == instance) {
                    instance = new DetailAdSdkManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * True if either of the two ServerSettingsPreference switches is open; with both closed,
     * buildDetailAdInfo returns null before any request.
     */
    public boolean isAdShowEnabled(Context context) {
        return ServerSettingsPreference.getIsFloadAdShowSwitchOpen(context) || ServerSettingsPreference.getIsBottomAdShowSwitchOpen(context);
    }


    public DetailInfo buildDetailAdInfo(Context context, String adType) {
        if (!isAdShowEnabled(context)) {
            return null;
        }
        // Only element 0 is used; any further ads in the list are ignored.
        List<RtbAdInfo> nativeResponses = adRepository.requestAds(context, adType);
        if (nativeResponses == null || nativeResponses.isEmpty()) {
        	DebugLogUtil.d("DetailAdSdkManager", "nativeResponses is empty.");
            return null;
        }
        RtbAdInfo mediatedAd = nativeResponses.get(0);
        DetailInfo info = new DetailInfo();
        // An ad without images gives null, since the image URL is what DetailAdHelper downloads.
        if (mediatedAd.getImages() == null || mediatedAd.getImages().isEmpty()) {
            return null;
        }
        RtbAdInfo.AdImageInfo imageInfo = mediatedAd.getImages().get(0);
        info.setPath(imageInfo.getImgUrl());
        info.setIcon(imageInfo.getImgMd5());
        info.setDescription(mediatedAd.getClickUrl());
        info.setExtra(mediatedAd.getNativeAd());
        info.setName(mediatedAd.getAdId());
        String title = mediatedAd.getTitle();
        // A null title becomes an empty string, so url is not set to null.
        if (title == null) {
            title = "";
        }
        info.setUrl(title);
        info.setTag(mediatedAd.getImgSource());
        // The expiration and monitor-delay durations travel in the timestamp and version fields.
        info.setTimestamp(mediatedAd.getExpirationDuration());
        info.setVersion(mediatedAd.getMonitorDelayDuration());
        return info;
    }

}
