package com.pritevik.storylocker.entity;

public class AppActiveBean {
    private int state;
    private float zeroDelayRate;
    private boolean showWhenLocked;
    private String packageName;
    private String activeText;
    private String iconUrl;
    private String url;

    private long addedTime;
    private boolean needHeadsUp;
    private boolean needNotification;
    private int screenOffLaunchDelay = -1; // none of its own: the server default applies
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

    public void setStatsUseId(long statsUseId) {
        this.statsUseId = statsUseId;
    }

    public float getZeroDelayRate() {
        return zeroDelayRate;
    }

    public boolean isShowWhenLocked() {
        return showWhenLocked;
    }

    public void setAddedTime(long time) {
        this.addedTime = time;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActiveText() {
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setActiveText(String activeText) {
        this.activeText = activeText;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setShowWhenLocked(boolean showWhenLocked) {
        this.showWhenLocked = showWhenLocked;
    }
}
