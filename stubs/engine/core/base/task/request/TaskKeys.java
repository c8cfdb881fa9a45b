package engine.core.base.task.request;

import lib.reader.book.data.model.ReadType;

/**
 * Stand-in for the reading engine's task keys (an outside renderer): one key a chapter or voice
 * download, so the same download is recognised again.
 */
public class TaskKeys {

    public static String chapterKey(String novelId, int chapterIndex, ReadType readType, int type) {
        return "chapter:" + novelId + ":" + chapterIndex + ":" + readType + ":" + type;
    }

    public static String voiceKey(String voiceId, ReadType readType, int voiceType, boolean full) {
        return "voice:" + voiceId + ":" + readType + ":" + voiceType + ":" + full;
    }
}
