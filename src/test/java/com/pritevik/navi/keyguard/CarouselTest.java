package com.pritevik.navi.keyguard;

import static com.pritevik.navi.keyguard.KeyguardWork.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.pritevik.navi.keyguard.carousel.CarouselBussinessManager;
import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import starts.JvmDateFormat;

/**
 * The carousel: which wallpaper the lock screen shows next once the screen is off, through
 * CarouselManager and its strategies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CarouselTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The lock screen of an earlier test may still be at work, with its own application's database.
        KeyguardWork.freshLockScreenData();
        // The business-time registration and the carousel are one for the process too: each test
        // starts with this application's own.
        Field context = CarouselBussinessManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(CarouselBussinessManager.getInstance(), null);
        AppPreferencesBase.setExposureShowRate(app, "1:1:8");
        CarouselManager.getInstance().resetCarousel(app);
    }

    @After
    public void tearDown() throws Exception {
        // The system UI hides the lock screen again; the guides it showed go with it. Only the
        // screen-off test starts a lock screen, and its wallpapers leave the database with it.
        Guide.hideAllGuides();
        Guide.resetGuideState();
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        if (manager != null) {
            KeyguardWork.set(manager, "keyguardShowing", false);
        }
        for (long id : new long[] {9101, 9102}) {
            WallpaperDBManager.getInstance(app).deleteWallpaperActualById(id);
        }
    }

    private static Wallpaper wallpaper(long id) {
        Wallpaper w = KeyguardWork.wallpaperOfToday(id, "http://127.0.0.1/c" + id + ".png", "Carousel " + id);
        w.setSort((int) id);
        w.setExpect(1);
        return w;
    }

    @Test
    public void whenTheScreenIsOffTheBusinessTimePagesToTheNextWallpaper() throws Exception {
        for (long id : new long[] {9101, 9102}) {
            WallpaperDBManager.getInstance(app).insertWallpaper(KeyguardWork.downloaded(wallpaper(id)));
        }
        Robolectric.buildActivity(TestHKActivity.class).setup().get();
        final KeyguardWallpaperManager manager = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager();
        await("the lock screen shows its wallpapers", () -> manager.getWallpaperList().size() == 2
                && KeyguardWallpaperManager.getCurrentWallpaper() != null);
        KeyguardViewHostManager.getInstance().show(null);
        // Its pictures come in while the screen is still on. The next wallpaper's, coming in once
        // the screen is off, would page on by itself, and with the business time's page in the
        // same turn of the main looper, back to the one shown (seen on CI).
        KeyguardWork.awaitPictures();
        final long shown = KeyguardWallpaperManager.getCurrentWallpaper().getWallpaperId();

        // The screen goes off; a business time comes: the carousel picks what shows at screen on.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent("com.pritevik.navi.keyguard.carousel.CarouselBussinessBroadcastReceiver"));
        await("the next wallpaper is chosen", () -> KeyguardWallpaperManager.getCurrentWallpaper().getWallpaperId() != shown);
        assertEquals(KeyguardWallpaperManager.getCurrentWallpaper().getWallpaperId(),
                manager.getListView().getCurrentWallpaper().getWallpaperId());
    }

    private static WallpaperList listOf(Wallpaper... wallpapers) {
        WallpaperList list = new WallpaperList();
        list.addAll(Arrays.asList(wallpapers));
        return list;
    }

    @Test
    public void withNoWallpapersThereIsNoNextOneAndALoneOneStays() {
        CarouselManager carousel = CarouselManager.getInstance();
        Wallpaper only = wallpaper(9201);
        carousel.refreshWallpaperList(listOf());
        assertNull(carousel.getNextWallpaper(only));

        carousel.refreshWallpaperList(listOf(only));
        assertEquals(9201, carousel.getNextWallpaper(only).getWallpaperId());
    }

    @Test
    public void theOneChosenInDetailsThenForcedViewsThenBusinessShowsThenTheRestComeNext() {
        CarouselManager carousel = CarouselManager.getInstance();
        Wallpaper chosen = wallpaper(9301);
        Wallpaper forced = wallpaper(9302);
        forced.setForceViewCount(1);
        Wallpaper business = wallpaper(9303);
        business.setBussinessWallpaper(true);
        business.setExpect(2);
        carousel.refreshWallpaperList(listOf(chosen, forced, business));

        // The user opened the chosen one's details: it is what shows after the screen goes off.
        carousel.recordWallpaperView(chosen);
        assertEquals(9301, carousel.getNextWallpaper(forced).getWallpaperId());
        carousel.recordWallpaperView(null);
        // Then the one still owed a forced view, once; then the business one, once.
        assertEquals(9302, carousel.getNextWallpaper(chosen).getWallpaperId());
        assertEquals(9303, carousel.getNextWallpaper(forced).getWallpaperId());
        // Then any other than the one showing.
        Set<Long> seen = new HashSet<>();
        Wallpaper current = business;
        for (int i = 0; i < 6; i++) {
            Wallpaper next = carousel.getNextWallpaper(current);
            assertNotNull(next);
            assertNotEquals(current.getWallpaperId(), next.getWallpaperId());
            seen.add(next.getWallpaperId());
            current = next;
        }
        assertTrue(seen.toString(), seen.contains(9301L) && seen.contains(9302L));
    }
}
