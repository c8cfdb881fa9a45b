/*
 * Binds a list of FileInfo entries to icon-only grid cells for the private space. Folders get a
 * fixed folder drawable, and files get an icon chosen by FileIconHelper for the private category.
 * Cells are recycled through a GridViewHolder kept in the view tag, so each cell is inflated and
 * looked up only once. getMode reports 1 for grid display. Action-mode clicks gather the checked
 * positions and then hand the action to PrivateDataAdapter.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import amigoui.app.AmigoActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileIconHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$drawable;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateGridDataAdapter extends PrivateDataAdapter{
    private static final String TAG = "FileManager_PrivateGridDataAdapter";
    /**
     * Held by reference from the caller. getCount treats null as empty, but getItem and
     * getViewImpl index it directly, so they need a non-null list.
     */
    private List<FileInfo> mList;
    private AmigoActivity mActivity;
    private PrivateFragment mFragment;
    
    private FileIconHelper mFileIconHelper;
    private ISecretService mSecretService;

    /**
     * Caches the two image views of an inflated cell so a recycled cell needs no findViewById
     * calls.
     */
    static class GridViewHolder{
        ImageView mImageView;
        ImageView mImageViewFrame;
    }
    
    public PrivateGridDataAdapter(Bundle savedInstanceState, AmigoActivity context,
            List<FileInfo> l, PrivateFragment f, ISecretService service) {
        super(savedInstanceState, context);
        this.mActivity = context;
        this.mList = l;

        this.mFragment = f;
        mFileIconHelper = new FileIconHelper();
        this.mSecretService = service;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells instead of throwing.
        if(mList!=null){
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    // grid display mode
    public int getMode(){
        return 1;
    }
    
    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        GridViewHolder v;
        // A recycled view already carries the holder that was stored in its tag when it was first
        // inflated.
        if(convertView != null){
            v = (GridViewHolder) convertView.getTag();
        }else{
            v = new GridViewHolder();
            // Passing false for attachToRoot lets the grid attach the cell itself while still
            // using the parent's layout parameters.
            convertView = LayoutInflater.from(mActivity).inflate(R$layout.private_list_item_grid_view, parent,false);
            v.mImageViewFrame = (ImageView) convertView.findViewById(R$id.file_image_frame);
            v.mImageView = (ImageView) convertView.findViewById(R$id.file_image);
            convertView.setTag(v);
        }
        final FileInfo fileInfo = mList.get(position);
        if (CryptUtil.isSupportHardwareEncryption()) {
            v.mImageView.setTag(fileInfo.filePath);
        }
        // The frame is hidden on every bind so a recycled cell does not keep a frame from an
        // earlier item. Only files pass the frame on to the icon helper.
        v.mImageViewFrame.setVisibility(View.GONE);
        if(fileInfo.isDir){
            v.mImageView.setImageResource(R$drawable.folder_light);
        } else {
            mFileIconHelper.setIconForPrivateCategory(fileInfo, v.mImageView,
                    v.mImageViewFrame, mActivity);
        }
        return convertView;
    }
    
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG,"onActionItemClicked.");
        List<FileInfo> canSecretFileList = new ArrayList<FileInfo>();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG,"checkedItems : " + checkedItems);
        int listCount = mList.size();
        // Checked positions are compared with the current list size. With 5 items, positions 0 to
        // 4 are kept and 5 or more are skipped, so a stale selection cannot index past the end.
        for (Long position : checkedItems) {
            if (position > listCount-1 ) {
                continue;
            } else {
                canSecretFileList.add(mList.get(position.intValue()));
            }
        }
        // The menu action itself is handled by the base adapter, and its result is returned.
        return super.onActionItemClicked(mode, item);
    }

}
