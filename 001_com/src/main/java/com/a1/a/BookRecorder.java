package com.a1.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records book names, titles, labels and entries, each under the index set last.
 */
public class BookRecorder {

    private final Map<String, List<String>> records = new LinkedHashMap<>();
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public void addName(String text) {
        record("addName", text);
    }

    public void addTitle(String text) {
        record("addTitle", text);
    }

    public void addLabel(String text) {
        record("addLabel", text);
    }

    public void addEntry(String text) {
        record("addEntry", text);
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
