package com.smart.app.jijia.novel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The custom payload of a push notification: its type (1 opens the book it names) and the book.
 */
public class PushMessage {
    private int type;
    public long bookId;
    public String recommendTxt;
    public String bookName;
    public String bookImgUrl;
    public String bookAuthur;
    public String creativeTitle;
    public String currentChapterId;
    public String currentChapterName;
    public float progress;
    public String category;

    public int getType() {
        return type;
    }

    /**
     * Null for a missing or unparsable payload.
     */
    public static PushMessage fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PushMessage.class);
        } catch (JsonParseException e) {
            DebugLogUtil.debug("PushMessage", "fromJson err " + e);
            return null;
        }
    }
}
