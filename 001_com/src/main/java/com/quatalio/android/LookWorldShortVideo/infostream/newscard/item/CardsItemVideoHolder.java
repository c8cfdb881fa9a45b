/*
 * Binds one video news card in the info-stream list and drives its inline player and the ads
 * around it. setNewsBean fills the title, padding, thumbnail, player source and optional
 * app-download bar, and decides whether the player may play in place. Player callbacks then take
 * over: a real start schedules the bottom ad, pause and auto-complete collapse it and request an
 * interstitial over the player, and reset or complete send playback statistics and monitor
 * reports. The bottom-ad reload and shake loops are runnables posted on itemView. Asynchronous ad
 * callbacks use isBind on the player's tag, so a holder that was rebound in the meantime is left
 * alone.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.AdSdKWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoEventCallback;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.appdownload.AppDownloadControlManager;
import com.quatalio.android.LookWorldShortVideo.infostream.appdownload.AppDownloadController;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FontCacheUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.download.DownloadLayout;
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
 * The IVideoViewHolder methods (playIfNeed, releaseVideoIfPlaying, hasSmartVideoViewFocus,
 * isVideoPlaying) let the list control playback, while the player reports back through the
 * OnSmartVideoEventListener callbacks implemented below.
 */
public class CardsItemVideoHolder extends CardsItemBaseViewHolder implements OnSmartVideoEventListener, SmartVideoViewAdPlace.Callback, IVideoViewHolder {
    private TextView mTvTitle;
    private SmartVideoView mSmartVideoView;
    private ImageViewWrapper mImageViewWrapper;

    private InfoStreamNewsBean mInfoStreamNewsBean;//当前view 绑定的数据源

    /**
     * True for ad and app-download items. It turns off related videos, fullscreen support and the
     * detail-fullscreen click extras, and limits clickable tips to ads that play directly.
     */
    private boolean mIsAd;
    /**
     * Recomputed on every bind. When false, a start tap on the player becomes a card click (see
     * onClickStart) and playIfNeed does nothing.
     */
    private boolean mDirectPlay;

    private DownloadLayout mDownloadLayout;
    private RelativeLayout mDownloadLayoutParent;
    private TextView mAppName;
    private AppDownloadController mController;
    /**
     * Places an interstitial ad over mSmartVideoView. This holder is its callback and removes the
     * ad before autoplay, on reset and on recycle.
     */
    private SmartVideoViewAdPlace mSmartVideoViewAdPlace;

    //应用市场审核专用模式
    private boolean mIsAppMarketAuditMode = false;

    /**
     * Each run shakes the bottom-ad slot and posts itself again through startBottomAdAnimator, so
     * the shake repeats every configured interval. It stops when removeBottomAd or onViewRecycled
     * removes it from itemView. The Integer argument is not read.
     */
    private FnRunnable<Integer> mRunnableBottomAdAnim = new FnRunnable<Integer>() {
        @Override
        protected void call(@NonNull Integer arg) {
            startBottomAdAnimator(true);
        }
    };
    /**
     * The argument is the repeat count of the bottom-ad loop: 0 for the first load, then
     * loadBottomAd reposts this runnable with repeat+1. The channel and bean are read when it
     * runs, not when it is posted.
     */
    private FnRunnable<Integer> mLoadBottomAdRunnable = new FnRunnable<Integer>() {
        @Override
        protected void call(@NonNull Integer arg) {
            loadBottomAd(mChannelBean, mInfoStreamNewsBean, arg);
        }
    };

    /**
     * The view that ClickableTipsUtils attaches the tips view to for this holder.
     */
    private FrameLayout mFlTitleView;

    /**
     * Identity hash of this holder. ClickableTipsUtils keys by it to add, test and remove this
     * holder's tips, and TAG includes it in hex so log lines from different holders can be told
     * apart.
     */
    private final int mViewHolderId;

    private String TAG;

    private MultiChannel mChannelBean;

    /**
     * The bottom ad currently placed in mBottomAdParent, or null. removeBottomAd clears it before
     * any animation, so a second removal finds null and only runs its end callback.
     */
    private AdBaseView mBottomAdView;

    /**
     * The slot under the player that holds the bottom ad; its height and alpha are animated on
     * show and hide.
     */
    private VideoBottomAdFrameLayout mBottomAdParent;

    /**
     * Horizontal card padding, applied either to the whole item or only to its inner rows,
     * depending on the channel's video layout style.
     */
    private final int mPaddingStartOrEnd;

    private final int mPaddingTopOrBottom;

    /**
     * Set while the show or hide height animation runs, so the periodic translationX shake is
     * skipped during those 340 ms.
     */
    private boolean mIsShowOrHideAnimRunning = false;

    /**
     * Looks up views, fixes the player's ratio fields at 16 wide to 9 high, and wraps its
     * thumbnail for the image loader. It reads the audit-mode flag once, so a later config change
     * does not reach holders that already exist.
     */
    public CardsItemVideoHolder(Context context, View rootView, BitmapDisplayManager imageLoader,
                                boolean headerFooterEnabled, SmartInfoPage smartInfoPage) {
        super(context, rootView, imageLoader, headerFooterEnabled, smartInfoPage);

        mViewHolderId = hashCode();
        TAG = "CardsItemVideoHolder-" + Integer.toHexString(mViewHolderId);

        mFlTitleView = rootView.findViewById(R.id.flTitle);
        mTvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        mSmartVideoView = (SmartVideoView) rootView.findViewById(R.id.cards_item_videoplayer);
        mBottomAdParent = rootView.findViewById(R.id.vpBottomAd);
        mSmartVideoView.setCornerRadius(mImageCornerRadius);
        mSmartVideoView.heightRatio = 9;
        mSmartVideoView.widthRatio = 16;
        mImageViewWrapper = new ImageViewWrapper(mSmartVideoView.getThumbImageView());
        mType = RecyclerViewBaseAdapter.ITEM_TYPE_VIDEO;
        mDownloadLayoutParent = (RelativeLayout) rootView.findViewById(R.id.cards_video_bottom_layout);
        mDownloadLayout = (DownloadLayout) rootView.findViewById(R.id.cards_video_download_layout);
        mAppName = (TextView) rootView.findViewById(R.id.cards_video_app_name);

        // Must come after mSmartVideoView is found, because the ad place draws over that view.
        mSmartVideoViewAdPlace = new SmartVideoViewAdPlace(context, mSmartVideoView, this);

        FontCacheUtil.setTextAppearance(mAppName, "fonts/Roboto-Light.ttf", context);
        // Needs both the player's layout params and mImageViewWrapper, so it stays after both are
        // set.
        initImages();

        mPaddingStartOrEnd = context.getResources().getDimensionPixelSize(R.dimen.smart_info_card_item_paddingStartOrEnd);
        mPaddingTopOrBottom = context.getResources().getDimensionPixelSize(R.dimen.smart_info_card_item_paddingTopOrBottom);

        mIsAppMarketAuditMode = InfoStreamManager.getInstance().getConfigResponse().getData().isAppMarketAuditMode();
    }

    /**
     * Fixes the thumbnail's target size to the child layout width and the player's layout-param
     * height. A height of MATCH_PARENT or WRAP_CONTENT is passed on as its negative constant.
     */
    private void initImages() {
        ViewGroup.LayoutParams param = mSmartVideoView.getLayoutParams();
        int video_width = mLayoutChildsWidth;
        int video_height = param.height;
        mImageViewWrapper.setFixdWidth(video_width);
        mImageViewWrapper.setFixdHeight(video_height);
        DebugLogUtil.d(TAG, "initImages " + "video_height =  "+ video_height);
        DebugLogUtil.d(TAG, "initImages " + "video_width =  "+ video_width);
    }

    /**
     * Returns the value computed by the last setNewsBean.
     */
    @Override
    public boolean canPlayDirectly() {
        return mDirectPlay;
    }

    /**
     * The base class handles the normal card click first, then any tap here dismisses this
     * holder's clickable tips. The fullscreen button only reaches this method under style 2, where
     * it records the tips click, removes the tips and opens the item with the "FullscreenBtn"
     * click area.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        ClickableTipsUtils.getInstance().handleClick(mViewHolderId, false);

        //全屏按钮点击
        if (v == mSmartVideoView.getFullscreenButton()) {
            DebugLogUtil.d(TAG, "fullscreen Button click");
            if(mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2){//2代表使用新的视频全屏样式
                FullscreenTipsUtils.getInstance().setClickDateInVideoPlayer(true, false);
                mSmartVideoView.removeFullscreenTips();

                RecyclerViewBaseAdapter.OnItemClickListener onItemClickListener = getAdapter().getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(itemView, mPosition, mInfoStreamNewsBean, false, getItemClickExtraMap("FullscreenBtn"));
                }
                InfoStreamStatisticsPolicy.list_full_btn_click(2, mChannelBean.getPositionId(), mChannelBean.getId());

            }
        }
    }

    /**
     * The holder never consumes a back press.
     */
    @Override
    public boolean backPress() {
        return false;
    }

    /**
     * The base class sizes its own views; the player's overlay title gets the same size, and -1
     * keeps its default.
     */
    @Override
    public void setViewTextSize(SmartInfoWidgetParams param) {
        super.setViewTextSize(param);
        if(param.getTextSizeTitle() != -1){
            mSmartVideoView.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, param.getTextSizeTitle());
        }
    }

    /**
     * The only image this card loads is the player's thumbnail, through its wrapper.
     */
    @Override
    protected void addImageViews(@NonNull List<BitmapDisplayView> imageViews) {
        imageViews.add(mImageViewWrapper);
    }

    /**
     * Returns null for ads or when the fullscreen style is not 2. Otherwise it returns a map that
     * asks for a fullscreen detail page and names the tapped area. For example, a title tap passes
     * null and records "Others", while the fullscreen button records "FullscreenBtn".
     */
    @Override
    protected Map<String, Object> getItemClickExtraMap(String itemClickAreaName) {
        Map<String, Object> extra = null;
        if (!mIsAd && mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2) {
            extra = new HashMap<>();
            extra.put("DetailFullscreen", true);
            extra.put("ItemClickArea", itemClickAreaName != null ? itemClickAreaName : "Others");
        }
        return extra;
    }

    /**
     * Must be called before setNewsBean, which reads mChannelBean without a null check.
     */
    @Override
    public void setInfoStreamChannelBean(MultiChannel infoStreamChannelBean) {
        super.setInfoStreamChannelBean(infoStreamChannelBean);
        mChannelBean = infoStreamChannelBean;
    }

    /**
     * Requires an InfoStreamNewsBean with at least one image, because it casts the item and reads
     * getImages().get(0). Every per-item state is reset here, since a recycled holder arrives with
     * the last item's listeners, padding and ads still in place.
     */
    @Override
    public void setNewsBean(NewsCardItem article, int position) {
        super.setNewsBean(article, position);
        InfoStreamNewsBean bean = (InfoStreamNewsBean) article;
        mInfoStreamNewsBean = bean;
        // The player's tag is what isBind compares in the ad callbacks, so it must point at the
        // bean now bound.
        mSmartVideoView.setTag(mInfoStreamNewsBean);
        mTvTitle.setText(mInfoStreamNewsBean.getTitle());

        fillComBoxView(bean);

        // Layout styles 3 and 4 hide the list title. Styles 2 and 4 drop the card padding (next
        // step). Worked cases: style 4 gives a full-bleed card with no title and top padding 0.
        // Style 2 gives a full-bleed card with a padded title. Style 3 gives a padded card with a
        // rounded player and no title.
        boolean hideVideoTitle = mChannelBean.getVideoLayoutStyle() == 4 || mChannelBean.getVideoLayoutStyle() == 3;
        if (hideVideoTitle) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
        }

        boolean addPadding = !(mChannelBean.getVideoLayoutStyle() == 4 || mChannelBean.getVideoLayoutStyle() == 2);
        //判断是否需要添加间距和圆边
        if (addPadding) {
            itemView.setPadding(mPaddingStartOrEnd, mPaddingTopOrBottom,
                    mPaddingStartOrEnd, mPaddingTopOrBottom);
            mComBoxView.setPadding(0, 0, 0, 0);
            if (mComBoxTop != null) {
                mComBoxTop.setPadding(0, 0, 0, 0);
            }
            mSmartVideoView.setRoundShapeEnable(true);
        } else {
            // With no card padding, top padding is kept only when a title is shown above the
            // player, and the inner rows are inset instead.
            itemView.setPadding(0, hideVideoTitle ? 0 : mPaddingTopOrBottom, 0, mPaddingTopOrBottom);
            mComBoxView.setPadding(mPaddingStartOrEnd, 0, mPaddingStartOrEnd, 0);
            if (mComBoxTop != null) {
                mComBoxTop.setPadding(mPaddingStartOrEnd, 0, mPaddingStartOrEnd, 0);
            }
            mSmartVideoView.setRoundShapeEnable(false);
            if (!hideVideoTitle) {
                mTvTitle.setPadding(mPaddingStartOrEnd, 0, mPaddingStartOrEnd, 0);
            }
        }

        String thumbImage = bean.getImages().get(0);

        mImageViewWrapper.setImagePath(thumbImage);

        // Runs after the new image path is set, so the loader picks up this item's thumbnail and
        // not the recycled one.
        setImageViews();
        String dataSource = bean.getVideo();

        mIsAd = bean.isAd() || bean.isAppDownload();

        // Needs a non-empty video URL plus either audit mode or a direct-play channel. For
        // example, a URL on a non-direct-play channel outside audit mode gives false, so tapping
        // play opens the item.
        mDirectPlay = !TextUtils.isEmpty(dataSource) && (mIsAppMarketAuditMode || mChannelBean.isDirPlayChannel());
        // The player delays hiding its title only when all four conditions hold: channel autoplay,
        // global autoplay, direct play and a hidden list title.
        boolean delayHideTitle = mChannelBean.isAutoPlayVideo() && SmartInfoStream.isGlobalAutoPlay() && mDirectPlay && hideVideoTitle;
        mSmartVideoView.setDelayHideTitle(delayHideTitle);

        //应用市场专用模式下，直接播放时，禁止item点击
        View.OnClickListener itemClickListener = (mIsAppMarketAuditMode && mDirectPlay) ? null : this;
        // In audit mode with direct play, the card itself takes no taps and only the player
        // reacts.
        itemView.setOnClickListener(itemClickListener);

        DebugLogUtil.d(TAG, String.format(Locale.getDefault(), "title:%s directPlay:%d, playUrl:%s, clickUrl:%s",
                bean.getTitle(), bean.getDirectPlay(), dataSource, bean.getClickUrl()));
        if (mIsAppMarketAuditMode) {
            mTvTitle.setOnClickListener(null);
        } else {
            // A title tap dismisses the tips with the title flag set, opens the item, and marks it
            // read once. The colour is updated before the flag is set, so later taps skip the
            // recolour.
            mTvTitle.setOnClickListener(new OnCustomClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ClickableTipsUtils.getInstance().handleClick(mViewHolderId, true);
                    RecyclerViewBaseAdapter.OnItemClickListener onItemClickListener = CardsItemVideoHolder.this.getAdapter().getOnItemClickListener();
                    DebugLogUtil.d(TAG, "点击标题 directPlay：" + mDirectPlay + " OnItemClickListener=" + onItemClickListener);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemView, mPosition, bean, false,getItemClickExtraMap(null));
                        if (!bean.isRead()) {
                            //设置文字颜色
                            DarkModeHelper.setHolderTitleColor(mContext, CardsItemVideoHolder.this, mDarkMode);
                            bean.setRead(true);
                        }
                    }
                }
            });
        }

        // Fullscreen needs a nonzero fullscreen style, direct play and non-ad content.
        boolean supportFullscreen = mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() != 0
                && mDirectPlay && !mIsAd;
        mSmartVideoView.setSupportFullscreen(supportFullscreen);

        // Only style 2 routes the fullscreen button to onClick; other styles get no listener from
        // this holder.
        if(mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2){//2代表使用新的视频全屏样式
            mSmartVideoView.getFullscreenButton().setOnClickListener(this);
        }

        boolean supportRelation = !mIsAd;
        // Related videos are offered only for non-ad items; the hidden-title flag and duration go
        // to the player with the URL.
        SmartDataSource source = new SmartDataSource(dataSource, bean.getTitle(), hideVideoTitle, bean.getVideoDuration())
                .setSupportRelation(supportRelation);
        mSmartVideoView.setUp(source);
        // The tag is set again after setUp, and isBind checks it in later ad callbacks.
        mSmartVideoView.setTag(mInfoStreamNewsBean);
        mSmartVideoView.setOnSmartVideoEventListener(this);
        // The download bar appears only when a download URL exists and the item is an app
        // download. The controller is rebuilt per bind, and setState syncs the layout with the
        // current download state before the click is wired.
        if (bean.getAppDownloadUrl() != null) {
            if (bean.isAppDownload()) {
                mDownloadLayoutParent.setVisibility(View.VISIBLE);
                mAppName.setText(bean.getAppName());
                mController = AppDownloadControlManager.getInstance(mContext).buildController(bean, mChannelBean.getPositionId(), mDownloadLayout);
                mController.setState(mController.getCurrentState(), mDownloadLayout);
                mDownloadLayout.setOnClickListener(mController);
            } else {
                mDownloadLayoutParent.setVisibility(View.GONE);
            }
        } else {
            mDownloadLayoutParent.setVisibility(View.GONE);
        }
        // Destroys any ad view left in the bottom slot from the previous item and hides the slot,
        // without animation.
        resetVpBottomAd();
    }

    /**
     * When direct play is off, the tap becomes a card click and true is returned. Otherwise it
     * logs a direct-play event, sends the click monitor once, stores history for non-ads when
     * history is supported, dismisses tips, may show the fullscreen guide, and returns false.
     */
    @Override
    public boolean onClickStart() {
        DebugLogUtil.d(TAG, "onClickStart mDirectPlay:" + mDirectPlay);
        if (!mDirectPlay) {
            itemView.performClick();
            return true;
        }
        if (mChannelBean != null && mInfoStreamNewsBean != null) {
            StatsAgent.onEvent(mContext, "smart_info_video_direct_play", DataMap.get()
                    .append("sv", "1.29.2")
                    .append("pid", mChannelBean.getPositionId())
                    .append("cid", mChannelBean.getId())
                    .append("sdkCid", mInfoStreamNewsBean.getCpChannelId())
                    .append("cp", mInfoStreamNewsBean.getAccessCp())//cp来源
            );
            // The click monitor is sent only if it was not sent before and its URL list is not
            // empty. The macros are filled with the list position and the "list" page.
            if (!mInfoStreamNewsBean.hasReportClick() && !CommonUtils.isEmpty(mInfoStreamNewsBean.getClickMonitorList())) {
                MacroReplaceBean bean = new MacroReplaceBean().setPosition(String.valueOf(mPosition)).setReferPage("list");
                MonitorReportManager.getInstance().reportClick(mInfoStreamNewsBean, bean);
            }
            if (SmartInfoStream.getInstance().getSmartInfoConfig().isSupportHistoryList() && !mInfoStreamNewsBean.isAd()) {
                DbUtils.insertOrUpdateHistory(mInfoStreamNewsBean);
            }
        }

        ClickableTipsUtils.getInstance().handleClick(mViewHolderId, false);

        // The guide tips appear only with style 2 and when FullscreenTipsUtils allows. Tapping
        // them removes them and records that choice.
        if (mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2 && FullscreenTipsUtils.getInstance().allowShowInVideoPlayer()) {
            //2代表使用新的视频全屏样式
            //显示引导tips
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

    //相关点击
    public boolean onClickRelation() {
        // Opens the item with the fourth argument true, where the card and title paths pass false.
        DebugLogUtil.d(TAG, "onClickRelation" + "：" + mPosition);
        RecyclerViewBaseAdapter.OnItemClickListener onItemClickListener = getAdapter().getOnItemClickListener();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(itemView, mPosition, mInfoStreamNewsBean, true, getItemClickExtraMap(null));
        }
        return false;
    }

    /**
     * Removes any interstitial first, so it does not cover the player when autoplay resumes. Cards
     * that can't play directly never autoplay.
     */
    @Override
    public void playIfNeed() {
        DebugLogUtil.d(TAG, "playIfNeed mSmartVideoView.getState():"+ mSmartVideoView.getState() + ", mDirectPlay:"+ mDirectPlay);

        if (mDirectPlay) {
            removeInterstitialAd();
            mSmartVideoView.autoPlayIfNeed();
        }
    }

    /**
     * Counts a fullscreen-button exposure each time the control panel is shown under style 2.
     */
    public void onControlPanelVisibilityChanged(boolean visibility) {
        if (visibility && mChannelBean != null && mSmartInfoPage.getSmartInfoWidgetParams().getVFullScreenStyle() == 2) {//2代表使用新的视频全屏样式
            InfoStreamStatisticsPolicy.list_full_btn_exp(2, mChannelBean.getPositionId(), mChannelBean.getId());
        }
    }

    @Override
    public void onPlayerWindowChanged(int winType) {

    }

    /**
     * Releases through the static helper, which takes this holder's player.
     */
    @Override
    public void releaseVideoIfPlaying() {
        DebugLogUtil.d(TAG, "releaseVideoIfPlaying");
        SmartVideoView.releaseVideo(mSmartVideoView);
    }

    /**
     * The tag is cleared first, so ad loads still in flight fail isBind and leave the new item
     * alone. The player is then released, both bottom-ad loops are cancelled, the bottom ad is
     * dropped without animation, and the interstitial and tips are removed.
     */
    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        DebugLogUtil.d(TAG, "onViewRecycled");
        mSmartVideoView.setTag(null);
        SmartVideoView.releaseVideo(mSmartVideoView);
        CommonUtils.removeCallbacks(itemView, mLoadBottomAdRunnable);
        CommonUtils.removeCallbacks(itemView, mRunnableBottomAdAnim);
        removeBottomAd(false, false);
        removeInterstitialAd();
        ClickableTipsUtils.getInstance().removeClickableTipsView(mViewHolderId);
    }

    @Override
    public void onProgressChanged(int currentTime, long currentPosition, long duration) {

    }

    /**
     * The bottom ad is scheduled on real start only, so preparing or failing to play schedules
     * nothing.
     */
    @Override
    public void onVideoPlayerRealStart() {
        DebugLogUtil.d(TAG, "onVideoPlayerRealStart mPosition:"+ mPosition);
        loadBottomAdWhenVideoStart();
    }

    /**
     * Pausing cancels a pending bottom-ad load, collapses the current one with animation, and asks
     * for a scene-1 interstitial for non-ad content outside audit mode. adType is 1 for ad items
     * and 2 otherwise.
     */
    @Override
    public void onVideoPlayerPaused() {
        DebugLogUtil.d(TAG, "onVideoPlayerPaused");
        itemView.removeCallbacks(mLoadBottomAdRunnable);
        removeBottomAd(true, false);
        if (mChannelBean != null && mInfoStreamNewsBean != null && !mInfoStreamNewsBean.isAd() && !mIsAppMarketAuditMode) {
            loadInterstitialAd(mChannelBean, mInfoStreamNewsBean, 1);
        }

        int adType = (mInfoStreamNewsBean != null && mInfoStreamNewsBean.isAd()) ? 1 : 2;
        //暂停播放统计
        InfoStreamStatisticsPolicy.statsVideoPaused(mContext, "1.29.2", mChannelBean.getPositionId(), mChannelBean.getId(), mInfoStreamNewsBean.getCpKey(), adType);
    }

    /**
     * A reset removes the interstitial but leaves the bottom ad in place. It reports play duration
     * and calls the completion listeners. The end monitor is sent once, with video state "1",
     * where auto-complete sends "0".
     */
    @Override
    public void onVideoPlayerReset(boolean fullscreen, long duration) {

        DebugLogUtil.d(TAG, String.format(Locale.getDefault(), "onVideoPlayerReset fullscreen:%s, duration:%d", fullscreen, duration));

        itemView.removeCallbacks(mLoadBottomAdRunnable);

        removeInterstitialAd();

        if (mChannelBean != null && mInfoStreamNewsBean != null) {
            int adType = (mInfoStreamNewsBean != null && mInfoStreamNewsBean.isAd()) ? 1 : 2;
            //视频播放时长统计
            InfoStreamStatisticsPolicy.videoPlayingStatistis(mContext, "1.29.2", mChannelBean.getPositionId(),
                    mChannelBean.getId(), mInfoStreamNewsBean.getAccessCp(), mInfoStreamNewsBean.getCpKey(), fullscreen, duration, adType);
            // The news id passed on is the bean's identity hash in hex, so it tells bean objects
            // apart but is not an id from the feed data.
            notifyVideoPlayComplete(mSmartInfoPage.getSmartInfoWidgetParams(), Integer.toHexString(System.identityHashCode(mInfoStreamNewsBean)),
                    duration, mSmartVideoView.getRealPlayDuration());
            if (!mInfoStreamNewsBean.hasReportVEnd() && !CommonUtils.isEmpty(mInfoStreamNewsBean.getReportUrlsVEnd())) {
                MacroReplaceBean bean = new MacroReplaceBean().setVideoEnd(String.valueOf(duration)).setVideoState("1");
                MonitorReportManager.getInstance().reportVEnd(mInfoStreamNewsBean, bean);
            }
        }
    }

    /**
     * Auto-complete collapses the bottom ad, asks for a scene-2 interstitial for non-ad content
     * outside audit mode, and sends both the duration and the completion statistics.
     */
    @Override
    public void onVideoPlayerAutoComplete(boolean fullscreen, long duration) {
        DebugLogUtil.d(TAG, String.format(Locale.getDefault(), "onVideoPlayerAutoComplete fullscreen:%s, duration:%d", fullscreen, duration));
        itemView.removeCallbacks(mLoadBottomAdRunnable);
        removeBottomAd(true, false);
        if (mChannelBean != null && mInfoStreamNewsBean != null) {
            if (!mInfoStreamNewsBean.isAd() && !mIsAppMarketAuditMode) {
                loadInterstitialAd(mChannelBean, mInfoStreamNewsBean, 2);
            }
            int adType = (mInfoStreamNewsBean != null && mInfoStreamNewsBean.isAd()) ? 1 : 2;

            InfoStreamStatisticsPolicy.videoPlayingStatistis(mContext, "1.29.2", mChannelBean.getPositionId(),
                    mChannelBean.getId(), mInfoStreamNewsBean.getAccessCp(), mInfoStreamNewsBean.getCpKey(), fullscreen, duration, adType);
            InfoStreamStatisticsPolicy.statsVideoComplete(mContext, "1.29.2", mChannelBean.getPositionId(), mChannelBean.getId(), mInfoStreamNewsBean.getCpKey(), adType);
            notifyVideoPlayComplete(mSmartInfoPage.getSmartInfoWidgetParams(), Integer.toHexString(System.identityHashCode(mInfoStreamNewsBean)),
                    duration, mSmartVideoView.getRealPlayDuration());
            if (!mInfoStreamNewsBean.hasReportVEnd() && !CommonUtils.isEmpty(mInfoStreamNewsBean.getReportUrlsVEnd())) {
                MacroReplaceBean bean = new MacroReplaceBean().setVideoEnd(String.valueOf(duration)).setVideoState("0");
                MonitorReportManager.getInstance().reportVEnd(mInfoStreamNewsBean, bean);
            }
        }
    }

    /**
     * Notifies the global video listener and then the page's event callback. Each is skipped if
     * null, and a null params skips the page callback.
     */
    public static void notifyVideoPlayComplete(SmartInfoWidgetParams params, String newsId, long duration, long realPlayDuration) {
        SmartInfoStream.OnVideoEventListener videoEventListener = SmartInfoStream.getInstance().getOnVideoEventListener();
        if (videoEventListener != null) {
            videoEventListener.onVideoPlayComplete(newsId, duration, realPlayDuration);
        }
        if (params != null) {
            SmartInfoEventCallback eventCallback = params.getSmartInfoEventCallback();
            if (eventCallback != null) {
                eventCallback.onVideoPlayComplete(newsId, duration, realPlayDuration);
            }
        }
    }

    /**
     * The player's ad-start, ad-close and slow-play events need no handling in this holder.
     */
    @Override
    public void onClickAdStart() {

    }

    @Override
    public void onClickAdClose() {

    }

    @Override
    public void onSlowPlayStatusChanged(boolean isInSlowPlay) {

    }

    /**
     * Tips are added for non-ad items and for ads that play directly.
     */
    @Override
    public void showClickableTips() {
        if (!mIsAd || mDirectPlay) {
            ClickableTipsUtils.getInstance().addClickableTipsView(mContext.getApplicationContext(), mViewHolderId, mFlTitleView);
        }
    }

    @Override
    public void hideClickableTips() {
        ClickableTipsUtils.getInstance().removeClickableTipsView(mViewHolderId);
    }

    @Override
    public boolean isClickableTipsShowing() {
        // True when ClickableTipsUtils currently holds tips for this holder's id.
        return ClickableTipsUtils.getInstance().equalsViewHolderId(mViewHolderId);
    }

    /**
     * The player has focus when it is the global current player and has not auto-completed; a
     * paused player still counts.
     */
    @Override
    public boolean hasSmartVideoViewFocus() {
        SmartAbsVideoView current = SmartVideoView.getCurrentSmartAbsVideoView();
        return current != null && mSmartVideoView == current
                && current.getState() != SmartAbsVideoView.STATE_AUTO_COMPLETE;
    }

    /**
     * Preparing counts as playing, so a video still loading is not started a second time.
     */
    @Override
    public boolean isVideoPlaying() {
        SmartAbsVideoView current = SmartVideoView.getCurrentSmartAbsVideoView();
        return current != null && mSmartVideoView == current &&
                (current.getState() == SmartAbsVideoView.STATE_PLAYING
                        || current.getState() == SmartAbsVideoView.STATE_PREPARING);
    }

    /**
     * Loads one bottom ad sized to the player's measured width in dp, with height 0. Without an ad
     * id it returns at once, and the reload loop stops, since only a successful load posts the
     * next round.
     */
    private void loadBottomAd(MultiChannel channel, InfoStreamNewsBean newsBean, int repeat) {
        String adId = channel.getVideoBottomAdId();
        DebugLogUtil.d(TAG, "loadBottomAd <start>, adId:" + adId + ", mBottomAdView:" + mBottomAdView + ", repeat:"+ repeat);
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        int w = mSmartVideoView.getMeasuredWidth();

        AdSdKWrapper.getInstance().loadListAd(mContext, channel.getPositionId(), adId, 1, false, new AdSdKWrapper.ListAdCallback() {
            @Override
            public void loadAdSuccess(List<AdBaseView> reqAdNum) {
                // Drops the result if the player now holds another item. The next loop round is
                // not posted in that case either.
                boolean isBind = isBind(mSmartVideoView, newsBean);
                long adRepeatDelay = InfoStreamManager.getInstance().getConfig().getVBottomAdCfg().getAdRepeatDelay();
                DebugLogUtil.d(TAG, "loadBottomAd <end> reqAdNum:" + reqAdNum + ", isBinding:" + isBind
                        + ", repeatInterval:" + adRepeatDelay);
                if (!isBind) {
                    return;
                }
                // When no ad came back and debug logging is on, the locally built view from
                // createBottomAd fills the slot.
                AdBaseView adView = CommonUtils.getListIndex(reqAdNum, 0);
                if (adView == null && DebugLogUtil.isLogcatEnable()) {
                    adView = createBottomAd();
                }
                if (adView != null) {
                    final AdBaseView finalAdView = adView;
                    // The old ad collapses first and the new one is filled in its end callback. If
                    // no ad is showing, the callback runs at once.
                    removeBottomAd(true, false, new FnRunnable<Void>() {
                        @Override
                        protected void call(@NonNull Void arg) {
                            fillBottomAd(finalAdView, channel, newsBean, repeat);
                            // 开启动画
                            startBottomAdAnimator(false);
                        }
                    });
                }
                // 开始下一个Ad Loop
                if (adRepeatDelay > 0) {
                    // Reloads after the configured delay with the count raised by one, even when
                    // this round showed nothing. For example, a 30000 ms delay reloads every 30 s
                    // with repeat 1, 2, 3 and so on.
                    CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(repeat+1), adRepeatDelay);
                }
            }

            @Override
            public void removeView(AdBaseView adBaseView) {
                removeBottomAd(true, false);
            }
        }, new AdPosition.Builder().setWidth(DeviceUtils.px2dp(mContext, w))
                .setHeight(0)
                .build());
    }

    /**
     * Loads one interstitial sized to the player in dp and tagged with its scene: 1 after pause, 2
     * after completion. It uses the Activity found from the context, and an empty ad id loads
     * nothing.
     */
    private void loadInterstitialAd(MultiChannel channel, InfoStreamNewsBean newsBean, int scene) {
        String adId = channel.getInterstitialADPlaceId();
        DebugLogUtil.d(TAG, "loadInterstitialAd <start> scene:"+ scene + ", adId:" + adId);
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        Activity activity = SmartVideoUtils.scanForActivity(mContext);

        int w = mSmartVideoView.getMeasuredWidth();
        int h = mSmartVideoView.getMeasuredHeight();
        AdSdKWrapper.getInstance().loadListAd(activity, channel.getPositionId(), channel.getInterstitialADPlaceId(),
                1, false, new AdSdKWrapper.ListAdCallback() {
            @Override
            public void loadAdSuccess(List<AdBaseView> reqAdNum) {
                DebugLogUtil.d(TAG, "loadInterstitialAd <end> reqAdNum:" + reqAdNum);
                // The first ad is used. With none returned and debug logging on,
                // createInterstitialAd supplies a view.
                if (!CommonUtils.isEmpty(reqAdNum)) {
                    fillInterstitialAd(reqAdNum.get(0), channel, newsBean, scene);
                } else if (DebugLogUtil.isLogcatEnable()) {
                    AdBaseView adBaseView = createInterstitialAd();
                    fillInterstitialAd(adBaseView, channel, newsBean, scene);
                }
            }

            @Override
            public void removeView(AdBaseView adBaseView) {
            }
        }, new AdPosition.Builder().setWidth(DeviceUtils.px2dp(mContext, w))
                .setHeight(DeviceUtils.px2dp(mContext, h))
                .build());
    }


    /**
     * Builds a white view with centred text and 100 px of vertical padding, used when no bottom ad
     * was returned and debug logging is on.
     */
    private AdBaseView createBottomAd() {
        AdBaseView adBaseView = new AdBaseView(mContext);
        adBaseView.setBackgroundColor(Color.WHITE);
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setText("这是一个广告");
        textView.setPadding(0, 100, 0, 100);
        adBaseView.addView(textView, new ViewGroup.LayoutParams(-1, -1));
        return adBaseView;
    }

    /**
     * Builds the full-size counterpart of createBottomAd for the interstitial slot.
     */
    private AdBaseView createInterstitialAd() {
        AdBaseView adBaseView = new AdBaseView(mContext);
        adBaseView.setBackgroundColor(Color.WHITE);
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setText("这是一个广告");
        adBaseView.addView(textView, new ViewGroup.LayoutParams(-1, -1));
        adBaseView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return adBaseView;
    }

    /**
     * The ad is added invisibly with a -200 dp top margin and alpha 0, so it can lay out first.
     * Each layout with positive height reschedules the reveal 500 ms later, and the reveal runs
     * once layout has been quiet that long. The slot then grows from 0 to max(93 dp, ad height)
     * over 340 ms while fading in, and ends at WRAP_CONTENT. For example, an ad of 60 dp animates
     * to 93 dp, and one of 150 dp to 150 dp.
     */
    private void fillBottomAd(@NonNull AdBaseView adView, MultiChannel channel, InfoStreamNewsBean newsBean, int repeat) {

        final int MIN_BOTTOM_AD_HEIGHT = DeviceUtils.dp2px(mContext, 93);

        // A one-element array lets the runnable, created first, remove the listener assigned after
        // it.
        final View.OnLayoutChangeListener[] layoutChangeListeners = new View.OnLayoutChangeListener[1];

        final FnRunnable<Integer> runnableAnim = new FnRunnable<Integer>() {
            @Override
            protected void call(@NonNull Integer height) {
                DebugLogUtil.d(TAG, "fillBottomAd FnRunnable" + " height:" + height);
                // Once the reveal starts the listener is removed, so later layout passes don't
                // start it again.
                adView.removeOnLayoutChangeListener(layoutChangeListeners[0]);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, height);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mBottomAdParent.getLayoutParams();
                        lp.height = (int) animation.getAnimatedValue();
                        mBottomAdParent.setLayoutParams(lp);
                        mBottomAdParent.setAlpha(animation.getAnimatedFraction());
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewGroup.LayoutParams lp = mBottomAdParent.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mBottomAdParent.setLayoutParams(lp);
                        mIsShowOrHideAnimRunning = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The slot becomes visible and the negative margin is cleared only when
                        // the growth begins, so the ad never shows at its off-screen offset.
                        mIsShowOrHideAnimRunning = true;
                        mBottomAdParent.setVisibility(View.VISIBLE);

                        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
                        lp2.topMargin = 0;
                        adView.setLayoutParams(lp2);
                    }
                });
                valueAnimator.setDuration(340);
                valueAnimator.start();
            }
        };

        adView.addOnLayoutChangeListener(layoutChangeListeners[0] = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                DebugLogUtil.d(TAG, "fillBottomAd onLayoutChange height:" + height);
                if (height > 0) {
                    int summary = Math.max(MIN_BOTTOM_AD_HEIGHT, height);
                    mBottomAdParent.removeCallbacks(runnableAnim);
                    // Removing the pending run before posting again restarts the 500 ms wait on
                    // each new layout height.
                    mBottomAdParent.postDelayed(runnableAnim.setArg(summary), 500);
                }
            }
        });

        mBottomAdParent.setVisibility(View.INVISIBLE);
        adView.setShowedOnScreen(true);
        mBottomAdView = adView;
        mBottomAdParent.removeAllViews();

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(-1, -2);
        lp.topMargin = -DeviceUtils.dp2px(mContext, 200);
        mBottomAdParent.addView(adView, lp);
        mBottomAdParent.setAlpha(0);

        // Logs an impression with the loop's repeat count. The card position is then saved per
        // channel, and loadBottomAdWhenVideoStart spaces the next ad from it.
        StatsAgent.onEvent(mContext, "smart_info_video_bottom_ad_impression", DataMap.get().append("sv", "1.29.2").append("pid", channel.getPositionId())
                .append("cid", channel.getId()).append("adId", channel.getVideoBottomAdId()).append("repeatCount", repeat));
        // 记录上一次插入值
        InfoStreamPresenterImpl.LAST_BOTTOM_AD_POSITION.put(channel.getId(), mPosition);
    }

    /**
     * Ignores the ad if the player now holds another item. The exposure event is logged only when
     * the ad place accepts the view.
     */
    private void fillInterstitialAd(@NonNull AdBaseView interstitialAd, MultiChannel channel, InfoStreamNewsBean newsBean, int scene) {
        boolean isBind = isBind(mSmartVideoView, newsBean);
        DebugLogUtil.d(TAG, "fillInterstitialAd isBind:" + isBind);
        if (!isBind) {
            return;
        }
        boolean ret = mSmartVideoViewAdPlace.addAdPlace(interstitialAd, scene);
        DebugLogUtil.d(TAG, "fillInterstitialAd add view ret:" + ret);
        if (ret) {
            interstitialAd.setShowedOnScreen(true);
            StatsAgent.onEvent(mContext, "info_video_interstitial_ad_exp",
                    DataMap.get().append("sv", "1.29.2")
                            .append("pid", channel.getPositionId())
                            .append("cid", channel.getId())
                            .append("adScene", scene)
                            .append("adId", channel.getInterstitialADPlaceId()));
        }
    }


    /**
     * Compares by identity: the player's tag must be this exact bean object, and a null bean never
     * counts as bound.
     */
    private static boolean isBind(View view, InfoStreamNewsBean newsBean) {
        return view.getTag() == newsBean && newsBean != null;
    }

    /**
     * Does nothing when the slot is already empty. Otherwise it destroys the first child if it is
     * an ad view, then clears and hides the slot.
     */
    private void resetVpBottomAd() {
        if (mBottomAdParent.getChildCount() > 0) {
            View view = mBottomAdParent.getChildAt(0);
            if (view instanceof AdBaseView) {
                ((AdBaseView) view).onDestroy();
            }
            mBottomAdParent.removeAllViews();
            mBottomAdParent.setVisibility(View.GONE);
        }
    }

    /**
     * Removes only when an ad is actually placed.
     */
    private void removeInterstitialAd() {
        if (mSmartVideoViewAdPlace.getAdBaseView() != null) {
            mSmartVideoViewAdPlace.removeAdPlace();
        }
    }

    /**
     * A shake interval of 0 or less turns the shake off, and a missing ad ends the loop. With
     * onlyAnim true and no height animation running, the slot shakes: translationX goes 0, -3 dp,
     * 0, 3 dp, 0 over 200 ms, run three times in all, about 600 ms. With false it only schedules
     * the next shake.
     */
    private void startBottomAdAnimator(boolean onlyAnim) {
        long adShakeInterval = InfoStreamManager.getInstance().getConfig().getVBottomAdCfg().getAdShakeInterval();
        DebugLogUtil.d(TAG, "startBottomAdAnimator immediately:" + onlyAnim + ", animInterval:" + adShakeInterval + ", mBottomAdView:" + mBottomAdView);
        if (adShakeInterval <= 0) {
            return;
        }
        if (mBottomAdView == null) {
            return;
        }
        if (onlyAnim && !mIsShowOrHideAnimRunning) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mBottomAdParent, "translationX",
                    0, -ViewUtils.dp2px(getContext(), 3), 0, ViewUtils.dp2px(getContext(), 3), 0)
                    .setDuration(200);
            objectAnimator.setRepeatCount(2);
            objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            objectAnimator.start();
        }
        // 每隔一段时间震动一次
        CommonUtils.removeAndPostDelayed(itemView, mRunnableBottomAdAnim, adShakeInterval);
    }


    /**
     * Nothing is scheduled without a bottom-ad id, for ad items, for the first list position, or
     * in audit mode. Rule 0 schedules an ad on every start. A positive rule always schedules on
     * the first start in a channel or on the same card again. Otherwise it counts non-ad video
     * cards strictly between this card and the last ad card, and schedules once the count reaches
     * the rule. A negative rule never schedules.
     */
    private void loadBottomAdWhenVideoStart() {
        if (TextUtils.isEmpty(mChannelBean.getVideoBottomAdId())) {
            return;
        }
        if (mInfoStreamNewsBean.isAd() || mPosition == 0 || mIsAppMarketAuditMode) {
            return;
        }
        itemView.removeCallbacks(mLoadBottomAdRunnable);
        int insertRule = InfoStreamManager.getInstance().getConfigResponse().getData().getVBottomAdCfg().getAdInsertRule();
        long firstShowDelay = InfoStreamManager.getInstance().getConfigResponse().getData().getVBottomAdCfg().getAdFirstShowDelay();
        Integer lastPosition = InfoStreamPresenterImpl.LAST_BOTTOM_AD_POSITION.get(mChannelBean.getId());
        DebugLogUtil.d(TAG, "loadBottomAdWhenVideoStart lastPosition:"+ lastPosition + ", mPosition:" + mPosition + ", insertRule:"+ insertRule);
        if (insertRule == 0) {
            // render 1st Ad
            CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(0), firstShowDelay);
        } else if (insertRule > 0) {
            if (lastPosition == null) {
                // render 1st Ad
                CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(0), firstShowDelay);
            } else {
                if (lastPosition == mPosition) {
                    // render Ad
                    CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(0), firstShowDelay);
                } else {
                    // Worked case: last 3, current 8, rule 2 checks positions 4 to 7. If 5 and 7
                    // are non-ad video cards, the count reaches 2 at 7 and the ad is scheduled.
                    // With rule 3 it is not.
                    List<NewsCardItem> data = mAdapter.getData();
                    boolean loadAd = false;
                    int count = 0;
                    int start = Math.min(mPosition, lastPosition);
                    int end = Math.max(mPosition, lastPosition);
                    if (!CommonUtils.isEmpty(data)) {
                        for (int i = start+1; i < end; i++) {
                            // Indexes past the data give null, which fails the instanceof test and
                            // adds nothing.
                            NewsCardItem item = CommonUtils.getListIndex(data, i);
                            if (item instanceof InfoStreamNewsBean) {
                                int display = ((InfoStreamNewsBean) item).getDisplay();
                                // 只统计非广告的视频卡片
                                if ((display == RecyclerViewBaseAdapter.ITEM_TYPE_CPU_VIDEO || display == RecyclerViewBaseAdapter.ITEM_TYPE_VIDEO) && !((InfoStreamNewsBean) item).isAd()) {
                                    count++;
                                }
                            }
                            if (count >= insertRule) {
                                loadAd = true;
                                break;
                            }
                        }
                    }
                    DebugLogUtil.d(TAG, "loadBottomAdWhenVideoStart lastPosition:"+ lastPosition + ", mPosition:" + mPosition +
                            ", insertRule:"+ insertRule + ", count:" + count + ", start:" + start + ", end:" + end);
                    if (loadAd) {
                        CommonUtils.removeAndPostDelayed(itemView, mLoadBottomAdRunnable.setArg(0), firstShowDelay);
                    }
                }
            }
        }
    }

    @Override
    public void removeBottomAd(boolean withAnim, boolean holdRvPosition) {
        // The public form has no end callback.
        removeBottomAd(withAnim, holdRvPosition, null);
    }

    /**
     * The shake is cancelled first. With no ad showing, only the end callback runs. With
     * animation, touch on the list is disabled and scrolling set passive while the slot shrinks
     * from its measured height to 0 over 340 ms and fades. At the end the ad is destroyed, touch
     * is restored and the callback runs. Without animation all of this happens at once.
     */
    private void removeBottomAd(boolean withAnim, boolean holdRvPosition, @Nullable FnRunnable<Void> end) {
        CommonUtils.removeCallbacks(itemView, mRunnableBottomAdAnim);
        AdBaseView adView = mBottomAdView;
        if (adView == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        mBottomAdView = null;
        SmartInfoRecyclerView rv = (SmartInfoRecyclerView) mAdapter.getRecyclerView();
        DebugLogUtil.d(TAG, "removeBottomAd withAnim:"+ withAnim + ", holdRvPosition:" + holdRvPosition);
        if (withAnim) {
            rv.setDisableTouch("removeBottomAd", true);
            rv.setScrollingPassive(true);
            final int fromHeight = mBottomAdParent.getMeasuredHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int last = fromHeight;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    float fraction = animation.getAnimatedFraction();
                    ViewGroup.LayoutParams lp = mBottomAdParent.getLayoutParams();
                    lp.height = height;
                    mBottomAdParent.setLayoutParams(lp);
                    mBottomAdParent.setAlpha(1f - fraction);
                    // With holdRvPosition set, the list is scrolled passively by each frame's
                    // height change. For example, a step from 300 to 250 px scrolls by -50.
                    if (holdRvPosition) {
                        final int d = height - last;
                        last = height;
                        rv.doScrollByPassive(0, d);
                        DebugLogUtil.d(TAG, "removeBottomAd d:" + d);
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
                    if (end != null) {
                        end.run();
                    }
                }
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsShowOrHideAnimRunning = true;
                }
            });
            valueAnimator.setDuration(340);
            valueAnimator.start();
        } else {
            mBottomAdParent.removeAllViews();
            mBottomAdParent.setVisibility(View.GONE);
            adView.onDestroy();
            if (end != null) {
                end.run();
            }
        }

    }

    /**
     * Title colour and text updates are ignored by this card.
     */
    @Override
    public void setTitleColor(int titleColor) {
    }

    @Override
    public void setTitleTextView(String content) {

    }


}
