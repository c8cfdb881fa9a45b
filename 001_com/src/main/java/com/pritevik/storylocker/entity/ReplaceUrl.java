package com.pritevik.storylocker.entity;

public class ReplaceUrl {

    private String replaceUrl;
    private int status;

    public void setReplaceUrl(String string) {
        this.replaceUrl = string;
    }

    public void setStatus(int value) {
        this.status = value;
    }
}
