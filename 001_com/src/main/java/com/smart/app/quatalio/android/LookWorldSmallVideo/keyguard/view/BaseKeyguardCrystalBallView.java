/*
 * Shows a crystal ball drawable on the lock screen for a CrystalBallPublish, decoding it on a
 * WorkerPool and applying the result on the main thread through loadHandler. bindPublish is the
 * entry point: it hides the ball when there is no publish or its link state is NONE, DOWNLOAD or
 * INSTALL; otherwise refreshDrawable picks a cache path and starts a load unless that path already
 * has a drawable. The path used is the icon zip directory when one exists, otherwise the single
 * icon file. drawablePath holds the path of the latest requested load, so the handler can discard
 * results from older requests. The separately set stateListener receives visibility changes and
 * load completion.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.widget.CrystalBallView;

import java.io.File;

import AppLog.Logger;

/**
 * 锁屏上的水晶球
 */
public class BaseKeyguardCrystalBallView extends CrystalBallView {
    private static final String TAG = "BaseKeyguardCrystalBallView";

    private CrystalBallStateListener stateListener;

    /**
     * Decides whether the paths in refreshDrawable that skip reloading still report completion.
     */
    private boolean forceRefresh;
    private CrystalBallPublish publish;
    private WorkerPool workerPool;

    /**
     * Set before each load and reset to empty when a load fails.
     */
    private String drawablePath = "";
    /**
     * Bound to the main looper so the view is updated on the UI thread.
     */
    private Handler loadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                CrystalBallDrawable drawable = (CrystalBallDrawable) msg.obj;
                String path = msg.getData().getString("crystallBallPath", "");
                // A result for a path that is no longer the latest request is dropped, but
                // completion is still reported with a null drawable.
                if (!drawablePath.equals(path)) {
                    Logger.d(TAG, "Not equal URL");
                    notifyLoadCompleted(null, true);
                    return;
                }
                Logger.d(TAG, "setCrystallDrawable");
                // Null means decoding failed or the link state is hidden; publish and path are
                // cleared so isBallShowing returns false and the next bind reloads.
                if (drawable == null) {
                    Logger.d(TAG, "setCrystallDrawableFailed");
                    publish = null;
                    drawablePath = "";
                    hideBall();
                } else {
                    setCrystalBallDrawable(drawable);
                    showBall();
                }
                // Completion is reported with result true on both success and failure.
                notifyLoadCompleted(drawable, true);
            }
        }
    };

    /**
     * Nothing is bound here; bindPublish has to be called later.
     */
    public BaseKeyguardCrystalBallView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initWorkerPool();
    }

    /**
     * The listener can only be attached after construction, so a hideBall during this bind finds
     * no listener and only logs.
     */
    public BaseKeyguardCrystalBallView(Context context, CrystalBallPublish publish) {
        super(context);
        initWorkerPool();
        bindPublish(publish, true);
    }

    private String buildIconCachePath(String iconUrl) {
        // The file name is derived from the URL and placed under the app-icon download cache
        // directory.
        String filename = StoreManager.constructValidFileNameByUrl(iconUrl);
        String path = AppDownloadConstant.getDownloadAppIconCache() + File.separator + filename;
        return path;
    }

    private void notifyLoadCompleted(CrystalBallDrawable crystalBallDrawable, boolean result) {
        if (stateListener == null) {
            Logger.d(TAG, "crystalBallLoadCompleted listener = null.");
            return;
        }
        stateListener.onCrystalBallLoadCompleted(crystalBallDrawable, result);
    }

    private void initWorkerPool() {
        workerPool = new WorkerPool(1);
    }

    /**
     * Checks three hidden link states in turn; it is static so it can be used both before loading
     * and on the worker after decoding.
     */
    public static boolean isLinkStateHidden(CrystalBallPublish crystalBallInfo) {
        CrystalBall crystalBall = crystalBallInfo.getmCrystalBall();
        if (crystalBall.getLinkState() == Caption.LinkState.NONE) {
            Logger.d(TAG, "link state = NONE");
            return true;
        }
        if (crystalBall.getLinkState() == Caption.LinkState.DOWNLOAD) {
            Logger.d(TAG, "link state = DOWNLOAD");
            return true;
        }
        if (crystalBall.getLinkState() == Caption.LinkState.INSTALL) {
            Logger.d(TAG, "link state = INSTALL");
            return true;
        }
        return false;
    }

    /**
     * Runs off the main thread. With isLoadZip the directory path goes to CrystalBallDrawable;
     * otherwise the file is decoded as a bitmap. The path travels back in the Bundle for the
     * handler's staleness check.
     */
    private void loadDrawable(CrystalBall crystalBall, String path, boolean isLoadZip) {

        workerPool.execute(new Worker() {
            public void run() {
                boolean isHide;
                CrystalBallDrawable crystalBallDrawable = null;
                if (isLoadZip) {
                    crystalBallDrawable = CrystalBallDrawable.newInstance(path, crystalBall);
                } else {
                    crystalBallDrawable = CrystalBallDrawable.newInstance(BitmapFactory.decodeFile(path), crystalBall);
                }
                if (crystalBallDrawable != null) {
                    // The link state is checked again from the crystal ball's own publish after
                    // decoding.
                    isHide = isLinkStateHidden(crystalBall.getCrystalBallPublish());
                } else {
                    isHide = true;
                }
                Logger.d(TAG, "isLoadZip = " + isLoadZip + " isHide = " + isHide);
                // On a failed decode or a hidden link state a null drawable is posted, so the
                // handler hides the ball and still reports completion.
                if (isHide) {
                    crystalBallDrawable = null;
                }
                Message msg = loadHandler.obtainMessage();
                msg.what = 0;
                msg.obj = crystalBallDrawable;
                Bundle bundle = new Bundle();
                bundle.putString("crystallBallPath", path);
                msg.setData(bundle);
                loadHandler.sendMessage(msg);
            }
        });
    }

    /**
     * When the same path already has a drawable, it restarts the animation and shows the ball as a
     * side effect before returning false.
     */
    private boolean needsReload(String cacheFilePath) {
        if (this.drawablePath.equals(cacheFilePath) && getCrystalBallDrawable() != null) {
            startAnimation();
            showBall();
            return false;
        }
        return true;
    }

    private void refreshDrawable(CrystalBall crystalBall) {
        Boolean isExistsIconZip = false;
        String path = null;
        // The zip is preferred only when its URL is non-empty and an unpacked directory exists at
        // its cache path.
        if (!TextUtils.isEmpty(crystalBall.getIconZipUrl())) {
            path = buildIconCachePath(crystalBall.getIconZipUrl());
            // This early return reports completion only when forceRefresh is set.
            if (!needsReload(path)) {
                if (forceRefresh) {
                    Logger.d(TAG, "need force refresh, callback complete.");
                    notifyLoadCompleted(getCrystalBallDrawable(), true);
                }
                return;
            }
            File iconZip = new File(path);
            isExistsIconZip = iconZip.exists() && iconZip.isDirectory();
        }

        if (isExistsIconZip) {
            // Recorded before the load starts, so a later request supersedes this one and this
            // result is discarded.
            drawablePath = path;
            loadDrawable(crystalBall, path, true);
        } else {
            // Reached when there is no zip URL or no zip directory, so the single-icon path gets
            // its own reload check.
            path = buildIconCachePath(crystalBall.getIconUrl());
            if (needsReload(path)) {
                drawablePath = path;
                loadDrawable(crystalBall, path, false);
            } else {
                if (forceRefresh) {
                    Logger.d(TAG, "need force refresh, callback complete.");
                    notifyLoadCompleted(getCrystalBallDrawable(), true);
                }
            }
        }
    }

    private void setBallVisible(boolean isVisible) {
        if (stateListener == null) {
            Logger.d(TAG, "setBallVisibility listener = null.");
            return;
        }
        stateListener.setBallVisibility(isVisible);
    }

    private void hideBall() {
        setVisibility(View.GONE);
        setBallVisible(false);
    }

    /**
     * When not already visible, the ball fades in from alpha 0 and 85% scale to full over 300 ms.
     * When already visible it snaps to full, undoing any partial state.
     */
    private void showBall() {
        int visibility = getVisibility();
        if (visibility != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            setAlpha(0f);
            setScaleX(0.85f);
            setScaleY(0.85f);

            animate()
                    .alpha(1f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(300)
                    .start();
        } else {
            setAlpha(1f);
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    protected Boolean shouldHideBall() {
        if (publish == null) {
            Logger.d(TAG, "isCrystalBallNeedHide ballPublish is null.");
            return true;
        }
        // Hidden for the same three link states checked after loading.
        boolean localAppDisable = BaseKeyguardCrystalBallView.isLinkStateHidden(publish);
        if (localAppDisable) {
            Logger.d(TAG, "isCrystalBallNeedHide localAppDisable is true.");
            return true;
        }
        return false;
    }

    public boolean isBallShowing() {
        if (publish == null) {
            return false;
        }
        // Showing requires a bound publish and a non-empty drawablePath that exists on disk, as a
        // file or a directory, besides visibility.
        if (TextUtils.isEmpty(drawablePath) || !new File(drawablePath).exists()) {
            return false;
        }
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 更新布局、动画、设置view的显示数据
     *
     * @param forceRefresh true: 则需要回调水晶球加载完成；false: 则不需要回调水晶球加载完成。
     */
    public void bindPublish(CrystalBallPublish publish, boolean forceRefresh) {
        // Both fields are stored before shouldHideBall, which reads publish.
        this.forceRefresh = forceRefresh;
        this.publish = publish;

        if (shouldHideBall()) {
            hideBall();
        } else {
            CrystalBall crystalBall = publish.getmCrystalBall();
            refreshDrawable(crystalBall);
        }
    }

    public void setStateListener(CrystalBallStateListener stateListener) {
        this.stateListener = stateListener;
    }

}
