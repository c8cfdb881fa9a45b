package com.pritevik.storylocker.analysis.ilog;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;

/** Statistics of the download prompts and guides, each an event id with the choice made. */
public class StatisticsHelper {
    public static final int DOWNLOAD_SETTING = 3001;
    public static final int UNWLAN_DIALOG_SHOW = 3002;
    public static final int UNWLAN_CONTINUE = 3003;
    public static final int UNWLAN_CONTINUE_CHECKED = 3004;
    public static final int UNWLAN_WAIT = 3005;
    public static final int UNWLAN_WAIT_CHECKED = 3006;
    public static final int GUIDE_IMAGE_DOWNLOAD = 3007;
    public static final int GUIDE_IMAGE_IGNORE = 3008;

    public static void downloadSettingStatistic(Context context, int setting) {
        HKAgent.onEventByTime(context, DOWNLOAD_SETTING, setting);
    }

    public static void unWlanDownloadDialogShow(Context context, int type) {
        HKAgent.onEventByTime(context, UNWLAN_DIALOG_SHOW, type);
    }

    public static void unWlanDownloadContinue(Context context, int type) {
        HKAgent.onEventByTime(context, UNWLAN_CONTINUE, type);
    }

    public static void unWlanDownloadContinueWithChecked(Context context, int type) {
        HKAgent.onEventByTime(context, UNWLAN_CONTINUE_CHECKED, type);
    }

    public static void unWlanDownloadWating(Context context, int type) {
        HKAgent.onEventByTime(context, UNWLAN_WAIT, type);
    }

    public static void unWlanDownloadWatingWithChecked(Context context, int type) {
        HKAgent.onEventByTime(context, UNWLAN_WAIT_CHECKED, type);
    }

    public static void guideImageDownload(Context context) {
        HKAgent.onEventCount(context, GUIDE_IMAGE_DOWNLOAD);
    }

    public static void guideImageIgnore(Context context) {
        HKAgent.onEventCount(context, GUIDE_IMAGE_IGNORE);
    }
}
