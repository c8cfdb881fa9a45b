/*
 * Holder for a text-only news card; it adds no views or binding of its own, so the whole card is
 * bound by AbsNewsViewHolder.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.view.View;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;

/**
 * 信息流--无图纯文字条目 holder
 */
public class PureTextHolder extends AbsNewsViewHolder {
    public PureTextHolder(@NonNull View itemView, int channelId, @NonNull SmartInfoPage containerPage, MultiChannel channel) {
        super(itemView, channelId, containerPage, channel);
    }
}
