/*
 * Downloads app packages in the background while the screen is off, taking them from today's
 * crystal-ball entries, effective notification ads and wallpapers. The single instance registers
 * with the download presenter, the bucket manager and an alarm broadcast once the server switch is
 * on. onScreenOff schedules an RTC_WAKEUP alarm. When the alarm fires, a worker task rebuilds the
 * candidate list, prunes the APK cache and, if battery and space limits allow, starts the first
 * eligible candidate. A finish or failure for that candidate's URL starts the next one. onScreenOn
 * cancels the alarm and the running silent download. pendingUrl, the two lists and screenOn are
 * shared between worker tasks and presenter callbacks.
 */
package com.pritevik.navi.keyguard.appdownload.silent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.callback.SimpleCallback;
import com.pritevik.navi.keyguard.util.BatteryUtils;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.assist.AppDownloadObjectBuilder;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.db.storylocker.NotificationAdDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.DiskUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SilentDownloadManager {

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so the instance
     * is not built before it is needed.
     */
    private static final class InstanceHolder {
        private static final SilentDownloadManager instance = new SilentDownloadManager();
    }

    /**
     * Stays null until the first getInstance call with a non-null context; every preference,
     * database, receiver and alarm call goes through it.
     */
    private Context context;
    /**
     * Candidates in priority order: crystal balls, then notification ads, then wallpapers, because
     * pickNextDownloadInfo takes the first eligible entry.
     */
    private List<DownloadInfoObject> silentDownloadInfos = new ArrayList<DownloadInfoObject>();
    /**
     * Candidates that failed in the current cycle. They are skipped until refreshDownloadInfos or
     * unregisterListeners clears the list; matching uses List.contains and therefore
     * DownloadInfoObject.equals.
     */
    private List<DownloadInfoObject> failedDownloadInfos = new ArrayList<DownloadInfoObject>();
    /**
     * Set by registerListeners and reset to null by unregisterListeners; isDownloading,
     * cancelPendingDownload and startSilentDownload dereference it.
     */
    private DownloadPresenter downloadMediator;
    /**
     * URL of the download this manager started; an empty string means none. The callbacks compare
     * against it so that events for downloads started elsewhere through the same presenter are
     * ignored.
     */
    private String pendingUrl = "";
    /**
     * Keeps registration single; Context.unregisterReceiver throws for a receiver that was never
     * registered.
     */
    private boolean registered = false;
    /**
     * Starts true, so nothing downloads until the first onScreenOff.
     */
    private boolean screenOn = true;

    /**
     * Reacts only to start, finish and failure, and only for the URL in pendingUrl.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onDownloadStart(DownloadInfoObject downloadInfo) {
            // Reports event 2090002 with the package name and URL.
            if (pendingUrl.equals(downloadInfo.getUrl())) {
                List<String> paras = new ArrayList<String>();
                paras.add(downloadInfo.getApp().getPackageName());
                paras.add(downloadInfo.getUrl());
                HKAgent.onCommonEvent(context, 2090002, paras);
            }
        }

        @Override
        public void onDownloadPrepare(DownloadInfoObject downloadInfo) {
        }

        @Override
        public void onDownloadWaiting(DownloadInfoObject downloadInfo) {
        }

        @Override
        public void onDownloadPause(DownloadInfoObject downloadInfo) {
        }

        @Override
        public void onDownloadCancel(DownloadInfoObject downloadInfo) {
        }

        @Override
        public void onWaitingWifi(DownloadInfoObject downloadInfo) {

        }

        @Override
        public void onDownloadFinish(DownloadInfoObject downloadInfo) {
            // cancelPendingDownload must run before tryStartSilentDownload; the other order would
            // reset pendingUrl and then cancel the download that was just chosen.
            if (pendingUrl.equals(downloadInfo.getUrl())) {
                cancelPendingDownload();
                tryStartSilentDownload();
                // Event 2090003 uses the finished entry's package name and URL, not the next
                // candidate's.
                List<String> paras = new ArrayList<String>();
                paras.add(downloadInfo.getApp().getPackageName());
                paras.add(downloadInfo.getUrl());
                HKAgent.onCommonEvent(context, 2090003, paras);
            }
        }

        @Override
        public void onDownloadFailed(DownloadInfoObject downloadInfo, int errorCode) {
            if (pendingUrl.equals(downloadInfo.getUrl())) {
                // Recording the failure keeps pickNextDownloadInfo from choosing the same failing
                // URL again, which would otherwise repeat on every failure.
                failedDownloadInfos.add(downloadInfo);
                cancelPendingDownload();
                tryStartSilentDownload();
            }
        }

        @Override
        public void onProgressChange(DownloadInfoObject downloadInfo, int iPercent) {
        }

        @Override
        public void onInstalling(DownloadInfoObject downloadInfo) {
        }

        @Override
        public void onInstallFinish(DownloadInfoObject downloadInfo) {
        }

        @Override
        public void onInstallFail(DownloadInfoObject downloadInfo) {
        }
    };

    /**
     * Moves the recheck of the server switch onto a worker thread instead of the thread that calls
     * onChanged.
     */
    private SimpleCallback screenStateListener = new SimpleCallback() {
        @Override
        public void onChanged() {
            NotImmediateWorkerPool.getInstance().execute(new Worker() {
                @Override
                protected void runTask() {
                    onSilentSwitchChanged();
                }
            });
        }
    };

    /**
     * Resolved once at class load; every cached APK path is this directory plus a file name
     * derived from the download URL.
     */
    private static final String cacheDir = AppDownloadConstant.getDownloadAppCache();

    /**
     * Fired by the alarm set in scheduleDelayedCheck. refreshDownloadInfos runs first so today's
     * candidates are rebuilt and their cached files touched before deleteExpiredApks applies the
     * server deadline; the space checks in isDownloadAllowed then see the pruned cache.
     */
    private BroadcastReceiver delayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogUtil.d("SilentDownloadManager", "onReceive");
            NotImmediateWorkerPool.getInstance().execute(new Worker() {
                @Override
                protected void runTask() {
                    refreshDownloadInfos();
                    DebugLogUtil.d("SilentDownloadManager", "mSilentDownloadInfos.size = " + silentDownloadInfos.size());
                    deleteExpiredApks();
                    if (isDownloadAllowed()) {
                        tryStartSilentDownload();
                    }
                }
            });
        }
    };

    /**
     * Registration and unregistration both return early when already in the wanted state, so
     * repeated notifications are harmless.
     */
    private void onSilentSwitchChanged() {
        if (isSilentDownloadEnabled()) {
            registerListeners();
        } else {
            unregisterListeners();
            // Passes 0 to deleteUnExpectFile; per the comment, this empties the cache.
            FileUtils.deleteUnExpectFile(cacheDir, 0); // 静默下载关闭时清空缓存文件
        }
    }

    private SilentDownloadManager() {
    }

    /**
     * 记录自动下载APP信息
     */
    private void reportSilentApp(DetailOpenApp app) {
        // Runs for every source entry, even when buildDownloadInfo returned null, but only apps
        // marked for silent download are reported, as event 2090001.
        if ((null != app) && app.isSilentDownload()) {
            DebugLogUtil.d("SilentDownloadManager", "statisticSilentAppList packageName = " + app.getPackageName());
            List<String> paras = new ArrayList<String>();
            paras.add(app.getPackageName());
            paras.add(app.getUrl());
            HKAgent.onCommonEvent(context, 2090001, paras);
        }
    }

    /**
     * Checks run in order and the first failure decides. isSilentDownloadInfo comes first because
     * the later checks dereference the app and URL it has validated, and isDownloading needs
     * downloadMediator to be set.
     */
    private boolean canStartSilentDownload(DownloadInfoObject downloadInfoObject) {
        if (!isSilentDownloadInfo(downloadInfoObject)) {
            DebugLogUtil.d("SilentDownloadManager", "isSilentDownloadInfo = ");
            return false;
        }
        if (isDownloading(downloadInfoObject)) {
            DebugLogUtil.d("SilentDownloadManager", "isDownloading = ");
            return false;
        }
        if (isDownloaded(downloadInfoObject)) {
            DebugLogUtil.d("SilentDownloadManager", "isDownloaded = ");
            return false;
        }
        if (isInstalled(downloadInfoObject)) {
            DebugLogUtil.d("SilentDownloadManager", "isInstalled = ");
            return false;
        }
        if (failedDownloadInfos.contains(downloadInfoObject)) {
            DebugLogUtil.d("SilentDownloadManager", "mSilentDownloadFailInfos = ");
            return false;
        }
        return true;
    }

    /**
     * Three gates: a minimum battery level, the cache quota (ensureCacheSpace may delete files to
     * meet it) and a free-disk reserve. Only the two space gates report an event when they fail.
     */
    private boolean isDownloadAllowed() {
        int battery = ServerSettingsPreference.getSilentDownloadRemainBatter(context);
        int currentBattery = BatteryUtils.getBatteryLevel(context);
        if (currentBattery < battery) {
            return false;
        }

        if (!ensureCacheSpace()) {
            // 缓存目录无法腾出足够空间时记录统计
            HKAgent.onCommonEvent(context, 2090004);
            return false;
        }

        int silentRemainSpace = ServerSettingsPreference.getSilentDownloadRemainSpace(context);
        // The cast to long comes before multiplying, so the product cannot overflow int: a 4096 MB
        // setting gives 4,294,967,296 bytes, past the int range.
        if (!DiskUtils.isDiskSpaceEnough((long) silentRemainSpace * 1024 * 1024)) {
            // 剩余空间小于静默下载预留的空间大小时记录统计
            HKAgent.onCommonEvent(context, 2090005);
            return false;
        }

        return true;
    }

    /**
     * 通过简单粗暴的删除文件方法枚举确保使用空间不超过备选区域
     */
    private boolean ensureCacheSpace() {
        // The setting is in megabytes; for example 100 becomes 104,857,600 bytes.
        int alownSpace = ServerSettingsPreference.getSilentDownloadAlowSpace(context);
        long bytes = (long) alownSpace * 1024 * 1024;

        File file = new File(cacheDir);
        long cacheDirFile = FileUtils.getFileSize(file);
        // The comparison is strict, so a cache exactly at the quota counts as full.
        if (cacheDirFile < bytes) {
            return true;
        }

        // Deletes the earliest file one at a time and re-measures after each deletion. If
        // deleteEarliestFile reports nothing more to delete while the cache is still at or over
        // quota, the method returns false.
        while (FileUtils.deleteEarliestFile(cacheDir, 0)) {
            file = new File(cacheDir);
            cacheDirFile = FileUtils.getFileSize(file);
            if (cacheDirFile < bytes) {
                return true;
            }
        }

        return false;
    }

    /**
     * Entries are parsed one by one; any exception is logged and that entry skipped, so one bad
     * entry does not drop the rest.
     */
    private List<DownloadInfoObject> getCrystalBallDownloadInfos() {
        List<DownloadInfoObject> downloadInfoObjects = new ArrayList<DownloadInfoObject>();

        CrystalBallDBManager crystalBallDBManager = CrystalBallDBManager.getInstance(context);
        String date = DateUtils.currentSimpleDate();
        @SuppressWarnings("unchecked")
        List<CrystalBallPublish> publishes = crystalBallDBManager.queryCrystalBallByTime(date);
        // Iterates without a null check, so the query must return a list, possibly empty.
        for (CrystalBallPublish crystalBall : publishes) {
            try {
                DetailOpenApp app = AppInfoStrAnalyzeUtil.analyzeAppInfo(crystalBall.getmCrystalBall().getAppOpen());
                DownloadInfoObject info = buildDownloadInfo(app);
                if (null != info) {
                    downloadInfoObjects.add(info);
                }
                reportSilentApp(app);
            } catch (Exception e) {
                DebugLogUtil.e("SilentDownloadManager", "getCrystalBallDownloadInfos", e);
            }
        }

        return downloadInfoObjects;
    }

    private List<DownloadInfoObject> getWallpaperDownloadInfos() {
        List<DownloadInfoObject> downloadInfoObjects = new ArrayList<DownloadInfoObject>();
        WallpaperDBManager wallpaperDBManager = WallpaperDBManager.getInstance(context);
        String date = DateUtils.currentSimpleDate();
        // Wallpapers are selected by today's date string from DateUtils.currentSimpleDate.
        WallpaperList wallpaperList = wallpaperDBManager.queryAllByDateAndFavCategories(date);
        CrystalBallDBManager crystalBallDBManager = CrystalBallDBManager.getInstance(context);
        crystalBallDBManager.queryCrystalBallByTime(DateUtils.currentSimpleDate());

        for (Wallpaper wallpaper : wallpaperList) {
            try {
                // Wallpapers already carry a parsed DetailOpenApp, unlike the other two sources,
                // which parse an app-info string.
                DetailOpenApp app = wallpaper.getDetailAppOpen();
                DownloadInfoObject info = buildDownloadInfo(app);
                if (null != info) {
                    downloadInfoObjects.add(info);
                }
                reportSilentApp(app);
            } catch (Exception e) {
                DebugLogUtil.e("SilentDownloadManager", "getWallpaperDownloadInfos", e);
            }
        }
        return downloadInfoObjects;
    }

    private List<DownloadInfoObject> getNotificationAdDownloadInfos() {
        List<DownloadInfoObject> downloadInfoObjects = new ArrayList<DownloadInfoObject>();
        NotificationAdDBManager dbManager = NotificationAdDBManager.getInstance(context);
        @SuppressWarnings("unchecked")
        List<NotificationAdInfo> notifList = dbManager.queryEffectiveNotificationAds();
        for (NotificationAdInfo notif : notifList) {
            try {
                DetailOpenApp app = AppInfoStrAnalyzeUtil.analyzeAppInfo(notif.getAppInfo());
                DownloadInfoObject info = buildDownloadInfo(app);
                if (null != info) {
                    downloadInfoObjects.add(info);
                }
                reportSilentApp(app);
            } catch (Exception e) {
                DebugLogUtil.e("SilentDownloadManager", "getNotifAdDownloadInfos", e);
            }
        }

        return downloadInfoObjects;
    }

    private boolean isSilentDownloadEnabled() {
        int silentDownloadSwitch = ServerSettingsPreference.getSilentDownloadSwitch(context);
        // Only the exact value 1 enables silent download; any other value disables it.
        if (1 == silentDownloadSwitch) {
            return true;
        }
        return false;
    }

    /**
     * A null entry, a null app or an empty URL is never a candidate; otherwise the app's own
     * silent flag decides.
     */
    private boolean isSilentDownloadInfo(DownloadInfoObject downloadInfo) {
        if (null == downloadInfo)
            return false;
        DetailOpenApp app = downloadInfo.getApp();
        if ((null == app) || TextUtils.isEmpty(app.getUrl())) {
            return false;
        }
        return app.isSilentDownload();
    }

    /**
     * Any file at cacheDir/name exists check counts as downloaded, whatever its size or content.
     */
    private boolean isDownloaded(DownloadInfoObject downloadInfoObject) {
        String deskPath = downloadInfoObject.getUrl();
        String fileName = StoreManager.constructValidFileNameByUrl(deskPath);
        String curPath = new StringBuffer(cacheDir).append(File.separator).append(fileName).toString();
        return (new File(curPath)).exists();
    }

    /**
     * Returns false when the package is not installed. Otherwise the result is whatever
     * isNativeVersionEligibility says about the installed version against the advertised version
     * name.
     */
    private boolean isInstalled(DownloadInfoObject downloadInfoObject) {
        DetailOpenApp app = downloadInfoObject.getApp();
        String packageName = app.getPackageName();
        if (!AppOperateUtils.existAppForPackage(context, packageName)) {
            return false;
        }

        String appVersion = app.getAppVersionName();
        return AppOperateUtils.isNativeVersionEligibility(context, packageName, appVersion);
    }

    /**
     * A builder exception gives null, and every caller skips null entries.
     */
    private DownloadInfoObject buildDownloadInfo(DetailOpenApp appOpen) {
        try {
            DownloadInfoObject info = new AppDownloadObjectBuilder().setIsShowNotification(true).setAppInfo(appOpen).setFileType(1).build();
            info.setNetRequire(1);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A state of -1 from the presenter means no download is known for the URL; any other state
     * blocks a new start.
     */
    private boolean isDownloading(DownloadInfoObject downloadInfo) {
        return downloadMediator.getDownloadState(downloadInfo.getUrl()) != -1;
    }

    /**
     * Clearing first also empties the failure list and pendingUrl, so each alarm starts a fresh
     * cycle; the add order sets the priority.
     */
    private void refreshDownloadInfos() {
        clearDownloadInfos();
        addSilentDownloadInfos(getCrystalBallDownloadInfos());
        addSilentDownloadInfos(getNotificationAdDownloadInfos());
        addSilentDownloadInfos(getWallpaperDownloadInfos());
        refreshCachedApks();
    }

    /**
     * A cached APK that is still a candidate and was not modified today is renamed to a timestamp
     * name, copied back to its own path and the temporary file deleted, so the file at the
     * original path is written again today.
     */
    private void refreshCachedApks() {
        for (DownloadInfoObject info : silentDownloadInfos) {
            if (!isDownloaded(info)) { // 如果未下载，则不需要更新
                continue;
            }

            String deskPath = info.getUrl();
            String fileName = StoreManager.constructValidFileNameByUrl(deskPath);
            String curPath = new StringBuffer(cacheDir).append(File.separator).append(fileName).toString();

            if (!FileUtils.isModifiedToday(curPath)) {
                String tempPath = new StringBuffer(cacheDir).append(File.separator).append(String.valueOf(System.currentTimeMillis())).toString();
                FileUtils.renameFile(curPath, tempPath);
                FileUtils.copy(tempPath, curPath);
                FileUtils.delete(tempPath);
            }
        }
    }

    private void deleteExpiredApks() {
        // The deadline comes from server settings and is passed unchanged to deleteUnExpectFile.
        int silentDownloadApkDeadline = ServerSettingsPreference.getSilentDownloadApkDeadline(context);
        FileUtils.deleteUnExpectFile(cacheDir, silentDownloadApkDeadline);
    }

    private void cancelPendingDownload() {
        // Does nothing when no silent download is pending; otherwise it cancels only that URL and
        // clears the marker.
        if (!TextUtils.isEmpty(pendingUrl)) {
            downloadMediator.cancelDownload(pendingUrl);
            pendingUrl = "";
        }
    }

    private void clearDownloadInfos() {
        silentDownloadInfos.clear();
        failedDownloadInfos.clear();
        pendingUrl = "";
    }

    /**
     * Called once, from the first getInstance call.
     */
    private void startIfEnabled() {
        if (isSilentDownloadEnabled()) {
            registerListeners();
        }
    }

    private void registerListeners() {
        if (registered) {
            return;
        }

        // The presenter is fetched here, not in the constructor, because context is only known
        // after getInstance.
        downloadMediator = DownloadPresenter.getInstance(context);
        downloadMediator.addListener(downloadListener);

        IntentFilter filter = new IntentFilter("ACTION_SILENT_DOWNLOAD_DELAY_MESSAGE");
        // From Android 13, RECEIVER_NOT_EXPORTED keeps other apps from delivering this action; the
        // alarm intent names this package with setPackage, so it still arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(delayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(delayReceiver, filter);
        }

        BucketManager.getInstance(context).addListener(screenStateListener);

        registered = true;
    }

    private void unregisterListeners() {
        if (!registered) {
            return;
        }

        // Undoes registerListeners: receiver, bucket listener, then presenter. downloadMediator is
        // nulled, so registerListeners must run again before any download call.
        context.unregisterReceiver(delayReceiver);
        BucketManager.getInstance(context).removeListener(screenStateListener);

        downloadMediator.removeListener(downloadListener);
        downloadMediator = null;

        registered = false;
        clearDownloadInfos();
    }

    /**
     * Synchronized so that only one caller can set the context. A null context returns null and
     * changes nothing; later contexts are ignored once one is stored.
     */
    public static synchronized SilentDownloadManager getInstance(Context context) {
        if (context == null) {
            return null;
        }

        SilentDownloadManager instance = InstanceHolder.instance;
        if (instance.context == null) {
            instance.context = context;
            instance.startIfEnabled();
        }

        return instance;
    }

    /**
     * Eligibility is re-evaluated on every call, against the presenter state, the cache files,
     * installed packages and the failure list.
     */
    private DownloadInfoObject pickNextDownloadInfo() {
        for (DownloadInfoObject downloadInfoObject : silentDownloadInfos) {
            if (canStartSilentDownload(downloadInfoObject)) {
                return downloadInfoObject;
            }
        }
        return null;
    }

    private void startSilentDownload(DownloadInfoObject downloadInfo) {
        DebugLogUtil.d("SilentDownloadManager", "startSilentDownload = " + downloadInfo);
        // pendingUrl is set before startDownload, so callbacks for this URL are recognised even if
        // they arrive during the call.
        pendingUrl = downloadInfo.getUrl();

        downloadInfo.getApp().setIsSilentInstall(false);
        downloadMediator.startDownload(pendingUrl, downloadInfo);
    }

    /**
     * Every call builds an Intent with the same action, the same package and request code 0. The
     * PendingIntents therefore match, and cancelDelayAlarm cancels the alarm that
     * scheduleDelayedCheck set.
     */
    private PendingIntent createDelayPendingIntent() {
        Intent intent = new Intent("ACTION_SILENT_DOWNLOAD_DELAY_MESSAGE");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void cancelDelayAlarm() {
        PendingIntent operation = createDelayPendingIntent();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation);
    }

    private void scheduleDelayedCheck() {
        // The setting is added to System.currentTimeMillis and so is read as milliseconds; for
        // example 300000 fires five minutes after the screen turns off.
        long timeout = ServerSettingsPreference.getSilentDownloadScreenOffTime(context);

        long currentTime = System.currentTimeMillis();
        long waitTime = currentTime + timeout;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmPendingIntent = createDelayPendingIntent();
        // AlarmManager.set replaces an earlier alarm with the same PendingIntent, so repeated
        // screen-off events keep only the latest one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, waitTime, alarmPendingIntent);
    }

    private void tryStartSilentDownload() {
        // Resets the marker first, so a return without starting leaves no pending URL for the
        // callbacks to match.
        pendingUrl = "";

        boolean isDownloadAllowed = isDownloadAllowed();
        DebugLogUtil.d("SilentDownloadManager", "isMatch = " + isDownloadAllowed);
        if (!isDownloadAllowed) {
            return;
        }

        DownloadInfoObject downloadInfo = pickNextDownloadInfo();
        if (null == downloadInfo) {
            return;
        }

        DebugLogUtil.d("SilentDownloadManager", "downloadInfo = " + downloadInfo);
        // With the screen on, the chosen candidate is not started; the next alarm picks again.
        if (!screenOn) {
            startSilentDownload(downloadInfo);
        }
    }

    /**
     * Downloads are not started here but after the configured delay, via the alarm receiver.
     */
    public void onScreenOff() {
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                screenOn = false;
                scheduleDelayedCheck();
            }
        });
    }

    /**
     * Stops only this manager's own pending download; downloads started elsewhere through the
     * presenter continue.
     */
    public void onScreenOn() {
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                screenOn = true;
                cancelDelayAlarm();
                cancelPendingDownload();
            }
        });
    }

    /**
     * The parameter has the same name as the field, so this. is needed to reach the field. Null or
     * empty lists are skipped.
     */
    private void addSilentDownloadInfos(List<DownloadInfoObject> silentDownloadInfos) {
        if ((null != silentDownloadInfos) && (silentDownloadInfos.size() > 0)) {
            this.silentDownloadInfos.addAll(silentDownloadInfos);
        }
    }

}
