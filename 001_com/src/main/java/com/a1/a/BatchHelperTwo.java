package com.a1.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a batch of numbers and texts, each under the index set last.
 */
public class BatchHelperTwo {

    private final Map<String, List<String>> records = new LinkedHashMap<>();
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public void addNumber(int number) {
        record("addNumber", String.valueOf(number));
    }

    public void addEntry(String text) {
        record("addEntry", text);
    }

    public void addLabel(String text) {
        record("addLabel", text);
    }

    public void addRecord(String text) {
        record("addRecord", text);
    }

    public void addValue(String text) {
        record("addValue", text);
    }

    public void addText(String text) {
        record("addText", text);
    }

    public void dispatchText(String text) {
        record("dispatchText", text);
    }

    public void collectText(String text) {
        record("collectText", text);
    }

    public void emitText(String text) {
        record("emitText", text);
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
