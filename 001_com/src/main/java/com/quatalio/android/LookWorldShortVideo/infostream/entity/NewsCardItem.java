package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * One card of a channel's list. className names the concrete class, so that a card saved with
 * toJson is read back as the same kind (InfoStreamCache).
 */
public class NewsCardItem implements IBaseNews, Serializable {

    protected String className = getClass().getSimpleName();
    protected String positionId;
    protected String jjChannelId;
    protected int itemViewType;
    protected transient boolean fromCache;

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getJjChannelId() {
        return jjChannelId;
    }

    public void setJjChannelId(String jjChannelId) {
        this.jjChannelId = jjChannelId;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * 0 for cards that are no server content (ads, entries, topics).
     */
    public int getDataType() {
        return 0;
    }

    @Override
    public int getNativeAdType() {
        return 0;
    }

    @Override
    public boolean isAd() {
        return false;
    }

    public String toJson() {
        return SmartInfoStream.GSON.toJson(this);
    }

    public static void print(String tag, List<? extends IBaseNews> list) {
        if (!DebugLogUtil.isLogcatEnable()) {
            return;
        }
        int size = list == null ? 0 : list.size();
        DebugLogUtil.d(tag, "size:" + size);
        for (int i = 0; i < size; i++) {
            DebugLogUtil.d(tag, i + ": " + list.get(i));
        }
    }
}
