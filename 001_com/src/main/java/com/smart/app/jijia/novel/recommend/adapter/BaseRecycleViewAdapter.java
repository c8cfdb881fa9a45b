package com.smart.app.jijia.novel.recommend.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;

/**
 * Base of the recommendation and bookshelf lists. Holders reach their adapter to drop a row
 * (an ad that failed to load) and to read how many data rows there are, footer not counted.
 */
public abstract class BaseRecycleViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public abstract int getDataCount();

    public abstract void removeItem(Object item, int position);
}
