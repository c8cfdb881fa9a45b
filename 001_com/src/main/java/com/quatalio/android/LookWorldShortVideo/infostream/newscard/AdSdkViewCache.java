/*
 * Keeps ad views and native ad data already handed to list cards, so that a card asking again with
 * the same channel, ad id and key reuses them instead of loading a new ad. getAdView either serves
 * the newest matching entry or asks AdSdKWrapper for one ad, caching it once the caller accepts
 * it. recycleAdView marks an entry as off screen, and the trimming pass destroys recyclable views
 * beyond the configured limit. The list and map are unsynchronized, and the methods are marked
 * @MainThread.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.AdSdKWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.AdSdkNativeAd;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.AdViewCacheEntry;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.WaitingAdCallBackEntry;
import com.smart.system.advertisement.AdBaseData;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdSdkViewCache {
    private static final  String TAG = "AdSdkViewCache" ;
    /**
     * All entries in insertion order, oldest first; lookups and trimming walk it from the end, so
     * newer entries win.
     */
    private ArrayList<AdViewCacheEntry> mAdViewCache = new ArrayList<>();
    /**
     * Maps a caller's key to the entry currently shown for it; recycleAdView removes the mapping.
     */
    private HashMap<Object, AdViewCacheEntry> mObjToAdView = new HashMap<>();
    /**
     * Number of recyclable entries kept before older ones are destroyed; zero or less destroys
     * every recyclable entry on the next trim.
     */
    private final int AD_VIEW_CACHE_MAX_NUM;

    public AdSdkViewCache(int cacheMaxNum) {
        AD_VIEW_CACHE_MAX_NUM = cacheMaxNum;
    }


    /**
     * Appends the entry at the end of the list, making it the newest match for its channel, ad id
     * and key; it neither updates the key map nor trims.
     */
    @MainThread
    @NonNull
    private AdViewCacheEntry addViewCache(String posId, String channelId, String adId, Object key, @Nullable AdBaseView adView, @Nullable AdSdkNativeAd adData, String extra) {
        int size = mAdViewCache.size();
        DebugLogUtil.d(TAG, "addViewCache [添加到以展示缓存]"
                + " channelId:" + channelId
                + ", adId:" + adId
                + ", key:" + key
                + ", adView:" + adView
                + ", adData:" + adData
                + " cache size:" + size);
        AdViewCacheEntry entry = new AdViewCacheEntry(posId, channelId, adId, key, adView, adData, extra);
        mAdViewCache.add(entry);
        return entry;
    }

    /**
     * Walks from newest to oldest, counting entries marked canRecycle; each recyclable entry past
     * the first AD_VIEW_CACHE_MAX_NUM is destroyed and removed. With a limit of 2 and recyclable
     * entries at indices 4, 3, 1 and 0, the ones at 1 and 0 are removed. Removing while iterating
     * backwards leaves the indices still to visit unchanged.
     */
    @MainThread
    private void destroyRecycledAdView() {
        int canRecycleNum = 0;
        for (int i = mAdViewCache.size() - 1; i >= 0; i--) {
            AdViewCacheEntry entry = mAdViewCache.get(i);
            if (entry.canRecycle) {
                canRecycleNum ++;
                //超出最大缓存数目后删除
                if (canRecycleNum > AD_VIEW_CACHE_MAX_NUM) {
                    if (entry.adView != null) {
                        entry.adView.onDestroy();
                    }
                    mAdViewCache.remove(i);
                }
            }
        }
        DebugLogUtil.d(TAG, "destroyRecycledAdView 缓存剩余："+ mAdViewCache.size()+", mObjToAdView:"+mObjToAdView.size());
    }

    /**
     * Detaches and destroys every cached view, then empties both collections; entries that hold
     * only data are simply dropped.
     */
    @MainThread
    public void destroy() {
        DebugLogUtil.d(TAG, "onDestroy 缓存剩余："+ mAdViewCache.size()+", mObjToAdView:"+mObjToAdView.size());
        for (int i = mAdViewCache.size() - 1; i >= 0; i--) {
            AdViewCacheEntry entry = mAdViewCache.get(i);
            AdBaseView adView = entry.adView;
            if (adView != null) {
                CommonUtils.removeFromParent(adView);
                entry.adView.onDestroy();
            }
        }
        mAdViewCache.clear();
        mObjToAdView.clear();
    }

    /**
     * The callback runs right away for a cache hit, or later from the ad SDK; an ad is pinned or
     * cached only if callBack.onLoadSuccess returns true.
     */
    @MainThread
    public void getAdView(Context ctx, final ChannelBean channel, final String posId, final String channelId, final String adId, final Object key, boolean isAdViewCache, int w, int h, final WaitingAdCallBackEntry callBack) {
        AdViewCacheEntry cacheEntry = null;
        // 只看最近一条匹配的缓存，无内容则重新加载
        for (int i = mAdViewCache.size() - 1; i >= 0; i--) {
            AdViewCacheEntry entry = mAdViewCache.get(i);
            if (entry.equals(channelId, adId, key)) {
                FrameLayout entryView = entry.adView;
                if ((entryView != null && entryView.getChildCount() != 0) || entry.adData != null) {
                    cacheEntry = entry;
                }
                break;
            }
        }

        if(cacheEntry != null){
            AdBaseView adView = cacheEntry.adView;
            AdSdkNativeAd adData = cacheEntry.adData;

            //是广告view
            if (adView != null) {
                DebugLogUtil.d(TAG, "getAdView [从已展示缓存获取]"
                        + " channelId:" + channelId
                        + ", adId:" + adId
                        + ", key:" + key
                        + ", adView:" + adView);

                // Reusing a cached view pins it: canRecycle goes false, and the key is mapped
                // again so that recycleAdView can release it later.
                boolean success = callBack.onLoadSuccess(adView);
                if (success) {
                    cacheEntry.canRecycle = false;
                    adView.setShowedOnScreen(true);
                    mObjToAdView.put(key, cacheEntry);
                }
            //是广告data
            } else if(adData != null){
                DebugLogUtil.d(TAG, "getAdView [从已展示缓存获取]"
                        + " channelId:" + channelId
                        + ", adId:" + adId
                        + ", key:" + key
                        + ", adView:" + adView);

                boolean success = callBack.onLoadSuccess(adData);
                if (success) {
                    cacheEntry.canRecycle = false;
                    adData.setShowedOnScreen(true);
                    mObjToAdView.put(key, cacheEntry);
                }
            }
        } else {
            DebugLogUtil.d(TAG, "getAdView [从广告SDK获取]<START>"
                    + " channelId:" + channelId
                    + ", adId:" + adId
                    + ", key:" + key
                    + ", w:" + w);
            // Requests one ad; the result arrives through whichever loadAdSuccess overload matches
            // the form the SDK returns.
            AdSdKWrapper.getInstance().loadListAd(ctx, posId, adId, 1, isAdViewCache,
                    new AdSdKWrapper.ListAdCallback() {
                        @Override
                        public void removeView(AdBaseView adBaseView) {
                        }

                        @Override
                        public void loadAdSuccess(List<AdBaseData> reqAdNum, List<AdBaseView> viewAds) {
                            DebugLogUtil.d(TAG, "loadListAd end reqAdNum:" + reqAdNum);

                            // Only the first returned item is used, and it is wrapped with the
                            // channel before being offered to the caller.
                            AdBaseData adData = CommonUtils.getListIndex(reqAdNum, 0);

                            DebugLogUtil.d(TAG, "getAdView [从广告SDK获取]<END>"
                                    + " channelId:" + channelId
                                    + ", adId:" + adId
                                    + ", key:" + key
                                    + ", w:" + w
                                    + ", adData:" + adData);
                            if (adData != null) {
                                AdSdkNativeAd wrapData = new AdSdkNativeAd(channel,adData);
                                boolean success = callBack.onLoadSuccess(wrapData);
                                // setShowedOnScreen records whether the caller accepted the ad; a
                                // rejected ad is neither cached nor mapped.
                                adData.setShowedOnScreen(success);
                                if (success) {
                                    // This data path adds an entry without trimming; only the view
                                    // path below calls destroyRecycledAdView.
                                    AdViewCacheEntry entry = addViewCache(posId,channelId,adId,key,null,wrapData,null);
                                    mObjToAdView.put(key,entry);
                                }
                            }
                        }

                        @Override
                        public void loadAdSuccess(List<AdBaseView> reqAdNum) {
                            DebugLogUtil.d(TAG, "loadListAd end reqAdNum:" + reqAdNum);

                            AdBaseView adView = CommonUtils.getListIndex(reqAdNum, 0);

                            DebugLogUtil.d(TAG, "getAdView [从广告SDK获取]<END>"
                                    + " channelId:" + channelId
                                    + ", adId:" + adId
                                    + ", key:" + key
                                    + ", w:" + w
                                    + ", AdView:" + adView);
                            if (adView != null) {
                                boolean success = callBack.onLoadSuccess(adView);
                                adView.setShowedOnScreen(success);
                                if (success) {
                                    AdViewCacheEntry entry = addViewCache(posId,channelId,adId,key,adView, null,null);
                                    mObjToAdView.put(key,entry);
                                    // Trimming follows each accepted view load; the new entry is
                                    // last, so it is the first one counted.
                                    destroyRecycledAdView();
                                }
                            }
                        }
                    }, new AdPosition.Builder().setWidth(w).setHeight(h).build());
        }
    }

    /**
     * Marks the entry shown for this key as recyclable and forgets the key; an unknown key does
     * nothing. The entry stays in the list, so getAdView can still reuse it or a later trim can
     * destroy it.
     */
    @MainThread
    public void recycleAdView(Object key) {
        AdViewCacheEntry entry = mObjToAdView.remove(key);
        if (entry != null) {
            entry.canRecycle = true;
        }
    }
}
