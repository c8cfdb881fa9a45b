/*
 * Maps a favorite wallpaper to its file names and paths, choosing them by image type. Type 0 is a
 * single PNG file, types 3, 5 and 7 are named from the URL, and other types get empty names.
 * Collecting copies the source file and cached thumbnail into the favorite folder, marks the
 * wallpaper as a favorite in the database and, for type 0, registers the file with the media
 * store. Deleting reverses this, but it only goes on when the data file is removed first.
 * Thumbnails can also be rebuilt from a file whose name starts with "background" inside a favorite
 * folder, and are written through a timestamped temp file.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.guide.WallpaperStoreHelper;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FavoriteWallpaperStore extends StoreManager {
	private static final String TAG = FavoriteWallpaperStore.class.getSimpleName();
	private static FavoriteWallpaperStore sInstance;
		
	private FavoriteWallpaperStore() {
		
	}
	
	public static FavoriteWallpaperStore getInstance() {
		if (sInstance == null) {
			sInstance = new FavoriteWallpaperStore();
		}
		return sInstance;
	}
	
	/**
	 * Type 0 appends the suffix to the PNG name, giving "name.png_thumbnail", while types 3, 5 and
	 * 7 append it to the bare URL-derived name. Any other type yields "".
	 */
	public String getThumbnailFileName(Wallpaper wallpaper) {
		int imageType = wallpaper.getImageType();
		String fileName = "";
		switch (imageType) {
		case 0:
			fileName = getPngFileName(wallpaper) + "_thumbnail";
			break;
			
		case 3:
			fileName = StoreManager.constructFileNameByUrl(wallpaper.getImgUrl()) + "_thumbnail";
			break;
			
		case 5:
		case 7:
			fileName = StoreManager.constructFileNameByUrl(wallpaper.getImgUrl()) + "_thumbnail";
			break;
	
		default:
			break;
		}
		return fileName;
	}
	
	private String getPngFileName(Wallpaper wallpaper) {
		String fileName = StoreManager.constructFileNameByUrl(wallpaper.getImgUrl());
		return new StringBuffer(fileName).append(".png").toString();
	}
	
	private String getZipFileName(Wallpaper wallpaper) {
		return StoreManager.constructZipFileNameByUrl(wallpaper.getImgUrl());
	}
		
	/**
	 * Type 1 wallpapers use their image URL unchanged as the file name; all others get a name
	 * derived from the URL.
	 */
	private String getZookingsoftFileName(Wallpaper wallpaper) {
		if (wallpaper.getType() == 1) {
			return wallpaper.getImgUrl();
		}
		return StoreManager.constructZookingsoftFileNameByUrl(wallpaper.getImgUrl());
	}
	
	/**
	 * Non-type-1 thumbnails sit in the wallpaper cache under the URL-derived name, and type 1
	 * thumbnails sit beside the system wallpaper file.
	 */
	private String getCacheThumbnailPath(Wallpaper wallpaper) {
		if (wallpaper.getType() != 1) {
			return Global.getWallpaperCache() + File.separator
					+ StoreManager.constructFileNameByUrl(wallpaper.getImgUrl()) + "_thumbnail";
		}
		return WallpaperStoreHelper.getSystemWallpaperPath(wallpaper) + "_thumbnail";
	}
	
	/**
	 * Builds an older-style PNG path from the image id instead of the URL, but only for image type
	 * 0 with type 3; FavoriteManager renames this file to getFavoriteFilePath. Every other
	 * wallpaper gets "".
	 */
	public String getFavoriteFileById(Wallpaper wallpaper) {
		String name = "";
		if (wallpaper.getImageType() == 0 && wallpaper.getType() == 3) {
			name = StoreManager.constructFileNameByUrl("" + wallpaper.getImgId());
			name = Global.getFavoriteFolder() + File.separator + name + ".png";
		}
		return name;
	}
	
	/**
	 * Source of the copy made by collectWallpaper. Types 5 and 7 copy the zip file for the URL,
	 * and unknown types give "".
	 */
	public String getSourceFilePath(Wallpaper wallpaper) {
		String srcPath = "";
		int imageType = wallpaper.getImageType();
		switch (imageType) {
		case 0:
			srcPath = WallpaperStoreHelper.getInstance().getCachePathForWallpaper(wallpaper);
			break;
			
		case 3:
			srcPath = WallpaperStoreHelper.getWallpaperPath(wallpaper);
			break;
	
		case 5:
		case 7:
			srcPath = StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl());
			break;
			
		default:
			break;
		}
		return srcPath;
	}
	
	/**
	 * This is the cached thumbnail that collectWallpaper copies next to the favorite.
	 */
	public String getFavoriteCacheThumbnailPath(Wallpaper wallpaper) {
		String thumbnailPath = "";
		int imageType = wallpaper.getImageType();
		switch (imageType) {
		case 0:
			thumbnailPath = WallpaperStoreHelper.getInstance().getCachePathForWallpaper(wallpaper) + "_thumbnail";
			break;
			
		case 3:
			thumbnailPath = getCacheThumbnailPath(wallpaper);
			break;
			
		case 5:
		case 7:
			thumbnailPath = Global.getWallpaperCache() + File.separator + StoreManager.constructFileNameByUrl( wallpaper.getImgUrl()) + "_thumbnail";
			break;
	
		default:
			break;
		}
		return thumbnailPath;
	}
	
	/**
	 * Rebuilds the favorite thumbnail from the background file in the favorite data folder.
	 */
	public boolean restoreFavorite(Wallpaper wallpaper) {
		// The favorite file path is handed on as a folder; saveFavoriteFromFile searches it for a
		// "background" entry, so this fails for a type 0 PNG file.
		String dataPath = getFavoriteFilePath(wallpaper);
		return saveFavoriteFromFile(wallpaper, dataPath);
	}
	
	/**
	 * Rebuilds the favorite thumbnail from the background file in the favorite data folder.
	 */
	public boolean restoreFavoriteFromBackground(Wallpaper wallpaper) {
		String backgroundFilePath = getFavoriteFilePath(wallpaper);
		return saveFavoriteFromFile(wallpaper,  backgroundFilePath);
	}
	
	private void notifyFavoriteSaved(Context context, Wallpaper wallpaper) {
		// Only type 0, the single PNG, is added to the media store, with both numeric arguments
		// passed as 0.
		int imageType = wallpaper.getImageType();
		switch (imageType) {
		case 0:
			String filePath = getFavoriteFilePath(wallpaper);
			AmigoKeyguardUtils.insertMediaStoreFile(context, 0, 0, filePath);
			break;
        case 3:
        case 5:
            break;
        default:
	        break;
		}
	}
	
	/**
	 * The thumbnail, database flag and media store entry are only touched after the data file is
	 * deleted. A true result means both the file delete and the database update succeeded; the
	 * in-memory flag changes only when the update does.
	 */
	public boolean deleteFavorite(Context context, Wallpaper wallpaper) {
		String dataFilePath = getFavoriteFilePath(wallpaper);
		String thumbnailFilePath = getFavoriteThumbnailPath(wallpaper);
		boolean isDeleted = FileUtils.delete(dataFilePath);
		boolean isDBUpdated = false;
		if (isDeleted) {
			FileUtils.delete(thumbnailFilePath);
			isDBUpdated = WallpaperDBManager.getInstance(context).updateFavorite(wallpaper, false);
			if (isDBUpdated) {
				wallpaper.setFavorite(false);
			}
			removeMediaStoreFileIfNeeded(context, wallpaper);
		}
		DebugLogUtil.d(TAG, String.format("deleteFavouriteWallpaper path : %s, deleteResult : %s, updateResult : %s",
				dataFilePath, isDeleted, isDBUpdated));
		return isDBUpdated;
	}
	
	public void removeMediaStoreFileIfNeeded(Context context, Wallpaper wallpaper) {
		int imageType = wallpaper.getImageType();
		switch (imageType) {
		case 0:
			String filePath = getFavoriteFilePath(wallpaper);
			AmigoKeyguardUtils.deleteMediaStoreFile(context, filePath);
			break;
        case 3:
        case 5:
            break;
        default:
	        break;
		}
	}
		
	/**
	 * For image types outside 0, 3, 5 and 7 the name is "", so the result is the favorite folder
	 * path followed by a separator.
	 */
	public String getFavoriteFilePath(Wallpaper wallpaper) {
		String fileName = getFavoriteFileName(wallpaper);
		return Global.getFavoriteFolder() + File.separator + fileName;
	}
	
	public String getFavoriteFileName(Wallpaper wallpaper) {
		String path = "";
		switch (wallpaper.getImageType()) {
		case 0:
			path = getPngFileName(wallpaper);
			break;
			
		case 3:
			path = getZookingsoftFileName(wallpaper);
			break;
			
		case 5:
		case 7:
			path = getZipFileName(wallpaper);
			break;

		default:
			break;
		}
		return path;
	}
	
	public String getFavoriteThumbnailPath(Wallpaper wallpaper) {
		String fileName = getThumbnailFileName(wallpaper);
		return Global.getFavoriteFolder() + File.separator + fileName;
	}
	
	public boolean collectWallpaper(Context context, Wallpaper wallpaper) {
		String srcPath = getSourceFilePath(wallpaper);
		String dstPath = getFavoriteFilePath(wallpaper);
		DebugLogUtil.d(TAG, "collectionWallpaper...srcPath=" + srcPath);
		DebugLogUtil.d(TAG, "collectionWallpaper...dstPath=" + dstPath);
		String thumbnailSrc = getFavoriteCacheThumbnailPath(wallpaper);
		String thumbnailDst = getFavoriteThumbnailPath(wallpaper);
		return copyWallpaperFiles(context, wallpaper, srcPath, dstPath, thumbnailSrc, thumbnailDst);
	}
	
	/**
	 * Save resolutions above 0 are re-encoded with BitmapUtils.transImage, and 0 or less copies
	 * the file byte for byte. The thumbnail copy result is ignored, so success depends only on the
	 * data copy and the database update. notifyFavoriteSaved runs even when that update fails.
	 */
	private boolean copyWallpaperFiles(Context context, Wallpaper wallpaper,
			String srcPath, String dstPath, String thumbnailSrcPath, String thumbnailDstPath) {
		boolean isDone = false;
		int saveResolution = wallpaper.getImgSaveResolution();
		DebugLogUtil.d(TAG, "saveWidth =" + saveResolution);
		if (saveResolution > 0) {
			isDone = BitmapUtils.transImage(srcPath, dstPath, saveResolution, 100);
			
		}else {
			isDone = FileUtils.copy(srcPath, dstPath);
		}
		
		if (isDone) {
			FileUtils.copy(thumbnailSrcPath, thumbnailDstPath);
			isDone = updateFavoriteStatus(context, wallpaper, dstPath);
			notifyFavoriteSaved(context, wallpaper);
		}
		return isDone;
	}
	
	/**
	 * The local path and favorite flag are set on the object only after the database accepts the
	 * change, keeping the two in step.
	 */
	private boolean updateFavoriteStatus(Context context, Wallpaper wallpaper, String path) {
		boolean isUpdated = WallpaperDBManager.getInstance(context).updateFavorite(wallpaper, true);
		if (isUpdated) {
			wallpaper.setFavoriteLocalPath(path);
			wallpaper.setFavorite(true);
		}
		return isUpdated;
	}
	
	/**
	 * The argument is a folder path that is replaced by its first "background" entry. A missing
	 * entry, or a bitmap that is empty or recycled, returns false. The decoded bitmap is recycled
	 * after saving.
	 */
	boolean saveFavoriteFromFile(Wallpaper wallpaper, String backgroundFilePath) {
		backgroundFilePath = findBackgroundFile(backgroundFilePath);
		if (TextUtils.isEmpty(backgroundFilePath)) {
			return false;
		}
		Bitmap bitmap = BitmapUtils.createThumbnail(FileUtils.readByteArray(backgroundFilePath));
		boolean saved = false;
		if (!BitmapUtils.isEmptyOrRecycled(bitmap)) {
			saved = saveFavoriteBitmap(wallpaper, bitmap);
			BitmapUtils.recycleBitmap(bitmap);
		}
		return saved;
	}
	
	public Bitmap getFavoriteBitmap(Context context, Wallpaper wallpaper, ReuseImage reuseImage) {
		String dataPath = getFavoriteFilePath(wallpaper);
		return decodeBitmap(context, reuseImage, dataPath);
	}
	
	/**
	 * A missing file is caught and gives null; the stream is closed in finally whether decoding
	 * succeeded or not.
	 */
	private Bitmap decodeBitmap(Context context, ReuseImage reuseImage, String path) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			File file = new File(path);
			fis = new FileInputStream(file);
			bitmap = BitmapUtils.decodeFileDescriptor(fis, reuseImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	public Bitmap getThumbnailBitmap(Context context, Wallpaper wallpaper, ReuseImage reuseImage) {
		String thumbnailPath = getFavoriteThumbnailPath(wallpaper);
		return decodeBitmap(context, reuseImage, thumbnailPath);
	}
	
	/**
	 * Bytes come from the given bitmap, or are rebuilt from the favorite data file when it is
	 * empty or recycled. They are written to a timestamped temp file and then to the thumbnail
	 * path, encrypted when Global.isEncrypt() is true.
	 */
	public boolean saveFavoriteBitmap(Wallpaper wallpaper, Bitmap bitmap) {
		String dataFilePath = getFavoriteFilePath(wallpaper);
		byte[] bytes = getBitmapBytes(bitmap, dataFilePath);
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		String dstPath = getFavoriteThumbnailPath(wallpaper);
		String tempPath = constructTempFileNameWithTimeStamp(dstPath);
		return Global.isEncrypt() ? FileUtils.writeBytesToTempFileWithEncrypt(bytes, tempPath, dstPath)
				: FileUtils.writeBytesToTempFile(bytes, tempPath, dstPath);
	}
	
	/**
	 * The fallback reads the data file with the same encryption setting used when writing, then
	 * builds a thumbnail from those bytes.
	 */
	private byte[] getBitmapBytes(Bitmap bitmap, String dataPath) {
		if (BitmapUtils.isEmptyOrRecycled(bitmap)) {
			byte[] buff = Global.isEncrypt() ? FileUtils.readByteArrayEncrypt(dataPath)
					: FileUtils.readByteArray(dataPath);
					bitmap = BitmapUtils.createThumbnail(buff);
		}
		return BitmapUtils.toByteArray(bitmap, 100);
	}
	
	private String findBackgroundFile(String backgroundPath) {
		File file = new File(backgroundPath);
		// listFiles returns null when the path does not exist or is not a directory, so a plain
		// file also gives "".
		File[] listFiles = file.listFiles();
		if (listFiles == null) {
			return "";
		}
		
		// The first entry whose name starts with "background" wins. File.listFiles gives no
		// guaranteed order, so which match is returned is unspecified when there are several.
		for (File saveFile : listFiles) {
			String name = saveFile.getName();
			if (name.startsWith("background")) {
				return saveFile.getAbsolutePath();
			}
		}
		return "";
	}
	
	// Image type 0 is stored as a single file; the other types keep a background file inside a folder.
	public String getBackgroundFilePath(Wallpaper wallpaper) {
		String backgroundFilePath = "";
		switch (wallpaper.getImageType()) {
		case 0:
			backgroundFilePath = getFavoriteFilePath(wallpaper);
			break;

		case 3:
		case 5:
			case 7:
				backgroundFilePath = getFavoriteFilePath(wallpaper);
				backgroundFilePath = findBackgroundFile(backgroundFilePath);
			break;

		default:
			break;
		}
		
		return backgroundFilePath;
	}
}
