/*
 * Binds FileInfo entries to list rows for the private space; each row shows a name, a folder item
 * count, the modified time, the size, an icon and a trailing arrow. getViewImpl inflates a row
 * once and caches its seven views in a ViewHolder kept as the view tag. On every bind it
 * overwrites all seven from mList by position, so recycled rows carry nothing over. The arrow
 * follows the inherited isInActionMode flag. Action-mode clicks map checked ids, which equal
 * positions, back onto the same list the caller passed in.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatalio.app.android.timelyInfo.filemanager.FileIconHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.R$drawable;
import com.quatalio.app.android.timelyInfo.filemanager.R$id;
import com.quatalio.app.android.timelyInfo.filemanager.R$layout;
import com.quatalio.app.android.timelyInfo.filemanager.R$string;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateListDataAdapter extends PrivateDataAdapter {

    private static final String TAG = "FileManager_PrivateListDataAdapter";
    private AmigoActivity mActivity;
    /**
     * Shared by reference with the caller; only getCount guards against null.
     */
    private List<FileInfo> mList;
    private ISecretService mSecretService;
    private PrivateFragment mFragment;
    private FileIconHelper mFileIconHelper;

    public PrivateListDataAdapter(Bundle bundle, AmigoActivity activity, List<FileInfo> list,
            PrivateFragment fragment, ISecretService secretService) {
        super(bundle, activity);
        this.mActivity = activity;
        this.mList = list;
        mSecretService = secretService;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup group) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R$layout.category_file_browser_item, group, false);
            holder.mFileName = ((AmigoTextView) convertView.findViewById(R$id.file_name));
            holder.mFileCount = ((AmigoTextView) convertView.findViewById(R$id.file_count));
            holder.mModifiedTime = ((AmigoTextView) convertView.findViewById(R$id.modified_time));
            holder.mFileSize = ((AmigoTextView) convertView.findViewById(R$id.file_size));
            holder.mFileImage = ((ImageView) convertView.findViewById(R$id.file_image));
            holder.mFileImageFrame= ((ImageView) convertView.findViewById(R$id.file_image_frame));
            holder.mCategoryArrow = ((ImageView) convertView.findViewById(R$id.category_arrow));
            convertView.setTag(holder);
        }
        FileInfo curFileInfo = mList.get(position);
        holder.mFileName.setText(curFileInfo.fileName);
        // Non-directories get this empty string in the count field, so only folders show a count.
        String countText = "";
        // A folder with zero entries gets the no-files text. With count 4, the text becomes "4"
        // followed by the file_directory_count string.
        if (curFileInfo.count == 0) {
            holder.mFileCount.setText(curFileInfo.isDir ? mActivity.getString(R$string.no_file_directory) : countText);
        } else {
            holder.mFileCount.setText(curFileInfo.isDir ? "" + curFileInfo.count+ mActivity.getString(R$string.file_directory_count) : countText);
        }
        holder.mModifiedTime.setText(Util.formatDateString(mActivity, curFileInfo.modifiedDate));
        // The same variable is reused for the size: folders show nothing, and files show
        // Util.convertStorage of fileSize.
        countText = curFileInfo.isDir ? "" : Util.convertStorage(curFileInfo.fileSize);
        holder.mFileSize.setText(countText);
        // Unlike the grid adapter, this sets the path tag on every bind regardless of encryption
        // support.
        holder.mFileImage.setTag(curFileInfo.filePath);
        // Hidden first so that a frame shown for a previous item on this recycled row doesn't stay
        // visible. Only files hand the frame to the icon helper.
        holder.mFileImageFrame.setVisibility(View.GONE);
        if (curFileInfo.isDir) {
            holder.mFileImage.setImageResource(R$drawable.folder_light);
        } else {
            mFileIconHelper.setIcon(curFileInfo, holder.mFileImage, holder.mFileImageFrame, mActivity);
        }
        // The arrow is hidden while items are being selected in action mode and shown otherwise.
        // Rows only pick up a change in this flag when they are rebound.
        if (isInActionMode) {
            holder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            holder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        AmigoTextView mFileName;
        ImageView     mFileImage;
        ImageView     mFileImageFrame;
        AmigoTextView mFileCount;
        AmigoTextView mModifiedTime;
        AmigoTextView mFileSize;
        ImageView     mCategoryArrow;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        // Collect the checked items that are still within the list; the handling is left to the base class
        ArrayList<FileInfo> selected = new ArrayList<FileInfo>();
        Set<Long> checkedItems = this.getCheckedItems();
        Log.d(TAG, "checkedItems:" + checkedItems);
        for (long index : checkedItems) {
            // Ids at or past the list size are skipped. With three items, id 3 is dropped and ids
            // 0 to 2 are kept.
            if (mList.size() <= index) {
                continue;
            }
            FileInfo curFile = (FileInfo) mList.get((int) index);
            selected.add(curFile);
        }
        return super.onActionItemClicked(mode, item);
    }
}
