package lib.reader.book.data.model;

/**
 * Stand-in for the reading engine's download progress listener (an outside renderer).
 */
public interface DownloadListener {
    void onStateChanged(int chapterIndex, int count, DownloadState state);
}
