/*
 * Hands out ad views for a channel and ad id pair, reusing a view that was shown before when one
 * is cached, and otherwise asking JJAdManager for a banner or feed ad. Each view travels in a
 * CacheEntry between two lists. getAdView or a load callback puts it in inUseViews, addViewCache
 * moves it to cachedViews, and removeViewCache or releaseViewCache destroys it. Results reach the
 * caller through ViewCacheCallback, either at once from the cache or later from the SDK listener.
 * Cached entries flagged as recycled, which feed loads set, are destroyed once idle for over five
 * minutes; this check runs at the start of each getAdView call.
 */
package com.smart.app.jijia.novel.ad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.ReaderDisplayConfig;
import com.smart.app.jijia.novel.utils.DensityUtil;
import com.smart.app.jijia.novel.utils.ScreenUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 管控广告View的创建和生命周期
 * 广告View可能进行缓存复用
 * */
public class PointAdViewCache {
    /**
     * Created lazily by getInstance, so every caller shares this one cache.
     */
    private static PointAdViewCache mInstance;
    /**
     * Monitor held by addViewCache, releaseViewCache and removeViewCache while they change the two
     * lists.
     */
    private static final Object lock = new Object();
    private static List<String> cacheKeys = new ArrayList<>();
    private static List<String> pendingKeys = new ArrayList<>();
    private static List<String> loadingKeys = new ArrayList<>();
    // 已展示过、可复用的广告View
    private ArrayList<CacheEntry> cachedViews = new ArrayList<>();
    /**
     * Entries handed to a caller and not yet returned through addViewCache or destroyed; SDK close
     * and remove events reach the listeners of matching entries here.
     */
    private ArrayList<CacheEntry> inUseViews = new ArrayList<>();

    /**
     * Builds a key from the class name plus the hex identity hash, so two live instances of one
     * Activity class get different keys. Any non-Activity context yields null, which later matches
     * every context.
     */
    public static String getActivityKey(Context context) {
        return context instanceof Activity ? (context.getClass().getName() + Integer.toHexString(System.identityHashCode(context))) : null;
    }

    /**
     * Double-checked creation: the unlocked test skips synchronization once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static PointAdViewCache getInstance() {
        if (mInstance == null) {
            synchronized (PointAdViewCache.class) {
                if (mInstance == null) {
                    mInstance = new PointAdViewCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reports a mismatch only when the entry was loaded for an Activity and the current context is
     * a different Activity instance. A null request name or a non-Activity context counts as a
     * match, so such entries can be reused anywhere.
     */
    private static boolean isActivityMismatch(Context context, @Nullable String reqActivityName) {
        if (reqActivityName != null && context instanceof Activity) {
            String activityName = getActivityKey(context);
            if (!reqActivityName.equals(activityName)) {
                DebugLogUtil.debug("PointAdViewCache", "reqActivityName:" + reqActivityName + ", activityName:" + activityName);
                return true;
            }
        }
        return false;
    }
    /**
     * Loads a banner for the ad position id taken from adRequest.getBackgroundPath(), with the
     * width from DensityUtil.toPixels of the screen width and a height of 0. The callback gets the
     * result asynchronously, or null on error or an empty view.
     */
    private void requestBannerAd(Context context, String channelId, String adId, ReaderDisplayConfig adRequest, ViewCacheCallback callback){
        int screenWidth = ScreenUtil.getScreenWidth(context);
        DebugLogUtil.debug("PointAdViewCache", "height=" + 0 + "screenWidth=" + screenWidth + "adID" + adRequest.getBackgroundPath());
        JJAdManager.getInstance().getBannerAdView(context,"YOUR_AD_APP_ID",adRequest.getBackgroundPath(),new JJAdManager.AdEventListener() {
                    @Override
                    public void onADDismissed() {

                    }

                    @Override
                    public void onError() {
                        callback.onAdReady(null);

                    }

                    @Override
                    public void onAdLoaded(AdBaseView adView) {
                        DebugLogUtil.debug("PointAdViewCache", "onBannerAdLoad" + (adView == null));
                        // A view with no children counts as a failed load. Banner entries keep
                        // viewRecycled false, so removeExpiredViews never times them out.
                        if (adView != null && adView.getChildCount() > 0) {
                            CacheEntry cacheEntry = new CacheEntry(channelId, adId, adRequest, adView, getActivityKey(context));
                            cacheEntry.setViewRecycled(false);
                            cacheEntry.setListener(callback);
                            // The entry is tracked as in use before the callback runs, so
                            // addViewCache can later move it and close events can find it.
                            inUseViews.add(cacheEntry);
                            callback.onAdReady(cacheEntry);
                        } else {
                            callback.onAdReady(null);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // Iterates a copy so that a listener which removes or returns its entry
                        // during onAdClose does not break the loop. Every in-use entry with this
                        // channel and ad id is told, not only the one holding this view.
                        for (CacheEntry entry : new ArrayList<>(inUseViews)) {
                            if (entry.matches(channelId, adId)) {
                                if (entry.getListener() != null) {
                                    entry.getListener().onAdClose();
                                }
                            }
                        }
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onAdClick() {
                    }
                },
                new AdPosition.Builder().setWidth(DensityUtil.toPixels(context, screenWidth)).setHeight(0).build());
        DebugLogUtil.debug("PointAdViewCache", "bannerAdHeight=" + 0);
    }

    /**
     * Requests one feed ad for the position id from adRequest.getBackgroundPath() with a 0 by 0
     * position, and wraps only the first returned view.
     */
    private void requestFeedAd(Context context, String channelId, String adId, ReaderDisplayConfig adRequest, ViewCacheCallback callback){
        JJAdManager.getInstance().getFeedAdView(context,"YOUR_AD_APP_ID", adRequest.getBackgroundPath(), 1,false, new JJAdManager.ADUnifiedListener() {

                    @Override
                    public void loadAdSuccess(List<AdBaseView> nativeAdViewList) {
                        DebugLogUtil.debug("PointAdViewCache", "loadFeedAd end :" + adId);
                        if (nativeAdViewList != null && nativeAdViewList.size() > 0) {
                            DebugLogUtil.debug("PointAdViewCache", "loadListAd end reqAdNum:" + nativeAdViewList.size() + "ID=" + adId);

                            CacheEntry cacheEntry = new CacheEntry(channelId, adId, adRequest, nativeAdViewList.get(0), getActivityKey(context));
                            cacheEntry.setListener(callback);
                            // Marks feed entries as recyclable, which makes them eligible for the
                            // five-minute expiry once cached.
                            cacheEntry.setViewRecycled(true);
                            inUseViews.add(cacheEntry);
                            callback.onAdReady(cacheEntry);
                        } else {
                            DebugLogUtil.debug("PointAdViewCache", "loadFeedAd end failed:" + adId);
                            callback.onAdReady(null);
                        }
                    }

                    @Override
                    public void removeView(AdBaseView toBeRemovedView) {
                        // The removed view is not compared; all in-use entries matching this
                        // channel and ad id get onAdClose, iterated over a copy of the list.
                        for (CacheEntry entry:new ArrayList<>(inUseViews)){
                            if(entry.matches(channelId,adId)){
                                if(entry.getListener()!=null){
                                    entry.getListener().onAdClose();
                                }
                            }
                        }
                    }
                },
                new AdPosition.Builder().setWidth(0).setHeight(0).build());
    };

    /**
     * Destroys and drops cached entries that are recyclable, have a nonzero lastUsedTime and were
     * last used more than 300000 ms (5 × 60 × 1000) ago. For example, an entry cached at t and
     * checked at t + 300001 ms is removed. In-use entries are not scanned here.
     */
    private void removeExpiredViews() {
        Iterator<CacheEntry> iterator = cachedViews.iterator();
        while (iterator.hasNext()) {
            CacheEntry next = iterator.next();
            boolean recycledOK = next.viewRecycled
                    && next.getLastUsedTime() > 0
                    && System.currentTimeMillis() - next.getLastUsedTime() > 5 * 60 * 1000;
            if (recycledOK) {
                DebugLogUtil.debug("PointAdViewCache", "getAdView 超时移除" + next.adId);
                if (next.getAdView() != null) {
                    next.adView.onDestroy();
                }
                iterator.remove();
            }
        }
    }

    /**
     * Takes back a shown entry for reuse: it leaves inUseViews and joins cachedViews. channelId,
     * adId and clientKey only go to the log, and the entry keeps its own keys.
     */
    public void addViewCache(String channelId, String adId, Object clientKey, PointAdViewCache.CacheEntry cacheEntry) {
        synchronized (lock) {
            // The sort by lastUsedTime runs before the append. The appended entry carries the
            // current time, so the list ends with the most recently returned view, which the
            // backward scan in getAdView reaches first.
            Collections.sort(cachedViews);
            int lenTotal = cachedViews.size();
            // Clears the callback and request so a cached entry keeps no reference to its last
            // caller; getAdView sets both again on reuse. The time stamp starts the expiry clock.
            cacheEntry.setListener(null);
            cacheEntry.setAdRequest(null);
            cacheEntry.setLastUsedTime(System.currentTimeMillis());

            inUseViews.remove(cacheEntry);
            cachedViews.add(cacheEntry);

            DebugLogUtil.debug("PointAdViewCache", "addViewCache [添加到以展示缓存]"
                    + " channelId:" + channelId
                    + ", adId:" + adId
                    + ", key:" + clientKey
                    + " cache size:" + cachedViews.size()
            );
        }
    }

    /**
     * Serves a view for channelId and adId. It first expires stale cache entries, then reuses the
     * newest cached match for this Activity, and otherwise starts a fresh load. A cache hit calls
     * onAdReady before returning, while a load calls it later from the SDK listener.
     */
    public void getAdView(Context context, String channelId, String adId, ReaderDisplayConfig adRequest, ViewCacheCallback callback) {
        // 移除超过5分钟没使用的View
        removeExpiredViews();

        CacheEntry cachedAdViewCache = null;
        // Scans from newest to oldest and stops at the first entry whose keys and Activity match.
        // If that entry has no view, the scan still ends and a new ad is loaded.
        for (int i = cachedViews.size() - 1; i >= 0; i--) {
            CacheEntry entry = cachedViews.get(i);
            boolean match = entry.matches(channelId, adId);
            if (match && !isActivityMismatch(context, entry.reqActivityName)) {
                if (entry.adView != null) {
                    cachedAdViewCache = entry;
                    DebugLogUtil.debug("PointAdViewCache", "getAdView AdViewCacheEntry:" + adId);
                }
                break;
            }
        }

        if (cachedAdViewCache != null) {
            cachedAdViewCache.setAdRequest(adRequest);
            cachedAdViewCache.setListener(callback);
            // Moving the entry to inUseViews keeps it reachable for close events and
            // removeViewCache while the caller shows it.
            inUseViews.add(cachedAdViewCache);
            cachedViews.remove(cachedAdViewCache);
        } else {
            DebugLogUtil.debug("PointAdViewCache", "getAdView mPreLoadAdViews:" + adRequest.getBackgroundPath());
            // Layout mode 1 selects a banner; any other value loads a feed ad.
            if(adRequest.getLayoutMode()==1){
                requestBannerAd(context,channelId,adId,adRequest,callback);
            }else{
                requestFeedAd(context,channelId,adId,adRequest,callback);
            }
            return;
        }

        DebugLogUtil.debug("PointAdViewCache", "getAdView [从已展示缓存获取]"
                + " channelId:" + channelId
                + ", adId:" + adId
                + ", adBaseView:" + cachedAdViewCache
        );

        callback.onAdReady(cachedAdViewCache);
    }

    /**
     * Destroys every view in both lists and empties them, including views that callers are still
     * showing from inUseViews.
     */
    public void releaseViewCache() {
        synchronized (lock) {
            Iterator<CacheEntry> iterator = cachedViews.iterator();
            while (iterator.hasNext()) {
                CacheEntry next = iterator.next();
                DebugLogUtil.debug("PointAdViewCache", "removeViewCache " + next.adId);
                if (next.getAdView() != null) {
                    next.getAdView().onDestroy();
                }
                iterator.remove();
            }
            Iterator<CacheEntry> inUseIterator = inUseViews.iterator();
            while (inUseIterator.hasNext()) {
                CacheEntry next = inUseIterator.next();
                DebugLogUtil.debug("PointAdViewCache", "releaseViewCache " + next.adId);
                if (next.getAdView() != null) {
                    next.getAdView().onDestroy();
                }
                inUseIterator.remove();
            }
        }
        DebugLogUtil.debug("PointAdViewCache", "releaseViewCache channelId: ");
    }

    /**
     * Destroys and removes every entry with this channel and ad id from both the cache and the
     * in-use list; clientKey is only logged.
     */
    public void removeViewCache(String channelId, String adId, Object clientKey) {
        synchronized (lock) {
            DebugLogUtil.debug("PointAdViewCache", "removeViewCache channelId:" + channelId + ", key:" + clientKey);
            Iterator<CacheEntry> iterator = cachedViews.iterator();
            while (iterator.hasNext()) {
                CacheEntry next = iterator.next();
                if (next.matches(channelId, adId)) {
                    DebugLogUtil.debug("PointAdViewCache", "removeViewCache " + next.adId);
                    if (next.getAdView() != null) {
                        next.getAdView().onDestroy();
                    }
                    iterator.remove();
                }
            }
            Iterator<CacheEntry> inUseIterator = inUseViews.iterator();
            while (inUseIterator.hasNext()) {
                CacheEntry next = inUseIterator.next();
                if (next.matches(channelId, adId)) {
                    DebugLogUtil.debug("PointAdViewCache", "removeViewCache " + next.adId);
                    if (next.getAdView() != null) {
                        next.getAdView().onDestroy();
                    }
                    inUseIterator.remove();
                }
            }
        }
    }

    /**
     * Pairs an ad view with the channel and ad id it was loaded for and the Activity key it was
     * loaded in. It also holds the caller's request and callback while it is in use.
     */
    public static class CacheEntry implements Comparable<CacheEntry> {
        String channelId;
        String adId;
        private ReaderDisplayConfig adRequest;
        private ViewCacheCallback listener;

        @NonNull
        private final AdBaseView adView;
        /**
         * Zero until addViewCache stamps it, and a zero value exempts the entry from expiry.
         */
        private long lastUsedTime;
        private boolean viewRecycled = false; // view移到其他容器，可以复用
        /**
         * The getActivityKey of the loading context, or null when that context was not an
         * Activity.
         */
        private String reqActivityName;

        public CacheEntry(String channelId, String adId, ReaderDisplayConfig adRequest, @NonNull AdBaseView adView, String activityName) {
            this.channelId = channelId;
            this.adId = adId;
            this.adRequest = adRequest;
            this.adView = adView;
            this.reqActivityName = activityName;
        }

        /**
         * Orders entries by lastUsedTime, earlier first, using the difference of the two stamps.
         */
        @Override
        public int compareTo(@NonNull CacheEntry o) {
            return (int) (this.lastUsedTime - o.lastUsedTime);
        }

        /**
         * Both keys must be equal. The entry's own channelId and adId must be non-null, or this
         * throws NullPointerException.
         */
        public boolean matches(String channelId, String adId) {
            return this.channelId.equals(channelId) && this.adId.equals(adId);
        }

        public ViewCacheCallback getListener() {
            return listener;
        }

        @NonNull
        public AdBaseView getAdView() {
            return adView;
        }

        public long getLastUsedTime() {
            return lastUsedTime;
        }

        public void setListener(ViewCacheCallback listener) {
            this.listener = listener;
        }

        public void setLastUsedTime(long lastUsedTime) {
            this.lastUsedTime = lastUsedTime;
        }

        public void setAdRequest(ReaderDisplayConfig adRequest) {
            this.adRequest = adRequest;
        }

        public void setViewRecycled(boolean viewRecycled) {
            this.viewRecycled = viewRecycled;
        }

        @Override
        public String toString() {
            return "AdViewCacheEntry{" +
                    "channelId='" + channelId + '\'' +
                    ", adId='" + adId + '\'' +
                    ", obj=" + adRequest +
                    ", reqActivityName=" + reqActivityName +
                    ", isViewRecycled=" + viewRecycled +
                    ", lastUsedTime=" + lastUsedTime +
                    '}';
        }
    }

    /**
     * onAdReady receives null when a load fails or yields no usable view. onAdClose is called
     * when the SDK reports a close or a view removal.
     */
    public interface ViewCacheCallback {
        void onAdReady(CacheEntry cacheEntry);
        void onAdClose();
    }

}
