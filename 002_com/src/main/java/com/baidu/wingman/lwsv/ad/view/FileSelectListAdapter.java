/*
 * Binds a caller-owned list of FileInfo to list rows, reusing each row's child views through a
 * ViewHolder stored as the row's tag. Each bind looks up the three storage mount paths. Rows whose
 * path matches a mount path, or which DefaultStorageManager reports as storage, are drawn as
 * navigation rows: a storage label or icon, an arrow, and no details or check box. Other rows show
 * the modified date, a child count or size, an icon, and a check box. Clicking the check box flips
 * the item's selected flag directly and then reports the position to the optional listener.
 */
package com.baidu.wingman.lwsv.ad.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.vivo.wingman.lwsv.filemanager.FileIconHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.util.List;

public class FileSelectListAdapter extends BaseAdapter {
    private final static String TAG = "FileManager_FileSelectListAdapter";

    /**
     * The list is not copied, so changes the owner makes show up after notifyDataSetChanged.
     */
    private List<FileInfo>                    mData;
    
    private Context                           mContext;
    private FileIconHelper                    mFileIconHelper;
    private LayoutInflater                    mInflater;
    private OnCheckBoxClickListener           mListener;

    /**
     * This constructor leaves mListener null, so check box clicks still toggle the selected flag
     * but no callback fires.
     */
    public FileSelectListAdapter(Context context, List<FileInfo> data,
            FileIconHelper fileIconHelper){
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = fileIconHelper;
    }

    public FileSelectListAdapter(Context context, List<FileInfo> data,
                                 FileIconHelper fileIconHelper, OnCheckBoxClickListener listener) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = fileIconHelper;
        mListener = listener;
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
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated with no parent, and the holder is built only for new rows;
            // recycled rows reuse the cached views from their tag.
            convertView = mInflater.inflate(R.layout.file_select_list_item_layout, null);
            holder = new ViewHolder();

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
            holder = (ViewHolder) convertView.getTag();
        }
        final FileInfo fileInfo = (FileInfo) getItem(position);
        final int pos = position;
        // storage types: 1 internal, 2 external SD card, 3 OTG
        String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String sOTGMountPt = DefaultStorageManager.getInstance().getStorageMountPath(3);
        // Each mount path is null-checked so that an absent storage never matches. If paths
        // coincide, internal wins over external, and external wins over OTG.
        if (sInSDMountPt != null && sInSDMountPt.equals(fileInfo.filePath)) {
            holder.fileName.setText(mContext.getResources().getString(R.string.storage_internal));
        } else if (sExSDMountPt != null && sExSDMountPt.equals(fileInfo.filePath)) {
            holder.fileName.setText(mContext.getResources().getString(R.string.storage_external));
        } else if (sOTGMountPt != null && sOTGMountPt.equals(fileInfo.filePath)) {
            holder.fileName.setText(mContext.getResources().getString(R.string.storage_otg));
        } else {
            holder.fileName.setText(fileInfo.fileName);
        }
        holder.lastModify.setText(Util.formatDateString(mContext, fileInfo.modifiedDate));
        // A directory with 3 children shows "3" followed by the file_directory_count string, and
        // one with 0 shows no_file_directory. The unused text view is blanked so a recycled row
        // shows no stale value.
        if (fileInfo.isDir) {
            if(fileInfo.count == 0){
                holder.count.setText(mContext.getString(R.string.no_file_directory));
            }else{
                holder.count.setText(fileInfo.count
                        + mContext.getString(R.string.file_directory_count));
            }
            holder.size.setText("");
        } else {
            holder.count.setText("");
            holder.size.setText(Util.convertStorage(fileInfo.fileSize));
        }
          
        if (fileInfo.isDir) {
            // The frame view is hidden for directories. For files, FileIconHelper is given both
            // the image and the frame to fill in.
            holder.imgFrame.setVisibility(View.GONE);
            if (sInSDMountPt != null && sInSDMountPt.equals(fileInfo.filePath)) {
                holder.img.setImageResource(R.drawable.storage_internal);
            } else if (sExSDMountPt != null && sExSDMountPt.equals(fileInfo.filePath)) {
                holder.img.setImageResource(R.drawable.storage_sd_card);
            } else if (sOTGMountPt != null && sOTGMountPt.equals(fileInfo.filePath)) {
	            holder.img.setImageResource(R.drawable.storage_sd_card);	
            } else {
                holder.img.setImageResource(R.drawable.folder_light);
            }
        } else {
            mFileIconHelper.setIcon(fileInfo, holder.img, holder.imgFrame, mContext);
        }
        // The check state is reset from the model on every bind because recycled rows carry the
        // previous item's state.
        holder.checkBox.setChecked(fileInfo.selected);
        // The listener is replaced on each bind so that the captured pos and fileInfo belong to
        // this row. It flips the model flag before notifying, and any redraw is left to the
        // listener.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "pisition: " + pos + ", item name: " + fileInfo.fileName);
                fileInfo.selected = !fileInfo.selected;
                if(mListener!=null){
                	mListener.onCheckBoxClick(pos);
                }
            }
        });
        // The else branch must restore every visibility because a recycled view may come from a
        // storage row that hid them.
        if ((sInSDMountPt != null && sInSDMountPt.equals(fileInfo.filePath))
                || (sExSDMountPt != null && sExSDMountPt.equals(fileInfo.filePath))
                || (sOTGMountPt != null && sOTGMountPt.equals(fileInfo.filePath))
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
    
    /**
     * Caches the findViewById results for one row so getView looks them up only when it inflates a
     * new view.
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

    public interface OnCheckBoxClickListener{
        public void onCheckBoxClick(int postion);
    }
}
