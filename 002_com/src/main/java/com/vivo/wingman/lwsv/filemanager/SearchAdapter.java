/*
 * Backs the search result list with a List<FileInfo> that the activity replaces or clears as a
 * whole. getView inflates a row or reuses one through its ViewHolder. fillContent then shows the
 * name and the path, with the path's storage mount prefix swapped for a readable label. A
 * directory gets a fixed folder icon, and any other file gets an icon from FileIconHelper.
 * stopIconHelper, called from the activity's onDestroy, stops the helper and drops it.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;

import java.io.File;
import java.util.List;

/**
 * @ClassName: SearchAdapter
 * @Description: 搜索列表适配器
 */
public class SearchAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FileInfo> mFiles;
    private FileIconHelper mFileIconHelper;// 图标获取助手类


    public SearchAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = new FileIconHelper();
    }

    /**
     * @Title: setFilesData
     * @Description: 设置搜索列表数据源
     * @param: @param files
     * @return: void
     */
    public void setFilesData(List<FileInfo> files) {
        // The list is stored by reference, and notifyDataSetChanged makes the list view rebind its
        // rows.
        this.mFiles = files;
        this.notifyDataSetChanged();
    }

    /**
     * @Title: clearFilesData
     * @Description: 清除搜索列表数据源
     * @param: void
     * @return: void
     */
    public void clearFilesData() {
        // Null rather than an empty list; getCount and getItem both treat null as no rows.
        mFiles = null;
        this.notifyDataSetChanged();
    }

    public void stopIconHelper() {
        if (null != mFileIconHelper) {
            mFileIconHelper.stop();
            mFileIconHelper = null;
        }
    }

    @Override
    public int getCount() {
        return null == mFiles ? 0 : mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return null == mFiles ? null : mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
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
        // The list view calls this only for positions below getCount, so mFiles is non-null here.
        FileInfo file = mFiles.get(position);
        fillContent(holder, file);
        return convertView;
    }

    /**
     * @Title: fillContent
     * @Description: 填充列表项数据
     * @param: holder
     * @param: fileInfo
     * @return: void
     */
    private void fillContent(ViewHolder holder, FileInfo fileInfo) {
        holder.filePath.setText(getDisplayName(fileInfo.filePath));
        holder.fileName.setText(fileInfo.fileName);
        File file = new File(fileInfo.filePath);
        // isDirectory checks the file system at bind time, so a path that no longer exists is
        // treated as a file.
        if (file.isDirectory()) {
            holder.fileIconFrame.setVisibility(View.GONE);
            holder.fileIcon.setImageResource(R.drawable.folder_light);
        } else {
            // Tagging the icon with its path ties a recycled ImageView to the file it now shows.
            holder.fileIcon.setTag(fileInfo.filePath);
            mFileIconHelper.setIcon(fileInfo, holder.fileIcon, holder.fileIconFrame,mContext);
        }
    }

    /**
     * @Title: getDisplayName
     * @Description: 截取路径名称
     * @param: @param realPath
     * @param: @return
     * @return: String
     */
    private String getDisplayName(String realPath) {
        String sRes = "";
        // storage types: 1 internal, 2 external SD, 3 OTG
        String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String sOTGMountPt  = DefaultStorageManager.getInstance().getStorageMountPath(3);
        // Mount points are tried in the order internal, external, OTG, and the first that prefixes
        // realPath wins; a null mount path is skipped. For example, with mount
        // "/storage/emulated/0", the path "/storage/emulated/0/Music/a.mp3" becomes the internal
        // label plus "/Music/a.mp3". A path under no mount point is shown in full.
        if (null != sInSDMountPt && realPath.startsWith(sInSDMountPt)) {
            sRes = mContext.getString(R.string.storage_internal) + realPath.substring(sInSDMountPt.length());
        } else if (null != sExSDMountPt && realPath.startsWith(sExSDMountPt)) {
            sRes = mContext.getString(R.string.storage_external) + realPath.substring(sExSDMountPt.length());
        } else if (null != sOTGMountPt && realPath.startsWith(sOTGMountPt)) {
            sRes = mContext.getString(R.string.storage_otg) + realPath.substring(sOTGMountPt.length());
        } else {
            sRes = realPath;
        }
        return sRes;
    }

    /**
     * Holds a row's views and is stored as the row's tag, so a reused row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        ImageView fileIcon;
        ImageView fileIconFrame;
        TextView fileName;
        TextView filePath;
    }

}
