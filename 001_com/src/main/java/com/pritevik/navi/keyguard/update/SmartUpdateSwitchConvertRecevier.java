/*
 * Offers a notification that invites the user to turn on smart update, and handles its click and
 * dismiss broadcasts. Screen-on and panel-open broadcasts each start a background worker. The
 * worker checks a per-process flag for its own path, then runs a chain of gates, shows the
 * notification, sets that flag and persists the app version and show time. The persisted version
 * stops a repeat show for the same version after a restart. A click turns the setting on and
 * records that the user acted, and both values block any later show. A dismiss collapses the
 * status bar and shows a toast.
 */
package com.pritevik.navi.keyguard.update;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.navi.keyguard.db.attache.NewVersionDB;
import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.navi.keyguard.util.SmartUpdateTimeUtils;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.SystemUtils;
import com.smart.system.keyguard.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class SmartUpdateSwitchConvertRecevier extends BroadcastReceiver {
    private static SmartUpdateSwitchConvertRecevier sInstance;

    /**
     * One notifier is shared by the show path and the click path, so a click can cancel the
     * notification that was shown. The notifier is cleared after a click, so the next show creates
     * a new one.
     */
    private static UpgradeNotifier sNotification = null;

    /**
     * The panel-open and screen-on paths each show the notification at most once per process life;
     * these flags reset only when the process restarts.
     */
    private static AtomicBoolean sPanelNotiShown = new AtomicBoolean(false);

    private static AtomicBoolean sScreenNotiShown = new AtomicBoolean(false);

    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLogUtil.d("SmartUpdateSwitchConvertReceiver", "onReceive action:" + action);
        if ("gn.intent.action.EXTRA_TYPE_SMART_UPDATE_STATE_CLICK".equals(action)) {
            onNotiClick(context);
        } else if ("gn.intent.action.EXTRA_TYPE_SMART_UPDATE_STATE_DELETE".equals(action)) {
            onNotiDelete(context);
        } else if ("smart.intent.action.NOTIFY_PANEL_STATE".equals(action)) {
            int panelState = intent.getIntExtra("panel_state", Integer.MIN_VALUE);
            if (panelState == 2) {
                showNotiOnPanelOpen(context);
            }
        } else if ("gn.intent.action.SCREEN_TURNED_ON".equals(action)) {
            showNotiOnScreenOn(context);
        }
    }

    private void showNotiOnScreenOn(final Context context) {
        Worker worker = new Worker() {
            protected void runTask() {
                if (sScreenNotiShown.get()) {
                    return;
                }
                
                boolean needShow = needShowSmartUpdateSwitchNoti(context);
                if (needShow) {
                    showSmartUpdateNoti(context);
                    // needShow is always true here, so this sets the flag before
                    // markSmartUpdateNotiShown reads it.
                    sScreenNotiShown.set(needShow);
                    markSmartUpdateNotiShown(context);
                }
                
            }
        };
        BackgroundWorker.getInstance().execute(worker);
    }

    private void showNotiOnPanelOpen(final Context context) {
        Worker worker = new Worker() {
            protected void runTask() {
                if (sPanelNotiShown.get()) {
                    return;
                }
                
                boolean needShow = needShowSmartUpdateSwitchNoti(context);
                if (needShow) {
                    showSmartUpdateNoti(context);
                    sPanelNotiShown.set(needShow);
                    markSmartUpdateNotiShown(context);
                }
                
            }
        };
        BackgroundWorker.getInstance().execute(worker);
    }

    /**
     * The version name stored here is what isNotiShownForCurrentVersion compares against. The show
     * time is read by AutoCheckNewVersionReceiver to skip its install notification in the same
     * window.
     */
    private void markSmartUpdateNotiShown(Context context) {
        // Record the shown state once either the panel or the screen-on path has shown it
        if (sPanelNotiShown.get() || sScreenNotiShown.get()) {
            String currentWallpaperPackage = AmigoKeyguardUtils.getAppVersionName(context.getApplicationContext());
            MultiProcessPrefs.setSmartUpgradeNotiShown(context.getApplicationContext(), currentWallpaperPackage);
            AppPreferencesBase.setSmartUpgradeNotiShowTime(context.getApplicationContext(), System.currentTimeMillis());
        }
    }

    private void onNotiDelete(Context context) {
        Worker worker = new Worker() {
            protected void runTask() {
                SystemUtils.collapseStatusBar(context);
                KeyguardToast.show(context, R.string.smart_update_notifica_delete_toast);
            }
        };
        BackgroundWorker.getInstance().execute(worker);

    }

    /**
     * Both preference writes make needShowSmartUpdateSwitchNoti return false from then on. The
     * notification is cancelled through the shared notifier, which is null if this process never
     * showed it.
     */
    private void onNotiClick(Context context) {
        Worker worker = new Worker() {

            @Override
            protected void runTask() {
                SystemUtils.collapseStatusBar(context);

                UserSettingsPreference.setSmartUpdateState(context, true);
                UserSettingsPreference.setSmartUpgradeEverOperationState(context, true);
                KeyguardToast.show(context, R.string.smart_update_already_open);
                HKAgent.onCommonEvent(context, 2050005);

                if (sNotification != null) {
                    sNotification.cancelCurrentNotify();
                    sNotification = null;
                }
            }

        };
        BackgroundWorker.getInstance().execute(worker);
    }

    /**
     * Registers once per process for the click, delete, panel-state and screen-on actions; later
     * calls do nothing.
     */
    public static void registerReceiver(Context context) {
        if (sInstance == null) {
            sInstance = new SmartUpdateSwitchConvertRecevier();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("gn.intent.action.EXTRA_TYPE_SMART_UPDATE_STATE_CLICK");
            intentFilter.addAction("gn.intent.action.EXTRA_TYPE_SMART_UPDATE_STATE_DELETE");
            intentFilter.addAction("smart.intent.action.NOTIFY_PANEL_STATE"); // 通知面板收起或者展开
            intentFilter.addAction("gn.intent.action.SCREEN_TURNED_ON"); // 亮屏
            context.registerReceiver(sInstance, intentFilter);
        }
    }

    /**
     * Returns true only when a version was stored and it equals the current version name. An empty
     * store, or an app update that changes the name, allows a new show.
     */
    private boolean isNotiShownForCurrentVersion(Context context) {
        String smartUpgradeNotiShown = MultiProcessPrefs.getSmartUpgradeNotiShown(context);
        String currentWallpaperPackage = AmigoKeyguardUtils.getAppVersionName(context);
        if (TextUtils.isEmpty(smartUpgradeNotiShown) || !smartUpgradeNotiShown.equals(currentWallpaperPackage)) {
            return false;
        }
        return true;
    }

    /**
     * Gates are checked in order, and the first failing one returns false. The notification must
     * not have been shown for this version, and smart update must be off. The user must never have
     * acted on it, and the server switch must equal 1. A local new version must exist, and the
     * silent-install notification must not have been shown in the current window. Finally, the
     * current time must fall inside the server's smart-update window.
     */
    private boolean needShowSmartUpdateSwitchNoti(Context context) {
        Context appContext = context.getApplicationContext();
        boolean notiShown = isNotiShownForCurrentVersion(context);
        if (notiShown) {
            Log.d("SmartUpdateSwitchConvertReceiver", "needShowSmartUpdateSwitchNoti,"
                    + "Smart Update Switch Notifica Showned on this version, return false.");
            return false;
        }

        // Smart Update switch State is open,return
        boolean smartUpdateState = UserSettingsPreference.getSmartUpdateState(context);
        if (smartUpdateState) {
            Log.d("SmartUpdateSwitchConvertReceiver", "needShowSmartUpdateSwitchNoti, "
                    + "Smart Update switch State is open, return.");
            return false;
        }

        // smart Upgrade Ever Operation
        boolean smartUpgradeEverOperation = UserSettingsPreference.getSmartUpgradeEverOperationState(appContext);
        if (smartUpgradeEverOperation) {
            Log.d("SmartUpdateSwitchConvertReceiver", "needShowSmartUpdateSwitchNoti," 
        + "smart Upgrade Ever Operation, return.");
            return false;
        }

        // smart Upgrade Notification Switch is close
        int smartUpgradeInstallNotiSwitch = ServerSettingsPreference
                .getSmartUpgradeNotiSwitchForServer(appContext);
        if (smartUpgradeInstallNotiSwitch != 1) {
            Log.d("SmartUpdateSwitchConvertReceiver", 
 "needShowSmartUpdateSwitchNoti, smart Upgrade Notification Switch is close, return.");
            return false;
        }       

        // judge has upgradeApk
        NewVersionInfo newVersionInfo = NewVersionDB.getInstance(appContext).findLocalNewVersion(appContext);
        if (newVersionInfo == null) {
            Log.d("SmartUpdateSwitchConvertReceiver", "needShowSmartUpdateSwitchNoti, " 
                    + "has not upgradeApk, return.");
            return false;
        }

        // stoplocker upgrade SilentInstall Noti is show Already
        long upgradeSilentInstallNotiShowTime = AppPreferencesBase
                .getUpgradeSilentInstallNotiShowTime(appContext);
        String upgradeInstallNotiTimeForServer = ServerSettingsPreference.getSmartUpdateTimeForServer(context);
        boolean isInUpdateWindow = SmartUpdateTimeUtils.isInUpdateWindow(context, 
                upgradeSilentInstallNotiShowTime, upgradeInstallNotiTimeForServer);
        if (isInUpdateWindow) {
            Log.d("SmartUpdateSwitchConvertReceiver", "needShowSmartUpdateSwitchNoti," 
                    + " upgrade Silent Install Noti Shown Already at this time , return.");
            return false;
        }

        // is at SmartUpgradeSwitcher Notification Time
        boolean isSmartUpgradeNotiTiem = SmartUpdateTimeUtils.isNowInUpdateWindow(context,
                upgradeInstallNotiTimeForServer);
        if (!isSmartUpgradeNotiTiem) {
            Log.d("SmartUpdateSwitchConvertReceiver",
 "needShowSmartUpdateSwitchNoti, is not at SmartUpgradeSwitcher Notification Time, return.");
            return false;
        }

        return true;
    }

    /**
     * The notifier is created lazily with id 2000 on the application context. Click and dismiss
     * intents name this receiver class explicitly, so their actions come back to onReceive here.
     */
    private void showSmartUpdateNoti(Context context) {
        if (sNotification == null) {
            sNotification = new UpgradeNotifier(context.getApplicationContext(), 2000);
        }

        Intent clickIntent = new Intent("gn.intent.action.EXTRA_TYPE_SMART_UPDATE_STATE_CLICK");
        clickIntent.setComponent(new ComponentName(context,
                SmartUpdateSwitchConvertRecevier.class));
        Intent deleteIntent = new Intent(
                "gn.intent.action.EXTRA_TYPE_SMART_UPDATE_STATE_DELETE");
        deleteIntent.setComponent(new ComponentName(context,
        		SmartUpdateSwitchConvertRecevier.class));
        sNotification.showNotification(R.string.notification_smart_update_title,
                R.string.notification_smart_update_content,
                com.smart.system.keyguard.R.drawable.notification_icon_upgrade, clickIntent, true,
                deleteIntent, true, false);
        HKAgent.onCommonEvent(context, 2050004);
    }

}
