package com.pritevik.storylocker.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter whose pages are {@link BaseTypeItem}s: a page's item is kept as the tag of its view,
 * so a view handed back for the same view type is bound again instead of made anew.
 */
public abstract class BaseTypeAdapter extends BaseAdapter {
    /** A new item for the page, or null for a position with no page. */
    public abstract BaseTypeItem getTypeItem(int position);

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseTypeItem item = convertView != null && convertView.getTag() instanceof BaseTypeItem
                && ((Integer) getItemViewType(position)).equals(convertView.getTag(TYPE_KEY))
                ? (BaseTypeItem) convertView.getTag() : null;
        if (item == null) {
            item = getTypeItem(position);
            if (item == null) {
                return new View(parent.getContext());
            }
        }
        View view = item.getView();
        item.bindData(getItem(position));
        view.setTag(item);
        view.setTag(TYPE_KEY, getItemViewType(position));
        return view;
    }

    /** The tag key under which a page's view keeps its view type. */
    private static final int TYPE_KEY = 0x7f0f0001;
}
