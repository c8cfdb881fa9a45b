package com.pritevik.storylocker.push.entity;

public class DownloadGuideIconPushInfo extends PushInfo {
    private String recommendWordsCN;
    private String recommendWordsEN;
    private String imgBase64String;
    private long deadlineTime;
    private long startTime;
    private String imgMd5;
    private int isGZip;

    public String getRecommendWordsCN() {
        return recommendWordsCN;
    }

    public String getRecommendWordsEN() {
        return recommendWordsEN;
    }

    public String getImgBase64String() {
        return imgBase64String;
    }

    public long getDeadlineTime() {
        return deadlineTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public int getIsGZip() {
        return isGZip;
    }
}
