package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pritevik.navi.keyguard.notifica.ControlUseNotifiManager;
import com.pritevik.storylocker.config.ServerSettingsPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import starts.JvmDateFormat;

/**
 * The server's notification controls (apps whose notifications are revoked, the notification
 * levels) are handed to the system UI when the keyguard starts, and the version of each kept so
 * that the same list is not handed on again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationControlTest {

    @Test
    public void theServersNotificationControlsAreHandedOnAndTheirVersionsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ServerSettingsPreference", 0).edit()
                .putString("ForbiddenAppUseNotification", "{\"vc\":\"3\",\"pck\":[\"com.example.spam\"]}")
                .putString("NotificationLevelSetting", "{\"v\":\"2\",\"data\":\"com.example.chat:1\"}")
                .putString("NotificationLevelSettingVersion", "1").commit();

        // As the application starts it.
        new ControlUseNotifiManager(app).onStart();

        for (int i = 0; i < 200 && !"2".equals(ServerSettingsPreference.getNotificationLevelSettingVersion(app)); i++) {
            Thread.sleep(10);
        }
        assertEquals("3", ServerSettingsPreference.getForbiddenAppUseNotificationVersion(app));
        assertEquals("2", ServerSettingsPreference.getNotificationLevelSettingVersion(app));
    }
}
