/*
 * Builds a Fyuse3dImageView that fills its parent for one wallpaper, handing it the stored width,
 * height and image loader when the view is created. setDisplaySize and setImageLoader must be
 * called before getView, because the view receives these values only at creation. bindData then
 * pushes the wallpaper into the view made by the most recent getView call.
 */
package com.pritevik.navi.keyguard.picturepage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderManager;
import com.pritevik.navi.keyguard.picturepage.view.Fyuse3dImageView;
import com.pritevik.storylocker.adapter.BaseTypeItem;
import com.pritevik.storylocker.entity.Wallpaper;

public class Fyuse3dTypeItem extends BaseTypeItem<Wallpaper>{

    private Fyuse3dImageView imageView;
    private int width;
    private int height;
    private ImageLoaderManager imageLoader;

	public Fyuse3dTypeItem(Context context, Wallpaper wallpaper) {
		super(context, wallpaper);
	}

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }
	
	public View getView() {
        // Each call makes a fresh view and overwrites the field, so bindData before any getView
        // call hits a null view.
        imageView = new Fyuse3dImageView(mContext);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setLoadFailedResource(width, height);
        imageView.setImageLoader(imageLoader);
        return imageView;
	}

    public void setImageLoader(ImageLoaderManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void bindData(Wallpaper wallpaper) {
        imageView.bindWallpaper(wallpaper);
    }
}
