package com.pritevik.storylocker.appdownload;

/** States of an app download, with the groups the download screens ask about. */
public class ApkState {
    public static final int INVALID = -1;
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int DOWNLOAD_FINISH = 4;
    public static final int FAIL = 6;
    public static final int INSTALLED = 7;
    public static final int INSTALLING = 8;
    public static final int WAITING_WIFI = 9;

    /** Nothing going on: never started, or failed. */
    public static boolean isApkStateIdel(int state) {
        return state == NONE || state == INVALID || state == FAIL;
    }

    /** Not started yet. */
    public static boolean isNewTask(int state) {
        return state == NONE || state == INVALID;
    }

    /** Waiting or receiving. */
    public static boolean isTaskDownloading(int state) {
        return state == WAITING || state == DOWNLOADING;
    }

    /** Stopped by the user or waiting for Wi-Fi. */
    public static boolean isTaskPaused(int state) {
        return state == PAUSE || state == WAITING_WIFI;
    }

    /** The package is complete: downloaded, being installed or installed. */
    public static boolean isTaskDownloadFinish(int state) {
        return state == DOWNLOAD_FINISH || state == INSTALLING || state == INSTALLED;
    }
}
