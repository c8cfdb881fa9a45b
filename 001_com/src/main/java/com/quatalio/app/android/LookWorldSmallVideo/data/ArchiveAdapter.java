/*
 * Adapts a cursor of archive files into list rows. newViewImpl() inflates archive_item and caches
 * its child views in a ViewHolder stored as the view's tag. bindViewImpl() then reuses that
 * holder. It takes the FileInfo the parent adapter caches for the cursor position, or builds one
 * from cursor columns 0–3. It refreshes the favorite flag, fills the name, date, size and icon,
 * and hides the arrow while action mode is on.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileIconHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.ViewHolder;

public class ArchiveAdapter extends CategoryCursorAdapter {

    private static final String TAG = "FileManager_ArchiveAdapter";

    public ArchiveAdapter(Bundle icicle, Context context, IActionModeMenuCallback actionModeMenuCallback,
                          Cursor c) {
        super(icicle, context, c, actionModeMenuCallback);
    }

    private void setIcon(ViewHolder holder, FileInfo fileInfo) {
        // The frame is always hidden. The icon depends only on the file extension, so archive rows
        // never show thumbnails.
        holder.mFileImageFrame.setVisibility(View.GONE);
        String extFromFilename = Util.getExtFromFilename(fileInfo.filePath);
        int fileIconId = FileIconHelper.getFileIcon(extFromFilename);
        holder.mFileImage.setImageResource(fileIconId);
    }

    private void setupFileListItemInfo(Context context, ViewHolder holder, FileInfo fileInfo) {
        holder.mFileName.setText(fileInfo.fileName);

        // Count and app name are cleared on every bind, so a recycled view cannot keep text from
        // an earlier row.
        Util.setText(holder.mFileCount, "");
        Util.setText(holder.mModifiedTime, Util.formatDateString(context,fileInfo.modifiedDate));
        Util.setText(holder.mFileSize, Util.convertStorage(fileInfo.fileSize));
        Util.setText(holder.mFileAppName, "");

        holder.mFileImage.setTag(fileInfo.filePath);

        holder.mFileCount.setVisibility(View.VISIBLE);
        holder.mModifiedTime.setVisibility(View.VISIBLE);
        holder.mFileSize.setVisibility(View.VISIBLE);

        setIcon(holder, fileInfo);

        if (fileInfo.isFavorite()) {
            holder.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            holder.mFavoriteImage.setVisibility(View.GONE);
        }
    }

    private void updateFavoriteInfoIcon(ViewHolder holder, FileInfo fileInfo) {
        Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);
        if (fileInfo.isFavorite()) {
            holder.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            holder.mFavoriteImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewImpl(View view, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();
        // Null means the parent holds no FileInfo for this position, so one is built from the row.
        FileInfo fileInfo = getFileInfo(cursor.getPosition());

        if (null == fileInfo) {
            Log.d(TAG, "fileInfo == null.");
            // No cached info for this position; build it from the cursor row.
            fileInfo = new FileInfo();
            try {
                // Expects column 0 as id, 1 as path, 2 as size and 3 as modified date. If a read
                // throws, the fields read so far are kept and the rest stay at their defaults.
                fileInfo.dbId = cursor.getLong(0);
                fileInfo.filePath = cursor.getString(1);
                fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
                fileInfo.fileSize = cursor.getLong(2);
                fileInfo.modifiedDate = cursor.getLong(3);
            } catch (Exception e) {
                Log.e(TAG, "bindView: exception = " + e);
            }
        }

        // The favorite state must be refreshed before the icon and setupFileListItemInfo() read
        // isFavorite().
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(holder, fileInfo);

        setupFileListItemInfo(context, holder, fileInfo);

        // In action mode the arrow is hidden, which leaves room for selection UI.
        if(ismIsInActionMode()) {
            holder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            holder.mCategoryArrow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing the parent with false gives the root proper layout params but leaves attaching
        // to the list.
        View view = mInflater.inflate(R$layout.archive_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mFileName = (AmigoTextView) view.findViewById(R$id.file_name);
        holder.mFileCount = (AmigoTextView) view.findViewById(R$id.file_count);
        holder.mModifiedTime = (AmigoTextView) view.findViewById(R$id.modified_time);
        holder.mFileSize = (AmigoTextView) view.findViewById(R$id.file_size);
        holder.mFileAppName = (AmigoTextView) view.findViewById(R$id.file_app_name);
        holder.mFileImage = (ImageView) view.findViewById(R$id.file_image);
        holder.mFileImageFrame = (ImageView) view.findViewById(R$id.file_image_frame);
        holder.mFavoriteImage = (ImageView) view.findViewById(R$id.iv_favorite);
        holder.mFileImageCover = (ImageView) view.findViewById(R$id.file_image_cover);

        holder.mCategoryArrow = (ImageView) view.findViewById(R$id.category_arrow);
        // The holder is stored as the view's tag so bindViewImpl() can reach the child views
        // without calling findViewById() again.
        view.setTag(holder);
        return view;
    }

}
