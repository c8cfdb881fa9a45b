/*
 * Shows a list of FileInfo entries as grid cells that hold only an icon, with no text. Cells are
 * reused through a holder stored in the view's tag. When a menu item is chosen in action mode, the
 * checked item ids are turned back into FileInfo entries and passed to handOn with the owning
 * fragment, and then the base class handles the item. The list passed in is kept rather than
 * copied, so getCount and getItem always reflect its current contents.
 */
package com.obtatec.filemanager.privatespace;

import amigoui.app.AmigoActivity;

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
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateGridDataAdapter extends PrivateDataAdapter {
    
    private static final String TAG = "FileManager_PrivateGridDataAdapter";
    
    /**
     * May be null. getCount then returns 0, but getItem and getViewImpl index it without a check.
     */
    private List<FileInfo> mList;
    private ISecretService mSecretService;
    private AmigoActivity mActivity;
    private PrivateFragment mFragment;
    private FileIconHelper mFileIconHelper;
    
    /**
     * Caches a cell's two image views, so a recycled cell skips the findViewById lookups.
     */
    static class GridViewHolder {
        ImageView mImageView;
        ImageView mImageViewFrame;
    }

    public PrivateGridDataAdapter(Bundle savedInstanceState, AmigoActivity activity, List<FileInfo> cList, 
            PrivateFragment fragment, ISecretService secretService) {
        super(savedInstanceState, activity);
        mActivity = activity;
        mList = cList;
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
    public long getItemId(int position) {
        // Ids are the positions themselves, which lets onActionItemClicked use a checked id
        // directly as a list index.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GridViewHolder holder;
        // A recycled cell already carries its holder in its tag. A new cell is inflated without
        // being attached, and its holder is filled and stored.
        if (view != null) {
            holder = (GridViewHolder) view.getTag();
        } else {
            holder = new GridViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.private_list_item_grid_view, parent, false);
            holder.mImageViewFrame = (ImageView) view.findViewById(R.id.file_image_frame);
            holder.mImageView = (ImageView) view.findViewById(R.id.file_image);
            view.setTag(holder);
        }
        FileInfo file = mList.get(position);
        if (CryptUtil.isSupportHardwareEncryption()) {
            holder.mImageView.setTag(file.filePath);
        }
        // The frame is hidden on every bind so that a recycled cell does not keep a frame shown
        // for an earlier file. The icon helper receives the frame and decides again for files;
        // folders always end with the frame hidden.
        holder.mImageViewFrame.setVisibility(View.GONE);
        if (file.isDir) {
            holder.mImageView.setImageResource(R.drawable.folder_light);
        } else {
            mFileIconHelper.setIconForPrivateCategory(file, holder.mImageView, holder.mImageViewFrame, mActivity);
        }
        return view;
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        // Checked ids past the end of the list are skipped. For example, if the list has shrunk to
        // 3 entries, maxIndex is 2 and a checked id 5 is ignored rather than read out of bounds.
        int maxIndex = mList.size() - 1;
        for (Long id : checkedItems) {
            if (id > maxIndex) {
                continue;
            }
            FileInfo f = mList.get(id.intValue());
            fileInfos.add(f);
        }
        // The selected entries are handed on before the base class sees the item, so they are
        // gathered from the checked ids while those ids are still current.
        handOn(item, fileInfos, mFragment);
        return super.onActionItemClicked(mode, item);
    }
    
    public int getMode() {
        return 1;
    }
}
