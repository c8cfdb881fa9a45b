package com.pritevik.storylocker.appdownload;

public class AutoDisplayImageLayout {
    private int defaultApkImageId;
    private int defaultFileImageId;
    private int defaultImageType;

    public void setDefaultFileImageId(int value) {
        this.defaultFileImageId = value;
    }

    public void setDefaultApkImageId(int value) {
        this.defaultApkImageId = value;
    }

    public void setDefaultImageType(int value) {
        this.defaultImageType = value;
    }
}
