package com.pritevik.navi.keyguard.instantapp.callback;

public interface InstallCallback {

    void onInstallFailed();

    void onInstallSucceeded();
}
