/*
 * Runs the lock screen's wallpaper requests and downloads as one shared instance. The public entry
 * points queue named Worker tasks on a WorkerPool. Each task resolves a user id, then gets a
 * wallpaper list either from the server or from the local database, filters it, stores it through
 * WallpaperDBManager and downloads the images one at a time. Progress and total counts live in
 * shared fields that both the update-tips task and the download loop write, and they are pushed to
 * the today listener and the reactive listener. A network failure sets a retry flag, which
 * schedules an escalating, randomized AlarmManager retry that retryDownload replays for auto or
 * push requests. A partial wake lock, capped at five minutes by a main-looper Handler message, is
 * held while downloadWallpaperByWallpaperList runs.
 */
package com.pritevik.navi.keyguard.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.callback.SimpleCallback;
import com.pritevik.navi.keyguard.dialog.c.WallpaperTipDialogManager;
import com.pritevik.navi.keyguard.guide.WallpaperStoreHelper;
import com.pritevik.navi.keyguard.reactive.WallpaperDownloadListener;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.config.ConfigPreferences;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.db.dynamic.VideoDBManager;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.DownloadDBManager;
import com.pritevik.storylocker.db.storylocker.ExposureDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.dynamic.video.VideoUtils;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.FestivalInfoOperation;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.eventmanager.EventManager;
import com.pritevik.storylocker.eventmanager.KeyguardEventManager;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.network.ServerException;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.network.entity.WallpaperData;
import com.pritevik.storylocker.network.service.ErrorReportGetService;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.DateUtils;
import com.android.internal.widget.LockPatternUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Registers itself as a NetworkChangeListener, so connectivity changes restart or stop
 * downloading. It also registers as the SimpleCallback of BucketManager, whose onChanged reloads
 * the server rate settings.
 */
public class RequestWallpaper implements NetworkChangeListener, SimpleCallback {
    private static final String TAG = "RequestWallpaper";

    /** 下载请求类型 */
    protected enum DownloadType {
        /**
         * Only AUTO and PUSH are ever stored in mDownloadType, so those are the only types
         * retryDownload can replay. MANUAL and MORE serve only as request kinds for
         * fetchWallpaperList and for the statistics reports.
         */
        AUTO, MANUAL, PUSH, MORE
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile RequestWallpaper sInstance;
    /**
     * Every public download entry point queues its work here. The named workers let a pending auto
     * or "more" task be dropped by name before a new one is queued.
     */
    private WorkerPool mWorkerPool = new WorkerPool(1);

    /**
     * Created without reference counting in the constructor, so a single release undoes any number
     * of earlier acquire calls.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private Context mContext;
    /**
     * Start time of the last auto download that was actually queued; startAutoDownload uses it to
     * throttle repeated requests.
     */
    private long mLastAutoDownloadTime = 0L;
    /**
     * Minimum gap in milliseconds between two queued auto downloads. It is read from server
     * settings in the constructor and reloaded in onChanged.
     */
    private long mAutoRequestFrequency = 0L;

    /**
     * Worker names used as keys for mWorkerPool.remove, so that a newer request of the same kind
     * replaces one still pending.
     */
    private static final String BUCKET_AUTO_DOWNLOAD_WALLPAPER = "auto_download";
    private static final String BUCKET_MANUAL_DOWNLOAD_WALLPAPER = "manual_download";
    private static final String BUCKET_MORE_DOWNLOAD_WALLPAPER = "more_download";

    /**
     * Set by markNextRequestFromNet to force the next auto task to fetch from the server. It is
     * cleared only after a fetched list has been saved to the database.
     */
    private boolean mNextRequestFromNet = false;
    /**
     * Bound to the main looper, so the wake-lock timeout fires even while the worker thread is
     * blocked in a download.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The only message handled is the timeout posted by acquireWakeLock. It releases the
            // wake lock so a hung download cannot keep the CPU awake indefinitely.
            if (msg.what == WAKELOCK_TIMEOUT) {
                releaseWakeLock();
            }
        }
    };

    /**
     * Receives prepare, progress, result and dismiss callbacks. Each notify method checks it for
     * null, so having no listener is allowed.
     */
    private TodayWallpaperListener mTodayWallpaperListener;
    /**
     * Downloaded and expected counts for today. They are set by countProgressAndTotal, then
     * changed in place by the download loop: progress goes up on each success and total goes down
     * on each server error.
     */
    private int mProgress;
    private int mTotal;

    /**
     * Message code for the wake-lock timeout. WAKELOCK_MAX_TIME is 5 × 60 × 1000 = 300000 ms.
     */
    private static final int WAKELOCK_TIMEOUT = 0;
    private static final int WAKELOCK_MAX_TIME = 5 * 60 * 1000;

    /**
     * Created lazily by startRetryAlarm and reused afterwards, so the same PendingIntent can be
     * cancelled later in cancelRetryAlarm.
     */
    PendingIntent mRetryAlarmIntent;
    /**
     * Request kind that retryDownload replays. It is reset to null by resetRetryParams.
     */
    private DownloadType mDownloadType = null;
    /**
     * Set by markRetryNeeded after a network or download exception. scheduleRetryIfNeeded arms an
     * alarm only while this flag is true.
     */
    private boolean mShouldRetryDownload = false;
    /**
     * Grows by one on every scheduled retry and is reset only in resetRetryParams. A retry that
     * fails again therefore waits longer than the one before.
     */
    private int mRetryTimes = 0;
    /**
     * Cached copies of the last request time and last finish time. A value of 0 means none has
     * been recorded in this process, and the getters then fall back to AppPreferencesBase.
     */
    private long mRequestTime;
    private long mFinishTime;
    /**
     * Kept from the latest server response so that downloadWallpaperByWallpaperList can pass it to
     * DownloadProcess once the batch finishes.
     */
    private List<CrystalBallPublish> mCrystalBallPublishList;

    /**
     * List cached by getRequestWallpapersSize and later reused by startManualDownloadWithCache. It
     * stays null until that size query has succeeded.
     */
    private WallpaperList mWallpaperList;

    /**
     * Private; instances come only from getInstance. The Context given there is kept for the life
     * of the singleton.
     */
    private RequestWallpaper(Context context) {
        mContext = context;
        PowerManager powerManager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "com.pritevik.navi.keyguard.downloadfrominternet");
        // Turning reference counting off makes repeated acquireWakeLock calls harmless: the lock
        // is released once, either by releaseWakeLock or by the timeout.
        mWakeLock.setReferenceCounted(false);
        NetworkChangeManager.getInstance().addNetworkChangeListener(this);
        BucketManager.getInstance(context).addListener(this);
        // The frequency is read once here; only onChanged refreshes it later.
        mAutoRequestFrequency = ServerSettingsPreference.getAutoRequestFrequenc(mContext);
    }

    /**
     * 判断喜好分类列表是否有改变
     */
    private boolean isFavouriteCategoriesChanged() {
        // Compares the current favourite ids, in List.toString form such as "[1, 3]", with the
        // string that fetchWallpaperList saved after the last successful request.
        List<Integer> list = getFavouriteCategoryIds(mContext);
        String beforeCategory = NavilSettingsBase.getUpdateWallpaperCategory(mContext);
        DebugLogUtil.d(TAG,
                String.format("isFavouriteCategoriesChange:%s,%s", beforeCategory, list.toString()));
        // Any difference, including a change in order, counts as a change and forces a server
        // request.
        return !beforeCategory.equals(list.toString());
    }
    
    /**
     * Returns false in every call. As a result, startMoreTask and recommendMoreWallpaper both
     * return at their first check.
     */
    private boolean isNeedMoreWallpaper() {
        DebugLogUtil.d(TAG, "isNeedMoreWallpaper SUPPORT_MORE_WALLPAPER = false.");
        return false;
    }

    /**
     * Reports true only when something from today has been downloaded and the downloaded count
     * reaches the full count for the favourite categories. For example, 0 of 0 gives false, and 5
     * of 5 gives true.
     */
    private boolean isDownloadedCoverAllToday() {
        String today = DateUtils.currentSimpleDate();
        WallpaperList downloadedList = WallpaperDBManager.getInstance(mContext)
                .queryDownloadedByDateAndFavCategories(today);
        WallpaperList wallpaperList = WallpaperDBManager.getInstance(mContext)
                .queryAllByDateAndFavCategories(today);
        int downloadSize = downloadedList.size();
        int allSize = wallpaperList.size();
        return downloadSize != 0 && downloadSize >= allSize;
    }

    /** 判断当天日期的图集里否存在，不存在重新去服务器拉取图集 */
    private boolean needWallpaperListFromNet() {
        // 第一次请求壁纸，或者日期发生更变时，请求服务器
        if (!hasTodayWallpapers()) {
            DebugLogUtil.d(TAG, "needWallpaperListFromNet today wallpaper not update.");
            return true;
        }
        // The server is asked for a fresh list when the first of these checks is true: no
        // wallpapers stored for today, NeedRequestChecker's schedule, changed favourites, the
        // forced flag, or a changed app version. Otherwise the local list is used.
        boolean bootFirstTime = NeedRequestChecker.needRequest(mContext, getLastRequestTime());
        if (bootFirstTime) {
            DebugLogUtil.d(TAG, "needWallpaperListFromNet matchUpdateTime true.");
            return true;
        }
        // 喜好分类改变时请求服务器
        if (isFavouriteCategoriesChanged()) {
            DebugLogUtil.d(TAG, "needWallpaperListFromNet favourite categories change.");
            return true;
        }
        // 如果 fromNet = true，表示请求服务器
        if (mNextRequestFromNet) {
            DebugLogUtil.d(TAG, "needWallpaperListFromNet sNextRequestFromNet true.");
            return true;
        }
        // StoryLocker版本变化时，从网络请求
        int currentApkVersionCode = AppOperateUtils.getCurrentApkVersionCode(mContext);
        int versionCode = ConfigPreferences.getKeyguardWallpaperStoryLockerVersion(mContext);
        if (currentApkVersionCode != versionCode) {
            DebugLogUtil.d(TAG, "needWallpaperListFromNet StoryLocker version code changed.");
            return true;
        }
        return false;
    }

    /**
     * Called only after a fetched list has been saved, so a failed request keeps the forced-fetch
     * flag set for the next attempt.
     */
    private void clearNextRequestFromNet() {
        mNextRequestFromNet = false;
    }

    /**
     * Clears every piece of retry state, including the escalation counter, so the next failure
     * starts again at the shortest delay.
     */
    private void resetRetryParams() {
        DebugLogUtil.d(TAG, "resetRetryParams");
        mShouldRetryDownload = false;
        mRetryTimes = 0;
        mDownloadType = null;
    }

    /** 根据重试次数开启一次性定时任务，延迟重试下载 */
    private void scheduleRetryIfNeeded() {
        // Does nothing unless a failure set mShouldRetryDownload. The upper bound of the delay
        // grows with each retry: 10 s, 2 min, 20 min, 1 h, then 2 h for the fifth retry and later
        // ones.
        if (mShouldRetryDownload) {
            mRetryTimes++;
            if (mRetryTimes == 1) {
                // startRetryAlarm picks a random delay below this bound, so the first retry fires
                // somewhere between 0 and 10 seconds from now.
                startRetryAlarm(10 * 1000);
                return;
            }
            if (mRetryTimes == 2) {
                startRetryAlarm(2 * 60 * 1000);
                return;
            }
            if (mRetryTimes == 3) {
                startRetryAlarm(20 * 60 * 1000);
                return;
            }
            if (mRetryTimes == 4) {
                startRetryAlarm(60 * 60 * 1000);
                return;
            }
            // From the fifth retry on, the bound stays at two hours until cancelRetryAlarm resets
            // the counter.
            if (mRetryTimes >= 5) {
                startRetryAlarm(2 * 60 * 60 * 1000);
                return;
            }
        }
    }

    /**
     * Saves the finish time both in memory and in preferences. startMoreTask measures its minimum
     * interval from this value.
     */
    private void recordRequestFinishTime() {
        mFinishTime = System.currentTimeMillis();
        AppPreferencesBase.setRequestWallpaperFinishTime(mContext, mFinishTime);
    }

    private void recordRequestTime() {
        // The day comparison uses whole UTC days since the epoch (milliseconds divided by
        // 86400000). The consumed mobile-data counter is therefore cleared on the first request of
        // a new UTC day; if the stored time is 0, it is always cleared.
        long lastRequestTime = getLastRequestTime();
        long currentRequestTime = System.currentTimeMillis();
        
        //当天首次请求客户端的流量数据清零
        if (currentRequestTime / 86400000L - lastRequestTime
                / 86400000L >= 1) {
            DataDownloadQuotaUtil.clearConsumedData(mContext);
        }

        // Saved after the quota check so that the check compares against the previous request, not
        // against this one.
        mRequestTime = currentRequestTime;
        AppPreferencesBase.setRequestWallpaperTime(mContext, mRequestTime);
    }

    /**
     * Only sets the flag. The caller decides when to call scheduleRetryIfNeeded.
     */
    private void markRetryNeeded() {
        DebugLogUtil.d(TAG, "setRetryTrueIfNeed  mRetryTimes:" + mRetryTimes);
        mShouldRetryDownload = true;
    }

    /**
     * Tells the today listener to close its progress display; onFinished is called only when a
     * listener is set.
     */
    private void dismissTodayWallpaperDownload() {
        if (mTodayWallpaperListener != null) {
            DebugLogUtil.i(TAG, "todayWallpaperDownloadDismiss is called.");
            mTodayWallpaperListener.onFinished();
        }
    }

    /**
     * Runs on the pool worker. An auto download goes ahead only if a user id exists or can be
     * registered; otherwise it stops silently.
     */
    private void startAutoTask(Worker worker) {
        DebugLogUtil.d(TAG, "startAutoTask...");
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            DebugLogUtil.d(TAG, "AutoTask abort, userId id null.");
            return;
        }
        // Asks ServerVersionManager for version info without forcing it. This happens before the
        // download starts.
        setTaskFlag(false);
        downloadAutoWallpapers(worker);
        DownloadProcess.onWallpaperRequestedAfter(mContext, worker);
    }
    
    /**
     * isNeedMoreWallpaper returns false, so this exits at the first check. The later steps would
     * enforce the server interval, then on Wi-Fi request extra wallpapers, or on mobile data only
     * enable exposure counting.
     */
    private void startMoreTask(Worker worker) {
        DebugLogUtil.d(TAG, "startMoreTask");
        if (!isNeedMoreWallpaper()) {
            DebugLogUtil.d(TAG, "startMoreTask don't meet more wallpaper now.");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // If less than the server interval has passed since the last finished request, a "more"
        // alarm is scheduled with the local time limit instead of requesting now.
        if (currentTime - getRequestWallpaperFinishTime() < ServerRateConfig.getInstance(mContext)
                .getIntervalTime()) {
            DebugLogUtil.d(TAG, "startMoreTask do not reach time interval.");
            AlarmControlManager.getInstance(mContext).startMoreRecommendAlarm(
                    ServerRateConfig.getInstance(mContext).getLocalTimeLimit());
            return;
        }

        boolean isWifi = NetWorkUtils.isWifi(mContext);
        DebugLogUtil.d(TAG, "startMoreTask isWifi = " + isWifi);
        if (!isWifi) {
            // Leaving exposure counting on means that onNetworkStateChange starts another "more"
            // download once a network becomes available.
            ExposureCounter.setEnabled(true);
        } else {
            ExposureCounter.setEnabled(false);
            requestMoreWallpaperData(worker);
        }
    }

    /**
     * Same steps as startAutoTask, but the list comes from the dates pushed for update instead of
     * from the auto schedule.
     */
    private void startPushTask(Worker worker) {
        DebugLogUtil.d(TAG, "startPushTask...");
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            DebugLogUtil.d(TAG, "startPushTask abort, userId id null.");
            return;
        }
        setTaskFlag(false);
        downloadPushWallpapers(worker);
        DownloadProcess.onWallpaperRequestedAfter(mContext, worker);
    }

    /**
     * 记录列表中每张壁纸，让其生成新的sort基数，用以排序
     * 
     * @param wallpaperList
     */
    private void assignSortOrder(WallpaperList wallpaperList) {
        // New items are numbered after today's highest stored sort value. For example, with a
        // maximum of 7 and three new items, they get 8, 9 and 10.
        int sort = getMaxSortToday();
        for (int i = 0; i < wallpaperList.size(); i++) {
            Wallpaper wallpaper = wallpaperList.get(i);
            wallpaper.setSort(sort + i + 1);
        }
    }

    /**
     * Mutates the given list in place and also returns it. Only items with detail open mode 4 and
     * an app record are examined.
     */
    private WallpaperList removeInstalledAppWallpapers(WallpaperList wallpaperList) {
        if (wallpaperList == null || wallpaperList.isEmpty()) {
            return wallpaperList;
        }
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // The comparison uses this application's own version code from PackageManager.
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            int currVersionCode = packageInfo.versionCode;
            for (int i = 0; i < wallpaperList.size(); i++) {
                Wallpaper curBean = wallpaperList.get(i);
                if (curBean.getDetailOpenMode() != 4) {
                    continue;
                }
                DetailOpenApp detailAppOpen = curBean.getDetailAppOpen();
                if (detailAppOpen == null) {
                    continue;
                }
                int newVersionCode = detailAppOpen.getApkVersionCode();
                // A wallpaper is kept only if its advertised apk version is newer than the
                // installed one. Equal or older versions are dropped: with 120 installed, 120 is
                // removed and 121 stays.
                if (newVersionCode > currVersionCode) {
                    continue;
                }
                DebugLogUtil.d(RequestWallpaper.TAG, "startRemoveWallpaper");
                wallpaperList.remove(i);
                // Steps the index back so that the element shifted into position i after the
                // removal is also checked.
                i--;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return wallpaperList;
    }

    /**
     * Returns 0 when no pictures are stored for today, so numbering then starts at 1.
     */
    private int getMaxSortToday() {
        int result = 0;
        WallpaperList localBeans = WallpaperDBManager.getInstance(mContext).queryAllPicturesByDate(
                DateUtils.currentDate());
        if (localBeans != null && localBeans.size() > 0) {
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < localBeans.size(); i++) {
                int sort = localBeans.get(i).getSort();
                list.add(sort);
            }
            // Collections.max is safe here because the list is filled only when at least one
            // picture exists.
            result = Collections.max(list);
        }

        return result;
    }

    /**
     * Local source that the auto task uses when needWallpaperListFromNet decides no server request
     * is needed.
     */
    private WallpaperList getFavouriteWallpapersSinceToday() {
        return WallpaperDBManager.getInstance(mContext).queryAllSinceTodayByFavCategories();
    }
    
    /**
     * 是否存在当天的wallpaper
     */
    private boolean hasTodayWallpapers() {
        // A null or empty result both count as "nothing for today", which forces a server request
        // in needWallpaperListFromNet.
        String today = DateUtils.currentSimpleDate();
        WallpaperList allWallpaper = WallpaperDBManager.getInstance(mContext)
                .queryAllPicturesByDate(today);
        if (allWallpaper == null || allWallpaper.isEmpty()) {
            return false;
        }
        return true;
    }

    /** 刷新壁纸，下次从网络请求图集 */
    public void refreshWallpapers() {
        // Forces the next auto request to go to the server, then refreshes the keyguard and drops
        // any pending or scheduled "more" download.
        markNextRequestFromNet();
        DownloadProcess.refreshKeyguardWallpaper();
        stopMoreDownload();
        // While a worker is still running, its own download loop reports progress. Only when idle
        // does this report completion or queue a tips check.
        if (!mWorkerPool.haveAliveWorker()) {
            if (isDownloadedCoverAllToday()) {
                notifyDownloadComplete(true);
            } else {
                showWallpaperUpdateTipsIfNeed();
            }
        }
    }

    /**
     * Throttled by mAutoRequestFrequency. For example, with a frequency of 600000 ms and 200000 ms
     * since the last run, a data alarm is set for the remaining 400000 ms and nothing is queued
     * now.
     */
    public void startAutoDownload() {
        long curTime = System.currentTimeMillis();
        // Math.abs keeps a clock that moved backwards from producing a negative gap that would
        // always pass the throttle.
        long timeDelta = Math.abs(curTime - mLastAutoDownloadTime);
        long autoRequestFrequency = mAutoRequestFrequency;
        // Throttled calls return before mDownloadType and the retry flag are touched, so an
        // earlier retry state is kept.
        if (timeDelta < autoRequestFrequency) {
            long time = autoRequestFrequency - timeDelta;
            AlarmControlManager.getInstance(mContext).startRegisterDataAlarm(time);
            DebugLogUtil.d(TAG, "registerData limit frequency.");
            return;
        }
        // Records the type for retryDownload and clears the retry flag before the new attempt
        // starts.
        mLastAutoDownloadTime = curTime;
        mDownloadType = DownloadType.AUTO;
        mShouldRetryDownload = false;
        // Drops any still-queued auto and "more" workers so only this new auto task runs.
        mWorkerPool.remove(BUCKET_AUTO_DOWNLOAD_WALLPAPER);
        mWorkerPool.remove(BUCKET_MORE_DOWNLOAD_WALLPAPER);
        mWorkerPool.execute(new Worker(BUCKET_AUTO_DOWNLOAD_WALLPAPER) {
            @Override
            protected void runTask() {
                startAutoTask(this);
            }
        });
    }

    /** 手动启动下载，重新请求图集 */
    public void startManualDownload() {
         // The manual task always fetches a fresh list from the server.
         mWorkerPool.remove(BUCKET_MORE_DOWNLOAD_WALLPAPER);
        mWorkerPool.execute(new Worker(BUCKET_MANUAL_DOWNLOAD_WALLPAPER) {
            @Override
            protected void runTask() {
                startManualTask(false, this);
            }
        });
    }

    /** 使用缓存列表手动启动下载 */
    public void startManualDownloadWithCache() {
         // Uses the list cached by getRequestWallpapersSize. If that has not run successfully,
         // mWallpaperList is null and the task reports failure.
         mWorkerPool.remove(BUCKET_MORE_DOWNLOAD_WALLPAPER);
        mWorkerPool.execute(new Worker(BUCKET_MANUAL_DOWNLOAD_WALLPAPER) {
            @Override
            protected void runTask() {
                startManualTask(true, this);
            }
        });
    }
    
    /**
     * Queued without removing other workers first. startMoreTask then returns at once because
     * isNeedMoreWallpaper is false.
     */
    public void startMoreDownload() {
        mWorkerPool.execute(new Worker(BUCKET_MORE_DOWNLOAD_WALLPAPER) {
            @Override
            protected void runTask() {
                startMoreTask(this);
            }
        });
    }

    /**
     * Records PUSH so that a later retry replays a push download. The worker is created without a
     * name.
     */
    public void startPushDownload() {
         mWorkerPool.remove(BUCKET_MORE_DOWNLOAD_WALLPAPER);
        mDownloadType = DownloadType.PUSH;
        mShouldRetryDownload = false;
        mWorkerPool.execute(new Worker() {
            @Override
            protected void runTask() {
                startPushTask(this);
            }
        });
    }


    /**
     * May block on the network. If no user id is stored, it registers one with the server, saves
     * it, and sets several multi-process flags.
     */
    public String getUserId() {
        String userId = DataCacheBase.getUserId(mContext);
        DebugLogUtil.d(TAG, "userID  = " + userId);
        // A stored id that DataCacheBase reports as empty is reset once; the once-reset flag keeps
        // this from repeating after a later registration.
        if (DataCacheBase.isEmptyUserId(userId)) {
            boolean userIdOnceReset = AppMultiProcessPreferenceBase
                    .getUserIdOnceReset(mContext);
            if (!userIdOnceReset) {
                DataCacheBase.resetEmptyUserId(mContext);
                userId = null;
                DebugLogUtil.d(TAG, "userID reset to null.");
            }
        }

        // Registration is tried only when the id is empty and the access check passes. Otherwise
        // the empty value is returned and the caller aborts.
        if (TextUtils.isEmpty(userId)) {
            if (NetAccessUtils.checkAccess(mContext, 17)) {
                try {
                    userId = InternetManager.getInstance(mContext).registerUserID(
                            DataCacheBase.getClientInfo(mContext));
                    DebugLogUtil.d(TAG, "userID result userID:" + userId);
                    DataCacheBase.setUserId(mContext, userId);
                    // Marks the one-time reset as done, so a stored empty id is not reset again.
                    AppMultiProcessPreferenceBase.setUserIdOnceReset(mContext, true);
                    AppMultiProcessPreferenceBase.setStoryLockerState(mContext, 1);
                    AppMultiProcessPreferenceBase.setIsShownHotApps(mContext, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed registration arms the retry alarm, but retryDownload replays the
                    // request only for AUTO or PUSH types.
                    markRetryNeeded();
                    scheduleRetryIfNeeded();
                }
            }
        }
        return userId;
    }

    /**
     * Any connectivity change first cancels the retry alarm, which also resets the retry counter
     * and type. It then re-arms the periodic alarms and either restarts or stops downloads.
     */
    @Override
    public void onNetworkStateChange(Context context, boolean hasNet) {
        // 取消定时请求
        cancelRetryAlarm();
        // 重新设置定时任务
        AlarmControlManager.getInstance(mContext).startWallpaperUpdateAlarm();
        // The midnight alarm and the unactive-data alarm are also re-armed here.
        AlarmControlManager.getInstance(mContext).startMidnightAlarm();
        AlarmControlManager.getInstance(context).startUnactiveDataAlarm();
        // With a network, tips are queued, an auto download is attempted (subject to throttling),
        // and a "more" download follows if exposure counting was enabled. Without a network, every
        // queued worker is removed.
        if (hasNet) {
            // 提示更新开始
            showWallpaperUpdateTipsIfNeed();
            // 有网络
            startAutoDownload();
            // ExposureCounter is enabled by startMoreTask when it finds no Wi-Fi, so the deferred
            // "more" request runs here.
            if (ExposureCounter.isEnabled()) {
                startMoreDownload();
            }
        } else {
            // 无网络 ，停止所有下载
            stopDownload();
        }
        // 网络状态改变时通知外层观察
        KeyguardEventManager.getInstance(mContext).onNetworkStatusChanged();
    }
    
    /**
     * Only the reactive listener is cleared; the today listener stays.
     */
    public void clearReactiveListener() {
        mReactiveListener = null;
    }

    /** 获取未下载的最新壁纸的总大小 */
    public long getRequestWallpapersSize() {
        // Returns -1 when the size is unknown: no user id, or the fetch failed. Otherwise it
        // returns the summed image size of the fetched wallpapers not yet downloaded today; this
        // is 0 when there is nothing new or no favourites.
        long result = -1; // 初始设置为未知
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            DebugLogUtil.d(TAG, "requestWallpapersSize userId is null.");
            return result;
        }
        // As a side effect, this is a full manual fetch: it stores the list in the database and
        // records request times, just like a download task.
        WallpaperList wallpaperList = fetchWallpaperList(DownloadType.MANUAL);
        if (wallpaperList == null) {
            DebugLogUtil.d(TAG, "requestWallpapersSize wallpaperList is null or empty.");
            return result;
        }

        // Caches the list so that startManualDownloadWithCache can download it without a second
        // server request.
        mWallpaperList = wallpaperList;
        String today = DateUtils.currentSimpleDate();
        WallpaperList downloadFinishList = 
                WallpaperDBManager.getInstance(mContext).queryDownloadedByDateAndFavCategories(today); 
        long dataSize = 0L;
        // Only images not yet downloaded count. For example, a list of three with one already
        // downloaded sums the other two sizes.
        for (Wallpaper wallpaperData : wallpaperList) {
            boolean exist = downloadFinishList.existWallpaper(wallpaperData);
            if (!exist) {
                dataSize += wallpaperData.getImgSize();
            }
        }
        DebugLogUtil.d(TAG, "requestWallpapersSize dataSize:" + dataSize);
        return dataSize;
    }
    
    /** 按上次的下载类型重试下载 */
    public void retryDownload() {
        // Does nothing unless a failure set the retry flag. The escalating delay for the next
        // retry stays in effect because mRetryTimes is not reset here.
        DebugLogUtil.d(TAG, "retryDownload  mShouldRetryDownload: " + mShouldRetryDownload
                + " retrytimes: " + mRetryTimes);
        if (!mShouldRetryDownload) {
            return;
        }
        // Manual or unset types are not replayed.
        if (mDownloadType == DownloadType.AUTO) {
            startAutoDownload();
        } else if (mDownloadType == DownloadType.PUSH) {
            startPushDownload();
        }
    }
    
    /**
     * Read by needWallpaperListFromNet; cleared only in fetchWallpaperList after a list has been
     * saved.
     */
    public void markNextRequestFromNet() {
        mNextRequestFromNet = true;
    }

    /**
     * 有更新的时候执行操作
     */
    public void showWallpaperUpdateTipsIfNeed() {
        // Runs on the pool, so database queries happen off the caller's thread. The result reaches
        // the listeners through notifyDownloadPrepare.
        mWorkerPool.execute(new Worker() {

            @Override
            protected void runTask() {
                List<Integer> categoryList = getFavouriteCategoryIds(mContext);
                if (categoryList == null || categoryList.isEmpty()) {
                    DebugLogUtil.d(TAG, "showWallpaperUpdateTipsIfNeed, category list is empty.");
                    return;
                }
                String today = DateUtils.currentSimpleDate();
                /* 当前已下载完成的当天图集 */
                WallpaperList downloadFinishList = WallpaperDBManager.getInstance(mContext)
                        .queryDownloadedByDateAndFavCategories(today);
                /* 数据库中喜好分类下的当天图集 */
                WallpaperList tdWallpaperList = WallpaperDBManager.getInstance(mContext)
                        .queryAllByDateAndFavCategories(today);
                countProgressAndTotal(downloadFinishList, tdWallpaperList);
                // Stays silent only when there is a non-zero total and it is fully downloaded.
                // With no wallpapers at all (total 0), a prepare notice with 0 of 0 is still sent.
                if (mTotal != 0 && mProgress >= mTotal) {
                    DebugLogUtil.d(TAG, "showWallpaperUpdateTipsIfNeed, mTProgress >= mTTotal.");
                    return;
                }
                // The user's wallpaper-update setting is passed on to the listener as its
                // show-tips flag.
                boolean update = UserSettingsPreference.getWallpaperUpdateState(mContext);
                notifyDownloadPrepare(update, mProgress, mTotal);
            }

        });
    }

    /**
     * The interrupt flag is set before the workers are removed. downloadWallpaperByWallpaperList
     * clears it again when the next batch starts, so a later batch is not affected.
     */
    public void stopDownload() {
        NetWorkUtils.setInterruptDownload(true);
        mWorkerPool.removeAll();
        CategoryRequester.getInstance(mContext).release();
    }

    /**
     * Every acquire restarts the five-minute timeout, because any pending timeout message is
     * removed before a new one is posted.
     */
    public void acquireWakeLock() {
        if (mWakeLock != null) {
            DebugLogUtil.d(TAG, "wakeLockAcquire");
            mWakeLock.acquire();
            mHandler.removeMessages(WAKELOCK_TIMEOUT);
            Message message = mHandler.obtainMessage(WAKELOCK_TIMEOUT);
            mHandler.sendMessageDelayed(message, WAKELOCK_MAX_TIME);
        }
    }

    /**
     * The isHeld check makes this safe to call twice, from both the batch end and the timeout.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            DebugLogUtil.d(TAG, "wakeLockRelease");
            mWakeLock.release();
        }
    }

    /**
     * Double-checked locking. The Context from the first call is kept, and later calls ignore
     * their argument.
     */
    public static RequestWallpaper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RequestWallpaper.class) {
                if (sInstance == null) {
                    sInstance = new RequestWallpaper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Despite its name, this only triggers a server version request; false means not forced.
     */
    private void setTaskFlag(boolean forced) {
        ServerVersionManager.getInstance(mContext).requestServerVersionInfo(forced);
    }

    /**
     * Requires the network access check to pass and a successfully fetched push list. A failed
     * fetch returns null and stops here, leaving any retry to fetchWallpaperDataFromNet.
     */
    private void downloadPushWallpapers(Worker worker) {
        if (!NetAccessUtils.checkAccess(mContext, 87)) {
            DebugLogUtil.d(TAG, "startPushTask abort, because of accessToNetwork.");
            return;
        }
        WallpaperList presentList = fetchWallpaperList(DownloadType.PUSH);
        if (presentList == null) {
            return;
        }
        downloadWallpaperByWallpaperList(worker, presentList);
    }

    /**
     * Reading from preferences covers a new process where mRequestTime has not been set yet. A
     * result of 0 means no request has ever been recorded.
     */
    public long getLastRequestTime() {
        return (0L == mRequestTime ? AppPreferencesBase.getRequestWallpaperTime(mContext)
                : mRequestTime);
    }

    /**
     * Queues a tips check right away, so the new listener receives the current counts without
     * waiting for a download.
     */
    public void setTodayWallpaperListener(TodayWallpaperListener todayWallpaperListener) {
        mTodayWallpaperListener = todayWallpaperListener;
        showWallpaperUpdateTipsIfNeed();
    }

    /**
     * Filters the list in place in three passes: duplicates within the list, wallpapers tied to an
     * installed app version, and invalid or app-restricted entries. The return value of
     * removeInstalledAppWallpapers is not needed because it mutates the same list.
     */
    private void processWallpapers(WallpaperList wallpaperList) {
        removeDuplicateWallpapers(wallpaperList);
        removeInstalledAppWallpapers(wallpaperList);
        removeInvalidWallpapers(wallpaperList);
    }
    
    /**
     * Used only for "more" results. It removes every new wallpaper that matches one already stored
     * for today in the favourite categories, and reports how many were removed.
     */
    private void removeExistingWallpapers(WallpaperList wallpaperList) {
        String today = DateUtils.currentDate();
        WallpaperList dbList = WallpaperDBManager.getInstance(mContext)
                .queryAllByDateAndFavCategories(today);
        int duplicateCount = 0;
        // Each local wallpaper removes at most one match. The break right after the removal stops
        // iterating the list that was just modified.
        for (Wallpaper localWallpaper : dbList) {
            for (Wallpaper newWallpaper : wallpaperList) {
                if (localWallpaper.isSameWallpaper(newWallpaper)) {
                    wallpaperList.remove(newWallpaper);
                    duplicateCount++;
                    break;
                }
            }
        }
        WallpaperStatistics.onDownloadCountChanged(duplicateCount);
    }

    /**
     * Set and cleared from outside. All three notify methods forward to it alongside the today
     * listener.
     */
    public void setReactiveListener(WallpaperDownloadListener listener){
        mReactiveListener = listener;
    }
    
    private WallpaperDownloadListener mReactiveListener;
    
    /**
     * Same fallback as getLastRequestTime, using the finish time instead.
     */
    public long getRequestWallpaperFinishTime() {
        return (0L == mFinishTime ? AppPreferencesBase.getRequestWallpaperFinishTime(mContext)
                : mFinishTime);
    }

    /**
     * Sets mProgress and mTotal from the two lists. On mobile data with a user limit set (anything
     * but -1), it caps the total while today is not yet complete.
     */
    private void countProgressAndTotal(WallpaperList downloadedList, WallpaperList allList) {
        int downloadedSize = downloadedList.size();
        int totalSize = allList.size();
        mProgress = downloadedSize;
        mTotal = totalSize;
        boolean limitInMobileNet = NetWorkUtils.isMobileDataNetwork(mContext);
        int downloadLimit = UserSettingsPreference.getDataDownloadLimit(mContext);
        if (limitInMobileNet && -1 != downloadLimit) {
            // 当前为手机流量, 用户设置了流量limit
            boolean allCovered = mProgress < mTotal;
            if (allCovered) {
                DebugLogUtil.d(TAG, "countProgressAndTotal in mobileNet, and limit:" + downloadLimit);
                int downloadConsumed = AppPreferencesBase.getDataDownloadComsumed(mContext);
                // Example: 3 downloaded, 1 counted as consumed, limit 4. Then upNeed = 2 and the
                // total becomes min(4 + 2, 10) = 6 when 10 exist.
                int upNeed = downloadedSize - downloadConsumed;
                upNeed = upNeed > 0 ? upNeed : 0;
                mTotal = Math.min(downloadLimit + upNeed, totalSize);
            }
        }
        DebugLogUtil.d(TAG, String.format("countProgressAndTotal progress:%d, total:%d", mProgress, mTotal));
    }
    
    /**
     * Sends the final result to both listeners. It may be called more than once per batch, from
     * the last-item check and again from the after-loop check.
     */
    private void notifyDownloadComplete(boolean success) {
        if (mTodayWallpaperListener != null) {
            DebugLogUtil.i(TAG, String.format("todayWallpaperDownloadComplete success:%b", success));
            mTodayWallpaperListener.onResult(success);
        }
        if (mReactiveListener != null) {
            mReactiveListener.onDownloadComplete(success);
        }
    }

    /** 按服务器配置的概率向服务器上报壁纸错误 */
    private void reportErrorWallpaper(final Wallpaper wallpaper) {
        // Runs on the non-immediate pool so the download loop is not delayed. It samples reports
        // at a rate of one in errorRate.
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                // A rate of zero or less turns reporting off completely.
                int errorRate = ServerSettingsPreference.getReportErrorRate(mContext);
                if (errorRate <= 0) {
                    return;
                }
                Random random = new Random();
                // nextInt(errorRate) is 0 with a probability of 1/errorRate. For example, a rate
                // of 10 reports about one error in ten.
                int result = random.nextInt(errorRate);
                if (result == 0) {
                    try {
                        String date = wallpaper.getDate();
                        int wallpaperId = wallpaper.getImgId();
                        String errorCode = ErrorReportGetService.ErrorType.MD5_NOMATCH
                                .getErrorCode();
                        String resourceType = ErrorReportGetService.ResourceType.IMAGE
                                .getResourceType();
                        new ErrorReportGetService(mContext, date, errorCode, String.valueOf(wallpaperId), resourceType)
                                .getData();
                    } catch (Exception e) {
                        DebugLogUtil.w(TAG, "ErrorReportGetService getData exception");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** 下载单张壁纸，本地已存在时只处理视频入库 */
    private DownloadState downloadWallpaper(Wallpaper wallpaper) {
        // Starts from FAILE. A wallpaper already in the store is not downloaded again: for
        // non-video types insertVideoIfNeeded returns true, so it counts as SUCCESS; for a video,
        // success depends on its database insert.
        DownloadState result = DownloadState.FAILE;
        // 已经被下载, 不需要再次下载
        boolean existWallpaper = StoreManager.existWallpaper(mContext, wallpaper);
        if (existWallpaper) {
            boolean insertVideoSuccess = insertVideoIfNeeded(wallpaper);
            if (insertVideoSuccess) {
                result = DownloadState.SUCCESS;
            }
            DebugLogUtil.d(TAG, "downloadWallpaper exist:" + insertVideoSuccess);
        } else {
            // New wallpapers go through the per-type downloader, which can also return
            // SERVER_ERROR.
            result = downloadByImageType(wallpaper);
        }
        return result;
    }

    /**
     * Uses the iterator's own remove so that entries can be dropped safely during iteration.
     */
    private void removeInvalidWallpapers(WallpaperList wallpaperList) {
        Iterator<Wallpaper> iterator = wallpaperList.iterator();
        while (iterator.hasNext()) {
            Wallpaper wallpaper = iterator.next();
            // Drops entries that isEliminateDetailAppWallpaper rejects, and entries with an empty
            // image URL, which could never be downloaded.
            boolean nativeApp = isEliminateDetailAppWallpaper(wallpaper);
            if (nativeApp || TextUtils.isEmpty(wallpaper.getImgUrl())) {
                DebugLogUtil.d(TAG, " removeInvalidWallpaper -->" + wallpaper.getImgName()); 
                iterator.remove();
            }
        }
    }

    /**
     * Cleans up in order: database rows first, then music, events, stored wallpaper and detail
     * files for the rows kept, videos not referenced by any picture, invalid exposures, and
     * finally all download records and notification icons.
     */
    public void cleanOldData() {
        WallpaperDBManager.getInstance(mContext).deleteNotNeedWallpaper();
        StoreManager.deleteMusic();
        EventManager.getInstance(mContext).deleteNoNeedData();
        WallpaperList panelList = WallpaperDBManager.getInstance(mContext)
                .queryPicturesNotDelete();
        ((StoreManager) WallpaperStoreHelper.getInstance()).deleteOldWallpapers(panelList);
        ((StoreManager) WallpaperStoreHelper.getInstance()).deleteOldDetails(panelList);
        WallpaperList otherList = WallpaperDBManager.getInstance(mContext).queryAllPictures();
        VideoDBManager.getInstance(mContext).deleteExceptVideos(otherList);
        ExposureDBManager.getInstance(mContext).deleteInvalidExposure();
        DownloadDBManager.getInstance(mContext).deleteAll();
        StoreManager.deleteNotiAdIconAndCrystalIcon(mContext);
    }

    /**
     * 判断今天的壁纸是否已全部下载完成
     */
    public boolean isTodayWallpaperUpdateCompleted() {
        // If no request has ever been recorded, the time is 0, which formats to a date that is not
        // today, so the method returns false.
        long lastRequestTime = getLastRequestTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // The last request time is formatted as yyyyMMdd in Locale.US, then compared as text with
        // DateUtils.currentSimpleDate.
        String requestDate = DateUtils.dateToString(new Date(lastRequestTime), format);
        String nowDate = DateUtils.currentSimpleDate();
        // An empty formatted date counts as "not today".
        boolean equal = (!TextUtils.isEmpty(requestDate) ? requestDate.equals(nowDate) : false);
        if (!equal) {
            DebugLogUtil.d(TAG, "isTodayWallpaperUpdateCompleted requestDate : " + requestDate);
            return false;
        }
        // With no wallpapers queued for today, the method returns true, so an empty day counts as
        // complete.
        Set<?> set = WallpaperDBManager.getInstance(mContext).queryTodayWallpapers();
        if (set != null && set.size() > 0) {
            WallpaperList todayWallpapers = WallpaperDBManager.getInstance(mContext)
                    .queryAllPicturesByDate(nowDate);
            for (Wallpaper item : todayWallpapers) {
                // A single picture stored for today that is not finished makes the whole day
                // incomplete.
                if (item.getDownloadFinish() == 0) {
                    DebugLogUtil.d(TAG, "isTodayWallpaperUpdateCompleted wallpaper download not"
                            + " finish.");
                    return false;
                }
            }
            
        } else {
            DebugLogUtil.d(TAG, "isTodayWallpaperUpdateCompleted todayWallpapers is empty.");
        }
        return true;
    }

    /**
     * Chooses between a server fetch and the locally stored list from today on, based on
     * needWallpaperListFromNet.
     */
    private void downloadAutoWallpapers(Worker worker) {
        if (!NetAccessUtils.checkAccess(mContext, 87)) {
            DebugLogUtil.d(TAG, "AutoTask abort, because of accessToNetwork.");
            return;
        }
        // Each time this returns true, a server request follows, which then records the request
        // time and clears the forced-fetch flag.
        boolean fromNet = needWallpaperListFromNet();
        DebugLogUtil.d(TAG, "startAutoTask fromNet:" + fromNet);
        WallpaperList downloadList;
        if (fromNet) {
            downloadList = fetchWallpaperList(DownloadType.AUTO);
        } else {
            // The local list is already filtered and stored, so it skips processWallpapers and the
            // database update.
            downloadList = getFavouriteWallpapersSinceToday();
        }
        if (downloadList == null) {
            return;
        }
        downloadWallpaperByWallpaperList(worker, downloadList);
    }

    /**
     * Dispatches on the image type: 0, 5 (video), 3 and 7 have their own DownloadManager calls.
     * Any other type leaves success false and returns FAILE without a download attempt.
     */
    private DownloadState downloadByImageType(Wallpaper wallpaper) {
        boolean success = false;

        try {
            switch (wallpaper.getImageType()) {
                case 0:
                    success = DownloadManager.getInstance(mContext).downloadWallpaper(wallpaper);
                    break;
                case 5:
                    success = DownloadManager.getInstance(mContext)
                            .downloadVideoWallpaper(wallpaper);
                    // A video counts only once its metadata is also inserted into VideoDBManager.
                    if (success) {
                        success = insertVideoIfNeeded(wallpaper);
                    }
                    break;
                case 3:
                    success = DownloadManager.getInstance(mContext)
                            .downloadZookingsoftWallpaper(wallpaper);
                    break;
                case 7:
                    success = DownloadManager.getInstance(mContext)
                            .downloadFyuse3dWallpaper(wallpaper);
                    break;
            }
        } catch (Exception e) {
            // A ServerException is returned as SERVER_ERROR without arming a retry. The caller
            // then deletes the wallpaper instead of trying it again.
            if (e instanceof ServerException) {
                return DownloadState.SERVER_ERROR;
            }
            // Other exceptions, such as network errors, set the retry flag; the batch end then
            // schedules the alarm.
            markRetryNeeded();
            e.printStackTrace();
        }
        return (success ? DownloadState.SUCCESS : DownloadState.FAILE);
    }

    /**
     * Also resets the retry flag, counter and type. Any retryDownload that arrives later does
     * nothing.
     */
    public void cancelRetryAlarm() {
        resetRetryParams();

        // There is nothing to cancel if no retry alarm has ever been created.
        if (mRetryAlarmIntent != null) {
            AlarmManager manager = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            manager.cancel(mRetryAlarmIntent);
        }
    }

    /**
     * Sends the counts to the today listener with the show-tips flag, and the same counts to the
     * reactive listener as progress.
     */
    private void notifyDownloadPrepare(boolean showTips, int progress, int total) {
        if (mTodayWallpaperListener != null) {
            DebugLogUtil.i(TAG,
                    String.format("todayWallpaperDownloadPrepare progress:%d, total:%d", progress, total));
            mTodayWallpaperListener.onResultWithCounts(showTips, progress, total);
        }
        if (mReactiveListener != null) {
            mReactiveListener.onDownloadProgress(progress, total);
        }
    }

    /**
     * Manual download: immediately shows the counts left over from the last calculation, then
     * needs a user id. Without one, it reports failure at once rather than silently stopping like
     * the auto task.
     */
    private void startManualTask(boolean useCacheList, Worker worker) {
        DebugLogUtil.d(TAG, String.format("startManualTask...useCache:%b", useCacheList));
        notifyDownloading(mProgress, mTotal);
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            notifyDownloadComplete(false);
            DebugLogUtil.d(TAG, "startManualTask abort, userId id null.");
            return;
        }
        // As in the auto and push tasks, a non-forced server version request comes before the
        // download.
        setTaskFlag(false);

        loadWallpapersForTask(useCacheList, worker);
        DownloadProcess.onWallpaperRequestedAfter(mContext, worker);
    }

    /**
     * 同一个列表里去除重复壁纸，重复项只保留第一个
     * 
     * @param wallpaperList
     */
    private void removeDuplicateWallpapers(WallpaperList wallpaperList) {
        if (wallpaperList == null || wallpaperList.isEmpty()) {
            return;
        }
        // Collects later duplicates first and removes them in one pass at the end, so the indexes
        // stay stable during the scan.
        List<Wallpaper> list = new ArrayList<Wallpaper>();
        int compareIndex = 0;
        while (compareIndex < wallpaperList.size()) {
            // For each position only the first later match is collected. Example: A, A2, A3 all
            // the same: index 0 collects A2, index 1 collects A3, and after removal only A
            // remains.
            for (int j = compareIndex + 1; j < wallpaperList.size(); j++) {
                Wallpaper second = wallpaperList.get(j);
                Wallpaper wallpapaerData = wallpaperList.get(compareIndex);
                if (wallpapaerData.isSameWallpaper(second)) {
                    list.add(second);
                    DebugLogUtil.e(TAG, "removeDuplicateWallpaper...");
                    break;
                }
            }
            compareIndex++;
        }
        // The removal relies on WallpaperList.removeAll matching the collected objects.
        wallpaperList.removeAll(list);
    }
    
    /** 喜好分类变化后，停止下载或重新开始下载 */
    public void dealWithCategoryDestroy() {
        List<Integer> categoryList = CategoryDBManager.getInstance(mContext).queryFavouriteIds();
        DebugLogUtil.d(TAG, "dealWithCategoryDestory categoryList.size = " + categoryList.size());
        // With no favourites left, a running download is stopped. If none is running, the progress
        // display is dismissed instead.
        if (categoryList.size() == 0) {
            // 如果当前还在下载，停止下载
            if (mWorkerPool.haveAliveWorker()) {
                stopDownload();
            } else {
                dismissTodayWallpaperDownload();
            }
        } else {
            showWallpaperUpdateTipsIfNeed();
            startAutoDownload();
        }
    }

    /**
     * Shows in-progress counts: the today listener gets onProgress, and the reactive listener gets
     * the same counts.
     */
    private void notifyDownloading(int progress, int total) {
        if (mTodayWallpaperListener != null) {
            DebugLogUtil.i(TAG,
                    String.format("todayWallpaperDownloading progress:%d, total:%d", progress, total));
            mTodayWallpaperListener.onProgress(progress, total);
        }
        if (mReactiveListener != null) {
            mReactiveListener.onDownloadProgress(progress, total);
        }
    }

    /**
     * With useCacheList set, the list comes from mWallpaperList and may be null; without it, a
     * manual fetch is made. A null list either way is reported as failure.
     */
    private void loadWallpapersForTask(boolean useCacheList, Worker worker) {
        WallpaperList downloadList;
        if (useCacheList) { // 使用已从服务器取到的列表
            downloadList = mWallpaperList;
        } else {
            downloadList = fetchWallpaperList(DownloadType.MANUAL);
        }

        if (downloadList == null) {
            notifyDownloadComplete(false);
        } else {
            downloadWallpaperByWallpaperList(worker, downloadList);
        }
    }

    /**
     * Removes a queued "more" worker and cancels its alarm. A "more" download already running
     * keeps going.
     */
    public void stopMoreDownload() {
        mWorkerPool.remove(BUCKET_MORE_DOWNLOAD_WALLPAPER);
        AlarmControlManager.getInstance(mContext).cancelMoreRecommendAlarm();
    }
    
    /** 下载当天列表中未下载的壁纸，并更新progress和total */
    private void downloadWallpaperList(Worker worker, WallpaperList presentList,
            WallpaperList successList) {
        // Handles only the "today" list. It resets the counts, caps the work on mobile data, and
        // downloads item by item, reporting progress and the final result to the listeners.
        String today = DateUtils.currentSimpleDate();
        WallpaperList downloadList = new WallpaperList();
        WallpaperList downloadFinishList = WallpaperDBManager.getInstance(mContext)
                .queryDownloadedByDateAndFavCategories(today);

        // Skips anything already downloaded today, so a re-run resumes where the previous batch
        // stopped.
        for (Wallpaper wallpaper : presentList) {
            boolean exist = downloadFinishList.existWallpaper(wallpaper);
            if (!exist) {
                downloadList.add(wallpaper);
            }
        }
        // The list is sorted before the mobile-data cap, so the cap keeps the first items in that
        // order.
        downloadList.sortByDateAndExpect();
        DebugLogUtil.d(TAG, String.format(
                "presentList.size:%d, downloadFinishList.size:%d, downloadList.size:%d",
                presentList.size(), downloadFinishList.size(), downloadList.size()));
        
        // The total counts the whole present list, not only the items still to download. Progress
        // starts at the number already downloaded today.
        countProgressAndTotal(downloadFinishList, presentList);
        // Example: a total of 6 and progress of 3 leaves room for 3, so a pending list of 5 is cut
        // to its first 3.
        downloadList = limitDownloadListInMobileNet(downloadList);
        Iterator<Wallpaper> iterator = downloadList.iterator();
        while (iterator.hasNext()) {
            Wallpaper wallpaper = iterator.next();
            // Checked before each item so that stopDownload or a pool removal ends the batch
            // between downloads.
            if (worker.isStop()) {
                DebugLogUtil.e(TAG, "downloadWallpaperList11 work is calceled.");
                break;
            }
            
            // Downloading stops while the lock screen is disabled.
            LockPatternUtils lockPatternUtils = new LockPatternUtils(mContext);
            if (AmigoKeyguardUtils.isLockScreenDisabled(lockPatternUtils)) {
                DebugLogUtil.e(TAG, "downloadWallpaperList11 keyguard is disable.");
                break;
            }
            DownloadState state = downloadWallpaper(wallpaper); 
            DebugLogUtil.d(TAG, String.format("downloadWallpaperList11 url:%s, success:%s",
                    wallpaper.getImgUrl(), state.toString()));
            switch (state) {
                case SUCCESS:
                    DownloadProcess.onWallpaperDownloaded(mContext, wallpaper);
                    // Progress is incremented before notifying, so listeners see the new count.
                    // For example, 3 of 6 becomes 4 of 6.
                    notifyDownloading(++mProgress, mTotal);
                    successList.add(wallpaper);
                    break;
                case SERVER_ERROR:
                    // A server-side error removes the wallpaper from the database and lowers the
                    // expected total, so it no longer blocks completion. The progress notice is
                    // skipped once the total reaches 0.
                    WallpaperDBManager.getInstance(mContext).deleteWallpaperById(
                            wallpaper.getWallpaperId());
                    DebugLogUtil.d(TAG, "delete wallpaperData, reason: server error!");
                    // A FAILE result changes neither count, so the batch can end with progress
                    // below total.
                    if (--mTotal > 0)
                        notifyDownloading(mProgress, mTotal);
                    reportErrorWallpaper(wallpaper);
                    break;
            }
            // The last item decides success by comparing the counts. A loop that ends early
            // through a break never reaches this.
            if (!iterator.hasNext()) {
                boolean success = (mProgress >= mTotal);
                notifyDownloadComplete(success);
            }
        }
        // Covers early breaks and failed items. If the counts are incomplete and no worker is
        // still alive, failure is reported.
        if (mProgress < mTotal && !mWorkerPool.haveAliveWorker()) {
            // 未下载完，且后续无任务时，
            DebugLogUtil.w(TAG, "downloadWallpaperList11 downloadFailed and noAliveWork.");
            notifyDownloadComplete(false);
        }
        // 后续无任务时，若此时之前已全部下载完成，则不会有progress提示，直接关闭
        if (getFavouriteCategoryIds(mContext).size() == 0
                || presentList.size() == 0 || (mProgress >= mTotal && downloadList.size() == 0)) {
            // Dismisses the display when there is nothing to show: no favourites, an empty present
            // list, or everything done with nothing left to download.
            dismissTodayWallpaperDownload();
        }
    }
    
    // 消除
    private boolean isEliminateDetailAppWallpaper(Wallpaper wallpaper) {
        // Only wallpapers whose detail open mode is 2 can be eliminated. Every other mode is kept.
        boolean isAppDownload = (wallpaper
                .getDetailOpenMode() == 2);
        if (isAppDownload) {
            DetailOpenApp detailAppOpen = wallpaper.getDetailAppOpen();
            // A mode-2 wallpaper with no app record, an empty package name or an empty urlType is
            // eliminated.
            if (detailAppOpen != null) {
                String packageName = detailAppOpen.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    return true;
                }
                String urlType = detailAppOpen.getUrlType();
                if (TextUtils.isEmpty(urlType)) {
                    DebugLogUtil.d(TAG, "urlType: " + urlType + " is empty.");
                    return true;
                }
                // For urlType 4, 1 or 2: an app-download-only entry is eliminated when the local
                // app needs no update.
                if ("4".equals(urlType)
                        || "1".equals(urlType)
                        || "2".equals(urlType)) {
                    if (detailAppOpen.isOnlySupportAppDownload()) {
                        boolean needNotDownload = !AppRecommendHelper
                                .isLocalAppShouldUpdate(mContext, detailAppOpen);
                        if (needNotDownload) {
                            DebugLogUtil.d(TAG, "isEliminateDetailAppWallpaper "
                                    + "FLAG_ONLY_DOWNLOAD app exists.");
                            return true;
                        }
                    }
                    // With no URL, the wallpaper is kept only if the installed version meets the
                    // required version name. With a URL, it is kept.
                    String url = detailAppOpen.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        String appVersionName = detailAppOpen.getAppVersionName();
                        return !AppOperateUtils.isNativeVersionEligibility(mContext, packageName,
                                appVersionName);
                    }
                } else if ("3".equals(urlType)) {
                    // urlType 3 is always kept.
                    DebugLogUtil.d(TAG, "urlType: " + urlType);
                    return false;
                } else {
                    // Any other urlType value is eliminated.
                    DebugLogUtil.d(TAG, "unknow urlType: " + urlType);
                    return true;
                }
            } else {
                return true;
            }
        }
        // Reached for modes other than 2, and for urlType 4, 1 or 2 entries that have a URL.
        return false;
    }

    /**
     * Returns at the first check in every call, because isNeedMoreWallpaper returns false. The
     * later steps would score exposures, report, and schedule the "more" alarm.
     */
    public void recommendMoreWallpaper(WallpaperList list) {
        if (!isNeedMoreWallpaper()) {
            DebugLogUtil.d(TAG, "recommendMoreWallpaper don't meet more wallpaper now.");
            return;
        }
        // A state of -1 means neither the score nor the exposure criteria matched, so nothing is
        // recommended.
        int computeState = ExposureCounter.computeState(mContext, list);
        if (computeState == -1) {
            DebugLogUtil.d(TAG, "recommendMoreWallpaper neither score or exposure is match.");
            return;
        }
        WallpaperStatistics.DownloadEventReporter.reportMoreRecommended(mContext, list);
        AlarmControlManager.getInstance(mContext).startMoreRecommendAlarm(
                ServerRateConfig.getInstance(mContext).getLocalTimeLimit());
    }
    
    /**
     * Requests extra wallpapers for the favourite categories, filters them, numbers them after
     * today's highest sort value, stores them and downloads them (Wi-Fi only). Any exception is
     * logged and swallowed without arming a retry.
     */
    private void requestMoreWallpaperData(Worker worker) {
        DebugLogUtil.d(TAG, "requestMoreWallpaperData "
                + ServerRateConfig.getInstance(mContext).getIntervalTime());
        List<Integer> categoryIdList = getFavouriteCategoryIds(mContext);
        // Without favourites there is nothing to request.
        if (categoryIdList.isEmpty()) {
            DebugLogUtil.d(TAG, "requestMoreWallpaperData no category.");
            return;
        }
        try {
            // A null response fails on the next line; the catch at the end absorbs it.
            WallpaperData moreData = InternetManager.getInstance(mContext).getMoreWallpaperData(
                    categoryIdList);
            WallpaperStatistics.reportDownloadRequest(mContext, moreData.getWallpaperList(),
                    DownloadType.MORE);
            WallpaperList wallpaperList = moreData.getWallpaperList();
            // Same filtering as for a normal list. After it, duplicates of today's stored
            // wallpapers are removed, then sort numbers are assigned.
            processWallpapers(wallpaperList);
            removeExistingWallpapers(wallpaperList);
            assignSortOrder(wallpaperList);
            recordRequestFinishTime();
            // The finish time is recorded before the insert, so even a failed insert restarts the
            // interval that startMoreTask enforces.
            boolean result = WallpaperDBManager.getInstance(mContext).insertWallpaperList(
                    wallpaperList);
            // If the insert fails, nothing is downloaded and the exposure counts are not reset.
            if (!result) {
                return;
            }
            DownloadProcess.refreshKeyguardWallpaper();
            // downloadMorePictureList does nothing off Wi-Fi, but the refresh and statistics still
            // run for an empty success list.
            if (wallpaperList != null && wallpaperList.size() > 0) {
                long startTime = System.currentTimeMillis();
                WallpaperList downloadSuccessList = new WallpaperList();
                // 仅下载，无需更新总count
                downloadMorePictureList(worker, wallpaperList, downloadSuccessList);
                // 下载"更多"后刷新壁纸
                DownloadProcess.refreshKeyguardWallpaper();
                WallpaperStatistics.onWallpaperDownloadDone(mContext, downloadSuccessList, worker);
                WallpaperTipDialogManager.getInstance().setMoreRequest(true);
            }
            // Exposure counts and the request counter are reset only after a successful insert.
            ExposureCounter.resetCounts(mContext);
            WallpaperStatistics.DownloadEventReporter.incrementRequestCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Called when BucketManager settings change. It drops the cached rate config and rereads the
     * auto-request frequency, so startAutoDownload's throttle follows the server.
     */
    @Override
    public void onChanged() {
        ServerRateConfig.getInstance(mContext).clearInstance();
        mAutoRequestFrequency = ServerSettingsPreference.getAutoRequestFrequenc(mContext);
    }
    
    /**
     * Returns an empty list when there are no favourites, and null when the server request failed.
     * Otherwise it returns the filtered list, even if the database save fails.
     */
    private WallpaperList fetchWallpaperList(DownloadType type) {
        WallpaperList list = new WallpaperList();
        List<Integer> categoryIdList = getFavouriteCategoryIds(mContext);
        // Recommendation statistics for the stored list are reported whenever today is not
        // complete, before the category check.
        if (!isTodayWallpaperUpdateCompleted()) {
            WallpaperList favouriteWallpapersSinceToday = getFavouriteWallpapersSinceToday();
            WallpaperStatistics.DownloadEventReporter
                    .reportRecommendedStats(mContext, favouriteWallpapersSinceToday);
        }

        // Returning an empty list rather than null lets callers go on to a download that does
        // nothing.
        if (categoryIdList == null || categoryIdList.size() == 0) {
            return list;
        }

        String today = DateUtils.currentSimpleDate();
        // The number of extra days that the auto request fetches in advance.
        int downloadDaysInAdvance = AppPreferencesBase.getDownloadDaysInAdvance(mContext);

        WallpaperData wallpaperData = null;
        // Manual requests, and push requests without valid stored dates, ask for today only.
        String[] array = new String[] { today };
        switch (type) {
            case AUTO:
                // For example, with 2 days in advance the auto request asks for today and the next
                // two days, with page size 1.
                String[] days = getDatesArray(today, downloadDaysInAdvance);
                wallpaperData = fetchWallpaperDataFromNet(categoryIdList, false, days, type);
                break;
            case MANUAL:
                // Passing true here selects page size 2 in getPageSizeForMode.
                wallpaperData = fetchWallpaperDataFromNet(categoryIdList, true, array, type);
                break;
            case PUSH:
                // Push dates come from DownloadProcess with expired ones filtered out. If none are
                // left, the request falls back to today.
                Set<String> pushUpdateWallpaper = DownloadProcess.getPushUpdateWallpaper(mContext);
                if (pushUpdateWallpaper != null) {
                    Set<String> validDates = DownloadProcess
                            .filterExpiredWallpapers(pushUpdateWallpaper);
                    if (validDates.size() > 0) {
                        array = setToArray(validDates);
                    }
                }
                wallpaperData = fetchWallpaperDataFromNet(categoryIdList, false, array, type);
                break;
        }

        // A failed request already armed the retry in fetchWallpaperDataFromNet, so it only needs
        // to signal null here.
        if (wallpaperData == null) {
            return null;
        }

        // The list is filtered before the database update, so rejected wallpapers never reach the
        // database.
        list = wallpaperData.getWallpaperList();
        processWallpapers(list);
        // 壁纸列表入库
        boolean result = WallpaperDBManager.getInstance(mContext).updateWallpaperList(list,
                categoryIdList);
        DebugLogUtil.d(TAG, "getWallpaperListFromNet save wallpaperList " + result);
        // The follow-up steps run only after a successful save: storing the app version, clearing
        // the forced-fetch flag, and recording request and finish times. A failed save leaves them
        // unchanged, so the next auto task requests from the server again.
        if (result) {
            // 更新本地StoryLocker版本号
            ConfigPreferences.setKeyguardWallpaperStoryLockerVersion(mContext,
                    AppOperateUtils.getCurrentApkVersionCode(mContext));
            // 重新拉取图集且插入数据库成功后，清除从网络请求的标记
            clearNextRequestFromNet();
            DownloadProcess.refreshKeyguardWallpaper();
            recordRequestTime();
            recordRequestFinishTime();
            WallpaperTipDialogManager.getInstance().setMoreRequest(false);
            String categoryIds = categoryIdList.toString();
            // The stored category string is what isFavouriteCategoriesChanged compares against.
            NavilSettingsBase.setUpdateWallpaperCategory(mContext, categoryIds);
            FestivalInfoOperation.getInstance().notifyFestivalChanged(mContext);
            // The stored push dates are removed only after a push list has been saved.
            if (type == DownloadType.PUSH) {
                AppMultiProcessPreferenceBase.removePushUpdateWallpaper(mContext);
            }
        }
        return list;
    }

    /**
     * The cap applies only on mobile data with a user limit set. The list is cut to mTotal minus
     * mProgress items, so this must run after countProgressAndTotal.
     */
    private WallpaperList limitDownloadListInMobileNet(WallpaperList downloadList) {
        boolean limitInMobileNet = NetWorkUtils.isMobileDataNetwork(mContext);
        int downloadLimit = UserSettingsPreference.getDataDownloadLimit(mContext);
        if (limitInMobileNet && -1 != downloadLimit) {
            int acceptedSize = mTotal - mProgress;
            // When the list already fits, it is returned unchanged.
            if (downloadList.size() > acceptedSize) {
                WallpaperList wallpaperList = new WallpaperList();
                for (int i = 0; i < acceptedSize; i++) {
                    wallpaperList.add(downloadList.get(i));
                }
                DebugLogUtil.e(TAG, "checkOutOfSizeInMobileNet match downloadList:"
                        + wallpaperList.size());
                return wallpaperList;
            }
        }
        return downloadList;
    }

    /**
     * Only image type 5 needs a video record. It loads the video from the path derived from the
     * image URL and inserts it, returning false if it cannot be loaded. Other types always return
     * true.
     */
    private boolean insertVideoIfNeeded(Wallpaper wallpaper) {
        if (5 == wallpaper.getImageType()) {
            String videoDir = StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl());
            Video video = VideoUtils.load(mContext, videoDir);
            if (video == null) {
                return false;
            }
            return VideoDBManager.getInstance(mContext).insertVideo(video);
        }
        return true;
    }

    /**
     * Adds whole days as 24-hour steps of milliseconds. The long cast keeps days × 86400000 from
     * overflowing an int.
     */
    private static String addDaysToDate(String date, int days) {
        Date dateBefore = DateUtils.stringToSimpleFormateDate(date);
        Date dateAfter = new Date(dateBefore.getTime() + (long) days * 1000 * 3600 * 24);
        return DateUtils.simpleFormateDateToString(dateAfter);
    }
    
    /**
     * Arms a single wake-up alarm at a random delay below the given bound.
     */
    private void startRetryAlarm(int time) {
        // One broadcast PendingIntent is created and reused. With FLAG_UPDATE_CURRENT and the same
        // intent, AlarmManager.set replaces any earlier retry alarm rather than adding another.
        if (mRetryAlarmIntent == null) {
            Intent retryIntent = new Intent("com.smart.system.keyguard.action.WALLPAPER.RETRY");
            mRetryAlarmIntent = PendingIntent.getBroadcast(mContext, 0, retryIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The delay is chosen uniformly from 0 up to, but not including, the bound.
        int randomTime = getRandomTime(time);
        long triggerTime = System.currentTimeMillis() + randomTime;
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        manager.set(AlarmManager.RTC_WAKEUP, triggerTime, mRetryAlarmIntent);
        DebugLogUtil.d(TAG, "startRetryAlarm-----");
    }
    
    /**
     * Fetches list data for the given dates. A true flag requests page size 2, false requests 1.
     * On success the crystal ball list and statistics are stored and the data is parsed; on
     * failure it returns null and arms a retry.
     */
    private WallpaperData fetchWallpaperDataFromNet(List<Integer> idList, boolean autoRequest,
            String[] dateArray, DownloadType type) {
        int pageSize = getPageSizeForMode(autoRequest);
        // 获取指定日期的壁纸
        WallpaperData wallpaperData = null;
        try {
            wallpaperData = InternetManager.getInstance(mContext).getWallpaperData(idList,
                    pageSize, dateArray);
            // A null response throws here, and the catch arms the retry.
            mCrystalBallPublishList = wallpaperData.getCrystalBallPublishList();
            WallpaperStatistics.reportDownloadRequest(mContext, wallpaperData.getWallpaperList(),
                    type);
            DownloadProcess.parseWallpaperData(mContext, wallpaperData);
        } catch (Exception e) {
            e.printStackTrace();
            markRetryNeeded();
            scheduleRetryIfNeeded();
        }
        return wallpaperData;
    }

    /**
     * Runs one download batch under the wake lock. Today's enabled wallpapers go through the
     * counted list, and all others go through the Wi-Fi-only extra list. Completion hooks,
     * statistics and the retry schedule follow.
     */
    private void downloadWallpaperByWallpaperList(Worker worker, WallpaperList wallpaperList) {
        long time = System.currentTimeMillis();
        DebugLogUtil.i(TAG, "downloadWallpaperByWallpaperList start...");
        acquireWakeLock();
        // Clears any interrupt left by an earlier stopDownload, so this batch can download.
        NetWorkUtils.setInterruptDownload(false);
        WallpaperList fastListTemp = new WallpaperList();
        WallpaperList slowListTemp = new WallpaperList();
        for (Wallpaper wallpaper : wallpaperList) {
            // Wallpapers that are not for today, or not enabled, are downloaded without progress
            // counting.
            if (!wallpaper.isTodayImage() || !wallpaper.isWallpaperStatusEnable()) {
                slowListTemp.add(wallpaper);
            } else {
                fastListTemp.add(wallpaper);
            }
        }
        WallpaperList downloadSuccessList = new WallpaperList();
        // The today list runs first, so progress reaches the listeners before the extra pictures
        // start.
        downloadWallpaperList(worker, fastListTemp, downloadSuccessList);
        // Both passes add to the same success list, which the statistics report receives.
        downloadMorePictureList(worker, slowListTemp, downloadSuccessList);
        DebugLogUtil.i(TAG, "downloadWallpaperByWallpaperList wallpaperdownload over...");
        // Released before the completion hooks. If downloads hang, the handler timeout releases
        // the lock after five minutes.
        releaseWakeLock();
        DownloadProcess.onWallpaperDownloadComplete(mContext, worker, wallpaperList,
                mCrystalBallPublishList);
        WallpaperStatistics.onWallpaperDownloadDone(mContext, downloadSuccessList, worker);
        // Arms a retry only if some exception in this batch set the retry flag.
        scheduleRetryIfNeeded();
        DebugLogUtil.i(TAG, "downloadWallpaperByWallpaperList end...");
    }
    
    /**
     * Downloads extra pictures without any progress or completion notices, and only on Wi-Fi.
     * Successful ones are added to the given list.
     */
    private void downloadMorePictureList(Worker worker, WallpaperList presentList,
            WallpaperList downlosdList) {
        if (!NetWorkUtils.isWifi(mContext)) {
            DebugLogUtil.e(TAG, "downloadMorePictureList is not wifi, abort...");
            return;
        }
        WallpaperList downloadList = new WallpaperList();
        // Compares against everything downloaded in the favourite categories on any date, not only
        // today.
        WallpaperList downloadFinishList = WallpaperDBManager.getInstance(mContext)
                .queryAllDownloadedByFavCategories();
        for (Wallpaper wallpaper : presentList) {
            boolean exist = downloadFinishList.existWallpaper(wallpaper);
            if (!exist) {
                downloadList.add(wallpaper);
            }
        }
        downloadList.sortByDateAndExpect();
        DebugLogUtil.d(TAG, String.format(
                "moreWallpaperList.size:%d, downloadFinishList.size:%d, downloadList.size:%d",
                presentList.size(), downloadFinishList.size(), downloadList.size()));
        Iterator<Wallpaper> iterator = downloadList.iterator();
        while (iterator.hasNext()) {
            Wallpaper wallpaper = iterator.next();
            if (worker.isStop()) {
                DebugLogUtil.e(TAG, "downloadMorePictureList work is calceled.");
                break;
            }
            
            LockPatternUtils lockPatternUtils = new LockPatternUtils(mContext);
            if (AmigoKeyguardUtils.isLockScreenDisabled(lockPatternUtils)) {
                DebugLogUtil.e(TAG, "downloadMorePictureList keyguard is disable.");
                break;
            }
            // Only SUCCESS counts. SERVER_ERROR and FAILE are both treated as plain failures here,
            // with no database delete or error report.
            boolean success = downloadWallpaper(wallpaper) == DownloadState.SUCCESS;
            DebugLogUtil.d(TAG, String.format("downloadMorePictureList url:%s, success:%b",
                    wallpaper.getImgUrl(), success));
            if (success) {
                DownloadProcess.onWallpaperDownloaded(mContext, wallpaper);
                downlosdList.add(wallpaper);
            }
        }
    }
    
    /**
     * Downloads one wallpaper on demand, outside the worker pool, after the same network access
     * check used by the auto and push tasks.
     */
    public boolean downloadSingleWallpaper(Wallpaper wallpaper) {
        boolean isAccess = NetAccessUtils.checkAccess(mContext, 87); 
        if (!isAccess) {
            DebugLogUtil.d(TAG, "downloadSingleWallpaper abort, because of accessToNetwork.");
            return false;
        }
        return downloadWallpaper(wallpaper) ==  DownloadState.SUCCESS;
    }
    
    /*
     * 获取喜好的category列表，用于向服务器请求当天图集
     */
    public List<Integer> getFavouriteCategoryIds(Context context) {
        // The context argument is not used; the query always uses the singleton's stored context.
        return CategoryDBManager.getInstance(mContext).queryFavouriteIds();
    }
    
    /**
     * Returns days + 1 dates, starting with today. A value of 0 gives today only.
     */
    private static String[] getDatesArray(String today, int days) {
        // A days value below -1 makes the array size negative, which throws
        // NegativeArraySizeException.
        String[] dateArray = new String[days + 1];
        for (int i = 0; i < dateArray.length; i++) {
            dateArray[i] = addDaysToDate(today, i);
        }
        DebugLogUtil.d(TAG, "getDatesArray dateArray: " + Arrays.toString(dateArray));
        return dateArray;
    }

    /**
     * Copies the set into an array in the set's iteration order; an empty set gives an empty
     * array.
     */
    private static String[] setToArray(Set<String> set) {
        int size = set.size();
        String[] array = new String[size];
        Iterator<String> iterator = set.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            array[index++] = iterator.next();
        }
        return array;
    }
    
    /**
     * Returns a value from 0 up to, but not including, maxRandomTime. Random.nextInt requires a
     * positive bound, which every retry delay here is.
     */
    private int getRandomTime(int maxRandomTime) {
        Random random = new Random();
        int time = random.nextInt(maxRandomTime);
        DebugLogUtil.d(TAG, "getRandomTime time: " + time);
        return time;
    }

    /**
     * True, as passed by manual fetches, gives page size 2. False, for auto and push, gives 1.
     */
    private int getPageSizeForMode(boolean manual) {
        // 手动加载一个列表时，pagesize = 2 其他情况pagesize = 1
        final int PAGE_SIZE_AUTO = 1;
        final int PAGE_SIZE_MANUAL = 2;
        return manual ? PAGE_SIZE_MANUAL : PAGE_SIZE_AUTO;
    }
    
    /**
     * Result of one download attempt. SERVER_ERROR means the server rejected the item, so the
     * caller deletes it instead of retrying. FAILE covers every other failure, including unknown
     * image types.
     */
    public enum DownloadState {
        SUCCESS, SERVER_ERROR, FAILE
    }
}
