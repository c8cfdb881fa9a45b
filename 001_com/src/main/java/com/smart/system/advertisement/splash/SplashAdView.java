/*
 * Loads one splash ad through the ad SDK into a container the caller supplies, then hands the app
 * over to its main screen once the ad closes. loadSplashAd works out the request size and stores
 * the activity, container, listener and flags in fields. It then reports the request and receives
 * the SDK's load, render and interaction callbacks, passing each on to the listener and the
 * reporter. Closing the ad calls skipToMain, which launches the listener's close intent at most
 * once per load. The lifecycle methods share the unresponsive and forceGoMain flags with
 * skipToMain, so a close that arrives while the host is paused is carried out on the next resume.
 */
package com.smart.system.advertisement.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.BaseAdView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.utils.density.DensityUtils;
import com.smart.system.advertisement.utils.screen.ScreenUtils;
import com.smart.system.advertisement.utils.store.AdCountStore;

public class SplashAdView extends BaseAdView {
    static final String TAG = "c";
    private JJAdManager.LoadSplashListener splashListener;  // 加载开屏的监听
    /**
     * Every onPause sets this and the next onResume consumes it, so that resume runs skipToMain
     * whether or not the ad has closed.
     */
    private boolean forceGoMain = false;
    private boolean unresponsive = false;   // 是否处于无响应状态（即跳转替代无效） Unresponsive
    private boolean canSkipToMain = true;   // 是否要跳转主页面
    /**
     * Each loadSplashAd resets this to false, so the main screen is launched at most once per
     * load.
     */
    private boolean jumpedToMain = false;   // 是否已跳转主页面
    private TTAdNative ttAdNative;
    ViewGroup splashContainer;  // 展示广告的容器
    boolean adClicked = false;  // 是否点击了开屏广告
    String sourceTag;           // 哪里调用的，问题排查上报相关
    AdConfigData adConfig;      // 广告配置数据
    private Activity activity;    // 启动开屏广告的Activity

    /**
     * The context is used only to create the SDK's loader; the activity used for navigation and
     * reporting arrives later through loadSplashAd.
     */
    public SplashAdView(Context context) {
        ttAdNative = AdSdkManager.getAdManager().createAdNative(context); //step2:创建TTAdNative对象
    }

    /**
     * Launches the main screen and finishes the splash activity only when canSkipToMain is true;
     * the launch itself still happens when canSkipToMain is false. Both guards must stay ahead of
     * setting jumpedToMain, otherwise a call blocked while paused would use up the one allowed
     * jump and the later retry from onResume would do nothing.
     */
    final void skipToMain(){
        if (unresponsive) {
            AdLog.debug(TAG, "shouldJump Unresponsive state");
            return;
        }
        if (jumpedToMain) {
            return;
        }
        jumpedToMain = true;
        startMainActivity(activity, splashListener);
        // Before the first loadSplashAd, both activity and listener are null, so this call does
        // nothing at all.
        if (activity != null && canSkipToMain) {
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        // Once paused, the next onResume calls skipToMain and clears forceGoMain. While paused,
        // skipToMain does nothing.
        forceGoMain = true;
        unresponsive = true;
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
    }

    /**
     * Clears unresponsive and drops the listener, loader and container, removing the container's
     * children first so the ad view leaves the layout. After this, skipToMain finds no listener
     * and launches nothing, though it can still finish the activity.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy -->");
        unresponsive = false;
        if (null != splashListener) {
            splashListener = null;
        }
        ttAdNative = null;
        if (splashContainer != null) {
            splashContainer.removeAllViews();
            splashContainer = null;
        }
    }

    /**
     * Each dimension comes from editPosId when positive and from the screen otherwise; the express
     * size is in dp and the image size in pixels. For example, a position width of 360 passes 360
     * to the express size and dp2px of 360 to the image size, while a width of 0 passes the screen
     * width converted to dp and the raw screen width in pixels.
     */
    public void loadSplashAd(final Activity activity, final String sourceTag, AdConfigData adConfig, final ViewGroup splashContainer,
                          final JJAdManager.LoadSplashListener listener, boolean canSkipToMain, AdPosition editPosId) {
        float splashViewWidth = 0;  // 开屏广告容器的宽度（dp）
        if(editPosId.getWidth() >0){
            splashViewWidth = editPosId.getWidth();
        }else{
            splashViewWidth = DensityUtils.px2dp((Context) activity, (float) ScreenUtils.getScreenWidth(activity));
        }

        float splashViewHeight = 0;  // 开屏广告容器的高度（dp）
        if(editPosId.getHeight() > 0){
            splashViewHeight = editPosId.getHeight();
        }else{
            splashViewHeight = DensityUtils.px2dp((Context) activity, (float) ScreenUtils.getScreenHeight(activity));
        }

        int width = 0;
        if(editPosId.getWidth() >0){
            width = DensityUtils.dp2px(activity, editPosId.getWidth());
        }else{
            width = ScreenUtils.getScreenWidth(activity);
        }

        int height = 0;
        if(editPosId.getHeight() > 0){
            height = DensityUtils.dp2px(activity, editPosId.getHeight());
        }else{
            height = ScreenUtils.getScreenHeight(activity);
        }

        // Per-load state is reset before the request, so callbacks from this load see fresh
        // clicked and jumped flags and skipToMain uses this load's activity and listener.
        this.canSkipToMain = canSkipToMain;
        adClicked = false;
        jumpedToMain = false;
        this.activity = activity;
        this.splashContainer = splashContainer;
        this.splashListener = listener;
        this.sourceTag = sourceTag;
        this.adConfig = adConfig;
        // 穿山甲广告请求配置类
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.partnerPosId) // 广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(splashViewWidth, splashViewHeight)  // 设置期望模板广告view的size
                .setImageAcceptedSize(width, height)
                .build();
        AdLog.debug(TAG, "loadSplashAd -> w=" + width + "h=" +height);
        recordLoadStart();
        // 上报打点：接口调用，不管成功还是失败都上报!
        AdReporter.reportRequest(activity, this.adConfig, this.sourceTag, 3);
        // 加载开屏广告并展示
        //step5:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            // Only this callback shows the ad: it attaches the splash view, calls onAdLoaded and
            // then installs the interaction listener. A load success on its own does nothing.
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                AdLog.debug(TAG, "onSplashAdLoad ->");
                // A null ad is reported as a failed load with code 0 and passed to onError.
                if(csjSplashAd == null) {
                    AdReporter.reportLoadResult(activity, SplashAdView.this.adConfig, SplashAdView.this.sourceTag, false, 0, "no data", getReportInfo());
                    listener.onError("无广告", "wuguanggao");
                    return;
                }
                // 判断View是否为空，空则回调错误
                if (csjSplashAd.getSplashView() != null && SplashAdView.this.splashContainer != null && !activity.isFinishing()){
                    AdReporter.reportLoadResult(activity, SplashAdView.this.adConfig, SplashAdView.this.sourceTag, true, 0, "success", getReportInfo());
                    // Old children are removed so the ad view is the container's only child.
                    SplashAdView.this.splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中,注意SplashView的宽和高请设置为MATCH_PARENT
                    csjSplashAd.showSplashView(SplashAdView.this.splashContainer);
                    listener.onAdLoaded();
                    //设置SplashView的交互监听器
                    csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                        @Override
                        public void onSplashAdShow(CSJSplashAd shownAd) {
                            AdLog.debug(TAG, "onAdShow");
                            AdReporter.recordShow();
                            // 上报曝光打点
                            AdReporter.reportExposure(activity, SplashAdView.this.adConfig, SplashAdView.this.sourceTag);
                            // 广告位曝光回调
                            listener.onADExposure();
                            // 统计某个广告id的展示次数
                            int count=AdCountStore.getInstance(activity.getApplicationContext()).getShowCount(SplashAdView.this.adConfig.adId);
                            // The stored count for this adId is read, incremented and written
                            // back, so a stored 4 becomes 5.
                            count++;
                            AdCountStore.getInstance(activity.getApplicationContext()).setShowCount(count,SplashAdView.this.adConfig.adId);
                        }

                        // Reports and forwards the click before setting adClicked; navigation is
                        // left to the close callback.
                        @Override
                        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                            AdLog.debug(TAG, "onAdClicked");
                            // 上报点击打点
                            AdReporter.reportClick(activity, SplashAdView.this.adConfig, SplashAdView.this.sourceTag);
                            // 回调外层监听
                            listener.onTTAdClick();
                            adClicked = true;
                        }

                        @Override
                        public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                            AdLog.debug(TAG, "onAdSkip"); // 在这个方法中跳到主页面
                            // skipToMain runs before the close is reported and forwarded, so the
                            // main screen is started before onAdSkip arrives. While paused, the
                            // jump waits for onResume. The int is passed to reportClose unchanged.
                            skipToMain();
                            AdReporter.reportClose(activity, SplashAdView.this.adConfig, SplashAdView.this.sourceTag, i);
                            listener.onAdSkip();
                        }
                    });
                } else{
                    AdLog.debug(TAG, String.format("onError -view = null && splashContainer = null && activity.isFinishing()"));
                    AdReporter.reportLoadResult(activity, SplashAdView.this.adConfig, SplashAdView.this.sourceTag, false, -101, "other", getReportInfo());
                    listener.onError("-101","onError -view = null && splashContainer = null && activity.isFinishing()");
                }
            }
            // 广告请求失败回调
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // Load and render failures report the SDK's code and message, and pass the code to
                // onError as a string, so code 20 becomes "20".
                AdLog.debug(TAG, String.format("onError -> code= %d, msg= %s", csjAdError.getCode(), csjAdError.getMsg()));
                AdReporter.reportLoadResult(activity, SplashAdView.this.adConfig, SplashAdView.this.sourceTag, false, csjAdError.getCode(), csjAdError.getMsg(), getReportInfo());
                listener.onError(""+csjAdError.getCode(),csjAdError.getMsg());
            }
            // 开屏广告渲染失败回调
            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                AdLog.debug(TAG, String.format("onError -> code= %d, msg= %s", csjAdError.getCode(), csjAdError.getMsg()));
                AdReporter.reportLoadResult(activity, SplashAdView.this.adConfig, SplashAdView.this.sourceTag, false, csjAdError.getCode(), csjAdError.getMsg(), getReportInfo());
                listener.onError(""+csjAdError.getCode(),csjAdError.getMsg());
            }

            // 加载成功时无需处理
            @Override
            public void onSplashLoadSuccess() {
            }
        }, 3000);// 超时3s
    }

    /**
     * Starts nothing unless both arguments are non-null and the listener supplies an intent; with
     * a null intent, skipToMain may still finish the splash activity.
     */
    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener listener) {
        AdLog.debug(TAG, "startMainActivity");
        if (listener != null && activity != null) {
            Intent intent = listener.getSplashCloseIntent();
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Clears unresponsive before calling skipToMain, because skipToMain returns at once while that
     * flag is set.
     */
    @Override
    public void onResume() {
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        unresponsive = false;
        if(forceGoMain){
            forceGoMain = false;
            skipToMain();
        }
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
    }
}
