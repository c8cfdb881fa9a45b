/*
 * A list cell that shows a favourite's preview through the BitmapDisplayView callbacks. The loader
 * moves it between a loading placeholder, the decoded bitmap and a failure message, and the
 * placeholder state and the failure state differ only in their text. The child views are looked up
 * in onFinishInflate, so the cell must be inflated from XML with imageview_preview and
 * loading_textview before any callback runs. It also holds an image path set by its owner.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.storylocker.listimageloader.BitmapDisplayView;
import com.smart.system.keyguard.R;

public class FavouriteItemBitmapDisplayView extends RelativeLayout implements BitmapDisplayView {

    private ImageView previewImage = null;
    private TextView loadingText = null;
    private String imagePath;
    /**
     * Only the XML constructor exists, which matches the lookups done in onFinishInflate.
     */
    public FavouriteItemBitmapDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        previewImage = (ImageView) this.findViewById(R.id.imageview_preview);
        loadingText = (TextView) this.findViewById(R.id.loading_textview);
    }

    @Override
    public void displayCorrectBitmap(Bitmap bitmap) {
        // A successful load hides the text completely, so it takes no layout space.
        previewImage.setImageBitmap(bitmap);
        loadingText.setVisibility(View.GONE);
    }

    @Override
    public void displayDefaultBitmap() {
        previewImage.setImageResource(R.drawable.category_loading);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.favorite_bitmap_loading);
    }

    @Override
    public void displayFailBitmap() {
        // Uses the same drawable as displayDefaultBitmap; only the message shown under it differs.
        previewImage.setImageResource(R.drawable.category_loading);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.favorite_bitmap_load_fail);
    }

    @Override
    public ImageView getDisplayBitmapImageView() {
        return previewImage;
    }

    /**
     * Completion needs no extra work, because displayCorrectBitmap has already updated the cell.
     */
    @Override
    public void loadImgComplete(String imgPath) {
    }
    public void setImagePath(String path) {
        imagePath = path;
    }
    public String getImagePath() {
        return imagePath;
    }
}
