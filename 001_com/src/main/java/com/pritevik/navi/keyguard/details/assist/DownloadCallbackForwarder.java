/*
 * Adapts the broad DownloadStateListener to the narrower DownloadStatusListener. Failure and
 * finish events, for downloads and installs alike, collapse into a single finish callback with a
 * success flag. Start and installing events pass straight through, while cancel, pause, prepare,
 * waiting, Wi-Fi waiting and progress events are dropped. The target is fixed at construction and
 * must be non-null, because each forwarding method calls it directly.
 */
package com.pritevik.navi.keyguard.details.assist;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;

public class DownloadCallbackForwarder implements DownloadStateListener {
    private DownloadStatusListener target;
    
    public DownloadCallbackForwarder(DownloadStatusListener finalCallback){
        target = finalCallback;
    }
    
    @Override
    public void onDownloadFailed(DownloadInfoObject downloadInfo, final int errorCode) {
        target.onDownloadFinish(downloadInfo, false);
    }

    @Override
    public void onDownloadFinish(DownloadInfoObject downloadInfo) {
        target.onDownloadFinish(downloadInfo, true);
    }
    
    @Override
    public void onDownloadCancel(DownloadInfoObject downloadInfo) {

    }

    @Override
    public void onDownloadPause(DownloadInfoObject downloadInfo) {

    }

    @Override
    public void onDownloadPrepare(DownloadInfoObject downloadInfo) {

    }

    @Override
    public void onDownloadStart(DownloadInfoObject downloadInfo) {
        target.onDownloadStart(downloadInfo);
    }

    @Override
    public void onDownloadWaiting(DownloadInfoObject downloadInfo) {

    }

    @Override
    public void onInstallFail(DownloadInfoObject downloadInfo) {
        // An install failure is reported through onInstallFinish with false, so the target tells
        // the outcomes apart by the flag alone.
        target.onInstallFinish(downloadInfo, false);
    }

    @Override
    public void onInstallFinish(DownloadInfoObject downloadInfo) {
        target.onInstallFinish(downloadInfo, true);

    }

    @Override
    public void onInstalling(DownloadInfoObject downloadInfo) {
        target.onInstalling(downloadInfo);
    }

    @Override
    public void onWaitingWifi(DownloadInfoObject downloadInfo) {

    }

    @Override
    public void onProgressChange(DownloadInfoObject downloadInfo,
            int progress) {
        
    }

}
