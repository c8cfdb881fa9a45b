/*
 * Records one ad request that is still waiting for its load callback, holding the channel and ad
 * ids, the requesting activity name and an opaque payload. The start time comes from
 * elapsedRealtime at construction, so it is unaffected by wall-clock changes; the no-argument
 * constructor leaves every field unset.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.AdSdkNativeAd;
import com.smart.system.advertisement.AdBaseView;

/**
 * 存储正在等待回调的广告
 */

public abstract class WaitingAdCallBackEntry {
    public String adId;
    public String channelId;
    public String reqActivityName;
    public long startTime;
    public Object data;

    public WaitingAdCallBackEntry(String channelId, String adId, Object data, String reqActivityName) {
        this.channelId = channelId;
        this.data = data;
        this.adId = adId;
        this.reqActivityName = reqActivityName;
        this.startTime = SystemClock.elapsedRealtime();
    }

    public WaitingAdCallBackEntry() {
    }

    public String getAdId() {
        return adId;
    }

    public String getChannelId() {
        return channelId;
    }

    public Object getData() {
        return data;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Subclasses must handle the view-based success callback and report through the return value.
     */
    public abstract boolean onLoadSuccess(@NonNull AdBaseView adBaseView);

    /**
     * The native-ad variant returns false unless a subclass overrides it.
     */
    public boolean onLoadSuccess(@NonNull AdSdkNativeAd adSdkNativeAd) {
        return false;
    }
}
