package com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.quatalio.android.LookWorldShortVideo.infostream.AdSdKWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The ads of the list places of every page: a place (key) that asks again gets the ad it showed
 * before while that ad still has content; else the ad SDK is asked, after the configured delay,
 * and the place gets the ad if it is still waiting for it. Ads a place let go are kept for
 * reuse, the newest MAX_RECYCLED of them.
 */
public class AdViewCache {
    private static final String TAG = "AdViewCache";
    static final int MAX_RECYCLED = 4;

    private static final AdViewCache sInstance = new AdViewCache();

    private final List<AdViewCacheEntry> mEntries = new ArrayList<>();
    private final HashMap<Object, AdViewCacheEntry> mKeyToEntry = new HashMap<>();
    private final List<WaitingAdCallBackEntry> mWaiting = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private long mRequestAdDelay;

    public static AdViewCache getInstance() {
        return sInstance;
    }

    /**
     * The class name of the activity the context belongs to, "" for none.
     */
    public static String getActivityCtxName(Context context) {
        Activity activity = CommonUtils.transformActivityCtx(context);
        return activity != null ? activity.getClass().getName() : "";
    }

    /**
     * Logs the view tree of an ad view.
     */
    public static void printAllChildViews(String tag, View view, String indent) {
        if (!DebugLogUtil.isLogcatEnable() || view == null) {
            return;
        }
        DebugLogUtil.d(TAG, tag + " " + indent + view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printAllChildViews(tag, group.getChildAt(i), indent + "-");
            }
        }
    }

    public void setRequestAdDelay(long requestAdDelay) {
        mRequestAdDelay = requestAdDelay;
    }

    @MainThread
    public void getAdView(Context context, String posId, final String channelId, final String adId, final Object key,
                          boolean darkMode, AdPosition position, final WaitingAdCallBackEntry callBack) {
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            AdViewCacheEntry entry = mEntries.get(i);
            if (entry.equals(channelId, adId, key)) {
                if (entry.adView != null && entry.adView.getChildCount() != 0 && callBack.onLoadSuccess(entry.adView)) {
                    entry.canRecycle = false;
                    entry.adView.setShowedOnScreen(true);
                    mKeyToEntry.put(key, entry);
                    return;
                }
                break;
            }
        }
        mWaiting.add(callBack);
        final Context appCtx = context;
        mMainHandler.postDelayed(() -> AdSdKWrapper.getInstance().loadListAd(appCtx, posId, adId, 1, false,
                new AdSdKWrapper.ListAdCallback() {
                    @Override
                    public void loadAdSuccess(List<AdBaseView> adViews) {
                        AdBaseView adView = CommonUtils.getListIndex(adViews, 0);
                        if (adView == null) {
                            return;
                        }
                        if (!mWaiting.remove(callBack)) {
                            adView.onDestroy();
                            return;
                        }
                        boolean success = callBack.onLoadSuccess(adView);
                        adView.setShowedOnScreen(success);
                        if (success) {
                            AdViewCacheEntry entry = new AdViewCacheEntry(posId, channelId, adId, key, adView, null, null);
                            mEntries.add(entry);
                            mKeyToEntry.put(key, entry);
                            trim();
                        } else {
                            adView.onDestroy();
                        }
                    }
                }, position), mRequestAdDelay);
    }

    /**
     * The place of key lets its ad go; the ad stays for reuse until trimmed.
     */
    @MainThread
    public void releaseViewCache(String channelId, String adId, Object key) {
        AdViewCacheEntry entry = mKeyToEntry.remove(key);
        if (entry != null && entry.equals(channelId, adId, key)) {
            entry.canRecycle = true;
        }
    }

    @MainThread
    public void removeWaitingAdViewQueue(WaitingAdCallBackEntry callBack) {
        mWaiting.remove(callBack);
    }

    /**
     * Destroys every ad and forgets every place.
     */
    @MainThread
    public void releaseAllAdView() {
        for (AdViewCacheEntry entry : mEntries) {
            if (entry.adView != null) {
                entry.adView.onDestroy();
            }
        }
        mEntries.clear();
        mKeyToEntry.clear();
        mWaiting.clear();
    }

    private void trim() {
        int recyclable = 0;
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            AdViewCacheEntry entry = mEntries.get(i);
            if (entry.canRecycle && ++recyclable > MAX_RECYCLED) {
                if (entry.adView != null) {
                    entry.adView.onDestroy();
                }
                mEntries.remove(i);
            }
        }
    }
}
