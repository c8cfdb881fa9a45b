package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.entity.NotificationAdInfo;

import java.util.ArrayList;
import java.util.List;

/** Notification ads from the server, by use id; one shown once is used and no longer effective. */
public class NotificationAdDBManager extends BaseDBManager {
    private static NotificationAdDBManager sInstance;
    private final JsonTable<NotificationAdInfo> mTable;

    private NotificationAdDBManager(Context context) {
        super(context);
        mTable = new JsonTable<NotificationAdInfo>(mContext, "notification_ad", NotificationAdInfo.class);
    }

    public static synchronized NotificationAdDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationAdDBManager(context);
        }
        return sInstance;
    }

    private static String key(long useId) {
        return String.valueOf(useId);
    }

    public List<NotificationAdInfo> queryAllNotificationAds() {
        return mTable.all();
    }

    public List<NotificationAdInfo> queryEffectiveNotificationAds() {
        List<NotificationAdInfo> result = new ArrayList<NotificationAdInfo>();
        for (NotificationAdInfo info : mTable.all()) {
            if (!info.isUsed()) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Replaces the stored ads by these; an ad already used stays used. An empty list leaves the
     * table as it is.
     */
    public boolean refreshNotificationAds(List<NotificationAdInfo> ads) {
        if (ads == null || ads.isEmpty()) {
            return false;
        }
        for (NotificationAdInfo ad : ads) {
            NotificationAdInfo stored = mTable.get(key(ad.getNoticeUseId()));
            ad.setUsed(stored != null && stored.isUsed());
        }
        return mTable.replaceAll(ads, new JsonTable.KeyOf<NotificationAdInfo>() {
            @Override
            public String key(NotificationAdInfo item) {
                return NotificationAdDBManager.key(item.getNoticeUseId());
            }
        });
    }

    /** Adds or replaces the pushed ads; the others stay. */
    public void updateNotificationAdsFromPush(List<NotificationAdInfo> ads) {
        for (NotificationAdInfo ad : ads) {
            mTable.put(key(ad.getNoticeUseId()), ad);
        }
    }

    public void updateNotificationAdUsedByUseId(long useId) {
        NotificationAdInfo stored = mTable.get(key(useId));
        if (stored != null) {
            stored.setUsed(true);
            mTable.put(key(useId), stored);
        }
    }

    public void updateNotificationAdUsedByUseId(Long useId) {
        if (useId != null) {
            updateNotificationAdUsedByUseId(useId.longValue());
        }
    }

    public void deleteByNoticeUseId(Long useId) {
        if (useId != null) {
            mTable.remove(key(useId));
        }
    }
}
