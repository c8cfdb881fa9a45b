/*
 * Loads thumbnails for picture, video and package files into ImageViews on a background thread,
 * with one pipeline for ordinary files and a parallel one for the private category. loadIcon or
 * loadIconForPrivateCategory first tries a static per-path LRU cache of holders; on a miss it
 * stores the view in a pending map and posts MESSAGE_REQUEST_LOADING to the main-thread handler,
 * which starts LoaderThread lazily. The loader fills every cached holder still in NEEDED state,
 * bumps a per-path attempt counter and posts MESSAGE_ICON_LOADED back. The main thread then binds
 * what loaded, reports each result to the listener, gives up on paths past their attempt limit and
 * asks for another pass while anything is pending. The caches and counters are static, so all
 * instances share them, while the pending maps and pause state belong to one instance.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper.FileCategory;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The instance is the callback of mMainThreadHandler, created with the constructing thread's
 * Looper, so it must be built on a thread that has a Looper, and handleMessage below runs on that
 * thread.
 */
public class FileIconLoader implements Handler.Callback {

    private static final String TAG = "FileManager_FileIconLoader";
    /**
     * Type of message sent by the UI thread to itself to indicate that some
     * photos need to be loaded.
     */
    private static final int MESSAGE_REQUEST_LOADING = 1;
    /**
     * Type of message sent by the loader thread to indicate that some photos
     * have been loaded.
     */
    private static final int MESSAGE_ICON_LOADED = 2;

    /**
     * Called on the main thread once a pending view ends: true when its image was bound, false
     * when attempts ran out; the private-category give-up path passes a null view.
     */
    private IconLoadFinishListener iconLoadListener;
    public interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView view, boolean isLoadSuccess);
    }

    public FileIconLoader(IconLoadFinishListener listener) {
        iconLoadListener = listener;
    }

    /**
     * One holder per path per cache; state moves NEEDED to LOADING on the loader thread, then to
     * LOADED on success or back to NEEDED so the next pass retries.
     */
    private abstract static class ImageHolder {
        public static final int NEEDED = 0;
        public static final int LOADING = 1;
        public static final int LOADED = 2;

        int state;

        /**
         * Returns null for every category except Video, Picture and Apk; such a path gets no cache
         * entry, so the loader thread never picks it up.
         */
        public static ImageHolder create(FileCategory cate) {
            switch (cate) {
                case Video:
                case Picture:
                    return new BitmapHolder();
                case Apk:
                    return new DrawableHolder();
                default:
                    return null;
            }
        }

        public abstract boolean setImageView(ImageView v);

        public abstract boolean isNull();

        public abstract void setImage(Object obj);
    }

    private static class BitmapHolder extends ImageHolder {
        Bitmap bitmapRef;

        @Override
        public boolean setImageView(ImageView v) {
            if (bitmapRef == null)
                return false;
            v.setImageBitmap(bitmapRef);
            return true;
        }

        @Override
        public boolean isNull() {
            return bitmapRef == null;
        }

        @Override
        public void setImage(Object obj) {
            // Any non-null value must be a Bitmap; another type throws ClassCastException from the
            // cast.
            bitmapRef = (obj == null) ? null : (Bitmap) obj;
        }
    }

    private static class DrawableHolder extends ImageHolder {
        Drawable drawableRef;

        @Override
        public boolean setImageView(ImageView v) {
            if (drawableRef == null)
                return false;
            v.setImageDrawable(drawableRef);
            return true;
        }

        @Override
        public boolean isNull() {
            return drawableRef == null;
        }

        @Override
        public void setImage(Object obj) {
            // Any non-null value must be a Drawable, as the loader's Apk branch supplies.
            drawableRef = (obj == null) ? null : (Drawable) obj;
        }
    }

    /**
     * Capacity 50 counts entries, not bytes, since no size function is given; an evicted holder
     * loses its image and is rebuilt as NEEDED on the next request.
     */
    private static LruCache<String, ImageHolder> mMemoryCache = new LruCache<String, ImageHolder>(
            50);

    /**
     * Puts only when the path is absent, so an existing holder and its state are never replaced;
     * the loader calls this after each load to restore a holder that was evicted while it worked.
     */
    private static synchronized void addToMemoryCache(String path, ImageHolder holder) {
        if (getFromMemCache(path) == null) {
            mMemoryCache.put(path, holder);
        }
    }

    private static synchronized ImageHolder getFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public static synchronized void clearMemoryCache() {
        if (null != mMemoryCache) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * Drops one path so its next request builds a fresh NEEDED holder and reloads it.
     */
    public static synchronized void clearMemoryCacheItem(String filePath) {
        mMemoryCache.remove(filePath);
    }

    /**
     * Kept apart from mMemoryCache, so the same path can hold different images in each pipeline;
     * same 50-entry capacity.
     */
    private static LruCache<String, ImageHolder> mMemoryCacheForPrivateCategory = new LruCache<String, ImageHolder>(
            50);

    private static void addToMemoryCacheForPrivateCategory(String path, ImageHolder holder) {
        if (getFromMemCacheForPrivateCategory(path) == null) {
            mMemoryCacheForPrivateCategory.put(path, holder);
        }
    }

    private static ImageHolder getFromMemCacheForPrivateCategory(String key) {
        return mMemoryCacheForPrivateCategory.get(key);
    }

    public static void clearMemoryCacheForPrivateCategory() {
        if (null != mMemoryCacheForPrivateCategory) {
            mMemoryCacheForPrivateCategory.evictAll();
        }
    }

    /**
     * The main thread gives up once a path's count exceeds 3, i.e. after the fourth pass that
     * failed to load it.
     */
    private static final int MAX_LOADED_TIMES = 3;
    private static final int PRIVACY_DATA_MAX_LOADED_TIMES = 3; // 普通文件夹图标和私密文件夹图标的上限值目前相同。

    /**
     * Number of loader passes per path since its last fresh request; written by the loader thread
     * and read and cleared on the main thread, hence the concurrent map.
     */
    private static final Map<String,Integer> mLoadedCountCache = new ConcurrentHashMap<String,Integer>();
    private static final Map<String,Integer> mLoadedCountCacheForPrivateCategory = new ConcurrentHashMap<String,Integer>();

    /**
     * Contains file path, file id and file category info for each ImageView.
     */
    public static class FileId {
        public String mPath;
        /**
         * Zero means not yet known; the loader fills it in from MediaStore on first use.
         */
        public long mId;
        public FileCategory mCategory;
        // 0 非私密文件
        // 1 私密文件
        public int mFlag = 0;

        public FileId(String path, long id, FileCategory c) {
            mPath = path;
            mId = id;
            mCategory = c;
        }

        public FileId(String path, long id, FileCategory c, int flag) {
            mPath = path;
            mId = id;
            mCategory = c;
            // loadIcon sets the flag from CryptUtil.isEncryptData, and the private pipeline always
            // uses 1; the loader reads it to pick the thumbnail source.
            mFlag = flag;
        }

        @Override
    public String toString() {
        return "{mPath:" + mPath +
                ", mId:" + mId +", mCategory:" + mCategory.toString() + "}";
    }

    }

    /**
     * The thread that asynchronously loads the images.
     */
    private LoaderThread mLoaderThread;

    /**
     * A map from ImageView to the corresponding photo ID. Please note that this
     * photo ID may change before the photo loading request is started.
     */
    private final Map<ImageView, FileId> mPendingRequests = new ConcurrentHashMap<ImageView, FileId>();

    // 私密文件夹图标加载及其相关信息。
    private final Map<ImageView, FileId> mPendingRequestsForPrivateCategory = new ConcurrentHashMap<ImageView, FileId>();

    /**
     * Handler for messages sent to the UI thread.
     */
    private final Handler mMainThreadHandler = new Handler(this);

    // True iff still loading the last batch of thumbnails.
    private boolean mLoadingRequested;

    // Whether the load is paused
    private boolean mPaused;

    /**
     * Load photo into the supplied image view. If the photo is already cached,
     * it is displayed immediately. Otherwise a request is sent to load the
     * photo from the SD card.
     *
     * @param view The view to put the photo into
     * @param path The path of the photo to be loaded
     */
    public boolean loadIcon(ImageView view, String path, long id, FileCategory c, Context context) {
        LogUtil.d(TAG, "loadIcon, path: "+path + ", fileCategory: " + c.name());

        // Resetting the counter gives each fresh request the full number of attempts, even if an
        // earlier request for the same path failed.
        mLoadedCountCache.remove(path);
        // On a miss this also creates the NEEDED holder that the loader thread looks for, so it
        // must run before the request is queued.
        boolean loaded = loadCachedIcon(view, path, c);
        if (loaded) {
            mPendingRequests.remove(view);
        } else {
            FileId p = null;
            // The flag only changes how the loader fetches a picture thumbnail; the request still
            // goes through the ordinary cache and pending map.
            if (CryptUtil.isEncryptData(path)) {
                p = new FileId(path, id, c, 1); // 私密文件
            } else {
                p = new FileId(path, id, c, 0); // 非私密文件
            }
            // Putting the same view again replaces its previous request, so a reused view only
            // ever waits for its latest path.
            mPendingRequests.put(view, p);
            // While paused the request stays in the map; resume sends the loading request for it.
            if (!mPaused) {
                // Send a request to start loading photos
                requestLoading(context);
            }
        }

        // True only when a cached image was bound synchronously; false means the listener will
        // report the result later.
        return loaded;
    }

    /**
     * Load photo into the supplied image view. If the photo is already cached,
     * it is displayed immediately. Otherwise a request is sent to load the
     * photo from the SD card.
     *
     * @param view The view to put the photo into
     * @param path The path of the photo to be loaded
     */
    public boolean loadIconForPrivateCategory(ImageView view, String path, long id, FileCategory c,
            Context context) {
        Log.d(TAG, "loadIconForPrivateCategory, path: " + path + ", fileCategory: " + c.name());

        mLoadedCountCacheForPrivateCategory.remove(path);
        // Uses the private cache, so an image loaded here is not seen by loadIcon for the same
        // path, and vice versa.
        boolean loaded = loadCachedIconForPrivateCategory(view, path, c);
        if (loaded) {
            mPendingRequestsForPrivateCategory.remove(view);
        } else {
            LogUtil.d(TAG, "path [",path, "] is not in cache mMemoryCacheForPrivateCategory.");
            // Private requests are always flagged 1 regardless of what CryptUtil reports for the
            // path.
            FileId p = new FileId(path, id, c, 1);
            mPendingRequestsForPrivateCategory.put(view, p);
            if (!mPaused) {
                // Send a request to start loading photos
                requestLoading(context);
            }
        }
        return loaded;
    }

    public void cancelRequest(ImageView v) {
        // Only stops the view from being bound; a load already under way for the path still
        // completes into the cache.
        mPendingRequests.remove(v);
    }

    public void cancelRequestForPrivateCategory(ImageView v) {
        mPendingRequestsForPrivateCategory.remove(v);
    }

    /**
     * Three cases: no holder, so one is created as NEEDED and cached and the call misses; a LOADED
     * holder with an image is bound and hits; a LOADED holder with no image is reset to NEEDED so
     * the loader tries again. NEEDED or LOADING holders just miss.
     */
    private boolean loadCachedIcon(ImageView view, String path, FileCategory c) {
        ImageHolder wrapper = getFromMemCache(path);

        if (wrapper == null) {
            wrapper = ImageHolder.create(c);
            if (wrapper == null)
                return false;
            addToMemoryCache(path, wrapper);
        } else if (wrapper.state == ImageHolder.LOADED) {
            if (wrapper.setImageView(view)) {
                return true;
            }
            wrapper.state = ImageHolder.NEEDED;
        }

        return false;
    }

    private boolean loadCachedIconForPrivateCategory(ImageView view, String path, FileCategory c) {
        ImageHolder wrapper = getFromMemCacheForPrivateCategory(path);
        if (wrapper == null) {
            wrapper = ImageHolder.create(c);
            if (wrapper == null)
                return false;
            addToMemoryCacheForPrivateCategory(path, wrapper);
        } else if (wrapper.state == ImageHolder.LOADED) {
            if (wrapper.setImageView(view)) {
                return true;
            }
            wrapper.state = ImageHolder.NEEDED;
        }
        return false;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the path and returns its _ID, or 0 when
     * nothing matches, the cursor is null or the query throws.
     */
    public long getDbId(String path, boolean isVideo, Context context) {
        String sel = MediaStore.Images.Media.DATA + "=?";
        String[] selArgs = new String[] {
            path
        };
        String[] cols = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };

        Cursor c = null;
        long id = 0;

        // Only the external volume is queried, choosing the video or image table by the flag.
        Uri baseUri = isVideo ? MediaStore.Video.Media.getContentUri("external") :
                MediaStore.Images.Media.getContentUri("external");
        try {
            c = context.getContentResolver().query(baseUri, cols, sel, selArgs,
                    null);
            if (c == null)
                return 0;

            if (c.moveToNext()) {
                id = c.getLong(0);
            }
        } catch (AndroidRuntimeException e) {
            Log.e(TAG, "AndroidRuntimeException " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return id;
    }

    /**
     * 查询隐私空间的对应的 dbId
     */
    private long getDbIdFromPrivateMedia(String filePath, Context context) {
        // The content URI comes from android.provider.PrivateMediaStore looked up by reflection;
        // if that class or its getContentUri method cannot be resolved or invoked, 0 is returned
        // without querying.
        String volumeName = "external";
        Uri uri = null;
        try {
            Class<?> ImagesMedia = Class
                    .forName("android.provider.PrivateMediaStore$Images$Media");
            Method ImagesMedia_getContentUri = ImagesMedia.getMethod("getContentUri",
                    String.class);
            uri = (Uri) ImagesMedia_getContentUri.invoke(null, volumeName);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return 0;
        }
        String[] cols = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };
        String sel = MediaStore.Images.Media.DATA + "=?";
        String[] selArgs = new String[] {
            filePath
        };
        Cursor c = null;
        long id = 0;
        try {
            c = context.getContentResolver().query(uri, cols, sel, selArgs, null);
            if (c == null) {
                return 0;
            }

            // Only the first matching row is read; 0 stays the result when the cursor is empty.
            if (c.moveToNext()) {
                id = c.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return id;
    }

    /**
     * Stops loading images, kills the image loader thread and clears all
     * caches.
     */
    public void stop() {
        LogUtil.i(TAG, "stop.");
        // Pausing first makes the main-thread handler ignore any queued loading or loaded messages
        // that arrive after this call.
        pause();
        if (mLoaderThread != null) {
            // Quitting and dropping the reference lets the next load request start a new
            // LoaderThread.
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        clear();
    }

    public void clear() {
        LogUtil.i(TAG, "clear.");
        // Empties both pending maps and the ordinary cache; the private cache and both attempt
        // counters are left as they are.
        mPendingRequests.clear();
        mPendingRequestsForPrivateCategory.clear();
        clearMemoryCache();
    }

    /**
     * Temporarily stops loading the photos from the sd card.
     */
    public void pause() {
        LogUtil.i(TAG, "pause.");
        // A pass already running on the loader thread still finishes, but its MESSAGE_ICON_LOADED
        // is ignored until resume.
        mPaused = true;
    }

    /**
     * Resumes loading photos from the SD card. Any pending load requests will
     * be processed.
     */
    public void resume(Context context) {
        LogUtil.i(TAG, "resume.");
        mPaused = false;
        // Requests queued while paused are only dispatched here, since loadIcon does not send a
        // request when paused.
        if (!mPendingRequests.isEmpty() || !mPendingRequestsForPrivateCategory.isEmpty()) {
            requestLoading(context);
        }
    }

    private void requestLoading(Context context) {
        // Collapses many requests made before the main thread handles the message into one; the
        // flag is cleared in handleMessage on the same thread, so a plain boolean is used.
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            mMainThreadHandler.sendMessage(mMainThreadHandler
                    .obtainMessage(MESSAGE_REQUEST_LOADING, context));
        }
    }

    /**
     * The thread that performs loading of photos from the SD card.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {

        /**
         * Created lazily in requestLoading because it needs this thread's Looper, which exists
         * only after start.
         */
        private Handler mLoaderThreadHandler;
        private static final String LOADER_THREAD_NAME = "FileIconLoader";
        private static final int FILE_ICON_GET_SLEEP_PERIOD = 200;
        private static final int FILE_ICON_GET_MAX_TIMES = 5;
        private static final int MINI_KIND = MediaStore.Images.Thumbnails.MINI_KIND;
        private static final int MICRO_KIND = MediaStore.Images.Thumbnails.MICRO_KIND;

        /**
         * Constructor.
         */
        public LoaderThread() {
            super(LOADER_THREAD_NAME);
        }

        /**
         * Sends a message to this thread to load requested photos.
         */
        public void requestLoading(Context context) {
            if (mLoaderThreadHandler == null) {
                // getLooper waits until the started thread has prepared its Looper, so the handler
                // is bound to this thread.
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            mLoaderThreadHandler.sendMessage(mLoaderThreadHandler.obtainMessage(0, context));
        }

        /**
         * Receives the above message, loads photos and then sends a message to
         * the main thread to process them.
         */
        @Override
        public boolean handleMessage(Message msg) {
            // The Context travels in msg.obj from the main-thread request; one pass covers both
            // pending maps.
            Context context = (Context) msg.obj;
            // 普通文件夹图标加载处理
            Iterator<FileId> iterator = mPendingRequests.values().iterator();
            while (iterator.hasNext()) {
                FileId id = iterator.next();
                ImageHolder holder = getFromMemCache(id.mPath);
                // A missing holder (evicted or never created) or one already LOADING or LOADED is
                // skipped and not counted as an attempt.
                if (holder != null && holder.state == ImageHolder.NEEDED) {
                    // Assuming atomic behavior
                    holder.state = ImageHolder.LOADING;
                    switch (id.mCategory) {
                        case Picture:
                        case Video:
                            boolean isVideo = id.mCategory == FileCategory.Video;

                            // The id is cached back into the FileId so later passes skip the
                            // query; the ordinary image and video thumbnail calls below work from
                            // the path.
                            if (id.mId == 0)
                                id.mId = getDbId(id.mPath, isVideo, context);
                            if (id.mId == 0) {
                                Log.e("FileIconLoader", "Fail to get dababase id for:" + id.mPath);
                            }

                            Bitmap bitmap = null;
                            try {
                                if (isVideo) {
                                    bitmap = getVideoThumbnail(id.mPath);
                                }
                                else {
                                    // Flagged files in the ordinary pipeline ask the private store
                                    // for MICRO_KIND, while the private pipeline asks for
                                    // MINI_KIND.
                                    if (id.mFlag == 1) { // 私密文件夹图标
                                        bitmap = getImageThumbnailForPrivateCategory(
                                                id, context, MICRO_KIND);
                                    } else {
                                        bitmap = getImageThumbnail(id.mPath);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "getVideoThumbnail/getImageThumbnail fail");
                            }
                            // Returns null for a null input, so a failed fetch leaves the holder
                            // NEEDED and the next pass retries it.
                            Bitmap roundBitmap = createRoundedBitmap(bitmap, context);
                            if (roundBitmap != null) {
                                holder.setImage(roundBitmap);
                                holder.state = ImageHolder.LOADED;
                            } else {
                                holder.state = ImageHolder.NEEDED;
                            }
                            break;

                        case Apk:
                            Drawable icon = null;
                            RoundedBitmapDrawable roundedBitmapDrawable = null;
                            try {
                                icon = Util.getApkIcon(context, id.mPath);
                                // Throws ClassCastException if the package icon is not a
                                // BitmapDrawable, which the catch below handles.
                                roundedBitmapDrawable = createRoundedDrawable(icon, context);
                                if (null != roundedBitmapDrawable) {
                                    holder.setImage(roundedBitmapDrawable);
                                    holder.state = ImageHolder.LOADED;
                                } else {
                                    holder.state = ImageHolder.NEEDED;
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "get apk icon exception.", ex);
                                // Here the holder gets whatever rounded drawable was made before
                                // the exception, possibly none, and is marked LOADED.
                                holder.setImage(roundedBitmapDrawable);
                                holder.state = ImageHolder.LOADED;
                            }
                            break;
                    }

                    // Restores the holder if the cache evicted it while this path was loading.
                    addToMemoryCache(id.mPath, holder);

                    // The first attempt stores 1 and each later one adds 1; the main thread
                    // compares this against MAX_LOADED_TIMES.
                    if (mLoadedCountCache.containsKey(id.mPath)) {
                        mLoadedCountCache.put(id.mPath, mLoadedCountCache.get(id.mPath) + 1);
                    } else {
                        mLoadedCountCache.put(id.mPath, 1);
                    }
                }
            }

            // 加载私密文件夹图标
            processPrivateCategoryThumbnail(context);

            // One loaded message per pass, posted after both pipelines are done, triggers the main
            // thread's binding step.
            mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MESSAGE_ICON_LOADED,
                    context));
            return true;
        }

        /**
         * 私密文件夹图标处理
         */
        private void processPrivateCategoryThumbnail(Context context) {
            Iterator<FileId> iterator = mPendingRequestsForPrivateCategory.values().iterator();
            while (iterator.hasNext()) {
                FileId id = iterator.next();
                ImageHolder holder = getFromMemCacheForPrivateCategory(id.mPath);
                if (holder != null && holder.state == ImageHolder.NEEDED) {
                    // Assuming atomic behavior
                    holder.state = ImageHolder.LOADING;
                    // Only Picture has a branch in this pipeline, fetched as MINI_KIND from the
                    // private store; the bitmap is kept as is, without rounding.
                    switch (id.mCategory) {
                        case Picture:
                            Bitmap bitmap = null;
                            try {
                                bitmap = getImageThumbnailForPrivateCategory(id, context,
                                        MINI_KIND);
                                LogUtil.d(TAG, "bitmap == null? ", String.valueOf(bitmap == null));
                            } catch (Exception e) {
                                Log.e(TAG, "getVideoThumbnail/getImageThumbnail fail");
                            }
                            if (bitmap != null) {
                                holder.setImage(bitmap);
                                holder.state = ImageHolder.LOADED;
                            } else {
                                holder.state = ImageHolder.NEEDED;
                            }
                            break;
                    }

                    // Restores the holder if the private cache evicted it during the load.
                    addToMemoryCacheForPrivateCategory(id.mPath, holder);

                    // Same counting as the ordinary pipeline, checked against
                    // PRIVACY_DATA_MAX_LOADED_TIMES on the main thread.
                    if (mLoadedCountCacheForPrivateCategory.containsKey(id.mPath)) {
                        mLoadedCountCacheForPrivateCategory.put(id.mPath,
                                mLoadedCountCacheForPrivateCategory.get(id.mPath).intValue() + 1);
                    } else {
                        mLoadedCountCacheForPrivateCategory.put(id.mPath, 1);
                    }
                }
            }
        }

        private RoundedBitmapDrawable createRoundedDrawable(Drawable icon, Context context) {
            if (icon == null) {
                Log.e(TAG, "icon == null");
                return null;
            }

            // Only a BitmapDrawable is accepted; the cast throws for other drawable types.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            // Half the longer side as radius turns a square bitmap into a circle, e.g. 96x96 gives
            // radius 48; a 96x64 bitmap gets radius 48 and is clipped to a pill shape.
            roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(),
                    bitmap.getHeight()) / 2.0f);
            return roundedBitmapDrawable;
        }

        private Bitmap createRoundedBitmap(Bitmap bitmap, Context context) {
            if (bitmap == null) {
                Log.d(TAG, "bitmap == null.");
                return null;
            }
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            roundedBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(),
                    bitmap.getHeight()) / 2.0f);
            // Rendered back into a Bitmap because BitmapHolder stores Bitmaps, not drawables.
            bitmap = convertDrawable2BitmapByCanvas(roundedBitmapDrawable);
            return bitmap;
        }

        private Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // A drawable that is not opaque, as a rounded one with transparent corners usually is,
            // gets ARGB_8888 to keep alpha; only an opaque one uses RGB_565.
            Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE
                    ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before drawing, otherwise the drawable paints into its default
            // empty bounds.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        private Bitmap getImageThumbnail(String filePath) {
            // Builds the thumbnail by decoding the file itself, using the micro size.
            return ThumbnailUtils.createImageThumbnail(filePath, MICRO_KIND);
        }

        private Bitmap getVideoThumbnail(String filePath) {
            return ThumbnailUtils.createVideoThumbnail(filePath, MICRO_KIND);
        }

        /**
         * 私密文件夹使用 getThumbnail 接口请求图片
         */
        private Bitmap getImageThumbnailForPrivateCategory(FileId fileId, Context context, int kind) {
            Log.d(TAG, "getImageThumbnailForPrivateCategory, fileId info: " + fileId.toString() + ", kind: " + kind);
            String filePath = fileId.mPath;
            long dbId = 0;
            Bitmap bitmap = null;
            // An empty or null path returns null before any query is made.
            if (TextUtils.isEmpty(filePath)) {
                Log.e(TAG, "filePath [" + filePath + "] isEmpty.");
                return bitmap;
            }

            // A lookup failure yields 0, which is still passed to getThumbnail; any exception
            // there is logged and null returned.
            dbId = getDbIdFromPrivateMedia(filePath, context);

            Log.d(TAG, "dbId: " + dbId);

            try {
                Class<?> ImagesThumbnails = Class
                        .forName("android.provider.PrivateMediaStore$Images$Thumbnails");
                // Resolved by reflection with the same signature as
                // MediaStore.Images.Thumbnails.getThumbnail; the null options argument leaves
                // decoding options to that method.
                Method ImagesThumbnailsMethod = ImagesThumbnails.getMethod("getThumbnail",
                        ContentResolver.class, long.class, int.class, BitmapFactory.Options.class);
                bitmap = (Bitmap) ImagesThumbnailsMethod.invoke(null, context.getContentResolver(),
                        dbId, kind, null);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }

            return bitmap;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the thread that constructed this loader; the Context sent with each message is
        // passed on to the next step.
        Context context = (Context) msg.obj;

        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING:
                // Cleared before dispatch so any request made after this point can queue a new
                // message.
                mLoadingRequested = false;
                if (!mPaused) {
                    // The loader thread is created on first use and again after stop has dropped
                    // it.
                    if (mLoaderThread == null) {
                        mLoaderThread = new LoaderThread();
                        mLoaderThread.start();
                    }

                    mLoaderThread.requestLoading(context);
                }
                return true;

            case MESSAGE_ICON_LOADED:
                // Results that arrive while paused are not bound; the pending maps keep the
                // requests for resume.
                if (!mPaused) {
                    processLoadedIcons(context);
                }
                return true;
        }
        return false;
    }

    /**
     * Goes over pending loading requests and displays loaded photos. If some of
     * the photos still haven't been loaded, sends another request for image
     * loading.
     */
    private void processLoadedIcons(Context context) {
        //普通文件夹图标处理
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        // Removal goes through the iterator, which the ConcurrentHashMap key view supports during
        // iteration.
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            FileId fileId = mPendingRequests.get(view);
            LogUtil.d(TAG, "before equals: fileId.mPath = " + fileId.mPath + "  view.getTag() = "
                    + view.getTag());
            // Callers are expected to tag each view with its path; on a mismatch the method
            // returns at once, so the later entries, the private pipeline and the re-request below
            // are not run in this pass.
            if (!fileId.mPath.equals(view.getTag())) {
                Log.d(TAG, "fileId.mPath: " + fileId.mPath + ", view.getTag(): " + view.getTag());
                return;
            }
            LogUtil.d(TAG, "after equals: fileId.mPath = " + fileId.mPath + "  view.getTag() = "
                    + view.getTag());
            // Besides binding a LOADED image, this resets a LOADED holder that has no image back
            // to NEEDED for the loader.
            boolean loaded = loadCachedIcon(view, fileId.mPath, fileId.mCategory);
            LogUtil.d(TAG, "loaded: " + loaded);
            if (loaded) {
                mLoadedCountCache.remove(fileId.mPath);
                iterator.remove();
                iconLoadListener.onIconLoadFinished(view, true);
            } else {
                // A miss is given up only once the count exceeds 3; a path with no count yet, such
                // as one whose holder was skipped, stays pending.
                if (mLoadedCountCache.containsKey(fileId.mPath) &&
                        mLoadedCountCache.get(fileId.mPath) > MAX_LOADED_TIMES) {
                    mLoadedCountCache.remove(fileId.mPath);
                    iterator.remove();
                    iconLoadListener.onIconLoadFinished(view, false);
                    Log.d(TAG, "fileId.mPath: " + fileId.mPath + " loaded count > " + MAX_LOADED_TIMES + ", finish load icon.");
                }
            }
        }

        // 处理私密文件夹图标
        processResult();

        // Another pass is requested as long as either map holds a request, so the cycle repeats
        // until every view is bound or given up.
        if (!mPendingRequests.isEmpty() || !mPendingRequestsForPrivateCategory.isEmpty()) {
            requestLoading(context);
        }
    }

    /**
     * 处理私密文件夹图标
     */
    private void processResult() {
        // 循环判断私密文件夹图片是否加载成功
        Iterator<ImageView> privateIterator = mPendingRequestsForPrivateCategory.keySet()
                .iterator();
        while (privateIterator.hasNext()) {
            ImageView view = privateIterator.next();
            FileId fileId = mPendingRequestsForPrivateCategory.get(view);
            Log.d(TAG, "before equals: fileId.mPath = " + fileId.mPath + "  view.getTag() = "
                            + view.getTag());
            // A mismatched entry is dropped and the loop ends, so the remaining private entries
            // wait for the next pass.
            if (!fileId.mPath.equals(view.getTag())) {
                privateIterator.remove();
                break;
            }
            Log.d(TAG, "after equals: fileId.mPath = " + fileId.mPath + "  view.getTag() = "
                            + view.getTag());
            // Binds from the private cache and, like loadCachedIcon, resets an empty LOADED holder
            // to NEEDED.
            boolean loaded = loadCachedIconForPrivateCategory(view, fileId.mPath, fileId.mCategory);
            Log.d(TAG, "loaded: " + loaded);
            if (loaded) {
                mLoadedCountCacheForPrivateCategory.remove(fileId.mPath);

                privateIterator.remove();
                iconLoadListener.onIconLoadFinished(view, true);
            } else {
                // Removes the entry through the same iterator when its count exceeds the limit,
                // reporting failure with a null view.
                loadedIfNeedForPrivateCategory(privateIterator, fileId);
            }
        }
    }

    private void loadedIfNeed(Iterator<ImageView> iterator, FileId fileId) {
        if (mLoadedCountCache.containsKey(fileId.mPath) &&
                mLoadedCountCache.get(fileId.mPath) > MAX_LOADED_TIMES) {
            mLoadedCountCache.remove(fileId.mPath);

            iterator.remove();
            iconLoadListener.onIconLoadFinished(null, false);
            Log.d(TAG, "fileId.mPath: " + fileId.mPath + " loaded count > " + MAX_LOADED_TIMES
                    + ", finish load icon.");
        }
    }

    private void loadedIfNeedForPrivateCategory(Iterator<ImageView> iterator, FileId fileId) {
        // With a limit of 3, the entry is dropped after the fourth failed pass; the count is then
        // cleared so a later request starts fresh.
        if (mLoadedCountCacheForPrivateCategory.containsKey(fileId.mPath) &&
                mLoadedCountCacheForPrivateCategory.get(fileId.mPath).intValue() > PRIVACY_DATA_MAX_LOADED_TIMES) {
            mLoadedCountCacheForPrivateCategory.remove(fileId.mPath);

            iterator.remove();
            iconLoadListener.onIconLoadFinished(null, false);
            Log.d(TAG, "fileId.mPath: " + fileId.mPath + " loaded count > " + MAX_LOADED_TIMES
                    + ", finish load icon.");
        }
    }
}
