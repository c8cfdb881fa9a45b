/*
 * A feed card that hosts a pull-to-refresh list, a return-to-top button and a load-failure view,
 * and forwards list and lifecycle events to a presenter built in the constructor with this card as
 * its callback. Scroll ends update the return-to-top button, ask for more items once few remain,
 * and send one scroll statistic per show. Pulls from the top map a string tag to a top refresh
 * that may clear old data only for the enter tag. showRefreshView and setRefreshComplete set and
 * clear mIsPullRefreshing, which show() reads with the presenter's data size to choose between
 * auto-play and a fresh load.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeDataLoader;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.DarkModeHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamPresenterImpl;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.NewsCardViewCallback;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;

public class NewsCardView extends AbsNewsCardView implements NewsCardViewCallback {
    /**
     * Suffixed with the channel name in the constructor, so log lines from different channel cards
     * can be told apart.
     */
    private String TAG = "NewsCardView";

    public static final int TYPE_NEWS_CARD = 0;
    public static final int TYPE_BDV = 1;
    public static final int TYPE_YLYSDK_SINGLE_FEED = 2;
    public static final int TYPE_YILAN = 3;
    public static final int TYPE_BD_UNION = 4;

    /**
     * 刷新区域
     */
    volatile PullToRefreshRecyclerView mPullToRefreshRecyclerView;

    /**
     * 返回顶部
     */
    private ReturnTopView mReturnTopView;

    /**
     * 加载失败视图
     */
    private View mLoadFailView;
    /**
     * 存放的数据
     */
    private RecyclerViewBaseAdapter mAdapter;
    /**
     * Reset to false on every show(), so the scroll statistic in onScrollEnd is sent once per show
     * rather than once per card.
     */
    private boolean mIsFirstScrollChanged = false;
    
    /**
     * 是否为热词卡片
     */
    private boolean mIsHotWordCardView = false;
    /**
     * 是否允许刷新的时候清除数据
     */
    private boolean mAllowClearDataWhenRefresh = true;
    /**
     * 是否在刷新中
     */
    private boolean mIsPullRefreshing = false;

    /**
     * Static, so the value is shared by every NewsCardView: each constructor resets it to the
     * dimension resource, and the last setSideMargin call overwrites it for all cards.
     */
    public static int sSideMargin;

    @Nullable
    private InfoStreamPresenterImpl mInfoStreamPresenter;
    /**
     * Last value passed to setDarkMode; setSideMargin uses it when recoloring the list container.
     */
    private boolean darkMode;

    public NewsCardView(Context context, @NonNull MultiChannel multiChannel,
                        @NonNull SmartInfoPage smartInfoPage, int containerType) {
        super(context, multiChannel, smartInfoPage);
        TAG += "-" + multiChannel.getName();

        // The layout is inflated into this view before setupView runs, because setupView finds
        // every child view by id; subclasses can swap the layout through getLayoutResId.
        inflate(context, getLayoutResId(), this);
        sSideMargin = context.getResources().getDimensionPixelOffset(R.dimen.smart_info_news_card_margin_right);
        mInfoStreamPresenter = new InfoStreamPresenterImpl(getContext(),multiChannel,smartInfoPage,this);
        setupView();
    }



    protected int getLayoutResId() {
        return R.layout.smart_info_news_card_view_layout_merge;
    }

    protected void setupView() {
        mReturnTopView = findViewById(R.id.card_return_top_view);
        mPullToRefreshRecyclerView = findViewById(R.id.pull_refresh_recycler_view);
        // 分割线样式 1 使用 5dp 的大分割线
        if (mSmartInfoPage.getSmartInfoWidgetParams().getDividerStyle() == 1) {
            mPullToRefreshRecyclerView.addItemDecoration(new RecyclerViewDecoration(getContext(), DeviceUtils.dp2px(getContext(), 5)));
        } else {
            mPullToRefreshRecyclerView.addItemDecoration(new RecyclerViewDecoration(getContext()));
        }
        mPullToRefreshRecyclerView.setRecyclerViewListener(new RecyclerViewListenerImpl());
        // Hot word channels cannot be pulled to refresh, which is why the return-to-top click and
        // onBackPressed also skip the refresh for them.
        mPullToRefreshRecyclerView.setPullToRefreshEnable(!getMultiChannel().isHotWordChannel());

        mLoadFailView = findViewById(R.id.info_stream_empty_view);
        mLoadFailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyView(false);
                showRefreshView(null);
            }
        });

        mReturnTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先滚动到顶部
                if (!getMultiChannel().isHotWordChannel()) {

                    // click_btn_refresh is one of the tags pullFromTop maps to a refresh that
                    // keeps the existing data.
                    mPullToRefreshRecyclerView.scrollToTopAndShowRefreshView("click_btn_refresh");
                } else {
                    // With pull-to-refresh disabled, hot word channels only jump back to the first
                    // item.
                    mPullToRefreshRecyclerView.scrollToPosition(0);
                }
                mReturnTopView.disappearAnima();
            }
        });

        if (mIsHotWordCardView) {
            CommonUtils.setClipViewCornerRadius(mPullToRefreshRecyclerView, 30);
        }
    }

    /**
     * Shows the button with its appear animation once the first visible item is past position 0
     * and hides it at the very top; for example, first visible 3 shows it and 0 hides it.
     */
    private void showReturnTopIfNeed() {
        if (mPullToRefreshRecyclerView == null || mReturnTopView == null) {
            return;
        }
        DebugLogUtil.d(TAG, "showReturnTopIfNeed:" + mPullToRefreshRecyclerView.getFirstVisibleItemPosition());
        if (mPullToRefreshRecyclerView.getFirstVisibleItemPosition() > 0) {
            mReturnTopView.setVisibility(View.VISIBLE);
            mReturnTopView.appearAnima();
        } else {
            mReturnTopView.disappearAnima();
        }

    }

    /**
     * The adapter is kept even when the list view is missing, because onScrollEnd reads its item
     * count.
     */
    @Override
    public void setAdapter(RecyclerViewBaseAdapter adapter) {
        mAdapter = adapter;
        if (mPullToRefreshRecyclerView == null) {
            return;
        }
        mPullToRefreshRecyclerView.setAdapter(adapter);
    }


    public void setNoTitle(boolean isNoTitle) {
    }

    /**
     * Rounds the list's clip corners when true; passing false only clears the flag and leaves any
     * earlier rounding in place.
     */
    public void setHotWordCardView(boolean hotwordCardView) {
        mIsHotWordCardView = hotwordCardView;
        if (hotwordCardView) {
            CommonUtils.setClipViewCornerRadius(mPullToRefreshRecyclerView, 30);
        }
    }

    /**
     * Read by pullFromTop: only the enter_refresh tag passes this value on, and every other tag
     * refreshes without clearing.
     */
    public void setAllowClearDataWhenRefresh(boolean allowClearDataWhenRefresh) {
        mAllowClearDataWhenRefresh = allowClearDataWhenRefresh;
    }

    // 剩余条数少于该值时加载更多
    private int getNeedRefreshCount() {
        // Read from the global config on every scroll end, so a changed threshold takes effect at
        // the next scroll end.
        return InfoStreamManager.getInstance().getConfigResponse().getData().getRemainNumberLoad();
    }


    @Override
    public boolean isForeground() {
        return isCardForeground();
    }

    @Override
    public boolean isResume() {
        return isCardResume();
    }

    /**
     * Returns false in both branches, so the back press is never consumed here; when it is not a
     * real exit and the channel is not a hot word channel, the list also scrolls to the top and
     * refreshes with the back_refresh tag.
     */
    @Override
    public boolean onBackPressed(boolean isExit) {
        DebugLogUtil.d(TAG, "onBackPressed realExit：" + isExit);
        // 热词卡片不需要返回顶部
        if (!isExit && !getMultiChannel().isHotWordChannel()) {
            mPullToRefreshRecyclerView.scrollToTopAndShowRefreshView("back_refresh");
            return false;
        }
        return false;
    }

    public void setContainerType(int currentNewState) {
        // instanceof is false for null, so this check also works as the null check the other
        // setters make.
        if(mInfoStreamPresenter instanceof InfoStreamPresenterImpl){
            mInfoStreamPresenter.setContainerType(currentNewState);
        }
    }

    public void setSupportCache(boolean supportCache) {
        if(mInfoStreamPresenter != null){
            mInfoStreamPresenter.setSupportCache(supportCache);
        }
    }

    public void setCpuNativeDataLoader(CpuNativeDataLoader cpuNativeDataLoader) {
        if(mInfoStreamPresenter != null){
            mInfoStreamPresenter.setCpuNativeDataLoader(cpuNativeDataLoader);
        }
        
    }

    /**
     * Receives scroll and pull events from the refresh list; it is registered in setupView.
     */
    class RecyclerViewListenerImpl implements PullToRefreshRecyclerView.RecyclerViewListener {

        @Override
        public void onScrollBegin() {

        }

        @Override
        public void onScrollEnd() {
            if (mPullToRefreshRecyclerView == null) {
                return;
            }

            showReturnTopIfNeed();

            // Position just past the last visible item. For example, first visible 12 with 5 items
            // visible gives 17; with 20 items in total 3 remain, and a configured threshold of 5
            // triggers a bottom load.
            int currentCount = mPullToRefreshRecyclerView.getItemViewCount()
                    + mPullToRefreshRecyclerView.getFirstVisibleItemPosition();
            int totalCount = mAdapter.getItemCount();
            int remainCount = totalCount - currentCount;
            int needRefreshCount = getNeedRefreshCount();
            if (mInfoStreamPresenter != null) {
                // The presenter is told how far the user has read on every scroll end, before the
                // load check.
                mInfoStreamPresenter.onCardScrollEnd(currentCount);
                DebugLogUtil.d(TAG, "onScrollEnd current Count:" + currentCount + " total Count:" + totalCount
                        + " needRefreshCount:" + needRefreshCount);
                if (remainCount < needRefreshCount) {
                    mInfoStreamPresenter.onCardBottomRefresh();
                    if(remainCount == 0){
                        //上拉刷新
                        mInfoStreamPresenter.onCardBottomRefresh();
                    }
                }
            }

            if(!mIsFirstScrollChanged){
                InfoStreamStatisticsPolicy.infosPageScrollStatistics(getContext(),"1.29.2",getPositionId(),getChannel().getId());
                mIsFirstScrollChanged = true;
            }
        }

        @Override
        public void pullFromTop(Object type) {
            DebugLogUtil.d(TAG, "pullFromTop tag:" + type);
            if (mInfoStreamPresenter != null) {
                // 进入刷新，可能会清楚之前的数据
                if (type instanceof String) {
                    if (type.equals("enter_refresh")) {
                        mInfoStreamPresenter.onCardTopRefresh(mAllowClearDataWhenRefresh, (String) type);
                    } else if (type.equals("click_refresh")
                            || type.equals("click_btn_refresh")
                            || type.equals("back_refresh")) {
                        mInfoStreamPresenter.onCardTopRefresh(false, (String) type);
                    }
                } else {
                    mInfoStreamPresenter.onCardTopRefresh(false, "top_refresh");
                }
            }
        }
    }

    /**
     * 展示刷新区域
     */
    @Override
    public void showRefreshView(Object target) {
        if (mPullToRefreshRecyclerView == null) {
            return;
        }
        DebugLogUtil.d(TAG, "下拉刷新开始");
        // Set before the view is shown; show() treats a card that is still refreshing like one
        // that already holds data.
        mIsPullRefreshing = true;
        mPullToRefreshRecyclerView.showRefreshView(target);
    }

    public void setIgnoreJumpOtherPage(final boolean ignoreJump) {
        mInfoStreamPresenter.setIgnoreJumpOtherPage(ignoreJump);
    }

    /**
     * 隐藏刷新视图
     */
    @Override
    public void setRefreshComplete(String message) {
        if (mPullToRefreshRecyclerView == null) {
            return;
        }
        DebugLogUtil.d(TAG, "下拉刷新结束");
        // Clears the flag show() checks, then gives the message to the list as hint text before
        // completing the refresh.
        mIsPullRefreshing = false;
        mPullToRefreshRecyclerView.setHintText(message);
        mPullToRefreshRecyclerView.setRefreshComplete();
    }

    /**
     * 展示空视图
     */
    @Override
    public void showEmptyView(boolean isShow) {
        if (mLoadFailView == null) {
            return;
        }
        if (isShow){
            mLoadFailView.setVisibility(View.VISIBLE);
        }else {
            mLoadFailView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the shared static margin, recolors the list container for the current dark mode, and
     * applies the margin to both start and end. The cast needs the container's layout params to be
     * RelativeLayout params, otherwise it throws ClassCastException.
     */
    public void setSideMargin(final int sideMargin) {
        sSideMargin = sideMargin;
        View listView  = findViewById(R.id.news_card_list_container);
        DarkModeHelper.setListContainerBackgroundColor(getContext(),listView,darkMode);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();

        layoutParams.setMarginStart(sSideMargin);
        layoutParams.setMarginEnd(sSideMargin);

        listView.setLayoutParams(layoutParams);
    }

    @Override
    public void scrollToTopAndShowRefreshView(Object type) {
        mPullToRefreshRecyclerView.scrollToTopAndShowRefreshView(type);
        if (mReturnTopView != null) {
            mReturnTopView.disappearAnima();
        }
    }

    @Override
    public void scrollToPosition(final int position) {
        if (mPullToRefreshRecyclerView == null) {
            return;
        }
        mPullToRefreshRecyclerView.scrollToPosition(position);
        // Deferred by 50 ms, so the first visible position is read after the scroll request rather
        // than in the same call.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showReturnTopIfNeed();
            }
        }, 50);
    }

    /**
     * 销毁卡片
     */
    @Override
    public void destroy() {
        DebugLogUtil.d(TAG, "destroy");
        // Defaults to 0 when the list is missing, so the presenter still hears of the exit.
        int firstVisibleItem = 0;
        if (mPullToRefreshRecyclerView != null) {
            firstVisibleItem = mPullToRefreshRecyclerView.getFirstVisibleItemPosition();
        }

        if (mInfoStreamPresenter != null) {
            // The exit position is reported before the card's images are released.
            mInfoStreamPresenter.onCardExit(firstVisibleItem);
            mInfoStreamPresenter.releaseCardImage();
        }
    }

    /**
     * 不建议使用
     */
    @Override
    @Deprecated
    public void pause() {
        DebugLogUtil.d(TAG, "pause");
    }

    /**
     * 不建议使用
     */
    @Override
    @Deprecated
    public void resume() {
        DebugLogUtil.d(TAG, "resume");
    }

    /**
     * 不建议使用
     */
    @Override
    @Deprecated
    public void stop() {
        DebugLogUtil.d(TAG, "stop");
        if (mInfoStreamPresenter != null) {
            mInfoStreamPresenter.onCardStop();
        }
    }

    /**
     * 不建议使用
     */
    @Override
    @Deprecated
    public void create() {
        DebugLogUtil.d(TAG, "create channel=" + getMultiChannel());
        // Despite the method name, this asks the presenter to resume the card.
        if (mInfoStreamPresenter != null) {
            mInfoStreamPresenter.onCardResume();
        }
    }

    public MultiChannel getChannel() {
        return getMultiChannel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.d(TAG, "onDetachedFromWindow");
    }

    @Override
    public void hide() {
        DebugLogUtil.d(TAG, "hide");
        super.hide();
        if (mInfoStreamPresenter != null) {
            mInfoStreamPresenter.onCardHide();
        }
    }

    @Override
    public void show(boolean isForeground) {
        // Both states are read before super.show runs, so they describe the card as it was before
        // this call.
        boolean isLastResume = isCardResume();
        boolean isLastForeground = isCardForeground();
        DebugLogUtil.d(TAG, "show mIsResume(last)=" + isLastResume + ", mIsForeground(last)=" + isLastForeground
                + ", mIsForeground(cur)=" + isForeground + ", mIsPullRefreshing:" + mIsPullRefreshing);
        super.show(isForeground);
        // A card that was already resumed and is refreshing or holds data only needs auto-play
        // when it moves from background to foreground; otherwise the presenter prepares it as a
        // fresh show.
        if (isLastResume && (mIsPullRefreshing || mInfoStreamPresenter.calculateDataSize() != 0)) {
            if (!isLastForeground && isForeground) {
                mInfoStreamPresenter.autoPlayIfNeed();
            }
        } else {
            mInfoStreamPresenter.onReadyToShow(isForeground);
        }

        mIsFirstScrollChanged = false;
    }

    @Override
    public void releaseCard() {
        DebugLogUtil.d(TAG, "releaseCard source");

        if (mReturnTopView != null) {
            mReturnTopView.release();
            mReturnTopView = null;
        }
        mLoadFailView = null;
    }

    @Override
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        mPullToRefreshRecyclerView.setDarkMode(darkMode);
        if(mInfoStreamPresenter != null){
            mInfoStreamPresenter.setDarkMode(darkMode);
        }
        // The failure text gets its color per mode here, while the list and the presenter receive
        // the flag directly.
        TextView txt = findViewById(R.id.info_stream_empty_view_text);
        DarkModeHelper.setLoadingFailTextColor(getContext(),txt,darkMode);
    }
}
