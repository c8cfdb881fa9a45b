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
    public static final int MORE_PIC_ONEDAY = 3009;
    public static final int NET_PERMISSION_SHOW = 3010;
    public static final int NET_PERMISSION_TRUE = 3011;
    public static final int NET_PERMISSION_FALSE = 3012;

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

    /** The "more pictures a day" switch was turned on (1) or off (0) in the settings. */
    public static void morePicOnedaySwitch(Context context, boolean checked) {
        HKAgent.onEventByTime(context, MORE_PIC_ONEDAY, checked ? 1 : 0);
    }

    public static void guideImageIgnore(Context context) {
        HKAgent.onEventCount(context, GUIDE_IMAGE_IGNORE);
    }

    /** The network-permission dialog was shown / agreed / refused, with the scene it came from. */
    public static void netPermissonDialogShow(Context context, int scene) {
        HKAgent.onEventByTime(context, NET_PERMISSION_SHOW, scene);
    }

    public static void netPermissonTrue(Context context, int scene) {
        HKAgent.onEventByTime(context, NET_PERMISSION_TRUE, scene);
    }

    public static void netPermissonFalse(Context context, int scene) {
        HKAgent.onEventByTime(context, NET_PERMISSION_FALSE, scene);
    }
}
