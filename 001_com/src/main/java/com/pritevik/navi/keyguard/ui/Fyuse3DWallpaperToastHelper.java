/*
 * Shows a one-time tip toast the first time each Fyuse 3D wallpaper (image type 7) appears on the
 * keyguard, and remembers which wallpaper ids have already had it. onFyuse3dWallpaperShow checks
 * the current wallpaper against the id set stored in KeyguardPrefs and, if it is new, schedules
 * showFyuse3dToast one second later on the main thread. showFyuse3dToast shows the toast and adds
 * the id to the stored set. onWallpaperListRefresh shrinks the stored set to ids still present as
 * type-7 wallpapers in a refreshed list. The static main-thread handler is shared, and each
 * scheduling or showing clears whatever it still holds.
 */
package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.settings2.KeyguardPrefs;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.smart.system.keyguard.R;

import java.util.HashSet;

public class Fyuse3DWallpaperToastHelper {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void onFyuse3dWallpaperShow(final Context context) {
        Wallpaper currentWallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        if (currentWallpaper == null) {
            return;
        }
        // image type 7 is the Fyuse 3D wallpaper
        if (7 != currentWallpaper.getImageType()) {
            return;
        }
        final long wallpaperId = currentWallpaper.getWallpaperId();
        DebugLogUtil.d("Fyuse3DHelper", String.format("onFyuse3dWallpaperShow name:%s, id:%d", currentWallpaper.getImgName(), wallpaperId));
        // The stored set is read once here and then passed to the delayed task, which extends this
        // snapshot rather than re-reading the preference.
        final HashSet<String> wallpaperIds = (HashSet<String>) KeyguardPrefs.getFyuse3dToastedWallpapers(context);
        if (wallpaperIds != null && wallpaperIds.size() != 0) {
            if (wallpaperIds.contains(String.valueOf(wallpaperId))) {
                DebugLogUtil.d("Fyuse3DHelper", "onFyuse3dWallpaperShow Toast already shown...");
                return;
            }
        }
        // Clearing first means rapid wallpaper changes leave at most one pending toast, for the
        // most recently shown wallpaper.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fyuse3DWallpaperToastHelper.showFyuse3dToast(context, wallpaperIds, wallpaperId);
            }
        }, 1000);
    }

    private static void showFyuse3dToast(Context context, HashSet<String> wallpaperIds, long wallpaperId) {
        // The wallpaper may have changed during the one-second delay, so the toast is dropped when
        // a different wallpaper is now current; with no current wallpaper the check is skipped and
        // the toast still shows.
        Wallpaper currentWallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        if (currentWallpaper != null) {
            if (wallpaperId != currentWallpaper.getWallpaperId()) {
                return;
            }
        }
        KeyguardToast.show(context, R.string.wallpaper3d_tip);
        DebugLogUtil.d("Fyuse3DHelper", "showFyuse3dToast Toast is showing...");
        mainHandler.removeCallbacksAndMessages(null);
        // Builds a new set holding the old ids plus this one, e.g. stored {"12"} and wallpaperId
        // 40 saves {"12","40"}.
        HashSet<String> newWallpaperIds;
        if (wallpaperIds == null || wallpaperIds.size() == 0) {
            newWallpaperIds = new HashSet<>();
        } else {
            newWallpaperIds = new HashSet<>(wallpaperIds);
        }
        newWallpaperIds.add(String.valueOf(wallpaperId));
        KeyguardPrefs.setFyuse3dToastedWallpapers(context, newWallpaperIds);
        DebugLogUtil.d("Fyuse3DHelper", "showFyuse3dToast wallpaperIds:" + wallpaperIds);
        DebugLogUtil.d("Fyuse3DHelper", "showFyuse3dToast newWallpaperIds:" + newWallpaperIds);
    }

    /**
     * Keeps only stored ids that are still type-7 wallpapers in the list, e.g. stored {"12","40"}
     * with a list of type-7 id 40 and type-3 id 12 saves {"40"}; an empty or missing stored set
     * returns without writing anything.
     */
    public static void onWallpaperListRefresh(Context context, WallpaperList wallpaperList) {
        HashSet<String> wallpaperIds = (HashSet<String>) KeyguardPrefs.getFyuse3dToastedWallpapers(context);
        if (wallpaperIds == null || wallpaperIds.size() == 0) {
            return;
        }
        HashSet<String> newWallpaperIds = new HashSet<>();
        for (Wallpaper wallpaper : wallpaperList) {
            if (7 != wallpaper.getImageType()) {
                continue;
            }
            if (wallpaperIds.contains(String.valueOf(wallpaper.getWallpaperId()))) {
                newWallpaperIds.add(String.valueOf(wallpaper.getWallpaperId()));
            }
        }
        DebugLogUtil.d("Fyuse3DHelper", "onWallpaperListRefresh wallpaperIds:" + wallpaperIds);
        DebugLogUtil.d("Fyuse3DHelper", "onWallpaperListRefresh newWallpaperIds:" + newWallpaperIds);
        KeyguardPrefs.setFyuse3dToastedWallpapers(context, newWallpaperIds);
    }
}
