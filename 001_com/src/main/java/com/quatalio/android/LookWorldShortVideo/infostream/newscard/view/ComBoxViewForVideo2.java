/*
 * Adds nothing to ComBoxViewForVideo; construction passes context and attributes straight up, so
 * behaviour stays identical.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * brief：小视频信息展示框
 */
public class ComBoxViewForVideo2 extends ComBoxViewForVideo {

    public ComBoxViewForVideo2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
