/*
 * Pending task that reports the fragment's current wallpaper as not shown when it runs.
 */
package com.pritevik.navi.keyguard.category;

class WallpaperNotShownTask extends BaseFragment.PendingTask {

    final FavouriteFragment fragment;

    WallpaperNotShownTask(FavouriteFragment fragment) {
        // The qualified super call makes the fragment the enclosing instance of the inner
        // PendingTask.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        super.run();
        fragment.reportWallpaperNotShown();
    }
}
