/*
 * Shows a crystal-ball icon on the lock screen for a CrystalBallPublish, loading either one still
 * image or an animated sequence of frames from the app-icon cache. setPublish decides whether the
 * ball is hidden by its link state, then loadBall picks a cache path, reuses the drawable already
 * shown for the same path, or starts a background load. The worker decodes the image off the main
 * thread and posts the drawable and its path to mainHandler, which accepts it only if the path
 * still equals loadingPath. loadingPath is the shared state tying these steps together: it marks
 * the current load, enables reuse and lets stale results be dropped. The optional
 * CrystalBallStateListener is told of visibility changes and of each finished load.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.navi.keyguard.details.assist.BaseCrystalBallLinkClickHelper;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.crystalsball.CrystalBallAnimationDrawable;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.widget.CrystalBallView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseKeyguardCrystalBallView extends CrystalBallView {
    
    private WorkerPool workerPool;
    
    /**
     * Cache path of the most recent load; empty means nothing is loaded or the last load failed.
     */
    private String loadingPath = "";

    private CrystalBallPublish ballPublish;
    
    /**
     * When true, a call that reuses the loaded drawable still reports completion to the listener.
     */
    private boolean forceRefresh;
    
    private CrystalBallStateListener stateListener;
    
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is posted by loadInBackground with the decoded drawable, which may be
            // null, and the path it came from.
            if (msg.what == 0) {
                CrystalBallDrawable crystalBallDrawable = (CrystalBallDrawable) msg.obj;
                String loadedPath = msg.getData().getString("crystallBallPath", "");
                // A result whose path no longer matches loadingPath belongs to a superseded load,
                // for example after a newer setPublish or clearLoadingPath, so it is not shown and
                // the listener gets null.
                if (!loadingPath.equals(loadedPath)) {
                    DebugLogUtil.d("BaseKeyguardCrystalBallView", "Not equal URL");
                    notifyLoadCompleted(null, true);
                    return;
                }
                DebugLogUtil.d("BaseKeyguardCrystalBallView", "setCrystallDrawable");
                if (crystalBallDrawable == null) {
                    DebugLogUtil.d("BaseKeyguardCrystalBallView", "setCrystallDrawableFailed");
                    // A failed decode clears loadingPath and the publish, so the next setPublish
                    // tries the load again.
                    ballPublish = null;
                    loadingPath = "";
                    hideBall();
                } else {
                    setCrystalBallDrawable(crystalBallDrawable);
                    showBall();
                }
                notifyLoadCompleted(crystalBallDrawable, true);
            }
        }
    };

    public BaseKeyguardCrystalBallView(Context context, CrystalBallPublish ballPublish) {
        super(context);
        initWorkerPool();
        setPublish(ballPublish, true);
    }

    private void hideBall() {
        this.setVisibility(View.GONE);
        setBallVisibility(false);
    }
    
    private void showBall() {
        // On first appearance the ball fades in and grows from 85% to full size over 300 ms; if it
        // is already visible it is only reset to full alpha and scale.
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
            this.setAlpha(0f);
            this.setScaleX(0.85f);
            this.setScaleY(0.85f);
            this.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).start();
        } else {
            this.setAlpha(1f);
            this.setScaleX(1f);
            this.setScaleY(1f);
        }
    }
    
    private void setBallVisibility(boolean isVisibility) {
        if (stateListener == null) {
            DebugLogUtil.d("BaseKeyguardCrystalBallView", "setBallVisibility listener = null.");
            return;
        }
        stateListener.setBallVisibility(isVisibility);
    }

    public void setCrystalBallStateListener(CrystalBallStateListener stateListener) {
        this.stateListener = stateListener;
    }
    
    /**
     * 路径与上次加载的相同时复用已加载的水晶球
     * @return 已复用时返回false，需要重新加载时返回true
     */
    private boolean tryReuseLoaded(String path) {
        // Reuse needs both a matching path and a drawable already set; it restarts the animation
        // and shows the ball as a side effect.
        if (loadingPath.equals(path) && this.getCrystalBallDrawable() != null) {
            this.startAnimation();
            showBall();
            return false;
        }
        return true;
    }
    
    private void initWorkerPool() {
        workerPool = new WorkerPool(1);
    }
    
    public boolean isBallShowing() {
        if (ballPublish == null) {
            return false;
        }
        // The ball only counts as shown if a loaded path exists on disk, so a cached file deleted
        // after loading makes this false.
        if (TextUtils.isEmpty(loadingPath) || !new File(loadingPath).exists()) {
            return false;
        }
        return this.getVisibility() == View.VISIBLE;
    }
    
    public void clearLoadingPath() {
        this.loadingPath = "";
    }

    /**
     * Unlike the other constructor, this one does not call setPublish, so nothing loads until
     * setPublish is called.
     */
    public BaseKeyguardCrystalBallView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initWorkerPool();
    }

    public void setPublish(CrystalBallPublish publish, boolean force) {
        forceRefresh = force;
        ballPublish = publish;
        // The publish is checked before loadBall, which needs a non-null publish.
        if (isBallNeedHide()) {
            hideBall();
            return;
        }
        loadBall(ballPublish.getmCrystalBall());
    }
    
    protected Boolean isBallNeedHide() {
        if (ballPublish == null) {
            DebugLogUtil.d("BaseKeyguardCrystalBallView", "isCrystalBallNeedHide ballPublish is null.");
            return Boolean.TRUE;
        }
        if (isLinkStateHidden(ballPublish)) {
            DebugLogUtil.d("BaseKeyguardCrystalBallView", "isCrystalBallNeedHide localAppDisable is true.");
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * NONE, DOWNLOAD and INSTALL link states hide the ball; any other state leaves it eligible for
     * display.
     */
    public static boolean isLinkStateHidden(CrystalBallPublish publish) {
        CrystalBall crystalBall = publish.getmCrystalBall();
        if (crystalBall.getLinkState() == Caption.LinkState.NONE) {
            DebugLogUtil.d("BaseKeyguardCrystalBallView", "link state = NONE");
            return true;
        } else if (crystalBall.getLinkState() == Caption.LinkState.DOWNLOAD) {
            DebugLogUtil.d("BaseKeyguardCrystalBallView", "link state = DOWNLOAD");
            return true;
        } else if (crystalBall.getLinkState() == Caption.LinkState.INSTALL) {
            DebugLogUtil.d("BaseKeyguardCrystalBallView", "link state = INSTALL");
            return true;
        }

        return false;
    }
    
    private void loadBall(CrystalBall crystalBall) {
        String cachePath;
        boolean loadFromDir = false;
        // A zip URL is tried first; its cache path is used only if it exists as a directory of
        // frames, otherwise loading falls back to the single icon URL.
        if (!TextUtils.isEmpty(crystalBall.getIconZipUrl())) {
            String cachePathZip = getIconCachePath(crystalBall.getIconZipUrl());
            if (tryReuseLoaded(cachePathZip)) {
                File fileZip = new File(cachePathZip);
                if (fileZip.exists() && fileZip.isDirectory()) {
                    loadFromDir = true;
                }
                cachePath = cachePathZip;
            } else {
                // Reuse of the zip path notifies the listener only when forceRefresh is set.
                if (forceRefresh) {
                    DebugLogUtil.d("BaseKeyguardCrystalBallView", "need force refresh, callback complete.");
                    notifyLoadCompleted(this.getCrystalBallDrawable(), true);
                }
                return;
            }
        } else {
            cachePath = null;
        }
        
        // loadingPath is set before the worker starts, so mainHandler can match the result, or
        // drop it if a later load replaces the path.
        if (loadFromDir) {
            loadingPath = cachePath;
            loadInBackground(crystalBall, cachePath, true);
        } else {
            String cachePathIcon = getIconCachePath(crystalBall.getIconUrl());
            if (tryReuseLoaded(cachePathIcon)) {
                loadingPath = cachePathIcon;
                loadInBackground(crystalBall, cachePathIcon, false);
            } else {
                if (forceRefresh) {
                    DebugLogUtil.d("BaseKeyguardCrystalBallView", "need force refresh, callback complete.");
                    notifyLoadCompleted(this.getCrystalBallDrawable(), true);
                }
            }
        }

    }

    private CrystalBallDrawable loadFromUrl(String cachePath) {
        Bitmap bitmap = com.pritevik.storylocker.util.BitmapUtils.decodeFileOriginal(cachePath);
        if (bitmap == null) {
            return null;
        }
        return new CrystalBallDrawable(bitmap);
    }
    
    /**
     * Frames are ordered by absolute path ignoring case, so names play in text order: frame_10
     * sorts before frame_2 unless numbers are zero-padded.
     */
    private CrystalBallDrawable loadDrawableFromDir(String dir, int intervalTime) {
         File file = new File(dir);
         List<File> files = Arrays.asList(file.listFiles());
         //进行排序
         Collections.sort(files, new Comparator<File>() {

          @Override
          public int compare(File lhs, File rhs) {
              String lhsPath = lhs.getAbsolutePath();
              String rhsPath = rhs.getAbsolutePath();
              return lhsPath.compareToIgnoreCase(rhsPath);
          }
           
        });

        
        return CrystalBallAnimationDrawable.createFromFiles(files, intervalTime);
    }
    
    /**
     * The same URL always maps to the same file name in the icon cache, which is what lets
     * tryReuseLoaded and mainHandler compare paths.
     */
    private String getIconCachePath(String iconUrl) {
        String fileName = StoreManager.constructValidFileNameByUrl(iconUrl);
        return AppDownloadConstant.getDownloadAppIconCache() + File.separator
                + fileName;
    }
    
    private void loadInBackground(final CrystalBall crystalBall, final String path, final boolean fromDir) {
        Worker worker = new Worker() {
            
            // Decoding runs on the worker; the drawable, or null on failure, is handed to the main
            // thread together with its path.
            protected void runTask() {
                CrystalBallDrawable drawable;
                if (fromDir) {
                    drawable = loadDrawableFromDir(path, crystalBall.getIconZipIntervalTime());
                } else {
                    drawable = loadFromUrl(path);
                }

                Message msg = mainHandler.obtainMessage(0, drawable);
                Bundle data = new Bundle();
                // The path travels with the result under the key that handleMessage reads back to
                // detect stale loads.
                data.putString("crystallBallPath", path);
                msg.setData(data);
                mainHandler.sendMessage(msg);
            }
        };
        workerPool.execute(worker);
    }

    private void notifyLoadCompleted(CrystalBallDrawable crystalBallDrawable, boolean success) {
        if (stateListener == null) {
            DebugLogUtil.d("BaseKeyguardCrystalBallView", "crystalBallLoadCompleted listener = null.");
            return;
        }
        stateListener.onCrystalBallLoadCompleted(crystalBallDrawable, success);
    }

    public void setCrystalLinkClickHelper(BaseCrystalBallLinkClickHelper helper) {
        
    }

}
