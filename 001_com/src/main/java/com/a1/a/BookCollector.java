package com.a1.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects book names, titles, labels and entries, each under the index set last.
 */
public class BookCollector {

    private final Map<String, List<String>> records = new LinkedHashMap<>();
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public void collectName(String text) {
        record("collectName", text);
    }

    public void collectTitle(String text) {
        record("collectTitle", text);
    }

    public void collectLabel(String text) {
        record("collectLabel", text);
    }

    public void collectEntry(String text) {
        record("collectEntry", text);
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
