/*
 * Adapts a list of NewsCardItem entries to RecyclerView rows. getItemViewType turns each item into
 * a layout code, onCreateViewHolder inflates the matching layout and builds its holder, and
 * onBindViewHolder fills the holder, records the item-to-holder pair in mAttachedHolders and sends
 * exposure statistics. That map is filled on bind and cleared on recycle.
 * notifyVisibleItemPositionChanged searches it to pick a video card, then posts auto-play after
 * 500 ms or a clickable tip after 3 s, and scrolling or touch-down cancels those pending
 * runnables. Removal goes through removeItem, which retries every 200 ms while the RecyclerView is
 * computing layout.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuHotWordViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuOneImageViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuThreeImagesViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuVideoViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.event.NetworkChangeManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.MacroReplaceBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.ClickableTipsUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemAdPlaceHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemBaseViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemEntryPlaceHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemLeftTextRightImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemOnlyImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemPureTextViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemTitleBigImageADHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemTitleBigImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemTitleThreeImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemTitleTwoImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemTopicHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemVideoHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.FootViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.IVideoViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.MonitorReportManager;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.NewsCardViewCallback;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.smart.system.videoplayer.SmartVideoView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * mData, mContext, mRecyclerView, the item click and touch listeners, mOnViewAdapterCallback,
 * mFootViewHolder and the ITEM_TYPE_* codes are not declared here and come from the supertype
 * side.
 */
public class RecyclerViewAdapter extends RecyclerViewBaseAdapter {
    private final static String TAG = "RecyclerViewAdapter";

    /**
     * One instance is built in the constructor and handed to every holder created in
     * onCreateViewHolder, so all rows share it; releaseCardItemImage releases it for the whole
     * list.
     */
    private BitmapDisplayManager mBitmapDisplayManager;
    private LayoutInflater mLayoutInflater;
    private WorkerPool mWorkerPool;
    protected SmartInfoPage mSmartInfoPage;
    private MultiChannel mMultiChannel;
    /**
     * Passed both to the superclass and to every holder constructor, so a change of mode needs a
     * new adapter.
     */
    private boolean mDarkMode;
    // 延时自动播放视频
    private FnRunnable<IVideoViewHolder> mPendingAutoPlayRunnable = new FnRunnable<IVideoViewHolder>() {
        @Override
        protected void call(@NonNull IVideoViewHolder viewHolder) {
            // The holder reaches call through setArg, whose return value is what postDelayed runs,
            // so the holder is the one chosen when the runnable was last posted.
            DebugLogUtil.d(TAG, "mPendingAutoPlayRunnable ==playIfNeed== viewHolder:" + viewHolder);
            // Whether the video really starts is left to the holder; the adapter only picks the
            // candidate and the delay.
            viewHolder.playIfNeed();
        }
    };

    // 列表视图 -- 延时显示可点击提示
    private FnRunnable<IVideoViewHolder> mRunnableClickableTips = new FnRunnable<IVideoViewHolder>() {
        @Override
        protected void call(@NonNull IVideoViewHolder viewHolder) {
            DebugLogUtil.d(TAG, "mRunnableClickableTips ==showClickableTips== viewHolder:" + viewHolder);
            // Runs 3000 ms after postRunnableClickableTips unless a scroll or a touch-down removes
            // the callback first.
            viewHolder.showClickableTips();
        }
    };

    // 列表视图 -- 已提示过网络未连接的频道
    private static final HashMap<String, Boolean> AUTO_PLAY_NET_DISCONNECTED_TIPS = new HashMap<>();

    /**
     * Filled in onBindViewHolder and emptied only in onViewRecycled, so holders that are detached
     * but not yet recycled are still present; the search methods therefore check position or state
     * rather than trusting presence alone.
     */
    private HashMap<NewsCardItem , CardsItemBaseViewHolder> mAttachedHolders = new HashMap<>();
    /**
     * Asked for its resume and foreground state on each exposure report in onBindViewHolder.
     */
    private final NewsCardViewCallback mAbsCardView;

    public RecyclerViewAdapter(Context context, List data, MultiChannel multiChannel,
                               boolean darkMode, SmartInfoPage smartInfoWidgetHome, @NonNull NewsCardViewCallback absCardView) {
        super(context, data, darkMode);
        this.mDarkMode = darkMode;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mMultiChannel = multiChannel;
        this.mSmartInfoPage = smartInfoWidgetHome;
        this.mAbsCardView = absCardView;
        String cacheDir = DataCache.getCachePath() + "/smartInfo/imageCache";
        // 1 / 16f is float division, giving 0.0625 rather than the integer 0.
        this.mBitmapDisplayManager = new BitmapDisplayManager(context, cacheDir, 1 / 16f, true);
        mWorkerPool = new WorkerPool(1);
    }

    @NonNull
    public NewsCardViewCallback getAbsCardView() {
        return mAbsCardView;
    }

    @Override
    public int getItemViewType(int position) {
        // Called by RecyclerView before onCreateViewHolder; the code returned here selects the
        // case in the switch there.
        NewsCardItem newsCardItem = mData.get(position);
        int itemViewType;
        // Only data type 13 is cast to InfoStreamNewsBean and uses its display code; every other
        // item type is rendered as the footer.
        if (newsCardItem.getDataType() == 13) {
            InfoStreamNewsBean bean = (InfoStreamNewsBean) newsCardItem;
            // 广告兼容处理，调整广告的展示类型
            if (bean.getFlag() == 1 && bean.getDisplay() == ITEM_TYPE_TITLE_BIG_IMAGE) {
                bean.setDisplay(ITEM_TYPE_TITLE_BIG_IMAGE_AD);
            }

            itemViewType = bean.getDisplay();
        } else {
            itemViewType = ITEM_TYPE_FOOTER;
        }

        return itemViewType;
    }

    @Override
    protected void handleRvTouchDown() {
        super.handleRvTouchDown();
        // 手指点击列表, 取消可点击提示
        if (mRecyclerView != null) mRecyclerView.removeCallbacks(mRunnableClickableTips);
    }

    public void notifyScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Any scroll cancels both pending runnables, so neither fires for a holder chosen before
        // the scroll; new ones are posted only by notifyVisibleItemPositionChanged.
        recyclerView.removeCallbacks(mPendingAutoPlayRunnable);
        recyclerView.removeCallbacks(mRunnableClickableTips);
    }

    @Nullable
    private IVideoViewHolder findFirstCompletelyVisibleVideoViewHolder(int firstCompletelyVisiblePosition, int lastCompletelyVisiblePosition) {
        // The range is inclusive; if the first position exceeds the last, the loop body never runs
        // and null is returned.
        for (int i = firstCompletelyVisiblePosition; i <= lastCompletelyVisiblePosition; i++) {
            NewsCardItem newsCardItem = CommonUtils.getListIndex(mData, i);
            if (newsCardItem == null) continue;

            CardsItemBaseViewHolder cardsItemBaseViewHolder = mAttachedHolders.get(newsCardItem);
            // Rows with no bound holder, or whose holder reports itself hidden, are passed over
            // without ending the search.
            if (cardsItemBaseViewHolder == null || cardsItemBaseViewHolder.isHidden()) continue;

            // Non-video holders are skipped, but the first video holder ends the search. For
            // positions 3..6 with a text card at 3, a video at 4 that cannot play directly and a
            // playable video at 5, the result is null, not the holder at 5.
            if (cardsItemBaseViewHolder instanceof IVideoViewHolder) {
                IVideoViewHolder videoViewHolder = (IVideoViewHolder) cardsItemBaseViewHolder;
                if (videoViewHolder.canPlayDirectly()) {
                    return videoViewHolder;
                } else {
                    return null; // 首个视频项不能直接播放, 不再往后查找
                }
            }
        }
        return null;
    }


    @Nullable
    private IVideoViewHolder findHasSmartVideoViewFocusVideoViewHolder() {
        // HashMap iteration order is unspecified, so if more than one holder has focus, any of
        // them may be returned.
        for (Map.Entry<NewsCardItem, CardsItemBaseViewHolder> entry : mAttachedHolders.entrySet()) {
            CardsItemBaseViewHolder value = entry.getValue();
            if (value instanceof IVideoViewHolder) {
                IVideoViewHolder videoViewHolder = (IVideoViewHolder) value;
                if (videoViewHolder.hasSmartVideoViewFocus()) return videoViewHolder;
            }
        }
        return null;
    }

    @Nullable
    private IVideoViewHolder findClickableTipsShowingViewHolder() {
        // Same unordered scan as above, matching the first holder whose clickable tip is showing.
        for (Map.Entry<NewsCardItem, CardsItemBaseViewHolder> entry : mAttachedHolders.entrySet()) {
            CardsItemBaseViewHolder value = entry.getValue();
            if (value instanceof IVideoViewHolder) {
                IVideoViewHolder videoViewHolder = (IVideoViewHolder) value;
                if (videoViewHolder.isClickableTipsShowing()) return videoViewHolder;
            }
        }
        return null;
    }

    @Nullable
    private IVideoViewHolder findPlayingVideoViewHolder() {
        // Same unordered scan, matching the first holder whose video is playing; the manual-play
        // branch uses it to decide whether to post a tip.
        for (Map.Entry<NewsCardItem, CardsItemBaseViewHolder> entry : mAttachedHolders.entrySet()) {
            CardsItemBaseViewHolder value = entry.getValue();
            if (value instanceof IVideoViewHolder) {
                IVideoViewHolder videoViewHolder = (IVideoViewHolder) value;
                if (videoViewHolder.isVideoPlaying()) return videoViewHolder;
            }
        }
        return null;
    }

    // 可见项改变时回调, 处理自动播放与可点击提示
    public void notifyVisibleItemPositionChanged(
            RecyclerView recyclerView,
            int firstVisibleItemPosition,
            int lastVisibleItemPosition,
            int firstCompletelyVisiblePosition,
            int lastCompletelyVisiblePosition) {
        DebugLogUtil.d(TAG, "第一个显示:%d, 第一个完全显示:%d, 最后一个完全显示:%d, 最后一个显示:%d, mAttachedHolders.size:%d",
                firstVisibleItemPosition,
                firstCompletelyVisiblePosition,
                lastCompletelyVisiblePosition,
                lastVisibleItemPosition,
                mAttachedHolders.size());

        // 自动播放列表
        IVideoViewHolder firstCompletelyVisibleVideoVh = null;
        boolean startAutoPlay = false;
        // All four switches must be on: the global flag, the server config, and the channel's
        // direct-play and auto-play flags. The chained getConfigResponse().getData() is read on
        // every call.
        if (SmartInfoStream.isGlobalAutoPlay() && InfoStreamManager.getInstance().getConfigResponse().getData().isAutoPlayEnable() && mMultiChannel.isDirPlayChannel() && mMultiChannel.isAutoPlayVideo()) {
            startAutoPlay = true;
            boolean networkAvailable = NetworkChangeManager.getInstance().isNetworkAvailable(mContext);
            // The candidate is looked up before the network check so the focus handling below can
            // still compare against it while offline.
            firstCompletelyVisibleVideoVh = findFirstCompletelyVisibleVideoViewHolder(firstCompletelyVisiblePosition, lastCompletelyVisiblePosition);
            // 若焦点视频已移出可见区域, 则停止播放
            IVideoViewHolder hasSmartVideoViewFocusVideoViewHolder = findHasSmartVideoViewFocusVideoViewHolder();
            if (hasSmartVideoViewFocusVideoViewHolder != null && firstCompletelyVisibleVideoVh != hasSmartVideoViewFocusVideoViewHolder) {
                // The focus holder is judged against the partly visible range. With focus at 2 and
                // visible 3..8 it is off screen, so its video is released and its bottom ad
                // removed. With focus at 4, partly visible, it is released only if another fully
                // visible candidate was found.
                boolean lessThanThanFirst = hasSmartVideoViewFocusVideoViewHolder.getPosition() < firstVisibleItemPosition;
                boolean greaterThanLast = hasSmartVideoViewFocusVideoViewHolder.getPosition() > lastVisibleItemPosition;

                boolean focusVideoDisplayAreaHidden = lessThanThanFirst || greaterThanLast;
                if (focusVideoDisplayAreaHidden) {
                    hasSmartVideoViewFocusVideoViewHolder.releaseVideoIfPlaying();
                    hasSmartVideoViewFocusVideoViewHolder.removeBottomAd(false, false);
                } else {
                    // 已有其他首个完全可见视频, 释放焦点视频
                    if (firstCompletelyVisibleVideoVh != null)
                        hasSmartVideoViewFocusVideoViewHolder.releaseVideoIfPlaying();
                }
            }

            DebugLogUtil.d(TAG, "notifyVisibleItemPositionChanged 首个视频 firstCompletelyVisibleVideoVh:" + firstCompletelyVisibleVideoVh);

            if (firstCompletelyVisibleVideoVh != null) {
                // Offline, the toast shows once per channel id, then the method returns without
                // posting playback.
                if (!networkAvailable) {
                    if (!AUTO_PLAY_NET_DISCONNECTED_TIPS.containsKey(mMultiChannel.getId())) {
                        SmartVideoView.showToast(mContext, "网络未连接\n请检查网络设置");
                        AUTO_PLAY_NET_DISCONNECTED_TIPS.put(mMultiChannel.getId(), true);
                    }
                    return;
                }

                // Removing before posting keeps only the latest candidate pending; the playback
                // itself starts 500 ms later through mPendingAutoPlayRunnable.
                recyclerView.removeCallbacks(mPendingAutoPlayRunnable);
                recyclerView.postDelayed(mPendingAutoPlayRunnable.setArg(firstCompletelyVisibleVideoVh), 500);
            }
        }

        // 手动播放列表. 需要 [支持点击提示] + [非应用市场审核模式] + [直播频道] + [手动播放] + [存活天数条件]
        if (SmartInfoStream.getSupportClickableTips() && !SmartInfoStream.isAppMarketAuditMode() && mMultiChannel.isDirPlayChannel() && !mMultiChannel.isAutoPlayVideo() && ClickableTipsUtils.getInstance().checkAliveDaysCase()) {
            // 若已走过自动播放流程, 复用其查找结果
            if (!startAutoPlay)
                firstCompletelyVisibleVideoVh = findFirstCompletelyVisibleVideoViewHolder(firstCompletelyVisiblePosition, lastCompletelyVisiblePosition);
            // This branch needs isAutoPlayVideo to be false while the one above needs it true, so
            // at most one branch runs per call and the early return above only ends auto-play
            // handling. When the auto-play branch did not run, firstCompletelyVisibleVideoVh was
            // looked up just above.
            IVideoViewHolder playingVideoViewHolder = findPlayingVideoViewHolder();
            IVideoViewHolder clickableTipsShowingViewHolder = findClickableTipsShowingViewHolder();
            DebugLogUtil.d(TAG, "notifyVisibleItemPositionChanged [ClickableTips] 首个完全显示视频:" + firstCompletelyVisibleVideoVh + ", 正在显示点击引导:" + clickableTipsShowingViewHolder + ", 正在播放...:" + playingVideoViewHolder);

            if (clickableTipsShowingViewHolder != null) {
                // The lower bound uses the first completely visible position while the upper bound
                // uses the last visible one. With first complete 5 and last visible 9, a tip at 4
                // is hidden but a tip at 9 stays.
                boolean lessThanThanFirst = clickableTipsShowingViewHolder.getPosition() < firstCompletelyVisiblePosition;
                boolean greaterThanLast = clickableTipsShowingViewHolder.getPosition() > lastVisibleItemPosition;
                DebugLogUtil.d(TAG, "notifyVisibleItemPositionChanged [ClickableTips] lessThanFirst:" + lessThanThanFirst + ", greaterThanLast:" + greaterThanLast);
                if (lessThanThanFirst || greaterThanLast) {
                    clickableTipsShowingViewHolder.hideClickableTips();
                }
            }

            // A tip is only scheduled when no video is playing anywhere in the attached holders.
            if (playingVideoViewHolder == null && firstCompletelyVisibleVideoVh != null) {
                postRunnableClickableTips(recyclerView, firstCompletelyVisibleVideoVh);
            }
        }
    }

    private void postRunnableClickableTips(RecyclerView recyclerView, IVideoViewHolder viewHolder) {
        // Removing first means at most one tip is pending; each call restarts the 3000 ms wait for
        // the newest holder.
        recyclerView.removeCallbacks(mRunnableClickableTips);
        recyclerView.postDelayed(mRunnableClickableTips.setArg(viewHolder), 3000L);
    }

    @Override
    public void releaseCardItemImage() {
        if (mBitmapDisplayManager != null){
            // Releases the shared image manager used by every holder of this adapter.
            mBitmapDisplayManager.release();
        }
    }
    public void removeItem(NewsCardItem newsCardItem, int position){
        // Without an attached RecyclerView the call does nothing and the item stays in mData.
        if (null != this.mRecyclerView){
            boolean computingLayout = this.mRecyclerView.isComputingLayout();
            DebugLogUtil.d(TAG,String.format(Locale.US, "RemoveItem RecyclerView isComputingLayout[%s] removeItem[%d] Data.size=%d %s", computingLayout, position, mData.size(), newsCardItem));
            preRemoveItem(this.mRecyclerView, newsCardItem, position);
        }
    }

    private void preRemoveItem(RecyclerView recyclerView, NewsCardItem newsCardItem, int position) {
        // Bounds are checked before any retry is scheduled and again after the wait, since mData
        // may shrink in between.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        // 布局计算中不能修改数据, 延时重试
        if (recyclerView.isComputingLayout()) {
            DebugLogUtil.d(TAG, "preRemoveItem recyclerView isComputingLayout");
            // RecyclerView forbids adapter changes during layout, so the same item and position
            // are retried every 200 ms until layout has finished.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLogUtil.d(TAG, "postDelayed preRemoveItem recyclerView isComputingLayout");
                    preRemoveItem(recyclerView, newsCardItem, position);
                }
            }, 200);
        } else {
            // 清理 Data数据, 通知删除UI
            if (position < 0 || position >= mData.size()) {
                return;
            }
            // Identity comparison guards against the list shifting during a retry. If an item was
            // inserted before the position meanwhile, the entry there is a different object and
            // nothing is removed, rather than the wrong row.
            if (mData.get(position) == newsCardItem) {
                mData.remove(position);
                notifyItemRemoved(position);
                // Rebinding every remaining row refreshes the position each holder stores through
                // setPosition, which the visibility checks compare against.
                notifyItemRangeChanged(0, mData.size());

                if (mOnViewAdapterCallback != null) {
                    // Reported only after mData and the RecyclerView have both been updated.
                    mOnViewAdapterCallback.onRemoved(newsCardItem, position);
                }
            } else {
                DebugLogUtil.d(TAG, "preRemoveItem get(position) is not newsCardItem to be deleted");
            }
        }
    }

    private MacroReplaceBean getMacroReplaceBean(int position) {
        // Height is width times 0.557047, truncated: a 1080 px screen gives width "1080" and
        // height "601".
        int screenWidth = DeviceUtils.getScreenWidth(mContext);
        // Float.toString(0f) is "0.0", so all eight touch coordinates are reported as "0.0".
        String f = Float.toString(0f);
        String w = String.valueOf(screenWidth);
        String h = String.valueOf((int) (screenWidth * 0.557047F));
        MacroReplaceBean macroReplaceBean = new MacroReplaceBean();
        macroReplaceBean.setRqWidth(w);
        macroReplaceBean.setRqHeight(h);
        macroReplaceBean.setWidth(w);
        macroReplaceBean.setHeight(h);
        macroReplaceBean.setDnX(f);
        macroReplaceBean.setDnY(f);
        macroReplaceBean.setUpX(f);
        macroReplaceBean.setUpY(f);
        macroReplaceBean.setDnAX(f);
        macroReplaceBean.setDnAY(f);
        macroReplaceBean.setUpAX(f);
        macroReplaceBean.setUpAY(f);
        macroReplaceBean.setReferPage("list");
        // The position is the adapter index at bind time, passed as text.
        macroReplaceBean.setPosition(String.valueOf(position));

        return macroReplaceBean;
    }

    private void bindDataToVH(NewsCardItem newsCardItem, CardsItemBaseViewHolder viewHolder) {
        // A later bind of the same item key replaces its previous holder, so each item maps to one
        // holder.
        mAttachedHolders.put(newsCardItem, viewHolder);
    }

    private void unBindDataToVH(CardsItemBaseViewHolder viewHolder) {
        // Removal goes through the iterator because changing the map directly during the loop
        // would throw ConcurrentModificationException. All entries are scanned, since a rebound
        // holder can be left under an older item key.
        Iterator<Map.Entry<NewsCardItem, CardsItemBaseViewHolder>> iterator = mAttachedHolders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<NewsCardItem, CardsItemBaseViewHolder> next = iterator.next();
            if (viewHolder == next.getValue()) iterator.remove();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CardsItemBaseViewHolder rvViewHolder, int position) {
        NewsCardItem newsCardItem = mData.get(position);
        DebugLogUtil.d(TAG, "onBindViewHolder position:" + position + ", viewHolder:" + rvViewHolder + ", newsCardItem:" + newsCardItem);

        // The pair is recorded before the holder is filled, so the visible-range searches can find
        // it from this point on.
        bindDataToVH(newsCardItem, rvViewHolder);

        rvViewHolder.setPosition(position);
        rvViewHolder.setRvOnItemClickListener(mOnItemClickListener);
        rvViewHolder.setRvOnItemTouchListener(mOnItemTouchListener);
        // Receives the current position as well as the item, matching the value set just above.
        rvViewHolder.setNewsBean(newsCardItem, position);

        // 曝光统计
        if (newsCardItem instanceof InfoStreamNewsBean) {
            InfoStreamNewsBean newsBean = (InfoStreamNewsBean) newsCardItem;
            // 1 marks an advert and 2 any other bean in the statistics call.
            int abType = newsBean.isAd() ? 1 : 2;
            if (newsBean.isInvalid()) {
                DebugLogUtil.d("InfoStreamStatisticsPolicy", "data invalid: " + newsBean);
            } else {
                // True only when the card view is both resumed and in the foreground; either alone
                // gives false.
                boolean isResponded = mAbsCardView.isResume() && mAbsCardView.isForeground();
                // Made on every bind of a valid bean, so rebinding after notifyItemRangeChanged
                // calls it again.
                InfoStreamStatisticsPolicy.infosCardItemExposureStatistics(mContext, mMultiChannel, "1.29.2"
                        , mMultiChannel.getPositionId()
                        , mMultiChannel.getId()
                        , newsBean.getAccessCp()
                        , newsBean.getCpKey()
                        , newsBean.getCpSrc()
                        , abType
                        , ""
                        , String.valueOf(newsBean.getDisplay())
                        , isResponded
                        , newsBean.getUseScene());
            }

            // 上报监播信息
            if (!newsBean.hasReportExposure() && !CommonUtils.isEmpty(newsBean.getExposureMonitorList())) {
                // Sent only for beans that have not reported exposure yet and that carry a
                // non-empty monitor list; the position feeds the macro bean.
                MonitorReportManager.getInstance().reportExposure(newsBean, getMacroReplaceBean(position));
            }
        }
    }

    @NonNull
    @Override
    public CardsItemBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardsItemBaseViewHolder viewHolder = null;

        // Each layout is inflated with attachToRoot false because RecyclerView adds the row view
        // to the parent itself.
        switch (viewType) {
            case ITEM_TYPE_CPU_HOT_WORD: {
                View contentView = mLayoutInflater.inflate(R.layout.smart_info_cpu_hot_item, parent, false);
                viewHolder = new CpuHotWordViewHolder(mContext, contentView, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;
            }

            case ITEM_TYPE_ENTRY_PLACE: {
                View itemView = mLayoutInflater.inflate(R.layout.smart_info_entry_place, parent, false);
                viewHolder = new CardsItemEntryPlaceHolder(mContext, itemView, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;
            }

            case ITEM_TYPE_CPU_ONE_IMAGE: {
                View contentView = mLayoutInflater.inflate(R.layout.smart_info_cpu_item_onepic, parent, false);
                viewHolder = new CpuOneImageViewHolder(mContext, contentView, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;
            }

            case ITEM_TYPE_CPU_THREE_IMAGE: {
                View contentView = mLayoutInflater.inflate(R.layout.smart_info_cpu_item_threepics, parent, false);
                viewHolder = new CpuThreeImagesViewHolder(mContext, contentView, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;
            }

            case ITEM_TYPE_AD_PLACE: {
                View itemView;
                // The ad placeholder uses the padded layout only when the widget parameters allow
                // ad padding.
                if (!mSmartInfoPage.getSmartInfoWidgetParams().supportAdPadding()) {
                    itemView = mLayoutInflater.inflate(R.layout.smart_info_card_item_adplace_nopadding, parent, false);
                } else {
                    itemView = mLayoutInflater.inflate(R.layout.smart_info_card_item_adplace, parent, false);
                }
                viewHolder = new CardsItemAdPlaceHolder(mContext, itemView, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;
            }

            // 纯文本
            case ITEM_TYPE_ONLY_TEXT:
                View itemView = mLayoutInflater.inflate(R.layout.smart_info_cards_item_puretext, parent, false);
                viewHolder = new CardsItemPureTextViewHolder(mContext, itemView, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            // 大图
            case ITEM_TYPE_TITLE_BIG_IMAGE:
                View view = mLayoutInflater.inflate(R.layout.smart_info_card_item_title_bigimage, parent, false);
                viewHolder = new CardsItemTitleBigImageHolder(mContext, view, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            // 两图
            case ITEM_TYPE_TITLE_DOUBLE_IMAGE:
                View contentViewADTwoImage = mLayoutInflater.inflate(R.layout.smart_info_cards_item_title_twoimage, parent, false);
                viewHolder = new CardsItemTitleTwoImageHolder(mContext, contentViewADTwoImage, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            // 三图
            case ITEM_TYPE_TITLE_THREE_IMAGE:
                View contentViewADThreeImages = mLayoutInflater.inflate(R.layout.smart_info_cards_item_title_threeimage, parent, false);
                viewHolder = new CardsItemTitleThreeImageHolder(mContext, contentViewADThreeImages, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            //<--------------- 视频布局 ------------------>
            case ITEM_TYPE_VIDEO:
                // A video item style of 1 selects the alternate layout; any other value falls back
                // to the default one.
                View contentViewAD = mSmartInfoPage.getSmartInfoWidgetParams().getVItemStyle() == 1
                        ? mLayoutInflater.inflate(R.layout.smart_info_cards_item_video1, parent, false)
                        : mLayoutInflater.inflate(R.layout.smart_info_cards_item_video, parent, false);
                viewHolder = new CardsItemVideoHolder(mContext, contentViewAD, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            // --------------- CPU视频------------------>
            case ITEM_TYPE_CPU_VIDEO:
                // Same style switch as plain video, with the CPU video layouts and holder.
                View contentViewADCPU = mSmartInfoPage.getSmartInfoWidgetParams().getVItemStyle() == 1
                        ? mLayoutInflater.inflate(R.layout.smart_info_cpu_item_video1, parent, false)
                        : mLayoutInflater.inflate(R.layout.smart_info_cpu_item_video, parent, false);
                viewHolder = new CpuVideoViewHolder(mContext, contentViewADCPU, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            //-------- 话题 --------
            case ITEM_TYPE_TOPIC:
                View contentViewTopic = mLayoutInflater.inflate(R.layout.smart_info_rv_item_topic, parent, false);
                viewHolder = new CardsItemTopicHolder(mContext, contentViewTopic, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            case ITEM_TYPE_FOOTER: {
                View contentItemRvFoot = LayoutInflater.from(mContext).inflate(R.layout.smart_info_item_foot, parent, false);
                viewHolder = new FootViewHolder(mContext, contentItemRvFoot, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                // Kept so the base adapter can reach the footer; if several footer holders are
                // created, the last one wins.
                mFootViewHolder = (FootViewHolder) viewHolder;
                break;
            }

            // 大图[广告]
            case ITEM_TYPE_TITLE_BIG_IMAGE_AD:
                View contentViewPureTextADView = mLayoutInflater.inflate(R.layout.smart_info_card_item_title_bigimage_ad, parent, false);
                viewHolder = new CardsItemTitleBigImageADHolder(mContext, contentViewPureTextADView, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            // 左文右图
            case ITEM_TYPE_TEXT_IMAGE:
                View contentViewLeftTextRightImage = mLayoutInflater.inflate(R.layout.smart_info_cards_item_lefttext_rightimage, parent, false);
                viewHolder = new CardsItemLeftTextRightImageHolder(mContext, contentViewLeftTextRightImage, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;
            // 纯图
            case ITEM_TYPE_ONLY_IMAGE:
                View contentOnlyImageView = mLayoutInflater.inflate(R.layout.smart_info_cards_item_only_image, parent, false);
                viewHolder = new CardsItemOnlyImageHolder(mContext, contentOnlyImageView, mBitmapDisplayManager, mDarkMode, mSmartInfoPage);
                break;

            default:
                break;
        }

        // Every created holder gets the channel, a back-reference to this adapter and the widget
        // text size before RecyclerView binds it.
        if (viewHolder != null) {
            viewHolder.setInfoStreamChannelBean(mMultiChannel);
            viewHolder.setAdapter(this);
            viewHolder.setViewTextSize(mSmartInfoPage.getSmartInfoWidgetParams());
        }

        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CardsItemBaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwards the attach event to the holder after the base adapter has handled it.
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CardsItemBaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Detach leaves mAttachedHolders untouched; only recycling removes the holder from it.
        holder.onViewDetachedFromWindow();
    }

    @Override
    public void onViewRecycled(@NonNull CardsItemBaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
        // Dropping the holder here stops the search methods from returning a holder that no longer
        // shows any item.
        unBindDataToVH(holder);
    }

}
