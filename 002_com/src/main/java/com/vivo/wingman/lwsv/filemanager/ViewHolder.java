/*
 * Groups public references to text and image views, with no behavior of its own, for fields such
 * as file name, count, size, modified time and several images.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.widget.AmigoTextView;

import android.widget.ImageView;

public class ViewHolder {
    public AmigoTextView mFileName;
    public AmigoTextView mFileCount;
    public ImageView mFileImage;
    public ImageView mFileImageCover;
    public ImageView mFileImageFrame;
    public ImageView mCategoryArrow;
    public ImageView mFavoriteImage;
    public AmigoTextView mFileSize;
    public AmigoTextView mFileAppName;
    public AmigoTextView mModifiedTime;
}
