/*
 * Manages image loading for a set of wallpaper views around the one on screen, with one object
 * cache and one bitmap pool shared by every loader it creates. updateImageLoaders picks a
 * full-size loader for the current view and thumbnail loaders for its neighbours, and records the
 * cache keys each one needs. It then drops and releases every other cached entry and starts the
 * new loaders. The loaders call back into loadObject, which dispatches by key suffix to the
 * abstract decode methods and lends pooled bitmaps for reuse. Holder views are tracked apart from
 * the main views so their thumbnails outlive updates and clears.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;
import com.pritevik.storylocker.dynamic.video.VideoView;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.entity.Wallpaper;
import com.ibimuyu.lockscreen.sdk.wrapper.MultiLoadWrapper;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view.Fyuse3dImageView;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view.VideoImageView;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view.ZookingsoftView;

import java.util.ArrayList;

import loader.BaseCallBack;
import loader.ZipImageLoader;
import loader.Logger;
import loader.ScrollNotifier;
import loader.UpgradeNotifier;
import loader.TaskScheduler;
import loader.ImageLoaderView;
import loader.ZookingsoftImageLoader;
import loader.WallpaperGridAdapter;

/**
 * Implements Logger so that each loader created here can use this manager as its load callback,
 * which reaches loadObject.
 */
public abstract class ImageLoaderManager implements Logger {
    private static final String TAG = "ImageLoaderManager";
    /**
     * Views whose thumbnails are kept in cache across updates and clears; a view already held is
     * not added twice.
     */
    private ArrayList<ImageLoaderView> holderImageLoaderViews = new ArrayList<ImageLoaderView>();
    /**
     * Views of the current page set; positions in this list are not child indexes, which come from
     * getChildIndex.
     */
    private ArrayList<ImageLoaderView> imageLoaderViews = new ArrayList<ImageLoaderView>();
    /**
     * Loaders made by the latest updateImageLoaders; pauseAll and cancelAll act only on these.
     */
    private ArrayList<ImageLoader> imageLoaders = new ArrayList<ImageLoader>();
    /**
     * Keys the latest update wants kept; removeFromCache releases cached entries whose keys are
     * outside this list.
     */
    private ArrayList<String> cacheKeys = new ArrayList<String>();
    protected Context context;

    /**
     * Given to every loader through setCache, read by getCachedBitmap and pruned by
     * removeFromCache.
     */
    private BaseCallBack cache;
    /**
     * Keeps thumbnail and full-size bitmaps apart; the _thumbnail key suffix decides which side a
     * bitmap is taken from or returned to.
     */
    private WallpaperGridAdapter bitmapPool;


    public ImageLoaderManager(Context context) {
        super();
        this.context = context;
        cache = new BaseCallBack();
        bitmapPool = new WallpaperGridAdapter();
    }

    /**
     * Adds the holder thumbnail keys to the keep list, so pruning in updateImageLoaders spares
     * them even when their views are far from the current item.
     */
    private void addThumbnailKeys() {
        int count = holderImageLoaderViews.size();
        for (int i = 0; i < count; i++) {
            Wallpaper wallpaper = holderImageLoaderViews.get(i)
                .getImageLoaderWallpaper();
            String key = wallpaper.getImgUrl() + "_thumbnail";
            cacheKeys.add(key);
        }
    }

    /**
     * Creates one loader for the view and records the cache keys it needs. A null view, as
     * findViewByIndex returns past either end, adds nothing. Image types other than 0, 3, 5 and 7
     * add neither a loader nor a key.
     */
    private void addImageLoader(ImageLoaderView view, boolean isThumbnail) {
        if (view == null) {
            return;
        }
        Wallpaper wallpaper = view.getImageLoaderWallpaper();
        // Thumbnail mode keeps only the url_thumbnail key, so a full image cached earlier for this
        // view is released by the next prune.
        if (isThumbnail) {
            imageLoaders.add(createImageLoader(wallpaper, 2, view));// 缩略图
            String key = wallpaper.getImgUrl() + "_thumbnail";
            cacheKeys.add(key);
            return;
        }
        // Full modes also keep the thumbnail key so the small image stays cached while the large
        // one loads. For types 3, 5 and 7 the key ends with view.hashCode(), giving each view its
        // own entry for the same URL.
        switch (wallpaper.getImageType()) {
            case 0:
                imageLoaders.add(createImageLoader(wallpaper, 1, view));// 全屏图片
                cacheKeys.add(wallpaper.getImgUrl());
                cacheKeys.add(wallpaper.getImgUrl() + "_thumbnail");// 缩略图
                break;
            case 3:
                imageLoaders.add(createImageLoader(wallpaper, 3,
                    view));// 杂志锁屏
                cacheKeys.add(wallpaper.getImgUrl() + "_zookingsoft"
                    + view.hashCode());
                cacheKeys.add(wallpaper.getImgUrl() + "_thumbnail");// 缩略图
                break;
            case 5:
                imageLoaders.add(createImageLoader(wallpaper, 4, view));
                cacheKeys.add(wallpaper.getImgUrl() + "_zip" + view.hashCode());
                cacheKeys.add(wallpaper.getImgUrl() + "_thumbnail");// 缩略图
                break;
            case 7:
                imageLoaders.add(createImageLoader(wallpaper, 5, view));
                cacheKeys.add(wallpaper.getImgUrl() + "_zip" + view.hashCode());
                cacheKeys.add(wallpaper.getImgUrl() + "_thumbnail");// 缩略图
                break;
        }
    }

    /**
     * Called from clearCache after imageLoaderViews has been emptied.
     */
    private void releaseThumbnailCache() {
        // This local list shadows the field, so the kept cacheKeys stay unchanged. Every entry but
        // the holder thumbnails is removed and passed to releaseCachedObject.
        ArrayList<String> cacheKeys = new ArrayList<String>();
        int count = holderImageLoaderViews.size();
        for (int i = 0; i < count; i++) {
            Wallpaper wallpaper = holderImageLoaderViews.get(i)
                .getImageLoaderWallpaper();
            String key = wallpaper.getImgUrl() + "_thumbnail";
            cacheKeys.add(key);
        }
        removeFromCache(cacheKeys);
    }


    /**
     * Mode 1 gives DefaultImageLoader, 2 UpgradeNotifier, 3 ZookingsoftImageLoader, 4
     * TaskScheduler and 5 ZipImageLoader; any other mode falls back to UpgradeNotifier. Every
     * loader gets this manager as its callback and the shared cache.
     */
    private ImageLoader createImageLoader(Wallpaper wallpaper,
                                                     int mode, ImageLoaderView imageLoaderView) {
        DebugLogUtil.d(TAG, "createImageLoader -> imageLoaderView = " + imageLoaderView
            + "wallpaper.getImgName() = " + wallpaper.getImgName()
            + " type = " + mode);
        ImageLoader loader;
        switch (mode) {
            case 1:
                loader = new DefaultImageLoader(context, wallpaper, imageLoaderView);
                break;
            case 2:
                loader = new UpgradeNotifier(context, wallpaper, imageLoaderView);
                break;
            case 3:
                loader = new ZookingsoftImageLoader(context, wallpaper, imageLoaderView);
                break;
            case 4:
                loader = new TaskScheduler(context, wallpaper, imageLoaderView);
                break;
            case 5:
                loader = new ZipImageLoader(context, wallpaper, imageLoaderView);
                break;
            default:
                loader = new UpgradeNotifier(context, wallpaper,
                    imageLoaderView);
                break;
        }
        loader.setLoadCallback(this);
        loader.setCache(cache);
        return loader;
    }


    /**
     * 查找object为正在显示的壁纸
     */
    private int findCurrentIndex() {
        // With no view reporting isCurrentItem, this falls back to the middle list position (2
        // when there are 5 views). A match returns that view's child index instead of its list
        // position.
        int currentIndex = imageLoaderViews.size() / 2;
        for (int i = 0; i < imageLoaderViews.size(); i++) {
            if (imageLoaderViews.get(i).isCurrentItem()) {
                currentIndex = imageLoaderViews
                    .get(i).getChildIndex();
                break;
            }
        }
        return currentIndex;
    }

    /**
     * Linear search by child index; returns null when no view has that index.
     */
    private ImageLoaderView findViewByIndex(int index) {
        ImageLoaderView view = null;
        for (ImageLoaderView item : imageLoaderViews) {
            if (item.getChildIndex() == index) {
                view = item;
                break;
            }
        }
        return view;
    }

    /**
     * Hands back an object removed from the cache. Bitmaps return to the pool chosen by the key
     * suffix. Magazine, video and fyuse views are released, and their grandparent is emptied when
     * it is the matching wrapper view. Objects of any other type are left alone.
     */
    private void releaseCachedObject(String key, Object obj) {
        if (obj instanceof Bitmap) {
            if (key.endsWith("_thumbnail")) {
                bitmapPool.recycleThumbnail((Bitmap) obj);
            } else {
                bitmapPool.recycleBitmap((Bitmap) obj);
            }

        }

        if (obj instanceof MultiLoadWrapper.MagazineView) {
            MultiLoadWrapper.MagazineView view = (MultiLoadWrapper.MagazineView) obj;
            view.release();
            View parent = (View) view.getParent();
            if (null != parent) {
                parent = (View) parent.getParent();
                if (null != parent && parent instanceof ZookingsoftView) {
                    ((ZookingsoftView) parent).clearViews();
                }
            }
        }
        if (obj instanceof VideoView) {
            VideoView view = (VideoView) obj;
            view.release();
            View parent = (View) view.getParent();
            if (null != parent) {
                parent = (View) parent.getParent();
                if (null != parent && parent instanceof VideoImageView) {
                    ((VideoImageView) parent).releaseVideo();
                }
            }
        }
        if (obj instanceof Fyuse3dView) {
            Fyuse3dView view = (Fyuse3dView) obj;
            view.release();
            View parent = (View) view.getParent();
            if (null != parent) {
                parent = (View) parent.getParent();
                if (null != parent && parent instanceof Fyuse3dImageView) {
                    ((Fyuse3dImageView) parent).clearViews();
                }
            }
        }
    }

    /**
     * Compares list position with the given value, not child index, so the one view skipped is the
     * one in that list slot.
     */
    private void resetOtherViews(int position) {
        int count = imageLoaderViews.size();
        for (int i = 0; i < count; i++) {
            if (i != position) {
                imageLoaderViews.get(i).reset();
            }
        }
    }

    /**
     * Calls load() on each loader from the latest update; this is the step that starts their work.
     */
    private void cancelAll() {
        for (int i = 0; i < imageLoaders.size(); i++) {
            imageLoaders.get(i).load();
        }
    }

    /**
     * Asks the cache which of its keys fall outside cachedKeys, then removes and releases each of
     * those entries in turn.
     */
    private void removeFromCache(ArrayList<String> cachedKeys) {
        ArrayList<String> needRemoveList = cache.getKeysExcept(cachedKeys);
        for (int i = 0; i < needRemoveList.size(); i++) {
            DebugLogUtil.d(TAG, "startRemoveFromCache -> needRemoveList[" + i + "] = "
                + needRemoveList.get(i));
            String key = needRemoveList.get(i);
            releaseCachedObject(key, cache.remove(key));
        }
    }

    /**
     * Pauses only loaders held in imageLoaders; loaders started by loadHolderThumbnails are not in
     * that list.
     */
    private void pauseAll() {
        for (int i = 0; i < imageLoaders.size(); i++) {
            imageLoaders.get(i).pause();
        }
    }


    /**
     * Callback from loaders. Keys ending in _zookingsoft or _zip go to the subclass loaders, and
     * any other key is decoded into a bitmap. A pooled bitmap of the matching kind is offered
     * through ReuseImage. If decodeBitmap does not use it, it goes back to the same pool so the
     * pool does not lose it.
     */
    @Override
    public Object loadObject(Wallpaper wallpaper, String key) {
        if (key.endsWith("_zookingsoft")) {
            return loadZookingsoftImage(wallpaper);
        }
        if (key.endsWith("_zip")) {
            return loadZipImage(wallpaper);
        }
        ReuseImage reuseImage = null;
        if (key.endsWith("_thumbnail")) {
            reuseImage = new ReuseImage(bitmapPool.obtainThumbnail());
        } else {
            reuseImage = new ReuseImage(bitmapPool.obtainBitmap());
        }
        Bitmap bitmap = decodeBitmap(wallpaper, key, reuseImage);

        if (!reuseImage.isUsed()) {
            if (key.endsWith("_thumbnail")) {
                bitmapPool.recycleThumbnail(reuseImage.getBitmap());
            } else {
                bitmapPool.recycleBitmap(reuseImage.getBitmap());
            }
        }
        return bitmap;
    }

    /**
     * 该函数用来加载zookingsoft图片
     */
    protected abstract Object loadZookingsoftImage(Wallpaper wallpaper);

    protected abstract Object loadZipImage(Wallpaper wallpaper);


    /**
     * 根据key解码壁纸图片，可复用reuseImage中的bitmap
     */

    protected abstract Bitmap decodeBitmap(Wallpaper wallpaper,
                                                          String key, ReuseImage reuseImage);

    /**
     * Ignores a view that is already held, so its thumbnail key is listed only once per update.
     */
    public void addHolderImageLoaderView(ImageLoaderView imageLoaderView) {
        DebugLogUtil.d(TAG, "addHolderImageLoaderView -> imageLoaderView = " + imageLoaderView);
        if (!holderImageLoaderViews.contains(imageLoaderView)) {
            holderImageLoaderViews.add(imageLoaderView);
        }
    }

    public void addImageLoaderView(ImageLoaderView imageLoaderView) {
        DebugLogUtil.d(TAG, "addImageLoaderView -> imageLoaderView = " + imageLoaderView);
        if (!imageLoaderViews.contains(imageLoaderView)) {
            imageLoaderViews.add(imageLoaderView);
        }
    }

    /**
     * 停止加载壁纸并清除缓存
     */
    public void clearCache() {
        DebugLogUtil.d(TAG, "clearCache -> ");
        pauseAll();
        imageLoaderViews.clear();
        // Releases every cached entry except the holder thumbnails into the pool before the pool
        // itself is cleared on the next line.
        releaseThumbnailCache();
        bitmapPool.clear();
        imageLoaders.clear();
        cacheKeys.clear();
    }

    /**
     * 根据缓存的key获取缓存的bitmap对象
     *
     * @param key 缓存的key
     */
    public Bitmap getCachedBitmap(String key) {
        Object obj = cache.get(key);
        if (obj instanceof Bitmap) {
            return (Bitmap) obj;
        }
        return null;
    }

    /**
     * Starts a thumbnail loader for each holder view at once. These loaders are not stored in
     * imageLoaders, so pauseAll and updateImageLoaders never reach them.
     */
    public void loadHolderThumbnails() {
        int count = holderImageLoaderViews.size();
        for (int i = 0; i < count; i++) {
            ImageLoaderView view = holderImageLoaderViews
                .get(i);
            ImageLoader loader = createImageLoader(
                view.getImageLoaderWallpaper(), 2,
                view);
            loader.load();
        }

    }

    /**
     * 更新ImageView的显示图片
     *
     * @param isThumbnail 是否显示缩略图
     */
    public void updateImageLoaders(boolean isThumbnail) {
        // With no views there is no current item to load around, so the existing loaders and cache
        // are left as they are.
        if (imageLoaderViews.size() <= 0) {
            return;
        }
        ScrollNotifier.notifyScrolled();
        // Old loaders are paused before the lists are cleared, because once cleared no reference
        // to them remains here.
        pauseAll();
        imageLoaders.clear();
        cacheKeys.clear();
        int currentIndex = findCurrentIndex();
        if (isThumbnail) {
            // Thumbnail mode loads only the current view and resets all the others.
            addImageLoader(findViewByIndex(currentIndex), true);
            resetOtherViews(currentIndex);
        } else {
            addImageLoader(findViewByIndex(currentIndex), false);
            // Walks outward from the current child index. With 5 views and current index 2, it
            // loads a full image for 2 and thumbnails for 3, 1, 4 and 0. Indexes that match no
            // view give null and are skipped.
            for (int i = 1; i <= imageLoaderViews.size() / 2; i++) {
                addImageLoader(findViewByIndex(currentIndex + i), true);
                addImageLoader(findViewByIndex(currentIndex - i), true);
            }
        }
        // The keep list is completed before pruning so holder thumbnails survive. The new loaders
        // start only after unneeded cache entries have been released.
        addThumbnailKeys();
        removeFromCache(cacheKeys);
        cancelAll();
    }


    public boolean removeHolderImageLoaderView(ImageLoaderView imageLoaderView) {
        DebugLogUtil.d(TAG, "removeHolderImageLoaderView -> imageLoaderView = " + imageLoaderView);
        return holderImageLoaderViews.remove(imageLoaderView);
    }

    public boolean removeImageLoaderView(ImageLoaderView imageLoaderView) {
        DebugLogUtil.d(TAG, "removeImageLoaderView -> imageLoaderView = " + imageLoaderView);
        return imageLoaderViews.remove(imageLoaderView);
    }

}
