package com.smart.app.jijia.novel;

import android.Manifest;
import android.content.pm.PackageManager;

import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.utils.DateFormats;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.smart.app.jijia.novel.NovelTestSupport.agreeUserAuth;
import static com.smart.app.jijia.novel.NovelTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's rules: asking for storage at most every two days (never on the first day),
 * and leaving only on a second back press within two seconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class MainScreenTest {
    @Rule
    public final NovelTestSupport.ServerRule server = new NovelTestSupport.ServerRule();

    @Before
    public void setUp() {
        agreeUserAuth(MyApplication.getInstance());
    }

    private static void aliveSince(int daysAgo) {
        PreferenceUtil.commitString("first_start_date",
                DateFormats.DATE_FORMAT.get().format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
    }

    @Test
    public void storageIsAskedFromTheSecondDayAtMostEveryTwoDays() {
        aliveSince(0);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(first).getLastRequestedPermission());

        aliveSince(3);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        assertTrue(texts(second).contains("权限申请说明"));
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(texts(second).contains("权限申请说明"));

        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(third).getLastRequestedPermission());
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再次按返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
