/*
 * Handles update-related broadcasts for the keyguard app. onReceive routes four actions: an
 * automatic-update action with a type extra, a manual check request, an APK download request, and
 * a notification-panel state change. Automatic-update intents are further split by type into a
 * version check, a background upgrade check, or install success or failure handling, which is
 * passed to KeyguardUpdateManager or BucketManager. When the panel is opened, a background worker
 * runs a chain of gates and then applies a per-user-group rule before posting the install
 * notification through showNoti. showNoti records the show time that later checks read back.
 */
package com.pritevik.navi.keyguard.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.db.attache.NewVersionDB;
import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.util.SmartUpdateTimeUtils;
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
     * Static so registerReceiver installs only one instance per process; it is never cleared or
     * unregistered here.
     */
    private static AutoCheckNewVersionReceiver sReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLogUtil.d("AutoCheckNewVersionReceiver", "onReceive action=" + action);
        if ("com.android.navi.keyguard.update.auto".equals(action)) {
            handleUpdateIntent(context, intent);
        } else if ("com.pritevik.keyguard.upgrade_ACTION_CHECK_REQUEST".equals(action)) {
            DebugLogUtil.d("ApkUpgradeManager", "receive ACTION_CHECK_REQUEST");
            KeyguardUpdateManager.getInstance(context.getApplicationContext()).checkNewVersionByClickLink();
        } else if ("com.pritevik.keyguard.upgrade_ACTION_DOWNLOAD_APK".equals(action)) {
            Context appContext = context.getApplicationContext();
            // When the extra is missing, 302 is passed as the download manner.
            int downloadManner = intent.getIntExtra("download_manner", 302);
            DebugLogUtil.d("ApkUpgradeManager", "receive ACTION_DOWNLOAD_APK downloadManner=" + downloadManner);
            KeyguardUpdateManager.getInstance(appContext).downloadApkForManner(downloadManner);
        } else if ("smart.intent.action.NOTIFY_PANEL_STATE".equals(action)) {
            // A missing extra yields Integer.MIN_VALUE, so only an explicit state of 2 starts the
            // notification check.
            int panelState = intent.getIntExtra("panel_state", Integer.MIN_VALUE);
            if (panelState == 2) {
                showSilentInstallNotiOrNot(context);
            }
        }
    }

    /**
     * Re-reads the pending version, because it may have been removed since the gate check.
     * Recording the current time here is what limits repeat shows in the group rules and in
     * SmartUpdateSwitchConvertRecevier's window check.
     */
    private void showNoti(Context context) {
        Context appContext = context.getApplicationContext();
        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(appContext).findLocalNewVersion(appContext);
        if (newVersionInfo == null) {
            Log.d("AutoCheckNewVersionReceiver", "showNoti, newVersionInfo == null, return.");
            return;
        }

        KeyguardUpdateManager.getInstance(appContext).showToInstallNotification(newVersionInfo);
        AppPreferencesBase.setUpgradeSilentInstallNotiShowTime(appContext, System.currentTimeMillis());
        HKAgent.onCommonEvent(context, 2050002);

        Log.d("AutoCheckNewVersionReceiver", "showNoti, sccessful !!!!!!.");
    }

    /**
     * Default-group rule: show only on the weekday configured by the server, and at most once per
     * day.
     */
    private void showSilentInstallNotiForOtherUserGroup(Context context) {
        Context appContext = context.getApplicationContext();
        int upgradeInstallNotiWeekDay = ServerSettingsPreference.getUpgradeInstallNotiWeekDay(appContext);
        boolean isDayOfWeek = DateUtils.isDayOfWeek(upgradeInstallNotiWeekDay);
        Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForOtherUserGroup, upgradeInstallNotiWeekDay:"
                + upgradeInstallNotiWeekDay + "--isDayOfWeek:" + isDayOfWeek);
        if (!isDayOfWeek) {
            Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForOtherUserGroup, Day Of Week is not server, return.");
            return;
        }

        long upgradeSilentInstallNotiShowTime = AppPreferencesBase
                .getUpgradeSilentInstallNotiShowTime(appContext);
        long upgradeSilentInstallNotiShowDay = DateUtils.getDays(upgradeSilentInstallNotiShowTime);
        long currentDay = DateUtils.getCurrentDays();

        // Compares whole-day numbers, so a show at any hour of day N blocks the rest of day N. The
        // next show is allowed on day N+1, provided that day also matches the weekday.
        if (currentDay == upgradeSilentInstallNotiShowDay) {
            Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForOtherUserGroup, "
                    + "this time already show noti, return.");
            return;
        }
        showNoti(context);
    }

    /**
     * Active-user rule: require more than the server rate in days since the last show. For
     * example, last shown on day 100 with a rate of 3 blocks days 101 to 103, and day 104 shows.
     */
    private void showSilentInstallNotiForActiveUser(Context context) {
        Context appContext = context.getApplicationContext();
        long upgradeSilentInstallNotiShowTime = AppPreferencesBase
                .getUpgradeSilentInstallNotiShowTime(appContext);
        long upgradeSilentInstallNotiShowDay = DateUtils.getDays(upgradeSilentInstallNotiShowTime);
        long currentDay = DateUtils.getCurrentDays();//多少天

        int activeUserUpgradeInstallNotiRate = ServerSettingsPreference.getActiveUserUpgradeInstallNotiRate(appContext);
        Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiForActiveUser, UpgradeSilentInstallNotiShowTime:"
                + upgradeSilentInstallNotiShowTime + "---upgradeSilentInstallNotiShowDay:"
                + upgradeSilentInstallNotiShowDay + "---CurrentDay:"
                + currentDay + "---activeUserUpgradeInstallNotiRate:"
                + activeUserUpgradeInstallNotiRate);
        if (currentDay - upgradeSilentInstallNotiShowDay <= activeUserUpgradeInstallNotiRate) {
            Log.d("AutoCheckNewVersionReceiver",
                    "showSilentInstallNotiForActiveUser, CurrentDay - upgradeSilentInstallNotiShowDay <="
                            + " activeUserUpgradeInstallNotiRate, return. ");
            return;
        }
        showNoti(context);
    }

    /**
     * Rule for user group 2: wait until the shared wallpaper scroll count reaches the server
     * threshold. The count is reset to 0 after the call, so the next show needs a full threshold
     * of new scrolls. For example, a threshold of 10 with 9 scrolls returns early.
     */
    private void showSilentInstallNotiForSANCUser(Context context) {

        int wallpaperSlideCountFromServer = ServerSettingsPreference
                .getUpgradeInstallNotiSildeCount(context.getApplicationContext());
        int sharedScrollCount = MultiProcessPrefs.getWallpaperScrollCount(context.getApplicationContext());
        if (sharedScrollCount < wallpaperSlideCountFromServer) {
            Log.d("AutoCheckNewVersionReceiver",
                    "showSilentInstallNotiForSANCUser, sharedScrollCount less of "
                            + " WALLPAPER_SILDE_COUNT, return. sharedScrollCount:"
                            + sharedScrollCount);
            return;
        }
        showNoti(context);
        // The reset also happens when showNoti returns early with no pending version, so those
        // scrolls are discarded.
        MultiProcessPrefs.setWallpaperScrollCount(context.getApplicationContext(), 0);
    }

    /**
     * Gates are checked in order, and the first failing one returns false. They require the server
     * switch to equal 1, the smart-update setting to be off, and the battery to be at least 20. A
     * local new version must exist, and the smart-update switch notification must not have been
     * shown in the current server window. Finally, the current time must fall inside that window.
     */
    private boolean needShowSilentInstallNoti(Context context) {
        Context appContext = context.getApplicationContext();
        int upgradeInstallNotiSwitch = ServerSettingsPreference
                .getUpgradeInstallNotiSwitchForServer(appContext);
        if (upgradeInstallNotiSwitch != 1) {
            Log.d("AutoCheckNewVersionReceiver",
                    "needShowSilentInstallNoti, upgrade Install Noti Switch is close, return.");
            return false;
        }
        // Smart Update switch State is open,return
        boolean smartUpdateState = UserSettingsPreference.getSmartUpdateState(context);
        if (smartUpdateState) {
            Log.d("AutoCheckNewVersionReceiver",
                    "needShowSilentInstallNoti, Smart Update switch State is open, return.");
            return false;
        }

        int chargeLevel = com.pritevik.navi.keyguard.util.BatteryUtils.getBatteryLevel(appContext);
        if (chargeLevel < 20) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, chargeLevel :" + chargeLevel
                    + " - is less of SILENT_INSTALL_MIN_BATTERY_LEVEL, return.");
            return false;
        }

        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(appContext).findLocalNewVersion(appContext);
        if (newVersionInfo == null) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, newVersionInfo == null, return.");
            return false;
        }

        // This is the time written when SmartUpdateSwitchConvertRecevier shows its notification,
        // so the two notifications do not both appear in the same window.
        long smartUpgradeNotiShowDay = AppPreferencesBase.getSmartUpgradeNotiShowTime(appContext);
        String upgradeInstallNotiTimeForServer = ServerSettingsPreference.getUpgradeInstallNotiTimeForServer(context);
        boolean isInUpdateWindow = SmartUpdateTimeUtils.isInUpdateWindow(context, smartUpgradeNotiShowDay, upgradeInstallNotiTimeForServer);
        if (isInUpdateWindow) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, smart Upgrade Noti Shown Already at this time , return.");
            return false;
        }

        boolean isUpgradeInstallNotiTime = SmartUpdateTimeUtils.isNowInUpdateWindow(context, upgradeInstallNotiTimeForServer);
        if (!isUpgradeInstallNotiTime) {
            Log.d("AutoCheckNewVersionReceiver", "needShowSilentInstallNoti, isUpgradeInstallNotiTime is false , return.");
            return false;
        }

        return true;
    }

    /**
     * The gates read preferences, a database and the battery level, so they run on
     * BackgroundWorker rather than on the broadcast thread. Group 1 and group 2 get their own
     * rules, and every other value, including unknown ones, uses the weekday rule.
     */
    private void showSilentInstallNotiOrNot(final Context context) {
        Worker worker = new Worker() {
            protected void runTask() {
                Context appContext = context.getApplicationContext();
                boolean needShowSilentInstallNoti = needShowSilentInstallNoti(appContext);
                if (!needShowSilentInstallNoti) {
                    Log.d("AutoCheckNewVersionReceiver",
                            "showSilentInstallNotiOrNot, needShowSilentInstallNoti is false , return.");
                    return;
                }

                int userGroup = ServerSettingsPreference.getUserGroup(appContext);
                Log.d("AutoCheckNewVersionReceiver", "showSilentInstallNotiOrNot, userGroup is :" + userGroup);
                switch (userGroup) {
                case 1:
                    showSilentInstallNotiForActiveUser(context);
                    break;
                case 2:
                    showSilentInstallNotiForSANCUser(context);
                    break;
                default:
                    showSilentInstallNotiForOtherUserGroup(context);
                    break;
                }

            }
        };
        BackgroundWorker.getInstance().execute(worker);
    }

    /**
     * Registers at runtime for all four actions handled in onReceive. A second call reuses the
     * existing static receiver and registers nothing.
     */
    public static void registerReceiver(Context context) {
        if (sReceiver == null) {
            sReceiver = new AutoCheckNewVersionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.navi.keyguard.update.auto");
            intentFilter.addAction("com.pritevik.keyguard.upgrade_ACTION_CHECK_REQUEST");
            intentFilter.addAction("com.pritevik.keyguard.upgrade_ACTION_DOWNLOAD_APK");
            intentFilter.addAction("smart.intent.action.NOTIFY_PANEL_STATE"); // 通知面板收起或者展开
            context.registerReceiver(sReceiver, intentFilter);
        }
    }

    /**
     * An unknown or missing type extra is logged and otherwise ignored. A missing return code
     * defaults to -10000 and is passed unchanged to the install handlers.
     */
    private void handleUpdateIntent(Context context, Intent intent) {
        String extraType = intent.getStringExtra("com.android.navi.keyguard.update.auto.extra_type");
        String installApkSource = intent.getStringExtra("install_storylocker_apk_from_source");
        int returnCode = intent.getIntExtra("extra_return_code", -10000);

        DebugLogUtil.d("KeyguardUpdateManager", new StringBuffer()
                .append("mytest AutoCheckNewVersionReceiver intent:")
                .append(intent)
                .append("---EXTRA_TYPE:")
                .append(extraType)
                .append("---EXTRA_RETURN_CODE:")
                .append(returnCode)
                .append("---EXTRA_INSTALL_APK_FROM_SOURCE:")
                .append(installApkSource).toString());

        KeyguardUpdateManager manager = KeyguardUpdateManager.getInstance(context.getApplicationContext());
        if ("extra_type_download_wallpaper".equals(extraType)) {
            manager.checkNewVersionByAuto();
        } else if ("extra_type_network_changed".equals(extraType)) {
            manager.checkUpgradeInBackground();
        } else if ("extra_type_installed".equals(extraType)) {
            handleInstalledApk(context, installApkSource, returnCode, manager);
        } else if ("extra_type_install_fail".equals(extraType)) {
            handleInstallFailure(context, installApkSource, returnCode, manager);
        }
    }

    /**
     * The source extra decides who is told about the failure. An unknown or missing source is
     * ignored.
     */
    private void handleInstallFailure(Context context, String installApkSource, int returnCode,
            KeyguardUpdateManager manager) {
        if ("install_storylocker_apk_from_upgrade".equals(installApkSource)) {
            manager.onInstallFailed(returnCode);
        } else if ("install_storylocker_apk_from_bucket".equals(installApkSource)) {
            BucketManager.getInstance(context.getApplicationContext()).onStorylockerInstalled(returnCode);
        }
    }

    /**
     * When SystemUI-side installation is not supported, the manager is notified whatever the
     * source is. Otherwise an upgrade shows a success toast and a bucket install is reported with
     * its return code.
     */
    private void handleInstalledApk(Context context, String installApkSource, int returnCode,
            KeyguardUpdateManager manager) {
        boolean supportInstallStoryLocker = KeyguardUpdateManager2.getInstance(context.getApplicationContext())
                .isSupportInstallStoryLockerApkOnSystemUI();
        if (!supportInstallStoryLocker) {
            manager.notifyInstalled();
        } else if ("install_storylocker_apk_from_upgrade".equals(installApkSource)) {
            KeyguardToast.show(context, R.string.storylocker_upgrade_success);
        } else if ("install_storylocker_apk_from_bucket".equals(installApkSource)) {
            BucketManager.getInstance(context.getApplicationContext()).onStorylockerInstalled(returnCode);
        }
    }
}
