/*
 * Loads a wallpaper's thumbnail, then a second form at the image URL plus "_zookingsoft". That
 * form is taken from imageCache when present. Otherwise loadFromLocal reads it, and a non-null
 * result is cached and then shown through the same cache lookup.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

public class ZookingsoftImageLoader extends ImageLoader2 {

	public ZookingsoftImageLoader(Context context, Wallpaper wallpaper, ImageLoaderHost imageLoaderView) {
		super(context, wallpaper, imageLoaderView);
	}

	private boolean retryFromCacheInBackground(String imageLoaderUrl) {
		DebugLogUtil.d("ImageLoaderZookingsoft", "startLoadFromCache -> imageLoaderUrl = " + imageLoaderUrl + " mWallpaper.getImgName() = " + wallpaper.getImgName());
		// The key is the URL followed by the host view's hashCode, so entries stay separate for
		// each view.
		Object cacheObject = imageCache.get(imageLoaderUrl + view.hashCode());
		DebugLogUtil.d("ImageLoaderZookingsoft", "startLoadFromCache -> cacheObject = " + cacheObject);
		if (cacheObject == null) {
			return false;
		}
		showResult(imageLoaderUrl, cacheObject);
		return true;
	}

	private void loadZookingsoftFallback() {
		String remoteUrl = wallpaper.getImgUrl() + "_zookingsoft";
		if (retryFromCacheInBackground(remoteUrl)) {
			return;
		}
		Object loadObject = loadFromLocal(wallpaper, remoteUrl);
		if (loadObject != null) {
			imageCache.put(remoteUrl + view.hashCode(), loadObject);
			// The second lookup finds the object just put and passes it to showResult; a null load
			// leaves nothing shown.
			retryFromCacheInBackground(remoteUrl);
		}
	}

	@Override
	protected void startLoad() {
		load(wallpaper.getImgUrl() + "_thumbnail");
		loadZookingsoftFallback();
	}

}
