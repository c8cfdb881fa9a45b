/*
 * Holds two string keys, a default upload interval in milliseconds and a count limit as constants.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats.server.data;

public class AppConstants {
    public static final String USER_KEY_LAST_UPLOAD_LOG_TIME = "user_key_last_upload_log";

    public static final String USER_KEY_IMEI_FROM_HELPER = "user_key_imei_from_helper";

    /**
     * 1000 * 60 * 2 * 60 = 7,200,000 ms, which is two hours. The int product fits well within
     * range and is widened to long.
     */
    public static final long DEFAULT_UPLOAD_LOG_INTERVAL = 1000 * 60 * 2 * 60;  // 默认2小时
    
    public static final int MAX_COUNT_FOR_ONETIME = 2000;
}
