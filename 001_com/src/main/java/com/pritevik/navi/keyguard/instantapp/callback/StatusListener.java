package com.pritevik.navi.keyguard.instantapp.callback;

public interface StatusListener {
    void onInstallStatusChanged(boolean isSucceed);

    void onDownloadStatusChanged(boolean isSucceed);
}
