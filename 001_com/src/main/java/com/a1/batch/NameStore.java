package com.a1.batch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores keys, texts, labels, titles, values and names in the order they come.
 */
public class NameStore {

    private final Map<String, List<String>> records = new LinkedHashMap<>();

    public void addKey(String text) {
        record("addKey", text);
    }

    public void addText(String text) {
        record("addText", text);
    }

    public void addLabel(String text) {
        record("addLabel", text);
    }

    public void addTitle(String text) {
        record("addTitle", text);
    }

    public void addValue(String text) {
        record("addValue", text);
    }

    public void addName(String text) {
        record("addName", text);
    }

    private void record(String kind, String text) {
        List<String> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(kind, list);
        }
        list.add(text);
    }
}
