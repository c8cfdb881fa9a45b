package com.evbeto.appupgrade.sdk;

/**
 * What the last version check found.
 */
public interface IVersionInfo {
    INewVersion getNewVersion();

    interface INewVersion {
        String getNewVersionNum();

        int getNewVersionCode();

        long getDownloadFileSize();

        String getReleaseNote();
    }
}
