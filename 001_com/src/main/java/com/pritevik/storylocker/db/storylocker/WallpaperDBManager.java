package com.pritevik.storylocker.db.storylocker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.StorylockerDatabase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.push.DeleteWallpaperPushInfo;
import com.pritevik.storylocker.push.UpdateWallpaperPushInfo;
import com.pritevik.storylocker.util.DateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.pritevik.storylocker.db.StorylockerDatabase.TABLE_WALLPAPER;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_DATA;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_DATE;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_DOWNLOAD_FINISH;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_FAVORITE;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_ID;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_IMG_ID;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_LOCKED;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_SORT;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_STATUS;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_TYPE;
import static com.pritevik.storylocker.db.StorylockerDatabase.W_TYPE_ID;

/**
 * The stored wallpapers. A row holds the columns the queries select on and the whole wallpaper
 * as JSON. Lists come newest date first, then in the server's sort order.
 */
public class WallpaperDBManager extends BaseDBManager {
    private static final String TAG = "WallpaperDBManager";
    /** Days of network wallpapers kept (today and the days before). */
    public static final int KEEP_DAYS = 7;
    private static final String ORDER = W_DATE + " DESC, " + W_SORT + " ASC";
    private static WallpaperDBManager sInstance;
    private final Gson mGson = JsonTable.gson();

    private WallpaperDBManager(Context context) {
        super(context);
    }

    public static synchronized WallpaperDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WallpaperDBManager(context);
        }
        return sInstance;
    }

    private SQLiteDatabase db() {
        return StorylockerDatabase.getInstance(mContext).getWritableDatabase();
    }

    private ContentValues toValues(Wallpaper wallpaper) {
        if (wallpaper.getWallpaperId() == 0) {
            wallpaper.setwallpaperId(wallpaper.getImgId());
        }
        ContentValues values = new ContentValues();
        values.put(W_ID, wallpaper.getWallpaperId());
        values.put(W_IMG_ID, wallpaper.getImgId());
        values.put(W_DATE, wallpaper.getDate());
        values.put(W_TYPE, wallpaper.getType());
        values.put(W_TYPE_ID, wallpaper.getTypeId());
        values.put(W_STATUS, wallpaper.getStatus());
        values.put(W_DOWNLOAD_FINISH, wallpaper.getDownloadFinish());
        values.put(W_FAVORITE, wallpaper.isFavorite() ? 1 : 0);
        values.put(W_LOCKED, wallpaper.isLocked() ? 1 : 0);
        values.put(W_SORT, wallpaper.getSort());
        values.put(W_DATA, mGson.toJson(wallpaper));
        return values;
    }

    private WallpaperList query(String selection, String... args) {
        WallpaperList list = new WallpaperList();
        Cursor cursor = null;
        try {
            cursor = db().query(TABLE_WALLPAPER, new String[] {W_DATA}, selection, args, null, null, ORDER);
            while (cursor.moveToNext()) {
                list.add(mGson.fromJson(cursor.getString(0), Wallpaper.class));
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    private Wallpaper queryOne(String selection, String... args) {
        WallpaperList list = query(selection, args);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Writes the wallpaper's row again from the entity. */
    private boolean save(Wallpaper wallpaper) {
        return db().insertWithOnConflict(TABLE_WALLPAPER, null, toValues(wallpaper), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean insertWallpaper(Wallpaper wallpaper) {
        return save(wallpaper);
    }

    public boolean insertWallpaperList(WallpaperList wallpapers) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Wallpaper wallpaper : wallpapers) {
                if (!save(wallpaper)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the wallpapers the server sent for their dates. A wallpaper already stored keeps what
     * happened to it here (downloaded, favourite, locked, shown); wallpapers of those dates and
     * of the given categories that the server no longer sends are removed, unless favourite or
     * locked.
     */
    public boolean updateWallpaperList(WallpaperList wallpapers, List<Integer> categoryIds) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            Set<String> dates = new HashSet<String>();
            Set<Long> ids = new HashSet<Long>();
            for (Wallpaper wallpaper : wallpapers) {
                Wallpaper old = queryPictureByWallpaperId(wallpaper.getWallpaperId());
                if (old != null) {
                    wallpaper.setDownloadFinish(old.getDownloadFinish());
                    wallpaper.setFavorite(old.isFavorite());
                    wallpaper.setLocked(old.isLocked());
                    wallpaper.setExposureCount(old.getExposureCount());
                    wallpaper.setCurrentViewCount(old.getCurrentViewCount());
                    wallpaper.setIsExposure(old.isExposure());
                    wallpaper.setStatus(old.getStatus());
                }
                if (!save(wallpaper)) {
                    return false;
                }
                dates.add(wallpaper.getDate());
                ids.add(wallpaper.getWallpaperId());
            }
            for (String date : dates) {
                for (Wallpaper stored : query(W_DATE + " = ? AND " + W_TYPE + " = ?", date, String.valueOf(Wallpaper.TYPE_NET))) {
                    boolean ofCategory = categoryIds == null || categoryIds.isEmpty()
                            || categoryIds.contains(stored.getTypeId());
                    if (!ids.contains(stored.getWallpaperId()) && ofCategory && !stored.isFavorite() && !stored.isLocked()) {
                        deleteWallpaperActualById(stored.getWallpaperId());
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            DebugLogUtil.e(TAG, "updateWallpaperList", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public WallpaperList queryAllPictures() {
        return query(null);
    }

    public WallpaperList queryPicturesNotDelete() {
        return query(W_STATUS + " = ?", String.valueOf(Wallpaper.STATUS_ENABLE));
    }

    public WallpaperList queryAllPicturesByDate(String date) {
        return query(W_DATE + " = ?", date);
    }

    /** The date's wallpapers that can be shown: not deleted and downloaded. */
    public WallpaperList queryShowWallpapersByDate(String date) {
        return query(W_DATE + " = ? AND " + W_STATUS + " = ? AND " + W_DOWNLOAD_FINISH + " = 1",
                date, String.valueOf(Wallpaper.STATUS_ENABLE));
    }

    public Wallpaper queryPictureByWallpaperId(long wallpaperId) {
        return queryOne(W_ID + " = ?", String.valueOf(wallpaperId));
    }

    public WallpaperList queryFavoriteWallpapers() {
        return query(W_FAVORITE + " = 1");
    }

    public WallpaperList queryAllWallpapersFromFixedFolder() {
        return query(W_TYPE + " = ?", String.valueOf(Wallpaper.TYPE_SYSTEM));
    }

    /** The user's own wallpaper stored last. */
    public Wallpaper queryLatestLocalWallpaper() {
        WallpaperList list = query(W_TYPE + " = ?", String.valueOf(Wallpaper.TYPE_USER));
        Wallpaper latest = null;
        for (Wallpaper wallpaper : list) {
            if (latest == null || wallpaper.getImgId() < latest.getImgId()) {
                latest = wallpaper;
            }
        }
        return latest;
    }

    public Wallpaper queryLockedWallpaper() {
        return queryOne(W_LOCKED + " = 1");
    }

    /** Wallpapers of the favourite categories (all when none is favourite), with the extra condition. */
    private WallpaperList queryByFavCategories(String selection, String... args) {
        List<Integer> favourites = CategoryDBManager.getInstance(mContext).queryFavouriteIds();
        WallpaperList list = query(selection, args);
        if (favourites == null || favourites.isEmpty()) {
            return list;
        }
        WallpaperList result = new WallpaperList();
        for (Wallpaper wallpaper : list) {
            if (wallpaper.getType() != Wallpaper.TYPE_NET || favourites.contains(wallpaper.getTypeId())) {
                result.add(wallpaper);
            }
        }
        return result;
    }

    public WallpaperList queryAllByDateAndFavCategories(String date) {
        return queryByFavCategories(W_DATE + " = ? AND " + W_STATUS + " = ?", date, String.valueOf(Wallpaper.STATUS_ENABLE));
    }

    public WallpaperList queryDownloadedByDateAndFavCategories(String date) {
        return queryByFavCategories(W_DATE + " = ? AND " + W_STATUS + " = ? AND " + W_DOWNLOAD_FINISH + " = 1",
                date, String.valueOf(Wallpaper.STATUS_ENABLE));
    }

    public WallpaperList queryAllDownloadedByFavCategories() {
        return queryByFavCategories(W_STATUS + " = ? AND " + W_DOWNLOAD_FINISH + " = 1", String.valueOf(Wallpaper.STATUS_ENABLE));
    }

    public WallpaperList queryAllSinceTodayByFavCategories() {
        return queryByFavCategories(W_DATE + " >= ? AND " + W_STATUS + " = ?", DateUtils.currentSimpleDate(),
                String.valueOf(Wallpaper.STATUS_ENABLE));
    }

    /** Wallpapers from today on whose detail page is kept offline. */
    public WallpaperList queryAllDetailCacheUrlWallpapersSinceToday() {
        WallpaperList result = new WallpaperList();
        for (Wallpaper wallpaper : query(W_DATE + " >= ?", DateUtils.currentSimpleDate())) {
            if (wallpaper.getDetailLinkCachedUrl() != null && !wallpaper.getDetailLinkCachedUrl().isEmpty()) {
                result.add(wallpaper);
            }
        }
        return result;
    }

    /** The ids of today's network wallpapers. */
    public Set<Long> queryTodayWallpapers() {
        Set<Long> ids = new HashSet<Long>();
        for (Wallpaper wallpaper : query(W_DATE + " = ? AND " + W_TYPE + " = ?", DateUtils.currentSimpleDate(),
                String.valueOf(Wallpaper.TYPE_NET))) {
            ids.add(wallpaper.getWallpaperId());
        }
        return ids;
    }

    public boolean isExistTodayImage() {
        return !queryTodayWallpapers().isEmpty();
    }

    /** An img id for a wallpaper made here: below every stored one and below 0. */
    private int nextLocalImgId() {
        Cursor cursor = db().rawQuery("SELECT MIN(" + W_IMG_ID + ") FROM " + TABLE_WALLPAPER, null);
        try {
            int min = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
            return Math.min(min, 0) - 1;
        } finally {
            closeCursor(cursor);
        }
    }

    public int generateImgIdForFixedWallpaper() {
        return nextLocalImgId();
    }

    public int generateImgIdForTheme() {
        return nextLocalImgId();
    }

    private boolean update(Wallpaper wallpaper) {
        Wallpaper stored = queryPictureByWallpaperId(wallpaper.getWallpaperId());
        return stored != null && save(wallpaper);
    }

    public void updateDownLoadFinish(Wallpaper wallpaper) {
        Wallpaper stored = queryPictureByWallpaperId(wallpaper.getWallpaperId());
        if (stored != null) {
            stored.setDownloadFinish(wallpaper.getDownloadFinish());
            save(stored);
        }
    }

    public boolean updateFavorite(Wallpaper wallpaper, boolean favorite) {
        Wallpaper stored = queryPictureByWallpaperId(wallpaper.getWallpaperId());
        if (stored == null) {
            return false;
        }
        stored.setFavorite(favorite);
        wallpaper.setFavorite(favorite);
        return save(stored);
    }

    public void updateGeneralExpect(Wallpaper wallpaper, int generalExpect) {
        Wallpaper stored = queryPictureByWallpaperId(wallpaper.getWallpaperId());
        if (stored != null) {
            stored.setGeneralExpect(generalExpect);
            save(stored);
        }
        wallpaper.setGeneralExpect(generalExpect);
    }

    public boolean updateWallpaperExposureCount(WallpaperList wallpapers) {
        boolean all = true;
        for (Wallpaper wallpaper : wallpapers) {
            Wallpaper stored = queryPictureByWallpaperId(wallpaper.getWallpaperId());
            if (stored == null) {
                all = false;
                continue;
            }
            stored.setExposureCount(wallpaper.getExposureCount());
            stored.setCurrentViewCount(wallpaper.getCurrentViewCount());
            stored.setIsExposure(wallpaper.isExposure());
            all &= save(stored);
        }
        return all;
    }

    /** Locks this wallpaper and unlocks any other. */
    public boolean updateLocked(Wallpaper wallpaper) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            unLockWallpaper();
            wallpaper.setLocked(true);
            boolean saved = save(wallpaper);
            db.setTransactionSuccessful();
            return saved;
        } finally {
            db.endTransaction();
        }
    }

    /** Unlocks the locked wallpaper; false when none was locked. */
    public boolean unLockWallpaper() {
        Wallpaper locked = queryLockedWallpaper();
        if (locked == null) {
            return false;
        }
        locked.setLocked(false);
        return save(locked);
    }

    /** Marks the wallpaper deleted; its row stays so it is not fetched again. */
    public void deleteWallpaperById(long wallpaperId) {
        Wallpaper stored = queryPictureByWallpaperId(wallpaperId);
        if (stored != null) {
            stored.setStatus(Wallpaper.STATUS_DELETED);
            save(stored);
        }
    }

    public void deleteWallpaperActualById(long wallpaperId) {
        db().delete(TABLE_WALLPAPER, W_ID + " = ?", new String[] {String.valueOf(wallpaperId)});
    }

    /** Removes network wallpapers older than {@link #KEEP_DAYS} days unless favourite or locked. */
    public void deleteNotNeedWallpaper() {
        String oldest = DateUtils.simpleFormateDateToString(
                new java.util.Date(System.currentTimeMillis() - (KEEP_DAYS - 1) * DateUtils.DAY_MILLIS));
        db().delete(TABLE_WALLPAPER, W_DATE + " < ? AND " + W_TYPE + " = ? AND " + W_FAVORITE + " = 0 AND "
                + W_LOCKED + " = 0", new String[] {oldest, String.valueOf(Wallpaper.TYPE_NET)});
    }

    public void deleteWallpaperByPushInfo(DeleteWallpaperPushInfo info) {
        for (Long id : info.getWallpaperIds()) {
            deleteWallpaperById(id);
        }
    }

    /** Applies a pushed change: new expected exposure and status of the listed wallpapers. */
    public void updateWallpaper(UpdateWallpaperPushInfo info) {
        for (Wallpaper change : info.getWallpapers()) {
            Wallpaper stored = queryPictureByWallpaperId(change.getWallpaperId());
            if (stored != null) {
                stored.setExpect(change.getExpect());
                stored.setStatus(change.getStatus());
                stored.setSort(change.getSort());
                save(stored);
            }
        }
    }

    List<Wallpaper> all() {
        return new ArrayList<Wallpaper>(queryAllPictures());
    }
}
