/*
 * Checks for, downloads and installs new versions of the app's own APK through the upgrade SDK
 * (AppUpgrade), in three flows: silent automatic checks, manual checks from the keyguard, and
 * checks started from a link. Each flow is marked by a static tag object that is compared by
 * identity. A check request is sent to the SDK on the main thread, and its callback saves the
 * check date, finds or inserts a NewVersionInfo row in NewVersionDB, and then shows a dialog,
 * starts a download or installs an APK already on disk. Database and file work runs on
 * AsyncIoUtils, and results come back as messages to a main-looper Handler. Download callbacks
 * share one notification id, a retry counter for verify errors and the downloading flag, and a
 * finished download goes to an SDK install, a silent install or a SystemUI install.
 */
package com.pritevik.navi.keyguard.update;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.db.attache.NewVersionDB;
import com.pritevik.navi.keyguard.dialog.DownloadUnWlanDialog;
import com.pritevik.navi.keyguard.dialog.KeyguardDialog;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.dialog.StatementDialog;
import com.pritevik.navi.keyguard.dialog.UpgradeDialog;
import com.pritevik.navi.keyguard.download.NetAccessUtils;
import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.navi.keyguard.settings2.KeyguardPrefs;
import com.pritevik.navi.keyguard.settings2.UpgradePrefs;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.RedDotManager;
import com.pritevik.navi.keyguard.util.NotificationChannelUtils;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.SilentInstallHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.upgrade.ApkUpgradeInstallationProcedure;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.DiskUtils;
import com.pritevik.storylocker.util.SystemUtils;
import com.smart.system.app.SmartProgressDialog;
import com.smart.system.keyguard.R;
import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.IManager;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 锁屏自身APK的版本检测、下载与安装管理类
 */
public class KeyguardUpdateManager {
    private static final String TAG = "KeyguardUpdateManager";
    private static final String UPGRADE_TAG = "ApkUpgradeManager";
    private static KeyguardUpdateManager instance = null;
    /**
     * Set on the main thread by initAppUpgrade. It stays null if the context was null, and then
     * sendCheckRequest drops requests and getVersionInfo returns null.
     */
    private IAppUpgrade appUpgrade = null;

    private Context context = null;
    /**
     * Bound to the main looper, so every handleMessage case, every runOnMainThread post and every
     * runThenPost follow-up runs on the UI thread, whichever thread sent the message.
     */
    private Handler handler = null;


    /**
     * Written only in the manual/auto check result runnable on the main thread, from
     * appUpgrade.getVersionInfo() after the SDK reports a result.
     */
    private IVersionInfo versionInfo;
    /**
     * Holds at most one live screen-off receiver. registerScreenOffReceiver unregisters the old
     * one first, and unregisterScreenOffReceiver always sets this back to null.
     */
    private BroadcastReceiver screenOffReceiver = null;

    /**
     * Every upgrade notification uses this one id, so posting a new one replaces whatever upgrade
     * notification is showing, and clearNotification(notifyId) removes any of them.
     */
    int notifyId = 1012;
    /**
     * The views of the last notification built. updateNotificationText edits these same views in
     * place and reposts them, instead of building a new notification.
     */
    RemoteViews notificationViews;
    /**
     * Non-null while a notification built here is current. cancelUpdateNotification nulls it, but
     * clearNotification does not, so updateNotificationText can still repost after a
     * clearNotification.
     */
    Notification notification;
    /**
     * The manager returned by the most recent downloadApk call. pause, restart and cancel always
     * act on this latest download, whichever flow started it.
     */
    private IDownloadManager downloadManager = null;
    /**
     * Volatile because it is written from download callbacks and read elsewhere, for example by
     * downloadApkForManner to skip starting a second download.
     */
    private volatile boolean downloading = false;
    private boolean installing = false;
    /**
     * Fixed download folder under the SD card path. Download requests use it as their local
     * directory, and deleteDownloadedApks empties it.
     */
    private String apkDownloadDir;
    private NotificationManager notificationManager;
    /**
     * Counts re-downloads after verify errors. It is reset on a fresh download and on completion,
     * and capped through isRetryExhausted.
     */
    private int retryCount = 0;

    private CheckCallbackHolder autoCheckCallBack = null;
    private CheckCallbackHolder manualCheckCallBack = null;
    private DownloadCallbackHolder autoDownloadCallBack = null;
    private DownloadCallbackHolder manualDownloadCallBack = null;
    private InstallCallbackHolder installCallBack = null;
    private SmartProgressDialog progressDialog = null;
    private CheckCallbackHolder clickLinkCheckCallBack = null;
    // 用于下载中断后重新尝试
    private volatile boolean redownloadPending = false;
    private DownloadCallbackHolder clickLinkDownloadCallBack = null;
    /**
     * Tag for the manual flow. Its mode starts at 2 and can be changed, and because the object is
     * static, a mode set by one dialog action stays for later manual downloads.
     */
    private static final Object manualTag = new DownloadModeHolder() {
        private int mode = 2;

        @Override
        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getMode() {
            return mode;
        }
    };

    /**
     * Tag for the automatic flow. setMode has an empty body, so getMode always returns 2 and
     * automatic downloads are always treated as WiFi-only.
     */
    private static final Object autoTag = new DownloadModeHolder() {
        private int mode = 2;

        @Override
        public void setMode(int mode) {

        }

        @Override
        public int getMode() {
            return mode;
        }
    };

    /**
     * Tag for the click-link flow. createClickLinkDownloadCallBack sets its mode to 2 for
     * WiFi-only or 1 otherwise each time a click-link download starts.
     */
    private static final Object clickLinkTag = new DownloadModeHolder() {
        private int mode = 2;

        @Override
        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getMode() {
            return mode;
        }
    };


    /*******************************************监控更新与锁屏网络切换监听相关*********************************************/

    private static NetworkChangeListener networkChangeListener = new NetworkChangeListener() {
        @Override
        public void onNetworkStateChange(Context context, boolean isNetWorkConnected) {
            // 当断网的时候不需要通知出去
            // 当有网络连接的时候，把连接的回调通知出去
            if (isNetWorkConnected) {
                notifyNetworkChanged(context);
            }
        }
    };

    /**
     * 注册锁屏的网络切换监听
     */
    public static void registerNetworkListener(Context context) {
        // The listener is static, so it needs no instance of this class. On each connected event
        // it broadcasts an auto-update request from a worker thread through notifyNetworkChanged.
        NetworkChangeManager.getInstance().addNetworkChangeListener(networkChangeListener);
    }


    /*******************************************监控更新与锁屏网络切换监听相关*********************************************/

    /**
     * 静默检测版本返回接口回调类
     *
     */
    private CheckCallbackHolder getAutoCheckCallBack() {
        // Created once and reused for every automatic check, because the callback carries only the
        // tag and no per-check data.
        if (autoCheckCallBack == null) {
            autoCheckCallBack = createCheckCallBack(autoTag);
        }
        return autoCheckCallBack;
    }

    /**
     * 手动检测版本返回接口回调类
     *
     */
    private CheckCallbackHolder getManualCheckCallBack() {
        // Like the automatic callback, this one is built once with manualTag and reused for every
        // manual check.
        if (manualCheckCallBack == null) {
            manualCheckCallBack = createCheckCallBack(manualTag);
        }
        return manualCheckCallBack;
    }

    /**
     * 判定今日是否已经检测过版本
     *
     * @return 为true时，表示今天已经检测过版本
     */
    private boolean isCheckedToday() {
        // The stored date is written only by saveCheckDate when a check result arrives. A check
        // that ends in onError therefore does not count as done for today.
        return DateUtils.currentDate().equals(KeyguardPrefs.getUpdateVersionDate(context));
    }

    /**
     * initHandler must run before initAppUpgradeIfNeeded, because off the main thread that step
     * sends message 3000 through this handler and blocks until the main looper handles it.
     */
    private KeyguardUpdateManager(Context context) {
        this.context = context;
        this.initHandler();
        this.initAppUpgradeIfNeeded(context);
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download path is computed once here, so every request and the cleanup in
        // deleteDownloadedApks use the same folder.
        this.apkDownloadDir = DiskUtils.getSDCardPath() + "/android/ScreenLock/Download";
    }

    /**
     * Cancels only when a notification built by this class is current, and then forgets it. The
     * next onDownloadResumed call will then build a fresh notification instead of updating the old
     * one.
     */
    private void cancelUpdateNotification() {
        if (null != this.notification) {
            this.notificationManager.cancel(this.notifyId);
            this.notification = null;
        }
    }

    /**
     * Runs when a check finds no newer version. It clears every NewVersionDB row and deletes the
     * files directly inside the download folder. Subfolders are not walked, so a non-empty
     * subfolder stays.
     */
    private void deleteDownloadedApks() {
        NewVersionDB.getInstance(this.context).deleteAll();
        File dir = new File(apkDownloadDir);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    boolean delete = file.delete();
                    DebugLogUtil.d(TAG, "hasNoNewVersion file.delete():" + delete);
                }
            }
        }
    }

    /**
     * Offline fallback for a manual check. If the database has a local new version, an install
     * dialog is shown (downloadOrInstall false); otherwise only the network error toast is shown.
     */
    private void checkCachedVersion() {
        NewVersionInfo newVersion = NewVersionDB.getInstance(this.context).findLocalNewVersion(this.context);
        if (newVersion == null) {
            showNetworkErrorToast();
            return;
        }
        showUpgradeDialog(newVersion, false, false);
    }

    private void resetRetryCount() {
        this.retryCount = 0;
    }

    private void incrementRetryCount() {
        this.retryCount++;
    }

    /**
     * True once any verify-error re-download has happened. The manual and click-link flows use it
     * to avoid showing a downloading toast or notification again on a retry.
     */
    private boolean hasDownloadRetried() {
        return this.retryCount > 0;
    }

    /**
     * Objects that are not DownloadModeHolder map to mode 2 in getDownloadMode, so they also count
     * as WiFi-only here.
     */
    private boolean isWifiOnlyDownload(Object autoFlag) {
        return getDownloadMode(autoFlag) == 2;
    }

    /**
     * With a limit of 2, verify errors go 0→1 (re-download), 1→2 (re-download), then at 2 retries
     * stop. At most two automatic re-downloads follow a verify error.
     */
    private boolean isRetryExhausted() {
        return this.retryCount >= 2;
    }

    /**
     * Runs before any install. It kills this app's secondary processes, whose names start with
     * "package:". The main process does not match the prefix and is left running.
     */
    private void killAppProcesses() {
        try {
            ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // getRunningAppProcesses can return null. The loop would then throw inside the try,
            // and the exception is only logged.
            for (ActivityManager.RunningAppProcessInfo pi : processes) {
                if (TextUtils.isEmpty(pi.processName)) {
                    continue;
                }
                if (pi.processName.startsWith(this.context.getPackageName() + ":")) {
                    android.os.Process.killProcess(pi.pid);
                }
            }
        } catch (Exception e) {
            DebugLogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Marks the start of a self-upgrade, then tells the cross-activity manager about the install.
     * It uses the view host's manager when a KeyguardViewHostManager exists, and
     * RomCrossActivityManager otherwise.
     */
    private void prepareOwnApkInstall() {
        ApkUpgradeInstallationProcedure.getInstance(context)
                .installOwnApkBegin(ApkUpgradeInstallationProcedure.UpgradeSource.OWN_UPGRADE);
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyInstallApk(this.context);
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyInstallApk(this.context);
        }
    }

    /**
     * A new progress dialog is created on each call and kept in progressDialog, so
     * dismissCheckingDialog closes only the latest one.
     */
    private void showCheckingDialog() {
        this.progressDialog = new SmartProgressDialog(this.context);
        this.progressDialog.setMessage(this.context.getString(R.string.dialog_new_version_checking));
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(true);
        // The keyguard dialog window type lets the progress dialog show above the lock screen,
        // where manual checks start.
        this.progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        this.progressDialog.getWindow().setGravity(Gravity.BOTTOM);
        this.progressDialog.show();
        // Registering here makes a screen-off close the checking dialog together with the other
        // upgrade dialogs.
        registerScreenOffReceiver();
    }

    /**
     * Each dialog calls this, so only the receiver for the latest dialog is kept. Unregistering
     * first avoids leaking the previous receiver.
     */
    private void registerScreenOffReceiver() {
        if (this.screenOffReceiver != null) {
            unregisterScreenOffReceiver();
        }

        this.screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One screen-off closes every upgrade dialog, and the receiver then removes
                // itself, so it fires at most once.
                KeyguardUpdateManager.this.dismissDialogs(context);
                unregisterScreenOffReceiver();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(this.screenOffReceiver, filter);
    }

    /**
     * Clears the flag before starting, so the cancel callback and the 5000 ms fallback posted in
     * downloadApkWhenClickNotificationOnlyWifiInterrupted start the download at most once between
     * them.
     */
    private void resumeRedownload() {
        if (this.redownloadPending) {
            this.redownloadPending = false;
            asyncDownloadApk(301);
        }
    }


    /**
     * Returns true when it started or queued a download. The order matters: a pending
     * wait-for-WiFi request comes first, then an automatic download of the version recorded by
     * today's check.
     */
    public boolean downloadWhenWifiConnected() {
        boolean isWifi = NetWorkUtils.isWifi(this.context);
        DebugLogUtil.d(TAG, "downloadApkWhenDataChangeToWifi isWifi:" + isWifi);

        if (!isWifi) {
            return false;
        }

        // The wait-wifi preference is set when the user chose to wait for WiFi. Mode 302 makes the
        // queued download WiFi-only once onDownloadInfoMessage builds the request.
        if (predicateNeedDownloadApkWhenWaitWifi()) {
            DebugLogUtil.d(UPGRADE_TAG, "needDownloadApkWhenWaitWifi");
            downloadOnWifiLater();
            return true;
        }

        // Without today's check there is no fresh pending version, so nothing starts
        // automatically.
        if (!isCheckedToday()) {
            return false;
        }

        // The automatic DOWNLOAD_COMPLETE branch sets this preference to an empty string, so a
        // finished automatic download is not started again here.
        String newVersionNum = KeyguardPrefs.getAutoUpdateNewVersionNotApk(this.context);
        if (TextUtils.isEmpty(newVersionNum)) {
            return false;
        }

        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(context).getFirstByVersionName(newVersionNum);
        if (newVersionInfo == null) {
            return false;
        }
        // The retry counter is reset because this is a fresh download, not a verify-error retry.
        downloadAfterReset(newVersionInfo, autoTag);
        return true;
    }

    /**
     * 是否正在下载APK
     *
     * @return
     */
    public boolean isDownloading() {
        return this.downloading;
    }

    private void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Package-private so other classes in this package can reach the current download manager.
     */
    IDownloadManager getDownloadManager() {
        return this.downloadManager;
    }

    /**
     * 获取升级版本信息
     *
     * @return
     */
    public IVersionInfo getVersionInfo() {
        IAppUpgrade appUpgrade = this.appUpgrade;
        if (appUpgrade == null) {
            return null;
        }
        return appUpgrade.getVersionInfo();
    }

    /**
     * Click type -1 means buildNotification attaches no pending intent, so this auto-cancel
     * notification only informs.
     */
    public void notifyInstalled() {
        showNotification(R.string.notification_story_locker_title,
                R.string.notification_installed, R.drawable.notification_icon_upgrade,
                -1,
                true, null, false);
    }

    public boolean isInstalling() {
        return installing;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    /**
     * Runs the WiFi check on an AsyncIoUtils thread, because downloadWhenWifiConnected reads
     * preferences and the database, and its boolean result is ignored.
     */
    public void checkUpgradeInBackground() {
        AsyncIoUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                downloadWhenWifiConnected();
            }
        }, null);
    }


    /**
     * If no download has been started yet, downloadManager is null and the call only logs.
     */
    public void pauseDownload() {
        DebugLogUtil.d(UPGRADE_TAG, "pauseDownloadingWhenClickNotificationOnlyWifiDownloading");
        if (null != downloadManager) {
            DebugLogUtil.d(UPGRADE_TAG, "paused");
            downloadManager.pause();
        }
    }

    /**
     * The path comes from the current download manager. If there is none, the object and the
     * database are both left unchanged.
     */
    private void setApkPath(final NewVersionInfo newVersionInfo) {
        IDownloadManager manager = this.downloadManager;
        if (null == manager) {
            return;
        }
        // The in-memory object gets the path at once, while the database write goes to a
        // background thread, so the install that follows does not wait for it.
        newVersionInfo.setLocalDirectory(manager.getDownloadPath());
        AsyncIoUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                saveDownloadInfo(newVersionInfo);
            }
        }, null);
    }

    private void saveDownloadInfo(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            return;
        }
        String newVersionNum = newVersionInfo.getNewVersionNumber();
        String path = newVersionInfo.getLocalDirectory();
        NewVersionDB.getInstance(context).updateLocalDirectory(newVersionNum, path);
    }

    /**
     * Message codes: 2000 carries the result of the offline local-version lookup, 2001 a
     * VersionCheckResult, 2002 a DownloadTask, and 3000 asks for SDK creation on the main thread.
     */
    private void initHandler() {
        //创建一个主线程的Handler
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2000: //点击链接检测时，无网络下查到的本地版本
                        onCheckResultMessage(msg);
                        break;
                    case 2001:
                        onVersionInfoMessage(msg);
                        break;
                    case 2002:
                        onDownloadInfoMessage(msg);
                        break;
                    case 3000: // 在主线程初始化升级SDK，并唤醒等待的线程
                        initAppUpgrade(context);
                        try {
                            // The notify happens under handlerLock, which the waiting thread
                            // released by calling wait, so it wakes the constructor thread blocked
                            // in initAppUpgradeIfNeeded.
                            synchronized (handlerLock) {
                                handlerLock.notify();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The broadcast is sent from a pooled worker thread. The receiver of the auto action is
     * expected to start an automatic check, and the extra marks the network change as the trigger.
     */
    private static void notifyNetworkChanged(final Context context) {
        Worker worker = new Worker("autocheck_thread") {
            @Override
            protected void runTask() {
                // 当网络连接的时候，触发一次自动检测更新
                Intent intent = new Intent("com.android.navi.keyguard.update.auto");
                intent.putExtra("com.android.navi.keyguard.update.auto.extra_type",
                        "extra_type_network_changed");
                context.sendBroadcast(intent);
            }
        };
        ImmediateAndQuickWorkerPool.getInstance().execute(worker);
    }

    private static void initInstance(Context context) {
        // Built outside the class lock: off the main thread the constructor waits for the main
        // looper, which may itself be waiting for this lock in getInstance.
        KeyguardUpdateManager created = new KeyguardUpdateManager(context);
        synchronized (KeyguardUpdateManager.class) {
            if (instance == null) {
                instance = created;
            }
        }
    }

    /*************************************************手动更新******************************************************/

    /**
     * 手动检测版本更新
     */
    public void checkNewVersionManually() {
        // Without a network, the answer comes from the database through checkCachedVersion, and no
        // SDK request is sent.
        if (!NetWorkUtils.isNetworkAvailable(this.context)) {
            checkCachedVersion();
            return;
        }

        // When isPermissionGranted returns false, the check runs at once. When it returns true, a
        // PermissionDialog is shown first and the check runs from its positive action.
        if (!PermissionDialog.isPermissionGranted(context)) {
            showCheckingDialog();
            checkNewVersion(manualTag);
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                showCheckingDialog();
                checkNewVersion(manualTag);
            }
        };

        new PermissionDialog(this.context)
                .setPositiveAction(run)
                .setOnKeyguard(true)
                .alert(this.context);
    }

    /*************************************************手动更新******************************************************/

    /*************************************************静默检测******************************************************/

    /**
     * 静默检测版本更新
     */
    public void checkNewVersionByAuto() {
        DebugLogUtil.d(TAG, "mytest checkNewVersionByAutoImpl ");

        // Limits automatic checks to one completed check per day. The date is saved only when a
        // result arrives, so a day with failed checks is retried.
        boolean isToday = isCheckedToday();
        if (isToday) {
            DebugLogUtil.d(TAG, "mytest checkNewVersionByAutoImpl today is checked");
            return;
        }
        checkNewVersion(autoTag);
    }

    /*************************************************静默检测******************************************************/

    /*************************************************基于接口的版本检测******************************************************/
    /**
     * 版本检测入口
     *
     * @param autoFlag
     */
    private void checkNewVersion(final Object autoFlag) {
        // The SDK was created on the main thread, so requests are sent from there too.
        // runOnMainThread runs inline when already on it.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CheckManager.Request request = new CheckManager.Request();
                request.setIncUpgrade(false);
                request.setChannel("DEFUALT");
                request.setIgnore(Boolean.TRUE);
                // Any tag other than autoTag gets the manual callback, so the manual result
                // handling (dialogs, toasts) applies.
                request.setCallBack(autoFlag == autoTag ? getAutoCheckCallBack() : getManualCheckCallBack());
                sendCheckRequest(request);
            }
        });
    }

    /**
     * Posting only when off the main looper keeps calls from the UI thread synchronous, so a
     * progress dialog shown just before stays in order with the request.
     */
    private void runOnMainThread(Runnable task) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    /**
     * The SDK field is read once into a local, so the null check and the call use the same object.
     */
    private void sendCheckRequest(CheckManager.Request request) {
        IAppUpgrade appUpgrade = this.appUpgrade;
        if (appUpgrade == null) {
            Log.e(TAG, "checkNewVersion, mAppUpgrade == null, return.");
            return;
        }
        appUpgrade.checkAppVersion(request);
    }

    /**
     * The preference makes downloadWhenWifiConnected queue a WiFi-only download later. The
     * notification tells the user that the download is waiting.
     */
    private void waitForWifiToDownload() {
        DebugLogUtil.d(UPGRADE_TAG, "waitForWifiToDownloadApk");
        KeyguardPrefs.setUpgradeWaitWifi(context, true);
        showWaitWifiNotification();
    }

    /**
     * Handles DOWNLOADING for click-link downloads. setInstalling is true only for autoTag, so
     * click-link downloads always clear it.
     */
    private void onDownloadResumed(NewVersionInfo newVersionInfo, Object autoFlag) {
        UpgradeResultBroadcaster.sendDownloadProgress(this.context);
        setDownloading(true);
        setInstalling(autoFlag == autoTag);
        DebugLogUtil.d(UPGRADE_TAG, "whenDownloadResumed Notification shown? " + (notification == null));
        // With no current notification, a new one is built. Otherwise the existing views are
        // updated, so repeated DOWNLOADING events do not rebuild it.
        if (null == notification) {
            boolean shouldShow = shouldShowDownloadingNotification(autoFlag);
            DebugLogUtil.d(UPGRADE_TAG, "whenDownloadResumed needShowDownloadingNotiForClickLink? " + shouldShow);
            if (shouldShow) {
                boolean dlNetTypeOnlyWifi = isWifiOnlyDownload(autoFlag);
                DebugLogUtil.d(UPGRADE_TAG, "whenDownloadResumed dlNetTypeOnlyWifi=" + dlNetTypeOnlyWifi);
                showDownloadingNotification(newVersionInfo, dlNetTypeOnlyWifi);
            }
        } else {
            updateDownloadingNotification(newVersionInfo);
        }
    }

    /**
     * Automatic downloads stay silent, and a verify-error retry (retryCount > 0) does not show a
     * new downloading notification.
     */
    private boolean shouldShowDownloadingNotification(Object autoFlag) {
        return autoFlag != autoTag && !hasDownloadRetried();
    }

    /**
     * Click type 8 marks a WiFi-only download and 2 any other. Both are layout-click types in
     * buildNotification, and the progress bar is shown.
     */
    private void showDownloadingNotification(NewVersionInfo newVersionInfo, boolean clickLinkOnlyWifi) {
        this.showNotification(R.string.notification_story_locker_title, R.string.notification_downloading,
                R.drawable.notification_icon_upgrade,
                clickLinkOnlyWifi ? 8 : 2,
                false, newVersionInfo, true);
    }

    /**
     * Runs on DOWNLOAD_PAUSED. Click type 10 for WiFi-only or 3 otherwise, and
     * updateNotificationText hides the progress bar for both.
     */
    private void onDownloadRetry(NewVersionInfo newVersionInfo, Object autoFlag) {
        setDownloading(false);
        updateNotificationWifiInterrupted(newVersionInfo, isWifiOnlyDownload(autoFlag) ? 10 : 3);
    }

    /**
     * Does nothing once the notification is gone, for example after cancelUpdateNotification.
     */
    private void updateDownloadingNotification(NewVersionInfo newVersionInfo) {
        if (null == notification) {
            return;
        }
        updateNotificationText(R.string.notification_downloading, 8, newVersionInfo);
    }

    /**
     * 初始化升级SDK
     *
     * @param context
     */
    private void initAppUpgrade(Context context) {
        if (context == null) {
            return;
        }
        this.appUpgrade = AppUpgrade.with(context, context.getPackageName());
        Log.d(TAG, "KeyguardUpdateManager, initAppUpgrade,");
    }

    private final static Object handlerLock = new Object();

    /**
     * Creates the SDK at most once. On the main thread this is direct; elsewhere the constructor
     * thread blocks until the main looper handles message 3000.
     */
    private void initAppUpgradeIfNeeded(Context context) {
        if (this.appUpgrade != null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            initAppUpgrade(context);
            Log.d(TAG, "KeyguardUpdateManager, initAppUpgradeIfNeeded, on main  thread.");
        } else {
            Log.d(TAG, "KeyguardUpdateManager, initAppUpgradeIfNeeded, on other thread.");
            try {
                // Sending while holding handlerLock means the handler cannot reach its notify,
                // which needs the same lock, until wait has released it, so the wake-up is not
                // lost.
                synchronized (handlerLock) {
                    this.handler.sendEmptyMessage(3000);
                    handlerLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new callback is built for every automatic download, so it always refers to the
     * NewVersionInfo being downloaded now.
     */
    private DownloadCallbackHolder getAutoDownloadCallBack(NewVersionInfo newVersionInfo) {
        autoDownloadCallBack = createDownloadCallBack(newVersionInfo, autoTag);
        return autoDownloadCallBack;
    }

    /**
     * The manual callback is built once, so later manual downloads reuse the NewVersionInfo
     * captured by the first call.
     */
    private DownloadCallbackHolder getManualDownloadCallBack(NewVersionInfo newVersionInfo) {
        if (manualDownloadCallBack == null) {
            manualDownloadCallBack = createDownloadCallBack(newVersionInfo, manualTag);
        }
        return manualDownloadCallBack;
    }


    /**
     * Runs on error 1003 in the click-link flow. It broadcasts a cancel and removes the
     * notification.
     */
    private void onDownloadStorageError() {
        UpgradeResultBroadcaster.sendDownloadCancel(this.context);
        cancelUpdateNotification();
    }

    /**
     * Runs on DOWNLOAD_INTERRUPT. Click type 9 for WiFi-only or 11 otherwise. Type 9 hides the
     * progress bar, and type 11 leaves its visibility as it was.
     */
    private void onDownloadFailedNoRetry(NewVersionInfo newVersionInfo, Object autoFlag) {
        setDownloading(false);
        updateNotificationWifiInterrupted(newVersionInfo, isWifiOnlyDownload(autoFlag) ? 9 : 11);
    }

    /**
     * Cancels started by downloadApkWhenClickNotificationOnlyWifiInterrupted set
     * redownloadPending, so this is where the re-download usually starts.
     */
    private void onDownloadCanceled(NewVersionInfo newVersionInfo) {
        setDownloading(false);
        DebugLogUtil.d(UPGRADE_TAG, "whenDownloadCanceled Re-download? " + this.redownloadPending);
        this.resumeRedownload();
    }
    /**
     * 下载APk的回调类
     *
     */
    private DownloadCallbackHolder createDownloadCallBack(final NewVersionInfo newVersionInfo, final Object autoFlag) {
        // Callback for manual and automatic downloads. The flow is read back through getValue,
        // which holds the tag set at the end of this method.
        DownloadCallbackHolder downloadCallBack = new DownloadCallbackHolder() {

            @Override
            public void onDownloading(int current, int total) {

            }

            private boolean allowsDownloadNotice(Object autoFlag) {
                return autoFlag == manualTag && !hasDownloadRetried();
            }

            @Override
            public void onEvent(DownloadManager.EventType eventType) {
                if (newVersionInfo == null) {
                    DebugLogUtil.d(TAG, "DownloadCallBackImpl onEvent newVersionInfo == null return");
                    return;
                }

                // The tag comes from the holder, not from the autoFlag parameter. The comparisons
                // below therefore follow the value given to setValue.
                Object tag = getValue();
                DebugLogUtil.d(TAG, "mytest DownloadCallBack onEvent = " + eventType);

                switch (eventType) {
                    case DOWNLOADING:
                        // Only a manual download shows the toast and progress notification, and
                        // only on the first attempt, not on verify-error retries.
                        if (allowsDownloadNotice(tag)) {
                            KeyguardToast.show(context, R.string.dialog_new_version_info_button_downloading);
                            showNotification(R.string.notification_story_locker_title,
                                    R.string.notification_downloading, R.drawable.notification_icon_upgrade,
                                    2,
                                    false, newVersionInfo, true);
                        }
                        setDownloading(true);
                        setInstalling(tag == autoTag);
                        break;
                    case DOWNLOAD_PAUSED:
                        setDownloading(false);
                        break;
                    // The wait-for-WiFi state is cleared, and the real file path from the download
                    // manager replaces the folder stored when the request was made, both in the
                    // database and in the object.
                    case DOWNLOAD_COMPLETE:
                        KeyguardPrefs.setUpgradeWaitWifi(context, false);
                        String newApkPath = downloadManager.getDownloadPath();
                        saveApkPath(newVersionInfo.getNewVersionNumber(), newApkPath);
                        newVersionInfo.setLocalDirectory(newApkPath);
                        DebugLogUtil.d(TAG, "mytest DownloadCallBack tag:" + (tag == manualTag));
                        DebugLogUtil.d(TAG, "apk, test 123 download completed");
                        // A manual download installs at once through the SDK install path
                        // (useUpgradeJar true). An automatic one only clears the pending-version
                        // preference, so downloadWhenWifiConnected does not start it again.
                        if (tag == manualTag) {
                            installUpdateApk(tag, newVersionInfo, true);
                        } else {
                            KeyguardPrefs.setAutoUpdateNewVersionNotApk(context, "");
                        }
                        setDownloading(false);
                        resetRetryCount();
                        reportDownloadEvent(tag);
                        break;
                    case DOWNLOAD_CANCEL:
                    case DOWNLOAD_INTERRUPT:
                        setDownloading(false);
                        // Only a manual download posts the paused notification. Click type -1
                        // gives it no click action, and it can be swiped away.
                        if (getValue() == manualTag) {
                            showNotification(R.string.notification_story_locker_title,
                                    R.string.notification_download_pause, R.drawable.notification_icon_upgrade,
                                    -1,
                                    true, newVersionInfo, false);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(int errCode) {
                DebugLogUtil.d(TAG, "DownloadCallBack onError = " + errCode);
                // Code 3002 is returned early, so it does not even clear the downloading flag or
                // the wait-for-WiFi preference.
                if (errCode == 3002) {
                    return;
                }
                setDownloading(false);
                KeyguardPrefs.setUpgradeWaitWifi(context, false);
                // 下载失败
                switch (errCode) {
                    case 1003:
                        // Code 1003 is answered with the insufficient-memory toast, and the
                        // progress notification is removed.
                        KeyguardToast.show(context, R.string.insufficient_memory);
                        clearNotification(notifyId);
                        break;
                    case 3006:
                        Object info = getValue();
                        // Code 3006 goes to the verify-error retry logic with the same tag, so a
                        // retry keeps the manual or automatic flow.
                        onVerifyError(newVersionInfo, info);
                        break;
                    case 1001:
                        showNetworkErrorToast();
                        clearNotification(notifyId);
                        break;
                    default:
                        // 其他网络,IO错误
                        KeyguardToast.show(context, R.string.dialog_new_version_info_download_failed);
                        clearNotification(notifyId);
                        break;
                }
            }
        };
        downloadCallBack.setValue(autoFlag);
        return downloadCallBack;
    }

    private void reportDownloadEvent(Object info) {
        // The event id tells manual downloads apart from all other flows.
        int eventId = info == manualTag ? 2050009 : 2050007;
        HKAgent.onCommonEvent(context, eventId);
    }

    private void saveApkPath(String newVersionNum, String newApkPath) {
        NewVersionDB.getInstance(context).updateLocalDirectory(newVersionNum, newApkPath);
    }

    /**
     * Retries only through downloadUpdateApk, not downloadAfterReset, so the count keeps growing.
     * After two retries it is reset, and for manualTag a notification reports the verify error.
     */
    private void onVerifyError(NewVersionInfo newVersionInfo, Object info) {
        DebugLogUtil.d(TAG, "verifyDownloadApkError mDownloadApkRetryCount:" + retryCount);
        if (isRetryExhausted()) {
            resetRetryCount();
            if (info == manualTag) {
                showNotification(R.string.notification_story_locker_title,
                        R.string.notification_retry_download_verify_error, R.drawable.notification_icon_upgrade,
                        -1,
                        true, newVersionInfo, false);
            }
            DebugLogUtil.d(TAG, "verifyDownloadApkError mDownloadApkRetryCount == DOWNLOAD_APK_RETRY_TOTAL_COUNT  retry download finish");
            return;
        }
        incrementRetryCount();
        downloadUpdateApk(newVersionInfo, info);
    }

    /**
     * Copies the latest size and release note from the server answer into the stored row. The
     * database write runs on the calling thread.
     */
    private void updateVersionInfoDb(final IVersionInfo iVersionInfo , final NewVersionInfo info){
        info.setFileSize(iVersionInfo.getNewVersion().getDownloadFileSize());
        info.setReleaseNote(iVersionInfo.getNewVersion().getReleaseNote());
        NewVersionDB.getInstance(context).update(info);
    }

    /**
     * 显示新版本提示对话框
     *
     * @param newVersionInfo
     */
    public void showNewVersionDialog(final NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            DebugLogUtil.d(TAG, "showNewVersionDialog newVersionInfo == null return");
            return;
        }

        // With a file size of 5,242,880 this gives 5.0, which is formatted into the dialog text
        // with the version number.
        final float size = (float) newVersionInfo.getFileSize() / (1024 * 1024);
        // The negative button downloads at once only if WiFi has come up meanwhile, using
        // manualTag's current mode. Otherwise it records the wait-for-WiFi preference and shows
        // the waiting notification.
        Runnable cancelRunnable = new Runnable() { //取消按钮类
            @Override
            public void run() {
                if (NetWorkUtils.isWifi(context)) { //wifi环境自动下载
                    downloadAfterReset(newVersionInfo, manualTag);
                } else {
                    KeyguardToast.simpleShow(context, R.string.wallpaper_apk_wlan_wait);
                    KeyguardPrefs.setUpgradeWaitWifi(context, true);
                    showWaitWifiNotification();
                }
            }
        };

        Runnable okRunnable = new Runnable() { //确定按钮类
            @Override
            public void run() { //非wifi环境点击立即下载，提示消费流量的
                // Mode 1 means downloadUpdateApk sets no network type, so the download runs over
                // mobile data. The mode stays on the static manualTag afterwards.
                DownloadModeHolder holder = (DownloadModeHolder) manualTag;
                holder.setMode(1);
                downloadAfterReset(newVersionInfo, holder);
            }
        };

        String title = context.getString(R.string.wallpaper_apk_version_update);
        String content = context.getString(R.string.wallpaper_apk_update_version, newVersionInfo.getNewVersionNumber(), size);
        new DownloadUnWlanDialog(this.context).setTitle(title)
                .setMessage(content)
                .setNegativeAction(cancelRunnable)
                .setPositiveAction(okRunnable)
                .setScene(300)
                .alert(this.context);
        // The dialog is closed by the screen-off receiver like the other upgrade dialogs.
        registerScreenOffReceiver();
    }

    /**
     * Called only when a check result arrives, so isCheckedToday depends on results, not on
     * requests.
     */
    private void saveCheckDate() {
        KeyguardPrefs.setUpdateVersionDate(context, DateUtils.currentDate());
    }

    private void updateVersionDbAsync(final NewVersionInfo newVersionInfo, final IVersionInfo iVersionInfo) {
        AsyncIoUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                updateNewVersionInfoDbAsyncly(newVersionInfo, iVersionInfo);
            }
        }, null);
    }

    /**
     * Decision table for a manual result: no new version gives a toast. A known version with an
     * APK on disk gets an install dialog. Otherwise WiFi gets a download dialog and other networks
     * get the data-usage dialog.
     */
    protected void onClickCheckResult(boolean hasNewVersion, IVersionInfo info) {
        if (!hasNewVersion) {
            KeyguardToast.show(this.context, R.string.new_version_yet);
            return;
        }
        if (info == null) {
            DebugLogUtil.d(TAG, "checkByClickOnResult mIversionInfo == null return");
            return;
        }
        DebugLogUtil.d(TAG, "checkByClickOnResult mIversionInfo = " + info);
        String newVersionNum = info.getNewVersion().getNewVersionNum();
        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(this.context).getFirstByVersionName(newVersionNum);
        if (newVersionInfo == null) {
            // A version not seen before is inserted first, so later flows can find it by version
            // name.
            newVersionInfo = new NewVersionInfo(info.getNewVersion().getNewVersionNum(),
                    info.getNewVersion().getDownloadFileSize(), info.getNewVersion().getReleaseNote(),
                    "", 1, info.getNewVersion().getNewVersionCode());
            NewVersionDB.getInstance(this.context).insertIfNotExist(newVersionInfo);
            if (NetWorkUtils.isWifi(this.context)) {
                showUpgradeDialog(newVersionInfo, false, true);
            } else {
                showNewVersionDialog(newVersionInfo);
            }
        } else {
            // The stored row is refreshed before hasLocalApk is asked, so the dialog shows the
            // server's current size and notes.
            updateVersionInfoDb(info , newVersionInfo);
            boolean hasAPK = NewVersionDB.getInstance(this.context).hasLocalApk(newVersionInfo);
            if (hasAPK) {
                showUpgradeDialog(newVersionInfo, false, false);
            } else {
                if (NetWorkUtils.isWifi(this.context)) {
                    showUpgradeDialog(newVersionInfo, false, true);
                } else {
                    showNewVersionDialog(newVersionInfo);
                }
            }
        }
    }

    /**
     * An automatic result downloads only when no APK is on disk. For a stored row, it also needs
     * getNotificationNeedShow() equal to 1; other values are logged and ignored.
     */
    public void checkByAutoOnResult(boolean hasNewVersion, IVersionInfo info) {
        if (!hasNewVersion || info == null) {
            return;
        }
        String newVersionNum = info.getNewVersion().getNewVersionNum();
        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(context).getFirstByVersionName(newVersionNum);

        if (newVersionInfo == null) {
            newVersionInfo = new NewVersionInfo(info.getNewVersion().getNewVersionNum(),
                    info.getNewVersion().getDownloadFileSize(), info.getNewVersion().getReleaseNote(),
                    "", 1, info.getNewVersion().getNewVersionCode());
            NewVersionDB.getInstance(context).insertIfNotExist(newVersionInfo);
            checkByAutoNoLocalApk(newVersionInfo);
        } else {
            updateVersionInfoDb(info , newVersionInfo);
            if (newVersionInfo.getNotificationNeedShow() == 1) {
                if (!NewVersionDB.getInstance(context).hasLocalApk(newVersionInfo)) {
                    checkByAutoNoLocalApk(newVersionInfo);
                }
            } else {
                DebugLogUtil.d(TAG, "onResult CheckCallBack checkByAutoOnResult\uff1athis version " + newVersionNum + " ignore");
            }
        }
    }

    /**
     * Aborts when checkAccess with 32 fails. A null NewVersionInfo, for example from a failed
     * lookup in downloadByVersionNum, ends quietly in downloadUpdateApk.
     */
    public void checkByAutoNoLocalApk(NewVersionInfo newVersionInfo) {
        if (!NetAccessUtils.checkAccess(context, 32)) {
            DebugLogUtil.d(TAG, "checkByAutoOnResultHasNotLocalApk abort, because of no wifi.");
            return;
        }
        downloadAfterReset(newVersionInfo, autoTag);
    }

    /**
     * The callback is stored in installCallBack. Its install-path slot holds the version number,
     * which both onError and onResult read back through getInstallPath.
     */
    private InstallCallbackHolder createInstallCallBack(Object autoFlag, String newVersionNum) {
        installCallBack = new InstallCallbackHolder() {

            @Override
            public void onError(int errorCode) {
                DebugLogUtil.d(TAG, "mInstallCallBack errorCode:" + errorCode);
                // Every install error goes through onInstallFail. Code 4007 also shows the
                // insufficient-memory toast.
                onInstallFail(getInstallPath());
                if (errorCode == 4007) {
                    KeyguardToast.show(context, R.string.insufficient_memory);
                }
            }

            @Override
            public void onResult(boolean result) {
                DebugLogUtil.d(TAG, "InstallCallBack onResult = " + result);
                if (result) {
                    // 安装成功
                    runThenPost(getInstallPath(), null);
                }
            }
        };
        installCallBack.setInstallPath(newVersionNum);
        return installCallBack;
    }

    /**
     * Runs the database lookup of downloadByVersionNum on a new thread. The optional runnable is
     * then posted to the main handler, so it runs only after the lookup and any download request.
     */
    public void runThenPost(final String autoVersion, final Runnable runnable) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                downloadByVersionNum(autoVersion);
                if (runnable != null) {
                    handler.post(runnable);
                }

            }
        }).start();
    }


    /**
     * autoFlag picks the tag used if the user confirms, and downloadOrInstall picks download
     * (true) or install of the local APK (false). The negative button has no action.
     */
    public void showUpgradeDialog(final NewVersionInfo newVersionInfo, final boolean autoFlag,
                                  final boolean downloadOrInstall) {
        if (newVersionInfo == null) {
            DebugLogUtil.d(TAG, "showNewVersionDialog newVersionInfo == null return");
            return;
        }
        Runnable okRun = new Runnable() {

            @Override
            public void run() {
                Object flag = autoFlag ? autoTag : manualTag;
                if (downloadOrInstall) {
                    downloadAfterReset(newVersionInfo, flag);
                } else {
                    // A confirmed install uses the system install path (useUpgradeJar false),
                    // unlike the SDK install started after a manual download completes.
                    installUpdateApk(flag, newVersionInfo, false);
                }
            }
        };
        String selectCheck = this.context.getString(downloadOrInstall ?
                R.string.dialog_new_version_info_button_to_download :
                R.string.dialog_new_version_info_button_to_install);

        new UpgradeDialog(newVersionInfo, autoFlag, downloadOrInstall)
                .setTitle(this.context.getString(R.string.dialog_new_version_info_title))
                .setNegativeButton(this.context.getString(R.string.dialog_new_version_info_button_after), null)
                .setPositiveButton(selectCheck, okRun)
                .alert(this.context);
        registerScreenOffReceiver();
    }

    /**
     * 立即下载APK文件
     *
     * @param newVersionInfo
     */
    private void downloadUpdateApk(NewVersionInfo newVersionInfo, Object extra) {
        if (newVersionInfo == null) {
            DebugLogUtil.d(TAG, "downloadUpdateApk newVersionInfo == null return");
            return;
        }
        String newVersionNum = newVersionInfo.getNewVersionNumber();
        DownloadManager.Request request = new DownloadManager.Request();
        // The folder is written into the database before the download starts. DOWNLOAD_COMPLETE
        // later replaces it with the file path from the download manager.
        saveApkPath(newVersionNum, this.apkDownloadDir);
        DebugLogUtil.d(TAG, "downloadUpdateApk mNewVersionNum:" + newVersionNum);
        request.setLocalDirectory(this.apkDownloadDir);
        // Only autoTag gets the automatic callback. manualTag, clickLinkTag (from onVerifyError)
        // and any other value get the cached manual callback.
        request.setCallBack(extra == autoTag ?
                getAutoDownloadCallBack(newVersionInfo)
                : getManualDownloadCallBack(newVersionInfo));
        request.setDeleFileOnVerifyError(true);
        // Example: manualTag starts with mode 2, so the request gets net type 1 (WiFi-only). After
        // the dialog's positive button sets mode 1, no net type is set.
        if (extra instanceof DownloadModeHolder && 2 == ((DownloadModeHolder) extra).getMode()) {
            request.setNetType(1);
        }
        // Replacing the field makes pause, restart and cancel act on this newest download.
        this.downloadManager = this.appUpgrade.downloadApk(request);
        reportInstallEvent(extra);
    }

    private void reportInstallEvent(Object info) {
        int eventId = info == manualTag ? 2050008 : 2050006;
        HKAgent.onCommonEvent(context, eventId);
    }


    /**
     * 重置重试次数后下载
     *
     * @param newVersionInfo
     */
    private void downloadAfterReset(NewVersionInfo newVersionInfo, Object flag) {
        // A user- or check-started download starts a new retry budget, while onVerifyError calls
        // downloadUpdateApk directly to keep counting.
        resetRetryCount();
        downloadUpdateApk(newVersionInfo, flag);
    }

    /**
     * 手动或静默检测版本返回接口回调类
     */
    private CheckCallbackHolder createCheckCallBack(Object tag) {
        // Shared by the manual and automatic checks, and told apart by the tag stored with
        // setValue at the end.
        CheckCallbackHolder callBackHolder = new CheckCallbackHolder() {

            @Override
            public void onError(int errCode) {
                DebugLogUtil.d(TAG, "mytest CheckCallBack onError = " + errCode);
                // Automatic check errors are silent. A manual error clears the notification and
                // the checking dialog, and toasts only for codes 1001 and 2001.
                if (getValue() == autoTag) {
                    return;
                }
                clearNotification(notifyId);
                dismissCheckingDialog();
                if (errCode == 1001) {
                    showNetworkErrorToast();
                } else if (errCode == 2001) {
                    KeyguardToast.show(context, R.string.dialog_new_version_info_error_checking_running);
                }
            }

            @Override
            public void onResult(final boolean hasNewVersion) {
                DebugLogUtil.d(TAG, "mytest onResult CheckCallBack haveVersion:" + hasNewVersion);
                // Runs on the main thread after any APK cleanup. It saves the date, closes the
                // dialog and dispatches to the auto or manual result handler, then refreshes the
                // red dot.
                final Runnable showResult = new Runnable() {
                    @Override
                    public void run() {
                        saveCheckDate();
                        dismissCheckingDialog();
                        versionInfo = appUpgrade.getVersionInfo();
                        if (getValue() == autoTag) {
                            checkByAutoOnResult(hasNewVersion, versionInfo);
                        } else if (getValue() == manualTag) {
                            clearNotification(notifyId);
                            onClickCheckResult(hasNewVersion, versionInfo);
                        }
                        RedDotManager.getInstance(context).refresh();
                    }
                };
                // The file and database cleanup for "no new version" runs on a new thread. The UI
                // result is posted only after it finishes, so the red dot refresh sees the cleared
                // database.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasNewVersion) {
                            deleteDownloadedApks();
                        }
                        handler.post(showResult);
                    }
                }).start();
            }
        };
        callBackHolder.setValue(tag);
        return callBackHolder;
    }

    /**
     * 点击链接检测版本返回接口回调类
     */
    private CheckCallbackHolder createClickLinkCheckCallBack() {
        // A new callback is made per click-link request and kept in clickLinkCheckCallBack. Errors
        // are passed on as mapped upgrade codes.
        clickLinkCheckCallBack = new CheckCallbackHolder() {

            @Override
            public void onError(int errCode) {
                DebugLogUtil.d(UPGRADE_TAG, "CheckCallBack onError errorCode " + errCode);
                UpgradeResultBroadcaster.sendMappedUpgradeCode(KeyguardUpdateManager.this.context, errCode);
            }

            @Override
            public void onResult(boolean hasNewVersion) {
                DebugLogUtil.d(UPGRADE_TAG, "CheckCallBack onResult hasNewVersion " + hasNewVersion);
                saveCheckDate();
                IVersionInfo iVersionInfo = getVersionInfo();
                // The click-link result goes to onCheckResult with clickLinkTag, which leads to
                // install, download or a broadcast instead of dialogs.
                KeyguardUpdateManager.this.onCheckResult(hasNewVersion, iVersionInfo, clickLinkTag);
            }
        };
        clickLinkCheckCallBack.setValue(clickLinkTag);
        return clickLinkCheckCallBack;
    }

    /**
     * Same request settings as checkNewVersion, but with the click-link callback. The request is
     * sent directly and not through runOnMainThread.
     */
    private CheckManager.Request makeClickLinkCheckRequest() {
        CheckManager.Request request = new CheckManager.Request();
        request.setIncUpgrade(false);
        request.setChannel("DEFUALT");
        request.setIgnore(Boolean.TRUE);
        request.setCallBack(createClickLinkCheckCallBack());
        return request;
    }

    public void checkNewVersionByClickLink() {
        boolean networkAvailable = NetWorkUtils.isNetworkAvailable(this.context);
        DebugLogUtil.d(UPGRADE_TAG, "checkNewVersionByClickLink isNetworkOk " + networkAvailable);
        if (networkAvailable) {
            sendCheckRequest(makeClickLinkCheckRequest());
        } else {
            // 无网络时查找本地已有的版本
            Message msg = this.handler.obtainMessage(2000);
            // The database lookup runs on an IO thread with message 2000. The handler's 2000 case
            // installs a NewVersionInfo found in msg.obj, or broadcasts result 203 when obj is
            // null.
            AsyncIoUtils.postCallable(new Callable<NewVersionInfo>() {
                @Override
                public NewVersionInfo call() throws Exception {
                    return NewVersionDB.getInstance(context).getLocalNewVersion();
                }
            }, msg);
        }
    }

    /**
     * Without a new version, old APKs and database rows are removed in the background and the red
     * dot is refreshed. With one, the stored row is looked up off the main thread.
     */
    private void onCheckResult(final boolean hasNewVersion, final IVersionInfo iVersionInfo, final Object tag) {
        if (!hasNewVersion) {
            UpgradeResultBroadcaster.sendDownloadStart(this.context);
            AsyncIoUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    deleteDownloadedApks();
                    RedDotManager.getInstance(context).refresh();
                }
            }, null);
            return;
        }
        // A new version reported with no version info ends here without a broadcast.
        if (iVersionInfo == null) {
            return;
        }

        // The lookup result, the server info and the tag travel together in a VersionCheckResult
        // to the handler's 2001 case.
        Message msg = this.handler.obtainMessage(2001);
        AsyncIoUtils.postCallable(new Callable<VersionCheckResult>() {

            @Override
            public VersionCheckResult call() throws Exception {
                NewVersionInfo newVersionInfo = NewVersionDB.getInstance(context)
                        .getFirstByVersionName(iVersionInfo.getNewVersion().getNewVersionNum());
                return new VersionCheckResult(newVersionInfo, iVersionInfo, tag);
            }
        }, msg);
    }

    /**
     * 检测新版本返回回调
     *
     * @param msg
     */
    private void onVersionInfoMessage(Message msg) {
        // Anything other than a VersionCheckResult in msg.obj is ignored.
        Object object = msg.obj;
        if (object instanceof VersionCheckResult) {
            VersionCheckResult versionCheckResult = (VersionCheckResult) object;
            NewVersionInfo newVersionInfo = versionCheckResult.getInfo();
            IVersionInfo iVersionInfo = versionCheckResult.getVersionInfo();
            Object tag = versionCheckResult.getTag();
            // The database update is posted to the IO thread, while the install or download
            // decision runs at once on the main thread.
            updateVersionDbAsync(newVersionInfo, iVersionInfo);
            onVersionCheckDone(newVersionInfo, iVersionInfo, tag);
        }
    }


    /**
     * Updates an existing row with the server's size and release note, or inserts a new row built
     * from the server info when no row was found.
     */
    private void updateNewVersionInfoDbAsyncly(NewVersionInfo newVersionInfo, IVersionInfo iVersionInfo) {
        if (newVersionInfo != null) {
            DebugLogUtil.d(UPGRADE_TAG, "updateNewVersionInfoDbAsyncly UPDATE");
            newVersionInfo.setFileSize(iVersionInfo.getNewVersion().getDownloadFileSize());
            newVersionInfo.setReleaseNote(iVersionInfo.getNewVersion().getReleaseNote());
            NewVersionDB.getInstance(context).update(newVersionInfo);
        } else {
            DebugLogUtil.d(UPGRADE_TAG, "updateNewVersionInfoDbAsyncly INSERT");
            newVersionInfo = NewVersionInfo.fromVersionInfo(iVersionInfo, "", 1);
            NewVersionDB.getInstance(context).insertIfNotExist(newVersionInfo);
        }
        RedDotManager.getInstance(this.context).refresh();
    }

    private void onVersionCheckDone(NewVersionInfo localInfo, IVersionInfo result, Object tag) {
        // A missing row counts as no local APK, so hasLocalApk is only asked when a row exists.
        boolean hasLocalApk = localInfo != null && NewVersionDB.getInstance(context).hasLocalApk(localInfo);
        DebugLogUtil.d(UPGRADE_TAG, "onVersionCheckDoneClickLink hasApkInLocal " + hasLocalApk);
        if (hasLocalApk) {
            UpgradeResultBroadcaster.sendInstallStart(this.context);
            installApkNow(tag, localInfo);
        } else {
            // Without a stored row, a NewVersionInfo is built from the server answer so the
            // download still has version data.
            NewVersionInfo info = localInfo != null ? localInfo
                    : NewVersionInfo.fromVersionInfo(result, "", 1);
            // WiFi downloads at once as WiFi-only. Mobile data only broadcasts the result so
            // another component can ask the user. With neither, nothing happens apart from the
            // log.
            if (NetWorkUtils.isWifi(context)) {
                DebugLogUtil.d(UPGRADE_TAG, "onVersionCheckDoneClickLink download directly");
                this.downloadApkForClickLink(info, true);
            } else if (NetWorkUtils.isMobileDataNetwork(context)) {
                DebugLogUtil.d(UPGRADE_TAG, "onVersionCheckDoneClickLink download need confirmation");
                UpgradeResultBroadcaster.sendCheckResult(this.context, info);
            } else {
                DebugLogUtil.d(UPGRADE_TAG, "onVersionCheckDoneClickLink download network unavailable");
            }
        }
    }

    public static KeyguardUpdateManager getInstance(Context context) {
        // This is a first check without the lock. initInstance checks again under the class lock,
        // so only one instance is kept. Construction can block, see initAppUpgradeIfNeeded.
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * Immutable carrier that moves the lookup result from the IO thread to the main-thread
     * handler.
     */
    private static class VersionCheckResult {
        final NewVersionInfo info;
        final IVersionInfo versionInfo;
        final Object tag;

        public VersionCheckResult(NewVersionInfo info, IVersionInfo versionInfo, Object tag) {
            this.info = info;
            this.versionInfo = versionInfo;
            this.tag = tag;
        }

        public IVersionInfo getVersionInfo() {
            return versionInfo;
        }

        public NewVersionInfo getInfo() {
            return info;
        }

        public Object getTag() {
            return tag;
        }
    }

    /**
     * Carrier for a queued download. The mode is 301 or 302, and onDownloadInfoMessage treats 302
     * as WiFi-only.
     */
    private static class DownloadTask {
        final NewVersionInfo info;
        final int mode;

        public DownloadTask(NewVersionInfo info, int mode) {
            this.info = info;
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        public NewVersionInfo getInfo() {
            return info;
        }
    }

    /**
     * Deletes each version's database row by version code. The file is deleted only when the
     * stored path is non-empty and does not end in a separator.
     */
    public void deleteVersionFiles(List<NewVersionInfo> versions) {
        if (versions == null || versions.size() == 0) {
            return;
        }
        for (NewVersionInfo version : versions) {
            NewVersionDB.getInstance(this.context).deleteByVersionCode(version.getNewVersionCode());
            String filePath = version.getLocalDirectory();
            DebugLogUtil.d(TAG, "filePath:" + filePath);
            // Example: "/x/Download/" is skipped as a folder path, while "/x/Download/a.apk" is
            // deleted if it exists.
            if (!TextUtils.isEmpty(filePath) && !filePath.endsWith(File.separator)) {
                File file = new File(filePath);
                if (file.exists()) {
                    boolean delete = file.delete();
                    DebugLogUtil.d(TAG, "removeDBAndFileByNewVersionInfoList file.delete():" + delete);
                }
            }
        }
    }

    /**
     * The installing notification is posted before the install starts, so it is visible while
     * other processes are killed.
     */
    private void installUpdateApk(Object autoFlag, NewVersionInfo newVersionInfo, boolean useUpgradeJar) {
        DebugLogUtil.d(TAG, String.format("installUpdateApk useUpgradeJar :%s", useUpgradeJar));
        if (newVersionInfo == null) {
            DebugLogUtil.d(TAG, "installUpdateApk newVersionInfo == null return");
            return;
        }
        showInstallingNotification(newVersionInfo);
        installApk(autoFlag, newVersionInfo, useUpgradeJar);
    }

    /**
     * 立即安装
     *
     * @param newVersionInfo
     */
    private void installApkNow(Object autoflag, NewVersionInfo newVersionInfo) {
        installUpdateApk(autoflag, newVersionInfo, false);
    }

    /**
     * Secondary processes are killed first. Then SystemUI installs if KeyguardUpdateManager2
     * supports it; otherwise this process installs.
     */
    private void installApk(Object autoFlag, NewVersionInfo newVersionInfo, boolean useUpgradeJar) {
        killAppProcesses();
        if (KeyguardUpdateManager2.getInstance(this.context).isSupportInstallStoryLockerApkOnSystemUI()) {
            // 交给SystemUI进行安装
            installOnSystemUi(newVersionInfo);
        } else {
            installApkByMode(autoFlag, newVersionInfo, useUpgradeJar);
        }
    }

    /**
     * 通过指定的模式来进行ApK安装
     *
     * @param autoFlag         :自动检测回调的tag
     * @param newVersionInfo   :服务器返回的检测对象
     * @param useUpgradeJarFlg :使用升级jar包
     */
    private void installApkByMode(Object autoFlag,
                                  NewVersionInfo newVersionInfo, boolean useUpgradeJarFlg) {
        // true uses the SDK InstallManager with an install callback. false uses a silent install
        // of the file at the stored local path.
        if (useUpgradeJarFlg) {
            installByUpgradeJar(autoFlag, newVersionInfo);
        } else {
            installApkBySystem(newVersionInfo);
        }
    }

    /**
     * 通过静默安装进行
     *
     * @param newVersionInfo
     */
    private void installApkBySystem(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Log.e(TAG, "installSLApkOnSLBySystem newVersionInfo == null, return");
            return;
        }
        // The begin marker is recorded before the install, so onInstallFail can mark the same
        // upgrade as failed.
        prepareOwnApkInstall();
        String apkPath = newVersionInfo.getLocalDirectory();
        Log.d(TAG, "installApkBySystem apkPath:" + apkPath);
        installApkSilently(apkPath, newVersionInfo.getNewVersionNumber());
    }

    /**
     * 通过升级jar进行安装
     *
     * @param newVersionInfo
     */
    private void installByUpgradeJar(Object autoFlag, NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Log.e(TAG, "installSLApkOnSLByUpgradeJar newVersionInfo == null, return");
            return;
        }
        // Unlike installApkBySystem, this path passes no file path. The request carries only the
        // callback and the install shield flag.
        prepareOwnApkInstall();
        String newVersionNum = newVersionInfo.getNewVersionNumber();
        InstallManager.Request request = new InstallManager.Request();

        request.setCallBack(createInstallCallBack(autoFlag, newVersionNum));
        request.setInstallShield(true);
        this.appUpgrade.installApk(request);
    }

    /**
     * The stored local path and version number are handed to KeyguardUpdateManager2 with a fixed
     * reason string.
     */
    private void installOnSystemUi(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Log.e(TAG, "installSLApkOnSystemUI newVersionInfo == null");
            return;
        }
        KeyguardUpdateManager2.getInstance(context).installApk(newVersionInfo.getLocalDirectory(),
                newVersionInfo.getNewVersionNumber(), "install_storylocker_apk_from_upgrade");
    }

    /**
     * Click type -1 and no auto-cancel make this an ongoing notification with no click action.
     */
    private void showInstallingNotification(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            DebugLogUtil.d(TAG, "showSLApkInstallingNoti newVersionInfo == null return");
            return;
        }
        showNotification(R.string.notification_story_locker_title,
                R.string.notification_installing, R.drawable.notification_icon_upgrade,
                -1,
                false, newVersionInfo, false);
    }

    /**
     * Click type 12 is not a layout-click type, so buildNotification attaches it as the content
     * intent.
     */
    public void showToInstallNotification(NewVersionInfo newVersionInfo) {
        showNotification(R.string.notification_to_install_title2,
                R.string.notification_to_install_content2, R.drawable.notification_icon_upgrade,
                12,
                true, newVersionInfo, false);
    }

    public void installApkSilently(String apkPath, final String versionNum) {
        SilentInstallHelper.installApk(context, apkPath, new SilentInstallHelper.InstallCallback() {
            @Override
            public void onPackageInstalled(String s, int returnCode) {
                DebugLogUtil.d(TAG, "packageInstalled returnCode\uff1a" + returnCode);
                // Any return code other than 1 counts as a failure and goes to onInstallFail with
                // the version number.
                if (returnCode != 1) {
                    // 静默安装失败后
                    onInstallFail(versionNum);
                }
            }
        });
    }

    /**
     * Removes the notification, then looks up the version again and may start an automatic
     * download through runThenPost. It also records the failure and broadcasts.
     */
    private void onInstallFail(final String versionNum) {
        clearNotification(notifyId);
        runThenPost(versionNum, null);
        ApkUpgradeInstallationProcedure.getInstance(context)
                .installOwnApkFail(ApkUpgradeInstallationProcedure.UpgradeSource.OWN_UPGRADE);
        UpgradeResultBroadcaster.sendInstallStart(this.context);
    }

    /**
     * Package-private entry for a failed SystemUI install. The version comes from UpgradePrefs,
     * and the saved upgrade info is cleared afterwards.
     */
    void onInstallFailed(int returnCode) {
        String storyLockerUpgradeApkVersionName = UpgradePrefs.getUpgradeApkVersionName(context);
        DebugLogUtil.d(TAG, "installApkFailOnSystemUI returnCode\uff1a" + returnCode + "---storyLockerUpgradeApkVersionName:" + storyLockerUpgradeApkVersionName);
        onInstallFail(storyLockerUpgradeApkVersionName);
        clearUpgradeVersion();
    }

    private void clearUpgradeVersion() {
        UpgradePrefs.saveUpgradeInfo(context, "", "", "");
    }


    /**
     * Installs with autoTag through the system install path.
     */
    void installDownloadedApk(NewVersionInfo info) {
        installUpdateApk(autoTag, info, false);
    }

    /**
     * A missing version passes null on, and downloadUpdateApk then returns without downloading.
     */
    public void downloadByVersionNum(String verionNum) {
        NewVersionInfo autoVersion = NewVersionDB.getInstance(context).getFirstByVersionName(verionNum);
        checkByAutoNoLocalApk(autoVersion);
    }

    /**
     * True after the user chose to wait for WiFi. The preference is cleared again on download
     * completion or error.
     */
    private boolean predicateNeedDownloadApkWhenWaitWifi() {
        return KeyguardPrefs.isUpgradeWaitWifi(this.context);
    }

    private void downloadOnWifiLater() {
        asyncDownloadApk(302);
    }

    /**
     * The IO thread returns a DownloadTask only when a stored upgrade version exists and its APK
     * is not on disk yet. Otherwise the 2002 message carries null and the handler only logs.
     */
    private void asyncDownloadApk(final int downloadMode) {
        Message msg = this.handler.obtainMessage(2002);
        AsyncIoUtils.postCallable(new Callable<DownloadTask>() {

            @Override
            public DownloadTask call() throws Exception {
                NewVersionInfo newVersionInfo = NewVersionDB.getInstance(context)
                        .getLocalUpgradeInfo();
                if (newVersionInfo != null) {
                    boolean needDownload = !NewVersionDB.getInstance(context).hasLocalApk(newVersionInfo);
                    DebugLogUtil.d(UPGRADE_TAG, "asyncDownloadApkWithManner need download? " + needDownload);
                    if (needDownload) {
                        return new DownloadTask(newVersionInfo, downloadMode);
                    }
                }
                return null;
            }
        }, msg);
    }

    /**
     * 显示没有网络的提示语
     */
    private void showNetworkErrorToast() {
        KeyguardToast.simpleShow(this.context, R.string.haokan_tip_check_net);
    }

    /**
     * 显示没有网络时收起状态栏
     */
    private void showNoNetworkToast() {
        // These toasts follow notification clicks, so the status bar is collapsed first to make
        // the toast visible.
        SystemUtils.collapseStatusBar(this.context);
        KeyguardToast.show(this.context, R.string.notification_click_wait_wifi_no_network);
    }

    /**
     * Click type 7 lets a tap on the layout reach UpdateNotifictionClickReceiver. No version is
     * attached.
     */
    private void showWaitWifiNotification() {
        showNotification(R.string.notification_title_wait_wifi_to_download,
                R.string.notification_content_wait_wifi_to_download,
                R.drawable.notification_icon_upgrade,
                7, false, null, false);
    }

    /**
     * 关闭升级相关的对话框
     *
     * @param context
     */
    public void dismissDialogs(Context context) {
        // Closes every upgrade dialog kind, so a single screen-off receiver covers all of them.
        StatementDialog.dismiss(context);
        PermissionDialog.dismiss(context);
        this.dismissCheckingDialog();
        UpgradeDialog.dismiss(context);
        DownloadUnWlanDialog.dismissDownloadUnWlanDialog(context);
    }

    private void unregisterScreenOffReceiver() {

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The exception is logged, and the finally block still clears the field.
            this.context.unregisterReceiver(this.screenOffReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unRegisterScreenTurnedBroadcastReceiver e:" + e.toString());
            e.printStackTrace();
        } finally {
            this.screenOffReceiver = null;
        }
    }

    /**
     * The progress dialog is cancelled only if it is showing. The keyed download-confirm dialog is
     * closed either way.
     */
    private void dismissCheckingDialog() {
        SmartProgressDialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
        KeyguardDialog.dismissDialog(this.context, "KEY_APK_DOWNLOAD_CONFIRM");
    }

    /**
     * Shows the WiFi-interrupted text. The click type decides both the progress bar visibility and
     * what a later tap does.
     */
    private void updateNotificationWifiInterrupted(NewVersionInfo newVersionInfo, int clickType) {
        DebugLogUtil.d(UPGRADE_TAG, "updateNotificationForApkDownloadingOnlyWifi");
        updateNotificationText(R.string.notification_content_only_wifi_interrupt,
                clickType, newVersionInfo);
    }

    /**
     * The title is resolved here, and the content id is resolved inside buildNotification.
     */
    private void showNotification(int titleId, int contentId, int iconId, int type,
                                  boolean autoCancel, NewVersionInfo newVersionInfo, boolean isProgress) {
        buildNotification(this.context.getResources().getString(titleId), contentId,
                iconId, type, autoCancel, newVersionInfo, isProgress);
    }

    /**
     * 发送更新通知
     *
     * @param titleBuffer
     * @param contentId
     * @param iconId
     * @param clickType
     * @param autoCancel
     * @param newVersionInfo
     */
    private void buildNotification(String titleBuffer, int contentId, int iconId, int clickType,
                                   boolean autoCancel, NewVersionInfo newVersionInfo, boolean isProgress) {

        // 已存在清除
        clearNotification(this.notifyId);
        // The builder starts from an empty state. The notification posted earlier under the same
        // id has already been cancelled by clearNotification.
        Notification.Builder builder = new Notification.Builder(this.context);
        PendingIntent pending = null;
        // Type -1 leaves pending null, so no click action is attached anywhere.
        if (clickType != -1) {
            Intent mIntent = new Intent("com.smart.system.keyguard.action.UPDATEMANAGER.NOTIFICATION");
            mIntent.putExtra("noti_click_type", clickType);
            mIntent.setComponent(new ComponentName(this.context, UpdateNotifictionClickReceiver.class));
            if (newVersionInfo != null) {
                mIntent.putExtra("noti_version", newVersionInfo);
            }
            // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent for every
            // notification and replaces its extras, so the latest click type and version win.
            pending = PendingIntent.getBroadcast(this.context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        this.notificationViews = createRemoteViews(isProgress);
        this.notificationViews
                .setViewVisibility(R.id.new_version_notification_progressbar, isProgress ? View.VISIBLE : View.GONE);

        if (clickType != -1) {
            // 这些点击类型由通知布局本身响应点击
            boolean isClickTypeInteresting = clickType == 2 ||
                    clickType == 3 ||
                    clickType == 7 ||
                    clickType == 8 ||
                    clickType == 9;

            if (isClickTypeInteresting) {
                this.notificationViews.setOnClickPendingIntent(
                        R.id.new_version_notification_layout_id, pending);
            } else {
                builder.setContentIntent(pending);
            }
        }
        this.notificationViews.setTextViewText(R.id.new_version_notification_title, titleBuffer);
        this.notificationViews.setTextViewText(R.id.new_version_notification_content,
                this.context.getResources().getString(contentId));
        // Before Android N the icon is drawn into the custom layout as a bitmap. The cast assumes
        // the drawable is a BitmapDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Bitmap iconBitmap =
                    ((BitmapDrawable) this.context.getResources().getDrawable(iconId)).getBitmap();
            this.notificationViews.setImageViewBitmap(R.id.new_version_notification_image, iconBitmap);
        }
        // setContentIntent(pending) is called here for every click type, so a non-null pending
        // becomes the content intent whichever branch ran above.
        builder.setTicker(titleBuffer)
                .setSmallIcon(R.drawable.amigologo).setWhen(System.currentTimeMillis()).setContent(this.notificationViews)
                .setContentIntent(pending).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX).setAutoCancel(true);

        NotificationChannelUtils.setDefaultChannelId(builder);
        this.notification = builder.build();
        // Assigning the field replaces the flags that build() produced, including the auto-cancel
        // from setAutoCancel(true). Only FLAG_AUTO_CANCEL or FLAG_ONGOING_EVENT stays.
        if (autoCancel) {
            this.notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            this.notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        DebugLogUtil.d(TAG, "mytest createNotification mNotifyId:" + notifyId);
        this.notificationManager.notify(this.notifyId, this.notification);
    }

    /**
     * Each call creates new RemoteViews, so changes from updateNotificationText do not carry over
     * to the next notification.
     */
    private RemoteViews createRemoteViews(boolean isProgress) {
        RemoteViews remoteView;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            remoteView = new RemoteViews(this.context.getPackageName(),
                    R.layout.new_version_notification_layout);
            // setLong with "setTime" calls the layout view's setTime method through RemoteViews.
            // The time is hidden for progress notifications.
            remoteView.setLong(R.id.new_version_notification_time, "setTime", System.currentTimeMillis());
            remoteView.setViewVisibility(R.id.new_version_notification_time, isProgress ? View.GONE : View.VISIBLE);
        } else {
            remoteView = new RemoteViews(this.context.getPackageName(),
                    R.layout.new_version_notification_layout_for_android_n);
            remoteView.setTextViewText(R.id.new_version_appname_and_time,
                    this.context.getResources().getString(R.string.notification_story_locker_title));
        }
        return remoteView;
    }

    /**
     * Works only while a notification built here is current. It reposts the same Notification
     * object with the edited views under the same id.
     */
    void updateNotificationText(int contentId, int clickType, NewVersionInfo newVersionInfo) {
        if (this.notificationViews == null || this.notification == null) {
            return;
        }

        String newContentStr = this.context.getResources().getString(contentId);
        this.notificationViews.setTextViewText(R.id.new_version_notification_content, newContentStr);
        // Types 3, 10 and 9 hide the progress bar, and types 2 and 8 show it. Any other type
        // leaves its visibility unchanged.
        if (clickType == 3
                || clickType == 10
                || clickType == 9) {
            this.notificationViews.setViewVisibility(R.id.new_version_notification_progressbar,
                    View.GONE);
        } else if (clickType == 2
                || clickType == 8) {
            this.notificationViews.setViewVisibility(R.id.new_version_notification_progressbar,
                    View.VISIBLE);
        }

        Intent mIntent = new Intent("com.smart.system.keyguard.action.UPDATEMANAGER.NOTIFICATION");
        mIntent.putExtra("noti_click_type", clickType);

        mIntent.setComponent(new ComponentName(this.context, UpdateNotifictionClickReceiver.class));
        if (newVersionInfo != null) {
            mIntent.putExtra("noti_version", newVersionInfo);
        }
        // The same request code and flag as buildNotification, so this replaces the click intent's
        // extras too.
        PendingIntent pending = PendingIntent.getBroadcast(this.context, 1, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.notificationViews.setOnClickPendingIntent(R.id.new_version_notification_layout_id, pending);
        Notification notification = this.notification;
        notification.contentView = this.notificationViews;
        this.notificationManager.notify(this.notifyId, notification); // 显示通知
    }

    /**
     * 清除通知
     *
     * @param notifyId
     */
    public void clearNotification(int notifyId) {
        DebugLogUtil.d(TAG, "clearNotify notifyId\uff1a" + notifyId);
        this.notificationManager.cancel(notifyId);
    }

    /**
     * A version found offline is installed at once with clickLinkTag. A null result broadcasts
     * code 203.
     */
    private void onCheckResultMessage(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof NewVersionInfo) {
            NewVersionInfo info = (NewVersionInfo) obj;
            UpgradeResultBroadcaster.sendInstallStart(this.context);
            installApkNow(clickLinkTag, info);
        } else if (obj == null) {
            UpgradeResultBroadcaster.sendUpgradeResult(this.context, 203);
        }
    }

    /**
     * Mode 302 becomes a WiFi-only request, and 301 has no network restriction.
     */
    private void onDownloadInfoMessage(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) obj;
            boolean onlyWifi = task.getMode() == 302;
            downloadApkForClickLink(task.getInfo(), onlyWifi);
        } else {
            DebugLogUtil.d(UPGRADE_TAG, "handleFindVersionInfoForDownloadManner no download info");
        }
    }

    /**
     * The old notification is cancelled so that onDownloadResumed builds a new one instead of
     * updating stale views.
     */
    private void downloadApkForClickLink(NewVersionInfo info, boolean onlyWifi) {
        if (info == null) {
            DebugLogUtil.d(UPGRADE_TAG, "downloadApkForClickLink terminate, null NewVersionInfo");
            return;
        }
        cancelUpdateNotification(); // 清除以前的通知，如果有的话
        DownloadManager.Request request = makeDownloadRequest(info, onlyWifi);
        // The new manager replaces downloadManager, so the notification actions pause, restart or
        // cancel this click-link download.
        this.downloadManager = this.appUpgrade.downloadApk(request);
        HKAgent.onCommonEvent(this.context, 2050010);
    }

    /**
     * Maps SDK events to the onDownload… helpers. Code 3002 is returned early, and codes 1001 and
     * 1002 share the timeout handling.
     */
    private DownloadCallbackHolder createClickLinkDownloadCallBack(final NewVersionInfo info, int mode) {
        clickLinkDownloadCallBack = new DownloadCallbackHolder() {

            @Override
            public void onDownloading(int current, int total) {
            }

            @Override
            public void onEvent(DownloadManager.EventType eventType) {
                DebugLogUtil.d(UPGRADE_TAG, "ClickLink DownloadCallback onEvent " + eventType);
                switch (eventType) {
                    case DOWNLOADING:
                        onDownloadResumed(info, getValue());
                        break;
                    case DOWNLOAD_PAUSED:
                        onDownloadRetry(info, getValue());
                        break;
                    case DOWNLOAD_CANCEL:
                        onDownloadCanceled(info);
                        break;
                    case DOWNLOAD_INTERRUPT:
                        onDownloadFailedNoRetry(info, getValue());
                        break;
                    case DOWNLOAD_COMPLETE:
                        DebugLogUtil.d(UPGRADE_TAG, "DownloadCallBack onEvent DOWNLOAD_COMPLETE");
                        onDownloadComplete(info, getValue());
                        HKAgent.onCommonEvent(context, 2050011);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(int errCode) {
                DebugLogUtil.d(UPGRADE_TAG, "DownloadCallBack onError errorCode=" + errCode);
                if (errCode == 3002) {
                    return;
                }
                setDownloading(false);
                KeyguardPrefs.setUpgradeWaitWifi(context, false);
                switch (errCode) {
                    case 3006:
                        Object flag = this.getValue();
                        onVerifyError(info, flag);
                        break;
                    case 1001:
                        handleDownloadTimeout(1001);
                        break;
                    case 1002:
                        handleDownloadTimeout(1002);
                        break;
                    case 1003:
                        onDownloadStorageError();
                        break;
                    default:
                        handleDownloadFailure(errCode);
                        break;
                }
            }
        };
        // Setting the mode on the static clickLinkTag changes isWifiOnlyDownload for later events
        // from the click-link callback.
        Object tag = clickLinkTag;
        if (tag instanceof DownloadModeHolder) {
            ((DownloadModeHolder) tag).setMode(mode);
        }
        clickLinkDownloadCallBack.setValue(tag);
        return clickLinkDownloadCallBack;
    }


    /**
     * WiFi-only gives mode 2 and net type 1. Otherwise mode 1 and no net type, so the callback and
     * the request stay in step.
     */
    private DownloadManager.Request makeDownloadRequest(NewVersionInfo info, boolean onlyWifi) {
        DebugLogUtil.d(UPGRADE_TAG, "makeDownloadRequestForClickLink onlyWifi " + onlyWifi);
        DownloadManager.Request request = new DownloadManager.Request();
        request.setLocalDirectory(this.apkDownloadDir);
        request.setDeleFileOnVerifyError(true);
        request.setCallBack(createClickLinkDownloadCallBack(info, onlyWifi ? 2 : 1));
        if (onlyWifi) {
            request.setNetType(1);
        }
        return request;
    }

    /**
     * Codes 3005 and 3004 keep the current notification. Every other failure cancels it after the
     * failure broadcast.
     */
    private void handleDownloadFailure(int errCode) {
        UpgradeResultBroadcaster.sendDownloadFailed(this.context);
        boolean keepNotification = errCode == 3005
                || errCode == 3004;
        if (!keepNotification) {
            cancelUpdateNotification();
        }
    }

    private void handleDownloadTimeout(int errCode) {
        UpgradeResultBroadcaster.sendInstallFinished(this.context);
        cancelUpdateNotification();
    }

    /**
     * Unlike the manual path, a click-link download installs through the system path
     * (useUpgradeJar false). The database path write goes to the IO thread.
     */
    private void onDownloadComplete(NewVersionInfo info, Object arg) {
        UpgradeResultBroadcaster.sendDownloadStart(this.context);
        setDownloading(false);
        resetRetryCount();
        KeyguardPrefs.setUpgradeWaitWifi(context, false);
        setApkPath(info);
        installUpdateApk(arg, info, false);
    }

    /**
     * Lets a tag object carry a download mode. 2 means WiFi-only and 1 means any network.
     */
    private interface DownloadModeHolder {
        int getMode();

        void setMode(int mode);
    }

    /**
     * Objects that are not tags, such as a null flag, default to 2, the WiFi-only mode.
     */
    private int getDownloadMode(Object flag) {
        if (flag instanceof DownloadModeHolder) {
            return ((DownloadModeHolder) flag).getMode();
        }
        return 2;
    }

    /**
     * 302 without WiFi only records the wait. A running download blocks a new one. Every other
     * case queues an immediate (301) download.
     */
    public void downloadApkForManner(int type) {
        DebugLogUtil.d(UPGRADE_TAG, "downloadApkForClickLink downloadManner=" + type);
        if (type == 302 && !NetWorkUtils.isWifi(context)) {
            DebugLogUtil.d(UPGRADE_TAG, "downloadApkForClickLink wait for wifi");
            waitForWifiToDownload();
        } else if (downloading) {
            DebugLogUtil.d(UPGRADE_TAG, "downloadApkForClickLink downloading...");
        } else {
            DebugLogUtil.d(UPGRADE_TAG, "downloadApkForClickLink download immediately");
            asyncDownloadApk(301);
        }
    }

    /**
     * An immediate (301) download replaces the waiting notification. Offline, only a toast is
     * shown.
     */
    public void downloadApkWhenClickNotificationOnlyWifi() {
        if (!NetWorkUtils.isNetworkAvailable(this.context)) {
            showNoNetworkToast();
            return;
        }
        cancelUpdateNotification();
        DebugLogUtil.d(UPGRADE_TAG, "downloadApkWhenClickNotificationOnlyWifi");
        asyncDownloadApk(301);
    }

    /**
     * The current download is cancelled and then restarted as an immediate download. The pending
     * flag plus the 5000 ms delayed call make sure it starts even if no cancel event reaches
     * onDownloadCanceled.
     */
    public void downloadApkWhenClickNotificationOnlyWifiInterrupted() {
        DebugLogUtil.d(UPGRADE_TAG, "downloadApkWhenClickNotificationOnlyWifiInterrupted");
        if (!NetWorkUtils.isNetworkAvailable(this.context)) {
            showNoNetworkToast();
            return;
        }
        DebugLogUtil.d(UPGRADE_TAG, "downloadApkWhenClickNotificationOnlyWifiInterrupted");
        IManager manager = this.downloadManager;
        if (manager != null) {
            manager.cancel();
        }
        // Set after cancel() is called. A cancel event that arrives before this line would find
        // the flag false, and the delayed runnable starts the download instead.
        this.redownloadPending = true;
        // 取消后延时重新下载
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(UPGRADE_TAG, "postDelayed Re-download? " + redownloadPending);
                resumeRedownload();
            }
        }, 5000L);
    }

    /**
     * Restarts the latest download manager in place. Without one, nothing happens.
     */
    public void downloadApkWhenClickNotificationOnlyWifiPaused() {
        DebugLogUtil.d(UPGRADE_TAG, "downloadApkWhenClickNotificationOnlyWifiPaused");
        if (!NetWorkUtils.isNetworkAvailable(this.context)) {
            showNoNetworkToast();
            return;
        }
        if (this.downloadManager != null) {
            DebugLogUtil.d(UPGRADE_TAG, "restart");
            this.downloadManager.restart();
        }
    }

    /**
     * After a restart the notification goes back to the downloading text with click type 2, which
     * shows the progress bar again.
     */
    public void restartDownload(NewVersionInfo newVersionInfo) {
        if (!NetWorkUtils.isNetworkAvailable(this.context)) {
            showNoNetworkToast();
            return;
        }
        IDownloadManager manager = this.downloadManager;
        if (manager != null) {
            manager.restart();
            updateNotificationText(R.string.notification_downloading, 2, newVersionInfo);
        }
    }
}
