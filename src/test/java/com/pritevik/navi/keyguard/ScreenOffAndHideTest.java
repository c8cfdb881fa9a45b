package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import starts.JvmDateFormat;

/**
 * The system UI's entries on the lock screen: when the screen goes off, the lock screen takes in
 * the wallpapers marked for its next refresh; hidden, it is no longer showing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreenOffAndHideTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The lock screen of an earlier test may still be at work, with its own application's database.
        // The wallpaper database and the wallpaper shown are one for the process.
        KeyguardWork.freshLockScreenData();
    }

    @After
    public void tearDown() {
        // The library's database outlives the test: what this test put in goes again, and the
        // guides that showing the lock screen started go with it.
        for (long id : new long[] {9501, 9502}) {
            WallpaperDBManager.getInstance(app).deleteWallpaperActualById(id);
        }
        KeyguardWallpaperManager.setCurrentWallpaper(null);
        Guide.hideAllGuides();
        Guide.resetGuideState();
    }

    private void store(long id) throws Exception {
        Wallpaper w = new Wallpaper();
        w.setwallpaperId(id);
        w.setImgId((int) id);
        w.setImgUrl("http://127.0.0.1/s" + id + ".png");
        w.setDate(DateUtils.currentSimpleDate());
        w.setDownloadFinish(1);
        w.setCaption(new Gson().fromJson("{\"title\":\"Screen " + id + "\",\"transparency\":[0.0,0.6]}", Caption.class));
        WallpaperDBManager.getInstance(app).insertWallpaper(KeyguardWork.downloaded(w));
    }

    /** How many wallpapers the lock screen lists once it lists as many as expected (or 10 s passed). */
    private static int listed(int expected) throws Exception {
        KeyguardWallpaperManager manager = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager();
        for (int i = 0; i < 400 && (manager.getWallpaperList() == null || manager.getWallpaperList().size() < expected); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return manager.getWallpaperList() == null ? 0 : manager.getWallpaperList().size();
    }

    @Test
    public void whenTheScreenGoesOffTheMarkedWallpapersComeInAndHiddenTheLockScreenIsNotShowing() throws Exception {
        store(9501);
        Robolectric.buildActivity(TestHKActivity.class).setup();
        KeyguardViewHostManager host = KeyguardViewHostManager.getInstance();
        host.show(null);
        assertEquals(1, listed(1));
        // The refreshes showing started have ended: a late one would clear the mark set below.
        KeyguardWork.awaitIdle();
        ShadowLooper.idleMainLooper();

        // A wallpaper comes in and the next refresh is marked (as a recall push marks it); while the
        // screen is on, the lock screen keeps what it shows.
        store(9502);
        KeyguardViewHostManager.notifyNextRefreshWallpaperList(app);
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.getKeyguardWallpaperManager().getWallpaperList().size());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        host.onScreenTurnedOff();
        assertEquals(2, listed(2));

        host.hide();
        ShadowLooper.idleMainLooper();
        assertFalse(host.isShowing());
    }
}
