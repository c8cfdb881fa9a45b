/*
 * Singleton entry point for the info-stream SDK. init takes a SmartInfoConfig, fills in a missing
 * app ID or channel from the manifest, and keeps the application context both on the instance and
 * in a static field. It then starts the network receiver, statistics, InfoStreamManager, the web
 * view SDK and the ad SDK, in that order. Most other instance methods hand off to
 * InfoStreamManager, DbUtils, FavUtils, AggregationManager or AdViewCache, or launch activities.
 * Process-wide switches live in static fields with plain getters and setters that work without
 * init, but methods that read mSmartInfoConfig need init to have run first.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.SmartInfoFavoriteActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.SmartInfoHistoryActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.aggregation.AggregationManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.AppConstants;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.event.NetworkChangeManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.AdViewCache;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.FavUtils;
import com.smart.system.advertisement.AdSdkConfig;
import com.smart.system.advertisement.CustomSdkController;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.StatisticsSdk;
import com.smart.system.statistics.bean.StatisticsBean;
import com.smart.system.videoplayer.SmartAbsVideoView;
import com.smart.system.webview.AdWebViewSdk;
import com.smart.system.webview.WebPlusConfig;

import java.io.File;
import java.lang.reflect.Modifier;

public final class SmartInfoStream {

    private static final String TAG = "SmartInfoStreamManager";

    private Context mContext;

    /**
     * Returns the application context stored by init; it is null until init has run once.
     */
    public static Context getAppCtx() {
        return sAppCtx;
    }

    /**
     * Holds the application context, not the caller's Activity, so keeping it in a static field
     * does not hold on to any screen.
     */
    private static Context sAppCtx;

    private SmartInfoConfig mSmartInfoConfig;

    /**
     * Filled by initHostPackageInfo; it stays null if the package lookup fails, and the three host
     * getters then return an empty string or zero.
     */
    private PackageInfo mHostPackageInfo;

    @Nullable
    private CustomSdkController mCustomSdkController;

    /**
     * Set only at the very end of init; it makes later init calls return early and makes
     * setUseDetailPage do nothing before init.
     */
    private boolean mIsInited;

    private static boolean sGlobalAutoPlay;
    public static boolean isGlobalAutoPlay() {
        return sGlobalAutoPlay;
    }
    public static void setGlobalAutoPlay(boolean isAutoPlay) {
        sGlobalAutoPlay = isAutoPlay;
    }
    private static boolean sOnlyVideoWhenAuditMode;
    public static boolean isOnlyVideoWhenAuditMode(){
        return sOnlyVideoWhenAuditMode;
    }
    public static void setOnlyVideoWhenAuditMode(boolean isVideo){
        sOnlyVideoWhenAuditMode = isVideo;
    }
    private static String sWxAppId;
    public static String getWxAppId(){
        return sWxAppId;
    }
    @Keep
    public static void setWxAppId(String wxAppId) {
        sWxAppId = wxAppId;
    }
    /**
     *  是否允许个性化推荐
     */
    private static boolean sPersonalRecommend = true;
    public static boolean getPersonalRecommend(){
        return sPersonalRecommend;
    }
    @Keep
    public static void setPersonalRecommend(boolean isPersonal) {
        SmartInfoStream.sPersonalRecommend = isPersonal;
    }
    /**
     * 是否支持可点击的提示
     */
    private static boolean sSupportClickableTips;
    public static boolean getSupportClickableTips() {
        return sSupportClickableTips;
    }
    @Keep
    public static void setSupportClickableTips(boolean isClickableTips) {
        SmartInfoStream.sSupportClickableTips = isClickableTips;
    }
    /**
     * Defaults to one; the setter stores any value, including zero or negatives, without a range
     * check.
     */
    private static int sAliveDays = 1;
    public static int getAliveDays() { return sAliveDays; }
    @Keep
    public static void setAliveDays(int aliveDays) { SmartInfoStream.sAliveDays = aliveDays; }
    /**
     * Passing FINAL along with TRANSIENT and STATIC replaces Gson's default exclusion set, so
     * final fields are also skipped both when writing and when reading JSON.
     */
    public static Gson GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .create();
    /**
     * The two flags are distinct bits, so they can be combined with OR; for example 0x1 | 0x2
     * gives 0x3, meaning both.
     */
    public static int FLAG_IS_KEYGUARD = 0x1;
    public static int FLAG_WINDOW_CHANGE_SERVICE = 0x2;

    private boolean mSupportFullscreen = true;//支持全屏播放

    /**
     * Defaults to true, so ad requests to the SDK are allowed unless a host turns them off.
     */
    private static boolean sCanLoadAdFromSDK = true; //是否能从 SDK 请求广告

    public static boolean canLoadAdFromSDK() {
        return sCanLoadAdFromSDK;
    }

    public static void setCanLoadAdFromSDK(boolean loadAdFromSDK) {
        sCanLoadAdFromSDK = loadAdFromSDK;
    }



    private SmartInfoStream() {

    }
    /**
     * volatile makes a thread that sees a non-null value also see the fully constructed object,
     * which the unlocked first check depends on.
     */
    private static volatile SmartInfoStream sInstance = null;

    /**
     * SmartInfoStream单例
     *
     * @return SmartInfoStream单例
     */
    public static SmartInfoStream getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock keeps two racing threads from creating two instances.
        if (sInstance == null) {
            synchronized (SmartInfoStream.class) {
                if (sInstance == null) {
                    sInstance = new SmartInfoStream();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts as an empty string and is what getDisableSdkList returns.
     */
    private String disableSdkList = "";
    private void setDisableSdkList(String disableSdkList) {
        this.disableSdkList = disableSdkList;
    }

    /**
     * Taken from elapsedRealtime, which counts time since boot including sleep, so it is not
     * wall-clock time; zero means init has not finished.
     */
    private long mInitTime = 0;

    @Deprecated
    public void deInit() {

    }

    /**
     * Returns before reading the manifest when already initialized; otherwise it reads the app ID
     * and channel from the manifest and forwards them.
     */
    @Deprecated
    public void init(Context context,  boolean isKeyGuard) {
        if (mIsInited) {
            return;
        }
        init(context, CommonUtils.getAppIdFromManifest(context), CommonUtils.getChannelFromManifest(context), isKeyGuard);
    }

    @Deprecated
    public void init(Context context, String smartLibsAppId, String smartLibsChannel, boolean isKeyGuard) {
        init(context, smartLibsAppId, smartLibsChannel, isKeyGuard, "");
    }

    @Deprecated
    public void init(Context context, String smartLibsAppId, String smartLibsChannel, boolean isKeyGuard, String defaultTag) {
        init(context, new SmartInfoConfig.Builder()
                .setSmartLibsAppID(smartLibsAppId)
                .setSmartLibsChannel(smartLibsChannel)
                .setKeyGuard(isKeyGuard)
                .build());
    }

    @Deprecated
    public void init(Context context, String smartLibsAppId, String smartLibsChannel, String defaultTag, int flag) {
        init(context, new SmartInfoConfig.Builder()
                .setSmartLibsAppID(smartLibsAppId)
                .setSmartLibsChannel(smartLibsChannel)
                .build());
    }

    /**
     * A second call is ignored entirely, even with a different config. Only null IDs are replaced
     * from the manifest, so an empty string is kept as given. The caller's config object is
     * changed in place.
     */
    public void init(Context context, SmartInfoConfig config) {
        if (mIsInited) {
            return;
        }
        if (config.getSmartLibsAppID() == null) {
            config.setSmartLibsAppID(CommonUtils.getAppIdFromManifest(context));
        }
        if (config.getSmartLibsChannel() == null) {
            config.setSmartLibsChannel(CommonUtils.getChannelFromManifest(context));
        }
        mSmartInfoConfig = config;
        // Uses the application context so that long-lived managers started below do not keep the
        // passed Activity alive.
        mContext = sAppCtx = context.getApplicationContext();
        initHostPackageInfo(context);

        // With the channel "abc" on Android, where the separator is "/", the log tag becomes
        // "abc/Smart_InfoStream_Sdk".
        DebugLogUtil.setLogTag(config.getSmartLibsChannel() +  File.separator + "Smart_InfoStream_Sdk");

        // Overwrites the shared static domain URLs from this SDK's string resources on each
        // successful init.
        AppConstants.DOMAIN_URL = mContext.getString(R.string.smart_info_host_domain);
        AppConstants.TEST_DOMAIN_URL = mContext.getString(R.string.smart_info_host_domain_test);

        DataCache.setAppId(config.getSmartLibsAppID());
        DataCache.setChannel(config.getSmartLibsChannel());

        NetworkChangeManager.getInstance().registerNetworkReceiver(mContext);
        //初始化jiastats
        StatisticsSdk.getInstance().init(mContext);
        StatisticsBean bean = new StatisticsBean(String.valueOf(8010000), "Smart_InfoStream_Sdk_12900002");//这里的string1固定，string2是业务名
        StatisticsSdk.getInstance().registerSource(bean);
        InfoStreamManager.getInstance().start(mContext);

        AdWebViewSdk.init(mContext, new WebPlusConfig.Builder().setSmartLibsAppID(config.getSmartLibsAppID()).setSmartLibsChannel(config.getSmartLibsChannel())
                .setShowWhenLocked(config.isKeyGuard()).build());

        //广告sdk
        JJAdManager.getInstance().init(context, new AdSdkConfig.Builder()
                .setSmartLibsAppID(config.getSmartLibsAppID())
                .setSmartLibsChannel(config.getSmartLibsChannel())
                .setShowWhenLocked(config.isKeyGuard())
                .setNeedReqServerConfig(true).build());

        DebugLogUtil.d(TAG, "init " + config);

        setDisableSdkList(disableSdkList);
        //视频播放器的日志跟随logcat日志开关
        SmartAbsVideoView.setDebugLog(DebugLogUtil.isLogcatEnable());

        // The flag is set only after every step has succeeded, so if any step throws, mIsInited
        // stays false and a later init call runs the whole sequence again.
        mInitTime = SystemClock.elapsedRealtime();
        mIsInited = true;
    }

    public void showDebugToast(String text) {
    }

    /**
     * Flags 0 asks only for basic package info. A NameNotFoundException is only printed, which
     * leaves mHostPackageInfo null.
     */
    private void initHostPackageInfo(Context context) {
        try {
            mHostPackageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getAppName() {
        return mHostPackageInfo != null ? mHostPackageInfo.applicationInfo.name : "";
    }

    public String getHostVersion() {
        return mHostPackageInfo != null ? mHostPackageInfo.versionName : "";
    }

    /**
     * Returns zero when package info could not be loaded, the same default as before init.
     */
    public int getHostVersionCode() {
        return mHostPackageInfo != null ? mHostPackageInfo.versionCode : 0;
    }

    public long getInitTime() {
        return mInitTime;
    }

    @Deprecated
    public NewsCardPagerView inflateView(Activity activity, String posId) {
        return inflateView(activity, posId, false);
    }

    @MainThread
    @Keep
    public void addPosIdChangedListener(String posId, OnPosIdChangeListener listener) {
        InfoStreamManager.getInstance().addPosIdChangedListener(posId, listener);
    }

    @MainThread
    @Keep
    public void removePosIdChangeListener(String posId, OnPosIdChangeListener listener) {
        InfoStreamManager.getInstance().removePosIdChangeListener(posId, listener);
    }

    @Deprecated
    public NewsCardPagerView inflateView(Activity activity, String posId, boolean isDarkStyle) {
        return inflateView(activity,
                new SmartInfoWidgetParams.Builder()
                        .setPosId(posId)
                        .setDarkStyle(isDarkStyle)
                        .setSupportAdPadding(true)
                        .build());
    }

    /**
     * Creates a new view on every call; dark mode and the position ID from params are applied
     * after construction. The jump-other-page flag for that position ID is reset to false.
     */
    public NewsCardPagerView inflateView(Activity activity, SmartInfoWidgetParams params) {
        DebugLogUtil.d("SmartInfoStreamManager", "inflateView:" + params);
        NewsCardPagerView view = new NewsCardPagerView(activity, params);
        view.setDarkMode(params.isDarkStyle());
        view.setPositionId(params.getPosId());
        InfoStreamManager.getInstance().setIsJumpOtherPage(params.getPosId(), false);
        return view;
    }


    /**
     * Uses an explicit intent with no extra flags, started from the caller's Activity. The
     * statistics event is recorded after startActivity returns.
     */
    @Keep
    public void startFavoriteActivity(Activity activity, String posId) {
        Intent intent = new Intent();
        intent.setClass(activity, SmartInfoFavoriteActivity.class);
        activity.startActivity(intent);
        InfoStreamStatisticsPolicy.start_favorite(posId);
    }

    /**
     * Does nothing, and records no statistics, when the config disables the history list; it reads
     * the config, so init must have run.
     */
    @Keep
    public void startHistoryActivity(Activity activity, String posId) {
        if (getSmartInfoConfig().isSupportHistoryList()) {
            Intent intent = new Intent();
            intent.setClass(activity, SmartInfoHistoryActivity.class);
            activity.startActivity(intent);
            InfoStreamStatisticsPolicy.start_history(posId);
        }
    }

    public SmartInfoConfig getSmartInfoConfig() {
        return mSmartInfoConfig;
    }

    @Keep
    public void checkFavoriteExist(@Nullable FnRunnable<Boolean> callback) {
        FavUtils.checkFavoriteExist(callback);
    }

    @Keep
    public void checkFavoriteStatus(String id, final FnRunnable<Boolean> callback) {
        DbUtils.checkFavoriteStatus(id, callback);
    }

    /**
     * 获取聚合视图
     * @param callback 获取结果的回调
     */
    @Keep
    public void getAggregation(Activity activity, @NonNull String posId, @NonNull FnRunnable<ISmartInfoAggregation> callback) {
        AggregationManager.getInstance().getAggregationView(activity, posId, callback);
    }

    /**
     * The bean's favorite flag is set before the database write, so the bean shows the requested
     * state while the write is still pending. The favorite-exists marker is set only on add and is
     * not cleared here on remove.
     */
    @Keep
    public void updateFavoriteStatus(String tag, InfoStreamNewsBean newsBean, boolean isAdd, final FnRunnable<Boolean> callback) {
        newsBean.setFavStatus(isAdd);
        DbUtils.updateFavorite(newsBean, isAdd, callback);
        // 统计
        InfoStreamStatisticsPolicy.favorite(newsBean, tag, isAdd);
        if (isAdd) {
            FavUtils.setFavoriteExist(true);
        }
    }


    /**
     * 设置 自定义的 SDK 参数 controller
     * @param sdkController CustomSdkController
     */
    public void setCustomSdkController(@Nullable CustomSdkController sdkController) {
        mCustomSdkController = sdkController;
    }

    @Nullable
    public CustomSdkController getCustomSdkController() {
        return mCustomSdkController;
    }


    /**
     * 获取 禁用的 SDK
     * @return sdk list
     */
    public String getDisableSdkList() {
        return disableSdkList;
    }

    /**
     * Hosts pass their Activity's permission results through here so InfoStreamManager can notify
     * its listeners.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        InfoStreamManager.getInstance().notifyRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Keep
    public void setOnVideoEventListener(OnVideoEventListener onVideoEventListener) {
        mOnVideoEventListener = onVideoEventListener;
    }

    public OnVideoEventListener getOnVideoEventListener() {
        return mOnVideoEventListener;
    }
    private OnVideoEventListener mOnVideoEventListener;


    /**
     * Silently ignored before init, so a value set too early is lost rather than stored for later.
     */
    public void setUseDetailPage(boolean useDetailPage) {
        if (!mIsInited) {
            return;
        }
        InfoStreamManager.getInstance().setUseSmartInfoDetailPage(useDetailPage);
    }

    public void setOnClickDetailPageListener(InfoStreamManager.ClickDetailPageListener l) {
        InfoStreamManager.getInstance().setClickDetailPageListener(l);
    }


    /**
     * 是否支持锁屏显示
     *
     * @return 配置中的锁屏标志
     */
    public boolean isKeyguard() {
        // Reads the key guard flag from the stored config, which only init sets.
        return mSmartInfoConfig.isKeyGuard();
    }

    /**
     * 配置支持全屏
     *
     * @param supportFullscreen //true 支持，false 不支持
     */
    public void setSupportFullscreen(boolean supportFullscreen) {
        mSupportFullscreen = supportFullscreen;
    }

    public boolean isSupportFullscreen() {
        return mSupportFullscreen;
    }

    /**
     * 设置请求广告延迟
     *
     * @param requestAdDelay 延迟时间
     */
    public void setRequestAdDelay(long requestAdDelay) {
        AdViewCache.getInstance().setRequestAdDelay(requestAdDelay);
    }

    @Keep
    public static boolean isAppMarketAuditMode() {
        // Static but reads InfoStreamManager's latest config response, so the answer comes from
        // the server config data.
        return InfoStreamManager.getInstance().getConfigResponse().getData().isAppMarketAuditMode();
    }

    @Keep
    public interface OnVideoEventListener {
        void onVideoPlayComplete(String channelId, long curPos, long duration);
    }

    @Keep
    public interface OnPosIdChangeListener {
        /**
         * Receives the position ID and whether it was switched on or off.
         */
        void onChanged(String posId, boolean open);
    }

    public interface OnStartInfoStreamActivityResult {
        void onResult(boolean success);
    }
}
