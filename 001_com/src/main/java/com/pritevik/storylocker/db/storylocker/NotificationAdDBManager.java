package com.pritevik.storylocker.db.storylocker;

import android.content.Context;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import java.util.List;

public class NotificationAdDBManager {
    private static NotificationAdDBManager sInstance;

    public boolean refreshNotificationAds(List<NotificationAdInfo> list) {
        return false;
    }

    public List<NotificationAdInfo> queryEffectiveNotificationAds() {
        return null;
    }

    public void deleteByNoticeUseId(Long arg) {
    }

    public static synchronized NotificationAdDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationAdDBManager();
        }
        return sInstance;
    }

    public void updateNotificationAdsFromPush(List<NotificationAdInfo> list) {
    }

    public void updateNotificationAdUsedByUseId(Long arg) {
    }

    public void updateNotificationAdUsedByUseId(long time) {
    }

    public List<NotificationAdInfo> queryAllNotificationAds() {
        return null;
    }
}
