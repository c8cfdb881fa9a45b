/*
 * Checks for, downloads and installs newer builds of this app's own APK through the upgrade SDK
 * held in mAppUpgrade, as a singleton built on first use. Requests fall into three flows, told
 * apart by the identity of three static tag objects: silentTag for daily automatic checks,
 * manualTag for user-started checks with dialogs, and clickLinkTag for downloads started from
 * notifications or links; each tag carries a network mode, where 2 means WiFi only. Check
 * callbacks send results to onAutoCheckResult, onClickCheckResult or onCheckResult, which store
 * the version in NewVersionDB and then download or offer a dialog. Download callbacks move the
 * mDownloading flag, rebuild or retext the single notification under mNotifyId, and pass finished
 * files to installUpdateApk. Database work runs on TaskExecutor and comes back to the main looper
 * through mHandler as messages 2000, 2001 and 2002, while message 3000 builds the SDK on the main
 * thread for a constructor waiting elsewhere on sInitLock.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.update;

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

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.SilentInstallHelper;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.upgrade.ApkUpgradeInstallationProcedure;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.DiskUtils;
import com.pritevik.storylocker.util.SystemUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardViewHostManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.db.attache.NewVersionDB;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog.DownloadUnWlanDialog;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog.KeyguardDialog;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog.NewVersionDialog;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog.PermissionDialog;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog.StatementDialog;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.entity.NewVersionInfo;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardStateManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardToast;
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

import install.InstallLauncher;
import network.WifiPrefs;
import notification.NotificationStyler;
import prefs.UpgradePrefs;
import prefs.UpgradeStats;
import task.TaskExecutor;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class KeyguardUpdateManager {
    private static final String TAG = "KeyguardUpdateManager";
    private static final String UPGRADE_TAG = "ApkUpgradeManager";
    /**
     * Set once by createInstance and never cleared in this class, so the first Context handed to
     * getInstance stays in use for the life of the process.
     */
    private static KeyguardUpdateManager instance = null;
    // 下载网络模式默认为2（仅WiFi），1为任意网络
    private static final Object manualTag = new DownloadMode() {
        private int mode = 2;
        @Override
        public void setMode(final int mode) {
            this.mode = mode;
        }

        @Override
        public int getMode() {
            return mode;
        }
    };
    /**
     * Tag for automatic checks and downloads. Its setMode does nothing, so getMode returns 2 every
     * time: downloadUpdateApk restricts silent downloads to WiFi, and isTagWifiOnly is true for
     * this tag.
     */
    private static final Object silentTag = new DownloadMode() {
        private int mode = 2;
        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public void setMode(int mode) { }
    };
    /**
     * Tag for notification and link downloads. createClickDownloadCallBack rewrites its mode for
     * each request (2 for WiFi only, 1 for any network), and onDownloadPaused and
     * onDownloadInterrupted read it back to choose the notification type.
     */
    private static final Object clickLinkTag = new DownloadMode() {
        private int mode = 2;
        @Override
        public void setMode(final int mode) {
            this.mode = mode;
        }

        @Override
        public int getMode() {
            return mode;
        }
    };
    public static String pendingPath = "";
    private static NetworkChangeListener sNetworkListener = new NetworkChangeListener() {

    };

    /**
     * Static monitor shared with mAppUpgradeReady. A constructor running off the main thread waits
     * on it until handler message 3000 has built the SDK on the main thread and called notifyAll.
     */
    private static final Object sInitLock = new Object();
    private IVersionInfo mVersionInfo;
    /**
     * Guarded by sInitLock. The wait loop tests this flag instead of trusting a single wakeup, so
     * the handshake also works when message 3000 runs before the waiter takes the lock, and when a
     * wakeup is spurious.
     */
    private boolean mAppUpgradeReady = false;

    /**
     * Only the null test here is unlocked. createInstance locks just the assignment, so after the
     * first call the Context argument is ignored.
     */
    public static KeyguardUpdateManager getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }

        return instance;
    }

    /**
     * Order matters. initHandler must run before initAppUpgradeIfNeeded, because a constructor off
     * the main thread sends message 3000 through mHandler and then blocks until the main looper
     * handles it, so the main thread must be free to do that.
     */
    private KeyguardUpdateManager(Context context) {
        mContext = context;
        initHandler();
        initAppUpgradeIfNeeded(mContext);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed download folder under the storage path from DiskUtils. downloadUpdateApk and
        // makeDownloadRequestForClickLink save APKs here, and clearDownloadDir empties it.
        mDownloadDir = DiskUtils.getSDCardPath() + "/amigo/ScreenLock/Download";
    }

    /**
     * The new manager is built before the lock is taken, so two racing callers can each build one.
     * Only the first stored instance is kept and returned from then on; the other is dropped.
     */
    private static void createInstance(Context context) {
        KeyguardUpdateManager created = new KeyguardUpdateManager(context);
        synchronized (KeyguardUpdateManager.class) {
            if (instance == null) {
                instance = created;
            }
        }
    }

    /**
     * Handles the result of a manual check. false shows the new_version_yet toast. A version not
     * yet in NewVersionDB is inserted and then offered for download: through the new-version
     * dialog on WiFi, or through the mobile-data confirmation dialog otherwise. A known version
     * first gets its size and release note refreshed; it is offered for install when its local APK
     * is valid, and otherwise goes through the same WiFi split.
     */
    protected void onClickCheckResult(boolean result, IVersionInfo mIVersionInfo) {
        if (!result) {
            KeyguardToast.show(mContext, R.string.new_version_yet);
            return;
        }
        if (mIVersionInfo == null) {
            AppLog.Logger.d(TAG, "checkByClickOnResult mIversionInfo == null return");
            return;
        }
        AppLog.Logger.d(TAG, "checkByClickOnResult mIversionInfo = " + mIVersionInfo);
        String versionName = mIVersionInfo.getNewVersion().getNewVersionNum();
        NewVersionInfo saveNewVersionInfo = NewVersionDB.getInstance(mContext).findByVersionName(versionName);
        if (saveNewVersionInfo == null) {
            // The new record has an empty local directory and a notification flag of 1.
            // onAutoCheckResult downloads only records whose flag is 1, so fresh records count as
            // eligible.
            NewVersionInfo newVersionInfo = new NewVersionInfo(mIVersionInfo.getNewVersion().getNewVersionNum(),
                    mIVersionInfo.getNewVersion().getDownloadFileSize(), mIVersionInfo.getNewVersion().getReleaseNote(), "", 1,
                    mIVersionInfo.getNewVersion().getNewVersionCode());
            NewVersionDB.getInstance(mContext).insertIfNotExist(newVersionInfo);

            if (NetWorkUtils.isWifi(mContext)) {
                showNewVersionDialog(newVersionInfo, false, true);
            } else {
                showDownloadUnWlanDialog(newVersionInfo);
            }
        } else {
            updateInfoFromVersion(mIVersionInfo, saveNewVersionInfo);
            // A valid local APK makes the dialog offer install (needDownload false) and skip the
            // download.
            if (NewVersionDB.getInstance(mContext).isLocalApkValid(saveNewVersionInfo)) {
                showNewVersionDialog(saveNewVersionInfo, false, false);
            } else {
                if (NetWorkUtils.isWifi(mContext)) {
                    showNewVersionDialog(saveNewVersionInfo, false, true);
                } else {
                    showDownloadUnWlanDialog(saveNewVersionInfo);
                }
            }
        }
    }

    /**
     * The one notification this class builds, reused under mNotifyId. cancelNotification sets both
     * fields back to null; clearNotify cancels the system notification but leaves these fields
     * set. updateNotificationText does nothing while either one is null.
     */
    Notification mNotification;
    RemoteViews mNotificationViews;
    private NotificationManager mNotificationManager;

    /**
     * Starts a fresh click-link check when any network is up. Offline, a worker looks in the
     * database for an already downloaded version, and message 2000 hands the result (the record or
     * null) to handleCachedVersionInfo on the main thread.
     */
    public void checkNewVersionByClickLinkNow() {
        boolean networkAvailable = NetWorkUtils.isNetworkAvailable(mContext);
        AppLog.Logger.d(UPGRADE_TAG, "checkNewVersionByClickLink isNetworkOk " + networkAvailable);
        if (networkAvailable) {
            checkNewVersion(makeCheckRequestForClickLink());
        } else {
            Message msg = mHandler.obtainMessage(2000);
            TaskExecutor.submit(new Callable<NewVersionInfo>() {

                @Override
                public NewVersionInfo call() throws Exception {
                    return NewVersionDB.getInstance(mContext).findDownloadedVersion();
                }
            }, msg);
        }
    }

    /**
     * Offline path of a manual check. The database query runs on the calling thread. A local
     * upgrade APK opens the install dialog; with none, the check-network toast is shown.
     */
    private void checkNewVersionFromLocalNow() {
        NewVersionInfo newVersionInfoLocal1 = NewVersionDB.getInstance(mContext).findLocalUpgradeApk(mContext);
        if (newVersionInfoLocal1 != null) {
            showNewVersionDialog(newVersionInfoLocal1, false, false);
        } else {
            showCheckNetToast();
        }
    }

    /**
     * Returns early when the stored check date equals today's date. The date is saved only when a
     * check result arrives (saveCheckDate in onResult), not in onError, so a failed check can run
     * again the same day.
     */
    public void checkNewVersionByAutoImpl() {
        AppLog.Logger.d(TAG, "mytest checkNewVersionByAutoImpl ");
        boolean isCheckedToady = DateUtils.currentDate().equals(UpgradePrefs.getCheckDate(mContext));
        if (isCheckedToady) {
            AppLog.Logger.d(TAG, "mytest checkNewVersionByAutoImpl today is checked");
            return;
        }
        checkNewVersionOnMainThread(silentTag);
    }

    /**
     * Offline, this falls back to local APKs. Online, when PermissionDialog.shouldShow is true,
     * the progress dialog and the check wait for the dialog's positive action; if that action
     * never fires, no check runs.
     */
    public void checkNewVersionManually() {
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            checkNewVersionFromLocalNow();
            return;
        }
        if (!PermissionDialog.shouldShow(mContext)) {
            showCheckingProgressDialog();
            checkNewVersionOnMainThread(manualTag);
        } else {
            Runnable onPermissionAccepted = new Runnable() {
                @Override
                public void run() {
                    showCheckingProgressDialog();
                    checkNewVersionOnMainThread(manualTag);
                }
            };
            new PermissionDialog(mContext).setPositiveAction(onPermissionAccepted).setCheckable(true).show(mContext);
        }
    }

    /**
     * Null until initAppUpgrade runs, and it stays null if that gets a null Context.
     * checkNewVersion and getAppVersionInfo test for null; the download and install paths call it
     * directly and rely on the constructor having set it.
     */
    private IAppUpgrade mAppUpgrade = null;

    private Context mContext = null;

    private Handler mHandler = null;

    private BroadcastReceiver mUpdateReceiver = null;

    private BroadcastReceiver mScreenOffReceiver = null;
    /**
     * One id for every notification here, so each new one replaces the previous one.
     */
    int mNotifyId = 1012;
    /**
     * Handle from the most recent downloadApk call; each new download overwrites it. pause,
     * restart and cancel act on it, and completion handlers read the file path from it.
     */
    private IDownloadManager mDownloadManager = null; // 下载接口

    /**
     * Volatile because SDK callbacks may set it off the main thread. downloadApkByManner reads it
     * to skip a new click-link download while one is running.
     */
    private volatile boolean mDownloading = false;

    /**
     * Set from whether the running download's tag is silentTag, and exposed through isOnlyWifi.
     */
    private boolean mOnlyWifi = false;

    /**
     * Counts re-downloads after verify errors (code 3006). It is reset when a download starts
     * through startDownloadUpdate and when one completes. With the limit of 2 the sequence is 0 →
     * retry (1) → retry (2) → stop, so one file gets three attempts at most.
     */
    private int mRetryCount = 0;

    private String mDownloadDir;

    /**
     * Routes through installApkByMode with shouldInstallViaCloud false, so apart from the
     * ScrollNotifier route the system installer is used and the tag is not read again.
     */
    void installApkSilently(NewVersionInfo newVersionInfo) {
        installUpdateApk(silentTag, newVersionInfo, false);
    }

    /**
     * The installing notification is shown first, so it is visible whichever route
     * installApkByMode then takes.
     */
    private void installUpdateApk(Object tag, NewVersionInfo newVersionInfo, boolean shouldInstallViaCloud) {
        AppLog.Logger.d(TAG, String.format("installUpdateApk useUpgradeJar :%s", shouldInstallViaCloud));
        if (newVersionInfo == null) {
            AppLog.Logger.d(TAG, "installUpdateApk newVersionInfo == null return");
            return;
        }
        // A null record has already returned above, so the notification is always tied to a
        // concrete version.
        showInstallingNotification(newVersionInfo);
        installApkByMode(tag, newVersionInfo, shouldInstallViaCloud);
    }

    private void installLocalApk(Object tag, NewVersionInfo newVersionInfo) {
        installUpdateApk(tag, newVersionInfo, false);
    }

    /**
     * Used only when shouldInstallViaCloud is true, which happens in the manual DOWNLOAD_COMPLETE
     * branch of createDownloadCallBack. The SDK installs, and the callback cleans up or reports
     * failure for newVersionName.
     */
    private void installApkByUpgradeJar(Object tag, NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Log.e(TAG, "installSLApkOnSLByUpgradeJar newVersionInfo == null, return");
            return;
        }
        notifyInstallApkBegin();
        String newVersionName = newVersionInfo.getNewVersionNumber();
        InstallManager.Request request = new InstallManager.Request();
        request.setCallBack(createInstallCallBack(tag, newVersionName));
        request.setInstallShield(true);
        mAppUpgrade.installApk(request);
    }

    /**
     * Records the start of the install in ApkUpgradeInstallationProcedure, then notifies whichever
     * unlock component is present.
     */
    private void notifyInstallApkBegin() {
        ApkUpgradeInstallationProcedure instance = ApkUpgradeInstallationProcedure.getInstance(mContext);
        ApkUpgradeInstallationProcedure.UpgradeSource upgradeSource = ApkUpgradeInstallationProcedure.UpgradeSource.OWN_UPGRADE;
        instance.installOwnApkBegin(upgradeSource);
        // When no keyguard host exists, InstallLauncher takes the install notice instead of the
        // host's unlock manager.
        if (KeyguardViewHostManager.getInstance() == null) {
            InstallLauncher.getInstance().notifyInstallApk(mContext);
        } else {
            KeyguardViewHostManager.getInstance().getUnlockManager().notifyInstallApk(mContext);
        }
    }

    /**
     * Installs through SilentInstallHelper using the record's local directory as the APK path.
     * Completion handlers replace that directory with the full file path from the download manager
     * before installing.
     */
    private void installApkBySystem(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Log.e(TAG, "installSLApkOnSLBySystem newVersionInfo == null, return");
            return;
        }
        notifyInstallApkBegin();
        // If this still holds the folder saved by downloadUpdateApk before completion, the helper
        // receives a directory, not a file.
        String apkPath = newVersionInfo.getLocalDirectory();
        Log.d(TAG, "installApkBySystem apkPath:" + apkPath);
        installApkSilent(apkPath, newVersionInfo.getNewVersionNumber());
    }

    /**
     * The callback has no overrides and versionName is not passed on, so this method does not
     * react to the install outcome.
     */
    public void installApkSilent(String apkPath, String versionName) {
        SilentInstallHelper.installApk(mContext, apkPath, new SilentInstallHelper.InstallCallback() {
        });
    }

    /**
     * Hands the path, version number and a fixed action string to ScrollNotifier, which does the
     * install outside this class.
     */
    private void installApkOnSystemUI(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Log.e(TAG, "installSLApkOnSystemUI newVersionInfo == null");
            return;
        }
        ScrollNotifier.get(mContext)
                .installApk(newVersionInfo.getLocalDirectory(), newVersionInfo.getNewVersionNumber(), "install_storylocker_apk_from_upgrade");
    }

    /**
     * true uses the SDK installer; false uses the system silent installer with the stored path.
     */
    private void installApk(Object tag, NewVersionInfo newVersionInfo, boolean shouldInstallViaCloud) {
        if (shouldInstallViaCloud) {
            installApkByUpgradeJar(tag, newVersionInfo);
        } else {
            installApkBySystem(newVersionInfo);
        }
    }

    /**
     * For codes 3005 and 3004 the download notification stays up; for every other code it is
     * cancelled. UpgradeNotifier is told about the error in all cases.
     */
    private void onDownloadError(int errorCode) {
        UpgradeNotifier.onDownloadError(mContext);
        if (errorCode != 3005 && errorCode != 3004) {
            cancelNotification();
        }
    }

    /**
     * Secondary processes of this package are killed before any install. When ScrollNotifier
     * reports it is available, it handles the install and the tag and cloud flag are not used.
     */
    private void installApkByMode(Object tag, NewVersionInfo newVersionInfo, boolean shouldInstallViaCloud) {
        killUpdateProcesses();
        if (ScrollNotifier.get(mContext).isAvailable()) {
            installApkOnSystemUI(newVersionInfo);
        } else {
            installApk(tag, newVersionInfo, shouldInstallViaCloud);
        }
    }

    /**
     * Cancels the notification, deletes the version's database rows and APK on a background
     * thread, records the failure and tells UpgradeNotifier.
     */
    private void installApkFailed(String apkVersionName) {
        clearNotify(mNotifyId);
        removeDbAndFileAsync(apkVersionName, null);
        ApkUpgradeInstallationProcedure.getInstance(mContext)
                .installOwnApkFail(ApkUpgradeInstallationProcedure.UpgradeSource.OWN_UPGRADE);
        UpgradeNotifier.onInstallFailed(mContext);
    }

    /**
     * Shared by codes 1001 and 1002; the code itself is not read.
     */
    private void onDownloadErrorCode(int errorCode) {
        UpgradeNotifier.onDownloadNetError(mContext);
        cancelNotification();
    }

    /**
     * Without an SDK instance the check is dropped with a log entry. Otherwise the result arrives
     * later on the request's callback, not through a return value.
     */
    private void checkNewVersion(CheckManager.Request request) {
        if (mAppUpgrade == null) {
            Log.e(TAG, "checkNewVersion, mAppUpgrade == null, return.");
            return;
        }
        mAppUpgrade.checkAppVersion(request);
    }

    /**
     * Kills running processes whose names start with this package name followed by a colon, which
     * are the app's secondary processes and not its main one. If getRunningAppProcesses returns
     * null, the loop throws and the catch logs the error.
     */
    private void killUpdateProcesses() {
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            String storyLockerUpdateProcess = mContext.getPackageName() + ":";
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (!TextUtils.isEmpty(info.processName) && info.processName.startsWith(storyLockerUpdateProcess)) {
                    android.os.Process.killProcess(info.pid);
                }
            }
        } catch (Exception e) {
            AppLog.Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Click-link interrupt handler. A WiFi-only tag gives type 9, which updateNotificationText
     * reads as "hide the progress bar". Any other tag gives 11, which is in neither of its lists,
     * so the bar keeps its current visibility.
     */
    private void onDownloadInterrupted(NewVersionInfo newVersionInfo, Object tag) {
        setDownloading(false);
        int eventId = isTagWifiOnly(tag) ? 9 : 11;
        updateNotificationOnlyWifiInterrupt(newVersionInfo, eventId);
    }

    /**
     * Click-link completion handler. It clears the waiting-for-WiFi flag, stores the download path
     * and installs without the SDK installer (shouldInstallViaCloud false).
     */
    private void onDownloadComplete(NewVersionInfo newVersionInfo, Object tag) {
        UpgradeNotifier.onDownloadComplete(mContext);
        setDownloading(false);
        resetRetryCount();
        UpgradePrefs.setWaitingWifi(mContext, false);
        // The path must be copied onto the record before installUpdateApk, because
        // installApkBySystem reads the APK path from the record.
        persistDownloadPath(newVersionInfo);
        installUpdateApk(tag, newVersionInfo, false);
    }

    /**
     * Handles click-link code 1003: tells UpgradeNotifier there is no room and removes the
     * notification.
     */
    private void onDownloadFailedCleanup() {
        UpgradeNotifier.onDownloadNoMemory(mContext);
        cancelNotification();
    }

    /**
     * Cancels only when a notification is tracked, then sets it to null so the next DOWNLOADING
     * event in onDownloadingResumed builds a new one.
     */
    private void cancelNotification() {
        if (mNotification != null) {
            mNotificationManager.cancel(mNotifyId);
            mNotification = null;
        }
    }

    /**
     * A cancel started by interruptDownloadForWifi ends up here. redownloadIfPending restarts the
     * download at most once, whichever of this event or the delayed timer arrives first.
     */
    private void onDownloadCanceled(NewVersionInfo newVersionInfo) {
        setDownloading(false);
        AppLog.Logger.d(UPGRADE_TAG, "whenDownloadCanceled Re-download? " + mRedownloadPending);
        redownloadIfPending();
    }

    /**
     * Pause shows type 10 for WiFi-only tags and 3 otherwise. Both hide the progress bar in
     * updateNotificationText.
     */
    private void onDownloadPaused(NewVersionInfo newVersionInfo, Object tag) {
        setDownloading(false);
        int eventId = isTagWifiOnly(tag) ? 10 : 3;
        updateNotificationOnlyWifiInterrupt(newVersionInfo, eventId);
    }

    /**
     * Handles each click-link DOWNLOADING event. With no notification, it builds one (type 8 for
     * WiFi-only tags, 2 otherwise) unless the tag is silentTag or a verify retry is running. With
     * a notification, it only retexts it as type 8, which keeps the progress bar visible.
     */
    private void onDownloadingResumed(NewVersionInfo newVersionInfo, Object tag) {
        UpgradeNotifier.onDownloading(mContext);
        setDownloading(true);
        setOnlyWifi(tag == silentTag);
        AppLog.Logger.d(UPGRADE_TAG, "whenDownloadResumed Notification shown? " + (mNotification == null));
        // Retries reach this branch with mNotification still null, and
        // needShowDownloadingNotiForClickLink keeps them from rebuilding it.
        if (mNotification == null) {
            boolean needShowDownloadingNotification = needShowDownloadingNotiForClickLink(tag);
            AppLog.Logger.d(UPGRADE_TAG, "whenDownloadResumed needShowDownloadingNotiForClickLink? " + needShowDownloadingNotification);
            if (needShowDownloadingNotification) {
                boolean onlyWifi = isTagWifiOnly(tag);
                AppLog.Logger.d(UPGRADE_TAG, "whenDownloadResumed dlNetTypeOnlyWifi=" + onlyWifi);
                showNewVersionNotificationDownloading(newVersionInfo, onlyWifi);
            }
        } else {
            updateDownloadingNotification(newVersionInfo);
        }
    }

    /**
     * Builds the callback for silent and manual downloads. newVersionInfo is captured when the
     * callback is created. getManualDownloadCallBack caches its callback, so later manual
     * downloads still report against the first record; silent downloads get a new callback each
     * time.
     */
    private DownloadCallBackImpl createDownloadCallBack(final NewVersionInfo newVersionInfo, Object tag) {
        DownloadCallBackImpl downloadCallBack = new DownloadCallBackImpl() {

            // Only manual first attempts announce the download; silent downloads and verify
            // retries stay quiet.
            private boolean needShowDownloadingNoti(Object tag) {
                return tag == manualTag && !isRetrying();
            }

            // Code 3002 returns before any state changes, so mDownloading and the waiting-for-WiFi
            // flag keep their values. Every other code clears both before the switch.
            @Override
            public void onError(int errorCode) {
                AppLog.Logger.d(TAG, "DownloadCallBack onError = " + errorCode);
                // The download is not treated as stopped for this code.
                if (errorCode == 3002) {
                    return;
                }
                setDownloading(false);
                UpgradePrefs.setWaitingWifi(mContext, false);
                switch (errorCode) {
                    case 1001:
                        showCheckNetToast();
                        clearNotify(mNotifyId);
                        break;
                    case 1003:
                        KeyguardToast.show(mContext, R.string.insufficient_memory);
                        clearNotify(mNotifyId);
                        break;
                    // A verify failure keeps the notification and goes to the retry logic, which
                    // downloads again or gives up. The local tag shadows the method parameter but
                    // is read from the same callback.
                    case 3006:
                        Object tag = getTag();
                        onVerifyDownloadError(newVersionInfo, tag);
                        break;
                    default:
                        KeyguardToast.show(mContext, R.string.dialog_new_version_info_download_failed);
                        clearNotify(mNotifyId);
                        break;
                }
            }

            // Events with no record are ignored, because every branch below needs the version
            // number or the record.
            @Override
            public void onEvent(DownloadManager.EventType eventtype) {
                if (newVersionInfo == null) {
                    AppLog.Logger.d(TAG, "DownloadCallBackImpl onEvent newVersionInfo == null return");
                    return;
                }
                Object tag = getTag();
                AppLog.Logger.d(TAG, "mytest DownloadCallBack onEvent = " + eventtype);
                switch (eventtype) {
                    case DOWNLOADING:
                        if (needShowDownloadingNoti(tag)) {
                            KeyguardToast.show(mContext, R.string.dialog_new_version_info_button_downloading);
                            showNotification(R.string.notification_story_locker_title,
                                    R.string.notification_downloading, R.drawable.notification_icon_upgrade, 2,
                                    false, newVersionInfo, true);
                        }
                        setDownloading(true);
                        setOnlyWifi(tag == silentTag);
                        break;

                    // Stores the finished path in the database and on the record. A manual
                    // download is installed right away through the SDK installer. For other tags
                    // the pending-APK preference is set to empty and nothing is installed here.
                    case DOWNLOAD_COMPLETE:
                        UpgradePrefs.setWaitingWifi(mContext, false);
                        String versionPath = mDownloadManager.getDownloadPath();
                        saveVersionPath(newVersionInfo.getNewVersionNumber(), versionPath);
                        newVersionInfo.setLocalDirectory(versionPath);
                        AppLog.Logger.d(TAG, "mytest DownloadCallBack tag:" + (tag == manualTag));
                        AppLog.Logger.d(TAG, "apk, test 123 download completed");
                        // Manual tag only; silent completions are not installed at this point.
                        if (tag == manualTag) {
                            installUpdateApk(tag, newVersionInfo, true);
                        } else {
                            //静默更新，清空待安装apk的路径
                            UpgradePrefs.setPendingApkPath(mContext, "");
                        }
                        setDownloading(false);
                        resetRetryCount();
                        reportDownloadDone(tag);
                        break;
                    // Cancel and interrupt share this handling. Only manual downloads get the
                    // pause notification; type -1 gives it no click intent, and autoCancel true
                    // lets the user dismiss it.
                    case DOWNLOAD_CANCEL:
                    case DOWNLOAD_INTERRUPT:
                        setDownloading(false);
                        if (getTag() == manualTag) {
                            showNotification(R.string.notification_story_locker_title,
                                    R.string.notification_download_pause, R.drawable.notification_icon_upgrade,
                                    -1, true,
                                    newVersionInfo, false);
                        }
                        break;
                    case DOWNLOAD_PAUSED:
                        setDownloading(false);
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onDownloading(int arg0, int arg1) {

            }
        };
        // getTag inside the handlers returns this value, so each branch knows which flow started
        // the download.
        downloadCallBack.setTag(tag);
        return downloadCallBack;
    }

    /**
     * 将版本号对应的apk下载路径存入数据库
     */
    private void saveVersionPath(String verionNum, String path) {
        NewVersionDB.getInstance(mContext).updateLocalDirectory(verionNum, path);
    }

    /**
     * Carries the database record (null when the version is unknown), the SDK version info and the
     * tag from a worker thread to handleVersionInfoMessage through message 2001.
     */
    private static class PendingInstall {
        final NewVersionInfo newVersionInfo;
        final IVersionInfo versionInfo;
        final Object tag;

        public PendingInstall(final NewVersionInfo newVersionInfo, final IVersionInfo versionInfo, final Object tag) {
            this.newVersionInfo = newVersionInfo;
            this.versionInfo = versionInfo;
            this.tag = tag;
        }

        public IVersionInfo getVersionInfo() {
            return versionInfo;
        }

        public NewVersionInfo getNewVersionInfo() {
            return newVersionInfo;
        }

        public Object getTag2() {
            return tag;
        }
    }

    /**
     * Carries the record to download and the manner (301 any network, 302 WiFi only) from a worker
     * thread to handleDownloadManner through message 2002.
     */
    private static class PendingDownload {
        final NewVersionInfo newVersionInfo;
        final int downloadManner;

        public PendingDownload(final NewVersionInfo newVersionInfo, final int downloadManner) {
            this.newVersionInfo = newVersionInfo;
            this.downloadManner = downloadManner;
        }

        public int getDownloadManner() {
            return downloadManner;
        }

        public NewVersionInfo getNewVersionInfo() {
            return newVersionInfo;
        }
    }

    /**
     * Retexts the current notification with the WiFi-interrupt message and switches its click
     * type. Nothing happens when no notification is tracked.
     */
    private void updateNotificationOnlyWifiInterrupt(NewVersionInfo newVersionInfo, int notificationType) {
        AppLog.Logger.d(UPGRADE_TAG, "updateNotificationForApkDownloadingOnlyWifi");
        updateNotificationText(R.string.notification_content_only_wifi_interrupt, notificationType, newVersionInfo);
    }

    /**
     * Changes only the live notification and never builds one. The click intent is rebuilt with
     * the new type; with request code 1 and FLAG_UPDATE_CURRENT it matches the PendingIntent from
     * createNotification, so the pending broadcast always carries the latest type and version.
     */
    void updateNotificationText(int notificationTextResId, int notificationId, NewVersionInfo newVersionInfo) {
        if (mNotificationViews == null || mNotification == null) {
            return;
        }

        String contentText = mContext.getResources().getString(notificationTextResId);
        mNotificationViews.setTextViewText(R.id.new_version_notification_content,
                contentText);

        // Types 3, 10 and 9 hide the progress bar and types 2 and 8 show it. Any other type, such
        // as 11 from onDownloadInterrupted, leaves the bar as it is.
        if (notificationId == 3
                || notificationId == 10
                || notificationId == 9) {
            mNotificationViews.setViewVisibility(R.id.new_version_notification_progressbar, View.GONE);
        } else if (notificationId == 2
                || notificationId == 8) {
            mNotificationViews.setViewVisibility(R.id.new_version_notification_progressbar, View.VISIBLE);
        }

        Intent intent = new Intent("com.smart.system.keyguard.action.UPDATEMANAGER.NOTIFICATION");
        intent.putExtra("noti_click_type", notificationId);
        intent.setComponent(new ComponentName(mContext, UpdateNotifictionClickReceiver.class));

        if (newVersionInfo != null) {
            intent.putExtra("noti_version", newVersionInfo);

        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationViews.setOnClickPendingIntent(R.id.new_version_notification_layout_id, contentIntent);
        mNotification.contentView = mNotificationViews;
        mNotificationManager.notify(mNotifyId, mNotification);
    }

    /**
     * Type 8 keeps the progress bar visible while switching the text back to "downloading".
     */
    private void updateDownloadingNotification(NewVersionInfo newVersionInfo) {
        if (mNotification == null) {
            return;
        }

        updateNotificationText(R.string.notification_downloading,
                8, newVersionInfo);
    }

    /**
     * The path is set on the record at once on the calling thread; the database write runs on the
     * executor. Without a download manager there is no path to read, so the record is left
     * unchanged.
     */
    private void persistDownloadPath(NewVersionInfo newVersionInfo) {
        if (mDownloadManager == null) {
            return;
        }
        newVersionInfo.setLocalDirectory(mDownloadManager.getDownloadPath());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveInfoDownloadPath(newVersionInfo);
            }
        }, null);
    }

    /**
     * Writes the path already stored on the record; it does not ask the download manager again.
     */
    private void saveInfoDownloadPath(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            return;
        }
        String verionNum = newVersionInfo.getNewVersionNumber();
        String path = newVersionInfo.getLocalDirectory();
        NewVersionDB.getInstance(mContext).updateLocalDirectory(verionNum, path);
    }

    /**
     * The flag is cleared before the download starts, so the cancel event and the 5-second timer
     * together start at most one re-download.
     */
    private void redownloadIfPending() {
        if (mRedownloadPending) {
            mRedownloadPending = false;
            asyncDownloadApk(DOWNLOAD_MANNER_ALL);
        }
    }

    /**
     * Returns null until the SDK is initialised; after that it returns whatever the SDK holds from
     * its last check.
     */
    public IVersionInfo getAppVersionInfo() {
        if (mAppUpgrade == null) {
            return null;
        }
        return mAppUpgrade.getVersionInfo();
    }

    /**
     * One cached check callback per tag, reused by every later check with that tag.
     */
    private CheckCallBackImpl getSilentCheckCallBack() {
        if (mSilentCheckCallBack == null) {
            mSilentCheckCallBack = createCheckCallBack(silentTag);
        }
        return mSilentCheckCallBack;
    }

    private CheckCallBackImpl getManualCheckCallBack() {
        if (mManualCheckCallBack == null) {
            mManualCheckCallBack = createCheckCallBack(manualTag);
        }
        return mManualCheckCallBack;
    }

    private CheckCallBackImpl mSilentCheckCallBack = null;
    private CheckCallBackImpl mManualCheckCallBack = null;
    /**
     * Replaced on each silent download, so it always holds the callback of the most recent one.
     */
    private DownloadCallBackImpl mSilentDownloadCallBack = null;
    private DownloadCallBackImpl mManualDownloadCallBack = null;

    /**
     * Created for every silent download, so events are reported against the NewVersionInfo of
     * that download.
     */
    private DownloadCallBackImpl getSilentDownloadCallBack(NewVersionInfo newVersionInfo) {
        mSilentDownloadCallBack = createDownloadCallBack(newVersionInfo, silentTag);
        return mSilentDownloadCallBack;
    }

    /**
     * Built once and then reused, so the record given on later calls is ignored.
     */
    private DownloadCallBackImpl getManualDownloadCallBack(NewVersionInfo newVersionInfo) {
        if (mManualDownloadCallBack == null) {
            mManualDownloadCallBack = createDownloadCallBack(newVersionInfo, manualTag);
        }
        return mManualDownloadCallBack;
    }

    /**
     * Each install replaces mInstallCallBack. Success deletes the version's database rows and APK.
     * Failure runs installApkFailed, and code 4007 also shows the insufficient-memory toast.
     */
    private InstallCallBackImpl createInstallCallBack(Object tag, String versionName) {
        mInstallCallBack = new InstallCallBackImpl() {
            @Override
            public void onError(int errorCode) {
                AppLog.Logger.d(TAG, "mInstallCallBack errorCode:" + errorCode);
                // The version name is read back from the callback, which keeps the name given at
                // creation.
                installApkFailed(getInstallVersionName());
                if (errorCode == 4007) {
                    KeyguardToast.show(mContext, R.string.insufficient_memory);
                }
            }

            @Override
            public void onResult(boolean arg0) {
                AppLog.Logger.d(TAG, "InstallCallBack onResult = " + arg0);
                if (arg0) {
                    removeDbAndFileAsync(getInstallVersionName(), null);
                }
            }
        };
        mInstallCallBack.setInstallVersionName(versionName);
        return mInstallCallBack;
    }

    private InstallCallBackImpl mInstallCallBack = null;
    private SmartProgressDialog mProgressDialog = null;

    /**
     * Empties the whole NewVersionDB, then deletes the direct children of the download folder
     * without recursing; a child that cannot be deleted is only logged. Both callers run it off
     * the main thread.
     */
    private void clearDownloadDir() {
        NewVersionDB.getInstance(mContext).clearAll();
        File file = new File(mDownloadDir);
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File f : childFiles) {
                    AppLog.Logger.d(TAG, "hasNoNewVersion file.delete():" + f.delete());
                }
            }
        }
    }

    /**
     * Deletes each record by version code. A file is deleted only when the path is non-empty, does
     * not end with the separator and exists; a path ending in the separator names a folder.
     */
    public void removeVersionInfos(List<NewVersionInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (NewVersionInfo vs : list) {
            NewVersionDB.getInstance(mContext).deleteByVersionCode(vs.getNewVersionCode2());
            String filePath = vs.getLocalDirectory();
            AppLog.Logger.d(TAG, "filePath:" + filePath);
            if (!TextUtils.isEmpty(filePath) && !filePath.endsWith(File.separator)) {
                File file = new File(filePath);
                if (file.exists()) {
                    AppLog.Logger.d(TAG, "removeDBAndFileByNewVersionInfoList file.delete():" + file.delete());
                }
            }
        }
    }

    /**
     * A version name can match more than one row, and each match is removed with its file.
     */
    public void removeVersionByNum(String versionNum) {
        List<NewVersionInfo> list = NewVersionDB.getInstance(mContext).queryByVersionName(versionNum);
        if (list != null) {
            removeVersionInfos(list);
        }
    }

    /**
     * Runs on a new plain thread. The optional callback is posted to the main-looper handler after
     * deletion, so it runs on the main thread.
     */
    public void removeDbAndFileAsync(final String versionNum, final Runnable callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeVersionByNum(versionNum);
                if (callback != null) {
                    mHandler.post(callback);
                }
            }
        }).start();
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    /**
     * Verify-error retry. Example: the first 3006 finds mRetryCount 0, raises it to 1 and
     * downloads again; the second raises it to 2 and retries; the third finds 2 ≥ 2, resets it and
     * stops. Only a manual download then shows the failure notification.
     */
    private void onVerifyDownloadError(NewVersionInfo newVersionInfo, Object tag) {
        AppLog.Logger.d(TAG, "verifyDownloadApkError mDownloadApkRetryCount:" + mRetryCount);
        if (isRetryExceeded()) {
            resetRetryCount();
            if (tag == manualTag) {
                showNotification(R.string.notification_story_locker_title,
                        R.string.notification_retry_download_verify_error, R.drawable.notification_icon_upgrade,
                        -1, true,
                        newVersionInfo, false);
            }
            AppLog.Logger.d(TAG, "verifyDownloadApkError mDownloadApkRetryCount == DOWNLOAD_APK_RETRY_TOTAL_COUNT  retry download finish");
        } else {
            increaseRetryCount();
            downloadUpdateApk(newVersionInfo, tag);
        }
    }

    /**
     * Resets the retry count so a new download gets all its verify retries and the downloading
     * toast and notification again.
     */
    private void startDownloadUpdate(final NewVersionInfo newVersionInfo, Object tag) {
        resetRetryCount();
        downloadUpdateApk(newVersionInfo, tag);
    }

    private void downloadApkWhenWifi() {
        asyncDownloadApk(DOWNLOAD_MANNER_ONLY_WIFI);
    }

    /**
     * Shared by silent and manual downloads. Each call replaces mDownloadManager and reports a
     * start event for the tag.
     */
    private void downloadUpdateApk(NewVersionInfo newVersionInfo, Object tag) {
        if (newVersionInfo == null) {
            AppLog.Logger.d(TAG, "downloadUpdateApk newVersionInfo == null return");
            return;
        }
        String mNewVersionNum = newVersionInfo.getNewVersionNumber();
        DownloadManager.Request request = new DownloadManager.Request();
        // Saves the bare folder as the record's local directory before the download starts.
        // DOWNLOAD_COMPLETE replaces it with the full file path.
        saveVersionPath(mNewVersionNum, mDownloadDir);
        AppLog.Logger.d(TAG, "downloadUpdateApk mNewVersionNum:" + mNewVersionNum);
        request.setLocalDirectory(mDownloadDir);
        request.setCallBack(tag == silentTag
                ? getSilentDownloadCallBack(newVersionInfo)
                : getManualDownloadCallBack(newVersionInfo)
        );

        request.setDeleFileOnVerifyError(true);

        // 模式为2时仅在WiFi下下载
        if (tag instanceof DownloadMode) {
            // Example: silentTag always gives 2, so net type 1 is set; manualTag after the
            // mobile-data button gives 1, so no net type is set. Tags that are not DownloadMode
            // set nothing here either.
            DownloadMode mode = (DownloadMode) tag;
            if (2 == mode.getMode()) {
                request.setNetType(1);
            }
        }
        // The returned handle becomes the one that pause, restart and cancel act on.
        mDownloadManager = mAppUpgrade.downloadApk(request);
        reportDownloadStart(tag);
    }

    /**
     * Posts to the main-looper handler when called off the main thread; on the main thread it runs
     * inline.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Builds the same fixed request as makeCheckRequestForClickLink but reuses the cached callback
     * for the tag. Any tag other than silentTag gets the manual callback.
     */
    private void checkNewVersionOnMainThread(final Object tag) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CheckManager.Request request = new CheckManager.Request();
                // 不使用增量更新
                request.setIncUpgrade(false);
                request.setChannel("AMIGO_RA");
                request.setIgnore(Boolean.TRUE);
                request.setCallBack(tag == silentTag ? getSilentCheckCallBack() : getManualCheckCallBack());
                checkNewVersion(request);
            }
        });
    }

    /**
     * Below Android N, the older layout has a time view, hidden while the progress bar is shown;
     * from N on, a different layout shows the title string in its app-name view instead.
     */
    private RemoteViews createNotificationViews(boolean progressVisibility) {
        RemoteViews views;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            views = new
                    RemoteViews(mContext.getPackageName(), R.layout.lwsv_new_version_notification_layout);
            views.setLong(R.id.new_version_notification_time, "setTime", System.currentTimeMillis());
            // The argument is reversed on purpose: a visible progress bar hides the time, and no
            // bar shows it.
            int visibility = progressVisibility ? View.GONE : View.VISIBLE;
            views.setViewVisibility(R.id.new_version_notification_time, visibility);
        } else {
            views = new RemoteViews(mContext.getPackageName(), R.layout.lwsv_new_version_notification_layout_for_android_n);
            views.setTextViewText(R.id.new_version_appname_and_time,
                    mContext.getResources().getString(R.string.notification_story_locker_title));
        }
        return views;
    }

    private void showNotification(int title, int content, int icon, int dialogType, boolean autoCancel, NewVersionInfo newVersionInfo, boolean progressVisibility) {
        String titleText = mContext.getResources().getString(title);
        createNotification(titleText, content, icon, dialogType,
                autoCancel, newVersionInfo, progressVisibility);
    }

    /**
     * Type -1 gives no click intent, and autoCancel true lets the user dismiss it.
     */
    public void showInstalledNotification() {
        showNotification(R.string.notification_story_locker_title,
                R.string.notification_installed, R.drawable.notification_icon_upgrade,
                -1, true, null, false);
    }

    private void showInstallingNotification(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            AppLog.Logger.d(TAG, "showSLApkInstallingNoti newVersionInfo == null return");
            return;
        }
        showNotification(R.string.notification_story_locker_title,
                R.string.notification_installing, R.drawable.notification_icon_upgrade,
                -1, false, newVersionInfo,
                false);
    }

    /**
     * Type 8 marks a WiFi-only download and 2 any network; both show the progress bar and attach
     * the click intent to the layout.
     */
    private void showNewVersionNotificationDownloading(final NewVersionInfo newVersionInfo,
                                                       boolean onlyWifi) {
        int dialogType = onlyWifi ? 8 : 2;
        showNotification(R.string.notification_story_locker_title,
                R.string.notification_downloading, R.drawable.notification_icon_upgrade, dialogType,
                false, newVersionInfo, true);
    }

    /**
     * Type 7 with autoCancel false gives an ongoing, clickable notification that stays until
     * replaced or cancelled.
     */
    private void showWaitWifiNotification() {
        showNotification(R.string.notification_title_wait_wifi_to_download,
                R.string.notification_content_wait_wifi_to_download, R.drawable.notification_icon_upgrade,
                7, false, null, false);
    }

    /**
     * Each call first cancels the current notification, then builds a new one and stores it with
     * its views in the tracked fields, so later updateNotificationText calls edit this one.
     */
    private void createNotification(String title, int content, int icon, int notificationType,
                            boolean autoCancel, NewVersionInfo newVersionInfo,
                            boolean progressVisibility) {
        clearNotify(mNotifyId);
        Notification.Builder builder = new Notification.Builder(mContext);
        PendingIntent contentIntent = null;
        // Type -1 leaves contentIntent null, so the notification has no click action.
        if (notificationType != -1) {
            Intent intent = new Intent("com.smart.system.keyguard.action.UPDATEMANAGER.NOTIFICATION");
            intent.putExtra("noti_click_type", notificationType);
            intent.setComponent(new ComponentName(mContext, UpdateNotifictionClickReceiver.class));
            if (newVersionInfo != null) {
                intent.putExtra("noti_version", newVersionInfo);
            }
            contentIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mNotificationViews = createNotificationViews(progressVisibility);
        int progressBarVisibility = progressVisibility ? View.VISIBLE : View.GONE;

        mNotificationViews.setViewVisibility(R.id.new_version_notification_progressbar, progressBarVisibility);
        // Types 2, 3, 7, 8 and 9 attach the intent to the layout view. Because the builder's
        // setContentIntent below also runs for every type, the whole notification carries the same
        // intent as well.
        if (notificationType != -1) {
            if (notificationType == 2
                    || notificationType == 3
                    || notificationType == 7
                    || notificationType == 8
                    || notificationType == 9) {
                mNotificationViews.setOnClickPendingIntent(R.id.new_version_notification_layout_id, contentIntent);
            } else {
                builder.setContentIntent(contentIntent);
            }
        }
        mNotificationViews.setTextViewText(R.id.new_version_notification_title, title);
        String text = mContext.getResources().getString(content);
        mNotificationViews.setTextViewText(R.id.new_version_notification_content, text);
        // Before Android N the layout shows the icon as a bitmap, so the resource must be a
        // BitmapDrawable or the cast throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Bitmap bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(icon)).getBitmap();
            mNotificationViews.setImageViewBitmap(R.id.new_version_notification_image, bitmap);
        }
        builder.setTicker(title)
                .setSmallIcon(R.drawable.amigologo)
                .setWhen(System.currentTimeMillis())
                .setContent(mNotificationViews)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);
        NotificationStyler.apply(builder);
        mNotification = builder.build();
        // This replaces every flag the builder set, including the auto-cancel from
        // setAutoCancel(true). With autoCancel false the notification becomes ongoing and cannot
        // be swiped away.
        mNotification.flags = autoCancel ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_ONGOING_EVENT;
        AppLog.Logger.d(TAG, "mytest createNotification mNotifyId:" + mNotifyId);
        mNotificationManager.notify(mNotifyId, mNotification);
    }

    /**
     * Cancels only the system notification; mNotification stays set, so updateNotificationText can
     * still re-post it under the same id.
     */
    public void clearNotify(int notifyId) {
        AppLog.Logger.d(TAG, "clearNotify notifyId：" + notifyId);
        mNotificationManager.cancel(notifyId);
    }

    /**
     * Also closes the download-confirmation dialog kept under KEY_APK_DOWNLOAD_CONFIRM, whether or
     * not the progress dialog was showing.
     */
    private void dismissCheckingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        KeyguardDialog.dismissDialog(mContext, "KEY_APK_DOWNLOAD_CONFIRM");
    }

    /**
     * True only while a silent download is running, as set from the tag in the DOWNLOADING
     * handlers.
     */
    public boolean isOnlyWifi() {
        return mOnlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.mOnlyWifi = onlyWifi;
    }

    /**
     * 设置正在下载的标志位
     *
     * @param state
     */
    private void setDownloading(boolean state) {
        mDownloading = state;
    }

    private void resetRetryCount() {
        mRetryCount = 0;
    }

    private void increaseRetryCount() {
        mRetryCount++;
    }

    private boolean isWaitingWifi() {
        return UpgradePrefs.isWaitingWifi(mContext);
    }

    /**
     * Same test as the early return in checkNewVersionByAutoImpl. A day with no stored check date
     * counts as not checked.
     */
    private boolean isCheckedToday() {
        return DateUtils.currentDate().equals(UpgradePrefs.getCheckDate(mContext));
    }

    /**
     * isSilentMode picks the tag the positive action passes on, and needDownload picks between
     * starting a download and installing the local APK without the SDK installer. The negative
     * button only closes the dialog.
     */
    public void showNewVersionDialog(NewVersionInfo newVersionInfo, boolean isSilentMode, boolean
            needDownload) {
        if (newVersionInfo == null) {
            AppLog.Logger.d(TAG, "showNewVersionDialog newVersionInfo == null return");
            return;
        }
        String positiveText = mContext.getString(needDownload
                ? R.string.dialog_new_version_info_button_to_download
                : R.string.dialog_new_version_info_button_to_install);
        new NewVersionDialog(newVersionInfo, isSilentMode, needDownload)
                .setTitle2(mContext.getString(R.string.dialog_new_version_info_title))
                .setNegative(mContext.getString(R.string.dialog_new_version_info_button_after), null)
                .setPositive(positiveText, new Runnable() {
                    @Override
                    public void run() {
                        Object tag;
                        if (isSilentMode) {
                            tag = silentTag;
                        } else {
                            tag = manualTag;
                        }

                        if (needDownload) {
                            startDownloadUpdate(newVersionInfo, tag);
                        } else {
                            installUpdateApk(tag, newVersionInfo, false);
                        }
                    }
                }).show(mContext);
        // A screen-off broadcast closes this dialog through dismissDialogs; the receiver then
        // unregisters itself.
        registerScreenOffReceiver();
    }

    /**
     * Asks how to download when not on WiFi. The file size is shown in MiB; for example 15728640
     * bytes / (1024 × 1024) = 15.0.
     */
    public void showDownloadUnWlanDialog(final NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            AppLog.Logger.d(TAG, "showNewVersionDialog newVersionInfo == null return");
            return;
        }

        float fileSize = newVersionInfo.getFileSize() / (1024f * 1024f);

        final Runnable mRunnableClickBT1 = new Runnable() {

            @Override
            public void run() {
                // WiFi is tested again when the button is pressed. If it is still missing, the
                // waiting-for-WiFi flag and notification are set, and downloadApkWhenWifiChanged
                // later starts the download.
                if (NetWorkUtils.isWifi(mContext)) {
                    startDownloadUpdate(newVersionInfo, manualTag);
                } else {
                    KeyguardToast.simpleShow(mContext, R.string.wallpaper_apk_wlan_wait);
                    UpgradePrefs.setWaitingWifi(mContext, true);
                    showWaitWifiNotification();
                }
            }
        };

        final Runnable mRunnableClickBT2 = new Runnable() {

            @Override
            public void run() {
                // Switches the shared manualTag to mode 1 so downloadUpdateApk sets no network
                // limit. The change stays for later manual downloads.
                DownloadMode mode = (DownloadMode) manualTag;
                mode.setMode(1);
                startDownloadUpdate(newVersionInfo, mode);
            }
        };

        String title = mContext.getString(R.string.wallpaper_apk_version_update);
        String text = mContext.getString(R.string.wallpaper_apk_update_version, newVersionInfo.getNewVersionNumber(), fileSize);
        new DownloadUnWlanDialog(mContext)
                .setTitle2(title)
                .setText(text)
                .setNegativeAction(mRunnableClickBT1)
                .setPositiveAction(mRunnableClickBT2)
                .setType(300)
                .show(mContext);
        registerScreenOffReceiver();
    }

    public void dismissDialogs(Context context) {
        StatementDialog.showStatement(context);
        PermissionDialog.dismissPermissionDialog(context);
        dismissCheckingDialog();
        NewVersionDialog.dismissNewVersionDialog(context);
        DownloadUnWlanDialog.dismissDownloadUnWlanDialog(context);
    }

    /**
     * The keyguard dialog window type lets it show over the lock screen. The screen-off receiver
     * closes it along with the other dialogs.
     */
    private void showCheckingProgressDialog() {
        mProgressDialog = new SmartProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.dialog_new_version_checking));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
        mProgressDialog.show();
        registerScreenOffReceiver();
    }

    /**
     * Any earlier receiver is unregistered first, so at most one is active. The new one acts on
     * the first screen-off only: it closes all dialogs, then unregisters itself.
     */
    private void registerScreenOffReceiver() {
        if (mScreenOffReceiver != null) {
            unregisterScreenOffReceiver();
        }
        mScreenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissDialogs(context);
                unregisterScreenOffReceiver();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mScreenOffReceiver, intentFilter);
    }

    /**
     * Errors from unregistering, such as a receiver that is not registered, are logged. The field
     * is set to null in every case.
     */
    private void unregisterScreenOffReceiver() {
        try {
            mContext.unregisterReceiver(mScreenOffReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unRegisterScreenTurnedBroadcastReceiver e:" + e.toString());
            e.printStackTrace();
        } finally {
            mScreenOffReceiver = null;
        }
    }

    private CheckCallBackImpl mClickCheckCallBack = null;

    /**
     * Each click-link check gets a new callback, which replaces mClickCheckCallBack.
     */
    private CheckManager.Request makeCheckRequestForClickLink() {
        CheckManager.Request request = new CheckManager.Request();
        // 不使用增量更新
        request.setIncUpgrade(false);
        request.setChannel("AMIGO_RA");
        request.setIgnore(Boolean.TRUE);
        request.setCallBack(createClickCheckCallBack());
        return request;
    }

    /**
     * Errors on silent checks are ignored without any UI. For other tags the notification and
     * checking dialog are removed; codes 1001 and 2001 show a toast, and any other code shows
     * nothing more.
     */
    private CheckCallBackImpl createCheckCallBack(Object tag) {
        CheckCallBackImpl checkCallBackImpl = new CheckCallBackImpl() {
            @Override
            public void onError(int errorCode) {
                AppLog.Logger.d(TAG, "mytest CheckCallBack onError = " + errorCode);
                Object tag = getTag();
                if (tag == silentTag) {
                    return;
                }
                clearNotify(mNotifyId);
                dismissCheckingDialog();
                switch (errorCode) {
                    case 1001:
                        showCheckNetToast();
                        break;
                    case 2001:
                        // 正在检查时提示
                        KeyguardToast.show(mContext, R.string.dialog_new_version_info_error_checking_running);
                        break;
                    default:

                }
            }

            // onResult may arrive off the main thread. A new thread first clears stored versions
            // and files when no update exists, then posts the UI part to the main looper, where
            // the date is saved and the result routed by tag.
            @Override
            public void onResult(final boolean result) {
                AppLog.Logger.d(TAG, "mytest onResult CheckCallBack haveVersion:" + result);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        saveCheckDate();
                        dismissCheckingDialog();
                        mVersionInfo = mAppUpgrade.getVersionInfo();
                        Object tag = getTag();
                        if (tag == silentTag) {
                            onAutoCheckResult(result, mVersionInfo);
                        } else if (tag == manualTag) {
                            clearNotify(mNotifyId);
                            onClickCheckResult(result, mVersionInfo);
                        }
                        KeyguardStateManager.getInstance(mContext).refresh();
                    }
                };
                // clearDownloadDir runs before the post, so when result is false the database is
                // already empty by the time the tag-specific handler runs.
                new Thread(new Runnable() {
                             @Override
                             public void run() {
                                 if (!result) {
                                     clearDownloadDir();
                                 }
                                 mHandler.post(runnable);
                             }
                         }
                ).start();
            }
        };
        checkCallBackImpl.setTag(tag);
        return checkCallBackImpl;
    }

    /**
     * A new unknown version is inserted and downloaded silently if WifiPrefs allows it. A known
     * version with flag 1 is downloaded only when its local APK is not valid; any other flag value
     * means the version is skipped.
     */
    public void onAutoCheckResult(boolean result, IVersionInfo mVersionInfo) {
        if (result && mVersionInfo != null) {
            String versionName = mVersionInfo.getNewVersion().getNewVersionNum();
            NewVersionInfo saveNewVersionInfo = NewVersionDB.getInstance(mContext).findByVersionName(versionName);
            if (saveNewVersionInfo == null) {
                NewVersionInfo newVersionInfo = new NewVersionInfo(mVersionInfo.getNewVersion().getNewVersionNum(),
                        mVersionInfo.getNewVersion().getDownloadFileSize(), mVersionInfo.getNewVersion().getReleaseNote(), "", 1, mVersionInfo.getNewVersion().getNewVersionCode());
                NewVersionDB.getInstance(mContext).insertIfNotExist(newVersionInfo);
                downloadIfNoLocalApk(newVersionInfo);
            } else {
                updateInfoFromVersion(mVersionInfo, saveNewVersionInfo);
                // A stored flag other than 1 stops automatic downloads of this version even when
                // no valid APK exists.
                if (saveNewVersionInfo.getNotificationNeedShow() == 1) {
                    if (!NewVersionDB.getInstance(mContext).isLocalApkValid(saveNewVersionInfo)) {
                        downloadIfNoLocalApk(saveNewVersionInfo);
                    }
                } else {
                    AppLog.Logger.d(TAG, "onResult CheckCallBack checkByAutoOnResult\uff1athis version " + versionName + " ignore");
                }
            }
        }
    }

    private void updateInfoFromVersion(IVersionInfo mVersionInfo, NewVersionInfo saveNewVersionInfo) {
        saveNewVersionInfo.setFileSize(mVersionInfo.getNewVersion().getDownloadFileSize());
        saveNewVersionInfo.setReleaseNote(mVersionInfo.getNewVersion().getReleaseNote());
        NewVersionDB.getInstance(mContext).updateInfo(saveNewVersionInfo);
    }

    /**
     * WifiPrefs.isAllowed with 32 gates the silent download; when it returns false, only a log
     * entry is written.
     */
    public void downloadIfNoLocalApk(NewVersionInfo newVersionInfo) {
        if (WifiPrefs.isAllowed(mContext, 32)) {
            startDownloadUpdate(newVersionInfo, silentTag);
        } else {
            AppLog.Logger.d(TAG, "checkByAutoOnResultHasNotLocalApk abort, because of no wifi.");
        }
    }

    /**
     * Errors go straight to UpgradeNotifier. A result saves the check date, then onCheckResult
     * runs with the SDK's current version info on the callback's thread, which it leaves for
     * executor work.
     */
    private CheckCallBackImpl createClickCheckCallBack() {
        mClickCheckCallBack = new CheckCallBackImpl() {

            @Override
            public void onError(int errorcode) {
                AppLog.Logger.d(UPGRADE_TAG, "CheckCallBack onError errorCode " + errorcode);
                UpgradeNotifier.onCheckError(mContext, errorcode);
            }

            @Override
            public void onResult(boolean result) {
                AppLog.Logger.d(UPGRADE_TAG, "CheckCallBack onResult hasNewVersion " + result);
                saveCheckDate();
                IVersionInfo info = getAppVersionInfo();
                onCheckResult(result, info, clickLinkTag);
            }
        };
        mClickCheckCallBack.setTag(clickLinkTag);
        return mClickCheckCallBack;
    }

    /**
     * Mode 2 is stored on clickLinkTag for WiFi-only downloads and 1 otherwise. Net type 1 is set
     * only for WiFi-only downloads, and a file that fails verification is deleted.
     */
    private DownloadManager.Request makeDownloadRequestForClickLink(NewVersionInfo newVersionInfo, boolean onlyWifi) {
        AppLog.Logger.d(UPGRADE_TAG, "makeDownloadRequestForClickLink onlyWifi " + onlyWifi);
        DownloadManager.Request request = new DownloadManager.Request();
        request.setLocalDirectory(mDownloadDir);

        // 下载校验错误，删除已下载文件
        request.setDeleFileOnVerifyError(true);
        request.setCallBack(createClickDownloadCallBack(newVersionInfo, onlyWifi ? 2 : 1));
        if (onlyWifi) {
            request.setNetType(1);
        }
        return request;
    }

    /**
     * Code 3002 is ignored without changing state. 3006 goes to verify retry, 1001 and 1002 to the
     * network-error handler, 1003 to the no-room handler, and every other code to onDownloadError.
     * Events are forwarded to the on-download handlers with the tag.
     */
    private DownloadCallBackImpl createClickDownloadCallBack(final NewVersionInfo newVersionInfo, int mode) {
        mClickDownloadCallBack = new DownloadCallBackImpl() {
            @Override
            public void onError(int errorCode) {
                AppLog.Logger.d(UPGRADE_TAG, "DownloadCallBack onError errorCode=" + errorCode);
                if (errorCode == 3002) {
                    return;
                }
                setDownloading(false);
                UpgradePrefs.setWaitingWifi(mContext, false);
                switch (errorCode) {
                    case 3006:
                        Object tag = getTag();
                        onVerifyDownloadError(newVersionInfo, tag);
                        break;
                    case 1001:
                        onDownloadErrorCode(1001);
                        break;
                    case 1002:
                        onDownloadErrorCode(1002);
                        break;
                    case 1003:
                        onDownloadFailedCleanup();
                        break;
                    default:
                        onDownloadError(errorCode);
                        break;
                }
            }

            @Override
            public void onEvent(DownloadManager.EventType eventtype) {
                AppLog.Logger.d(UPGRADE_TAG, "ClickLink DownloadCallback onEvent " + eventtype);
                switch (eventtype) {
                    case DOWNLOADING:
                        onDownloadingResumed(newVersionInfo, getTag());
                        break;
                    case DOWNLOAD_COMPLETE:
                        AppLog.Logger.d(UPGRADE_TAG, "DownloadCallBack onEvent DOWNLOAD_COMPLETE");
                        onDownloadComplete(newVersionInfo, getTag());
                        HKAgent.onCommonEvent(mContext, 2050011);
                        break;
                    case DOWNLOAD_CANCEL:
                        onDownloadCanceled(newVersionInfo);
                        break;
                    case DOWNLOAD_PAUSED:
                        onDownloadPaused(newVersionInfo, getTag());
                        break;
                    case DOWNLOAD_INTERRUPT:
                        onDownloadInterrupted(newVersionInfo, getTag());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDownloading(int arg0, int arg1) {

            }
        };
        // clickLinkTag is static, so the mode of the latest click-link request applies to every
        // click-link callback still running.
        Object tag = clickLinkTag;
        if (tag instanceof DownloadMode) {
            DownloadMode mode1 = (DownloadMode) tag;
            mode1.setMode(mode);
        }
        mClickDownloadCallBack.setTag(tag);
        return mClickDownloadCallBack;
    }

    /**
     * Example: 302 off WiFi sets the waiting-for-WiFi flag instead of downloading. Any other case
     * returns while a download is running, and otherwise looks up and downloads the stored version
     * with 301, any network, even when 302 was requested on WiFi.
     */
    public void downloadApkByManner(int downloadManner) {
        AppLog.Logger.d(UPGRADE_TAG, "downloadApkForClickLink " + "downloadManner" + "=" + downloadManner);
        if (downloadManner == DOWNLOAD_MANNER_ONLY_WIFI
                && !NetWorkUtils.isWifi(mContext)) {
            AppLog.Logger.d(UPGRADE_TAG, "downloadApkForClickLink wait for wifi");
            waitForWifiToDownload();
        } else {
            if (mDownloading) {
                AppLog.Logger.d(UPGRADE_TAG, "downloadApkForClickLink downloading...");
                return;
            } else {
                AppLog.Logger.d(UPGRADE_TAG, "downloadApkForClickLink download immediately");
            }
            asyncDownloadApk(DOWNLOAD_MANNER_ALL);
        }
    }

    /**
     * Only records intent: the flag makes downloadApkWhenWifiChanged start the download once WiFi
     * connects.
     */
    private void waitForWifiToDownload() {
        AppLog.Logger.d(UPGRADE_TAG, "waitForWifiToDownloadApk");
        UpgradePrefs.setWaitingWifi(mContext, true);
        showWaitWifiNotification();
    }

    /**
     * The existing notification is cancelled first so the next DOWNLOADING event builds a new one
     * for this request.
     */
    private void downloadApkForClickLink(NewVersionInfo newVersionInfo, boolean onlyWifi) {
        if (newVersionInfo == null) {
            AppLog.Logger.d(UPGRADE_TAG, "downloadApkForClickLink terminate, null NewVersionInfo");
            return;
        }
        cancelNotification();
        DownloadManager.Request request = makeDownloadRequestForClickLink(newVersionInfo, onlyWifi);
        mDownloadManager = mAppUpgrade.downloadApk(request);
        HKAgent.onCommonEvent(mContext, 2050010);
    }

    /**
     * Retry limit used by onVerifyDownloadError; a count of 2 stops further retries.
     */
    private boolean isRetryExceeded() {
        return mRetryCount >= 2;
    }

    /**
     * Any verify retry in progress keeps the downloading toast and notification from showing
     * again.
     */
    private boolean isRetrying() {
        return mRetryCount > 0;
    }

    /**
     * The status bar is collapsed first, then the toast is shown.
     */
    private void showWaitWifiNoNetwork() {
        SystemUtils.collapseStatusBar(mContext);
        KeyguardToast.show(mContext, R.string.notification_click_wait_wifi_no_network);
    }

    /**
     * Unlike needShowDownloadingNoti, this allows every tag except silentTag, including
     * clickLinkTag.
     */
    private boolean needShowDownloadingNotiForClickLink(Object tag) {
        return tag != silentTag && !isRetrying();
    }

    /**
     * Tags that are not DownloadMode count as WiFi only, because getTagMode falls back to 2.
     */
    private boolean isTagWifiOnly(Object tag) {
        return getTagMode(tag) == 2;
    }

    private int getTagMode(Object tag) {
        if (tag instanceof DownloadMode) {
            DownloadMode mode = (DownloadMode) tag;
            return mode.getMode();
        }
        return 2;
    }

    /**
     * Implemented only by the three static tags; mode 2 means WiFi only and 1 any network.
     */
    private interface DownloadMode {
        void setMode(int value);

        int getMode();
    }

    private DownloadCallBackImpl mClickDownloadCallBack = null;
    /**
     * Set by interruptDownloadForWifi and cleared by redownloadIfPending; volatile because the
     * cancel event may arrive off the main thread.
     */
    private volatile boolean mRedownloadPending = false;

    IDownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    /**
     * A valid local APK is installed straight away. Otherwise the stored record, or a temporary
     * one built from the SDK info, is downloaded WiFi-only when on WiFi, sent for confirmation on
     * mobile data, and dropped with a log entry when neither network is present.
     */
    private void onVersionCheckDoneClickLink(NewVersionInfo newVersionInfo, IVersionInfo mIVersionInfo, Object tag) {
        // 本地已有有效的apk时直接安装，否则根据网络情况下载
        boolean hasApkInLocal = newVersionInfo != null &&
                NewVersionDB.getInstance(mContext).isLocalApkValid(newVersionInfo);
        AppLog.Logger.d(UPGRADE_TAG, "onVersionCheckDoneClickLink hasApkInLocal " + hasApkInLocal);
        if (hasApkInLocal) {
            UpgradeNotifier.onInstallLocalApk(mContext);
            installLocalApk(tag, newVersionInfo);
        } else {
            // A null record means the version was not yet in the database; updateVersionInfoDb is
            // inserting it at the same time on the executor.
            NewVersionInfo newVersionInfoTemp = newVersionInfo != null ? newVersionInfo : NewVersionInfo.fromVersionInfo(mIVersionInfo, "",
                    1);

            if (NetWorkUtils.isWifi(mContext)) {
                AppLog.Logger.d(UPGRADE_TAG, "onVersionCheckDoneClickLink download directly");
                downloadApkForClickLink(newVersionInfoTemp, true);
            } else if (NetWorkUtils.isMobileDataNetwork(mContext)) {
                AppLog.Logger.d(UPGRADE_TAG, "onVersionCheckDoneClickLink download need confirmation");
                UpgradeNotifier.onMobileDataConfirm(mContext, newVersionInfoTemp);
            } else {
                AppLog.Logger.d(UPGRADE_TAG, "onVersionCheckDoneClickLink download network unavailable");
            }
        }
    }

    /**
     * A found record is installed under clickLinkTag. A null result reports error 203, and any
     * other non-null object is ignored.
     */
    private void handleCachedVersionInfo(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof NewVersionInfo) {
            NewVersionInfo newVersionInfoLocal = (NewVersionInfo) obj;
            UpgradeNotifier.onInstallLocalApk(mContext);
            installLocalApk(clickLinkTag, newVersionInfoLocal);
        } else {
            if (obj != null) {
                return;
            }
            UpgradeNotifier.reportError(mContext, 203);
        }
    }

    /**
     * Messages without a PendingInstall are ignored. Otherwise the database refresh is queued on
     * the executor, and the download or install decision runs right away without waiting for it.
     */
    private void handleVersionInfoMessage(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof PendingInstall) {
            PendingInstall mPendingInstall = (PendingInstall) obj;
            NewVersionInfo info = mPendingInstall.getNewVersionInfo();
            IVersionInfo info1 = mPendingInstall.getVersionInfo();
            Object tag = mPendingInstall.getTag2();
            updateVersionInfoDb(info, info1);
            onVersionCheckDoneClickLink(info, info1, tag);
        }
    }

    /**
     * No update: notify, then clear stored versions and files and refresh the keyguard state on
     * the executor. A null version info stops here. Otherwise the database lookup runs on the
     * executor and its PendingInstall comes back as message 2001.
     */
    private void onCheckResult(final boolean hasNewVersion, final IVersionInfo mIVersionInfo, final Object tag) {
        if (!hasNewVersion) {
            UpgradeNotifier.onNoNewVersion(mContext);
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    clearDownloadDir();
                    KeyguardStateManager.getInstance(mContext).refresh();
                }
            }, null);
            return;
        }

        if (mIVersionInfo == null) {
            return;
        }

        // Obtained on the calling thread and filled by TaskExecutor with the Callable's result
        // before it reaches handleVersionInfoMessage.
        Message msg = mHandler.obtainMessage(MSG_FROM_VERSION_INFO);
        TaskExecutor.submit(new Callable<PendingInstall>() {

            @Override
            public PendingInstall call() throws Exception {
                NewVersionInfo newVersionInfo =
                        NewVersionDB.getInstance(mContext).findByVersionName(mIVersionInfo.getNewVersion().getNewVersionNum());
                return new PendingInstall(newVersionInfo, mIVersionInfo, tag);
            }
        }, msg);
    }

    /**
     * The worker returns null when no current upgrade record exists or its local APK is already
     * valid; handleDownloadManner then only logs.
     */
    private void asyncDownloadApk(final int downloadManner) {
        Message msg = mHandler.obtainMessage(MSG_FROM_DOWNLOAD_MANNER);
        TaskExecutor.submit(new Callable<PendingDownload>() {

                    @Override
                    public PendingDownload call() throws Exception {
                        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(mContext).findCurrentLocalUpgrade();
                        if (newVersionInfo != null) {
                            boolean needDownload = !NewVersionDB.getInstance(mContext).isLocalApkValid(newVersionInfo);
                            AppLog.Logger.d(UPGRADE_TAG, "asyncDownloadApkWithManner need download? " + needDownload);
                            if (needDownload) {
                                return new PendingDownload(newVersionInfo, downloadManner);
                            }
                        }
                        return null;
                    }
                }, msg);
    }

    /**
     * Message 2002 handler: 302 becomes a WiFi-only click-link download, and any other manner
     * downloads on any network.
     */
    private void handleDownloadManner(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof PendingDownload) {
            PendingDownload pendingDownload = (PendingDownload) obj;
            boolean onlyWifi = pendingDownload.getDownloadManner() == DOWNLOAD_MANNER_ONLY_WIFI;
            downloadApkForClickLink(pendingDownload.getNewVersionInfo(), onlyWifi);
        } else {
            AppLog.Logger.d(UPGRADE_TAG, "handleFindVersionInfoForDownloadManner no download info");
        }
    }

    /**
     * 2000 and 3000 are written as literals in the handler.
     */
    private static final int MSG_FROM_VERSION_INFO = 2001;
    private static final int MSG_FROM_DOWNLOAD_MANNER = 2002;

    /**
     * Known versions get their size and release note refreshed from the SDK; unknown ones are
     * inserted with an empty path and flag 1. The keyguard state refreshes in both cases.
     */
    private void updateVersionInfoDb(NewVersionInfo newVersionInfo, final IVersionInfo mIVersionInfo) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (newVersionInfo != null) {
                    AppLog.Logger.d(UPGRADE_TAG, "updateNewVersionInfoDbAsyncly UPDATE");
                    newVersionInfo.setFileSize(mIVersionInfo.getNewVersion().getDownloadFileSize());
                    newVersionInfo.setReleaseNote(mIVersionInfo.getNewVersion().getReleaseNote());
                    NewVersionDB.getInstance(mContext)
                            .updateInfo(newVersionInfo);
                } else {
                    AppLog.Logger.d(UPGRADE_TAG, "updateNewVersionInfoDbAsyncly INSERT");
                    NewVersionInfo newInfo = NewVersionInfo.fromVersionInfo(mIVersionInfo, "",
                            1);
                    NewVersionDB.getInstance(mContext)
                            .insertIfNotExist(newInfo);
                }
                KeyguardStateManager.getInstance(mContext).refresh();
            }
        }, null);
    }

    private void showCheckNetToast() {
        KeyguardToast.simpleShow(mContext, R.string.haokan_tip_check_net);
    }

    /**
     * Manual downloads report one event id and all other tags the other; click-link downloads
     * report their own ids in downloadApkForClickLink and the completion handler.
     */
    private void reportDownloadStart(Object tag) {
        int eventId = tag == manualTag ? 2050008 : 2050006;
        HKAgent.onCommonEvent(mContext, eventId);
    }

    private void reportDownloadDone(Object tag) {
        int eventId = tag == manualTag ? 2050009 : 2050007;
        HKAgent.onCommonEvent(mContext, eventId);
    }

    /**
     * Bound to the main looper, so every message and posted Runnable runs on the main thread,
     * whichever thread built the manager.
     */
    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2000:
                        handleCachedVersionInfo(msg);
                        break;
                    case MSG_FROM_VERSION_INFO:
                        handleVersionInfoMessage(msg);
                        break;
                    case MSG_FROM_DOWNLOAD_MANNER:
                        handleDownloadManner(msg);
                        break;
                    // Builds the SDK on the main thread, then sets the ready flag under sInitLock
                    // and wakes the constructor blocked in initAppUpgradeIfNeeded.
                    case 3000:
                        // 在主线程初始化后唤醒等待的线程
                        initAppUpgrade(mContext);
                        try {
                            synchronized (sInitLock) {
                                mAppUpgradeReady = true;
                                sInitLock.notifyAll();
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
     * Overwrites the three stored upgrade values with empty strings.
     */
    private void clearUpgradeInfo() {
        UpgradeStats.saveUpgradeInfo(mContext, "", "", "");
    }

    /**
     * Runs downloadApkWhenWifiChanged on the executor; its boolean result is discarded.
     */
    public void checkWifiDownloadAsync() {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                KeyguardUpdateManager.this.downloadApkWhenWifiChanged();
            }
        }, null);
    }

    /**
     * Offline, only the wait toast is shown. Online, the notification is removed and the stored
     * version is downloaded on any network, if it still needs downloading.
     */
    public void downloadApkWhenNotificationClicked() {
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            showWaitWifiNoNetwork();
        } else {
            cancelNotification();
            AppLog.Logger.d(UPGRADE_TAG, "downloadApkWhenClickNotificationOnlyWifi");
            asyncDownloadApk(DOWNLOAD_MANNER_ALL);
        }
    }

    /**
     * Cancels the current download and schedules a re-download on any network. The click-link
     * callback's cancel handler or the 5000 ms timer starts it, whichever comes first; the flag
     * keeps the other from starting a second one.
     */
    public void interruptDownloadForWifi() {
        AppLog.Logger.d(UPGRADE_TAG, "downloadApkWhenClickNotificationOnlyWifiInterrupted");
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            showWaitWifiNoNetwork();
        } else {
            AppLog.Logger.d(UPGRADE_TAG, "downloadApkWhenClickNotificationOnlyWifiInterrupted");
            IManager download = mDownloadManager;
            if (download != null) {
                download.cancel();
            }
            // Set after cancel() has been called; redownloadIfPending checks it later, from the
            // cancel event or the timer.
            mRedownloadPending = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.Logger.d(UPGRADE_TAG, "postDelayed Re-download? " + mRedownloadPending);
                    redownloadIfPending();
                }
            }, 5000L);
        }
    }

    /**
     * Restarts the paused download and switches the notification to type 2, which shows the
     * progress bar. Without a download manager nothing happens.
     */
    public void resumeDownload(NewVersionInfo info) {
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            showWaitWifiNoNetwork();
        } else {
            if (mDownloadManager != null) {
                mDownloadManager.restart();
                updateNotificationText(R.string.notification_downloading,
                        2, info);
            }
        }
    }


    /**
     * Restarts without touching the notification; the next DOWNLOADING event retexts it.
     */
    public void resumeDownloadWhenClicked() {
        AppLog.Logger.d(UPGRADE_TAG, "downloadApkWhenClickNotificationOnlyWifiPaused");
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            showWaitWifiNoNetwork();
        } else {
            if (mDownloadManager != null) {
                AppLog.Logger.d(UPGRADE_TAG, "restart");
                mDownloadManager.restart();
            }
        }
    }

    /**
     * Passed to asyncDownloadApk and stored in PendingDownload; only 302 makes
     * handleDownloadManner restrict the download to WiFi.
     */
    private static final int DOWNLOAD_MANNER_ALL = 301; // 任意网络立即下载
    private static final int DOWNLOAD_MANNER_ONLY_WIFI = 302; // 仅在WiFi下下载

    /**
     * Returns true when a download was requested, not when one actually starts. The
     * waiting-for-WiFi flag comes first. Otherwise, only after today's check with a pending
     * version number whose record exists is a silent download started. Off WiFi it returns false.
     */
    public boolean downloadApkWhenWifiChanged() {
        boolean isWifi = NetWorkUtils.isWifi(mContext);
        AppLog.Logger.d(TAG, "downloadApkWhenDataChangeToWifi isWifi:" + isWifi);
        boolean isDownloadApkWhenWifi = false;
        if (isWifi) {
            if (isWaitingWifi()) {
                AppLog.Logger.d(UPGRADE_TAG, "needDownloadApkWhenWaitWifi");
                downloadApkWhenWifi();
                isDownloadApkWhenWifi = true;
            } else {
                boolean isToday = isCheckedToday();
                if (isToday) {
                    // An empty pending version number returns false without touching the database.
                    String pendingVersionNum = UpgradePrefs.getPendingVersionNum(mContext);
                    if (TextUtils.isEmpty(pendingVersionNum)) {
                        return isDownloadApkWhenWifi;
                    }
                    NewVersionInfo pendingVersion
                            = NewVersionDB.getInstance(mContext)
                            .findByVersionName(pendingVersionNum);
                    if (pendingVersion != null) {
                        startDownloadUpdate(pendingVersion, silentTag);
                        isDownloadApkWhenWifi = true;
                    }
                }
            }
        }
        return isDownloadApkWhenWifi;
    }

    /**
     * Pauses through the current handle; nothing happens when no download has started.
     */
    public void pauseDownloadWhenWifi() {
        AppLog.Logger.d(UPGRADE_TAG, "pauseDownloadingWhenClickNotificationOnlyWifiDownloading");
        if (mDownloadManager != null) {
            AppLog.Logger.d(UPGRADE_TAG, "paused");
            mDownloadManager.pause();
        }
    }

    /**
     * Reads the version name from UpgradeStats because this path gets only a return code. It runs
     * the shared failure cleanup, then clears the stored upgrade info.
     */
    void onInstallFailedUi(int returnCode) {
        String apkVersionName = UpgradeStats.getUpgradeApkVersionName(mContext);
        AppLog.Logger.d(TAG, "installApkFailOnSystemUI returnCode：" + returnCode
                + "---storyLockerUpgradeApkVersionName:" + apkVersionName);
        installApkFailed(apkVersionName);
        clearUpgradeInfo();
    }

    /**
     * On the main thread the SDK is built inline. Otherwise this blocks until the handler has
     * built it. If the wait is interrupted, the exception is printed and construction goes on,
     * possibly with mAppUpgrade still null.
     */
    private void initAppUpgradeIfNeeded(Context context) {
        if (mAppUpgrade == null) {
            // 非主线程时交给主线程初始化并等待完成
            if (Looper.getMainLooper() == Looper.myLooper()) {
                initAppUpgrade(context);
                Log.d(TAG, "KeyguardUpdateManager, initAppUpgradeIfNeeded, on main  thread.");
            } else {
                Log.d(TAG, "KeyguardUpdateManager, initAppUpgradeIfNeeded, on other thread.");
                mHandler.sendEmptyMessage(3000);
                try {
                    synchronized (sInitLock) {
                        // Rechecked after every wakeup, so only the handler's notifyAll after
                        // setting the flag ends the wait.
                        while (!mAppUpgradeReady) {
                            sInitLock.wait();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveCheckDate() {
        UpgradePrefs.setCheckDate(mContext, DateUtils.currentDate());
    }

    /**
     * A null Context leaves mAppUpgrade unset, and every later check is then dropped in
     * checkNewVersion.
     */
    private void initAppUpgrade(Context context) {
        if (context != null) {
            mAppUpgrade = AppUpgrade.with(context, context.getPackageName());
            Log.d(TAG, "KeyguardUpdateManager, initAppUpgrade,");
        }
    }
}
