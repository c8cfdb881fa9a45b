package com.pritevik.storylocker.listimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.pritevik.storylocker.appdownload.AutoDisplayImageLayout;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;

/**
 * Shows images of lists (app icons, favourites) by URL or file path: from memory, else from the
 * disk cache, else downloaded into the disk cache, in the background; the view gets the image on
 * the UI thread unless it was given another image meanwhile.
 */
public class BitmapDisplayManager {
    private static final int MEMORY_ITEMS = 40;
    private final Context mContext;
    private final String mCacheDir;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(MEMORY_ITEMS);

    public BitmapDisplayManager(Context context) {
        this(context, null);
    }

    /** With the folder for downloaded images (the app-icon folder when null). */
    public BitmapDisplayManager(Context context, String cacheDir) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCacheDir = cacheDir;
    }

    public Bitmap getBitmapFromCache(String key) {
        return key == null ? null : mMemory.get(key);
    }

    private String diskPath(String url) {
        return mCacheDir == null ? StoreManager.constructDownloadAppIconPath(url)
                : mCacheDir + File.separator + StoreManager.constructValidFileNameByUrl(url);
    }

    private Bitmap load(String source, boolean download) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            return BitmapFactory.decodeFile(source);
        }
        String path = diskPath(source);
        if (!FileUtils.exists(path) && download) {
            DownloadManager.getInstance(mContext).downloadFile(path, source);
        }
        return BitmapFactory.decodeFile(path);
    }

    public void displayBitmap(AutoDisplayImageLayout layout, String source, boolean download) {
        displayBitmap((View) layout, source, download);
    }

    /**
     * Shows the image of the source (a URL, downloaded when {@code download}, or a file path) in
     * the view: a {@link BitmapDisplayView}, an {@link AutoDisplayImageLayout} or an ImageView.
     */
    public void displayBitmap(final View view, final String source, final boolean download) {
        view.setTag(source);
        Bitmap cached = getBitmapFromCache(source);
        if (cached != null) {
            show(view, source, cached);
            return;
        }
        if (view instanceof BitmapDisplayView) {
            ((BitmapDisplayView) view).displayDefaultBitmap();
        }
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                final Bitmap bitmap = load(source, download);
                if (bitmap != null) {
                    mMemory.put(source, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source == null ? view.getTag() == null : source.equals(view.getTag())) {
                            show(view, source, bitmap);
                        }
                    }
                });
            }
        });
    }

    private static void show(View view, String source, Bitmap bitmap) {
        if (view instanceof BitmapDisplayView) {
            BitmapDisplayView display = (BitmapDisplayView) view;
            if (bitmap == null) {
                display.displayFailBitmap();
            } else {
                display.displayCorrectBitmap(bitmap);
                display.loadImgComplete(source);
            }
        } else if (bitmap != null) {
            ImageView image = view instanceof AutoDisplayImageLayout ? ((AutoDisplayImageLayout) view).getImageView()
                    : view instanceof ImageView ? (ImageView) view : null;
            if (image != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }

    /** Forgets the images kept in memory. */
    public void release() {
        mMemory.evictAll();
    }
}
