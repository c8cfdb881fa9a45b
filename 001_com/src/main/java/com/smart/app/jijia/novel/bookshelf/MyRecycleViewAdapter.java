/*
 * Feeds a RecyclerView from one mixed list of ad configs (ReaderDisplayConfig) and book entries
 * (RecommendBookInfo), with an optional footer row after the last item. getItemViewType maps each
 * entry to an integer type. onCreateViewHolder inflates the holder for that type, and
 * onBindViewHolder casts the holder back and binds the entry at the same position. Items arrive
 * through replaceAll or addData and leave through removeItem, clearHistory or a failed ad load.
 * Removal and ad replacement work on the RecyclerView passed to setRecyclerView, so that call must
 * come first.
 */
package com.smart.app.jijia.novel.bookshelf;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.entity.ReaderDisplayConfig;
import com.smart.app.jijia.novel.recommend.adapter.BaseRecycleViewAdapter;
import com.smart.app.jijia.novel.recommend.item.AllListAdViewHolder;
import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;
import com.smart.app.jijia.novel.recommend.item.FeedStreamViewHolder;
import com.smart.app.jijia.novel.recommend.item.FootViewHolder;
import com.smart.app.jijia.novel.recommend.item.HistoryHolder;
import com.smart.app.jijia.novel.recommend.item.PointAdViewHolder;
import com.smart.app.jijia.novel.recommend.item.PointRecomendViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also receives ad load failures from PointAdViewHolder so that a failed ad row can be dropped
 * from the list.
 */
public class MyRecycleViewAdapter extends BaseRecycleViewAdapter implements PointAdViewHolder.OnLoadFailedListener {
    private static final String TAG = "MyRecycleViewAdapter";

    private LayoutInflater inflater;
    /**
     * Backing list for every data row; indexes 0..size-1 map one to one onto adapter positions,
     * and the footer, when shown, sits at index size.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Queue of spare entries; onLoadFailed takes the first one to fill the slot left by a failed
     * ad.
     */
    private List<Object> pendingItems = new ArrayList<>();
    private Size adSize;
    /**
     * Fixed at construction; when true, getItemCount adds one row and getItemViewType reports type
     * 7 for position items.size().
     */
    private boolean showFooter = false;
    /**
     * Set only through setRecyclerView; removeItem does nothing while it is null, but onLoadFailed
     * and addData dereference it directly.
     */
    protected RecyclerView recyclerView;

    public MyRecycleViewAdapter(Context context, List<Object> dataList, Size adSize, boolean showFooter) {
        // Inflates from the application context rather than the Context passed in.
        inflater = LayoutInflater.from(context.getApplicationContext());
        this.adSize = adSize;
        this.showFooter = showFooter;
        DebugLogUtil.debug(TAG, "MyRecycleViewAdapter :");
    }

    /**
     * Removes item only if it is still the same object at position. During a layout pass it
     * reposts itself every 200 ms until the pass ends, and it checks the bounds again each time
     * because the list may have shrunk in the meantime.
     */
    private void removeItemSafely(RecyclerView recyclerView, Object item, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        // 下面判断RecyclerView 是否正在计算布局，如果在计算布局的操作（notifyItemRemoved操作会触发这个动作）
        // 会抛出如下错误，就是 IllegalStateException
        // Cannot call this method while RecyclerView is computing a layout or scrolling androidx.recyclerview.widget.RecyclerView
        if (recyclerView.isComputingLayout()) {
            DebugLogUtil.debug(TAG, "preRemoveItem recyclerView isComputingLayout");
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLogUtil.debug(TAG, "postDelayed preRemoveItem recyclerView isComputingLayout");
                    removeItemSafely(recyclerView, item, position);
                }
            }, 200);
        } else {
            if (position < 0 || position >= items.size()) {
                return;
            }
            // 删除有可能报offsetAdapterPosition on detached child错误， 为避免出现异常，用如下做判断
            // position 位置的item 和传入的item 不同的话，跳过删除操作
            if (items.get(position) == item) {
                items.remove(position);
                notifyItemRemoved(position);
                // Rebinds every remaining row because holders receive their position in bind;
                // after index 2 of 5 is removed, the rows formerly at 3 and 4 sit at 2 and 3 and
                // need fresh positions.
                notifyItemRangeChanged(0, items.size());

            } else {
                DebugLogUtil.debug(TAG, "preRemoveItem get(position) is not newsCardItem to be deleted");
            }
        }
    }

    /**
     * Defers the change to the RecyclerView's message queue so it runs after this call returns;
     * the ad is found with contains/indexOf, so it must still be in items.
     */
    @Override
    public void onLoadFailed(ReaderDisplayConfig adItem) {
        DebugLogUtil.debug(TAG, "loadAdFailed.....");
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (items.contains(adItem)) {
                    // 只有在items中的对象，才执行后续操作
                    int currentPosition = items.indexOf(adItem);
                    DebugLogUtil.debug(TAG, "loadAdFailed....index=" + currentPosition);
                    // 移除要删除的item项
                    items.remove(adItem);
                    // 优先使用待出现队列中取出来的数据广告填充位置
                    if (pendingItems.size() > 0) {
                        // Puts the spare at the old index, so a failed ad at position 3 is
                        // replaced by the first pending item at position 3 and later rows keep
                        // their places; with no spares, later rows move up by one.
                        items.add(currentPosition, pendingItems.remove(0));
                    }
                }

                // Runs even when the ad was no longer in the list, so every call forces a full
                // rebind.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts data rows only, returning items.size() whether or not the footer is shown.
     */
    @Override
    public int getDataCount() {
        if (showFooter) {
            return items.size();

        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        DebugLogUtil.debug(TAG, "onBindViewHolder" + holder.getType() + "position=" + position);
        // The holder's type is the value given by onCreateViewHolder, so each case casts to the
        // class created for that type and passes the raw item with its adapter position.
        switch (holder.getType()) {
            case 4:
                // Display regular data
                ((FeedStreamViewHolder) holder).bind(items.get(position), position);
                break;
            case 5:
                // Display ad
                ((AllListAdViewHolder) holder).bind(items.get(position), position);
                break;
            case 6:
                // Display point recommend
                ((PointRecomendViewHolder) holder).bind(items.get(position), position);
                break;

            case 7:
                // Footer
                FootViewHolder footHolder = (FootViewHolder) holder;
                break;

            case 8:
                // Display pointBookshelf ad
                ((BookShelfAdViewHolder) holder).bind(items.get(position), position);
                break;
            case 9:
                // Display bookshelf pointbook
                ((BookShelfViewHolder) (holder)).bind(items.get(position), position);
                break;

            case 10:
                ((HistoryHolder) (holder)).bind(items.get(position), position);
                break;
        }
    }

    /**
     * Types 5, 6, 7, 8, 9 and 10 each get their own layout and holder; any other value, including
     * 4, falls through to the feed-stream holder, which is always created with type 4.
     */
    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DebugLogUtil.debug(TAG, "onCreateViewHolder" + viewType);
        BaseViewHolder viewHolder;
        if (viewType == 5) {
            View feedView = inflater.inflate(R.layout.pictional_ad_card_item_active, parent, false);
            viewHolder = new AllListAdViewHolder(parent.getContext(), feedView, viewType);
        } else if (viewType == 8) {
            View feedView = inflater.inflate(R.layout.bookshelf_ad_card_item_active, parent, false);
            viewHolder = new BookShelfAdViewHolder(parent.getContext(), feedView, viewType);

        } else if (viewType == 6) {
            View feedView = inflater.inflate(R.layout.point_recommend_item_active, parent, false);
            viewHolder = new PointRecomendViewHolder(parent.getContext(), feedView, viewType);
        } else if (viewType == 7) {
            View feedView = inflater.inflate(R.layout.foot_layout, parent, false);
            viewHolder = new FootViewHolder(parent.getContext(), feedView);
        } else if (viewType == 9) {
            View feedView = inflater.inflate(R.layout.book_shelf_item_active, parent, false);
            viewHolder = new BookShelfViewHolder(parent.getContext(), feedView);
        } else if (viewType == 10) {
            View feedView = inflater.inflate(R.layout.pictional_history_item, parent, false);
            viewHolder = new HistoryHolder(parent.getContext(), feedView, viewType);
        } else {
            View feedView = inflater.inflate(R.layout.pictional_infostream_item_active, parent, false);
            viewHolder = new FeedStreamViewHolder(parent.getContext(), feedView, 4);

        }
        // 添加监听
        viewHolder.setAdapter(this);
        return viewHolder;
    }

    /**
     * Entry point for holders to drop a row: logs whether a layout pass is running and delegates
     * to removeItemSafely, and is ignored until setRecyclerView has been called.
     */
    @Override
    public void removeItem(Object item, int position) {
        if (recyclerView != null) {
            boolean computingLayout = recyclerView.isComputingLayout();
            DebugLogUtil.debug(TAG, String.format(Locale.US, "RemoveItem RecyclerView isComputingLayout[%s] removeItem[%d] Data.size=%d %s",
                    computingLayout, position, items.size(), item));
            removeItemSafely(recyclerView, item, position);
        }
    }

    /**
     * With three items and showFooter true this returns 4, the fourth row being the footer.
     */
    @Override
    public int getItemCount() {

        int size;
        if (showFooter) {
            // 展示底部view时
            size = items.size() + 1;
        } else {
            size = items.size();
        }
        DebugLogUtil.debug(TAG, "getItemCount:" + size);
        return size;
    }

    /**
     * ReaderDisplayConfig with layout mode 2 gives 8 and any other mode gives 5; RecommendBookInfo
     * with recommend position 2 or 6 gives 10, 1 gives 6, 4 gives 9, and anything else gives 4.
     * Every non-footer entry must be one of these two classes, or the cast to RecommendBookInfo
     * throws ClassCastException.
     */
    @Override
    public int getItemViewType(int position) {
        DebugLogUtil.debug(TAG, "getItemViewType.." + position);

        // Checked first, because items.get(items.size()) would throw IndexOutOfBoundsException.
        if (showFooter && (position == items.size())) {
            // Return footer type
            return 7;
        }
        if (items.get(position) instanceof ReaderDisplayConfig) {
            ReaderDisplayConfig adConfig = (ReaderDisplayConfig) items.get(position);
            DebugLogUtil.debug(TAG, "getItemAdViewType.." + "type=" + adConfig.getLayoutMode());

            if (adConfig.getLayoutMode() == 2) {
                // 书架广告
                return 8;

            } else {
                return 5;
            }
        } else {
            RecommendBookInfo recommendBookInfo = (RecommendBookInfo) items.get(position);
            DebugLogUtil.debug(TAG, "getItemViewType.." + "type=" + recommendBookInfo.getViewType());

            // 插图历史
            if (recommendBookInfo.getRecommend_position() == 2) {
                return 10;
            }
            // 插图推荐
            if (recommendBookInfo.getRecommend_position() == 1) {
                return 6;
            }

            // 书架 推荐
            if (recommendBookInfo.getRecommend_position() == 4) {
                return 9;
            }

            // 历史记录页 插图推荐
            if (recommendBookInfo.getRecommend_position() == 6) {
                return 10;
            }


            //其他
            return 4;

        }

    }


    /**
     * Appends data at the end; with 5 existing items and 3 new ones it reports an insertion
     * starting at 5 with a count of 3.
     */
    public void addData(int position, List<Object> data, boolean isRefresh) {
        DebugLogUtil.info(TAG, "addData" + data.size());

        items.addAll(data);
        notifyItemRangeInserted(items.size() - data.size(), data.size());

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Change animations are switched off just before this so the rebind does not cross-fade
        // rows; the cast requires the animator to be a SimpleItemAnimator. With 8 items in total
        // this rebinds positions 0 through 6.
        notifyItemRangeChanged(0, getDataCount() - 1);
    }

    /**
     * These three callbacks forward attach, detach and recycle events to the holder itself.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder baseViewHolder) {
        super.onViewAttachedToWindow(baseViewHolder);
        baseViewHolder.onViewAttached();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder baseViewHolder) {
        super.onViewDetachedFromWindow(baseViewHolder);
        baseViewHolder.onViewDetached();
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder baseViewHolder) {
        super.onViewRecycled(baseViewHolder);
        baseViewHolder.onViewRecycled();
    }


    /**
     * Empties the list and redraws everything; pendingItems is left as it is.
     */
    public void clearHistory(){
        // 清空ads对象
        DebugLogUtil.info(TAG, "replaceAll History");
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }



    /**
     * 刷新广告对象
     */
    public void replaceAll(List<Object> data) {


        // 清空ads对象
        DebugLogUtil.info(TAG, "replaceAll");
        // Clears first, so a null or empty argument leaves the adapter empty; the entries are
        // added into the adapter's own list rather than keeping the caller's list.
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Must be called before onLoadFailed or addData run and before removeItem has any effect.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

}
