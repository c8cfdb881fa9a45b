/*
 * Binds one video card in the info-stream list and acts as the listener for its SmartVideoView
 * player. initWidgetWithData lays out the title and padding for the channel's video layout style
 * and decides whether the video plays inline ("direct play") or opens a detail page. When playback
 * really starts, a bottom ad is scheduled under the player according to the configured insert rule
 * and delay; it is filled with a height-and-alpha animation, shaken periodically and reloaded, and
 * it is removed again on pause, completion or recycling. Pausing or completing non-ad content
 * loads an interstitial ad into the SmartVideoViewAdPlace overlay. The bound bean is kept in
 * mInfoStreamNewsBean and also as the player's tag, and every asynchronous ad callback checks that
 * tag through isBind so a recycled holder does not show an ad for stale data.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.AdSdKWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.MacroReplaceBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.ClickableTipsUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.DarkModeHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FullscreenTipsUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemVideoHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.IVideoViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamPresenterImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.MonitorReportManager;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.SmartVideoViewAdPlace;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.SmartInfoRecyclerView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.VideoBottomAdFrameLayout;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.DataMap;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.StatsAgent;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.OnCustomClickListener;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ImageViewWrapper;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.commonlib.ViewUtils;
import com.smart.system.videoplayer.OnSmartVideoEventListener;
import com.smart.system.videoplayer.SmartAbsVideoView;
import com.smart.system.videoplayer.SmartDataSource;
import com.smart.system.videoplayer.SmartVideoUtils;
import com.smart.system.videoplayer.SmartVideoView;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The holder is both the player's event listener and the callback of the interstitial ad place, so
 * player taps, pauses, completions and resets all arrive here.
 */
public class CpuVideoViewHolder extends AbsCpuViewHolder implements
        OnSmartVideoEventListener,
        IVideoViewHolder,
        SmartVideoViewAdPlace.Callback {

    /**
     * Length in milliseconds of both the bottom ad show animation in fillBottomAd and the hide
     * animation in removeBottomAd.
     */
    public static final int BOTTOM_AD_ANIM_DURATION = 340;
    /**
     * The bottom ad currently attached, or null when none. removeBottomAd clears it before
     * animating, so a second removal only runs its end action.
     */
    private AdBaseView mBottomAdView;

    /**
     * Holds the bottom ad view; its height is animated up from 0 on show and down to 0 on removal,
     * and it is GONE when empty.
     */
    private VideoBottomAdFrameLayout mBottomAdParent;

    private final SmartVideoView mSmartVideoView;
    /**
     * Wraps the player's thumbnail ImageView so the shared bitmap loader can fill the cover image
     * at a fixed size.
     */
    private ImageViewWrapper mImageViewWrapper;
    /**
     * 是否直接在列表中播放视频
     */
    private boolean mDirectPlay;
    /**
     * True when the bound item is itself an ad; ads get no fullscreen support, no related videos
     * and no item-click extra map.
     */
    private boolean mIsAd;

    /**
     * Side and vertical padding read once from dimension resources and reused for every layout
     * style.
     */
    private final int mPaddingStartOrEnd;
    private final int mPaddingTopOrBottom;

    /**
     * True while a show or hide height animation runs; the periodic shake is skipped meanwhile so
     * translationX does not move the container mid-resize.
     */
    private boolean mIsShowOrHideAnimRunning = false;

    private FrameLayout mFlTitleView;
    /**
     * Identity hash of this holder, used as the key for clickable tips and in TAG.
     */
    private final int mViewHolderId;

    private String TAG;

    /**
     * 应用市场审核模式开关（审核模式下不加载底部广告和插屏广告，直接播放时点击不跳转详情页）
     */
    private boolean mIsAppMarketAuditMode = false;
    /**
     * Set in setNewsBean and mirrored as the player's tag; ad callbacks compare the two to detect
     * rebinding.
     */
    private InfoStreamNewsBean mInfoStreamNewsBean;
    /**
     * 直接播放时的插屏广告
     */
    private SmartVideoViewAdPlace mSmartVideoViewAdPlace;


    /**
     * Views are looked up once here; only the per-item state is reset on each bind.
     */
    public CpuVideoViewHolder(Context context, View itemView, BitmapDisplayManager bitmapDisplayManager,
                              boolean useHorizontalMode, SmartInfoPage smartInfoPage) {
        super(context, itemView, bitmapDisplayManager, useHorizontalMode, smartInfoPage);
        mViewHolderId = this.hashCode();
        TAG = "CpuVideoViewHolder-" + Integer.toHexString(mViewHolderId);

        mFlTitleView = itemView.findViewById(R.id.flTitle);
        mSmartVideoView = itemView.findViewById(R.id.cards_item_videoplayer);
        mBottomAdParent = itemView.findViewById(R.id.vpBottomAd);
        mSmartVideoView.setCornerRadius(mImageCornerRadius);
        // The player's heightRatio and widthRatio fields are given 9 and 16.
        mSmartVideoView.heightRatio = 9;
        mSmartVideoView.widthRatio = 16;
        mImageViewWrapper = new ImageViewWrapper(mSmartVideoView.getThumbImageView());
        ViewGroup.LayoutParams videoViewLayoutParams = mSmartVideoView.getLayoutParams();
        // Width comes from the base class's child width rather than the player's measured width,
        // since the view has not been measured yet in the constructor.
        int videoViewWidth = mLayoutChildsWidth;
        int videoViewHeight = videoViewLayoutParams.height;
        mImageViewWrapper.setFixdWidth(videoViewWidth);
        mImageViewWrapper.setFixdHeight(videoViewHeight);

        mSmartVideoViewAdPlace = new SmartVideoViewAdPlace(context, mSmartVideoView, this);

        Resources resources = context.getResources();
        mPaddingStartOrEnd = resources.getDimensionPixelSize(R.dimen.smart_info_card_item_paddingStartOrEnd);
        mPaddingTopOrBottom = resources.getDimensionPixelSize(R.dimen.smart_info_card_item_paddingTopOrBottom);
        // Audit mode is read once per holder, so holders built before a config change keep the old
        // value.
        mIsAppMarketAuditMode = InfoStreamManager.getInstance().getConfigResponse().getData().isAppMarketAuditMode();
    }

    @Override
    public boolean canPlayDirectly() {
        return mDirectPlay;
    }

    @Override
    public boolean hasSmartVideoViewFocus() {
        boolean result = false;
        SmartAbsVideoView currentSmartAbsVideoView = SmartVideoView.getCurrentSmartAbsVideoView();
        if (currentSmartAbsVideoView != null) {
            boolean isThisVideoPlaying = mSmartVideoView == currentSmartAbsVideoView;
            if (isThisVideoPlaying) {
                int state = currentSmartAbsVideoView.getState();
                boolean isPlaying = state != SmartAbsVideoView.STATE_AUTO_COMPLETE;
                if (isPlaying) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void initWidgetWithData(CpuNativeCardItem news, final int position) {
        super.initWidgetWithData(news, position);
        //给播放器延迟隐藏title
        boolean needDelayHideTitle = false;
        // Styles 3 and 4 lay the title over the video, so the list title is hidden and the player
        // shows the title from the data source instead.
        boolean isVideoLayoutStyle = mMultiChannel.getVideoLayoutStyle() == 4 || mMultiChannel.getVideoLayoutStyle() == 3;//叠加布局
        if (isVideoLayoutStyle) {
            titleView.setVisibility(View.GONE);
            needDelayHideTitle = true;
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        // Styles 2 and 4 run the video edge to edge: the item gets no side padding, the info boxes
        // get it instead and the player corners are square. Style 4 also sets top padding to 0,
        // because the title sits on the video.
        boolean isOneImageStyle = mMultiChannel.getVideoLayoutStyle() == 4 || mMultiChannel.getVideoLayoutStyle() == 2;
        if (isOneImageStyle) {
            //头部，标题
            itemView.setPadding(0, needDelayHideTitle ? 0 : mPaddingTopOrBottom, 0, mPaddingTopOrBottom);
            //信息盒子
            mCommonBoxView.setPadding(mPaddingStartOrEnd, 0, mPaddingStartOrEnd, 0);
            if (mComBoxTop != null) {
                mComBoxTop.setPadding(mPaddingStartOrEnd, 0, mPaddingStartOrEnd, 0);
            }
            if (mComBoxDownload != null) {
                mComBoxDownload.setPadding(mPaddingStartOrEnd, 0, mPaddingStartOrEnd, 0);
            }
            mSmartVideoView.setRoundShapeEnable(false);
            if (!needDelayHideTitle) {
                titleView.setPadding(mPaddingStartOrEnd, 0, mPaddingStartOrEnd, 0);
            }
        } else {
            //头部，标题
            itemView.setPadding(mPaddingStartOrEnd, mPaddingTopOrBottom, mPaddingStartOrEnd, mPaddingTopOrBottom);
            //信息盒子
            mCommonBoxView.setPadding(0, 0, 0, 0);
            if (mComBoxTop != null) {
                mComBoxTop.setPadding(0, 0, 0, 0);
            }
            if (mComBoxDownload != null) {
                mComBoxDownload.setPadding(0, 0, 0, 0);
            }

            // Other styles pad the whole item and keep rounded player corners, so the inner boxes
            // need no padding of their own.
            mSmartVideoView.setRoundShapeEnable(true);
        }

        final String videoUrl = news.getVUrl();
        mIsAd = news.isAd();
        //有链接，且为直播频道或审核模式时直接播
        mDirectPlay = !TextUtils.isEmpty(videoUrl) && (mMultiChannel.isDirPlayChannel() || mIsAppMarketAuditMode);
        // 审核模式下直接播放时，条目不响应点击
        itemView.setOnClickListener(mIsAppMarketAuditMode && mDirectPlay ? null : this);
        // The title hides after a delay only when the channel and the global setting both
        // auto-play, the item plays inline and the style overlays the title.
        mSmartVideoView.setDelayHideTitle(mMultiChannel.isAutoPlayVideo() && SmartInfoStream.isGlobalAutoPlay() && mDirectPlay && needDelayHideTitle);

        String thumbImageUrl;
        // Ads use the first entry of their image list as the cover; content items use the
        // thumbnail URL.
        if (mIsAd) {
            thumbImageUrl = CommonUtils.getListIndex(news.getImageUrlList(), 0);
        } else {
            thumbImageUrl = news.getThumbUrl();
        }
        //标题
        if (mIsAppMarketAuditMode) {
            titleView.setOnClickListener(null);
        } else {
            // A title tap dismisses the tips, opens the item through the adapter listener with the
            // relation flag false, and recolors the title once by marking it read.
            titleView.setOnClickListener(new OnCustomClickListener() {
                @Override
                public void onSingleClick(View v) {
                    DebugLogUtil.d(TAG, "点击标题 directPlay：" + mDirectPlay);
                    DebugLogUtil.d(TAG, "点击标题 getContentClickUrl：" + news.getContentClickUrl());
                    ClickableTipsUtils.getInstance().handleClick(mViewHolderId, true);
                    RecyclerViewBaseAdapter.OnItemClickListener onItemClickListener = CpuVideoViewHolder.this.getAdapter().getOnItemClickListener();
                    DebugLogUtil.d(TAG, "点击标题 directPlay：" + mDirectPlay + " OnItemClickListener=" + onItemClickListener);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemView, position, news, false, getItemClickExtraMap(null));
                        if (!news.isRead()) {
                            DarkModeHelper.setHolderTitleColor(mContext, CpuVideoViewHolder.this, CpuVideoViewHolder.this.mDarkMode);
                            news.setRead(true);
                        }
                    }
                }
            });
        }
        // The fullscreen button is enabled only when the widget's fullscreen style is non-zero,
        // the video plays inline and the item is not an ad.
        boolean supportFullscreen = (mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() != 0) && mDirectPlay && !mIsAd;
        mSmartVideoView.setSupportFullscreen(supportFullscreen);
        // With style 2 the fullscreen button is routed to onClick, which opens the detail page
        // instead of the player's own fullscreen.
        if (mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2) {
            mSmartVideoView.getFullscreenButton().setOnClickListener(this);
        }
        boolean supportRelation = !mIsAd;
        // The data source carries URL, title, the overlay-title flag and duration; related videos
        // are turned off for ads.
        SmartDataSource dataSource = new SmartDataSource(news.getVUrl(), news.getTitle(), needDelayHideTitle, news.getVideoDuration());
        dataSource.setSupportRelation(supportRelation);

        mSmartVideoView.setUp(dataSource);
        // The tag is set here as well so isBind matches the bean that was just bound.
        mSmartVideoView.setTag(news);
        mSmartVideoView.setOnSmartVideoEventListener(this);
        mImageViewWrapper.setImagePath(thumbImageUrl);
        setImageViews();
    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> views) {
        super.addImageViews(views);
        views.add(mImageViewWrapper);
    }

    @Override
    public boolean isVideoPlaying() {
        boolean isPlaying = false;
        SmartAbsVideoView currentSmartAbsVideoView = SmartVideoView.getCurrentSmartAbsVideoView();
        if (currentSmartAbsVideoView != null) {
            boolean isThisVideoPlaying = mSmartVideoView == currentSmartAbsVideoView;
            if (isThisVideoPlaying) {
                int state = currentSmartAbsVideoView.getState();
                isPlaying = state == SmartAbsVideoView.STATE_PLAYING || state == SmartAbsVideoView.STATE_PREPARING;
            }
        }
        return isPlaying;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        ClickableTipsUtils.getInstance().handleClick(mViewHolderId, false);
        // 列表内全屏按钮点击
        if (v == mSmartVideoView.getFullscreenButton()) {
            DebugLogUtil.d(TAG, "fullscreen Button click");
            // Only fullscreen style 2 turns the button into a detail-page entry, passing
            // "FullscreenBtn" as the click area and recording the click statistic.
            if (mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2) {
                // Records the tap and removes the tip so it is not shown again on this player.
                FullscreenTipsUtils.getInstance().setClickDateInVideoPlayer(true, false);
                mSmartVideoView.removeFullscreenTips();

                CpuNativeCardItem news = (CpuNativeCardItem) mInfoStreamNewsBean;
                final RecyclerViewBaseAdapter.OnItemClickListener onItemClickListener = CpuVideoViewHolder.this.getAdapter().getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(itemView, mPosition, news, false, getItemClickExtraMap("FullscreenBtn"));
                }
                InfoStreamStatisticsPolicy.list_full_btn_click(
                        2, mMultiChannel.getPositionId(), mMultiChannel.getId());
            }
        }
    }

    /**
     * 获取itemClick回调的外部参数，包括主线和广告
     */
    @Override
    protected Map<String, Object> getItemClickExtraMap(String itemClickArea) {
        Map<String, Object> extra = null;
        if (!mIsAd) {
            if (mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2) {
                extra = new HashMap<>();
                extra.put("DetailFullscreen", true);
                extra.put("ItemClickArea",
                        itemClickArea != null ? itemClickArea : "Others");
            }
        }
        return extra;
    }

    /**
     * Called when the user starts the player. Without direct play it performs the item click and
     * returns true. With direct play it records statistics, the click monitor and history,
     * dismisses tips, may show the fullscreen tip, and returns false.
     */
    public boolean onClickStart() {
        DebugLogUtil.d(TAG, "onClickStart mDirectPlay:" + mDirectPlay);
        if (!mDirectPlay) {
            itemView.performClick();
            return true;
        } else {
            if (mMultiChannel != null && mInfoStreamNewsBean != null) {
                // 直接播放视频点击量统计
                StatsAgent.onEvent(mContext, "smart_info_video_direct_play", DataMap.get().append("sv", "1.29.2")
                        .append("pid", mMultiChannel.getPositionId()).append("cid", mMultiChannel.getId())
                        .append("sdkCid",  mInfoStreamNewsBean.getCpChannelId()).append("cp", mInfoStreamNewsBean.getAccessCp()));

                // Click monitor URLs are reported only when the list is non-empty and the bean has
                // not reported a click yet, with the list position and refer page "list" as macro
                // values.
                if (!mInfoStreamNewsBean.hasReportClick() && !CommonUtils.isEmpty(mInfoStreamNewsBean.getClickMonitorList())) {
                    MacroReplaceBean bean = new MacroReplaceBean()
                            .setPosition(String.valueOf(mPosition))
                            .setReferPage("list");

                    MonitorReportManager.getInstance().reportClick(mInfoStreamNewsBean, bean);
                }

                // History is written only when the config supports a history list, and never for
                // ads.
                if(SmartInfoStream.getInstance().getSmartInfoConfig().isSupportHistoryList()){
                    if (!mInfoStreamNewsBean.isAd()) {
                        DbUtils.insertOrUpdateHistory(mInfoStreamNewsBean);
                    }
                }
            }

            ClickableTipsUtils.getInstance().handleClick(mViewHolderId, false);
            // The fullscreen tip appears only for fullscreen style 2 and only when
            // FullscreenTipsUtils allows it; tapping the tip removes it and records that tap.
            if (mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2 &&
                    FullscreenTipsUtils.getInstance().allowShowInVideoPlayer()) {
                mSmartVideoView.showFullscreenTips(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSmartVideoView.removeFullscreenTips();
                        FullscreenTipsUtils.getInstance().setClickDateInVideoPlayer(false, true);
                    }
                });
            }
            return false;
        }
    }

    /**
     * A tap on a related video opens the bound bean with the relation flag set to true, and always
     * returns false.
     */
    public boolean onClickRelation() {
        DebugLogUtil.d(TAG, "onClickRelation：" + mPosition);
        RecyclerViewBaseAdapter.OnItemClickListener onItemClickListener = getAdapter().getOnItemClickListener();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this.itemView, mPosition, mInfoStreamNewsBean, true, getItemClickExtraMap(null));
        }
        return false;
    }

    /**
     * The real start of playback is the only trigger for scheduling a bottom ad.
     */
    public void onVideoPlayerRealStart() {
        DebugLogUtil.d(TAG, "onVideoPlayerRealStart mPosition:" + mPosition);
        loadBottomAdWhenVideoStart();
    }

    public void onSlowPlayStatusChanged(boolean slow) {

    }

    public void onPlayerWindowChanged(int windowMode) {

    }

    /**
     * Cancels a pending bottom-ad load, hides the current ad with animation without adjusting the
     * list scroll, and, for non-ad content outside audit mode, loads an interstitial ad for scene
     * 1.
     */
    public void onVideoPlayerPaused() {
        DebugLogUtil.d(TAG, "onVideoPlayerPaused");

        itemView.removeCallbacks(mLoadBottomAdRunnable);
        removeBottomAd(true, false);

        if (mMultiChannel != null && mInfoStreamNewsBean != null) {
            if (!mInfoStreamNewsBean.isAd() && !mIsAppMarketAuditMode) {
                loadInterstitialAd(mMultiChannel, mInfoStreamNewsBean, 1);
            }
        }
        // Content type 1 marks an ad item and 2 marks a content item in the pause statistic.
        int contentType = (mInfoStreamNewsBean != null && mInfoStreamNewsBean.isAd()) ? 1 : 2;
        InfoStreamStatisticsPolicy.statsVideoPaused(mContext, "1.29.2", mMultiChannel.getPositionId(),
                mMultiChannel.getId(), mInfoStreamNewsBean.getCpKey(), contentType);
    }

    /**
     * Like a pause, it removes the bottom ad, then loads the interstitial for scene 2 and sends
     * the playing-time, completion and end-of-video reports.
     */
    public void onVideoPlayerAutoComplete(boolean isFullscreen, long playedDuration) {
        DebugLogUtil.d(TAG, String.format(Locale.getDefault(), "onVideoPlayerAutoComplete" +
                " fullscreen:%s, duration:%d", isFullscreen, playedDuration));

        itemView.removeCallbacks(mLoadBottomAdRunnable);
        removeBottomAd(true, false);

        if (mMultiChannel != null && mInfoStreamNewsBean != null) {
            if (!mInfoStreamNewsBean.isAd() && !mIsAppMarketAuditMode) {
                loadInterstitialAd(mMultiChannel, mInfoStreamNewsBean, 2);
            }
            int contentType = (mInfoStreamNewsBean != null && mInfoStreamNewsBean.isAd()) ? 1 : 2;
            InfoStreamStatisticsPolicy.videoPlayingStatistis(mContext, "1.29.2",
                    mMultiChannel.getPositionId(), mMultiChannel.getId(),
                    mInfoStreamNewsBean.getAccessCp(), mInfoStreamNewsBean.getCpKey(),
                    isFullscreen, playedDuration, contentType);
            InfoStreamStatisticsPolicy.statsVideoComplete(mContext, "1.29.2",
                    mMultiChannel.getPositionId(), mMultiChannel.getId(), mInfoStreamNewsBean.getCpKey(),
                    contentType);

            // The key passed to the completion notice is the hexadecimal identity hash of the
            // bean, so two equal beans still get distinct keys.
            CardsItemVideoHolder.notifyVideoPlayComplete(mSmartInfoPage.getSmartInfoWidgetParams(),
                    Integer.toHexString(System.identityHashCode(mInfoStreamNewsBean)),
                    playedDuration, mSmartVideoView.getRealPlayDuration());

            // The video-end monitor fires only once per bean and only when URLs exist; completion
            // sends video state "0" while a reset sends "1".
            if (!mInfoStreamNewsBean.hasReportVEnd() && !CommonUtils.isEmpty(mInfoStreamNewsBean.getReportUrlsVEnd())) {
                MacroReplaceBean bean = new MacroReplaceBean()
                        .setVideoEnd(String.valueOf(playedDuration))
                        .setVideoState("0");
                MonitorReportManager.getInstance().reportVEnd(mInfoStreamNewsBean, bean);
            }
        }
    }

    /**
     * Unlike pause and completion, a reset cancels the pending bottom-ad load and removes the
     * interstitial ad, but leaves an attached bottom ad in place. It reports the played duration
     * with video state "1".
     */
    public void onVideoPlayerReset(boolean isFullscreen, long playedDuration) {
        DebugLogUtil.d(TAG, String.format(Locale.getDefault(), "onVideoPlayerReset" +
                " fullscreen:%s, duration:%d", isFullscreen, playedDuration));
        itemView.removeCallbacks(mLoadBottomAdRunnable);
        removeInterstitialAd();

        if (mMultiChannel != null && mInfoStreamNewsBean != null) {
            int contentType = (mInfoStreamNewsBean != null && mInfoStreamNewsBean.isAd()) ? 1 : 2;
            InfoStreamStatisticsPolicy.videoPlayingStatistis(mContext, "1.29.2",
                    mMultiChannel.getPositionId(), mMultiChannel.getId(),
                    mInfoStreamNewsBean.getAccessCp(), mInfoStreamNewsBean.getCpKey(),
                    isFullscreen, playedDuration, contentType);

            CardsItemVideoHolder.notifyVideoPlayComplete(mSmartInfoPage.getSmartInfoWidgetParams(),
                    Integer.toHexString(System.identityHashCode(mInfoStreamNewsBean)),
                    playedDuration, mSmartVideoView.getRealPlayDuration());

            if (!mInfoStreamNewsBean.hasReportVEnd() && !CommonUtils.isEmpty(mInfoStreamNewsBean.getReportUrlsVEnd())) {
                MacroReplaceBean bean = new MacroReplaceBean()
                        .setVideoEnd(String.valueOf(playedDuration))
                        .setVideoState("1");
                MonitorReportManager.getInstance().reportVEnd(mInfoStreamNewsBean, bean);
            }
        }
    }

    public void onProgressChanged(int progress, long currentPosition, long duration) {

    }

    /**
     * 控制面板隐藏/显示的回调
     */
    public void onControlPanelVisibilityChanged(boolean isShowing) {
        if (isShowing && mMultiChannel != null && mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle()
                == 2) {
            InfoStreamStatisticsPolicy.list_full_btn_exp(
                    2, mMultiChannel.getPositionId(), mMultiChannel.getId());
        }
    }

    /**
     * Always returns false, so back presses are not handled here.
     */
    public boolean backPress() {
        return false;
    }

    @Override
    public void showClickableTips() {
        if (!mIsAd || mDirectPlay) {
            ClickableTipsUtils.getInstance().addClickableTipsView(
                    mContext.getApplicationContext(), mViewHolderId, mFlTitleView);
        }
    }

    @Override
    public void hideClickableTips() {
        ClickableTipsUtils.getInstance().removeClickableTipsView(mViewHolderId);
    }

    @Override
    public boolean isClickableTipsShowing() {
        // True when the tips utility currently holds this holder's id.
        return ClickableTipsUtils.getInstance().equalsViewHolderId(mViewHolderId);
    }

    @Override
    public void playIfNeed() {
        DebugLogUtil.d(TAG, "playIfNeed mSmartVideoView.getState():" + mSmartVideoView.getState()
                + ", mDirectPlay:" + mDirectPlay);
        if (mDirectPlay) {
            removeInterstitialAd();
            mSmartVideoView.autoPlayIfNeed();
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        DebugLogUtil.d(TAG, "onViewRecycled");
        mSmartVideoView.setTag(null);
        SmartVideoView.releaseVideo(mSmartVideoView);

        // Both the reload and shake runnables are cancelled before the ad is removed without
        // animation, so neither fires on the next bound item.
        CommonUtils.removeCallbacks(itemView, mLoadBottomAdRunnable);
        CommonUtils.removeCallbacks(itemView, mRunnableBottomAdAnim);
        removeBottomAd(false, false);

        removeInterstitialAd();

        ClickableTipsUtils.getInstance().removeClickableTipsView(mViewHolderId);
    }

    @Override
    public void releaseVideoIfPlaying() {
        DebugLogUtil.d(TAG, "releaseVideoIfPlaying");
        // Releases the player through the static helper of SmartVideoView.
        SmartVideoView.releaseVideo(mSmartVideoView);
    }

    @Override
    public int getType() {
        return RecyclerViewBaseAdapter.ITEM_TYPE_CPU_VIDEO;
    }

    @Override
    public void onClickAdStart() {

    }

    @Override
    public void onClickAdClose() {

    }

    /**
     * 底部广告逻辑
     */
    private FnRunnable<Integer> mLoadBottomAdRunnable = new FnRunnable<Integer>() {
        @Override
        protected void call(@NonNull Integer arg) {
            loadBottomAd(mMultiChannel, mInfoStreamNewsBean, arg);
        }
    };

    /**
     * Drives the periodic shake: each run calls startBottomAdAnimator with shaking enabled, which
     * posts this runnable again.
     */
    private FnRunnable<Integer> mRunnableBottomAdAnim = new FnRunnable<Integer>() {
        @Override
        protected void call(@NonNull Integer unused) {
            startBottomAdAnimator(true);
        }
    };

    /**
     * Requests one ad sized to the player's measured width in dp, with height 0. Success is acted
     * on only while the bean is still bound: the current ad is removed with animation, the new one
     * is filled in the end action, and a reload is scheduled.
     */
    private void loadBottomAd(final MultiChannel channel, final InfoStreamNewsBean infoStreamNewsBean, final int repeatCount) {
        String adId = channel.getVideoBottomAdId();
        DebugLogUtil.d(TAG, "loadBottomAd <start>" +
                ", adId:" + adId +
                ", mBottomAdView:" + mBottomAdView +
                ", repeat:" + repeatCount);
        // A channel without a bottom ad id loads nothing and schedules no reload.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        int videoWidthPx = mSmartVideoView.getMeasuredWidth();
        AdSdKWrapper.getInstance().loadListAd(mContext, channel.getPositionId(),
                adId, 1, false,
                new AdSdKWrapper.ListAdCallback() {
                    @Override
                    public void loadAdSuccess(List<AdBaseView> reqAdNum) {
                        boolean isBind = isBind(mSmartVideoView, infoStreamNewsBean);
                        long adRepeatDelay = InfoStreamManager.getInstance().getConfig()
                                .getVBottomAdCfg().getAdRepeatDelay();
                        DebugLogUtil.d(TAG, "loadBottomAd <end>" +
                                " reqAdNum:" + reqAdNum +
                                ", isBinding:" + isBind +
                                ", repeatInterval:" + adRepeatDelay);
                        if (isBind) {
                            AdBaseView adView = CommonUtils.getListIndex(reqAdNum, 0);
                            // When the SDK returns no ad and logcat is enabled, a locally built
                            // view is shown instead.
                            if (adView == null && DebugLogUtil.isLogcatEnable()) {
                                adView = createBottomAd();
                            }
                            if (adView != null) {
                                final AdBaseView finalAdView = adView;
                                removeBottomAd(true, false, new FnRunnable<Void>() {
                                    @Override
                                    protected void call(@NonNull Void arg) {
                                        fillBottomAd(finalAdView, channel, infoStreamNewsBean, repeatCount);
                                        startBottomAdAnimator(false);
                                    }
                                });
                            }
                            // The reload is scheduled even when no ad view came back. For example,
                            // a delay of 30000 and repeat 0 posts a load with repeat 1 after 30 s,
                            // replacing any pending one.
                            if (adRepeatDelay > 0) {
                                CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(repeatCount + 1), adRepeatDelay);
                            }
                        }
                    }

                    @Override
                    public void removeView(AdBaseView presenter) {
                        // When the SDK asks to remove its view, the container is hidden with
                        // animation.
                        removeBottomAd(true, false);
                    }
                },
                new AdPosition.Builder().setWidth(DeviceUtils.px2dp(mContext, videoWidthPx)).setHeight(0).build());
    }

    /**
     * Compares by identity, so an equal but different bean does not match, and a null bean never
     * counts as bound.
     */
    private static boolean isBind(View view, InfoStreamNewsBean newsBean) {
        Object tagNewsBean = view.getTag();
        return tagNewsBean == newsBean && newsBean != null;
    }

    /**
     * Builds a white AdBaseView holding a centered TextView with 100 px top and bottom padding;
     * used only when logcat is enabled and no ad was returned.
     */
    private AdBaseView createBottomAd() {

        AdBaseView bannerAdView = new AdBaseView(mContext);

        bannerAdView.setBackgroundColor(0xFFffffff);
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setText("这是一个广告");
        textView.setPadding(0, 100, 0, 100);
        bannerAdView.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return bannerAdView;
    }

    /**
     * Adds the ad inside the invisible, transparent container and waits for its layout. Every
     * layout with positive height restarts a 500 ms debounce, after which the container height
     * animates from 0 to the larger of 93 dp and the ad height. For example, a 60 dp ad animates
     * to 93 dp.
     */
    private void fillBottomAd(@NonNull final AdBaseView adView, final MultiChannel channel,
                              final InfoStreamNewsBean infoStreamNewsBean, final int repeatCount) {
        final int minHeight = DeviceUtils.dp2px(mContext, 93);

        // A one-element array lets the animation runnable, created first, remove the layout
        // listener that is created after it.
        final View.OnLayoutChangeListener[] listenerWrapper = new View.OnLayoutChangeListener[1];
        final FnRunnable<Integer> runnableAnim = new FnRunnable<Integer>() {
            @Override
            protected void call(@NonNull Integer videoItem) {
                DebugLogUtil.d(TAG, "fillBottomAd FnRunnable height:" + videoItem);
                // Removing the listener when the animation runs keeps later layouts of the ad from
                // starting another show animation.
                adView.removeOnLayoutChangeListener(listenerWrapper[0]);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, videoItem);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int videoItemNewHeight = (Integer) animation.getAnimatedValue();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                                mBottomAdParent.getLayoutParams();
                        params.height = videoItemNewHeight;
                        mBottomAdParent.setLayoutParams(params);
                        mBottomAdParent.setAlpha(animation.getAnimatedFraction());
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end the height goes back to WRAP_CONTENT so later size changes of
                        // the ad are not clipped to the animated value.
                        ViewGroup.LayoutParams params = mBottomAdParent.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mBottomAdParent.setLayoutParams(params);

                        mIsShowOrHideAnimRunning = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mIsShowOrHideAnimRunning = true;
                        mBottomAdParent.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                                adView.getLayoutParams();
                        // The ad's top margin is reset to 0 when the animation starts, undoing the
                        // negative margin set before it was added.
                        params.topMargin = 0;
                        adView.setLayoutParams(params);
                    }
                });
                valueAnimator.setDuration(BOTTOM_AD_ANIM_DURATION);
                valueAnimator.start();
            }
        };
        adView.addOnLayoutChangeListener(listenerWrapper[0] = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                DebugLogUtil.d(TAG, "fillBottomAd onLayoutChange" +
                        " height:" + height);
                if (height > 0) {
                    int videoItemHeight = Math.max(minHeight, height);
                    mBottomAdParent.removeCallbacks(runnableAnim);
                    mBottomAdParent.postDelayed(runnableAnim.setArg(videoItemHeight), 500);
                }
            }
        });

        // The container stays INVISIBLE rather than GONE, so the ad still gets laid out and the
        // layout listener sees its height.
        mBottomAdParent.setVisibility(View.INVISIBLE);
        adView.setShowedOnScreen(true);
        mBottomAdView = adView;
        mBottomAdParent.removeAllViews();
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The ad is added with a top margin of minus 200 dp; the show animation resets it to 0.
        layoutParams.topMargin = -DeviceUtils.dp2px(mContext, 200);
        mBottomAdParent.addView(adView, layoutParams);

        mBottomAdParent.setAlpha(0f);


        // 视频底部广告曝光统计
        StatsAgent.onEvent(mContext, "smart_info_video_bottom_ad_impression",
                DataMap.get().append("sv", "1.29.2")
                        .append("pid", channel.getPositionId())
                        .append("cid", channel.getId())
                        .append("adId", channel.getVideoBottomAdId())
                        .append("repeatCount", repeatCount));

        // Records the position of this ad per channel id; loadBottomAdWhenVideoStart measures the
        // spacing of the next ad from it.
        InfoStreamPresenterImpl.LAST_BOTTOM_AD_POSITION.put(channel.getId(), mPosition);
    }


    /**
     * Destroys a leftover first child if it is an AdBaseView, then empties and hides the
     * container. It does nothing when the container is already empty.
     */
    private void resetVpBottomAd() {
        if (mBottomAdParent.getChildCount() > 0) {
            View adView = mBottomAdParent.getChildAt(0);
            if (adView instanceof AdBaseView) {
                ((AdBaseView) adView).onDestroy();
            }
            mBottomAdParent.removeAllViews();
            mBottomAdParent.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeBottomAd(boolean anim, boolean holdRvPosition) {
        removeBottomAd(anim, holdRvPosition, null);
    }

    /**
     * Cancels the pending shake first. With no current ad, endAction runs at once so callers can
     * always chain on it.
     */
    private void removeBottomAd(boolean anim, final boolean holdRvPosition, @Nullable final FnRunnable<Void> endAction) {
        CommonUtils.removeCallbacks(itemView, mRunnableBottomAdAnim);

        final AdBaseView adView = mBottomAdView;
        if (adView == null) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        mBottomAdView = null;
        final SmartInfoRecyclerView rv = (SmartInfoRecyclerView) mAdapter.getRecyclerView();
        DebugLogUtil.d(TAG, "removeBottomAd withAnim:" + anim + ", holdRvPosition:" + holdRvPosition);
        // While animating, list touch is disabled and scrolling is marked passive. Both are
        // restored in onAnimationEnd, so the ad is destroyed only after the collapse finishes.
        if (anim) {
            rv.setDisableTouch("removeBottomAd", true);
            rv.setScrollingPassive(true);
            final int fromHeight = mBottomAdParent.getMeasuredHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int last = fromHeight;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int newHeight = (Integer) animation.getAnimatedValue();
                    float progress = animation.getAnimatedFraction();
                    ViewGroup.LayoutParams params = mBottomAdParent.getLayoutParams();
                    params.height = newHeight;
                    mBottomAdParent.setLayoutParams(params);
                    mBottomAdParent.setAlpha(1f - progress);

                    // With holdRvPosition the list scrolls by each frame's height change. For
                    // example, going from 300 to 280 px gives dy of minus 20, passed to
                    // doScrollByPassive.
                    if (holdRvPosition) {
                        int dy = newHeight - last;
                        last = newHeight;
                        rv.doScrollByPassive(0, dy);
                        DebugLogUtil.d(TAG, "removeBottomAd d:" + dy);
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomAdParent.removeAllViews();
                    mBottomAdParent.setVisibility(View.GONE);
                    adView.onDestroy();

                    rv.setDisableTouch("removeBottomAd", false);
                    rv.setScrollingPassive(false);

                    mIsShowOrHideAnimRunning = false;
                    if (endAction != null) {
                        endAction.run();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mIsShowOrHideAnimRunning = true;
                }
            });
            valueAnimator.setDuration(BOTTOM_AD_ANIM_DURATION);
            valueAnimator.start();
        } else {
            // Without animation, the ad is destroyed and endAction runs synchronously.
            mBottomAdParent.removeAllViews();
            mBottomAdParent.setVisibility(View.GONE);
            adView.onDestroy();
            if (endAction != null) {
                endAction.run();
            }
        }
    }

    /**
     * Does nothing when the configured interval is zero or less, or when no ad is attached. With
     * postDelay true and no height animation running, it shakes the container sideways by 3 dp.
     * Either way it posts the next shake after the interval.
     */
    private void startBottomAdAnimator(boolean postDelay) {
        long animInterval = InfoStreamManager.getInstance().getConfig().getVBottomAdCfg().getAdShakeInterval();
        DebugLogUtil.d(TAG, "startBottomAdAnimator" +
                " immediately:" + postDelay +
                ", animInterval:" + animInterval +
                ", mBottomAdView:" + mBottomAdView);
        if (animInterval > 0 && mBottomAdView != null) {
            if (postDelay && !mIsShowOrHideAnimRunning) {
                final VideoBottomAdFrameLayout view = mBottomAdParent;
                int dx = ViewUtils.dp2px(getContext(), 3);
                // The keyframes 0, -3dp, 0, 3dp, 0 take 200 ms. A repeat count of 2 plays them
                // three times, 600 ms in total.
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", 0, -dx, 0, dx, 0)
                        .setDuration(200);
                anim.setRepeatCount(2);
                anim.setRepeatMode(ValueAnimator.RESTART);
                anim.start();
            }
            CommonUtils.removeAndPostDelayed(itemView, mRunnableBottomAdAnim, animInterval);
        }
    }

    /**
     * 加载插屏广告
     */
    private void loadInterstitialAd(final MultiChannel channel, final InfoStreamNewsBean infoStreamNewsBean, final int adScene) {
        String adId = channel.getInterstitialADPlaceId();
        DebugLogUtil.d(TAG, "loadInterstitialAd <start>" +
                " scene:" + adScene +
                ", adId:" + adId);
        // A channel without an interstitial place id loads nothing.
        if (!TextUtils.isEmpty(adId)) {
            Activity activity = SmartVideoUtils.scanForActivity(mContext);
            int videoWidthPx = mSmartVideoView.getMeasuredWidth();
            int videoHeightPx = mSmartVideoView.getMeasuredHeight();
            AdSdKWrapper.getInstance().loadListAd(activity, channel.getPositionId(),
                    channel.getInterstitialADPlaceId(), 1, false,
                    new AdSdKWrapper.ListAdCallback() {
                        @Override
                        public void loadAdSuccess(List<AdBaseView> reqAdNum) {
                            DebugLogUtil.d(TAG, "loadInterstitialAd <end>" +
                                    " reqAdNum:" + reqAdNum);
                            // An empty result is replaced by a locally built view only when logcat
                            // is enabled; otherwise nothing is shown.
                            if (!CommonUtils.isEmpty(reqAdNum)) {
                                fillInterstitialAd(reqAdNum.get(0), channel, infoStreamNewsBean, adScene);
                            } else if (DebugLogUtil.isLogcatEnable()) {
                                AdBaseView adView = createInterstitialAd();
                                fillInterstitialAd(adView, channel, infoStreamNewsBean, adScene);
                            }
                        }

                        @Override
                        public void removeView(AdBaseView presenter) {

                        }
                    },
                    new AdPosition.Builder().setWidth(DeviceUtils.px2dp(mContext, videoWidthPx))
                            .setHeight(DeviceUtils.px2dp(mContext, videoHeightPx)).build());
        }
    }

    /**
     * Builds a white, MATCH_PARENT AdBaseView with centered text, used only when logcat is enabled
     * and the SDK returned no interstitial ad.
     */
    private AdBaseView createInterstitialAd() {
        AdBaseView bannerAdView = new AdBaseView(mContext);

        bannerAdView.setBackgroundColor(0xFFffffff);
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setText("这是一个广告");
        bannerAdView.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bannerAdView.setLayoutParams(params);
        return bannerAdView;
    }

    /**
     * Skips ads whose bean is no longer bound. Exposure is recorded only when the ad place accepts
     * the view.
     */
    private void fillInterstitialAd(@NonNull AdBaseView adView, MultiChannel channel,
                                    InfoStreamNewsBean infoStreamNewsBean, int adScene) {
        boolean isBind = isBind(mSmartVideoView, infoStreamNewsBean);
        DebugLogUtil.d(TAG, "fillInterstitialAd isBind:" + isBind);
        if (isBind) {
            boolean addViewRet = mSmartVideoViewAdPlace.addAdPlace(adView, adScene);
            DebugLogUtil.d(TAG, "fillInterstitialAd add view ret:" + addViewRet);
            if (addViewRet) {
                adView.setShowedOnScreen(true);
                StatsAgent.onEvent(mContext, "info_video_interstitial_ad_exp", DataMap.get().append("sv", "1.29.2")
                        .append("pid", channel.getPositionId())
                        .append("cid", channel.getId())
                        .append("adScene", adScene)
                        .append("adId", channel.getInterstitialADPlaceId()));
            }
        }
    }

    /**
     * Removes the overlay only when the ad place currently holds a view.
     */
    private void removeInterstitialAd() {
        if (mSmartVideoViewAdPlace.getAdBaseView() != null) {
            mSmartVideoViewAdPlace.removeAdPlace();
        }
    }

    //绑定数据，并清理复用前残留的底部广告
    @Override
    public void setNewsBean(NewsCardItem item, int position) {
        super.setNewsBean(item, position);
        InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) item;
        mInfoStreamNewsBean = infoStreamNewsBean;
        mSmartVideoView.setTag(infoStreamNewsBean);

        super.setNewsBean(item, position);
        resetVpBottomAd();
    }

    @Override
    public void setViewTextSize(SmartInfoWidgetParams smartInfoWidgetParams) {
        super.setViewTextSize(smartInfoWidgetParams);
        //调整文字的大小
        if (smartInfoWidgetParams.getTextSizeTitle() != -1) {
           mSmartVideoView.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, smartInfoWidgetParams.getTextSizeTitle());
        }
    }

    /**
     * Skipped when the channel has no bottom ad id, the item is an ad, it is the first row, or
     * audit mode is on. Rule 0 always loads after the first-show delay. A positive rule loads when
     * no earlier ad exists in this channel, when it was at this same position, or when enough
     * content videos lie between. A negative rule never loads.
     */
    private void loadBottomAdWhenVideoStart() {
        if (TextUtils.isEmpty(mMultiChannel.getVideoBottomAdId())
                || mInfoStreamNewsBean.isAd()
                || mPosition == 0
                || mIsAppMarketAuditMode) {
            return;
        }

        itemView.removeCallbacks(mLoadBottomAdRunnable);

        int insertRule = InfoStreamManager.getInstance().getConfigResponse().getData()
                .getVBottomAdCfg().getAdInsertRule();
        long delay = InfoStreamManager.getInstance().getConfigResponse().getData()
                .getVBottomAdCfg().getAdFirstShowDelay();
        Integer lastPosition = InfoStreamPresenterImpl.LAST_BOTTOM_AD_POSITION.get(mMultiChannel.getId());
        DebugLogUtil.d(TAG, "loadBottomAdWhenVideoStart"
                + " lastPosition:" + lastPosition
                + ", mPosition:" + mPosition
                + ", insertRule:" + insertRule);

        if (insertRule == 0) {
            CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(0), delay);
        } else if (insertRule > 0) {
            if (lastPosition == null) {
                CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(0), delay);
            } else if (lastPosition == mPosition) {
                CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(0), delay);
            } else {
                // 统计两次底部广告位置之间的非广告条目数，达到规则数量才加载
                int count = 0;
                List<NewsCardItem> data = mAdapter.getData();
                boolean shouldLoad = false;
                int start = Math.min(mPosition, lastPosition);
                int end = Math.max(mPosition, lastPosition);
                if (!CommonUtils.isEmpty(data)) {
                    for (int i = start + 1; i < end; i++) {
                        NewsCardItem item = CommonUtils.getListIndex(data, i);
                        if (item instanceof InfoStreamNewsBean) {
                            InfoStreamNewsBean newsBean = (InfoStreamNewsBean) item;
                            if ((newsBean.getDisplay() == RecyclerViewBaseAdapter.ITEM_TYPE_CPU_VIDEO
                                    || newsBean.getDisplay() == RecyclerViewBaseAdapter.ITEM_TYPE_VIDEO) && !newsBean.isAd()) {
                                count++;
                            }
                        }
                        // The count is checked after every index, matching or not, so a short gap
                        // with too few video items leaves shouldLoad false and posts nothing.
                        if (count >= insertRule) {
                            shouldLoad = true;
                            break;
                        }
                    }
                }
                DebugLogUtil.d(TAG, "loadBottomAdWhenVideoStart"
                        + " lastPosition:" + lastPosition
                        + ", mPosition:" + mPosition
                        + ", insertRule:" + insertRule
                        + ", count:" + count
                        + ", start:" + start
                        + ", end:" + end
                );
                if (shouldLoad) {
                    CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(0), delay);
                }
            }
        }
    }
}
