/*
 * Turns a broadcast carrying a wallpaper id into a favourite toggle through a shared
 * BaseWallpaperFavouriteManager whose result callbacks all do nothing. register must be called
 * with a context before any broadcast is handled. The receiver reads the id, drops negative values
 * and passes the rest to clickFavourite.
 */
package com.pritevik.navi.keyguard.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pritevik.navi.keyguard.category.BaseWallpaperFavouriteManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

/**
 * 详情页收藏
 */
public class DetailFavouriteHelper {
    /**
     * One static manager serves every broadcast, and its callbacks are empty, so the outcomes of
     * clickFavourite are not reported anywhere here.
     */
    private static BaseWallpaperFavouriteManager favouriteManager = new BaseWallpaperFavouriteManager() {
        @Override
        public void onSaveForbidden(Context context, Wallpaper wallpaper) {

        }

        @Override
        public void onSaveResult(int result, Wallpaper wallpaper, Context context) {

        }

        @Override
        public void onFavouriteRemoved(Wallpaper wallpaper) {

        }

        @Override
        public void onUnsupported(Context context, Wallpaper wallpaper) {

        }
    };

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pritevik.storylocker.detail.favourite");
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within
        // this app; older versions take no flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(favouriteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(favouriteReceiver, intentFilter);
        }
    }

    private static BroadcastReceiver favouriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long wallpaperId = intent.getLongExtra(
                    "favouriteWallpaperID", -1L);
            DebugLogUtil.d("DetailFavouriteHelper", "mDetailFavouriteReceiver..wallpaperID=" + wallpaperId);

            // A broadcast without the extra yields the default -1, so it is skipped along with any
            // explicit negative id.
            if (wallpaperId < 0L) {
                return;
            }

            favouriteManager.clickFavourite(wallpaperId, context);
        }
    };
}
