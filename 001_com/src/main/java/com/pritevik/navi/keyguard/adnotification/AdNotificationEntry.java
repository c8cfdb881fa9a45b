/*
 * Wraps a NotificationAdInfo, which supplies most fields, together with the open-app record parsed
 * from its app-info string. The link state and the notification id are set later by the caller.
 */
package com.pritevik.navi.keyguard.adnotification;

import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.NotificationAdInfo;

/**
 * 通知项记录类
 */
public class AdNotificationEntry {
    private NotificationAdInfo info;
    private DetailOpenApp openApp;
    private Caption.LinkState linkState;

    /**
     * Stays 0 until setNotificationId is called.
     */
    private int notificationId;

    /**
     * Leaves info null, so every getter that reads from info needs an instance built by fromInfo.
     */
    protected AdNotificationEntry(){

    }

    /**
     * Returns null for null input instead of throwing.
     */
    public static AdNotificationEntry fromInfo(NotificationAdInfo info) {
        if (info == null) {
            return null;
        }
        return new AdNotificationEntry(info);
    }

    public String getNoticeUrl() {
        return info.getNoticeUrl();
    }

    public String getAppUrl() {
        // Null when the app-info string did not parse into an open-app record.
        return openApp != null ? openApp.getUrl() : null;
    }

    public Caption.LinkState getLinkState() {
        return linkState;
    }

    public long getNoticeId() {
        return info.getNoticeId();
    }

    public String getNoticeContent() {
        return info.getNoticeContent();
    }

    public String getNoticeImageUrl() {
        return info.getNoticeImageUrl();
    }

    public int getNoticeStyleType() {
        return info.getNoticeStyleType();
    }

    public String getNoticeName() {
        return info.getNoticeName();
    }

    public long getNoticeUseId() {
        return info.getNoticeUseId();
    }

    public NotificationAdInfo getInfo() {
        return info;
    }

    public int getDetailType() {
        return info.getDetailType();
    }

    public int getNotificationId() {
        return notificationId;
    }

    private AdNotificationEntry(NotificationAdInfo info) {
        this.info = info;
        // The app info is parsed once, at construction; changes to info after that do not update
        // openApp.
        openApp = AppInfoStrAnalyzeUtil.analyzeAppInfo(info.getAppInfo());
    }

    public DetailOpenApp getOpenApp() {
        return openApp;
    }

    public void setLinkState(Caption.LinkState linkState) {
        this.linkState = linkState;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
