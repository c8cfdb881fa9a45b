/*
 * Loads favourite wallpapers from FavoriteWallpaperStore's local files through the
 * ImageLoaderManager hooks. Bitmap decoding chooses between the thumbnail and the full image by
 * the "_thumbnail" suffix of the URL. Zip content becomes a VideoView for image type 5 or a
 * Fyuse3dView for type 7, and Zookingsoft content is loaded from the stored file path. The zip and
 * Zookingsoft reuse hooks ask the store to restore a favourite only for thumbnail URLs of
 * wallpaper types 0 or 4; the local hook removes the stored copy for thumbnail URLs.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderManager;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.dynamic.video.VideoView;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingsoftLoadWrapper;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;

public class FavouriteImageLoader extends ImageLoaderManager {

    public FavouriteImageLoader(Context context) {
        super(context);
    }

    /**
     * Returns true only when a stored file existed; in that case saveFavoriteFromFile is called
     * with a null source.
     */
    private boolean deleteCachedWallpaper(Wallpaper wallpaper) {
        boolean deleted = false;
        String storeFilePath = FavoriteWallpaperStore.getInstance().getFavoriteFilePath(wallpaper);
        if (FileUtils.exists(storeFilePath)) {
            FavoriteWallpaperStore.getInstance().saveFavoriteFromFile(wallpaper, null);
            deleted = true;
        }
        return deleted;
    }

    @Override
    protected Bitmap decodeBitmap(Wallpaper wallpaper, String imageUrl, ReuseImage reuseImage) {
        Bitmap result = null;
        // imageUrl must not be null; the suffix alone decides between the thumbnail and the full
        // favourite bitmap.
        if (imageUrl.endsWith("_thumbnail")) {
            result = FavoriteWallpaperStore.getInstance().getThumbnailBitmap(context, wallpaper, reuseImage);
        } else {
            result = FavoriteWallpaperStore.getInstance().getFavoriteBitmap(context, wallpaper, reuseImage);
        }
        return result;
    }

    @Override
    protected Object loadZookingsoftObject(Wallpaper wallpaper) {
        String filePath = FavoriteWallpaperStore.getInstance().getFavoriteFilePath(wallpaper);
        return ZookingsoftLoadWrapper.getInstance(context).getZKMagazineView(filePath);
    }

    @Override
    protected boolean isZipReusable(Wallpaper wallpaper, String imageUrl) {
        int wallpaperType = wallpaper.getType();
        int imageType = wallpaperType;
        // True for any type other than 0 or 4, or for any URL that is not a thumbnail, and then
        // reuse is refused without asking the store. Example: type 4 with "a_thumbnail" gives
        // false, so the method goes on to restoreFavorite.
        boolean valid = (imageType != 0 && imageType != 4)
                || !imageUrl.endsWith("_thumbnail");
        if (valid) {
            return false;
        }
        return FavoriteWallpaperStore.getInstance().restoreFavorite(wallpaper);
    }

    @Override
    protected boolean isZookingsoftReusable(Wallpaper wallpaper, String imageUrl) {
        int wallpaperType = wallpaper.getType();
        int imageType = wallpaperType;
        boolean valid = (imageType != 0 && imageType != 4)
                || !imageUrl.endsWith("_thumbnail");
        if (valid) {
            return false;
        }
        // Same test as isZipReusable, but the restore goes through restoreFavoriteFromBackground.
        return FavoriteWallpaperStore.getInstance().restoreFavoriteFromBackground(wallpaper);
    }

    /**
     * Returns true on every path; a null wallpaper skips the delete, and imageUrl must not be
     * null.
     */
    protected boolean cleanupThumbnail(Wallpaper wallpaper, String imageUrl) {
        if (wallpaper != null && imageUrl.endsWith("_thumbnail")) {
            deleteCachedWallpaper(wallpaper);
        }
        return true;
    }

    /**
     * Finds a file named "fyuse3d" under the favourite's stored path and loads the view from that
     * file's absolute path.
     */
    private Fyuse3dView loadFyuseView(Wallpaper wallpaper) {
        String packageDir = FavoriteWallpaperStore.getInstance().getFavoriteFilePath(wallpaper);
        File modelFile = FileUtils.findFile(packageDir, "fyuse3d");
        Fyuse3dView fyuseView = new Fyuse3dView(context);
        fyuseView.load(modelFile.getAbsolutePath());
        return fyuseView;
    }

    @Override
    protected boolean isLocalReusable(Wallpaper wallpaper, String imageUrl) {
        return cleanupThumbnail(wallpaper, imageUrl);
    }

    /**
     * Returns null unless the extra info is a Video. Otherwise the video's path is pointed at the
     * stored favourite file before loading, keyed by the image id.
     */
    private VideoView loadVideoView(Wallpaper wallpaper) {
        Object videoObj = wallpaper.getExtraInfo();

        if (videoObj != null && videoObj instanceof Video) {

            Video video = (Video) videoObj;
            String filePath = FavoriteWallpaperStore.getInstance().getFavoriteFilePath(wallpaper);
            video.setPath(filePath);
            VideoView videoView = new VideoView(context);
            videoView.load(video, wallpaper.getImgId());

            return videoView;
        }

        return null;
    }

    @Override
    protected Object loadZipObject(Wallpaper wallpaper) {
        Object objResult = null;
        // Switches on getImageType, while the reuse checks above test getType; image types other
        // than 5 and 7 return null.
        switch (wallpaper.getImageType()) {
            case 5:
                objResult = loadVideoView(wallpaper);
                break;
            case 7:
                objResult = loadFyuseView(wallpaper);
                break;
            default:
                break;
        }
        return objResult;
    }

}
