/*
 * Adapter that shows a list of FileInfo entries as rows with a checkbox each, built from a
 * recycled row layout. getView fills each row from the entry's name, date, child count or size,
 * and icon. Entries whose path is a storage mount point get a localized storage label and icon;
 * their details and checkbox are hidden and an arrow is shown instead. Tapping a checkbox flips
 * the entry's selected flag in the shared list, then reports the position to the optional
 * listener.
 */
package com.quatalio.app.android.timelyInfo.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalio.app.android.timelyInfo.filemanager.FileIconHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;

import java.util.List;

public class FileSelectListAdapter extends BaseAdapter {
    private static final String TAG = "FileManager_FileSelectListAdapter";
    /**
     * The caller's list is held by reference, not copied. getCount and getItem read it directly,
     * and checkbox taps write selected into its elements, so the caller sees each selection.
     */
    private List<FileInfo> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private FileIconHelper mFileIconHelper;
    /**
     * Stays null when the three-argument constructor is used; taps then still toggle selected, but
     * nothing is notified.
     */
    private OnCheckBoxClickListener mListener;

    public FileSelectListAdapter(Context context, List<FileInfo> data, FileIconHelper iconhelper) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = iconhelper;
    }

    public FileSelectListAdapter(Context context, List<FileInfo> data, FileIconHelper iconhelper, OnCheckBoxClickListener listener) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = iconhelper;
        this.mListener = listener;
    }

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(int position);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a file, and changes if the
        // list is reordered.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static final class ViewHolder {
        public ImageView img;
        public ImageView imgFrame;
        public TextView fileName;
        public TextView lastModify;
        public TextView count;
        public TextView size;
        public CheckBox checkBox;
        public ImageView mCategoryArrow;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.file_select_list_item_layout, null);
            holder.img = (ImageView) convertView.findViewById(R.id.file_image);
            holder.imgFrame = (ImageView) convertView.findViewById(R.id.file_image_frame);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.lastModify = (TextView) convertView.findViewById(R.id.modified_time);
            holder.count = (TextView) convertView.findViewById(R.id.file_count);
            holder.size = (TextView) convertView.findViewById(R.id.file_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
            convertView.setTag(holder);
        } else {
            // A recycled row still carries the previous item's text, icons and visibility, which
            // is why every branch below sets each field again.
            holder = (ViewHolder) convertView.getTag();
        }

        final FileInfo fileInfo = (FileInfo) getItem(pos);
        // storage types: 1 internal, 2 external, 3 OTG
        String path = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String isExternalPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String isOtgPath = DefaultStorageManager.getInstance().getStorageMountPath(3);
        // Matching the mount paths in the order internal, external, OTG swaps the file name for a
        // storage label; a null mount path means no such storage and is skipped.
        if (path != null && path.equals(fileInfo.filePath)) {
            holder.fileName.setText(mContext.getResources().getString(R.string.storage_internal));
        } else if (isExternalPath != null && isExternalPath.equals(fileInfo.filePath)) {
            holder.fileName.setText(mContext.getResources().getString(R.string.storage_external));
        } else if (isOtgPath != null && isOtgPath.equals(fileInfo.filePath)) {
            holder.fileName.setText(mContext.getResources().getString(R.string.storage_otg));
        } else {
            holder.fileName.setText(fileInfo.fileName);
        }
        holder.lastModify.setText(Util.formatDateString(mContext, fileInfo.modifiedDate));
        // Directories show their child count with an empty size, for example count 5 gives "5"
        // followed by the count suffix, and count 0 gives the empty-directory text. Files show
        // their converted size with an empty count.
        if (fileInfo.isDir) {
            if (fileInfo.count == 0) {
                holder.count.setText(mContext.getString(R.string.no_file_directory));
            } else {
                holder.count.setText("" + fileInfo.count + mContext.getString(R.string.file_directory_count));
            }
            holder.size.setText("");
        } else {
            holder.count.setText("");
            holder.size.setText(Util.convertStorage(fileInfo.fileSize));
        }

        if (fileInfo.isDir) {
            // The frame is hidden for directories; for files, FileIconHelper decides the icon and
            // frame. External and OTG mounts share the SD card icon.
            holder.imgFrame.setVisibility(View.GONE);
            if (path != null && path.equals(fileInfo.filePath)) {
                holder.img.setImageResource(R.drawable.storage_internal);
            } else if (isExternalPath != null && isExternalPath.equals(fileInfo.filePath)) {
                holder.img.setImageResource(R.drawable.storage_sd_card);
            } else if (isOtgPath != null && isOtgPath.equals(fileInfo.filePath)) {
                holder.img.setImageResource(R.drawable.storage_sd_card);
            } else {
                holder.img.setImageResource(R.drawable.folder_light);
            }
        } else {
            mFileIconHelper.setIcon(fileInfo, holder.img, holder.imgFrame, mContext);
        }

        // The box is set from the model on every bind so a recycled checkbox does not keep the old
        // row's tick.
        holder.checkBox.setChecked(fileInfo.selected);

        // A new listener is set on each bind, replacing the one from the row's earlier item and
        // capturing this bind's pos and fileInfo. The model flag flips before the callback, so the
        // listener already reads the new value.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "pisition: " + pos + ", item name: " + fileInfo.fileName);
                fileInfo.selected = !fileInfo.selected;
                if (mListener != null) mListener.onCheckBoxClick(pos);
            }
        });

        // Because && binds tighter than ||, each null check pairs with its own equals. Rows for
        // the three mount paths, or any path isStorage accepts, show only name, icon and arrow.
        if (path != null && path.equals(fileInfo.filePath) || isExternalPath != null && isExternalPath.equals(fileInfo.filePath)
                || isOtgPath != null && isOtgPath.equals(fileInfo.filePath)
                || DefaultStorageManager.getInstance().isStorage(fileInfo.filePath)) {
            holder.lastModify.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);
            holder.size.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.mCategoryArrow.setVisibility(View.VISIBLE);
        } else {
            holder.lastModify.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.VISIBLE);
            holder.size.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.mCategoryArrow.setVisibility(View.GONE);
        }
        return convertView;
    }

}
