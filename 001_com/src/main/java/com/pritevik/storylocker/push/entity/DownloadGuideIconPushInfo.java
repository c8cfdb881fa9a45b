package com.pritevik.storylocker.push.entity;

public class DownloadGuideIconPushInfo extends PushInfo {
    private Object recommendWordsCN;
    private Object recommendWordsEN;
    private String imgBase64String;
    private Object deadlineTime;
    private Object startTime;
    private String imgMd5;
    private int isGZip;

    public Object getRecommendWordsCN() {
        return recommendWordsCN;
    }

    public Object getRecommendWordsEN() {
        return recommendWordsEN;
    }

    public String getImgBase64String() {
        return imgBase64String;
    }

    public Object getDeadlineTime() {
        return deadlineTime;
    }

    public Object getStartTime() {
        return startTime;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public int getIsGZip() {
        return isGZip;
    }
}
