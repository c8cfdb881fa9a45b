/*
 * Lists AppInfo entries in rows, each showing the app's label, icon, version and total size.
 */
package com.tt.wingman.lwsv.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tt.wingman.lwsv.apk.vo.AppInfo;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private List<AppInfo> mItems;
    private AmigoActivity mActivity;

    /**
     * Keeps the given list itself rather than a copy, so setDatas also rewrites the caller's list.
     */
    public SearchAdapter(AmigoActivity activity, List<AppInfo> items) {
        mActivity = activity;
        mItems = items;
    }

    /**
     * Replaces the contents in place; the adapter does not notify itself, so callers need
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setDatas(List<AppInfo> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        // A row is inflated only when no recycled view is offered, and its child views are cached
        // in a ViewHolder tag so reused rows skip findViewById.
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(mActivity);

            mHolder = new ViewHolder();

            convertView = factory.inflate(R.layout.apk_hot_base_fragment_item, parent, false);
            mHolder.mLabel = (AmigoTextView) convertView.findViewById(R.id.label);
            mHolder.mVersion = (AmigoTextView) convertView.findViewById(R.id.version);
            mHolder.mSize = (AmigoTextView) convertView.findViewById(R.id.size);
            mHolder.mIcon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo info = mItems.get(position);
        mHolder.mLabel.setText(info.getLabel());
        mHolder.mIcon.setImageDrawable(info.getIcon());
        // The version text is the localized prefix string followed directly by the version name.
        mHolder.mVersion.setText(AmigoFileManagerApp.getInstance().getApplicationContext().getString(R.string.app_details_item_version) + info.getVersionName());
        // The size is cache, code and data bytes added together, for example 100 + 300 + 600 =
        // 1000 bytes, then formatted for display.
        mHolder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), info.getCacheSize() + info.getCodeSize() + info.getDataSize()));
        return convertView;
    }

    static class ViewHolder {
        AmigoTextView mLabel;
        ImageView mIcon;
        AmigoTextView mVersion;
        AmigoTextView mSize;
    }
}
