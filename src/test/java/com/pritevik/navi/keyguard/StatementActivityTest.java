package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.smart.system.keyguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The statement screen, as the permission dialog's privacy link starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35)
public class StatementActivityTest {

    @Test
    public void privacyLinkLoadsThePolicyAndHidesTheBoundDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, StatementActivity.class);
        intent.putExtra("bind_permission_dialog", true);
        intent.putExtra("type", 2);

        StatementActivity activity = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(app.getString(R.string.preference_privacy_policy_url),
                shadowOf(webView).getLastLoadedUrl());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.pritevik.keyguard.action.PERMISSION_DIALOG", last.getAction());
        assertEquals("dismiss", last.getStringExtra("action"));
    }
}
