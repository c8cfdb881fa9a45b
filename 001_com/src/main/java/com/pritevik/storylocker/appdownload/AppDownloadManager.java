package com.pritevik.storylocker.appdownload;

import android.content.Context;

public class AppDownloadManager {
    private AppDownloadCallback downloadMediatorCallback;

    public AppDownloadManager(Context context) {
    }

    public void setDownloadMediatorCallback(AppDownloadCallback appDownloadCallback) {
        this.downloadMediatorCallback = appDownloadCallback;
    }

    public void pauseTask(String string, int value) {
    }

    public void restartAllTask(int value) {
    }

    public void cancelTask(String string) {
    }

    public void pauseAllTask(int value) {
    }

    public void networkChange() {
    }

    public void addSilentDownloadTask(String string, int value, String string2, Object arg, Object arg2) {
    }

    public void addDownloadTask(String string, int value, String string2, Object arg, Object arg2) {
    }
}
