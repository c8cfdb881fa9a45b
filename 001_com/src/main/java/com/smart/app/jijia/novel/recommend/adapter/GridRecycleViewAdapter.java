/*
 * Feeds a RecyclerView from one mutable list of objects. ReaderDisplayConfig entries become ad
 * cards or recommendation cards depending on the type value they carry, and every other object
 * becomes a recommendation card. getItemViewType picks the type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the item and its position to the holder. Ad holders
 * report load failures back through onLoadFailed, which swaps the failed ad for the first entry of
 * the queue given to setPendingItems. Both removals and ad swaps go through the RecyclerView
 * field, so setRecyclerView has to be called before either can work.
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
import com.smart.app.jijia.novel.recommend.item.PointAdViewHolder;
import com.smart.app.jijia.novel.recommend.item.PointRecomendViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid adapter showing recommended items mixed with ad items. When an ad fails to load,
 * it is replaced by the next pending item.
 */
public class GridRecycleViewAdapter extends BaseRecycleViewAdapter
        implements PointAdViewHolder.OnLoadFailedListener {

    private static final String logTag = GridRecycleViewAdapter.class.getSimpleName();

    /**
     * Backing list shown by the RecyclerView; adapter position N is items.get(N), with no extra
     * rows before or after.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Replacement queue consumed from the front, one entry per failed ad, by onLoadFailed.
     */
    private List<Object> pendingItems = new ArrayList<>();

    // This adapter has no footer row, so nothing extra is counted when set
    private boolean hasFooter = false;
    private Size imageSize;
    /**
     * Built from the application context, so the adapter keeps no reference to the Context it was
     * given.
     */
    private LayoutInflater inflater;

    /**
     * Set only through setRecyclerView; removeItem and onLoadFailed depend on it being non-null.
     */
    protected RecyclerView recyclerView;

    /**
     * The data list is copied into items, so later changes to the caller's list are not seen; a
     * null list leaves the adapter empty.
     */
    public GridRecycleViewAdapter(Context context, List<Object> data, Size size, boolean hasFooterIn) {
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        this.imageSize = size;
        if (data != null) {
            items.addAll(data);
        }

        this.hasFooter = hasFooterIn;
        DebugLogUtil.debug(logTag,"MyRecycleViewAdapter :");
    }

    /**
     * Removes item only if it is still the exact object at position, so a stale request after the
     * list has shifted removes nothing.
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

        // The list may have shrunk while the retry waited, so the range is checked again before
        // get.
        if(position < 0 || position >= items.size()){
            return;
        }
        // Reference comparison rather than equals, so only that exact instance is removed and
        // never an equal copy.
        if(items.get(position) == item){
            items.remove(position);
            notifyItemRemoved(position);
            // Rebinding every remaining row refreshes the positions holders were given in bind;
            // e.g. removing position 2 of 5 notifies removal at 2, then a change over positions 0
            // to 3.
            notifyItemRangeChanged(0, items.size());
        } else {
            DebugLogUtil.debug(logTag,"preRemoveItem get(position) is not newsCardItem to be deleted");
        }
    }

    @Override
    public void onLoadFailed(ReaderDisplayConfig ad) {
        DebugLogUtil.debug(logTag,"loadAdFailed.....");
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(items.contains(ad)){
                    int index = items.indexOf(ad);
                    DebugLogUtil.debug(logTag,"loadAdFailed...."+"index="+index);
                    items.remove(ad);
                    if(pendingItems.size() > 0){
                        // The first pending entry takes the ad's slot; e.g. an ad at index 3 with
                        // pending [A, B] leaves A at 3 and pending [B]. With no pending entries
                        // the list just shrinks by one.
                        items.add(index,pendingItems.remove(0));
                    }
                }
                // Called even when the ad is no longer in the list, so every row is redrawn
                // anyway.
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
        // Switches on the holder's own type, not on getItemViewType; a type other than 1 or 2
        // leaves the holder unbound.
        switch (viewType) {
            case 1:
                PointRecomendViewHolder pointRecomendHolder = (PointRecomendViewHolder) holder;
                pointRecomendHolder.bind(items.get(position), position);
                break;
            case 2:
                PointAdViewHolder pointAdViewHolder = (PointAdViewHolder) holder;
                // Registered on every bind because holders are recycled between positions, so
                // failures always report back to this adapter.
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
        // Only 2 gets the ad layout; 1 and any other value, such as an unexpected value from
        // getItemViewType, fall to the recommendation layout.
        switch (viewType) {
            case 2:{
                itemView = inflater
                        .inflate(R.layout.point_ad_card_item_active, parent, false);
                viewHolder = new PointAdViewHolder(
                        parent.getContext(),
                        itemView,
                        2);
                break;
            }
            case 1:
            default:{
                itemView = inflater
                        .inflate(R.layout.point_recommend_item_active, parent, false);
                viewHolder = new PointRecomendViewHolder(
                        parent.getContext(),
                        itemView,
                        1);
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
        // A ReaderDisplayConfig's getFontSize() value is used directly as the view type, so a
        // value of 2 selects the ad card and anything else the recommendation card; non-config
        // objects are always 1.
        if (items.get(position) instanceof ReaderDisplayConfig){
            ReaderDisplayConfig item = (ReaderDisplayConfig)items.get(position);
            DebugLogUtil.debug(logTag,"getItemViewType.."+"type="+item.getLayoutMode());
            return item.getFontSize();
        }else {
            return 1;
        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        // Each lifecycle callback runs the base handling first, then forwards the event to the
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
     * A null or empty list clears the adapter; the pending queue is left as it was.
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
     * dataSets must not be null, since ArrayList.addAll throws on null.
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
