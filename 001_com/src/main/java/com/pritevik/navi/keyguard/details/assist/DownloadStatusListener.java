/*
 * Callbacks for an app download's progress: start, pause, error, finish, installing and install
 * finish, plus a bare refresh. Finish, error and install finish also carry an isSafe flag.
 */
package com.pritevik.navi.keyguard.details.assist;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

public interface DownloadStatusListener {
    void notifyDownloadRefresh();
    void onDownloadPause(DownloadInfoObject info);
    void onDownloadFinish(DownloadInfoObject info, boolean isSafe);
    void onDownloadError(DownloadInfoObject info, boolean isSafe);
    void onDownloadStart(DownloadInfoObject info);
    void onInstalling(DownloadInfoObject info);
    void onInstallFinish(DownloadInfoObject info, boolean isSafe);
}
