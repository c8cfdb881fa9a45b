/*
 * Binds a list of SlotItem rows to list items of two TextViews, slot name and ringtone summary.
 * Inflated views are reused through a ViewHolder kept in the view's tag, so child lookups run once
 * per inflated view.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatalio.app.android.timelyInfo.R;
import com.quatalio.app.android.timelyInfo.domain.SlotItem;

import java.util.List;

public class RingToneSelectSlotAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SlotItem> mData;

    private final static String TAG = "FileManager_RingToneSelectSlotAdapter";

    public RingToneSelectSlotAdapter(Context context,
                              List<SlotItem> data) {
        // The caller's list is stored by reference, so its size and contents drive getCount and
        // getView directly.
        mData = data;
        mInflater = LayoutInflater.from(context);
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
        // The id is the position itself, which is what the activity's click handler logs as the
        // id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A view is inflated only when there is none to recycle; its holder goes into the tag so
        // later calls skip findViewById.
        if(convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.selectslot_item_layout, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.ring = (TextView) convertView.findViewById(R.id.ring);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on both paths because a recycled view still shows the previous row's values.
        holder.name.setText(mData.get(position).getName());
        holder.ring.setText(mData.get(position).getRing());

        return convertView;
    }

    private static class ViewHolder {
        public TextView name;
        public TextView ring;
    }
}
