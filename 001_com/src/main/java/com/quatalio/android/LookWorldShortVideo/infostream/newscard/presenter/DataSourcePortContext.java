/*
 * Wraps an InfoStreamPort and adds bookkeeping to its news fetch. Each result is tagged with the
 * requested channel. Version numbers in the result are compared with the cached channel and config
 * responses in InfoStreamManager, and a re-request is triggered when they differ. Channel lists
 * pass straight through.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListVer;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.InfoStreamPort;

import java.util.List;

public class DataSourcePortContext {
    public static final int DATA_SOURCE_API = 0;//api新闻
    public static final int DATA_SOURCE_CPU = 1;

    private InfoStreamPort port = null;

    public DataSourcePortContext(InfoStreamPort port) {
        this.port = port;
    }

    public InfoStreamResult getAllNews(Context context, String positionId, ChannelBean channelBean, String mRefId, int isLoadMore, int accessType) {
        // The port must return a non-null result, because it is dereferenced at once.
        InfoStreamResult result = port.getAllNews(context, positionId, channelBean, mRefId, isLoadMore, accessType);
        result.setChannel(channelBean);

        InfoStreamListVer infoStreamListVer = result.getInfoStreamListVer();
        if (infoStreamListVer != null) {
            long channelVer = infoStreamListVer.getChannelDataVersion();
            // A version of 0 means the response carried none, so nothing is requested. Any other
            // value that differs from the cached one, higher or lower, triggers a re-request.
            if (channelVer != 0 && channelVer != InfoStreamManager.getInstance().getChannelResponse().getVer()) {
                //有新的渠道数据，请求新渠道
                InfoStreamManager.getInstance().sendRequestChannel();
            }

            long configVer = infoStreamListVer.getConfigDataVersion();
            if (configVer != 0 && configVer != InfoStreamManager.getInstance().getConfigResponse().getVer().getConfigDataVersion()) {
                //有新的配置数据，请求新的配置
                InfoStreamManager.getInstance().sendRequestConfig();
            }
        }

        return result;
    }

    public List<MultiChannel> getChannel(Context context, String positionId) {
        return port.getChannel(context, positionId);
    }
}
