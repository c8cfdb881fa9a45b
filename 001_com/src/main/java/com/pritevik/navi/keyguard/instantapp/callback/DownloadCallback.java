package com.pritevik.navi.keyguard.instantapp.callback;

public interface DownloadCallback {

    void onDownloadFailed();

    void onDownloadSucceeded();
}
