package com.quatalio.android.LookWorldShortVideo.infostream.network;

import android.app.Application;

import com.google.gson.Gson;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamChannelResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import smartinfo.server.InfoStreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the channel list, the config and the requests rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class ChannelAndRequestRulesTest {

    private InfoStreamServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new InfoStreamServer().start();
        InfoStreamHost.start(mServer);
    }

    @After
    public void tearDown() throws Exception {
        InfoStreamHost.clearSingletons();
        mServer.close();
    }

    @Test
    public void theChannelSampleGroupsIntoTabsByPositionAndIdInSortOrder() {
        InfoStreamChannelResponse response = new Gson().fromJson(InfoStreamChannelGetService.TEST_JSON, InfoStreamChannelResponse.class);
        response.transformMultiChannel(RuntimeEnvironment.getApplication());

        assertEquals(1671516563000L, response.getVer());
        List<MultiChannel> tabs = response.getChannelsByPosId("717adf3f3188387b5481e93bcfd44232");
        for (int i = 1; i < tabs.size(); i++) {
            assertTrue(tabs.get(i - 1).getSort() <= tabs.get(i).getSort());
        }
        // "OTFeN9E5" is sent once as a Baidu source (at 1) and once as an API source (at 0).
        MultiChannel local = tabs.stream().filter(t -> t.getId().equals("OTFeN9E5")).findFirst().get();
        assertEquals(2, local.getChannels().size());
        assertTrue(local.hasJiApiChannel());
        assertTrue(local.isLocalChannel());
    }

    @Test
    public void aSourceBehindItsWeightIsAskedFirst() {
        InfoStreamChannelResponse response = new Gson().fromJson(InfoStreamChannelGetService.TEST_JSON, InfoStreamChannelResponse.class);
        response.transformMultiChannel(RuntimeEnvironment.getApplication());
        MultiChannel music = response.getChannelsByPosId("717adf3f3188387b5481e93bcfd44232").stream()
                .filter(t -> t.getId().equals("zWu1dJKo")).findFirst().get();

        // Weights 100 and 50: the heavier source goes first, and after it served one request the
        // other one, now furthest behind its third, does.
        assertEquals(100, music.getNextDataSourceByWeight().get(0).getWeight());
        music.recordChildChannelCount(RuntimeEnvironment.getApplication(), music.getNextDataSourceByWeight().get(0));
        assertEquals(50, music.getNextDataSourceByWeight().get(0).getWeight());
        music.recordChildChannelCount(RuntimeEnvironment.getApplication(), music.getNextDataSourceByWeight().get(0));
        assertEquals(100, music.getNextDataSourceByWeight().get(0).getWeight());
    }

    @Test
    public void theSignatureIsTheMd5OfTheSignedValuesJoined() {
        // MD5 of "a&b&c".
        assertEquals("1a5b21753eba0081cbafdfc7f4802772", JjApiService.getSign("a", "b", "c"));
        assertEquals(JjApiService.getSign("a&b", "c"), JjApiService.getSign("a", "b", "c"));
        assertTrue(!JjApiService.getSign("a", "b", "c").equals(JjApiService.getSign("c", "b", "a")));
    }

    @Test
    public void aFailedRequestCarriesItsHttpStatus() throws Exception {
        try {
            RequestApi.getInstance(RuntimeEnvironment.getApplication()).requestGet(mServer.getDomain() + "nothing", null);
            fail();
        } catch (NetException e) {
            assertEquals(NetException.NETWORK_BAD_REQUEST_CODE, e.getExceptType());
            assertEquals(404, e.getStatusCode());
        }
    }
}
