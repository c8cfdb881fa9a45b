/*
 * Loads only the thumbnail form of a wallpaper by passing its image URL with a "_thumbnail" suffix
 * to the inherited load.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.content.Context;

import com.pritevik.storylocker.entity.Wallpaper;

public class ThumbnailImageLoader extends ImageLoader2 {

	public ThumbnailImageLoader(Context context, Wallpaper wallpaper, ImageLoaderHost imageLoaderView) {
		super(context, wallpaper, imageLoaderView);
	}

	@Override
	protected void startLoad() {
		load(wallpaper.getImgUrl() + "_thumbnail");
	}
}
