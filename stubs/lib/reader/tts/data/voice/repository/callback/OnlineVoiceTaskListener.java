package lib.reader.tts.data.voice.repository.callback;

import lib.reader.tts.data.voice.repository.DownloadCallback;
import lib.reader.tts.data.voice.repository.VoiceBookRepository;

/**
 * Stand-in for the reading engine's online voice task listener (an outside renderer): hands the
 * task's result on as {@link ChapterTaskListener} does.
 */
public class OnlineVoiceTaskListener extends ChapterTaskListener {
    public OnlineVoiceTaskListener(VoiceBookRepository repository, DownloadCallback callback) {
        super(repository, callback);
    }
}
