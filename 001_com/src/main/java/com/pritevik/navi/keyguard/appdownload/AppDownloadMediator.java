package com.pritevik.navi.keyguard.appdownload;

import android.content.Context;

import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.AppDownloadCallback;
import com.pritevik.storylocker.appdownload.AppDownloadManager;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The keyguard's side of app downloads: it hands the downloads to the story-locker download
 * manager, keeps each download's info by URL, and tells the registered listeners every step.
 */
public class AppDownloadMediator implements AppDownloadCallback {
    private static AppDownloadMediator instance;

    private final AppDownloadManager manager;
    private final Map<String, DownloadInfoObject> downloads = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<DownloadStateListener> listeners = new CopyOnWriteArrayList<>();

    private AppDownloadMediator(Context context) {
        manager = new AppDownloadManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        manager.setDownloadMediatorCallback(this);
    }

    public static synchronized AppDownloadMediator getInstance(Context context) {
        if (instance == null) {
            instance = new AppDownloadMediator(context);
        }
        return instance;
    }

    public void registerDownloadStateListener(DownloadStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterDownloadStateListener(DownloadStateListener listener) {
        listeners.remove(listener);
    }

    /** Starts a download, or keeps the one already known for the same URL. */
    public void addDownload(DownloadInfoObject info) {
        if (downloads.putIfAbsent(info.getUrl(), info) == null) {
            info.setDownloadState(ApkState.WAITING);
            manager.addDownloadTask(info.getUrl(), info.getFileType(), info.getSavePath(), info, null);
        }
    }

    public DownloadInfoObject getDownloadInfo(String url) {
        return url == null ? null : downloads.get(url);
    }

    public DownloadInfoObject[] getAllDownloadInfos() {
        return downloads.values().toArray(new DownloadInfoObject[0]);
    }

    /** The download's state (ApkState), or NONE when the URL is not downloading. */
    public int getApkState(String url) {
        DownloadInfoObject info = getDownloadInfo(url);
        return info == null ? ApkState.NONE : info.getDownloadState();
    }

    public int getDownloadState(String url) {
        return getApkState(url);
    }

    /** The download's progress in percent; 0 when the URL is not downloading. */
    public int getDownloadProgress(String url) {
        DownloadInfoObject info = getDownloadInfo(url);
        return info == null ? 0 : info.getDownloadProgress();
    }

    /** Records a state that the app itself reached, such as installed. */
    public void setApkState(String url, int state) {
        DownloadInfoObject info = getDownloadInfo(url);
        if (info != null) {
            info.setDownloadState(state);
        }
    }

    /** True while any download is known. */
    public boolean hasDownloads() {
        return !downloads.isEmpty();
    }

    public void pauseDownload(String url) {
        manager.pauseTask(url, 0);
    }

    /** Drops the download's progress so that it starts again from the beginning. */
    public void resetDownloadTask(String url) {
        DownloadInfoObject info = getDownloadInfo(url);
        manager.cancelTask(url);
        if (info != null) {
            info.setDownloadProgress(0);
            info.setDownloadSize(0);
            info.setDownloadState(ApkState.NONE);
        }
    }

    public void removeDownload(String url) {
        manager.cancelTask(url);
        downloads.remove(url);
    }

    private DownloadInfoObject step(String url, int state) {
        DownloadInfoObject info = getDownloadInfo(url);
        if (info != null) {
            info.setDownloadState(state);
        }
        return info;
    }

    @Override
    public void downloadPrepare(String url, long fileSize) {
        DownloadInfoObject info = step(url, ApkState.WAITING);
        if (info == null) {
            return;
        }
        info.setFileTotalSize(fileSize);
        for (DownloadStateListener listener : listeners) {
            listener.onDownloadPrepare(info);
        }
    }

    @Override
    public void downloadStart(String url, long fileSize) {
        DownloadInfoObject info = step(url, ApkState.DOWNLOADING);
        if (info == null) {
            return;
        }
        info.setFileTotalSize(fileSize);
        for (DownloadStateListener listener : listeners) {
            listener.onDownloadStart(info);
        }
    }

    @Override
    public void downloadWaiting(String url) {
        DownloadInfoObject info = step(url, ApkState.WAITING);
        if (info == null) {
            return;
        }
        for (DownloadStateListener listener : listeners) {
            listener.onDownloadWaiting(info);
        }
    }

    @Override
    public void waitingWifi(String url) {
        DownloadInfoObject info = step(url, ApkState.WAITING_WIFI);
        if (info == null) {
            return;
        }
        for (DownloadStateListener listener : listeners) {
            listener.onWaitingWifi(info);
        }
    }

    @Override
    public void progressChange(String url, int progress, long downloadSize) {
        DownloadInfoObject info = step(url, ApkState.DOWNLOADING);
        if (info == null) {
            return;
        }
        info.setDownloadProgress(progress);
        info.setDownloadSize(downloadSize);
        for (DownloadStateListener listener : listeners) {
            listener.onProgressChange(info, progress);
        }
    }

    @Override
    public void downloadPause(String url) {
        DownloadInfoObject info = step(url, ApkState.PAUSE);
        if (info == null) {
            return;
        }
        for (DownloadStateListener listener : listeners) {
            listener.onDownloadPause(info);
        }
    }

    @Override
    public void downloadCancel(String url) {
        DownloadInfoObject info = downloads.remove(url);
        if (info == null) {
            return;
        }
        info.setDownloadState(ApkState.NONE);
        for (DownloadStateListener listener : listeners) {
            listener.onDownloadCancel(info);
        }
    }

    @Override
    public void downloadFailed(String url, int errorCode) {
        DownloadInfoObject info = step(url, ApkState.FAIL);
        if (info == null) {
            return;
        }
        for (DownloadStateListener listener : listeners) {
            listener.onDownloadFailed(info, errorCode);
        }
    }

    @Override
    public void downloadFinish(String url) {
        DownloadInfoObject info = step(url, ApkState.DOWNLOAD_FINISH);
        if (info == null) {
            return;
        }
        info.setDownloadProgress(100);
        for (DownloadStateListener listener : listeners) {
            listener.onDownloadFinish(info);
        }
    }
}
