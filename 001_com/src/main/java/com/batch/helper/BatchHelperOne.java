package com.batch.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a batch of texts, each under the index set last.
 */
public class BatchHelperOne {

    private final Map<String, List<String>> records = new LinkedHashMap<>();
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public void putIndex(int index) {
        this.index = index;
    }

    public void putName(String text) {
        record("putName", text);
    }

    public void putTitle(String text) {
        record("putTitle", text);
    }

    public void putTag(String text) {
        record("putTag", text);
    }

    public void putLabel(String text) {
        record("putLabel", text);
    }

    public void setTitle(String text) {
        record("setTitle", text);
    }

    public void setName(String text) {
        record("setName", text);
    }

    public void setLabel(String text) {
        record("setLabel", text);
    }

    public void setText(String text) {
        record("setText", text);
    }

    public void setValue(String text) {
        record("setValue", text);
    }

    private void record(String kind, String text) {
        List<String> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(kind, list);
        }
        list.add(index + ":" + text);
    }
}
