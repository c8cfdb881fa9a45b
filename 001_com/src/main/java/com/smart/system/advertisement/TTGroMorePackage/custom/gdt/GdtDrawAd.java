/*
 * Wraps one GDT NativeUnifiedADData as a self-rendered draw ad for the mediation layer. The
 * constructor inflates a full-screen layout and shows either the media view or the poster image,
 * depending on the ad's pattern type. It then binds the ad and its click views to the SDK
 * container and installs listeners that pass exposure, click and video playback events to the base
 * class's call* methods. render only reports success with the expected size given to the
 * constructor, and getExpressView returns the view built there. onDestroy releases the ad data on
 * a background thread.
 */
package com.smart.system.advertisement.TTGroMorePackage.custom.gdt;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.draw.MediationCustomDrawAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.common.util.DensityUtils;
import com.smart.system.advertisement.common.util.ThreadHelper;
import com.smart.system.advertisement.log.AdLog;

import java.util.ArrayList;
import java.util.List;

public class GdtDrawAd extends MediationCustomDrawAd {
    private static final String TAG = "GdtDrawAd";
    /**
     * Set once in the constructor and cleared by the background task that onDestroy schedules;
     * after that, isReadyCondition reports not ready.
     */
    private NativeUnifiedADData mNativeAdData;
    /**
     * Used only when binding the media view for video pattern ads.
     */
    private VideoOption mVideoOption;
    /**
     * Root of the layout inflated in the constructor, with no parent attached; getExpressView
     * returns it.
     */
    private View mView;

    /**
     * Never reassigned in this class, so the info view's clickable views always go into the
     * optimized click list rather than the plain click list.
     */
    private boolean mBindToCustomView = true;
    /**
     * Reported by render as the rendered size. These values are the expected image size passed to
     * the constructor, not a measurement of the view.
     */
    private int mWidth;
    private int mHeight;

    /**
     * All view lookup and SDK binding happens here, so the ad is fully wired before getExpressView
     * or render can be called.
     */
    public GdtDrawAd(Context context, NativeUnifiedADData nativeUnifiedADData, GdtCustomerDraw gdtCustomerDraw, VideoOption videoOption, int expectedImageWidth, int expectedImageHeight) {
        super();
        mNativeAdData = nativeUnifiedADData;
        mVideoOption = videoOption;
        mWidth = expectedImageWidth;
        mHeight = expectedImageHeight;
        // Marks the ad as self-rendered; the view is built from the layout below instead of by the
        // SDK.
        setExpressAd(false);


        //需要根据自己的需求，自定义视图
        mView = LayoutInflater.from(context).inflate(R.layout.activity_gdt_native_unified_ad_full_screen, null, false);
        // The layout must contain these four ids; the holder lets initADItemView and the listeners
        // set up in setAdListener share the same view instances.
        AdItemViews adItemViews = new AdItemViews();
        adItemViews.mediaView = (MediaView) mView.findViewById(R.id.gdt_media_view);
        adItemViews.posterImage = (ImageView) mView.findViewById(R.id.img_poster);
        adItemViews.adContainer = (NativeAdContainer) mView.findViewById(R.id.native_ad_container);
        adItemViews.adInfoView = (NativeADUnifiedAdInfoView) mView.findViewById(R.id.ad_info_view);
        initADItemView(context, adItemViews);
    }

    /**
     * Runs once from the constructor. It gives the info view its data, picks visibility by pattern
     * type, binds the container and click views, binds poster images, attaches the listeners, and
     * finally refreshes the info view's action state.
     */
    private void initADItemView(Context context, AdItemViews adItemViews) {
        AdLog.i(TAG, "initADItemView: ");

        adItemViews.adInfoView.setAdInfo(mNativeAdData);

        // 2: video ad
        if (mNativeAdData.getAdPatternType() == 2) {
            adItemViews.posterImage.setVisibility(View.INVISIBLE);
            adItemViews.mediaView.setVisibility(View.VISIBLE);
        } else {
            adItemViews.posterImage.setVisibility(View.VISIBLE);
            adItemViews.mediaView.setVisibility(View.INVISIBLE);
        }
        adItemViews.adInfoView.setVisibility(View.VISIBLE);

        List<View> clickViews = new ArrayList<>();
        List<View> clickOptimizeViews = new ArrayList<>();
        if (mBindToCustomView) {
            clickOptimizeViews.addAll(adItemViews.adInfoView.getClickableViews());
        } else {
            clickViews.addAll(adItemViews.adInfoView.getClickableViews());
        }
        // For image patterns the poster is both clickable and the target of bindImageViews. For
        // video patterns the list stays empty and no image binding is done.
        List<ImageView> imgViewList = new ArrayList<>();
        // 1 and 4: image ads
        if (mNativeAdData.getAdPatternType() == 1 || mNativeAdData.getAdPatternType() == 4) {
            clickViews.add(adItemViews.posterImage);
            imgViewList.add(adItemViews.posterImage);
        }


        // These 46x14 dp layout params, anchored to the bottom-end corner with 10 dp margins, are
        // passed to bindAdToView to place the SDK's ad marker inside the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 46), DensityUtils.dpToPx(context, 14));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.rightMargin = DensityUtils.dpToPx(context, 10);
        layoutParams.bottomMargin = DensityUtils.dpToPx(context, 10);
        mNativeAdData.bindAdToView(context, adItemViews.adContainer, layoutParams, clickViews, clickOptimizeViews);

        if (!imgViewList.isEmpty()) {
            mNativeAdData.bindImageViews(imgViewList, 0);
        }
        setAdListener(adItemViews, mNativeAdData);
        adItemViews.adInfoView.updateAdAction(mNativeAdData);
    }

    /**
     * Exposure and click go to callAdShow and callAdClick, errors are only logged, and status
     * changes refresh the info view. A media listener is bound only for pattern type 2.
     */
    private void setAdListener(AdItemViews adItemViews, NativeUnifiedADData adData) {
        //设置广告交互监听
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                AdLog.i(TAG, "onADExposed: " + adData.getTitle());
                callAdShow();
            }

            @Override
            public void onADClicked() {
                AdLog.i(TAG, "onADClicked: " + adData.getTitle());
                callAdClick();
            }

            @Override
            public void onADError(AdError error) {
                AdLog.i(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                adItemViews.adInfoView.updateAdAction(adData);
            }
        });

        if (adData.getAdPatternType() == 2) {
            adData.bindMediaView(adItemViews.mediaView, mVideoOption, new NativeADMediaListener() {

                @Override
                public void onVideoInit() {
                    AdLog.i(TAG, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    AdLog.i(TAG, "onVideoLoading: ");
                }

                @Override
                public void onVideoReady() {
                    AdLog.i(TAG, "onVideoReady ");
                }

                // Video start makes the info view visible and plays its animation before notifying
                // the base class.
                @Override
                public void onVideoStart() {
                    AdLog.i(TAG, "onVideoStart ");
                    //视频开始播放
                    adItemViews.adInfoView.setVisibility(View.VISIBLE);
                    adItemViews.adInfoView.playAnim();
                    callVideoStart();
                }

                @Override
                public void onVideoPause() {
                    Log.d(TAG, "onVideoPause: ");
                    callVideoPause();
                }

                @Override
                public void onVideoResume() {
                    Log.d(TAG, "onVideoResume: ");
                    callVideoResume();
                }

                // Completion hides the info view and resets its UI, then reports completion to the
                // base class.
                @Override
                public void onVideoCompleted() {
                    AdLog.i(TAG, "onVideoCompleted: ");
                    //视频播放结束
                    adItemViews.adInfoView.setVisibility(View.GONE);
                    adItemViews.adInfoView.resetUI();
                    callVideoCompleted();
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    AdLog.i(TAG, "onVideoLoaded: ");
                }

                // The SDK's error code and message are passed on unchanged to callVideoError.
                @Override
                public void onVideoError(AdError error) {
                    AdLog.i(TAG, "onVideoError: ");
                    callVideoError(error.getErrorCode(), error.getErrorMsg());

                }

                @Override
                public void onVideoStop() {
                    AdLog.i(TAG, "onVideoStop");
                }

                @Override
                public void onVideoClicked() {
                    AdLog.i(TAG, "onVideoClicked");
                }
            });


        }
    }

    /**
     * Returns the same view instance built in the constructor on every call; nothing is rebuilt
     * here.
     */
    @Override
    public View getExpressView() {
        Log.i(TAG, "getExpressView");
        return mView;
    }

    /**
     * Stays ready until the background destroy task nulls the ad data. Because that task runs
     * asynchronously, this can still return ready for a short time after onDestroy returns.
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        if (mNativeAdData != null) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    /**
     * destroy and the null assignment run on a background thread, not on the thread that called
     * onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        ThreadHelper.runInBackgroundAsync(new Runnable() {
            @Override
            public void run() {
                AdLog.v(TAG, "onDestroy");
                if (mNativeAdData != null) {
                    mNativeAdData.destroy();
                    mNativeAdData = null;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    /**
     * No drawing happens here because the view was already bound in the constructor. Success is
     * reported with the constructor's expected width and height, for example 1080 and 1920 if
     * those were passed.
     */
    @Override
    public void render() {
        Log.i(TAG, "render");
        callRenderSuccess(mWidth, mHeight);
    }


    /**
     * Holds the four views found in the inflated layout so the binding code and the listener
     * callbacks act on the same instances.
     */
    private static class AdItemViews {
        public MediaView mediaView;
        public ImageView posterImage;
        public NativeADUnifiedAdInfoView adInfoView;
        public NativeAdContainer adContainer;
    }

}
