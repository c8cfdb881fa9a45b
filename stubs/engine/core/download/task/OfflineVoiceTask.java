package engine.core.download.task;

import android.content.Context;

import engine.core.base.task.request.TaskListener;
import lib.reader.book.data.model.DownloadListener;
import lib.reader.book.data.model.DownloadState;

import org.geometerplus.fbreader.book.Book;

/**
 * Stand-in for the reading engine's offline read-aloud voice download (an outside renderer). The
 * stand-in has no voices, so the download fails.
 */
public class OfflineVoiceTask implements Runnable {
    private final DownloadListener listener;
    private final TaskListener taskListener;

    public OfflineVoiceTask(Context context, String key, Book book, DownloadListener listener, boolean builtInVoice,
                            TaskListener taskListener) {
        this.listener = listener;
        this.taskListener = taskListener;
    }

    @Override
    public void run() {
        listener.onStateChanged(0, 1, DownloadState.FAILED);
        taskListener.onTaskResult(1);
    }
}
