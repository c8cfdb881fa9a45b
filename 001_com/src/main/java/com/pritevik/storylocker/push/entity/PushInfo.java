package com.pritevik.storylocker.push.entity;

/** A message pushed by the server, as {@link com.pritevik.storylocker.push.PushManager} read it. */
public class PushInfo {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
