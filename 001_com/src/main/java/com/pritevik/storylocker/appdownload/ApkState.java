package com.pritevik.storylocker.appdownload;

public class ApkState {
    public static boolean isTaskDownloadFinish(int value) {
        return false;
    }

    public static boolean isTaskDownloading(int value) {
        return false;
    }

    public static boolean isApkStateIdel(int value) {
        return false;
    }

    public static boolean isTaskPaused(int value) {
        return false;
    }

    public static boolean isNewTask(int value) {
        return false;
    }
}
