package com.quatalio.android.LookWorldShortVideo.infostream.newscard.bean;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;

/**
 * The footer item of a list; its state is what the footer shows (BottomLoadingView).
 */
public class BottomBean extends NewsCardItem {

    private int state;

    public int getState() {
        return state;
    }
}
