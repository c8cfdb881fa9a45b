/*
 * Creates a StoryImageView that fills its parent for one wallpaper and configures it with the
 * stored width, height and image loader at creation time. Call setDisplaySize and setImageLoader
 * before getView, because the view receives these values only when getView builds it. bindData
 * fills the view that getView made last.
 */
package com.pritevik.navi.keyguard.picturepage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderManager;
import com.pritevik.navi.keyguard.picturepage.view.StoryImageView;
import com.pritevik.storylocker.adapter.BaseTypeItem;
import com.pritevik.storylocker.entity.Wallpaper;

public class StoryImageTypeItem extends BaseTypeItem<Wallpaper>{

	private StoryImageView imageView;
    private int width;
    private int height;
    private ImageLoaderManager imageLoader;

	public StoryImageTypeItem(Context context, Wallpaper wallpaper) {
		super(context, wallpaper);
	}

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }
	
	public View getView() {
		// A new view is built on each call and overwrites the field, so bindData before any
		// getView call hits a null view.
		imageView = new StoryImageView(mContext);
		android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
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
