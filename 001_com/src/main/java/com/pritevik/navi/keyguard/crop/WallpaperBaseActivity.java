/*
 * Base for full-screen wallpaper preview screens. onCreate sets up the window, measures the screen
 * and reads the source from the intent, then hands it to the subclass's loadFromPath or
 * loadFromUri. The subclass is then expected to call initWithBitmap, which binds the Cancel and
 * Apply buttons and calls initFyuse3dView. Apply calls the subclass's applyWallpaper, whose saving
 * goes through applyWallpaperBitmap and saveWallpaper. finishRunnable then closes the progress
 * dialog, optionally shows a toast, optionally locks the keyguard and finishes, steered by the
 * lockAfterApply and showToast extras.
 */
package com.pritevik.navi.keyguard.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.category.CategoryBaseActivity;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.settings2.PageHeightCache;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.navi.keyguard.view.util.AvoidFastClickListener;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.DeviceUtils;
import com.smart.system.app.SmartProgressDialog;
import com.smart.system.keyguard.R;
import com.smart.system.keyguard.SmartDeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class WallpaperBaseActivity extends Activity {
    protected static final String TAG = "WallpaperBaseActivity";

    /**
     * Set in onCreate before the subclass load starts; the height includes the virtual key area as
     * reported by DataCacheBase.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected int layoutWidth;
    protected int layoutHeight;
    protected SmartProgressDialog progressDialog;
    protected TextView btnApply;
    protected TextView btnCancel;
    /**
     * These defaults hold unless the intent action is ACTION_ATTACH_DATA, where extras can
     * override them.
     */
    protected boolean lockAfterApply = true;
    protected boolean showToast = false;
    /**
     * Created with the activity on the main thread, so runnables posted here from worker threads
     * run on the main looper.
     */
    protected Handler handler = new Handler();
    /**
     * Only filled from the path extra of an ACTION_ATTACH_DATA intent; when set, it takes
     * precedence over the intent's data URI.
     */
    protected String filePath = null;
    /**
     * Closing step after an apply: the progress dialog is dismissed before finish so it does not
     * outlive the window. When locking, tasks of CategoryBaseActivity are removed before the
     * keyguard is asked to lock.
     */
    protected Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            dismissProgress();
            if (showToast) {
                KeyguardToast.simpleShow(getApplicationContext(),
                        R.string.set_wallpaper_success_toast_message);
            }
            if (lockAfterApply) {
                AmigoKeyguardUtils.removeTaskByClassName(getApplicationContext(),
                        CategoryBaseActivity.class.getName());
                notifyLockKeyguard();
            }
            finish();
            overridePendingTransition(R.anim.show_keyguard_enter,
                    R.anim.show_keyguard_exit);
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissProgress();
            finish();
        }
    };
    /**
     * applyWallpaper is invoked from onFastClick of an AvoidFastClickListener constructed with
     * 2000 ms.
     */
    private View.OnClickListener applyListener = new AvoidFastClickListener(2000L) {
        @Override
        public void onFastClick(View v) {
            applyWallpaper();
        }
    };

    /**
     * Inflated in onCreate; it must contain btn_cancel and btn_apply, which bindClickListeners
     * dereferences, and btn_layout where isGN9006Device is true.
     */
    public abstract int getLayoutId();

    public abstract void loadFromUri(Uri uri);

    public abstract void loadFromPath(String path);

    public abstract void initFyuse3dView(Bitmap bitmap);

    public abstract void saveWallpaper(Bitmap previewBitmap);

    public abstract void applyWallpaper();

    /**
     * btnCancel and btnApply must already be found; initWithBitmap runs findButtonViews just
     * before this.
     */
    private void bindClickListeners() {
        btnCancel.setOnClickListener(cancelListener);
        btnApply.setOnClickListener(applyListener);
    }

    private void findButtonViews() {
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnApply = (TextView) findViewById(R.id.btn_apply);
    }

    /**
     * When KeyguardViewHostManager.getInstance returns null, the RomCrossActivityManager singleton
     * sends the lock request; otherwise the manager's own cross-activity manager does.
     */
    private void notifyLockKeyguard() {
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        if (manager == null) {
            RomCrossActivityManager.getInstance().notifyLockKeyguardByOtherApp(getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager()
                    .notifyLockKeyguardByOtherApp(getApplicationContext());
        }
    }

    /**
     * Clearing the field makes the next showProgress build a new dialog instead of reusing a
     * cancelled one.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
    }

    protected void showFailureAndFinish() {
        KeyguardToast.simpleShow(getApplicationContext(), R.string.set_screenlock_wallpaper_fail);
        finish();
    }

    protected void notifyLockSdcardUpdate() {
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        if (manager == null) {
            RomCrossActivityManager.getInstance().notifyUpdateLockSdcardPic(getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager()
                    .notifyUpdateLockSdcardPic(getApplicationContext());
        }
    }

    /**
     * From Lollipop on, lets content lay out behind the status and navigation bars, then re-reads
     * the flags to add a light navigation bar on API 26 and above. Translucent flags are cleared
     * and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because the window applies setStatusBarColor
     * and setNavigationBarColor only under those conditions.
     */
    public void applySystemUiFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            final int uiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            int flags = uiVisibility;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(0x12344321);
        }
    }

    /**
     * Creates the dialog lazily and makes it ignore back presses and outside touches, so it goes
     * away only through dismissProgress.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            String settingStr = getString(R.string.setting);
            progressDialog = new SmartProgressDialog(this);
            progressDialog.setMessage(settingStr);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are set before setContentView, since
        // requestWindowFeature fails once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());

        // On these devices the bottom buttons are lifted by the navigation bar height, given the
        // dimension top margin and kept pinned to the parent's bottom.
        if (PageHeightCache.isGN9006Device()) {
            View bottomButtonLayout = findViewById(R.id.btn_layout);
            RelativeLayout.LayoutParams bttomLp = new RelativeLayout.LayoutParams(
                    bottomButtonLayout.getLayoutParams());
            bttomLp.bottomMargin = DeviceUtils.getNavigationBarHeight(getApplicationContext());
            bttomLp.topMargin = getResources().getDimensionPixelOffset(R.dimen.cut_view_button_margin_top);
            bttomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomButtonLayout.setLayoutParams(bttomLp);
        }

        applySystemUiFlags();

        // Measured before any load call so subclasses can size views from screenWidth and
        // screenHeight.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(this);
        DebugLogUtil.d(TAG, String.format("mScreenWidth = %d, mScreenHeight = %d",
                screenWidth, screenHeight));
        Intent intent = getIntent();
        String path = intent.getDataString();
        if (Intent.ACTION_ATTACH_DATA.equals(intent.getAction())) {
            lockAfterApply = intent.getBooleanExtra(
                    "applayWallpaperLockOrNot", true);
            showToast = intent.getBooleanExtra("needShowToastOrNot", false);
            String localPath = intent.getStringExtra("path");
            if (!TextUtils.isEmpty(localPath)) {
                filePath = localPath;
                DebugLogUtil.d(TAG, "get path from extra : " + filePath);
            }
        }

        // A path extra wins over the data URI; with neither, the activity shows a failure toast
        // and finishes. finish does not end onCreate, so the insets listener below is still
        // installed.
        if (!TextUtils.isEmpty(filePath)) {
            loadFromPath(filePath);
        } else if (path != null) {
            loadFromUri(Uri.parse(path));
        } else {
            DebugLogUtil.d(TAG, "can't get data or path from intent");
            KeyguardToast.show(getApplicationContext(), R.string.set_screenlock_wallpaper_fail);
            finish();
        }

        View rootView = findViewById(R.id.local_wallpaper);
        listenWindowInsets(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lockAfterApply = true;
        showToast = false;
        dismissProgress();
    }

    @Override
    public void onPause() {
        // Analytics calls are paired per activity and per application: pausing this page resumes
        // the application-level session, and onResume does the reverse.
        super.onPause();
        MobclickAgent.onPause(this); // 统计时长
        MobclickAgent.onResume(getApplication());
        PushAgent.getInstance(getApplication()).onAppStart();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPause(getApplication());
        super.onResume();
        MobclickAgent.onResume(this); // 统计时长
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Buttons are found and bound before initFyuse3dView, so btnApply exists by the time subclass
     * loading disables or enables it.
     */
    protected void initWithBitmap(Bitmap bitmap) {
        findButtonViews();
        bindClickListeners();
        initFyuse3dView(bitmap);
    }

    /**
     * A null bitmap skips both the save and the event count; an apply without a preview still runs
     * finishRunnable afterwards.
     */
    protected void applyWallpaperBitmap(Bitmap previewBitmap) {
        if (previewBitmap != null) {
            saveWallpaper(previewBitmap);
            HKAgent.onEventCount(this, 37);
        }
    }

    /**
     * Top padding equals the status bar height, and bottom padding is the navigation bar height
     * when the bar is shown and 0 otherwise; left and right padding are kept.
     */
    protected void applyStatusBarPadding(View rootView) {
        if (rootView != null) {
            int statusBarHeight = DataCacheBase.getStatusBarHeight(this);
            int paddingBottom = 0;
            boolean isNavigationBarShow = SmartDeviceUtils.isNavigationBarShow(this);
            if (isNavigationBarShow) {
                paddingBottom = DataCacheBase.getNavigationBarHeight(this);
            }
            rootView.setPadding(rootView.getPaddingLeft(), statusBarHeight,
                    rootView.getPaddingRight(), paddingBottom);
        }
    }

    /**
     * Padding is recomputed on every insets dispatch, not once, so it follows the navigation bar
     * being shown or hidden; the insets are returned unconsumed.
     */
    protected void listenWindowInsets(final View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DebugLogUtil.d(TAG, "setOnApplyWindowInsetsListener --> RootView onChange.");
                applyStatusBarPadding(rootView);
                return insets;
            }
        });
    }
}
