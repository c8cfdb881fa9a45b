package com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;

/**
 * The day heading above the favourites or history items of that day.
 */
public class FavDateItem extends InfoStreamNewsBean {

    private final String date;

    public FavDateItem(String date) {
        this.date = date;
        setItemViewType(103);
    }

    public String getDate() {
        return date;
    }

    @Override
    public boolean isInvalid() {
        return false;
    }
}
