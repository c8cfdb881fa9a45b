package com.pritevik.storylocker.config;

public class KeyguardWallpaperExposureRuleInfo {
    private int exposureDay;
    private float sensitometry;

    public void setSensitometry(float sensitometry) {
        this.sensitometry = sensitometry;
    }

    public void setExposureDay(int value) {
        this.exposureDay = value;
    }

    public float getSensitometry() {
        return sensitometry;
    }

    public int getExposureDay() {
        return exposureDay;
    }
}
