package com.pritevik.navi.keyguard;

import static com.pritevik.navi.keyguard.KeyguardWork.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.pritevik.navi.keyguard.adnotification.AdNotificationManager;
import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.carousel.CarouselBussinessManager;
import com.pritevik.navi.keyguard.category.CategoryBaseActivity;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.download.CrystalBallManager;
import com.pritevik.navi.keyguard.download.NotificationAdManager;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.download.ServerVersionManager;
import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.navi.keyguard.view.AmigoKeyguardInfoZone;
import com.pritevik.navi.keyguard.view.BaseKeyguardCrystalBallView;
import com.pritevik.navi.keyguard.view.BottomAreaCrystalBall;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.db.storylocker.AdMaterialDBManager;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.db.storylocker.NotificationAdDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.system.keyguard.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * What the wallpaper server's answer carries besides the day's wallpapers, as the update alarm
 * fetches it: its settings, its ad materials, and the crystal balls fetched beside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServerAnswersTest {
    private static final String UPDATE = "com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD";
    private StoryLockerServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The lock screen of an earlier test may still be at work, with its own application's database.
        KeyguardWork.freshLockScreenData();
        // The managers below are one for the process: each test starts with this application's.
        for (Class<?> type : new Class<?>[] {CategoryDBManager.class,
                CrystalBallDBManager.class, AdMaterialDBManager.class, NotificationAdDBManager.class,
                CrystalsBallHelper.class}) {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (Class<?> type : new Class<?>[] {ServerVersionManager.class, CrystalBallManager.class,
                AdNotificationManager.class, BucketManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field carouselContext = CarouselBussinessManager.class.getDeclaredField("context");
        carouselContext.setAccessible(true);
        carouselContext.set(CarouselBussinessManager.getInstance(), null);
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        // The user follows the category "Sea" (its icon comes with the updates), agreed to
        // network use, and is on Wi-Fi.
        server.putFile("sea.png", png(32, 32));
        Category sea = new Category();
        sea.setTypeId(1);
        sea.setTypeName("Sea");
        sea.setTypeIconUrl(server.fileUrl("sea.png"));
        sea.setFavorite(true);
        CategoryList categories = new CategoryList();
        categories.add(sea);
        CategoryDBManager.getInstance(app).insertAfterDeleteAll(categories);
        DataCacheBase.setUserId(app, "user-1");
        KeyguardWork.onWifi(app);
        new PermissionDialog(app).onPositive(app);
    }

    @After
    public void tearDown() throws Exception {
        KeyguardWork.resetPermissionDialog();
        System.clearProperty(Global.SERVER_PROPERTY);
        server.stop();
        Guide.hideAllGuides();
        Guide.resetGuideState();
        KeyguardWork.set(KeyguardViewHostManager.getInstance(), "keyguardShowing", false);
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** A wallpaper of today in the category "Sea", as the server sends it: typeId only, no caption. */
    private void serveWallpaper(int id) throws Exception {
        server.putFile("w" + id + ".png", png(64, 32));
        server.addWallpaper(new JSONObject().put("wallpaperId", id).put("imgId", id)
                .put("date", DateUtils.currentSimpleDate()).put("typeId", 1).put("expect", 1)
                .put("imgUrl", server.fileUrl("w" + id + ".png")));
    }

    /** The lock screen is up, as the system UI shows it, and the application's update alarm fires. */
    private TestHKActivity lockScreenAndUpdate() throws Exception {
        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        await("the application registers the update alarms' receiver", () -> {
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                if (wrapper.getIntentFilter().hasAction(UPDATE)) {
                    return true;
                }
            }
            return false;
        });
        update();
        return activity;
    }

    private void update() throws Exception {
        // Earlier asks of this process may lie within the request interval.
        Field requester = RequestWallpaper.class.getDeclaredField("sInstance");
        requester.setAccessible(true);
        requester.set(null, null);
        app.sendBroadcast(new Intent(UPDATE));
    }

    private void fetched(long id) throws Exception {
        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        await("the wallpaper is fetched", () -> db.queryPictureByWallpaperId(id) != null
                && db.queryPictureByWallpaperId(id).getDownloadFinish() == 1);
    }

    @Test
    public void anAnswerWithoutConfigVersionIsAppliedWhole() throws Exception {
        serveWallpaper(7101);
        long tomorrow = System.currentTimeMillis() + 24L * 3600 * 1000;
        server.putWallpaperAnswerField("materialList", new JSONArray().put(new JSONObject()
                .put("url", server.fileUrl("ad.png")).put("expiry", tomorrow)));
        lockScreenAndUpdate();

        fetched(7101);
        assertEquals("the answer's ad materials are kept", 1, AdMaterialDBManager.getInstance(app).queryAll().size());
        Field retry = RequestWallpaper.class.getDeclaredField("mShouldRetryDownload");
        retry.setAccessible(true);
        assertFalse("no retry is marked", (Boolean) retry.get(RequestWallpaper.getInstance(app)));
    }

    private static WorkerPool workerPool(Object manager) throws Exception {
        Field field = manager.getClass().getDeclaredField("workerPool");
        field.setAccessible(true);
        return (WorkerPool) field.get(manager);
    }

    /** A notification ad pushed as the push service hands it on, and what it starts, done. */
    private void pushAd(long useId, String name) throws Exception {
        byte[] image = png(96, 96);
        server.putFile("ad" + useId + ".png", image);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)));
        JSONObject ad = new JSONObject().put("noticeUseId", useId).put("noticeId", useId).put("noticeName", name)
                .put("noticeContent", name + " today").put("noticeStyleType", 1).put("detailType", 1)
                .put("noticeUrl", "http://127.0.0.1/ad?id=" + useId).put("showState", 1).put("scheduleNotice", true)
                .put("showTimesStr", new JSONArray().put("2020-01-01 00:00:00_2099-12-31 23:59:59").toString())
                .put("noticeImageUrl", server.fileUrl("ad" + useId + ".png")).put("noticeImageMd5", md5)
                .put("relationImgIdsStr", "[]");
        app.sendBroadcast(new Intent("com.pritevik.keyguard_ActionPushArrived").putExtra("extra_json",
                new JSONObject().put("type", "NOTIFICA_AD_RECALL").put("updateList", new JSONArray().put(ad)).toString()));
        ShadowLooper.idleMainLooper();
        CountDownLatch handled = new CountDownLatch(1);
        AsyncIoUtils.postRunnable(handled::countDown, null);
        assertTrue("the push is handled", handled.await(10, TimeUnit.SECONDS));
        // The ad's image fetch, then its showing.
        KeyguardWork.awaitIdle(workerPool(NotificationAdManager.getInstance()),
                workerPool(AdNotificationManager.getInstance(app)));
        ShadowLooper.idleMainLooper();
    }

    /** The update has run: it kept the server's notification-ad switch and told its listeners. */
    private void updatedNotificationAds(int enabled) throws Exception {
        ShadowLooper.idleMainLooper();
        KeyguardWork.awaitIdle();
        assertEquals("the server's switch is kept", enabled, ServerSettingsPreference.getNotificaAdEnabled(app));
    }

    @Test
    public void theServersNotificationAdSwitchDecidesWhetherAPushedAdIsPosted() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server.putWallpaperAnswerField("config", new JSONObject().put("notificaAdEnabled", 1));
        lockScreenAndUpdate();
        updatedNotificationAds(1);
        pushAd(8301, "Spring sale");
        assertEquals("ads on: the pushed ad is posted", 1, shadowOf(notifications).getAllNotifications().size());

        server.putWallpaperAnswerField("config", new JSONObject().put("notificaAdEnabled", 0));
        update();
        updatedNotificationAds(0);
        pushAd(8302, "Autumn sale");
        assertEquals("ads off: no other ad is posted", 1, shadowOf(notifications).getAllNotifications().size());
    }

    private JSONObject ball(int publishId, int ballId, String title, int ownerType) throws Exception {
        server.putFile("ball" + ballId + ".png", png(48, 48));
        long now = System.currentTimeMillis();
        return new JSONObject().put("mPublishId", publishId).put("mSort", publishId)
                .put("mShowTimeFrom", DateUtils.getDate(now - 3600000L)).put("mShowTimeTo", DateUtils.getDate(now + 3600000L))
                .put("mOwnerList", new JSONArray().put(new JSONObject().put("ownerType", ownerType).put("ownerList", "")))
                .put("mCrystalBall", new JSONObject().put("id", ballId).put("title", title).put("showIcon", true)
                        .put("showIconAgain", -1).put("iconUrl", server.fileUrl("ball" + ballId + ".png"))
                        .put("detailUrl", "http://127.0.0.1/ball?id=" + ballId));
    }

    /**
     * The crystal balls fetched beside the wallpapers show in their places; the icons fetched,
     * the balls' and the category's, are marked so.
     */
    @Test
    public void theCrystalBallsOfTheServerShowInTheBottomAreaAndTheInfoZone() throws Exception {
        serveWallpaper(7301);
        server.putAnswer("getCrystalBalls.do", new JSONObject().put("data", new JSONObject().put("requestVersion", 3)
                .put("crystalBallPublishList", new JSONArray()
                        .put(ball(31, 301, "News", CrystalsBallHelper.getHolderTypeInServer("h_bottom")))
                        .put(ball(32, 302, "Weather", CrystalsBallHelper.getHolderTypeInServer(CrystalsBallHelper.HOLDER_INFO_ZONE)))))
                .toString());
        TestHKActivity activity = lockScreenAndUpdate();
        fetched(7301);
        CrystalBallDBManager balls = CrystalBallDBManager.getInstance(app);
        await("the balls' icons are fetched", () -> balls.queryAllCrystalBall().size() == 2
                && balls.queryDownloadNotFinishCrystalBall().isEmpty());
        await("the category's icon is fetched",
                () -> CategoryDBManager.getInstance(app).queryDownloadNotFinishCategorys().isEmpty());

        await("the bottom area shows its ball", () -> starts.Screen.texts(activity).contains("News"));
        AmigoKeyguardInfoZone zone = activity.findViewById(R.id.amigo_infozone);
        Field view = AmigoKeyguardInfoZone.class.getDeclaredField("crystalBallView");
        view.setAccessible(true);
        final BaseKeyguardCrystalBallView zoneBall = (BaseKeyguardCrystalBallView) view.get(zone);
        await("the info zone shows its ball", zoneBall::isBallShowing);
        assertEquals(32, zone.getCurrentCrystalBallPublish().getmPublishId());

        // The lock screen's first list of a new day clears the old data: the icons of the balls
        // still stored stay (they are not fetched again).
        NavilSettingsBase.setShowWallpaperDate(app, "19700101");
        KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().refreshAsync(true, false);
        ShadowLooper.idleMainLooper();
        KeyguardWork.awaitIdle();
        assertTrue("the info zone still shows its ball", zoneBall.isBallShowing());
    }

    /** Two bottom balls, served for the first and the third place, show once each in theirs. */
    @Test
    public void eachBottomPlaceShowsTheBallServedForIt() throws Exception {
        serveWallpaper(7501);
        server.putAnswer("getCrystalBalls.do", new JSONObject().put("data", new JSONObject().put("requestVersion", 5)
                .put("crystalBallPublishList", new JSONArray()
                        .put(ball(35, 305, "News", CrystalsBallHelper.getHolderTypeInServer("h_bottom")))
                        .put(ball(36, 306, "Music", CrystalsBallHelper.getHolderTypeInServer("h_bottom_3")))))
                .toString());
        TestHKActivity activity = lockScreenAndUpdate();
        fetched(7501);
        BottomAreaCrystalBall first = activity.findViewById(R.id.ball_view1);
        BottomAreaCrystalBall third = activity.findViewById(R.id.ball_view3);
        await("both balls show", () -> first.getCurrentCrystalBallPublish() != null
                && third.getCurrentCrystalBallPublish() != null && third.getVisibility() == View.VISIBLE);
        assertEquals(35, first.getCurrentCrystalBallPublish().getmPublishId());
        assertEquals(36, third.getCurrentCrystalBallPublish().getmPublishId());
        assertEquals("the second place stays empty", View.GONE, activity.findViewById(R.id.ball_view2).getVisibility());
        assertEquals(1, Collections.frequency(starts.Screen.texts(activity), "News"));
        assertEquals(1, Collections.frequency(starts.Screen.texts(activity), "Music"));
    }

    /**
     * A tap on a ball opens its link: the bottom ball's app, which is installed, starts; the info
     * zone ball's app is not installed, so its page opens.
     */
    @Test
    public void aTapOnEachBallOpensItsLink() throws Exception {
        ComponentName news = new ComponentName("com.example.news", "com.example.news.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(news);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(news, launcher);
        JSONObject bottom = ball(33, 303, "News", CrystalsBallHelper.getHolderTypeInServer("h_bottom"));
        bottom.getJSONObject("mCrystalBall").put("crystalBallIconSize", 2)
                .put("appOpen", new JSONObject().put("packageName", "com.example.news").toString());
        JSONObject zone = ball(34, 304, "Weather", CrystalsBallHelper.getHolderTypeInServer(CrystalsBallHelper.HOLDER_INFO_ZONE));
        zone.getJSONObject("mCrystalBall").put("appOpen", new JSONObject().put("packageName", "com.example.weather").toString());
        serveWallpaper(7401);
        server.putAnswer("getCrystalBalls.do", new JSONObject().put("data", new JSONObject().put("requestVersion", 4)
                .put("crystalBallPublishList", new JSONArray().put(bottom).put(zone))).toString());
        TestHKActivity activity = lockScreenAndUpdate();
        fetched(7401);
        BottomAreaCrystalBall bottomBall = activity.findViewById(R.id.ball_view1);
        await("the bottom area shows its ball", () -> bottomBall.getVisibility() == View.VISIBLE
                && bottomBall.getCurrentCrystalBallPublish() != null);
        AmigoKeyguardInfoZone infoZone = activity.findViewById(R.id.amigo_infozone);
        await("the info zone shows its ball", () -> infoZone.getCurrentCrystalBallPublish() != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the update started before the taps.
        }

        bottomBall.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.news", started.getComponent().getPackageName());

        infoZone.performClick();
        ShadowLooper.idleMainLooper();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1/ball?id=304", started.getStringExtra("detail_link"));
    }

    /**
     * The server announces a new configuration, which allows more pictures a day: the settings
     * page shows the row, and its switch keeps the user's choice.
     */
    @Test
    public void aConfigurationThatAllowsMorePicturesShowsTheirSettingsRow() throws Exception {
        server.putAnswer("getVersionInfo.do", new JSONObject().put("data", new JSONObject()
                .put("vi", new JSONArray().put(new JSONObject().put("i", 0).put("v", 5)))).toString());
        server.putAnswer("getConfig.do", new JSONObject().put("data", new JSONObject().put("Mpss", 1)).toString());
        lockScreenAndUpdate();
        ShadowLooper.idleMainLooper();
        KeyguardWork.awaitIdle();
        assertEquals("the version requested is kept", 5, ServerSettingsPreference.getKeyguardWallpaperConfigVersionRequest(app));

        Intent intent = new Intent(app, CategoryBaseActivity.class)
                .putExtra("category_page_opened_source", "category_page_opened_source_from_menu");
        CategoryBaseActivity settings = Robolectric.buildActivity(CategoryBaseActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.category_setting).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.more_pic_oneday_layout).getVisibility());
        assertEquals(0, ServerSettingsPreference.getMpsv(app));
        settings.findViewById(R.id.settings_switch_more_pic_oneday).performClick();
        KeyguardWork.awaitIdle();
        assertEquals(1, ServerSettingsPreference.getMpsv(app));
    }
}
