package com.smart.app.jijia.novel;

import android.content.Intent;
import android.widget.TextView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.minors.ForgotPasswordActivity;
import com.smart.app.jijia.novel.minors.MinorsModeManager;
import com.smart.app.jijia.novel.minors.QuitMinorsModeActivity;
import com.smart.app.jijia.novel.minors.ReadMeActivity;
import com.smart.app.jijia.novel.minors.SetPasswordActivity;
import com.smart.app.jijia.novel.utils.DateFormats;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Minors mode: setting a password, quitting with it, a wrong or empty password refused, and a
 * forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class MinorsModeTest {

    /** The manager is one for the process: the next test reads its own application's settings. */
    @After
    public void tearDown() throws Exception {
        Field params = MinorsModeManager.class.getDeclaredField("params");
        params.setAccessible(true);
        params.set(MinorsModeManager.getInstance(), null);
    }

    private static void type(android.app.Activity activity, String code) {
        ((TextView) activity.findViewById(R.id.codeView)).setText(code);
    }

    @Test
    public void setPasswordThenQuitWithIt() throws Exception {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, "1234");
        assertEquals("确认密码", ((TextView) set.findViewById(R.id.tvTitle)).getText().toString());
        type(set, "1234");
        assertEquals("青少年模式已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        Intent main = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("showSplashAd", true));
        JSONObject stored = new JSONObject(PreferenceUtil.getString("minors_mode", null));
        assertTrue(stored.getBoolean("minorsMode"));

        QuitMinorsModeActivity quit = Robolectric.buildActivity(QuitMinorsModeActivity.class).setup().get();
        type(quit, "9999");
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) quit.findViewById(R.id.codeView)).getText().toString());
        assertFalse(quit.isFinishing());

        type(quit, "1234");
        assertEquals("青少年模式已退出", ShadowToast.getTextOfLatestToast());
        assertTrue(quit.isFinishing());
        assertFalse(MinorsModeManager.getInstance().checkPassword("1234"));
        assertFalse(new JSONObject(PreferenceUtil.getString("minors_mode", null)).getBoolean("minorsMode"));
    }

    @Test
    public void readMeLeadsToSettingAPassword() {
        ReadMeActivity readMe = Robolectric.buildActivity(ReadMeActivity.class).setup().get();
        readMe.findViewById(R.id.btnGet).performClick();
        assertTrue(readMe.isFinishing());
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(readMe).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDifferentConfirmationIsRefused() {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, "1234");
        type(set, "4321");
        assertEquals("与刚才输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        assertFalse(MinorsModeManager.getInstance().checkPassword("1234"));
    }

    @Test
    public void emptyOrMissingPasswordsNeverMatch() {
        MinorsModeManager manager = MinorsModeManager.getInstance();
        assertFalse(manager.checkPassword(null));
        assertFalse(manager.checkPassword(""));
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        manager.startMinorsMode(set, "5678");
        assertFalse(manager.checkPassword(""));
        assertFalse(manager.quitMinorsMode(set, ""));
        assertFalse(manager.quitMinorsMode(set, null));
        assertTrue(manager.checkPassword("5678"));
    }

    @Test
    public void forgotPasswordAsksFirstThenRecordsTheRequest() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        TextView button = forgot.findViewById(R.id.btnGet);
        button.performClick();
        assertEquals("申请退出青少年模式", button.getText().toString());
        assertFalse(forgot.isFinishing());

        // A second tap within half a second is dropped.
        button.performClick();
        assertFalse(forgot.isFinishing());

        Thread.sleep(600);
        button.performClick();
        assertEquals("申请已发送，请于次日再来", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
        JSONObject stored = new JSONObject(PreferenceUtil.getString("minors_mode", null));
        assertEquals(DateFormats.DATE_FORMAT.get().format(new Date()), stored.getString("forgotPasswordEndDate"));
    }
}
