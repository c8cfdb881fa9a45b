package com.pritevik.storylocker.entity;

public class WebPage {
    private String iconUrl;
    private String title;
    private String info;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }
}
