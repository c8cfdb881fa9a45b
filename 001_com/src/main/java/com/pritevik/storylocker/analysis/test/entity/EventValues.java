package com.pritevik.storylocker.analysis.test.entity;

public class EventValues {

    public Object append(int value) {
        return null;
    }
}
