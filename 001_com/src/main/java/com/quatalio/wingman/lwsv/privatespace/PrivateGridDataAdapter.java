/*
 * Supplies the grid cells for a list of FileInfo entries in the private space: each cell is a
 * single icon, a folder drawable for directories or one chosen by FileIconHelper for files. Views
 * are recycled through a GridViewHolder kept in the view tag. Item ids equal positions, which lets
 * the checked set inherited from PrivateDataAdapter be read back as list indices.
 */
package com.quatalio.wingman.lwsv.privatespace;

import amigoui.app.AmigoActivity;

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
import com.quatalio.wingman.lwsv.privatespace.crypt.CryptUtil;
import com.quatalio.wingman.lwsv.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateGridDataAdapter extends PrivateDataAdapter {

    private static final String TAG = "FileManager_PrivateGridDataAdapter";

    private AmigoActivity mActivity;
    /**
     * Holds the reference the caller passed in, not a copy; getCount reports zero when it is null.
     */
    private List<FileInfo> mList;
    private PrivateFragment mFragment;
    private FileIconHelper mFileIconHelper;

    private ISecretService mSecretService;

    public PrivateGridDataAdapter(Bundle savedInstanceState,
            AmigoActivity activity, List<FileInfo> list,
            PrivateFragment fragment, ISecretService secretService) {
        super(savedInstanceState, activity);
        mActivity = activity;
        mList = list;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
        mSecretService = secretService;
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
    protected View getViewImpl(int position, View convertView,
            ViewGroup parent) {
        GridViewHolder holder = null;
        // A recycled view already carries its holder in its tag, set when the view was first
        // inflated, so the view lookups by id run only once per cell.
        if (null != convertView) {
            holder = (GridViewHolder) convertView.getTag();
        } else {
            holder = new GridViewHolder();
            View view = LayoutInflater
                    .from(mActivity)
                    .inflate(R$layout.private_list_item_grid_view,
                            parent, false);
            holder.mImageViewFrame = (ImageView) view
                    .findViewById(R$id.file_image_frame);
            holder.mImageView = (ImageView) view
                    .findViewById(R$id.file_image);
            view.setTag(holder);
            convertView = view;
        }
        FileInfo info = mList.get(position);
		
        // The file path is put in the image tag only when CryptUtil reports hardware encryption
        // support.
        if(CryptUtil.isSupportHardwareEncryption()){
            holder.mImageView.setTag(info.filePath);
        }
		
        // The frame is hidden before every binding because a recycled cell may still show it; for
        // files, setIconForPrivateCategory receives the frame and may change it.
        holder.mImageViewFrame.setVisibility(View.GONE);
		
        if(info.isDir){
            holder.mImageView.setImageResource(R$drawable.folder_light);
        }else {
            mFileIconHelper.setIconForPrivateCategory(info, holder.mImageView,
                    holder.mImageViewFrame, mActivity);
        }
        return convertView;
    }

    /**
     * Keeps the two image views found at inflation so that recycled cells can skip findViewById.
     */
    static class GridViewHolder {
        ImageView mImageView;
        ImageView mImageViewFrame;
    }

    @Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        Set<Long> checkedItems = this.getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        // This is the highest valid index; checked ids above it are skipped, so a selection left
        // over from a longer list cannot index past the end.
        int size = mList.size() - 1;
        for (Long index : checkedItems) {
            if (index > size) {
                continue;
            }
            fileInfos.add(mList.get(index.intValue()));
        }

		// Handling of the chosen menu item itself is left to PrivateDataAdapter.
		return super.onActionItemClicked(mode, item);
	}

    @Override
    public long getItemId(int position) {
        // Returning the position keeps ids equal to indices, and the checked-item loop relies on
        // this when it turns each id back into an int index.
        return position;
    }

    public int getMode() {
        return 1;
    }

}
