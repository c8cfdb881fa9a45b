/*
 * Overrides three loading hooks of ImageLoaderManager so that favourite wallpapers are built from
 * the path that the WallpaperGridAdapter singleton reports for each item. Zip items become a 3D
 * view when the image type is 7 or a video view when it is 5. Zookingsoft items become the
 * wrapper's magazine view. Plain images are decoded as a thumbnail or as a full bitmap, chosen by
 * the path suffix.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.dynamic.video.VideoView;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingsoftLoadWrapper;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.FileUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.imageloader.ImageLoaderManager;

import java.io.File;

import wallpaper.WallpaperGridAdapter;

public class FavouriteImageLoader extends ImageLoaderManager {
	public FavouriteImageLoader(Context context){
		super(context);
	}
	/**
	 * Finds the 3D file with FileUtils.findFile, using the wallpaper's folder and the "fyuse3d"
	 * key, and loads its absolute path into a new view built on the loader's context.
	 */
	private Fyuse3dView loadFyuse3dView(Wallpaper wallpaper){
		String path = WallpaperGridAdapter.getInstance().getWallpaperPath(wallpaper);
		File file = FileUtils.findFile(path, "fyuse3d");
		Fyuse3dView fyuse3dView = new Fyuse3dView(context);
		fyuse3dView.load(file.getAbsolutePath());
		return fyuse3dView;
	}
	/**
	 * Works only when the wallpaper's extra info is a Video; any other value, including null,
	 * gives null, so callers must accept a missing view. The Video's path is set before load, so
	 * the view reads the current wallpaper path.
	 */
	private VideoView loadVideoView(Wallpaper wallpaper){
		Object obj = wallpaper.getExtraInfo();
		if(obj != null && obj instanceof Video){
			Video video = (Video)obj;
			video.setPath(WallpaperGridAdapter.getInstance().getWallpaperPath(wallpaper));
			VideoView videoView = new VideoView(context);
			videoView.load(video, wallpaper.getImgId());
			return videoView;
		}
		return null;
	}

	@Override
	protected Object loadZipImage(Wallpaper wallpaper) {
		Object obj = null;
		int imageType = wallpaper.getImageType();
		// Type codes other than 7 and 5 skip both cases and return null.
		switch (imageType) {
		case 7:
			// 3D类型
			obj = loadFyuse3dView(wallpaper);
			break;
		case 5:
			obj = loadVideoView(wallpaper);
			break;
		}
		return obj;
	}
	
	@Override
	protected Object loadZookingsoftImage(Wallpaper wallpaper) {
		String path = WallpaperGridAdapter.getInstance().getWallpaperPath(wallpaper);
		ZookingsoftLoadWrapper zkLoadWrapper = ZookingsoftLoadWrapper.getInstance(context);
		return zkLoadWrapper.getZKMagazineView(path);
	};

	/**
	 * Only the path suffix is used here; the loaders receive the wallpaper and reuseImage, not the
	 * path. For example, ".../a_thumbnail" goes to loadThumbnailBitmap and ".../a.jpg" goes to
	 * loadBitmap.
	 */
	@Override
	protected Bitmap decodeBitmap(Wallpaper wallpaper, String path,
			ReuseImage reuseImage) {
		Bitmap decodedBitmap = null;
		if (path.endsWith("_thumbnail")) {
			decodedBitmap = WallpaperGridAdapter.getInstance().loadThumbnailBitmap(context, wallpaper, reuseImage);
		} else {
			decodedBitmap = WallpaperGridAdapter.getInstance().loadBitmap(context, wallpaper, reuseImage);
			
		}
		return decodedBitmap;
	}
}
