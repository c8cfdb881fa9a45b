package com.obtatec.filemanager.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import amigoui.widget.AmigoGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The vendor grid (AmigoGridView) that can end with footer views: they follow the adapter's
 * cells, one cell each.
 */
public class GridViewWithHeaderAndFooter extends AmigoGridView {
    private final List<View> mFooterViews = new ArrayList<View>();
    private ListAdapter mAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        mFooterViews.add(v);
    }

    public boolean removeFooterView(View v) {
        if (v == null || !mFooterViews.remove(v)) {
            return false;
        }
        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
        return true;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter, new ArrayList<View>(mFooterViews)));
    }

    /** The adapter given to setAdapter, without the footers. */
    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    private static class FooterAdapter extends BaseAdapter {
        private final ListAdapter mWrapped;
        private final List<View> mFooters;

        FooterAdapter(ListAdapter wrapped, List<View> footers) {
            mWrapped = wrapped;
            mFooters = footers;
        }

        @Override
        public int getCount() {
            return mWrapped.getCount() + mFooters.size();
        }

        @Override
        public Object getItem(int position) {
            return position < mWrapped.getCount() ? mWrapped.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mWrapped.getCount() ? mWrapped.getItemId(position) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mWrapped.getCount() && mWrapped.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < mWrapped.getCount() ? mWrapped.getItemViewType(position)
                    : mWrapped.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mWrapped.getCount()) {
                return mWrapped.getView(position, convertView, parent);
            }
            return mFooters.get(position - mWrapped.getCount());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            mWrapped.unregisterDataSetObserver(observer);
        }
    }
}
