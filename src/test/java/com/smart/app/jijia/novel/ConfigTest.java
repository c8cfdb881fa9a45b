package com.smart.app.jijia.novel;

import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.entity.FreeNovelConfig;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.net.network.InternetManager;
import com.smart.app.jijia.novel.net.network.RequestUrlBuilder;
import com.smart.app.jijia.server.NovelServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.smart.app.jijia.novel.NovelTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's configuration from the novel server: the request's address, how an answer is applied,
 * and when a fetch is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class ConfigTest {
    private NovelServer server;

    @Before
    public void setUp() throws Exception {
        server = NovelTestSupport.startServer();
        ConfigDataHelper.config = new FreeNovelConfig();
    }

    @After
    public void tearDown() {
        NovelTestSupport.stopServer(server);
    }

    @Test
    public void configIsFetchedAppliedAndNotFetchedAgainSoon() throws Exception {
        server.setConfig("{\"data\":{\"config\":{\"dhp\":2,\"ra\":\"600:120\",\"fap\":[2,5],\"hpiamsi\":60000,"
                + "\"bd\":[{\"t\":\"玄幻\",\"vt\":2,\"map\":[1,4]}]}}}");
        boolean[] updated = {false};
        InternetManager internet = InternetManager.getInstance(MyApplication.getInstance());
        InternetManager.ConfigUpdateListener listener = () -> updated[0] = true;
        internet.registerListener(listener);
        internet.requestConfigs();
        waitUntil(() -> updated[0]);
        internet.unregisterListener(listener);

        FreeNovelConfig config = ConfigDataHelper.getConfig();
        assertEquals(2, config.getDefaultPage());
        assertEquals(0.2f, config.getRecommendBannerRatio(), 0.0001f);
        assertEquals(Arrays.asList(2, 5), config.getRecommendFeedAdPositions());
        assertEquals("玄幻", config.getRecommendBlocks().get(0).getTitle());
        assertEquals(Arrays.asList(1, 4), config.getRecommendBlocks().get(0).getMiddleAdPositions());
        assertEquals(60000, PreferenceUtil.getInt("show_home_ad_interval", -1));
        assertTrue(PreferenceUtil.getString("jj_novel_config_data", "").contains("600:120"));

        // Within eight hours, with the same app version, no new request is made.
        int asked = server.requests().size();
        internet.requestConfigs();
        Thread.sleep(300);
        assertEquals(asked, server.requests().size());
    }

    @Test
    public void answerRulesForRatiosListsAndBadInput() {
        ConfigDataHelper.parseConfig(MyApplication.getInstance(), "{\"data\":{\"config\":{\"ra\":\"600:90\",\"fap\":[7]}}}");
        FreeNovelConfig config = ConfigDataHelper.getConfig();
        assertEquals(0.15f, config.getRecommendBannerRatio(), 0.0001f);
        assertEquals(Arrays.asList(7), config.getRecommendFeedAdPositions());

        // A ratio that is not "a:b" numbers keeps the last one; a missing list empties it.
        ConfigDataHelper.parseConfig(MyApplication.getInstance(), "{\"data\":{\"config\":{\"ra\":\"wide\"}}}");
        assertEquals(0.15f, config.getRecommendBannerRatio(), 0.0001f);
        assertTrue(config.getRecommendFeedAdPositions().isEmpty());
        assertEquals(-1, PreferenceUtil.getInt("show_home_ad_interval", 5));

        // Text that is not JSON changes nothing.
        ConfigDataHelper.parseConfig(MyApplication.getInstance(), "{\"data\":{\"config\":{\"dhp\":2}}}");
        ConfigDataHelper.parseConfig(MyApplication.getInstance(), "not json");
        ConfigDataHelper.parseConfig(MyApplication.getInstance(), "");
        assertEquals(2, config.getDefaultPage());
    }

    @Test
    public void requestAddressesDropEmptyParameters() {
        System.setProperty("novel.server.url", "http://127.0.0.1:9/api/");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "101"));
        params.add(new BasicNameValuePair("empty", ""));
        params.add(null);
        String url = RequestUrlBuilder.buildUrl(MyApplication.getInstance(), "active?", params);
        assertTrue(url, url.startsWith("http://127.0.0.1:9/api/active?dn="));
        assertTrue(url, url.endsWith("&type=101"));
        assertFalse(url, url.contains("empty"));
        assertTrue(url, url.contains("&ch=oppo&"));
    }
}
