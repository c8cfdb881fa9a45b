/*
 * Binds a list of FileInfo entries to list rows for the private space. Each row shows the name,
 * the folder item count, the modified date, the file size and an icon. Rows are recycled through a
 * ViewHolder stored as the view tag. The trailing arrow is hidden while the base adapter reports
 * action mode, so a row can show selection instead. Action-mode clicks gather the checked
 * positions and then pass the action to PrivateDataAdapter.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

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

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileIconHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$drawable;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateListDataAdapter extends PrivateDataAdapter{
    private static final String TAG = "FileManager_PrivateListDataAdapter";
    /**
     * Held by reference from the caller. getCount tolerates null, but getItem and getViewImpl
     * assume a non-null list.
     */
    private List<FileInfo> mList;
    private AmigoActivity mActivity;
    private FileIconHelper mFileIconHelper;
    private PrivateFragment mFragment;
    private ISecretService mSecretService;

    /**
     * Holds every child view of one inflated row, so rebinding a recycled row skips the lookups.
     */
    static class ViewHolder{
        AmigoTextView mFileName;
        AmigoTextView mFileCount;
        AmigoTextView mModifiedTime;
        AmigoTextView mFileSize;
        ImageView mFileImage;
        ImageView mFileImageFrame;
        ImageView mCategoryArrow;
    }
    
    public PrivateListDataAdapter(Bundle savedInstanceState, AmigoActivity context, 
            List<FileInfo> list, PrivateFragment fragment, ISecretService secretService) {
        super(savedInstanceState, context);
        this.mActivity = context;
        this.mList = list;
        this.mSecretService = secretService;
        this.mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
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
        // The position is the id, so ids follow list order rather than the file.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView,
            ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row reuses the holder that was saved in its tag on first inflation.
        if(convertView != null){
            viewHolder = (ViewHolder) convertView.getTag();
        }else{
            viewHolder = new ViewHolder();
            // With attachToRoot set to false, the list attaches the row itself.
            convertView = LayoutInflater.from(mActivity).inflate(R$layout.category_file_browser_item, parent,false);
            viewHolder.mFileName = (AmigoTextView) convertView.findViewById(R$id.file_name);
            viewHolder.mFileCount = (AmigoTextView) convertView.findViewById(R$id.file_count);
            viewHolder.mModifiedTime = (AmigoTextView) convertView.findViewById(R$id.modified_time);
            viewHolder.mFileSize = (AmigoTextView) convertView.findViewById(R$id.file_size);
            viewHolder.mFileImage = (ImageView) convertView.findViewById(R$id.file_image);
            viewHolder.mFileImageFrame = (ImageView) convertView.findViewById(R$id.file_image_frame);
            viewHolder.mCategoryArrow = (ImageView) convertView.findViewById(R$id.category_arrow);
            convertView.setTag(viewHolder);
        }
        final FileInfo fileInfo = mList.get(position);
        viewHolder.mFileName.setText(fileInfo.fileName);
        // The count line only matters for folders. A folder with count 0 shows the empty-directory
        // string, a folder with 3 items shows "3" followed by the count suffix string, and a file
        // always gets an empty string.
        if (fileInfo.count == 0) {
            viewHolder.mFileCount.setText(fileInfo.isDir ? mActivity.getString(R$string.no_file_directory)
                    : "");
        } else {
            viewHolder.mFileCount
                    .setText(fileInfo.isDir ? (fileInfo.count + mActivity
                            .getString(R$string.file_directory_count)) : "");
        }
        // The date is formatted through Util using the activity context, which supplies the locale
        // and format settings.
        viewHolder.mModifiedTime
                .setText(Util.formatDateString(
                		mActivity, fileInfo.modifiedDate));
        // Folders show no size, and files show fileSize converted by Util.convertStorage.
        viewHolder.mFileSize.setText(fileInfo.isDir ? "" : Util
                .convertStorage(fileInfo.fileSize));
        // Unlike the grid adapter, the file path tag is set on every bind, whatever the hardware
        // encryption support.
        viewHolder.mFileImage.setTag(fileInfo.filePath);
        // The frame is reset to hidden on each bind so a recycled row does not keep a previous
        // item's frame. Only files hand it on to the icon helper.
        viewHolder.mFileImageFrame.setVisibility(View.GONE);
        if(fileInfo.isDir){
            viewHolder.mFileImage.setImageResource(R$drawable.folder_light);
        } else {
            mFileIconHelper.setIcon(fileInfo, viewHolder.mFileImage,
                    viewHolder.mFileImageFrame, mActivity);
        }

        // The arrow follows the isInActionMode flag of the base adapter, so rows need rebinding
        // when that flag changes for the arrow to update.
        if(super.isInActionMode){
            viewHolder.mCategoryArrow.setVisibility(View.GONE);
        }else{
            viewHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG,"onActionItemClicked.");
        List<FileInfo> canSecretFileList = new ArrayList<FileInfo>();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG,"checkedItems:"+ checkedItems);
        for (Long position : checkedItems) {
            // A position equal to or greater than the size is skipped. With 4 items, position 4 is
            // dropped and positions 0 to 3 are kept.
            if (mList.size() <= position) {
                continue;
            } else {
                canSecretFileList.add(mList.get(position.intValue()));
            }
        }
        // The base adapter performs the menu action, and its result is returned.
        return super.onActionItemClicked(mode, item);
    }

}
