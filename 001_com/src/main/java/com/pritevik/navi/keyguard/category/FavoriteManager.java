/*
 * Loads the user's favorite wallpapers from the database and checks each one against the files in
 * the favorite folder. Entries whose files can't be found are removed on a background worker, and
 * listeners are then told the data changed. For each favorite, the data path is looked up through
 * FavoriteWallpaperStore. If the first lookup finds nothing, a file kept under an id-based name is
 * renamed to the current name and the lookup is tried again. Type 5 favorites also get their Video
 * record attached.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.storylocker.db.dynamic.VideoDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {
	private static final String TAG = "d";
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile FavoriteManager sInstance;

	private FavoriteManager() {
	}

	static FavoriteManager getInstance() {
		if (sInstance == null) {
			synchronized (FavoriteManager.class) {
				if (sInstance == null) {
					sInstance = new FavoriteManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * getFavoriteFileById returns a real path only for image type 0 with type 3, so the rename can
	 * only happen for those wallpapers.
	 */
	private void renameFavoriteFile(Wallpaper wallpaper) {
		String oldPath = FavoriteWallpaperStore.getInstance().getFavoriteFileById(wallpaper);
		String newPath = FavoriteWallpaperStore.getInstance().getFavoriteFilePath(wallpaper);
		if (FileUtils.exists(oldPath)) {
			FileUtils.renameFile(oldPath, newPath);
		}
	}
	
    /**
     * A wallpaper whose data path resolves to empty is dropped from the result and queued for
     * deletion. The returned entries have their collection bitmap file name set and, for type 5,
     * their video info attached.
     */
    List<Wallpaper> loadFavorites(Context context) {
    	WallpaperList favouriteWallpaperLists = WallpaperDBManager.getInstance(context).queryFavoriteWallpapers();
        DebugLogUtil.d(TAG, String.format("loadFavouriteData favouriteWallpaperLists.size():%s", favouriteWallpaperLists.size()));
        List<Wallpaper> favouriteWallpapers = new ArrayList<Wallpaper>();
        List<Wallpaper> invalidWallpapers = new ArrayList<Wallpaper>();
        for (Wallpaper wallpaper : favouriteWallpaperLists) {
            final String dataPath = getFavoriteDataPath(wallpaper);
            if(TextUtils.isEmpty(dataPath)) {
                invalidWallpapers.add(wallpaper);
            } else {
            	wallpaper.setCollectionBitmapFileName(dataPath);
            	attachVideoInfo(context, wallpaper);
            	favouriteWallpapers.add(wallpaper);
            }
        }
        // The queried list is emptied once its entries have been copied into the result or invalid
        // lists.
        favouriteWallpaperLists.clear();

        // Deletion runs asynchronously, so the returned list may be used before the invalid
        // entries are removed.
        deleteSelectedFavorites(context, invalidWallpapers);
        return favouriteWallpapers;
    }
	
    /**
     * Returns null when the favorite file is missing. When it exists, the result is
     * getBackgroundFilePath, which is empty for types 3, 5 and 7 if no "background" entry is found
     * in the folder.
     */
    private String getFavoriteDataPathIfExist(Wallpaper wallpaper) {
        final String dataFilePath = FavoriteWallpaperStore.getInstance().getFavoriteFilePath(wallpaper);
        final boolean exist = FileUtils.exists(dataFilePath);
        DebugLogUtil.d(TAG, String.format("getFavouriteDataFilePathIfExist wallpaper.getImgId():%s, dataPath:%s, exist:%s",
                wallpaper.getImgId(), dataFilePath, exist));

        if (exist) {
            final String backgroundFilePath = FavoriteWallpaperStore.getInstance().getBackgroundFilePath(wallpaper);
            DebugLogUtil.d(TAG, String.format("getFavouriteDataFilePathIfExist wallpaper.getImgId():%s, backgroundFilePath:%s",
                    wallpaper.getImgId(), backgroundFilePath));
            return backgroundFilePath;
        }
        return null;
    }
    
	protected void notifyDataChanged(Context context) {
		// Uses the host manager's cross-activity manager when a KeyguardViewHostManager instance
		// exists, and RomCrossActivityManager otherwise.
		if (KeyguardViewHostManager.getInstance() == null) {
			RomCrossActivityManager.getInstance().notifyDataChange(
					context.getApplicationContext());
		} else {
			KeyguardViewHostManager.getInstance().getCrossActivityManager()
					.notifyDataChange(context.getApplicationContext());
		}
	}
	
	private void attachVideoInfo(Context context, Wallpaper wallpaper) {
		int type = wallpaper.getImageType();
		// Only image type 5 carries video info. The Video is looked up by the zip path derived
		// from the image URL and then repointed at the favorite copy.
		if (type == 5) {
			String path = StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl());
			Video video = VideoDBManager.getInstance(context).queryVideo(path);
			if (video != null) {
				video.setPath(FavoriteWallpaperStore.getInstance().getFavoriteFilePath(wallpaper));
				wallpaper.setExtraInfo(video);
			}
		}
	}
	
    /**
     * First lookup, then a rename from the id-based name if it came back empty, then a second
     * lookup. The second result is returned even if it is still null or empty.
     */
    private String getFavoriteDataPath(Wallpaper wallpaper) {
        String dataPath = getFavoriteDataPathIfExist(wallpaper);
        if (TextUtils.isEmpty(dataPath)) {
            renameFavoriteFile(wallpaper);
        }
        return getFavoriteDataPathIfExist(wallpaper);
    }
    
	/**
	 * A null or empty list returns at once with no worker and no notification.
	 */
	void deleteSelectedFavorites(final Context context, final List<Wallpaper> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ImmediateAndQuickWorkerPool.getInstance().execute(
				new Worker() {
					@Override
					protected void runTask() {
						boolean result =false;
						// Per-item results are only logged. A failed delete does not stop the
						// loop, and notifyDataChanged runs once after every item has been tried.
						for (Wallpaper wallpaper : list) {
							result = FavoriteWallpaperStore.getInstance().deleteFavorite(context, wallpaper);
							DebugLogUtil.d(TAG,	String.format("deleteSelectedCollection result[%s] wallpaper : %s", result, wallpaper.getImgName()));
						}
						notifyDataChanged(context);
					}
				});
	}
}
