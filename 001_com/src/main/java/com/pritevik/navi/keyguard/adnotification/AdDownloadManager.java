/*
 * Connects ad-notification downloads to the download engine. It listens to DownloadPresenter state
 * callbacks and redraws the matching notification through AppNotificationHelper, and it turns
 * notification click and delete broadcasts into pause, resume, install, open or cancel actions.
 * Notifications are found in the shared AdNotificationManager store by app URL, where id 0 means
 * the URL has no notification. Clicks, and state changes for URLs not yet in the store, go through
 * a main-looper Handler, so that notification work runs on the main thread. Nothing is handled
 * until registerReceiver has run. Events 103001 go to HKAgent and Umeng at download start,
 * download finish, install finish and app open.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.AppDownloadManager;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.umeng.collection.UmengManager;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AdDownloadManager {
    /**
     * Shared store that maps app URLs to notification ids, entries and the built Notification
     * objects; every update below reads or writes through it.
     */
    private AdNotificationManager notificationStore;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdDownloadManager instance = null;
    private Context context;

    /**
     * Keeps the context it is given; since only the first getInstance call constructs, the first
     * caller's context is used for every later operation.
     */
    private AdDownloadManager(Context context) {
        this.context = context;
        notificationStore = AdNotificationManager.getInstance(context);
    }

    /**
     * Double-checked locking: the first call creates the instance, and the context argument of
     * every later call is ignored.
     */
    public static AdDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                if (instance == null) {
                    instance = new AdDownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the main looper. what 1 is a notification click (arg1 = the notification's dl_state,
     * obj = apk URL). what 2 asks for a fresh notification, with the URL and state in the data
     * Bundle.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A click broadcast without the notification_url extra arrives here with a null
                // obj and is dropped.
                if (!(msg.obj instanceof String)) {
                    DebugLogUtil.e("AdDownloadManager", "handleMessage msg.obj not String");
                    return;
                }
                int code = msg.arg1;
                String apkUrl = (String) msg.obj;
                DebugLogUtil.d("AdDownloadManager", "handleMessage  ApkState : " + code);
                // The codes are the same ones the listener below passes to updateNotification, so
                // a click acts on whatever the notification last showed; any other code, including
                // -1 from a missing extra, does nothing.
                switch (code) {
                    // 1 is set by onDownloadWaiting and 2 by onProgressChange and startDownload,
                    // so clicking a waiting or running download pauses it.
                    case 1:
                    case 2:
                        pauseDownload(apkUrl);
                        break;
                    // 3 is set on pause and 6 on failure, so clicking either one restarts the
                    // download.
                    case 3:
                    case 6:
                        startDownload(apkUrl);
                        break;
                    // 4 is set by onDownloadFinish, so clicking installs the finished APK.
                    case 4:
                        installApp(apkUrl);
                        break;
                    // 7 is set after install finishes, so clicking launches the app.
                    case 7:
                        openApp(apkUrl);
                        break;

                }
            } else if (msg.what == 2) {
                Bundle bundle = msg.getData();
                String apkUrl = bundle.getString("url");
                int state = bundle.getInt("state");
                // The notification is built only when the store has an entry with a parsed
                // open-app record, because the name and the icon come from it; progress always
                // starts at 0.
                int notificationId = notificationStore.getIdByUrl(apkUrl);
                AdNotificationEntry entry = notificationStore.getBeanById(notificationId);
                if (entry != null && entry.getOpenApp() != null) {
                    Notification notification = AppNotificationHelper.getInstance(context)
                            .createAppNotification(apkUrl, state, entry.getNoticeName(),
                                    loadDownloadIcon(entry.getOpenApp().getAppIconUrl()), 0,
                                    notificationId);
                    notificationStore.putNotification(notificationId, notification);
                }
                DebugLogUtil.d("AdDownloadManager", "handleMessage   createNotifica ? : "
                        + (entry != null));

            }
        }
    };

    /**
     * Resumes or starts a download only when the presenter already holds a DownloadInfoObject for
     * the URL. On mobile data it first sets net requirement 2 on that object. It then shows state
     * 2 at 0% right away, without waiting for a callback.
     */
    private void startDownload(String apkUrl) {
        DownloadPresenter appDownloadMediator = DownloadPresenter
                .getInstance(context);
        DownloadInfoObject info = appDownloadMediator.getDownloadInfo(apkUrl);
        if (info == null) {
            DebugLogUtil.e("AdDownloadManager", "startDownload DownloadInfoObject NULL");
            return;
        }
        if (NetWorkUtils.isMobileDataNetwork(context)) {
            DebugLogUtil.d("AdDownloadManager", "startDownload use data");
            info.setNetRequire(2);
        }
        appDownloadMediator.startDownload(apkUrl, info);
        updateNotification(apkUrl, 2, 0);
    }

    /**
     * Uses the cached app icon when StoreManager has one, and otherwise the drawable named "icon"
     * in this package, which is resolved by name at runtime.
     */
    private Bitmap loadDownloadIcon(String url) {
        Bitmap bitmap = StoreManager.getDownloadAppIcon(url);
        if (bitmap == null) {
            int resId = context.getResources().getIdentifier("icon", "drawable",
                    context.getPackageName());
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }

    /**
     * The notification is switched to 3 before the presenter is asked to pause, so the display
     * changes at once; onDownloadPause sets 3 again when the callback arrives.
     */
    private void pauseDownload(String apkUrl) {
        DebugLogUtil.d("AdDownloadManager", "pauseDownload  pauseTask");
        updateNotification(apkUrl, 3, 0);
        DownloadPresenter.getInstance(context).pauseDownload(apkUrl);
    }

    /**
     * The APK path is derived only from the download cache directory and the URL-based file name,
     * so it depends on constructValidFileNameByUrl giving the name the file was saved under;
     * afterwards the shade is collapsed and an unlock is requested.
     */
    private void installApp(String apkUrl) {
        String filePath = AppDownloadConstant.getDownloadAppCache()
                + File.separator + StoreManager.constructValidFileNameByUrl(apkUrl);
        AppOperateUtils.startInstallApp(context, filePath);
        dismissAndUnlock();
    }

    public void registerReceiver() {
        // Post-increment: only the call that sees 0 adds the listener and registers the receiver;
        // every later call only raises the counter.
        if (registerCount++ > 0) {
            return;
        }
        DownloadPresenter.getInstance(context).addListener(downloadListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.smart.system.keyguard.action.ADDOWNLOADCLICK");
        intentFilter.addAction("com.smart.system.keyguard.action.ADDOWNLOADDELETE");
        // From API 33 a flag is required for runtime receivers; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Counts registerReceiver calls; only the value 0 leads to a registration.
     */
    private int registerCount = 0;

    /**
     * Click broadcasts are forwarded to the handler. Delete broadcasts are handled here: the
     * download record is removed and any unfinished task is cancelled.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLogUtil.d("AdDownloadManager", "notificationReceiver  action: " + action);
            if ("com.smart.system.keyguard.action.ADDOWNLOADCLICK".equals(action)) {
                String apkUrl = intent.getStringExtra("notification_url");
                int dlState = intent.getIntExtra("dl_state", -1);
                DebugLogUtil.d("AdDownloadManager", "clickEventReceiver  apkUrl: " + apkUrl);
                // Builds what 1 with arg1 = dlState and obj = URL; a missing dl_state becomes -1,
                // which no case in handleMessage matches.
                handler.obtainMessage(1, dlState, 0, apkUrl).sendToTarget();
            } else if ("com.smart.system.keyguard.action.ADDOWNLOADDELETE".equals(action)) {
                String apkUrl = intent.getStringExtra("notification_url");
                DebugLogUtil.d("AdDownloadManager", "deleteEventReceiver  apkUrl: " + apkUrl);
                DownloadInfoObject infoObject = DownloadPresenter.getInstance(AdDownloadManager.this.context)
                        .getDownloadInfo(apkUrl);
                if (infoObject != null) {
                    int state = infoObject.getDownloadState();
                    // Records in state 4 or 7 skip the cancel. Every other state has its task
                    // cancelled through a new AppDownloadManager, using the URL from the record's
                    // app object. The record is then removed in all cases.
                    if (state != 4
                            && state != 7) {
                        new AppDownloadManager(AdDownloadManager.this.context).cancelTask(infoObject.getApp().getUrl());
                    }
                    DownloadPresenter.getInstance(AdDownloadManager.this.context).removeDownload(apkUrl);
                }
            }
        }
    };

    /**
     * The app is launched only when the entry has an open-app record. The notification is
     * cancelled, the download record removed and the shade collapsed in every case. The stats
     * object is null when the store has no entry for the URL.
     */
    public void openApp(String appUrl) {
        int notificationId = notificationStore.getIdByUrl(appUrl);
        AdNotificationEntry entry = notificationStore.getBeanById(notificationId);
        if (entry != null && entry.getOpenApp() != null) {
            DetailOpenApp openApp = entry.getOpenApp();
            AppRecommendHelper.startAppByDetail(context, openApp);
        }
        AppNotificationHelper.getInstance(context).cancelNotification(notificationId);
        DownloadPresenter.getInstance(context).removeDownload(appUrl);
        dismissAndUnlock();

        JSONObject jsonObject = buildStatistics(appUrl, 6);
        HKAgent.onCommonEvent(context, 103001, jsonObject);
        UmengManager.onEvent(context, "103001_6",
                UmengManager.parseContentValues(jsonObject));

        DebugLogUtil.d("AdDownloadManager", "AdStatistics  openApp"
                + "  jsonObject----> " + jsonObject);
    }

    /**
     * For a known URL, a state 8 notification is built directly. An unknown URL is handed to the
     * handler as what 2, so it is built on the main thread.
     */
    public void onSilentInstalling(String appUrl) {
        if (notificationStore.containsUrl(appUrl)) {
            DebugLogUtil.d("AdDownloadManager", "onSilentInstalling  url---->" + appUrl);
            int notificationId = notificationStore.getIdByUrl(appUrl);
            AdNotificationEntry entry = notificationStore.getBeanById(notificationId);
            if (entry != null && entry.getOpenApp() != null) {
                Notification notification = AppNotificationHelper.getInstance(context)
                        .createAppNotification(appUrl,
                                8,
                                entry.getNoticeName(),
                                loadDownloadIcon(entry.getOpenApp().getAppIconUrl()),
                                0,
                                notificationId);
                notificationStore.putNotification(notificationId, notification);
            }
        } else {
            // The message is sent from a short-lived thread, but handleMessage still runs on the
            // main looper.
            new Thread() {
                public void run() {
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", appUrl);
                    bundle.putInt("state", 8);
                    message.setData(bundle);
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * Does the same as onInstallFinish for silent installs: the notification goes to 7 and event
     * 103001_5 is sent, but only for URLs in the store.
     */
    public void onSilentInstallSuccess(String appUrl) {
        if (notificationStore.containsUrl(appUrl)) {
            DebugLogUtil.d("AdDownloadManager", "onSilentInstallSuccess  url---->" + appUrl);
            updateNotification(appUrl, 7, 0);
            JSONObject jsonObject = buildStatistics(appUrl, 5);
            HKAgent.onCommonEvent(context, 103001, jsonObject);
            UmengManager.onEvent(context, "103001_5",
                    UmengManager.parseContentValues(jsonObject));
        }
    }

    public void onSilentInstallFailure(String appUrl) {
        if (notificationStore.containsUrl(appUrl)) {
            DebugLogUtil.d("AdDownloadManager", "onSilentInstallFailure  url---->" + appUrl);
            int notificaId = notificationStore.getIdByUrl(appUrl);
            // Id 0 means the store holds no notification id for this URL, so there is nothing to
            // cancel.
            if (notificaId == 0) {
                DebugLogUtil.d("AdDownloadManager", "onSilentInstallFailure notificaId is INVALID.");
                return;
            }
            AppNotificationHelper.getInstance(context).cancelNotification(notificaId);
        }
    }

    /**
     * Receives engine callbacks for every download. Apart from onDownloadStart, each one only acts
     * on URLs the store knows. Prepare, waiting and waiting-for-wifi instead defer unknown URLs to
     * the handler as what 2.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onDownloadStart(DownloadInfoObject downloadInfo) {
            String apkUrl = downloadInfo.getUrl();
            JSONObject jsonObject = buildStatistics(apkUrl, 3);
            HKAgent.onCommonEvent(context, 103001, jsonObject);
            UmengManager.onEvent(context, "103001_3",
                    UmengManager.parseContentValues(jsonObject));

            DebugLogUtil.d("AdDownloadManager", "AdStatistics  onDownloadStart"
                    + "  jsonObject----> " + jsonObject);
        }

        @Override
        public void onDownloadPrepare(DownloadInfoObject downloadInfo) {
            final String apkUrl = downloadInfo.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                DebugLogUtil.d("AdDownloadManager", "onDownloadPrepare  url---->" + apkUrl);
                int notificationId = notificationStore.getIdByUrl(apkUrl);
                AdNotificationEntry entry = notificationStore.getBeanById(notificationId);
                if (entry != null && entry.getOpenApp() != null) {
                    Notification notification = AppNotificationHelper.getInstance(context)
                            .createAppNotification(apkUrl,
                                    2,
                                    entry.getNoticeName(),
                                    loadDownloadIcon(entry.getOpenApp().getAppIconUrl()),
                                    0,
                                    notificationId);
                    notificationStore.putNotification(notificationId, notification);
                }
            } else {
                new Thread() {
                    public void run() {
                        Message message = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", apkUrl);
                        bundle.putInt("state", 2);
                        message.setData(bundle);
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }.start();
            }
        }

        @Override
        public void onDownloadWaiting(DownloadInfoObject downloadInfo) {
            final String apkUrl = downloadInfo.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                updateNotification(apkUrl, 1, 0);
                DebugLogUtil.d("AdDownloadManager", "onDownloadWaiting  url---->" + apkUrl);
            } else {
                new Thread() {
                    public void run() {
                        Message message = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", apkUrl);
                        bundle.putInt("state", 1);
                        message.setData(bundle);
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }.start();
            }
        }

        @Override
        public void onProgressChange(DownloadInfoObject info, int progress) {
            String apkUrl = info.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                DebugLogUtil
                        .d("AdDownloadManager", "onProgressChange  progress : " + progress
                                + "  url---->" + apkUrl);
                updateNotification(apkUrl, 2, progress);
            }
        }

        @Override
        public void onWaitingWifi(DownloadInfoObject info) {
            final String apkUrl = info.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                DebugLogUtil.d("AdDownloadManager", "onWaitingWifi  url---->" + apkUrl);
                updateNotification(apkUrl, 9, 0);
            } else {
                new Thread() {
                    public void run() {
                        Message message = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", apkUrl);
                        bundle.putInt("state", 9);
                        message.setData(bundle);
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }.start();
            }


        }

        @Override
        public void onDownloadPause(DownloadInfoObject info) {
            String apkUrl = info.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                updateNotification(apkUrl, 3, 0);
                DebugLogUtil.d("AdDownloadManager", "onDownloadPause  url---->" + apkUrl);
            }

        }

        @Override
        public void onDownloadCancel(DownloadInfoObject info) {
        }

        @Override
        public void onDownloadFailed(DownloadInfoObject info, int errorCode) {
            String apkUrl = info.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                updateNotification(apkUrl, 6, 0);
                DebugLogUtil.d("AdDownloadManager", "onDownloadFailed  url---->" + apkUrl);
            }
        }

        @Override
        public void onDownloadFinish(DownloadInfoObject info) {
            String apkUrl = info.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                updateNotification(apkUrl,
                        4, 100);
                DebugLogUtil.d("AdDownloadManager", "onDownloadFinish  url---->" + apkUrl);
                JSONObject jsonObject = buildStatistics(apkUrl, 4);
                HKAgent.onCommonEvent(context, 103001, jsonObject);
                UmengManager.onEvent(context, "103001_4",
                        UmengManager.parseContentValues(jsonObject));
                DebugLogUtil.d("AdDownloadManager", "AdStatistics  onDownloadFinish"
                        + "  jsonObject----> " + jsonObject);
            }

        }

        @Override
        public void onInstalling(DownloadInfoObject info) {
            String apkUrl = info.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                notificationStore.findBeanByUrl(apkUrl);
                updateNotification(apkUrl,
                        8, 0);
                DebugLogUtil.d("AdDownloadManager", "onInstalling  url---->" + apkUrl);
            }
        }

        @Override
        public void onInstallFinish(DownloadInfoObject info) {
            String apkUrl = info.getUrl();
            if (notificationStore.containsUrl(apkUrl)) {
                updateNotification(apkUrl,
                        7, 0);
                DebugLogUtil.d("AdDownloadManager", "onInstallFinish  url---->" + apkUrl);
                JSONObject jsonObject = buildStatistics(apkUrl, 5);
                HKAgent.onCommonEvent(context, 103001, jsonObject);
                UmengManager.onEvent(context, "103001_5",
                        UmengManager.parseContentValues(jsonObject));
                DebugLogUtil.d("AdDownloadManager", "AdStatistics  onInstallFinish"
                        + "  jsonObject----> " + jsonObject);
            }
        }

        @Override
        public void onInstallFail(DownloadInfoObject info) {
            // The failure is only logged; the notification keeps its last state.
            DebugLogUtil.d("AdDownloadManager", "onInstallFail  url---->" + info.getUrl());
        }

    };

    /**
     * Updates the Notification object already kept in the store rather than building one. Id 0
     * means no notification, and the call returns without doing anything.
     */
    private void updateNotification(String apkUrl, int state, int progress) {
        int id = notificationStore.getIdByUrl(apkUrl);
        if (id == 0) {
            return;
        }
        Notification notification = notificationStore.getNotification(id);
        AppNotificationHelper.getInstance(context)
                .updateNotification(notification, id, apkUrl, state, progress);
    }

    /**
     * The shade is collapsed first, then an unlock is requested if needed, so whatever was just
     * launched is not left behind the panel or the lock screen.
     */
    private void dismissAndUnlock() {
        collapseStatusBar(context);

        RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(context);
    }

    /**
     * Uses reflection on the "statusbar" system service, calling collapse on API 16 and below and
     * collapsePanels above. Any failure, including a null service or a missing method, is caught
     * and printed, so callers never see an exception.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method m = null;
            if (Build.VERSION.SDK_INT <= 16) {
                m = statusBarManager.getClass().getMethod("collapse");
            } else {
                m = statusBarManager.getClass().getMethod("collapsePanels");
            }
            m.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建广告通知栏统计json
     *
     * @param apkUrl
     * @param state  3：开始下载应用 4:下载完成 5：安装完成 6：打开应用
     * @return
     */
    private JSONObject buildStatistics(String apkUrl, int state) {
        JSONObject jsonObject;
        // Returns null when the store has no entry for the URL; callers pass that null on to
        // HKAgent and Umeng unchanged.
        AdNotificationEntry entry = notificationStore.findBeanByUrl(apkUrl);
        if (null == entry) {
            return null;
        }
        if (state == 6) {//打开应用的时候
            apkUrl = "";
        }
        // For example, an open event (state 6) reaches the builder with an empty URL, while a
        // finish event (state 4) carries the real apk URL.
        jsonObject = AdStatisticsJson.buildAdStatisticsJson(entry, state, apkUrl);
        return jsonObject;
    }
}
