/*
 * Methods the presenter calls on the view that hosts the news channel ViewPager: it hands over
 * loaded channels and the adapter, reads the current page and position id, and switches status
 * views.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.presenter;

import androidx.viewpager.widget.PagerAdapter;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;

import java.util.List;

/**
 * 显示层回调,定义与ViewPager显示有关的接口
 */
public interface NewsCardPagerCallback {
    void onChannelInfoLoadComplete(List<MultiChannel> addLst);
    void onChannelPagerRefreshed();
    void setAdapter(PagerAdapter adapter);
    int getCurrentPage();
    String getPositionId();
    void showNoNetView();
    void showRefreshView();
    void showEmptyView();
}
