/*
 * Creates a ZookingsoftView for one wallpaper, passes it the stored width, height and image
 * loader, and binds the wallpaper into it. Unlike the other image items, it sets no layout params
 * here. setDisplaySize and setImageLoader must come before getView, and getView must come before
 * bindData, because bindData uses the view that getView created last.
 */
package com.pritevik.navi.keyguard.picturepage.adapter;

import android.content.Context;
import android.view.View;

import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderManager;
import com.pritevik.navi.keyguard.picturepage.view.ZookingsoftView;
import com.pritevik.storylocker.adapter.BaseTypeItem;
import com.pritevik.storylocker.entity.Wallpaper;

public class ZookingsoftTypeItem extends BaseTypeItem<Wallpaper>{

	private ZookingsoftView zookingView;
    private int width;
    private int height;
    private ImageLoaderManager imageLoader;

	public ZookingsoftTypeItem(Context context, Wallpaper wallpaper) {
		super(context, wallpaper);
	}

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }
	
	public View getView() {
		zookingView = new ZookingsoftView(mContext);
        zookingView.setLoadFailedResource(width, height);
        zookingView.setImageLoader(imageLoader);
		return zookingView;
	}

    public void setImageLoader(ImageLoaderManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
	public void bindData(Wallpaper wallpaper) {
		zookingView.bindWallpaper(wallpaper);
	}

}
