/*
 * Holds the event id strings this app reports to its analytics SDKs. Each constant's value is the
 * exact id that gets recorded. Renaming a constant is harmless, but changing a value moves new
 * events to a different id from the old ones. The ids follow no single prefix: some start with
 * smart_info_, others with info_, and a few have two underscores after smart_info. Each must stay
 * exactly as written for its events to keep one id.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats.umeng;

public class UmEventId {
    public static final String EVENT_INFO_STREAM_EXPOSURE = "smart_info_exposure";

    //listview 列表端有效浏览
    public static final String EVENT_INFO_STREAM_SCROLL_VER = "smart_info_scroll_ver";

    // listview 点击
    public static final String EVENT_INFO_STREAM_CLICK = "smart_info_click";

    public static final String EVENT_INFO_STREAM_CONFIG_REQUEST = "smart_info_config_request";

    /**
     * Refresh, request and switch share the smart_info_ prefix. smart_info_request_1 below is a
     * separate string, so it is recorded as its own id and not as a variant of smart_info_request.
     */
    public static final String EVENT_INFO_STREAM_REFRESH = "smart_info_refresh";
    public static final String EVENT_INFO_STREAM_REQUEST = "smart_info_request";
    public static final String EVENT_INFO_STREAM_SWITCH = "smart_info_switch";

    //激活用户激活活跃率统计
    public static final String EVENT_SMART_INFO_REQUEST_1 = "smart_info_request_1";

    // 广告曝光
    public static final String EVENT_AD_EXPOSURE = "smart_info__ad_exposure";
    //广告点击
    public static final String EVENT_AD_CLICK = "smart_info__ad_click";
    // 广告App下载点击
    public static final String EVENT_APP_DOWNLOAD = "smart_info__app_download";


    //穿山甲ui 新闻小视频请求
    public static final String EVENT_TT_NEWS_REQ = "smart_info_tt_news_req";
    // 穿山甲ui 新闻小视频点击
    public static final String EVENT_TT_NEWS_ITEM_CLICK = "smart_info_tt_news_item_click";

    // 穿山甲 小视频单流 广告展示
    public static final String EVENT_TT_NEWS_AD_SHOW = "smart_info_tt_news_ad_show";
    // 穿山甲 小视频单流 广告点击
    public static final String EVENT_TT_NEWS_AD_CLICK = "smart_info_tt_news_ad_click";
    // 穿山甲 小视频单流 广告播放
    public static final String EVENT_TT_NEWS_AD_PLAY = "smart_info_tt_news_ad_play";

    // 穿山甲ui 小视频播放
    public static final String EVENT_TT_NEWS_VIDEO_PLAY = "smart_info_tt_news_video_play";

    // 视频直接播放
    public static final String EVENT_VIDEO_DIRECT_PLAY = "smart_info_video_direct_play";

    // 视频底部广告的曝光
    public static final String EVENT_VIDEO_BOTTOM_AD_IMPRESSION = "smart_info_video_bottom_ad_impression";

    // 视频水晶球广告的曝光
    public static final String EVENT_VIDEO_CRYSTAL_BALL_IMPRESSION = "smart_info_video_crystal_ball_impression";

    // 视频水晶球广告的点击
    public static final String EVENT_VIDEO_CRYSTAL_BALL_CLICK = "smart_info_video_crystal_ball_click";

    // 视频插屏广告 曝光
    public static final String EVENT_VIDEO_INTERSTITIAL_AD_IMPRESSION = "info_video_interstitial_ad_exp";


    // listview 列表视频播放
    public static final String EVENT_LIST_VIDEO_PLAYING = "smart_info_video_playing";

    // listview 列表视频暂停
    public static final String EVENT_LIST_VIDEO_PAUSED = "smart_info_video_paused";

    // listview 列表视频播放完成
    public static final String EVENT_LIST_VIDEO_COMPLETE = "smart_info_video_complete";

    // 详情页全屏按钮曝光
    public static final String EVENT_DETAIL_FULLBTN_EXP = "info_detail_fullbtn_exp";

    // 详情页全屏按钮点击
    public static final String EVENT_DETAIL_FULLBTN_CLICK = "info_detail_fullbtn_click";

    /**
     * These two ids, like EVENT_START_FAVORITE below, use the info_start_ prefix, while
     * EVENT_START_INFO_ACTIVITY uses smart_info_start_activity instead.
     */
    public static final String EVENT_START_HISTORY = "info_start_history";
    public static final String EVENT_START_HOT_LIST = "info_start_hot_list";

    // list页面全屏按钮曝光
    public static final String EVENT_LIST_FULL_BTN_EXP = "info_list_fullbtn_exp";
    // list页面全屏按钮点击
    public static final String EVENT_LIST_FULL_BTN_CLICK = "info_list_fullbtn_click";

    /**
     * info_favorite and info_start_favorite further down are distinct ids.
     */
    public static final String EVENT_FAVORITE = "info_favorite";
    // 打开详情页面
    public static final String EVENT_START_INFO_ACTIVITY = "smart_info_start_activity";
    /**
     * The TT entry ids form a request, show and click trio under smart_info_tt_entry_, parallel to
     * the smart_info_tt_news_ ids above.
     */
    public static final String EVENT_TT_ENTRY_REQ = "smart_info_tt_entry_req";
    public static final String EVENT_TT_ENTRY_SHOW = "smart_info_tt_entry_show";
    public static final String EVENT_TT_ENTRY_CLICK = "smart_info_tt_entry_click";

    //聚合infoStream 打开文件夹   曝光和点击
    public static final String EVENT_AGG_EXP = "info_agg_exp";
    /**
     * Click and close pair with EVENT_AGG_EXP above under the info_agg_ prefix.
     */
    public static final String EVENT_AGG_CLICK = "info_agg_click";
    public static final String EVENT_AGG_CLOSE = "info_agg_close";
    /**
     * info_load_ad stands alone; no exposure or click id pairs with it here.
     */
    public static final String EVENT_LOAD_AD = "info_load_ad";

    public static final String EVENT_START_FAVORITE = "info_start_favorite";

    // 自定义广告 列表页详情视频 播放事件
    public static final String EVENT_CUSTOM_DETAIL_V_PLAY_START = "info_custom_detail_v_play_start";
    // 自定义广告 列表页详情视频 中部广告曝光
    public static final String EVENT_CUSTOM_DETAIL_V_MIDDLE_AD_EXPOSURE = "info_custom_detail_v_middle_ad_exp";
    // 自定义广告 列表页详情视频 底部广告曝光
    public static final String EVENT_CUSTOM_DETAIL_V_BOTTOM_AD_EXPOSURE = "info_custom_detail_v_bottom_ad_exp";
    // 自定义广告 列表页详情 浮层广告曝光
    public static final String EVENT_CUSTOM_DETAIL_FLOAT_AD_EXPOSURE = "info_custom_detail_float_ad_exp";
    // 自定义广告 列表页流内广告 曝光
    public static final String EVENT_CUSTOM_DETAIL_ITEM_EXPOSURE = "info_custom_detail_item_exp";
    // 自定义广告 列表页流内广告 点击
    public static final String EVENT_CUSTOM_DETAIL_ITEM_CLICK = "info_custom_detail_item_click";
    // 自定义广告 列表页详情 V按钮曝光
    public static final String EVENT_CUSTOM_DETAIL_V_BTN = "info_custom_detail_v_btn";

    // 全屏广告曝光
    public static final String EVENT_FULL2_AD_EXP = "info_full2_ad_exp";
    // 全屏广告 点击落地页
    public static final String EVENT_FULL2_LAND_CLICK = "info_full2_land_click";

    /**
     * Same string as the literal that SmartInfoStatsUtils.slow_btn_click sends. That method does
     * not read this constant, so changing only one of them would split the event across two ids.
     */
    public static final String EVENT_SLOW_BTN_CLICK = "info_slowbtn_click";

    /**
     * Content and ad events for the cpu_video feed, each with an impression id and a click id.
     * EVENT_EXC_CPU_DATA_LOADER below is a separate id with an exc segment.
     */
    public static final String EVENT_CPU_VIDEO_CONTENT_IMPRESSION = "smart_info_cpu_video_content_impression";
    public static final String EVENT_CPU_VIDEO_CONTENT_CLICK = "smart_info_cpu_video_content_click";
    public static final String EVENT_CPU_VIDEO_AD_IMPRESSION = "smart_info_cpu_video_ad_impression";
    public static final String EVENT_CPU_VIDEO_AD_CLICK = "smart_info_cpu_video_ad_click";

    // CPU 异常统计
    public static final String EVENT_EXC_CPU_DATA_LOADER = "smart_info_exc_cpudataloader";

}
