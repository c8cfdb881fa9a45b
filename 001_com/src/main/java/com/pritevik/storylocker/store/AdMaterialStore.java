/*
 * Stores downloaded ad material images under the Material folder, each named from its URL, with a
 * thumbnail kept beside it. saveAdMaterial encodes the bitmap once and writes both the thumbnail
 * and the full image. The two getters load one of these files and stamp the interstitial ad logo
 * over it. deleteInvalidFile keeps only the files that belong to the given material list.
 */
package com.pritevik.storylocker.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.entity.AdMaterial;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdMaterialStore extends StoreManager {
    private static final String ADMATERIAL_PATH = "amigo/ScreenLock/Material";

    public static String constructAdMaterialPath(String nameOfUrl){
        String name = constructMd5NameByUrl(nameOfUrl);
        return DataCacheBase.getSDCardPath() + ADMATERIAL_PATH + File.separator + name;
    }

    /**
     * The thumbnail sits next to the full image with a _thumbnail suffix; for example, path X
     * gives X_thumbnail.
     */
    public static String constructAdMaterialThumbnailPath(String nameOfUrl){
        return constructAdMaterialPath(nameOfUrl) + "_thumbnail";
    }

    public static void deleteInvalidFile(List<AdMaterial> adMaterialList){
        // A null list returns without deleting anything. An empty list still reaches
        // deleteExcludeNameList, with an empty exclude list.
        if (adMaterialList == null) {
            return ;
        }

        List<String> excludeList = getAdMaterialFileNames(adMaterialList);
        deleteExcludeNameList(DataCacheBase.getSDCardPath() + File.separator + ADMATERIAL_PATH,
                excludeList);
    }

    public static boolean existAdMaterial(String url){
        return FileUtils.exists(constructAdMaterialPath(url));
    }

    public static Bitmap getAdMaterial(Context context, String url, ReuseImage reuseImage){
        // Both source bitmaps are recycled once overlayBitmaps has used them, so only the combined
        // result stays alive, and the caller owns retBitmap. adLogo is null when no interstitial
        // logo URL is configured.
        Bitmap material = StoreManager.getBitmapFromPath(context, constructAdMaterialPath(url), reuseImage);
        Bitmap adLogo = AdLogoStore.getInterstitialLogoBitmap(context);
        Bitmap retBitmap = BitmapUtils.overlayBitmaps(material, adLogo);
        BitmapUtils.recycleBitmap(adLogo);
        BitmapUtils.recycleBitmap(material);
        return retBitmap;
    }

    public static Bitmap getAdMaterialThumbinal(Context context, String url, ReuseImage reuseImage){
        // Works like getAdMaterial, but reads from the _thumbnail file and goes through the
        // thumbnail loader.
        Bitmap material = StoreManager.getBitmapThumbinalFromPath(context, constructAdMaterialThumbnailPath(url), reuseImage);
        Bitmap adLogo = AdLogoStore.getInterstitialLogoBitmap(context);
        Bitmap retBitmap = BitmapUtils.overlayBitmaps(material, adLogo);
        BitmapUtils.recycleBitmap(adLogo);
        BitmapUtils.recycleBitmap(material);
        return retBitmap;
    }

    public static boolean saveAdMaterial(String url, Bitmap material){
        // A missing, empty or recycled bitmap, or an empty URL, returns false before any encoding
        // or file write.
        if ( BitmapUtils.isEmptyOrRecycled(material) ) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
           return false;
        }

        // Encodes once at quality 100 and reuses the same bytes for both the thumbnail and the
        // full file.
        byte[] materialImg = BitmapUtils.toByteArray(material, 100);

        //make and save the thumbinal of the ad material
        saveAdMaterialThumbinal(url, BitmapUtils.createThumbnail(materialImg));

        return saveBitmap(constructAdMaterialPath(url),
                          materialImg);
    }

    public static boolean saveAdMaterialThumbinal(String url, Bitmap thumbnailBitmap){
        // Passes saveBitmapThumbinal the base material path, not the one from
        // constructAdMaterialThumbnailPath.
        return saveBitmapThumbinal(constructAdMaterialPath(url), thumbnailBitmap);
    }

    private static List<String> getAdMaterialFileNames(List<AdMaterial> adMaterialList){
        List<String> list = new ArrayList<String>();
        // Each material adds three entries: its full path and its _thumbnail and _tmp siblings.
        // For example, 2 materials give 6 entries.
        for (AdMaterial adMaterial : adMaterialList) {
            String path = constructAdMaterialPath(adMaterial.getUrl());
            list.add(path);
            list.add(path + "_thumbnail");
            list.add(path + "_tmp");
        }
        return list;
    }
}
