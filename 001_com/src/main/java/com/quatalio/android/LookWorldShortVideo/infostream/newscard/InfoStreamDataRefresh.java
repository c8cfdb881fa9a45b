/*
 * Decides whether a channel's cached feed should be refreshed by comparing the current time with
 * the per-channel last refresh time stored in InfoStreamPreferences, against intervals read from
 * the loaded config. setInfoCardRefreshTime stores the current time, so the checks measure from
 * the last call to it.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DateUtils;

import java.util.Locale;

public class InfoStreamDataRefresh {

    private static final String TAG = "InfoStreamDataAutoRefresh";

    /**
     * Read from the current config on every check and compared directly with
     * System.currentTimeMillis() differences, so the value is taken as milliseconds.
     */
    private static long getAutoRefreshIntervalTime(Context context) {
        return InfoStreamManager.getInstance().getConfigResponse().getData().getRefreshInterval();
    }

    private static long getSwitchChannelIntervalTime(Context context) {
        return InfoStreamManager.getInstance().getConfigResponse().getData().getRefreshIntervalChange();
    }

    private static long getInfoCardLastRefreshTime(Context context, String channelId) {
         return InfoStreamPreferences.getInstance(context).getChannelRefreshTime(channelId);
    }

    public static boolean isInfoDataNeedAutoRefresh(Context context, String channelId) {
        long currentTime = System.currentTimeMillis();
        long lastRefreshTime = getInfoCardLastRefreshTime(context, channelId);
        long intervalTime = currentTime - lastRefreshTime;
        long switchEnterIntervalTime = getAutoRefreshIntervalTime(context);
        DebugLogUtil.d(TAG, String.format(Locale.getDefault(),"isInfoDataNeedAutoRefresh lastRefreshTime: " +
                        "currentTime: %d, lastRefreshTime: %d, intervalTime: %d, switchEnterIntervalTime: %d",currentTime,
                lastRefreshTime,intervalTime,switchEnterIntervalTime));
        // No Math.abs here: a stored time later than now gives a negative interval, which fails
        // this test and falls through to the day check.
        if(intervalTime >= switchEnterIntervalTime) {
            return true;
        }
        // Also refreshes when DateUtils.getDays gives a different day index, even if the interval
        // has not passed, such as a refresh just before a day boundary and a check just after it.
        long currentDays = DateUtils.getDays(currentTime);
        long lastRefreshDays = DateUtils.getDays(lastRefreshTime);
        if (currentDays != lastRefreshDays) {
            return true;
        }
        return false;

    }

    public static boolean isInfoDataNeedSwitchChannelRefresh(Context context, String channelId) {
        long currentTime = System.currentTimeMillis();
        long lastRefreshTime = getInfoCardLastRefreshTime(context, channelId);
        // Math.abs counts a stored time in the future as elapsed: last = now + 5000 gives an
        // interval of 5000.
        long intervalTime = Math.abs(currentTime - lastRefreshTime);
        long switchChannelIntervalTime = getSwitchChannelIntervalTime(context);

        DebugLogUtil.d(TAG, String.format(Locale.getDefault(),"isInfoDataNeedSwitchChannelRefresh lastRefreshTime: " +
                "currentTime: %d, lastRefreshTime: %d, intervalTime: %d, switchChannelIntervalTime: %d",currentTime,
                lastRefreshTime,intervalTime,switchChannelIntervalTime));

        if(intervalTime >= switchChannelIntervalTime) {
            return true;
        }
        return false;
    }

    /**
     * Stores the current time as the channel's last refresh, which both checks read.
     */
    public static void setInfoCardRefreshTime(Context context, String channelId) {
        long currentTime = System.currentTimeMillis();
        InfoStreamPreferences.getInstance(context).setChannelRefreshTime(channelId, currentTime);
    }

}
