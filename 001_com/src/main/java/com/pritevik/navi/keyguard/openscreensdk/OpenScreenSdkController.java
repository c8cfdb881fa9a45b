/*
 * Decides when to start or stop the open-screen SDK by sending explicit broadcasts to
 * OpenScreenSdkReceiver. Four flags, each set by a ThirdPartyComponent callback, must all be true.
 * applyState then sends a start broadcast at most once an hour, and sends one stop broadcast once
 * any flag turns false. The flags have to be updated before applyState is called for the change to
 * take effect.
 */
package com.pritevik.navi.keyguard.openscreensdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.pritevik.navi.keyguard.KeyguardApplication;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.thirdparty.ThirdPartyComponent;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.restart.RestartManager;

import java.util.ArrayList;
import java.util.List;

public class OpenScreenSdkController implements ThirdPartyComponent {
    /**
     * Starts at 0, so the first time all conditions hold, a start is sent.
     */
    private long lastStartTime = 0;
    /**
     * True from a start broadcast until the following stop broadcast.
     */
    private boolean sdkStarted;
    private boolean lastSwitchOpen;
    private boolean configRequested;
    private boolean screenOffReached;
    private boolean permissionOk;

    @Override
    public void onDisplayReady() {
        permissionOk = true;
    }

    @Override
    public void applyState() {
        // 条件全部满足且距上次启动超过一小时时启动SDK，条件不满足时停止已启动的SDK
        Application context = KeyguardApplication.getInstance();
        if (screenOffReached && permissionOk && lastSwitchOpen && configRequested) {
            long currentTime = System.currentTimeMillis();
            // Math.abs means a clock moved back by more than an hour also counts. For example,
            // with a start at 10:00, a call at 10:30 sends nothing, not even a stop, while a call
            // at 11:01 sends start again.
            boolean godLikeTime = Math.abs(currentTime - lastStartTime)
                    > 60 * 60 * 1000;
            if (godLikeTime) {
                Intent intent = new Intent("com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SCREEN_START");
                intent.setComponent(new ComponentName(context, OpenScreenSdkReceiver.class));
                context.sendBroadcast(intent);
                List<String> eventIDs = new ArrayList<>();
                eventIDs.add("remote");
                // Records event 2180002 with the single ID "remote".
                HKAgent.onCommonEvent(KeyguardApplication.getInstance(), 2180002, eventIDs);
                sdkStarted = true;
                lastStartTime = currentTime;
            }
        } else if (sdkStarted) {
            Intent intent = new Intent("com.pritevik.navi.keyguard.thirdparty.ACTION_OPEN_SCREEN_STOP");
            intent.setComponent(new ComponentName(context, OpenScreenSdkReceiver.class));
            context.sendBroadcast(intent);
            sdkStarted = false;
        }
    }

    @Override
    public void onUserUnlocked() {
        configRequested = true;
    }

    @Override
    public void onPermissionChanged() {
        // The flag is set to true exactly when PermissionDialog reports that the permission is not
        // granted.
        screenOffReached = !PermissionDialog.isPermissionGranted(KeyguardApplication.getInstance());
    }

    @Override
    public void onConfigChanged() {
        KeyguardApplication context = KeyguardApplication.getInstance();
        boolean oldSwitchOpen = lastSwitchOpen;
        lastSwitchOpen = ServerSettingsPreference.getOpenScreenSdkSwitchIsOpen(KeyguardApplication.getInstance());
        // Only a change from open to closed schedules a restart. The first call compares against
        // the initial false, so it never schedules one.
        if (oldSwitchOpen && !lastSwitchOpen) {
            RestartManager.sendSchedule(context, System.currentTimeMillis() + ServerSettingsPreference.getCoolookTimeAfterConfigRequest(context),
                    ServerSettingsPreference.getCoolookTimeAfterScreenOff(context));
        }
    }
}
