package com.ximalaya.ting.android.miyataopensdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.core.manager.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The "mine" page: its tabs and account button follow the host's kind of account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineFragmentTest {
    private MineFragment fragment;

    @Before
    public void setUp() {
        XmUISdk.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private View open(int appType) {
        AccountManager.getInstance().appType = appType;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static List<String> tabs(View page) {
        LinearLayout strip = page.findViewById(R.id.mine_indicator);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void ownSignInShowsBothTabsAndExitAndCountsInTitles() {
        View page = open(4);
        assertEquals(List.of("收藏", "已购"), tabs(page));
        assertEquals("退出", text(page, R.id.framework_mine_tv_logout));
        // Without a signed-in user the user info cannot load: its message is shown, VIP is hidden.
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.framework_mine_tv_vip).getVisibility());

        fragment.updateTabTitle(1, 5);
        assertEquals(List.of("收藏", "已购(5)"), tabs(page));
    }

    @Test
    public void boughtOnlyShowsOneTabWithoutAccountButton() {
        View page = open(2);
        assertEquals(List.of("已购"), tabs(page));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.framework_mine_tv_logout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.view_tab_mid_line).getVisibility());

        fragment.updateTabTitle(0, 3);
        assertEquals(List.of("已购(3)"), tabs(page));
    }

    @Test
    public void thirdPartyAccountOffersBindingOrUnbindingByThePreference() {
        assertEquals("账号绑定", text(open(3), R.id.framework_mine_tv_logout));

        RuntimeEnvironment.getApplication().getSharedPreferences("opensdk", 0).edit()
                .putBoolean("isThirdLoginBind", true).commit();
        assertEquals("账号解绑", text(open(3), R.id.framework_mine_tv_logout));
    }

    @Test
    public void theRefreshBroadcastRebuildsTheTabs() {
        View page = open(4);
        AccountManager.getInstance().appType = 2;
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcastSync(new Intent("refresh_mine_data_action"));
        assertEquals(List.of("已购"), tabs(page));
    }
}
