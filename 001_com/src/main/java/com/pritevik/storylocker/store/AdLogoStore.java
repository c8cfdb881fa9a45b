/*
 * Maps ad logo URLs to cached image files under the AdLogo folder of the SD card path and loads
 * them as Bitmaps. The notice and interstitial logo URLs are read from ServerSettingsPreference.
 * Each URL is turned into a file name by constructMd5NameByUrl, so the same URL resolves to the
 * same file every time. deleteInvalidAdLogoFiles prunes the folder to the files of the currently
 * configured logos.
 */
package com.pritevik.storylocker.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdLogoStore extends StoreManager {

    private static final String TAG = "AdLogoStore";

    private static final String ADLOGO_PATH = "amigo/ScreenLock/AdLogo";

    /**
     * Only builds the absolute path. It does not check that the file exists or create the folder.
     */
    public static String constructAdLogoPath(String nameOfUrl){
        String name = constructMd5NameByUrl(nameOfUrl);
        return DataCacheBase.getSDCardPath() + ADLOGO_PATH + File.separator + name;
    }

    public static void deleteInvalidAdLogoFiles(Context context){
        // Only the file name, not the full path, goes into the exclude list. If neither logo URL
        // is set, the list passed to deleteExcludeNameList is empty.
        List<String> excludeList = new ArrayList<String>();
        String url = ServerSettingsPreference.getNoticeLogoUrl(context);
        if (!TextUtils.isEmpty(url)) {
            File file = new File(AdLogoStore.constructAdLogoPath(url));
            excludeList.add(file.getName());
        }
        url = ServerSettingsPreference.getInterstitialadLogoUrl(context);
        if (!TextUtils.isEmpty(url)) {
            File file = new File(AdLogoStore.constructAdLogoPath(url));
            excludeList.add(file.getName());
        }
        deleteExcludeNameList(DataCacheBase.getSDCardPath() + ADLOGO_PATH,
                              excludeList);
    }

    /**
     * Returns null without touching disk when no notice logo URL is configured.
     */
    public static Bitmap getNoticeLogoBitmap(Context context){
        String url = ServerSettingsPreference.getNoticeLogoUrl(context);
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            return getAdLogoBitmap(context, url);
        }
    }

    public static Bitmap getInterstitialLogoBitmap(Context context){
        String url = ServerSettingsPreference.getInterstitialadLogoUrl(context);
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            return getAdLogoBitmap(context, url);
        }
    }

    /**
     * A null or empty URL returns null at once. Otherwise the whole file is read into memory and
     * handed to byteToBitmap.
     */
    public static Bitmap getAdLogoBitmap(Context context, String url){
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        String adLogoFileName = constructAdLogoPath(url);
        byte[] data = FileUtils.readByteArray(adLogoFileName);
        return BitmapUtils.byteToBitmap(data);
    }
}
