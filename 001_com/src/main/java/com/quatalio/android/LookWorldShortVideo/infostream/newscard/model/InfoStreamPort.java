/*
 * Lets news card code fetch a channel's news and a position's channel list without knowing the
 * source; the API and CPU loader classes both implement it.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.model;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamResult;

import java.util.List;

public interface InfoStreamPort {

    /**
     *  获取某个位置下频道的信息流数据
     */
    InfoStreamResult getAllNews(Context context, String posId, ChannelBean channelBean, String requestUrl, int pageNumber, int requestTag);

    /**
     * Both implementations shown return a list that may be empty but is never null.
     */
    List<MultiChannel> getChannel(Context context, String posId);
}
