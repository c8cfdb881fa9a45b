package com.quatalio.android.LookWorldShortVideo.infostream.listimageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A view that BitmapDisplayManager fills with the image at its path.
 */
public interface BitmapDisplayView {

    void displayCorrectBitmap(Bitmap bitmap);

    void displayDefaultBitmap();

    void displayFailBitmap();

    ImageView getDisplayBitmapImageView();

    int getFixedWidth();

    int getFixedHeight();

    String getImagePath();

    void setImagePath(String imagePath);

    void loadImgComplete(String path);
}
