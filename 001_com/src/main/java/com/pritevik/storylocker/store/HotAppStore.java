/*
 * Caches hot app icons and one hot app background image as encrypted files, each named from its
 * URL, in separate icon and background folders. Saves go through
 * FileUtils.writeBytesToTempFileWithEncrypt, given a timestamped temporary name and the final
 * name. Reads go through readByteArrayEncrypt before decoding, so writes and reads must stay
 * paired on the encrypted helpers. deleteInvalidHotAppImgsFile prunes each folder to the images
 * still referenced by the current HotAppList.
 */
package com.pritevik.storylocker.store;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.entity.HotApp;
import com.pritevik.storylocker.entity.HotAppList;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotAppStore extends StoreManager {

    private static final String HOTAPP_ICON_PATH = "amigo/ScreenLock/HotApp/icon" ;

    private static final String HOTAPP_BG_PATH = "amigo/ScreenLock/HotApp/backgroud";

    public static String constructHotAppIconFilePath(String nameOfUrl){
        String name = constructMd5NameByUrl(nameOfUrl);
        return DataCacheBase.getSDCardPath() + HOTAPP_ICON_PATH + File.separator + name;
    }

    public static String constructHotAppWallpaperBgFilePath(String nameOfUrl){
        String name = constructMd5NameByUrl(nameOfUrl);
        return DataCacheBase.getSDCardPath() + HOTAPP_BG_PATH + File.separator + name;
    }

    /**
     * Makes no existence check first; it returns whatever byteToBitmap yields for the bytes read.
     * existHotAppIcon can be called beforehand to tell a missing file from a failed decode.
     */
    public static Bitmap getHotAppIcon(String nameOfUrl){
        byte[] data = FileUtils.readByteArrayEncrypt( constructHotAppIconFilePath(nameOfUrl) );
        return BitmapUtils.byteToBitmap(data);
    }

    /**
     * Same as getHotAppIcon but reads from the background folder.
     */
    public static Bitmap getHotAppWallpaperBg(String nameOfUrl){
        byte[] data = FileUtils.readByteArrayEncrypt( constructHotAppWallpaperBgFilePath(nameOfUrl) );
        return BitmapUtils.byteToBitmap(data);
    }

    /**
     * The temporary name is built from the final path by constructTempFileNameWithTimeStamp, and
     * both names are passed to the writer together. The result is whatever that writer reports.
     */
    public static boolean saveHotAppIcon(String nameOfUrl, byte[] data){
        String file = constructHotAppIconFilePath(nameOfUrl);
        return FileUtils.writeBytesToTempFileWithEncrypt(data,
                constructTempFileNameWithTimeStamp(file),
                file);
    }

    public static boolean saveHotAppWallpaperBg(String nameOfUrl, byte[] data){
        String file = constructHotAppWallpaperBgFilePath(nameOfUrl);
        return FileUtils.writeBytesToTempFileWithEncrypt(data,
                constructTempFileNameWithTimeStamp(file),
                file);
    }

    /**
     * Only tests that the file exists; it does not check that the file decrypts or decodes.
     */
    public static boolean existHotAppIcon(String nameOfUrl){
        String file = constructHotAppIconFilePath(nameOfUrl);
        return FileUtils.exists(file);
    }

    public static boolean existHotAppWallpaperBackgroud(String nameOfUrl){
        String file = constructHotAppWallpaperBgFilePath(nameOfUrl);
        return FileUtils.exists(file);
    }

    public static void deleteInvalidHotAppImgsFile(HotAppList hotAppList){
        // Icons are pruned only when the list is non-null and has entries. A null or empty list
        // leaves the icon folder untouched rather than clearing it.
        if(hotAppList != null && hotAppList.size() != 0) {
            List<String> excludeList = getHotAppIconFileNames(hotAppList);
            deleteExcludeNameList(DataCacheBase.getSDCardPath() + HOTAPP_ICON_PATH + File.separator,
                    excludeList);
        }

        // delete invalid hotapp background image
        if(hotAppList != null && !TextUtils.isEmpty(hotAppList.getImgUrl())) {
            List<String> excludeList = getHotAppWallpaperBgFileNames(hotAppList);
            deleteExcludeNameList(DataCacheBase.getSDCardPath() + HOTAPP_BG_PATH + File.separator,
                    excludeList);
        }
    }

    /**
     * HotAppList is passed straight in as a List of HotApp. Each entry is a bare file name with no
     * folder, one per app.
     */
    private static List<String> getHotAppIconFileNames(List<HotApp> hotAppList){
        List<String> list = new ArrayList<String>();
        for (HotApp hotApp : hotAppList) {
            list.add(constructMd5NameByUrl(hotApp.getAppIconUrl()));
        }
        return list;
    }

    /**
     * The result is always a single-entry list holding the name derived from imgUrl.
     */
    private static List<String> getHotAppWallpaperBgFileNames(HotAppList hotAppList){
        List<String> list = new ArrayList<String>();
        list.add(constructMd5NameByUrl(hotAppList.getImgUrl()));
        return list;
    }
}
