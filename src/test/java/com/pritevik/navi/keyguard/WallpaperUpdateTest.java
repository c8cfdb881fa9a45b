package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.download.WallpaperStatistics;
import com.pritevik.navi.keyguard.settings.ChooseWallpaperAreaActivity;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.system.keyguard.R;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * The wallpaper update alarm fires at the receiver the application registers, or the user taps
 * the lock screen's update or the wallpaper-area setting's: the day's wallpapers come from the (loopback) server into the
 * database, their images downloaded, and the lock screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WallpaperUpdateTest {
    private StoryLockerServer server;
    private CategoryList categoriesBefore;
    private TestHKActivity activity;

    @Before
    public void setUp() throws Exception {
        // The lock screen of an earlier test may still be at work, with its own application's database.
        // The wallpaper database and the wallpaper shown are one for the process: each test
        // starts with this application's own.
        KeyguardWork.freshLockScreenData();
    }

    @After
    public void tearDown() throws Exception {
        KeyguardWork.resetPermissionDialog();
        System.clearProperty(Global.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
        // The library's database outlives the test: what this test put in goes again.
        Application app = RuntimeEnvironment.getApplication();
        for (long id : new long[] {7001, 7002, 7101, 7102, 7201}) {
            WallpaperDBManager.getInstance(app).deleteWallpaperActualById(id);
        }
        if (categoriesBefore != null) {
            CategoryDBManager.getInstance(app).insertAfterDeleteAll(categoriesBefore);
        }
    }

    /**
     * The server holds the wallpapers (as it sends them: typeId, no category) and their images;
     * the user follows "Sea", agreed to network use and is on Wi-Fi; the lock screen is up.
     */
    private Application serveAndShowTheLockScreen(JSONObject... wallpapers) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        Category sea = new Category();
        sea.setTypeId(1);
        sea.setTypeName("Sea");
        sea.setFavorite(true);
        CategoryList categories = new CategoryList();
        categories.add(sea);
        categoriesBefore = CategoryDBManager.getInstance(app).queryAllCategorys();
        CategoryDBManager.getInstance(app).insertAfterDeleteAll(categories);
        for (JSONObject wallpaper : wallpapers) {
            long id = wallpaper.getLong("wallpaperId");
            server.putFile("sea" + id + ".png", png.toByteArray());
            server.addWallpaper(wallpaper.put("imgId", id).put("date", DateUtils.currentSimpleDate()).put("typeId", 1)
                    .put("imgUrl", server.fileUrl("sea" + id + ".png")));
        }
        DataCacheBase.setUserId(app, "user-1");
        KeyguardWork.onWifi(app);
        new PermissionDialog(app).onPositive(app);
        // Earlier tests of this process may have asked for wallpapers within the request interval.
        Field requester = RequestWallpaper.class.getDeclaredField("sInstance");
        requester.setAccessible(true);
        requester.set(null, null);
        activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        return app;
    }

    private static boolean lockScreenLists(long... ids) {
        WallpaperList shown = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getWallpaperList();
        for (long id : ids) {
            boolean found = false;
            for (int i = 0; shown != null && i < shown.size(); i++) {
                found |= shown.get(i).getWallpaperId() == id;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject caption(String title) throws Exception {
        return new JSONObject().put("title", title).put("transparency", new org.json.JSONArray("[0.0,0.6]"));
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void theUpdateAlarmFetchesTheDaysWallpapers() throws Exception {
        // One comes with a caption, one (as the server may send it) without.
        Application app = serveAndShowTheLockScreen(new JSONObject().put("wallpaperId", 7001).put("caption", caption("Noon sea")),
                new JSONObject().put("wallpaperId", 7002));
        // The application registers the receiver of its update alarms; the alarm fires.
        String action = "com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD";
        awaitTheUpdateAlarmsReceiver(app, action);
        app.sendBroadcast(new Intent(action));

        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        await("the day's wallpapers are fetched and their images downloaded", () -> {
            for (long id : new long[] {7001, 7002}) {
                Wallpaper fetched = db.queryPictureByWallpaperId(id);
                if (fetched == null || fetched.getDownloadFinish() != 1) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(server.fileUrl("sea7001.png"), db.queryPictureByWallpaperId(7001).getImgUrl());
        await("the lock screen shows them", () -> lockScreenLists(7001, 7002));
    }

    @Test
    public void theDaysFirstUpdateReportsTheMoreRequestsMadeBeforeIt() throws Exception {
        long since = System.currentTimeMillis();
        // Two requests for more wallpapers were made since the last report.
        WallpaperStatistics.DownloadEventReporter.resetRequestCount();
        WallpaperStatistics.DownloadEventReporter.incrementRequestCount();
        WallpaperStatistics.DownloadEventReporter.incrementRequestCount();
        Application app = serveAndShowTheLockScreen(new JSONObject().put("wallpaperId", 7001));
        String action = "com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD";
        awaitTheUpdateAlarmsReceiver(app, action);
        app.sendBroadcast(new Intent(action));
        await("the lock screen shows the day's wallpaper", () -> lockScreenLists(7001));

        HKAgent.Event[] reported = new HKAgent.Event[1];
        await("the update reports the recommendation's statistics", () -> {
            for (HKAgent.Event event : HKAgent.queryEvents(app)) {
                if (event.time >= since && event.id == 2060002) {
                    reported[0] = event;
                    return true;
                }
            }
            return false;
        });
        // Its last field is the request count, which starts at 1 and counts each of the two.
        assertEquals(reported[0].values.toString(), "3", reported[0].values.get(3));
    }

    @Test
    public void theUpdateButtonFetchesTheNewWallpapersAndTheLockScreenShowsThem() throws Exception {
        serveAndShowTheLockScreen(
                new JSONObject().put("wallpaperId", 7101).put("caption", caption("Morning sea")),
                new JSONObject().put("wallpaperId", 7102).put("caption", caption("Evening sea")));
        View button = activity.findViewById(R.id.wallpaper_update_view);
        View update = activity.findViewById(R.id.wallpaper_update_parent);
        await("the lock screen offers the update", update::isShown);
        assertTrue(starts.Screen.texts(activity).contains(activity.getString(R.string.update_new_wallpaper)));

        button.performClick();
        await("the lock screen shows the new wallpapers", () -> lockScreenLists(7101, 7102));
        List<String> texts = starts.Screen.texts(activity);
        assertTrue(texts.toString(), texts.contains(KeyguardWallpaperManager.getCurrentWallpaper().getCaption().getTitle()));
    }

    @Test
    public void theAreaSettingsUpdateButtonFetchesTheWallpapers() throws Exception {
        Application app = serveAndShowTheLockScreen(new JSONObject().put("wallpaperId", 7201));
        ChooseWallpaperAreaActivity areas = Robolectric.buildActivity(ChooseWallpaperAreaActivity.class).setup().get();
        ((ListView) areas.findViewById(R.id.wallpaper_area_listview)).performItemClick(null, 0, 0);
        areas.findViewById(R.id.btn_update_wallpaper).performClick();

        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        await("the wallpapers are fetched and their images downloaded", () -> {
            Wallpaper fetched = db.queryPictureByWallpaperId(7201);
            return fetched != null && fetched.getDownloadFinish() == 1;
        });
    }

    private static void awaitTheUpdateAlarmsReceiver(Application app, String action) throws Exception {
        await("the application registers the update alarms' receiver", () -> {
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                if (wrapper.getIntentFilter().hasAction(action)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** When the update alarm set for the given action goes off next; 0 while none is set. */
    private static long alarmTime(Application app, String action) {
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(
                Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (scheduled.operation != null && action.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                return scheduled.triggerAtTime;
            }
        }
        return 0;
    }

    @Test
    public void theUpdateAlarmGoingOffAtNoonSetsTheNextOneForLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String action = "com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD";
        awaitTheUpdateAlarmsReceiver(app, action);
        KeyguardWork.awaitIdle();
        // The alarms' manager is one for the process: this application's own sets the alarm.
        Field alarms = AlarmControlManager.class.getDeclaredField("instance");
        alarms.setAccessible(true);
        alarms.set(null, null);
        // Noon where the device is; no update times are configured, so the default range applies.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (43_200_000L - System.currentTimeMillis() % 86_400_000L), "Noon"));
        try {
            app.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            KeyguardWork.awaitIdle();
            assertTrue("the next update alarm lies ahead", alarmTime(app, action) > System.currentTimeMillis());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
