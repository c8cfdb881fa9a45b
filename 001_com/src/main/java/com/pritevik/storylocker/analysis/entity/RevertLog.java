package com.pritevik.storylocker.analysis.entity;

public class RevertLog {

    public String getFromTime() {
        return null;
    }

    public String getEventId() {
        return null;
    }

    public String getToTime() {
        return null;
    }
}
