package com.pritevik.storylocker.entity;

import com.google.gson.Gson;
import com.pritevik.storylocker.db.JsonTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdInfo {
    private boolean used;
    private String timeViewMonitorInfosStr;
    private String clickMonitorUrlsStr;
    private String relationImgIdsStr;
    private long monitorDelayTime;
    private int noticeStyleType;
    private String noticeImageMd5;
    private String noticeImageUrl;
    private String noticeContent;
    private int showCondition;
    private boolean scheduleNotice;
    private String showTimesStr;
    private long noticeUseId;
    private int detailType;
    private String noticeName;
    private int showState;
    private long noticeId;
    private String appInfo;
    private int sort;

    private int countForCancel;

    /** Reads the ads from the answer of the notification-ad request: {"data": [ad, ...]}. */
    public static class NotificationADParser {
        public static List<NotificationAdInfo> parserJson(String json) throws JSONException {
            JSONArray array = new JSONObject(json).optJSONArray("data");
            List<NotificationAdInfo> list = new ArrayList<NotificationAdInfo>();
            if (array == null) {
                return list;
            }
            Gson gson = JsonTable.gson();
            for (int i = 0; i < array.length(); i++) {
                list.add(gson.fromJson(array.getJSONObject(i).toString(), NotificationAdInfo.class));
            }
            return list;
        }
    }

    public String getTimeViewMonitorInfosStr() {
        return timeViewMonitorInfosStr;
    }

    public String getClickMonitorUrlsStr() {
        return clickMonitorUrlsStr;
    }

    public String getRelationImgIdsStr() {
        return relationImgIdsStr;
    }

    public void setCountForCancel(int value) {
        this.countForCancel = value;
    }

    public long getMonitorDelayTime() {
        return monitorDelayTime;
    }

    public int getNoticeStyleType() {
        return noticeStyleType;
    }

    public int getCountForCancel() {
        return countForCancel;
    }

    public String getNoticeImageMd5() {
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

    public String getShowTimesStr() {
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

    public int getShowState() {
        return showState;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public int getSort() {
        return sort;
    }

    private String noticeUrl;

    public void setNoticeUrl(String string) {
        this.noticeUrl = string;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
