package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.settings2.KeyguardPrefs;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.update.AutoCheckNewVersionReceiver;
import com.pritevik.navi.keyguard.update.BackgroundWorker;
import com.pritevik.navi.keyguard.update.KeyguardUpdateManager;
import com.pritevik.navi.keyguard.update.SmartUpdateSwitchConvertRecevier;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.thread.WorkerPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import starts.JvmDateFormat;

/**
 * The keyguard's receivers as the system and its own notifications reach them: the setup wizard's
 * secure-service broadcast, the smart-update notification's click and the upgrade download request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyguardReceiversTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The update manager is one for the process: this test's one holds this test's application.
        Field instance = KeyguardUpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        KeyguardWork.resetPermissionDialog();
    }

    @Test
    public void theSetupWizardsSecureServiceTurnsOnWallpaperUpdates() {
        UserSettingsPreference.setWallpaperUpdateState(app, false);

        app.sendBroadcast(new Intent("com.evbeto.setupwizard.SECURE_SERVICE")
                .putExtra("key_contract_package_list", "com.example.other&" + app.getPackageName()));
        ShadowLooper.idleMainLooper();

        assertTrue(UserSettingsPreference.getWallpaperUpdateState(app));
        assertFalse("the network alert is answered", MultiProcessPrefs.isNetworkAlert(app));
    }

    @Test
    public void clickingTheSmartUpdateNotificationTurnsSmartUpdateOn() throws Exception {
        assertFalse(UserSettingsPreference.getSmartUpdateState(app));

        // The notification's click intent, addressed to the receiver.
        app.sendBroadcast(new Intent("gn.intent.action.EXTRA_TYPE_SMART_UPDATE_STATE_CLICK")
                .setComponent(new ComponentName(app, SmartUpdateSwitchConvertRecevier.class)));
        // The receiver turns it on on the update's background worker: wait until that is idle.
        Field pool = BackgroundWorker.class.getDeclaredField("workerPool");
        pool.setAccessible(true);
        WorkerPool worker = (WorkerPool) pool.get(BackgroundWorker.getInstance());
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 500 && worker.haveAliveWorker(); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();

        assertTrue(UserSettingsPreference.getSmartUpdateState(app));
        assertTrue(UserSettingsPreference.getSmartUpgradeEverOperationState(app));
    }

    @Test
    public void anUpgradeDownloadRequestOffWifiWaitsForWifi() throws Exception {
        String action = "com.pritevik.keyguard.upgrade_ACTION_DOWNLOAD_APK";
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.getIntentFilter().hasAction(action);
        }
        if (!registered) {
            // The receiver registers once a process: an earlier test's application holds it.
            Field receiver = AutoCheckNewVersionReceiver.class.getDeclaredField("sReceiver");
            receiver.setAccessible(true);
            receiver.set(null, null);
            AutoCheckNewVersionReceiver.registerReceiver(app);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));

        // The upgrade check asks for the download "on Wi-Fi only".
        app.sendBroadcast(new Intent(action).putExtra("download_manner", 302));
        ShadowLooper.idleMainLooper();

        assertTrue(KeyguardPrefs.isUpgradeWaitWifi(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
