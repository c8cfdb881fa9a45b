package com.pritevik.navi.keyguard.appdownload;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

/**
 * What an AppDownloader reports about the downloads of one batch.
 */
public interface AppDownloadListener {
    /** The batch's downloads were handed to the download manager. */
    void onDownloadTasksAdded();

    void onDownloadStart(DownloadInfoObject downloadInfoObject);

    /** isStart is true when the download runs again, false when it paused. */
    void onDownloadStateChanged(DownloadInfoObject downloadInfoObject, boolean isStart);

    void onDownloadRemoved(DownloadInfoObject downloadInfoObject);

    /** isFinished is false when the download failed. */
    void onDownloadComplete(DownloadInfoObject downloadInfoObject, boolean isFinished);
}
