/*
 * Binds archive-file rows for a cursor-backed category list. newViewImpl inflates archive_item and
 * stores a ViewHolder as the view's tag, which bindViewImpl later reads back. bindViewImpl takes
 * the FileInfo cached for the cursor position, or builds one from cursor columns 0 to 3, refreshes
 * its favorite flag, and then fills text, icon and favorite mark. The category arrow is hidden
 * while action mode is active.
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
import com.quatalio.wingman.lwsv.filemanager.ViewHolder;

public class ArchiveAdapter extends CategoryCursorAdapter {
	private static final String TAG = "FileManager_ArchiveAdapter";

	public ArchiveAdapter(Bundle state, Context context, IActionModeMenuCallback actionModeCallback, Cursor c) {
		super(state, context, c, actionModeCallback);
	}

	/**
	 * The frame is always hidden for archives, and the icon is chosen only by the file's
	 * extension.
	 */
	private void setIcon(ViewHolder vh, FileInfo fileInfo) {
		vh.mFileImageFrame.setVisibility(View.GONE);
		int fileImageId = FileIconHelper.getFileIcon(Util.getExtFromFilename(fileInfo.filePath));
		vh.mFileImage.setImageResource(fileImageId);
	}

    /**
     * Count and app-name fields are set to empty yet stay visible, so a recycled row never shows
     * text left from a previous binding.
     */
    private void setupFileListItemInfo(Context context, ViewHolder vh, final FileInfo fileInfo) {
		vh.mFileName.setText(fileInfo.fileName);
		Util.setText(vh.mFileCount, "");
		Util.setText(vh.mModifiedTime, Util.formatDateString(context, fileInfo.modifiedDate));
		Util.setText(vh.mFileSize, Util.convertStorage(fileInfo.fileSize));
		Util.setText(vh.mFileAppName, "");
		vh.mFileImage.setTag(fileInfo.filePath);

		vh.mFileCount.setVisibility(View.VISIBLE);
		vh.mModifiedTime.setVisibility(View.VISIBLE);
		vh.mFileSize.setVisibility(View.VISIBLE);
		setIcon(vh, fileInfo);
		// This repeats updateFavoriteInfoIcon's visibility rule, so both calls agree as long as
		// isFavorite is unchanged between them.
		if (fileInfo.isFavorite()) {
			vh.mFavoriteImage.setVisibility(ImageView.VISIBLE);
		} else {
			vh.mFavoriteImage.setVisibility(ImageView.GONE);
		}
	}

    private void updateFavoriteInfoIcon(ViewHolder vh, FileInfo fileInfo) {
        Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);
        if (fileInfo.isFavorite()) {
            vh.mFavoriteImage.setVisibility(ImageView.VISIBLE);
        } else {
            vh.mFavoriteImage.setVisibility(ImageView.GONE);
        }
    }

	@Override
	public void bindViewImpl(View view, Context context, Cursor cursor) {
		ViewHolder vh = (ViewHolder) view.getTag();
		// The cache is looked up by cursor position, so it must be kept in step with the cursor's
		// row order.
		FileInfo fileInfo = getFileInfo(cursor.getPosition());
		if (fileInfo == null) {
			Log.d(TAG, "fileInfo == null.");
			fileInfo = new FileInfo();
			// Expected columns are 0 id, 1 path, 2 size and 3 modified time; if a read throws, the
			// fields after it keep FileInfo defaults and the row is still bound.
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
		// Must run before the icon update, because that update reads isFavorite.
		updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(vh, fileInfo);
		setupFileListItemInfo(context, vh, fileInfo);
		if(ismIsInActionMode()){
			vh.mCategoryArrow.setVisibility(View.GONE);
		} else {
			vh.mCategoryArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		// Passing the parent with attach false lets the row take the parent's layout params while
		// the list itself attaches the view.
		View view = LayoutInflater.from(context)
				.inflate(R.layout.archive_item, parent, false);
		ViewHolder vh = new ViewHolder();
		vh.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
		vh.mFileCount = (AmigoTextView) view.findViewById(R.id.file_count);
		vh.mModifiedTime = (AmigoTextView) view.findViewById(R.id.modified_time);
		vh.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
		vh.mFileAppName = (AmigoTextView) view.findViewById(R.id.file_app_name);
		vh.mFileImage = (ImageView) view.findViewById(R.id.file_image);
		vh.mFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
		vh.mFavoriteImage = (ImageView) view.findViewById(R.id.iv_favorite);
		vh.mFileImageCover = (ImageView) view.findViewById(R.id.file_image_cover);
		vh.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);

		view.setTag(vh);
		return view;
	}
}
