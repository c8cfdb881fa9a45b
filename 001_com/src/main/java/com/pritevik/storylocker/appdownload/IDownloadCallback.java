package com.pritevik.storylocker.appdownload;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

public class IDownloadCallback {
    public void onDownloadFailed(DownloadInfoObject downloadInfoObject, int value) {
    }

    public void onProgressChange(DownloadInfoObject downloadInfoObject, int value) {
    }

    public void onDownloadPrepare(DownloadInfoObject downloadInfoObject) {
    }

    public void onDownloadWaiting(DownloadInfoObject downloadInfoObject) {
    }

    public void onDownloadCancel(DownloadInfoObject downloadInfoObject) {
    }

    public void onDownloadFinish(DownloadInfoObject downloadInfoObject) {
    }

    public void onDownloadPause(DownloadInfoObject downloadInfoObject) {
    }

    public void onDownloadStart(DownloadInfoObject downloadInfoObject) {
    }

    public void onInstallFinish(DownloadInfoObject downloadInfoObject) {
    }

    public void onInstallFail(DownloadInfoObject downloadInfoObject) {
    }

    public void onWaitingWifi(DownloadInfoObject downloadInfoObject) {
    }

    public void onInstalling(DownloadInfoObject downloadInfoObject) {
    }
}
