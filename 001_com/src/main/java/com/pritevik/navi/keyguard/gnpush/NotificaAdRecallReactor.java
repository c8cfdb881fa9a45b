/*
 * Applies a notification-ad recall push in three steps. It first removes the listed notices from
 * the notification-ad database. It then stores the updated ad entries, with user id and version
 * name appended to their URLs, and reloads the related images and the displayed ads. Last, it
 * hands the whole push to AdNotificationManager.
 */
package com.pritevik.navi.keyguard.gnpush;

import android.content.Context;

import com.pritevik.navi.keyguard.adnotification.AdNotificationManager;
import com.pritevik.navi.keyguard.adnotification.AdNotificationRelatedImageManager;
import com.pritevik.navi.keyguard.download.NotificationAdManager;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.db.storylocker.NotificationAdDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.push.entity.NotificaAdRecallPushInfo;

import java.util.List;

public class NotificaAdRecallReactor extends PushReactor<NotificaAdRecallPushInfo> {
    @Override
    public void react(Context context, NotificaAdRecallPushInfo pushInfo, String pushId) {
        deleteNotices(context, pushInfo.getDeleteList());
        processUpdateList(context, pushInfo.getUpdateList());
        dispatchToAdRecall(context, pushInfo);
    }

    private void deleteNotices(Context context, List<Long> deleteIds) {
        // A null or empty delete list means nothing is removed.
        if (deleteIds == null || deleteIds.size() == 0) {
            return;
        }
        NotificationAdDBManager manager = NotificationAdDBManager.getInstance(context);
        for (Long useId : deleteIds) {
            manager.deleteByNoticeUseId(useId);
        }
    }

    private void processUpdateList(Context context, List<NotificationAdInfo> update) {
        if (update == null || update.size() == 0) {
            return;
        }
        // The suffix is appended as-is to every notice URL, so a URL ending in ?id=5 becomes
        // ?id=5&u=<userId>&v=<versionName>. The objects in the pushed list are modified in place
        // before the database write.
        String appendParam = String.format("&u=%s&v=%s", DataCacheBase.getUserId(context),
                DataCacheBase.getVersionName(context));
        DebugLogUtil.d("NotificaAdRecallReactor", "processUpdateList append url info " + appendParam);
        // append user id and version name
        for (NotificationAdInfo info : update) {
            info.setNoticeUrl(info.getNoticeUrl() + appendParam);
        }

        // The image and ad caches are reloaded only after this write, so they read the updated
        // rows.
        NotificationAdDBManager.getInstance(context).updateNotificationAdsFromPush(update);

        // reload related image
        AdNotificationRelatedImageManager.getInstance().reload(context);

        // refresh ad info to display
        NotificationAdManager.getInstance().reloadAds(context);
    }

    private void dispatchToAdRecall(Context context, NotificaAdRecallPushInfo pushInfo) {
        AdNotificationManager.getInstance(context).refreshByPush(pushInfo);
    }
}
