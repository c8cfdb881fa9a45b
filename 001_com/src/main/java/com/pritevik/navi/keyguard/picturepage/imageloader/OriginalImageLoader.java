/*
 * Loads a wallpaper's full image and shows its thumbnail as a placeholder until then. startLoad
 * first tries the cache for the full URL and stops on a hit. Otherwise it clears originalLoaded,
 * loads the URL with a "_thumbnail" suffix, and posts the full-size background load to the
 * handler. showResult ignores a null URL and drops any thumbnail result that arrives after the
 * original, so a late thumbnail cannot replace it.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.content.Context;

import com.pritevik.storylocker.entity.Wallpaper;

public class OriginalImageLoader extends ImageLoader2 {

    private boolean originalLoaded = false;

    public OriginalImageLoader(Context context, Wallpaper wallpaper, ImageLoaderHost imageLoaderView) {
        super(context, wallpaper, imageLoaderView);
    }

    @Override
    protected void showResult(String imageLoaderUrl, Object cacheObject) {
        if (imageLoaderUrl == null) {
            return;
        }
        if (imageLoaderUrl.endsWith("_thumbnail")) {
            if(!originalLoaded) { // thumbnail is shown only until the original has arrived
                super.showResult(imageLoaderUrl, cacheObject);
            }
        } else {
            originalLoaded = true;
            super.showResult(imageLoaderUrl, cacheObject);
        }
    }

    @Override
    protected void startLoad() {
        if (loadFromCache(wallpaper.getImgUrl())) {
            return;
        }
        originalLoaded = false;
        load(wallpaper.getImgUrl() + "_thumbnail");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadInBackground(wallpaper.getImgUrl());
            }
        });
    }
}
