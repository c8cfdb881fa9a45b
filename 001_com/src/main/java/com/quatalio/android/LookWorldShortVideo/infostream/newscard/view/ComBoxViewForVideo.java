/*
 * Subclass of ComBoxView that adds no behaviour; its XML smart_info_type attribute still picks the
 * implementation.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * brief：视频评论信息框
 */
public class ComBoxViewForVideo extends ComBoxView {

    public ComBoxViewForVideo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
