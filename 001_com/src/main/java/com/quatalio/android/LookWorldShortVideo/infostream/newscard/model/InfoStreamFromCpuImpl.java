/*
 * Loads a channel's news through an injected CpuNativeDataLoader rather than the network API, and
 * reads the position's channel list from the shared InfoStreamManager. getAllNews returns the
 * loader's result, or a CpuError result when no loader was given. getChannel polls once a second,
 * for up to ten seconds, until the channel response has a nonzero version, blocking its thread
 * meanwhile.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.model;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamChannelResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamResult;

import java.util.ArrayList;
import java.util.List;

public class InfoStreamFromCpuImpl implements InfoStreamPort {

    private static final String TAG = "InfoStreamFromCpuImpl";

    /**
     * May be null; getAllNews then skips loading and returns CpuError.
     */
    private CpuNativeDataLoader mLoader;

    public InfoStreamFromCpuImpl(CpuNativeDataLoader cpuNativeDataLoader){
        mLoader = cpuNativeDataLoader;
    }

    private InfoStreamChannelResponse getChannelResponse() {
        return InfoStreamManager.getInstance().getChannelResponse();
    }


    @Override
    public InfoStreamResult getAllNews(Context context, String posId, ChannelBean channelBean,
                                       String requestUrl, int initLoad, int requestTag) {
        InfoStreamResult result = new InfoStreamResult(Result.CpuError, null);
        DebugLogUtil.d(TAG, "getAllNews sdkChannelId:" + channelBean.getSdkChannelId());
        if (mLoader != null) {
            // The SDK channel id string goes through CommonUtils.parseInt, with the recommend
            // channel's value given as the default; the loader's result replaces the CpuError
            // default.
            result = mLoader.load(context, channelBean.getId(),
                    CommonUtils.parseInt(channelBean.getSdkChannelId(), CpuChannel.CHANNEL_RECOMMEND.getValue()),
                    channelBean.getCpKey(), channelBean.getHotWord(), requestTag, channelBean.isOnlyVideo());
        }

        return result;
    }

    @Override
    public List<MultiChannel> getChannel(Context context, String posId) {
        List<MultiChannel> multiChannelList = new ArrayList<>();
        int waitSecond = 0; // wait up to 10 seconds.
        // At most ten one-second polls; a response that is ready only after the tenth sleep still
        // yields an empty list.
        while (getChannelResponse().getVer() == 0) {
            DebugLogUtil.d(TAG, "getChannel waitSecond : " + waitSecond);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                DebugLogUtil.e(TAG, e.getMessage());
            }
            waitSecond++;
            if (waitSecond >= 10) {
                break;
            }
        }
        if (waitSecond < 10) {
            List<MultiChannel> InfoStreamChannelList = getChannelResponse().getChannelsByPosId(posId);
            CommonUtils.addAll(multiChannelList, InfoStreamChannelList);
        }

        return multiChannelList;
    }
}
