/*
 * Loads a video wallpaper: startLoad requests the thumbnail URL, then tries the zip form at the
 * image URL plus "_zip". The zip content is looked up in imageCache first. Only when it is
 * missing, and the wallpaper's extra info is a Video whose isPlay is true, is it read with
 * loadFromLocal, stored and shown.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.entity.Wallpaper;

public class VideoImageLoader extends ImageLoader2 {

    public VideoImageLoader(Context context, Wallpaper wallpaper, ImageLoaderHost imageLoaderView) {
        super(context, wallpaper, imageLoaderView);
    }

    private boolean retryFromCacheInBackground(String imageLoaderUrl) {
        DebugLogUtil.d("ImageLoaderVideo", "startLoadVideoFromCache -> imageLoaderUrl = " + imageLoaderUrl + " mWallpaper.getImgName() = " + wallpaper.getImgName());
        // Cache keys append the host view's hashCode, so each view keeps its own entry for the
        // same URL.
        Object cacheObject = imageCache.get(imageLoaderUrl + view.hashCode());
        DebugLogUtil.d("ImageLoaderVideo", "startLoadFromCache -> cacheObject = " + cacheObject);
        if (cacheObject == null) {
            return false;
        }
        showResult(imageLoaderUrl, cacheObject);
        return true;
    }

    private void loadZipVideo() {
        String remoteUrl = wallpaper.getImgUrl() + "_zip";
        if (retryFromCacheInBackground(remoteUrl)) {
            return;
        }
        Object extraInfo = wallpaper.getExtraInfo();
        if (extraInfo != null && extraInfo instanceof Video
                && ((Video) extraInfo).isPlay()) {
            Object loadObject = loadFromLocal(wallpaper, remoteUrl);
            if (loadObject != null) {
                imageCache.put(remoteUrl + view.hashCode(), loadObject);
                // Reads the entry just stored back out, so the new object reaches showResult
                // through the same path as a cache hit.
                retryFromCacheInBackground(remoteUrl);
            }
        }
    }

    @Override
    protected void startLoad() {
        load(wallpaper.getImgUrl() + "_thumbnail");
        loadZipVideo();
    }
}
