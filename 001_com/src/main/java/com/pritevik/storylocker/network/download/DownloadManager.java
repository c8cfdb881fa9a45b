package com.pritevik.storylocker.network.download;

import com.pritevik.storylocker.entity.AdMaterial;
import com.pritevik.storylocker.entity.Wallpaper;

import android.content.Context;
import com.pritevik.storylocker.entity.CrystalBall;

public class DownloadManager {
    private static DownloadManager sInstance;

    public Object downloadCrystalBallIconZip(CrystalBall crystalBall) {
        return null;
    }

    public byte[] downloadBitmap(String string, boolean flag) {
        return null;
    }

    public boolean downloadAppIcon(String string) {
        return false;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public Object downloadFile(String string, String string2, Object arg, int value, boolean flag) {
        return null;
    }

    public DownloadResult downloadAdMaterial(AdMaterial adMaterial, boolean flag, int value) {
        return null;
    }

    public Object downloadZookingDynamicTitleRes(Wallpaper wallpaper) {
        return null;
    }

    public boolean downloadFileForce(String string, String string2, String string3) {
        return false;
    }

    public void downloadZookingsoftWallpaper(Wallpaper wallpaper) {
    }

    public void downloadFyuse3dWallpaper(Wallpaper wallpaper) {
    }

    public boolean downloadFile(String string, String string2, String string3) {
        return false;
    }

    public void downloadVideoWallpaper(Wallpaper wallpaper) {
    }

    public boolean downloadWallpaper(Wallpaper wallpaper) {
        return false;
    }

    public Object downloadFile(String string, String string2) {
        return null;
    }

    public void downloadDetailIcon(String string) {
    }

    public boolean downloadCategory(String string) {
        return false;
    }
}
