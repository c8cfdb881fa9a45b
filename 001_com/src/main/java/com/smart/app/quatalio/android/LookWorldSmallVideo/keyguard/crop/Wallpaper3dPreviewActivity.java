/*
 * Previews a 3D wallpaper file on top of the shared WallpaperBaseActivity flow. applyFromPath
 * accepts only a non-empty path to an existing file and keeps it in fyusePath. Either directly or
 * after a permission dialog, it then shows the loading state and has the Fyuse3dView load the
 * file. Handler messages either show the ready view and keep the rendered preview bitmap, or end
 * the activity on failure. Applying passes that bitmap to the base's handleBitmap on a worker
 * thread, and saveBitmapWallpaper stores a bitmap together with the file path under a time-based
 * key.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.crop;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dListener;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;
import com.pritevik.storylocker.store.StoreManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog.KeyguardDialog;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog.PermissionDialog;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardToast;
import com.smart.system.keyguard.R;
import com.smart.system.keyguard.SmartDeviceUtils;

import java.io.File;

import store.StatementStore;

import util.Logger;

public class Wallpaper3dPreviewActivity extends WallpaperBaseActivity implements Fyuse3dListener{

    private View cropView;

    private ImageView logoView;
    private Fyuse3dView fyuseView;
    private TextView rotateTipView;
    private TextView renderTipsView;
    private ProgressBar loadingBar;

    /**
     * Kept by refreshPreview; runApply later hands it to handleBitmap.
     */
    private Bitmap previewBitmap;
    private String fyusePath;


    /**
     * Dispatches on what: 0 takes the failure path, 1 only logs, and 2 expects a Bitmap in obj.
     * The Handler is bound to the thread that constructs the activity.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DebugLogUtil.d("WallpaperBaseActivity", " --> case: FYUSE3D_LOAG_FAIL:");
                    showLoadFailure();
                    break;
                case 1:
                    DebugLogUtil.d("WallpaperBaseActivity", " --> case: FYUSE3D_RESOURCE_READY:");
                    break;
                case 2:
                    DebugLogUtil.d("WallpaperBaseActivity", " --> case: FYUSE3D_PRV_VIEW_COMPLETE:");
                    // refreshPreview runs first, so the preview background is set, or the failure
                    // path taken, before the view is shown.
                    refreshPreview((Bitmap)msg.obj);
                    showFyuseView();
                    break;
                default:
                    DebugLogUtil.d("WallpaperBaseActivity", " --> case: default:");
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.lwsv_preview_3d;
    }

    @Override
    public void applyFromUri(Uri uri) {
        // URIs aren't accepted here: the failure toast is shown and the activity closes.
        KeyguardToast.simpleShow(this.getApplicationContext(), R.string.set_screenlock_wallpaper_fail);

        finish();
    }

    @Override
    public void applyFromPath(final String path) {
        Logger.d("WallpaperBaseActivity", "3d path: " + path);

        if (TextUtils.isEmpty(path)) {
            super.onSetWallpaperFailed();
            return;
        }

        // The path is stored before the existence check, so fyusePath holds it even when the path
        // is rejected.
        fyusePath = path;
        if (!isFyuse3dFile(path)) {
            super.onSetWallpaperFailed();
            Logger.d("WallpaperBaseActivity", "3d mFyuse3dPath == null");
            return;
        }


        Logger.d("WallpaperBaseActivity", String.format("3d path: %s, mFyuse3dPath: %s", path, fyusePath));
        setupWithBitmap(null);
        // When isPermissionGranted returns false, the file loads at once. Otherwise loading waits
        // for the dialog's positive action, the negative action closes the activity, and a touch
        // outside the dialog doesn't dismiss it.
        if (!PermissionDialog.isPermissionGranted(this)) {
            loadFyuse3d(path);
        } else {
            new PermissionDialog(this)
                    .setType(500)
                    .setPositiveAction(new Runnable() {
                        @Override
                        public void run() {
                            DebugLogUtil.d("WallpaperBaseActivity", "Dialog PositiveAction -->");

                            loadFyuse3d(path);
                        }
                    })
                    .setNegativeAction(new Runnable() {
                        @Override
                        public void run() {
                            DebugLogUtil.d("WallpaperBaseActivity", "Dialog NegativeAction -->");
                            finish();
                        }
                    })
                    .setCancelableOnTouchOutside(false)
                    .show(this);
        }
    }

    private void loadFyuse3d(String path) {
        showLoadingState();

        // Loads fyusePath rather than the argument; both callers pass the same path that
        // applyFromPath stored.
        fyuseView.load(fyusePath);
    }

    @Override
    public void applyBitmapWallpaper(Bitmap bitmap) {
        Logger.d("WallpaperBaseActivity", "initFyuse3dView ->");

        // The preview area is sized first. The views found below must be set before loadFyuse3d or
        // the show methods use them.
        initFyusePreLayout();

        // 初始化3D组件
        fyuseView = findViewById(R.id.fyuse_view);
        loadingBar = findViewById(R.id.fyuse3d_img_loading_progressbar);
        logoView = findViewById(R.id.iv_fyuse3d_logo);

        renderTipsView = findViewById(R.id.fyuse3d_render_tips);
        rotateTipView = findViewById(R.id.fyuse3d_rotate_tip);
        registerFyuseListener(fyuseView);
    }

    @Override
    public void saveBitmapWallpaper(Bitmap bitmap) {
        // The current time in milliseconds is the stored wallpaper key, and the same key is passed
        // to StoreManager.
        String url = String.valueOf(System.currentTimeMillis());
        StatementStore.setWallpaperUrl(this, url);
        StatementStore.setWallpaperType(this, 7);

        boolean isCompleted = StoreManager.save3dWallpaper(url, bitmap, fyusePath);

        Logger.d("WallpaperBaseActivity", "saveNewLockWallpaper --> url = " + url);
        Logger.d("WallpaperBaseActivity", "fyuse3dFilePath = " + fyusePath);

        // Listeners are notified only when StoreManager reports that the save completed.
        if (isCompleted) {
            notifyLockWallpaperUpdated();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The permission dialog is dismissed each time the activity stops.
        KeyguardDialog.dismissDialog(this, "KEY_PERMISSION");
    }

    private void initFyusePreLayout() {
        cropView = findViewById(R.id.wall_crop_view);

        // 动态设置预览图片的宽高
        float previewImgHeight;
        RelativeLayout.LayoutParams params;

        // The width is cast to float before dividing, so the ratio isn't cut short by integer
        // division. A 1080x2160 screen gives 0.5, so a 300px-wide preview is 600px tall and keeps
        // the screen's proportions.
        float mRatio = (float) screenWidth / screenHeight;
        int previewImgWidth = (int) getResources().getDimension(R.dimen.pre_3dview_img_width_portrait);
        previewImgHeight = previewImgWidth / mRatio;
        params = new RelativeLayout.LayoutParams( previewImgWidth, (int) previewImgHeight);
        params.topMargin = getRealTopMargin();
        DebugLogUtil.d("WallpaperBaseActivity", "initFyuse3dPreLayout -> getRealTopMargin = " + getRealTopMargin());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cropView.setLayoutParams(params);
        // The layout is rebuilt on every insets change, because the top margin depends on whether
        // the navigation bar shows.
        setPreLayoutInsetsListener(cropView, previewImgWidth, (int)previewImgHeight);
    }

    private boolean isFyuse3dFile(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            Logger.d("WallpaperBaseActivity", "3d isFyuse3dPic  path == null. ");
            return false;
        }

        // Only emptiness and existence are checked; the file's contents are never inspected.
        File file = new File(pathOrUrl);
        if (file.exists()) {
            Logger.d("WallpaperBaseActivity", "3d isFyuse3dPic true.");
            return true;
        }

        return false;
    }

    private void registerFyuseListener(Fyuse3dView fyuseView) {
        fyuseView.setRequestListener(this);
    }

    private void unregisterFyuseListener(Fyuse3dView fyuseView) {
        fyuseView.removeRequestListener();
    }

    private void showFyuseView() {
        super.applyButton.setEnabled(true);
        fyuseView.setVisibility(View.VISIBLE);

        loadingBar.setVisibility(View.GONE);
        logoView.setVisibility(View.GONE);

        renderTipsView.setVisibility(View.GONE);
        rotateTipView.setVisibility(View.VISIBLE);
    }

    private void showLoadFailure() {
        loadingBar.setVisibility(View.GONE);
        renderTipsView.setVisibility(View.GONE);

        // Stops listening to the 3D view before the activity finishes.
        unregisterFyuseListener(fyuseView);

        KeyguardToast.simpleShow(this.getApplicationContext(), R.string.set_screenlock_wallpaper_fail);

        finish();
    }

    private void applyPreLayout(View targetView, int previewImgWidth, int previewImgHeight) {
        if (targetView != null) {
            int topMargin = getRealTopMargin();
            DebugLogUtil.d("WallpaperBaseActivity", "setFyusePreLayoutFitsSystemWindows -> topMargin = " + topMargin);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewImgWidth, previewImgHeight);
            params.topMargin = topMargin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            targetView.setLayoutParams(params);
        }
    }

    private void setPreLayoutInsetsListener(final View targetView, final int previewImgWidth, final int previewImgHeight) {
        if (targetView == null)
            return;
        targetView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DebugLogUtil.d("WallpaperBaseActivity", "setFyusePreLayoutOnApplyWindowInsetsListener --> RootView onChange.");
                applyPreLayout(targetView, previewImgWidth, previewImgHeight);
                // The insets are returned unchanged, so the view's children still receive them.
                return insets;
            }
        });
    }

    private void showLoadingState() {
        // Apply stays disabled until showFyuseView enables it again.
        super.applyButton.setEnabled(false);
        fyuseView.setVisibility(View.GONE);

        loadingBar.setVisibility(View.VISIBLE);
        renderTipsView.setVisibility(View.VISIBLE);
        rotateTipView.setVisibility(View.GONE);
    }

    public void refreshPreview(Bitmap previewBitmap) {
        Logger.d("WallpaperBaseActivity", "3d refrshUI ->");
        this.previewBitmap = previewBitmap;

        Drawable fyuseDraw = toDrawable(previewBitmap);

        if (fyuseDraw != null) {
            fyuseView.setBackground(fyuseDraw);
            // The listener is removed once a usable preview has arrived.
            unregisterFyuseListener(fyuseView);
        } else {
            showLoadFailure();
        }
    }

    private Drawable toDrawable(Bitmap bitmap) {
        // A null result makes refreshPreview take the failure path.
        if (bitmap == null) {
            return null;
        }

        return new BitmapDrawable(bitmap);
    }

    @Override
    public void onApply() {
        showProgress();
        final long startTime = System.currentTimeMillis();
        // handleBitmap runs on a new thread, off the main thread.
        new Thread() {

            @Override
            public void run() {
                runApply(startTime);
            }
        }.start();
    }

    public void runApply(long startTime) {
        Logger.d("WallpaperBaseActivity", "applyRun -->");

        handleBitmap(previewBitmap);

        long endTime = System.currentTimeMillis();
        // Keeps the progress visible for at least 700ms in total. Work taking 300ms leaves a 400ms
        // delay, while work taking 700ms or more gets a fixed 1000ms delay.
        long displayTime = 700;
        if (endTime - startTime < displayTime) {
            displayTime = displayTime - (endTime - startTime);
        } else {
            displayTime = 1000;
        }

        handler.postDelayed(applyFinishTask, displayTime);
    }

    private int getRealTopMargin() {
        int navigationBarHeight = DataCacheBase.getNavigationBarHeight(this);
        int topMargin = (int) getResources().getDimension(R.dimen.pre_3dview_img_top_margin_portrait);
        // When the navigation bar shows, its height is taken off the margin: a 200px margin and a
        // 126px bar give 74px.
        if (SmartDeviceUtils.isNavigationBarShow(this)) {
            topMargin = topMargin - navigationBarHeight;
        }

        return topMargin;
    }


}
