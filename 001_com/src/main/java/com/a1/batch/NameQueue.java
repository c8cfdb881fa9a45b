package com.a1.batch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues numbers, names, keys, labels and texts in the order they come.
 */
public class NameQueue {

    private final Map<String, List<String>> records = new LinkedHashMap<>();

    public void addNumber(int number) {
        record("addNumber", String.valueOf(number));
    }

    public void addName(String text) {
        record("addName", text);
    }

    public void addKey(String text) {
        record("addKey", text);
    }

    public void addLabel(String text) {
        record("addLabel", text);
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
        list.add(text);
    }
}
