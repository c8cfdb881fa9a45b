/*
 * Copies a zip file from the given path into local storage under a timestamp name, then hands that
 * name to the keyguard with type 3.
 */
package com.pritevik.navi.keyguard.tripartite;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.store.StoreManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ZookingsoftWallpaperApplier extends WallpaperApplier {
    private static final String TAG = "c";

    @Override // com.pritevik.navi.keyguard.tripartite.WallpaperApplier
    public void applyWallpaper(String wallpaperPath, int isLocked, Context context) {
        DebugLogUtil.d(TAG, "applyWallapper.....zookingSoft");
        // The current time in milliseconds names the stored wallpaper, and StoreManager derives
        // its destination path from it.
        String wallpaperName = String.valueOf(System.currentTimeMillis());
        if (writeZipFile(wallpaperName, StoreManager.constructZookingsoftFilePathByUrl(wallpaperName), wallpaperPath)) {
            DebugLogUtil.d(TAG, "applyWallapper.....zookingSoftSuccess");
            applyToKeyguard(wallpaperName, isLocked, 3);
        }
    }

    /**
     * Opens the source file and lets StoreManager.writeZipToLocal copy it. A missing source is
     * logged and returns false, and the stream is closed in finally, where close errors are only
     * printed.
     */
    private boolean writeZipFile(String name, String destPath, String srcPath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(srcPath);
            return StoreManager.writeZipToLocal(name, destPath, inputStream);
        } catch (FileNotFoundException e) {
            DebugLogUtil.e(TAG, "saveWallpaperZip...e=" + e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
