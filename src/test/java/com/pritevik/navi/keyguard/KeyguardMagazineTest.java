package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.gson.Gson;
import com.pritevik.navi.keyguard.picturepage.KeyguardListView;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Music;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.smart.system.keyguard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import starts.JvmDateFormat;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The lock-screen magazine: the day's downloaded wallpapers show on the lock screen with their
 * captions, and a swipe pages from one to the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyguardMagazineTest {
    @Before
    public void setUp() throws Exception {
        // The lock screen of an earlier test may still be at work, with its own application's database.
        // The wallpaper database and the wallpaper shown are one for the process: this
        // application's own, holding only this test's wallpapers.
        KeyguardWork.freshLockScreenData();
    }

    private static Wallpaper downloaded(long id, String title) throws Exception {
        Wallpaper w = KeyguardWork.wallpaperOfToday(id, "http://127.0.0.1/w" + id + ".png", title);
        w.setSort((int) id);
        File file = new File(StoreManager.constructFilePathByUrl(w.getImgUrl()));
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return w;
    }

    @After
    public void tearDown() {
        // The library's database outlives the test: what this test put in goes again.
        for (long id : new long[] {1, 2}) {
            WallpaperDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteWallpaperActualById(id);
        }
        KeyguardWallpaperManager.setCurrentWallpaper(null);
    }

    @Test
    public void theDaysWallpapersShowWithTheirCaptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        db.insertWallpaper(downloaded(1, "Morning sea"));
        db.insertWallpaper(downloaded(2, "Evening hills"));

        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        KeyguardWallpaperManager manager = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager();
        assertEquals(2, manager.getWallpaperList().size());
        Wallpaper current = KeyguardWallpaperManager.getCurrentWallpaper();
        List<String> texts = starts.Screen.texts(activity);
        assertTrue(texts.toString(), texts.contains(current.getCaption().getTitle()));
        // The image loader's workers decode the page's picture, which becomes its background.
        KeyguardListView list = manager.getListView();
        for (int i = 0; i < 100 && !(list.getCurrentChild().getBackground() instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(list.getCurrentChild().getBackground() instanceof BitmapDrawable);

        // A swipe to the left pages to the other wallpaper, whose caption then shows.
        KeyguardWork.swipeLeft(list);
        Wallpaper next = KeyguardWallpaperManager.getCurrentWallpaper();
        assertNotEquals(current.getWallpaperId(), next.getWallpaperId());
        texts = starts.Screen.texts(activity);
        assertTrue(texts.toString(), texts.contains(next.getCaption().getTitle()));
    }

    @Test
    public void swipingFromAWallpaperWithMusicToOneWithoutHidesThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        db.insertWallpaper(downloaded(1, "Morning sea"));
        Wallpaper withMusic = downloaded(2, "Evening hills");
        withMusic.setMusic(new Gson().fromJson("{\"mMusicName\":\"Tide\",\"mArtist\":\"Shore\","
                + "\"mUrl\":\"http://127.0.0.1/tide.mp3\"}", Music.class));
        db.insertWallpaper(withMusic);

        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        KeyguardWallpaperManager manager = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager();
        KeyguardWork.await("the lock screen shows its wallpapers", () -> manager.getWallpaperList().size() == 2
                && KeyguardWallpaperManager.getCurrentWallpaper() != null);
        KeyguardListView list = manager.getListView();
        if (KeyguardWallpaperManager.getCurrentWallpaper().getWallpaperId() != 2) {
            KeyguardWork.swipeLeft(list);
        }
        assertEquals(2, KeyguardWallpaperManager.getCurrentWallpaper().getWallpaperId());
        View player = activity.findViewById(R.id.player_layout);
        assertEquals("its music player shows", View.VISIBLE, player.getVisibility());

        // A swipe to the left pages to the wallpaper without music.
        KeyguardWork.swipeLeft(list);
        assertEquals(1, KeyguardWallpaperManager.getCurrentWallpaper().getWallpaperId());
        assertEquals("no music player shows", View.GONE, player.getVisibility());
    }

    /** A tap on the locked flag unlocks the wallpaper the user locked today; the lock is reported as one day. */
    @Test
    public void aTapOnTheLockedFlagEndsTodaysLockAsOneDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperDBManager db = WallpaperDBManager.getInstance(app);
        Wallpaper locked = downloaded(1, "Morning sea");
        locked.setLocked(true);
        db.insertWallpaper(locked);
        // What locking it today stored.
        AppPreferencesBase.setLockedWallpaperDate(app);
        AppPreferencesBase.setLockedWallpaperType(app, 0);

        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        KeyguardWallpaperManager manager = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager();
        KeyguardWork.await("the locked wallpaper shows", () -> manager.getLockedWallpaper() != null);
        activity.findViewById(R.id.locked_flag).performClick();
        // The flag's dismiss animation ends before the unlock.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        KeyguardWork.await("the lock is reported as one day", () -> {
            for (HKAgent.Event event : HKAgent.queryEvents(app)) {
                if (event.id == 118 && event.values.equals(Collections.singletonList("1"))) {
                    return true;
                }
            }
            return false;
        });
        assertNull(db.queryLockedWallpaper());
    }
}
