package com.pritevik.storylocker.entity;

public class AppActiveBean {
    private boolean zeroDelayRate;
    private boolean showWhenLocked;
    private Object packageName;
    private CharSequence activeText;
    private String iconUrl;
    private String url;

    private long addedTime;
    private boolean needHeadsUp;
    private boolean needNotification;
    private int screenOffLaunchDelay;
    private int statsRecommendType;
    private long statsUseId;

    public void setNeedNotification(boolean flag) {
        this.needNotification = flag;
    }

    public void setScreenOffLaunchDelay(int value) {
        this.screenOffLaunchDelay = value;
    }

    public void setStatsRecommendType(int value) {
        this.statsRecommendType = value;
    }

    public int getScreenOffLaunchDelay() {
        return screenOffLaunchDelay;
    }

    public int getStatsRecommendType() {
        return statsRecommendType;
    }

    public void setNeedHeadsUp(boolean flag) {
        this.needHeadsUp = flag;
    }

    public boolean isNeedNotification() {
        return needNotification;
    }

    public void setStatsUseId(long time) {
        this.statsUseId = time;
    }

    public boolean getZeroDelayRate() {
        return zeroDelayRate;
    }

    public boolean isShowWhenLocked() {
        return showWhenLocked;
    }

    public void setAddedTime(long time) {
        this.addedTime = time;
    }

    public Object getPackageName() {
        return packageName;
    }

    public CharSequence getActiveText() {
        return activeText;
    }

    public long getStatsUseId() {
        return statsUseId;
    }

    public boolean isNeedHeadsUp() {
        return needHeadsUp;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }
}
