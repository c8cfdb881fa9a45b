package com.smart.app.jijia.novel;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.activity.BrowserActivity;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.activity.SettingActivity;
import com.smart.app.jijia.novel.minors.ReadMeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.smart.app.jijia.novel.NovelTestSupport.agreeUserAuth;
import static com.smart.app.jijia.novel.NovelTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen that 设置 opens, and the minors-mode prompt of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class SettingsTest {
    @Rule
    public final NovelTestSupport.ServerRule server = new NovelTestSupport.ServerRule();

    @Before
    public void setUp() {
        agreeUserAuth(MyApplication.getInstance());
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The minors-mode prompt shows once the splash ends.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return main;
    }

    /** Taps the settings row of this title. */
    private static void tapRow(SettingActivity settings, String title) {
        ((View) findText(settings.getWindow().getDecorView(), title).getParent()).performClick();
    }

    private static String startedClass(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsOpensFromTheMainScreenAndItsRowsAct() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_setting_main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        tapRow(settings, "青少年模式");
        assertEquals(ReadMeActivity.class.getName(), startedClass(settings));

        tapRow(settings, "用户协议");
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getDataString().startsWith(System.getProperty("novel.server.url") + "agreement?"));

        // Without personalised recommendation the main screen has no recommend page.
        tapRow(settings, "个性化内容推荐");
        assertFalse(((Switch) settings.findViewById(R.id.switchRecommend)).isChecked());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void theMinorsPromptLeadsToMinorsModeOrIsNotShownAgain() {
        MainActivity main = startMain();
        findText(main.getWindow().getDecorView(), "开启青少年模式 >").performClick();
        assertEquals(ReadMeActivity.class.getName(), startedClass(main));
        assertNull(findText(main.getWindow().getDecorView(), "开启青少年模式 >"));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(item -> item.msg.startsWith("event minors_mode_dialog") && item.msg.contains("btnClick=to_set")));

        MainActivity second = startMain();
        View notPrompt = findText(second.getWindow().getDecorView(), "不再提示");
        notPrompt.performClick();
        assertNull(findText(second.getWindow().getDecorView(), "不再提示"));

        MainActivity third = startMain();
        assertNull(findText(third.getWindow().getDecorView(), "开启青少年模式 >"));
    }
}
