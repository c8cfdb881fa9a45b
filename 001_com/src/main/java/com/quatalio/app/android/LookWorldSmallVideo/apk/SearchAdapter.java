/*
 * List adapter that shows installed-app entries as rows with a label, icon, version text and total
 * size. Rows use the view-holder pattern: a new row is inflated once, its child views are cached
 * in the tag, and reused rows read them back. The adapter keeps the list it was given, and
 * setDatas changes that same list in place.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatalio.app.android.LookWorldSmallVideo.apk.vo.AppInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;

import java.util.List;

public class SearchAdapter extends BaseAdapter
{
    private AmigoActivity mActivity;

    private List<AppInfo> mItems;

    public SearchAdapter(AmigoActivity activity, List<AppInfo> items)
    {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getCount()
    {
        // The list passed to the constructor must not be null.
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (null == convertView)
        {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            holder = new ViewHolder();
            convertView = inflater.inflate(R$layout.apk_hot_base_fragment_item,
                    parent, false);
            holder.mLabel = (AmigoTextView) convertView.findViewById(R$id.label);
            holder.mVersion = (AmigoTextView) convertView.findViewById(R$id.version);
            holder.mSize = (AmigoTextView) convertView.findViewById(R$id.size);
            holder.mIcon = (ImageView) convertView.findViewById(R$id.icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfo info = mItems.get(position);

        holder.mLabel.setText(info.getLabel());
        holder.mIcon.setImageDrawable(info.getIcon());
        // The localized version prefix is joined directly to the version name.
        holder.mVersion.setText(
                AmigoFileManagerApp.getInstance().getApplicationContext()
                        .getString(R$string.app_details_item_version)
                        + info.getVersionName());
        // Size is the sum of cache, code and data bytes. For example, 1,000,000 + 500,000 + 0
        // gives 1,500,000 bytes, which Formatter turns into a readable string.
        holder.mSize.setText(Formatter.formatFileSize(
                AmigoFileManagerApp.getInstance().getApplicationContext(),
                info.getCacheSize() + info.getCodeSize() + info.getDataSize()));
        return convertView;
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes too.
     * Passing that same list empties it. No change notification is sent here.
     */
    public void setDatas(List<AppInfo> list)
    {
        mItems.clear();
        mItems.addAll(list);
    }

    static class ViewHolder
    {
        AmigoTextView mLabel;

        AmigoTextView mVersion;

        AmigoTextView mSize;

        ImageView mIcon;
    }
}
