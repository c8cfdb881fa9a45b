/*
 * Shows a feed ad inside a list cell and keeps the cell hidden until an ad view arrives.
 * setNewsBean resets the cell and calls fillADView, which registers a callback entry with
 * AdViewCache. When the ad loads, the callback uses the container tag to check that the cell is
 * still bound to the same item. Only then does it insert the view, log exposure, and hook up click
 * stats and a remove listener. Detaching clears the tag, unhooks the listener and drops the
 * waiting entry; reattaching either rehooks the existing ad view or requests a new one.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItemAd;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.AdViewCache;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.WaitingAdCallBackEntry;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;

import java.util.List;

public class CardsItemAdPlaceHolder extends CardsItemBaseViewHolder {

    final String TAG = CardsItemAdPlaceHolder.class.getSimpleName() + "-" + Integer.toHexString(hashCode());
    private FrameLayout mAdPlaceContainer;
    private int mHolderWidth;
    private NewsCardItemAd mNewsCardItemAd;
    AdBaseView mAdBaseView;
    private WaitingAdCallBackEntry mWaitingAdCallBackEntry;
    private AdBaseView.FeedViewOperateListener mFeedViewOperateListener;
    /**
     * Set on detach and cleared by setNewsBean or reattach. It tells onViewAttachedToWindow that
     * the cell came back without a new bind, so the ad must be restored there.
     */
    private boolean mDetachedWithoutRebind;

    private boolean mDarkMode;

    public CardsItemAdPlaceHolder(Context context, View root, BitmapDisplayManager bitmapManager, boolean darkMode, SmartInfoPage page) {
        super(context, root, bitmapManager, darkMode, page);
        mDarkMode = darkMode;
        // Hidden from the start so that a cell without an ad takes no space.
        root.setVisibility(View.GONE);
        mAdPlaceContainer = (FrameLayout) root.findViewById(R.id.cards_item_adplace_container);
        mAdPlaceContainer.setVisibility(View.GONE);
        mAdPlaceContainer.removeAllViews();
        mType = RecyclerViewBaseAdapter.ITEM_TYPE_AD_PLACE;
        // Full screen width serves as the cell width, and fillADView subtracts the container
        // padding from it.
        mHolderWidth = DataCache.getScreenWidth(context);
    }

    @Override
    protected boolean supportLabel() {
        return false;
    }

    @Override
    public void setTitleColor(int color) {
    }

    private void fillADView(final NewsCardItemAd newsCardItemAd,
                            final MultiChannel msg,
                            final View itemView,
                            final FrameLayout adPlaceContainer,
                            final int position) {
        final String placeId = msg.getListADPlaceId();
        final String preloadKey = msg.getId();
        final int paddingLeft = adPlaceContainer.getPaddingLeft();
        final int paddingRight = adPlaceContainer.getPaddingRight();
        // Ad width in dp. For example, a 1080 px screen with 24 px padding on each side gives 1032
        // px, which is converted to dp for the AdPosition request.
        int adWidth = DeviceUtils.px2dp(mContext, mHolderWidth - paddingLeft - paddingRight);
        DebugLogUtil.d(TAG, "mHolderWidth:" + mHolderWidth + ", paddingLeft:" + paddingLeft + ", paddingRight:" + paddingRight + ", adWidth:" +adWidth);

        // The callback can fire after this holder has been rebound to another item, so it compares
        // the container tag with the item captured here.
        mWaitingAdCallBackEntry = new WaitingAdCallBackEntry(preloadKey, placeId, newsCardItemAd, AdViewCache.getActivityCtxName(mContext)){
            @Override
            public boolean onLoadSuccess(AdBaseView adView) {
                boolean isBind = isBind(adPlaceContainer, newsCardItemAd);
                DebugLogUtil.d(TAG, "onLoadSuccess isBind:" + isBind + ", " + adView + ", newsCardItemAd: " + newsCardItemAd);
                if (isBind) {
                    mAdBaseView = adView;
                    // The ad view may still sit in another container, and addView throws
                    // IllegalStateException for a child that already has a parent.
                    removeFromParent(adView);
                    adPlaceContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    adPlaceContainer.setVisibility(View.VISIBLE);
                    itemView.setVisibility(View.VISIBLE);
                    RecyclerViewAdapter adapter = getAdapter();
                    // The exposure stat counts as screen-on only if the card view is both resumed
                    // and in the foreground.
                    boolean isScreenOn = adapter.getAbsCardView().isResume() && adapter.getAbsCardView().isForeground();
                    InfoStreamStatisticsPolicy.infosCardItemExposureStatistics(mContext, msg, "1.29.2"
                            , msg.getPositionId()
                            , msg.getId(), -1, "", ""
                            , 3, msg.getListADPlaceId(), String.valueOf(newsCardItemAd.getDisplay())
                            , isScreenOn
                            , newsCardItemAd.getUseScene());
                    AdViewCache.printAllChildViews("showAdView", adView, "0");
                    // Records click stats only on ACTION_UP, and returns false so the ad view
                    // still handles the touch itself.
                    adView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    DebugLogUtil.d(TAG, "ACTION_UP");
                                    ChannelBean channelBean = msg.getFirstChannel();
                                    InfoStreamStatisticsPolicy.infosCardItemClickStatistics(mContext, msg, "1.29.2"
                                            , msg.getPositionId()
                                            , msg.getId(), channelBean.getAccessCp()
                                            , channelBean.getCpKey(), ""
                                            , 3, msg.getListADPlaceId()
                                            , String.valueOf(newsCardItemAd.getDisplay()), newsCardItemAd.getUseScene());
                                    InfoStreamManager.getInstance().setIsJumpOtherPage(msg.getPositionId(), true);
                                    break;
                            }
                            return false;
                        }
                    });
                    // Kept in a field so onViewAttachedToWindow can put the same listener back on
                    // an ad view that survived a detach.
                    mFeedViewOperateListener = new AdBaseView.FeedViewOperateListener() {
                        @Override
                        public void onRemoveView() {
                            DebugLogUtil.d(TAG, "removeView");
                            adView.setFeedViewOperateListener(null);
                            itemView.setVisibility(View.GONE);
                            adPlaceContainer.setVisibility(View.GONE);
                            adPlaceContainer.removeAllViews();
                            getAdapter().removeItem(newsCardItemAd, position);
                            AdViewCache.getInstance().releaseViewCache(msg.getId(), msg.getListADPlaceId(), newsCardItemAd);
                        }
                    };
                    adView.setFeedViewOperateListener(mFeedViewOperateListener);
                    return true;
                }
                return false;
            }
        };
        // The result comes back through mWaitingAdCallBackEntry's onLoadSuccess rather than a
        // return value.
        AdViewCache.getInstance().getAdView(mContext, msg.getPositionId(), msg.getId(), msg.getListADPlaceId(), newsCardItemAd, mDarkMode
                , new AdPosition.Builder().setWidth(adWidth).setHeight(0).build()
                , mWaitingAdCallBackEntry);
    }

    /**
     * Uses reference equality, so only the exact bound bean matches. A null bean always gives
     * false, even when the tag is also null.
     */
    final boolean isBind(View view, InfoStreamNewsBean newsBean) {
        Object tag = view.getTag();
        return tag == newsBean && newsBean != null;
    }

    /**
     * Does nothing when the view has no parent or is not among its parent's children.
     */
    static void removeFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            if (index != -1) {
                parent.removeView(view);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow() {
        // the tag marks the item the container is bound to, checked by isBind
        DebugLogUtil.d(TAG, "onViewAttachedToWindow mAdPlaceContainer:" + mAdPlaceContainer.hashCode());
        // Restoring the tag lets a pending or future onLoadSuccess pass isBind again.
        mAdPlaceContainer.setTag(mNewsCardItemAd);
        // Runs only when a detach was not followed by a new setNewsBean.
        if (mDetachedWithoutRebind && mNewsCardItemAd != null) {
            mDetachedWithoutRebind = false;
            // Reuses the earlier ad view if it is still the first child and a listener exists;
            // otherwise a fresh ad request is made.
            if (mAdPlaceContainer.getChildCount() > 0 && mAdPlaceContainer.getChildAt(0) instanceof AdBaseView
                    && mFeedViewOperateListener != null) {
                mAdBaseView = (AdBaseView) mAdPlaceContainer.getChildAt(0);
                mAdBaseView.setFeedViewOperateListener(mFeedViewOperateListener);
            } else {
                fillADView(mNewsCardItemAd, mMultiChannel, itemView, mAdPlaceContainer, mPosition);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        DebugLogUtil.d(TAG, "onViewDetachedFromWindow mAdPlaceContainer:" + mAdPlaceContainer.hashCode());
        // With the tag cleared, any late onLoadSuccess fails isBind, so no ad is inserted into a
        // detached cell.
        mAdPlaceContainer.setTag(null);
        if (mAdBaseView != null) {
            mAdBaseView.setFeedViewOperateListener(null);
            mAdBaseView = null;
        }
        // Drops this holder's pending request from the cache's waiting queue.
        AdViewCache.getInstance().removeWaitingAdViewQueue(mWaitingAdCallBackEntry);
        mDetachedWithoutRebind = true;
    }

    @Override
    public void setNewsBean(NewsCardItem bean, int position) {
        // The cast throws ClassCastException if any other NewsCardItem type is bound to this
        // holder.
        mNewsCardItemAd = (NewsCardItemAd) bean;
        mDetachedWithoutRebind = false;
        // The old listener belonged to the previous item's ad, so it is cleared before a new
        // request.
        mFeedViewOperateListener = null;
        itemView.setVisibility(View.GONE);
        // The tag must be set before fillADView so that the callback's isBind check matches this
        // item.
        mAdPlaceContainer.setTag(mNewsCardItemAd);
        mAdPlaceContainer.setVisibility(View.GONE);
        mAdPlaceContainer.removeAllViews();
        mAdBaseView = null;
        fillADView(mNewsCardItemAd, mMultiChannel, itemView, mAdPlaceContainer, mPosition);
    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> bitmapList) {
    }
}
