/*
 * Headless ImageLoaderHost that only reports completion: onLoadResult ignores the loaded object
 * and passes the wallpaper to the listener, if one is set. It never reports itself active, always
 * returns child index 0, and its begin and refresh hooks do nothing.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import com.pritevik.storylocker.entity.Wallpaper;

public class WallpaperLoaderView implements ImageLoaderHost {
	public interface WallpaperLoadListener {
		void onWallpaperLoaded(Wallpaper wallpaper);
	}
	
	private Wallpaper wallpaper;
	private WallpaperLoadListener listener;
	
	public WallpaperLoaderView(Wallpaper wallpaper) {
		this.wallpaper = wallpaper;
	}
	
	public void setListener(WallpaperLoadListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Wallpaper getImageLoaderWallpaper() {
		return wallpaper;
	}

	@Override
	public void onLoadResult(Object resultObject) {
		if (listener != null) {
			listener.onWallpaperLoaded(wallpaper);
		}
	}
	
	@Override
	public void onLoadBegin() {
		
	}
	
	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public int getChildIndex() {
		return 0;
	}
}
