/*
 * NewsCardView variant for hot-word cards that only swaps in a different layout resource.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;

/**
 * brief：热门出现的卡片信息
 */
public class HotNewsCardView extends NewsCardView {

    public HotNewsCardView(Context context, @NonNull MultiChannel multiChannel, @NonNull SmartInfoPage smartInfoPage, int imagePosition) {
        super(context, multiChannel, smartInfoPage, imagePosition);
    }

    /**
     * Only the layout hook is overridden; binding, and how imagePosition is used, stay in
     * NewsCardView.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.smart_info_news_card_hot_word_merge;
    }

}
