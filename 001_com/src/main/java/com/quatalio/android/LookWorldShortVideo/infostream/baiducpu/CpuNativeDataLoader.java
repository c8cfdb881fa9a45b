/*
 * Loads pages of Baidu CPU native content synchronously. load configures a NativeCPUManager,
 * queues a ReqParams holding a one-count latch, calls loadAd and then blocks. onAdLoaded or
 * onAdError takes the oldest queued ReqParams and counts its latch down. The returned items become
 * CpuNativeCardItem cards, are filtered for audit mode and for ad-only requests, and are wrapped
 * in an InfoStreamResult with a Success, No_Data or CpuError status. Regular pages take their ad
 * flag from a per-instance pattern built at construction from the configured percentage. Hot-word
 * pages accumulate into a deduplicated, score-sorted list that resets after ten minutes without a
 * hot-word request.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.CPUAdRequest;
import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.LocationManager;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.Result;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.DataCheckHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamResult;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.DataMap;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.StatsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class CpuNativeDataLoader implements NativeCPUManager.CPUAdListener {
    private static final String TAG = "CpuNativeDataLoader";

    /**
     * Static, so all instances share it; getUserId fills it lazily from preferences or from a
     * newly generated value.
     */
    private static String mUserId;
    /**
     * load recreates this on every call when mUseNewNativeCpuManager is set; otherwise it is
     * reused only after some onAdLoaded has set mCpuLoadAdSuccess.
     */
    private NativeCPUManager mCpuManager;
    /** 百度CPU广告是否有过一次加载成功 */
    private boolean mCpuLoadAdSuccess = false;
    /**
     * Repeating pattern of whether each regular page asks for ads. load reads slot mPageIndex
     * modulo its size, so a one-element list applies the same choice to every page.
     */
    private List<Boolean> mIncludeAd = new ArrayList<>();
    /**
     * Counts regular requests; it is pre-incremented, so the first page index sent is 1.
     */
    private int mPageIndex = 0;
    /**
     * Hot-word page counter, reset to 0 when more than HOT_WORD_RELOAD_INTERVAL passes between
     * hot-word requests.
     */
    private int mHotWordPageIndex = 0;
    /** 上次请求热词的时间 */
    private long mLastReqHotWordTime = 0;
    /**
     * 用于记录下发的request和response的映射关系
     */
    private Vector<ReqParams> mIndexMap = new Vector<ReqParams>();
    /**
     * Fixed at construction; when true, load builds a fresh NativeCPUManager for each request
     * regardless of earlier success.
     */
    private boolean mUseNewNativeCpuManager;
    /** 列表的热词，来自热词频道 */
    private List<NewsCardItem> mHotWordList = new ArrayList<>();
    /** 用此标识第一次加载广告，是Feed流第一次加载时的标识 */
    private static Boolean sFirstLaunchLoadAd;
    private String mPosId;
    /** 百度CPU广告的AppSid参数 */
    private String mAppSid;
    private Context mContext;
    /** 当前是否审核模式 */
    private boolean mIsAppMarketAuditMode;

    /**
     * Ten minutes in milliseconds, compared against differences of SystemClock.elapsedRealtime.
     */
    private static final long HOT_WORD_RELOAD_INTERVAL = 10 * 60 * 1000;

    public CpuNativeDataLoader(Context context, String posId, String appSid) {
        this(context, posId, appSid, false);
    }

    public CpuNativeDataLoader(Context context, String posId, String appSid, boolean useNewNativeCpuManager) {
        mPosId = posId;
        mAppSid = appSid;
        mUseNewNativeCpuManager = useNewNativeCpuManager;
        mContext = context;

        // Audit mode is read once here, so later config changes do not alter this instance's ad
        // pattern or its item filtering.
        mIsAppMarketAuditMode = InfoStreamManager.getInstance().getConfigResponse()
                .getData().isAppMarketAuditMode();
        // Must run after mIsAppMarketAuditMode is set, because that flag forces a single no-ad
        // slot.
        setIncludeAdPercentage();
    }

    public interface CpuNativeListener {
        void onLoaded(List<IBasicCPUData> iBasicCPUDataList);

        void onError(int errCode, String msg);
    }

    /**
     * Returns one id per install: the cached value, else the stored preference, else the first 16
     * of the 32 hex characters of a random UUID with its dashes removed. A new id is stored so
     * later launches reuse it.
     */
    public static String getUserId(Context context) {
        if (mUserId == null) {
            mUserId = InfoStreamPreferences.getInstance(context).getStringPreferences("baidu_cpu_user_id", null);
            if (TextUtils.isEmpty(mUserId)) {
                mUserId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                InfoStreamPreferences.getInstance(context).setStringPreferences("baidu_cpu_user_id", mUserId);
            }
        }
        return mUserId;
    }

    /**
     * Deduplicates by hot word in place and returns the same list. Items with an empty hot word
     * are dropped, each hot word keeps its highest score (a tie keeps the earlier item), and the
     * survivors are sorted by descending score. Every element must be a CpuNativeCardItem, or the
     * cast throws ClassCastException. Example: A(3), B(5), A(7) become A(7), B(5).
     */
    private static List<NewsCardItem> removeDuplicateHotWord(List<NewsCardItem> list) {
        if (!CommonUtils.isEmpty(list)) {
            final Map<String, CpuNativeCardItem> map = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                CpuNativeCardItem listItem = (CpuNativeCardItem)list.get(i);
                if (!TextUtils.isEmpty(listItem.getHotWord())) {
                    CpuNativeCardItem repeatItem = map.get(listItem.getHotWord());
                    if (repeatItem != null) {
                        // 存在重复的热词，优先保留热度高的
                        if (listItem.getScore() > repeatItem.getScore()) {
                            DebugLogUtil.d(TAG, "removeDuplicateHotWord 移除 " + repeatItem);
                            map.put(listItem.getHotWord(), listItem);
                        }
                    } else {
                        map.put(listItem.getHotWord(), listItem);
                    }
                }
            }

            // The list is rebuilt from the map values, whose order HashMap does not define; the
            // sort below fixes the order except among equal scores.
            list.clear();
            Set<Map.Entry<String, CpuNativeCardItem>> entrySet = map.entrySet();
            for (Map.Entry<String, CpuNativeCardItem> entry : entrySet) {
                list.add(entry.getValue());
            }
            map.clear();

            Collections.sort(list, new Comparator<NewsCardItem>() {
                @Override
                public int compare(NewsCardItem lhs, NewsCardItem rhs) {
                    if (lhs instanceof CpuNativeCardItem && rhs instanceof CpuNativeCardItem) {
                        CpuNativeCardItem lCpu = (CpuNativeCardItem)lhs;
                        CpuNativeCardItem rCpu = (CpuNativeCardItem)rhs;
                        if (lCpu.getScore() > rCpu.getScore()) {
                            return -1;
                        }
                        return lCpu.getScore() < rCpu.getScore() ? 1 : 0;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return list;
    }

    /**
     * 按配置的百分比，随机决定各页请求是否带百度广告
     */
    private void setIncludeAdPercentage() {
        // Audit mode and a 0 percent setting give a single false slot. Anything at or above 100,
        // or negative, falls to the last branch and gives a single true slot.
        if (mIsAppMarketAuditMode) {
            mIncludeAd.add(false);
            DebugLogUtil.d(TAG, "setIncludeAdPercentage isAppMarketAuditMode ");
            return;
        }
        int bdAdPercentage = InfoStreamManager.getInstance().getConfigResponse()
                .getData().getBdAdPercentage();
        if (bdAdPercentage == 0) {
            mIncludeAd.add(false);
            DebugLogUtil.d(TAG, "setIncludeAdPercentage 不带百度广告 " + mIncludeAd);
        } else if (bdAdPercentage > 0 && bdAdPercentage < 100) {
            // The pattern length is 100 divided by the divisor from CommonUtils.gcd, and the count
            // passed to CommonUtils.random is the percentage divided by it, which keeps the ratio.
            // For 30 percent with a divisor of 10 that gives 10 slots, and the indexes in the
            // returned set are marked true.
            int max = CommonUtils.gcd(100, bdAdPercentage);
            int start = 0;
            int end = 100 / max;
            int num = bdAdPercentage / max;
            DebugLogUtil.d(TAG, "setIncludeAdPercentage 公约数：" + max + ", start:" + start + ", end:" + end + ", num:" + num);
            Set<Integer> randoms = CommonUtils.random(start, end, num);
            for (int i = 0; i < end; i++) {
                mIncludeAd.add(randoms.contains(i));
            }
            DebugLogUtil.d(TAG, "setIncludeAdPercentage 是否请求百度广告：" + mIncludeAd);
        } else {
            mIncludeAd.add(true);
            DebugLogUtil.d(TAG, "setIncludeAdPercentage 带百度广告 " + mIncludeAd);
        }
    }

    /**
     * Configures one request on the given manager just before loadAd, building a new CPUAdRequest
     * so the scene, keywords and city match newsId. The timeout is 10 seconds. Page size is
     * clamped to 10..20: a refresh number of 5 sends 10, 30 sends 20, and 15 stays 15.
     */
    private void setRequestParameter(Context context, NativeCPUManager nCPUm, int newsId, String hotWord, int pageSize) {
        CPUAdRequest.Builder builder = new CPUAdRequest.Builder();
        builder.setDownloadAppConfirmPolicy(1);
        String userId = getUserId(context);
        builder.setCustomUserId(userId);
        builder.addExtra("locknews", CpuUtils.getLockNewsValue());

        if (CpuChannel.CHANNEL_HOT.getValue() == newsId) {
            builder.setListScene(19);
        } else if (CpuChannel.CHANNEL_RECOMMEND.getValue() == newsId) {
            builder.setListScene(15);
            builder.setKeyWords(hotWord);
        }
        String subChannelId = CpuManager.getInstance().getBdSubChannelId();
        DebugLogUtil.d(TAG, "setRequestParameter subChannelId:" + subChannelId);
        if (!TextUtils.isEmpty(subChannelId)) {
            builder.setSubChannelId(subChannelId);
        }
        if (CpuChannel.CHANNEL_LOCAL.getValue() == newsId) {
            builder.setCityIfLocalChannel(LocationManager.getInstance().getCity());
        }
        nCPUm.setRequestParameter(builder.build());
        nCPUm.setRequestTimeoutMillis(10000);
        nCPUm.setPageSize(Math.min(20, Math.max(10, pageSize)));
    }

    /**
     * Wraps one SDK item as a card tagged with channel, position and scene, stamped with the
     * conversion time. Hot-word items get the fixed hot-word display type and item view type 10.
     * Other items take the view type DataCheckHelper derives from the item and the display type
     * CpuUtils maps it to.
     */
    public static CpuNativeCardItem transformIBasicCPUData(IBasicCPUData iBasicCPUData, String channelName, int newsId,
                                                           String posId, int useScene) {
        CpuNativeCardItem item = new CpuNativeCardItem(iBasicCPUData);

        item.setTimeStamp(System.currentTimeMillis());
        item.setAccessCp(ChannelBean.CP_BD_CPU_NATIVE);
        item.setCpChannelId(String.valueOf(newsId));
        item.setJjChannelId(channelName);
        item.setPositionId(posId);
        item.setCpKey("baidu-yuansheng");
        item.setCpSrc("baidu-yuansheng");
        item.setUseScene(useScene);

        final boolean isHotword = CpuChannel.CHANNEL_HOT.getValue() == newsId;
        if (isHotword) {
            item.setDisplay(RecyclerViewBaseAdapter.ITEM_TYPE_CPU_HOT_WORD);
            item.setItemViewType(10);
        } else {
            int itemTypeOr = DataCheckHelper.checkBdItemViewType(item);
            final int display = CpuUtils.getViewType(itemTypeOr);
            item.setDisplay(display);
            item.setItemViewType(itemTypeOr);
        }
        return item;
    }

    /**
     * Returns a snapshot copy; later loads change mHotWordList, not this copy.
     */
    public List<NewsCardItem> getHotWordList() {
        return new ArrayList<>(mHotWordList);
    }

    /**
     * Passes no explicit first-load flag, so the persisted first-launch flag decides retries, and
     * the retry count starts at 0.
     */
    public InfoStreamResult load(Context context, String channelId, int newsId, String cpChannelKey, String hotWord,
                                 int useScene, boolean filterAds) {
        return load(context, channelId, newsId, cpChannelKey, hotWord, null, 0, useScene, filterAds);
    }

    /**
     * Blocks the calling thread until the SDK reports this request through onAdLoaded or
     * onAdError. It returns CpuError when the request failed or returned the wrong kind of data.
     * It returns No_Data when nothing came back or every item was filtered out, and Success
     * otherwise.
     */
    @Nullable
    public InfoStreamResult load(Context context, String channelId, int newsId, String cpChannelKey, String hotWord,
                                 Boolean firstLaunchLoadAd, int repeatCount, int useScene, boolean filterAds) {
        DebugLogUtil.d(TAG, "load start mCpuLoadAdSuccess:" + mCpuLoadAdSuccess + ", mCpuManager:" + mCpuManager
                + ", sCpuLoadAdFirst:" + sFirstLaunchLoadAd + ", AppSid:" + mAppSid + ", firstLaunchLoadAd:" + firstLaunchLoadAd);

        // Loaded once per process from preferences, defaulting to true on a fresh install.
        if (sFirstLaunchLoadAd == null) {
            sFirstLaunchLoadAd = InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx())
                    .getBooleanPreferences("cpu_first_load", true);
        }

        // 未指定时使用首次加载标识
        boolean firstLoadAd = firstLaunchLoadAd != null ? firstLaunchLoadAd : sFirstLaunchLoadAd;

        // Only the first load in the process sees true. The flag is flipped and persisted so later
        // loads and later launches are not treated as first. firstLoadAd was captured before the
        // flip, so that first call can still retry.
        if (sFirstLaunchLoadAd) {
            sFirstLaunchLoadAd = false;
            InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx())
                    .setBooleanPreferences("cpu_first_load", sFirstLaunchLoadAd);
        }
        // 第一次请求或上次没有请求成功
        if (mUseNewNativeCpuManager) {
            mCpuManager = new NativeCPUManager(mContext, mAppSid, this);
        } else {
            if (mCpuManager == null || !mCpuLoadAdSuccess) {
                mCpuManager = new NativeCPUManager(mContext, mAppSid, this);
            }
        }

        ReqParams reqParams;
        boolean isHotWord = CpuChannel.CHANNEL_HOT.getValue() == newsId;
        final int refreshNumber = InfoStreamManager.getInstance().getConfigResponse()
                .getData().getRefreshNumber();
        int index;
        NativeCPUManager CPUManager;
        boolean isAD = false;

        if (isHotWord) {
            CPUManager = mCpuManager;

            long curTime = SystemClock.elapsedRealtime();
            // More than ten minutes since the previous hot-word request discards the accumulated
            // list and restarts numbering, so the next index sent is 1.
            boolean timeOut = Math.abs(curTime - mLastReqHotWordTime) > HOT_WORD_RELOAD_INTERVAL;
            DebugLogUtil.d(TAG, "load curTime:" + curTime + ", lastTime:" + mLastReqHotWordTime + ", timeout:" + timeOut);
            if (timeOut) {
                mHotWordPageIndex = 0;
                mHotWordList.clear();
            }
            mLastReqHotWordTime = curTime;

            index = ++mHotWordPageIndex;
        } else {
            /**
             * 每一页的请求都随机去定是否要开百度的广告
             */
            isAD = true;
            if (mIncludeAd.size() > 0) {
                // The slot is chosen before the increment: with pattern [false, true], pages 1, 2
                // and 3 use slots 0, 1 and 0 and ask for ads false, true, false.
                isAD = mIncludeAd.get(mPageIndex % mIncludeAd.size());
            }
            CPUManager = mCpuManager;
            index = ++mPageIndex;
        }
        DebugLogUtil.d(TAG, "load start pageIndex:" + index + ", cpChannelId:" + newsId +
                ", hotWord:" + hotWord + ", pageSize:" + refreshNumber + ", includeBaiduAd:" + isAD);
        setRequestParameter(context, CPUManager, newsId, hotWord, refreshNumber);
        // Counted down by ReqParams.handleResult or handleError when the SDK callback arrives.
        final CountDownLatch mCountDownLatch = new CountDownLatch(1);
        reqParams = new ReqParams(mPosId, index, mCountDownLatch, isHotWord);
        // Queued before loadAd, and the callbacks take the oldest queued entry, so requests and
        // responses must stay in the same order.
        mIndexMap.add(reqParams);
        CPUManager.loadAd(index, newsId, isAD);
        try {
            // An interrupt ends the wait early. If no callback has arrived yet, reqParams still
            // holds its defaults and the result is CpuError with code -1.
            mCountDownLatch.await();
        } catch (InterruptedException ignore) {}

        DebugLogUtil.d(TAG, "load end firstLoadAd:" + firstLoadAd + ", repeatCount:" + repeatCount +
                ", reqParams.resultErrCode:" + reqParams.resultErrCode);

        // 首次加载返回错误码1时重试
        if (firstLoadAd && reqParams.resultErrCode == 1 && repeatCount <= 5) {
            // Each retry passes true and repeatCount + 1 and consumes a new page index. Counts 0
            // through 5 retry, so at most seven requests are made.
            return load(context, channelId, newsId, cpChannelKey, hotWord, true, repeatCount + 1, useScene, filterAds);
        }

        List<NewsCardItem> cardItemList = null;
        // Default status, kept only when no branch below replaces it.
        InfoStreamResult result = new InfoStreamResult(Result.CpuError, null);

        if (index == reqParams.pageIndex) {
            // One stats event per request that was not retried. The status is success whenever
            // onAdLoaded answered, even if handleResult discarded the data; otherwise it is
            // failure_ plus the error code. retCount is the raw item count before filtering.
            DataMap dataMap = DataMap.get()
                    .append("sv", "1.29.2")
                    .append("pid", mPosId)
                    .append("cid", channelId)
                    .append("cpKey", cpChannelKey)
                    .append("reqStatus", reqParams.reqSuccess ? "success" : "failure_" + reqParams.resultErrCode)
                    .append("retCount", CommonUtils.getListSize(reqParams.result));
            StatsAgent.onEvent(context, "smart_info_request_1", dataMap.append("retryCount", 0));

            if (reqParams.result != null) {
                cardItemList = new ArrayList<>();
                for (int i = 0; i < reqParams.result.size(); i++) {
                    IBasicCPUData cpuData = reqParams.result.get(i);
                    CpuNativeCardItem item = transformIBasicCPUData(cpuData, channelId, newsId, mPosId, useScene);
                    // Hot-word items are collected before filtering, so the hot-word list may hold
                    // items this page does not return.
                    if (isHotWord) {
                        mHotWordList.add(item);
                    }
                    DebugLogUtil.d(TAG, "load " + item.toString());
                    // An item is kept only if audit-mode video-only display is off or the item is
                    // a video, and, when filterAds is set, only if it is an ad or a video.
                    if ((!mIsAppMarketAuditMode || !SmartInfoStream.isOnlyVideoWhenAuditMode()
                            || item.getDisplay() == RecyclerViewBaseAdapter.ITEM_TYPE_CPU_VIDEO) &&
                            (!filterAds || item.isAd() || item.getDisplay() == RecyclerViewBaseAdapter.ITEM_TYPE_CPU_VIDEO)) {
                        cardItemList.add(item);
                    }
                }
                // Empties the list that onAdLoaded handed over, now that it is converted.
                reqParams.result.clear();

                if (isHotWord) {
                    // Deduplicates in place; the returned list is the same object, so it is not
                    // reassigned.
                    removeDuplicateHotWord(mHotWordList);
                }

                if (!CommonUtils.isEmpty(cardItemList)) {
                    result.setResult(Result.Success);
                } else {
                    result.setResult(Result.No_Data);
                }

                NewsCardItem.print("load final ", cardItemList);
            } else {
                // The failure status appends the error code to CpuError, for example -1 when
                // handleResult discarded data of the wrong kind.
                result.setResult(new Result(Result.CpuError + String.valueOf(reqParams.resultErrCode)));
            }
        }
        DebugLogUtil.d(TAG, "load end pageIndex:" + index);
        result.setNewsList(cardItemList);
        return result;
    }

    @Override
    public void onAdError(String s, int i) {
        DebugLogUtil.d(TAG, "==onAdError msg:" + s
            + ", code:" + i
            + ", 等待返回：" + mIndexMap.size());
        if (mIndexMap.size() > 0) {
            ReqParams reqParams = mIndexMap.remove(0);
            reqParams.handleError(i, s);
        }
    }

    @Override
    public void onAdLoaded(List<IBasicCPUData> result) {
        // 有一次加载成功就记为true
        mCpuLoadAdSuccess = true;
        DebugLogUtil.d(TAG, "==onAdLoaded: 数据条数：" + result.size()
                + ", 等待返回：" + mIndexMap.size());
        if (mIndexMap.size() > 0) {
            ReqParams reqParams = mIndexMap.remove(0);
            reqParams.handleResult(result);
        }
    }

    @Override
    public void onExitLp() {

    }

    @Override
    public void onLpCustomEventCallBack(HashMap<String, Object> hashMap, NativeCPUManager.DataPostBackListener dataPostBackListener) {

    }

    @Override
    public void onDisLikeAdClick(int i, String s) {
        DebugLogUtil.d(TAG, "==onDisLikeAdClick i:" + i + ", s:" + s);
    }

    @Override
    public void onVideoDownloadSuccess() {
        DebugLogUtil.d(TAG, "==onVideoDownloadSuccess");
    }

    @Override
    public void onVideoDownloadFailed() {
        DebugLogUtil.d(TAG, "==onVideoDownloadFailed");
    }

    /**
     * One pending request shared between the loading thread and the SDK callback. The callback
     * fills reqSuccess, resultErrCode and result, then counts the latch down, which publishes
     * those fields to the thread waiting in load.
     */
    private static class ReqParams {
        String posId;
        int pageIndex = 0;
        CountDownLatch countDownLatch;
        boolean reqSuccess = false;
        /**
         * Stays -1 until an error arrives; load reports this code on failure.
         */
        int resultErrCode = -1;
        @Nullable
        List<IBasicCPUData> result;
        boolean isHotWordChannel;

        public ReqParams(String posId, int pageIndex, CountDownLatch countDownLatch, boolean isHotWordChannel) {
            this.posId = posId;
            this.pageIndex = pageIndex;
            this.countDownLatch = countDownLatch;
            this.isHotWordChannel = isHotWordChannel;
        }

        private void countDown() {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }

        public void handleError(int resultErrCode, String msg) {
            reqSuccess = false;
            this.resultErrCode = resultErrCode;
            this.result = null;
            countDown();
        }

        /**
         * Accepts the list only if its kind matches the request, where a first item typed hotkey
         * marks hot-word data. An empty list counts as non-hot-word. A regular request keeps it
         * and load reports No_Data, while a hot-word request stores null and load reports CpuError
         * -1.
         */
        public void handleResult(List<IBasicCPUData> result) {
            reqSuccess = true;
            final boolean isHotWord;
            if (!CommonUtils.isEmpty(result)) {
                isHotWord = "hotkey".equals(result.get(0).getType());
            } else {
                isHotWord = false;
            }
            if (isHotWord == isHotWordChannel) {
                this.result = result;
            } else {
                this.result = null;
            }
            countDown();
        }
    }
}
