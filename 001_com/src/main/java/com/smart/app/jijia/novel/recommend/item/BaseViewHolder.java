/*
 * Base RecyclerView holder that keeps the bound data, position, adapter and context, and tracks
 * attach and recycle state in flags that subclasses update by calling super. bind resets the
 * recycled flag, so a holder counts as recycled only between onViewRecycled and the next bind.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.novel.recommend.adapter.BaseRecycleViewAdapter;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected BaseRecycleViewAdapter adapter;
    protected Context context;
    protected int type;
    protected Object data;
    protected int position;
    protected boolean attached = false;
    protected boolean recycled = false;

    public BaseViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        // Default type 4; subclasses overwrite it after calling this constructor.
        this.type = 4;
    }

    public BaseRecycleViewAdapter getAdapter() {
        return adapter;
    }

    public void onViewAttached() {
        this.attached = true;
    }

    public void onViewDetached() {
        this.attached = false;
    }

    public void onViewRecycled() {
        this.recycled = true;
    }

    public void setAdapter(BaseRecycleViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void bind(Object data, int position) {
        this.recycled = false;
        this.data = data;
        this.position = position;
    }

    /**
     * Empty by default; nothing is stored unless a subclass overrides it.
     */
    public void setAdListener(PointAdViewHolder.OnLoadFailedListener listener) {

    }

    public int getType() {
        return this.type;
    }

}
