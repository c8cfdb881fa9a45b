/*
 * Binds the private-space file list to a grid of image cells and gathers the checked cells when an
 * action-mode menu item is clicked. The list passed to the constructor is read live by getCount,
 * getItem and getViewImpl, so changes the caller makes to it show on the next redraw. Selection
 * state and the menu handling itself come from PrivateDataAdapter, which this class reaches
 * through getCheckedItems and super.onActionItemClicked.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import amigoui.app.AmigoActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.wingman.lwsv.filemanager.FileIconHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.R;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateGridDataAdapter extends PrivateDataAdapter {

    private static final String TAG = "FileManager_PrivateGridDataAdapter";
    private ISecretService mSecretService;
    private AmigoActivity mActivity;
    private List<FileInfo> mList;
    private PrivateFragment mFragment;
    private FileIconHelper mFileIconHelper;

    public PrivateGridDataAdapter(Bundle savedInstanceState, AmigoActivity context,
            List<FileInfo> list, PrivateFragment fragment, ISecretService secretService) {
        super(savedInstanceState, context);
        mActivity = context;
        mList = list;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
        mSecretService = secretService;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero cells instead of a NullPointerException.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Item ids are just positions, so the checked ids from getCheckedItems can be used directly as
     * indexes into mList, as onActionItemClicked does.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        View reView = null;
        GridViewHolder mHolder;
        // A recycled cell already carries its GridViewHolder in its tag, set when it was first
        // inflated below, so the child lookups run only once per cell.
        if (convertView != null) {
            reView = convertView;
            mHolder = (GridViewHolder)reView.getTag();
        } else {
            mHolder = new GridViewHolder();
            LayoutInflater factory = LayoutInflater.from(mActivity);
            reView = factory.inflate(R.layout.private_list_item_grid_view, parent, false);
            mHolder.mImageViewFrame = (ImageView)reView.findViewById(R.id.file_image_frame);
            mHolder.mImageView = (ImageView)reView.findViewById(R.id.file_image);
            reView.setTag(mHolder);
        }
        FileInfo fileInfo = mList.get(position);

        // with hardware encryption, tag the image with its file path
        if (CryptUtil.isSupportHardwareEncryption()) {
             mHolder.mImageView.setTag(fileInfo.filePath);
        }

            // The frame is reset to GONE on every bind because a recycled cell keeps whatever
            // visibility it had for an earlier item; the icon helper is handed the frame
            // afterwards.
            mHolder.mImageViewFrame.setVisibility(View.GONE);

        // Folders get the fixed folder drawable; every other entry is drawn by FileIconHelper.
        if (fileInfo.isDir) {
            mHolder.mImageView.setImageResource(R.drawable.folder_light);
        } else {
           mFileIconHelper.setIconForPrivateCategory(fileInfo, mHolder.mImageView, mHolder.mImageViewFrame,mActivity);
        }
        return reView;
    }

    static class GridViewHolder {
        ImageView mImageView;
        ImageView mImageViewFrame;
    }

    public int getMode() {
        return 1;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        final ArrayList<FileInfo> selectionItems = new ArrayList<FileInfo>();

        final Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        final int max = mList.size() - 1;
        for (long position : checkedItems) {
            // Checked positions past the end of the list are skipped so the get below cannot
            // throw; with three items max is 2, so a left-over position 5 is ignored.
            if (position > max) {
                continue;
            }
            FileInfo fileInfo = (FileInfo)mList.get((int)position);
            selectionItems.add(fileInfo);
        }
        return super.onActionItemClicked(mode, item);
    }
}
