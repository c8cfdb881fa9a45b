/*
 * Builds and drives a ViewPager of news card views, one per channel, and forwards page and
 * lifecycle events to those cards. A refresh runs channel loading, sorting, preloading and change
 * detection on a WorkerPool worker, then posts the UI work to a main-looper Handler. On the main
 * thread, the card list is rebuilt only when the channel set differs from the current cards, and
 * the old cards are destroyed after the new ones take over. mCards is the shared state: the nested
 * adapter reads pages from it, and every lifecycle and statistics method indexes it by page
 * position. The NewsCardPagerCallback supplies the current page and position id, and receives the
 * result views.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.presenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuCardViewVideo;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuManager;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache.AdViewCache;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.model.InfoStreamFromAPIImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.DataSourcePortContext;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.AbsNewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.BDNewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.CpuNovelCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.HotNewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.LocalNewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.NewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.TTNewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.TTNovelCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.cache.InfoStreamChannelCache;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.quatalio.android.LookWorldShortVideo.infostream.viewpagerindicator.IconPagerAdapter;
import com.smart.system.videoplayer.SmartVideoView;
import com.xiaodutv.BDVSDK;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 请求网络数据刷新列表 ,创建或者刷新pager view
 */
public class NewsCardPagerPresenter {
    private static final String TAG = "InfoStream_NewsCardPagerPresenter";
    private Context mContext;
    //回调view
    private NewsCardPagerCallback mCallbackView;
    /**
     * Pager pages in display order; index equals page position. It is replaced by a new list on
     * refresh (never edited in place there), so the adapter sees the new cards only after
     * notifyDataSetChanged or a new adapter.
     */
    private List<AbsNewsCardView> mCards = new ArrayList<>();
    private PagerAdapter mPagerAdapter;
    /**
     * Tracks whether the host is visible; passed as the first flag to show() so a card made
     * current while hidden is not treated as a resumed show.
     */
    private boolean mIsResumed = false;
    // BDSDK 是否初始化
    private boolean mIsBDSDKInit = false;
    private DataSourcePortContext mInfoStreamPortContext;
    // 缓存频道信息的类
    private InfoStreamChannelCache mInfoStreamChannelCache;
    private WorkerPool mWorkerPool;
    /**
     * Bound to the main looper; all view changes made by the background refresh are posted through
     * it.
     */
    private Handler mViewHandler;
    /**
     * Set only when a CPU app sid exists and the SDK is supported; otherwise it keeps its earlier
     * value, possibly null, which is still handed to new cards.
     */
    @Nullable
    private CpuNativeDataLoader mCpuNativeDataLoader;
    private final SmartInfoPage mSmartInfoPage;

    /**
     * Refresh sources; only the create-view and click sources show the refresh view first, and the
     * version-change source refreshes silently.
     */
    public static final String REFRESH_CHANNEL_FROM_VER_CHANGE = "refresh_channel_from_ver_change";
    public static final String REFRESH_CHANNEL_FROM_CREATE_VIEW = "refresh_channel_from_create_view";
    public static final String REFRESH_CHANNEL_FROM_CLICK = "refresh_channel_from_click";

    /**
     * Stored so that card types created later (hot word, local, native) start in the same mode.
     */
    private boolean darkMode;

    /**
     * The data-source context and channel cache are set here; the worker pool and adapter are
     * created lazily on the first refresh or card creation.
     */
    public NewsCardPagerPresenter(Context context, NewsCardPagerCallback callback, @NonNull SmartInfoPage infoPage) {
        mContext = context;
        mCallbackView = callback;
        mViewHandler = new Handler(Looper.getMainLooper());
        mInfoStreamPortContext = new DataSourcePortContext(new InfoStreamFromAPIImpl());
        mInfoStreamChannelCache = InfoStreamChannelCache.getInstance();
        this.mSmartInfoPage = infoPage;
    }


    /**
     * Lets each card set itself up without loading, after a refresh installs the new list.
     */
    private void callAllCardsCreate() {
        for (AbsNewsCardView card : mCards) {
            card.onCardCreateNoLoad();
        }
    }

    private void callAllCardsDestroy() {
        for (AbsNewsCardView card : mCards) {
            card.destroy();
        }
    }

    private void callAllCardsPause() {
        for (AbsNewsCardView card : mCards) {
            card.pause();
        }
    }

    private void callAllCardsResume() {
        for (AbsNewsCardView card : mCards) {
            card.resume();
        }
    }

    /**
     * Both current-card helpers tolerate a missing callback and an empty list, since they can run
     * before any channels have loaded.
     */
    private void callCurrentCardInvisible() {
        if (mCallbackView == null) {
            return;
        }
        if (!mCards.isEmpty() && mCallbackView.getCurrentPage() >= 0) {
            mCards.get(mCallbackView.getCurrentPage()).hide();
        }
    }

    private void callCurrentCardStop() {
        if (mCallbackView == null) {
            return;
        }
        if (!mCards.isEmpty() && mCallbackView.getCurrentPage() >= 0) {
            mCards.get(mCallbackView.getCurrentPage()).stop();
        }
    }


    /**
     * Uses the null-returning list lookup, so a current page index past the end of mCards just
     * does nothing.
     */
    private void callCurrentCardVisible(boolean first) {
        if (mCards.isEmpty()) {
            return;
        }

        int currentPage = mCallbackView.getCurrentPage();
        AbsNewsCardView curCard = CommonUtils.getListIndex(mCards, currentPage);
        DebugLogUtil.d(TAG, "callCurrentCardVisible curCard:" + curCard);
        if (curCard != null) {
            curCard.show(first);
        }
    }

    /**
     * Sends two events per switch: the tab slide event with the given slide type, and a refresh
     * event marked as a channel switch.
     */
    private void channelSwitchStatistics(MultiChannel multiChannel, int slideType) {
        InfoStreamStatisticsPolicy.channelInfoStreamTabSlideStatistics(mContext, "1.29.2",
                mCallbackView.getPositionId(), slideType, multiChannel.getId());
        InfoStreamStatisticsPolicy.infosRefreshStatistics(mContext, "1.29.2",
                mCallbackView.getPositionId(), multiChannel.getId(), InfoStreamStatisticsPolicy.VALUE_REFRESH_SWITCH_CHANNEL);
    }

    /**
     * Shows the callback's current card first, then hides the card at the given position, and
     * finally releases every video view so playback does not continue across pages.
     */
    public void onSelectedPageChanged(int position) {
        callCurrentCardVisible(mIsResumed);
        pageHide(position);
        SmartVideoView.releaseAllVideos();
    }

    /**
     * The flag is cleared before hiding, so any show triggered meanwhile receives false; every
     * card is paused, not only the current one.
     */
    public void onInvisible() {
        mIsResumed = false;
        callCurrentCardInvisible();
        callAllCardsPause();
    }

    /**
     * Resumes all cards before showing the current one, passing true as its first flag.
     */
    public void onVisible() {
        mIsResumed = true;
        callAllCardsResume();
        callCurrentCardVisible(mIsResumed);
    }

    public void onStop() {
        callCurrentCardStop();
    }

    /**
     * Starts the asynchronous channel refresh, then sets an empty adapter right away; the refresh
     * later fills it through notifyDataSetChanged.
     */
    public void onCardCreate() {
        onRequestRefreshChannel(REFRESH_CHANNEL_FROM_CREATE_VIEW);
        initAdapter();
    }

    /**
     * Hides the current card before destroying every card, then releases all cached ad views.
     */
    public void onCardDestroy() {
        callCurrentCardInvisible();
        callAllCardsDestroy();
        AdViewCache.getInstance().releaseAllAdView();
    }

    /**
     * Releases every card, not only the one on screen.
     */
    public void onDetachedFromWindow() {
        for (AbsNewsCardView card : mCards) {
            card.releaseCard();
        }
    }

    /**
     * The refresh runs off the main thread; the card list is rebuilt only if the channels differ
     * from the current cards, and otherwise only onChannelInfoLoadComplete is called.
     */
    public void onRequestRefreshChannel(final String refresh) {
        DebugLogUtil.d(TAG, "NewsCardPagerPresenter.onRequestRefreshChannel fromWhere: " + refresh);
        if (REFRESH_CHANNEL_FROM_CREATE_VIEW.equals(refresh)
                || REFRESH_CHANNEL_FROM_CLICK.equals(refresh)) {
            mCallbackView.showRefreshView();
        }
        // The pool is made on first use and reused by later refreshes.
        if (mWorkerPool == null) {
            mWorkerPool = new WorkerPool(1);
        }
        mWorkerPool.execute(new Worker("REFRESH_CHANNELS") {
            @Override
            protected void runTask() {
                //没有网络,显示无网络页面
                if (InfoStreamManager.getInstance().getChannelResponse().getVer() == 0 && !NetWorkUtils.isNetworkAvailable(mContext)) {
                    // Reached only when the channel response version is 0 and there is no network,
                    // so nothing has been loaded yet; the task then ends with no channel request.
                    mViewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallbackView.showNoNetView();
                        }
                    });
                    return;
                }

                // Starts false and is set only by the two branches below; a non-empty, unchanged
                // list leaves it false.
                boolean needRefreshChannel = false;
                List<MultiChannel> availChannelBeanList = mInfoStreamPortContext.getChannel(mContext, mCallbackView.getPositionId());
                // Runs before sorting and before BD channels are filtered out, so preloading sees
                // the full fetched list.
                postPreloadKsEntry(availChannelBeanList);
                // Sorts in place and returns the same list, ordered by each channel's sort value.
                final List<MultiChannel> finalAvailChannels = sortChannelBean(availChannelBeanList);
                DebugLogUtil.d(TAG, "show available channels " + finalAvailChannels);

                // Compared against mCards from this worker thread; mCards is only replaced on the
                // main thread.
                final boolean isNeedRefreshChannel = isChannelsChanged(finalAvailChannels);

                //当缓存数据和当前数据不一样时，更新
                if (!finalAvailChannels.isEmpty()
                        && isNeedRefreshChannel) {
                    // 缓存频道信息
                    mInfoStreamChannelCache.setCachedChannels(finalAvailChannels);
                    needRefreshChannel = true;
                } else {
                    // With no remote channels, the cached list is used instead, and the change
                    // check is repeated against it; an empty cache keeps the list empty, which
                    // leads to the empty or no-net view below.
                    if (finalAvailChannels.isEmpty()) {
                        finalAvailChannels.addAll(mInfoStreamChannelCache.getCachedChannels());
                        needRefreshChannel = isChannelsChanged(finalAvailChannels);
                        DebugLogUtil.d(TAG, "get no channel from remote ,try get it from cache " + finalAvailChannels);
                    }
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean finalIsNeedRefreshChannel = needRefreshChannel;

                // 刷新频道
                mViewHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        //没有任何频道
                        if (finalAvailChannels.isEmpty()) {
                            if (NetWorkUtils.isNetworkAvailable(mContext)) {
                                mCallbackView.showEmptyView();
                            } else {
                                mCallbackView.showNoNetView();
                            }
                            return;
                        }
                        // 刷新card
                        mCallbackView.onChannelInfoLoadComplete(finalAvailChannels);
                        if (finalIsNeedRefreshChannel) {
                            // 刷新pager view
                            DebugLogUtil.d(TAG, "update pager!");
                            // The old list is kept aside so its cards can be destroyed after the
                            // new cards are in place.
                            final List<AbsNewsCardView> oldCards = mCards;
                            // Builds into a fresh list; handleAllChannelData may first remove BD
                            // channels from finalAvailChannels in place.
                            final List<AbsNewsCardView> newCard = handleAllChannelData(finalAvailChannels, oldCards, new ArrayList<AbsNewsCardView>());
                            final List<AbsNewsCardView> finalNewCard = sortCards(newCard);
                            // Swapped before notifying, so the adapter's count and getItemPosition
                            // see only the new cards; old cards then get POSITION_NONE and are
                            // removed by the pager.
                            mCards = finalNewCard;
                            if (mPagerAdapter != null) {
                                mPagerAdapter.notifyDataSetChanged();
                            } else {
                                initAdapter();
                            }
                            // Creates the new cards and shows the current one before the old cards
                            // are destroyed below.
                            refreshChannelPager();
                            for (AbsNewsCardView card : oldCards) {
                                card.destroy();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Order matters: cards must be created before the current one is shown, and the callback is
     * told last.
     */
    private void refreshChannelPager() {
        callAllCardsCreate();
        callCurrentCardVisible(mIsResumed);
        mCallbackView.onChannelPagerRefreshed();
    }

    /**
     * Out-of-range positions are ignored through the null-returning lookup.
     */
    private void pageHide(int position) {
        AbsNewsCardView card = CommonUtils.getListIndex(mCards, position);
        if (card != null) {
            card.hide();
        }
    }

    /**
     * Updates existing cards; the stored flag covers cards created later.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        for (int i = 0; i < mCards.size(); i++) {
            mCards.get(i).setDarkMode(darkMode);
        }
    }

    /**
     * Sorts in place by ascending channel sort value; lists of 0 or 1 come back unchanged.
     */
    private List<AbsNewsCardView> sortCards(List<AbsNewsCardView> data) {
        int size = CommonUtils.getListSize(data);
        if (size <= 1) {
            return data;
        }
        Collections.sort(data, new Comparator<AbsNewsCardView>() {
            @Override
            public int compare(AbsNewsCardView o1, AbsNewsCardView o2) {
                // Subtraction orders ascending, e.g. sorts 3 and 1 give 2, so the card with sort 1
                // comes first.
                return o1.getMultiChannel().getSort() - o2.getMultiChannel().getSort();
            }
        });
        return data;
    }

    /**
     * Same ascending in-place sort applied to the channel list; with sorts [5, 2, 9] the result is
     * [2, 5, 9].
     */
    private List<MultiChannel> sortChannelBean(List<MultiChannel> data) {
        int size = CommonUtils.getListSize(data);
        if (size <= 1) {
            return data;
        }
        Collections.sort(data, new Comparator<MultiChannel>() {
            @Override
            public int compare(MultiChannel o1, MultiChannel o2) {
                return o1.getSort() - o2.getSort();
            }
        });
        return data;
    }

    /**
     * BD channels are filtered from the list before any card is created, so no BD card is built
     * when the SDK is unavailable.
     */
    private List<AbsNewsCardView> handleAllChannelData(List<MultiChannel> channels, List<AbsNewsCardView> oldCards, List<AbsNewsCardView> newCard) {
        handleBDVideo(channels);
        //百度相关字段
        String bdCpuAppSid = CpuManager.getInstance().getBdCpuAppSid();
        // Needs both a non-empty app sid and SDK support; if either is missing, the earlier
        // loader, possibly null, is kept.
        if (!TextUtils.isEmpty(bdCpuAppSid) && CpuManager.getInstance().isSupportCpuSdk()) {
            mCpuNativeDataLoader = new CpuNativeDataLoader(mContext, mCallbackView.getPositionId(), bdCpuAppSid);
        }
        // One call per channel in list order; a channel matching no type adds no card, which makes
        // mCards shorter than the channel list.
        for (MultiChannel channel : channels) {
            createNewsCardView(newCard, channel);
        }
        return newCard;
    }


    /**
     * Collects content ids from channels whose position id equals this page's, drops duplicates,
     * and posts the preload calls to the main thread.
     */
    private void postPreloadKsEntry(List<MultiChannel> multiChannels) {
        if (CommonUtils.isEmpty(multiChannels)) {
            return;
        }

        final List<Long> csjContentPosIds = new ArrayList<>();
        for (int i = 0; i < multiChannels.size(); i++) {
            MultiChannel ele = multiChannels.get(i);
            // The null check on the left makes the inner null test false, so in effect only an
            // exact position id match passes.
            if (ele.getPositionId() != null
                    && (ele.getPositionId() == null || ele.getPositionId().equals(mCallbackView.getPositionId()))) {
                List<Long> csjContentIds = ele.getTTContentIds();
                if (!CommonUtils.isEmpty(csjContentIds)) {
                    for (int j = 0; j < csjContentIds.size(); j++) {
                        long csjContentId = csjContentIds.get(j);
                        // Keeps the first occurrence only, e.g. ids [7, 7, 9] from two channels
                        // give [7, 9].
                        if (!csjContentPosIds.contains(csjContentId)) {
                            csjContentPosIds.add(csjContentId);
                        }
                    }
                }
            }
        }

        if (csjContentPosIds.size() > 0) {
            // The id list is final and is not modified after this post, so the Runnable reads a
            // complete list.
            mViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < csjContentPosIds.size(); i++) {
                        mSmartInfoPage.getEntryElementCache().preload(mContext, mCallbackView.getPositionId(), csjContentPosIds.get(i));
                    }
                }
            });
        }
    }

    /**
     * 新增频道的view
     */
    private void createNewsCardView(List<AbsNewsCardView> newCard, MultiChannel channelBean) {
        // The checks run in this order and the first match wins, so a channel that is both a TT
        // content channel and a BD channel gets a TT card; every card blocks focus from its
        // descendants.
        if (channelBean.isTTNewsContentChannel() || channelBean.isTTSmallVideoChannel()) {
            AbsNewsCardView ttNewsCard = new TTNewsCardView(mContext, channelBean, mSmartInfoPage);
            ttNewsCard.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            newCard.add(ttNewsCard);
        } else if (channelBean.isBDChannel()) {
            DebugLogUtil.d(TAG, "create BDCardView --> ");
            BDNewsCardView newsCardView = new BDNewsCardView(mContext, channelBean, mSmartInfoPage);
            newsCardView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            newCard.add(newsCardView);
        } else if (channelBean.isHotWordChannel()) {
            DebugLogUtil.d(TAG, "create NewsCardView -->");
            HotNewsCardView newsCardView = new HotNewsCardView(mContext, channelBean, mSmartInfoPage, R.layout.smart_info_news_card_hot_word_merge);
            // Hot-word cards turn off caching and keep their data on refresh, unlike the local and
            // native card types below.
            newsCardView.setSupportCache(false);
            newsCardView.setHotWordCardView(true);
            newsCardView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            newsCardView.setDarkMode(darkMode);
            newsCardView.setSideMargin(0);//左右padding需要重新设置
            newsCardView.setNoTitle(true);
            newsCardView.setContainerType(2);
            newCard.add(newsCardView);
            newsCardView.setAllowClearDataWhenRefresh(false);
            newsCardView.setCpuNativeDataLoader(mCpuNativeDataLoader);
        } else if (channelBean.isLocalChannel()) {
            DebugLogUtil.d(TAG, "create NewsCardView -->");
            LocalNewsCardView newsCardView = new LocalNewsCardView(mContext, channelBean, mSmartInfoPage, R.layout.smart_info_news_card_view_layout_merge);
            newsCardView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            newsCardView.setDarkMode(darkMode);
            newsCardView.setSideMargin(0);//左右padding需要重新设置
            newsCardView.setNoTitle(true);
            newsCardView.setContainerType(2);
            newCard.add(newsCardView);
            newsCardView.setCpuNativeDataLoader(mCpuNativeDataLoader);
        } else if (channelBean.isNativeContent()) {
            DebugLogUtil.d(TAG, "create NewsCardView -->");
            NewsCardView newsCardView = new NewsCardView(mContext, channelBean, mSmartInfoPage, R.layout.smart_info_news_card_view_layout_merge);
            newsCardView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            newsCardView.setDarkMode(darkMode);
            newsCardView.setSideMargin(0);//左右padding需要重新设置
            newsCardView.setNoTitle(true);
            newsCardView.setContainerType(2);
            newCard.add(newsCardView);
            newsCardView.setCpuNativeDataLoader(mCpuNativeDataLoader);
        } else if (channelBean.isBdCpuVideoChannel()) {
            DebugLogUtil.d(TAG, "create BDCardView --> ");
            CpuCardViewVideo newsCardView = new CpuCardViewVideo(mContext, channelBean, mSmartInfoPage);
            newsCardView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            newCard.add(newsCardView);
        } else if (channelBean.isBdCpuNovelChannel()) {
            CpuNovelCardView newsCardView = new CpuNovelCardView(mContext, channelBean, mSmartInfoPage);
            newsCardView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            newCard.add(newsCardView);
        } else if (channelBean.isTTNovelChannel()) {
            TTNovelCardView ttNewsCard = new TTNovelCardView(mContext, channelBean, mSmartInfoPage);
            ttNewsCard.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            newCard.add(ttNewsCard);
        }
    }

    private NewsCardView findCardByChannel(List<NewsCardView> cards, MultiChannel channelBean) {
        for (NewsCardView card : cards) {
            MultiChannel channel = card.getChannel();
            if (channel == null) {
                return null;
            }
            if (channel.isSameChannel(channelBean)) {
                return card;
            }
        }
        return null;
    }

    /**
     * Initializes the BD SDK using the first BD channel found, then drops every BD channel unless
     * the context is an Activity and both the local flag and the SDK report initialized.
     */
    private void handleBDVideo(List<MultiChannel> correctData) {
        //判断是否有baidu视频
        int size = correctData.size();
        for (int i = 0; i < size; i++) {
            MultiChannel channelBean = correctData.get(i);
            if (channelBean == null) {
                continue;
            }
            if (channelBean.isBDChannel()) {
                if (mContext instanceof Activity) {
                    // The SDK settings come from the channel's first sub-channel, and the loop
                    // stops at this first BD channel.
                    mIsBDSDKInit = initBDSdk(((Activity) mContext).getApplication(), channelBean.getFirstChannel().getSDKBean());
                }
                DebugLogUtil.d(TAG, "hasBDChannel: mIsBDSDKInit = ? " + mIsBDSDKInit);
                break;
            }
        }
        // With a non-Activity context no init is tried, so BD channels are always removed in that
        // case.
        if (mContext instanceof Activity) {
            if (!mIsBDSDKInit || !BDVSDK.isSDKInited()) {
                DebugLogUtil.d(TAG, "init bdv state fail.");
                removeBDChannelData(correctData);
            }
        } else {
            DebugLogUtil.d(TAG, "can't support bd sdk.");
            removeBDChannelData(correctData);
        }
    }

    /**
     * 移除无用的百度频道数据
     */
    private void removeBDChannelData(List<MultiChannel> correctData) {
        // Uses the iterator's remove so the list can be changed safely while it is walked.
        Iterator<MultiChannel> it = correctData.iterator();

        //移除无用数据
        while (it.hasNext()) {
            MultiChannel channelBean = it.next();
            if (channelBean.isBDChannel()) {
                it.remove();
                DebugLogUtil.d(TAG, "removeChannelData channel = " + channelBean.getName());
            }
        }
    }

    /**
     * The list counts as changed if its size differs, if any card has no channel, or if fewer
     * cards find a match than there are channels; e.g. cards A, B, C against channels A, B, D give
     * 2 matches against 3, so it is changed.
     */
    private boolean isChannelsChanged(List<MultiChannel> finalAvailChannels) {
        int size = finalAvailChannels.size();
        int cardCount = mCards.size();
        if (size != cardCount) {
            return true;
        }
        int ret = 0;
        // Each card adds at most one to the count because of the break, so duplicate channels
        // cannot add extra matches.
        for (AbsNewsCardView card : mCards) {
            MultiChannel channel = card.getMultiChannel();
            if (channel == null) {
                return true;
            }
            for (MultiChannel fChannel : finalAvailChannels) {
                if (channel.isSameChannel(fChannel)) {
                    ret++;
                    break;
                }
            }
        }
        return ret != finalAvailChannels.size();
    }

    /**
     * Lets the current card handle back first; false when there is no card at that page.
     */
    public boolean onBackPressed(boolean mustBack) {
        int currentPage = mCallbackView.getCurrentPage();
        AbsNewsCardView curCard = CommonUtils.getListIndex(mCards, currentPage);
        if (curCard != null) {
            return curCard.onBackPressed(mustBack);
        }
        return false;
    }

    /**
     * A new adapter replaces any earlier one and is only handed to the callback when one is set.
     */
    private void initAdapter() {
        mPagerAdapter = new NewsCardPagerAdapter();
        if (mCallbackView != null) {
            mCallbackView.setAdapter((NewsCardPagerAdapter) mPagerAdapter);
        }
    }


    /**
     * Sent to every card, whichever one requested the permission.
     */
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        for (AbsNewsCardView card : mCards) {
            card.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads pages straight from the outer mCards, so its count and items follow the current list.
     */
    public class NewsCardPagerAdapter extends PagerAdapter implements IconPagerAdapter {


        @Override
        public int getCount() {
            return mCards.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Cards still in the list report their new index; cards removed by a refresh return
            // POSITION_NONE so the pager removes their views.
            int index = mCards.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        /**
         * The page object is the card view itself, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Empty title when the card or its channel is null.
            AbsNewsCardView cardView = mCards.get(position);
            if (cardView == null) {
                return "";
            }
            MultiChannel multiChannel = cardView.getMultiChannel();
            if (multiChannel == null) {
                return "";
            }
            return multiChannel.getPageTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The card is added to the container and also returned as the page key, which matches
            // isViewFromObject above.
            View view = mCards.get(position);
            container.addView(view);
            return mCards.get(position);
        }


        /**
         * Only the two novel channel types have a tab icon; 0 means no icon.
         */
        @Override
        public int getIconResId(int index) {
            AbsNewsCardView cardView = CommonUtils.getListIndex(mCards, index);
            if (cardView != null) {
                MultiChannel multiChannel = cardView.getMultiChannel();
                if (multiChannel != null) {
                    if (multiChannel.isTTNovelChannel()) {
                        return R.drawable.smart_info_ic_tab_tomatonovel;
                    } else if (multiChannel.isBdCpuNovelChannel()) {
                        return R.drawable.smart_info_ic_tab_baidunovel;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Checks the disable list first, then looks up a public onCreate(Application, String, String,
     * String) on the given Application's class and calls it with a null receiver and the SDK's
     * appid, ak and sk.
     */
    public static boolean initBDSdk(Application context, ChannelBean.SDKBean sdkBean) {
        if (SmartInfoStream.getInstance().getDisableSdkList().contains("com.xiaodutv.libbdvsdk")) {
            DebugLogUtil.d(TAG, "BDSdk已禁用");
            return false;
        }
        try {
            Method onCreate = context.getClass().getMethod(
                    "onCreate", new Class[]{Application.class, String.class, String.class, String.class});
            DebugLogUtil.d(TAG, String.format("bd init -> appid= %s",
                    sdkBean.getAppid()));

            // With a null receiver the call can succeed only for a static method; otherwise the
            // exception is caught below.
            onCreate.invoke(null, new Object[]{context,
                    sdkBean.getAppid(),
                    sdkBean.getAk(),
                    sdkBean.getSk()});
        } catch (Exception e) {
            // Any lookup or invocation error is logged and reported as false, which leads
            // handleBDVideo to remove BD channels.
            DebugLogUtil.d(TAG, "error:" + e.getMessage());
            return false;
        }
        return true;
    }


    private static boolean checkSdkExists(String className) {
        boolean result = true;
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Records a tab-click switch for the card at that position; unknown positions are ignored.
     */
    public void onTabClickStatistics(int position) {
        AbsNewsCardView cardView = CommonUtils.getListIndex(mCards, position);
        if (cardView != null) {
            MultiChannel multiChannel = cardView.getMultiChannel();
            channelSwitchStatistics(multiChannel, InfoStreamStatisticsPolicy.SWICTH_CHANNEL_CLICK);
        }
    }

    /**
     * Only the position is used; the first two arguments do not affect the event.
     */
    public void onUserDragStatistics(long l, int i, int position) {
        AbsNewsCardView cardView = CommonUtils.getListIndex(mCards, position);
        if (cardView != null) {
            MultiChannel multiChannel = cardView.getMultiChannel();
            channelSwitchStatistics(multiChannel, InfoStreamStatisticsPolicy.SWICTH_CHANNEL_SLIDE);
        }
    }

    /**
     * Sends only the slide event, with the default-enter type, and no refresh event.
     */
    public void onUserDefaultEnterStatistics(int position) {
        AbsNewsCardView cardView = CommonUtils.getListIndex(mCards, position);
        if (cardView != null) {
            MultiChannel multiChannel = cardView.getMultiChannel();
            InfoStreamStatisticsPolicy.channelInfoStreamTabSlideStatistics(mContext, "1.29.2",
                    mCallbackView.getPositionId(), InfoStreamStatisticsPolicy.SWICTH_CHANNEL_DEFAULT_ENTER, multiChannel.getId());
        }
    }
}
