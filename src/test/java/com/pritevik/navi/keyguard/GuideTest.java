package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritevik.navi.keyguard.picturepage.KeyguardListView;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.navi.keyguard.ui.guide.GuidePrefs;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Wallpaper;
import com.smart.system.keyguard.R;

import org.junit.After;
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
 * Guides: a first-time user sees the hints of the lock screen as the system UI shows it, one
 * after the other, and a hint once done stays done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuideTest {
    private static final long[] IDS = {8101, 8102};

    @After
    public void tearDown() throws Exception {
        // The library's database and the guide's state outlive the test; the lock screen is
        // hidden again as the system UI would hide it.
        Application app = RuntimeEnvironment.getApplication();
        for (long id : IDS) {
            WallpaperDBManager.getInstance(app).deleteWallpaperActualById(id);
        }
        Guide.hideAllGuides();
        Guide.resetGuideState();
        KeyguardWork.set(KeyguardViewHostManager.getInstance(), "keyguardShowing", false);
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Two downloaded wallpapers of today; the lock screen runs and the system UI shows it. */
    private static TestHKActivity showLockScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long id : IDS) {
            Wallpaper w = KeyguardWork.wallpaperOfToday(id, "http://127.0.0.1/g" + id + ".png", "Guide " + id);
            w.setSort((int) id);
            WallpaperDBManager.getInstance(app).insertWallpaper(KeyguardWork.downloaded(w));
        }
        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        idle();
        KeyguardViewHostManager.getInstance().show(null);
        idle();
        return activity;
    }

    /** The lock screen page's hint with the scroll-up frame animation, or null. */
    private static View scrollUpHint(TestHKActivity activity) {
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.amigo_keyguard_page);
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof AnimationDrawable) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aFirstTimeUserSeesTheScrollUpGuideUntilTheyScroll() throws Exception {
        TestHKActivity activity = showLockScreen();
        View hint = scrollUpHint(activity);
        assertNotNull(hint);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // The user swipes the magazine; the scroll that ends finishes the guide.
        KeyguardListView list = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getListView();
        KeyguardWork.swipeLeft(list);
        assertNull(scrollUpHint(activity));
        assertFalse(GuidePrefs.getBoolean(activity, "guide_scroll_up", true));
    }

    @Test
    public void aGuideDoneBeforeARestartStaysDoneAndTheNextGuideShows() throws Exception {
        // An earlier run of the lock screen stored the scroll-up guide as done.
        GuidePrefs.putBoolean(RuntimeEnvironment.getApplication(), "guide_scroll_up", false);
        TestHKActivity activity = showLockScreen();

        assertNull(scrollUpHint(activity));
        View slideAround = activity.findViewById(R.id.guide_slide_around_left);
        assertNotNull(slideAround);
        assertEquals(View.VISIBLE, ((View) slideAround.getParent()).getVisibility());
    }
}
