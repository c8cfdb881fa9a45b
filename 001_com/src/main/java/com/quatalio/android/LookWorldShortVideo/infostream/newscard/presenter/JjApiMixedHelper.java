/*
 * Splices news fetched from API-access child channels into a feed list. When fewer than 10 items
 * are cached, reqMoreIfNeed fetches more on a background thread and hands the results to the UI
 * thread to append to mContentCache. addJjApiNews later drains that cache, inserting one cached
 * item after each configured position, counted among the list's non-ad items. Both methods do
 * nothing in app-market audit mode, when the multi-channel has no such channel, or when it lists
 * no insert positions.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.UiThreadUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * API新闻混排
 */
public class JjApiMixedHelper {
    private static String TAG = "ApiMixedHelper";

    private final MultiChannel mMultiChannel;
    private final DataSourcePortContext mApiDataSource;
    private List<NewsCardItem> mContentCache = new ArrayList<>();
    /**
     * Both flags are read once at construction, so later config changes do not reach an existing
     * helper.
     */
    private final boolean mHasJiApiChannel;
    private final boolean mIsAppMarketAuditMode;

    public JjApiMixedHelper(MultiChannel multiChannel, DataSourcePortContext apiDataSource) {
        mMultiChannel = multiChannel;
        mApiDataSource = apiDataSource;
        mHasJiApiChannel = mMultiChannel.hasJiApiChannel();
        mIsAppMarketAuditMode = InfoStreamManager.getInstance().getConfigResponse().getData().isAppMarketAuditMode();
    }

    /**
     * 向列表中插入api新闻
     *
     * @param newsCardItemList 资讯新闻列表
     */
    public synchronized void addJjApiNews(List<NewsCardItem> newsCardItemList) {
        List<Integer> jjApiNewsIndex = mMultiChannel.getJjApiNewsIndex();
        DebugLogUtil.d(TAG, "addApiContent 缓存数: " + mContentCache.size() + ", 插入位置：" + jjApiNewsIndex + ", mHasJiApiChannel:" + mHasJiApiChannel);
        // An empty cache also ends the call, so nothing is inserted until a refill has landed.
        if (mIsAppMarketAuditMode || !mHasJiApiChannel || CommonUtils.isEmpty(jjApiNewsIndex)
                || CommonUtils.isEmpty(newsCardItemList) || CommonUtils.isEmpty(mContentCache)) {
            return;
        }

        if (DebugLogUtil.isLogcatEnable()) {
            for (int i = 0; i < newsCardItemList.size(); i++) {
                // Every list item must be an InfoStreamNewsBean, because the casts here and below
                // throw otherwise.
                InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsCardItemList.get(i);
                DebugLogUtil.d(TAG, "混排前：" + (i + 1) + ", " + (newsBean.isAd() ? "[广告]" : "[资讯], " + newsBean.getTitle()));
            }
        }

        // newsList keeps the original non-ad items in list order, and the 1-based positions are
        // counted against it.
        List<InfoStreamNewsBean> newsList = new ArrayList<>();
        for (int i = 0; i < newsCardItemList.size(); i++) {
            InfoStreamNewsBean newsCardItem = (InfoStreamNewsBean) newsCardItemList.get(i);
            if (!newsCardItem.isAd()) {
                newsList.add(newsCardItem);
            }
        }

        // Example: three insert positions, 12 cached items and 5 news items give min(min(3, 12),
        // 5) = 3 items taken from the cache head.
        int addCount = Math.min(Math.min(jjApiNewsIndex.size(), mContentCache.size()), newsList.size());
        DebugLogUtil.d(TAG, "addApiContent 包含新闻条数: " + newsList.size() + ", 插入个数: " + addCount);
        List<InfoStreamNewsBean> cacheList = new ArrayList<>();
        for (int i = 0; i < addCount; i++) {
            InfoStreamNewsBean newsCardItem = (InfoStreamNewsBean) mContentCache.remove(0);
            // Non-ads are pushed to the front and ads to the back, so cache A, B(ad), C yields the
            // order C, A, B.
            if (newsCardItem.isAd()) {
                cacheList.add(newsCardItem);
            } else {
                cacheList.add(0, newsCardItem);
            }
        }

        for (int i = 0; i < jjApiNewsIndex.size(); i++) {
            int index = jjApiNewsIndex.get(i);

            // Positions below 1 or beyond the non-ad count are skipped. With 5 news items a
            // position of 8 is ignored, and an item taken for it is not put back in the cache.
            if (index <= 0 || index > newsList.size() || cacheList.size() <= 0) {
                continue;
            }

            NewsCardItem newsCardItem = newsList.get(index - 1);
            // indexOf runs on the live list, so earlier insertions are already counted and the new
            // item lands right after the chosen news item. Inserted items never count toward later
            // positions, because newsList holds only the original items.
            int destIndex = newsCardItemList.indexOf(newsCardItem) + 1;

            newsCardItem = cacheList.remove(0);
            DebugLogUtil.d(TAG, "addApiContent index:" + index + ", destIndex:" + destIndex);
            newsCardItemList.add(destIndex, newsCardItem);
        }

        if (DebugLogUtil.isLogcatEnable()) {
            for (int i = 0; i < newsCardItemList.size(); i++) {
                InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsCardItemList.get(i);
                DebugLogUtil.d(TAG, "混排后：" + (i + 1) + ", " + (newsBean.isAd() ? "[广告]" : "[资讯], " + newsBean.getTitle()));
            }
        }
    }

    /**
     * 缓存不足时，向API请求更多的新闻
     * @param context
     */
    public void reqMoreIfNeed(Context context) {
        DebugLogUtil.d(TAG, "reqMoreIfNeed " + mContentCache.size());
        if (mIsAppMarketAuditMode || !mHasJiApiChannel || CommonUtils.isEmpty(mMultiChannel.getJjApiNewsIndex())) {
            return;
        }

        // Each call made while fewer than 10 items are cached starts a new thread. Repeated calls
        // before a refill lands can therefore fetch more than once.
        if (mContentCache.size() < 10) {
            List<ChannelBean> channels = mMultiChannel.getNextDataSourceByWeight();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Channels are tried in weight order, skipping any that are not API-access,
                    // until one returns Success with a non-empty list.
                    for (int i = 0; i < channels.size(); i++) {
                        ChannelBean mChannelBean = channels.get(i);
                        if (mChannelBean.isAccessTypeApi()) {
                            DebugLogUtil.d(TAG, "reqMoreIfNeed 开始请求：" + mChannelBean.getId());

                            String refId = "";

                            long start = SystemClock.elapsedRealtime();
                            // getAllNews can also trigger channel or config re-requests when the
                            // result's versions differ from the cached ones.
                            InfoStreamResult result = mApiDataSource.getAllNews(context, mMultiChannel.getPositionId(), mChannelBean, refId, 1, 5);
                            DataProcessHelper.infosRequestSstatistics(context, mMultiChannel.getPositionId(), result, mChannelBean, start);

                            //统计子频道请求次数
                            mMultiChannel.recordChildChannelCount(context, mChannelBean);

                            // 0: 请求成功且有数据，1: 失败或无数据
                            int requestResultSource = result.getResult() == Result.Success && !CommonUtils.isEmpty(result.getNewsList())
                                    ? 0
                                    : 1;

                            DebugLogUtil.d(TAG, "reqMoreIfNeed 结束请求：" + mChannelBean.getId() + "， " + result);
                            if (requestResultSource == 0) {
                                //主线程处理数据
                                UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cache grows only here, on the UI thread, while the
                                        // network call above stays on the worker thread.
                                        mContentCache.addAll(result.getNewsList());
                                        DebugLogUtil.d(TAG, "reqMoreIfNeed 结束请求：" + mContentCache.size());
                                    }
                                });
                                // Stops at the first channel that returns data; a failing channel
                                // lets the loop go on to the next.
                                break;
                            }
                        }
                    }
                }
            }).start();
        }
    }

}
