/*
 * Callbacks a view implements so an image loader can check its state and deliver results.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import com.pritevik.storylocker.entity.Wallpaper;

public interface ImageLoaderHost {

	boolean isActive();

	void onLoadResult(Object result);

	void onLoadBegin();

	void refresh();

	int getChildIndex();

	Wallpaper getImageLoaderWallpaper();
}
