package com.pritevik.storylocker.entity;

public class AdMaterial {
    private String urlObject;

    private int download;

    public void setDownload(int value) {
        this.download = value;
    }

    public String getUrl() {
        return urlObject;
    }

    private Object expiry;
    private Object md5;
    private String url;

    public void setExpiry(Object arg) {
        this.expiry = arg;
    }

    public void setMd5(Object arg) {
        this.md5 = arg;
    }

    public void setUrl(String string) {
        this.url = string;
    }
}
