/*
 * Binds rows of a local file category cursor into list items with an extension-based icon,
 * favorite mark, name, date and size. Item views come from category_music_item, and their children
 * are held in the nested ViewHolder stored as the view's tag. bindViewImpl uses the parent's
 * cached FileInfo for the position, or fills one from cursor columns 0 to 3. Each newViewImpl and
 * bindViewImpl call overwrites the mHolder field, so it holds only the most recently handled row.
 */
package com.huawei.wingman.lwsv.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.wingman.lwsv.filemanager.FileIconHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.IActionModeMenuCallback;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;

public class BaseLocalAdapter extends CategoryCursorAdapter {
    private static final String TAG = "FileManager_BaseLocalAdapter";
    private Context             mContext;
    private ViewHolder          mHolder;

    public BaseLocalAdapter(Bundle args, Context cxt, IActionModeMenuCallback callback, Cursor c) {
        super(args, cxt, c, callback);
        mContext = cxt;
    }

    @Override
    public View newViewImpl(Context cxt, Cursor cursor, ViewGroup parent) {

        LayoutInflater controlInflater = LayoutInflater.from(cxt);
        // With a null root, the layout parameters declared on the item's root element are ignored.
        View itemView = controlInflater.inflate(R.layout.category_music_item, null);
        mHolder = new ViewHolder();
        mHolder.mImageView = (ImageView) itemView.findViewById(R.id.file_image);
        mHolder.mImageFavorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
        mHolder.mFileName = (AmigoTextView) itemView.findViewById(R.id.file_name);
        mHolder.mModifiedTime = (AmigoTextView) itemView.findViewById(R.id.modified_time);
        mHolder.mFileSize = (AmigoTextView) itemView.findViewById(R.id.file_size);
        mHolder.mCategoryArrow = (ImageView) itemView.findViewById(R.id.category_arrow);

        // bindViewImpl reads this tag back as the nested ViewHolder, so only views built here may
        // be bound.
        itemView.setTag(mHolder);
        return itemView;
    }

    @Override
    public void bindViewImpl(View view, Context cxt, Cursor cursor) {
        mHolder = (ViewHolder) view.getTag();

        FileInfo fileInfo = getFileInfo(cursor.getPosition());

        // Fallback when the parent has no cached entry: a failed column read leaves the remaining
        // fields at their FileInfo defaults.
        if (fileInfo == null) {
            fileInfo = new FileInfo();
            try {

                fileInfo.dbId = cursor.getLong(0);
                fileInfo.filePath = cursor.getString(1);
                fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
                fileInfo.fileSize = cursor.getLong(2);
                fileInfo.modifiedDate = cursor.getLong(3);
            } catch (Exception e) {

                Log.e(TAG, "bindView: exception = " + e);

            }
        }

        // icon by file extension
        String extFromFilename = Util.getExtFromFilename(fileInfo.filePath);
        // The icon depends only on the extension, so rows never show a thumbnail.
        int fileIcon = FileIconHelper.getFileIcon(extFromFilename);
        mHolder.mImageView.setImageResource(fileIcon);

        // Must run before updateFavoriteInfoIcon reads isFavorite.
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(mHolder, fileInfo);

        mHolder.mFileName.setText(fileInfo.fileName);
        mHolder.mModifiedTime.setText(Util.formatDateString(cxt, fileInfo.modifiedDate));
        // Directories show an empty size instead of a formatted byte count.
        mHolder.mFileSize.setText(fileInfo.isDir ? "" : Util.convertStorage(fileInfo.fileSize));

        // Set on every bind because recycled views may carry the arrow state of an earlier mode.
        if (ismIsInActionMode()) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the music icon when Util.isMusic accepts the path, otherwise the generic light file
     * icon.
     */
    private int getDefaultIcon(FileInfo fileInfo) {

        boolean isMusic = Util.isMusic(fileInfo.filePath);
        int defaultIcon = R.drawable.file_icon_default_light;

        if (isMusic) {
            defaultIcon = R.drawable.gn_search_file_icon_music_light;
        }
        return defaultIcon;
    }

    /**
     * Shows the favorite star only for favorited files; visibility is set either way so a recycled
     * row loses an old star.
     */
    private void updateFavoriteInfoIcon(ViewHolder mViewHolder, FileInfo fileInfo) {
        Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);
        // 获取当前item的收藏状态
        if (fileInfo.isFavorite()) {
            // 当前item已收藏
            mViewHolder.mImageFavorite.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mImageFavorite.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the child views looked up once in newViewImpl so binding avoids repeated findViewById
     * calls; this class is separate from the ViewHolder that ArchiveAdapter imports.
     */
    static class ViewHolder {
        ImageView   mImageView;
        ImageView   mImageFavorite;
        AmigoTextView mFileName;
        AmigoTextView mModifiedTime;
        AmigoTextView mFileSize;
        ImageView   mCategoryArrow;
    }

}
