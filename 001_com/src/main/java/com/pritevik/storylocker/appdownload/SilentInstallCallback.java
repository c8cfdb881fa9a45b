package com.pritevik.storylocker.appdownload;

/** Steps of installing an app without asking; a listener overrides those it shows. */
public interface SilentInstallCallback {
    default void onSilentInstalling() {
    }

    default void onSilentInstallSuccess() {
    }

    default void onSilentInstallFailure() {
    }
}
