/*
 * Starts an app download in the way the current connection and the stored download setting call
 * for. On Wi-Fi, startDownload hands the task to the DownloadPresenter singleton at once with net
 * requirement 1. On any other connection, it reads a preference that shows a choice dialog, queues
 * the task with net requirement 1, or downloads over mobile data with net requirement 2. The
 * dialog's two buttons lead into applyNetChoice, which repeats those two branches. Each start is
 * followed by the optional refresh callback and a toast, but the statistics callback runs only on
 * the Wi-Fi path and after a dialog choice.
 */
package com.pritevik.navi.keyguard.appdownload;

import android.content.Context;

import com.pritevik.navi.keyguard.adnotification.AdDownloadManager;
import com.pritevik.navi.keyguard.appdownload.statistics.StatisticsCallback;
import com.pritevik.navi.keyguard.dialog.DownloadUnWlanDialog;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.smart.system.keyguard.R;

public class AppDownloadStarter {

    private static final String TAG = "AppDownloadHelper";

    /**
     * Runs on the caller's thread and returns once the task is handed over or the dialog is shown;
     * it does not report whether a start happened.
     */
    public void startDownload(final Context context, final DownloadInfoObject downloadObject, final StatisticsCallback statisticsCallback, final DownloadRefreshCallback downloadRefresh, final String from) {
        // The network check comes before the null check, so with no network even a null
        // downloadObject gets the tip and the status bar collapse.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            showTip(context, null, R.string.network_not_available_tip);
            AdDownloadManager.collapseStatusBar(context);
            return;
        }
        // A null object or app ends the call silently: no refresh, toast or statistics.
        if (downloadObject == null || downloadObject.getApp() == null) {
            return;
        }
        if (NetWorkUtils.isWifi(context)) {
            DetailOpenApp app = downloadObject.getApp();
            downloadObject.setNetRequire(1);
            DownloadPresenter.getInstance(context).startDownload(downloadObject.getUrl(), downloadObject);
            if (downloadRefresh != null) {
                downloadRefresh.refresh();
            }
            // Formats the tip with the app name; showTip turns a null name into an empty string.
            showTip(context, app.getAppName(), R.string.downloading_app_tip_text);

            if (statisticsCallback != null) {
                statisticsCallback.perform();
            }
        } else {
            // 0: ask every time, 1: wait for wifi, 2: download over mobile data
            int key = MultiProcessPrefs.getDownloadSettingKey(context);
            // Any key other than 0, 1 or 2 falls to default, so nothing is started and no tip
            // appears.
            switch (key) {
                case 0:
                    showNetChoiceDialog(context, downloadObject, statisticsCallback, downloadRefresh, from, true);
                    break;
                case 1:
                    // Only this path and the dialog's wait choice set download state 9 before the
                    // hand-over; the Wi-Fi path leaves the state as it is.
                    downloadObject.setDownloadState(9);
                    downloadObject.setNetRequire(1);
                    DownloadPresenter.getInstance(context).startDownload(downloadObject.getUrl(), downloadObject);
                    if (downloadRefresh != null) {
                        downloadRefresh.refresh();
                    }
                    // These toasts use the plain string resource, without the app name that the
                    // dialog path adds through showTip.
                    KeyguardToast.show(context, R.string.wait_wifi_download_app_tip_text);
                    break;
                case 2:
                    downloadObject.setNetRequire(2);
                    DownloadPresenter.getInstance(context).startDownload(downloadObject.getUrl(), downloadObject);
                    if (downloadRefresh != null) {
                        downloadRefresh.refresh();
                    }
                    KeyguardToast.show(context, R.string.downloading_with_data_tip_text);
                    break;
                default:
                    break;
            }
        }
    }

    private void showNetChoiceDialog(final Context context, final DownloadInfoObject object, final StatisticsCallback statisticsCallback, final DownloadRefreshCallback downloadRefresh, final String from, final boolean showToast) {
        // A file type of 1 selects download_app; every other value, including 0, selects
        // download_app_other.
        String path = (object.getFileType() != 1) ? "android/ScreenLock/download_app_other" : "android/ScreenLock/download_app";
        String appName = from;

        Runnable wifiAction = new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "showDownloadNetSelectDialog  select wifi");
                applyNetChoice(1, context, object, statisticsCallback, downloadRefresh, showToast);
            }
        };

        Runnable dataAction = new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "showDownloadNetSelectDialog  select data");
                applyNetChoice(2, context, object, statisticsCallback, downloadRefresh, showToast);
            }
        };

        // Source features 3, 11, 2, 1 and 12 map to scenes 402, 407, 403, 405 and 409; any other
        // value keeps scene 0.
        int sourceFeature = object.getSourceFeature();
        int scene = 0;
        if (3 == sourceFeature) {
            scene = 402;
        } else if (11 == sourceFeature) {
            scene = 407;
        } else if (2 == sourceFeature) {
            scene = 403;
        } else if (1 == sourceFeature) {
            scene = 405;
        } else if (12 == sourceFeature) {
            scene = 409;
        }
        DebugLogUtil.d(TAG, "showDownloadNetSelectDialog sourceFeature:" + sourceFeature);

        // The negative button is the wait-for-Wi-Fi choice and the positive button is the
        // mobile-data choice.
        new DownloadUnWlanDialog(context).setFrom(appName).setPath(path).setNegativeAction(wifiAction).setPositiveAction(dataAction).setScene(scene).alert(context);
    }

    // choice 1: wait for wifi, choice 2: download over mobile data
    private void applyNetChoice(int choice, Context context, DownloadInfoObject object, StatisticsCallback statisticsCallback, DownloadRefreshCallback downloadRefresh, boolean showToast) {
        // The app is not null-checked here; startDownload has already returned early when it was
        // null.
        DetailOpenApp app = object.getApp();
        if (choice == 1) {
            object.setDownloadState(9);
            object.setNetRequire(1);
            DownloadPresenter.getInstance(context).startDownload(object.getUrl(), object);
            if (downloadRefresh != null) {
                downloadRefresh.refresh();
            }
            if (showToast) {
                showTip(context, app.getAppName(), R.string.wait_wifi_download_app_tip_text);
            }
        } else if (choice == 2) {
            object.setNetRequire(2);
            DownloadPresenter.getInstance(context).startDownload(object.getUrl(), object);
            if (downloadRefresh != null) {
                downloadRefresh.refresh();
            }
            if (showToast) {
                showTip(context, app.getAppName(), R.string.downloading_app_tip_text);
            }
        }
        // The statistics callback runs for any choice value, even one that started nothing.
        if (statisticsCallback != null) {
            statisticsCallback.perform();
        }
    }

    /**
     * Substituting an empty string for a null name keeps the formatter from printing the word null
     * into the message.
     */
    public void showTip(Context context, String appName, int resId) {
        String text = (appName == null) ? "" : appName;
        KeyguardToast.show(context, context.getResources().getString(resId, text));
    }
}
