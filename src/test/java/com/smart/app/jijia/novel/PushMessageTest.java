package com.smart.app.jijia.novel;

import android.content.Intent;

import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.server.NovelServer;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped push notification: a book message opens the book in the reader over the novel's main
 * screen, anything else opens the app or the page it names, and the screen always closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class PushMessageTest {
    private NovelServer server;

    @Before
    public void setUp() throws Exception {
        server = NovelTestSupport.startServer();
    }

    @After
    public void tearDown() {
        NovelTestSupport.stopServer(server);
    }

    private PushMfrMessageActivity open(JSONObject body) {
        Intent intent = new Intent(MyApplication.getInstance(), PushMfrMessageActivity.class).putExtra("body", body.toString());
        PushMfrMessageActivity activity = Robolectric.buildActivity(PushMfrMessageActivity.class, intent).create().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aBookMessageOpensTheBook() throws Exception {
        String custom = new JSONObject().put("type", 1).put("bookId", NovelTestSupport.BOOK_B).put("bookName", "江南旧梦").toString();
        PushMfrMessageActivity activity = open(new JSONObject().put("msg_id", "m1")
                .put("body", new JSONObject().put("after_open", "go_custom").put("custom", custom)));

        assertTrue(activity.isFinishing());
        Intent reader = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(NovelTestSupport.BOOK_B, reader.getLongExtra(FBReader.EXTRA_GID, 0));
        assertEquals("media_recommend", reader.getStringExtra("from"));
        Intent main = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("showSplashAd", true));
    }

    @Test
    public void aPageMessageOpensThatPageWithItsExtras() throws Exception {
        PushMfrMessageActivity activity = open(new JSONObject().put("msg_id", "m2")
                .put("body", new JSONObject().put("after_open", "go_activity")
                        .put("activity", "com.smart.app.jijia.novel.minors.ReadMeActivity"))
                .put("extra", new JSONObject().put("k", "v")));

        assertTrue(activity.isFinishing());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.smart.app.jijia.novel.minors.ReadMeActivity", page.getComponent().getClassName());
        assertEquals("v", page.getStringExtra("k"));
    }

    @Test
    public void aLinkMessageOpensItsAddress() throws Exception {
        PushMfrMessageActivity activity = open(new JSONObject().put("msg_id", "m4")
                .put("body", new JSONObject().put("after_open", "go_url").put("url", "https://example.com/news")));

        assertTrue(activity.isFinishing());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/news", page.getDataString());
    }

    @Test
    public void anUnreadablePayloadOpensNoBook() throws Exception {
        PushMfrMessageActivity activity = open(new JSONObject().put("msg_id", "m3")
                .put("body", new JSONObject().put("after_open", "go_custom").put("custom", "{not json")));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(MyApplication.getInstance()).getNextStartedActivity());
        assertNull(PreferenceUtil.getString("last_read_book", null));
    }
}
