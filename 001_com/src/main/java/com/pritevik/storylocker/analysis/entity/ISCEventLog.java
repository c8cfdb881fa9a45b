package com.pritevik.storylocker.analysis.entity;

public class ISCEventLog {

    public String getEventId() {
        return null;
    }
}
