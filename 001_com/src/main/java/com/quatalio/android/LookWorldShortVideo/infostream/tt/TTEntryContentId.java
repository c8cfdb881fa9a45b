/*
 * Fixed entry IDs: three negative card constants and one positive custom one.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.tt;

public interface TTEntryContentId {

    int VIDEO_CARD_24 = -24;
    int VIDEO_CARD_14 = -14;

    int VIDEO_SINGLE_CARD_4_NEWS = -1;

    /* 自定义视频小视频入口 ID */
    int CUSTOM_VIDEO_CARD = 180;
}
