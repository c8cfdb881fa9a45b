/*
 * Plain holder of public view references for one file row: five text views for name, app name,
 * modified time, size and count, and image views for icon, frame, cover, favorite mark and
 * category arrow.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.widget.AmigoTextView;

import android.widget.ImageView;

public class ViewHolder{
    public AmigoTextView mFileName;
    public AmigoTextView mFileAppName;
    public AmigoTextView mModifiedTime;
    public AmigoTextView mFileSize;
    public AmigoTextView mFileCount;
    public ImageView mFileImage;
    public ImageView mFileImageFrame;
    public ImageView mFileImageCover;
    public ImageView mFavoriteImage;
    public ImageView mCategoryArrow;
}
