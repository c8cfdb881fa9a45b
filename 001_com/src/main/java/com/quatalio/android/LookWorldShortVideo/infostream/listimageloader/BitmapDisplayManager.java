package com.quatalio.android.LookWorldShortVideo.infostream.listimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.quatalio.android.LookWorldShortVideo.infostream.StoreManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.download.DownloadManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;

import java.io.File;

/**
 * Loads the images of list cards: from memory, else from the disk cache (cacheDir, one file an
 * image URL), else from the network into the disk cache. A view gets the bitmap only if it still
 * shows the same path when the load ends.
 */
public class BitmapDisplayManager {
    private static final String TAG = "BitmapDisplayManager";

    private final Context mContext;
    private final String mCacheDir;
    private final boolean mUseDiskCache;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final WorkerPool mWorkerPool = new WorkerPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * memoryFraction: the share of the process's memory the bitmaps may take.
     */
    public BitmapDisplayManager(Context context, String cacheDir, float memoryFraction, boolean useDiskCache) {
        mContext = context.getApplicationContext();
        mCacheDir = cacheDir;
        mUseDiskCache = useDiskCache;
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 * memoryFraction);
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, maxKb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public void displayBitmap(final BitmapDisplayView view, final String path, boolean fromNetwork,
                              final int width, final int height) {
        if (TextUtils.isEmpty(path)) {
            view.displayFailBitmap();
            return;
        }
        Bitmap cached = mMemoryCache.get(path);
        if (cached != null) {
            view.displayCorrectBitmap(cached);
            view.loadImgComplete(path);
            return;
        }
        view.displayDefaultBitmap();
        mWorkerPool.execute(new Worker("load_" + path) {
            @Override
            protected void runTask() {
                final Bitmap bitmap = load(path, fromNetwork, width, height);
                if (bitmap != null) {
                    mMemoryCache.put(path, bitmap);
                }
                mMainHandler.post(() -> {
                    if (!path.equals(view.getImagePath())) {
                        return;
                    }
                    if (bitmap != null) {
                        view.displayCorrectBitmap(bitmap);
                        view.loadImgComplete(path);
                    } else {
                        view.displayFailBitmap();
                    }
                });
            }
        });
    }

    private Bitmap load(String path, boolean fromNetwork, int width, int height) {
        File file = new File(mCacheDir, StoreManager.constructValidFileNameByUrl(path));
        if (mUseDiskCache && file.exists()) {
            Bitmap bitmap = decode(file.getPath(), width, height);
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (!fromNetwork) {
            return null;
        }
        byte[] data = DownloadManager.getInstance(mContext).downloadBitmap(path, true);
        if (data == null) {
            DebugLogUtil.d(TAG, "load failed " + path);
            return null;
        }
        if (mUseDiskCache) {
            StoreManager.saveDownloadFile(data, file.getPath());
        }
        BitmapFactory.Options options = sampled(width, height, o -> BitmapFactory.decodeByteArray(data, 0, data.length, o));
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static Bitmap decode(String filePath, int width, int height) {
        return BitmapFactory.decodeFile(filePath, sampled(width, height, o -> BitmapFactory.decodeFile(filePath, o)));
    }

    private interface BoundsReader {
        void read(BitmapFactory.Options options);
    }

    /**
     * Options that scale the image down by powers of two while it stays at least width x height.
     */
    private static BitmapFactory.Options sampled(int width, int height, BoundsReader reader) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            reader.read(options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return options;
    }

    /**
     * Drops the waiting loads and the bitmaps held in memory.
     */
    public void release() {
        mWorkerPool.removeAll();
        mMemoryCache.evictAll();
    }
}
