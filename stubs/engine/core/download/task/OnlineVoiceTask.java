package engine.core.download.task;

import android.content.Context;

import engine.core.base.task.request.TaskListener;
import lib.reader.book.data.model.DownloadListener;
import lib.reader.book.data.model.DownloadState;

import org.geometerplus.fbreader.book.Book;

/**
 * Stand-in for the reading engine's online read-aloud voice download (an outside renderer). The
 * stand-in has no voices, so the download fails.
 */
public class OnlineVoiceTask implements Runnable {
    private final DownloadListener listener;
    private final TaskListener taskListener;

    public OnlineVoiceTask(Context context, String key, Book book, DownloadListener listener, TaskListener taskListener) {
        this.listener = listener;
        this.taskListener = taskListener;
    }

    @Override
    public void run() {
        listener.onStateChanged(0, 1, DownloadState.FAILED);
        taskListener.onTaskResult(1);
    }
}
