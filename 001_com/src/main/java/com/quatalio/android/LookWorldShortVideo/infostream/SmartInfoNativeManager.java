/*
 * Loads one batch of news items for a single position ID on a background worker and hands the
 * result to a listener on the main thread. load() takes the first multi-channel configured for the
 * position and its weighted list of child channels, then tries them in order until one returns a
 * non-empty list. Each child channel is fetched either through the CPU native loader or through
 * the HTTP API, and every attempt reports its duration, result code and news/ad counts to
 * statistics. The CPU loader is created in the constructor if possible and retried on every
 * load(). release() drops queued work and pending callbacks.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.IBaseNews;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamConfigResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListResponse;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InfoStreamListGetService;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InternetManager;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.DataProcessHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamResult;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流/原生 数据加载管理类
 * <p>
 * load 加载数据
 */
public class SmartInfoNativeManager {
    private static final String TAG = "SmartInfoNativeManager";
    /**
     * Every failure reported to the listener uses this same code: no channels configured, no
     * network, or no list from any child channel.
     */
    private static final int ERROR_CODE = 1;
    /**
     * Stays null unless the CPU app sid is non-empty and the CPU SDK is supported; while null,
     * getNewsFromCpu returns null for every CPU channel.
     */
    @Nullable
    private CpuNativeDataLoader mCpuNativeDataLoader;
    private Handler mHandler;
    /**
     * Incremented once per load() that gets as far as scheduling a worker; it is only used to name
     * that worker.
     */
    private int mPageIndex = 0;
    private String mPosId;
    /**
     * Shared by every load() call on this instance, so release() can clear all of its queued work
     * at once.
     */
    private WorkerPool mWorkerPool;
    private Context mCtx;

    /**
     * 请求load 回调
     */
    @Keep
    public interface NativeListener {

        /**
         * 请求信息流成功
         */
        void onLoaded(@NonNull List<IBaseNews> newsList, @Nullable String listAdPositionId);

        /**
         * 请求信息流失败
         */
        void onError(int errCode, String errMsg);
    }

    /**
     * posId is checked before any field is set; the handler is bound to the main looper so results
     * posted from the worker thread reach the listener on the main thread.
     */
    @Keep
    public SmartInfoNativeManager(Context ctx, String posId) {
        CommonUtils.checkNull(posId, "posId is null");
        this.mPosId = posId;
        this.mCtx = ctx;
        mWorkerPool = new WorkerPool(1);
        mHandler = new Handler(Looper.getMainLooper());
        initCpuNativeDataLoaderIfNeeded();
    }

    /**
     * Returns a new list on success and null on a null response, null data or a NetException; the
     * caller treats null as a failed channel and tries the next one.
     */
    @Nullable
    private List<IBaseNews> getNewsFromApi(ChannelBean channelBean) {
        long st = SystemClock.elapsedRealtime();
        // Falls back to 10 items per refresh when there is no config response or its data is null.
        int refreshNum = 10;
        List<IBaseNews> result = null;
        try {
            InfoStreamListResponse response;
            InfoStreamConfigResponse configResponse = InfoStreamManager.getInstance()
                    .getConfigResponse();
            if (configResponse != null && configResponse.getData() != null) {
                refreshNum = configResponse.getData().getRefreshNumber();
            }
            response = InternetManager.getInstance(mCtx)
                    .getInfoStreamListData(mPosId, channelBean.getId(), channelBean.getAccessCp(),
                            channelBean.getSdkChannelId(), channelBean.getPage(),
                            InfoStreamListGetService.getCurrentDayPage(mCtx, channelBean.getId()),
                            refreshNum, 0);
            // A null response, a response with null data and a NetException all make this method
            // return null, and load() then moves on to the next child channel. Other exceptions
            // are not caught here.
            if (response == null || response.getData() == null) {
                DebugLogUtil.d(TAG, "onError 请求Api信息流内容，返回错误 response=null");

            } else {
                // 广告卡片直接插入到返回的列表中
                List data = response.getData();
                // Ad cards are inserted before counting, so originSize includes them. Every
                // element, inserted ads too, must be an InfoStreamNewsBean or the implicit cast below
                // fails.
                DataProcessHelper.addAdCardItems(data, channelBean, null);
                int originSize = CommonUtils.getListSize(response.getData());
                int adSize = 0;
                if (!CommonUtils.isEmpty(response.getData())) {
                    for (int i = 0; i < response.getData().size(); i++) {
                        InfoStreamNewsBean newsBean = response.getData().get(i);
                        newsBean.setPositionId(channelBean.getPositionId());
                        newsBean.setJjChannelId(channelBean.getId());
                        newsBean.setCpChannelId(channelBean.getSdkChannelId());
                        newsBean.setCpKey(channelBean.getCpKey());
                        if (newsBean.isAd()) {
                            adSize++;
                        }
                    }
                }
                // Success is logged with code "1" and a "news,ads" count; for example 12 items
                // with 2 ads give "10,2".
                long duration = SystemClock.elapsedRealtime() - st;
                InfoStreamStatisticsPolicy.infosRequestSstatistics(mCtx,
                        "1.29.2", channelBean.getPositionId(),
                        channelBean.getId(), channelBean.getAccessCp(), channelBean.getCpKey(),
                        duration, "1",
                        (originSize - adSize) + "," + adSize);
                result = new ArrayList<>(data);
                NewsCardItem.print("SmartInfoNativeManager.getNewsFromApi final ", result);
                return result;
            }

        } catch (NetException e) {
            DebugLogUtil.d(TAG, "onError 请求Api信息流内容，返回错误");
            // A NetException with status code 0 is logged as "-1", any other status is logged as
            // its own number, for example 404 as "404".
            String errorCode = "-1";
            if (e.getStatusCode() != 0) {
                errorCode = String.valueOf(e.getStatusCode());
            }
            long duration = SystemClock.elapsedRealtime() - st;
            InfoStreamStatisticsPolicy.infosRequestSstatistics(mCtx,
                    "1.29.2", channelBean.getPositionId(),
                    channelBean.getId(),
                    channelBean.getAccessCp(), channelBean.getCpKey(), duration,
                    errorCode, "0,0");

        }
        // Reached only on the failure paths, where result is still null.
        return result;
    }


    /**
     * Returns null when there is no CPU loader, when the channel has no usable SDK channel ID, or
     * when the loader returns no list; otherwise it returns a list, which may be empty.
     */
    @Nullable
    private List<IBaseNews> getNewsFromCpu(ChannelBean channelBean) {

        List<IBaseNews> result = null;
        if (mCpuNativeDataLoader == null) {
            return result;
        }
        int cpuSdkChannelId = CommonUtils.parseInt(channelBean.getSdkChannelId(), -1);

        // parseInt falls back to -1, so a missing or non-numeric SDK channel ID ends here with
        // null, just like a literal "-1".
        if (cpuSdkChannelId == -1) {
            String err = "该位置：" + mPosId + ", 没有配置频道";
            DebugLogUtil.d(TAG, "onError " + err);
            return result;
        }
        long st = SystemClock.elapsedRealtime();
        // A channel counts as multi-ad only when it has both a list ad place ID and at least one
        // list ad position ID; in that case CPU ads are held back and placed by addAdCardItems
        // instead of staying in their original order.
        boolean isMultiAdChannel = (!TextUtils.isEmpty(channelBean.getListADPlaceId()) &&
                !CommonUtils.isEmpty(channelBean.getListADPositionIds()));
        // The loader returns its result directly, so this call blocks the worker thread until the
        // CPU data is ready.
        InfoStreamResult infoStreamResult = mCpuNativeDataLoader
                .load(mCtx, channelBean.getId(), cpuSdkChannelId,
                        channelBean.getCpKey(),
                        "", 3, channelBean.isOnlyVideo());
        List<NewsCardItem> newsList = infoStreamResult.getNewsList();
        if (newsList == null) {
            DebugLogUtil.d(TAG, "getNewsFromCpu onError CPU");
            long duration = SystemClock.elapsedRealtime() - st;
            InfoStreamStatisticsPolicy.infosRequestSstatistics(mCtx,
                    "1.29.2", channelBean.getPositionId(),
                    channelBean.getId(),
                    channelBean.getAccessCp(), channelBean.getCpKey(), duration,
                    infoStreamResult.getResult().getCode(), "0,0");

        } else {
            List<NewsCardItem> tempAdList = new ArrayList<>();
            result = new ArrayList<>();
            int originSize = CommonUtils.getListSize(newsList);
            int adSize = 0;
            if (!CommonUtils.isEmpty(newsList)) {
                for (int i = 0; i < newsList.size(); i++) {
                    // Every item the CPU loader returns must be a CpuNativeCardItem, or this cast
                    // throws.
                    CpuNativeCardItem item = (CpuNativeCardItem) newsList.get(i);
                    if (item.isAd()) {
                        adSize++;
                        if (isMultiAdChannel) {
                            tempAdList.add(item);
                        } else {
                            result.add(item);
                        }
                    } else {
                        result.add(item);
                    }
                }
                // Example: 8 items with 2 ads on a multi-ad channel put the 6 news items in result
                // first, then addAdCardItems receives the 2 held-back ads; statistics record
                // "6,2".
                if (isMultiAdChannel) {
                    DataProcessHelper.addAdCardItems((List) result, channelBean, tempAdList);
                }
            }
            long duration = SystemClock.elapsedRealtime() - st;
            InfoStreamStatisticsPolicy.infosRequestSstatistics(mCtx,
                    "1.29.2", channelBean.getPositionId(),
                    channelBean.getId(), channelBean.getAccessCp(), channelBean.getCpKey(),
                    duration, infoStreamResult.getResult().getCode(),
                    (originSize - adSize) + "," + adSize);
        }
        return result;
    }

    /**
     * Does nothing once a loader exists, so calling it from both the constructor and every load()
     * creates at most one loader.
     */
    private void initCpuNativeDataLoaderIfNeeded() {
        if (mCpuNativeDataLoader == null) {
            CpuManager cpuManager = CpuManager.getInstance();
            String bdCpuAppSid = cpuManager.getBdCpuAppSid();
            DebugLogUtil.d(TAG, "initCpuNativeDataLoader bdCpuAppSid:" + bdCpuAppSid);
            if (!TextUtils.isEmpty(bdCpuAppSid) && cpuManager.isSupportCpuSdk()) {
                mCpuNativeDataLoader = new CpuNativeDataLoader(mCtx, mPosId, bdCpuAppSid, true);
            }
        }
    }

    // 失败回调转主线程
    private void postMessageError(@NonNull NativeListener l, int errCode, String errMsg) {
        // Posting to the main-looper handler runs the listener on the main thread; callbacks still
        // queued when release() runs are removed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(errCode, errMsg);
            }
        });
    }

    // 成功回调转主线程
    private void postMessageLoaded(@NonNull NativeListener l, @NonNull List<IBaseNews> list,
                                   @Nullable String listAdPositionId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onLoaded(list, listAdPositionId);
            }
        });
    }

    /**
     * 以posId为单位请求新闻列表，依次尝试子频道直到拿到数据
     */
    @Keep
    public void load(@NonNull NativeListener l) {
        CommonUtils.checkNull(l, "NativeListener is null");
        initCpuNativeDataLoaderIfNeeded();

        List<MultiChannel> multiChannels = InfoStreamManager
                .getInstance().getChannelResponse().getChannelsByPosId(mPosId);
        // These configuration errors are reported straight away on the caller's thread, while
        // errors found on the worker are posted to the main thread.
        if (CommonUtils.isEmpty(multiChannels)) {
            String err = "该位置：" + mPosId + ", 没有配置频道";
            l.onError(ERROR_CODE, err);
            DebugLogUtil.d(TAG, "onError 该位置：+ " + mPosId + ", 没有配置频道");
            return;
        }
        final MultiChannel multiChannel;
        // Only the first multi-channel for the position is used; any others are ignored.
        multiChannel = multiChannels.get(0);

        // The order of this list sets the order in which the worker tries the child channels.
        final List<ChannelBean> childChannels = multiChannel.getNextDataSourceByWeight();
        if (CommonUtils.isEmpty(childChannels)) {
            String err = "该位置：" + mPosId + ", 没有配置频道";
            l.onError(ERROR_CODE, err);
            DebugLogUtil.d(TAG, "onError 该位置：+ " + mPosId + ", 没有配置频道");
            return;
        }
        this.mPageIndex++;
        mWorkerPool.execute(new Worker("get_news_" + mPageIndex) {
            @Override
            protected void runTask() {
                List<IBaseNews> realNewsList = null;
                for (int i = 0; i < childChannels.size(); i++) {
                    ChannelBean channelBean = childChannels.get(i);
                    // Network is checked before each child channel, so losing it mid-loop reports
                    // "no network" even if an earlier channel already returned an empty list.
                    if (!NetWorkUtils.isNetworkAvailable(mCtx)) {
                        postMessageError(l, ERROR_CODE, "无网络");
                        DebugLogUtil.d(TAG, "onError 无网络");
                        InfoStreamStatisticsPolicy
                                .infosRequestSstatistics(mCtx,
                                        "1.29.2",
                                        channelBean.getPositionId(),
                                        channelBean.getId(),
                                        channelBean.getAccessCp(),
                                        channelBean.getCpKey(),
                                        0, "-2",
                                        "0,0");
                        return;

                    }
                    List<IBaseNews> list = null;
                    if (channelBean.isBdCpuNativeChannel()) {
                        list = getNewsFromCpu(channelBean);
                    } else {
                        list = getNewsFromApi(channelBean);
                    }
                    // 频道维度刷新数量维护
                    multiChannel.recordChildChannelCount(mCtx, channelBean);
                    // A non-null empty list is kept as a fallback while the loop goes on; for
                    // example, if channel A returns [] and channel B returns null, the listener
                    // gets [].
                    if (list != null) {
                        realNewsList = list;
                        if (list.size() > 0) {
                            break;
                        }
                    }

                }
                // Null here means every child channel returned null, because any non-null list,
                // even an empty one, is kept.
                if (realNewsList != null) {
                    postMessageLoaded(l, realNewsList,
                            multiChannel.getListADPlaceId());
                } else {
                    postMessageError(l, ERROR_CODE, "List<IBaseNews> is null");
                    DebugLogUtil.d(TAG, "onError List<IBaseNews> is null");
                }
            }
        });
    }

    /**
     * Clears queued workers, interrupts the pool and removes pending main-thread callbacks, so
     * listener calls that are still waiting in the queue are dropped.
     */
    public void release() {
        mWorkerPool.removeAll();
        mWorkerPool.interrupt();
        mHandler.removeCallbacksAndMessages(null);
    }
}
