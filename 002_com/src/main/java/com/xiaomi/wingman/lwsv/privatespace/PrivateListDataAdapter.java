/*
 * Binds the private-space file list to list rows showing name, folder item count, modified date,
 * size and icon, and shows or hides each row's arrow according to action mode. The list passed to
 * the constructor is read live by every adapter method. The selection set, the isInActionMode flag
 * and the menu handling come from PrivateDataAdapter; the click handler here gathers the checked
 * entries before delegating to the superclass.
 */
package com.xiaomi.wingman.lwsv.privatespace;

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

import com.vivo.wingman.lwsv.filemanager.FileIconHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ISecretService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrivateListDataAdapter extends PrivateDataAdapter {

    private static final String TAG = "FileManager_PrivateListDataAdapter";
    private ISecretService mSecretService;

    private AmigoActivity mActivity;
    private List<FileInfo> mList;
    private PrivateFragment mFragment;
    private FileIconHelper mFileIconHelper;

    public PrivateListDataAdapter(Bundle savedInstanceState, AmigoActivity context, List<FileInfo> list,PrivateFragment fragment, ISecretService secretService) {
        super(savedInstanceState, context);
        mActivity = context;
        mList = list;
        mSecretService = secretService;
        mFragment = fragment;
        mFileIconHelper = new FileIconHelper();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero rows instead of a NullPointerException.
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
     * Ids equal positions, so the checked ids from getCheckedItems double as indexes into mList in
     * onActionItemClicked.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        View reView = null;
        ViewHolder mHolder;
        // A recycled row already holds its ViewHolder in its tag, set when it was inflated below,
        // so the seven findViewById lookups run once per row.
        if (convertView != null) {
            reView = convertView;
            mHolder = (ViewHolder) reView.getTag();
        } else {
            mHolder = new ViewHolder();
            LayoutInflater factory = LayoutInflater.from(mActivity);
            reView = factory.inflate(R.layout.category_file_browser_item,parent, false);
            mHolder.mFileName = (AmigoTextView) reView.findViewById(R.id.file_name);
            mHolder.mFileCount = (AmigoTextView) reView.findViewById(R.id.file_count);
            mHolder.mModifiedTime = (AmigoTextView)reView.findViewById(R.id.modified_time);
            mHolder.mFileSize =(AmigoTextView) reView.findViewById(R.id.file_size);
            mHolder.mFileImage = (ImageView) reView.findViewById(R.id.file_image);
            mHolder.mFileImageFrame = (ImageView) reView.findViewById(R.id.file_image_frame);
            mHolder.mCategoryArrow = (ImageView)reView.findViewById(R.id.category_arrow);
            reView.setTag(mHolder);
        }
        FileInfo fileInfo = (FileInfo) mList.get(position);

        mHolder.mFileName.setText(fileInfo.fileName);
        // Folder rows show the no-files string when count is 0 and otherwise the count followed by
        // the count suffix, e.g. 5 gives "5" plus that string; file rows leave this field empty in
        // both branches.
        if(fileInfo.count ==0){
            mHolder.mFileCount.setText(fileInfo.isDir?mActivity.getString(R.string.no_file_directory):"");
        }else {
            mHolder.mFileCount.setText(fileInfo.isDir?fileInfo.count+mActivity.getString(R.string.file_directory_count):"");
        }
        mHolder.mModifiedTime.setText(Util.formatDateString(mActivity, fileInfo.modifiedDate));
        // Size is formatted only for files; folders show an empty size.
        mHolder.mFileSize.setText(fileInfo.isDir?"":Util.convertStorage(fileInfo.fileSize));
        // The path is stored as the image tag on every bind here, without the hardware-encryption
        // check the grid cell makes.
        mHolder.mFileImage.setTag(fileInfo.filePath);
        
        // Reset on every bind because a recycled row keeps the frame visibility it had for an
        // earlier item; the icon helper gets the frame afterwards.
        mHolder.mFileImageFrame.setVisibility(View.GONE);
        if(fileInfo.isDir){
            mHolder.mFileImage.setImageResource(R.drawable.folder_light);
        }else {
            mFileIconHelper.setIcon(fileInfo, mHolder.mFileImage, mHolder.mFileImageFrame,mActivity);
        }
        
        // Both branches are needed: a recycled row keeps the arrow state from its last bind, so it
        // must be set explicitly each time action mode changes.
        if (isInActionMode) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        return reView;
    }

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
        final ArrayList<FileInfo> selectionItems = new ArrayList<FileInfo>();
        final Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems:"+checkedItems);
        for (long position : checkedItems) {
            // Positions equal to or beyond the list size are dropped; with a size of 3, position 3
            // is skipped and only 0 to 2 are read.
            if(mList.size() <= position){
                continue;
            }
            FileInfo fileInfo = (FileInfo)mList.get((int)position);
            selectionItems.add(fileInfo);
        }
        return super.onActionItemClicked(mode, item);
    }
}
