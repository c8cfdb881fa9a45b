/*
 * Supplies the wallpaper-specific steps for ImageLoaderManager: it checks whether an image for a
 * key can be served locally, decodes bitmaps from the matching store, and builds views for dynamic
 * wallpapers. A key ending in "_thumbnail" asks for a thumbnail, and the part before that suffix
 * is the key the stores look up. The availability checks have side effects: they write thumbnails,
 * start wallpaper or ad-material downloads, and for a type 3 full-size request delete the
 * wallpaper and start an asynchronous refresh. The route taken depends on wallpaper.getType() and
 * on whether LabelUtils marks the wallpaper as an interstitial ad.
 */
package com.pritevik.navi.keyguard.picturepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.download.InterstitialAdManager;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.guide.WallpaperStoreHelper;
import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.dynamic.video.VideoView;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingsoftLoadWrapper;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.labelrule.LabelUtils;
import com.pritevik.storylocker.store.AdMaterialStore;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;

public class KeyguardImageLoader extends ImageLoaderManager{
	
	public KeyguardImageLoader(Context context){
		super(context);
	}
	
	private boolean downloadWallpaper(Wallpaper wallpaper){
		return RequestWallpaper.getInstance(context).downloadSingleWallpaper(wallpaper);
	}
	
	/**
	 * Returns whether a thumbnail is now available. Type 1 copies one unconditionally and reports
	 * true. Types 0 and 3 save one only when the full image already exists in the ad-material or
	 * wallpaper store, and otherwise report false. Any other type reports true without saving
	 * anything.
	 */
	private boolean saveThumbnail(Wallpaper wallpaper) {
		boolean isSaveNewThumbnail = false;
		switch(wallpaper.getType()){
		case 1:
			WallpaperStoreHelper.getInstance().copyThumbnail(wallpaper);
			isSaveNewThumbnail = true;
			break;
		case 3:
		case 0:
			if (LabelUtils.isWallpaperInterstitialAD(wallpaper)) {
				String imageUrl = wallpaper.getImgUrl();
				String cacheAdMaterialPath = AdMaterialStore.constructAdMaterialPath(imageUrl);
				if (FileUtils.exists(cacheAdMaterialPath)) {
					AdMaterialStore.saveAdMaterialThumbinal(imageUrl, null);
					isSaveNewThumbnail = true;
				}
			} else {
				if (FileUtils.exists(StoreManager.constructFilePathByUrl(wallpaper.getImgUrl()))) {
					StoreManager.saveWallpaperThumbinal(wallpaper.getImgUrl(), null);
					isSaveNewThumbnail = true;
				}
			}
			break;
		default:
			isSaveNewThumbnail = true;
			break;
		}
		return isSaveNewThumbnail;
	}

	@Override
	protected Bitmap decodeBitmap(Wallpaper selectedWallpaper, String key, ReuseImage reuseImage) {
		if (selectedWallpaper.getType() == 1 && !key.endsWith("_thumbnail")) {
			return WallpaperStoreHelper.decodeImage(context, selectedWallpaper.getImgUrl(), reuseImage);
		} else if (LabelUtils.isWallpaperInterstitialAD(selectedWallpaper)) {
			if (key.endsWith("_thumbnail")) {
				key = key.substring(0, key.lastIndexOf("_thumbnail"));
				return AdMaterialStore.getAdMaterialThumbinal(context, key, reuseImage);
			} else {
				return AdMaterialStore.getAdMaterial(context, key, reuseImage);
			}
		} else {
			if (key.endsWith("_thumbnail")) {
				key = key.substring(0, key.lastIndexOf("_thumbnail"));
				return StoreManager.getWallpaperThumbinal(context, key, reuseImage);
			} else {
				return StoreManager.getWallpaper(context, key, reuseImage);
			}
		}
	}

	@Override
	protected Object loadZookingsoftObject(Wallpaper wallpaper) {
		String wallpaperPath = WallpaperStoreHelper.getWallpaperPath(wallpaper);
		ZookingsoftLoadWrapper wrapper = ZookingsoftLoadWrapper.getInstance(context);
		return wrapper.getZKMagazineView(wallpaperPath);
	}

	@Override
    protected boolean isZookingsoftReusable(Wallpaper wallpaper, String key) {
        boolean result = false;
        if (wallpaper.getType() == 0 && key.endsWith("_thumbnail")) {
            WallpaperStoreHelper.getInstance();
            result = StoreManager.saveZookingsoftThumb(wallpaper.getImgUrl());
            if (!result) {
                result = downloadWallpaper(wallpaper);
            }
        }
        return result;
    }
	
	/**
	 * A null wallpaper, type 1, and any type other than 0 or 3 all return true, because
	 * saveThumbnail always succeeds for type 1.
	 */
	protected boolean checkWallpaperState(Wallpaper wallpaper, String key) {
        if (wallpaper != null) {
            boolean isThumbnail = key.endsWith("_thumbnail");
            switch (wallpaper.getType()) {
                case 1:
                    if (isThumbnail) {
                        if(saveThumbnail(wallpaper)){
                            return true;
                        }
                    }
                    break;
                case 0:
                    // For type 0, a thumbnail request first tries to save from a full image that
                    // is already stored. Without that, and for every full-size request, the result
                    // is the outcome of downloading the ad material or the wallpaper.
                    if (LabelUtils.isWallpaperInterstitialAD(wallpaper)) {
                        if (isThumbnail) {
                            if(saveThumbnail(wallpaper)){
                                return true;
                            }
                        }
                        return InterstitialAdManager.getInstance().downloadAdMaterialFromWallpaper(context, wallpaper);
                    } else {
                        if (isThumbnail) {
                            if(saveThumbnail(wallpaper)){
                                return true;
                            }
                        }
                        return downloadWallpaper(wallpaper);
                    }
                case 3:
                    // A full-size type 3 request deletes the wallpaper from the database, asks the
                    // keyguard wallpaper manager to refresh, and reports it unavailable. A
                    // thumbnail request succeeds only if a thumbnail could be saved from an
                    // existing file.
                    if (!isThumbnail) {
                        WallpaperDBManager.getInstance(context).deleteWallpaperById(wallpaper.getWallpaperId());
                        KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().refreshAsync(true, false);
                        return false;
                    } else {
                        if (!saveThumbnail(wallpaper)) {
                            return false;
                        }
                    }

                    break;
            }

        }
        return true;
    }

	/**
	 * The key can name a thumbnail or the big picture. Returns false if the picture
	 * is not available, otherwise true.
	 */
	@Override
	protected boolean isLocalReusable(Wallpaper wallpaper, String key) {
		return checkWallpaperState(wallpaper, key);
	}

	/**
	 * Searches the zip path derived from the image URL for a file matching "fyuse3d". It returns
	 * null when no such file is found.
	 */
	private Fyuse3dView loadFyuse3dView(Wallpaper wallpaper) {
		String path = StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl());
		File file = FileUtils.findFile(path, "fyuse3d");
		Fyuse3dView fyuse3dView = null;
		if (file != null && file.exists()) {
			fyuse3dView = new Fyuse3dView(context);
			fyuse3dView.load(file.getAbsolutePath());
		}
		return fyuse3dView;
	}

	@Override
	protected Object loadZipObject(Wallpaper wallpaper) {
		Object object = null;
		int wallpaperType = wallpaper.getImageType();
		
		// Dispatches on getImageType(), not getType(): 7 builds a Fyuse3dView, 5 builds a
		// VideoView, and any other value yields null.
		switch (wallpaperType){
		case 7:
			object = loadFyuse3dView(wallpaper);
			break;
		case 5:
			object = loadVideoView(wallpaper);
			break;
		}
		return object;
	}

	private VideoView loadVideoView(Wallpaper wallpaper) {
		VideoView videoView = null;
		// A view is built only when the extra info is a Video object; otherwise the method returns
		// null.
		Object videoObject = wallpaper.getExtraInfo();
		if(videoObject!=null && videoObject instanceof Video){
			videoView = new VideoView(context);
			videoView.load((Video)videoObject, wallpaper.getImgId());
		}
		return videoView;
	}

	@Override
    protected boolean isZipReusable(Wallpaper wallpaper, String key) {
        boolean result = false;
        if (wallpaper.getType() == 0 && key.endsWith("_thumbnail")) {
            WallpaperStoreHelper.getInstance();
            result = StoreManager.saveZipThumb(wallpaper.getImgUrl());
            if (!result) {
                result = downloadWallpaper(wallpaper);
            }
        }
        return result;
    }
	
	public void setHandler(Handler handler){
		// no-op
	}
}
