/*
 * Stores Video descriptions in the video table of a content provider, one row per file path, and
 * prunes rows whose path no longer belongs to a given wallpaper list. insertVideo updates the row
 * when isExistVideo finds the path and inserts it otherwise. getVideoContentValue and
 * cursorToVideo convert between Video objects and rows using the same columns. deleteExceptVideos
 * reads every row through queryAllVideos, keeps those whose path equals a zip path built from a
 * wallpaper's image URL, and deletes the rest by path. Provider errors are logged and turned into
 * false, null or empty results instead of being thrown.
 */
package com.pritevik.storylocker.db.dynamic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.dynamic.DynamicDataConstant.VideoColumns;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.store.StoreManager;

import java.util.ArrayList;

public class VideoDBManager extends BaseDBManager {
    private static final String TAG = "VideoDBManager";

    private static final Uri TABLE_URI = Uri.parse("content://com.pritevik.keyguard.storylocker.dbprovider/storylocker/video");

    /**
     * Created lazily under the class lock; only the first caller's context reaches the
     * constructor.
     */
    private static VideoDBManager sInstance;

    public static synchronized VideoDBManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new VideoDBManager(context);
        }
        return sInstance;
    }

    private VideoDBManager(Context context) {
        super(context);
    }

    /**
     * Synchronized on the instance, as is insertVideo, so a prune and an insert never interleave;
     * the query methods are not synchronized. Example: with wallpaper A of type 5, wallpaper B of
     * type 1, and stored rows at the zip paths of both, only A's row survives, because B is never
     * compared. Candidates are collected first and deleted afterwards, with one provider delete
     * per path.
     */
    public synchronized void deleteExceptVideos(WallpaperList wallpaperList) {
        ArrayList<Video> videos = queryAllVideos();
        ArrayList<Video> deleteList = new ArrayList<>();
        for (Video video : videos) {
            if (!contain(wallpaperList, video)) {
                deleteList.add(video);
            }
        }
        for (Video video : deleteList) {
            deleteVideos(video.getPath());
        }
    }

    private void deleteVideos(String path) {
        //根据端路径信息删除相应内容
        ContentResolver contentResolver = mContext.getContentResolver();
        // Matches the path exactly; because path is the primary key, each call removes at most one
        // row. A failed delete is logged, and the prune moves on to the next path.
        String condition = new StringBuffer().append(VideoColumns.PATH).append(" = ? ").toString();
        String[] args = {path};
        try {
            contentResolver.delete(TABLE_URI, condition, args);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogUtil.e(TAG, "--deleteVideos--exception!", e);
        }
    }

    /**
     * The scan rebuilds each wallpaper's zip path on every call, so checking n videos against m
     * wallpapers costs n times m path constructions.
     */
    private boolean contain(WallpaperList wallpaperList, Video video) {
        for (Wallpaper wallpaper : wallpaperList) {
            // only wallpapers of image type 5 are matched against the video's zip path
            if (wallpaper.getImageType() == 5) {
                String filePath = StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl());
                if (filePath.equals(video.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true after any update that does not throw, even one that changes no row. After an
     * insert it returns true only when the provider returns a row URI. A null video or any
     * exception gives false. The existence check and the write are two separate provider calls,
     * and only the synchronized methods of this instance are kept out between them.
     */
    public synchronized boolean insertVideo(Video video) {
        if (null == video) {
            return false;
        }
        ContentValues values = getVideoContentValue(video);
        ContentResolver contentResolver = mContext.getContentResolver();
        String path = video.getPath();
        try {
            if (isExistVideo(path)) {
                String conditon = new StringBuffer().append(VideoColumns.PATH).append(" = ?").toString();
                String[] args = {path};
                // Columns absent from values are left as they are, so a video without a detail
                // video keeps the detail columns of the earlier row.
                contentResolver.update(TABLE_URI, values, conditon, args);
                return true;
            } else {
                Uri resultUri = contentResolver.insert(TABLE_URI, values);
                if (resultUri != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogUtil.e(TAG, "--insertVideo--exception!", e);
            return false;
        }
        return false;
    }

    /**
     * A null cursor throws inside the try, so the method reports false, the same result as for a
     * path that has no row.
     */
    public boolean isExistVideo(String path) {
        String condition = new StringBuffer().append(VideoColumns.PATH).append(" = ?").toString();
        String[] args = {path};
        boolean result = false;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(TABLE_URI, null, condition, args, null);
            if (cursor.getCount() > 0) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLogUtil.e(TAG, "--queryVideo--exception!", e);
        }
        closeCursor(cursor);
        return result;
    }

    /**
     * Never returns null: a failed or null query gives an empty list.
     */
    public ArrayList<Video> queryAllVideos() {
        ArrayList<Video> videos = new ArrayList<>();
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(TABLE_URI, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                videos.add(cursorToVideo(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogUtil.e(TAG, "--queryAllVideos--exception!", e);
        } finally {
            closeCursor(cursor);
        }
        return videos;
    }

    /**
     * Returns null when the path has no row or the query fails; only the first matching row is
     * converted.
     */
    public Video queryVideo(String path) {
        String conditon = new StringBuffer().append(VideoColumns.PATH).append(" = ?").toString();
        String[] args = {path};
        ContentResolver contentResolver = mContext.getContentResolver();
        Video video = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(TABLE_URI, null, conditon, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                video = cursorToVideo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogUtil.e(TAG, "--queryVideo--exception!", e);
        } finally {
            closeCursor(cursor);
        }
        return video;
    }

    private static ContentValues getVideoContentValue(Video video) {
        if (null == video) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(DynamicDataConstant.VideoColumns.PATH, video.getPath());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_NAME, video.getName());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_SRC, video.getSrc());
        // Booleans are stored as the strings "true" or "false". cursorToVideo reads them back with
        // an exact "true" comparison, so any other text, including null, becomes false.
        values.put(DynamicDataConstant.VideoColumns.VIDEO_PLAY, String.valueOf(video.isPlay()));
        values.put(DynamicDataConstant.VideoColumns.VIDEO_LOOPING, video.getLooping());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_SILENT, String.valueOf(video.isSilent()));
        values.put(DynamicDataConstant.VideoColumns.VIDEO_LEFT, video.getLeft());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_TOP, video.getTop());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_WIDTH, video.getWidth());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_HEIGHT, video.getHeight());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_CLICK_TYPE, video.getClickType());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_CLICK_CONTENT, video.getClickContent());
        values.put(DynamicDataConstant.VideoColumns.VIDEO_RADIUS, video.getRadius());
        // Detail columns are written only when a detail video exists. On insert they are then left
        // unset, which cursorToVideo reads as no detail video.
        Video.DetailVideo detailVideo = video.getDetailVideo();
        if (detailVideo != null) {
            values.put(DynamicDataConstant.VideoColumns.DETAIL_VIDEO_NAME, detailVideo.getName());
            values.put(DynamicDataConstant.VideoColumns.DETAIL_VIDEO_SRC, detailVideo.getSrc());
            values.put(DynamicDataConstant.VideoColumns.DETAIL_VIDEO_ORIENTATION, detailVideo.getOrientation());
        }
        return values;
    }

    private Video cursorToVideo(Cursor cursor) {
        Video video = new Video();
        video.setPath(cursor.getString(cursor.getColumnIndex(VideoColumns.PATH)));
        video.setName(cursor.getString(cursor.getColumnIndex(VideoColumns.VIDEO_NAME)));
        video.setSrc(cursor.getString(cursor.getColumnIndex(VideoColumns.VIDEO_SRC)));
        video.setPlay("true".equals(cursor.getString(cursor.getColumnIndex(VideoColumns.VIDEO_PLAY))));
        video.setLooping(cursor.getInt(cursor.getColumnIndex(VideoColumns.VIDEO_LOOPING)));
        video.setSilent("true".equals(cursor.getString(cursor.getColumnIndex(VideoColumns.VIDEO_SILENT))));
        video.setLeft(cursor.getInt(cursor.getColumnIndex(VideoColumns.VIDEO_LEFT)));
        video.setTop(cursor.getInt(cursor.getColumnIndex(VideoColumns.VIDEO_TOP)));
        video.setWidth(cursor.getInt(cursor.getColumnIndex(VideoColumns.VIDEO_WIDTH)));
        video.setHeight(cursor.getInt(cursor.getColumnIndex(VideoColumns.VIDEO_HEIGHT)));
        video.setClickType(cursor.getString(cursor.getColumnIndex(VideoColumns.VIDEO_CLICK_TYPE)));
        video.setClickContent(cursor.getString(cursor.getColumnIndex(VideoColumns.VIDEO_CLICK_CONTENT)));
        video.setRadius(cursor.getInt(cursor.getColumnIndex(VideoColumns.VIDEO_RADIUS)));
        // A null or empty detail name is taken to mean there is no detail video, so the src and
        // orientation columns are not read and setDetailVideo is not called.
        String name = cursor.getString(cursor.getColumnIndex(VideoColumns.DETAIL_VIDEO_NAME));
        if (TextUtils.isEmpty(name)) {
            return video;
        }
        Video.DetailVideo detailVideo = new Video.DetailVideo();
        detailVideo.setName(name);
        detailVideo.setSrc(cursor.getString(cursor.getColumnIndex(VideoColumns.DETAIL_VIDEO_SRC)));
        detailVideo.setOrientation(cursor.getString(cursor.getColumnIndex(VideoColumns.DETAIL_VIDEO_ORIENTATION)));
        video.setDetailVideo(detailVideo);
        return video;
    }
}
