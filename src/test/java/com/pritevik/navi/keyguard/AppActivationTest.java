package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevik.navi.keyguard.adnotification.StatusBarExpendReceiver;
import com.pritevik.navi.keyguard.alarm.AlarmControlManager;
import com.pritevik.navi.keyguard.appactive.AppActiveFilter;
import com.pritevik.navi.keyguard.appactive.AppActivePresenter;
import com.pritevik.navi.keyguard.appactive.AppActiveWorkerQueue;
import com.pritevik.navi.keyguard.appactive.AppActiveRegister;
import com.pritevik.navi.keyguard.headsup.CustomHeadsUpQueue;
import com.pritevik.navi.keyguard.headsup.HeadsUpHostLayout;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.StatsTypeEnum;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.db.storylocker.AppActiveDBManager;
import com.pritevik.storylocker.entity.AppActiveBean;
import com.pritevik.storylocker.thread.Worker;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import starts.JvmDateFormat;

/**
 * App activation: an app the lock screen offered for download is registered; when its package is
 * installed, the keyguard stores it, shows its activation heads-up over the lock screen and its
 * notification, and a click on that opens the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppActivationTest {
    private static final String GAME = "com.example.game";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons of earlier tests' applications listen there, not here.
        for (Class<?> c : new Class<?>[] {AppActivePresenter.class, AppActiveRegister.class, CustomHeadsUpQueue.class,
                AlarmControlManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field db = AppActiveDBManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        // No panel state heard yet: an earlier test may have left the status bar's panel expanded.
        Field panel = StatusBarExpendReceiver.class.getDeclaredField("lastPanelState");
        panel.setAccessible(true);
        panel.set(null, Integer.MIN_VALUE);
        // The lock screen is up and showing, as the system UI shows it.
        Robolectric.buildActivity(TestHKActivity.class).setup();
        KeyguardViewHostManager.getInstance().show(null);
        ShadowLooper.idleMainLooper();
        // Showing, the lock screen looks for apps to notify on the activation queue: that goes first.
        activationQueueDone();
    }

    /** Until the work handed to the activation queue so far has run. */
    private static void activationQueueDone() throws InterruptedException {
        final CountDownLatch queried = new CountDownLatch(1);
        AppActiveWorkerQueue.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                queried.countDown();
            }
        });
        assertTrue(queried.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        AppActiveDBManager.getInstance(app).deleteByUrl("http://127.0.0.1/game.apk");
    }

    private static DetailOpenApp game(String activeText) {
        String text = activeText == null ? "" : ",\"activeText\":\"" + activeText + "\"";
        return AppInfoStrAnalyzeUtil.analyzeAppInfo("{\"packageName\":\"" + GAME
                + "\",\"url\":\"http://127.0.0.1/game.apk\",\"appName\":\"Game\"" + text + "}");
    }

    /** The package manager installs the game and broadcasts it. */
    private void install() {
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The heads-up's card in the window the keyguard adds over the lock screen, or null. */
    private View headsUp() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof HeadsUpHostLayout && view.isAttachedToWindow()) {
                return view.findViewById(R.id.heads_up_host_view);
            }
        }
        return null;
    }

    private List<String> headsUpTexts() {
        List<String> out = new ArrayList<String>();
        if (headsUp() != null) {
            texts(headsUp(), out);
        }
        return out;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void anInstalledAppShowsItsActivationHeadsUpAndNotificationWhoseClickOpensIt() throws Exception {
        assertTrue(AppActiveRegister.getInstance(app).register(game("Your game is ready"), StatsTypeEnum.NOTIFICATION,
                42, true, true, null));

        install();

        assertTrue("the heads-up shows over the lock screen: " + headsUpTexts(),
                headsUpTexts().contains("Your game is ready"));
        assertTrue("in sight", headsUp().isShown() && headsUp().getGlobalVisibleRect(new Rect()));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        List<String> shown = new ArrayList<String>();
        texts(notification.contentView.apply(app, null), shown);
        assertTrue(shown.toString(), shown.contains("Your game is ready"));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.app_active_const)));

        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the click opens the app", opened);
        assertEquals(GAME, opened.getComponent() != null ? opened.getComponent().getPackageName() : opened.getPackage());
        assertTrue("its notification goes", posted().isEmpty());
        assertNull("and it no longer waits", AppActiveDBManager.getInstance(app).queryFirstBeanOrderByAddedTime(false));
    }

    @Test
    public void aTapOnTheHeadsUpOpensTheAppAndIsReportedAsTheHeadsUpsNotTheNotifications() throws Exception {
        long since = System.currentTimeMillis();
        AppActiveRegister.getInstance(app).register(game("Your game is ready"), StatsTypeEnum.NOTIFICATION, 42, true,
                true, null);
        install();

        headsUp().performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens the app", opened);
        List<Integer> reported = new ArrayList<Integer>();
        for (int i = 0; i < 200 && !reported.contains(2140004); i++) {
            Thread.sleep(20);
            reported.clear();
            for (HKAgent.Event event : HKAgent.queryEvents(app)) {
                if (event.time >= since && event.id >= 2140001 && event.id <= 2140009) {
                    reported.add(event.id);
                }
            }
        }
        assertTrue(reported.toString(), reported.contains(2140004));
        assertFalse(reported.toString(), reported.contains(2140005));
    }

    @Test
    public void anAppNotOpenedFromItsNotificationOpensWhenTheLockedScreenIsNextUnlocked() throws Exception {
        AppActiveRegister.getInstance(app).register(game("Your game is ready"), StatsTypeEnum.NOTIFICATION, 42, true,
                true, null);
        install();
        assertEquals(1, posted().size());
        AppActiveBean waiting = AppActiveDBManager.getInstance(app).queryFirstBeanOrderByAddedTime(false);
        assertNotNull("it waits for the screen-off launch", waiting);
        assertFalse("its notification is not shown again", waiting.isNeedNotification());
        Intent alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(
                Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (scheduled.operation == null) {
                continue;
            }
            Intent saved = shadowOf(scheduled.operation).getSavedIntent();
            if ("com.pritevik.navi.keyguard.appactive.ACTION_SCREEN_OFF_LAUNCH".equals(saved.getAction())) {
                alarm = saved;
            }
        }
        assertNotNull("its launch alarm is set", alarm);

        // The screen is locked when the alarm goes off, at the receiver the application registers.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        boolean registered = false;
        for (int i = 0; i < 100 && !registered; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                registered |= wrapper.getIntentFilter().hasAction(alarm.getAction());
            }
        }
        assertTrue(registered);
        app.sendBroadcast(alarm);
        Field action = KeyguardViewHostManager.class.getDeclaredField("dismissAction");
        action.setAccessible(true);
        for (int i = 0; i < 200 && action.get(KeyguardViewHostManager.getInstance()) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNull("nothing opens while locked", shadowOf(app).getNextStartedActivity());

        KeyguardViewHostManager.getInstance().unlock();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the unlock opens the app", opened);
        assertEquals(GAME, opened.getComponent() != null ? opened.getComponent().getPackageName() : opened.getPackage());
        assertTrue(posted().isEmpty());
        assertNull(AppActiveDBManager.getInstance(app).queryFirstBeanOrderByAddedTime(false));
    }

    @Test
    public void anAppInstalledWhileTheScreenIsOffIsNotifiedWhenTheLockScreenNextShows() throws Exception {
        AppActiveRegister.getInstance(app).register(game("Your game is ready"), StatsTypeEnum.NOTIFICATION, 42, false,
                true, null);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        install();
        assertTrue("nothing shows on a dark screen", posted().isEmpty());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
        // The system UI shows the lock screen again.
        KeyguardViewHostManager.getInstance().show(null);
        for (int i = 0; i < 200 && posted().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The queue posts, then marks the app notified.
        activationQueueDone();
        assertEquals(1, posted().size());
        List<String> shown = new ArrayList<String>();
        texts(posted().get(0).contentView.apply(app, null), shown);
        assertTrue(shown.toString(), shown.contains("Your game is ready"));
        assertFalse("and only once", AppActiveDBManager.getInstance(app).queryFirstBeanOrderByAddedTime(false)
                .isNeedNotification());
    }

    @Test
    public void anInstallTheRegistrantTakesOverOrWithoutActiveTextIsNotNotified() throws Exception {
        final List<String> takenOver = new ArrayList<String>();
        AppActiveRegister.getInstance(app).register(game("Your game is ready"), StatsTypeEnum.NOTIFICATION, 42, true,
                true, new AppActiveFilter() {
                    @Override
                    public boolean isDirectActive(AppActiveBean bean) {
                        takenOver.add(bean.getPackageName());
                        return true;
                    }
                });
        install();
        assertEquals(java.util.Arrays.asList(GAME), takenOver);
        assertTrue(posted().isEmpty());
        assertNull(AppActiveDBManager.getInstance(app).queryFirstBeanOrderByAddedTime(false));

        assertFalse(AppActiveRegister.getInstance(app).register(game(null), StatsTypeEnum.NOTIFICATION, 43, true, true,
                null));
        install();
        assertTrue(posted().isEmpty());
        assertTrue(headsUpTexts().isEmpty());
        assertNull("with nothing to say it is not kept for a launch either",
                AppActiveDBManager.getInstance(app).queryFirstBeanOrderByAddedTime(false));
    }
}
