/*
 * Backs the private-space grid with a list of FileInfo entries, drawing each one as a single image
 * with no text. getViewImpl reuses cells through a GridViewHolder stored in the view tag. It then
 * shows a folder drawable or hands the file to FileIconHelper for its category icon. When an
 * action-mode item is clicked, the checked positions are filtered against the list and the base
 * class result is returned.
 */
package lwsv.app.f.privatespace;

import amigoui.app.AmigoActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lwsv.app.f.filemanager.FileIconHelper;
import lwsv.app.f.filemanager.FileInfo;
import lwsv.app.f.filemanager.R;
import lwsv.app.f.privatespace.crypt.CryptUtil;
import lwsv.app.f.privatespace.crypt.ISecretService;

public class PrivateGridDataAdapter extends PrivateDataAdapter {
    private static final String TAG = "FileManager_PrivateGridDataAdapter";
    private lwsv.app.f.privatespace.PrivateFragment mFragment;
    private AmigoActivity mActivity;
    private List<FileInfo> mList;
    private FileIconHelper mFileIconHelper;
    private ISecretService mSecretService;

    /**
     * The list is kept by reference, not copied, so edits the caller makes to it appear here the
     * next time a cell is bound.
     */
    public PrivateGridDataAdapter(Bundle b, AmigoActivity activity,
            List<FileInfo> list, lwsv.app.f.privatespace.PrivateFragment fragment, ISecretService service) {
        super(b, activity);
        mActivity = activity;
        mList = list;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
        mSecretService = service;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid never asks getItem or getViewImpl for a
        // position.
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        GridViewHolder item;
        // A recycled cell already carries its holder in the tag, so only a fresh cell is inflated
        // and has its views looked up.
        if (convertView != null) {
            item = (GridViewHolder) convertView.getTag();
        } else {
            item = new GridViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.private_list_item_grid_view, parent, false);
            item.mImageViewFrame = (ImageView) convertView
                    .findViewById(R.id.file_image_frame);
            item.mImageView = (ImageView) convertView
                    .findViewById(R.id.file_image);
            convertView.setTag(item);
        }
        FileInfo lFile = mList.get(position);
        if (CryptUtil.isSupportHardwareEncryption()) {
            // The file path is put on the image view only when CryptUtil reports hardware
            // encryption support; otherwise whatever tag the view already had is left in place.
            item.mImageView.setTag(lFile.filePath);
        }
        // The frame is hidden before every bind so a recycled cell does not keep a frame from an
        // earlier file; the icon helper gets the frame and can show it again.
        item.mImageViewFrame.setVisibility(View.GONE);
        if (lFile.isDir) {
            item.mImageView.setImageResource(R.drawable.folder_light);
        } else {
            mFileIconHelper.setIconForPrivateCategory(lFile, item.mImageView,
                    item.mImageViewFrame, mActivity);
        }
        return convertView;
    }

    static class GridViewHolder {
        ImageView mImageViewFrame;
        ImageView mImageView;
    }

    public int getMode() {
        return 1;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        List<FileInfo> lList = new ArrayList<FileInfo>();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        // This is the last valid index; with 4 files it is 3, so a checked position of 4 or more
        // is skipped instead of making get throw.
        int tRealListSize = mList.size() - 1;
        for (long pos : checkedItems) {
            if (pos > tRealListSize) {
                continue;
            }
            lList.add(mList.get((int) pos));
        }
        return super.onActionItemClicked(mode, item);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the ids returned by getCheckedItems can be used directly as
        // indexes into mList.
        return position;
    }

}
