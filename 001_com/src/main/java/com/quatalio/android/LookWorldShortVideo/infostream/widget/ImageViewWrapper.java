package com.quatalio.android.LookWorldShortVideo.infostream.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;

/**
 * Lets BitmapDisplayManager fill a plain ImageView (a video's thumbnail).
 */
public class ImageViewWrapper implements BitmapDisplayView {

    private final ImageView mImageView;
    private String mImagePath;
    private int mFixedWidth;
    private int mFixedHeight;

    public ImageViewWrapper(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setFixdWidth(int width) {
        mFixedWidth = width;
    }

    public void setFixdHeight(int height) {
        mFixedHeight = height;
    }

    @Override
    public void displayCorrectBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public void displayDefaultBitmap() {
        mImageView.setImageDrawable(null);
        mImageView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void displayFailBitmap() {
        displayDefaultBitmap();
    }

    @Override
    public ImageView getDisplayBitmapImageView() {
        return mImageView;
    }

    @Override
    public int getFixedWidth() {
        return mFixedWidth;
    }

    @Override
    public int getFixedHeight() {
        return mFixedHeight;
    }

    @Override
    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public void loadImgComplete(String path) {
    }
}
