package com.pritevik.storylocker.push.entity;

import java.util.List;

public class NotificaAdRecallPushInfo {
    private List<Long> deleteList;
    private List<NotificationAdInfo> updateList;

    public List<Long> getDeleteList() {
        return deleteList;
    }

    public List<NotificationAdInfo> getUpdateList() {
        return updateList;
    }

    public static class NotificationAdInfo {
    }
}
