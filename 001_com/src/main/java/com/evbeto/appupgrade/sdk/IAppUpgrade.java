package com.evbeto.appupgrade.sdk;

import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;

/**
 * Upgrade of one package: check for a new version, download its APK, install it.
 */
public interface IAppUpgrade {
    void checkAppVersion(CheckManager.Request request);

    /** The result of the last successful check, or null before one. */
    IVersionInfo getVersionInfo();

    IDownloadManager downloadApk(DownloadManager.Request request);

    void installApk(InstallManager.Request request);
}
