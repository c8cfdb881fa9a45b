/*
 * Binds a list of FileInfo entries to rows showing a name, modified date, item count or size, icon
 * and a selection checkbox. getView reuses row views through a ViewHolder kept in the view tag. It
 * then compares each entry's path with the storage mount paths from DefaultStorageManager to
 * decide whether the row is a storage root. Storage roots get a localized name and icon, hide
 * their details and checkbox, and show an arrow instead. Tapping a checkbox flips the entry's
 * selected flag in the shared list, then reports the position to the optional listener.
 */
package com.quatalio.app.android.LookWorldSmallVideo.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileIconHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$drawable;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;
import com.quatalio.app.android.LookWorldSmallVideo.storage.DefaultStorageManager;

import java.util.List;

public class FileSelectListAdapter extends BaseAdapter {
    private static final String TAG = "FileManager_FileSelectListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored without copying, so selection flags written here are visible to
     * the list's owner, and later changes to the list show in rows bound afterwards.
     */
    private List<FileInfo> mData;
    /**
     * Stays null when the three-argument constructor is used; the click handler checks for that
     * before calling it.
     */
    private OnCheckBoxClickListener mListener;
    private FileIconHelper mFileIconHelper;

    public FileSelectListAdapter(Context context, List<FileInfo> data, FileIconHelper fileIconHelper) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = fileIconHelper;
    }

    public FileSelectListAdapter(Context context, List<FileInfo> data, FileIconHelper fileIconHelper,
                                 OnCheckBoxClickListener listener) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = fileIconHelper;
        mListener = listener;
    }

    /**
     * Caches the child views of one inflated row, so a reused row skips the findViewById lookups.
     */
    private static final class ViewHolder {
        public TextView fileName;
        public TextView lastModify;
        public TextView count;
        public TextView size;
        public CheckBox checkBox;
        public ImageView img;
        public ImageView imgFrame;
        public ImageView mCategoryArrow;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows list order rather than a particular
        // entry.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // holder attached as the tag; a reused row reads its holder back from that tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R$layout.file_select_list_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R$id.file_image);
            viewHolder.imgFrame = (ImageView) convertView.findViewById(R$id.file_image_frame);
            viewHolder.fileName = (TextView) convertView.findViewById(R$id.file_name);
            viewHolder.lastModify = (TextView) convertView.findViewById(R$id.modified_time);
            viewHolder.count = (TextView) convertView.findViewById(R$id.file_count);
            viewHolder.size = (TextView) convertView.findViewById(R$id.file_size);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R$id.check_box);
            viewHolder.mCategoryArrow = (ImageView) convertView.findViewById(R$id.category_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FileInfo fileInfo = (FileInfo) getItem(pos);

        // Mount paths of internal storage, SD card and OTG storage
        String externalPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sdPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String usbPath = DefaultStorageManager.getInstance().getStorageMountPath(3);

        // Each mount path may be null when that storage is absent, hence the null check before
        // equals. A match replaces the raw folder name with the localized storage label.
        if (externalPath != null && externalPath.equals(fileInfo.filePath)) {
            viewHolder.fileName.setText(mContext.getResources().getString(R$string.storage_internal));
        } else if (sdPath != null && sdPath.equals(fileInfo.filePath)) {
            viewHolder.fileName.setText(mContext.getResources().getString(R$string.storage_external));
        } else if (usbPath != null && usbPath.equals(fileInfo.filePath)) {
            viewHolder.fileName.setText(mContext.getResources().getString(R$string.storage_otg));
        } else {
            viewHolder.fileName.setText(fileInfo.fileName);
        }
        viewHolder.lastModify.setText(Util.formatDateString(mContext, fileInfo.modifiedDate));
        // Directories show a child count and a blank size; files show a blank count and a
        // formatted size. Each bind clears the field the other kind filled, so a reused row keeps
        // no stale text.
        if (fileInfo.isDir) {
            if (fileInfo.count == 0) {
                viewHolder.count.setText(mContext.getString(R$string.no_file_directory));
            } else {
                // The count is put in front of the localized suffix, so a folder with 5 entries
                // shows "5" followed by that string. A count of 0 uses the separate empty-folder
                // text instead.
                viewHolder.count.setText(fileInfo.count + mContext.getString(R$string.file_directory_count));
            }
            viewHolder.size.setText("");
        } else {
            viewHolder.count.setText("");
            viewHolder.size.setText(Util.convertStorage(fileInfo.fileSize));
        }
        // Directories hide the frame image and get a fixed icon, chosen by the same path match as
        // the name; the USB root uses the same drawable as the SD card root.
        if (fileInfo.isDir) {
            viewHolder.imgFrame.setVisibility(View.GONE);
            if (externalPath != null && externalPath.equals(fileInfo.filePath)) {
                viewHolder.img.setImageResource(R$drawable.storage_internal);
            } else if (sdPath != null && sdPath.equals(fileInfo.filePath)) {
                viewHolder.img.setImageResource(R$drawable.storage_sd_card);
            } else if (usbPath != null && usbPath.equals(fileInfo.filePath)) {
                viewHolder.img.setImageResource(R$drawable.storage_sd_card);
            } else {
                viewHolder.img.setImageResource(R$drawable.folder_light);
            }
        } else {
            mFileIconHelper.setIcon(fileInfo, viewHolder.img, viewHolder.imgFrame, mContext);
        }

        // The checkbox state comes from the entry's flag, so a reused row never keeps the previous
        // item's tick.
        viewHolder.checkBox.setChecked(fileInfo.selected);
        // A new listener is set on every bind so that it captures this row's pos and fileInfo; an
        // older listener would toggle the wrong entry after the row is reused.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "pisition: " + pos + ", item name: " + fileInfo.fileName);
                // The flag is flipped before the listener runs, so the listener sees the new state
                // when it reads the entry.
                fileInfo.selected = !fileInfo.selected;
                if (mListener != null) {
                    mListener.onCheckBoxClick(pos);
                }
            }
        });

        // Besides the three known mount paths, any path that DefaultStorageManager reports as
        // storage is also treated as a root row.
        if ((externalPath != null && externalPath.equals(fileInfo.filePath))
                || (sdPath != null && sdPath.equals(fileInfo.filePath))
                || (usbPath != null && usbPath.equals(fileInfo.filePath))
                || DefaultStorageManager.getInstance().isStorage(fileInfo.filePath)) {

            viewHolder.lastModify.setVisibility(View.GONE);
            viewHolder.count.setVisibility(View.GONE);
            viewHolder.size.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        } else {
            // Both branches set every visibility, because a reused row may still carry the other
            // layout's visibility from its previous item.
            viewHolder.lastModify.setVisibility(View.VISIBLE);
            viewHolder.count.setVisibility(View.VISIBLE);
            viewHolder.size.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.mCategoryArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Tells the owner which position had its checkbox tapped; the entry's selected flag has
     * already changed by then.
     */
    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(int position);
    }

}
