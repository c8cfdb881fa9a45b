/*
 * Binds file search results to list rows. setFilesData or clearFilesData replaces the list and
 * refreshes the view, getView inflates or recycles a row, and fillContent fills it. Each row shows
 * the file name, a path whose storage mount prefix is swapped for a localized label, and an icon.
 * The icon is a fixed folder image for directories; for other files it comes from FileIconHelper.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;

import java.io.File;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<FileInfo> mFiles;
	private LayoutInflater mInflater;
	private FileIconHelper mFileIconHelper;
	
	/**
	 * Holds the row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView fileIconFrame;
		ImageView fileIcon;
		TextView fileName;
		TextView filePath;
	}
		
	public SearchAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFileIconHelper = new FileIconHelper();
	}

	/**
	 * Directories get the folder drawable and a hidden frame with no helper call. For other files
	 * the path is stored as the icon view's tag before FileIconHelper receives the view, so the
	 * view carries the path it was last bound to.
	 */
	private void fillContent(ViewHolder holder, FileInfo info) {
		holder.filePath.setText(getDisplayName(info.filePath));
		holder.fileName.setText(info.fileName);
		if (new File(info.filePath).isDirectory()) {
			holder.fileIconFrame.setVisibility(View.GONE);
			holder.fileIcon.setImageResource(R.drawable.folder_light);
		} else {
			holder.fileIcon.setTag(info.filePath);
			mFileIconHelper.setIcon(info, holder.fileIcon, holder.fileIconFrame,mContext);
		}
	}

	/**
	 * Tries the mount paths returned for arguments 1, 2 and 3 in that order, and the first
	 * non-null prefix that matches wins. Example: with mount path "/storage/x" for argument 1,
	 * "/storage/x/DCIM/a.jpg" becomes the internal-storage label followed by "/DCIM/a.jpg". A path
	 * under none of them is returned unchanged.
	 */
	private String getDisplayName(String filePath) {
		String displayName = filePath;
		String internalPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
		String externalPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
		String otgPath = DefaultStorageManager.getInstance().getStorageMountPath(3);
		if ((internalPath != null) && filePath.startsWith(internalPath)) {
			String path = filePath.substring(internalPath.length(), filePath.length());
			displayName = mContext.getString(R.string.storage_internal) + path;
		} else if ((externalPath != null) && filePath.startsWith(externalPath)) {
			String path = filePath.substring(externalPath.length(), filePath.length());
			displayName = mContext.getString(R.string.storage_external) + path;
		} else if ((otgPath != null) && filePath.startsWith(otgPath)) {
			String path = filePath.substring(otgPath.length(), filePath.length());
			displayName = mContext.getString(R.string.storage_otg) + path;
		}
		return displayName;
	}
	
	/**
	 * Dropping the list makes getCount return 0 and getItem return null, so the list view asks for
	 * no rows.
	 */
	public void clearFilesData() {
		mFiles = null;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (null == mFiles) ? 0 : mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return (null == mFiles) ? null : mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across setFilesData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a row is inflated and its holder
		// is created once. Otherwise the holder is read back from the tag set here.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.gn_fm_search_item, parent, false);
			holder = new ViewHolder();
			holder.fileIcon = (ImageView) convertView.findViewById(R.id.search_file_icon);
			holder.fileIconFrame = (ImageView) convertView.findViewById(R.id.search_file_icon_frame);
			holder.fileName = (TextView) convertView.findViewById(R.id.search_file_name);
			holder.filePath = (TextView) convertView.findViewById(R.id.search_file_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads mFiles directly; getCount returns 0 while the list is null, so this is reached
		// only when a list is set.
		fillContent(holder, mFiles.get(position));
		return convertView;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show on the
	 * next refresh.
	 */
	public void setFilesData(List<FileInfo> files) {
		mFiles = files;
		notifyDataSetChanged();
	}
	
	/**
	 * The null check makes a second call harmless. After this call the helper field is null.
	 */
	public void stopIconHelper() {
		if (mFileIconHelper != null) {
			mFileIconHelper.stop();
			mFileIconHelper = null;
		}
	}
}
