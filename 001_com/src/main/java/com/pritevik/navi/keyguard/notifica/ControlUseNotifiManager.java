/*
 * Applies server-sent notification controls through a helper NotificationManager: a blacklist of
 * packages whose notifications are not displayed, a versioned list of packages whose notifications
 * are revoked, and versioned per-app ranking data. All work runs as tasks on one single-thread
 * executor, so tasks run one at a time in submission order. The versioned settings are applied
 * only when their JSON version differs from the last applied version stored in
 * ServerSettingsPreference, and that stored version is updated after applying. onStart and
 * onSettingsChanged both queue the blacklist, revoke and ranking tasks in that order, except that
 * onSettingsChanged skips the blacklist when context is null.
 */
package com.pritevik.navi.keyguard.notifica;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.example.storylocker_helper.NotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlUseNotifiManager {
    private static final String TAG = "ControlUseNotifiManager";

    private static ControlUseNotifiManager instance;
    /**
     * One worker thread keeps the tasks ordered; forbiddenVersion and notifLevelVersion are
     * written and read inside these tasks.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Versions found by the getters, stored only after the matching change has been applied.
     */
    private String forbiddenVersion;
    private String notifLevelVersion;
    private Context context;

    public ControlUseNotifiManager(Context context) {
        this.context = context;
    }

    private void applyUndisplayBlackList() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Applied on every call with no version check.
                String UndisplayNotificaPackages = ServerSettingsPreference.getControlNotificationUndisplay(context);
                NotificationManager.getInstance(ControlUseNotifiManager.this.context).initBlackList(UndisplayNotificaPackages);
                DebugLogUtil.i(TAG, "UndisplayNotificaPackages = " + UndisplayNotificaPackages);
            }
        });
    }
    private void revokeForbiddenNotifications() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List forbiddenUseNotifiPackages = getForbiddenPackages();
                // An empty list means no new version or no packages. In that case the version is
                // not stored, so the same JSON is checked again next time.
                if(forbiddenUseNotifiPackages != null && forbiddenUseNotifiPackages.size() != 0) {
                    NotificationManager.getInstance(ControlUseNotifiManager.this.context).revokeNotification(forbiddenUseNotifiPackages);
                    ServerSettingsPreference.setForbiddenAppUseNotificationVersion(ControlUseNotifiManager.this.context, forbiddenVersion);
                    DebugLogUtil.i(TAG, "ForbiddenUseNotifiPackages packages size = " + forbiddenUseNotifiPackages.size());
                }
            }
        });
    }

    private void updateNotificationLevels() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String notifLevelSettingStr = getNotifLevelSettings();
                if(!TextUtils.isEmpty(notifLevelSettingStr)) {
                    NotificationManager.getInstance(ControlUseNotifiManager.this.context).updateAppNotificationRanking(notifLevelSettingStr);
                    ServerSettingsPreference.setNotificationLevelSettingVersion(ControlUseNotifiManager.this.context, notifLevelVersion);
                    DebugLogUtil.i(TAG, "NotifiLevelSetPackages = " + notifLevelSettingStr);
                }
            }
        });
    }

    private void applyBlackListIfNeeded() {
        if(this.context == null) {
            return;
        }
        this.applyUndisplayBlackList();
    }

    /**
     * The first context is kept; because the constructor is public, other instances can still be
     * created directly.
     */
    public static ControlUseNotifiManager getInstance(Context context) {
        if(instance == null) {
            synchronized(ControlUseNotifiManager.class) {
                if(instance == null) {
                    instance = new ControlUseNotifiManager(context);
                }
            }
        }
        return instance;
    }

    private void refreshNotificationSettings() {
        this.revokeForbiddenNotifications();
        this.updateNotificationLevels();
    }

    private List<String> getForbiddenPackages() {
        ArrayList forbiddenUseNotifiPackages = new ArrayList();
        String forbiddenAppUseNotification = ServerSettingsPreference.getForbiddenAppUseNotification(this.context);
        if(!TextUtils.isEmpty(forbiddenAppUseNotification)) {
            try {
                // Expected shape is {"vc": version, "pck": [package names]}. A missing vc reads as
                // an empty string, which is still compared with the stored version.
                JSONObject json = new JSONObject(forbiddenAppUseNotification);
                String vc = json.optString("vc");
                if(!vc.equals(ServerSettingsPreference.getForbiddenAppUseNotificationVersion(this.context))) {
                    JSONArray pcks = json.optJSONArray("pck");

                    for(int i = 0; pcks != null && i < pcks.length(); ++i) {
                        forbiddenUseNotifiPackages.add(pcks.optString(i));
                    }

                    // Recorded only here; revokeForbiddenNotifications stores it after revoking.
                    this.forbiddenVersion = vc;
                }
            } catch (JSONException e) {
                // Malformed JSON yields an empty list, so nothing is revoked.
                e.printStackTrace();
            }
        }

        return forbiddenUseNotifiPackages;
    }

    private String getNotifLevelSettings() {
        String notifLevelSettingStr = "";
        String notificationLevelSetting = ServerSettingsPreference.getNotificationLevelSetting(this.context);
        if(!TextUtils.isEmpty(notificationLevelSetting)) {
            try {
                // Expected shape is {"v": version, "data": ranking string}; data is passed on
                // unparsed.
                JSONObject json = new JSONObject(notificationLevelSetting);
                String v = json.optString("v");
                if(!v.equals(ServerSettingsPreference.getNotificationLevelSettingVersion(this.context))) {
                    // A missing or empty data string makes updateNotificationLevels skip applying,
                    // so the version is not stored.
                    notifLevelSettingStr = json.optString("data");
                    this.notifLevelVersion = v;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return notifLevelSettingStr;
    }

    public void onSettingsChanged() {
        // The null-context check guards only the blacklist task; the other two still run.
        this.applyBlackListIfNeeded();
        this.revokeForbiddenNotifications();
        this.updateNotificationLevels();
    }

    public void onStart() {
        this.applyUndisplayBlackList();
        this.refreshNotificationSettings();
    }

}
