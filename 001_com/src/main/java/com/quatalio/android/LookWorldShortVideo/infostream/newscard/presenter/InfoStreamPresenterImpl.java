package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.CustomDetailActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsEntry;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.InfoStreamDataRefresh;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.Result;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.DetailActivityIntentParams;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list of one channel tab: cards from the cache when it is first shown, fresh cards on a
 * refresh from the top, more cards when few are left below, and a click that opens the item.
 * Loading runs on a worker thread; the list and the view change on the main thread.
 */
public class InfoStreamPresenterImpl implements InfoStreamPresenter {

    /**
     * Per channel id, the list position where the last bottom ad under a video was shown.
     */
    public static final HashMap<String, Integer> LAST_BOTTOM_AD_POSITION = new HashMap<>();

    private final String TAG;
    private final Context mContext;
    private final MultiChannel mMultiChannel;
    private final SmartInfoPage mSmartInfoPage;
    private final NewsCardViewCallback mView;
    private final DataProcessHelper mDataHelper;
    private final List<NewsCardItem> mData = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;
    private final WorkerPool mWorkerPool = new WorkerPool(1);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mSupportCache = true;
    private boolean mDarkMode;
    private boolean mIgnoreJumpOtherPage;
    private int mContainerType;
    private boolean mShown;
    private boolean mLoadingTop;
    private boolean mLoadingBottom;

    public InfoStreamPresenterImpl(Context context, MultiChannel multiChannel, SmartInfoPage smartInfoPage,
                                   NewsCardViewCallback view) {
        TAG = "InfoStreamPresenter-" + multiChannel.getName();
        mContext = context;
        mMultiChannel = multiChannel;
        mSmartInfoPage = smartInfoPage;
        mView = view;
        mDataHelper = DataProcessHelper.getInstance(context, multiChannel.getPositionId(), multiChannel);
        mAdapter = new RecyclerViewAdapter(context, mData, multiChannel, mDarkMode, smartInfoPage, view);
        mAdapter.setOnItemClickListener((itemView, position, item, setRead, ext) -> onItemClick(item));
        view.setAdapter(mAdapter);
    }

    private int getRefreshNumber() {
        return InfoStreamManager.getInstance().getConfigResponse().getData().getRefreshNumber();
    }

    private NewsEntry lastNewsEntry() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i) instanceof NewsEntry) {
                return (NewsEntry) mData.get(i);
            }
        }
        return null;
    }

    private void setData(List<NewsCardItem> list) {
        mData.clear();
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
        mView.showEmptyView(mData.isEmpty());
    }

    @Override
    public void onCardCreate() {
        DebugLogUtil.d(TAG, "onCardCreate");
    }

    /**
     * The first show puts the cached cards up and refreshes from the top where there are none or
     * the refresh interval has passed; later shows refresh only when the interval has passed.
     */
    @Override
    public void onReadyToShow(final boolean isForeground) {
        if (mShown) {
            if (InfoStreamDataRefresh.isInfoDataNeedAutoRefresh(mContext, mMultiChannel.getId())) {
                mView.scrollToTopAndShowRefreshView("enter_refresh");
            }
            return;
        }
        mShown = true;
        // The card's list exists only now (the presenter is made before the card's views).
        mView.setAdapter(mAdapter);
        final int count = getRefreshNumber();
        mWorkerPool.execute(new Worker("cache_" + mMultiChannel.getId()) {
            @Override
            protected void runTask() {
                final InfoStreamResult result = mDataHelper.getDataFromCache(0, count, mSupportCache, false);
                mMainHandler.post(() -> {
                    if (result.getResult() == Result.Success && !CommonUtils.isEmpty(result.getNewsList())) {
                        setData(result.getNewsList());
                    }
                    if (mData.isEmpty() || InfoStreamDataRefresh.isInfoDataNeedAutoRefresh(mContext, mMultiChannel.getId())) {
                        mView.showRefreshView("enter_refresh");
                    }
                });
            }
        });
    }

    @Override
    public void onCardTopRefresh(final boolean isAllRequest, final String trackId) {
        if (mLoadingTop) {
            return;
        }
        mLoadingTop = true;
        final int count = getRefreshNumber();
        final NewsEntry lastEntry = lastNewsEntry();
        mWorkerPool.execute(new Worker("top_" + mMultiChannel.getId()) {
            @Override
            protected void runTask() {
                final InfoStreamResult result = mDataHelper.getAllDataForRefreshTop(isAllRequest, trackId, count, mSupportCache, lastEntry);
                mMainHandler.post(() -> {
                    mLoadingTop = false;
                    String hint;
                    if (result.getResult() == Result.Success && !CommonUtils.isEmpty(result.getNewsList())) {
                        setData(result.getNewsList());
                        InfoStreamPreferences.getInstance(mContext).setChannelRefreshTime(mMultiChannel.getId(), System.currentTimeMillis());
                        hint = "为您推荐" + result.getNewsList().size() + "条内容";
                        mView.scrollToPosition(0);
                    } else {
                        hint = "暂无更新，请稍后再试";
                        mView.showEmptyView(mData.isEmpty());
                    }
                    mView.setRefreshComplete(hint);
                });
            }
        });
    }

    /**
     * More cards below: the cached ones not shown yet, else a new page from the data source.
     */
    @Override
    public void onCardBottomRefresh() {
        if (mLoadingBottom || mLoadingTop || mData.isEmpty()) {
            return;
        }
        mLoadingBottom = true;
        final int shown = mData.size();
        final NewsEntry lastEntry = lastNewsEntry();
        mWorkerPool.execute(new Worker("bottom_" + mMultiChannel.getId()) {
            @Override
            protected void runTask() {
                InfoStreamResult result = mDataHelper.getDataFromCacheBottom(mSupportCache);
                if (result.getResult() != Result.Success || CommonUtils.getListSize(result.getNewsList()) <= shown) {
                    result = mDataHelper.getAllDataForRefreshBottom(shown, "bottom_refresh", mSupportCache, lastEntry);
                }
                final InfoStreamResult finalResult = result;
                mMainHandler.post(() -> {
                    mLoadingBottom = false;
                    if (finalResult.getResult() == Result.Success && CommonUtils.getListSize(finalResult.getNewsList()) > mData.size()) {
                        setData(finalResult.getNewsList());
                    }
                });
            }
        });
    }

    @Override
    public void onCardScrollEnd(int position) {
        DebugLogUtil.d(TAG, "onCardScrollEnd " + position + "/" + mData.size());
    }

    @Override
    public void onCardHide() {
        DebugLogUtil.d(TAG, "onCardHide");
    }

    @Override
    public void releaseCardImage() {
        mAdapter.releaseCardItemImage();
    }

    @Override
    public void onCardExit(int type) {
        mWorkerPool.removeAll();
    }

    @Override
    public void onCardResume() {
        DebugLogUtil.d(TAG, "onCardResume");
    }

    @Override
    public void onCardStop() {
        DebugLogUtil.d(TAG, "onCardStop");
    }

    public int calculateDataSize() {
        return mData.size();
    }

    /**
     * Lets the list start the first fully shown video where the channel plays videos by itself.
     */
    public void autoPlayIfNeed() {
        RecyclerView rv = mAdapter.getRecyclerView();
        if (rv == null) {
            return;
        }
        int[] positions = new int[4];
        ViewUtils.getRvVisiblePosition(rv, positions);
        mAdapter.notifyVisibleItemPositionChanged(rv, positions[0], positions[1], positions[2], positions[3]);
    }

    public void setContainerType(int containerType) {
        mContainerType = containerType;
    }

    public void setSupportCache(boolean supportCache) {
        mSupportCache = supportCache;
    }

    public void setCpuNativeDataLoader(CpuNativeDataLoader loader) {
        if (loader != null) {
            mDataHelper.setCpuNativeDataLoader(loader);
        }
    }

    public void setDarkMode(boolean darkMode) {
        if (mDarkMode == darkMode) {
            return;
        }
        mDarkMode = darkMode;
        mAdapter = new RecyclerViewAdapter(mContext, mData, mMultiChannel, mDarkMode, mSmartInfoPage, mView);
        mAdapter.setOnItemClickListener((itemView, position, item, setRead, ext) -> onItemClick(item));
        mView.setAdapter(mAdapter);
    }

    public void setIgnoreJumpOtherPage(boolean ignore) {
        mIgnoreJumpOtherPage = ignore;
    }

    /**
     * The info stream's own record of a Baidu item shown (the SDK was told already).
     */
    public static void handleNewsImpression(Context context, View view, CpuNativeCardItem item) {
        DebugLogUtil.d("InfoStreamPresenter", "handleNewsImpression " + item);
    }

    /**
     * Opens a clicked item: the host's detail page where it set a listener, a custom detail page
     * where the item names one, else the info stream's detail page (the host may turn it off, then
     * the item's link opens in the browser). The item goes to the history.
     */
    private void onItemClick(NewsCardItem item) {
        if (!(item instanceof InfoStreamNewsBean) || item instanceof NewsEntry) {
            return;
        }
        InfoStreamNewsBean bean = (InfoStreamNewsBean) item;
        if (bean.isAd() && !(item instanceof CpuNativeCardItem)) {
            return;
        }
        DbUtils.insertOrUpdateHistory(bean);
        InfoStreamStatisticsPolicy.info_click(mMultiChannel, bean, InfoStreamStatisticsPolicy.getStatsContentType(bean));
        if (!mIgnoreJumpOtherPage) {
            InfoStreamManager.getInstance().setIsJumpOtherPage(mMultiChannel.getPositionId(), true);
        }
        InfoStreamManager.ClickDetailPageListener listener = InfoStreamManager.getInstance().getClickDetailPageListener();
        if (listener != null) {
            listener.onDetailPageClick(bean);
            return;
        }
        Activity activity = CommonUtils.transformActivityCtx(mContext);
        if (activity != null && CustomDetailActivity.start(activity, mMultiChannel.getPositionId(), mMultiChannel.getId(), bean, false, false, null)) {
            return;
        }
        Intent intent = new Intent();
        if (InfoStreamManager.getInstance().isUseSmartInfoDetailPage() || TextUtils.isEmpty(bean.getClickUrl())) {
            intent.setData(Uri.parse("smartapp://smartinfo/detail"));
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("intent_pos_id", mMultiChannel.getPositionId());
            intent.putExtra("intent_adwebview_url", bean.getClickUrl());
            intent.putExtra("intent_channel_id", bean.getJjChannelId());
            intent.putExtra("intent_access_cp", bean.getAccessCp());
            intent.putExtra("relation", false);
            intent.putExtra("start_scene", 1);
            DetailActivityIntentParams.putNews(intent, mMultiChannel.getPositionId(), bean);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bean.getClickUrl()));
        }
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            (activity != null ? activity : mContext).startActivity(intent);
        } catch (RuntimeException e) {
            DebugLogUtil.e(TAG, "open item failed", e);
        }
    }
}
