package com.pritevik.storylocker.entity;

public class NotificationAdInfo {
    private Object timeViewMonitorInfosStr;
    private Object clickMonitorUrlsStr;
    private String relationImgIdsStr;
    private Object monitorDelayTime;
    private int noticeStyleType;
    private CharSequence noticeImageMd5;
    private String noticeImageUrl;
    private String noticeContent;
    private int showCondition;
    private boolean scheduleNotice;
    private Object showTimesStr;
    private long noticeUseId;
    private int detailType;
    private String noticeName;
    private boolean showState;
    private long noticeId;
    private String appInfo;
    private boolean sort;

    private int countForCancel;

    public enum NotificationADParser {
        
    }

    public Object getTimeViewMonitorInfosStr() {
        return timeViewMonitorInfosStr;
    }

    public Object getClickMonitorUrlsStr() {
        return clickMonitorUrlsStr;
    }

    public String getRelationImgIdsStr() {
        return relationImgIdsStr;
    }

    public void setCountForCancel(int value) {
        this.countForCancel = value;
    }

    public Object getMonitorDelayTime() {
        return monitorDelayTime;
    }

    public int getNoticeStyleType() {
        return noticeStyleType;
    }

    public int getCountForCancel() {
        return countForCancel;
    }

    public CharSequence getNoticeImageMd5() {
        return noticeImageMd5;
    }

    public String getNoticeImageUrl() {
        return noticeImageUrl;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public int getShowCondition() {
        return showCondition;
    }

    public boolean isScheduleNotice() {
        return scheduleNotice;
    }

    public Object getShowTimesStr() {
        return showTimesStr;
    }

    public long getNoticeUseId() {
        return noticeUseId;
    }

    public int getDetailType() {
        return detailType;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public boolean getShowState() {
        return showState;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public boolean getSort() {
        return sort;
    }

    private String noticeUrl;

    public void setNoticeUrl(String string) {
        this.noticeUrl = string;
    }
}
