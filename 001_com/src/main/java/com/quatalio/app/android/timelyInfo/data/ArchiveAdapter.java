/*
 * Binds archive file rows from a cursor to list items for the archive category. Each row uses a
 * FileInfo cached by the parent adapter when one exists, or else one built from the cursor's id,
 * path, size and date columns. The favorite state is refreshed and the name, date, size, type icon
 * and favorite marker are filled in. The row arrow is hidden while action mode is on.
 */
package com.quatalio.app.android.timelyInfo.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatalio.app.android.timelyInfo.filemanager.FileIconHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.filemanager.ViewHolder;

public class ArchiveAdapter extends CategoryCursorAdapter {
    private static final String TAG = "FileManager_ArchiveAdapter";

    /**
     * The Bundle is passed on to the parent as its first argument, ahead of the context; the
     * parent's parameter order differs from this one.
     */
    public ArchiveAdapter(Bundle zipFilePath, Context context, IActionModeMenuCallback actionModeMenuCallback,
            Cursor cursor) {
        super(zipFilePath, context, cursor, actionModeMenuCallback);
    }

    private void setIcon(ViewHolder holder, FileInfo info) {
        // The frame overlay is always hidden for archive rows; only the extension-based icon is
        // shown.
        holder.mFileImageFrame.setVisibility(View.GONE);

        String ext = Util.getExtFromFilename(info.filePath);
        int resid = FileIconHelper.getFileIcon(ext);
        holder.mFileImage.setImageResource(resid);
    }

    private void setupFileListItemInfo(Context context, ViewHolder holder, FileInfo lFile) {
        holder.mFileName.setText(lFile.fileName);
        // The count and app-name fields are cleared but count stays visible, so the row keeps its
        // layout with an empty count slot.
        Util.setText(holder.mFileCount, "");
        Util.setText(holder.mModifiedTime, Util.formatDateString(context, lFile.modifiedDate));
        Util.setText(holder.mFileSize, Util.convertStorage(lFile.fileSize));
        Util.setText(holder.mFileAppName, "");
        // The path tag identifies which file the image view currently shows.
        holder.mFileImage.setTag(lFile.filePath);
        holder.mFileCount.setVisibility(View.VISIBLE);
        holder.mModifiedTime.setVisibility(View.VISIBLE);
        holder.mFileSize.setVisibility(View.VISIBLE);
        setIcon(holder, lFile);
        if (lFile.isFavorite()) {
            holder.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            holder.mFavoriteImage.setVisibility(View.GONE);
        }
    }

    private void updateFavoriteInfoIcon(ViewHolder holder, FileInfo lFile) {
        Log.d(TAG, "updateFavoriteInfo: " + lFile.filePath);
        if (lFile.isFavorite()) {
            holder.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            holder.mFavoriteImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewImpl(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The cursor position is the key into the parent's FileInfo cache; a null result falls
        // back to reading the row directly.
        FileInfo fileInfo = getFileInfo(cursor.getPosition());
        if (fileInfo == null) {
            Log.d(TAG, "fileInfo == null.");
            fileInfo = new FileInfo();
            try{
                // columns: id, data, size, modified date
                fileInfo.dbId = cursor.getLong(0);
                fileInfo.filePath = cursor.getString(1);
                fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
                fileInfo.fileSize = cursor.getLong(2);
                fileInfo.modifiedDate = cursor.getLong(3);
            } catch (Exception e){
                Log.e(TAG, "bindView: exception = " + e);
            }
        }
        // Favorite state is updated on the FileInfo first so that the icon calls below read the
        // current value.
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(holder, fileInfo);
        setupFileListItemInfo(context, holder, fileInfo);
        // In action mode the arrow is hidden, so rows show no navigation cue while items are being
        // selected.
        if (ismIsInActionMode()) {
            holder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            holder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with the parent but without attaching gives the item the parent's layout
        // parameters; the ListView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.archive_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
        holder.mFileCount = (AmigoTextView) view.findViewById(R.id.file_count);
        holder.mModifiedTime = (AmigoTextView) view.findViewById(R.id.modified_time);
        holder.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
        holder.mFileAppName = (AmigoTextView) view.findViewById(R.id.file_app_name);
        holder.mFileImage = (ImageView) view.findViewById(R.id.file_image);
        holder.mFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
        holder.mFavoriteImage = (ImageView) view.findViewById(R.id.iv_favorite);
        holder.mFileImageCover = (ImageView) view.findViewById(R.id.file_image_cover);
        holder.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);
        // bindViewImpl reads this holder back from the tag, so the tag must be set before the view
        // is reused.
        view.setTag(holder);
        return view;
    }
}
