package com.smart.app.jijia.novel;

import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.analysis.StatsAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static com.smart.app.jijia.novel.NovelTestSupport.agreeUserAuth;
import static org.junit.Assert.assertTrue;

/**
 * Statistics: each event goes to both statistics services, which keep it on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class StatsTest {
    @Rule
    public final NovelTestSupport.ServerRule server = new NovelTestSupport.ServerRule();

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsReachBothServices() {
        agreeUserAuth(MyApplication.getInstance());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.btn_history_main).performClick();
        assertTrue(logged("MobclickAgent").stream().anyMatch(msg -> msg.startsWith("event page {click_history=main}")));
        assertTrue(logged("TalkingDataSDK").stream().anyMatch(msg -> msg.startsWith("event page {click_history=main}")));

        // A label is sent to the second service as a "label" attribute.
        StatsAgent.onEvent(main, "share", "wechat");
        assertTrue(logged("MobclickAgent").contains("event share label=wechat"));
        assertTrue(logged("TalkingDataSDK").stream().anyMatch(msg -> msg.startsWith("event share {label=wechat}")));
    }
}
