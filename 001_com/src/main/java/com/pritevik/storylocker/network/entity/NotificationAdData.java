package com.pritevik.storylocker.network.entity;

import com.pritevik.storylocker.entity.NotificationAdInfo;
import java.util.List;

public class NotificationAdData extends BaseResponseData {
    private List<NotificationAdInfo> adInfoList;
    private long requestVersion;

    public void setAdInfoList(List<NotificationAdInfo> list) {
        this.adInfoList = list;
    }

    public void setRequestVersion(long requestVersion) {
        this.requestVersion = requestVersion;
    }

    public long getRequestVersion() {
        return requestVersion;
    }


    public List<NotificationAdInfo> getAdInfoList() {
        return adInfoList;
    }

}
