package lib.reader.tts.data.voice.repository;

import org.geometerplus.fbreader.book.Book;

import lib.reader.book.data.model.DownloadListener;

/**
 * Stand-in for the reading engine's read-aloud download interface (an outside renderer).
 */
public interface VoiceBookRepository {
    void downloadChapter(int chapterIndex, DownloadListener listener, Book book, DownloadCallback callback);

    void downloadVoice(String voiceId, Book book, DownloadListener listener, DownloadCallback callback);
}
