/*
 * Fetches a channel's news list from the network API and wraps it in an InfoStreamResult, and
 * reads the position's channel list from the shared InfoStreamManager. getAllNews starts from an
 * Exception result. It lets getNewsFromSer make the request, which retries once on HTTP 502 and
 * logs a stats event for each attempt. It then filters the returned items and sets Success or
 * No_Data. getChannel polls the manager's channel response once a second, for up to ten seconds,
 * until its version is nonzero, and blocks its thread while it waits.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.model;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamChannelResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamConfigResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListVer;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InfoStreamListGetService;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InternetManager;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.DataCheckHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamResult;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.DataMap;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.StatsAgent;

import java.util.ArrayList;
import java.util.List;

public class InfoStreamFromAPIImpl implements InfoStreamPort {

    private static final String TAG = "InfoStreamFromAPIImpl";

    /**
     * Both getters read the InfoStreamManager singleton on every call, so they reflect whatever it
     * holds at that moment.
     */
    private InfoStreamChannelResponse getChannelResponse() {
        return InfoStreamManager.getInstance().getChannelResponse();
    }

    private InfoStreamConfigResponse getConfigResponse() {
        return InfoStreamManager.getInstance().getConfigResponse();
    }

    /**
     * retryNum is how many more tries are allowed, and retryCount is how many retries have already
     * been made; the stats report it. On a NetException with status 502 and retryNum above zero,
     * it recurses with retryNum-1 and retryCount+1. Otherwise it stores an HTTP error in
     * infoStreamResult and returns null. For example, getAllNews passes retryNum 1, so two 502
     * responses in a row give two requests, failure events with retryCount 0 and 1, and a
     * ResultHttpError holding 502.
     */
    private InfoStreamListResponse getNewsFromSer(int retryNum, Context context, String posId, ChannelBean channelBean,
                                                  String requestUrl, InfoStreamResult infoStreamResult, int retryCount, int requestTag) {
        InfoStreamListResponse infoStreamListData = null;

        try {
            // The page size comes from the config response's refresh number, and the current day's
            // page count is looked up per channel id.
            infoStreamListData = InternetManager.getInstance(context).getInfoStreamListData(
                    posId, channelBean.getId(), channelBean.getAccessCp(),
                    channelBean.getSdkChannelId(), channelBean.getPage(),
                    InfoStreamListGetService.getCurrentDayPage(context, channelBean.getId()),
                    getConfigResponse().getData().getRefreshNumber(),
                    requestTag);

            DebugLogUtil.d(TAG, "getNewsFromSer infoStreamListData:" + infoStreamListData);
            DebugLogUtil.d(TAG, "getNewsFromSer OK retryNum:" + retryNum);
            SmartInfoStream.getInstance().showDebugToast("list.do 请求成功！ 重试:" + retryNum);
            // retCount stays 0 when the response is null, so a null body is still logged with
            // reqStatus success and no items.
            int retCount = 0;
            if (infoStreamListData != null) {
                retCount = CommonUtils.getListSize(infoStreamListData.getData());
            }

            StatsAgent.onEvent(
                    context,
                    "smart_info_request_1",
                    DataMap.get()
                            .append("sv", "1.29.2")
                            .append("pid", posId)
                            .append("cid", channelBean.getId())
                            .append("cpKey", channelBean.getCpKey())
                            .append("reqStatus", "success")
                            .append("retCount", retCount)
                            .append("retryCount", retryCount));

        } catch (NetException ex) {
            DebugLogUtil.d(TAG, "getNewsFromSer NetException:" + ex.toString());
            DebugLogUtil.d(TAG, "getNewsFromSer NetException retryNum:" + retryNum);
            int retCount = 0;

            // The status string joins the exception type and HTTP code, for example
            // failure_<type>_502; retCount is always 0 on this path.
            StatsAgent.onEvent(
                    context,
                    "smart_info_request_1",
                    DataMap.get()
                            .append("sv", "1.29.2")
                            .append("pid", posId)
                            .append("cid", channelBean.getId())
                            .append("cpKey", channelBean.getCpKey())
                            .append("reqStatus", "failure_" + ex.getExceptType() + "_" + ex.getStatusCode())
                            .append("retCount", retCount)
                            .append("retryCount", retryCount));

            // 502 时重试
            if (ex.getStatusCode() == 502) {
                SmartInfoStream.getInstance().showDebugToast("list.do 502 重试:" + retryNum);
                if (retryNum > 0) {
                    return getNewsFromSer(retryNum - 1, context, posId, channelBean, requestUrl, infoStreamResult, retryCount + 1, requestTag);
                }
            }

            // Reached on any non-502 error and when retries run out; getAllNews then returns this
            // HTTP error instead of its default Exception result.
            infoStreamResult.setResult(new Result.ResultHttpError(Result.CodeHttpError, ex.getStatusCode()));
        }
        // Null after any NetException; after a request that did not throw, it is the server's
        // response, which may itself be null.
        return infoStreamListData;
    }


    @Override
    public InfoStreamResult getAllNews(Context context, String posId, ChannelBean channelBean,
                                       String requestUrl, int pageNumber, int requestTag) {
        // The result stays at Exception when the request returns null without throwing, or when
        // reading the response hits a NullPointerException.
        InfoStreamResult result = new InfoStreamResult(Result.Exception, null);

        InfoStreamListResponse infoStreamResponse = getNewsFromSer(
                1, context, posId, channelBean, requestUrl, result, 0, pageNumber);

        if (infoStreamResponse != null) {
            try {
                List newsList = infoStreamResponse.getData();
                InfoStreamListVer infoStreamListVer = infoStreamResponse.getVer();

                // Filtering works on a copy rather than the response's own list; a null data list
                // throws here and is caught below.
                List filterNewsList = new ArrayList<>(newsList);

                DataCheckHelper.checkNewsCardInfoData(filterNewsList, channelBean, requestTag);

                result.setNewsList(filterNewsList);
                result.setInfoStreamListVer(infoStreamListVer);
                // A null ver throws here after the list and ver are already set on the result, so
                // the code stays Exception.
                DebugLogUtil.d(TAG, "infoStreamListVer:" + infoStreamListVer.getChannelDataVersion() + " config:" + infoStreamListVer.getConfigDataVersion());
                if (CommonUtils.isEmpty(filterNewsList)) {
                    result.setResult(Result.No_Data);
                } else {
                    result.setResult(Result.Success);
                }
            } catch (NullPointerException ex) {
                DebugLogUtil.e(TAG, "getAllNews NullPointerException", ex);
            }
        }

        return result;
    }

    @Override
    public List<MultiChannel> getChannel(Context context, String posId) {
        List<MultiChannel> multiChannelList = new ArrayList<>();
        int waitSecond = 0; // wait up to 10 seconds.
        // A version of 0 means the channel response is not ready yet; each pass sleeps one second
        // and counts, and the loop gives up after the tenth sleep.
        while (getChannelResponse().getVer() == 0) {
            DebugLogUtil.d(TAG, "getChannel waitSecond : " + waitSecond);
            try {
                // An interrupted sleep is logged and still counted as a second.
                Thread.sleep(1000);
            } catch (Exception e) {
                DebugLogUtil.e(TAG, e.getMessage());
            }
            waitSecond++;
            if (waitSecond >= 10) {
                break;
            }
        }
        // waitSecond reaches 10 only on timeout, which returns an empty list. A response that
        // becomes ready during the tenth sleep is ignored too. If the response is ready at the
        // first check, waitSecond is 0 and the channels are copied at once.
        if (waitSecond < 10) {
            List<MultiChannel> InfoStreamChannelList = getChannelResponse().getChannelsByPosId(posId);
            CommonUtils.addAll(multiChannelList, InfoStreamChannelList);
        }

        return multiChannelList;
    }
}
