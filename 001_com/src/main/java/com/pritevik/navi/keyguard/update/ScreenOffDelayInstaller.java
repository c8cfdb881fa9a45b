/*
 * Delays installing a downloaded APK until the screen has been off for a set time.
 * scheduleScreenOffDelayInstall stores the path and delay, and arms an alarm at once if the screen
 * is already off. The receiver from registerScreenReceiver arms the alarm on screen-off, cancels
 * it on screen-on, and runs the install when the alarm broadcast arrives. Only that receiver
 * handles the alarm broadcast, so registerScreenReceiver has to be called for any install to
 * happen. Each armed alarm carries a fresh token, and only the token of the latest alarm triggers
 * an install.
 */
package com.pritevik.navi.keyguard.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.appdownload.SilentInstallHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.upgrade.ApkUpgradeInstallationProcedure;

import java.util.UUID;

/**
 * 锁屏时延迟安装
 */
public class ScreenOffDelayInstaller {

    private static final String TAG = "ScreenOffDelayInstallManager";

    /**
     * Custom action of the alarm broadcast; startInstallAlarm limits it to this package with
     * setPackage.
     */
    private static final String ACTION_SCREEN_OFF_DELAY_INSTALL = "com.pritevik.keyguard.action.SCREEN_OFF_DELAY_INSTALL";

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ScreenOffDelayInstaller instance;
    private Context context;
    /**
     * Empty means nothing is scheduled, and startInstallAlarm does nothing until a path is set.
     */
    private String downloadPath = "";
    /**
     * Default delay of 10 s, replaced by each scheduleScreenOffDelayInstall call.
     */
    private long delayMillis = 10 * 1000L;

    /**
     * The alarm currently armed; null before the first screen-off and after cancellation.
     */
    private PendingIntent alarmIntent;

    private static final String EXTRA_INSTALL_TOKEN = "install_token";
    /**
     * Token of the most recent alarm. A delivered alarm broadcast installs only if its extra
     * equals this value, so broadcasts from replaced alarms are ignored.
     */
    private volatile String installToken;

    /**
     * Keeps the application context, so the singleton does not hold on to an Activity or Service
     * passed in.
     */
    private ScreenOffDelayInstaller(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ScreenOffDelayInstaller getInstance(Context context) {
        if (null == instance) {
            synchronized (ScreenOffDelayInstaller.class) {
                if (null == instance) {
                    instance = new ScreenOffDelayInstaller(context);
                }
            }
        }
        return instance;
    }

    /**
     * Cancels the pending alarm, so a screen-on before the delay ends stops the install. It does
     * nothing when no alarm is armed.
     */
    private void cancelRestartAlarm() {
        if (alarmIntent != null) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(alarmIntent);
            alarmIntent = null;

            DebugLogUtil.d(TAG, "cancelRestartAlarm ====> ");
        }
    }

    /**
     * Chooses between two install routes. When the SystemUI route is supported, the file goes to
     * Global. Otherwise the upgrade procedure is marked as begun and the APK is installed through
     * SilentInstallHelper.
     */
    private void silentInstallApp() {
        boolean isSupportInstallStoryLockerApkOnSystemUI = Global.isSupportInstallStoryLockerApkOnSystemUI(context);

        DebugLogUtil.d(TAG,
                "--silentInstallApp--,isSupportInstallStoryLockerApkOnSystemUI="
                        + isSupportInstallStoryLockerApkOnSystemUI);

        if (isSupportInstallStoryLockerApkOnSystemUI) {
            Global.installStoryLockerApkOnSystemUIFromBucket(context, downloadPath);

        } else {
            // The begin mark is sent before silentInstall, whose callback may later report
            // installOwnApkFail for the same UpgradeSource.
            ApkUpgradeInstallationProcedure.getInstance(context).installOwnApkBegin(
                    ApkUpgradeInstallationProcedure.UpgradeSource.OHTHER);

            silentInstall(downloadPath);
        }
    }

    private void startInstallAlarm() {
        // Without a scheduled path there is nothing to install, so no alarm is armed.
        if (TextUtils.isEmpty(downloadPath)) {
            return;
        }

        Intent alarmTaskIntent = new Intent(ACTION_SCREEN_OFF_DELAY_INSTALL);
        alarmTaskIntent.setPackage(context.getPackageName());
        // A new token each time an alarm is armed invalidates any earlier alarm broadcast that is
        // already in flight.
        installToken = UUID.randomUUID().toString();
        alarmTaskIntent.putExtra(EXTRA_INSTALL_TOKEN, installToken);
        // FLAG_CANCEL_CURRENT drops any previous matching PendingIntent, so repeated screen-offs
        // leave a single alarm. FLAG_IMMUTABLE keeps the token extra fixed.
        alarmIntent = PendingIntent.getBroadcast(context, 0, alarmTaskIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Wall-clock trigger: a screen-off at time T with the default delay fires at T + 10000 ms,
        // and RTC_WAKEUP wakes the device to deliver it.
        long triggerTime = System.currentTimeMillis() + delayMillis;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);

        DebugLogUtil.d(TAG, "startInstallAlarm ====> ");
    }

    /**
     * Each call registers another runtime receiver, and no reference to it is kept.
     */
    public void registerScreenReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null intents and intents without an action are ignored.
                if (null == intent || TextUtils.isEmpty(intent.getAction())) {

                } else {
                    String action = intent.getAction();
                    switch (action) {
                        case Intent.ACTION_SCREEN_OFF:
                            startInstallAlarm();
                            break;
                        case Intent.ACTION_SCREEN_ON:
                            cancelRestartAlarm();
                            break;
                        case ACTION_SCREEN_OFF_DELAY_INSTALL:
                            String token = installToken;
                            // Reads the volatile field once. A missing or stale token extra skips
                            // the install.
                            if (token != null && token.equals(intent.getStringExtra(EXTRA_INSTALL_TOKEN))) {
                                silentInstallApp();
                            }
                            break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_SCREEN_OFF_DELAY_INSTALL);
        // Registered on the application context, so the receiver stays active as long as the
        // process runs.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Replaces the path and delay used by later alarms. An alarm that is already armed keeps its
     * original trigger time.
     */
    public void scheduleScreenOffDelayInstall(String downloadPath, long delayMillis) {
        DebugLogUtil.d(TAG, "scheduleScreenOffDelayInstall ====> "
                + String.format("oldPath[%s]", this.downloadPath)
                + String.format(", oldDelay[%d]", this.delayMillis)
                + String.format(", newPath[%s]", downloadPath)
                + String.format(", newDelay[%d]", delayMillis));

        // 保存更新信息
        this.downloadPath = downloadPath;
        this.delayMillis = delayMillis;

        // Errors from the power service check are logged and swallowed, and the new path and delay
        // are still kept.
        try {
        	
        	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        	// When isInteractive is false the screen is already off, so no screen-off broadcast
        	// will come to arm the alarm.
        	if(!pm.isInteractive()){
        		// 屏幕已关闭时直接启动延时安装
        		startInstallAlarm();
        	}
        	
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "scheduleScreenOffDelayInstall ====> ", e);
        }
    }
    

    /**
     * Starts an asynchronous silent install of the given file. Exceptions thrown while starting it
     * are logged and ignored.
     */
    private void silentInstall(String apkPath) {
        DebugLogUtil.d(TAG, "--silentInstallApp 1 --,downloadPath=" + apkPath);

        try {
            SilentInstallHelper.installApk(context, apkPath, new SilentInstallHelper.InstallCallback() {
                @Override
                public void onPackageInstalled(String basePackageName, int returnCode) {
                    DebugLogUtil.d(TAG, "onPackageInstalled basePackageName: "
                            + basePackageName + " returnCode: " + returnCode);

                    // Any return code other than 1 is reported to the upgrade procedure as a
                    // failed install of the app's own APK.
                    if (returnCode != 1) {
                        ApkUpgradeInstallationProcedure.getInstance(context).installOwnApkFail(
                                ApkUpgradeInstallationProcedure.UpgradeSource.OHTHER);
                    }

                }
            });
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "SilentInstallHelper.installApk Exception", e);
            e.printStackTrace();
        }
    }
}
