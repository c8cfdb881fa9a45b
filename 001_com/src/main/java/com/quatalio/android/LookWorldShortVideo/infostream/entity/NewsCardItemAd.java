package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

/**
 * A place in the list that an ad of the ad SDK fills when the card is shown.
 */
public class NewsCardItemAd extends InfoStreamNewsBean {

    public static final String CLASS_NAME = NewsCardItemAd.class.getSimpleName();

    private String adId;
    private int index;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isAd() {
        return true;
    }

    @Override
    public boolean isAdPlace() {
        return true;
    }

    @Override
    public boolean isInvalid() {
        return false;
    }

    /**
     * The list shows an ad place card for it.
     */
    @Override
    public int getDisplay() {
        return RecyclerViewBaseAdapter.ITEM_TYPE_AD_PLACE;
    }
}
