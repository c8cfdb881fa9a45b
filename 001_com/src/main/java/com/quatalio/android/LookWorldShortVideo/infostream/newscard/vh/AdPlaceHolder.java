/*
 * Renders an ad slot in the feed. On bind it asks the page's ad view cache for the ad of the bound
 * NewsCardItemAd. The cache answers through one of two callbacks. An ad SDK view is added to a
 * container. A native ad bean is drawn by an embedded LeftImgRightTxtHolder, which uses a reduced
 * page config. Each callback accepts the ad only while that slot is still bound here. Recycling,
 * or removal requested by the ad view, hides both forms, empties the container, returns the ad to
 * the cache and detaches the listener; removal also drops the item from the adapter.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.AdSdkNativeAd;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItemAd;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.WaitingAdCallBackEntry;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.BaseMultiItemAdapter;
import com.smart.system.advertisement.AdBaseView;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;

public class AdPlaceHolder extends BaseViewHolder implements AdBaseView.FeedViewOperateListener {
    /**
     * Static, so log calls in this class use this fixed tag rather than the hash-based instance
     * TAG of BaseViewHolder.
     */
    static final String TAG = "AdPlaceHolder";

    @NonNull
    private final LeftImgRightTxtHolder mLeftImgRightTxtHolder;
    /**
     * Inflated once per holder and kept hidden until a native ad bean is delivered.
     */
    private final View mNativeAdView;

    private FrameLayout mRootView;
    private FrameLayout mAdViewContainer;
    /**
     * Screen width converted by DeviceUtils.px2dp, passed to the cache as the ad width together
     * with a height of 0.
     */
    private int mAdWidth;

    @Nullable
    private AdBaseView mCurAdBaseView;

    public AdPlaceHolder(@NonNull View itemView, int viewType, @NonNull SmartInfoPage smartInfoPage, MultiChannel channel) {
        super(itemView, viewType, smartInfoPage, channel);

        // Removes the item click listener set by BaseViewHolder; clicks on SDK ads are reported
        // from the touch listener set on load instead.
        itemView.setOnClickListener(null);

        mRootView = this.itemView.findViewById(R.id.rootView);
        mAdViewContainer = itemView.findViewById(R.id.adViewContainer);
        mAdWidth = DeviceUtils.px2dp(getContext(), DataCache.getScreenWidth(getContext()));

        // Inflated without a parent and then added to the root with explicit MATCH_PARENT x
        // WRAP_CONTENT params.
        mNativeAdView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.smart_info_rv_item_left_img_right_txt, null);
        mNativeAdView.setVisibility(View.GONE);
        mRootView.addView(mNativeAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // 原生广告使用的精简版页面配置
        SmartInfoPage infoPage = new SmartInfoPage();
        // Turns off avatar, ad logo and update time and marks the page as not a favorite page, so
        // the inner holder's ComBox uses type 1; widget params are shared, so values such as
        // corner radius match the host page.
        infoPage
                .setSupportComBoxAvatar(false)
                .setFavoritePage(false)
                .setSupportComBoxAdLogo(false)
                .setSupportComBoxUpdateTime(false)
                .setSmartInfoWidgetParams(smartInfoPage.getSmartInfoWidgetParams());

        // Its BaseViewHolder constructor makes the inner holder the click listener of
        // mNativeAdView.
        mLeftImgRightTxtHolder = new LeftImgRightTxtHolder(mNativeAdView, viewType, infoPage, channel);
    }

    @Override
    public void onBindViewHolder(final NewsCardItem newsBaseBean, int position) {
        super.onBindViewHolder(newsBaseBean, position);
        DebugLogUtil.d(TAG, "onBindViewHolder " + newsBaseBean + ", position:" + position);

        final NewsCardItemAd newsAdPlace = (NewsCardItemAd) newsBaseBean;
        final ChannelBean channelInfoBean = newsAdPlace.getChannelBean();

        // The callback may run after this bind returns; each of its methods returns true only when
        // the ad was shown in this holder.
        mSmartInfoPage.getAdSdkViewCache().getAdView(getContext(), channelInfoBean, newsAdPlace.getPositionId(), newsAdPlace.getJjChannelId(), newsAdPlace.getAdId(), newsAdPlace,
                false, mAdWidth, 0, new WaitingAdCallBackEntry() {
                    @Override
                    public boolean onLoadSuccess(AdBaseView adBaseView) {
                        // Identity check rejects loads that arrive after the holder was rebound,
                        // so an ad is never attached to the wrong item.
                        if (newsAdPlace == getCurBaseNews()) {
                            DebugLogUtil.d(TAG, "onBindViewHolder AdBaseView：" + adBaseView);
                            adBaseView.setFeedViewOperateListener(AdPlaceHolder.this);
                            // The container is emptied only in handleViewRecycled, which keeps
                            // each bind down to one SDK view.
                            mAdViewContainer.addView(adBaseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            mAdViewContainer.setVisibility(View.VISIBLE);
                            mRootView.setVisibility(View.VISIBLE);
                            mCurAdBaseView = adBaseView;

                            notifyItemExposure();

                            // ACTION_UP reports an ad click, and returning false leaves the touch
                            // for the ad view's own handling.
                            adBaseView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        DebugLogUtil.d(TAG, "AdBaseView ACTION_UP");
                                        notifyItemClick(true);
                                    }
                                    return false;
                                }
                            });

                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadSuccess(AdSdkNativeAd adBean) {
                        if (newsAdPlace == getCurBaseNews()) {
                            DebugLogUtil.d(TAG, "onBindViewHolder AdSdkNativeAd：" + adBean);
                            // The bean is bound at position 0 in the inner holder, which reports
                            // through the listener passed on in setOnRvItemEventListener.
                            mLeftImgRightTxtHolder.onBindViewHolder(adBean, 0);
                            mNativeAdView.setVisibility(View.VISIBLE);
                            mRootView.setVisibility(View.VISIBLE);
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onRemoveView() {
        DebugLogUtil.d(TAG, "onRemoveView " + mBaseNews);
        NewsCardItem newsBaseBean = mBaseNews;

        if (newsBaseBean != null) {
            handleViewRecycled(newsBaseBean);

            BaseMultiItemAdapter multiItemAdapter = this.mMultiItemAdapter;
            if (multiItemAdapter != null) {
                multiItemAdapter.removeItem(mBaseNews);
            }
        }
    }

    /**
     * Hides both ad forms, empties the container and returns the item's ad to the cache, then
     * detaches this holder from the last SDK view so it gets no further operate calls.
     */
    private void handleViewRecycled(NewsCardItem newsBaseBean) {
        mRootView.setVisibility(View.GONE);

        mAdViewContainer.setVisibility(View.GONE);
        mAdViewContainer.removeAllViews();
        mSmartInfoPage.getAdSdkViewCache().recycleAdView(newsBaseBean);

        mLeftImgRightTxtHolder.onViewRecycled();
        mNativeAdView.setVisibility(View.GONE);

        if (mCurAdBaseView != null) {
            mCurAdBaseView.setFeedViewOperateListener(null);
            mCurAdBaseView = null;
        }
    }

    @Override
    protected void onViewRecycled(NewsCardItem newsBaseBean, int position) {
        super.onViewRecycled(newsBaseBean, position);
        handleViewRecycled(newsBaseBean);
    }

    @Override
    public void setOnRvItemEventListener(BaseMultiItemAdapter.OnRvItemEventListener onRvItemEventListener) {
        super.setOnRvItemEventListener(onRvItemEventListener);
        mLeftImgRightTxtHolder.setOnRvItemEventListener(onRvItemEventListener);
    }
}
