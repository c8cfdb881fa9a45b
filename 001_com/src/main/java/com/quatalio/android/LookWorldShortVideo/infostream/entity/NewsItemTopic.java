package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.quatalio.android.LookWorldShortVideo.infostream.ISmartInfoAggregation;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.BdHotWord;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic card: hot words and, where enabled, an aggregation of topics.
 */
public class NewsItemTopic extends InfoStreamNewsBean {

    private transient List<BdHotWord> hotWords = new ArrayList<>();
    private transient ISmartInfoAggregation aggregation;
    private transient boolean valid;

    public List<BdHotWord> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<BdHotWord> hotWords) {
        this.hotWords = hotWords != null ? hotWords : new ArrayList<BdHotWord>();
    }

    public ISmartInfoAggregation getAggregation() {
        return aggregation;
    }

    public void setAggregation(ISmartInfoAggregation aggregation) {
        this.aggregation = aggregation;
    }

    /**
     * Decides once both parts have arrived whether the card is shown: it needs hot words, and its
     * aggregation too where the channel turns aggregation on.
     */
    public void checkData(boolean aggregationEnable) {
        valid = !hotWords.isEmpty() && (!aggregationEnable || aggregation != null);
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isInvalid() {
        return !isValid();
    }

    /**
     * The list shows an topic card for it.
     */
    @Override
    public int getDisplay() {
        return RecyclerViewBaseAdapter.ITEM_TYPE_TOPIC;
    }
}
