/*
 * Shows private files as list rows with the name, a directory item count, the modification date,
 * the size, an icon and a trailing arrow. Rows are reused through a holder kept in the view's tag.
 * In action mode, the checked item ids, which are list positions, are mapped back to FileInfo
 * entries and handed to handOn with the owning fragment before the base class handles the menu
 * item. The list passed in is kept as given, so row contents follow its current contents.
 */
package com.obtatec.filemanager.privatespace;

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

import com.obtatec.filemanager.FileIconHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateListDataAdapter extends PrivateDataAdapter {
    
    private static final String TAG = "FileManager_PrivateListDataAdapter";
    
    private List<FileInfo> mList;
    private ISecretService mSecretService;
    private AmigoActivity mActivity;
    private PrivateFragment mFragment;
    private FileIconHelper mFileIconHelper;
    
    /**
     * Holds every view a row binds, so that rebinding a recycled row needs no lookups.
     */
    static class ViewHolder {
        AmigoTextView mFileName;
        AmigoTextView mFileCount;
        AmigoTextView mModifiedTime;
        AmigoTextView mFileSize;
        ImageView mFileImage;
        ImageView mFileImageFrame;
        ImageView mCategoryArrow;
    }
    
    public PrivateListDataAdapter(Bundle savedInstanceState, AmigoActivity activity, List<FileInfo> cList, 
            PrivateFragment fragment, ISecretService secretService) {
        super(savedInstanceState, activity);
        mActivity = activity;
        mList = cList;
        mSecretService = secretService;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, and onActionItemClicked relies on this to index mList with
        // checked ids.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.category_file_browser_item, parent, false);
            holder.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
            holder.mFileCount = (AmigoTextView) view.findViewById(R.id.file_count);
            holder.mModifiedTime = (AmigoTextView) view.findViewById(R.id.modified_time);
            holder.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
            holder.mFileImage = (ImageView) view.findViewById(R.id.file_image);
            holder.mFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
            holder.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);
            view.setTag(holder);
        }
        FileInfo file = mList.get(position);
        holder.mFileName.setText(file.fileName);
        // Only directories get count text. A directory with count 0 shows the no_file_directory
        // string. A directory with count 5 shows "5" followed by the file_directory_count string.
        // Files always get an empty string.
        if (file.count == 0) {
            holder.mFileCount.setText(file.isDir ? mActivity.getString(R.string.no_file_directory) : "");
        } else {
            holder.mFileCount.setText(file.isDir ? file.count + mActivity.getString(R.string.file_directory_count) : "");
        }
        holder.mModifiedTime.setText(Util.formatDateString(mActivity, file.modifiedDate));
        // Directories show no size. Files show the byte size formatted by Util.convertStorage.
        holder.mFileSize.setText(file.isDir ? "" : Util.convertStorage(file.fileSize));
        // Unlike the grid adapter, the file path is always set as the image tag here.
        holder.mFileImage.setTag(file.filePath);
        // Reset on each bind so that a recycled row does not keep the frame from its previous
        // file. setIcon may show the frame again.
        holder.mFileImageFrame.setVisibility(View.GONE);
        if (file.isDir) {
            holder.mFileImage.setImageResource(R.drawable.folder_light);
        } else {
            mFileIconHelper.setIcon(file, holder.mFileImage, holder.mFileImageFrame, mActivity);
        }
        // isInActionMode comes from the base adapter. The arrow is hidden while items are being
        // selected, and rows pick up a change only when they are bound again.
        if (isInActionMode) {
            holder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            holder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        return view;
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems:" + checkedItems);
        for (Long id : checkedItems) {
            // The int size is compared with the unboxed long id. With 4 entries, an id of 4 or
            // more is skipped, so a stale selection past the end is dropped.
            if (mList.size() <= id) {
                continue;
            }
            FileInfo f = mList.get(id.intValue());
            fileInfos.add(f);
        }
        handOn(item, fileInfos, mFragment);
        return super.onActionItemClicked(mode, item);
    }
    
}
