package com.pritevik.navi.keyguard.details.assist;

import android.os.Handler;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

/**
 * Turns callbacks into messages on the given handler's thread. Message what 9 carries the event in
 * arg1 (1 start, 2 finish, 3 pause, 4 error, 5 installing, 6 install finish). arg2 holds isSafe as 1 or 0, or -1 when unused.
 */
public class DownloadMessageSender implements DownloadStatusListener {
    private Handler handler;

    public DownloadMessageSender (Handler handler){
        this.handler = handler;
    }

    public void notifyDownloadRefresh() {
        // Refresh uses its own what 3, with no arguments or object.
        handler.sendEmptyMessage(3);
    }

    public void onDownloadError(DownloadInfoObject info, boolean isSafe) {
        handler.sendMessage(handler.obtainMessage(9, 4, isSafe ? 1 : 0, info));
    }

    public void onDownloadStart(DownloadInfoObject info) {
        handler.sendMessage(handler.obtainMessage(9, 1, -1, info));
    }

    public void onDownloadFinish(DownloadInfoObject info, boolean isSafe) {
        handler.sendMessage(handler.obtainMessage(9, 2, isSafe ? 1 : 0, info));
    }

    public void onInstalling(DownloadInfoObject info) {
        handler.sendMessage(handler.obtainMessage(9, 5, -1, info));
    }

    public void onInstallFinish(DownloadInfoObject info, boolean isSafe) {
        handler.sendMessage(handler.obtainMessage(9, 6, isSafe ? 1 : 0, info));
    }

    public void onDownloadPause(DownloadInfoObject info) {
        handler.sendMessage(handler.obtainMessage(9, 3, -1, info));
    }
}
