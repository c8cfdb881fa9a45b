/*
 * Binds a list of FileInfo entries to grid cells for the private space, where each cell shows only
 * an icon. getViewImpl inflates a cell once, caches its two image views in a GridViewHolder stored
 * as the view tag, and rebinds recycled cells from mList by position. Folders get a fixed folder
 * drawable, and files go through FileIconHelper's private-category icon path. The list is shared
 * by reference with the caller, and action-mode clicks map checked ids back onto it by position.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import amigoui.app.AmigoActivity;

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
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateGridDataAdapter extends PrivateDataAdapter {

    private static final String TAG = "FileManager_PrivateGridDataAdapter";
    private AmigoActivity mActivity;
    /**
     * Held by reference, not copied. getCount treats null as empty, but getItem and getViewImpl
     * index it directly.
     */
    private List<FileInfo> mList;
    private ISecretService mSecretService;
    private PrivateFragment mFragment;
    private FileIconHelper mFileIconHelper;

    public PrivateGridDataAdapter(Bundle bundle, AmigoActivity mActivity, List<FileInfo> mList,
            PrivateFragment fragment, ISecretService mSecretService) {
        super(bundle, mActivity);
        this.mActivity = mActivity;
        this.mList = mList;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
        this.mSecretService = mSecretService;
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
        // Ids equal positions, which is what lets onActionItemClicked use the checked ids as list
        // indices.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup group) {
        GridViewHolder holder;
        if (convertView != null) {
            // A recycled cell already carries its holder, so the findViewById lookups run only
            // once per inflated cell.
            holder = (GridViewHolder) convertView.getTag();
        } else {
            holder = new GridViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R$layout.private_list_item_grid_view, group, false);
            holder.mImageViewFrame = ((ImageView) convertView.findViewById(R$id.file_image_frame));
            holder.mImageView = ((ImageView) convertView.findViewById(R$id.file_image));
            convertView.setTag(holder);
        }
        FileInfo fileInfo = mList.get(position);
        if(CryptUtil.isSupportHardwareEncryption()){
            holder.mImageView.setTag(fileInfo.filePath);
        }
        // This is reset on every bind because a recycled cell may keep the frame state left by its
        // previous item. Only files hand the frame on to the icon helper, so folders keep it
        // hidden.
        holder.mImageViewFrame.setVisibility(View.GONE);
        if (fileInfo.isDir) {
            holder.mImageView.setImageResource(R$drawable.folder_light);
        } else {
            mFileIconHelper.setIconForPrivateCategory(fileInfo, holder.mImageView, holder.mImageViewFrame, mActivity);
        }
        return convertView;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        // Collect the checked items that are still within the list; the handling is left to the base class
        ArrayList<FileInfo> selected = new ArrayList<FileInfo>();
        Set<Long> checkedItems = this.getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        // This is the highest valid index. With three items it is 2, so checked ids {0, 2, 5} keep
        // 0 and 2 and drop 5. With an empty list it is -1 and every id is dropped.
        int lessCount = mList.size() - 1;
        for (long index : checkedItems) {
            if (index > lessCount) {
                continue;
            }
            FileInfo curFile = (FileInfo) mList.get((int) index);
            selected.add(curFile);
        }
        return super.onActionItemClicked(mode, item);
    }

    static class GridViewHolder {
        ImageView mImageViewFrame;
        ImageView mImageView;

    }

    public int getMode() {
        return 1;
    }
}
