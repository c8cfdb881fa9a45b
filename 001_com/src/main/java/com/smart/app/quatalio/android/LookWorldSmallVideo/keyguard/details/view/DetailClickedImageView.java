/*
 * Image view that stores an image path for its callers and, as a BitmapDisplayView, returns itself
 * as the view the bitmap loader draws into.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pritevik.storylocker.listimageloader.BitmapDisplayView;

public class DetailClickedImageView extends ImageView implements BitmapDisplayView {

    private DetailClickedCallback callback;
    /**
     * Starts null and is only stored and returned here; nothing in this class loads it.
     */
    private String imagePath = null;

    public DetailClickedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setDetailClickedImgViewCallback(DetailClickedCallback callback) {
        this.callback = callback;
    }

    public void setImagePath(String imgPath) {
        this.imagePath = imgPath;
    }

    public interface DetailClickedCallback {
    }

    @Override
    public ImageView getDisplayBitmapImageView() {
        return this;
    }
}
