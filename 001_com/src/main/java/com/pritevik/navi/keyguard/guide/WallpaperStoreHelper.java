/*
 * Resolves where wallpaper images and thumbnails live, either in the /system/etc/ScreenLock folder
 * or in cache folders on external storage, and copies thumbnails of system wallpapers into the
 * store. copyDefaultThumbnails walks a list and hands each wallpaper to copyThumbnail, which
 * chooses a decoded bitmap thumbnail or a zip thumbnail by image type. It also manages the
 * "unactive" image, whose file name is the MD5 of the URL saved in ReactivePreferences, and a
 * single saved wallpaper file named by the MD5 of its encoded bytes.
 */
package com.pritevik.navi.keyguard.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.navi.keyguard.reactive.ReactivePreferences;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class WallpaperStoreHelper extends StoreManager {

    public WallpaperStoreHelper() {
    }

    /**
     * Set lazily by getInstance; the public constructor still lets callers create other instances.
     */
    private static WallpaperStoreHelper instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static WallpaperStoreHelper getInstance() {
        if (instance == null)
            instance = new WallpaperStoreHelper();
        return instance;
    }

    /**
     * Reads the whole image from the system folder, scales it with BitmapUtils.createThumbnail and
     * stores the result keyed by the image URL.
     */
    private void saveThumbnailFromSystem(Wallpaper wallpaper) {
        String path = "/system/etc/ScreenLock" +
                File.separator + wallpaper.getImgUrl();
        File file = new File(path);
        byte[] original = FileUtils.readByteArray(file.getAbsolutePath());
        Bitmap thumbnail = BitmapUtils.createThumbnail(original);
        StoreManager.saveWallpaperThumbinal(wallpaper.getImgUrl(), thumbnail);
    }

    /**
     * Zip-type wallpapers hand the system file path to StoreManager.saveZipThumbForPath instead of
     * decoding bytes here.
     */
    private void saveZipThumbFromSystem(Wallpaper wallpaper) {
        String path = "/system/etc/ScreenLock" +
                File.separator + wallpaper.getImgUrl();
        StoreManager.saveZipThumbForPath(wallpaper.getImgUrl(), path);
    }

    public static String getSystemWallpaperPath(Wallpaper wallpaper) {
        return "/system/etc/ScreenLock" +
                File.separator + wallpaper.getImgUrl();
    }

    /**
     * Type 1 resolves into the system folder; every other type goes through
     * constructZookingsoftFilePathByUrl.
     */
    public static String getWallpaperPath(Wallpaper wallpaper) {
        if (wallpaper.getType() == 1) {
            return getSystemWallpaperPath(wallpaper);
        } else {
            return StoreManager.constructZookingsoftFilePathByUrl(wallpaper.getImgUrl());
        }
    }

    /**
     * Types 0 and 3 map into the wallpaper cache and type 1 into the system folder; any other type
     * returns null, so callers must check for null. This switches on getType, while copyThumbnail
     * switches on getImageType.
     */
    public String getCachePathForWallpaper(Wallpaper wallpaper) {
        int type = wallpaper.getType();
        String filename = StoreManager.constructFileNameByUrl(wallpaper.getImgUrl());
        if (type == 0
                || type == 3) {
            return Global.getWallpaperCache() + filename;
        } else if (type == 1) {
            return "/system/etc/ScreenLock" +
                    File.separator + filename;
        }
        return null;
    }

    /**
     * Reads from the system folder whatever the wallpaper type; reuseImage is passed through to
     * the decoder, and a missing file is logged and gives null.
     */
    public static Bitmap decodeImage(Context context, String url,
                                     ReuseImage reuseImage) {
        String filename = StoreManager.constructFileNameByUrl(url);
        String path = "/system/etc/ScreenLock" +
                File.separator + filename;
        Bitmap bitmap = null;

        try {
            FileInputStream inputStream = new FileInputStream(new File(path));
            bitmap = BitmapUtils.decodeFileDescriptor(inputStream, reuseImage);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Removes the whole unactive folder, not only the image for the current URL.
     */
    public static void deleteUnactive(Context context) {
        String path = DataCacheBase.getSDCardPath() + "android/ScreenLock/unactive";
        FileUtils.delete(path);
    }

    /**
     * Looks up the file for the URL currently saved in ReactivePreferences; if that file does not
     * exist the exception is logged and null is returned.
     */
    public static Bitmap loadUnactiveBitmap(Context context) {
        Bitmap bitmap = null;
        try {
            String path = getUnactivePath(context);
            FileInputStream inputStream = new FileInputStream(new File(path));
            bitmap = BitmapUtils.decodeFileDescriptor(inputStream, null);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * A null list is ignored; otherwise entries are handed to copyThumbnail in list order.
     */
    public void copyDefaultThumbnails(WallpaperList wallpaperList) {
        if (wallpaperList == null) {
            return;
        }

        for (int i = 0; i < wallpaperList.size(); i++) {
            Wallpaper wallpaper = wallpaperList.get(i);
            copyThumbnail(wallpaper);
        }

        Log.d("StoreHelper", "copy default wallpaper thumbnail is done");
    }

    /**
     * Nothing is copied when the system folder is absent. Image type 0 gets a decoded thumbnail,
     * type 3 a zip thumbnail, and other types are skipped.
     */
    public void copyThumbnail(Wallpaper wallpaper) {
        if (!FileUtils.exists("/system/etc/ScreenLock")) {
            return;
        }

        int type = wallpaper.getImageType();

        switch (type) {
            case 0:
                saveThumbnailFromSystem(wallpaper);
                break;
            case 3:
                saveZipThumbFromSystem(wallpaper);
                break;
            default:
                break;
        }
    }

    /**
     * 获取未激活图片路径
     *
     * @return 未激活图片路径
     */
    public static String getUnactivePath(Context context) {
        // The path is storage path + "android/ScreenLock/unactive" + separator + MD5 of the saved
        // URL.
        String url = ReactivePreferences.getImageUrl(context);
        StringBuffer path = new StringBuffer();
        path.append(DataCacheBase.getSDCardPath());
        path.append("android/ScreenLock/unactive");
        path.append(File.separator);
        String filename = MD5Util.getMD5String(url);
        path.append(filename);
        return path.toString();
    }

    public static void saveWallpaperImage(Bitmap bitmap) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(DataCacheBase.getSDCardPath());
        buffer.append("android/ScreenLock/.wallpaper");
        String dst = buffer.toString();
        // The folder is cleared before the bitmap is checked, so even a null or recycled bitmap
        // leaves no saved wallpaper behind.
        if (FileUtils.exists(dst) && FileUtils.listFiles(dst).length != 0) {
            FileUtils.delete(dst);
        }
        if (BitmapUtils.isEmptyOrRecycled(bitmap)) {
            return;
        }
        // Encodes at quality 100; the MD5 of these bytes becomes the file name, so identical
        // images produce the same name.
        byte[] bts = BitmapUtils.toByteArray(bitmap, 100);

        String md5String = MD5Util.getMD5String(bts);
        if (TextUtils.isEmpty(md5String)) {
            DebugLogUtil.d("StoreHelper", "wallpaper byte md5 is null.");
            return;
        }
        // buffer still holds the folder path, so this adds the file name to it; the log below
        // prints only the folder.
        buffer.append(File.separator).append(md5String);
        FileUtils.writeByteArray(bts, buffer.toString());
        DebugLogUtil.d("StoreHelper", "saveImageWallpaper ok to : " + dst);
    }

}
