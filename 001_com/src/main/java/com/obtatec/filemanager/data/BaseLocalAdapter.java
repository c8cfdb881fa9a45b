/*
 * Binds cursor rows for a local file category into list items inflated from category_music_item.
 * newViewImpl() looks up the item's views once and stores them in a nested ViewHolder as the view
 * tag. bindViewImpl() uses the base adapter's cached FileInfo for the row, or falls back to
 * reading cursor columns. It then sets the extension-based icon, favorite marker, name, date and
 * size, and hides the arrow in action mode.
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

public class BaseLocalAdapter extends CategoryCursorAdapter {
    private static final String TAG = "FileManager_BaseLocalAdapter";

    /**
     * Shared by both newViewImpl() and bindViewImpl() and overwritten on each call, so it only
     * holds the current row's views during that call.
     */
    private ViewHolder mHolder;
    private Context mContext;

    public BaseLocalAdapter(Bundle savedInstanceState, Context context,
            IActionModeMenuCallback callback, Cursor cursor) {
        super(savedInstanceState, context, cursor, callback);
        this.mContext = context;
    }

    /**
     * Returns the music drawable for music paths and the generic file drawable otherwise.
     */
    private int getDefaultIcon(FileInfo info) {
        int defaultIcon = R.drawable.file_icon_default_light;
        boolean music = Util.isMusic(info.filePath);
        if(music) {
            defaultIcon = R.drawable.gn_search_file_icon_music_light;
        }
        return defaultIcon;
    }

    private void updateFavoriteInfoIcon(ViewHolder viewHolder, FileInfo fileInfo) {
        Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);
        if (fileInfo.isFavorite()) {
            viewHolder.mImageFavorite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImageFavorite.setVisibility(View.GONE);
        }

    }

    @Override
    public void bindViewImpl(View convertView, Context context, Cursor cursor) {
        mHolder = (ViewHolder) convertView.getTag();
        int position = cursor.getPosition();
        FileInfo fileInfo = getFileInfo(position);
        // With no cached FileInfo, columns 0 to 3 give id, path, size and date. A read failure
        // leaves the remaining fields at their defaults.
        if (fileInfo == null) {
            fileInfo = new FileInfo();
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
        String filePath = fileInfo.filePath;
        // The icon is chosen from the extension on every bind, so a recycled view never keeps
        // another row's image.
        int type = FileIconHelper.getFileIcon(Util.getExtFromFilename(filePath));
        mHolder.mImageView.setImageResource(type);
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(mHolder, fileInfo);
        mHolder.mFileName.setText(fileInfo.fileName);

        mHolder.mModifiedTime.setText(Util.formatDateString(context,
                fileInfo.modifiedDate));
        // Directories show an empty size text instead of a converted byte count.
        mHolder.mFileSize.setText(fileInfo.isDir ? "" :
            Util.convertStorage(fileInfo.fileSize));
        
        
        // The arrow is hidden while the action mode is active.
        if (ismIsInActionMode()) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent, then given its holder through the tag that bindViewImpl() reads
        // back.
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.category_music_item, null);
        mHolder = new ViewHolder();
        mHolder.mImageView = (ImageView) convertView
                .findViewById(R.id.file_image);
        mHolder.mImageFavorite = (ImageView) convertView
                .findViewById(R.id.iv_favorite);
        mHolder.mFileName = (AmigoTextView) convertView
                .findViewById(R.id.file_name);
        mHolder.mModifiedTime = (AmigoTextView) convertView
                .findViewById(R.id.modified_time);
        mHolder.mFileSize = (AmigoTextView) convertView
                .findViewById(R.id.file_size);
        mHolder.mCategoryArrow = (ImageView) convertView
                .findViewById(R.id.category_arrow);
        convertView.setTag(mHolder);
        return convertView;
    }

    /**
     * A holder of its own, whose field names differ from the shared ViewHolder used by
     * ArchiveAdapter.
     */
    static class ViewHolder {
        ImageView mImageView;
        AmigoTextView mFileName;
        AmigoTextView mModifiedTime;
        AmigoTextView mFileSize;
        ImageView mImageFavorite;
        ImageView mCategoryArrow;
    }
}
