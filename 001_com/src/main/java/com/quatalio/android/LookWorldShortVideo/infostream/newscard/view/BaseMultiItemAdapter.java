/*
 * Base RecyclerView adapter that lays out header views first, then NewsCardItem rows, then an
 * optional load-more footer. Adapter positions are mapped to data indexes by subtracting the
 * header count, both in item-type lookup and binding and in every notify call. Header views are
 * stored under a view type of 100000 plus their insertion index, so onCreateViewHolder finds a
 * header by its type before it handles the footer type 14. Binding hands the shared item event
 * listener to each row holder before passing it the item and its data index.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.BaseViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.LoadMoreHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型Adapter基类，只支持ViewHolder
 */
public abstract class BaseMultiItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final static int BASE_ITEM_TYPE_HEADER = 100000;//用一个很大的值，使头部和内容的ID，分隔距离大一些
    private static String TAG = "BaseMultiItemAdapter";
    protected final RecyclerView mRv;
    protected final SmartInfoPage mPage;
    protected List<NewsCardItem> mData = new ArrayList<>();
    protected LayoutInflater layoutInflater;
    protected OnRvItemEventListener mOnRvItemEventListener;
    protected Context mContext;
    protected final MultiChannel mMultiChannel;
    private boolean mSupportLoadMore = false;
    /**
     * Keys grow with each add and SparseArray keeps its keys sorted, so keyAt(position) in
     * getItemViewType returns the header added at that position.
     */
    private SparseArray<View> mHeaderViews = new SparseArray<>();
    /**
     * Assigned only when onCreateViewHolder builds the footer holder, and returned by
     * getFooterUIHandler.
     */
    private LoadMoreView mFooterView;

    public BaseMultiItemAdapter(Context context, RecyclerView recyclerView, @NonNull SmartInfoPage smartInfoPage, MultiChannel multiChannel) {
        this.mContext = context;
        this.mPage = smartInfoPage;
        this.mRv = recyclerView;
        this.mMultiChannel = multiChannel;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * 持有的位置是否是 header content
     */
    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    /**
     * 添加数据
     */
    public List<NewsCardItem> addData(@Nullable List<? extends NewsCardItem> list) {
        DebugLogUtil.d(TAG, "addData  :" + CommonUtils.getListSize(list));
        if (CommonUtils.isEmpty(list)) {
            return mData;
        }

        mData.addAll(list);
        // The new rows start after the headers and the old items. With 2 headers and 5 items,
        // adding 3 gives mData a size of 8, and a range inserted at position 2 + 8 - 3 = 7 with
        // length 3. A null or empty list returns early without notifying.
        notifyItemRangeInserted(getHeadersCount() + mData.size() - list.size(), list.size());
        return mData;
    }

    public void addHeaderView(View view) {
        // Headers are never removed here, so the key is 100000 plus the count of headers added
        // before it. This method sends no notification.
        mHeaderViews.put(BASE_ITEM_TYPE_HEADER + mHeaderViews.size(), view);
    }

    /**
     * 清除所有数据
     */
    public void clearAllData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @NonNull
    public List<NewsCardItem> getData() {
        return mData;
    }

    /**
     * 底部加载更多ui view处理
     */
    @NonNull
    public FooterUIHandler getFooterUIHandler() {
        return mFooterView;
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    @Override
    public int getItemCount() {
        // With load-more on, the footer adds one row only when there is data: with 2 headers and 5
        // items the count is 8, and with no items it is just 2. Without load-more the count is
        // items plus headers, which is 7 in the first case.
        return mSupportLoadMore ? (mData.size() > 0 ? mData.size() + 1 : 0) + getHeadersCount() : mData.size() + getHeadersCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeadersCount();

        int itemPos = headerCount + mData.size();
        if (position < headerCount) {
            return mHeaderViews.keyAt(position);
        } else if (position < itemPos) {
            return mData.get(position - headerCount).getItemViewType();
        } else {
            // Every position past the headers and items is the footer, type 14.
            return 14;
        }
    }

    public void notifyItemChanged(@Nullable NewsCardItem baseNews) {
        DebugLogUtil.d(TAG, "notifyItemChanged baseNews:" + baseNews);
        if (baseNews == null) {
            return;
        }
        int index = mData.indexOf(baseNews);
        DebugLogUtil.d(TAG, "notifyItemChanged index:" + index);
        if (index != -1) {
            // indexOf matches by equals, and adding the header count turns the data index into an
            // adapter position.
            notifyItemChanged(index + getHeadersCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        int headerCount = getHeadersCount();
        int itemPos = headerCount + mData.size();
        // Header rows keep their view as given and are not bound; the footer position also falls
        // through unbound.
        if (position < headerCount) {//head
            return;
        } else if (position < itemPos) {//body
            int itemIndex = position - headerCount;
            NewsCardItem dataIndex = mData.get(itemIndex);
            viewHolder.setOnRvItemEventListener(mOnRvItemEventListener);
            viewHolder.onBindViewHolder(dataIndex, itemIndex);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        View headerView; // header

        // A header type maps straight to its stored view; any type other than a header or 14
        // leaves baseViewHolder null.
        headerView = mHeaderViews.get(viewType);

        if (headerView != null) {
            return new BaseViewHolder(headerView, viewType, mPage, mMultiChannel);
        }
        switch (viewType) {
            case 14: {//footer
                // Each creation of a footer holder replaces mFooterView, so getFooterUIHandler
                // returns the newest footer.
                mFooterView = new LoadMoreView(mContext);
                mFooterView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                baseViewHolder = new LoadMoreHolder(mFooterView, viewType, mPage, mMultiChannel);
                break;
            }
            default:
                break;

        }
        return baseViewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    /**
     * 移除条目
     */
    public void removeItem(@Nullable final NewsCardItem baseNews) {
        DebugLogUtil.d(TAG, "removeItem baseNews:" + baseNews);
        if (baseNews == null) {
            return;
        }
        int index = mData.indexOf(baseNews);
        DebugLogUtil.d(TAG, "removeItem index:" + index);
        if (index != -1) {
            // RecyclerView rejects adapter notifications while it is computing layout, so the
            // removal is retried after 200 ms, and the retry looks the index up again.
            if (mRv.isComputingLayout()) {
                mRv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeItem(baseNews);
                    }
                }, 200);
            } else {
                // remove(Object) drops the first equal item, which is the one indexOf found.
                mData.remove(baseNews);
                notifyItemRemoved(index + getHeadersCount());
            }
        }
    }

    /**
     * 设置数据
     */
    public void setData(@Nullable List<? extends NewsCardItem> list) {
        DebugLogUtil.d(TAG, "setData  :" + CommonUtils.getListSize(list));
        // A null or empty list leaves the current data untouched; clearAllData is the way to empty
        // the adapter.
        if (CommonUtils.isEmpty(list)) {
            return;
        }
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnRvItemEventListener(OnRvItemEventListener onItemClickListener) {
        mOnRvItemEventListener = onItemClickListener;
    }

    public void setSupportLoadMore(boolean supportLoadMore) {
        mSupportLoadMore = supportLoadMore;
    }

    public interface FooterUIHandler {
        /**
         * 底部加载更多流程开始
         */
        void loadingMoreStart();

        /**
         * 底部加载更多完成
         *
         * @param errorText 错误文本
         */
        void loadingMoreEnd(String errorText);
    }

    public interface OnRvItemEventListener extends OnRvItemClickListener {
        /**
         * 收藏事件
         *
         * @param newsCardItem 条目数据
         * @param isFavorite   是否收藏
         */
        void onClickFavorite(View view, NewsCardItem newsCardItem, boolean isFavorite, Runnable runnable);

        /**
         * 对于条目曝光（显示给用户）
         */
        void onItemExposure(View view, NewsCardItem newsCardItem, int parentPosition, int subPosition);
    }

    /**
     * Gives every callback an empty implementation, so a listener can override only the events it
     * needs.
     */
    public static class OnRvItemEventListenerAdapter implements OnRvItemEventListener {
        @Override
        public void onClickFavorite(View v, NewsCardItem newsCardItem, boolean isFavorite, Runnable runnable) {

        }

        @Override
        public void onItemClick(boolean isUpContainer, View view, NewsCardItem newsCardItem, int parentPosition, int subPosition) {

        }

        @Override
        public void onItemExposure(View view, NewsCardItem newsCardItem, int parentPosition, int subPosition) {

        }
    }
}
