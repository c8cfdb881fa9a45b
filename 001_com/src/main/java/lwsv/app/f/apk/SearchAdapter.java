/*
 * Binds a list of AppInfo records to rows that show label, icon, version and total size, and
 * reuses inflated rows through a ViewHolder kept as each row's tag. The list given to the
 * constructor is kept, not copied, so setDatas changes the caller's own list.
 */
package lwsv.app.f.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import lwsv.app.f.apk.vo.AppInfo;
import lwsv.app.f.filemanager.AmigoFileManagerApp;
import lwsv.app.f.filemanager.R;

public class SearchAdapter extends BaseAdapter {
    private AmigoActivity mActivity;
    private List<AppInfo> mItems;
    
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

    /**
     * A new row is inflated only when no recycled view is given; its child views are looked up
     * once and cached in the tag, so reused rows skip findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(mActivity);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.apk_hot_base_fragment_item, parent, false);
            viewHolder.mLabel = (AmigoTextView) convertView.findViewById(R.id.label);
            viewHolder.mVersion = (AmigoTextView) convertView.findViewById(R.id.version);
            viewHolder.mSize = (AmigoTextView) convertView.findViewById(R.id.size);
            viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo appInfo = mItems.get(position);
        viewHolder.mLabel.setText(appInfo.getLabel());
        viewHolder.mIcon.setImageDrawable(appInfo.getIcon());
        // The version text is the localized prefix string followed directly by the version name,
        // with nothing added between them.
        viewHolder.mVersion.setText(AmigoFileManagerApp.getInstance().getApplicationContext().getString(
                R.string.app_details_item_version)
                + appInfo.getVersionName());

        // The size shown is cache plus code plus data bytes, e.g. 1024 + 2048 + 0 = 3072, which
        // Formatter turns into a short readable size.
        viewHolder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), appInfo.getCacheSize() + appInfo.getCodeSize() + appInfo.getDataSize()));
        return convertView;
    }
    
    /**
     * Empties and refills the list held since construction; no change notification is sent from
     * here.
     */
    public void setDatas(List<AppInfo> datas) {
        mItems.clear();
        mItems.addAll(datas);
    }
    
    /**
     * Holds a row's child views so getView can reach them from the tag.
     */
    static class ViewHolder {
        AmigoTextView mLabel;

        AmigoTextView mVersion;

        AmigoTextView mSize;

        ImageView mIcon;
    }
}
