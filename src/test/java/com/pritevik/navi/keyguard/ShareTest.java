package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.socialize.HelperActivity;
import com.pritevik.navi.keyguard.socialize.ShareParams;
import com.pritevik.navi.keyguard.socialize.UrlQueryHelper;
import com.pritevik.storylocker.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * Share: a page opened from the lock screen asks the keyguard to share it (the unlock-to-share
 * setting); the keyguard hands it to the system share sheet or to a share app's channel, whose
 * SDK stand-ins answer as when that app is not installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareTest {
    private StoryLockerServer server;

    @After
    public void tearDown() {
        System.clearProperty(Global.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The lock screen runs; the detail page of wallpaper 7 asks it to share through a channel. */
    private static void shareDetailPage(String channel) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(TestHKActivity.class).setup();
        idle();
        ShareParams.ShareInfo info = new ShareParams.ShareInfo(channel, 2, "Harbour", "Boats at dusk",
                "http://127.0.0.1/w7.png", 1, 0, "", "http://127.0.0.1/detail/7?from=lock&puid=42",
                "Harbour", "p7");
        ((RomCrossActivityManager) RomCrossActivityManager.getInstance()).unlockToShareWebpage(app, info);
        idle();
    }

    @Test
    public void sharingMoreOpensTheSystemShareSheetWithTheSharedLink() throws Exception {
        shareDetailPage("6");

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the user id of the page's query is kept, marked as shared.
        assertEquals("http://127.0.0.1/detail/7?puid=42&share=1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingToQqWithoutQqShowsTheShareError() throws Exception {
        shareDetailPage("0");

        Intent helper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), helper.getComponent().getClassName());
        Robolectric.buildActivity(HelperActivity.class, helper).setup();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingToWeChatGoesThroughTheWeChatChannel() throws Exception {
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        server.putAnswer("getWebPage.do", "{\"data\":{\"title\":\"Harbour at dusk\",\"info\":\"Boats\"}}");
        shareDetailPage("4");

        Intent helper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(3, helper.getIntExtra("share_to", -1));
        HelperActivity activity = Robolectric.buildActivity(HelperActivity.class, helper).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The WeChat channel asks for the page's title and text, sends, and closes the screen.
        assertTrue(server.requests().contains("getWebPage.do"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkNothingIsSharedAndATipShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shareDetailPage("6");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("No network. Connect to share.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSharedLinkKeepsOnlyTheUserIdOfItsQuery() {
        assertEquals("http://h/p", UrlQueryHelper.buildShareUrl("http://h/p"));
        // Without a user id the link stays as it is.
        assertEquals("http://h/p?a=1&b=2", UrlQueryHelper.buildShareUrl("http://h/p?a=1&b=2"));
        // A "u=" key alone still turns the link into a shared one, with no id.
        assertEquals("http://h/p?share=1", UrlQueryHelper.buildShareUrl("http://h/p?u=5&x=1"));
        // Every puid is kept, decoded.
        assertEquals("http://h/p?puid=a b&puid=7&share=1",
                UrlQueryHelper.buildShareUrl("http://h/p?puid=a%20b&k=2&puid=7"));
    }
}
