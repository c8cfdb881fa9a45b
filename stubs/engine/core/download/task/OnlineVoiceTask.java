package engine.core.download.task;

import android.content.Context;

import engine.core.base.task.request.TaskListener;
import lib.reader.book.data.model.DownloadListener;

import org.geometerplus.fbreader.book.Book;

/**
 * Stand-in for the reading engine's online read-aloud voice download (an outside renderer). The
 * stand-in has no voices, so the download fails as {@link OfflineVoiceTask} does.
 */
public class OnlineVoiceTask extends OfflineVoiceTask {
    public OnlineVoiceTask(Context context, String key, Book book, DownloadListener listener, TaskListener taskListener) {
        super(context, key, book, listener, false, taskListener);
    }
}
