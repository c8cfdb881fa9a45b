package com.pritevik.navi.keyguard;

import static com.pritevik.navi.keyguard.KeyguardWork.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.navi.keyguard.details.assist.KeyguardDetailLinkClickHelper;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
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

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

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
        // This application's own wallpaper database and link helper, with no wallpaper shown and
        // no link chosen yet.
        KeyguardWork.freshLockScreenData();
        Field helper = KeyguardDetailLinkClickHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        CarouselManager.getInstance().setCaption(null);
        // The user answered the network alert before, and is on WLAN.
        MultiProcessPrefs.setNetworkAlert(app, false);
        KeyguardWork.onWifi(app);
    }

    @After
    public void tearDown() throws Exception {
        KeyguardWork.resetPermissionDialog();
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        if (manager != null) {
            KeyguardWork.set(manager, "keyguardShowing", false);
            KeyguardWork.set(manager, "keyguardSecure", false);
        }
        WallpaperDBManager.getInstance(app).deleteWallpaperActualById(9401);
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
        Wallpaper w = KeyguardWork.wallpaperOfToday(9401, "http://127.0.0.1/l9401.png", "Harbour");
        w.setCaption(new Gson().fromJson("{\"title\":\"Harbour\",\"link\":\"" + LINK
                + "\",\"transparency\":[0.0,0.6]}", Caption.class));
        WallpaperDBManager.getInstance(app).insertWallpaper(KeyguardWork.downloaded(w));

        // The system UI shows the secure lock screen with the wallpaper and its caption.
        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        await("the lock screen shows the wallpaper", () -> KeyguardWallpaperManager.getCurrentWallpaper() != null);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        KeyguardWork.set(manager, "keyguardSecure", true);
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
