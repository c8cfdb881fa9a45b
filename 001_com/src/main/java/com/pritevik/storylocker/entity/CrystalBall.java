package com.pritevik.storylocker.entity;

/** Ordered by id: the icon downloads keep one ball of each id. */
public class CrystalBall implements Comparable<CrystalBall> {
    private int downloadFinish;
    private int iconZipIntervalTime;
    private CrystalBallPublish crystalBallPublish;
    private int detailUrlOpenMode;
    private boolean doNotLeaveSwitch;
    private boolean redDotEnable;
    private String iconZipUrl;
    private Caption.LinkState linkState;
    private String appOpen;
    private String iconMd5;
    private CrystalBall currentPrimaryCrystalBall;
    private int adBottomSuspensionSwitch;
    private int adBottomPermanentSwitch;
    private int crystalBallIconSize;
    private int adBottomTailSwitch;
    private int guideTimeInterval;
    private int searchBarSwitch;
    private long showIconAgain;
    private int adTopSwitch;
    private String guideInfo;
    private boolean showIcon;

    private int detailOpenType;
    private String detailUrl;
    private String iconUrl;
    private int id;
    private String title;

    public int getIconZipIntervalTime() {
        return iconZipIntervalTime;
    }

    public CrystalBallPublish getCrystalBallPublish() {
        return crystalBallPublish;
    }

    public int getDetailUrlOpenMode() {
        return detailUrlOpenMode;
    }

    public void setDetailOpenType(int value) {
        this.detailOpenType = value;
    }

    public boolean getDoNotLeaveSwitch() {
        return doNotLeaveSwitch;
    }

    public void setDetailUrl(String string) {
        this.detailUrl = string;
    }

    public int getDetailOpenType() {
        return detailOpenType;
    }

    public void setIconUrl(String string) {
        this.iconUrl = string;
    }

    public boolean isRedDotEnable() {
        return redDotEnable;
    }

    public void setTitle(String string) {
        this.title = string;
    }

    public String getIconZipUrl() {
        return iconZipUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public Caption.LinkState getLinkState() {
        return linkState;
    }

    public String getAppOpen() {
        return appOpen;
    }

    public String getIconMd5() {
        return iconMd5;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int value) {
        this.id = value;
    }

    public int getId() {
        return id;
    }

    public CrystalBall getCurrentPrimaryCrystalBall() {
        return currentPrimaryCrystalBall;
    }

    public int getAdBottomSuspensionSwitch() {
        return adBottomSuspensionSwitch;
    }

    public int getAdBottomPermanentSwitch() {
        return adBottomPermanentSwitch;
    }

    public int getCrystalBallIconSize() {
        return crystalBallIconSize;
    }

    public int getAdBottomTailSwitch() {
        return adBottomTailSwitch;
    }

    public int getGuideTimeInterval() {
        return guideTimeInterval;
    }

    public int getSearchBarSwitch() {
        return searchBarSwitch;
    }

    public long getShowIconAgain() {
        return showIconAgain;
    }

    public int getAdTopSwitch() {
        return adTopSwitch;
    }

    public String getGuideInfo() {
        return guideInfo;
    }

    public boolean getShowIcon() {
        return showIcon;
    }

    public int getDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(int downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    public void setLinkState(Caption.LinkState linkState) {
        this.linkState = linkState;
    }

    /** A ball with nothing to show: no icon and no title. */
    public boolean isEmpty() {
        return (iconUrl == null || iconUrl.isEmpty()) && (iconZipUrl == null || iconZipUrl.isEmpty())
                && (title == null || title.isEmpty());
    }

    @Override
    public int compareTo(CrystalBall other) {
        return Integer.compare(getId(), other.getId());
    }
}
