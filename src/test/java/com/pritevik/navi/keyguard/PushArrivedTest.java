package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pritevik.navi.keyguard.adnotification.AdNotificationManager;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.download.NotificationAdManager;
import com.pritevik.navi.keyguard.guide.NotificationAdCache;
import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.db.StorylockerDatabase;
import com.pritevik.storylocker.db.storylocker.NotificationAdDBManager;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.thread.WorkerPool;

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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * A push message arrives as the push service broadcasts it: the keyguard's push receiver hands it
 * to the dispatcher, whose notification-ad recall reactor stores the ads it carries, fetches their
 * images from the (loopback) server and posts them, and withdraws the ads it recalls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushArrivedTest {
    private static final long USE_ID = 8101;
    private StoryLockerServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The ad notifications of earlier tests' applications are not this one's.
        Field instance = AdNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Nor are their ad tables: this application's database holds only what this test stores.
        Field db = NotificationAdDBManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        StorylockerDatabase.reset();
    }

    @After
    public void tearDown() throws Exception {
        KeyguardWork.resetPermissionDialog();
        System.clearProperty(Global.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
        NotificationAdDBManager.getInstance(app).deleteByNoticeUseId(USE_ID);
        NotificationAdDBManager.getInstance(app).deleteByNoticeUseId(USE_ID + 1);
    }

    private void push(String json) {
        app.sendBroadcast(new Intent("com.pritevik.keyguard_ActionPushArrived").putExtra("extra_json", json));
    }

    /**
     * Waits until what the pushes sent so far started has run: the receiver on the main looper,
     * the dispatch on the keyguard's IO thread, then the ad reload (image fetch) and the showing
     * it hands on, each on its manager's worker pool.
     */
    private void settle() throws Exception {
        ShadowLooper.idleMainLooper();
        CountDownLatch handled = new CountDownLatch(1);
        AsyncIoUtils.postRunnable(handled::countDown, null);
        assertTrue("the push is handled", handled.await(10, TimeUnit.SECONDS));
        awaitIdle(NotificationAdManager.getInstance());
        awaitIdle(AdNotificationManager.getInstance(app));
        ShadowLooper.idleMainLooper();
    }

    private static void awaitIdle(Object manager) throws Exception {
        Field field = manager.getClass().getDeclaredField("workerPool");
        field.setAccessible(true);
        WorkerPool pool = (WorkerPool) field.get(manager);
        long end = System.currentTimeMillis() + 20000;
        while (pool.haveAliveWorker() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(manager.getClass().getSimpleName() + " is done", pool.haveAliveWorker());
    }

    private static NotificationAdInfo stored(long useId) {
        for (NotificationAdInfo info : NotificationAdDBManager.getInstance(RuntimeEnvironment.getApplication())
                .queryAllNotificationAds()) {
            if (info.getNoticeUseId() == useId) {
                return info;
            }
        }
        return null;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aRecallPushPostsTheAdsItCarriesAndWithdrawsTheOnesItRecalls() throws Exception {
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "png", png);
        server.putFile("sale.png", png.toByteArray());
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(png.toByteArray())));
        // The server turned notification ads on; the user agreed to network use, on Wi-Fi.
        app.getSharedPreferences("ServerSettingsPreference", 0).edit().putBoolean("NotificaAdEnabled", true).commit();
        new PermissionDialog(app).onPositive(app);
        KeyguardWork.onWifi(app);
        DataCacheBase.setUserId(app, "user-1");

        JSONObject ad = new JSONObject().put("noticeUseId", USE_ID).put("noticeId", 81).put("noticeName", "Spring sale")
                .put("noticeContent", "Half price today").put("noticeStyleType", 1).put("detailType", 1)
                .put("noticeUrl", "http://127.0.0.1/sale?id=81").put("showState", 1).put("scheduleNotice", true)
                .put("showTimesStr", new JSONArray().put("2020-01-01 00:00:00_2099-12-31 23:59:59").toString())
                .put("noticeImageUrl", server.fileUrl("sale.png")).put("noticeImageMd5", md5).put("relationImgIdsStr", "[]");
        push(new JSONObject().put("type", "NOTIFICA_AD_RECALL").put("updateList", new JSONArray().put(ad)).toString());

        settle();
        assertEquals("the pushed ad is posted", 1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Spring sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue("its image was fetched", NotificationAdCache.isCached(server.fileUrl("sale.png")));
        // The stored ad's link carries the user and version; once shown it is used.
        NotificationAdInfo info = stored(USE_ID);
        assertTrue(info.getNoticeUrl(), info.getNoticeUrl().startsWith("http://127.0.0.1/sale?id=81&u=user-1&v="));
        assertTrue(info.isUsed());

        push(new JSONObject().put("type", "NOTIFICA_AD_RECALL").put("deleteList", new JSONArray().put(USE_ID)).toString());
        settle();
        assertTrue("the recalled ad is withdrawn", posted().isEmpty());
        assertNull(stored(USE_ID));
        new File(NotificationAdCache.getCachePath(server.fileUrl("sale.png"))).delete();
    }

    @Test
    public void aGzippedDownloadGuideIconPushIsStoredWithItsWords() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(png.toByteArray());
        }
        push(new JSONObject().put("type", "DOWNLOAD_GUIDE_ICON").put("isGZip", 1)
                .put("imgBase64String", Base64.getEncoder().encodeToString(gzipped.toByteArray()))
                .put("recommendWordsCN", "下载").put("recommendWordsEN", "Get the app")
                .put("startTime", 20200101).put("deadlineTime", 20991231).toString());

        KeyguardWork.await("the pushed icon and its words are stored",
                () -> "Get the app".equals(AppMultiProcessPreferenceBase.getPushDownloadGuideWordsEn(app)));
    }

    @Test
    public void anUnreadablePushIsDroppedAndAnUnknownTypeLeavesTheRestOfItsMessage() throws Exception {
        NotificationAdInfo kept = JsonTable.gson().fromJson("{\"noticeUseId\":" + USE_ID + "}", NotificationAdInfo.class);
        NotificationAdInfo recalled = JsonTable.gson().fromJson("{\"noticeUseId\":" + (USE_ID + 1) + "}", NotificationAdInfo.class);
        NotificationAdDBManager.getInstance(app).updateNotificationAdsFromPush(java.util.Arrays.asList(kept, recalled));

        push("{\"type\":\"NOTIFICA_AD_RECALL\",\"deleteList\":[" + USE_ID);
        push(new JSONArray().put(new JSONObject().put("type", "NO_SUCH_PUSH").put("deleteList", new JSONArray().put(USE_ID)))
                .put(new JSONObject().put("type", "NOTIFICA_AD_RECALL").put("deleteList", new JSONArray().put(USE_ID + 1)))
                .toString());
        settle();
        assertNull("the known part of the message is applied", stored(USE_ID + 1));
        assertNotNull("the unreadable and the unknown ones are not", stored(USE_ID));
    }
}
