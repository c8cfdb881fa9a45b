package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.NewsCardView;

/**
 * The card of a Baidu video channel: the list of the channel's videos.
 */
public class CpuCardViewVideo extends NewsCardView {

    public CpuCardViewVideo(Context context, @NonNull MultiChannel multiChannel, @NonNull SmartInfoPage smartInfoPage) {
        super(context, multiChannel, smartInfoPage, R.layout.smart_info_news_card_view_layout_merge);
    }
}
