/*
 * Plain holder of public image and text view references for one file row, with no behavior of its
 * own; callers fill and read the fields directly.
 */
package com.obtatec.filemanager;

import amigoui.widget.AmigoTextView;

import android.widget.ImageView;

public class ViewHolder {


    public ImageView mFileImageFrame;
    public ImageView mFileImageCover;
    public ImageView mFileImage;
    public AmigoTextView mFileName;
    public AmigoTextView mFileSize;
    public AmigoTextView mFileCount;
    public AmigoTextView mFileAppName;
    public AmigoTextView mModifiedTime;
    public ImageView mCategoryArrow;
    public ImageView mFavoriteImage;
}
