/*
 * Binds archive rows from a cursor into list items inflated from archive_item. newViewImpl()
 * builds the views once and caches them in a ViewHolder stored as the view's tag. bindViewImpl()
 * reads that holder, takes the FileInfo cached by the base adapter for the row position, or builds
 * one from the cursor columns when none is cached. It then fills name, date, size, icon and
 * favorite marker, and shows the arrow only outside action mode.
 */
package com.obtatec.filemanager.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtatec.filemanager.FileIconHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.IActionModeMenuCallback;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.ViewHolder;

public class ArchiveAdapter extends CategoryCursorAdapter {
    private static final String TAG = "FileManager_ArchiveAdapter";
    
    public ArchiveAdapter(Bundle savedInstanceState, Context context, IActionModeMenuCallback callback,
            Cursor c) {
        super(savedInstanceState, context, c, callback);
    }

    /**
     * Hides the frame overlay and picks the icon from the file extension alone, so every archive
     * with the same extension gets the same image.
     */
    private void setIcon(ViewHolder viewHolder, FileInfo info) {
        viewHolder.mFileImageFrame.setVisibility(View.GONE);
        String extFromFilename = Util.getExtFromFilename(info.filePath);
        int type = FileIconHelper.getFileIcon(extFromFilename);
        viewHolder.mFileImage.setImageResource(type);
    }    

    /**
     * Count and app-name texts are cleared on every bind because a recycled view could still show
     * values from another row. Date and size are always made visible.
     */
    private void setupFileListItemInfo(Context context, ViewHolder holder, FileInfo fileInfo) {
        holder.mFileName.setText(fileInfo.fileName);
        Util.setText(holder.mFileCount, "");
        Util.setText(holder.mModifiedTime, Util.formatDateString(context, fileInfo.modifiedDate));
        Util.setText(holder.mFileSize, Util.convertStorage(fileInfo.fileSize));
        Util.setText(holder.mFileAppName, "");

        // Tags the image with the file's path.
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
    
    private void updateFavoriteInfoIcon(ViewHolder viewHolder, FileInfo fileInfo) {
        Log.d(TAG, "updateFavoriteInfo: "+fileInfo.filePath);
        if (fileInfo.isFavorite()) {
            viewHolder.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mFavoriteImage.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void bindViewImpl(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = cursor.getPosition();
        // A FileInfo cached by the base adapter is preferred. The cursor is read only when none is
        // cached for this position.
        FileInfo fileInfo = getFileInfo(position);
        if (fileInfo == null) {
            Log.d(TAG, "fileInfo == null.");        
            fileInfo = new FileInfo();
            // If reading a column throws, the partly filled FileInfo is still bound, with unread
            // fields left at their defaults.
            try {
                // columns: id, full path, size, modified date
                fileInfo.dbId = cursor.getLong(0);
                fileInfo.filePath = cursor.getString(1);
                fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
                fileInfo.fileSize = cursor.getLong(2);
                fileInfo.modifiedDate = cursor.getLong(3);
            } catch (Exception e) {
                Log.e(TAG, "bindView: exception = " + e);
            }
        }
        // Favorite state is refreshed before the icon is set, so the marker reflects the current
        // state rather than the cached one.
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(holder, fileInfo);
        setupFileListItemInfo(context, holder, fileInfo);
        
        // The arrow is hidden in action mode, where rows are selected instead of opened.
        if (ismIsInActionMode()) {
            holder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            holder.mCategoryArrow.setVisibility(View.VISIBLE);            
        }
    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent without attaching it. bindViewImpl() relies on the holder
        // stored in the tag here, so views must come from this method.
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
        view.setTag(holder);
        return view;
    }
}
