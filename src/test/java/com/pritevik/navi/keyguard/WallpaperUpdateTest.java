package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.DateUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * The wallpaper update alarm fires at the receiver the application registers: the day's
 * wallpapers come from the (loopback) server into the database, their images downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WallpaperUpdateTest {
    private StoryLockerServer server;
    private CategoryList categoriesBefore;

    @After
    public void tearDown() throws Exception {
        // The dialog keeps its answer for the process: the next test starts unanswered.
        Field granted = PermissionDialog.class.getDeclaredField("permissionGranted");
        granted.setAccessible(true);
        granted.set(null, true);
        System.clearProperty(Global.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
        // The library's database outlives the test: what this test put in goes again.
        Application app = RuntimeEnvironment.getApplication();
        WallpaperDBManager.getInstance(app).deleteWallpaperActualById(7001);
        if (categoriesBefore != null) {
            CategoryDBManager.getInstance(app).insertAfterDeleteAll(categoriesBefore);
        }
    }

    @Test
    public void theUpdateAlarmFetchesTheDaysWallpapers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        server.putFile("sea.png", png.toByteArray());
        // The user follows the category "Sea".
        Category sea = new Category();
        sea.setTypeId(1);
        sea.setTypeName("Sea");
        sea.setFavorite(true);
        CategoryList categories = new CategoryList();
        categories.add(sea);
        categoriesBefore = CategoryDBManager.getInstance(app).queryAllCategorys();
        CategoryDBManager.getInstance(app).insertAfterDeleteAll(categories);
        server.addWallpaper(new JSONObject().put("wallpaperId", 7001).put("imgId", 7001)
                .put("date", DateUtils.currentSimpleDate()).put("typeId", 1)
                .put("imgUrl", server.fileUrl("sea.png")));
        DataCacheBase.setUserId(app, "user-1");
        // The device is on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The user agrees to the network permission dialog.
        new PermissionDialog(app).onPositive(app);

        // The lock screen is up, as the system UI shows it.
        Robolectric.buildActivity(TestHKActivity.class).setup();
        // The application registers the receiver of its update alarms; the alarm fires.
        String action = "com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD";
        boolean registered = false;
        for (int i = 0; i < 100 && !registered; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                registered |= wrapper.getIntentFilter().hasAction(action);
            }
        }
        assertTrue("the application registers the update alarms' receiver", registered);
        // Earlier tests of this process may have asked for wallpapers within the request interval.
        Field requester = RequestWallpaper.class.getDeclaredField("sInstance");
        requester.setAccessible(true);
        requester.set(null, null);
        app.sendBroadcast(new Intent(action));

        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        Wallpaper fetched = null;
        for (int i = 0; i < 200 && (fetched == null || fetched.getDownloadFinish() != 1); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            fetched = db.queryPictureByWallpaperId(7001);
        }
        assertNotNull("the day's wallpaper is fetched", fetched);
        assertEquals("and its image downloaded", 1, fetched.getDownloadFinish());
        assertEquals(server.fileUrl("sea.png"), fetched.getImgUrl());
    }
}
