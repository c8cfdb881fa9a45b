/*
 * Array adapter that draws FileInfo entries with the secret_item row layout, reading each item
 * through getItem. getView fills in the name, the modified time when it is positive, and a child
 * count for folders or a formatted size for files. It also sets an icon: a fixed folder drawable
 * for directories, or whatever FileIconHelper sets for files.
 */
package com.huawei.wingman.lwsv.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.vivo.wingman.lwsv.filemanager.FileIconHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.util.List;

public class ForcetouchSecretListAdapter extends ArrayAdapter<FileInfo> {
	private static final String TAG = "FileManager_ForcetouchSecretListAdapter";

	private LayoutInflater mInflater;

	private Context mContext;

	private FileIconHelper mFileIconHelper;

	public ForcetouchSecretListAdapter(Context context, int textViewResourceId, List<FileInfo> files, FileIconHelper fileIcon) {
		super(context, textViewResourceId, files);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFileIconHelper = fileIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getViewImpl");
		View view = null;
		// No view holder is kept, so every call looks up the child views again with findViewById.
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.secret_item, parent, false);
		}
		FileInfo lFileInfo = getItem(position);
		if (null == lFileInfo) {
			Log.d(TAG, "getViewImpl null == lFileInfo ");
			return view;
		}
		Util.setText(view, R.id.file_name, lFileInfo.fileName);
		// A zero or negative modifiedDate hides the time view instead of showing a date.
		if (lFileInfo.modifiedDate > 0) {
			Util.setText(view, R.id.modified_time, Util.formatDateString(mContext,
					lFileInfo.modifiedDate));
			(view.findViewById(R.id.modified_time)).setVisibility(View.VISIBLE);
		} else {
			(view.findViewById(R.id.modified_time)).setVisibility(View.GONE);
		}
		(view.findViewById(R.id.modified_time))
				.setVisibility((lFileInfo.modifiedDate > 0) ? View.VISIBLE
						: View.GONE);
		// Folders show their count followed by a localized suffix string; files show their size as
		// converted by Util.convertStorage.
		if (lFileInfo.isDir) {
			(view.findViewById(R.id.file_size)).setVisibility(View.GONE);
			(view.findViewById(R.id.file_count)).setVisibility(View.VISIBLE);
			Util.setText(view, R.id.file_count, lFileInfo.count
					+ mContext.getString(R.string.file_directory_count));
		} else {
			(view.findViewById(R.id.file_size)).setVisibility(View.VISIBLE);
			(view.findViewById(R.id.file_count)).setVisibility(View.GONE);
			Util.setText(view, R.id.file_size,
					Util.convertStorage(lFileInfo.fileSize));
		}
		ImageView lFileImage = (ImageView) view.findViewById(R.id.file_image);
		ImageView lFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
		// The image tag is the position for folders but is replaced by the file path for files.
		// Code that reads this tag therefore gets an Integer or a String depending on the row.
		lFileImage.setTag(position);
		if (lFileInfo.isDir) {
			// The frame is hidden for folders; for files it is passed to the icon helper along
			// with the image.
			lFileImageFrame.setVisibility(View.GONE);
			lFileImage.setImageResource(R.drawable.folder_light);
		} else {
			mFileIconHelper.setIcon(lFileInfo, lFileImage, lFileImageFrame, mContext);
			lFileImage.setTag(lFileInfo.filePath);
		}
		return view;
	}
}
