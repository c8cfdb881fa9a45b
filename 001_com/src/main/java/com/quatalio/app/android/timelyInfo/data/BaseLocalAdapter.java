/*
 * Binds cursor rows for a local file category to list items using the music item layout. Each
 * row's FileInfo comes from the parent adapter's cache, or from the cursor's id, path, size and
 * date columns. The extension icon, favorite marker, name, date and size are then shown, and the
 * arrow is hidden in action mode. A single mHolder field is reused by both view creation and
 * binding.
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

public class BaseLocalAdapter extends CategoryCursorAdapter {
    private static final String TAG = "FileManager_BaseLocalAdapter";

    /**
     * Holder local to this adapter; it is distinct from the filemanager ViewHolder used by
     * ArchiveAdapter.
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
     * Overwritten on every newViewImpl and bindViewImpl call, so it only refers to the current row
     * during that call.
     */
    private ViewHolder mHolder;
    private Context mContext;
    public BaseLocalAdapter(Bundle zipFilePath, Context context, IActionModeMenuCallback actionModeMenuCallback,
            Cursor cursor) {
        super(zipFilePath, context, cursor, actionModeMenuCallback);
        mContext = context;
    }

    /**
     * Picks the music drawable when Util.isMusic matches the path, otherwise the generic default
     * drawable.
     */
    private int getDefaultIcon(FileInfo file) {
        int resid = R.drawable.file_icon_default_light;
        if (Util.isMusic(file.filePath)) {
            resid = R.drawable.gn_search_file_icon_music_light;
        }
        return resid;
    }

    private void updateFavoriteInfoIcon(ViewHolder holder, FileInfo lFile) {
        Log.d(TAG, "updateFavoriteInfo: " + lFile.filePath);
        if (lFile.isFavorite()) {
            holder.mImageFavorite.setVisibility(View.VISIBLE);
        } else {
            holder.mImageFavorite.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewImpl(View view, Context context, Cursor cursor) {
        // The tag was set in newViewImpl; a recycled view carries its own holder, which replaces
        // the shared field here.
        mHolder = (ViewHolder) view.getTag();
        FileInfo fileInfo = getFileInfo(cursor.getPosition());
        if (fileInfo == null) {
            fileInfo = new FileInfo();
            // A failed column read leaves the remaining fields at their defaults, and binding
            // continues with them.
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

        // The icon comes from the file extension through FileIconHelper, not from getDefaultIcon.
        String ext = Util.getExtFromFilename(fileInfo.filePath);
        int resid = FileIconHelper.getFileIcon(ext);
        mHolder.mImageView.setImageResource(resid);

        // The favorite state is refreshed before updateFavoriteInfoIcon reads isFavorite().
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(mHolder, fileInfo);
        mHolder.mFileName.setText(fileInfo.fileName);
        mHolder.mModifiedTime.setText(Util.formatDateString(context, fileInfo.modifiedDate));
        // Directories show an empty size instead of a formatted byte count.
        mHolder.mFileSize.setText(fileInfo.isDir ? "" : Util.convertStorage(fileInfo.fileSize));
        if (ismIsInActionMode()) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the root layout parameters from the XML are not applied
        // until the list attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.category_music_item, null);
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
