/*
 * Callback for feed item taps and long presses, given the view, card item, position and view type.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.view.View;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;

/**
 * Item点击监听
 */
public interface OnRvItemClickListener {

    void onItemClick(boolean longClick, View view, NewsCardItem cardItem, int itemPos, int viewType);

}
