package com.quatalio.android.LookWorldShortVideo.infostream.entity;


/**
 * Download state of the app an ad card offers.
 */
public enum AppDownStatus {
    Normal, Running, DownPaused, DownFailed, DownSuccessful, InstallSuccessful;

    /**
     * The button text for the state: progress in percent while running.
     */
    public static String getBtnText(AppDownStatus status, int progress) {
        if (status == null) {
            status = Normal;
        }
        switch (status) {
            case Running:
                return progress + "%";
            case DownPaused:
                return "继续";
            case DownFailed:
                return "重试";
            case DownSuccessful:
                return "安装";
            case InstallSuccessful:
                return "打开";
            default:
                return "下载";
        }
    }
}
