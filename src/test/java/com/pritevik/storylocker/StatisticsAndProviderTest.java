package com.pritevik.storylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.dynamic.VideoDBManager;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.provider.storylocker.StorylockerProvider;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import storylocker.server.StoryLockerServer;

/** Statistics kept on the device and sent to the server; the tables behind the story locker's provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsAndProviderTest {
    private Application app;
    private StoryLockerServer server;

    @Before
    public void setUp() throws Exception {
        app = StoryTestSupport.freshApp();
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(Global.SERVER_PROPERTY);
        server.stop();
    }

    private static void waitForWorkers() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (NotImmediateWorkerPool.getInstance().haveAliveWorker() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Test
    public void eventsAreKeptUntilTheServerTakesThem() throws Exception {
        HKAgent.onCommonEvent(app, 2160001, Arrays.asList("a", "b"));
        HKAgent.onEventCount(app, 37);
        waitForWorkers();
        assertEquals(2, HKAgent.queryEvents(app).size());

        HKAgent.uploadAllLog(app, true);
        waitForWorkers();
        assertEquals("no upload answer yet: the events stay", 2, HKAgent.queryEvents(app).size());

        server.putAnswer("log/logUpload.do", "{}");
        HKAgent.uploadAllLog(app, true);
        waitForWorkers();
        assertTrue(HKAgent.queryEvents(app).isEmpty());
        String sent = new String(server.lastBody("log/logUpload.do"), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("2160001") && sent.contains("\"b\""));

        HKAgent.onEventCount(app, 38);
        waitForWorkers();
        HKAgent.uploadAllLog(app, false);
        waitForWorkers();
        assertEquals("not a day since the last upload", 1, HKAgent.queryEvents(app).size());
    }

    @Test
    public void aVideoIsStoredThroughTheProviderAndReplacedByPath() {
        Robolectric.setupContentProvider(StorylockerProvider.class, BaseDBManager.AUTHORITY);
        VideoDBManager videos = VideoDBManager.getInstance(app);
        Video video = new Video();
        video.setPath("/data/v1");
        video.setName("sea");
        video.setLooping(1);
        assertTrue(videos.insertVideo(video));
        assertTrue(videos.isExistVideo("/data/v1"));
        assertFalse(videos.isExistVideo("/data/v2"));

        video.setName("sea again");
        assertTrue(videos.insertVideo(video));
        assertEquals(1, videos.queryAllVideos().size());
        Video back = videos.queryVideo("/data/v1");
        assertNotNull(back);
        assertEquals("sea again", back.getName());
        assertEquals(1, back.getLooping());
    }
}
