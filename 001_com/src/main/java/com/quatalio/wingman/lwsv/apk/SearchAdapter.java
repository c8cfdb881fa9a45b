/*
 * Binds a list of AppInfo records to list rows showing each app's label, icon, version and total
 * size. getView inflates a row only when no recycled view is offered and caches the row's four
 * views in a ViewHolder tag, so recycled rows skip the findViewById lookups. setDatas replaces the
 * contents of the same list in place.
 */
package com.quatalio.wingman.lwsv.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatalio.wingman.lwsv.apk.vo.AppInfo;
import com.quatalio.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.quatalio.wingman.lwsv.filemanager.R$id;
import com.quatalio.wingman.lwsv.filemanager.R$layout;
import com.quatalio.wingman.lwsv.filemanager.R$string;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list reference; setDatas clears and refills that same
     * list, so the caller sees the change.
     */
    private List<AppInfo> mItems;
    private AmigoActivity mActivity;
    public SearchAdapter(AmigoActivity activity, List<AppInfo> list) {
        mActivity = activity;
        mItems = list;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            mHolder = new ViewHolder();

            convertView = inflater.inflate(R$layout.apk_hot_base_fragment_item, parent, false);
            mHolder.mLabel = (AmigoTextView) convertView.findViewById(R$id.label);
            mHolder.mVersion = (AmigoTextView) convertView.findViewById(R$id.version);
            mHolder.mSize = (AmigoTextView) convertView.findViewById(R$id.size);
            mHolder.mIcon = (ImageView) convertView.findViewById(R$id.icon);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo appInfo = (AppInfo) mItems.get(position);
        mHolder.mLabel.setText(appInfo.getLabel());
        mHolder.mIcon.setImageDrawable(appInfo.getIcon());
        // Version text is the localized prefix string followed directly by the version name.
        mHolder.mVersion.setText(AmigoFileManagerApp.getInstance().getApplicationContext().getString(R$string.app_details_item_version) + appInfo.getVersionName());
        // Size shown is cache plus code plus data bytes, for example 1,000,000 + 4,000,000 +
        // 500,000 = 5,500,000, then formatted for display.
        mHolder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), appInfo.getCacheSize() + appInfo.getCodeSize() + appInfo.getDataSize()));
        return convertView;
    }

    /**
     * Observers are not notified here, so the list redraws only after notifyDataSetChanged is
     * called.
     */
    public void setDatas(List<AppInfo> list) {
        mItems.clear();
        mItems.addAll(list);
    }

    static class ViewHolder {
        AmigoTextView mLabel;
        AmigoTextView mVersion;
        AmigoTextView mSize;
        ImageView mIcon;
    }
}
