/*
 * Holder for the load-more row; it adds nothing to BaseViewHolder and only passes its constructor
 * arguments through.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.view.View;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;

public class LoadMoreHolder extends BaseViewHolder {
    public LoadMoreHolder(@NonNull View itemView, int channelId, @NonNull SmartInfoPage containerPage, MultiChannel channel) {
        super(itemView, channelId, containerPage, channel);
    }
}
