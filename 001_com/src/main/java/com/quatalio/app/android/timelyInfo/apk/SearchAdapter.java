/*
 * A ListView adapter that turns a list of AppInfo into rows showing label, icon, version and total
 * size. Rows are inflated once and their child views are cached in a ViewHolder stored as the
 * row's tag, so recycled rows skip findViewById. setDatas refills the list object given to the
 * constructor in place and does not notify observers itself.
 */
package com.quatalio.app.android.timelyInfo.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.R$id;
import com.quatalio.app.android.timelyInfo.filemanager.R$layout;
import com.quatalio.app.android.timelyInfo.filemanager.R$string;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private List<AppInfo> mItems;
    private AmigoActivity mActivity;

    /**
     * Holds the four child views of one row; it is attached to the row with setTag and read back
     * on reuse.
     */
    static class ViewHolder {
        AmigoTextView mLabel;

        AmigoTextView mVersion;

        AmigoTextView mSize;

        ImageView mIcon;
    }

    public SearchAdapter(AmigoActivity activity, List<AppInfo> items) {
        mActivity = activity;
        mItems = items;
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
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (itemView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mActivity);
            viewHolder = new ViewHolder();
            // Inflated with attachToRoot false so the ListView can attach the row itself while the
            // parent's layout params still apply.
            itemView = mInflater.inflate(R$layout.apk_hot_base_fragment_item, parent, false);
            viewHolder.mLabel = (AmigoTextView) itemView.findViewById(R$id.label);
            viewHolder.mVersion = (AmigoTextView) itemView.findViewById(R$id.version);
            viewHolder.mSize = (AmigoTextView) itemView.findViewById(R$id.size);
            viewHolder.mIcon = (ImageView) itemView.findViewById(R$id.icon);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        AppInfo item = mItems.get(position);
        viewHolder.mLabel.setText(item.getLabel());
        viewHolder.mIcon.setImageDrawable(item.getIcon());
        // The version line is the localized prefix string followed by the raw version name.
        viewHolder.mVersion.setText(AmigoFileManagerApp.getInstance().getApplicationContext().getString(R$string.app_details_item_version) + item.getVersionName());
        // Size is cache + code + data bytes summed before formatting; for example 1024 + 2048 + 0
        // gives 3072 bytes to Formatter.
        viewHolder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), item.getCacheSize() + item.getCodeSize() + item.getDataSize()));

        return itemView;
    }

    /**
     * Clears the caller's original list as well. If the same list object is passed back in, the
     * clear empties it before addAll, so the adapter ends up empty.
     */
    public void setDatas(List<AppInfo> items) {
        mItems.clear();
        mItems.addAll(items);
    }
}
