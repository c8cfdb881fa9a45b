package com.pritevik.storylocker.store;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Where the story locker keeps downloaded files, all inside the app's files folder
 * ({@link Global}): a wallpaper at {@code wallpaper/<name of its URL>}, its thumbnail beside it
 * with "_thumbnail", a dynamic wallpaper's zip with "_zip".
 */
public class StoreManager {
    private static final String TAG = "StoreManager";
    protected static final String THUMBNAIL = "_thumbnail";

    /** The URL with every character unsafe in a file name replaced by '_'. */
    public static String constructValidFileNameByUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String constructFileNameByUrl(String url) {
        return constructValidFileNameByUrl(url);
    }

    public static String constructMd5NameByUrl(String url) {
        return MD5Util.getMD5String(url == null ? "" : url);
    }

    public static String constructFilePathByUrl(String url) {
        return Global.getWallpaperCache() + constructFileNameByUrl(url);
    }

    public static String constructZipFileNameByUrl(String url) {
        return constructFileNameByUrl(url) + "_zip";
    }

    public static String constructZipFilePathByUrl(String url) {
        return Global.getWallpaperCache() + constructZipFileNameByUrl(url);
    }

    public static String constructZookingsoftFileNameByUrl(String url) {
        return constructFileNameByUrl(url) + "_zooking";
    }

    public static String constructZookingsoftFilePathByUrl(String url) {
        return Global.getWallpaperCache() + constructZookingsoftFileNameByUrl(url);
    }

    protected static String constructTempFileNameWithTimeStamp(String path) {
        return path + "_" + System.currentTimeMillis() + ".tmp";
    }

    private static String detailFolder() {
        return Global.getWallpaperCache() + "detail" + File.separator;
    }

    private static String categoryFolder() {
        return Global.getWallpaperCache() + "category" + File.separator;
    }

    public static String constructDetailIconPath(String url) {
        return detailFolder() + constructFileNameByUrl(url);
    }

    public static String constructCategoryIconPath(String url) {
        return categoryFolder() + constructFileNameByUrl(url);
    }

    public static String getDetailLinkCacheHtmlPath(String url, Context context) {
        return detailFolder() + constructMd5NameByUrl(url) + ".html";
    }

    public static boolean existDetailLinkCache(String url, Context context) {
        return FileUtils.exists(getDetailLinkCacheHtmlPath(url, context));
    }

    public static boolean existDetailIcon(String url) {
        return FileUtils.exists(constructDetailIconPath(url));
    }

    public static boolean existCategory(String url) {
        return FileUtils.exists(constructCategoryIconPath(url));
    }

    public static String constructDownloadAppIconPath(String url) {
        return Global.getDownloadAppIconCache() + File.separator + constructValidFileNameByUrl(url);
    }

    public static boolean existDownloadAppIcon(String url) {
        return FileUtils.exists(constructDownloadAppIconPath(url));
    }

    public static Bitmap getDownloadAppIcon(String url) {
        return BitmapUtils.decodeFileOriginal(constructDownloadAppIconPath(url));
    }

    public static boolean existDownloadApp(String url) {
        return FileUtils.exists(AppDownloadConstant.getDownloadAppCache() + File.separator
                + constructValidFileNameByUrl(url));
    }

    /** Whether the wallpaper's image (or its dynamic package) is stored. */
    public static boolean existWallpaper(Context context, Wallpaper wallpaper) {
        String url = wallpaper.getImgUrl();
        return FileUtils.exists(constructFilePathByUrl(url)) || FileUtils.exists(constructZipFilePathByUrl(url))
                || FileUtils.exists(constructZookingsoftFilePathByUrl(url));
    }

    protected static boolean saveBitmap(String path, byte[] data) {
        return FileUtils.writeBytesToTempFile(data, constructTempFileNameWithTimeStamp(path), path);
    }

    protected static boolean saveBitmapThumbinal(String path, Bitmap thumbnail) {
        String thumbnailPath = path + THUMBNAIL;
        return saveBitmap(thumbnailPath, BitmapUtils.toByteArray(thumbnail, 90));
    }

    public static boolean saveWallpaper(String url, Bitmap bitmap) {
        return saveBitmap(constructFilePathByUrl(url), BitmapUtils.toByteArray(bitmap, 100));
    }

    public static boolean saveWallpaperThumbinal(String url, Bitmap thumbnail) {
        if (BitmapUtils.isEmptyOrRecycled(thumbnail)) {
            thumbnail = BitmapUtils.createThumbnail(FileUtils.readByteArray(constructFilePathByUrl(url)));
        }
        return thumbnail != null && saveBitmapThumbinal(constructFilePathByUrl(url), thumbnail);
    }

    /** A 3D wallpaper: its preview image under the URL, its model folder as given. */
    public static boolean save3dWallpaper(String url, Bitmap preview, String modelPath) {
        return saveWallpaper(url, preview) && saveWallpaperThumbinal(url, preview) && FileUtils.exists(modelPath);
    }

    /** Unpacks a zip into the folder {@code destPath}; {@code name} names it in the log. */
    public static boolean writeZipToLocal(String name, String destPath, InputStream inputStream) {
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            File dest = new File(destPath);
            dest.mkdirs();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileUtils.writeByteArray(readEntry(zip), file.getAbsolutePath());
                }
            }
            return true;
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "writeZipToLocal " + name, e);
            return false;
        }
    }

    private static byte[] readEntry(ZipInputStream zip) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = zip.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The first image (.jpg, .jpeg, .png, .webp) inside a zip file, or null. */
    private static byte[] firstImageOfZip(String zipPath) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName().toLowerCase();
                if (!entry.isDirectory() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".png") || name.endsWith(".webp"))) {
                    return readEntry(zip);
                }
            }
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "firstImageOfZip " + zipPath, e);
        }
        return null;
    }

    /** Saves the thumbnail of a dynamic wallpaper from the first image in its zip at {@code zipPath}. */
    public static boolean saveZipThumbForPath(String url, String zipPath) {
        Bitmap thumbnail = BitmapUtils.createThumbnail(firstImageOfZip(zipPath));
        return thumbnail != null && saveBitmapThumbinal(constructFilePathByUrl(url), thumbnail);
    }

    public static boolean saveZipThumb(String url) {
        return saveZipThumbForPath(url, constructZipFilePathByUrl(url));
    }

    public static boolean saveZookingsoftThumb(String url) {
        return saveZipThumbForPath(url, constructZookingsoftFilePathByUrl(url));
    }

    public static Bitmap getBitmapFromPath(Context context, String path, ReuseImage reuseImage) {
        if (!FileUtils.exists(path)) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapUtils.decodeFileDescriptor(in, reuseImage);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "getBitmapFromPath " + path, e);
            return null;
        }
    }

    public static Bitmap getBitmapThumbinalFromPath(Context context, String path, ReuseImage reuseImage) {
        return getBitmapFromPath(context, path + THUMBNAIL, reuseImage);
    }

    public static Bitmap getWallpaper(Context context, String url, ReuseImage reuseImage) {
        return getBitmapFromPath(context, constructFilePathByUrl(url), reuseImage);
    }

    public static Bitmap getWallpaperThumbinal(Context context, String url, ReuseImage reuseImage) {
        return getBitmapThumbinalFromPath(context, constructFilePathByUrl(url), reuseImage);
    }

    public static Bitmap getWallpaperThumbinal(Context context, Wallpaper wallpaper, ReuseImage reuseImage) {
        return getWallpaperThumbinal(context, wallpaper.getImgUrl(), reuseImage);
    }

    /** Deletes every file of {@code dir} whose path is not in {@code keep}. */
    public static void deleteExcludeNameList(String dir, List<String> keep) {
        Set<String> kept = new HashSet<String>(keep);
        for (File file : FileUtils.listFiles(dir)) {
            if (!kept.contains(file.getAbsolutePath()) && !kept.contains(file.getName())) {
                FileUtils.delete(file.getAbsolutePath());
            }
        }
    }

    /** Deletes the stored images of wallpapers no longer in {@code keep}. */
    public boolean deleteOldWallpapers(WallpaperList keep) {
        Set<String> names = new HashSet<String>();
        for (Wallpaper wallpaper : keep) {
            String name = constructFileNameByUrl(wallpaper.getImgUrl());
            names.add(name);
            names.add(name + THUMBNAIL);
            names.add(constructZipFileNameByUrl(wallpaper.getImgUrl()));
            names.add(constructZookingsoftFileNameByUrl(wallpaper.getImgUrl()));
        }
        boolean deleted = false;
        for (File file : FileUtils.listFiles(Global.getWallpaperCache())) {
            if (file.isFile() && !names.contains(file.getName())) {
                deleted |= file.delete();
            }
        }
        return deleted;
    }

    /** Deletes the detail icons and pages of wallpapers no longer in {@code keep}. */
    public boolean deleteOldDetails(WallpaperList keep) {
        Set<String> names = new HashSet<String>();
        for (Wallpaper wallpaper : keep) {
            if (wallpaper.getDetailIcon() != null) {
                names.add(constructFileNameByUrl(wallpaper.getDetailIcon()));
            }
            if (wallpaper.getDetailLinkCachedUrl() != null) {
                names.add(constructMd5NameByUrl(wallpaper.getDetailLinkCachedUrl()) + ".html");
            }
        }
        boolean deleted = false;
        for (File file : FileUtils.listFiles(detailFolder())) {
            if (!names.contains(file.getName())) {
                deleted |= file.delete();
            }
        }
        return deleted;
    }

    /** Deletes the icons of categories no longer in {@code keep}. */
    public static void deleteOldCategorys(CategoryList keep) {
        Set<String> names = new HashSet<String>();
        for (Category category : keep) {
            names.add(constructFileNameByUrl(category.getTypeIconUrl()));
        }
        for (File file : FileUtils.listFiles(categoryFolder())) {
            if (!names.contains(file.getName())) {
                file.delete();
            }
        }
    }

    public static void deleteMusic() {
        FileUtils.delete(Global.getWallpaperCache() + "music");
    }

    /**
     * Deletes the downloaded notification-ad icons, and the crystal-ball icons that no stored ball
     * uses: a stored ball's icon is marked downloaded and not fetched again.
     */
    public static void deleteNotiAdIconAndCrystalIcon(Context context) {
        List<String> keep = new ArrayList<String>();
        for (CrystalBallPublish publish : CrystalBallDBManager.getInstance(context).queryAllCrystalBall()) {
            CrystalBall ball = publish.getmCrystalBall();
            if (ball != null) {
                keep.add(constructValidFileNameByUrl(ball.getIconUrl()));
                keep.add(constructValidFileNameByUrl(ball.getIconZipUrl()));
            }
        }
        deleteExcludeNameList(Global.getDownloadAppIconCache(), keep);
    }
}
