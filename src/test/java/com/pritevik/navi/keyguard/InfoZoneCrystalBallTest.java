package com.pritevik.navi.keyguard;

import static com.pritevik.navi.keyguard.KeyguardWork.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.pritevik.navi.keyguard.gnpush.CrystalBallRecallManager;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.view.AmigoKeyguardInfoZone;
import com.pritevik.navi.keyguard.view.BottomAreaCrystalBall;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.storylocker.db.StorylockerDatabase;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallOwner;
import com.pritevik.storylocker.entity.CrystalBallPublish;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import starts.JvmDateFormat;

/**
 * The info zone (time, date, weekday) and the crystal balls of the lock screen's bottom area and
 * wallpaper, as the shown lock screen gives them from the balls the server published into the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InfoZoneCrystalBallTest {
    @After
    public void tearDown() throws Exception {
        // The system UI hides the lock screen again; the guides it showed go with it.
        Guide.hideAllGuides();
        Guide.resetGuideState();
        KeyguardWork.set(KeyguardViewHostManager.getInstance(), "keyguardShowing", false);
    }

    private static final long HOUR = 60L * 60 * 1000;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The lock screen of an earlier test may still be at work, with its own application's database.
        KeyguardWork.awaitIdle();
        // The ball database and the ball helper are one for the process: this application's own.
        for (Class<?> type : new Class<?>[] {CrystalBallDBManager.class, CrystalsBallHelper.class}) {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        StorylockerDatabase.reset();
    }

    private static TestHKActivity showLockScreen() throws Exception {
        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        KeyguardViewHostManager.getInstance().show(null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theInfoZoneShowsTodaysDateAndWeekday() throws Exception {
        TestHKActivity activity = showLockScreen();
        Date now = new Date();
        String date = ((TextView) activity.findViewById(R.id.infozone_date)).getText().toString();
        Calendar calendar = Calendar.getInstance();
        assertTrue(date, date.contains(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))
                && date.contains(String.valueOf(calendar.get(Calendar.YEAR))));
        assertEquals(new SimpleDateFormat("EEE", Locale.getDefault()).format(now),
                ((TextView) activity.findViewById(R.id.infozone_week)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infozone_time).getVisibility());
    }

    @Test
    public void aBallPublishedForTheBottomAreaShowsThereUntilRecalled() throws Exception {
        String iconUrl = "http://127.0.0.1/balls/news.png";
        File icon = new File(Global.getDownloadAppIconCache() + File.separator
                + StoreManager.constructValidFileNameByUrl(iconUrl));
        icon.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFCC3333);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CrystalBall ball = new CrystalBall();
        ball.setId(71);
        ball.setTitle("News");
        ball.setIconUrl(iconUrl);
        ball.setDetailUrl("http://127.0.0.1/news?id=71");
        CrystalBallOwner owner = new CrystalBallOwner();
        owner.setOwnerType(CrystalsBallHelper.getHolderTypeInServer("h_bottom"));
        owner.setOwnerList("");
        CrystalBallPublish publish = new CrystalBallPublish();
        publish.setmPublishId(7);
        publish.setmCrystalBall(ball);
        publish.setmOwnerList(Collections.singletonList(owner));
        long now = System.currentTimeMillis();
        publish.setmShowTimeFrom(DateUtils.getDate(now - HOUR));
        publish.setmShowTimeTo(DateUtils.getDate(now + HOUR));
        CrystalBallDBManager.getInstance(app).insertAfterDeleteAll(Collections.singletonList(publish));

        TestHKActivity activity = showLockScreen();
        final BottomAreaCrystalBall bottom = (BottomAreaCrystalBall) activity.findViewById(R.id.ball_view1);
        await("the ball shows with its title", () -> starts.Screen.texts(activity).contains("News"));
        assertEquals(7, bottom.getCurrentCrystalBallPublish().getmPublishId());

        // The server recalls the ball: once the database drops it, the places that showed it hear.
        CrystalBallDBManager.getInstance(app).deleteByPublishId(Collections.singletonList(7));
        CrystalBallRecallManager.getInstance().notifyAllRecallListeners();
        await("the recalled ball leaves", () -> bottom.getVisibility() == View.GONE);
    }

    @Test
    public void theBallOnAWallpaperOpensWithTheWallpapersPublish() throws Exception {
        KeyguardWork.freshLockScreenData();
        MultiProcessPrefs.setNetworkAlert(app, false);
        KeyguardWork.onWifi(app);
        WallpaperDBManager.getInstance(app).insertWallpaper(KeyguardWork.downloaded(
                KeyguardWork.wallpaperOfToday(9402, "http://127.0.0.1/l9402.png", "Lake")));
        String iconUrl = "http://127.0.0.1/balls/weather.png";
        File icon = new File(Global.getDownloadAppIconCache(), StoreManager.constructValidFileNameByUrl(iconUrl));
        icon.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CrystalBall ball = new CrystalBall();
        ball.setId(72);
        ball.setIconUrl(iconUrl);
        ball.setDetailUrl("http://127.0.0.1/weather?id=72");
        CrystalBallOwner owner = new CrystalBallOwner();
        owner.setOwnerType(CrystalsBallHelper.getHolderTypeInServer(CrystalsBallHelper.HOLDER_WALLPAPER));
        owner.setOwnerList("9402");
        CrystalBallPublish publish = new CrystalBallPublish();
        publish.setmPublishId(8);
        publish.setmCrystalBall(ball);
        publish.setmOwnerList(Collections.singletonList(owner));
        publish.setmShowTimeFrom(DateUtils.getDate(System.currentTimeMillis() - HOUR));
        publish.setmShowTimeTo(DateUtils.getDate(System.currentTimeMillis() + HOUR));
        CrystalBallDBManager.getInstance(app).insertAfterDeleteAll(Collections.singletonList(publish));

        // The user taps the ball at the upper right of the wallpaper: its page opens for that publish.
        TestHKActivity activity = showLockScreen();
        View ballView = activity.findViewById(R.id.crystals_ball_icon);
        await("the ball shows on the wallpaper", () -> ballView.getVisibility() == View.VISIBLE);
        ballView.performClick();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1/weather?id=72", page.getStringExtra("detail_link"));
        assertEquals(8, page.getIntExtra("crystalball_publish_id", -1));
        WallpaperDBManager.getInstance(app).deleteWallpaperActualById(9402);
    }

    /** The receivers the info zone holds for a storage being mounted. */
    private int infoZoneMountReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_MEDIA_MOUNTED)
                    && wrapper.getBroadcastReceiver().getClass().getName().startsWith(AmigoKeyguardInfoZone.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theInfoZoneHoldsNoMountReceiverOnceTheLockScreenIsGone() throws Exception {
        ActivityController<TestHKActivity> lockScreen = Robolectric.buildActivity(TestHKActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, infoZoneMountReceivers());

        lockScreen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        assertEquals(0, infoZoneMountReceivers());
    }
}
