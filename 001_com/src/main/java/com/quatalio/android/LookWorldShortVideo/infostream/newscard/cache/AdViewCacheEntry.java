package com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.AdSdkNativeAd;
import com.smart.system.advertisement.AdBaseView;

/**
 * An ad shown in a list place: its view (or its data), and whether the place let it go.
 */
public class AdViewCacheEntry {

    public final String posId;
    public final String channelId;
    public final String adId;
    public final Object key;
    @Nullable
    public final AdBaseView adView;
    @Nullable
    public final AdSdkNativeAd adData;
    public final String extra;
    public boolean canRecycle;

    public AdViewCacheEntry(String posId, String channelId, String adId, Object key,
                            @Nullable AdBaseView adView, @Nullable AdSdkNativeAd adData, String extra) {
        this.posId = posId;
        this.channelId = channelId;
        this.adId = adId;
        this.key = key;
        this.adView = adView;
        this.adData = adData;
        this.extra = extra;
    }

    /**
     * The same channel, ad id and place (the key is compared by identity).
     */
    public boolean equals(String channelId, String adId, Object key) {
        return TextUtils.equals(this.channelId, channelId) && TextUtils.equals(this.adId, adId) && this.key == key;
    }
}
