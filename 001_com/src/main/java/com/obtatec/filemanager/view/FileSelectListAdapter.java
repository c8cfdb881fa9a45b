/*
 * A list adapter that shows FileInfo rows on a file-selection screen, each row with a name, date,
 * size or item count, an icon and a checkbox. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag. It looks up the storage mount paths on every bind, so a storage root row
 * gets a localized label and a storage icon, and its detail fields and checkbox are hidden in
 * favour of an arrow. Clicking a checkbox flips the item's selected flag and then tells the
 * optional listener the row position.
 */
package com.obtatec.filemanager.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.filemanager.FileIconHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.storage.DefaultStorageManager;

import java.util.List;

public class FileSelectListAdapter extends BaseAdapter {
	private static final String TAG = "FileManager_FileSelectListAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This is the caller's list itself, not a copy, so getCount and getItem read it directly and
	 * checkbox clicks change the caller's FileInfo objects.
	 */
	private List<FileInfo> mData;
	private FileIconHelper mFileIconHelper;
	/**
	 * Null when the three-argument constructor is used; a checkbox click then only flips the
	 * selected flag.
	 */
	private OnCheckBoxClickListener mListener;
	
	public FileSelectListAdapter(Context context, List<FileInfo> list, FileIconHelper helper) {
		mContext = context;
		mData = list;
		mInflater = LayoutInflater.from(context);
		mFileIconHelper = helper;
	}
	
	public FileSelectListAdapter(Context context, List<FileInfo> list, FileIconHelper helper, OnCheckBoxClickListener listener){
		mContext = context;
		mData = list;
		mInflater = LayoutInflater.from(context);
		mFileIconHelper = helper;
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
		// The id is just the position, so ids are not stable when the list is reordered.
		return position;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Each row is inflated and its child views looked up only once; a recycled row gets them
		// back from its tag and skips findViewById.
		if (convertView == null) {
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
		final FileInfo fileInfo = (FileInfo) getItem(pos);
		// storage types: 1 = internal, 2 = external SD card, 3 = OTG device
		final String internalStoragePath = DefaultStorageManager.getInstance().getStorageMountPath(1);
		final String externalStoragePath = DefaultStorageManager.getInstance().getStorageMountPath(2);
		final String otgStoragePath = DefaultStorageManager.getInstance().getStorageMountPath(3);
		// Only an exact match with a mount root swaps in a localized label; folders below a root
		// keep their own name.
		if (internalStoragePath != null && internalStoragePath.equals(fileInfo.filePath) ) {
			holder.fileName.setText(mContext.getResources().getString(R.string.storage_internal));
		} else if (externalStoragePath != null && externalStoragePath.equals(fileInfo.filePath)) {
			holder.fileName.setText(mContext.getResources().getString(R.string.storage_external));
		} else if(otgStoragePath != null && otgStoragePath.equals(fileInfo.filePath)) {
			holder.fileName.setText(mContext.getResources().getString(R.string.storage_otg));
		} else {
			holder.fileName.setText(fileInfo.fileName);
		}
		
		holder.lastModify.setText(Util.formatDateString(mContext, fileInfo.modifiedDate));
		
		if (fileInfo.isDir) {
            // An empty folder shows a fixed string; otherwise the number goes in front of a
            // localized suffix, so a count of 5 becomes "5" followed by that suffix.
            if (fileInfo.count == 0) {
                holder.count.setText(mContext.getString(R.string.no_file_directory));
            } else {
                holder.count.setText(fileInfo.count + mContext.getString(R.string.file_directory_count));
            }
            // Clearing the unused field matters because a recycled row may still hold text from a
            // row of the other kind.
            holder.size.setText("");
        } else {
            holder.count.setText("");
            holder.size.setText(Util.convertStorage(fileInfo.fileSize));
        }
		
		// Folders hide the frame view and use fixed drawables, with OTG roots reusing the SD card
		// icon; files pass both image views to FileIconHelper.
		if (fileInfo.isDir) {
			holder.imgFrame.setVisibility(View.GONE);
			//图标设置
			if (internalStoragePath != null && internalStoragePath.equals(fileInfo.filePath)) {
				holder.img.setImageResource(R.drawable.storage_internal);
			} else if (externalStoragePath != null && externalStoragePath.equals(fileInfo.filePath)) {
				holder.img.setImageResource(R.drawable.storage_sd_card);
			} else if (otgStoragePath != null && otgStoragePath.equals(fileInfo.filePath)) {
				holder.img.setImageResource(R.drawable.storage_sd_card);
			} else {
				holder.img.setImageResource(R.drawable.folder_light);
			}
			
		} else {
			mFileIconHelper.setIcon(fileInfo, holder.img, holder.imgFrame, mContext);
		}
		// A recycled checkbox keeps the last row's state, so it is set from the model on every
		// bind.
		holder.checkBox.setChecked(fileInfo.selected);
		// A new listener is attached on each bind so that it captures this row's pos and fileInfo
		// and replaces the one left on the recycled view.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "pisition: " + pos + ", item name: " + fileInfo.fileName);
				// The flag is flipped before the listener runs, so the listener already sees the
				// new selection state.
				fileInfo.selected = !fileInfo.selected;
				if (mListener != null)
					mListener.onCheckBoxClick(pos);
			}
		});
		// Storage roots, whether one of the three mount paths or any path isStorage accepts, lose
		// their details and checkbox and show an arrow, so they cannot be ticked. Both branches
		// set all five visibilities because rows are recycled.
		if ((internalStoragePath != null && internalStoragePath.equals(fileInfo.filePath)) 
				|| (externalStoragePath != null && externalStoragePath.equals(fileInfo.filePath))
				|| (otgStoragePath != null && otgStoragePath.equals(fileInfo.filePath))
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
	 * The position passed is the adapter position of the clicked row.
	 */
	public interface OnCheckBoxClickListener {  
	    public void onCheckBoxClick(int position);  
	  } 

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
}
