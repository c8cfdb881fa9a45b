/*
 * Base activity for a screen that crops or applies a wallpaper. onCreate makes the window
 * full-screen and edge-to-edge and inflates the subclass layout. It then reads an image path or
 * data URI from the launching intent and hands it to the subclass through applyFromPath or
 * applyFromUri. Subclasses call setupWithBitmap to wire the cancel and apply buttons, and apply
 * clicks reach the abstract onApply. The progress dialog is shared through showProgress and
 * dismissProgress, and applyFinishTask ends the flow by dismissing it, optionally locking the
 * keyguard, and finishing.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.crop;

import common.IntentUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import listener.ClickDebounceListener;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.util.DeviceUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardViewHostManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category.CategoryBaseActivity;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardToast;
import com.smart.system.app.SmartProgressDialog;
import com.smart.system.keyguard.R;
import com.smart.system.keyguard.SmartDeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import log.Logger;

public abstract class WallpaperBaseActivity extends Activity {
    private final static String TAG = "WallpaperBaseActivity";
    protected TextView cancelButton;
    protected TextView applyButton;
    protected int screenWidth;
    protected int screenHeight;
    protected int statusBarHeight;
    protected int navigationBarHeight;
    protected SmartProgressDialog progressDialog;
    /**
     * Defaults to true and is overwritten only when the intent action is ACTION_ATTACH_DATA;
     * onDestroy puts it back to true.
     */
    protected boolean applyToLockScreen = true;
    protected boolean showSuccessToast = false; //是否显示设置成功的提示


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * runnables posted to it, such as applyFinishTask, run on that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Filled only from the "path" extra and, when non-empty, takes precedence over the intent's
     * data URI.
     */
    protected String wallpaperPath = null;
    /**
     * Dismisses progress before finishing so the dialog is not left attached to a finished window.
     * The category activity is closed and the keyguard locked only when applyToLockScreen is true.
     */
    protected Runnable applyFinishTask = new Runnable() {

        @Override
        public void run() {
            dismissProgress();
            if (showSuccessToast) {
                KeyguardToast.simpleShow(getApplicationContext(), R.string.set_wallpaper_success_toast_message);
            }
            if (applyToLockScreen) {
                IntentUtils.closeActivity(getApplicationContext(), CategoryBaseActivity.class.getName());
                notifyLockKeyguard();
            }
            finish();
            overridePendingTransition(R.anim.show_keyguard_enter, R.anim.show_keyguard_exit);
        }
    };

    /*隐藏进度条*/
    protected void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // Nulling the field makes a second call do nothing and makes the next showProgress
            // build a fresh dialog.
            progressDialog = null;
        }
    }

    // 绑定点击事件
    private void bindClickListeners() {
        cancelButton.setOnClickListener(cancelClickListener);
        applyButton.setOnClickListener(applyClickListener);
    }

    private void findViews() {
        cancelButton = this.findViewById(R.id.btn_cancel);
        applyButton = this.findViewById(R.id.btn_apply);
    }

    public abstract int getLayoutId();

    public abstract void applyFromUri(Uri uri);

    public abstract void applyFromPath(String path);

    public abstract void applyBitmapWallpaper(Bitmap b);

    public abstract void saveBitmapWallpaper(Bitmap b);

    public abstract void onApply();

    protected void onSetWallpaperFailed() {
        KeyguardToast.simpleShow(getApplicationContext(), R.string.set_screenlock_wallpaper_fail);
        finish();
    }

    /**
     * Views must be found before listeners are bound, because bindClickListeners dereferences both
     * buttons. It relies on the layout already set in onCreate containing btn_cancel and
     * btn_apply.
     */
    protected void setupWithBitmap(Bitmap bitmap) {
        findViews();
        bindClickListeners();
        applyBitmapWallpaper(bitmap);
    }

    // 通知锁屏壁纸更新
    protected void notifyLockWallpaperUpdated() {
        // Falls back to the InstallLauncher singleton when no KeyguardViewHostManager instance
        // exists.
        if (KeyguardViewHostManager.getInstance() == null) {
            launcher.InstallLauncher.getInstance().notifyUpdateLockSdcardPic(getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getUnlockManager().notifyUpdateLockSdcardPic(getApplicationContext());
        }
    }

    private void notifyLockKeyguard() {
        if (KeyguardViewHostManager.getInstance() == null) {
            launcher.InstallLauncher.getInstance().notifyLockKeyguardByOtherApp(getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getUnlockManager().notifyLockKeyguardByOtherApp(getApplicationContext());
        }
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissProgress();
            finish();
        }
    };

    /**
     * Apply clicks go through ClickDebounceListener built with 2000L, and only onDebouncedClick
     * reaches onApply.
     */
    private View.OnClickListener applyClickListener = new ClickDebounceListener(2000L) {
        @Override
        public void onDebouncedClick(View v) {
            onApply();
        }
    };

    /**
     * Top padding is the status bar height, and bottom padding is the navigation bar height or 0
     * when that bar is hidden; left and right padding are kept. With a 72 px status bar and a 144
     * px visible navigation bar, top becomes 72 and bottom 144; if the bar is hidden, bottom is 0.
     */
    protected void applyInsetsPadding(View rootView) {
        if (rootView != null) {
            int statusBarHeight = DataCacheBase.getStatusBarHeight(this);
            int bottomPadding = 0;
            if (SmartDeviceUtils.isNavigationBarShow(this)) {
                bottomPadding = DataCacheBase.getNavigationBarHeight(this);
            }
            rootView.setPadding(rootView.getPaddingLeft(), statusBarHeight, rootView.getPaddingRight(), bottomPadding);

        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());

        // Copies btn_layout's current params so its size is kept, then lifts it above the
        // navigation bar with a bottom margin equal to that bar's height. This needs a btn_layout
        // view inside a RelativeLayout in the subclass layout.
        if (screen.ScreenUtils.hasNavigationBar()) {
            View btnLayout = findViewById(R.id.btn_layout);
            RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(btnLayout.getLayoutParams());
            newLayoutParams.bottomMargin = DeviceUtils.getNavigationBarHeight(getApplicationContext());
            newLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.cut_view_button_margin_top);
            newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnLayout.setLayoutParams(newLayoutParams);
        }

        setTransparentSystemUi();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // This height includes the virtual key area, unlike the width taken from display metrics.
        screenHeight = screen.ScreenUtils.getScreenHeightContainsVirtualKeyHeight(this);
        Logger.d(TAG, String.format("mScreenWidth = %d, mScreenHeight = %d", screenWidth, screenHeight));

        Intent intent = getIntent();
        String uriString = intent.getDataString();
        // The lock-screen flag, toast flag and path extras are read only for this action; other
        // actions keep the field defaults.
        if (Intent.ACTION_ATTACH_DATA.equals(intent.getAction())) {
            applyToLockScreen = intent.getBooleanExtra("applayWallpaperLockOrNot", true);
            showSuccessToast = intent.getBooleanExtra("needShowToastOrNot", false);
            String filepath = intent.getStringExtra("path");
            if (!TextUtils.isEmpty(filepath)) {
                wallpaperPath = filepath;
                Logger.d(TAG, "get path from extra : " + wallpaperPath);
            }
        }
        // Precedence is a non-empty path, then a data URI, then failure. For example, an
        // ATTACH_DATA intent whose "path" extra is empty but which carries a data URI goes to
        // applyFromUri.
        if (!TextUtils.isEmpty(wallpaperPath)) {
            applyFromPath(wallpaperPath);
        } else if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            applyFromUri(uri);
        } else {
            Logger.d(TAG, "can't get data or path from intent");
            KeyguardToast.show(getApplicationContext(), R.string.set_screenlock_wallpaper_fail);
            // finish() does not return from onCreate, so listenWindowInsets below still runs.
            finish();
        }

        // If the layout has no local_wallpaper view, listenWindowInsets returns without
        // registering anything.
        listenWindowInsets(findViewById(R.id.local_wallpaper));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts both flags back to their field defaults.
        applyToLockScreen = true;
        showSuccessToast = false;
        dismissProgress();
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onResume(getApplication());

        PushAgent.getInstance(getApplication()).onAppStart();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPause(getApplication());
        super.onResume();

        MobclickAgent.onResume(this);
        PushAgent.getInstance(this).onAppStart();
    }

    protected void listenWindowInsets(final View rootView) {
        if (rootView == null) {
            return;
        }

        // Padding is recomputed on every insets dispatch, and setPadding replaces the old values,
        // so repeated dispatches do not stack. The insets are returned unconsumed so child views
        // still receive them.
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                Logger.d(TAG, "setOnApplyWindowInsetsListener --> RootView onChange.");
                applyInsetsPadding(rootView);
                return insets;
            }
        });
    }

    /**
     * A null bitmap is ignored: nothing is saved and no event is counted.
     */
    protected void handleBitmap(Bitmap bm) {
        if (bm != null) {
            saveBitmapWallpaper(bm);

            HKAgent.onEventCount(this, 37);
        }
    }

    public void setTransparentSystemUi() {
        // Only API 21 and later get the edge-to-edge styling; older devices keep just the
        // full-screen flag set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );

            // Reads back the flags just set so the light-navigation flag is OR'd onto them instead
            // of replacing them.
            int option = getWindow().getDecorView().getSystemUiVisibility();

            // SDK > 25 means API 26 or later, where SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists.
            if (Build.VERSION.SDK_INT > 25) {
                // 设置导航栏图标颜色
                option |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            getWindow().getDecorView().setSystemUiVisibility(option);

            // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
            // because the status and navigation bar colours set below only take effect under those
            // conditions.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

            getWindow().setNavigationBarColor(0x12344321);//阴影
        }
    }

    /*显示progress*/
    protected void showProgress() {
        //显示进度条
        if (progressDialog == null) {
            // The dialog is built once and reused until dismissProgress clears it. It cannot be
            // cancelled by back or an outside touch, so it stays until code dismisses it.
            String setting = getString(R.string.setting);
            progressDialog = new SmartProgressDialog(this);
            progressDialog.setMessage(setting);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // show() is called on every call, including when the dialog already exists.
        progressDialog.show();
    }
}
