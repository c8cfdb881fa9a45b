/*
 * An ImageView that a BitmapDisplayView loader drives, relaying each outcome (default, failure,
 * load complete, shown) to one DetailImageCallback. The callback must be set before the loader
 * calls in, since each relay invokes it directly. imagePath is only stored for callers to read
 * back.
 */
package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritevik.storylocker.listimageloader.BitmapDisplayView;

public class DetailClickedImageView extends ImageView implements BitmapDisplayView{
    private String imagePath = null;

    private DetailImageCallback callback;

    public DetailClickedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayDefaultBitmap() {
        callback.onImageDefault();
    }

    @Override
    public void displayFailBitmap() {
        callback.onImageFailed();
    }

    @Override
    public ImageView getDisplayBitmapImageView() {
        return this;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public void loadImgComplete(String imgPath) {
        callback.onImageLoaded(imgPath);
    }

    public void setDetailClickedImgViewCallback(DetailImageCallback callback){
        this.callback = callback;
    }

    public void setImagePath(String header) {
        this.imagePath = header;
    }

    @Override
    public void displayCorrectBitmap(Bitmap bitmap) {
        // A null or zero-width bitmap is ignored and no callback fires. Otherwise the new height
        // keeps the bitmap's aspect ratio at the view's current width: an 800x600 bitmap in a
        // 400-wide view gives a height of 300.
        if (bitmap != null && bitmap.getWidth()!=0) {
            this.setBackground(new BitmapDrawable(bitmap));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            ViewGroup.LayoutParams params = this.getLayoutParams();
            int nHeight = (int) (((float) this.getWidth() / width) * height);
            params.height = nHeight;
            this.setLayoutParams(params);
            callback.onImageShown();
        }
    }

    public interface DetailImageCallback {
        public void onImageLoaded(String imagePath);

        public void onImageDefault();

        public void onImageFailed();

        public void onImageShown();
    }
}
