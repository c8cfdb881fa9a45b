package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obtatec.filemanager.FileManagerScreen;
import com.pritevik.navi.keyguard.category.CategoryBaseActivity;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.smart.system.keyguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The category screen as the lock screen's menu opens it: its settings page keeps the user's choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35)
public class CategorySettingsTest {

    /** The menu opens the categories; their settings button opens the settings page. */
    private static CategoryBaseActivity openSettings(Application app) {
        Intent intent = new Intent(app, CategoryBaseActivity.class);
        intent.putExtra("category_page_opened_source", "category_page_opened_source_from_menu");
        intent.putExtra("currentWallImgUrl", "http://127.0.0.1/w1.png_thumbnail");
        CategoryBaseActivity activity =
                Robolectric.buildActivity(CategoryBaseActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.category_setting).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void onlyWlanRowTurnsTheSettingOff() {
        Application app = RuntimeEnvironment.getApplication();
        CategoryBaseActivity activity = openSettings(app);

        CompoundButton onlyWlan = activity.findViewById(R.id.settings_switch_only_wlan);
        assertTrue(onlyWlan.isChecked());

        activity.findViewById(R.id.only_wlan_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(onlyWlan.isChecked());
        assertFalse(UserSettingsPreference.getOnlyWlanState(app));
        TextView hint = activity.findViewById(R.id.only_wlan_secondline);
        assertEquals(app.getString(R.string.wlan_close_point), hint.getText().toString());
    }

    @Test
    public void theDownloadSettingChosenReachesTheDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CategoryBaseActivity activity = openSettings(app);
        activity.findViewById(R.id.download_setting_layout).performClick();
        ShadowLooper.idleMainLooper();
        FileManagerScreen.choose(1);
        KeyguardWork.awaitIdle();

        // The downloads read the mode chosen: 1 waits for WLAN.
        assertEquals(1, MultiProcessPrefs.getDownloadSettingKey(app));
        TextView secondLine = openSettings(app).findViewById(R.id.download_setting_secondline);
        assertEquals(app.getString(R.string.preference_download_setting_wait_wlan_append),
                secondLine.getText().toString());
    }

    @Test
    public void theUserProtocolOpenedFromTheSettingsOutlivesTheScreensRecreation() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CategoryBaseActivity.class);
        intent.putExtra("category_page_opened_source", "category_page_opened_source_from_menu");
        intent.putExtra("currentWallImgUrl", "http://127.0.0.1/w1.png_thumbnail");
        ActivityController<CategoryBaseActivity> controller =
                Robolectric.buildActivity(CategoryBaseActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.category_setting).performClick();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.setting_user_protocol_layout).performClick();
        ShadowLooper.idleMainLooper();

        // The screen is rotated: the system recreates the activity and its fragments.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        WebView webView = controller.get().findViewById(R.id.webview);
        assertEquals(app.getString(R.string.preference_user_protocol_url), shadowOf(webView).getLastLoadedUrl());
    }
}
