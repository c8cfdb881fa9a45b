package com.quatalio.android.LookWorldShortVideo.infostream.appdownload.callback;

/**
 * Progress of an app download; called on the download's thread.
 */
public interface DownLoadCallback {

    void downloadProgressChanged();

    void downloadPause();

    void downloadFail();

    void downloadSuccess(String downloadPath, boolean autoInstall);
}
