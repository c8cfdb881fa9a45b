package com.pritevik.storylocker.appdownload;

public interface AppDownloadCallback {
    void downloadCancel(String string) ;
}
