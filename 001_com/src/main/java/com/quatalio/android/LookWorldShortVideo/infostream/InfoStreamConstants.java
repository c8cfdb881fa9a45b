/*
 * Central compile-time constants for the info stream: manifest meta-data keys, on/off and
 * network-condition codes, item-type flags, refresh-type labels, timing values and layout values.
 * The class holds no state, so other classes only read these fields. Groups of int codes share
 * values (for example ENABLE and NEWS_BEAN_FLAG_AD are both 1), so a code only has meaning
 * alongside the field it is stored in.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import android.graphics.Color;
import android.text.format.DateUtils;

public class InfoStreamConstants {
    /**
     * Kept for existing readers, but deprecated; only the domain key below is not deprecated.
     */
    @Deprecated
    public final static String MANIFEST_APP_ID_KEY = "APP_ID_FOR_SMART_LIBS";
    @Deprecated
    public final static String MANIFEST_CHANNEL_KEY = "CHANNEL_FOR_SMART_LIBS";
    public final static String MANIFEST_DOMAIN_KEY = "DOMAIN_FOR_SMART_LIBS";

    public final static String DOWNLOAD_APP_SUFFIX = ".apk";
    public final static String ACTION_VIEW_SUFFIX = ".smart.system.info.action.VIEW";

    public final static String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public final static int ENABLE = 1;
    public final static int DISABLE = 0;

    public final static String PATH_SEPARATOR = "/";

    //普通内容或者资讯广告
    public final static int NEWS_BEAN_FLAG_CONTENT = 0;
    /**
     * Item-type flags 0 to 3 are all distinct, so one int field can tell plain content apart from
     * the ad variants.
     */
    public final static int NEWS_BEAN_FLAG_AD = 1;
    public final static int NEWS_BEAN_FLAG_AD_APP_DOWNLOAD = 2;
    public final static int NEWS_BEAN_FLAG_AD_APP_DOWNLOAD_GDT = 3;

    /**
     * A separate yes/no flag for download ads, read independently of the item-type flag above.
     */
    public final static int NEWS_BEAN_FLAG_AD_APP_DOWNLOAD_HINT = 1;
    public final static int NEWS_BEAN_FLAG_AD_APP_DOWNLOAD__NOT_HINT = 0;

    public static final int NET_CONDITION_WIFI_ONLY = 0;
    public static final int NET_CONDITION_AVAILABLE = 1;
    public static final int NET_CONDITION_IGNORE = 2;


    public static final String INFO_STREAM_ENVIRONMENT_CONFIG = "Smart_System_Environment_Config";
    /**
     * Resolves to "Smart_System_Environment_Config/Smart_InfoStream_SDK_test", a relative path
     * under the config folder name.
     */
    public static final String TESTING_ENVIRONMENT_FILE_NAME = INFO_STREAM_ENVIRONMENT_CONFIG + "/Smart_InfoStream_SDK_test";
    public static final String INFO_STREAM_TAG_NAME = "Smart_InfoStream_Sdk";
    public static final String INFO_STREAM_LIBRARY_NAME = "SmartInfo";

    public static final String INFO_STREAM_STATISTICS_TAG = "Smart_InfoStream_Sdk_12900002";

    public final static int COUNT = 20;
    /**
     * Milliseconds: 21000 is 21 seconds, a little over 20.
     */
    public final static int WAIT_TIME = 21000;// 20S+


    public static final String ACTION_ALARM_REQUEST_CONFIG_SUFFIX = ".smart.system.info.action.ALARM_REQUEST_CONFIG";

    /**
     * Five minutes in milliseconds: 5 × 60000 = 300000.
     */
    public static final long DEFAULT_RETRY_CYCLE_WHILE_FAILED = (DateUtils.MINUTE_IN_MILLIS * 5);//失败->5分钟等待

    public static final String REFRESH_TYPE_CHANNEL = "channel_refresh";
    public static final String REFRESH_TYPE_BOTTOM_PULL = "bottom_pull";
    public static final String REFRESH_TYPE_BOTTOM_COUNT = "count_refresh";
    public static final String REFRESH_TYPE_TOP_PULL = "top_refresh";
    public static final String REFRESH_TYPE_CLICK = "click_refresh";
    public static final String REFRESH_TYPE_CLICK_BTN = "click_btn_refresh";
    public static final String REFRESH_TYPE_ENTER = "enter_refresh";
    public static final String REFRESH_TYPE_NETWORK = "network_refresh";
    public static final String REFRESH_TYPE_BACK = "back_refresh";

    /**
     * Height divided by width; for example, a 1080-pixel-wide holder gives about 601 pixels of
     * height.
     */
    public static final float HOLDER_HEIGHT_WIDTH_PERCENT = (0.557047f);//高宽比例

    /**
     * Parsed once when the class loads; with no alpha in the string, the resulting ARGB int is
     * fully opaque.
     */
    public static final int COLORE_ORANGE = Color.parseColor("#EE9647");

    public static final int CARD_CONTAINER_TYPE_CARDCONTAINER = 1;
    public static final int CARD_CONTAINER_TYPE_MULTICHANNEL = 2;
}
