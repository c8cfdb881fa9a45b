package com.pritevik.storylocker.adapter;

import android.content.Context;
import android.view.View;

/** One page of a {@link BaseTypeAdapter}: makes its view once and binds an item to it. */
public abstract class BaseTypeItem<T> {
    protected final Context mContext;
    protected T mItem;

    public BaseTypeItem(Context context, T item) {
        mContext = context;
        mItem = item;
    }

    /** The item's view; an item makes it on the first call and keeps it. */
    public abstract View getView();

    public abstract void bindData(T item);

    public T getItem() {
        return mItem;
    }
}
