package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

/**
 * A card in the list that opens a content SDK's page (small videos); contentPosId names the
 * content it shows.
 */
public class NewsEntry extends InfoStreamNewsBean {

    public static final String CLASS_NAME = NewsEntry.class.getSimpleName();

    private long contentPosId;
    private int numberBehind;
    private transient long recycledTime;
    private transient boolean supportRefreshView = true;

    public long getContentPosId() {
        return contentPosId;
    }

    public void setContentPosId(long contentPosId) {
        this.contentPosId = contentPosId;
    }

    /**
     * How many list items follow the entry.
     */
    public int getNumberBehind() {
        return numberBehind;
    }

    public long getRecycledTime() {
        return recycledTime;
    }

    public void setRecycledTime(long recycledTime) {
        this.recycledTime = recycledTime;
    }

    public boolean isSupportRefreshView() {
        return supportRefreshView;
    }

    public void setSupportRefreshView(boolean supportRefreshView) {
        this.supportRefreshView = supportRefreshView;
    }

    @Override
    public boolean isInvalid() {
        return false;
    }

    /**
     * The list shows an entry card for it.
     */
    @Override
    public int getDisplay() {
        return RecyclerViewBaseAdapter.ITEM_TYPE_ENTRY_PLACE;
    }
}
