/*
 * Handles a tap on an ad notification. The click is first reported to ad monitoring and to
 * statistics, then an action is chosen from the entry's link state: open a URL, silently install,
 * launch, download, or start an instant app. The single shared instance keeps a list of pending
 * app URLs. The install and download paths add to that list and register appActiveListener, which
 * later starts the app itself when an activation arrives for one of those URLs.
 * onNotificationClick is the entry point, and clearPendingUrls empties the pending set.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.appactive.AppActiveFilter;
import com.pritevik.navi.keyguard.appactive.AppActiveRegister;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.AppDownloadStarter;
import com.pritevik.navi.keyguard.appdownload.DownloadRefreshCallback;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.StatsTypeEnum;
import com.pritevik.storylocker.analysis.admonitor.AdMonitorHelper;
import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;
import com.pritevik.storylocker.analysis.admonitor.json.AdMonitorJsonParser;
import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.SilentInstallHelper;
import com.pritevik.storylocker.appdownload.assist.AppDownloadObjectBuilder;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AppActiveBean;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.instantapp.statistics.BaseStatisticsImpl;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.smart.system.keyguard.R;
import com.umeng.collection.UmengManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 广告通知点击处理
 */
public class AdNotificationClickBehaviour {
    private static final String TAG = "AdNotificationClickBehaviour";
    private Context context;
    /**
     * Written only inside getInstance's double-checked lock; volatile makes the constructed object
     * visible to threads that skip the lock.
     */
    private static volatile AdNotificationClickBehaviour instance;
    /**
     * Stays null until the first addPendingUrl and goes back to null through clearPendingUrls;
     * duplicates are not filtered, so the same URL can appear more than once.
     */
    private List<String> pendingUrls;

    /**
     * 打开应用监听
     */
    private AppActiveFilter appActiveListener = new AppActiveFilter() {
        @Override
        public boolean isDirectActive(AppActiveBean appActiveBean) {
            if (null == appActiveBean || null == pendingUrls) {
                return false;
            }

            String url = appActiveBean.getUrl();
            if (pendingUrls.contains(url)) {
                AdDownloadManager.collapseStatusBar(context);
                // An app that may not show over the lock screen is started through the launcher
                // path and the keyguard is dismissed, but only while keyguard input is restricted;
                // otherwise the app is started directly.
                if (!appActiveBean.isShowWhenLocked() && AmigoKeyguardUtils.isInKeyguardRestrictedInput(context)) {
                    AppRecommendHelper.startLauncherByActiveBean(context, appActiveBean);
                    KeyguardViewHostManager.getInstance().dismissKeyguard();
                } else {
                    AppRecommendHelper.startAppByActiveBean(context, appActiveBean);
                }
                return true;
            }

            return false;
        }
    };

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    protected AdNotificationClickBehaviour(Context context) {
        // The singleton keeps whatever context the first getInstance call passed; later callers'
        // contexts are ignored.
        this.context = context;
    }

    /**
     * 正在下载时取消该通知
     */
    private void cancelDownload(AdNotificationEntry entry, int id) {
        // The notification is cancelled only when DownloadPresenter already holds download info
        // for this app URL; with no record, nothing happens.
        boolean isDownloadNow = DownloadPresenter.getInstance(context).getDownloadInfo(entry.getAppUrl()) != null;
        if (isDownloadNow) {
            AdNotificationManager.getInstance(context).cancelNotification(id);
        }
    }

    private Caption.LinkState getLinkState(AdNotificationEntry entry) {
        return AdNotificationLinkUtils.getLinkState(context, entry);
    }

    private void handleLinkState(AdNotificationEntry entry, int id) {
        Caption.LinkState state = getLinkState(entry);
        // States not listed here, such as INSTALLING, fall to default, so a tap during a silent
        // install does nothing beyond the click report.
        switch (state) {
            case URL:
                startBrowser(context, entry.getNoticeUrl());
                break;
            case APP_URL:
                startBrowser(context, entry.getAppUrl());
                break;
            case INSTALL:
                clickToInstall(entry);
                break;
            case LAUNCH:
                clickToLaunch(entry);
                break;
            case DOWNLOAD:
                clickToDownload(entry, id);
                break;
            case START_INSTANT_APP:
                clickToStartInstantApp(entry);
                break;
            default:
                break;
        }
    }

    private void reportClick(AdNotificationEntry entry) {

        // Monitoring is reported before the statistics event; both run before any action is taken.
        reportAdMonitor(entry);

        reportClickStatistics(entry);
    }

    /**
     * 移除其他相同url的广告
     */
    private void cancelOtherDownloads(AdNotificationEntry entry, int id) {
        List<Integer> ids = AdNotificationManager.getInstance(context).getIdsByUrl(entry.getAppUrl());
        // Acts only when more than one notification shares the app URL. For example, ids [3, 5, 7]
        // with id 5 cancel 3 and 7 and keep the tapped one.
        if (ids.size() > 1) {
            for (Integer poll : ids) {
                if (poll != id) {
                    AdNotificationManager.getInstance(context).cancelNotification(poll);
                }
            }
        }
    }

    private void reportClickStatistics(AdNotificationEntry adNotificationEntry) {
        // Action code 2 marks a click (code 6 in reportOpenAppStatistics marks an app open); both
        // go under event 103001, and the Umeng event name carries the same code as suffix.
        JSONObject informationStatJson = AdStatisticsJson.buildAdStatisticsJson(adNotificationEntry, 2, "");
        HKAgent.onCommonEvent(context, 103001, informationStatJson);
        UmengManager.onEvent(context, "103001_2",
                UmengManager.parseContentValues(informationStatJson));
        Log.d(TAG, "AdStatistics  clicked  jsonObject----> " + informationStatJson);
    }

    /**
     * 上报监测
     */
    private void reportAdMonitor(AdNotificationEntry entry) {
        // Monitoring start is pushed forward by the ad's delay; for example, current time 1000 ms
        // plus a delay of 500 gives 1500.
        long startTime = System.currentTimeMillis() + entry.getInfo().getMonitorDelayTime();
        List<String> monitorUrlList = AdMonitorJsonParser.parseClickPvMonitor(entry.getInfo().getClickMonitorUrlsStr());
        SparseArray<List<String>> duartionMonitorInfos = AdMonitorJsonParser.parsePvMonitorFromJson(entry.getInfo().getTimeViewMonitorInfosStr());
        AdMonitorInfo adMonitorInfo = new AdMonitorInfo(AdMonitorInfo.AdType.NOTIFICATION_AD, entry.getNoticeId(), startTime, monitorUrlList, duartionMonitorInfos);
        AdMonitorHelper adMonitorHelper = new AdMonitorHelper(context);
        adMonitorHelper.clickMonitor(adMonitorInfo);

        Log.d(TAG, "statisticClick  adMonitorInfo---> " + adMonitorInfo.toString());
    }

    private void clickToStartInstantApp(AdNotificationEntry entry) {
        if (null == entry) {
            DebugLogUtil.d(TAG, "clickToStartInstantApp, bean == null, return.");
            return;
        }
        BaseStatisticsImpl baseStatisticsImpl = new BaseStatisticsImpl(entry.getOpenApp().getPackageName(),
                StatsTypeEnum.NOTIFICATION,
                entry.getNoticeUseId());

        // The 0 argument is passed through unchanged; the statistics object ties the instant-app
        // start to this notification's package and use id.
        QuickEngineManager.getInstance().startInstantApp(context, entry.getOpenApp(), 0, baseStatisticsImpl);
    }

    /**
     * 打开App
     */
    private void launchApp(AdNotificationEntry bean) {
        if (bean == null || bean.getOpenApp() == null) {
            Log.e(TAG, "dealwithLaunchApp detailOpenApp or bean == null return");
            return;
        }
        // The status bar is collapsed before the app starts, so the app is not left under the
        // expanded shade.
        AdDownloadManager.collapseStatusBar(context);

        // Same lock-screen rule as appActiveListener, here read from the open-app detail rather
        // than an activation bean.
        if (!bean.getOpenApp().isAppShowWhenLock() && AmigoKeyguardUtils.isInKeyguardRestrictedInput(context)) {
            AppRecommendHelper.startLauncherByDetail(context, bean.getOpenApp());
            KeyguardViewHostManager.getInstance().dismissKeyguard();
        } else {
            AppRecommendHelper.startAppByDetail(context, bean.getOpenApp());
        }
        // The open event is reported only after a non-null entry has been started; the early
        // return reports nothing.
        reportOpenAppStatistics(bean);

    }

    /**
     * 打开App-上报统计
     */
    private void reportOpenAppStatistics(AdNotificationEntry entry) {
        JSONObject informationStatJson = AdStatisticsJson.buildAdStatisticsJson(entry, 6, "");
        HKAgent.onCommonEvent(context, 103001, informationStatJson);
        UmengManager.onEvent(context, "103001_6",
                UmengManager.parseContentValues(informationStatJson));
        Log.d(TAG, "AdStatistics  openApp  jsonObject----> " + informationStatJson);
    }

    /**
     * 添加打开的url
     */
    private void addPendingUrl(AdNotificationEntry bean) {
        // Created lazily so that clearPendingUrls can reset the set by nulling it.
        if (pendingUrls == null) {
            pendingUrls = new ArrayList<String>();
        }
        pendingUrls.add(bean.getOpenApp().getUrl());
        // The listener is registered on every call, alongside the URL, so each install or download
        // start adds its own registration.
        AppActiveRegister.getInstance(context).register(bean.getOpenApp(), StatsTypeEnum.NOTIFICATION, bean.getNoticeUseId(), true, false, appActiveListener);
    }

    /**
     * A null entry is logged and dropped before anything is reported; otherwise the click is
     * always reported before the link-state action runs.
     */
    public void onNotificationClick(AdNotificationEntry entry, int id) {
        if (entry == null) {
            DebugLogUtil.e(TAG, "clickNotificationOperate bean NULL");
            return;
        }

        reportClick(entry);

        handleLinkState(entry, id);

    }

    public static AdNotificationClickBehaviour getInstance(Context context) {
        if (instance == null) {
            synchronized (AdNotificationClickBehaviour.class) {
                if (instance == null) {
                    instance = new AdNotificationClickBehaviour(context);
                }
            }
        }
        return instance;
    }

    /**
     * 点击启动
     */
    protected void clickToLaunch(AdNotificationEntry entry) {
        launchApp(entry);

    }

    protected void clickToInstall(final AdNotificationEntry entry) {
        // The receiver is registered even when installing is refused.
        boolean ok = canInstall(entry);
        AdDownloadManager.getInstance(context).registerReceiver();
        if (ok) {
            // The file name comes from the same URL-based derivation that clickToDownload uses for
            // apkName, so the path points at the file that download wrote into the download cache.
            final String fileName = StoreManager.constructValidFileNameByUrl(entry.getAppUrl());
            final String fullPath = AppDownloadConstant.getDownloadAppCache() + File.separator + fileName;

            AppOperateUtils.startSilentInstallAppFailover(context, fullPath, new SilentInstallHelper.InstallCallback() {
                @Override
                public void onPackageInstalled(String basePackageName, int returnCode) {
                    DebugLogUtil.d(TAG, "onPackageInstalled basePackageName: " + basePackageName + " returnCode: " + returnCode);
                    // returnCode提供的valule实际就是PackageManager#INSTALL_SUCCEEDED的值，定义为1；
                    // 失败对应的值在PackageManager中以INSTALL_FAILED_开头定义，存在负值
                    if (returnCode != 1) {
                        // 安装失败
                        entry.setLinkState(Caption.LinkState.INSTALL);
                        // On failure the manager is told, then the normal installer is opened on
                        // the same file and the keyguard is dismissed so the installer screen can
                        // be seen.
                        AdDownloadManager.getInstance(context).onSilentInstallFailure(entry.getAppUrl());
                        DebugLogUtil.d(TAG, "clickToInstall silent install state : INSTALL");

                        AppOperateUtils.startInstallApp(context, fullPath);
                        KeyguardViewHostManager instance = KeyguardViewHostManager.getInstance();
                        if (instance != null) {
                            instance.dismissKeyguard();
                        }
                    } else {
                        // 安装成功
                        entry.setLinkState(Caption.LinkState.LAUNCH);
                        AdDownloadManager.getInstance(context).onSilentInstallSuccess(entry.getAppUrl());
                        DebugLogUtil.d(TAG, "clickToInstall silent install state : LAUNCH");
                    }
                }
            });
            // After the silent install is requested, the entry is marked INSTALLING and its URL
            // becomes pending, so the app launches when its activation arrives.
            entry.setLinkState(Caption.LinkState.INSTALLING);
            entry.getInfo().setCountForCancel(-1);
            addPendingUrl(entry);
            AdDownloadManager.getInstance(context).onSilentInstalling(entry.getAppUrl());
            String appName = entry.getOpenApp().getAppName();
            if (!TextUtils.isEmpty(appName)) {
                // The toast appears only when the app has a non-empty name.
                KeyguardToast.show(context, context.getResources().getString(R.string.installing_app_tip_text, appName));
            }
            DebugLogUtil.d(TAG, "clickToInstall silent install state : INSTALLING");
        }
    }

    private boolean canInstall(AdNotificationEntry entry) {
        // Any state other than INSTALL passes; for INSTALL, the downloaded file must exist in the
        // store.
        if (entry.getLinkState() != Caption.LinkState.INSTALL) {
            return true;
        }
        return StoreManager.existDownloadApp(entry.getAppUrl());
    }

    /**
     * 点击下载
     */
    protected void clickToDownload(final AdNotificationEntry entry, int id) {
        // Order: cancel this notification if a download record exists, cancel duplicates sharing
        // the URL, register the receiver, then start a download only from the idle state.
        cancelDownload(entry, id);

        cancelOtherDownloads(entry, id);

        AdDownloadManager.getInstance(context).registerReceiver();

        int downType = DownloadPresenter.getInstance(context).getDownloadState(entry.getAppUrl());
        boolean isIdel = ApkState.isApkStateIdel(downType);
        // Any non-idle download state leaves the click with no further effect.
        if (isIdel) {
            DownloadInfoObject appDownloadInfo = null;
            try {
                // A builder exception is only logged.
                appDownloadInfo = new AppDownloadObjectBuilder().setIsShowNotification(false).setAppInfo(entry.getOpenApp()).setFileType(1)
                        .setSourceFeature(11).build();
            } catch (Exception e) {
                DebugLogUtil.d(TAG, "getDownloadInfoObject e:" + e);
            }
            String apkName = StoreManager.constructValidFileNameByUrl(entry.getAppUrl());
            // Runs when the download refreshes: countForCancel is set to -1, as on the install
            // path, and the URL is added to the pending set.
            DownloadRefreshCallback callback = new DownloadRefreshCallback() {
                @Override
                public void refresh() {
                    entry.getInfo().setCountForCancel(-1);
                    addPendingUrl(entry);
                }
            };
            new AppDownloadStarter().startDownload(context, appDownloadInfo, null, callback, apkName);
        }
    }

    /**
     * 打开链接
     *
     * @param context
     * @param url
     */
    protected void startBrowser(Context context, String url) {
        // A null or empty URL makes the tap do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);

        // 添加Uri
        intent.setData(uri);
        // Needed because the context may not be an Activity, and Android requires a new task to
        // start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 强制指定Url打开Package
        intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        // If the named browser activity cannot be started, the failure is only logged and the tap
        // has no visible effect.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "startBrowser fail");
        }
    }

    public void clearPendingUrls() {
        // Nulling makes appActiveListener return false for every bean until addPendingUrl runs
        // again; registrations already made are not removed here.
        pendingUrls = null;
    }
}
