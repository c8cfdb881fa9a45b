/*
 * Binds generic local-file rows in category_music_item for a cursor-backed category list, using
 * its own nested ViewHolder stored as each view's tag. bindViewImpl uses the FileInfo cached for
 * the cursor position, or builds one from cursor columns 0 to 3. It sets the extension-based icon,
 * refreshes the favorite state and mark, and shows the name, date and size. The category arrow is
 * hidden during action mode.
 */
package com.quatalio.wingman.lwsv.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatalio.wingman.lwsv.filemanager.FileIconHelper;
import com.quatalio.wingman.lwsv.filemanager.FileInfo;
import com.quatalio.wingman.lwsv.filemanager.IActionModeMenuCallback;
import com.quatalio.wingman.lwsv.filemanager.R;
import com.quatalio.wingman.lwsv.filemanager.Util;

public class BaseLocalAdapter extends CategoryCursorAdapter {
	private static final String TAG = "FileManager_BaseLocalAdapter";

    private Context mContext;

	/**
	 * Holds the ids found in category_music_item; bindViewImpl casts the tag to this type, so only
	 * views from newViewImpl can be bound.
	 */
	static class ViewHolder {
		ImageView mImageView;
		ImageView mImageFavorite;
		AmigoTextView mFileName;
		AmigoTextView mModifiedTime;
		AmigoTextView mFileSize;
        ImageView mCategoryArrow;
	}

	/**
	 * Overwritten by every newViewImpl and bindViewImpl call, so it only refers to the row last
	 * handled and is read only within the same call.
	 */
	private ViewHolder mHolder;

	public BaseLocalAdapter(Bundle state, Context context, IActionModeMenuCallback actionModeCallback, Cursor c) {
		super(state, context, c, actionModeCallback);
        mContext = context;
	}

	/**
	 * Paths that Util.isMusic accepts get the music icon; every other path gets the generic
	 * default.
	 */
	private int getDefaultIcon(FileInfo fileInfo) {
		boolean isMusic = Util.isMusic(fileInfo.filePath);
		int file_icon_default_light = R.drawable.file_icon_default_light;
		if (isMusic) {
			file_icon_default_light = R.drawable.gn_search_file_icon_music_light;
		}
		return file_icon_default_light;
	}

	private void updateFavoriteInfoIcon(ViewHolder vh, FileInfo fileInfo) {
		Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);
        if (fileInfo.isFavorite()) {
            vh.mImageFavorite.setVisibility(ImageView.VISIBLE);
        } else {
            vh.mImageFavorite.setVisibility(ImageView.GONE);
        }
	}

	@Override
	public void bindViewImpl(View view, Context context, Cursor cursor) {
		mHolder = (ViewHolder) view.getTag();
		FileInfo fileInfo = getFileInfo(cursor.getPosition());
		// Column order is 0 id, 1 path, 2 size, 3 modified time; a failed read leaves the later
		// fields at their defaults.
		if (fileInfo == null) {
			fileInfo = new FileInfo();
			try {
				fileInfo.dbId = cursor.getLong(0);
				fileInfo.filePath = cursor.getString(1);
				fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
				fileInfo.fileSize = cursor.getLong(2);
				fileInfo.modifiedDate = cursor.getLong(3);
			} catch (Exception ex) {
				Log.e(TAG, "bindView: exception = " + ex);
			}
		}
		int fileImageId = FileIconHelper.getFileIcon(Util.getExtFromFilename(fileInfo.filePath));
		mHolder.mImageView.setImageResource(fileImageId);
		// Refreshes the favorite flag first so the icon update below reflects the current state.
		updateFileInfoFavoriteState(fileInfo);
		updateFavoriteInfoIcon(mHolder, fileInfo);
		mHolder.mFileName.setText(fileInfo.fileName);
		mHolder.mModifiedTime.setText(Util.formatDateString(context,fileInfo.modifiedDate));
		// Directories show an empty size instead of a converted byte count.
		String fileSize = fileInfo.isDir ? "" : Util
				.convertStorage(fileInfo.fileSize);
		mHolder.mFileSize.setText(fileSize);
         if(ismIsInActionMode()) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
         } else {
             mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
         }
	}

	@Override
	public View newViewImpl(Context context, Cursor c, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.category_music_item, null);
		mHolder = new ViewHolder();
		mHolder.mImageView = (ImageView) view.findViewById(R.id.file_image);
		mHolder.mImageFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
		mHolder.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
		mHolder.mModifiedTime = (AmigoTextView) view.findViewById(R.id.modified_time);
		mHolder.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
        mHolder.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);

		view.setTag(mHolder);
		return view;
	}
}
