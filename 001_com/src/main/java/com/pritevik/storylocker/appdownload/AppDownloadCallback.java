package com.pritevik.storylocker.appdownload;

/** Steps of an app download, by its URL. */
public interface AppDownloadCallback {
    void downloadPrepare(String url, long fileSize);

    void downloadStart(String url, long fileSize);

    void downloadWaiting(String url);

    void waitingWifi(String url);

    void progressChange(String url, int progress, long downloadSize);

    void downloadPause(String url);

    void downloadCancel(String url);

    void downloadFailed(String url, int errorCode);

    void downloadFinish(String url);
}
