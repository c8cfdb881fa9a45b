package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pritevik.navi.keyguard.adnotification.AdNotificationClickBehaviour;
import com.pritevik.navi.keyguard.adnotification.AdNotificationManager;
import com.pritevik.navi.keyguard.guide.NotificationAdCache;
import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.db.storylocker.NotificationAdDBManager;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import starts.JvmDateFormat;

/**
 * Ad notifications: when the status bar is pulled down, the ad the server sent for now (stored,
 * its image cached) is posted; clicking it opens its link. Which ad, and when it goes again,
 * follow the server's pop interval, dismiss rule, show times and order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdNotificationTest {
    private static final long HOUR = 3600000L;
    private Application app;
    private final List<NotificationAdInfo> ads = new ArrayList<NotificationAdInfo>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The ad managers of earlier tests' applications are not this one's.
        for (Class<?> c : new Class<?>[] {AdNotificationManager.class, AdNotificationClickBehaviour.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app.getSharedPreferences("ServerSettingsPreference", 0).edit().putBoolean("NotificaAdEnabled", true).commit();
    }

    @After
    public void tearDown() {
        for (NotificationAdInfo ad : ads) {
            NotificationAdDBManager.getInstance(app).deleteByNoticeUseId(ad.getNoticeUseId());
            new File(NotificationAdCache.getCachePath(ad.getNoticeImageUrl())).delete();
        }
    }

    /** An ad as the server sends it, shown from {@code from} to {@code to}, its image cached. */
    private void ad(long useId, String name, int sort, long from, long to) throws Exception {
        String image = "http://127.0.0.1/ad" + useId + ".png";
        JSONObject json = new JSONObject().put("noticeUseId", useId).put("noticeId", useId).put("noticeName", name)
                .put("noticeContent", name + " today").put("noticeStyleType", 1).put("detailType", 1)
                .put("noticeUrl", "http://127.0.0.1/ad?id=" + useId).put("showState", 1).put("sort", sort)
                .put("showTimesStr", new JSONArray().put(DateUtils.getDate(from) + "_" + DateUtils.getDate(to)).toString())
                .put("noticeImageUrl", image).put("relationImgIdsStr", "[]");
        File file = new File(NotificationAdCache.getCachePath(image));
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "png", file);
        ads.add(JsonTable.gson().fromJson(json.toString(), NotificationAdInfo.class));
        NotificationAdDBManager.getInstance(app).refreshNotificationAds(new ArrayList<NotificationAdInfo>(ads));
    }

    /** The status bar's panel state, as the system UI broadcasts it, handled on the keyguard's IO thread. */
    private void panel(int state) throws Exception {
        app.sendBroadcast(new Intent("smart.intent.action.NOTIFY_PANEL_STATE").putExtra("panel_state", state));
        ShadowLooper.idleMainLooper();
        CountDownLatch done = new CountDownLatch(1);
        AsyncIoUtils.postRunnable(done::countDown, null);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private List<String> postedTitles() {
        List<String> titles = new ArrayList<String>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        return titles;
    }

    @Test
    public void pullingDownTheStatusBarPostsTheAdAndItsClickOpensTheLink() throws Exception {
        long now = System.currentTimeMillis();
        ad(8201, "Spring sale", 1, now - HOUR, now + HOUR);

        panel(0);
        panel(2);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Spring sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Spring sale today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the click opens the ad's link", opened);
        assertEquals("http://127.0.0.1/ad?id=8201", opened.getDataString());
    }

    @Test
    public void anAdShowsAfterThePopIntervalAndGoesAfterTheDismissRulesExpands() throws Exception {
        app.getSharedPreferences("ServerSettingsPreference", 0).edit().putLong("NotificaAdPopInterval", 1)
                .putString("NoticeAdDismissRule", "2").commit();
        long now = System.currentTimeMillis();
        ad(8211, "Spring sale", 1, now - HOUR, now + HOUR);

        panel(0);
        panel(2);
        assertEquals("the first pull is within the pop interval", 0, postedTitles().size());
        panel(0);
        panel(2);
        assertEquals(1, postedTitles().size());
        panel(0);
        assertEquals("one expand seen: it stays", 1, postedTitles().size());
        panel(2);
        panel(0);
        assertEquals("two expands seen: it goes when the bar closes", 0, postedTitles().size());
    }

    @Test
    public void eachPullPostsTheFirstInOrderOfTheAdsShowingNowAndAShownAdIsNotPostedAgain() throws Exception {
        long now = System.currentTimeMillis();
        ad(8221, "Second", 2, now - HOUR, now + HOUR);
        ad(8222, "First", 1, now - HOUR, now + HOUR);
        ad(8223, "Ended", 0, now - 3 * HOUR, now - HOUR);
        ad(8224, "Not yet", 0, now + HOUR, now + 3 * HOUR);

        for (int i = 0; i < 3; i++) {
            panel(0);
            panel(2);
        }
        List<String> titles = postedTitles();
        assertEquals(2, titles.size());
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("First", "Second")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("First", shadowOf(nm).getNotification(100000).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
