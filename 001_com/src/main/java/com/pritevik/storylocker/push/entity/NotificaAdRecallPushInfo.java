package com.pritevik.storylocker.push.entity;

import com.pritevik.storylocker.entity.NotificationAdInfo;

import java.util.List;

public class NotificaAdRecallPushInfo extends PushInfo {
    private List<Long> deleteList;
    private List<NotificationAdInfo> updateList;

    public List<Long> getDeleteList() {
        return deleteList;
    }

    public List<NotificationAdInfo> getUpdateList() {
        return updateList;
    }

}
