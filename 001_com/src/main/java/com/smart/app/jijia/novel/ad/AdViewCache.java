package com.smart.app.jijia.novel.ad;

import android.app.Activity;
import android.content.Context;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Feed ad views for list rows. A row registers a listener for its channel and ad id, then asks
 * for a load; each loaded view, or a cached one left by a recycled row, is offered to the waiting
 * listeners until one takes it.
 */
public class AdViewCache {
    private static final AdViewCache instance = new AdViewCache();
    private final List<CacheEntry> cachedViews = new ArrayList<>();
    private final List<FeedAdListener> listeners = new ArrayList<>();

    public static AdViewCache getInstance() {
        return instance;
    }

    /**
     * The class name and identity of the activity, null for another context.
     */
    public static String getActivityKey(Context context) {
        return context instanceof Activity ? context.getClass().getName() + Integer.toHexString(System.identityHashCode(context)) : null;
    }

    public synchronized void removeCallback(FeedAdListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registers the listener and hands it a cached view of the same channel and ad id if there is
     * one for the same activity.
     */
    public synchronized void getAdView(Context context, String channelId, String adId, Object key, boolean reuseAcrossActivities, FeedAdListener listener) {
        listeners.add(listener);
        for (Iterator<CacheEntry> it = cachedViews.iterator(); it.hasNext(); ) {
            CacheEntry entry = it.next();
            if (entry.matches(channelId, adId) && (reuseAcrossActivities || entry.activityKey == null
                    || entry.activityKey.equals(listener.activityKey)) && listener.onAdReady(entry)) {
                it.remove();
                listeners.remove(listener);
                return;
            }
        }
    }

    public void requestAd(Context context, String channelId, String adId, boolean useCache, AdPosition position) {
        JJAdManager.getInstance().getFeedAdView(context, "YOUR_AD_APP_ID", adId, 1, useCache, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> views) {
                DebugLogUtil.debug("AdViewCache", "requestAd " + adId + " views:" + (views == null ? 0 : views.size()));
                if (views != null) {
                    for (AdBaseView view : views) {
                        offer(new CacheEntry(channelId, adId, view, getActivityKey(context)));
                    }
                }
            }

            @Override
            public void removeView(AdBaseView view) {
                view.onDestroy();
            }
        }, position);
    }

    private synchronized void offer(CacheEntry entry) {
        for (Iterator<FeedAdListener> it = listeners.iterator(); it.hasNext(); ) {
            FeedAdListener listener = it.next();
            if (entry.matches(listener.channelId, listener.adId) && listener.onAdReady(entry)) {
                it.remove();
                return;
            }
        }
        cachedViews.add(entry);
    }

    public synchronized void removeViewCache(String channelId, String adId, Object key) {
        for (Iterator<CacheEntry> it = cachedViews.iterator(); it.hasNext(); ) {
            CacheEntry entry = it.next();
            if (entry.matches(channelId, adId)) {
                entry.getAdView().onDestroy();
                it.remove();
            }
        }
    }

    /**
     * A row waiting for a view of one channel and ad id; onAdReady returns whether it took it.
     */
    public abstract static class FeedAdListener {
        final String channelId;
        final String adId;
        final Object key;
        final String activityKey;

        public FeedAdListener(String channelId, String adId, Object key, String activityKey) {
            this.channelId = channelId;
            this.adId = adId;
            this.key = key;
            this.activityKey = activityKey;
        }

        public abstract boolean onAdReady(CacheEntry cache);
    }

    public static class CacheEntry {
        private final String channelId;
        private final String adId;
        private final AdBaseView adView;
        private final String activityKey;

        CacheEntry(String channelId, String adId, AdBaseView adView, String activityKey) {
            this.channelId = channelId;
            this.adId = adId;
            this.adView = adView;
            this.activityKey = activityKey;
        }

        boolean matches(String channelId, String adId) {
            return this.channelId != null && this.channelId.equals(channelId) && this.adId != null && this.adId.equals(adId);
        }

        public AdBaseView getAdView() {
            return adView;
        }

        public void setListener(AdBaseView.FeedViewOperateListener listener) {
            adView.setFeedViewOperateListener(listener);
        }

        public void setViewRecycled(boolean recycled) {
            adView.setRecycled(recycled);
        }
    }
}
