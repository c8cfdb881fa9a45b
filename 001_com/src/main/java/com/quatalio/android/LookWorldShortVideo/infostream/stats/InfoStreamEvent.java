/*
 * Numeric event ids for the list-based statistics path: InfoStreamStatisticsPolicy passes some of
 * these to StatisticsAgent.onCommonEvent together with an ordered list of string values. Depending
 * on the event, this happens instead of, or alongside, the keyed StatsAgent event.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats;

public class InfoStreamEvent {

    public static final int EVENT_INFO_STREAM_REFRESH = 8010001; //信息流刷新事件

    public static final int EVENT_INFO_STREAM_EXPOSURE = 8010002; //信息流详情展示事件

    public static final int EVENT_INFO_STREAM_CLICK = 8010003; //信息流详情点击事件

    public static final int EVENT_INFO_STREAM_SCROLL_VER = 8010004; //信息流页面垂直滑动

    public static final int EVENT_INFO_STREAM_REQUEST = 8010005; //信息流请求事件

    public static final int EVENT_INFO_STREAM_SWITCH = 8010006; //多频道信息流切换事件

    public static final int EVENT_AD_EXPOSURE = 8010007; //信息流广告曝光

    public static final int EVENT_AD_CLICK = 8010008; //信息流广告点击

    public static final int EVENT_APP_DOWNLOAD = 8010009; //信息流广告下载

    public static final int EVENT_LIST_VIDEO_PLAYING = 8010010; //信息流列表视频播放

    public static final int EVENT_INFO_STREAM_CONFIG_REQUEST = 8010011; //信息流配置请求事件

}
