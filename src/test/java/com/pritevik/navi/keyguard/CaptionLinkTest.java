package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.navi.keyguard.details.assist.KeyguardDetailLinkClickHelper;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.db.StorylockerDatabase;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.system.keyguard.R;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import starts.JvmDateFormat;

/**
 * Caption links: the link of a wallpaper's caption, chosen on a secure lock screen, opens its
 * page; once the user has been up to the unlock page and the lock screen shows again with no page
 * of the link up, the chosen link opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CaptionLinkTest {
    private static final String LINK = "http://127.0.0.1/detail/9401";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        KeyguardWork.awaitIdle();
        // This application's own wallpaper database and link helper, with no wallpaper shown and
        // no link chosen yet.
        Field db = WallpaperDBManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        Field helper = KeyguardDetailLinkClickHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        StorylockerDatabase.reset();
        KeyguardWallpaperManager.setCurrentWallpaper(null);
        CarouselManager.getInstance().setCaption(null);
        // The user answered the network alert before, and is on WLAN.
        MultiProcessPrefs.setNetworkAlert(app, false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        Field granted = PermissionDialog.class.getDeclaredField("permissionGranted");
        granted.setAccessible(true);
        granted.set(null, true);
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        if (manager != null) {
            set(manager, "keyguardShowing", false);
            set(manager, "keyguardSecure", false);
        }
        WallpaperDBManager.getInstance(app).deleteWallpaperActualById(9401);
    }

    private static void set(Object target, String name, boolean value) throws Exception {
        Field field = KeyguardViewHostManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Whether a page of the link was started since the last call. */
    private boolean aPageOfTheLinkOpened() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (LINK.equals(started.getStringExtra("detail_link"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCaptionLinkChosenOnTheLockScreenOpensAgainAfterTheUnlockPage() throws Exception {
        Wallpaper w = new Wallpaper();
        w.setwallpaperId(9401);
        w.setImgId(9401);
        w.setImgUrl("http://127.0.0.1/l9401.png");
        w.setDate(DateUtils.currentSimpleDate());
        w.setDownloadFinish(1);
        Category category = new Category();
        category.setTypeId(1);
        w.setCategory(category);
        w.setCaption(new Gson().fromJson("{\"title\":\"Harbour\",\"link\":\"" + LINK
                + "\",\"transparency\":[0.0,0.6]}", Caption.class));
        File file = new File(StoreManager.constructFilePathByUrl(w.getImgUrl()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WallpaperDBManager.getInstance(app).insertWallpaper(w);

        // The system UI shows the secure lock screen with the wallpaper and its caption.
        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        await("the lock screen shows the wallpaper", () -> KeyguardWallpaperManager.getCurrentWallpaper() != null);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        set(manager, "keyguardSecure", true);
        manager.show(null);
        ShadowLooper.idleMainLooper();

        // The user taps the caption's link: its page opens.
        activity.findViewById(R.id.layout_click_holder).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("the link's page opens", aPageOfTheLinkOpened());

        // The lock screen goes up to the unlock page, and once unlocked the system UI brings it home.
        AmigoKeyguardHostView host = manager.getKeyguardViewHost().getAmigoKeyguardHostView();
        host.dismissKeyguard(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(host.getMaxMoveY(), host.getMoveY());
        boolean[] dismissed = new boolean[1];
        manager.setOnDismissAction(() -> dismissed[0] = true);
        manager.getKeyguardViewHost().scrollHostToPage(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("showing the wallpaper again does not dismiss the lock screen", !dismissed[0]);

        // No page of the link is up as the wallpaper shows again: the chosen link opens.
        boolean[] opened = new boolean[1];
        await("the chosen link opens after the unlock page", () -> opened[0] |= aPageOfTheLinkOpened());
    }
}
