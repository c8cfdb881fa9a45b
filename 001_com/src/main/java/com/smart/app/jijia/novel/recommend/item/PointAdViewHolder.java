/*
 * Shows one point ad inside a list row and keeps the row hidden until an ad view is ready. bind
 * tags the ad container with the bound ReaderDisplayConfig and asks PointAdViewCache for a view.
 * The callback attaches that view only while the tag still holds the config it was requested for,
 * and drops it otherwise. The holder keeps the shown entry in adResult and hands it back to the
 * cache on recycle, so a later bind to the same config can get it again. Closing the ad removes it
 * from the cache instead, and load failures go to the listener set through setAdListener.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.ad.PointAdViewCache;
import com.smart.app.jijia.novel.entity.ReaderDisplayConfig;

public class PointAdViewHolder extends BaseViewHolder {
    private FrameLayout adContainer;
    /**
     * The entry now on screen, or null. onViewRecycled returns it to the cache, and onAdClose
     * clears it.
     */
    private PointAdViewCache.CacheEntry adResult;
    private ReaderDisplayConfig adInfo;
    private OnLoadFailedListener loadFailedListener;

    /**
     * The row starts GONE and becomes visible only once an ad view is attached, so an empty slot
     * takes no space in the list.
     */
    public PointAdViewHolder(Context context, @NonNull View itemView, int type) {
        super(context, itemView);
        adContainer = itemView.findViewById(R.id.cards_item_adplace_container);
        this.type = type;
        itemView.setVisibility(View.GONE);
    }

    /**
     * position is used only for logging. The cache keys are the fixed position id, the config's
     * background path and the config itself, the same three keys that addViewCache and
     * removeViewCache use.
     */
    private void fillAdView(View whole, FrameLayout adPlaceContainer, int position) {
        DebugLogUtil.debug("PointAdViewHolder", "fillADView " + position);
        final ReaderDisplayConfig requested = adInfo;
        PointAdViewCache.getInstance().getAdView(context, "YOUR_POINT_AD_POSITION_ID", adInfo.getBackgroundPath(), adInfo, new PointAdViewCache.ViewCacheCallback() {
            @Override
            public void onAdReady(PointAdViewCache.CacheEntry entry) {
                // The config captured at request time is compared with the one bound now, so a
                // result for an earlier binding is dropped. After onViewRecycled clears the tag, a
                // late result is dropped.
                boolean isBind = isBoundTo(adPlaceContainer, requested);
                DebugLogUtil.debug("PointAdViewHolder", "onLoadSuccess isBind:" + isBind + ", isEmpty: ");
                if (isBind) {
                    if (entry != null && entry.getAdView() != null) {
                        DebugLogUtil.debug("PointAdViewHolder", "onLoadSuccess success");
                        adResult = entry;
                        // A View may have only one parent, and addView throws if it already has
                        // one. A cached ad view can still sit in the container of an earlier row,
                        // so it is detached first.
                        removeFromParent(entry.getAdView());
                        adPlaceContainer.addView(entry.getAdView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        adPlaceContainer.setVisibility(View.VISIBLE);
                        whole.setVisibility(View.VISIBLE);
                    } else {
                        // A ready callback without a usable view counts as a failure: the listener
                        // is told and the row stays hidden.
                        DebugLogUtil.debug("PointAdViewHolder", "onLoadSuccess loadfailed:");
                        if (loadFailedListener != null) {
                            // adInfo is the same object as requested here, because isBind has just
                            // matched the tag against it.
                            loadFailedListener.onLoadFailed(adInfo);
                        }
                        whole.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAdClose() {
                DebugLogUtil.debug("PointAdViewHolder", "onAdClosed");
                adPlaceContainer.setVisibility(View.GONE);
                whole.setVisibility(View.GONE);
                // The cache entry is dropped and adResult is cleared together, so onViewRecycled
                // cannot put a closed ad back into the cache.
                PointAdViewCache.getInstance().removeViewCache("YOUR_POINT_AD_POSITION_ID", adInfo.getBackgroundPath(), adInfo);
                adResult = null;
            }
        });
    }

    /**
     * Compares by identity, not equals, so an equal but distinct config from a later bind does not
     * match. A null config never matches.
     */
    private boolean isBoundTo(View view, ReaderDisplayConfig config) {
        Object object = view.getTag();
        return config != null && object == config;
    }

    private static void removeFromParent(View view) {
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null && viewGroup.indexOfChild(view) != -1) {
            viewGroup.removeView(view);
        }
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        if (data instanceof ReaderDisplayConfig) {
            DebugLogUtil.debug("PointAdViewHolder", "onViewAttachedToWindow..." + ((ReaderDisplayConfig) data).getBackgroundPath());
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        if (data instanceof ReaderDisplayConfig) {
            DebugLogUtil.debug("PointAdViewHolder", "onViewDetachedFromWindow..." + ((ReaderDisplayConfig) data).getBackgroundPath());

        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        DebugLogUtil.debug("PointAdViewHolder", "onViewRecycled..." + ((ReaderDisplayConfig) data).getBackgroundPath());

        itemView.setVisibility(View.GONE);
        adContainer.setTag(null);
        // Detaches the ad view before it goes back to the cache, so the next container can add it
        // without first removing it.
        adContainer.removeAllViews();
        if (adResult != null) {
            // Stored under the same keys fillAdView requests with, so a later bind to this config
            // receives the entry through getAdView.
            PointAdViewCache.getInstance().addViewCache("YOUR_POINT_AD_POSITION_ID", adInfo.getBackgroundPath(), adInfo, adResult);
            adResult = null;
        }
    }

    @Override
    public void bind(Object item, int position) {
        super.bind(item, position);
        if (item instanceof ReaderDisplayConfig) {
            adInfo = (ReaderDisplayConfig) item;
            itemView.setVisibility(View.GONE);
            // The tag is set before the request starts, so the check in onAdReady sees this
            // binding whenever the result arrives.
            adContainer.setTag(adInfo);
            // Removes any ad left from the previous binding before the new request.
            adContainer.removeAllViews();
            fillAdView(itemView, adContainer, position);
        } else {
            // Items of any other type leave the row hidden and start no request.
            itemView.setVisibility(View.GONE);
        }
    }


    @Override
    public void setAdListener(OnLoadFailedListener adListener) {
        super.setAdListener(adListener);
        // Kept here so that onAdReady can report failures; the base class also receives the
        // listener.
        loadFailedListener = adListener;
    }

    public interface OnLoadFailedListener {
        void onLoadFailed(ReaderDisplayConfig config);
    }
}
