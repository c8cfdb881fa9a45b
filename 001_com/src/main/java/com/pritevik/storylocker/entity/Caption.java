package com.pritevik.storylocker.entity;

import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

/**
 * The text of a wallpaper: title, content, source, the link under it (a page or an app to get)
 * and the colours of its background.
 */
public class Caption {
    /** What the link does now. */
    public enum LinkState {
        DOWNLOAD, DOWNLOADING, INSTALL, INSTALLING, LAUNCH, NONE, URL,
        APP_URL, WAIT_WLAN, PAUSE, UPGRADE_URL, START_INSTANT_APP, START_SHUNWAN
    }

    private String title;
    private String content;
    private String link;
    private int urlType;
    private String imgSource;
    private String imgSourceUrl;
    private int imgSourceMode;
    private String moreDetailsName;
    private String moreDetailsIconUrl;
    private int moreDetailUrlOpenMode;
    /** Colours as ARGB; 0 means the server gave none. */
    private int backgroundColorNew;
    private int detailColorNew;
    /** Start and end alpha of the caption's background; none sent reads as none (0, 0). */
    private float[] transparency = new float[2];
    private DetailOpenApp mDetailAppOpen;
    private LinkState linkState;
    private boolean temporaryLinkState;

    /** A background the server left to the default: no colour given and no transparency. */
    public static boolean isDefaultBackgroundColor(int color, float startAlpha, float endAlpha) {
        return color == 0 && startAlpha == 0f && endAlpha == 0f;
    }

    /** The link state that follows from the app download's state; it holds until refreshed. */
    public void refreshDetailLinkState(DownloadInfoObject download) {
        int state = download.getDownloadState();
        if (state == ApkState.INSTALLED) {
            linkState = LinkState.LAUNCH;
        } else if (state == ApkState.INSTALLING) {
            linkState = LinkState.INSTALLING;
        } else if (ApkState.isTaskDownloadFinish(state)) {
            linkState = LinkState.INSTALL;
        } else if (state == ApkState.WAITING_WIFI) {
            linkState = LinkState.WAIT_WLAN;
        } else if (state == ApkState.PAUSE) {
            linkState = LinkState.PAUSE;
        } else if (ApkState.isTaskDownloading(state)) {
            linkState = LinkState.DOWNLOADING;
        } else {
            linkState = LinkState.DOWNLOAD;
        }
        temporaryLinkState = true;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public int getUrlType() {
        return urlType;
    }

    public String getImgSource() {
        return imgSource;
    }

    public String getImgSourceUrl() {
        return imgSourceUrl;
    }

    public int getImgSourceMode() {
        return imgSourceMode;
    }

    public String getMoreDetailsName() {
        return moreDetailsName;
    }

    public String getMoreDetailsIconUrl() {
        return moreDetailsIconUrl;
    }

    public int getMoreDetailUrlOpenMode() {
        return moreDetailUrlOpenMode;
    }

    public int getBackgroundColorNew() {
        return backgroundColorNew;
    }

    public int getDetailColorNew() {
        return detailColorNew;
    }

    public float[] getTransparency() {
        return transparency;
    }

    public DetailOpenApp getmDetailAppOpen() {
        return mDetailAppOpen;
    }

    public LinkState getLinkState() {
        return linkState;
    }

    public void setLinkState(LinkState linkState) {
        this.linkState = linkState;
        this.temporaryLinkState = false;
    }

    /** The state came from a download in progress rather than from the installed apps. */
    public boolean isTemporaryLinkState() {
        return temporaryLinkState;
    }
}
