/*
 * Feeds a RecyclerView from one mutable list of objects, where every ReaderDisplayConfig is shown
 * as an ad card (type 2) and every other object as a feed card (type 4). getItemViewType chooses
 * the type, onCreateViewHolder inflates the list-style layout for it, and onBindViewHolder passes
 * the item and position to the holder. Ad holders call back into onLoadFailed, which replaces the
 * failed ad in place with the next entry of the pending queue. Deferred removal and ad replacement
 * both act through the RecyclerView set by setRecyclerView.
 */
package com.smart.app.jijia.novel.recommend.adapter;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.ReaderDisplayConfig;
import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;
import com.smart.app.jijia.novel.recommend.item.FeedStreamViewHolder;
import com.smart.app.jijia.novel.recommend.item.PointAdViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter showing feed items mixed with ad items. When an ad fails to load,
 * it is replaced by the next pending item.
 */
public class ListRecycleViewAdapter extends BaseRecycleViewAdapter
        implements PointAdViewHolder.OnLoadFailedListener {

    private static final String logTag = ListRecycleViewAdapter.class.getSimpleName();

    /**
     * Backing list; each adapter position maps directly to an index here, with no header or footer
     * row.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Queue of spare items; onLoadFailed takes from the front, one per failed ad.
     */
    private List<Object> pendingItems = new ArrayList<>();
    // This adapter has no footer row, so nothing extra is counted when set
    private boolean hasFooter = false;
    private Size imageSize;
    /**
     * Inflater tied to the application context rather than the passed Context.
     */
    private LayoutInflater inflater;

    /**
     * Needed by removeItem, which is skipped while null, and by onLoadFailed, which posts onto it.
     */
    protected RecyclerView recyclerView;

    /**
     * The initial data is copied, and null data starts the adapter empty.
     */
    public ListRecycleViewAdapter(Context context, List<Object> data, Size size, boolean hasFooterIn) {
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        this.imageSize = size;
        if (data != null) {
            items.addAll(data);
        }

        this.hasFooter = hasFooterIn;
        DebugLogUtil.debug(logTag,"MyRecycleViewAdapter :");
    }

    /**
     * Identity-checked removal; the object at position must be the same instance as item,
     * otherwise the request is dropped.
     */
    private void removeItemWhenIdle(RecyclerView recyclerView, final Object item, final int position) {
        if(position < 0 || position >= items.size()){
            return;
        }
        // Retry later while the RecyclerView is in a layout pass
        if(recyclerView.isComputingLayout()) {
            DebugLogUtil.debug(logTag,"preRemoveItem recyclerView isComputingLayout");
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLogUtil.debug(logTag,"postDelayed preRemoveItem recyclerView isComputingLayout");
                    removeItemWhenIdle(recyclerView, item, position);
                }
            }, 200);
            return;
        }

        // Rechecked because removals or swaps may have shrunk the list during the delay.
        if(position < 0 || position >= items.size()){
            return;
        }
        if(items.get(position) == item){
            items.remove(position);
            notifyItemRemoved(position);
            // Rebinds all rows so holders receive their new positions; e.g. removing position 0 of
            // 3 rebinds positions 0 and 1.
            notifyItemRangeChanged(0, items.size());
        } else {
            DebugLogUtil.debug(logTag,"preRemoveItem get(position) is not newsCardItem to be deleted");
        }
    }

    @Override
    public void onLoadFailed(ReaderDisplayConfig ad) {
        DebugLogUtil.debug(logTag,"loadAdFailed.....");
        // The swap runs later on the view's message queue; the ad is located with equals, and its
        // first match is the one replaced.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(items.contains(ad)){
                    int index = items.indexOf(ad);
                    DebugLogUtil.debug(logTag,"loadAdFailed...."+"index="+index);
                    items.remove(ad);
                    if(pendingItems.size() > 0){
                        // Keeps the row count unchanged when a spare exists; e.g. with pending
                        // [X], a failed ad at index 1 becomes X and the queue empties. Without
                        // spares the ad row simply disappears.
                        items.add(index,pendingItems.remove(0));
                    }
                }
                // Redraws everything, including when the ad had already gone from the list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getDataCount(){
        if (hasFooter) {
            return items.size();
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder,
                                 int position) {
        DebugLogUtil.debug(logTag,"onBindViewHolder"+holder.getType()+"position="+position);
        final int viewType = holder.getType();
        // Uses the type the holder was created for; any holder type besides 4 and 2 is left
        // unbound here.
        switch (viewType) {
            case 4:
                FeedStreamViewHolder infoStreamViewHolder = (FeedStreamViewHolder) holder;
                infoStreamViewHolder.bind(items.get(position), position);
                break;
            case 2:
                PointAdViewHolder pointAdViewHolder = (PointAdViewHolder) holder;
                // Set on each bind since a recycled ad holder may come from any ad position.
                pointAdViewHolder.setAdListener(this);
                pointAdViewHolder.bind(items.get(position), position);
                break;
        }
    }


    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                              int viewType) {
        DebugLogUtil.debug(logTag,"onCreateViewHolder"+viewType);
        BaseViewHolder viewHolder;
        View itemView;
        // Type 2 inflates the list ad card; 4 and any other value produce a feed card holder.
        switch (viewType) {
            case 2:{
                itemView = inflater
                        .inflate(R.layout.category_list_ad_card_item_active, parent, false);
                viewHolder = new PointAdViewHolder(
                        parent.getContext(),
                        itemView,
                        2);
                break;
            }
            case 4:
            default:{
                itemView = inflater
                        .inflate(R.layout.category_feed_item_active, parent, false);
                viewHolder = new FeedStreamViewHolder(
                        parent.getContext(),
                        itemView,
                        4);
                break;
            }

        }

        viewHolder.setAdapter(this);
        return viewHolder;
    }

    @Override
    public void removeItem(Object item, int position) {
        if(recyclerView != null){
            boolean isComputingLayout = recyclerView.isComputingLayout();
            DebugLogUtil.debug(logTag, String.format(Locale.US, "RemoveItem RecyclerView isComputingLayout[%s] removeItem[%d] Data.size=%d %s",
                    isComputingLayout, position, items.size(), item));
            removeItemWhenIdle(recyclerView,item,position);
        }
    }

    @Override
    public int getItemCount() {
        if (hasFooter) {
            return items.size();
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        DebugLogUtil.debug(logTag,"getItemViewType.."+position);
        // Unlike the grid adapter, the config's own values are ignored here: any
        // ReaderDisplayConfig maps to 2 and everything else to 4.
        if (items.get(position) instanceof ReaderDisplayConfig){
            ReaderDisplayConfig item = (ReaderDisplayConfig)items.get(position);
            DebugLogUtil.debug(logTag,"getItemViewType.."+"type="+item.getLayoutMode());
            return 2;
        }else {
            return 4;
        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        // Each lifecycle callback runs the base handling first and then forwards the event to the
        // holder.
        super.onViewAttachedToWindow(holder);
        holder.onViewAttached();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetached();
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    /**
     * Null or empty input clears the list; pending items are not touched.
     */
    public void replaceAll(List<Object> dataSets) {
        DebugLogUtil.info(logTag,"replaceAll");
        items.clear();
        if(dataSets != null && dataSets.size() > 0) {
            DebugLogUtil.info(logTag,"replaceAll"+dataSets.size());
            items.addAll(dataSets);
        }
        notifyDataSetChanged();
    }

    /**
     * dataSets must be non-null, because ArrayList.addAll rejects null.
     */
    public void setPendingItems(List<Object> dataSets) {
        pendingItems.clear();
        pendingItems.addAll(dataSets);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

}
