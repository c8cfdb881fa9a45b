package com.pritevik.storylocker.appdownload;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

/** Steps of an app download, told to the screens that registered with the download service. */
public interface IDownloadCallback {
    void onDownloadPrepare(DownloadInfoObject task);

    void onDownloadWaiting(DownloadInfoObject task);

    void onWaitingWifi(DownloadInfoObject task);

    void onDownloadStart(DownloadInfoObject task);

    void onProgressChange(DownloadInfoObject task, int progress);

    void onDownloadPause(DownloadInfoObject task);

    void onDownloadCancel(DownloadInfoObject task);

    void onDownloadFailed(DownloadInfoObject task, int errorCode);

    void onDownloadFinish(DownloadInfoObject task);

    void onInstalling(DownloadInfoObject task);

    void onInstallFinish(DownloadInfoObject task);

    void onInstallFail(DownloadInfoObject task);
}
