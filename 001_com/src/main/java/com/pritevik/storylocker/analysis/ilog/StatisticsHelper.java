package com.pritevik.storylocker.analysis.ilog;

import android.content.Context;

public class StatisticsHelper {
    public static void unWlanDownloadContinueWithChecked(Context context, int value) {
    }

    public static void unWlanDownloadWatingWithChecked(Context context, int value) {
    }

    public static void downloadSettingStatistic(Context context, int value) {
    }

    public static void unWlanDownloadDialogShow(Context context, int value) {
    }

    public static void unWlanDownloadContinue(Context context, int value) {
    }

    public static void unWlanDownloadWating(Context context, int value) {
    }

    public static void guideImageDownload(Context context) {
    }

    public static void guideImageIgnore(Context context) {
    }
}
