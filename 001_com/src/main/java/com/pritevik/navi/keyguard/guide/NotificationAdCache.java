/*
 * Maps notification ad image URLs to files under the notification_Ad folder on external storage,
 * reads a cached image back as a bitmap, and prunes that folder. deleteStaleCache builds its
 * keep-list with the same getCachePath that isCached and loadBitmap use, so a cached file is kept
 * only if it matches a path those lookups would produce for a current ad.
 */
package com.pritevik.navi.keyguard.guide;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotificationAdCache extends StoreManager {

    public static String getCachePath(final String url){
        // The file name is derived from the URL by StoreManager.constructMd5NameByUrl, so the path
        // depends only on the URL.
        final String youwillLockFileName = StoreManager.constructMd5NameByUrl(url);
        return DataCacheBase.getSDCardPath()+ "android/ScreenLock/notification_Ad" + File.separator + youwillLockFileName;
    }

    public static boolean isCached(final String url){
        final String path = getCachePath(url);
        return FileUtils.exists(path);
    }

    private static List<String> toCachePaths(final List<NotificationAdInfo> infos){
        final List<String> paths = new ArrayList<>();
        for(final NotificationAdInfo i : infos){
            paths.add(getCachePath(i.getNoticeImageUrl()));
        }
        return paths;
    }

    public static Bitmap loadBitmap(final Context context, final String url){
        final String path = getCachePath(url);
        return BitmapUtils.byteToBitmap(FileUtils.readByteArray(path));
    }

    /**
     * A null list returns without deleting anything, while an empty list yields an empty keep-list
     * that is still handed to deleteExcludeNameList.
     */
    public static void deleteStaleCache(final List<NotificationAdInfo> infos){
        if(infos == null){
            return;
        }
        final List<String> paths = toCachePaths(infos);
        final String dir = DataCacheBase.getSDCardPath() + File.separator + "android/ScreenLock/notification_Ad";
        StoreManager.deleteExcludeNameList(dir, paths);
    }
}
