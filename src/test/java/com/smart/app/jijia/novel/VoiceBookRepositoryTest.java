package com.smart.app.jijia.novel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.tts.repository.impl.VoiceBookRepositoryImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.reader.book.data.model.DownloadListener;
import lib.reader.book.data.model.ReadType;
import lib.reader.tts.data.voice.repository.DownloadCallback;

import static com.smart.app.jijia.novel.NovelTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Read-aloud downloads handed to the reading engine: which books get chapter audio, how voices
 * are routed, and how results reach the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class VoiceBookRepositoryTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final DownloadListener listener = (chapter, count, state) -> events.add("state " + chapter + " " + state);
    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError(int code) {
            events.add("error " + code);
        }
    };

    @Test
    public void chapterAudioIsFetchedExceptForPlainOfflineBooks() throws Exception {
        VoiceBookRepositoryImpl repository = new VoiceBookRepositoryImpl(MyApplication.getInstance());
        repository.downloadChapter(3, listener, new Book("88", ReadType.ONLINE), callback);
        waitUntil(() -> events.contains("success"));
        assertEquals("state 3 PREPARING", events.get(0));

        events.clear();
        repository.downloadChapter(3, listener, new Book("88", ReadType.PLAIN_OFFLINE), callback);
        assertEquals(List.of("error 0"), events);
    }

    @Test
    public void voicesNeedAnIdAndReportFailures() throws Exception {
        VoiceBookRepositoryImpl repository = new VoiceBookRepositoryImpl(MyApplication.getInstance());
        repository.downloadVoice("", new Book("88", ReadType.OFFLINE), listener, callback);
        Thread.sleep(200);
        assertTrue(events.isEmpty());

        repository.downloadVoice("v1", new Book("88", ReadType.OFFLINE), listener, callback);
        waitUntil(() -> events.contains("error 0"));
        events.clear();
        repository.downloadVoice("v1", new Book("88", ReadType.ONLINE_FREE), listener, callback);
        waitUntil(() -> events.contains("error 0"));

        events.clear();
        new VoiceBookRepositoryImpl(null).downloadVoice("v1", new Book("88", ReadType.ONLINE), listener, callback);
        assertEquals(List.of("error 0"), events);
    }
}
