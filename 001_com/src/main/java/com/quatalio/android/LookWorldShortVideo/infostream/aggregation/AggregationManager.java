/*
 * Hands out one hot-topic aggregation item per request, taken from an in-memory cache or fetched
 * page by page through the Baidu content SDK. getAggregationView checks the device level and the
 * remote config switch. It then calls getAggregation, which does one of three things: serves a
 * cached item that is neither used nor exposed, loads a fresh page when the SDK is already
 * initialized, or parks the callback until onInitComplete runs. All paths share one persisted
 * record holding the current date, the last page index requested and up to 100 exposed content
 * ids. init restores that record once, and handleExpAggregation and each page load write it back
 * to preferences.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.aggregation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.CPUAggregationManager;
import com.baidu.mobads.sdk.api.CPUAggregationRequest;
import com.baidu.mobads.sdk.api.IBasicCPUAggregation;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quatalio.android.LookWorldShortVideo.infostream.ISmartInfoAggregation;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DateUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.smart.system.commonlib.CommonUtils;
import com.smart.system.commonlib.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class AggregationManager implements CpuManager.CpuListener {
    private static final String TAG = "AggregationManager";
    /**
     * Preferences key under which the AggregationRecord is stored as Gson JSON, read once by init
     * and rewritten after every exposure and every page request.
     */
    private static final String KEY_AGGREGATION_RECORD = "aggregation_record";

    /**
     * Guards init so the preferences read and the date check happen only on the first
     * getAggregation call that passes the support checks.
     */
    private boolean mInit = false;
    /**
     * Starts as an empty record so the fields are non-null before init runs; init replaces it with
     * the stored or a fresh record.
     */
    private AggregationRecord mAggregationRecord = new AggregationRecord();

    /**
     * Items loaded so far, in load order. A served item is only marked used and stays here until
     * handleExpAggregation removes it after it is shown.
     */
    private ArrayList<BdAggregation> mBdAggregations = new ArrayList<>();

    /**
     * Records an exposed id in a first-in first-out window of 100: when the 101st id arrives,
     * index 0 is dropped first, so the size stays 100. It does not save; handleExpAggregation
     * persists the record right after calling this.
     */
    private void addHasExpContentId(String contentId) {

        if (mAggregationRecord == null) {
            return;
        }

        List<String> list = mAggregationRecord.hasExpContentIds;
        if (list.size() >= 100) /*最大存储100条*/ {
            list.remove(0);
        }
        list.add(contentId);
    }

    /**
     * 查找一个可用的专题热榜item
     *
     * @param aggregations
     * @param hasExpContentIds
     * @return
     */
    @Nullable
    private static BdAggregation findUnExpAggregation(List<BdAggregation> aggregations, @NonNull List<String> hasExpContentIds) {

        if (CommonUtils.isEmpty(aggregations)) {
            return null;
        }

        for (int i = 0; i < aggregations.size(); i++) {
            BdAggregation item = aggregations.get(i);
            // An item qualifies only if it was not handed out in this process and its id is not in
            // the persisted exposed list; the first match in list order is returned.
            if (!item.isUsed() && !hasExpContentIds.contains(item.getContentId())) {
                return item;
            }
            DebugLogUtil.d(TAG, "findUnExpAggregation  hasExp: " + item.getContentId());
        }

        // Null means the cache is empty or every item is used or exposed, which sends
        // getAggregation down the loading path.
        return null;
    }

    /**
     * 移除被曝光过的热榜
     *
     * @param list
     * @param hasExpContentIds
     * @return
     */
    private static List<BdAggregation> removeHasExpAggregation(List<BdAggregation> list, @NonNull List<String> hasExpContentIds) {

        // A null or empty input is returned as is, so a failed load (null) reaches the retry check
        // in load unchanged.
        if (CommonUtils.isEmpty(list)) {
            return list;
        }

        // Walks backwards so removing index i never shifts an index that is still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            BdAggregation item = list.get(i);
            if (hasExpContentIds.contains(item.getContentId())) {
                DebugLogUtil.d(TAG, "removeHasExpAggregation: " + item.getContentId());
                list.remove(i);
            }
        }

        // Returns the same instance mutated in place; the retrying load ignores the return value
        // and relies on the mutation.
        return list;
    }

    /**
     * State persisted as JSON. On a new day only pageIndex resets; the exposed ids carry over, so
     * items shown yesterday stay filtered out.
     */
    private static class AggregationRecord {
        @Expose
        @SerializedName("curDate")
        String curDate;

        @Expose
        @SerializedName("pageIndex")
        int pageIndex = 0;

        @Expose
        @SerializedName("hasExpContentIds")
        List<String> hasExpContentIds = new ArrayList<>();

        public AggregationRecord(String curDate) {
            this.curDate = curDate;
        }

        /**
         * No-argument constructor used for the field's initial empty record and available to Gson
         * when reading the stored JSON.
         */
        public AggregationRecord() {

        }

        @Override
        public String toString() {
            return "AggregationRecord{" +
                    "curDate='" + curDate + '\'' +
                    ", pageIndex=" + pageIndex +
                    ", hasExpContentIds=" + hasExpContentIds +
                    '}';
        }
    }

    private void init() {

        if (mInit) {
            return;
        }

        mInit = true;

        InfoStreamPreferences sp = InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx());
        AggregationRecord aggregationRecord = GsonUtils.fromJsonSafe(sp.getStringPreferences(KEY_AGGREGATION_RECORD, null), AggregationRecord.class);
        String curDate = DateUtils.currentDate();

        if (aggregationRecord == null) {
            aggregationRecord = new AggregationRecord(curDate);
        }

        mAggregationRecord = aggregationRecord;

        // When the stored date is not today, paging restarts. A stored record with pageIndex 3
        // from an earlier day becomes today's record with pageIndex 0, so the next load requests
        // page 1 again.
        if (!curDate.equals(aggregationRecord.curDate)) {
            aggregationRecord.curDate = curDate;
            aggregationRecord.pageIndex = 0;
        }

        DebugLogUtil.d(TAG, "init " + mAggregationRecord);
    }


    /**
     * Holder idiom: the single instance is created by class initialization the first time
     * getInstance touches Holder.
     */
    private static class Holder {
        private static AggregationManager instance = new AggregationManager();
    }

    public static AggregationManager getInstance() {
        return Holder.instance;
    }

    private AggregationManager() {

    }

    /**
     * Only API 26 and above are served; older devices get a null result without touching the SDK
     * or preferences.
     */
    private boolean isSupportDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Wraps the single-attempt load. It strips already exposed items from the page, and if nothing
     * remains (or the load failed with null), it requests the next page, up to retryCount extra
     * times. With retryCount 1 at most two pages are requested, and each attempt advances
     * pageIndex. The final list, possibly null or empty, goes to cb.
     */
    private void load(Context context, int retryCount, @NonNull FnRunnable<List<BdAggregation>> cb) {
        DebugLogUtil.d(TAG, "load retryCount:" + retryCount);
        load(context, new FnRunnable<List<BdAggregation>>() {
            @Override
            protected void call(@Nullable List<BdAggregation> ret) {

                removeHasExpAggregation(ret, mAggregationRecord.hasExpContentIds);

                if (CommonUtils.isEmpty(ret) && retryCount > 0) {
                    load(context, retryCount - 1, cb);
                    return;
                }

                cb.setArg(ret).run();
            }
        });
    }

    /**
     * A request parked while the SDK is not yet initialized; onInitComplete serves these in the
     * order they were added.
     */
    private static class WaitFnRunnable {
        final FnRunnable<ISmartInfoAggregation> runnable;
        final String scene;

        public WaitFnRunnable(FnRunnable<ISmartInfoAggregation> runnable, String scene) {
            this.runnable = runnable;
            this.scene = scene;
        }
    }

    /**
     * Parked requests. onInitComplete copies and empties the list before its asynchronous load, so
     * requests that arrive later are not served by that batch.
     */
    private ArrayList<WaitFnRunnable> mWaitFnRunnableList = new ArrayList<>();

    /**
     * @param context
     * @param scene    场景
     * @param callback 回调
     */
    public void getAggregation(Context context, @NonNull String scene, @NonNull FnRunnable<ISmartInfoAggregation> callback) {

        if (!isSupportDevice()) {
            DebugLogUtil.d(TAG, "getAggregation 5.1及以下版本不支持百度专题热榜");
            callback.setArg(null).run();
            return;
        }

        if (!CpuManager.getInstance().isSupportCpuSdk()) {
            DebugLogUtil.d(TAG, "getAggregation 未集成百度sdk");
            callback.setArg(null).run();
            return;
        }

        // init runs only after both support checks pass, so unsupported devices never read the
        // stored record.
        init();

        BdAggregation item = findUnExpAggregation(mBdAggregations, mAggregationRecord.hasExpContentIds);
        if (item != null) {
            // Marking the item used at hand-out stops a second request from receiving it before it
            // is shown; its id is recorded only later, on exposure.
            item.setUsed(true);
            DebugLogUtil.d(TAG, "getAggregation 从缓存里获取 ret:" + item);
            callback.setArg(new SmartInfoAggregationImpl(context, item, scene)).run();

        } else {

            boolean isBdCpuInit = CpuManager.getInstance().isBbCpuInit();
            DebugLogUtil.d(TAG, "getAggregation isBbCpuInit:" + isBdCpuInit);

            if (isBdCpuInit) {

                // One retry means a page made up only of exposed items triggers one more page
                // request before giving up.
                this.load(context, 1, new FnRunnable<List<BdAggregation>>() {
                    @Override
                    protected void call(@NonNull List<BdAggregation> ret) {
                        // New items are appended to the whole cache and the pick runs over all of
                        // it, so an unused item from an earlier page can be returned before the
                        // new ones.
                        CommonUtils.addAll(mBdAggregations, ret);
                        BdAggregation bdAggregation = findUnExpAggregation(mBdAggregations, mAggregationRecord.hasExpContentIds);
                        if (bdAggregation != null) {
                            bdAggregation.setUsed(true);
                            DebugLogUtil.d(TAG, "getAggregation 现加载 ret:" + ret);
                            SmartInfoAggregationImpl i = new SmartInfoAggregationImpl(context, bdAggregation, scene);
                            callback.setArg(i).run();
                        } else {
                            DebugLogUtil.d(TAG, "getAggregation 现加载 ret:null");
                            callback.setArg(null).run();
                        }
                    }
                });

            } else {
                DebugLogUtil.d(TAG, "getAggregation 等待百度sdk初始化");
                // Without an initialized SDK no request is made; the callback stays pending until
                // onInitComplete delivers a result or null.
                CpuManager.getInstance().addCpuListener(this);//监听百度sdk初始化完成
                mWaitFnRunnableList.add(new WaitFnRunnable(callback, scene));//初始化完成后再回调
            }
        }
    }


    /**
     * 获取专题热榜!
     *
     * @param context
     * @param scene    场景
     * @param callback 回调
     */
    public void getAggregationView(Context context, @NonNull String scene, @NonNull FnRunnable<ISmartInfoAggregation> callback) {

        if (!isSupportDevice()) {
            DebugLogUtil.d(TAG, "getAggregationView 5.1及以下版本不支持百度专题热榜");
            callback.setArg(null).run();
            return;
        }

        // The remote config switch is checked only on this path; calling getAggregation directly
        // skips it.
        if (!InfoStreamManager.getInstance().getConfigResponse().getData().isAggregationEnable()) {
            DebugLogUtil.d(TAG, "getAggregation 配置开关->no");
            callback.setArg(null).run();
            return;
        }

        getAggregation(context, scene, callback);
    }

    /**
     * Called once an item is shown. Removing it from the cache keeps findUnExpAggregation from
     * scanning it again, and recording plus saving its id keeps it from being served after a
     * restart, within the 100-id window.
     */
    public void handleExpAggregation(@NonNull BdAggregation mBdAggregation) {
        DebugLogUtil.d(TAG, "handleExpAggregation " + mBdAggregation);
        mBdAggregations.remove(mBdAggregation);
        mBdAggregation.setUsed(true);
        addHasExpContentId(mBdAggregation.getContentId());
        InfoStreamPreferences sp = InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx());
        sp.setStringPreferences(KEY_AGGREGATION_RECORD, GsonUtils.toJson(mAggregationRecord));
    }

    @Override
    public void onInitComplete() {
        /*百度sdk初始化完成*/
        DebugLogUtil.d(TAG, "onInitComplete 百度sdk初始化完成 mWaitFnRunnableList:" + mWaitFnRunnableList);
        // The queue is snapshotted and emptied before the asynchronous load, so callbacks added
        // afterwards start a new queue instead of joining this batch.
        if (!mWaitFnRunnableList.isEmpty()) {
            ArrayList<WaitFnRunnable> temp = new ArrayList<>(mWaitFnRunnableList);
            mWaitFnRunnableList.clear();
            this.load(SmartInfoStream.getAppCtx(), 1, new FnRunnable<List<BdAggregation>>() {
                @Override
                protected void call(@Nullable List<BdAggregation> ret) {
                    CommonUtils.addAll(mBdAggregations, ret);
                    // One load serves every waiter, each taking the next free item in turn; with
                    // three waiters and two usable items, the third waiter receives null.
                    for (WaitFnRunnable waitFnRunnable : temp) {
                        BdAggregation bdAggregation = findUnExpAggregation(mBdAggregations, mAggregationRecord.hasExpContentIds);
                        if (bdAggregation != null) {
                            bdAggregation.setUsed(true);
                            DebugLogUtil.d(TAG, "onInitComplete ret:" + ret);
                            SmartInfoAggregationImpl i = new SmartInfoAggregationImpl(SmartInfoStream.getAppCtx(), bdAggregation, waitFnRunnable.scene);
                            waitFnRunnable.runnable.setArg(i).run();
                        } else {
                            DebugLogUtil.d(TAG, "onInitComplete ret:null");
                            waitFnRunnable.runnable.setArg(null).run();
                        }
                    }

                    temp.clear();
                }
            });
        }
    }

    /**
     * Makes one SDK request. With no app sid, cb gets null at once. Otherwise the listener maps an
     * error to null and a successful load to a list of wrappers, which is empty when the SDK
     * returns none. The request carries the user id, the optional sub-channel, the landing-page
     * font size and a 10-second timeout.
     */
    private void load(Context context, FnRunnable<List<BdAggregation>> cb) {

        String bdCpuAppSid = CpuManager.getInstance().getBdCpuAppSid();
        DebugLogUtil.d(TAG, "load " + mAggregationRecord + ", appSid:" + bdCpuAppSid);
        if (bdCpuAppSid == null) {
            cb.setArg(null).run();
            return;
        }

        CPUAggregationManager manager = new CPUAggregationManager(context,
                bdCpuAppSid,
                new CPUAggregationManager.CPUAggregationListener() {
                    @Override
                    public void onExitLp() {
                        DebugLogUtil.d(TAG, "onExitLp");
                    }

                    @Override
                    public void onHotContentError(String errorMessage, int errorCode) {
                        DebugLogUtil.d(TAG, "onHotContentError " + errorMessage + ", errorCode:" + errorCode);
                        cb.setArg(null).run();
                    }

                    @Override
                    public void onHotContentLoaded(List<IBasicCPUAggregation> iBasicCPUAggregationList) {

                        List<BdAggregation> list = new ArrayList<>();
                        // A null or empty SDK result still yields an empty, non-null list, which
                        // the retry logic treats as nothing usable.
                        if (!CommonUtils.isEmpty(iBasicCPUAggregationList)) {
                            for (int i = 0; i < iBasicCPUAggregationList.size(); i++) {
                                list.add(new BdAggregation(iBasicCPUAggregationList.get(i)));
                            }
                        }

                        DebugLogUtil.d(TAG, "onHotContentLoaded: " + list);
                        cb.setArg(list).run();
                    }
                });

        CPUAggregationRequest.Builder builder = new CPUAggregationRequest.Builder();
        builder.setCustomUserId(CpuNativeDataLoader.getUserId(context));

        String subChannelId = CpuManager.getInstance().getBdSubChannelId();
        if (!TextUtils.isEmpty(subChannelId)) {
            builder.setSubChannelId(subChannelId);
        }

        builder.setLpFontSize(CpuUtils.toCpuLpFontSize(SmartInfoStream.getInstance().getSmartInfoConfig().getFontSize()));
        manager.setRequestParameter(builder.build());
        manager.setRequestTimeoutMillis(10 * 1000);
        // The pre-increment turns a pageIndex of 0 into a request for page 1. The record is saved
        // as soon as the request starts, so the page counts as consumed even if the request later
        // fails.
        manager.loadAd(++mAggregationRecord.pageIndex);
        InfoStreamPreferences sp = InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx());
        sp.setStringPreferences(KEY_AGGREGATION_RECORD, GsonUtils.toJson(mAggregationRecord));
    }
}
