package com.pritevik.storylocker.db.storylocker;

import com.pritevik.storylocker.push.DeleteWallpaperPushInfo;
import com.pritevik.storylocker.push.UpdateWallpaperPushInfo;
import java.util.List;
import java.util.Set;

import android.content.Context;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;

public class WallpaperDBManager {
    private static WallpaperDBManager sInstance;

    public WallpaperList queryAllDetailCacheUrlWallpapersSinceToday() {
        return null;
    }

    public WallpaperList queryAllByDateAndFavCategories(String string) {
        return null;
    }

    public WallpaperList queryAllWallpapersFromFixedFolder() {
        return null;
    }

    public WallpaperList queryShowWallpapersByDate(String string) {
        return null;
    }

    public int generateImgIdForFixedWallpaper() {
        return 0;
    }

    public void updateDownLoadFinish(Wallpaper wallpaper) {
    }

    public Wallpaper queryLatestLocalWallpaper() {
        return null;
    }

    public void insertWallpaper(Wallpaper wallpaper) {
    }

    public int generateImgIdForTheme() {
        return 0;
    }

    public Object updateLocked(Wallpaper wallpaper) {
        return null;
    }

    public Wallpaper queryLockedWallpaper() {
        return null;
    }

    public static synchronized WallpaperDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WallpaperDBManager();
        }
        return sInstance;
    }

    public boolean unLockWallpaper() {
        return false;
    }

    public void deleteWallpaperActualById(long time) {
    }

    public void deleteWallpaperByPushInfo(DeleteWallpaperPushInfo deleteWallpaperPushInfo) {
    }

    public boolean updateWallpaperList(WallpaperList wallpaperList, List<Integer> list) {
        return false;
    }

    public WallpaperList queryDownloadedByDateAndFavCategories(String string) {
    }

    public Object updateWallpaperExposureCount(WallpaperList wallpaperList) {
        return null;
    }

    public void updateWallpaper(UpdateWallpaperPushInfo updateWallpaperPushInfo) {
    }

    public void queryAllDownloadedByFavCategories() {
    }

    public WallpaperList queryAllSinceTodayByFavCategories() {
        return null;
    }

    public boolean insertWallpaperList(WallpaperList wallpaperList) {
        return false;
    }

    public void updateGeneralExpect(Wallpaper wallpaper, int value) {
    }

    public boolean updateFavorite(Wallpaper wallpaper, boolean flag) {
        return false;
    }

    public Wallpaper queryPictureByWallpaperId(long time) {
        return null;
    }

    public WallpaperList queryAllPicturesByDate(String string) {
    }

    public void deleteWallpaperById(long time) {
    }

    public WallpaperList queryFavoriteWallpapers() {
        return null;
    }

    public void deleteNotNeedWallpaper() {
    }

    public void queryPicturesNotDelete() {
    }

    public Set<?> queryTodayWallpapers() {
        return null;
    }

    public boolean isExistTodayImage() {
        return false;
    }

    public WallpaperList queryAllPictures() {
        return null;
    }
}
