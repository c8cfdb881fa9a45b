/*
 * Shows a feed ad inside a list row bound to a ReaderDisplayConfig. bind hides the row, tags the
 * container with the item and asks the shared AdViewCache for an ad view through a FeedAdListener,
 * then sends a new ad request sized to the screen width. When the cache reports a ready entry, the
 * listener attaches it only if the container's tag is still that same item, so a row rebound in
 * the meantime is left alone. onViewRecycled clears the tag, detaches the view, marks the entry
 * recycled and unregisters the listener.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.ad.AdViewCache;
import com.smart.app.jijia.novel.entity.ReaderDisplayConfig;
import com.smart.app.jijia.novel.utils.DensityUtil;
import com.smart.app.jijia.novel.utils.ScreenUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;

public class AllListAdViewHolder extends BaseViewHolder {
    private FrameLayout adContainer;
    /**
     * Entry currently shown in adContainer; null until onAdReady accepts one, and reset to null on
     * every bind and recycle.
     */
    private AdViewCache.CacheEntry adView;
    /**
     * Listener most recently registered with AdViewCache, kept so it can be unregistered on the
     * next bind or on recycle.
     */
    private AdViewCache.FeedAdListener adLoadCallback;
    private ReaderDisplayConfig adItem;

    public AllListAdViewHolder(Context context, @NonNull View itemView, int type) {
        super(context, itemView);
        adContainer = itemView.findViewById(R.id.cards_item_adplace_container);
        this.type = type;
        // The row stays hidden until an ad view has actually been placed in it.
        itemView.setVisibility(View.GONE);
    }

    private void fillAdView(View parent, FrameLayout adContainer, int position) {
        DebugLogUtil.debug("AdViewHolder", "fillADView " + position);
        // Drops the listener from the previous bind before making a new one, so only the latest
        // request is tied to this holder.
        AdViewCache.getInstance().removeCallback(this.adLoadCallback);

        adLoadCallback = new AdViewCache.FeedAdListener(adItem.getFontName(), adItem.getBackgroundPath(), adItem,
                AdViewCache.getActivityKey(context)) {
            @Override
            public boolean onAdReady(AdViewCache.CacheEntry cache) {
                // Compares by identity against the tag set in bind; after a rebind to another
                // item, or after recycling clears the tag, this is false and the entry is refused.
                boolean isBind = isViewBoundTo(adContainer, adItem);
                DebugLogUtil.debug("AdViewHolder", "onLoadSuccess isBind:" + isBind + ", " + cache + ", newsCardItemAd: " + adItem);
                if (isBind) {
                    adView = cache;
                    // An ad view may still sit in a container from an earlier holder, and a View
                    // can have only one parent, so it is detached before being added here.
                    removeFromParent(cache.getAdView());
                    adContainer.addView(cache.getAdView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    parent.setVisibility(View.VISIBLE);
                    cache.setListener(new AdBaseView.FeedViewOperateListener() {
                        @Override
                        public void onRemoveView() {
                            Log.d("AdViewHolder", "removeView");
                            cache.setListener(null);
                            parent.setVisibility(View.GONE);
                            adContainer.removeAllViews();
                            // Uses the position captured when this bind ran, then drops the cache
                            // entry so the removed ad is not handed out again.
                            getAdapter().removeItem(adItem, position);
                            AdViewCache.getInstance().removeViewCache(adItem.getFontName(), adItem.getBackgroundPath(), adItem);
                        }
                    });
                    return true;
                } else {
                    // Returning false reports that this holder did not take the entry.
                    return false;
                }
            }
        };
        // The listener is registered before requestAd is sent, so a result from that request can
        // reach it.
        AdViewCache.getInstance().getAdView(context, adItem.getFontName(), adItem.getBackgroundPath(), adItem, false, adLoadCallback);
        int widthDp = DensityUtil.pxToDp(context, ScreenUtil.getScreenWidth(context));
        // Width is the screen width converted from pixels to dp; height is passed as 0.
        AdViewCache.getInstance().requestAd(context, adItem.getFontName(), adItem.getBackgroundPath(), false, new AdPosition.Builder().setWidth(widthDp).setHeight(0).build());
    }

    private boolean isViewBoundTo(View parent, ReaderDisplayConfig adItem) {
        Object tag = parent.getTag();
        // A null item never counts as bound, even if the tag is also null.
        return adItem != null && tag == adItem;
    }

    private static void removeFromParent(View view) {
        ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            int index = vp.indexOfChild(view);
            if (index != -1) {
                vp.removeView(view);
            }
        }
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        if (this.data instanceof ReaderDisplayConfig) {
            ReaderDisplayConfig config = (ReaderDisplayConfig) this.data;
            DebugLogUtil.debug("AdViewHolder", "onViewAttachedToWindow..." + config.getBackgroundPath());
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        if (this.data instanceof ReaderDisplayConfig) {
            ReaderDisplayConfig config = (ReaderDisplayConfig) this.data;
            DebugLogUtil.debug("AdViewHolder", "onViewDetachedFromWindow..." + config.getBackgroundPath());
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Clearing the tag makes any later onAdReady for this holder fail isViewBoundTo.
        adContainer.setTag(null);
        adContainer.removeAllViews();
        if (adView != null) {
            adView.setListener(null);
            // Detaches the entry from this holder and marks it recycled before the reference is
            // dropped.
            adView.setViewRecycled(true);
            adView = null;
        }
        AdViewCache.getInstance().removeCallback(this.adLoadCallback);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        if (data instanceof ReaderDisplayConfig) {
            this.adItem = (ReaderDisplayConfig) data;
            // Hidden again on each bind; onAdReady makes it visible only once an ad is attached.
            itemView.setVisibility(View.GONE);
            // Tag is set before fillAdView so the ready check has the new item to match against.
            adContainer.setTag(adItem);
            adContainer.removeAllViews();
            adView = null;
            fillAdView(itemView, adContainer, position);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

}
