/*
 * Builds the card list for one feed channel and keeps a per-channel cache plus a count of how many
 * cached cards have been handed out. Instances come from a map keyed by the channel, so every
 * caller for the same channel shares one cache and one counter. Top refresh fetches fresh data
 * through requestInfoCardData, resets the counter and rebuilds the cache head through
 * handleResult. Bottom load appends to the cache tail and reads the next slice from the counter
 * onward, and the cache readers serve slices without a network call. Hot-word channels skip the
 * cache and return the list held by the CPU data loader, which setCpuNativeDataLoader must supply.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.quatalio.android.LookWorldShortVideo.infostream.AdSdKWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.ISmartInfoAggregation;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.aggregation.AggregationManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.BdHotWord;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.BdHotWordManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.ScreenStateUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItemAd;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsEntry;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsItemTopic;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.InfoStreamCache;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.InfoStreamFromAPIImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.InfoStreamFromCpuImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.Result;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.DataMap;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.StatsAgent;
import com.quatalio.android.LookWorldShortVideo.infostream.tt.DPHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DataProcessHelper {
    /**
     * One helper per MultiChannel. Lookups depend on MultiChannel's equals and hashCode, and the
     * map is only touched inside the synchronized getInstance.
     */
    private static HashMap<MultiChannel, DataProcessHelper> sInstances = new HashMap<MultiChannel, DataProcessHelper>();
    private static final String LOG_TAG = "DataProcessHelper";

    private static final String REFRESH_TYPE_TOP_REFRESH = "top_refresh";
    private static final String REFRESH_TYPE_BOTTOM_LOAD = "bottom_load";

    /**
     * Overwritten by each getRequestID call. Callers keep their own local copy of the value.
     */
    private String mRequestID;

    /**
     * Stays null until setCpuNativeDataLoader runs. Every hot-word branch checks for null and
     * reports a stats event instead of returning data.
     */
    private CpuNativeDataLoader mCpuNativeDataLoader;

    private String mPositionId;

    /**
     * Number of cached cards already given to the UI, used as the start index of the next cache
     * slice. Top refresh resets it to 0; bottom load and cache reads move it forward.
     */
    private int mDisplayInfoCount = 0;

    private InfoStreamCache mInfoStreamCache;

    private DataSourcePortContext mDataSourceApi;

    /**
     * Built only in setCpuNativeDataLoader. requestInfoCardData dereferences it for any source
     * where isBdCpuNativeChannel is true, so the loader must be set before such a source is
     * requested.
     */
    private DataSourcePortContext mDataSourceCpu;

    private JjApiMixedHelper mJjApiMixedHelper;

    private final MultiChannel mChannelBean;

    private final boolean mIsHotWordChannel;

    private final Context mContext;

    /**
     * Per-channel log tag, LOG_TAG plus "_" plus the channel name, so logs from different
     * channels' instances can be told apart.
     */
    private final String TAG ;

    /**
     * Both null checks throw before any field is set. Only the application context is kept, so the
     * cached instance does not hold on to an Activity. The API data source is always built here,
     * while the CPU source waits for setCpuNativeDataLoader.
     */
    private DataProcessHelper(Context mContext, String positionId, MultiChannel infoStreamChannelBean) {
        if (positionId == null) {
            throw new IllegalArgumentException("DataProcessHelper positionId is null ");
        }
        if (infoStreamChannelBean == null) {
            throw new IllegalArgumentException("DataProcessHelper InfoStreamChannelBean is null ");
        }
        TAG = LOG_TAG + "_" + infoStreamChannelBean.getName();
        this.mContext = mContext.getApplicationContext();
        this.mChannelBean = infoStreamChannelBean;
        this.mPositionId = positionId;
        mIsHotWordChannel = infoStreamChannelBean.isHotWordChannel();
        DebugLogUtil.d(TAG,"DataProcessHelper "+infoStreamChannelBean);
        DebugLogUtil.d(TAG,"DataProcessHelper mIsHotWordChannel:"+mIsHotWordChannel);
        mInfoStreamCache = new InfoStreamCache(infoStreamChannelBean);
        InfoStreamFromAPIImpl infoStreamSourceImpl = new InfoStreamFromAPIImpl();
        mDataSourceApi = new DataSourcePortContext(infoStreamSourceImpl);
        mJjApiMixedHelper = new JjApiMixedHelper(mChannelBean,mDataSourceApi);

    }

    /**
     * Inserts ad cards into resultList at the channel's configured ad positions. It does nothing
     * unless the ad SDK is enabled, the channel and list are non-empty, SDK loading is allowed and
     * positions exist.
     */
    public static void addAdCardItems(List<NewsCardItem> resultList, ChannelBean channelBean, @Nullable List<NewsCardItem> adNewsItemList) {
        boolean sdkEnableAd = AdSdKWrapper.getInstance().ADSDKEnable();
        DebugLogUtil.d(LOG_TAG, String.format("addAdCardItems ADSDKEnable:%s, channel:%s", sdkEnableAd, channelBean));
        if (sdkEnableAd && channelBean != null) {
            if (resultList != null && !resultList.isEmpty()) {
                if (SmartInfoStream.canLoadAdFromSDK()) {
                    List<Integer> adPosList = channelBean.getListADPositionIds();
                    DebugLogUtil.d(LOG_TAG, String.format("addAdCardItems 位置:%s, 资讯个数：%d", adPosList, resultList.size()));
                    if (!CommonUtils.isEmpty(adPosList)) {
                        // Size is taken before any insertion, so positions are filtered against
                        // the original length. For example, with 10 items and positions [2,5,12],
                        // position 12 is dropped and [2,5] remain.
                        int size = resultList.size();
                        List<Integer> tempList = new ArrayList<Integer>();
                        for (int i = 0; i < adPosList.size(); i++) {
                            int pos = adPosList.get(i);
                            if (pos <= size) {
                                tempList.add(pos);
                            }
                        }
                        List<NewsCardItem> tempAdList = new ArrayList<NewsCardItem>();
                        CommonUtils.addAll(tempAdList, adNewsItemList);
                        DebugLogUtil.d(LOG_TAG, "addAdCardItems posIds:" + tempList + ", ads:" + tempAdList);

                        //占位符
                        String placeId = channelBean.getListADPlaceId();
                        // When a place id is configured, each position that has no real ad gets an
                        // empty NewsCardItemAd placeholder. The placeholders go to the front of
                        // the queue, so real ads are used for the later positions. Its id is the
                        // current millis with the loop index appended, which keeps ids distinct
                        // within one call.
                        if (!TextUtils.isEmpty(placeId)) {
                            int diff = tempList.size() - tempAdList.size();
                            if (diff > 0) {
                                for (int i = 0; i < diff; i++) {
                                    NewsCardItemAd adPlaceId = new NewsCardItemAd();
                                    adPlaceId.setId(String.valueOf(System.currentTimeMillis()) + i);
                                    tempAdList.add(0, adPlaceId);
                                }

                            }
                        }

                        // addIndex moves each later target right by the number of ads already
                        // inserted. With positions [2,5] and two ads, the first goes to index 2
                        // and the second to 5+1=6, which keeps each one at its intended place
                        // among the original items.
                        int addIndex = 0;
                        for (int i = 0; i < tempList.size(); i++) {
                            int pos = tempList.get(i);
                            if (!CommonUtils.isEmpty(tempAdList)) {
                                resultList.add(pos + addIndex, tempAdList.remove(0));
                                addIndex++;
                            }
                        }
                        // Ads left over after every filtered position is filled are appended at
                        // the end of the list instead of being dropped.
                        CommonUtils.addAll(resultList, tempAdList);
                        tempAdList.clear();
                        tempList.clear();
                    }
                }
            }

        }
    }

    /**
     * Inserts entry cards every getEntryIndexInterval items when the DP SDK is supported and the
     * channel allows entries. On first load the first entry goes at getEntryFirstIndex. Otherwise
     * the gap continues from the previous page: the interval minus the number of items after the
     * last entry, floored at 0.
     */
    private static void addEntryCardItems(List<NewsCardItem> resultList, ChannelBean channelBean, @Nullable NewsEntry lastNewsEntry, boolean isFirstLoad) {
        if (DPHolder.getInstance().isSupportDpSdk() && channelBean.supportEntry()) {
            int midIndex = 0;
            if (isFirstLoad) {
                midIndex = channelBean.getEntryFirstIndex();
            } else {
                if (lastNewsEntry != null) {
                    midIndex = Math.max(channelBean.getEntryIndexInterval() - lastNewsEntry.getNumberBehind(), 0);
                }
            }

            DebugLogUtil.d(LOG_TAG, "addEntryCardItems index：" + midIndex + ", fromTop:" + isFirstLoad);
            // After an insert, the extra i++ steps past the new card, so each gap holds interval
            // original items. With 10 items, start 2 and interval 4, entries land at 2 and 7, and
            // the loop stops at 12 once the list has 12 items.
            for (int i = midIndex; i < resultList.size(); i += channelBean.getEntryIndexInterval()) {
                // Skips negative indices, which can only come from a negative configured first
                // index.
                if (i >= 0) {
                    DebugLogUtil.d(LOG_TAG, "addEntryCardItems 入口插入位置 index：" + i + ", fromTop:" + isFirstLoad);
                    NewsEntry newsEntry = new NewsEntry();
                    newsEntry.setAccessCp(channelBean.getAccessCp());
                    newsEntry.setCpKey(channelBean.getCpKey());
                    newsEntry.setSupportRefreshView(false);
                    resultList.add(i, newsEntry);
                    // skip over the entry just inserted
                    i++;
                }
            }
        }
    }

    /**
     * Creates the helper for a channel on first request. Later calls return the same instance, and
     * their positionId is ignored.
     */
    public static synchronized DataProcessHelper getInstance(Context context, @NonNull String positionId, @NonNull MultiChannel multiChannel) {
        DataProcessHelper instance = sInstances.get(multiChannel);
        if (instance == null) {
            instance = new DataProcessHelper(context, positionId, multiChannel);
            sInstances.put(multiChannel, instance);
        }
        return instance;
    }

    /**
     * Maps a refresh-type string to the statistics constant for that trigger. Null, empty or
     * unrecognised strings give 0.
     */
    private int getRefreshType(String type){
        if(TextUtils.isEmpty(type)){
            return 0;
        }
        switch (type) {
            case "enter_refresh":
                return InfoStreamStatisticsPolicy.VALUE_REFRESH_AUTO;
            case "click_btn_refresh":
                return InfoStreamStatisticsPolicy.VALUE_REFRESH_CLICK_TOP;
            case "click_refresh":
                return InfoStreamStatisticsPolicy.VALUE_REFRESH_CLICK_TIP;
            case REFRESH_TYPE_TOP_REFRESH:
                return InfoStreamStatisticsPolicy.VALUE_REFRESH_TOP;
            case "bottom_pull":
                return InfoStreamStatisticsPolicy.VALUE_REFRESH_BOTTOM;
            case "channel_refresh":
                return InfoStreamStatisticsPolicy.VALUE_REFRESH_SWITCH_CHANNEL;
            case "back_refresh":
                return InfoStreamStatisticsPolicy.VALUE_REFRESH_CLICK_BACK;
            default:
                break;
        }

        return 0;
    }

    /**
     * Generates a fresh random UUID with the dashes removed on every call and stores it in
     * mRequestID.
     */
    private String getRequestID() {
        mRequestID = UUID.randomUUID().toString().replaceAll("-", "");
        return mRequestID;
    }

    /**
     * Post-processes a top-refresh result. On failure the result is returned unchanged. For
     * hot-word channels the loader's list replaces the news list. Otherwise the new data becomes
     * the head of the cache, the counter restarts at 0, and the returned list is the cache slice
     * [0, count).
     */
    private InfoStreamResult handleResult(boolean isAllReq, InfoStreamResult infoStreamResult, boolean supportCache) {
        DebugLogUtil.d(TAG, "handleResult clearCache:" + isAllReq + ", supportCache:" + supportCache + ", infoStreamResult:" + infoStreamResult);
        if (infoStreamResult.getResult() == Result.Success) {
            if(mIsHotWordChannel){
                if(mCpuNativeDataLoader!=null){
                    List<NewsCardItem> hotWordList = mCpuNativeDataLoader.getHotWordList();
                    if(!CommonUtils.isEmpty(hotWordList)){
                        mDisplayInfoCount = hotWordList.size();
                        infoStreamResult.setResult(Result.Success);
                        infoStreamResult.setNewsList(hotWordList);
                    }
                }else{
                    String appSid = CpuManager.getInstance().getBdCpuAppSid();
                    String channelName = mChannelBean.getName();
                    StatsAgent.onEvent(mContext, "smart_info_exc_cpudataloader", DataMap.get()
                            .append("scene","handleResult")
                            .append("appSid",appSid)
                            .append("chName",channelName)
                    );
                }
                return infoStreamResult;
            }
            // clearCache drops cached entries according to the new data, and resetCount makes the
            // new data count from position 0. After these steps start is 0 and the counter equals
            // the new batch size, for example 8.
            List<NewsCardItem> tempData = infoStreamResult.getNewsList();
            clearCache(tempData);
            resetCount();
            mInfoStreamCache.addCacheInfo(infoStreamResult.getChannel(), tempData, mIsHotWordChannel ? InfoStreamCache.TYPE_ADD_FOOTER : InfoStreamCache.TYPE_ADD_HEADER, supportCache);
            DebugLogUtil.d(TAG, "handleResult tempData.size():" + tempData.size() + " mDisplayInfoCount:" + mDisplayInfoCount);
            int start = mDisplayInfoCount;
            mDisplayInfoCount += tempData.size();

            // Reading the whole cache, removing pinned-label items and taking the slice happen
            // under the cache lock, so another thread's cache writes cannot change the list
            // between these steps.
            synchronized (mInfoStreamCache.getLock()) {
                List<NewsCardItem> listCacheAllInfo = mInfoStreamCache.getCacheAllInfo(supportCache);
                if(mIsHotWordChannel){
                    removeInvalidHotWord(listCacheAllInfo);
                }

                if (listCacheAllInfo != null) {
                    // handleTopOfLabel removes pinned items and lowers mDisplayInfoCount once per
                    // removal. With 8 new items and one pinned, the slice read below becomes [0,
                    // 7).
                    List<NewsCardItem> listNewsCardItem = handleTopOfLabel(listCacheAllInfo, true);
                    mInfoStreamCache.addCacheInfo(infoStreamResult.getChannel(), listNewsCardItem, InfoStreamCache.TYPE_ADD_HEADER, supportCache);
                    List<NewsCardItem> cacheInfo = mInfoStreamCache.getCacheInfo(start, mDisplayInfoCount, supportCache);
                    DebugLogUtil.d(TAG, "handleResult cacheInfo.size():" + CommonUtils.getListSize(cacheInfo));
                    infoStreamResult.setNewsList(cacheInfo);
                }
            }

        }
        return infoStreamResult;
    }

    /**
     * Iterates the given list and removes, in place, every InfoStreamNewsBean whose label equals
     * the quoted literal, decrementing mDisplayInfoCount for each. The returned list is created
     * empty and this loop never adds to it.
     */
    private List<NewsCardItem> handleTopOfLabel(List<NewsCardItem> listNewsCardItem, boolean isFirst) {
        List<NewsCardItem> listResult = new ArrayList<>();
        if (listNewsCardItem != null && !listNewsCardItem.isEmpty()) {
            Iterator<NewsCardItem> it = listNewsCardItem.iterator();
            while (it.hasNext()) {
                NewsCardItem newsCardItem = it.next();
                if (newsCardItem instanceof InfoStreamNewsBean) {
                    if ("置顶".equals(((InfoStreamNewsBean) newsCardItem).getLabel())) {
                        it.remove();
                        mDisplayInfoCount--;
                    }

                }
            }
        }
        return listResult;
    }

    /**
     * Reports one request to statistics: elapsed time, channel id, and either a status with a
     * "news,ads" count pair or the error code.
     */
    public static void infosRequestSstatistics(Context context, String positionID, InfoStreamResult infoStreamResult, ChannelBean mInfoStreamChannelBean, long startTime) {
        // startTime must come from SystemClock.elapsedRealtime(), not wall-clock time.
        long times = SystemClock.elapsedRealtime() - startTime;
        String jjChannel = "";
        if(infoStreamResult.getChannel()!=null){
            jjChannel = infoStreamResult.getChannel().getId();
        }
        if (Result.Success == infoStreamResult.getResult()) {
            // Counts items whose isAd is true. With 12 items of which 2 are ads, the message is
            // "10,2".
            int adCount = 0;
            for (int i = 0; i < infoStreamResult.getNewsList().size(); i++) {
                if (((InfoStreamNewsBean) infoStreamResult.getNewsList().get(i)).isAd()) {
                    adCount++;
                }
            }
            String message = (infoStreamResult.getNewsList().size() - adCount) + "," + adCount;
            List<NewsCardItem> newsList = infoStreamResult.getNewsList();
            String status = (newsList == null || newsList.isEmpty()) ? "-3" : "1";
            InfoStreamStatisticsPolicy.infosRequestSstatistics(context,"1.29.2", positionID, jjChannel, mInfoStreamChannelBean.getAccessCp(),mInfoStreamChannelBean.getCpKey(), times, status, message);

        } else {
            // HTTP failures report the numeric HTTP status. Any other failure reports the Result's
            // own code, and the count pair is fixed at "0,0".
            String status = infoStreamResult.getResult() instanceof Result.ResultHttpError?
                    (((Result.ResultHttpError) infoStreamResult.getResult()).getHttpErrCode()+"") : infoStreamResult.getResult().getCode();
            InfoStreamStatisticsPolicy.infosRequestSstatistics(context,"1.29.2", positionID, jjChannel,mInfoStreamChannelBean.getAccessCp(), mInfoStreamChannelBean.getCpKey(), times, status, "0,0");
        }
    }



    /**
     * Removes duplicate CpuNativeCardItem hot-word cards. Only items with a non-empty hot word
     * whose timestamp is within 20 minutes of now are kept. Everything else, including cards of
     * other types, is left out of the new list.
     */
    private  List<NewsCardItem> removeInvalidHotWord(List<NewsCardItem> listCacheAllInfo) {
        if(!CommonUtils.isEmpty(listCacheAllInfo)){
            HashMap<String,NewsCardItem> hashMap = new HashMap<>();
            long curTimess = System.currentTimeMillis();
            for(int i = listCacheAllInfo.size() - 1;i>=0;i--){
                NewsCardItem newsCardItem = listCacheAllInfo.get(i);
                if(newsCardItem instanceof CpuNativeCardItem){
                    CpuNativeCardItem cpuNativeCardItem = (CpuNativeCardItem) newsCardItem;
                    if(Math.abs(curTimess- cpuNativeCardItem.getTimeStamp())<20*60*1000l) {
                        if(!TextUtils.isEmpty(cpuNativeCardItem.getHotWord())){
                            CpuNativeCardItem currentCpuNativeCardItem = (CpuNativeCardItem) hashMap.get(cpuNativeCardItem.getHotWord());
                            if(currentCpuNativeCardItem!=null){
                                // For two cards sharing a hot word, a freshly loaded card replaces
                                // a cached one. Otherwise the higher score wins, and on equal
                                // scores the card seen first is kept. The scan runs from the end
                                // of the list, so that card is the one later in the list.
                                if((currentCpuNativeCardItem.isFromCache() && !cpuNativeCardItem.isFromCache()) || cpuNativeCardItem.getScore()>currentCpuNativeCardItem.getScore()){
                                    hashMap.put(cpuNativeCardItem.getHotWord(),cpuNativeCardItem);
                                }
                            }else{
                                hashMap.put(cpuNativeCardItem.getHotWord(),cpuNativeCardItem);
                            }

                        }
                    }
                }
            }
            // The result is a new list built from the map and ordered by descending score. The
            // caller's list object is not modified.
            listCacheAllInfo = new ArrayList<>(hashMap.values());
            Collections.sort(listCacheAllInfo, new Comparator<NewsCardItem>() {
                @Override
                public int compare(NewsCardItem o1, NewsCardItem o2) {
                    if(o1 instanceof CpuNativeCardItem && o2 instanceof CpuNativeCardItem){
                        CpuNativeCardItem cpu1 = (CpuNativeCardItem) o1;
                        CpuNativeCardItem cpu2 = (CpuNativeCardItem) o2;
                        return cpu1.getScore()>=cpu2.getScore()?-1:1;
                    }
                    return 0;
                }
            });
        }

        return listCacheAllInfo;
    }

    /**
     * Runs the network fetch for one refresh, waits for it and for any topic data, then builds the
     * final card list. A screen-off state or an empty source list returns Exception immediately
     * with no request and no statistics.
     */
    @WorkerThread
    private InfoStreamResult requestInfoCardData(boolean isClear, String type, boolean isFirstLoad,
                                                 String requestId, NewsEntry lastNewsEntry, boolean isInsertSpecial) {
        DebugLogUtil.d(TAG,"requestInfoCardData type:"+type+", isFromTop:"+isFirstLoad+", addTopic:"+isInsertSpecial);
        if (!ScreenStateUtils.isScreenOn(mContext)) {
            return new InfoStreamResult(Result.Exception, null);
        }
        long now = SystemClock.elapsedRealtime();
        InfoStreamResult infoStreamResult = new InfoStreamResult(Result.Exception, null);
        MultiChannel showChannel = mChannelBean;
        // The sources are tried in the order returned here. The first one is recorded as the
        // result channel so statistics name a channel even if every source fails.
        List<ChannelBean> dataSourceList = showChannel.getNextDataSourceByWeight();
        if (CommonUtils.isEmpty(dataSourceList)) {
            return infoStreamResult;
        }
        mJjApiMixedHelper.reqMoreIfNeed(mContext);
        infoStreamResult.setChannel(dataSourceList.get(0));


        // Completion flags in the order network fetch, hot words, aggregation. Flags start true
        // for work that is not requested. The latch counts down only when all three are true, and
        // every callback runs the check after setting its flag.
        final boolean linkedList[] = new boolean[]{false,true,true};
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "requestInfoCardData countDown:" + linkedList[0]+", "+linkedList[1]+", "+linkedList[2]);
                if(linkedList[0]&&linkedList[1]&&linkedList[2]){
                    countDownLatch.countDown();
                }
            }
        };

        NewsItemTopic newsItemTopic = new NewsItemTopic();
        // When a topic card is wanted, hot words are always requested, 3 of them. Aggregation is
        // requested only if the channel enables it.
        if(isInsertSpecial){
            linkedList[1] = false;
            BdHotWordManager.getInstance().getTopicHotWord(3, new FnRunnable<List<BdHotWord>>() {
                @Override
                protected void call(@Nullable List<BdHotWord> bdHotWords) {
                    DebugLogUtil.d(TAG, "requestInfoCardData 热榜获取完成:" + bdHotWords);
                    newsItemTopic.setHotWords(bdHotWords);
                    linkedList[1] = true;
                    runnable.run();

                }
            });
            if(showChannel.isTopicAggEnable()){
                linkedList[2] = false;
                AggregationManager.getInstance().getAggregation(mContext, "topic_plate", new FnRunnable<ISmartInfoAggregation>() {
                    @Override
                    protected void call(@Nullable ISmartInfoAggregation iSmartInfoAggregation) {
                        DebugLogUtil.d(TAG, "requestInfoCardData 专题获取完成:" + iSmartInfoAggregation);
                        newsItemTopic.setAggregation(iSmartInfoAggregation);
                        linkedList[2] = true;
                        runnable.run();
                    }
                });
            }
        }

        final InfoStreamResult finalInfoStreamResult = infoStreamResult;
        final MultiChannel finalShowChannel = showChannel;
        // Tries each source until one returns Success with a non-empty list. It passes 3 as the
        // last argument for the first source and 4 for later ones. Each attempt overwrites the
        // shared result, so if every source fails the last source's result and channel remain.
        final Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG,"requestInfoCardData get channels = "+String.valueOf(finalShowChannel));
                for (int i = 0; i < dataSourceList.size(); i++) {
                    ChannelBean subChannelBean = dataSourceList.get(i);
                    InfoStreamResult reqResult = subChannelBean.isBdCpuNativeChannel() ?
                            mDataSourceCpu.getAllNews(mContext, mPositionId, subChannelBean, type, 0, i == 0 ? 3 : 4)
                            : mDataSourceApi.getAllNews(mContext, mPositionId, subChannelBean, type, 0, i == 0 ? 3 : 4);
                    DebugLogUtil.d(TAG, "requestInfoCardData " + type + " allNews " + reqResult);
                    finalShowChannel.recordChildChannelCount(mContext, subChannelBean);

                    finalInfoStreamResult.setResult(reqResult.getResult());
                    finalInfoStreamResult.setNewsList(reqResult.getNewsList());
                    finalInfoStreamResult.setChannel(reqResult.getChannel());
                    boolean resultNothing = reqResult.getResult() != Result.Success || CommonUtils.isEmpty(reqResult.getNewsList());
                    DebugLogUtil.d(TAG, "requestInfoCardData resultNothing:" + resultNothing);
                    if (!resultNothing) {
                        break;
                    }

                }
                linkedList[0] = true;
                DebugLogUtil.d(TAG, "requestInfoCardData 即将countDown:" + linkedList[0]+", "+linkedList[1]+", "+linkedList[2]);
                runnable.run();
            }
        };

        // The fetch runs on its own thread while this worker thread blocks. After at most 21
        // seconds it continues even if the fetch or topic callbacks have not finished, and then
        // reads whatever the shared result holds.
        new Thread(newRunnable).start();
        try {
            countDownLatch.await(21000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        DebugLogUtil.d(TAG, "requestInfoCardData countDown完成");

        if(isInsertSpecial){
            newsItemTopic.checkData(finalShowChannel.isTopicAggEnable());
        }
        // Statistics are sent before the list is assembled, using the raw source result and the
        // time since the method started.
        infosRequestSstatistics(mContext,mPositionId,infoStreamResult,infoStreamResult.getChannel(),now);

        infoStreamResult = new InfoStreamResult(Result.Exception, null);
        List<NewsCardItem> resultList = new ArrayList<>();
        // For API sources, the topic card goes first, then the news. Entry cards and placeholder
        // ads are added unless the app is in market audit mode.
        if (Result.Success == finalInfoStreamResult.getResult()) {
            ChannelBean logicChannel = finalInfoStreamResult.getChannel();
            boolean isAuditMode = InfoStreamManager.getInstance().getConfigResponse().getData().isAppMarketAuditMode();
                if(!logicChannel.isBdCpuNativeChannel()){
                    if(isInsertSpecial && newsItemTopic.isValid()){
                        resultList.add(newsItemTopic);
                    }
                    resultList.addAll(finalInfoStreamResult.getNewsList());

                    if (!isAuditMode) {
                        addEntryCardItems(resultList, finalInfoStreamResult.getChannel(), lastNewsEntry, isFirstLoad);
                        addAdCardItems(resultList, finalInfoStreamResult.getChannel(), null);
                    }
                }else{
                    // For CPU sources, the topic card is put at index 0 and API news is mixed in.
                    // When ad positions or entries apply, the SDK ads are separated out so they
                    // can be re-inserted at the configured positions among the non-ad items.
                    List<NewsCardItem> tempResltList = finalInfoStreamResult.getNewsList();
                    if(!CommonUtils.isEmpty(tempResltList)){
                        if(isInsertSpecial && newsItemTopic.isValid()){
                            com.smart.system.commonlib.CommonUtils.add(tempResltList,newsItemTopic,0);
                        }
                        mJjApiMixedHelper.addJjApiNews(tempResltList);
                        boolean supportEntry = logicChannel.supportEntry();
                        boolean notPositionEmpty = !CommonUtils.isEmpty(logicChannel.getListADPositionIds());
                        if (!isAuditMode &&  (notPositionEmpty || supportEntry)) {
                            List<NewsCardItem> realResultList = new ArrayList<>();
                            List<NewsCardItem> adList = new ArrayList<>();
                            for(int i = 0;i<tempResltList.size();i++){
                                // Every item is cast to InfoStreamNewsBean here, so the CPU source
                                // list and the mixed-in items must all be of that type.
                                InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) tempResltList.get(i);
                                if(infoStreamNewsBean.isAd()){
                                    adList.add(infoStreamNewsBean);
                                }else{
                                    realResultList.add(infoStreamNewsBean);
                                }
                            }

                            addEntryCardItems(realResultList,logicChannel,lastNewsEntry,isFirstLoad);
                            addAdCardItems(realResultList,logicChannel,adList);

                            resultList.addAll(realResultList);
                            realResultList.clear();
                            adList.clear();
                        } else {
                            resultList.addAll(tempResltList);
                        }
                    }

                }
            // Stamps each card with the logic channel's ids, cp key and this helper's position id,
            // so later clicks and stats can be attributed to the channel.
            for (int i = 0; i < resultList.size(); i++) {
                NewsCardItem newsCardItem = resultList.get(i);
                if(newsCardItem instanceof InfoStreamNewsBean){
                    InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) newsCardItem;
                    infoStreamNewsBean.setJjChannelId(logicChannel.getId());
                    infoStreamNewsBean.setCpChannelId(logicChannel.getSdkChannelId());
                    infoStreamNewsBean.setCpKey(logicChannel.getCpKey());
                    infoStreamNewsBean.setPositionId(mPositionId);
                    if (DebugLogUtil.isLogcatEnable()) {
                        String message = newsCardItem instanceof NewsEntry?"[小视频入口]":(newsCardItem instanceof NewsItemTopic?"[热榜专题]":(infoStreamNewsBean.isAdPlace()?"[广告位]":(infoStreamNewsBean.isAd() ? "[广告]" : "[资讯]")));
                        DebugLogUtil.d(TAG, "最终结果：" + (i + 1) + ", "+message + infoStreamNewsBean.getTitle());
                    }
                }
            }
        }
        // A hot-word channel reports Success even with an empty list, so its callers can replace
        // the list with the loader's. Any other channel with nothing to show reports Exception.
        if (resultList.isEmpty() && !mIsHotWordChannel) {
            infoStreamResult.setResult(Result.Exception);
            infoStreamResult.setChannel(finalInfoStreamResult.getChannel());
        } else {
            infoStreamResult.setResult(Result.Success);
            infoStreamResult.setNewsList(resultList);
            infoStreamResult.setInfoStreamListVer(finalInfoStreamResult.getInfoStreamListVer());
            infoStreamResult.setChannel(finalInfoStreamResult.getChannel());
        }

        DebugLogUtil.d(TAG, type + " result " + infoStreamResult.getResult() + " size:" + (infoStreamResult.getNewsList() == null ? "null" : infoStreamResult.getNewsList().size() + ""));
        return infoStreamResult;
    }

    /**
     * Passes the new batch to the cache so it can drop old entries before the batch is added as
     * the head.
     */
    public void clearCache(List<NewsCardItem> tempData) {
        mInfoStreamCache.clearOldCahce(tempData);
    }

    public void clearInvalidMemory(List<NewsCardItem> list) {
        mInfoStreamCache.clearInvalidMemory(list);
    }

    public void clearMemoryCache() {
        mInfoStreamCache.clearMemoryCache();
    }

    /**
     * Fetches the next page for a bottom load. The entry gap continues from lastNewsEntry, no
     * topic card is added, the cards are appended to the cache tail, and the slice after the
     * current counter is returned.
     */
    public InfoStreamResult getAllDataForRefreshBottom(int nowSize, String refreshType, boolean supportCache, NewsEntry lastNewsEntry) {

        DebugLogUtil.d(TAG, "getAllDataForRefreshBottom <start> refreshType:"+refreshType+", supportCache:"+supportCache+", lastNewsEntry:"+lastNewsEntry);
        String mRequestID = getRequestID();

        InfoStreamStatisticsPolicy.infosRefreshStatistics(mContext,"1.29.2", mPositionId, mChannelBean.getId(),getRefreshType(refreshType));
        InfoStreamResult infoStreamResult = new InfoStreamResult(Result.Exception, null);
        List<NewsCardItem> resultList = new ArrayList<>();
        InfoStreamResult requestResult = requestInfoCardData(false, REFRESH_TYPE_BOTTOM_LOAD, false, mRequestID, lastNewsEntry,false);
        // Hot-word channels return the loader's list instead of using the cache, and the counter
        // is set to that list's size.
        if(mIsHotWordChannel){
            if(mCpuNativeDataLoader!=null){
                List<NewsCardItem> hotWordList = mCpuNativeDataLoader.getHotWordList();
                if(!CommonUtils.isEmpty(hotWordList)){
                    mDisplayInfoCount = hotWordList.size();
                    requestResult.setResult(Result.Success);
                    requestResult.setNewsList(hotWordList);
                }
            }else{
                String appSid = CpuManager.getInstance().getBdCpuAppSid();
                String channelName = mChannelBean.getName();
                StatsAgent.onEvent(mContext, "smart_info_exc_cpudataloader", DataMap.get()
                        .append("scene","getAllDataForRefreshBottom")
                        .append("appSid",appSid)
                        .append("chName",channelName)
                );
            }
            return requestResult;
        }
        // An empty fetch returns a fresh Exception result and leaves the cache and counter as they
        // were.
        if (CommonUtils.isEmpty(requestResult.getNewsList())) {
            return infoStreamResult;
        }
        resultList.addAll(requestResult.getNewsList());
        if (!resultList.isEmpty()) {
            handleTopOfLabel(resultList, false);

            mInfoStreamCache.addCacheInfo(requestResult.getChannel(), resultList, InfoStreamCache.TYPE_ADD_FOOTER, supportCache);

            // The slice runs from the old counter to old counter plus batch size. With 20 shown
            // and 10 new cards, the read is [20, 30) and the counter becomes 30 only if the read
            // returns a list.
            int size = mDisplayInfoCount + resultList.size();
            DebugLogUtil.d(TAG, "getAllDataForRefreshBottom size:" + size + ", mDisplayInfoCount:" + mDisplayInfoCount);
            List<NewsCardItem> cacheInfo = mInfoStreamCache.getCacheInfo(mDisplayInfoCount, size, supportCache);
            DebugLogUtil.d(TAG, "getAllDataForRefreshBottom data.size():" + ((cacheInfo == null) ? "null" : (cacheInfo.size() + "")));
            if (cacheInfo != null) {
                Result resultCode = Result.Success;
                infoStreamResult.setResult(resultCode);
                infoStreamResult.setNewsList(cacheInfo);
                mDisplayInfoCount = size;

                if (DebugLogUtil.isLogcatEnable()) {
                    for (int i = 0; i < cacheInfo.size(); i++) {
                        NewsCardItem newsCardItem = cacheInfo.get(i);
                        if(newsCardItem instanceof InfoStreamNewsBean){
                            InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) newsCardItem;
                            String message = newsCardItem instanceof NewsEntry?"[小视频入口]":(infoStreamNewsBean.isAdPlace()?"[广告位]":(infoStreamNewsBean.isAd() ? "[广告]" : "[资讯]"));
                            DebugLogUtil.d(TAG, "所有结果：" + (i + 1) + ", "+message+infoStreamNewsBean.getTitle());
                        }
                    }
                }
            }
        }
        return infoStreamResult;
    }

    /**
     * Top refresh: records the refresh trigger, fetches as a first load, adds a topic card only if
     * the channel enables topics, then rebuilds the cache head in handleResult.
     */
    public InfoStreamResult getAllDataForRefreshTop(boolean isAllRequest, String refreshType, int refreshCnt, boolean supportCache, NewsEntry lastNewsEntry) {
        DebugLogUtil.d(TAG, "getAllDataForRefreshTop  mDisplayInfoCount" + mDisplayInfoCount + ", clearCache:" + isAllRequest+ ", type:" + refreshType+", supportCache:"+supportCache+", lastNewsEntry:"+lastNewsEntry);
        String mRequestID = getRequestID();

        InfoStreamStatisticsPolicy.infosRefreshStatistics(mContext,"1.29.2", mPositionId, mChannelBean.getId(),getRefreshType(refreshType));
        InfoStreamResult infoStreamResult = requestInfoCardData(
                isAllRequest, REFRESH_TYPE_TOP_REFRESH, true, mRequestID, lastNewsEntry,mChannelBean.isTopicEnable());
        return handleResult(isAllRequest, infoStreamResult, supportCache);
    }

    /**
     * @param lastIndex  已展示资讯个数
     * @param needNumber 需要展示到的位置
     */
    @WorkerThread
    public InfoStreamResult getDataFromCache(int lastIndex, int needNumber, boolean supportCache, boolean isAddTopic) {
        DebugLogUtil.d(TAG,"getDataFromCache <START> nowSize:"+lastIndex+", needSize:"+needNumber+", supportCache:"+supportCache+", addTopic:"+isAddTopic);
        if(mIsHotWordChannel){
            InfoStreamResult infoStreamResult = new InfoStreamResult(Result.Exception, null);
            if(mCpuNativeDataLoader!=null){
                List<NewsCardItem> hotWordList = mCpuNativeDataLoader.getHotWordList();
                if(!CommonUtils.isEmpty(hotWordList)){
                    mDisplayInfoCount = hotWordList.size();
                    infoStreamResult.setResult(Result.Success);
                    infoStreamResult.setNewsList(hotWordList);
                }
            }else{
                String appSid = CpuManager.getInstance().getBdCpuAppSid();
                String channelName = mChannelBean.getName();
                StatsAgent.onEvent(mContext, "smart_info_exc_cpudataloader", DataMap.get()
                        .append("scene","getDataFromCache")
                        .append("appSid",appSid)
                        .append("chName",channelName)
                );
            }
            return infoStreamResult;
        }
        InfoStreamResult infoStreamResult = new InfoStreamResult(Result.Exception, null);
        // Reads the cache range [lastIndex, needNumber).
        List<NewsCardItem> cacheInfo = mInfoStreamCache.getCacheInfo(lastIndex, needNumber, supportCache);

        if(isAddTopic && !com.smart.system.commonlib.CommonUtils.isEmpty(cacheInfo)){
            // Flags in the order hot words, aggregation. The aggregation flag starts true and is
            // cleared only when the channel enables aggregation, so the latch waits only for the
            // requests actually made.
            final boolean linkedList[] = new boolean[]{false,true};
            CountDownLatch countDownLatch = new CountDownLatch(1);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(linkedList[0]&&linkedList[1]){
                        countDownLatch.countDown();
                    }
                }
            };

            NewsItemTopic newsItemTopic = new NewsItemTopic();
            BdHotWordManager.getInstance().getTopicHotWord(3, new FnRunnable<List<BdHotWord>>() {
                @Override
                protected void call(@Nullable List<BdHotWord> bdHotWords) {
                    DebugLogUtil.d(TAG, "getDataFromCache 热榜获取完成:" + bdHotWords);
                    newsItemTopic.setHotWords(bdHotWords);
                    linkedList[0] = true;
                    runnable.run();

                }
            });
            if(mChannelBean.isTopicAggEnable()){
                linkedList[1] = false;
                AggregationManager.getInstance().getAggregation(mContext, "topic", new FnRunnable<ISmartInfoAggregation>() {
                    @Override
                    protected void call(@Nullable ISmartInfoAggregation iSmartInfoAggregation) {
                        DebugLogUtil.d(TAG, "getDataFromCache 专题获取完成:" + iSmartInfoAggregation);
                        newsItemTopic.setAggregation(iSmartInfoAggregation);
                        linkedList[1] = true;
                        runnable.run();
                    }
                });
            }
            try {
                // Waits at most 21 seconds. After a timeout, checkData and isValid decide whether
                // the partial topic is still used.
                countDownLatch.await(21000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            newsItemTopic.checkData(mChannelBean.isTopicAggEnable());
            if(newsItemTopic.isValid()){
                // A topic card already at index 0 is removed before the new one is inserted, so
                // repeated cache reads never stack topic cards.
                Object old = CommonUtils.getListIndex(cacheInfo,0);
                if(old instanceof NewsItemTopic){
                    cacheInfo.remove(0);
                }
                com.smart.system.commonlib.CommonUtils.add(cacheInfo,newsItemTopic,0);
            }
        }

        DebugLogUtil.d(TAG, "getDataFromCache  mDisplayInfoCount:" + mDisplayInfoCount + " size:" + (cacheInfo== null?"null":(cacheInfo.size() + "")) + " nowSize:" + lastIndex + " needSize:" + needNumber);
        NewsCardItem.print(TAG, cacheInfo);
        if (cacheInfo != null) {
            // The counter becomes the size of the returned slice, not lastIndex plus that size.
            mDisplayInfoCount = cacheInfo.size();
            infoStreamResult.setResult(Result.Success);
            infoStreamResult.setNewsList(cacheInfo);
        }

        return infoStreamResult;
    }

    @WorkerThread
    public InfoStreamResult getDataFromCacheBottom(boolean supportCache) {
        DebugLogUtil.d(TAG,"getDataFromCacheBottom mDisplayInfoCount:"+mDisplayInfoCount+", supportCache:"+supportCache);
        // Reads the next 20 cached cards after those already handed out, without a topic card.
        return getDataFromCache(mDisplayInfoCount, mDisplayInfoCount + 20, supportCache, false);
    }

    public void removeCache(NewsCardItem newsCardItem) {
        mInfoStreamCache.removeCache(newsCardItem);
    }

    public void resetCount() {
        mDisplayInfoCount = 0;
    }

    /**
     * Stores the loader for hot-word reads and builds the CPU data source from it. It must run
     * before any CPU native source is requested.
     */
    public void setCpuNativeDataLoader(CpuNativeDataLoader baiduCpuStreamComponent) {
        mCpuNativeDataLoader = baiduCpuStreamComponent;
        InfoStreamFromCpuImpl infoStreamSourceImpl = new InfoStreamFromCpuImpl(baiduCpuStreamComponent);
        mDataSourceCpu = new DataSourcePortContext(infoStreamSourceImpl);
    }

    /**
     * Clears the in-memory cache the same way clearMemoryCache does. The counter and instance are
     * left as they were.
     */
    public void clearCache() {
        mInfoStreamCache.clearMemoryCache();
    }
}
