/*
 * Fills list rows for private-space files with the name, a directory entry count, the modified
 * date, the size, an icon and a trailing arrow that is hidden while action mode is active. Rows
 * are recycled through a ViewHolder kept in the view tag. Ids equal positions, so the checked set
 * from PrivateDataAdapter maps straight to list indices, and the action-item handler reads that
 * set before passing control to the superclass.
 */
package com.quatalio.wingman.lwsv.privatespace;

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

import com.quatalio.wingman.lwsv.filemanager.FileIconHelper;
import com.quatalio.wingman.lwsv.filemanager.FileInfo;
import com.quatalio.wingman.lwsv.filemanager.R$drawable;
import com.quatalio.wingman.lwsv.filemanager.R$id;
import com.quatalio.wingman.lwsv.filemanager.R$layout;
import com.quatalio.wingman.lwsv.filemanager.R$string;
import com.quatalio.wingman.lwsv.filemanager.Util;
import com.quatalio.wingman.lwsv.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateListDataAdapter extends PrivateDataAdapter {

    private static final String TAG = "FileManager_PrivateListDataAdapter";

    private AmigoActivity mActivity;
    /**
     * Holds the reference the caller passed in; getCount treats null as an empty list.
     */
    private List<FileInfo> mList;

    private FileIconHelper mFileIconHelper;
    private ISecretService mSecretService;
	private PrivateFragment mFragment;
    public PrivateListDataAdapter(Bundle savedInstanceState,
            AmigoActivity activity, List<FileInfo> list,
            PrivateFragment fragment, ISecretService secretService) {
        super(savedInstanceState, activity);
        mActivity = activity;
        mList = list;
        mSecretService = secretService;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are the positions themselves, and onActionItemClicked relies on this when it uses
        // checked ids as indices into mList.
        return arg0;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already holds its ViewHolder in its tag, so the seven view lookups run
        // only when a row is first inflated.
        if (null != convertView) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            View view = LayoutInflater
                    .from(mActivity)
                    .inflate(R$layout.category_file_browser_item,
                            parent, false);
            holder.mFileName = (AmigoTextView) view.findViewById(R$id.file_name);
            holder.mFileCount = (AmigoTextView) view.findViewById(R$id.file_count);
            holder.mModifiedTime = (AmigoTextView) view.findViewById(R$id.modified_time);
            holder.mFileSize = (AmigoTextView) view
                    .findViewById(R$id.file_size);
            holder.mFileImage = (ImageView) view.findViewById(R$id.file_image);
            holder.mFileImageFrame = (ImageView) view
                    .findViewById(R$id.file_image_frame);
            holder.mCategoryArrow = (ImageView) view.findViewById(R$id.category_arrow);
            view.setTag(holder);
            convertView = view;
        }
        FileInfo info = mList.get(position);
        holder.mFileName.setText(info.fileName);
        // Only directories get a count line. With zero entries they show the empty-directory
        // string; otherwise the count is put in front of the count suffix string, so 3 entries
        // gives "3" followed by file_directory_count. Files always get an empty string, so a
        // recycled row never keeps a directory's count.
        if (info.count == 0) {
            String countStr = "";
            if (info.isDir) {
                countStr = mActivity.getString(R$string.no_file_directory);
                holder.mFileCount.setText(countStr);
            }else {
                holder.mFileCount.setText(countStr);
            }
        } else {
            String countStr = "";
            if (info.isDir) {
                countStr = info.count + mActivity.getString(R$string.file_directory_count);
                holder.mFileCount.setText(countStr);
            }else {
                holder.mFileCount.setText(countStr);
            }
        }
        holder.mModifiedTime.setText(Util.formatDateString(mActivity, info.modifiedDate));
        // Directories show no size. For files, Util.convertStorage turns fileSize into display
        // text, and the empty string clears any size left by a recycled row.
        holder.mFileSize.setText((!info.isDir) ? Util.convertStorage(info.fileSize) : "");
        // Here the path is always stored in the image tag, unlike the grid adapter, where this
        // depends on hardware encryption support.
        holder.mFileImage.setTag(info.filePath);
        // The frame is hidden first because the row may be recycled; setIcon may show it again for
        // files.
        holder.mFileImageFrame.setVisibility(View.GONE);
		
        if(info.isDir) {
            holder.mFileImage.setImageResource(R$drawable.folder_light);
        }else {			
            mFileIconHelper.setIcon(info, holder.mFileImage,
                    holder.mFileImageFrame, mActivity);
        }
        // isInActionMode comes from PrivateDataAdapter. The arrow is set both ways because rows
        // are recycled across changes of mode.
        if(isInActionMode){
            holder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            holder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches every view a row binds, so rebinding a recycled row makes no lookups.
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

    @Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        Set<Long> checkedItems = this.getCheckedItems();
        Log.d(TAG, "checkedItems:" + checkedItems);
        for (Long index : checkedItems) {
            // Ids at or beyond the list size are skipped, so a selection left over after the list
            // shrank cannot index past its end.
            if(mList.size() <= index){
                continue;
            }
            fileInfos.add(mList.get(index.intValue()));
        }
		
		// Handling of the chosen menu item itself is left to PrivateDataAdapter.
		return super.onActionItemClicked(mode, item);
	}
}
