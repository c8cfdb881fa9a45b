/*
 * Declares a cache that checks and fetches by wallpaper plus image URL, and stores by URL alone.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import com.pritevik.storylocker.entity.Wallpaper;

public interface CacheStore {

    boolean contains(Wallpaper wallpaper, String imageUrl);

    Object fetch(Wallpaper wallpaper, String imageUrl);

    void store(String imageUrl, Object object);

}
