/*
 * A list view holder that shows a feed ad on the bookshelf, keeping the row hidden until an ad is
 * ready. bind tags the container with the bound ReaderDisplayConfig, clears old content, registers
 * a listener with AdViewCache keyed by the config's font name and background path, and then
 * requests an ad. When an ad arrives, the listener places it only if the container's tag is still
 * that same config. onViewRecycled clears the tag, views and listener so late ads are refused.
 */
package com.smart.app.jijia.novel.bookshelf;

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
import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;

public class BookShelfAdViewHolder extends BaseViewHolder {

    private FrameLayout container;
    /**
     * The config this holder is currently bound to; the holder's callbacks compare against it and
     * use it as the cache key.
     */
    private ReaderDisplayConfig adItem;
    private AdViewCache.CacheEntry adView;
    /**
     * Kept so the same listener can be unregistered on rebind and on recycle.
     */
    private AdViewCache.FeedAdListener loadCallback;

    public BookShelfAdViewHolder(Context context, @NonNull View itemView, int type) {
        super(context, itemView);

        container = itemView.findViewById(R.id.cards_item_adplace_container);
        this.type = type;

        // Stays hidden until an ad view is actually placed.
        itemView.setVisibility(View.GONE);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        if (data instanceof ReaderDisplayConfig) {
            adItem = (ReaderDisplayConfig) data;
            itemView.setVisibility(View.GONE);

            // The tag is the identity isBoundTo compares, and it is set before the request so a
            // callback for an older binding cannot match.
            container.setTag(adItem);
            container.removeAllViews();
            adView = null;
            View rootView = itemView;
            fillAdView(rootView, container, position);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    private void fillAdView(View root, FrameLayout adContainer, int position) {
        DebugLogUtil.debug("BookShelfAdViewHolder", "fillADView " + position + adItem.getBackgroundPath());
        Context context = this.context;
        // Drops the previous binding's listener so it cannot fill this container for an item the
        // holder no longer shows.
        AdViewCache.getInstance().removeCallback(loadCallback);
        AdViewCache.getInstance().getAdView(context, adItem.getFontName(), adItem.getBackgroundPath(), adItem, true,
                loadCallback = new AdViewCache.FeedAdListener(adItem.getFontName(), adItem.getBackgroundPath(), adItem, AdViewCache.getActivityKey(context)) {
                    @Override
                    public boolean onAdReady(AdViewCache.CacheEntry adViewItemParam) {
                        // Returns true only when the ad was placed; false means the holder has
                        // moved to another item or been recycled.
                        final boolean isBind = isBoundTo(adContainer, adItem);
                        DebugLogUtil.debug("BookShelfAdViewHolder", "onLoadSuccess isBind:" + isBind + ", " + adViewItemParam + ", newsCardItemAd: " + adItem);
                        if ((isBind)) {
                            adView = adViewItemParam;
                            // An ad view cached from an earlier row may still have a parent, and
                            // adding it to a second parent would throw.
                            BookShelfAdViewHolder.detachFromParent(adViewItemParam.getAdView());
                            adContainer.addView(adViewItemParam.getAdView(), new FrameLayout.LayoutParams(-1, -1));
                            root.setVisibility(View.VISIBLE);

                            adViewItemParam.setListener(new AdBaseView.FeedViewOperateListener() {

                                @Override
                                public void onRemoveView() {
                                    Log.d("BookShelfAdViewHolder", "removeView");
                                    adViewItemParam.setListener(null);
                                    root.setVisibility(View.GONE);
                                    adContainer.removeAllViews();

                                    // Removes the item at the position captured when this ad was
                                    // bound, then drops its cache entry.
                                    getAdapter().removeItem(adItem, position);
                                    AdViewCache.getInstance().removeViewCache(adItem.getFontName(), adItem.getBackgroundPath(), adItem);
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                });

        // Screen width in dp converted back to pixels, so the ad is requested at full screen width
        // with a height of 0.
        int widthDp = ScreenUtil.getScreenWidthDp(context);

        AdViewCache.getInstance().requestAd(context, adItem.getFontName(), adItem.getBackgroundPath(), false,
                new AdPosition.Builder()
                        .setWidth(DensityUtil.dp2px(context, widthDp))
                        .setHeight(0)
                        .build()
        );
    }

    private boolean isBoundTo(View adContainer, ReaderDisplayConfig adItem) {
        final Object bindAdLoc = adContainer.getTag();
        // Identity comparison, so only this exact config object counts as bound, and a null item
        // never matches.
        return (adItem != null && bindAdLoc == adItem);
    }

    private static void detachFromParent(View view) {
        final ViewGroup viewParent = (ViewGroup) view.getParent();
        if (viewParent != null && viewParent.indexOfChild(view) != -1) {
            viewParent.removeView(view);
        }
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();

        if (data instanceof ReaderDisplayConfig) {
            DebugLogUtil.debug("BookShelfAdViewHolder", "onViewAttachedToWindow..." + ((ReaderDisplayConfig) data).getBackgroundPath());
        }

    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();

        if (data instanceof ReaderDisplayConfig) {
            DebugLogUtil.debug("BookShelfAdViewHolder", "onViewDetachedFromWindow..." + ((ReaderDisplayConfig) data).getBackgroundPath());
        }

    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        DebugLogUtil.debug("BookShelfAdViewHolder", "onViewRecycled " + adItem.getFontName() + adItem.getBackgroundPath());

        // With the tag cleared, any pending onAdReady for this holder returns false.
        container.setTag(null);

        container.removeAllViews();

        // The listener is cleared and the entry marked recycled, so a later remove event cannot
        // hide or edit a row now reused elsewhere.
        if (adView != null) {
            adView.setListener(null);
            adView.setViewRecycled(true);
            adView = null;
        }

        AdViewCache.getInstance().removeCallback(loadCallback);
    }
}
