package com.pritevik.storylocker.analysis.entity;

public class CommonEventLog {

    public String getEventId() {
        return null;
    }
}
