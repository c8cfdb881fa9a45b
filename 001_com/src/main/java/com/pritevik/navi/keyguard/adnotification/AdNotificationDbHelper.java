/*
 * Reads notification ads from the database, drops those that fail display conditions, and turns
 * the rest into notification entries. queryEffectiveAds is the shared path: a database query, then
 * filterAdInfos. The filter checks show state, network condition, expiry, a cached image, and
 * whether the instant-app engine can open the ad. getScheduledAds and getScheduledNotifications
 * keep only scheduled ads. getCurrentNotification picks the ad whose time window covers now and
 * has the smallest sort value. Time windows come from parseValidityDates.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.guide.NotificationAdCache;
import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.storylocker.db.storylocker.NotificationAdDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.util.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告通知db操作辅助类
 */
public class AdNotificationDbHelper {
    private final static String TAG = "AdNotificationDbHelper";

    /**
     * 过滤不满足条件的AdInfo
     *
     * @param context
     * @param adInfos
     * @return
     */
    private static List<NotificationAdInfo> filterAdInfos(Context context, List<NotificationAdInfo> adInfos) {
        // Returns null for null or empty input; otherwise it removes rejects from the passed list
        // itself and returns that same list, which can end up empty.
        if (adInfos == null || adInfos.size() == 0) {
            return null;
        }

        // Rejects are collected and removed after the loop, because removing inside a for-each
        // would throw ConcurrentModificationException.
        final List<NotificationAdInfo> invalidAdInfos = new ArrayList<NotificationAdInfo>();

        for (NotificationAdInfo info : adInfos) {
            DebugLogUtil.d(TAG, "filterNotificationAdInfo noti name = " + info.getNoticeName());
            // Checks run in order and the first failing one rejects the ad, so each ad lands in
            // invalidAdInfos at most once.
            if (info.getShowState() == 0) {
                DebugLogUtil.d(TAG, "filterNotificationAdInfo drop show state.");
                invalidAdInfos.add(info);
                continue;
            }
            if (!isNetworkConditionMet(context, info)) {
                DebugLogUtil.d(TAG, "filterNotificationAdInfo drop network type.");
                invalidAdInfos.add(info);
                continue;
            }

            // An ad with no parseable time window also counts as out of date and is dropped.
            if (isOutOfDate(info.getShowTimesStr())) {
                DebugLogUtil.d(TAG, "filterNotificationAdInfo drop out of date.");
                invalidAdInfos.add(info);
                continue;
            }

            if (!NotificationAdCache.isCached(info.getNoticeImageUrl())) {
                DebugLogUtil.d(TAG, "filterNotificationAdInfo no image.");
                invalidAdInfos.add(info);
                continue;
            }

            // The last check needs no continue because nothing follows it in the loop.
            if (!QuickEngineManager.getInstance().canOpenNatively(context, info.getAppInfo())) {
                DebugLogUtil.i(TAG, " instantapp type, egnine not installed or version name not match.");
                invalidAdInfos.add(info);
            }
        }

        adInfos.removeAll(invalidAdInfos);
        return adInfos;
    }

    /**
     * 分割格式化的字符串用
     */
    private static final String SPLIT = "_";

    /**
     * 解析广告通知显示时间段字符串
     *
     * @param dateStr
     * @return
     */
    public static List<LongPair> parseValidityDates(String dateStr) {
        // 判断显示时间
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }

        // The comma split is used only as an emptiness test; a string made only of commas yields
        // no parts and returns null. The real parsing reads dateStr as a JSON array.
        String[] subs = dateStr.split(",");
        if (subs == null || subs.length == 0) {
            return null;
        }

        List<LongPair> dates = new ArrayList<LongPair>();

        try {
            JSONArray jsonArray = new JSONArray(dateStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                String timeStr = jsonArray.getString(i);
                // format: yyyy-mm-dd HH:mm:ss_yyyy-mm-dd HH:mm:ss,yyyy-mm-dd
                // HH:mm:ss_yyyy-mm-dd HH:mm:ss
                String[] times = timeStr.split(SPLIT);
                if (times == null || times.length < 2) {
                    DebugLogUtil.d(TAG, "parseAdNotiDateStr invalid 1");
                    continue;
                }

                long startTime = DateUtils.parseDateTimeString(times[0]);
                long endTime = DateUtils.parseDateTimeString(times[1]);

                // Negative parse results and reversed ranges skip that element; an equal start and
                // end is kept as a one-instant window.
                if (startTime < 0 || endTime < 0 || startTime > endTime) {
                    DebugLogUtil.d(TAG, "parseAdNotiDateStr invalid 2");
                    continue;
                }

                dates.add(new LongPair(startTime, endTime));
            }
        } catch (JSONException e) {
            // On a JSON error the pairs parsed so far are still returned, so the result can be
            // empty or partial but never null here.
            DebugLogUtil.e(TAG, "parseAdNotiValidityDateStr error: " + e);
            e.printStackTrace();
        }
        return dates;
    }

    public static List<NotificationAdInfo> getScheduledAds(Context context) {
        // Null means no effective ads; otherwise the list can still come back empty once
        // non-scheduled ads are removed through the iterator.
        List<NotificationAdInfo> adInfos = queryEffectiveAds(context);
        if (adInfos == null || adInfos.isEmpty()) {
            return null;
        }

        Iterator<NotificationAdInfo> itr = adInfos.iterator();
        while (itr.hasNext()) {
            NotificationAdInfo oneAd = itr.next();
            if (!oneAd.isScheduleNotice()) {
                itr.remove();
                continue;
            }
        }
        return adInfos;
    }

    private static List<NotificationAdInfo> queryEffectiveAds(Context context) {
        List<NotificationAdInfo> adInfos = NotificationAdDBManager.getInstance(context).queryEffectiveNotificationAds();
        if (adInfos == null || adInfos.size() == 0) {
            DebugLogUtil.d(TAG, "queryNotificationAdInfo effectInfos error");
            return null;
        }
        // The list from the database manager is filtered in place and may come back empty rather
        // than null.
        adInfos = filterAdInfos(context, adInfos);
        return adInfos;
    }

    public static List<AdNotificationEntry> getScheduledNotifications(Context context) {
        List<NotificationAdInfo> adInfos = queryEffectiveAds(context);
        if (adInfos == null || adInfos.isEmpty()) {
            DebugLogUtil.d(TAG, "schedule adInfos is empty.");
            return null;
        }
        List<AdNotificationEntry> entrys = new ArrayList<AdNotificationEntry>();

        // Unlike getScheduledAds, this returns an empty list, not null, when no effective ad is
        // scheduled.
        for (NotificationAdInfo info : adInfos) {
            if (!info.isScheduleNotice()) {
                DebugLogUtil.d(TAG, "not schedule noti.");
                continue;
            }

            entrys.add(AdNotificationEntry.fromInfo(info));
        }
        return entrys;
    }

    /**
     * 判断广告通知的网络条件是否满足
     *
     * @return
     */
    private static boolean isNetworkConditionMet(Context context, NotificationAdInfo adInfo) {
        boolean condition = true;
        // A condition of 1 needs Wi-Fi and 2 needs any network; any other value imposes no
        // requirement and returns true.
        int type = adInfo.getShowCondition();
        // 条件 1, 仅wifi下; 2, 任何网络下
        switch (type) {
            case 1:
                if (!NetWorkUtils.isWifi(context)) {
                    DebugLogUtil.d(TAG, "net condition: not wifi");
                    return !condition;
                }
                break;
            case 2:
                if (!NetWorkUtils.isNetworkAvailable(context)) {
                    DebugLogUtil.d(TAG, "net condition: no net");
                    return !condition;
                }
                break;
            default:
                break;
        }
        return condition;
    }

    /**
     * 广告通知是否过期
     *
     * @param showTimesStr
     * @return
     */
    private static boolean isOutOfDate(String showTimesStr) {
        // An ad is current while any window has not ended yet, including windows not yet started.
        // With windows ending at 100 and 300 and now at 200, the second keeps it.
        boolean isOutDate = true;
        long current = System.currentTimeMillis();
        List<LongPair> times = parseValidityDates(showTimesStr);
        if (times == null || times.isEmpty()) {
            DebugLogUtil.d(TAG, "no effective dates.");
            return isOutDate;
        }

        for (LongPair pair : times) {
            if (current <= pair.second) {
                isOutDate = false;
                break;
            }
        }
        if (isOutDate) {
            DebugLogUtil.e(TAG, "noti is out date.");
        }
        return isOutDate;
    }

    public static AdNotificationEntry getCurrentNotification(Context context) {
        List<NotificationAdInfo> adInfos = queryEffectiveAds(context);
        // chooseBestAd returns null for a null or empty list, so this also returns null when no ad
        // passes the filter or none is on air now.
        NotificationAdInfo best = chooseBestAd(adInfos);
        if (best != null) {
            return AdNotificationEntry.fromInfo(best);
        }
        return null;
    }

    /**
     * 选择一个合适的广告。
     * 当前规则: 在当前显示时间段内的广告中选择排序值最小的。
     *
     * @param adInfos
     * @return
     */
    private static NotificationAdInfo chooseBestAd(List<NotificationAdInfo> adInfos) {
        if (adInfos == null || adInfos.isEmpty()) {
            DebugLogUtil.d(TAG, "no suit time adInfo datas.");
            return null;
        }

        long current = System.currentTimeMillis();
        List<NotificationAdInfo> curAdInfos = new ArrayList<NotificationAdInfo>();
        for (NotificationAdInfo info : adInfos) {
            List<LongPair> times = parseValidityDates(info.getShowTimesStr());
            if (times == null || times.isEmpty()) {
                DebugLogUtil.d(TAG, "no suit time.");
                continue;
            }

            // An ad is added once for each window that covers now, so overlapping windows can add
            // it twice; the minimum search below is unaffected.
            for (LongPair pair : times) {
                if (pair.first <= current && current <= pair.second) {
                    curAdInfos.add(info);
                }
            }
        }

        DebugLogUtil.d(TAG, "curAdInfos.size = " + curAdInfos.size());
        if (curAdInfos.isEmpty()) {
            DebugLogUtil.d(TAG, "cur adInfos is empty.");
            return null;
        }
        NotificationAdInfo choose = null;
        for (NotificationAdInfo info : curAdInfos) {
            // The strict comparison keeps the earliest of equal sort values in list order; sort
            // values 3, 1, 1 pick the first ad with 1.
            if (choose == null || info.getSort() < choose.getSort()) {
                choose = info;
            }
        }

        DebugLogUtil.d(TAG, "choose adInfo = " + choose);
        return choose;
    }

    public static void markAdUsed(Context context, long useId) {
        // Marks the ad as used by its use id in the database; it does not touch the filtering done
        // here.
        NotificationAdDBManager.getInstance(context).updateNotificationAdUsedByUseId(useId);
    }
}
