package engine.core.download.task;

import android.content.Context;

import engine.core.base.task.request.TaskListener;
import lib.reader.book.data.model.DownloadListener;
import lib.reader.book.data.model.DownloadState;

import org.geometerplus.fbreader.book.Book;

/**
 * Stand-in for the reading engine's chapter download (an outside renderer). The stand-in reader
 * fetches a book's text when it opens it, so a chapter needs no separate download: the task
 * reports it finished.
 */
public class ChapterDownloadTask implements Runnable {
    private final int chapterIndex;
    private final DownloadListener listener;
    private final TaskListener taskListener;

    public ChapterDownloadTask(Context context, String key, Book book, int chapterIndex, int priority,
                               DownloadListener listener, TaskListener taskListener) {
        this.chapterIndex = chapterIndex;
        this.listener = listener;
        this.taskListener = taskListener;
    }

    @Override
    public void run() {
        listener.onStateChanged(chapterIndex, 1, DownloadState.FINISHED);
        taskListener.onTaskResult(0);
    }
}
