/*
 * Enumerates the Baidu CPU content channels; each constant carries the numeric channel id that
 * getValue returns, and because the ids are not contiguous, ordinal() does not match them.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

/**
 * 百度CPU频道Id定义
 */
public enum CpuChannel {
    CHANNEL_ENTERTAINMENT(1001), // "娱乐"
    CHANNEL_SPORT(1002),         // "体育"
    CHANNEL_PICTURE(1003),       // "美图"
    CHANNEL_MOBILE(1005),        // "手机"
    CHANNEL_FINANCE(1006),       // "财经"
    CHANNEL_AUTOMOTIVE(1007),    // "汽车"
    CHANNEL_HOUSE(1008),         // "房产"
    CHANNEL_TECHNOLOGY(1013),    // "科技"
    CHANNEL_HOTSPOT(1021),       // "热点"
    CHANNEL_RECOMMEND(1022),     // "推荐"
    CHANNEL_CULTURE(1036),       // "文化"
    CHANNEL_VIDEO(1057),         // "视频"
    CHANNEL_LOCAL(1080),         // "本地"
    CHANNEL_HOT(1090);           // "热榜"

    /**
     * Assigned only by the constructor, so each constant keeps the id given in its declaration.
     */
    private int value;

    CpuChannel(int value ) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
