package com.pritevik.storylocker.entity;

import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

public class Caption {
    private int moreDetailUrlOpenMode;
    private int backgroundColorNew;
    private String moreDetailsIconUrl;
    private boolean temporaryLinkState;
    private String moreDetailsName;
    private int detailColorNew;
    private DetailOpenApp mDetailAppOpen;
    private int imgSourceMode;
    private String imgSourceUrl;
    private float[] transparency;
    private String imgSource;
    private LinkState linkStateboolean;
    private String content;
    private String urlType;
    private String title;
    private String link;

    public enum LinkState {
        DOWNLOAD, DOWNLOADING, INSTALL, INSTALLING, LAUNCH, NONE, URL
    }

    public void refreshDetailLinkState(DownloadInfoObject downloadInfoObject) {
    }

    public static boolean isDefaultBackgroundColor(int value, float arg, float arg2) {
        return false;
    }

    public int getMoreDetailUrlOpenMode() {
        return moreDetailUrlOpenMode;
    }

    public int getBackgroundColorNew() {
        return backgroundColorNew;
    }

    public String getMoreDetailsIconUrl() {
        return moreDetailsIconUrl;
    }

    public boolean isTemporaryLinkState() {
        return temporaryLinkState;
    }

    public String getMoreDetailsName() {
        return moreDetailsName;
    }

    public int getDetailColorNew() {
        return detailColorNew;
    }

    public DetailOpenApp getmDetailAppOpen() {
        return mDetailAppOpen;
    }

    public int getImgSourceMode() {
        return imgSourceMode;
    }

    public String getImgSourceUrl() {
        return imgSourceUrl;
    }

    public float[] getTransparency() {
        return transparency;
    }

    public String getImgSource() {
        return imgSource;
    }

    public LinkState getLinkState() {
        return linkStateboolean;
    }

    public String getContent() {
        return content;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    private LinkState linkState;

    public void setLinkState(LinkState linkState) {
        this.linkState = linkState;
    }
}
