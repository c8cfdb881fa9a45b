/*
 * Turns a click on a wallpaper caption link into the action its LinkState calls for. That action
 * can open a web detail page or the browser, start or pause an app download, install the
 * downloaded APK (silently first, falling back to the normal installer), launch an app or instant
 * app, run an upgrade check, or start ShunwanActivity. dispatchLinkClick is the entry point; it
 * records ad monitoring and counters before branching, and subclasses decide how the detail page
 * is shown and how the keyguard is dismissed. pendingUrl ties downloads and installs to the
 * activation listener registered with AppActiveRegister, which opens the app only when the
 * activated URL matches and the captions layout is visible. The static updateLinkStates refreshes
 * each wallpaper's link state and fills in any empty button texts.
 */
package com.pritevik.navi.keyguard.details.assist;

import com.smart.system.keyguard.R;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.AppDownloadStarter;
import com.pritevik.navi.keyguard.appdownload.DownloadRefreshCallback;
import com.pritevik.navi.keyguard.appdownload.statistics.StatisticsCallback;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.appactive.AppActiveFilter;
import com.pritevik.navi.keyguard.appactive.AppActiveRegister;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.download.ExposureCounter;
import com.pritevik.navi.keyguard.update.ApkUpdateController;
import com.pritevik.navi.keyguard.update.UpgradeCheckManager;
import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.navi.keyguard.details.BrowserActivity;
import com.pritevik.navi.keyguard.shunwansdk.ShunwanActivity;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.analysis.StatsTypeEnum;
import com.pritevik.storylocker.analysis.admonitor.AdMonitorHelper;
import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.SilentInstallCallback;
import com.pritevik.storylocker.appdownload.SilentInstallHelper;
import com.pritevik.storylocker.appdownload.assist.AppDownloadObjectBuilder;
import com.pritevik.storylocker.appdownload.assist.AppRecommendUtils;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AppActiveBean;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Caption.LinkState;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.eventmanager.EventManager;
import com.pritevik.storylocker.instantapp.statistics.BaseStatisticsImpl;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.AppOperateUtils;

import java.io.File;
import java.util.List;

/**
 * 详情页跳转辅助类
 */
public abstract class WallpaperDetailLinkClickHelper extends LinkClickHelper<Wallpaper> {
    private static final String TAG = "DetailLinkClickHelper";
    /**
     * Created in the constructor; dispatchLinkClick reports clicks through it only while the
     * network is available.
     */
    protected AdMonitorHelper adMonitorHelper;
    /**
     * Set by openAppWithListener and cleared only by clearPendingUrl, so later activations for the
     * same URL keep matching until then.
     */
    private String pendingUrl; // 保存待处理的url，用于匹配app激活回调
    /**
     * Optional listener for silent-install stages; each use checks it for null first.
     */
    private SilentInstallCallback installCallback;

    protected WallpaperDetailLinkClickHelper(Context context) {
        super(context);
        adMonitorHelper = new AdMonitorHelper(context);
    }

    /**
     * Returning true claims the activation event after opening the app, and returning false leaves
     * the event unclaimed.
     */
    private AppActiveFilter activeAppListener = new AppActiveFilter(){

        @Override
        public boolean isDirectActive(AppActiveBean activeBean) {
            // An empty pendingUrl never matches, so activations before any install or download
            // click, or for other apps, are ignored.
            boolean isUrlSame = !TextUtils.isEmpty(pendingUrl)
                    && pendingUrl.equals(activeBean.getUrl());
            // Both the null check and isShown are needed: when the captions layout is absent or
            // hidden, the app is not opened from here.
            boolean tipsShow = (UIController.getInstance().getCaptionsLayout() != null)
                    && (UIController.getInstance().getCaptionsLayout().isShown());
            if (isUrlSame && tipsShow) {
                // Only apps that cannot show over the lock screen, while the keyguard restricts
                // input, take this path; all others are started directly.
                if (!activeBean.isShowWhenLocked() && AmigoKeyguardUtils
                        .isInKeyguardRestrictedInput(mContext)) {
                    //解锁后直接直接到首页，不跳到打开的app页面
                    AppRecommendHelper.startLauncherByActiveBean(mContext, activeBean);
                    KeyguardViewHostManager.getInstance().dismissKeyguard();
                } else {
                    AppRecommendHelper.startAppByActiveBean(mContext, activeBean);
                }
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Bound to the main looper; message 1 sends a broadcast with the appdownload bindservice
     * action, and both download paths post it with a 1000 ms delay.
     */
    private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent service = new Intent("com.pritevik.storylocker.appdownload.bindservice");
                mContext.sendBroadcast(service);
            }
        }
    };

    @Override
    protected void onAppLaunched(Context context, Wallpaper wallpaper, DetailOpenApp app) {
        // A null result, from a null wallpaper or a builder exception, skips the app-open
        // statistic.
        DownloadInfoObject downloadInfoObj = buildDownloadInfo(mContext, wallpaper, app,
                3);
        // 应用打开统计
        if (null != downloadInfoObj) {
            statisticOpenAppEvent(downloadInfoObj.getSourceFeature(), downloadInfoObj);
        }
    }

    /**
     * 通用显示app激活方法
     *
     * @param app 被激活的app信息
     */
    private void openAppWithListener(Wallpaper wallpaper, DetailOpenApp app) {
        // Recorded before registering so that activeAppListener can compare the activation's URL
        // against it.
        pendingUrl = app.getUrl();
        AppActiveRegister textRegister = AppActiveRegister.getInstance(mContext);
        // Registers the app under the WALLPAPER stats type and the wallpaper's image id, with
        // activeAppListener as the filter.
        textRegister.register(app, StatsTypeEnum.WALLPAPER, wallpaper.getImgId(), true,true,activeAppListener);
    }

    @Override
    protected void handleOnClick(Wallpaper wallpaper, boolean disableDefaultOnClick) {
        // Both click paths funnel into dispatchLinkClick, which is also public for direct callers.
        dispatchLinkClick(wallpaper, disableDefaultOnClick);
    }

    /**
     * Handles a click while the download waits for WLAN. With download setting 1, only a toast is
     * shown. Any other setting starts a normal download with the same statistics and delayed
     * broadcast as downloadApp, but without its state check or refresh callback.
     */
    private void downloadOnWlan(Wallpaper wallpaper, DetailOpenApp detailOpenApp) {
        int netMode = MultiProcessPrefs.getDownloadSettingKey(mContext);
        if (netMode == 1) {
            KeyguardToast.show(mContext, R.string.use_data_download_setting_tip);
        } else { // 变成普通下载流程
            final DownloadInfoObject info = buildDownloadInfo(mContext, wallpaper, detailOpenApp,
                    3);
            final String apkName = StoreManager.constructValidFileNameByUrl(detailOpenApp.getUrl());
            AppDownloadStarter starter = new AppDownloadStarter();
            StatisticsCallback callback = new StatisticsCallback() {
                @Override
                public void perform() {
                    // When the starter invokes perform, the start-download event is recorded first
                    // and the delayed message is queued after it.
                    statisticStartDownloadAppEvent(info.getSourceFeature(), info);
                    handler.sendEmptyMessageDelayed(1, 1000);  //1s后发送一次
                }
            };
            starter.startDownload(mContext, info, callback, null, apkName);
        }
    }

    /**
     * Side effects run in a fixed order before the state switch: ad click monitoring (only with
     * network and a monitor helper), the event count, the global click counter, then the subclass
     * hook. The caption must be non-null, since its link state picks the branch.
     */
    public void dispatchLinkClick(Wallpaper wallpaper, boolean disableDefaultOnClick) {
        Caption caption = wallpaper.getCaption();
        if (NetWorkUtils.isNetworkAvailable(mContext) && adMonitorHelper != null) {
            adMonitorHelper.clickMonitor(wallpaper.getAdMonitorInfo());
        }

        LinkState linkState = caption.getLinkState();
        EventManager.getInstance(mContext).onEventCount(wallpaper,
                1);
        ExposureCounter.incrementClickCount();

        // Runs for every state before the action, so subclasses see the click even for states
        // without a case here, such as INSTALLING.
        onLinkClicked(wallpaper);

        DetailOpenApp detailOpenApp = caption.getmDetailAppOpen();
        switch (linkState) {
        case URL:
            openLink(wallpaper, caption, caption.getLink(), detailOpenApp, disableDefaultOnClick);
            break;

        // APP_URL opens the app's URL as a plain web page, and the detail intent then carries no
        // app info.
        case APP_URL:
            String url = detailOpenApp.getUrl();
            openLinkWithoutApp(wallpaper, caption, url, disableDefaultOnClick);
            break;
        case DOWNLOAD:
            downloadApp(wallpaper, detailOpenApp);
            break;
        case WAIT_WLAN:
            downloadOnWlan(wallpaper, detailOpenApp);
            break;
        // A click while downloading pauses the download; PAUSE and DOWNLOAD both go through
        // downloadApp, which checks the current download state itself.
        case DOWNLOADING:
            DownloadPresenter.getInstance(mContext).pauseDownload(detailOpenApp.getUrl());
            break;
        case PAUSE:
            downloadApp(wallpaper, detailOpenApp);
            break;
        case INSTALL:
            installApp(wallpaper, caption, detailOpenApp);
            break;
        case LAUNCH:
            dealwithLaunchApp(mContext, wallpaper, detailOpenApp, disableDefaultOnClick);
            break;
        // Upgrade links open no page; they start an update check handled by ApkUpdateController.
        case UPGRADE_URL:
            ApkUpdateController updateController = ApkUpdateController.getInstance(mContext);
            UpgradeCheckManager.getInstance(mContext).startUpgradeCheck(updateController);
            DebugLogUtil.d(TAG, "startUpgradeCheck_success");
            break;
        case START_INSTANT_APP:
            // Instant-app statistics are keyed by package name, the WALLPAPER type and the image
            // id.
            BaseStatisticsImpl instantAppStatisticsImpl =
                    new BaseStatisticsImpl(detailOpenApp.getPackageName(),
                            StatsTypeEnum.WALLPAPER, wallpaper.getImgId());
            QuickEngineManager.getInstance().startInstantApp(mContext, detailOpenApp,
                    instantAppStatisticsImpl);
            break;
        case START_SHUNWAN:
            startShunwan(wallpaper.getDetailAppOpen().getUrl(), wallpaper.getImgId());
            break;

        }

        DebugLogUtil.d(TAG, "clickDetialOperate state : " + linkState + " , title:"
                + caption.getTitle());
    }

    /**
     * Passes the URL as extra_ad_id and the image id as extra_wallpaper_pos;
     * FLAG_ACTIVITY_NEW_TASK lets the launch work even when mContext is not an Activity.
     */
    private void startShunwan(String adUrl, int wallpaperId) {
        DebugLogUtil.d(TAG, "dealWithStartShunwan");
        Intent newIntent = new Intent();
        newIntent.putExtra("extra_ad_id", adUrl);
        newIntent.putExtra("extra_wallpaper_pos", wallpaperId);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        DebugLogUtil.d(TAG, "dealWithStartShunwan-> adId:" + adUrl + " ImageId:" + wallpaperId);
        newIntent.setClass(mContext, ShunwanActivity.class);
        mContext.startActivity(newIntent);
    }

    /**
     * 处理安装应用
     */
    protected void installApp(final Wallpaper wallpaper, final Caption caption,
            final DetailOpenApp app) {
        // When the APK file has vanished, ensureAppDownloaded has already reset the caption to
        // DOWNLOAD, so the next click restarts the download; here only a toast is shown.
        if (!ensureAppDownloaded(caption)) {
            KeyguardToast.show(mContext, R.string.apk_not_exist_tip);
            return;
        }
        // The file name is derived from the app URL in the same way as the apkName that
        // downloadApp passes to the starter, placed under the download cache directory.
        final String appPath = AppDownloadConstant.getDownloadAppCache() + File.separator
                + StoreManager.constructValidFileNameByUrl(app.getUrl());
        AppOperateUtils.startSilentInstallAppFailover(mContext, appPath,
                new SilentInstallHelper.InstallCallback() {// 使用failover静默安装
                    public void onPackageInstalled(String basePackageName, int returnCode) {
                        DebugLogUtil.d(TAG, "onPackageInstalled basePackageName: " +
                                basePackageName + " returnCode: " + returnCode);
                        // 返回值不为1则为静默安装失败,要退到普通安装
                        if (returnCode != 1) {
                            caption.setLinkState(LinkState.INSTALL);// 修改linkState为安装
                            DebugLogUtil.d(TAG, "dealWithInstallApp silent install fail.");
                            if (installCallback != null) {
                                installCallback.onSilentInstallFailure();
                            }
                            AppOperateUtils.startInstallApp(mContext, appPath);// 普通安装
                            // After the fallback installer starts, the keyguard is dismissed
                            // through the subclass's dismissKeyguard.
                            dismissKeyguard(mContext);
                        } else {
                            caption.setLinkState(LinkState.LAUNCH);// 修改linkState为打开
                            DebugLogUtil.d(TAG, "dealWithInstallApp silent install success.");
                            if (installCallback != null) {
                                installCallback.onSilentInstallSuccess();
                            }
                        }
                    }
                });

        caption.setLinkState(LinkState.INSTALLING);// 修改linkState为正在安装..
        // Registering the activation listener here lets the app open automatically on activation,
        // provided the captions are still showing.
        openAppWithListener(wallpaper, app);
        DebugLogUtil.d(TAG, "dealWithInstallApp silent installing.");
        if (installCallback != null) {
            installCallback.onSilentInstalling();
        }
        // The install statistic uses source feature 3, as every buildDownloadInfo call in this
        // class does.
        DownloadInfoObject downloadInfoObject = buildDownloadInfo(mContext, wallpaper, app,3);
        // 应用安装统计
        if (null != downloadInfoObject) {
            statisticInstallAppEvent(downloadInfoObject.getSourceFeature(), downloadInfoObject);
        }
    }

    /**
     * 处理下载应用事件
     *
     * @param app APP下载信息
     */
    protected void downloadApp(final Wallpaper wallpaper, final DetailOpenApp app) {
        // Nothing starts unless the state counts as idle. A new task gets a refresh callback that
        // registers the activation listener, while other idle states get none.
        int apkState = DownloadPresenter.getInstance(mContext).getDownloadState(app.getUrl());
        DebugLogUtil.d(TAG, "dealWithDownloadApp: apkState == " + apkState);
        // 增加应用下载统计
        final DownloadInfoObject downloadInfoObject = buildDownloadInfo(mContext, wallpaper, app, 3);
        if (ApkState.isApkStateIdel(apkState)) {
            final String apkName = StoreManager.constructValidFileNameByUrl(app.getUrl());
            final boolean isNewTask = ApkState.isNewTask(apkState);
            AppDownloadStarter downloadStarter = new AppDownloadStarter();
            DownloadRefreshCallback callback = null;
            if (isNewTask){
                callback = new DownloadRefreshCallback(){
                    @Override
                    public void refresh() {
                        openAppWithListener(wallpaper, app);
                    }
                };
            }
            downloadStarter.startDownload(mContext, downloadInfoObject, new StatisticsCallback() {
                @Override
                public void perform() {
                    statisticStartDownloadAppEvent(downloadInfoObject.getSourceFeature(), downloadInfoObject);
                    handler.sendEmptyMessageDelayed(1, 1000);  //1s后发送一次
                }
            }, callback, apkName);
        }
    }

    /**
     * 生成新的构造类
     *
     * @param context           ContexT
     * @param detailOpenApp  跳转信息
     * @param sourceFeatureVal 显示源
     */
    private DownloadInfoObject buildDownloadInfo(Context context, Wallpaper wallpaper,
            DetailOpenApp detailOpenApp,
            int sourceFeatureVal) {
        // A null wallpaper yields null instead of a download object.
        if(wallpaper == null){
            return null;
        }
        int id = wallpaper.getImgId();
        int typeId = wallpaper.getCategory().getTypeId();
        String source = wallpaper.getImgSource();
        DownloadInfoObject info = null;
        AppDownloadObjectBuilder infoBuilder = new AppDownloadObjectBuilder();
        // Exceptions from the builder chain are logged and leave info null, which is then
        // returned.
        try {
            info =
                infoBuilder
                        .setAppInfo(detailOpenApp)
                        .setSourceFromItemId(id)
                        .setSourceFromItemType(source)
                        .setWallpaperTypeId(typeId)
                        .setSourceFeature(sourceFeatureVal)
                        .setFileType(1)
                        .build();

        } catch (Exception e) {
            DebugLogUtil.d(TAG, "getDownloadInfoObject e:" + e);
        }

        return info;
    }

    //检查下文件是否被误删了或系统错误捡出了
    private boolean ensureAppDownloaded(Caption caption) {
        // Only the INSTALL state is checked, and every other state passes. When the file is gone,
        // the caption goes back to DOWNLOAD, the download for the URL is cancelled and the
        // captions area is refreshed before false is returned.
        boolean ret = true;
        if (caption.getLinkState() == LinkState.INSTALL) {
            DetailOpenApp appOpen = caption.getmDetailAppOpen();
            if (!StoreManager.existDownloadApp(appOpen.getUrl())) {
                caption.setLinkState(LinkState.DOWNLOAD);
                DownloadPresenter.getInstance(mContext).cancelDownload(appOpen.getUrl());
                UIController.getInstance().getCaptionsLayout().setMoreDetailsArea(caption);
                ret = false;
            }
        }
        return ret;
    }

    private void openLink(Wallpaper wallpaper, Caption caption, String link,
            DetailOpenApp detailOpenApp,
            boolean isLaunchedApp) {
        // The view and caption are recorded with CarouselManager before either open path runs.
        CarouselManager.getInstance().recordWallpaperView(wallpaper);
        CarouselManager.getInstance().setCaption(caption);
        // Open mode 2 hands the raw link to the browser and dismisses the keyguard; any other mode
        // builds a detail intent for the in-app web view.
        if (2 == caption.getMoreDetailUrlOpenMode()) {
            startBrowser(link);
            dismissKeyguard(mContext);
        } else {
            // Example: urlType 3 gives sourceType 3 and sourceFeature 2; any other urlType gives
            // sourceType 4 and sourceFeature 0.
            int sourceType = 3 == caption.getUrlType() ? 3 : 4;
            int sourceFeature = 3 == caption.getUrlType() ? 2 : 0;
            startWebView(buildDetailIntent(wallpaper, link, sourceType, sourceFeature, detailOpenApp), isLaunchedApp, DetailScene.ImgDetail);

        }
    }

    private Intent buildDetailIntent(Wallpaper wallpaper, String detailLink, int sourceType, int sourceFeature, DetailOpenApp detailOpenApp) {
        Intent i = new Intent();
        // Stays empty unless sourceType is 4, and in that case isLinkNotCached returns false
        // because of its blank check.
        String cachedUrl = "";
        // Only sourceType 4 reads the cached detail URL and the bottom and float ad extras.
        if (4 == sourceType) {
            cachedUrl = wallpaper.getDetailLinkCachedUrl();
            i.putExtra("show_bottom_ad", wallpaper.isShowBottomAd());
            i.putExtra("show_float_ad", wallpaper.isShowFloatAd());
            i.putExtra("bottom_ad_bg_color", wallpaper.getBottomAdBgColor());
        }
        String loadLink = resolveLoadLink(detailLink, cachedUrl);
        DebugLogUtil.d(TAG, "loadLink------:" + loadLink);
        boolean supportCache = isLinkNotCached(cachedUrl);
        // detail_link keeps the original link even when load_link points at a cached file.
        i.putExtra("detail_link", detailLink);
        i.putExtra("load_link", loadLink);
        i.putExtra("home_link", wallpaper.getUrlClickBack());
        i.putExtra("support_cache", supportCache);
        i.putExtra("source_type", sourceType);
        i.putExtra("source_from_item_id", wallpaper.getImgId());
        i.putExtra("type_id", wallpaper.getCategory().getTypeId());
        i.putExtra("app_info", detailOpenApp);
        i.putExtra("source_feature", sourceFeature);
        i.putExtra("wallpaper_id", wallpaper.getWallpaperId());
        i.putExtra("wallpaper_favourite", wallpaper.isFavorite());
        i.putExtra("wallpaper_saveforbidden", wallpaper.isSaveForbidden());
        i.putExtra("wallpaper_type", wallpaper.getType());
        i.putExtra("wallpaper_name", wallpaper.getImgName());
        i.putExtra("wallpaper_content", wallpaper.getImgContent());
        i.putExtra("wallpaper_url_click", wallpaper.getUrlClick());
        i.putExtra("wallpaper_img_url", wallpaper.getImgUrl());
        i.putExtra("wallpaper_image_type", wallpaper.getImageType());
        i.putExtra("source_from_item_type", wallpaper.getImgSource());
        i.putExtra("dynamic_title_res_url", wallpaper.getDynamicTitleResUrl());
		i.putExtra("zooking_preloaded", wallpaper.isZookingPreloaded());
        i.putExtra("data",wallpaper.getZookingDataString());
        i.putExtra("text_link_url",wallpaper.getZookingTextLinkUrlString());
		i.putExtra("zooking_top_switch", wallpaper.isShowZookingWebviewTopAd());
        i.putExtra("zooking_bottom_switch", wallpaper.isShowZookingWebviewBottomAd());
        i.putExtra("zooking_float_switch", wallpaper.isShowZookingWebviewFloatAd());
        // These switches are stored as ints and become true only when equal to 1; the X5 flag is
        // true only for open mode 3.
        i.putExtra("webplus_ad_top_switch", wallpaper.getAdTopSwitch() == 1);
        i.putExtra("webplus_ad_bottom_permanent_switch", wallpaper.getAdBottomPermanentSwitch() ==  1);
        i.putExtra("webplus_ad_bottom_suspension_switch", wallpaper.getAdBottomSuspensionSwitch() ==  1);
        i.putExtra("webplus_ad_bottom_tail_switch", wallpaper.getAdBottomTailSwitch() ==  1);
        i.putExtra("webplus_force_x5_core", wallpaper.getDetailUrlOpenMode() == 3);
        i.putExtra("search_bar_switch", wallpaper.getSearchBarSwitch() == 1);
        //转化为平台的 posid
        i.putExtra("pos_id", BrowserActivity.getPosId(sourceType));
        return i;
    }

    /**
     * Same as openLink without app info, so the detail intent carries a null app_info.
     */
    private void openLinkWithoutApp(Wallpaper wallpaper, Caption caption, String link, boolean isLaunchApp) {
        openLink(wallpaper, caption,link, null, isLaunchApp);
    }

    /**
     * 判断详情页面链接是否存在缓存
     *
     * @param cachedUrl 详情页缓存的URL
     * @return true:缓存URL非空且缓存尚不存在
     */
    private boolean isLinkNotCached(String cachedUrl) {
        // StoreManager is still queried for a blank URL, but then the blank check alone decides
        // the result.
        boolean isBlank = TextUtils.isEmpty(cachedUrl);
        boolean isCached = StoreManager.existDetailLinkCache(cachedUrl, mContext);
        return !isBlank && !isCached;
    }

    /**
     * 判断用于加载的url
     *
     * @param detailLink 详情页链接
     * @param cachedUrl  详情页缓存
     */
    private String resolveLoadLink(String detailLink, String cachedUrl) {
        String loadLink;
        String filePath = StoreManager.getDetailLinkCacheHtmlPath(cachedUrl, mContext);
        if (filePath != null) {

            loadLink = "file://" + filePath;

        } else {
            loadLink = detailLink;
        }
        return loadLink;
    }

    //1.更新wallpaper中caption链接的状态（安装，下载，打开，升级）
    //2.更新wallpaper中caption链接各种状态的显示文案。
    public static void updateLinkStates(Context context, List<Wallpaper> wallpapers) {
        // The list must be non-null. Each wallpaper has its link state recalculated before its
        // button texts are filled, so texts follow the fresh state data.
        int size = wallpapers.size();
        Wallpaper wallpaper;
        for (int i = 0; i < size; i++) {
            wallpaper = wallpapers.get(i);
            AppRecommendUtils.updateLinkState(context, wallpaper);
            fillButtonTexts(context, wallpaper);
            DebugLogUtil.d(TAG, " updateDetailLinkState linkstate ");
        }
    }

    // 补全每个Wallpaper中下载按钮各状态的文案。
    private static void fillButtonTexts(Context context, Wallpaper wallpaper) {
        // Wallpapers without app info are skipped. Texts that are already set are kept, and each
        // empty one gets the app name formatted into it, except the WLAN wait text, which takes no
        // argument.
        DetailOpenApp appOpen = wallpaper.getCaption().getmDetailAppOpen();
        if (appOpen == null) {
            return;
        }

        String appName = appOpen.getAppName();
        if (TextUtils.isEmpty(appOpen.getDownLoadText())) {
            appOpen.setDownLoadText(context.getResources().getString(
                    R.string.link_text_app_download, appName));
        }
        if (TextUtils.isEmpty(appOpen.getDownloadingText())) {
            appOpen.setDownloadingText(context.getResources().getString(
                    R.string.link_text_app_downloading, appName));
        }
        if (TextUtils.isEmpty(appOpen.getPauseText())) {
            appOpen.setPauseText(context.getResources().getString(
                    R.string.link_text_app_pause, appName));
        }
        if (TextUtils.isEmpty(appOpen.getInstallText())) {
            appOpen.setInstallText(context.getResources().getString(
                    R.string.link_text_app_install, appName));
        }
        if (TextUtils.isEmpty(appOpen.getInstallingText())) {
            appOpen.setInstallingText(context.getResources().getString(
                    R.string.link_text_app_installing, appName));
        }
        if (TextUtils.isEmpty(appOpen.getOpenText())) {
            appOpen.setOpenText(context.getResources().getString(
                    R.string.link_text_app_installed, appName));
        }
        if (TextUtils.isEmpty(appOpen.getWaitWlanText())) {
            appOpen.setWaitWlanText(context.getResources().getString(
                    R.string.link_text_app_wait_wlan));
        }
    }

    /**
     * After this call, activeAppListener matches no URL until openAppWithListener sets a new one.
     */
    public void clearPendingUrl() {
        pendingUrl = null;
    }
}
