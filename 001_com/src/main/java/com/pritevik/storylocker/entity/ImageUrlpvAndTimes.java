package com.pritevik.storylocker.entity;

public class ImageUrlpvAndTimes {
    private String timeStamp;
    private int imageId;
    private String urlPV;


    public String getTimeStamp() {
        return timeStamp;
    }

    public int getImageId() {
        return imageId;
    }

    public String getUrlPV() {
        return urlPV;
    }
}
