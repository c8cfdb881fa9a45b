package com.pritevik.storylocker.entity;

public class AdMaterial {

    private int download;

    public void setDownload(int value) {
        this.download = value;
    }

    public String getUrl() {
        return url;
    }

    private long expiry;
    private String md5;
    private String url;

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String string) {
        this.url = string;
    }

    public long getExpiry() {
        return expiry;
    }

    public int getDownload() {
        return download;
    }

    public String getMd5() {
        return md5;
    }
}
