package com.pritevik.storylocker.network.entity;

import com.pritevik.storylocker.entity.NotificationAdInfo;
import java.util.List;

public class NotificationAdData {
    private List<NotificationAdInfo> adInfoList;
    private long requestVersion;
    private boolean success;

    public void setAdInfoList(List<NotificationAdInfo> list) {
        this.adInfoList = list;
    }

    public void setRequestVersion(long time) {
        this.requestVersion = time;
    }

    public long getRequestVersion() {
        return requestVersion;
    }

    public void setSuccess(boolean flag) {
        this.success = flag;
    }

    public List<NotificationAdInfo> getAdInfoList() {
        return adInfoList;
    }

    public boolean isSuccess() {
        return success;
    }
}
