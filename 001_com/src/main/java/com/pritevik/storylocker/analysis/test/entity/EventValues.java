package com.pritevik.storylocker.analysis.test.entity;

import java.util.ArrayList;

/** The values of a statistics event, built up one by one. */
public class EventValues extends ArrayList<String> {
    public EventValues append(int value) {
        add(String.valueOf(value));
        return this;
    }

    public EventValues append(long value) {
        add(String.valueOf(value));
        return this;
    }

    public EventValues append(String value) {
        add(value);
        return this;
    }
}
