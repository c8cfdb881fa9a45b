/*
 * Acts as a list item view whose preview ImageView the list image loader reaches through
 * BitmapDisplayView, and it stores the image path it was last bound to.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.storylocker.listimageloader.BitmapDisplayView;
import com.smart.system.keyguard.R;

public class FavouriteItemBitmapDisplayView extends RelativeLayout implements BitmapDisplayView {
	
    private ImageView imageView = null;
    private TextView loadingTextView = null;
    
    /**
     * Holds whatever path the caller last set; nothing here checks or uses it.
     */
    private String imagePath;
	
    public FavouriteItemBitmapDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null until onFinishInflate has run, because the child is only looked up there.
     */
    @Override
    public ImageView getDisplayBitmapImageView() {
        return imageView;
    }

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/**
	 * Children can only be found once inflation has finished, so the lookups wait for this
	 * callback.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.imageview_preview);
        loadingTextView = (TextView) findViewById(R.id.loading_textview);
	}
}
