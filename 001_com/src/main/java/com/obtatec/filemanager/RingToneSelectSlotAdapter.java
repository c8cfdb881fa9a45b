/*
 * Backs the slot list with the SlotItem rows it is given, inflating one row layout per view and
 * filling in its name and ring text.
 */
package com.obtatec.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtatec.filemanager.domain.SlotItem;

import java.util.List;

public class RingToneSelectSlotAdapter extends BaseAdapter {

    private static final String TAG = "FileManager_RingToneSelectSlotAdapter";
    private List<SlotItem> mData;
    private LayoutInflater mInflater;

    /**
     * Stores the given list itself rather than a copy; getCount, getItem and getView all read it
     * directly.
     */
    public RingToneSelectSlotAdapter(Context ctx, List<SlotItem> data) {
        mData = data;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so a click listener receives the same value in
        // position and id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its two text views are cached in a ViewHolder tag; a recycled
        // row reuses the cached views and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.selectslot_item_layout, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.ring = (TextView) convertView.findViewById(R.id.ring);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mData.get(position).getName());
        holder.ring.setText(mData.get(position).getRing());

        return convertView;
    }

    private static class ViewHolder {
        public TextView name;
        public TextView ring;
    }

}
