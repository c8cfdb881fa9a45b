/*
 * Previews a 3D image stored at a local file path and saves it as the lock-screen wallpaper. The
 * base activity's onCreate calls loadFromPath. That method checks that the file exists, binds the
 * views through initWithBitmap and initFyuse3dView, and then starts Fyuse3dView loading, either at
 * once or after a permission dialog. Fyuse3dView reports back through the Fyuse3dListener
 * callbacks, which post messages to messageHandler so view changes run on the main thread; a
 * completed preview bitmap arrives as a message and enables Apply. Apply saves that bitmap with
 * the 3D file path on a worker thread, then finishes through the base class's finishRunnable.
 */
package com.pritevik.navi.keyguard.crop;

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

import com.pritevik.navi.keyguard.dialog.KeyguardDialog;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dListener;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;
import com.pritevik.storylocker.store.StoreManager;
import com.smart.system.keyguard.R;
import com.smart.system.keyguard.SmartDeviceUtils;

import java.io.File;

public class Wallpaper3dPreviewActivity extends WallpaperBaseActivity implements Fyuse3dListener {
    /**
     * Message codes for messageHandler: onLoadFailed and onResourceReady send the first two, and
     * for the third the handler expects a Bitmap in msg.obj.
     */
    private static final int FYUSE3D_LOAG_FAIL = 0;
    private static final int FYUSE3D_RESOURCE_READY = 1;
    private static final int FYUSE3D_PRV_VIEW_COMPLETE = 2;

    private Fyuse3dView fyuseView;
    /**
     * Set by refreshPreview; applyWallpaper saves it, and the base class skips saving entirely
     * while it is still null.
     */
    private Bitmap previewBitmap;
    private ProgressBar loadingProgress;
    private ImageView logoView;
    private View cropView;
    private TextView rotateTipView;
    private TextView renderTipsView;
    /**
     * Set by loadFromPath before the existence check; loadFyuse3d and saveWallpaper both read it.
     */
    private String fyusePath;

    private Drawable bitmapToDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(bitmap);
    }

    /**
     * Subtracts the navigation bar height from the portrait margin dimension only when the bar is
     * shown, e.g. a 200 px margin with a 48 px bar gives 152; a bar taller than the dimension
     * would give a negative margin.
     */
    private int getTopMargin() {
        int navigationBarHeight = DataCacheBase.getNavigationBarHeight(this);
        int topMargin = (int) getResources().getDimension(R.dimen.pre_3dview_img_top_margin_portrait);
        boolean isNavigationBarShow = SmartDeviceUtils.isNavigationBarShow(this);
        if (isNavigationBarShow) {
            topMargin -= navigationBarHeight;
        }
        return topMargin;
    }

    /**
     * Detaching first stops further Fyuse3dView callbacks from posting to this finishing activity;
     * the toast uses the application context, which outlives the activity being finished.
     */
    private void showLoadFailure() {
        loadingProgress.setVisibility(View.GONE);
        renderTipsView.setVisibility(View.GONE);
        detachListener(fyuseView);

        KeyguardToast.simpleShow(getApplicationContext(), R.string.set_screenlock_wallpaper_fail);
        finish();
    }

    /**
     * Sizes the crop view to the screen's aspect ratio: width comes from a dimension and height is
     * that width divided by screenWidth/screenHeight, e.g. a 1080x2160 screen (ratio 0.5) with a
     * 300 px width gives 600 px. screenWidth and screenHeight must already be set, which the base
     * onCreate does before calling loadFromPath.
     */
    private void initPreLayout() {
        cropView = findViewById(R.id.wall_crop_view);
        float aspectRatio = (float) screenWidth / screenHeight;
        int cropWidth = (int) getResources().getDimension(R.dimen.pre_3dview_img_width_portrait);
        int cropHeight = (int) (cropWidth / aspectRatio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cropWidth, cropHeight);
        params.topMargin = getTopMargin();
        DebugLogUtil.d(TAG, "initFyuse3dPreLayout -> getRealTopMargin = " + getTopMargin());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cropView.setLayoutParams(params);

        // Later window inset changes re-run the same layout, so the top margin follows the
        // navigation bar appearing or hiding.
        setupPreLayoutListener(cropView, cropWidth, cropHeight);
    }

    /**
     * Final state once a preview exists: Apply becomes clickable again after showRenderingState
     * disabled it, so nothing is saved before a bitmap is present.
     */
    private void showRenderedView() {
        btnApply.setEnabled(true);
        fyuseView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        logoView.setVisibility(View.GONE);
        renderTipsView.setVisibility(View.GONE);
        rotateTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.preview_3d;
    }

    /**
     * A null bitmap ends the activity through showLoadFailure; otherwise the image becomes the
     * view background and the listener is removed, so later callbacks such as onLoadFailed no
     * longer post messages.
     */
    public void refreshPreview(Bitmap bitmap) {
        DebugLogUtil.d(TAG, "3d refrshUI ->");
        previewBitmap = bitmap;
        Drawable drawable = bitmapToDrawable(bitmap);
        if (drawable == null) {
            showLoadFailure();
        } else {
            fyuseView.setBackground(drawable);
            detachListener(fyuseView);
        }
    }

    @Override
    public void onLoadFailed() {
        // Callbacks post to messageHandler instead of touching views, so the UI work runs on the
        // main thread whatever thread reports the event.
        messageHandler.sendEmptyMessage(FYUSE3D_LOAG_FAIL);
        DebugLogUtil.d(TAG, "3d onLoadFailed --> ");
    }

    @Override
    public void onProgress(int rate) {
        DebugLogUtil.d(TAG, "3d onProgress --> rate = " + rate);
    }

    @Override
    public void onResourceReady() {
        messageHandler.sendEmptyMessage(FYUSE3D_RESOURCE_READY);
        DebugLogUtil.d(TAG, "3d onResourceReady --> ");
    }

    /**
     * Loading state: the 3D view stays GONE and Apply stays disabled until showRenderedView
     * reverses both.
     */
    private void showRenderingState() {
        btnApply.setEnabled(false);
        fyuseView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        renderTipsView.setVisibility(View.VISIBLE);
        rotateTipView.setVisibility(View.GONE);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so messages run on the main looper. RESOURCE_READY only logs; the visible switch
     * waits for PRV_VIEW_COMPLETE, whose bitmap is applied first and then revealed.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FYUSE3D_RESOURCE_READY:
                    DebugLogUtil.d(TAG, " --> " + "case: FYUSE3D_RESOURCE_READY:");
                    break;
                case FYUSE3D_LOAG_FAIL:
                    DebugLogUtil.d(TAG, " --> " + "case: FYUSE3D_LOAG_FAIL:");
                    showLoadFailure();
                    break;
                case FYUSE3D_PRV_VIEW_COMPLETE:
                    DebugLogUtil.d(TAG, " --> " + "case: FYUSE3D_PRV_VIEW_COMPLETE:");
                    Bitmap bitmap = (Bitmap) msg.obj;
                    refreshPreview(bitmap);
                    showRenderedView();
                    break;
                default:
                    DebugLogUtil.d(TAG, " --> " + "case: default:");
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog kept under the key KEY_PERMISSION so a permission prompt is not left
        // open once the activity is no longer visible.
        KeyguardDialog.dismissDialog(this, "KEY_PERMISSION");
    }

    /**
     * Loads fyusePath, which loadFromPath set to the same value as path.
     */
    private void loadFyuse3d(String path) {
        showRenderingState();
        fyuseView.load(fyusePath);
    }

    /**
     * Returns true only when a non-empty path names an existing file; the file's contents are not
     * inspected.
     */
    private boolean isFyuse3dFile(String path) {
        if (TextUtils.isEmpty(path)) {
            DebugLogUtil.d(TAG, "3d isFyuse3dPic  path == null. ");
            return false;
        }

        if (new File(path).exists()) {
            DebugLogUtil.d(TAG, "3d isFyuse3dPic true.");
            return true;
        }

        return false;
    }

    @Override
    public void loadFromUri(Uri uri) {
        KeyguardToast.simpleShow(getApplicationContext(), R.string.set_screenlock_wallpaper_fail);
        finish();
    }

    @Override
    public void initFyuse3dView(Bitmap bitmap) {
        DebugLogUtil.d(TAG, "initFyuse3dView ->");
        initPreLayout();
        fyuseView = (Fyuse3dView) findViewById(R.id.fyuse_view);
        loadingProgress = (ProgressBar) findViewById(R.id.fyuse3d_img_loading_progressbar);
        logoView = (ImageView) findViewById(R.id.iv_fyuse3d_logo);
        renderTipsView = (TextView) findViewById(R.id.fyuse3d_render_tips);
        rotateTipView = (TextView) findViewById(R.id.fyuse3d_rotate_tip);
        attachListener(fyuseView);
    }

    @Override
    public void loadFromPath(final String path) {
        DebugLogUtil.d(TAG, "3d path: " + path);
        if (TextUtils.isEmpty(path)) {
            showFailureAndFinish();
            return;
        }
        fyusePath = path;

        if (!isFyuse3dFile(path)) {
            showFailureAndFinish();
            DebugLogUtil.d(TAG, "3d mFyuse3dPath == null");
            return;
        }
        DebugLogUtil.d(TAG, String.format("3d path: %s, mFyuse3dPath: %s", path, fyusePath));
        initWithBitmap(null);
        if (!PermissionDialog.isPermissionGranted(this)) {
            loadFyuse3d(path);
        } else {
            new PermissionDialog(this).setScene(500)
                    .setPositiveAction(new Runnable() {
                        @Override
                        public void run() {
                            DebugLogUtil.d(TAG, "Dialog PositiveAction -->");
                            loadFyuse3d(path);
                        }
                    })
                    .setNegativeAction(new Runnable() {
                        @Override
                        public void run() {
                            DebugLogUtil.d(TAG, "Dialog NegativeAction -->");
                            finish();
                        }
                    })
                    .setCancelableOnTouchOutside(false)
                    .alert(this);
        }

    }

    @Override
    public void saveWallpaper(Bitmap previewBitmap) {
        String photoUrl = String.valueOf(System.currentTimeMillis());
        MultiProcessPrefs.setWallpaperFromPhotoUrl(this, photoUrl);
        MultiProcessPrefs.setWallpaperFromPhotoType(this, 7);
        boolean save = StoreManager.save3dWallpaper(photoUrl, previewBitmap, fyusePath);
        DebugLogUtil.d(TAG, "saveNewLockWallpaper --> url = " + photoUrl);
        DebugLogUtil.d(TAG, "fyuse3dFilePath = " + fyusePath);
        if (save) {
            notifyLockSdcardUpdate();
        }
    }

    /**
     * Setting this replaces any earlier insets listener on the crop view; the captured sizes are
     * reused and only the top margin is recomputed.
     */
    private void setupPreLayoutListener(final View rootView, final int cropWidth, final int cropHeight) {
        if (rootView == null) {
            return;
        }

        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
                DebugLogUtil.d(TAG, "setFyusePreLayoutOnApplyWindowInsetsListener --> " +
                        "RootView onChange.");
                applyPreLayout(rootView, cropWidth, cropHeight);
                // Returning the insets unchanged leaves them unconsumed.
                return windowInsets;
            }
        });
    }

    private void detachListener(Fyuse3dView fyuseView) {
        fyuseView.removeRequestListener();
    }

    /**
     * Builds fresh layout params with the same size and rule as initPreLayout, using the current
     * top margin.
     */
    private void applyPreLayout(View previewView, int cropWidth, int cropHeight) {
        if (previewView != null) {
            int topMargin = getTopMargin();
            DebugLogUtil.d(TAG, "setFyusePreLayoutFitsSystemWindows -> topMargin = " + topMargin);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cropWidth, cropHeight);
            params.topMargin = topMargin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            previewView.setLayoutParams(params);
        }
    }

    /**
     * Runs the save off the main thread; startTime is taken before the thread starts, so the
     * minimum display time counts from when the dialog appeared.
     */
    public void applyWallpaper() {
        showProgress();
        final long startTime = System.currentTimeMillis();
        new Thread() {
            public void run() {
                finishApplyAfterDelay(startTime);
            }
        }.start();
    }

    /**
     * Runs on the worker thread. If saving took 200 ms, delayTime becomes 500 and the dialog
     * closes about 700 ms after Apply; if it took 900 ms, the default 1000 ms delay stays, about
     * 1900 ms in total. handler belongs to the main thread, so finishRunnable runs there.
     */
    public void finishApplyAfterDelay(long startTime) {
        DebugLogUtil.d(TAG, "applyRun -->");
        applyWallpaperBitmap(previewBitmap);
        long endTime = System.currentTimeMillis();
        long delayTime = 1000L;
        long interval = endTime - startTime;
        // keep the progress dialog up for at least 700 ms in total
        if (interval < 700L) {
            delayTime = 700L - interval;
        }

        handler.postDelayed(finishRunnable, delayTime);
    }

    private void attachListener(Fyuse3dView fyuseView) {
        fyuseView.setRequestListener(this);
    }
}
