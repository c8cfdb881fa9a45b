/*
 * Handles this app's upgrade broadcasts: auto-update events, version-check requests, APK download
 * requests and notification-panel state changes. The auto-update action is split by its extra_type
 * into wallpaper-downloaded, network-changed, installed and install-failed cases, and each goes to
 * ApkUpgradeManager or BucketInstallManager. When the panel reports state 2, a task on
 * UpgradeTaskExecutor first runs needShowSilentInstallNoti's chain of gates. It then uses the
 * server-assigned user group to pick a throttle rule before showInstallNotification posts the
 * upgrade notification and records when it was shown.
 */
package com.obrario.lookworldsmallvideo.keyguard.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.obrario.lookworldsmallvideo.keyguard.bucket.BucketInstallManager;
import com.obrario.lookworldsmallvideo.keyguard.db.attache.NewVersionDB;
import com.obrario.lookworldsmallvideo.keyguard.entity.NewVersionInfo;
import com.obrario.lookworldsmallvideo.keyguard.slide.SlideCountStore;
import com.obrario.lookworldsmallvideo.keyguard.ui.KeyguardToast;
import com.obrario.lookworldsmallvideo.keyguard.util.BatteryLevelHelper;
import com.obrario.lookworldsmallvideo.keyguard.util.NotiTimeHelper;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.system.keyguard.R;

public class AutoCheckNewVersionReceiver extends BroadcastReceiver {
    /**
     * Set by the first registerReceiver call. Its non-null value is what stops a second
     * registration.
     */
    private static AutoCheckNewVersionReceiver receiverInstance;
    /**
     * This is the user-group 2 path, which is throttled by slide count instead of by calendar
     * days.
     */
    private void showSilentInstallNotiForSancUser(Context context) {
        int upgradeInstallNotiSildeCount = ServerSettingsPreference.getUpgradeInstallNotiSildeCount(context.getApplicationContext());
        int curSharedScrollCount = SlideCountStore.getSlideCount(context.getApplicationContext());

        // For example, with a server threshold of 10 and a stored count of 7, nothing is shown. At
        // 10 or more the notification is posted.
        if (curSharedScrollCount < upgradeInstallNotiSildeCount) {
            Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForSANCUser, sharedScrollCount less of "
                    + " WALLPAPER_SILDE_COUNT, return. sharedScrollCount:" + curSharedScrollCount);
            return;
        }

        showInstallNotification(context);
        // Resetting the count to 0 after showing means another full threshold's worth of slides
        // must pass before this group sees the notification again.
        SlideCountStore.setSlideCount(context.getApplicationContext(), 0);
    }

    /**
     * The gate checks and the group dispatch are wrapped in a Worker and handed to
     * UpgradeTaskExecutor instead of running inline in onReceive.
     */
    private void showSilentInstallNotiOrNot(final Context context) {
        Worker task = new Worker() {
            @Override
            protected void runTask() {
                Context appContext = context.getApplicationContext();

                if (!needShowSilentInstallNoti(appContext)) {
                    Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiOrNot, needShowSilentInstallNoti is false " +
                            ", return.");
                    return;
                }
                int mUserGroup = ServerSettingsPreference.getUserGroup(appContext);
                Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiOrNot, userGroup is :" + mUserGroup);

                // Group 1 is throttled by a day interval and group 2 by slide count. Any other
                // value, including an unset one, uses the weekly-day rule.
                switch (mUserGroup) {
                    case 1:
                        showSilentInstallNotiForActiveUser(context);
                        break;
                    case 2:
                        showSilentInstallNotiForSancUser(context);
                        break;
                    default:
                        showSilentInstallNotiForOtherUserGroup(context);
                        break;

                }
            }
        };
        UpgradeTaskExecutor.getInstance().execute(task);
    }

    /**
     * Only the first call registers, and later calls return without touching the filter or the
     * context.
     */
    public static void registerReceiver(Context context){
        if(receiverInstance == null){
            receiverInstance = new AutoCheckNewVersionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obtatec.navi.keyguard.update.auto");
            filter.addAction("com.pritevik.keyguard.upgrade_ACTION_CHECK_REQUEST");
            filter.addAction("com.pritevik.keyguard.upgrade_ACTION_DOWNLOAD_APK");
            filter.addAction("gn.intent.action.NOTIFY_PANEL_STATE");
            context.registerReceiver(receiverInstance, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the string comparisons, so it is only logged.
        String action = intent.getAction();
        DebugLogUtil.d("AutoCheckNewVersionReceiver", "onReceive action=" + action);
        if ("com.obtatec.navi.keyguard.update.auto".equals(action)) {
            handleAutoCheckIntent(context, intent);
        } else if ("com.pritevik.keyguard.upgrade_ACTION_CHECK_REQUEST".equals(action)) {
            DebugLogUtil.d("ApkUpgradeManager", "receive ACTION_CHECK_REQUEST");
            ApkUpgradeManager.getInstance(context.getApplicationContext()).checkNewVersion();
        } else if ("com.pritevik.keyguard.upgrade_ACTION_DOWNLOAD_APK".equals(action)) {
            Context appContext = context.getApplicationContext();
            // If the sender omits download_manner, 302 is passed on to downloadApk.
            int downloadManner = intent.getIntExtra("download_manner", 302);
            DebugLogUtil.d("ApkUpgradeManager", "receive ACTION_DOWNLOAD_APK downloadManner=" + downloadManner);
            ApkUpgradeManager.getInstance(appContext).downloadApk(downloadManner);
        } else if ("gn.intent.action.NOTIFY_PANEL_STATE".equals(action)) {
            // The Integer.MIN_VALUE default means a broadcast without panel_state can never equal
            // 2 and so never starts the notification check.
            int panelState = intent.getIntExtra("panel_state",
                    Integer.MIN_VALUE);
            if (panelState == 2) {
                showSilentInstallNotiOrNot(context);
            }
        }
    }

    /**
     * Every gate must pass in order, and the first failing one logs its reason and returns false.
     */
    private boolean needShowSilentInstallNoti(Context context) {
        Context appContext = context.getApplicationContext();

        // Only the exact value 1 enables the feature, so any other server value turns it off.
        int upgradeInstallNotiSwitch = ServerSettingsPreference.getUpgradeInstallNotiSwitchForServer(appContext);
        if (upgradeInstallNotiSwitch != 1) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, upgrade Install Noti Switch is close" +
                    ", return.");
            return false;
        }

        boolean smartUpdateState = UserSettingsPreference.getSmartUpdateState(
                context);
        // When the user has smart update turned on, this notification is suppressed.
        if (smartUpdateState) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, Smart Update switch State is open" +
                    ", return.");
            return false;
        }

        int chargeLevel = BatteryLevelHelper.getBatteryLevel(appContext);

        // minimum battery level for the silent install notification
        if (chargeLevel < 20) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, chargeLevel :" + chargeLevel
                    + " - is less of SILENT_INSTALL_MIN_BATTERY_LEVEL, return.");
            return false;
        }

        // Without stored new-version info there is nothing to offer. showInstallNotification
        // repeats this lookup because the group paths call it directly.
        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(appContext).getNewVersionInfo(appContext);
        if (newVersionInfo == null) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, newVersionInfo == null, return.");
            return false;
        }

        // This gate reads the smart-upgrade show time, while showInstallNotification stores the
        // silent-install show time.
        long lastestShowTime = AppPreferencesBase.getSmartUpgradeNotiShowTime(appContext);
        String upgradeInstallNotiTimeForServer = ServerSettingsPreference.getUpgradeInstallNotiTimeForServer(context);
        // NotiTimeHelper compares the last show time with the server's time setting, so the
        // notification is not shown twice in the same slot.
        if (NotiTimeHelper.isNotiShownAtTime(context, lastestShowTime, upgradeInstallNotiTimeForServer)) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, smart Upgrade Noti Shown Already at" +
                    " this time , return.");
            return false;
        }

        // The current time must also fall inside the server's notification window.
        boolean isUpgradeInstallNotiTime = NotiTimeHelper.isUpgradeInstallNotiTime(context, upgradeInstallNotiTimeForServer);
        if (!isUpgradeInstallNotiTime) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, isUpgradeInstallNotiTime is false" +
                    " , return.");
            return false;
        }

        return true;

    }

    /**
     * All three group paths end here. It shows the upgrade notification, stores the current time
     * as the silent-install show time and then reports the analytics event.
     */
    private void showInstallNotification(Context context) {
        Context appContext = context.getApplicationContext();
        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(appContext).getNewVersionInfo(appContext);
        // Returning early here skips the timestamp write, so the group throttles do not treat a
        // skipped attempt as a shown one.
        if (newVersionInfo == null) {
            Log.d("AutoCheckNewVersionReceiver", "showNoti, newVersionInfo == null, return.");
            return;
        }

        ApkUpgradeManager.getInstance(appContext).showUpgradeNotification(newVersionInfo);
        AppPreferencesBase.setUpgradeSilentInstallNotiShowTime(appContext, System.currentTimeMillis());
        HKAgent.onCommonEvent(context, 2050002);

        Log.d("AutoCheckNewVersionReceiver", "showNoti, sccessful !!!!!!.");
    }

    private void showSilentInstallNotiForActiveUser(Context context) {
        Context appContext = context.getApplicationContext();
        long upgradeSilentInstallNotiShowTime = AppPreferencesBase.getUpgradeSilentInstallNotiShowTime(appContext);

        // Both times are reduced to day counts so the throttle works in whole days, not
        // milliseconds.
        long upgradeSilentInstallNotiShowDay = DateUtils.getDays(upgradeSilentInstallNotiShowTime);
        long currentDay = DateUtils.getCurrentDays();

        int activeUserUpgradeInstallNotiRate = ServerSettingsPreference.getActiveUserUpgradeInstallNotiRate(appContext);
        Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForActiveUser, UpgradeSilentInstallNotiShowTime:"
                + upgradeSilentInstallNotiShowTime + "---upgradeSilentInstallNotiShowDay:" + upgradeSilentInstallNotiShowDay +
                "---CurrentDay:" + currentDay + "---activeUserUpgradeInstallNotiRate:" + activeUserUpgradeInstallNotiRate);

        // For example, if it was last shown on day 100 with a rate of 3, then day 103 gives 3 <= 3
        // and it is skipped, while day 104 gives 4 > 3 and it is shown.
        if ((currentDay - upgradeSilentInstallNotiShowDay) <= activeUserUpgradeInstallNotiRate) {
            Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForActiveUser, CurrentDay - upgradeSilentInstallNotiShowDay" +
                    " <= activeUserUpgradeInstallNotiRate, return. ");
            return;
        }
        showInstallNotification(context);
    }

    /**
     * For users outside groups 1 and 2, it shows the notification at most once, on the server's
     * chosen weekday.
     */
    private void showSilentInstallNotiForOtherUserGroup(Context context) {
        Context appContext = context.getApplicationContext();
        int upgradeInstallNotiWeekDay = ServerSettingsPreference.getUpgradeInstallNotiWeekDay(appContext);
        // If today is not the configured weekday, nothing is shown.
        boolean isDayOfWeek = DateUtils.isDayOfWeek(upgradeInstallNotiWeekDay);
        Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForOtherUserGroup, upgradeInstallNotiWeekDay:"
                + upgradeInstallNotiWeekDay + "--isDayOfWeek:" + isDayOfWeek);
        if (!isDayOfWeek) {
            Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForOtherUserGroup, Day Of Week is not " +
                    "server, return.");
            return;
        }

        long showTime = AppPreferencesBase.getUpgradeSilentInstallNotiShowTime(appContext);
        long showDay = DateUtils.getDays(showTime);
        long currentDay = DateUtils.getCurrentDays();

        // Equal day counts mean the notification was already shown today, so a second panel event
        // that day is ignored.
        if (currentDay == showDay) {
            Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForOtherUserGroup, this time already " +
                    "show noti, return.");
            return;
        }

        showInstallNotification(context);
    }

    /**
     * The install broadcast is treated as a real success only while UpgradeStateChecker reports
     * idle. Otherwise the upgrade manager is told the upgrade failed.
     */
    private void handleInstallSuccess(Context context, String installFrom, int result, ApkUpgradeManager
            apkUpgradeManager) {
        boolean isIdle = UpgradeStateChecker.getInstance(context.getApplicationContext()).isIdle();
        if (!isIdle) {
            apkUpgradeManager.notifyUpgradeFailed();
        } else {
            // The install source picks the follow-up: a success toast for the upgrade path or a
            // handleResult call for the bucket path. An unknown or null source does nothing.
            if ("install_storylocker_apk_from_upgrade".equals(installFrom)) {
                KeyguardToast.show(context, R.string.storylocker_upgrade_success);
            } else if ("install_storylocker_apk_from_bucket".equals(installFrom)) {
                BucketInstallManager.getInstance(context.getApplicationContext()).handleResult(result);
            }
        }
    }

    private void handleAutoCheckIntent(Context context, Intent intent) {
        String extraType = intent.getStringExtra("com.obtatec.navi.keyguard.update.auto.extra_type");
        String installFrom = intent.getStringExtra("install_storylocker_apk_from_source");
        // If extra_return_code is missing, -10000 is passed on as the result.
        int result = intent.getIntExtra("extra_return_code", -10000);
        DebugLogUtil.d("KeyguardUpdateManager", new StringBuffer("mytest AutoCheckNewVersionReceiver " +
                "intent:").append(intent).append("---EXTRA_TYPE:")
                .append(extraType).append("---EXTRA_RETURN_CODE:")
                .append(result).append("---EXTRA_INSTALL_APK_FROM_SOURCE:")
                .append(installFrom).toString());

        ApkUpgradeManager upgradeManager = ApkUpgradeManager.getInstance(context.getApplicationContext());
        // Comparisons are made on the literal, so a null or unknown extra_type falls through all
        // branches without effect.
        if ("extra_type_download_wallpaper".equals(extraType)) {
            upgradeManager.onWallpaperDownloaded();
        } else if ("extra_type_network_changed".equals(extraType)) {
            upgradeManager.onNetworkChanged();
        } else if ("extra_type_installed".equals(extraType)) {
            handleInstallSuccess(context, installFrom, result, upgradeManager);
        } else if ("extra_type_install_fail".equals(extraType)) {
            handleInstallFailure(context, installFrom, result, upgradeManager);
        }
    }

    /**
     * Upgrade-sourced failures go to ApkUpgradeManager.onInstallFailed, while bucket-sourced ones
     * go to BucketInstallManager.handleResult, which also receives bucket successes.
     */
    private void handleInstallFailure(Context context, String installFrom, int result, ApkUpgradeManager
            apkUpgradeManager) {
        if ("install_storylocker_apk_from_upgrade".equals(installFrom)) {
            apkUpgradeManager.onInstallFailed(result);
        } else if ("install_storylocker_apk_from_bucket".equals(installFrom)) {
            BucketInstallManager.getInstance(context.getApplicationContext()).handleResult(result);
        }
    }
}
