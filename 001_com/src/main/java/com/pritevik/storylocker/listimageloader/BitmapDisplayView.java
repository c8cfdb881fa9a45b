package com.pritevik.storylocker.listimageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** A view that {@link BitmapDisplayManager} loads an image into. */
public interface BitmapDisplayView {
    ImageView getDisplayBitmapImageView();

    String getImagePath();

    void setImagePath(String imagePath);

    void displayDefaultBitmap();

    void displayCorrectBitmap(Bitmap bitmap);

    void displayFailBitmap();

    void loadImgComplete(String imagePath);
}
