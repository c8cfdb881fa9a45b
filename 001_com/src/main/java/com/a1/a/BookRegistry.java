package com.a1.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers book names, titles, labels, entries and texts, each under the key set last.
 */
public class BookRegistry {

    private final Map<String, List<String>> records = new LinkedHashMap<>();
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public void registerName(String text) {
        record("registerName", text);
    }

    public void registerTitle(String text) {
        record("registerTitle", text);
    }

    public void registerLabel(String text) {
        record("registerLabel", text);
    }

    public void registerEntry(String text) {
        record("registerEntry", text);
    }

    public void registerText(String text) {
        record("registerText", text);
    }

    private void record(String kind, String text) {
        List<String> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(kind, list);
        }
        list.add(key + ":" + text);
    }
}
