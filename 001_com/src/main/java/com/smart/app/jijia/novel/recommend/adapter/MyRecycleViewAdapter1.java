/*
 * Drives the recommend page RecyclerView from one list of mixed objects, plus an optional footer
 * row placed after them. getItemViewType maps each object's class, and for some classes a value
 * the object carries, to a view type. onCreateViewHolder turns that type into a layout and holder,
 * and onBindViewHolder hands each holder its item. replaceAll swaps the whole list, while addData
 * appends a page and tells RecyclerView where the new rows start. Removals are deferred until
 * RecyclerView is out of a layout pass, and addData and removeItem both rely on setRecyclerView
 * having been called.
 */
package com.smart.app.jijia.novel.recommend.adapter;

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
import com.smart.app.jijia.novel.entity.RecommendBookList;
import com.smart.app.jijia.novel.entity.ReaderDisplayConfig;
import com.smart.app.jijia.novel.entity.RecommendTitleBean;
import com.smart.app.jijia.novel.recommend.item.AllListAdViewHolder;
import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;
import com.smart.app.jijia.novel.recommend.item.CategoryGridViewHolder;
import com.smart.app.jijia.novel.recommend.item.CategoryListViewHolder;
import com.smart.app.jijia.novel.recommend.item.FeedStreamViewHolder;
import com.smart.app.jijia.novel.recommend.item.FootViewHolder;
import com.smart.app.jijia.novel.recommend.item.PointAdViewHolder;
import com.smart.app.jijia.novel.recommend.item.TitleViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recommend page adapter showing feed items, ads, titles, book lists (as grid or list)
 * and an optional footer.
 */
public class MyRecycleViewAdapter1 extends BaseRecycleViewAdapter
        implements PointAdViewHolder.OnLoadFailedListener {

    private static final String logTag = MyRecycleViewAdapter1.class.getSimpleName();

    /**
     * Data rows only; the footer row, when present, is not stored here and sits at position
     * items.size().
     */
    private List<Object> items = new ArrayList<>();
    // When set, a footer item is shown after the data items
    private boolean hasFooter = false;
    private Size imageSize;
    private LayoutInflater inflater;

    /**
     * Must be set before addData, which reads its item animator, and before removeItem can do
     * anything.
     */
    protected RecyclerView recyclerView;

    /**
     * Copies the initial list, so null data gives an empty adapter; hasFooterIn decides for the
     * adapter's lifetime whether the extra row exists.
     */
    public MyRecycleViewAdapter1(Context context, List<Object> data, Size size, boolean hasFooterIn) {
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        this.imageSize = size;
        if (data != null) {
            items.addAll(data);
        }
        this.hasFooter = hasFooterIn;
        DebugLogUtil.debug(logTag,"MyRecycleViewAdapter :");
    }

    /**
     * Bounds are checked against items.size(), so a request for the footer position is ignored;
     * the item must still be the same instance at position to be removed.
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

        // The list may have changed during the wait, so the index is checked again.
        if(position < 0 || position >= items.size()){
            return;
        }
        if(items.get(position) == item){
            items.remove(position);
            notifyItemRemoved(position);
            // Rebinds the data rows so holders get updated positions; e.g. removing position 4 of
            // 10 notifies removal at 4, then a change over positions 0 to 8.
            notifyItemRangeChanged(0, items.size());
        } else {
            DebugLogUtil.debug(logTag,"preRemoveItem get(position) is not newsCardItem to be deleted");
        }
    }

    @Override
    public void onLoadFailed(ReaderDisplayConfig ad) {
        DebugLogUtil.debug(logTag,"loadAdFailed.....");

    }

    @Override
    public int getDataCount(){
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder,
                                 int position) {
        DebugLogUtil.debug(logTag,"onBindViewHolder"+holder.getType()+"position="+position);
        final int viewType = holder.getType();
        // Dispatches on the holder's own type; a holder whose type matches no case, such as the
        // footer, receives no data.
        switch (viewType) {
            case 4:
                FeedStreamViewHolder infoStreamViewHolder = (FeedStreamViewHolder) holder;
                infoStreamViewHolder.bind(items.get(position), position);
                break;
            case 5:
                AllListAdViewHolder pictionalViewHolder = (AllListAdViewHolder) holder;
                pictionalViewHolder.bind(items.get(position), position);
                break;
            case 10:
                CategoryGridViewHolder pointGridViewHolder = (CategoryGridViewHolder) holder;
                pointGridViewHolder.bind(items.get(position), position);
                // Receives the adapter's live list after bind, not a copy, so the grid holder sees
                // later additions and removals.
                pointGridViewHolder.setItems(items);
                break;
            case 11:
                CategoryListViewHolder pointListViewHolder = (CategoryListViewHolder) holder;
                pointListViewHolder.bind(items.get(position), position);
                break;
            case 7:
                TitleViewHolder titleViewHolder= (TitleViewHolder) holder;
                titleViewHolder.bind(items.get(position), position);
                break;
            case 8:
                // The footer has no data to bind; the cast only checks that the holder is a
                // FootViewHolder.
                FootViewHolder footViewHolder= (FootViewHolder) holder;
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
        // Each type gets its own layout and holder; 51 reuses the title layout, and 4 or any
        // unrecognised type falls back to the feed layout.
        switch (viewType) {
            case 5:{
                itemView = inflater
                        .inflate(R.layout.pictional_ad_card_item_active, parent, false);
                viewHolder = new AllListAdViewHolder(
                        parent.getContext(),
                        itemView,
                        5);
                break;
            }
            case 10:{
                itemView = inflater
                        .inflate(R.layout.recommend_point_grid, parent, false);
                viewHolder = new CategoryGridViewHolder(
                        parent.getContext(),
                        itemView,
                        10);
                break;
            }
            case 11:{
                itemView = inflater
                        .inflate(R.layout.recommend_category_list, parent, false);
                viewHolder = new CategoryListViewHolder(
                        parent.getContext(),
                        itemView,
                        11);
                break;
            }
            case 8:{
                itemView = inflater
                        .inflate(R.layout.foot_layout, parent, false);
                viewHolder = new FootViewHolder(
                        parent.getContext(),
                        itemView);
                break;
            }
            case 7:{
                itemView = inflater
                        .inflate(R.layout.recommend_titletext_layout, parent, false);
                viewHolder = new TitleViewHolder(
                        parent.getContext(),
                        itemView);
                break;
            }
            case 51:{
                itemView = inflater
                        .inflate(R.layout.recommend_titletext_layout, parent, false);
                viewHolder = new TitleViewHolder(
                        parent.getContext(),
                        itemView);
                break;
            }
            case 4:
            default:{
                itemView = inflater
                        .inflate(R.layout.pictional_infostream_item_active, parent, false);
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
            // One extra row for the footer; e.g. 3 data items give a count of 4, with the footer
            // at position 3.
            return items.size() +1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 4;
        // The footer test comes first so that items.get is never called with position ==
        // items.size().
        if(hasFooter && position == items.size()){
            type = 8;
        }else if (items.get(position) instanceof ReaderDisplayConfig){
            ReaderDisplayConfig item = (ReaderDisplayConfig)items.get(position);
            // Config, title and single-book objects carry their own view type; that value must
            // match a case in onCreateViewHolder or the feed layout is used.
            type = item.getFontSize();
        }else if (items.get(position) instanceof RecommendTitleBean){
            RecommendTitleBean item = (RecommendTitleBean)items.get(position);
            type = item.getViewType();
        }else if (items.get(position) instanceof RecommendBookInfo){
            RecommendBookInfo item = (RecommendBookInfo)items.get(position);
            type = item.getViewType();
        }else if (items.get(position) instanceof RecommendBookList){
            RecommendBookList item = (RecommendBookList)items.get(position);
            int insertMode = item.getInsertMode();//1-网格方式 其他-列表方式
            // e.g. insertMode 1 yields 10, the grid holder; 0 or any other value yields 11, the
            // list holder.
            if(insertMode == 1){
                type = 10;
            }else {
                type = 11;
            }
        }
        DebugLogUtil.debug(logTag,"getItemViewType.."+"type="+type+"position="+position);
        return type;
    }
    /**
     * The list is always appended at the end, so startPosition must equal the old items.size() for
     * the insert notification to match the data. For example, 10 items plus 5 new ones with
     * startPosition 10 inserts rows 10 to 14 and moves the footer to 15. The list must not be
     * null.
     */
    public void addData(int startPosition, List<Object> list, boolean rearrangement) {
        DebugLogUtil.info(logTag,"addData"+list.size());
        items.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
        // The cast assumes the RecyclerView's animator is a SimpleItemAnimator, as the default one
        // is; turning off change animations stops rebinds from cross-fading rows.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator)recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }
    /**
     * True as soon as any RecommendTitleBean is found in the data rows; an empty list gives false.
     */
    public boolean hasPlaceholder(){
        boolean hasPlaceholder = false;
        for(Object object:items){
            if (object instanceof RecommendTitleBean){
                hasPlaceholder = true;
                break;
            }
        }
        return hasPlaceholder;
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
     * A null or empty list leaves only the footer row, if the adapter has one; the whole view is
     * redrawn.
     */
    public void replaceAll(List<Object> dataSets) {
        DebugLogUtil.info(logTag,"replaceAll");
        items.clear();
        if(dataSets != null && dataSets.size() > 0) {
            items.addAll(dataSets);
        }
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

}
