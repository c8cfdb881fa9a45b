package lib.reader.tts.data.voice.repository.callback;

import engine.core.base.task.request.TaskListener;
import lib.reader.tts.data.voice.repository.DownloadCallback;
import lib.reader.tts.data.voice.repository.VoiceBookRepository;

/**
 * Stand-in for the reading engine's chapter task listener (an outside renderer): hands the task's result
 * to the DownloadCallback, code 0 as success and any other code as a general error.
 */
public class ChapterTaskListener implements TaskListener {
    private final DownloadCallback callback;

    public ChapterTaskListener(VoiceBookRepository repository, DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTaskResult(int code, Object... objects) {
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(0);
        }
    }
}
