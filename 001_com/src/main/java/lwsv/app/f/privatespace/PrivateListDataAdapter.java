/*
 * Backs the private-space list rows with a list of FileInfo entries. getViewImpl reuses rows
 * through a ViewHolder kept in the view tag, then fills in the name, the child count for folders,
 * the modified date, the size for files, the icon and a trailing arrow. The arrow is hidden while
 * the inherited isInActionMode flag is set. When an action-mode item is clicked, checked positions
 * that fall past the end of the list are dropped, then the base class result is returned.
 */
package lwsv.app.f.privatespace;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lwsv.app.f.filemanager.FileIconHelper;
import lwsv.app.f.filemanager.FileInfo;
import lwsv.app.f.filemanager.R;
import lwsv.app.f.filemanager.Util;
import lwsv.app.f.privatespace.crypt.ISecretService;

public class PrivateListDataAdapter extends PrivateDataAdapter {
    private static final String TAG = "FileManager_PrivateListDataAdapter";
    private lwsv.app.f.privatespace.PrivateFragment mFragment;
    private AmigoActivity mActivity;
    private List<FileInfo> mList;
    private FileIconHelper mFileIconHelper;
    private ISecretService mSecretService;

    /**
     * The list is held by reference, so changes to the caller's list show on the next bind.
     */
    public PrivateListDataAdapter(Bundle b, AmigoActivity activity,
            List<FileInfo> list, lwsv.app.f.privatespace.PrivateFragment fragment, ISecretService service) {
        super(b, activity);
        mActivity = activity;
        mList = list;
        mSecretService = service;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getItem and getViewImpl from being reached with
        // it.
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
        ViewHolder item;
        // A recycled row already holds its ViewHolder in the tag, so only new rows are inflated
        // and searched for their child views.
        if (convertView != null) {
            item = (ViewHolder) convertView.getTag();
        } else {
            item = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.category_file_browser_item, parent, false);
            item.mFileName = (AmigoTextView) convertView
                    .findViewById(R.id.file_name);
            item.mFileCount = (AmigoTextView) convertView
                    .findViewById(R.id.file_count);
            item.mModifiedTime = (AmigoTextView) convertView
                    .findViewById(R.id.modified_time);
            item.mFileSize = (AmigoTextView) convertView
                    .findViewById(R.id.file_size);
            item.mFileImage = (ImageView) convertView
                    .findViewById(R.id.file_image);
            item.mFileImageFrame = (ImageView) convertView
                    .findViewById(R.id.file_image_frame);
            item.mCategoryArrow = (ImageView) convertView
                    .findViewById(R.id.category_arrow);
            convertView.setTag(item);
        }
        FileInfo lFile = mList.get(position);
        item.mFileName.setText(lFile.fileName);
        // Folders show a count line and files show an empty one. A folder with count 0 gets the
        // no_file_directory text, and a folder with count 3 gets "3" followed by the
        // file_directory_count text.
        if (lFile.count == 0) {
            item.mFileCount.setText(lFile.isDir
                    ? mActivity.getString(R.string.no_file_directory)
                    : "");
        } else {
            item.mFileCount.setText(lFile.isDir
                    ? (lFile.count + mActivity.getString(R.string.file_directory_count))
                    : "");
        }
        item.mModifiedTime.setText(Util.formatDateString(
                mActivity, lFile.modifiedDate));
        // Folders leave the size blank; for files Util.convertStorage turns the byte count into
        // display text.
        item.mFileSize.setText(lFile.isDir ? "" : Util.convertStorage(lFile.fileSize));
        // The path is always set as the image tag here, so every bind replaces whatever a recycled
        // row carried.
        item.mFileImage.setTag(lFile.filePath);
        // Hide the frame on every bind so a recycled row drops the frame from its last file;
        // setIcon receives the frame and may show it again.
        item.mFileImageFrame.setVisibility(View.GONE);
        if (lFile.isDir) {
            item.mFileImage.setImageResource(R.drawable.folder_light);
        } else {
            mFileIconHelper.setIcon(lFile, item.mFileImage,
                    item.mFileImageFrame, mActivity);
        }
        // During action mode the arrow is hidden, and it is shown again afterwards. Both branches
        // set visibility because rows are reused.
        if (isInActionMode) {
            item.mCategoryArrow.setVisibility(View.GONE);
        } else {
            item.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        public AmigoTextView mFileName;
        public AmigoTextView mFileCount;
        public AmigoTextView mModifiedTime;
        public AmigoTextView mFileSize;
        public ImageView mFileImage;
        public ImageView mFileImageFrame;
        public ImageView mCategoryArrow;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        List<FileInfo> lList = new ArrayList<FileInfo>();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems:" + checkedItems);
        for (long pos : checkedItems) {
            // A checked position equal to or above the size is skipped; with 4 files, position 4
            // is ignored and positions 0 to 3 are read.
            if (mList.size() <= pos) {
                continue;
            }
            lList.add(mList.get((int) pos));
        }
        boolean result = super.onActionItemClicked(mode, item);
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
