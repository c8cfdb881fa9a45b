package com.pritevik.storylocker.network.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AdMaterial;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.ServerException;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.AdMaterialStore;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the story locker's files over HTTP into the app's files ({@link StoreManager} says
 * where). A file is written to a temp name and renamed once complete, and checked against its MD5
 * when one is given.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final int TIMEOUT = 20000;
    private static DownloadManager sInstance;
    private final Context mContext;

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    /**
     * GETs the URL into memory, reading at most {@code maxBytes} (no limit when 0 or less).
     * A failed or cut-short download leaves {@code result.success} false.
     */
    private byte[] fetch(String url, int maxBytes, DownloadResult result) throws IOException {
        if (NetWorkUtils.isInterruptDownload()) {
            throw new IOException("downloads interrupted");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            result.requestLength = url.length();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    if (maxBytes > 0 && out.size() > maxBytes) {
                        result.responseLength = out.size();
                        return null;
                    }
                }
            }
            result.responseLength = out.size();
            result.success = true;
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static boolean md5Matches(String md5, byte[] data) {
        return md5 == null || md5.isEmpty() || MD5Util.compareMD5Bytes(md5, data);
    }

    /** Saves the bytes at the path through a temp file. */
    private static boolean save(byte[] data, String path) {
        return FileUtils.writeBytesToTempFile(data, path + "_" + System.currentTimeMillis() + ".tmp", path);
    }

    /**
     * Downloads the URL to the path, at most {@code maxBytes} (any size when 0 or less), checking
     * the MD5 when {@code md5} is given. With {@code force} false, a file already at the path is
     * kept and counts as done.
     *
     * @throws ServerException with the result when the file is cut short or its MD5 differs
     */
    public DownloadResult downloadFile(String path, String url, String md5, int maxBytes, boolean force)
            throws IOException, ServerException {
        DownloadResult result = new DownloadResult();
        if (!force && FileUtils.exists(path)) {
            result.success = true;
            return result;
        }
        byte[] data = fetch(url, maxBytes, result);
        if (data == null) {
            throw new ServerException(ServerException.SERVER_BAD_LENGTH_ERROR, result);
        }
        if (!md5Matches(md5, data)) {
            result.success = false;
            throw new ServerException(ServerException.SERVER_BAD_MD5_ERROR, result);
        }
        result.success = save(data, path);
        return result;
    }

    /** Downloads the URL to the path unless a file is there; false on any failure. */
    public boolean downloadFile(String path, String url, String md5) {
        try {
            return downloadFile(path, url, md5, 0, false).success;
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "downloadFile " + url, e);
            return false;
        }
    }

    public boolean downloadFile(String path, String url) {
        return downloadFile(path, url, null);
    }

    /** Downloads the URL to the path even when a file is there. */
    public boolean downloadFileForce(String path, String url, String md5) {
        try {
            return downloadFile(path, url, md5, 0, true).success;
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "downloadFileForce " + url, e);
            return false;
        }
    }

    /** The image at the URL, or null; with {@code checkImage} only bytes that decode count. */
    public byte[] downloadBitmap(String url, boolean checkImage) {
        try {
            byte[] data = fetch(url, 0, new DownloadResult());
            if (data != null && checkImage && BitmapUtils.byteToBitmap(data) == null) {
                return null;
            }
            return data;
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "downloadBitmap " + url, e);
            return null;
        }
    }

    /**
     * Downloads a still wallpaper: its image (checked against its MD5) and a thumbnail made from
     * it, and marks it downloaded.
     */
    public boolean downloadWallpaper(Wallpaper wallpaper) {
        String url = wallpaper.getImgUrl();
        byte[] data = downloadBitmap(url, true);
        if (data == null || !md5Matches(wallpaper.getImageMd5(), data)) {
            DebugLogUtil.d(TAG, "downloadWallpaper failed " + url);
            return false;
        }
        String path = StoreManager.constructFilePathByUrl(url);
        if (!save(data, path)) {
            return false;
        }
        Bitmap thumbnail = BitmapUtils.createThumbnail(data);
        if (thumbnail != null) {
            StoreManager.saveWallpaperThumbinal(url, thumbnail);
        }
        wallpaper.setDownloadFinish(1);
        return true;
    }

    /** A dynamic wallpaper is a zip at its URL: saved, then its thumbnail taken from it. */
    private boolean downloadZip(Wallpaper wallpaper, String path) {
        if (!downloadFile(path, wallpaper.getImgUrl(), wallpaper.getImageMd5())) {
            return false;
        }
        StoreManager.saveZipThumbForPath(wallpaper.getImgUrl(), path);
        wallpaper.setDownloadFinish(1);
        return true;
    }

    public boolean downloadVideoWallpaper(Wallpaper wallpaper) {
        return downloadZip(wallpaper, StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl()));
    }

    public boolean downloadFyuse3dWallpaper(Wallpaper wallpaper) {
        return downloadZip(wallpaper, StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl()));
    }

    public boolean downloadZookingsoftWallpaper(Wallpaper wallpaper) {
        return downloadZip(wallpaper, StoreManager.constructZookingsoftFilePathByUrl(wallpaper.getImgUrl()));
    }

    /** The animated title of a wallpaper, kept beside its image. */
    public boolean downloadZookingDynamicTitleRes(Wallpaper wallpaper) {
        String url = wallpaper.getDynamicTitleResUrl();
        if (url == null || url.isEmpty()) {
            return false;
        }
        return downloadFile(StoreManager.constructFilePathByUrl(url), url, wallpaper.getDynamicTitleResMd5());
    }

    public boolean downloadDetailIcon(String url) {
        return downloadFile(StoreManager.constructDetailIconPath(url), url);
    }

    public boolean downloadCategory(String url) {
        return downloadFile(StoreManager.constructCategoryIconPath(url), url);
    }

    public boolean downloadAppIcon(String url) {
        return downloadAppIcon(url, null);
    }

    public boolean downloadAppIcon(String url, String md5) {
        return downloadFile(StoreManager.constructDownloadAppIconPath(url), url, md5);
    }

    /** The crystal ball's icon zip, unpacked into the app-icon folder under the zip URL's name. */
    public boolean downloadCrystalBallIconZip(CrystalBall crystalBall) {
        String url = crystalBall.getIconZipUrl();
        if (url == null || url.isEmpty()) {
            return false;
        }
        String zipPath = StoreManager.constructDownloadAppIconPath(url) + ".zip";
        if (!downloadFileForce(zipPath, url, null)) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(zipPath)) {
            return StoreManager.writeZipToLocal(url, StoreManager.constructDownloadAppIconPath(url), in);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "downloadCrystalBallIconZip " + url, e);
            return false;
        } finally {
            new File(zipPath).delete();
        }
    }

    /**
     * Downloads an ad's image to the ad material folder, at most {@code maxBytes} (mobile data left).
     *
     * @throws ServerException with the result when cut short or its MD5 differs
     */
    public DownloadResult downloadAdMaterial(AdMaterial material, boolean checkMd5, int maxBytes)
            throws IOException, ServerException {
        String path = AdMaterialStore.constructAdMaterialPath(material.getUrl());
        return downloadFile(path, material.getUrl(), checkMd5 ? material.getMd5() : null, maxBytes, true);
    }
}
