/*
 * Plays one video in a portrait page with a slow-play toggle and several timed ad slots around and
 * inside the player, and hands the slow-play state back to the launching activity. start merges
 * the ad ids and delays from the global fullscreen config into the FullscreenVideo, and onCreate
 * reads that object back from the intent to set up the player and schedule the bottom ad and, on
 * tall screens, the top banner. Player events from mOnSmartVideoEventListener drive the in-player
 * ads: a preload near the end, a load on pause or completion, and a rotating tiny ad while the
 * player window mode is 1. Bottom and tiny ads reschedule themselves on mMainHandler with a
 * growing repeat count, and pauses, window changes, user removal and onDestroy cancel those posts.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.quatalio.android.LookWorldShortVideo.infostream.AdSdKWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.FullscreenCfg;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.FullscreenVideo;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.SmartVideoViewAdPlace;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.SmartInfoStatsUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.OnCustomClickListener;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.videoplayer.AbsSmartVideoEventListener;
import com.smart.system.videoplayer.OnSmartVideoEventListener;
import com.smart.system.videoplayer.SmartAbsVideoView;
import com.smart.system.videoplayer.SmartDataSource;
import com.smart.system.videoplayer.SmartVideoView;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;

import java.util.List;

public class FullscreenVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ActivityFullScreenVideo";
    /**
     * Position name passed to every list-ad load and preload made by this screen; the top banner
     * request passes its own literal instead.
     */
    private static String POS_ID = "fullscreen";

    /**
     * Result code set together with the slow-play extra by setActivityResult; the launcher
     * receives the state under this code rather than RESULT_OK.
     */
    public static final int RESULT_CODE = 1000;

    /**
     * Container for the top banner; addViewTopBannerAd slides it in from above and
     * destroyAdBaseView empties it.
     */
    private FrameLayout mVgTopBannerAd;
    /**
     * Container for the bottom floating ad, swapped on each rotation step by
     * removeBottomAdWithAnim and addViewBottomFloatAd.
     */
    private FrameLayout mVgBottomAd;
    /**
     * 从广告SDK获取到的广告数量
     */
    private int mBottomAdRepeatCount = 0;
    /**
     * Set once the SDK reports the bottom ad removed; from then on resumeBottomAdRepeatIfNeed no
     * longer restarts bottom loads.
     */
    private boolean mBottomAdRemovedByUser = false;
    /**
     * True while bottom rotation is suspended (onPause or player window mode 1); a load that
     * completes in this state still shows its ad but posts no follow-up load.
     */
    private boolean mBottomAdRepeatPaused = false;

    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mBtnSlowPlay;
    private ViewGroup mVgHoriScreen;
    private SmartVideoView mSmartVideoView;
    private SmartVideoViewAdPlace mSmartVideoViewAdPlace;
    private ViewGroup mRootView;

    // onResume 时是否恢复播放
    private boolean mCanPlayWhenResume;
    /**
     * Guards preloadVInnerAd so the near-end preload is requested at most once per activity,
     * although progress events keep arriving.
     */
    private boolean mHasPreloadVInnerAd = false;

    private FullscreenVideo mFullscreenVideo;
    /**
     * All delayed ad loads are posted on this main-thread handler, so onDestroy can cancel every
     * one with a single removeCallbacksAndMessages.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null means the caller gave no slow-play state; then isSupportSetSlowPlay returns false, the
     * slow-play button is not made visible and no result is set.
     */
    private Boolean mSlowPlay = null;
    /**
     * Reused by every setActivityResult call, so its extra is overwritten with the latest state.
     */
    private Intent mResultIntent = new Intent();

    /**
     * Player callbacks that trigger the in-player ads, switch between tiny-ad and bottom-ad
     * rotation, and keep slow-play state in step.
     */
    private OnSmartVideoEventListener mOnSmartVideoEventListener = new AbsSmartVideoEventListener() {


        public void onProgressChanged(int progress, long currentPosition, long duration) {
            // With a 60 000 ms video this fires for any position above 50 000 ms; a video shorter
            // than 10 s gives a negative threshold, so the first progress event triggers it.
            // preloadVInnerAd ignores repeated calls.
            if (currentPosition > duration - 10 * 1000) {   //播放到剩余10秒时
                preloadVInnerAd();
            }
        }

        public void onVideoPlayerPaused() {
            // Loads an in-player ad with playerState 1 on a pause; skipped while mIsResume is
            // false.
            if (mIsResume) {
                loadVInnerAd(getvInnerAdId(), 1);
            }
        }

        public void onVideoPlayerAutoComplete(boolean isRepeatPlayEnable, long duration) {
            // Same as the pause case but with playerState 2 when the video finishes.
            if (mIsResume) {
                loadVInnerAd(getvInnerAdId(), 2);
            }
        }

        public void onPlayerWindowChanged(final int playerWindowMode) {
            DebugLogUtil.d(TAG, "onScreenWindowChanged " + "playerWindow" + ":" + SmartVideoView.toPlayerWindowString(playerWindowMode));
            // In window mode 1 the tiny ad starts its rotation at repeat count 0 after the tiny-ad
            // delay and bottom rotation is suspended; any mode other than 1 cancels the pending
            // tiny load, removes a shown tiny ad and lets the bottom ad resume. The earlier
            // pending tiny post is removed first so only one chain runs.
            if (playerWindowMode == 1) {
                if (!TextUtils.isEmpty(mFullscreenVideo.getTinyAdId())) {
                    mMainHandler.removeCallbacks(mRunnableTinyAd);
                    mMainHandler.postDelayed(mRunnableTinyAd.setArg(0), mFullscreenVideo.getTinyAdDelay());
                }
                pauseBottomAdRepeat();
            } else {
                if (!TextUtils.isEmpty(mFullscreenVideo.getTinyAdId())) {
                    mMainHandler.removeCallbacks(mRunnableTinyAd);
                    mSmartVideoViewAdPlace.removeTinyAdIfNeed();
                }
                resumeBottomAdRepeatIfNeed();
            }
        }

        public void onSlowPlayStatusChanged(boolean slowPlay) {
            DebugLogUtil.d(TAG, "onSlowPlayStatusChanged slowPlay:" + slowPlay);
            // Keeps the icon, the activity result and the stats event in step with the player's
            // slow-play state; the stats value is 1 for on and 0 for off.
            mSlowPlay = slowPlay;
            setBtnSlowPlayStatus(mSlowPlay);
            setActivityResult();

            SmartInfoStatsUtils.slow_btn_click("fullscreen", mSlowPlay ? 1 : 0, mFullscreenVideo.getChannelId());
        }


    };


    /**
     * The slow-play button is routed through OnCustomClickListener's onSingleClick, while the
     * other views use this activity directly as their listener.
     */
    private OnCustomClickListener mOnCustomClickListener = new OnCustomClickListener() {
        @Override
        public void onSingleClick(View v) {
            FullscreenVideoActivity.this.onClick(v);
        }
    };


    /**
     * 以startActivityForResult 启动FullscreenVideoActivity的方式启动
     */
    @Keep
    public static void start(Activity activity, int requestCode, FullscreenVideo fullscreenVideo, Boolean slowPlay) {
        //合并间隔刷新配置
        FullscreenCfg config = InfoStreamManager.getInstance().getConfig().getFullscreenCfg();
        DebugLogUtil.d(TAG, "start fullscreenCfg:" + config);
        // Config values overwrite the ad ids and delays on the caller's own FullscreenVideo object
        // before it is put in the intent; without a config the object keeps its existing values.
        if (config != null) {
            fullscreenVideo.setvInnerLandAdId(config.getvLandAdId())
                    .setvInnerPortAdId(config.getvPortAdId())
                    .setTopAdId(config.getTopAdId())
                    .setTopAdDelay(config.getTopAdDelay())
                    .setBottomAdId(config.getBottomAdId())
                    .setBottomAdDelay(config.getBottomAdDelay())
                    .setBottomAdRepeatDelay(config.getBottomAdRepeatDelay())
                    .setTinyAdId(config.getTinyAdId())
                    .setTinyAdDelay(config.getTinyAdDelay())
                    .setTinyAdRepeatDelay(config.getTinyAdRepeatDelay());
        }

        DebugLogUtil.d(TAG, "start requestCode:" + requestCode + ", video:" + fullscreenVideo + ", slowPlay:" + slowPlay);
        Intent intent = new Intent();
        intent.setClass(activity, FullscreenVideoActivity.class);

        intent.putExtra("fullscreen_video", fullscreenVideo);
        // slowPlay is a Boolean, so it goes in as a Serializable and a null value stays null,
        // letting onCreate tell no state apart from false.
        intent.putExtra("slow_play", slowPlay);
        // The launcher receives the result in onActivityResult for requestCode, with RESULT_CODE
        // and the slow_play extra.
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK, false);
        setContentView(R.layout.smart_info_activity_fullscreen_video);
        // Only a Boolean extra counts; a missing or null slow_play leaves mSlowPlay null, which
        // turns slow play off for the whole session.
        if (getIntent().getSerializableExtra("slow_play") instanceof Boolean) {
            mSlowPlay = getIntent().getBooleanExtra("slow_play", false);
        }

        // Everything below reads this object: play URL, title, duration, thumbnail and all ad ids
        // and delays merged in start.
        mFullscreenVideo = (FullscreenVideo) getIntent().getSerializableExtra("fullscreen_video");

        mRootView = findViewById(R.id.rootView);
        mVgTopBannerAd = findViewById(R.id.vgTopAd);
        mVgBottomAd = findViewById(R.id.vgBottomAd);
        mIvBack = findViewById(R.id.ivBack);
        mBtnSlowPlay = findViewById(R.id.ivSlowPlay);
        mTvTitle = findViewById(R.id.tvTitle);
        mVgHoriScreen = findViewById(R.id.vgHoriScreen);
        mSmartVideoView = findViewById(R.id.videoPlayer);

        // The horizontal-screen button and the back arrow use onClick directly; the slow-play
        // button goes through mOnCustomClickListener.
        mVgHoriScreen.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mBtnSlowPlay.setOnClickListener(mOnCustomClickListener);

        int radiusDp = 4;
        com.smart.system.commonlib.ViewUtils.setGradientDrawable(mVgHoriScreen, radiusDp, 0xFF262626, 2, 0xFF4F4F4F);

        // The player and mSmartVideoViewAdPlace are built here before any delayed ad post can run,
        // since the tiny and in-player ad callbacks use both.
        initVideoPlayerView();
        // The first bottom ad load, with repeat count 0, is scheduled on every screen shape after
        // the configured bottom delay.
        mMainHandler.postDelayed(mRunnableLoadBottomAd.setArg(0), mFullscreenVideo.getBottomAdDelay());

        // 限定SmartVideoView高度、顶部及底部留空区的高度关系
        LinearLayout.LayoutParams llTopSpaceParam = (LinearLayout.LayoutParams) findViewById(R.id.spaceTop).getLayoutParams();
        LinearLayout.LayoutParams llBottomSpaceParam = (LinearLayout.LayoutParams) findViewById(R.id.spaceBottom).getLayoutParams();

        // The height includes the virtual key area, so the ratio describes the whole screen.
        int screenWidth = DataCache.getScreenWidth(getApplicationContext());
        int screenHeight = DataCache.getScreenHeightContainsVirtualKeyHeight(getApplicationContext());
        float height2widthRatio = screenHeight / (float) screenWidth;
        DebugLogUtil.d(TAG, "onCreate screenWidth:" + screenWidth + ", screenHeight:" + screenHeight
                + ", aspectRatio:" + height2widthRatio + ", mSlowPlay:" + mSlowPlay);
        // A 1080 by 1920 screen gives 1.78, so the spacers get weights 1 and 12 and no top banner
        // is loaded; 1080 by 2340 gives about 2.17, so the weights are 1 and 2 and the top banner
        // is scheduled after its delay.
        if (height2widthRatio < 2) {
            llTopSpaceParam.weight = 1;
            llBottomSpaceParam.weight = 12;
        } else {
            llTopSpaceParam.weight = 1;
            llBottomSpaceParam.weight = 2;

            // 延迟加载广告
            mMainHandler.postDelayed(mRunnableLoadTopAd, mFullscreenVideo.getTopAdDelay());
        }
        // The weights were changed on the existing params objects, so a new layout pass is
        // requested to apply them.
        mRootView.requestLayout();
    }

    /**
     * Loads the top banner with the id from mFullscreenVideo; posted only on screens with a
     * height-to-width ratio of 2 or more.
     */
    private FnRunnable<Void> mRunnableLoadTopAd = new FnRunnable<Void>() {
        @Override
        protected void call(@NonNull Void aVoid) {
            loadTopBannerAd(mFullscreenVideo.getTopAdId());
        }
    };

    /**
     * Bottom-ad loader shared by the first load and every rotation step; the repeat count it
     * receives decides between an immediate swap and an animated one.
     */
    private FnRunnable<Integer> mRunnableLoadBottomAd = new FnRunnable<Integer>() {
        @Override
        protected void call(@NonNull Integer repeatCount) {
            loadBottomFloatAd(mFullscreenVideo.getBottomAdId(), repeatCount);
        }
    };


    /**
     * Tiny-ad loader shared by every rotation step; removing this one instance from the handler
     * cancels whichever step is pending.
     */
    private FnRunnable<Integer> mRunnableTinyAd = new FnRunnable<Integer>() {
        @Override
        protected void call(@NonNull Integer repeatCount) {
            loadTinyAd(mFullscreenVideo.getTinyAdId(), repeatCount);
        }
    };


    @Override
    public void onBackPressed() {
        // The player gets the back press first; when backPress returns true it handled the press
        // and the activity stays open.
        if (SmartVideoView.backPress()) {
            DebugLogUtil.d(TAG, "onBackPressed SmartVideoView.backPress");
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Switches the player to its fullscreen window and records the click with position and
        // channel.
        if (v == mVgHoriScreen) {
            mSmartVideoView.gotoScreenFullscreen();
            InfoStreamStatisticsPolicy.full2_land_click(mFullscreenVideo.getPosId(), mFullscreenVideo.getChannelId());
        } else if (v == mIvBack) {
            // The back arrow and the player's close button both close the screen; a slow-play
            // result set earlier goes back with it.
            finish();
        } else if (v == mSmartVideoView.getCloseButton()) {
            finish();
        } else if (v == mBtnSlowPlay) {
            // This check keeps the unboxing of mSlowPlay below away from null and blocks the
            // toggle below API 23.
            if (!isSupportSetSlowPlay()) {
                return;
            }
            // Asks the player for the opposite state; mSlowPlay is only written in onCreate and
            // onSlowPlayStatusChanged, not here.
            mSmartVideoView.setSlowPlayStatus(!mSlowPlay, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLogUtil.d(TAG, "onConfigurationChanged " + newConfig);
    }

    private void initVideoPlayerView() {
        mTvTitle.setText(mFullscreenVideo.getvTitle());

        DebugLogUtil.d(TAG, "onCreate " + mSmartVideoView);
        // Slow play is offered only when a state was passed in and the OS is Marshmallow or later;
        // then the icon and the player both start from the passed state.
        boolean isSupportSlowPlay = isSupportSetSlowPlay();
        if (isSupportSlowPlay) {
            setBtnSlowPlayStatus(mSlowPlay);
            mBtnSlowPlay.setVisibility(View.VISIBLE);
        }
        // The player sizes itself at a 16:9 width-to-height ratio.
        mSmartVideoView.heightRatio = 9;
        mSmartVideoView.widthRatio = 16;
        mSmartVideoViewAdPlace = new SmartVideoViewAdPlace(this, mSmartVideoView, null);
        mSmartVideoView.setSupportSetSlowPlay(isSupportSlowPlay);
        if (isSupportSlowPlay) {
            mSmartVideoView.setSlowPlayStatus(mSlowPlay, false);
        }
        // A result is set right away so the launcher gets the starting state back even if the user
        // never toggles slow play.
        setActivityResult();
        mSmartVideoView.setRoundShapeEnable(false);


        // getvDuration is multiplied by 1000L in long arithmetic, so for example 95 becomes 95 000
        // ms.
        SmartDataSource dataSource = new SmartDataSource(mFullscreenVideo.getvPlayUrl(), mFullscreenVideo.getvTitle(), false, mFullscreenVideo.getvDuration() * 1000L);
        mSmartVideoView.setUp(dataSource);
        mSmartVideoView.setOnSmartVideoEventListener(mOnSmartVideoEventListener);
        mSmartVideoView.autoPlayIfNeed();
        // onClick compares the clicked view against getCloseButton() to finish the activity.
        mSmartVideoView.getCloseButton().setOnClickListener(this);

        //加载缩略图
        ImageView ivThumb = mSmartVideoView.getThumbImageView();
        // The thumbnail is loaded only when a URL is present; otherwise the thumb view is left
        // untouched.
        if (!TextUtils.isEmpty(mFullscreenVideo.getvThumbUrl())) {
            Glide.with(this).load(mFullscreenVideo.getvThumbUrl()).into(ivThumb);
        }
    }


    private boolean isSupportSetSlowPlay() {

        // Both conditions must hold; a true slowPlay on API 22 still returns false.
        return mSlowPlay != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void setBtnSlowPlayStatus(boolean status) {
        // Callers pass mSlowPlay, so it must be non-null here; both call sites ensure that.
        mBtnSlowPlay.setImageResource(status ? R.drawable.videoplayer_ic_slowplay_on_fullscreen : R.drawable.videoplayer_ic_slowplay_fullscreen);
    }


    private void preloadVInnerAd() {
        // The flag is set before the request, so a failed preload is not retried.
        if (mHasPreloadVInnerAd) {
            return;
        }
        mHasPreloadVInnerAd = true;

        // The id follows the player's mode at preload time: the land id in fullscreen, the port id
        // otherwise.
        final String adId = getvInnerAdId();

        // Measured sizes are in pixels and pass through px2dp before going into AdPosition; at
        // density 3 a 1080 by 606 px player becomes 360 by 202 dp.
        int sdkWidthDp = mSmartVideoView.getMeasuredWidth();
        int sdkHeightDp = mSmartVideoView.getMeasuredHeight();

        DebugLogUtil.d(TAG, "preloadVInnerAd <" + ("START") + "> " + ("full:" + mSmartVideoView.isFullscreen()) + ", 广告位:" + adId);
        // The preload only prepares the SDK; nothing is shown, and the callback only logs the
        // result.
        JJAdManager.getInstance().preLoadFeedAd(getApplicationContext(), POS_ID, adId, 1, new JJAdManager.PreLoadAdEventListener() {
            @Override
            public void preLoadedAd(boolean result) {
                DebugLogUtil.d(TAG, "preloadVInnerAd <" + ("END") + "> " + ("结果:" + result) + ", 广告位:" + adId);
            }
        }, new AdPosition.Builder().setWidth(DeviceUtils.px2dp(this, sdkWidthDp)).setHeight(DeviceUtils.px2dp(this, sdkHeightDp)).build());
    }

    /**
     * Requests one list ad for the in-player slot and hands it to mSmartVideoViewAdPlace together
     * with playerState, which is 1 after a pause and 2 after completion.
     */
    private void loadVInnerAd(@Nullable String adId, final int playerState) {

        int sdkWidthDp = mSmartVideoView.getMeasuredWidth();
        int sdkHeightDp = mSmartVideoView.getMeasuredHeight();


        DebugLogUtil.d(TAG, "loadVInnerAd [" + ("从广告SDK获取") + "]<" + ("START") + "> " + " adViews:" + adId);
        AdSdKWrapper.getInstance().loadListAd(this,
                POS_ID, adId, 1, false, new AdSdKWrapper.ListAdCallback() {

                    @Override
                    public void loadAdSuccess(List<AdBaseView> adViews) {
                        AdBaseView adView = CommonUtils.getListIndex(adViews, 0);
                        boolean alive = isAlive();
                        DebugLogUtil.d(TAG, "loadVInnerAd [" + ("从广告SDK获取") + "]<" + ("END") + "> " + " adView:" + adView + "， isAlive:" + alive);
                        // Results that arrive after the activity is gone are dropped before
                        // touching any view; only the first returned view is used.
                        if (!alive) {
                            return;
                        }
                        if (adView != null) {
                            boolean addResult = mSmartVideoViewAdPlace.addAdPlace(adView, playerState);
                            DebugLogUtil.d(TAG, "loadVInnerAd add view ret:" + addResult);
                            // Exposure is marked and counted only when the ad place accepted the
                            // view.
                            if (addResult) {
                                adView.setShowedOnScreen(true);
                                InfoStreamStatisticsPolicy.full2_ad_exp(mFullscreenVideo.getPosId(), mFullscreenVideo.getChannelId(), "vInner", adId, "feed", null);
                            }
                        }
                    }

                    @Override
                    public void removeView(AdBaseView adViews) {
                        // Removal reported by the SDK clears the whole in-player ad place.
                        mSmartVideoViewAdPlace.removeAdPlace();
                    }
                }, new AdPosition.Builder().setWidth(DeviceUtils.px2dp(this, sdkWidthDp)).setHeight(DeviceUtils.px2dp(this, sdkHeightDp)).build());
    }

    /**
     * Chooses between the land and port in-player ad ids by isFullscreen, so a pause in fullscreen
     * asks for the land id.
     */
    private String getvInnerAdId() {
        return mSmartVideoView.isFullscreen() ?
                mFullscreenVideo.getvInnerLandAdId() : mFullscreenVideo.getvInnerPortAdId();
    }

    private void removeVInnerAd() {
        // Does nothing when the ad place holds no view; onResume and onDestroy call it without
        // checking.
        if (mSmartVideoViewAdPlace.getAdBaseView() != null) {
            mSmartVideoViewAdPlace.removeAdPlace();

        }
    }

    private void loadTopBannerAd(final String adId) {
        // An empty or null id turns the top banner off.
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        InfoStreamStatisticsPolicy.info_load_ad("fullscreenTop", adId, "banner", "load");
        // A 1080 px wide screen with a 48 px margin requests 1080 minus 96 px, which px2dp turns
        // into 328 dp at density 3; height 0 is passed alongside.
        final int sdkWidthDp = DeviceUtils.px2dp(this, DataCache.getScreenWidth(this) - CommonUtils.getDimensionPixelSize(this, R.dimen.smart_info_full_v_banner_ad_margin_h) * 2);
        DebugLogUtil.d(TAG, "loadTopBannerAd [" + ("从广告SDK获取banner") + "]<" + ("START") + "> " + " bannerAdId:" + adId + ", reqAdWidth(dp):" + sdkWidthDp);

        JJAdManager.getInstance().getBannerAdView(this, "posId", adId, new AdSdKWrapper.BannerAdCallback() {
            @Override
            public void onAdLoaded(AdBaseView adBaseView) {
                DebugLogUtil.d(TAG, "loadTopBannerAd [" + ("从广告SDK获取banner") + "]<END>" + (" onAdLoaded adView:" + adBaseView));
                boolean alive = isAlive();
                // A late or empty result ends here, only recording its load outcome.
                if (!alive || adBaseView == null) {
                    InfoStreamStatisticsPolicy.info_load_ad("fullscreenTop", adId, "banner", (adBaseView != null) ? "loadSuccess" : "loadFailure");
                    return;
                }
                // The view is attached first, then marked shown and counted as an exposure.
                addViewTopBannerAd(adBaseView);
                adBaseView.setShowedOnScreen(true);
                InfoStreamStatisticsPolicy.full2_ad_exp(mFullscreenVideo.getPosId(), mFullscreenVideo.getChannelId(), "top", adId, "banner", null);
                InfoStreamStatisticsPolicy.info_load_ad("fullscreenTop", adId, "banner", "loadSuccessExp");
            }

            @Override
            public void onAdClose() {
                // User close and SDK dismissal both tear down the banner; only user close is
                // recorded as removeByUser.
                destroyAdBaseView(mVgTopBannerAd);
                InfoStreamStatisticsPolicy.info_load_ad("fullscreenTop", adId, "banner", "removeByUser");
            }

            @Override
            public void onADDismissed() {
                destroyAdBaseView(mVgTopBannerAd);
            }

            @Override
            public void onError() {
                super.onError();
                DebugLogUtil.d(TAG, "loadTopBannerAd [" + ("从广告SDK获取banner") + "]<END>" + ("  onError"));
                InfoStreamStatisticsPolicy.info_load_ad("fullscreenTop", adId, "banner", "loadFailure");
            }
        }, new AdPosition.Builder().setWidth(sdkWidthDp).setHeight(0).build());
    }

    private void addViewTopBannerAd(@NonNull final AdBaseView adView) {
        // Any earlier banner is destroyed before the new one is added, so the container holds one
        // ad.
        final FrameLayout adViewParent = mVgTopBannerAd;
        destroyAdBaseView(adViewParent);
        // One-element arrays let the anonymous listener and runnable share values and let the
        // runnable reach the listener, which Java's effectively-final capture rule would otherwise
        // prevent.
        final View.OnLayoutChangeListener[] listener = new View.OnLayoutChangeListener[1];
        // Minimum slide distance of 120 dp, that is 360 px at density 3.
        int initBottomTy = DeviceUtils.dp2px(this, 120);

        final int[] fromTyY = {initBottomTy};

        final Runnable rAnim = new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "addViewTopBannerAd " + " startAnim ty:" + fromTyY[0] + ", curTy = " + adViewParent.getTranslationY());
                // The listener is removed before animating so later layouts no longer reset the
                // offset; the 800 ms slide brings translationY back to 0.
                adViewParent.removeOnLayoutChangeListener(listener[0]);
                adViewParent.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(800).start();
            }
        };

        adViewParent.addOnLayoutChangeListener(listener[0] = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                DebugLogUtil.d(TAG, "addViewTopBannerAd onLayoutChange height:" + height + ", oldHeight:" + (oldBottom - oldTop) + ", fromTy:" + fromTyY[0]);
                // Each layout with a real height moves the container above its place by
                // max(height, 120 dp) and restarts the 1500 ms wait; a 200 px banner at density 3
                // is moved up 360 px. Zero-height passes are ignored.
                if (height > 0) {
                    fromTyY[0] = Math.max(height, initBottomTy);
                    adViewParent.setTranslationY(-fromTyY[0]);
                    adViewParent.removeCallbacks(rAnim);
                    adViewParent.postDelayed(rAnim, 1500);
                }
            }
        });

        // Adding the view leads to the layout pass that the listener above reacts to.
        adViewParent.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

    }

    private void loadTinyAd(@Nullable final String adId, final int repeatCount) {
        DebugLogUtil.d(TAG, "loadTinyAd [" + ("从广告SDK获取banner") + "]<" + ("START") + "> " + " adId:" + adId + ", 轮播:" + repeatCount);
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        // The tiny ad is requested at the full screen width, converted to dp in the AdPosition
        // below.
        float screenWidthPx = DataCache.getScreenWidth(SmartInfoStream.getAppCtx());

        DebugLogUtil.d(TAG, "loadTinyAd [" + ("从广告SDK获取") + "]<" + ("START") + "> " + " adViews:" + adId + "，reqAdWidth:" + screenWidthPx);
        AdSdKWrapper.getInstance().loadListAd(this,
                POS_ID, adId, 1, false, new AdSdKWrapper.ListAdCallback() {

                    @Override
                    public void loadAdSuccess(List<AdBaseView> adViews) {
                        AdBaseView adBaseView = CommonUtils.getListIndex(adViews, 0);

                        boolean alive = isAlive();
                        DebugLogUtil.d(TAG, "loadTinyAd [" + ("从广告SDK获取") + "]<" + ("END") + "> " + " adView:" + adBaseView + ", isAlive:" + alive);
                        if (!alive) {
                            return;
                        }
                        DebugLogUtil.d(TAG, "loadTinyAd [" + ("从广告SDK获取") + "]<" + ("END") + "> " +
                                " playerWindowMode:" + SmartAbsVideoView.toPlayerWindowString(mSmartVideoView.getPlayerWindowMode()));
                        // The window may have left mode 1 while the request ran; then the ad is
                        // not shown and no further step is scheduled from here.
                        if (adBaseView == null ||
                                mSmartVideoView.getPlayerWindowMode() != 1) {
                            return;
                        }
                        // Steps after the first animate the previous tiny ad out and add the new
                        // one only if the player is still in mode 1 when the animation ends; the
                        // first step adds directly.
                        if (repeatCount > 0) {
                            //移除上一个 TinyAd ，并且添加动画
                            mSmartVideoViewAdPlace.removeTinyAdWithAnim(new Runnable() {
                                @Override
                                public void run() {
                                    DebugLogUtil.d(TAG, "loadTinyAd [" + ("移除上一个TinyAd动画结束") + "] " + " playerWindowMode:" + SmartAbsVideoView.toPlayerWindowString(mSmartVideoView.getPlayerWindowMode()));
                                    if (mSmartVideoView.getPlayerWindowMode() == 1) {
                                        mSmartVideoViewAdPlace.addTinyAd(adBaseView, new SmartVideoViewAdPlace.OnEventListenerAdapter() {
                                            @Override
                                            public void onClickAdClose() {
                                                // Closing a tiny ad stops its rotation by cancelling
                                                // the pending loader.
                                                CommonUtils.removeCallbacks(mMainHandler, mRunnableTinyAd);
                                            }
                                        });
                                        adBaseView.setShowedOnScreen(true);
                                        // In this branch exposure is counted only if the ad was
                                        // actually added after the animation.
                                        InfoStreamStatisticsPolicy.full2_ad_exp(mFullscreenVideo.getPosId(), mFullscreenVideo.getChannelId(), "fullTiny", adId, "feed", repeatCount);
                                    }
                                }
                            });

                        } else {
                            mSmartVideoViewAdPlace.addTinyAd(adBaseView, new SmartVideoViewAdPlace.OnEventListenerAdapter() {
                                @Override
                                public void onClickAdClose() {
                                    CommonUtils.removeCallbacks(mMainHandler, mRunnableTinyAd);
                                }
                            });
                            adBaseView.setShowedOnScreen(true);
                            InfoStreamStatisticsPolicy.full2_ad_exp(mFullscreenVideo.getPosId(), mFullscreenVideo.getChannelId(), "fullTiny", adId, "feed", repeatCount);
                        }
                        // The next step is posted at once with repeatCount + 1, without waiting
                        // for the removal animation; step 0 posts step 1 after the tiny-ad repeat
                        // delay.
                        mMainHandler.removeCallbacks(mRunnableTinyAd);
                        mMainHandler.postDelayed(mRunnableTinyAd.setArg(repeatCount + 1), mFullscreenVideo.getTinyAdRepeatDelay());
                    }

                    @Override
                    public void removeView(AdBaseView adViews) {
                        DebugLogUtil.d(TAG, "loadTinyAd " + "removeView " + " adView:" + adViews);
                        // Removal by the SDK takes the tiny ad off the player and ends the
                        // rotation.
                        mSmartVideoViewAdPlace.removeTinyAdIfNeed();
                        CommonUtils.removeCallbacks(mMainHandler, mRunnableTinyAd);
                    }

                }, new AdPosition.Builder().setWidth(DeviceUtils.px2dp(this, screenWidthPx)).setHeight(0).build());
    }

    /**
     * 加载feed广告后，在视图底部浮窗的形式上展示
     */
    private void loadBottomFloatAd(@Nullable final String adId, final int repeatCount) {
        // An empty or null id turns the bottom ad off, and with it every rotation step.
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        InfoStreamStatisticsPolicy.info_load_ad("fullscreenBottom", adId, "feed", "load");
        // Same width rule as the top banner, using the bottom margin dimension; height 0 is
        // requested.
        int sdkWidthDp = DeviceUtils.px2dp(this, DataCache.getScreenWidth(this) - CommonUtils.getDimensionPixelSize(this, R.dimen.smart_info_full_v_bottom_ad_margin_h) * 2);
        int sdkHeightDp = 0;

        DebugLogUtil.d(TAG, "loadBottomFloatAd [" + ("从广告SDK获取feed") + "]<" + ("START") + "> " + " feedAdId:" + adId + ", 轮播:" + repeatCount + ", reqAdWidth(dp):" + sdkWidthDp);
        AdSdKWrapper.getInstance().loadListAd(this,
                POS_ID, adId, 1, false, new AdSdKWrapper.ListAdCallback() {

                    @Override
                    public void loadAdSuccess(List<AdBaseView> adViews) {
                        AdBaseView adView = CommonUtils.getListIndex(adViews, 0);
                        boolean alive = isAlive();
                        DebugLogUtil.d(TAG, "loadBottomFloatAd [" + ("从广告SDK获取feed") + "]<" + ("END") + "> " + " adView:" + adView + ", isAlive:" + alive + ", repeatCount:" + repeatCount + ", mBottomAdRepeatPaused:" + mBottomAdRepeatPaused);
                        // With no ad or a finished activity only the load outcome is recorded, and
                        // rotation stops since nothing is rescheduled.
                        if (adView == null || !alive) {
                            InfoStreamStatisticsPolicy.info_load_ad("fullscreenBottom", adId, "feed", (adView != null ? "loadSuccess" : "loadFailure"));
                            return;
                        }

                        // From the second load on, the old ad slides down and is destroyed before
                        // the new one is added; the first load destroys any leftover view and adds
                        // at once.
                        if (repeatCount > 0) {
                            removeBottomAdWithAnim(new Runnable() {
                                @Override
                                public void run() {
                                    addViewBottomFloatAd(adView);
                                }
                            });

                        } else {
                            destroyAdBaseView(mVgBottomAd);
                            addViewBottomFloatAd(adView);
                        }
                        // These run immediately, even when the new view is still waiting for the
                        // slide-out animation to end.
                        adView.setShowedOnScreen(true);
                        InfoStreamStatisticsPolicy.full2_ad_exp(mFullscreenVideo.getPosId(), mFullscreenVideo.getChannelId(), "bottom", adId, "feed", repeatCount);
                        InfoStreamStatisticsPolicy.info_load_ad("fullscreenBottom", adId, "feed", "loadSuccessExp");
                        // A load with repeatCount 0 sets the count to 1 and, when rotation is not
                        // paused and a repeat delay is set, posts the next load with 1, which then
                        // takes the animated path.
                        mBottomAdRepeatCount = repeatCount + 1;
                        if (!mBottomAdRepeatPaused && mFullscreenVideo.getBottomAdRepeatDelay() > 0) {
                            CommonUtils.removeAndPostDelayed(
                                    mMainHandler, mRunnableLoadBottomAd.setArg(mBottomAdRepeatCount), mFullscreenVideo.getBottomAdRepeatDelay());
                        }
                    }

                    @Override
                    public void removeView(AdBaseView adViews) {
                        DebugLogUtil.d(TAG, "loadBottomFloatAd " + "removeView " + " adViews:" + adViews);
                        // User removal stops bottom rotation for the rest of the activity;
                        // resumeBottomAdRepeatIfNeed checks this flag.
                        mBottomAdRemovedByUser = true;
                        destroyAdBaseView(mVgBottomAd);

                        CommonUtils.removeCallbacks(mMainHandler, mRunnableLoadBottomAd);
                        InfoStreamStatisticsPolicy.info_load_ad("fullscreenBottom", adId, "feed", "removeByUser");
                    }
                }, new AdPosition.Builder().setWidth(sdkWidthDp).setHeight(sdkHeightDp).build());
    }

    private void removeBottomAdWithAnim(@NonNull final Runnable endAction) {
        final ViewGroup adViewParent = mVgBottomAd;

        int marginBottom = 0;
        // The bottom margin counts toward the slide distance only when the params carry margins.
        if (adViewParent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) adViewParent.getLayoutParams()).bottomMargin;
        }
        // At density 3 a 250 px ad with a 30 px margin slides 360 px, the 120 dp minimum; a 400 px
        // ad with the same margin slides 430 px.
        final int initDy = Math.max(DeviceUtils.dp2px(getApplicationContext(), 120), adViewParent.getMeasuredHeight() + marginBottom);
        // The container itself is moved, and it keeps that offset until addViewBottomFloatAd's
        // animation brings it back to 0.
        adViewParent.animate().translationY(initDy)
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The old ad is destroyed only after the 500 ms slide, then endAction adds
                        // the replacement.
                        destroyAdBaseView(adViewParent);
                        endAction.run();
                    }
                })
                .start();
    }

    private void addViewBottomFloatAd(@Nullable final View adView) {
        if (adView == null) {
            return;
        }
        DebugLogUtil.d(TAG, "addViewBottomFloatAd adView:" + adView);
        final FrameLayout adViewParent = mVgBottomAd;
        final int marginBottom = adViewParent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) adViewParent.getLayoutParams()).bottomMargin : 0;
        // The view is detached from any earlier parent and the container cleared, so the container
        // holds only this ad.
        ViewUtils.removeFromParent(adView);
        adViewParent.removeAllViews();

        final View.OnLayoutChangeListener[] listener = new View.OnLayoutChangeListener[1];
        final int initBottomTy = DeviceUtils.dp2px(this, 120);
        final int[] fromTyY = {initBottomTy};
        final Runnable rAnim = new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "addViewBottomFloatAd " + " 执行动画 fromTy:" + fromTyY[0] +
                        ", curTy = " + adViewParent.getTranslationY());
                adViewParent.removeOnLayoutChangeListener(listener[0]);
                adViewParent.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(500).start();
            }
        };

        adViewParent.addOnLayoutChangeListener(listener[0] = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                DebugLogUtil.d(TAG, "addViewBottomFloatAd onLayoutChange height:" + height + ", oldHeight:" + (oldBottom - oldTop) + ", fromTy:" + fromTyY[0]);
                if (height > 0) {
                    // Starts the container below its place by max(height + bottomMargin, 120 dp),
                    // then slides it up over 500 ms, 1500 ms after the last sized layout; 300 px
                    // plus a 30 px margin at density 3 gives 360 px.
                    fromTyY[0] = Math.max(height + marginBottom, initBottomTy);
                    adViewParent.setTranslationY(fromTyY[0]);
                    adViewParent.removeCallbacks(rAnim);
                    adViewParent.postDelayed(rAnim, 1500);
                }
            }
        });

        adViewParent.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The ad is centred in the full-width container.
        lp.gravity = Gravity.CENTER;
        adViewParent.addView(adView, lp);

    }


    /**
     * Stops rotation at once by cancelling the pending load; mBottomAdRepeatCount is kept for a
     * later resume.
     */
    private void pauseBottomAdRepeat() {
        DebugLogUtil.d(TAG, "pauseBottomAdRepeat last bottomAdRepeatPaused:" + mBottomAdRepeatPaused);
        mBottomAdRepeatPaused = true;
        CommonUtils.removeCallbacks(mMainHandler, mRunnableLoadBottomAd);
    }

    private void resumeBottomAdRepeatIfNeed() {
        DebugLogUtil.d(TAG, "resumeBottomAdRepeatIfNeed" + " mBottomAdRemovedByUser:" + mBottomAdRemovedByUser);
        // Rotation restarts only when a bottom id exists and the user has not removed the ad; a
        // count of 0 means no bottom ad was shown yet, so the first load is posted again with the
        // initial delay, otherwise the next step is posted with the repeat delay when that is
        // positive.
        if (!TextUtils.isEmpty(mFullscreenVideo.getBottomAdId()) && !mBottomAdRemovedByUser) {
            mBottomAdRepeatPaused = false;
            if (mBottomAdRepeatCount == 0) {
                CommonUtils.removeAndPostDelayed(
                        mMainHandler, mRunnableLoadBottomAd.setArg(mBottomAdRepeatCount), mFullscreenVideo.getBottomAdDelay());
            } else if (mFullscreenVideo.getBottomAdRepeatDelay() > 0) {
                CommonUtils.removeAndPostDelayed(
                        mMainHandler, mRunnableLoadBottomAd.setArg(mBottomAdRepeatCount), mFullscreenVideo.getBottomAdRepeatDelay());
            }
        }
    }

    /**
     * 将当前慢放状态作为结果回传给启动方
     */
    private void setActivityResult() {
        DebugLogUtil.d(TAG, "setActivityResult mSlowPlay:" + mSlowPlay);
        // Nothing is set while slow play is unsupported, so the launcher then receives the
        // platform default result.
        if (mSlowPlay != null) {
            mResultIntent.putExtra("slow_play", mSlowPlay);
            setResult(RESULT_CODE, mResultIntent);
        }
    }

    private void destroyAdBaseView(ViewGroup vg) {
        // Null and empty containers are left as they are.
        if (vg == null) {
            return;
        }
        if (vg.getChildCount() > 0) {
            // Only the first child is checked for AdBaseView and destroyed; removeAllViews then
            // drops every child.
            View adView = vg.getChildAt(0);
            if (adView instanceof AdBaseView) {
                ((AdBaseView) adView).onDestroy();
            }
            vg.removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogUtil.d(TAG, "onDestroy");
        // Every pending top, bottom and tiny load is cancelled first, so no delayed loader runs
        // after teardown.
        mMainHandler.removeCallbacksAndMessages(null);
        SmartVideoView.releaseVideo(mSmartVideoView);

        destroyAdBaseView(mVgTopBannerAd);
        destroyAdBaseView(mVgBottomAd);
        removeVInnerAd();

        // Every ad id this screen may have used, with null ids left out, is handed to the SDK's
        // onDestroy.
        JJAdManager.getInstance().onDestroy(CommonUtils.asListExcludeNull(new String[]{
                mFullscreenVideo.getBottomAdId(),
                mFullscreenVideo.getTinyAdId(),
                mFullscreenVideo.getTopAdId(),
                mFullscreenVideo.getvInnerLandAdId(),
                mFullscreenVideo.getvInnerPortAdId()
        }));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Bottom rotation is suspended while in the background; onResume restarts it outside
        // fullscreen.
        pauseBottomAdRepeat();

        int videoViewState = mSmartVideoView.getState();
        DebugLogUtil.d(TAG, "onPause" + " mCanPlayWhenResume:" + mCanPlayWhenResume + ", state:" + SmartVideoView.stateToString(videoViewState));
        // A playing video is paused and a preparing or prepared one released, both marked for
        // restart in onResume; other states leave the flag as it is.
        if (videoViewState == SmartAbsVideoView.STATE_PLAYING) {
            mSmartVideoView.pauseVideo();
            mCanPlayWhenResume = true;
        } else if (videoViewState == SmartAbsVideoView.STATE_PREPARING
                || videoViewState == SmartAbsVideoView.STATE_PREPARED) {
            SmartVideoView.releaseVideo(mSmartVideoView);
            mCanPlayWhenResume = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLogUtil.d(TAG, "onResume" + " mCanPlayWhenResume:" + mCanPlayWhenResume + ", state:" + SmartVideoView.stateToString(mSmartVideoView.getState()));
        // In fullscreen the system UI is hidden again and bottom rotation stays suspended;
        // otherwise rotation is resumed.
        if (mSmartVideoView.isFullscreen()) {
            CommonUtils.hideSystemUI(this);
        } else {
            resumeBottomAdRepeatIfNeed();
        }
        if (mCanPlayWhenResume) {
            // A pause or completion ad is removed before playback resumes; a paused player
            // restarts through performClickStart, a released one through autoPlayIfNeed.
            removeVInnerAd();
            if (mSmartVideoView.getState() == SmartAbsVideoView.STATE_PAUSE) {
                mSmartVideoView.performClickStart();
            } else {
                mSmartVideoView.autoPlayIfNeed();
            }
            // Cleared so a later onResume without a new onPause does not restart playback again.
            mCanPlayWhenResume = false;
        }
    }

}
