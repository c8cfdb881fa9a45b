package com.pritevik.storylocker.appdownload;

public interface SilentInstallCallback {
    void onSilentInstallFailure() ;

    void onSilentInstallSuccess() ;

    void onSilentInstalling() ;
}
