/*
 * Binds archive rows from a cursor into list items that show an icon, name, date, size and
 * favorite mark. newViewImpl inflates archive_item and stores its child views in a ViewHolder set
 * as the view's tag. bindViewImpl reads that tag back and uses the FileInfo the parent caches for
 * the cursor position, or builds one from the cursor's first four columns. It then refreshes the
 * favorite state and fills the views. The parent's action-mode flag decides whether the category
 * arrow shows.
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
import com.vivo.wingman.lwsv.filemanager.ViewHolder;

public class ArchiveAdapter extends CategoryCursorAdapter {
    private static final String       TAG = "FileManager_ArchiveAdapter";

    public ArchiveAdapter(Bundle args, Context context, IActionModeMenuCallback callback,
                          Cursor c) {
        super(args, context, c, callback);
    }

    @Override
    public View newViewImpl(Context cxt, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(cxt);
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view, leaving that to the list.
        View view = inflater.inflate(R.layout.archive_item, parent, false);
        ViewHolder mHolder = new ViewHolder();
        // archive icon, category arrow, archive name, count, folder size,
        mHolder.mFileName = (AmigoTextView)view.findViewById(R.id.file_name);
        mHolder.mFileCount = (AmigoTextView)view.findViewById(R.id.file_count);
        mHolder.mModifiedTime = (AmigoTextView)view.findViewById(R.id.modified_time);
        mHolder.mFileSize = (AmigoTextView)view.findViewById(R.id.file_size);
        mHolder.mFileAppName = (AmigoTextView)view.findViewById(R.id.file_app_name);
        mHolder.mFileImage = (ImageView)view.findViewById(R.id.file_image);
        mHolder.mFileImageFrame = (ImageView)view.findViewById(R.id.file_image_frame);
        mHolder.mFavoriteImage = (ImageView) view.findViewById(R.id.iv_favorite);
        mHolder.mFileImageCover = (ImageView)view.findViewById(R.id.file_image_cover);
        mHolder.mCategoryArrow = (ImageView)view.findViewById(R.id.category_arrow);
        // bindViewImpl casts this tag back, so every view it binds must come from this method.
        view.setTag(mHolder);
        return view;
    }

    @Override
    public void bindViewImpl(View view, Context ctx, Cursor cursor) {
        ViewHolder mHolder = (ViewHolder)view.getTag();
        // show the archive info
        FileInfo fileInfo = getFileInfo(cursor.getPosition());

        // With no cached entry, columns 0 to 3 are read as id, path, size and modified date. If a
        // read throws, the fields read before it stay set and the rest keep their defaults.
        if (fileInfo == null) {
            Log.d(TAG, "fileInfo == null.");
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

        // Refreshes the favorite flag before updateFavoriteInfoIcon and setupFileListItemInfo read
        // isFavorite.
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(mHolder, fileInfo);

        setupFileListItemInfo(ctx, mHolder, fileInfo);

        // hide arrow in select/action mode
        if (ismIsInActionMode()) {
            // Visibility is set on every bind, since a recycled view may still show the arrow
            // state of an earlier mode.
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Shows the favorite star only when the refreshed flag is set, and hides it otherwise so a
     * recycled row drops an old star.
     */
    private void updateFavoriteInfoIcon(ViewHolder mViewHolder, FileInfo fileInfo) {
        Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);
        //获取当前item的收藏状态
        if(fileInfo.isFavorite()){
            //当前item已收藏
            mViewHolder.mFavoriteImage.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.mFavoriteImage.setVisibility(View.GONE);
        }
    }

    /**
     * To fulfill the FileInfo data, such as icon, name, size, date
     *
     * @param fileInfo file to show
     */
    private void setupFileListItemInfo(Context ctx,
                                       final ViewHolder mViewHolder, final FileInfo fileInfo) {

        mViewHolder.mFileName.setText(fileInfo.fileName);
        // Count and app name are set to empty text so a recycled view shows no leftover values.
        Util.setText(mViewHolder.mFileCount, "");
        Util.setText(mViewHolder.mModifiedTime, Util.formatDateString(ctx, fileInfo.modifiedDate));
        Util.setText(mViewHolder.mFileSize, Util.convertStorage(fileInfo.fileSize));
        Util.setText(mViewHolder.mFileAppName, "");
        mViewHolder.mFileImage.setTag(fileInfo.filePath);
        mViewHolder.mFileCount.setVisibility(View.VISIBLE);
        mViewHolder.mModifiedTime.setVisibility(View.VISIBLE);
        mViewHolder.mFileSize.setVisibility(View.VISIBLE);

        // Runs after the path tag is set, so the image view already carries this row's path when
        // its resource changes.
        setIcon(mViewHolder, fileInfo);

        if (fileInfo.isFavorite()) {
            mViewHolder.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mFavoriteImage.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the thumbnail frame and sets a static icon chosen by FileIconHelper from the path's
     * extension, so rows in this adapter show no preview image.
     */
    private void setIcon(ViewHolder mViewHolder, final FileInfo fileInfo) {

        mViewHolder.mFileImageFrame.setVisibility(View.GONE);
        String filepath = fileInfo.filePath;

        String extFromFilename = Util.getExtFromFilename(filepath);
        int fileIcon = FileIconHelper.getFileIcon(extFromFilename);
        mViewHolder.mFileImage.setImageResource(fileIcon);
    }

}
