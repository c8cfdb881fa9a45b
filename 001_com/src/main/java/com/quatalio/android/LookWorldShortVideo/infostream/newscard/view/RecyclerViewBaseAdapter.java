/*
 * Base adapter for a card list backed by a list of NewsCardItem. The item count comes straight
 * from that list, and the adapter holds click, touch and removal callbacks for subclasses.
 * Attaching a SmartInfoRecyclerView stores the view and subscribes an internal touch listener that
 * forwards each touch-down to the overridable handleRvTouchDown hook. Footer state changes reach a
 * FootViewHolder only after a subclass has assigned one.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemBaseViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.FootViewHolder;

import java.util.List;
import java.util.Map;

public abstract class RecyclerViewBaseAdapter extends RecyclerView.Adapter<CardsItemBaseViewHolder> {

    public static final int ITEM_TYPE_ONLY_TEXT = 1;//无图
    public static final int ITEM_TYPE_TITLE_BIG_IMAGE = 2;//一图
    public static final int ITEM_TYPE_TITLE_DOUBLE_IMAGE = 3;//两图
    public static final int ITEM_TYPE_TITLE_THREE_IMAGE = 4;//三图
    public static final int ITEM_TYPE_ONLY_IMAGE = 5;
    public static final int ITEM_TYPE_TEXT_IMAGE = 6;
    public static final int ITEM_TYPE_VIDEO = 9;//视频大图
    public static final int ITEM_TYPE_TITLE_BIG_IMAGE_AD = -10;// 原生广告
    public static final int ITEM_TYPE_AD_PLACE = -21;//广告位置
    public static final int ITEM_TYPE_ENTRY_PLACE = -22;//入口位置
    public static final int ITEM_TYPE_TOPIC = -23;//专题

    public static final int ITEM_TYPE_FOOTER = 14;

    public static final int ITEM_TYPE_CPU_ONE_IMAGE = 1001;
    public static final int ITEM_TYPE_CPU_THREE_IMAGE = 1002;
    public static final int ITEM_TYPE_CPU_VIDEO = 1003;
    public static final int ITEM_TYPE_CPU_HOT_WORD = 1004;

    /**
     * Holds the caller's list itself, not a copy, so later changes by the caller show up in
     * getItemCount.
     */
    protected List<NewsCardItem> mData;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemTouchListener mOnItemTouchListener;
    protected OnViewAdapterCallback mOnViewAdapterCallback;
    protected RecyclerView mRecyclerView;
    /**
     * Never assigned in this class, so updateFootView does nothing until a subclass sets it.
     */
    protected FootViewHolder mFootViewHolder;
    protected Context mContext;

    /**
     * The raw List is stored unchecked as List<NewsCardItem>, so an element of another type fails
     * only when it is read as a NewsCardItem.
     */
    public RecyclerViewBaseAdapter(Context context, List data,
                                   boolean supportFooter) {
        this.mContext = context;
        this.mData = data;
    }

    public List<NewsCardItem> getData() {
        return mData;
    }

    /**
     * Counts only data items, with no extra footer row added here; a null data list makes this
     * throw.
     */
    public int getItemCount() {
        return mData.size();
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public RecyclerView getRecyclerView(){
        return mRecyclerView;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.mOnItemTouchListener = onItemTouchListener;
    }

    public void setOnViewAdapterCallback(OnViewAdapterCallback callback){
        mOnViewAdapterCallback = callback;
    }

    public interface OnViewAdapterCallback{
        void onRemoved(NewsCardItem item, int position);
    }


    /**
     * Kept in a field so the same listener instance is passed to every SmartInfoRecyclerView given
     * to setSmartInfoRecyclerView.
     */
    private SmartInfoRecyclerView.OnTouchListener mRvTouchListener = new SmartInfoRecyclerView.OnTouchListener() {
        @Override
        public void onTouchDown() {
            handleRvTouchDown();
        }
    };

    /**
     * Empty by default; subclasses override it to react to each touch-down reported by the
     * attached list view.
     */
    protected void handleRvTouchDown(){}
    /**
     * Empty default that subclasses can override.
     */
    public void releaseCardItemImage(){
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, NewsCardItem newsCardItem, boolean setRead, @Nullable Map<String, Object> ext);
    }

    public interface OnItemTouchListener {
        boolean onItemTouch(View view, MotionEvent event, NewsCardItem newsCardItem, int position);
    }

    /**
     * Passing null clears mRecyclerView without registering anything; a view attached earlier
     * keeps its listener.
     */
    public void setSmartInfoRecyclerView(SmartInfoRecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addTouchListener(mRvTouchListener);
        }
    }


    /**
     * The state value is passed through unchanged to the footer holder.
     */
    public void updateFootView(int newState) {
        if (mFootViewHolder != null) {
            mFootViewHolder.updateState(newState);
        }
    }

}
