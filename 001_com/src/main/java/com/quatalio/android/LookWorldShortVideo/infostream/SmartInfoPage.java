/*
 * Holds the display options for one info-stream page, such as which combo-box elements to show,
 * favourites mode and direct play, together with two view caches. The flag setters return this so
 * options can be chained when the page is built. The ad SDK view cache is created in the
 * constructor, and the entry element cache is created on first request.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.newscard.AdSdkViewCache;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.EntryElementCache;

/**
 * 信息流页面的展示配置及缓存
 */

public class SmartInfoPage {

    private SmartInfoWidgetParams smartInfoWidgetParams;

    private boolean isFavoritePage = false;

    /**
     * The three combo-box flags default to shown until a setter turns them off.
     */
    private boolean supportComBoxAvatar = true;

    private boolean supportComBoxUpdateTime = true;

    private boolean supportComBoxAdLogo = true;

    /**
     * Direct play is off unless it is turned on explicitly.
     */
    private boolean supportDirectPlay = false;

    private EntryElementCache entryElementCache;

    private AdSdkViewCache mAdSdkViewCache;


    public SmartInfoPage() {
        // Created here so getAdSdkViewCache never returns null, which matches its @NonNull.
        this.mAdSdkViewCache = new AdSdkViewCache(5);

    }

    @NonNull
    public AdSdkViewCache getAdSdkViewCache() {
        return mAdSdkViewCache;
    }

    /**
     * Synchronized so that concurrent first calls share one cache instance instead of each
     * creating its own.
     */
    public synchronized EntryElementCache getEntryElementCache() {
        if (this.entryElementCache == null) {
            this.entryElementCache = new EntryElementCache();
        }

        return entryElementCache;
    }

    public SmartInfoWidgetParams getSmartInfoWidgetParams() {
        return smartInfoWidgetParams;
    }

    public boolean isFavoritePage() {
        return isFavoritePage;
    }

    public boolean isSupportComBoxAdLogo() {
        return supportComBoxAdLogo;
    }

    public boolean isSupportComBoxAvatar() {
        return supportComBoxAvatar;
    }

    public boolean isSupportComBoxUpdateTime() {
        return supportComBoxUpdateTime;
    }

    public boolean isSupportDirectPlay() {
        return supportDirectPlay;
    }

    public SmartInfoPage setFavoritePage(boolean favoritePage) {
        isFavoritePage = favoritePage;
        return this;
    }

    /**
     * Unlike the other setters this one does not return this, so it cannot be chained; the params
     * stay null until it is called.
     */
    public void setSmartInfoWidgetParams(SmartInfoWidgetParams smartInfoWidgetParams) {
        this.smartInfoWidgetParams = smartInfoWidgetParams;
    }

    public SmartInfoPage setSupportComBoxAdLogo(boolean supportComBoxAdLogo) {
        this.supportComBoxAdLogo = supportComBoxAdLogo;
        return this;
    }

    public SmartInfoPage setSupportComBoxAvatar(boolean supportComBoxAvatar) {
        this.supportComBoxAvatar = supportComBoxAvatar;
        return this;
    }

    public SmartInfoPage setSupportComBoxUpdateTime(boolean supportComBoxUpdateTime) {
        this.supportComBoxUpdateTime = supportComBoxUpdateTime;
        return this;
    }

    public SmartInfoPage setSupportDirectPlay(boolean supportDirectPlay) {
        this.supportDirectPlay = supportDirectPlay;
        return this;
    }
}
