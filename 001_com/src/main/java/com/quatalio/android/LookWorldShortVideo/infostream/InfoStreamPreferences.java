/*
 * Persists info-stream state in one named preference store through the BasePreferences helpers.
 * The store covers per-channel refresh times, the last log-upload time, and the cached channel,
 * activity-ad and config responses. One process-wide instance is created lazily by getInstance.
 * Other classes also use the public key constants with the inherited getters and setters directly;
 * for example, LocationManager stores its serialized region under PREF_KEY_IP_2_REGION.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.common.preference.BasePreferences;

/**
 * Adds typed accessors on top of BasePreferences so that callers never handle the private key
 * strings.
 */
public class InfoStreamPreferences extends BasePreferences {
    private static final String PREFERENCE_NAME = "smart_info_preferences";

    private static final String PREF_KEY_LAST_UPLOAD_LOG_TIME = "last_upload_log_time";

    /**
     * Prefix of a per-channel key; the channel id is appended, so "1001" gives
     * "pref_key_channel_refresh_time_1001".
     */
    private static final String PREF_KEY_CHANNEL_REFRESH_TIME_PREFIX = "pref_key_channel_refresh_time_";
    private static final String PREF_KEY_CHANNEL_RESPONSE = "pref_key_channel_response";
    private static final String PREF_KEY_ACTIVITY_AD_RESPONSE = "pref_key_activity_ad_response";
    private static final String PREF_KEY_CONFIG_RESPONSE = "pref_key_config_response";

    /**
     * These keys are public because code outside this class reads and writes them with the generic
     * preference methods.
     */
    public static final String PREF_KEY_FULLSCREEN_TIPS = "fullscreen_tips";
    public static final String PREF_KEY_CLICKABLE_TIPS_LAST_ALIVE_DAYS = "clickable_tips_last_alive_days";
    public static final String PREF_KEY_BAIDU_CPU_USER_ID = "baidu_cpu_user_id";
    public static final String PREF_KEY_AGGREGATION_RECORD = "aggregation_record";
    public static final String PREF_KEY_MULTI_CHANNEL_WEIGHT_RECORD = "multi_channel_weight_record";
    public static final String PREF_KEY_CPU_FIRST_LOAD = "cpu_first_load";
    public static final String PREF_KEY_SMALL_VIDEO_CRYSTAL_BALL_EXPAND = "small_video_crystal_ball_expand";
    public static final String PREF_KEY_HOT_WORDS_RECORD = "hot_words_record";
    public static final String PREF_KEY_HOT_WORDS_CACHE = "hot_words_cache";
    public static final String PREF_KEY_HOST_VERSION_REQ_CFG = "host_version_req_cfg";
    public static final String PREF_KEY_HOST_VERSION_REQ_CHANNEL = "host_version_req_channel";
    public static final String PREF_KEY_IP_2_REGION = "ip_2_region";
    public static final String PREF_KEY_CURRENT_DAY_PAGE = "current_day_page";

    private static InfoStreamPreferences sInfoPreferences;
    protected InfoStreamPreferences(Context appCtx) {
        super(appCtx, PREFERENCE_NAME, 0);
    }

    /**
     * Double-checked locking makes one instance. Only the first call's context is used, and the
     * contexts passed in later calls are ignored.
     */
    public static InfoStreamPreferences getInstance(Context appCtx) {
        if (sInfoPreferences == null) {
            synchronized (InfoStreamPreferences.class) {
                if (sInfoPreferences == null) {
                    sInfoPreferences = new InfoStreamPreferences(appCtx);
                }
            }
        }
        return sInfoPreferences;
    }

    /**
     * Returns 0 for a channel that has never been refreshed, so an elapsed-time check against 0
     * treats it as long overdue.
     */
    public long getChannelRefreshTime(String channelId) {
        return getLongPreferences(PREF_KEY_CHANNEL_REFRESH_TIME_PREFIX + channelId, 0);
    }

    public long getLastUploadLogTime() {
        return getLongPreferences(PREF_KEY_LAST_UPLOAD_LOG_TIME, 0);
    }

    /**
     * Defaults to "{}", so a JSON parser gets an empty object instead of null before anything has
     * been written.
     */
    public String readActivityAdResponse() {
        return getStringPreferences(PREF_KEY_ACTIVITY_AD_RESPONSE, "{}");
    }

    public String readChannelResponse() {
        return getStringPreferences(PREF_KEY_CHANNEL_RESPONSE, "{}");
    }

    public String readConfigResponse() {
        return getStringPreferences(PREF_KEY_CONFIG_RESPONSE, "{}");
    }

    public void setChannelRefreshTime(String channelId, long refreshTime) {
        setLongPreferences(PREF_KEY_CHANNEL_REFRESH_TIME_PREFIX + channelId, refreshTime);
    }

    public void setLastUploadLogTime(long time) {
        setLongPreferences(PREF_KEY_LAST_UPLOAD_LOG_TIME, time);
    }

    public void writeActivityAdResponse(String response) {
        setStringPreferences(PREF_KEY_ACTIVITY_AD_RESPONSE, response);
    }

    public void writeChannelResponse(String response) {
        setStringPreferences(PREF_KEY_CHANNEL_RESPONSE, response);
    }

    public void writeConfigResponse(String response) {
        setStringPreferences(PREF_KEY_CONFIG_RESPONSE, response);
    }
}
