/*
 * Process-wide singleton that coordinates wallpaper download requests. It listens for network and
 * config changes and queues Worker tasks on a WorkerPool created with size 1, tagged auto, manual
 * or more so pending ones can be removed by tag. Automatic requests are throttled by a server-set
 * frequency, and early calls are deferred to RequestTimer. A partial wake lock made in the
 * constructor is released through the main-thread handler's message 0 or releaseWakeLock.
 * onCategoryDestroy chooses between cancelling everything, notifying the callback's onDismiss, or
 * restarting downloads, depending on whether favourite categories remain.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.NetworkChangeListener;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;

import h1.KeyguardStateHelper;

import i1.ConfigChangeListener;

import java.util.List;

import n2.WallpaperListener;

import r1.DownloadManager2;
import r1.RequestScheduler;
import r1.WallpaperDownloadCallback;

import s0.Logger;

import v0.RequestTimer;

public class RequestWallpaper implements NetworkChangeListener, ConfigChangeListener {
    private static final String TAG = "RequestWallpaper";
    /**
     * volatile is required by the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile RequestWallpaper instance = null;
    private Context context;

    private WorkerPool workerPool = new WorkerPool(1);

    private static final String WAKELOCK_TAG = "com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.downloadfrominternet";
    private static final String AUTO_DOWNLOAD_WORKER_TAG = "auto_download";
    private static final String MANUAL_DOWNLOAD_WORKER_TAG = "manual_download";
    private static final String MORE_DOWNLOAD_WORKER_TAG = "more_download";

    private WallpaperListener listener;
    private WallpaperDownloadCallback downloadCallback;
    /**
     * Not reference counted (set in the constructor), so a single release frees it no matter how
     * often it was acquired.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Starts at 0, so the first automatic request passes the throttle whenever requestFrequency is
     * below the current epoch milliseconds.
     */
    private long lastDownloadTime = 0;
    private long requestFrequency = 0;
    private boolean downloadPaused = false;

    /**
     * Bound to the main looper, so releaseWakeLock runs on the main thread when message 0 arrives;
     * other message codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    releaseWakeLock();
                    break;
            }
        }
    };

    protected enum DownloadType {
        AUTO,
        MANUAL,
        PUSH,
        MORE
    }

    private DownloadType downloadType = null;
    private boolean manual = false; // 是否是用户手动触发的下载
    private int retryCount = 0;

    /**
     * Double-checked locking: only the first caller's context is kept for the process lifetime,
     * and context arguments passed later are ignored.
     */
    public static RequestWallpaper getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestWallpaper.class) {
                if (instance == null) {
                    instance = new RequestWallpaper(context);
                }
            }
        }
        return instance;
    }

    private RequestWallpaper(Context context) {
        this.context = context;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Creating the lock here means the null check in releaseWakeLock fails only if
        // construction itself failed.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        this.wakeLock.setReferenceCounted(false);
        // Registering with both managers keeps the singleton referenced by them. It then receives
        // network changes and onConfigChanged calls from KeyguardStateHelper.
        NetworkChangeManager.getInstance().addNetworkChangeListener(this);
        KeyguardStateHelper.getInstance(context).addListener(this);
        requestFrequency = ServerSettingsPreference.getAutoRequestFrequenc(context);
    }

    public void setListener(WallpaperListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setDownloadPaused() {
        this.downloadPaused = true;
    }

    public void setDownloadCallback(WallpaperDownloadCallback downloadCallback) {
        // Setting a callback also queues a download worker at once.
        this.downloadCallback = downloadCallback;
        startDownloadWorker();
    }

    @Override
    public void onConfigChanged() {
        // The schedule is rebuilt first, then the frequency is refreshed, so the next
        // requestAutoDownload throttles with the new server value.
        RequestScheduler.getInstance(context).reschedule();
        requestFrequency = ServerSettingsPreference.getAutoRequestFrequenc(context);
    }

    public void startDownloadWorker() {
        Worker downloadWorker = new Worker() {
        };
        workerPool.execute(downloadWorker);
    }



    public void requestManualDownload() {
        // Drops any pending more-download worker before queueing the manual one.
        workerPool.remove(MORE_DOWNLOAD_WORKER_TAG);
        Worker worker = new Worker(MANUAL_DOWNLOAD_WORKER_TAG) {
        };
        workerPool.execute(worker);
    }

    public void restartManualDownload() {
        workerPool.remove(MORE_DOWNLOAD_WORKER_TAG);
        Worker worker = new Worker(MANUAL_DOWNLOAD_WORKER_TAG) {
        };
        workerPool.execute(worker);
    }

    public void requestPushDownload() {
        workerPool.remove(MORE_DOWNLOAD_WORKER_TAG);
        // The type and manual flag are set before queueing. The worker has no tag, so later remove
        // calls by tag cannot cancel it.
        downloadType = DownloadType.PUSH;
        manual = false;
        Worker worker = new Worker() {
        };
        workerPool.execute(worker);
    }

    public void requestAutoDownload() {
        long currentTime = System.currentTimeMillis();
        // Math.abs keeps the interval positive if the clock moved backwards. Example: frequency
        // 3,600,000, last 1,000,000, now 2,800,000 gives an interval of 1,800,000. That is below
        // the frequency, so RequestTimer is scheduled with a delay of 1,800,000 and the method
        // returns.
        long interval = Math.abs(currentTime - lastDownloadTime);
        if (interval < requestFrequency) {
            long delayTime = requestFrequency - interval;
            RequestTimer.getInstance(context).schedule(delayTime);
            Logger.d(TAG, "registerData limit frequency.");
            return;
        }

        // The timestamp is updated only when a request goes ahead, so deferred calls do not push
        // the throttle window forward.
        this.lastDownloadTime = currentTime;
        downloadType = DownloadType.AUTO;
        manual = false;
        // Removing pending auto and more workers leaves at most the newest auto request queued
        // under its tag.
        workerPool.remove(AUTO_DOWNLOAD_WORKER_TAG);
        workerPool.remove(MORE_DOWNLOAD_WORKER_TAG);
        Worker worker = new Worker(AUTO_DOWNLOAD_WORKER_TAG) {
        };
        workerPool.execute(worker);
    }

    public void cancelMoreDownload() {
        workerPool.remove(MORE_DOWNLOAD_WORKER_TAG);
        // Also cancels RequestTimer, which holds automatic requests deferred by the throttle.
        RequestTimer.getInstance(context).cancel();
    }

    public void releaseWakeLock() {
        // Release is called only while the lock is actually held.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            Logger.d(TAG, "wakeLockRelease");
            this.wakeLock.release();
        }
    }

    public void cancelDownload() {
        // The interrupt flag is set before the pool is cleared and DownloadManager2 cancels, so
        // running network transfers can see it. Nothing here resets the flag.
        NetWorkUtils.setInterruptDownload(true);
        workerPool.removeAll();
        DownloadManager2.getInstance(context).cancelAll();
    }

    public void onCategoryDestroy() {
        List categoryList = CategoryDBManager.getInstance(context).queryFavouriteIds();
        DebugLogUtil.d(TAG, "dealWithCategoryDestory categoryList.size = " + categoryList.size());
        // No favourite ids left: running work is cancelled if any worker is alive, otherwise the
        // callback is told to dismiss straight away.
        if (categoryList.size() == 0) {
            if (workerPool.haveAliveWorker()) {
                cancelDownload(); // 无论是分类刷新任务，还是更多下载任务都需要结束掉
            } else {
                notifyDismiss();
            }
        } else {
            // Favourites remain: a worker is queued, then an automatic request that is still
            // subject to the frequency throttle.
            startDownloadWorker();
            requestAutoDownload();
        }
    }

    private void notifyDismiss() {
        // With no callback set, nothing is notified.
        if (downloadCallback != null) {
            DebugLogUtil.i(TAG, "todayWallpaperDownloadDismiss is called.");
            downloadCallback.onDismiss();
        }
    }
}
