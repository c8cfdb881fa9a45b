/*
 * Backs a list of search results in which each row shows a file's name, an icon, and its path with
 * the storage mount prefix replaced by a readable storage label. Callers hand in results with
 * setFilesData and drop them with clearFilesData, and both calls refresh the list. Rows reuse
 * inflated views through a holder stored as the view's tag, and fillContent fills each holder.
 * Directories get a fixed folder image, while files have their icon set by the shared
 * FileIconHelper, which stopIconHelper stops and drops.
 */
package com.obtatec.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.filemanager.storage.DefaultStorageManager;

import java.io.File;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Current results. Null means no results, so getCount returns 0 and getItem returns null.
     */
    private List<FileInfo> mFiles;
    private LayoutInflater mInflater;
    private FileIconHelper mFileIconHelper;

    public SearchAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = new FileIconHelper();
    }

    private void fillContent(ViewHolder holder, FileInfo fileInfo) {
        holder.filePath.setText(getDisplayName(fileInfo.filePath));
        holder.fileName.setText(fileInfo.fileName);

        // Checks the file system at bind time, so a path that no longer exists falls to the file
        // branch.
        if (new File(fileInfo.filePath).isDirectory()) {
            holder.fileIconFrame.setVisibility(View.GONE);
            holder.fileIcon.setImageResource(R.drawable.folder_light);
        } else {
            // Records on the possibly recycled image view which path it now shows, before the icon
            // request goes to the helper.
            holder.fileIcon.setTag(fileInfo.filePath);
            mFileIconHelper.setIcon(fileInfo, holder.fileIcon, holder.fileIconFrame, mContext);
        }
    }

    private String getDisplayName(String filePath) {
        String newPath = filePath;
        // Storage types: 1 = internal, 2 = external, 3 = OTG
        String internalPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String externalPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String otgPath = DefaultStorageManager.getInstance().getStorageMountPath(3);
        // Only the first matching mount is replaced, checked in the order internal, external, then
        // OTG. For example, with an internal mount of /mnt/int, the path /mnt/int/DCIM/a.jpg
        // becomes the internal storage label followed by /DCIM/a.jpg. A path under no known mount,
        // or a mount reported as null, leaves the path unchanged.
        if (internalPath != null && newPath.startsWith(internalPath)) {
            String internalStoragePath = mContext.getString(R.string.storage_internal);
            newPath = internalStoragePath + newPath.substring(internalPath.length());
        } else if (externalPath != null && newPath.startsWith(externalPath)) {
            String externalStoragePath = mContext.getString(R.string.storage_external);
            newPath = externalStoragePath + newPath.substring(externalPath.length());
        } else if (otgPath != null && newPath.startsWith(otgPath)) {
            String otgStoragePath = mContext.getString(R.string.storage_otg);
            newPath = otgStoragePath + newPath.substring(otgPath.length());
        }
        return newPath;
    }

    public void clearFilesData() {
        mFiles = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFiles == null ? 0 : mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles == null ? null : mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is not tied to a file across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are inflated and looked up only for new rows. Recycled rows get their holder
        // back from the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gn_fm_search_item, parent, false);
            holder = new ViewHolder();
            holder.fileIcon = (ImageView) convertView.findViewById(R.id.search_file_icon);
            holder.fileIconFrame = (ImageView) convertView.findViewById(R.id.search_file_icon_frame);
            holder.fileName = (TextView) convertView.findViewById(R.id.search_file_name);
            holder.filePath = (TextView) convertView.findViewById(R.id.search_file_path);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillContent(holder, mFiles.get(position));

        return convertView;
    }

    public void setFilesData(List<FileInfo> files) {
        mFiles = files;
        notifyDataSetChanged();
    }

    public void stopIconHelper() {
        if (mFileIconHelper != null) {
            // Nulling the field makes repeated calls do nothing. Call this only once no more file
            // rows will be bound, because fillContent calls the helper without a check.
            mFileIconHelper.stop();
            mFileIconHelper = null;
        }
    }

    private static class ViewHolder {
        ImageView fileIcon;
        ImageView fileIconFrame;
        TextView fileName;
        TextView filePath;
    }

}
