package com.a1.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a batch of texts, each under the label set last.
 */
public class BatchHelperThree {

    private final Map<String, List<String>> records = new LinkedHashMap<>();
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public void addLabel(String text) {
        record("addLabel", text);
    }

    public void addValue(String text) {
        record("addValue", text);
    }

    public void addRecord(String text) {
        record("addRecord", text);
    }

    public void addItem(String text) {
        record("addItem", text);
    }

    public void addNote(String text) {
        record("addNote", text);
    }

    public void addEntry(String text) {
        record("addEntry", text);
    }

    public void emitText(String text) {
        record("emitText", text);
    }

    public void collectText(String text) {
        record("collectText", text);
    }

    public void bindText(String text) {
        record("bindText", text);
    }

    public void flushText(String text) {
        record("flushText", text);
    }

    public void addText(String text) {
        record("addText", text);
    }

    private void record(String kind, String text) {
        List<String> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(kind, list);
        }
        list.add(label + ":" + text);
    }
}
