/*
 * Carries one news fetch outcome: the Result status, the fetched items, the channel they were
 * requested for, and optional version info. getNewsList never returns null, and toString prints
 * the list size instead of the items.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListVer;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.Result;

import java.util.ArrayList;
import java.util.List;

public class InfoStreamResult {
    private Result mResult;
    private List<NewsCardItem> mNewsList;
    private ChannelBean mChannel;
    /**
     * Stays null unless setInfoStreamListVer is called, and DataSourcePortContext skips its
     * version checks in that case.
     */
    private InfoStreamListVer infoStreamListVer;


    public InfoStreamResult(Result result, List<NewsCardItem> newsList) {
        mResult = result;
        mNewsList = newsList;
    }

    public ChannelBean getChannel() {
        return mChannel;
    }

    public InfoStreamListVer getInfoStreamListVer() {
        return infoStreamListVer;
    }

    public List<NewsCardItem> getNewsList() {
        // A null list, from the constructor or from setNewsList(null), is replaced by a stored
        // empty list. Items added to the returned list therefore stay on this object.
        if (mNewsList == null) {
            mNewsList = new ArrayList<>();
        }
        return mNewsList;
    }

    public Result getResult() {
        return mResult;
    }

    public void setChannel(ChannelBean channel) {
        mChannel = channel;
    }

    public void setInfoStreamListVer(InfoStreamListVer infoStreamListVer) {
        this.infoStreamListVer = infoStreamListVer;
    }

    public void setNewsList(List<NewsCardItem> newsList) {
        mNewsList = newsList;
    }

    public void setResult(Result result) {
        mResult = result;
    }

    @Override
    public String toString() {
        return "InfoStreamResult{" +
                "mResult=" + mResult +
                ", mNewsList=" + CommonUtils.getListSize(mNewsList) +
                ", mChannel=" + mChannel +
                ", infoStreamListVer=" + infoStreamListVer +
                '}';
    }
}
