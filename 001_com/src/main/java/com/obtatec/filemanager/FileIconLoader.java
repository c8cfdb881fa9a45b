/*
 * Loads round thumbnails for picture and video files and round icons for APK files into ImageViews
 * in the background, with a separate path for private-category pictures. loadIcon or
 * loadIconForPrivateCategory first tries a static LRU cache of holders; on a miss the view is
 * queued in a pending map and requestLoading posts MESSAGE_REQUEST_LOADING to the main-thread
 * handler. That handler starts a LoaderThread if needed and sends it a message. The loader thread
 * fills every holder still in the NEEDED state, then posts MESSAGE_ICON_LOADED back. The main
 * thread then applies the finished holders to views whose tag still matches, notifies the
 * listener, and asks for another round while anything is pending. Per-path attempt counters end a
 * request after more than MAX_LOADED_TIMES attempts, and pause, resume and stop decide whether
 * rounds run.
 */
package com.obtatec.filemanager;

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
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the main-thread Handler callback, so its handleMessage receives both the
 * request-loading and the icon-loaded messages that pass between the two threads.
 */
public class FileIconLoader implements Handler.Callback {
    private static final String TAG = "FileManager_FileIconLoader";
    private static final String LOADER_THREAD_NAME = "FileIconLoader";
    private static final int MESSAGE_REQUEST_LOADING = 1;
    private static final int MESSAGE_ICON_LOADED = 2;
    
    /**
     * Called on the main thread once for each request that ends, with true when an image was set
     * and false when retries ran out.
     */
    private IconLoadFinishListener iconLoadListener;
    
    /**
     * Keyed by view, so queuing a recycled view again replaces its earlier FileId. A
     * ConcurrentHashMap is used because the loader thread iterates the values while the main
     * thread adds and removes entries.
     */
    private final Map<ImageView, FileId> mPendingRequests = new ConcurrentHashMap<ImageView, FileId>();
    /**
     * Static, so every loader instance shares it. It is keyed by file path and, with the default
     * entry size of one, holds up to 50 holders.
     */
    private static LruCache<String, ImageHolder> mMemoryCache = new LruCache<String, ImageHolder>(50);
    
    /**
     * Kept apart from mMemoryCache so private-category holders never serve ordinary requests, and
     * the other way round.
     */
    private static LruCache<String, ImageHolder> mMemoryCacheForPrivateCategory = new LruCache<String, ImageHolder>(50);
    private final Map<ImageView, FileId> mPendingRequestsForPrivateCategory = new ConcurrentHashMap<ImageView, FileId>();
    
    private final Handler mMainThreadHandler = new Handler(this);
    private LoaderThread mLoaderThread;
    /**
     * Set while a MESSAGE_REQUEST_LOADING is queued, so repeated requests before it runs post only
     * one message.
     */
    private boolean mLoadingRequested;
    /**
     * Read on the main thread to hold back both starting rounds and applying their results.
     */
    private boolean mPaused;
    
    private static final int MAX_LOADED_TIMES = 3;
    /**
     * Counts loader attempts per path. It is incremented on every attempt whether or not it
     * succeeds, and checked on the main thread to end a request once it exceeds MAX_LOADED_TIMES.
     */
    private static final Map<String, Integer> mLoadedCountCache = new ConcurrentHashMap<String, Integer>();
    
    private static final int PRIVACY_DATA_MAX_LOADED_TIMES = 3;
    /**
     * The same per-path attempt counter for the private-category requests, checked against
     * PRIVACY_DATA_MAX_LOADED_TIMES.
     */
    private static final Map<String, Integer> mLoadedCountCacheForPrivateCategory = new ConcurrentHashMap<String, Integer>();

    /**
     * In the retry-limit helpers the view argument is null, so implementations must accept a null
     * view.
     */
    public interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView view, boolean isImageLoaded);
    }

    public FileIconLoader(IconLoadFinishListener iconLoadFinishListener) {
        iconLoadListener = iconLoadFinishListener;
    }

    /**
     * need to hold this object to avoid loading from disk again.
     */
    public static class FileId {
        public String mPath;
        /**
         * A database id of 0 makes the loader thread look the id up from MediaStore before loading
         * and store it back here.
         */
        public long mId;
        public FileCategory mCategory;
        
        // 1 marks encrypted/private data
        public int mFlag = 0;
        /**
         * Leaves mFlag at 0, the non-private marker that the loader thread checks for pictures.
         */
        public FileId(String path, long id, FileCategory category) {
            this.mPath = path;
            this.mId = id;
            this.mCategory = category;
        }

        @Override
        public String toString() {
            return "{mPath:" + mPath + ", mId:" + mId + ", mCategory:" + mCategory.toString() + "}";
        }

        public FileId(String path, long id, FileCategory category, int flag) {
            this.mPath = path;
            this.mId = id;
            this.mCategory = category;
            this.mFlag = flag;
        }
    }

    /**
     * Holds one image and its load state. The state moves from NEEDED to LOADING on the loader
     * thread, then to LOADED on success or back to NEEDED on failure. The main thread resets a
     * LOADED holder with no image to NEEDED, so it is tried again.
     */
    private abstract static class ImageHolder {
        int state;
        public static final int NEEDED = 0;
        public static final int LOADING = 1;
        public static final int LOADED = 2;

        /**
         * Returns null for categories other than Picture, Video and Apk. Callers then report a
         * cache miss without storing anything, so such files never get a loaded image.
         */
        public static ImageHolder create(FileCategory fc) {
            switch (fc) {
                case Picture:
                case Video:
                    return new BitmapHolder();
                case Apk:
                    return new DrawableHolder();
                default:
                    return null;
            }
        }

        public abstract boolean isNull();

        public abstract void setImage(Object obj);

        /**
         * @return whether the image was set on the view.
         */
        public abstract boolean setImageView(ImageView v);
    }

    private static class BitmapHolder extends ImageHolder {
        Bitmap bitmapRef;
        public boolean isNull() {
            return bitmapRef == null;
        }

        public void setImage(Object obj) {
            // Any non-null object that is not a Bitmap throws ClassCastException here.
            bitmapRef = (obj == null) ? null : ((Bitmap) obj);
        }

        public boolean setImageView(ImageView v) {
            if (bitmapRef == null) {
                return false;
            }
            v.setImageBitmap(bitmapRef);
            return true;
        }
    }

    /**
     * Used for APK icons, which are set on the view as drawables rather than bitmaps.
     */
    private static class DrawableHolder extends ImageHolder {
        Drawable drawableRef;
        public boolean isNull() {
            return drawableRef == null;
        }

        public void setImage(Object obj) {
            drawableRef = (obj == null) ? null : ((Drawable) obj);
        }

        public boolean setImageView(ImageView v) {
            if (drawableRef == null) {
                return false;
            }
            v.setImageDrawable(drawableRef);
            return true;
        }
    }
    /**
     * Stores only when the path is absent, so a holder already shared with an in-flight load is
     * never replaced. This is synchronized on the class together with getFromMemCache and the
     * other cache helpers.
     */
    private static synchronized void addToMemoryCache(String fid, ImageHolder imh) {
        ImageHolder cached = getFromMemCache(fid);
        if (cached == null) {
            mMemoryCache.put(fid, imh);
        }
    }

    /**
     * Same put-if-absent rule for the private cache, without the class-level lock.
     */
    private static void addToMemoryCacheForPrivateCategory(String fid,
            ImageHolder imh) {
        ImageHolder cached = getFromMemCacheForPrivateCategory(fid);
        if (cached == null) {
            mMemoryCacheForPrivateCategory.put(fid, imh);
        }
    }

    /**
     * A holder the loader thread is still working on survives eviction in that thread and is put
     * back by addToMemoryCache once its load ends.
     */
    public static synchronized void clearMemoryCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    public static void clearMemoryCacheForPrivateCategory() {
        if (mMemoryCacheForPrivateCategory != null) {
            mMemoryCacheForPrivateCategory.evictAll();
        }
    }

    /**
     * Removes the entry from the ordinary cache only. The next loadIcon for that path creates a
     * fresh NEEDED holder and loads it again.
     */
    public static synchronized void clearMemoryCacheItem(String path) {
        mMemoryCache.remove(path);
    }

    private static synchronized ImageHolder getFromMemCache(String fid) {
        return mMemoryCache.get(fid);
    }

    private static ImageHolder getFromMemCacheForPrivateCategory(String fid) {
        return mMemoryCacheForPrivateCategory.get(fid);
    }

    /**
     * Load cached view and the view become eligible for loading if item is not
     * in the cache.
     * 
     * @param view the view will be loaded
     * @param path the id will be used as key of the cache
     * @param fc file category
     * @return true: loaded from the cache, false: the cache is missing
     */
    private boolean loadCachedIcon(ImageView view, String path, FileCategory fc) {
        // There are three outcomes. A miss stores a fresh holder, whose int state defaults to 0,
        // which is NEEDED, so the loader thread will pick it up. A LOADED hit with an image sets
        // the view and returns true. A LOADED hit without an image is reset to NEEDED for another
        // try. A NEEDED or LOADING hit just returns false and waits.
        ImageHolder holder = getFromMemCache(path);
        if (holder == null) {
            holder = ImageHolder.create(fc);
            if (holder == null) {
                return false;
            }
            FileIconLoader.addToMemoryCache(path, holder);
        } else if (holder.state == ImageHolder.LOADED) {
            if (holder.setImageView(view)) {
                return true;
            }
            // Reached when a failed load marked the holder LOADED with a null image, as the Apk
            // exception branch does. Resetting it lets the next round retry.
            holder.state = ImageHolder.NEEDED;
        }
        return false;
    }

    private boolean loadCachedIconForPrivateCategory(ImageView view,
            String path, FileCategory fc) {

        // Same three outcomes as loadCachedIcon, but against the private-category cache.
        ImageHolder holder = getFromMemCacheForPrivateCategory(path);
        if (holder == null) {
            holder = ImageHolder.create(fc);
            if (holder == null) {
                return false;
            }
            FileIconLoader.addToMemoryCacheForPrivateCategory(path, holder);
        } else if (holder.state == ImageHolder.LOADED) {
            if (holder.setImageView(view)) {
                return true;
            }
            holder.state = ImageHolder.NEEDED;
        }
    
        return false;
    }

    /**
     * Starts asynchronously loading the image for the given ImageView.
     * 
     * @param view the imageView to load the image into.
     * @param path path
     * @param dbId database id for media file
     * @param fc file category
     * @return true/false loaded yes/no
     */
    public boolean loadIcon(ImageView view, String path, long dbId, FileCategory fc, Context context) {
        LogUtil.d(TAG, "loadIcon, path: " + path + ", fileCategory: " + fc.name());
        // Removing the counter gives each new request a fresh retry budget, even for a path that
        // earlier ran out of attempts.
        mLoadedCountCache.remove(path);
        boolean loaded = loadCachedIcon(view, path, fc);
        if (loaded) {
            // Dropping any older pending entry for this view stops a later round from overwriting
            // the image just set from the cache.
            mPendingRequests.remove(view);
        } else {
            FileId fid = null;
            // A flag of 1 makes the loader thread fetch a picture's thumbnail from the private
            // store instead of from the file path.
            if (CryptUtil.isEncryptData(path)) {
                fid = new FileId(path, dbId, fc, 1);
            } else {
                fid = new FileId(path, dbId, fc, 0);
            }
            mPendingRequests.put(view, fid);
            // While paused the request stays queued, and resume starts a round for it.
            if (!mPaused) {
                requestLoading(context);
            }
        }
        return loaded;
    }

    public boolean loadIconForPrivateCategory(ImageView view, String path, long dbId,
            FileCategory fileCategory, Context context) {
        Log.d(TAG, "loadIconForPrivateCategory, path: " + path + ", fileCategory: " + fileCategory.name());
        // Same retry-budget reset as in loadIcon, for the private counter.
        mLoadedCountCacheForPrivateCategory.remove(path);
        boolean loaded = loadCachedIconForPrivateCategory(view, path, fileCategory);
        if (loaded) {
            mPendingRequestsForPrivateCategory.remove(view);
        } else {
            LogUtil.d(TAG, "path [", path, "] is not in cache mMemoryCacheForPrivateCategory.");
            // Always flagged as private data, whatever the path.
            FileId fid = new FileId(path, dbId, fileCategory, 1);
            mPendingRequestsForPrivateCategory.put(view, fid);
            if (!mPaused) {
                requestLoading(context);
            }
        }
        return loaded;
    }

    /**
     * Stops managing the ImageView and cancels any outstanding image loading
     * request for this view. call this method before recycle imageView.
     * 
     * @param view
     */
    public void cancelRequest(ImageView view) {
        // Only the queue entry is removed. A load already in progress still fills the shared
        // cache, so a later request for the same path can hit it.
        mPendingRequests.remove(view);
    }

    /**
     * Stops managing the ImageView and cancels any outstanding image loading
     * request for this view. call this method before recycle imageView.
     * 
     * @param view
     */
    public void cancelRequestForPrivateCategory(ImageView view) {
        mPendingRequestsForPrivateCategory.remove(view);
    }

    /**
     * Clears all pending requests and the memory cache.
     */
    public void clear() {
        LogUtil.i(TAG, "clear.");
        // Both queues are emptied, but only the ordinary cache is evicted. The private cache is
        // emptied by clearMemoryCacheForPrivateCategory.
        mPendingRequests.clear();
        mPendingRequestsForPrivateCategory.clear();
        clearMemoryCache();
    }

    /**
     * Looks up the MediaStore row whose _data column equals the path, in either the external video
     * or the external image collection. It returns the first row's _id, or 0 when there is no row,
     * no cursor, or any exception.
     */
    public long getDbId(String mPathTemp, boolean isVideo, Context context) {

        long id = 0;

        Uri limagesUri = MediaStore.Images.Media.getContentUri("external");
        Uri lvideoUri = MediaStore.Video.Media.getContentUri("external");

        String[] selectionArgs = new String[] {
            mPathTemp
        };
        // These constants are the shared _id and _data media column names, so the same projection
        // works against the video collection too.
        String idString = MediaStore.Images.Media._ID;
        String mDataString = MediaStore.Images.Media.DATA;
        String[] projection = {
                idString, mDataString
        };
        String selection = "_data=?";
        Cursor cursor = null;

        try {
            if (isVideo) {
                cursor = context.getContentResolver().query(lvideoUri, projection, selection, selectionArgs, null);
            } else {
                cursor = context.getContentResolver().query(limagesUri, projection, selection, selectionArgs, null);
            }
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getLong(0);

            }
        } catch (AndroidRuntimeException e) {
            Log.e(TAG, "AndroidRuntimeException " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor on every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;

    }

    /**
     * The thread to start to load images.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {
        /**
         * Thumbnail kind values handed to ThumbnailUtils and the private thumbnail call. MINI_KIND
         * is the larger kind, MICRO_KIND the smaller.
         */
        private static final int MINI_KIND = 1;
        private static final int MICRO_KIND = 3;
        private static final int FILE_ICON_GET_MAX_TIMES = 5;
        private static final int FILE_ICON_GET_SLEEP_PERIOD = 200;

        /**
         * Created lazily in requestLoading because getLooper waits until the started thread has
         * prepared its looper.
         */
        private Handler mLoaderThreadHandler;

        public LoaderThread() {
            super(LOADER_THREAD_NAME);
        }

        /**
         * Creates roundBitmap drawable from bitmap
         */
        private Bitmap createRoundedBitmap(Bitmap bitmap, Context context) {
            // A null input passes through as null, so thumbnail failures reach the holder as a
            // failed load.
            if (bitmap == null) {
                Log.d(TAG, "bitmap == null.");
                return null;
            }
            RoundedBitmapDrawable roundedDrawable = 
                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            // The radius is half the longer side. For example, a 96x64 bitmap gets radius 48,
            // which fully rounds the short sides, and a square bitmap becomes a circle.
            roundedDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
            return convertDrawable2BitmapByCanvas(roundedDrawable);
        }
        
        private Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
            // ARGB_8888 is chosen when the drawable is not opaque, so the transparent corners left
            // by rounding are kept. Only an opaque drawable is drawn into the cheaper RGB_565.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE
                            ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        /**
         * Creates roundBitmap drawable from drawable
         */
        private RoundedBitmapDrawable createRoundedDrawable(Drawable icon,
                Context context) {
            if (icon == null) {
                Log.e(TAG, "icon == null");
                return null;
            }
            // Assumes the APK icon is a BitmapDrawable. Any other drawable type throws
            // ClassCastException, which the Apk branch of handleMessage catches.
            Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
            RoundedBitmapDrawable roundedDrawable = 
                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            roundedDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
            return roundedDrawable;
        }

        private Bitmap getImageThumbnail(String path) {
            Bitmap bitmap = null;
            bitmap = ThumbnailUtils.createImageThumbnail(path, MICRO_KIND);
            return bitmap;
        }
        
        /**
         * Resolves the private database id for the path, then calls the static PrivateMediaStore
         * thumbnail method through reflection. If the class or method cannot be found, or the call
         * throws, the error is logged and null is returned. An id of 0 from a failed lookup is
         * still passed on.
         */
        private Bitmap getImageThumbnailForPrivateCategory(FileId fileId,
                Context context, int thumbnailType) {

            Log.d(TAG, "getImageThumbnailForPrivateCategory, fileId info: "
                    + fileId.toString() + ", kind: " + thumbnailType);
            Bitmap bitmap = null;
            String path = fileId.mPath;
            // An empty or null path ends here before any provider query is made.
            if (TextUtils.isEmpty(path)) {
                Log.e(TAG, "filePath [" + path + "] isEmpty.");
                return null;
            }
            long id = getDbIdFromPrivateMedia(path, context);
            Log.d(TAG, "dbId: " + id);
            try {
                // reflect apis of android.provider.PrivateMediaStore.
                Class<?> clz = Class
                        .forName("android.provider.PrivateMediaStore$Images$Thumbnails");
                Method method = clz.getMethod("getThumbnail",
                        new Class[] { ContentResolver.class, long.class,
                                int.class, BitmapFactory.Options.class });
                // A null receiver is passed because getThumbnail is invoked as a static method.
                // The null options argument is forwarded unchanged.
                bitmap = (Bitmap) method.invoke(null, context
                        .getContentResolver(), id, thumbnailType, null);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
            return bitmap;
        }

        private Bitmap getVideoThumbnail(String path) {
            Bitmap bitmap = null;
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MICRO_KIND);
            return bitmap;
        }

        /**
         * Handles messages sent to the request thread.
         */
        @Override
        public boolean handleMessage(Message msg) {
            Context context = (Context)msg.obj;
            for (FileId fileId : mPendingRequests.values()) {
                Bitmap bitmap = null;
                Drawable icon = null;
                ImageHolder holder = getFromMemCache(fileId.mPath);
                if (holder != null && holder.state == ImageHolder.NEEDED) {
                    String path = fileId.mPath;
                    // Marking the holder LOADING means another pending view with the same path,
                    // handled later in this pass, is not loaded twice.
                    holder.state = ImageHolder.LOADING;
                    switch (fileId.mCategory){
                        case Apk:
                            try {
                                icon = createRoundedDrawable(Util.getApkIcon(context, path), context);
                                if (icon != null) {
                                    holder.setImage(icon);
                                    holder.state = ImageHolder.LOADED;
                                } else {
                                    holder.state = ImageHolder.NEEDED;
                                }        
                            } catch (Exception e) {
                                Log.e(TAG, "get apk icon exception.", e);
                                holder.setImage(icon);
                                holder.state = ImageHolder.LOADED;
                            }    
                            break;
                        case Picture:
                        case Video:

                            boolean isVideo = (fileId.mCategory == FileCategory.Video);
                            // The looked-up id is stored back in the shared FileId, so later
                            // rounds for the same request skip the query.
                            if (fileId.mId == 0) {
                                fileId.mId = getDbId(path, isVideo, context);
                            }
                            // A missing id is only logged. The thumbnail is still built from the
                            // file path below.
                            if (fileId.mId == 0) {
                                Log.e("FileIconLoader", "Fail to get dababase id for:" + path);
                            }
                            try {
                                if (isVideo) {
                                    bitmap = getVideoThumbnail(path);
                                } else {
                                    // Only pictures check the private flag. Videos are always
                                    // thumbnailed from the path.
                                    if (fileId.mFlag == 1) {
                                        bitmap = getImageThumbnailForPrivateCategory(fileId,
                                                context, MICRO_KIND);
                                    } else {
                                        bitmap = getImageThumbnail(path);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "getVideoThumbnail/getImageThumbnail fail");
                            }                   
                            // Every picture and video result is rounded, including the
                            // private-store thumbnails fetched with MICRO_KIND.
                            bitmap = createRoundedBitmap(bitmap, context);
                            if (bitmap != null) {
                                holder.setImage(bitmap);
                                holder.state = ImageHolder.LOADED;
                            } else {
                                holder.state = ImageHolder.NEEDED;
                            }     
                            break;
                        default:
                            break;
                    }
                    // Puts the holder back if the cache was cleared or the entry evicted during
                    // the load. If the path is already cached, this does nothing.
                    addToMemoryCache(fileId.mPath, holder);

                    // Counts the attempt whatever its result. For example, after three failed
                    // rounds the count is 3, a fourth makes it 4, and because 4 is greater than
                    // MAX_LOADED_TIMES the main thread then drops the request.
                    Integer loadedCount = mLoadedCountCache.get(fileId.mPath);
                    if (loadedCount != null) {
                        mLoadedCountCache.put(fileId.mPath, loadedCount + 1);
                    } else {
                        mLoadedCountCache.put(fileId.mPath, 1);
                    }
                }
            }

            processPrivateCategoryThumbnail(context);
            // The Context is passed back so the main thread can start the next round with it.
            Message mainMessage = mMainThreadHandler.obtainMessage(MESSAGE_ICON_LOADED, context);
            mMainThreadHandler.sendMessage(mainMessage);
            return true;
        }

        /**
         * Works like the ordinary pass, but only Picture requests are loaded, using MINI_KIND
         * thumbnails from the private store with no rounding.
         */
        private void processPrivateCategoryThumbnail(Context context) {
            for (FileId fileId : mPendingRequestsForPrivateCategory.values()) {
                Bitmap bitmap = null;
                ImageHolder holder = getFromMemCacheForPrivateCategory(fileId.mPath);
                if (holder != null && holder.state == ImageHolder.NEEDED) {
                    String path = fileId.mPath;
                    holder.state = ImageHolder.LOADING;
                    switch (fileId.mCategory) {
                    case Picture:
                        try {
                            bitmap = getImageThumbnailForPrivateCategory(fileId,
                                    context, MINI_KIND);
                            LogUtil.d(TAG, "bitmap == null? ",
                                    String.valueOf(bitmap == null));
                        } catch (Exception e) {
                            Log.e(TAG, "getVideoThumbnail/getImageThumbnail fail");
                        }
                        if (bitmap != null) {
                            holder.setImage(bitmap);
                            holder.state = ImageHolder.LOADED;
                        } else {
                            // A null thumbnail returns the holder to NEEDED, so the next round
                            // tries again until the private counter runs out.
                            holder.state = ImageHolder.NEEDED;
                        }
                        break;
                    default:
                        break;
                    }
                    addToMemoryCacheForPrivateCategory(fileId.mPath, holder);
                    Integer loadedCount = mLoadedCountCacheForPrivateCategory.get(fileId.mPath);
                    if (loadedCount != null) {
                        mLoadedCountCacheForPrivateCategory.put(fileId.mPath, loadedCount + 1);
                    } else {
                        mLoadedCountCacheForPrivateCategory.put(fileId.mPath,
                                1);
                    }
                }
            }
        }

        /**
         * The message's what value is 0 and is never read, because this thread's handleMessage
         * only uses obj.
         */
        public void requestLoading(Context context) {
            if (mLoaderThreadHandler == null) {
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            Message message = mLoaderThreadHandler.obtainMessage(0, context);
            mLoaderThreadHandler.sendMessage(message);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        Context context = (Context)msg.obj;
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING:
                // Cleared before the pause check, so a request skipped while paused does not block
                // the request that resume makes later.
                mLoadingRequested = false;
                if (!mPaused) {
                    // Created on the first round and again after stop has quit and dropped the
                    // previous thread.
                    if (mLoaderThread == null) {
                        mLoaderThread = new LoaderThread();
                        mLoaderThread.start();
                    }
                    mLoaderThread.requestLoading(context);
                }
                return true;

            case MESSAGE_ICON_LOADED:
                // Results that arrive while paused are not applied. Their requests stay pending,
                // and resume starts another round.
                if (!mPaused) {
                    processLoadedIcons(context);
                }
                return true;
        }
        return false;
    }

    /**
     * Ends a request whose path has gone over MAX_LOADED_TIMES attempts. It removes the entry
     * through the caller's iterator and reports a null view with false to the listener.
     */
    private void loadedIfNeed(Iterator<ImageView> iterator, FileId fileId) {
        if (mLoadedCountCache.containsKey(fileId.mPath)
            && mLoadedCountCache.get(fileId.mPath) > MAX_LOADED_TIMES) {
            mLoadedCountCache.remove(fileId.mPath);
            iterator.remove();
            iconLoadListener.onIconLoadFinished(null, false);
            Log.d(TAG, "fileId.mPath: " + fileId.mPath + " loaded count > " + MAX_LOADED_TIMES
                + ", finish load icon.");
        }
    }
    
    /**
     * Runs on the main thread after each loader round. It applies loaded holders to the ordinary
     * pending views, ends requests that ran out of attempts, then handles the private queue and
     * starts a new round while either queue is non-empty.
     */
    private void processLoadedIcons(Context context) {
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            FileId fileId = mPendingRequests.get(view);
            LogUtil.d(TAG,"before equals: fileId.mPath = "+fileId.mPath
              +"  view.getTag() = "+view.getTag());
            // Only a view whose tag still equals the requested path is updated. On the first
            // mismatch the method returns here, and the steps after the loop do not run in this
            // round.
            if (!fileId.mPath.equals(view.getTag())) {// make sure that the view will not be wrong
                Log.d(TAG, "fileId.mPath: " + fileId.mPath + ", view.getTag(): " + view.getTag());
                return;
            }
            LogUtil.d(TAG,"after equals: fileId.mPath = "+fileId.mPath
                   +"  view.getTag() = "+view.getTag());
            // Reuses the cache-lookup logic. A LOADED holder with an image sets the view, and one
            // without an image is reset to NEEDED for the next round.
            boolean loaded = loadCachedIcon(view, fileId.mPath, fileId.mCategory);
            LogUtil.d(TAG, "loaded: "+ loaded);        
            if (loaded) {
                mLoadedCountCache.remove(fileId.mPath);
                iterator.remove();
                iconLoadListener.onIconLoadFinished(view, true);
            } else if (mLoadedCountCache.containsKey(fileId.mPath)
                    && mLoadedCountCache.get(fileId.mPath) > MAX_LOADED_TIMES) {
                mLoadedCountCache.remove(fileId.mPath);
                iterator.remove();
                iconLoadListener.onIconLoadFinished(view, false);
                Log.d(TAG, "fileId.mPath: " + fileId.mPath + " loaded count > " + MAX_LOADED_TIMES
                    + ", finish load icon.");
            }
        }

        processResult();

        // Each round that leaves work pending starts another, so loading keeps going until every
        // request has either loaded or used up its attempts.
        if (!mPendingRequests.isEmpty() || !mPendingRequestsForPrivateCategory.isEmpty()) {
            requestLoading(context);
        }
    }
    
    /**
     * The private-queue version of loadedIfNeed, using the private counter and
     * PRIVACY_DATA_MAX_LOADED_TIMES.
     */
    private void loadedIfNeedForPrivateCategory(Iterator<ImageView> iterator,
            FileId fileId) {
        if (mLoadedCountCacheForPrivateCategory.containsKey(fileId.mPath)
                && mLoadedCountCacheForPrivateCategory.get(fileId.mPath) > PRIVACY_DATA_MAX_LOADED_TIMES) {
            mLoadedCountCacheForPrivateCategory.remove(fileId.mPath);
            iterator.remove();
            iconLoadListener.onIconLoadFinished(null, false);
            Log.d(TAG, "fileId.mPath: " + fileId.mPath + " loaded count > "
                    + PRIVACY_DATA_MAX_LOADED_TIMES + ", finish load icon.");
        }
    }

    /**
     * Applies finished private-category holders to their views on the main thread, in the same way
     * processLoadedIcons does for ordinary ones.
     */
    private void processResult() {
        Iterator<ImageView> iterator = mPendingRequestsForPrivateCategory.keySet()
                .iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            FileId fileId = mPendingRequestsForPrivateCategory.get(view);
            Log.d(TAG,
                    "before equals: fileId.mPath = " + fileId.mPath
                            + "  view.getTag() = " + view.getTag());
            // On a tag mismatch the stale request is removed and the rest of the private queue is
            // left for the next round.
            if (!fileId.mPath.equals(view.getTag())) {// make sure that the view
                                                      // will not be wrong
                iterator.remove();
                break;
            }
            Log.d(TAG,
                    "after equals: fileId.mPath = " + fileId.mPath
                            + "  view.getTag() = " + view.getTag());
            boolean loaded = loadCachedIconForPrivateCategory(view, fileId.mPath,
                    fileId.mCategory);
            Log.d(TAG, "loaded: " + loaded);
            if (loaded) {
                mLoadedCountCacheForPrivateCategory.remove(fileId.mPath);
                iterator.remove();
                iconLoadListener.onIconLoadFinished(view, true);
            } else {
                // A request that did not load stays pending unless its private counter has passed
                // the limit.
                loadedIfNeedForPrivateCategory(iterator, fileId);
            }
        }
    }

    /**
     * For example, binding twenty rows before the main looper runs posts only one
     * MESSAGE_REQUEST_LOADING, because later calls see the flag already set.
     */
    private void requestLoading(Context context) {
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            Message message = mMainThreadHandler.obtainMessage(MESSAGE_REQUEST_LOADING, context);
            mMainThreadHandler.sendMessage(message);
        }
    }

    /**
     * Sets the paused flag so this loader stops loading file icons.
     */
    public void pause() {
        LogUtil.i(TAG, "pause.");
        mPaused = true;
    }

    /**
     * Resumes loading in the FileIconLoader. Call this from onResume to ensure
     * that the IconLoader is active and loading images.
     */
    public void resume(Context context) {
        LogUtil.i(TAG, "resume.");
        mPaused = false;
        if (!mPendingRequests.isEmpty() || !mPendingRequestsForPrivateCategory.isEmpty()) {
            requestLoading(context);
        }
    }

    /**
     * Pauses loading, quits the loader thread and clears pending requests and
     * the memory cache.
     */
    public void stop() {
        LogUtil.i(TAG, "stop.");
        pause();
        if (mLoaderThread != null) {
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        clear();
    }

    /**
     * This function is used to load private file icon.
     */
    private long getDbIdFromPrivateMedia(String path, Context context) {
        long id = 0;
        Cursor cursor = null;
        Uri limagesUri = null;

        try {
            // reflect apis of android.provider.PrivateMediaStore.
            Class<?> clz = Class
                    .forName("android.provider.PrivateMediaStore$Images$Media");
            Method method = clz.getMethod("getContentUri", new Class[] { java.lang.String.class });
            // The class object is passed as the receiver, which has no effect on a static method
            // call.
            limagesUri = (Uri) method.invoke(clz, new Object[] { "external" });
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return id;
        }

        String[] projection = new String[] {
                "_id", "_data" };
        String[] selectionArgs = new String[] {
                path
        };
        String selection = "_data=?";

        try {
            cursor = context.getContentResolver().query(limagesUri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }
}
