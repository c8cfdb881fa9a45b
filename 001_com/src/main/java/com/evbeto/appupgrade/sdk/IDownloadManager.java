package com.evbeto.appupgrade.sdk;

/**
 * The download of one new APK: it can be paused, restarted from where it stopped, or cancelled.
 */
public interface IDownloadManager extends IManager {
    void pause();

    void restart();

    /** The APK file the download writes to. */
    String getDownloadPath();
}
