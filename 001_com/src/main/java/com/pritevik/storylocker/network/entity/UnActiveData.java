package com.pritevik.storylocker.network.entity;

public class UnActiveData extends BaseResponseData {
    private String dateTime;
    private String imageContent;
    private String imageMd5;
    private String imageUrl;
    private int intervalDayIncrement;
    private int intervalDayMax;
    private int relateImageId;
    private int requestIntervalDay;
    private String requestTime;
    private String showTimeStr;

    public void setIntervalDayIncrement(int value) {
        this.intervalDayIncrement = value;
    }

    public void setRequestIntervalDay(int value) {
        this.requestIntervalDay = value;
    }

    public int getIntervalDayIncrement() {
        return intervalDayIncrement;
    }

    public int getRequestIntervalDay() {
        return requestIntervalDay;
    }

    public void setImageContent(String string) {
        this.imageContent = string;
    }

    public void setIntervalDayMax(int value) {
        this.intervalDayMax = value;
    }

    public void setRequestTime(String string) {
        this.requestTime = string;
    }

    public void setShowTimeStr(String string) {
        this.showTimeStr = string;
    }

    public void setRelateImageId(int value) {
        this.relateImageId = value;
    }

    public int getIntervalDayMax() {
        return intervalDayMax;
    }

    public void setDateTime(String string) {
        this.dateTime = string;
    }

    public void setImageMd5(String string) {
        this.imageMd5 = string;
    }

    public void setImageUrl(String string) {
        this.imageUrl = string;
    }


    public int getRelateImageId() {
        return relateImageId;
    }

    public String getImageContent() {
        return imageContent;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getShowTimeStr() {
        return showTimeStr;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getImageMd5() {
        return imageMd5;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
