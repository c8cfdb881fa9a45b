/*
 * Shows a web detail page full-screen over the lock screen. The launch intent is first parsed into
 * fields. onCreateView then inflates the layout and wires the buttons, an optional app-download
 * bar, and the DetailPage with its web view, and can wrap everything in a drag-to-exit container.
 * Lifecycle callbacks drive the page: onStart and onStop add and remove the bar's progress button
 * on the shared DownloadPresenter, onResume and onPause report show and hide statistics, and
 * onDestroy releases the page. Closing fades the controls, finishes the activity when the fade
 * ends and may ask the keyguard to lock again. parseIntent must run before the view is built,
 * because createRootView reads the parsed fields.
 */
package com.pritevik.navi.keyguard.details;


import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.TimeBucketStatisticsPolicy;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.assist.AppDownloadObjectBuilder;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AppActiveBean;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.appactive.AppActiveFilter;
import com.pritevik.navi.keyguard.appdownload.AppDownloadStarter;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.navi.keyguard.details.view.CrystalDownloadAppBar;
import com.pritevik.navi.keyguard.details.view.DetailDownloadAppBar;
import com.pritevik.navi.keyguard.details.view.DetailProgressBar;
import com.pritevik.navi.keyguard.details.view.KeyguardDetailWebView;
import com.pritevik.navi.keyguard.details.view.ProgressButton;
import com.pritevik.navi.keyguard.details.view.ZookingRelativeLayout;
import com.pritevik.navi.keyguard.dialog.DownloadUnWlanDialog;
import com.pritevik.navi.keyguard.dialog.KeyguardDialog;
import com.pritevik.navi.keyguard.socialize.ShareParams;
import com.pritevik.navi.keyguard.socialize.ShareSource;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.smart.system.keyguard.R;
import com.smart.system.keyguard.SmartDeviceUtils;

import java.io.File;



import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;

import com.pritevik.navi.keyguard.view.util.AvoidFastClickListener;



/**
 *
 * privoder详情页的fragment。
 *
 */
public class DetailFragment extends Fragment implements View.OnClickListener, KeyguardDetailWebView.ExtraListener {
    private static final String TAG = "DetailFragment";

    /**
     * Applied in onCreateView through Color.parseColor, so both must stay strings that parseColor
     * accepts.
     */
    private static final String COLOR_STATUS_BAR = "#ffffff";
    private static final String COLOR_NAVIGATION_BAR = "#fafafa";

    /**
     * Overwritten by parseIntent. A VIEW intent that carries a data URI forces it to false, so
     * pages opened from a link do not relock on close.
     */
    private boolean notifyLockKeyguard = true; // 是否调用通知锁屏，默认启用通知。

    /**
     * Set in onAttach and cleared in onDetach. Nearly every method dereferences it, so they only
     * work while the fragment is attached.
     */
    protected Activity activity;
    /**
     * The intent last passed to parseIntent. DetailPage and sharePage read further extras from it
     * after parsing.
     */
    protected Intent launchIntent;
    /**
     * Holds the hide fade once it has started. startExit checks it, so a second close tap does not
     * start another fade while one runs. finishActivity drops it.
     */
    private Animator entryAnimator;
    private boolean started;
    private int sourceFeature; // 内容来源标示。
    private String detailLink; // 详情页面的地址，用于统计。
    private String loadUrl = null; // 详情页面的地址。
    private String homeUrl = null; // 详情页如果需要支持缓存功能，则需要传入对应的主url。
    private boolean supportCache = false; // 详情页默认不要求支持缓存（默认不使用缓存）。
    /**
     * Raw value of the source_type extra. It is mapped to sourceActionType and sourceResId, passed
     * to the web view and reported with the hide statistic.
     */
    private int sourceType;
    /**
     * Derived from sourceType by getSourceType. initAppBar uses it to choose which bar, if any, to
     * build.
     */
    private int sourceActionType = 0;
    private int crystalballId;
    private Button closeButton;
    private Button shareButton;
    private Button favouriteButton;
    private Button shortcutButton;
    private TextView titleView;
    /**
     * When true, onCreateView returns dragContainer wrapping rootLayout instead of rootLayout, and
     * an unhandled back key animates the container.
     */
    private boolean dragExit = false;
    private DetailFragmentContainerLayout dragContainer;
    /**
     * Handed to the drag container in createDragContainer, and only when it is non-null.
     */
    private OnBackCallback dragCallback;
    private ZookingRelativeLayout rootLayout;
    private DetailDownloadAppBar downloadAppBar;
    private ProgressButton downloadProgressButton;
    private CrystalDownloadAppBar crystalAppBar;
    private ProgressButton crystalProgressButton;
    private FrameLayout crystalBarLayout;
    private DetailProgressBar progressBar;
    private RelativeLayout webLayout;
    private KeyguardDetailWebView webView;
    private DetailPage detailPage;
    /**
     * Guards applyStatusBarPadding. It is true by default, so the root view is padded by the
     * system bar heights.
     */
    private boolean applyStatusPadding = true;
    /**
     * Computed by getSourceResId at the end of parseIntent. It is -1 when the source type has no
     * matching id.
     */
    private int sourceResId;
    private DetailOpenApp appInfo;

    /**
     * Compared with the bean URL in appActiveListener. onStop sets it to null.
     */
    private String currentUrl;
    private long wallpaperId;
    private int typeId;
    private OnDetailPageListener callback;
    private int sourceFromItemId;
    private String sourceFromItemType; // 用于记录图片来源类型。
    private boolean showBottomAd = false; // 是否打开底部浮层广告。
    private boolean showFloatAd = false; // 是否打开悬浮窗广告。
    private String bottomAdBgColor; // 底部广告浮层背景色。
    private boolean favourited;
    private boolean saveForbidden;
    private int wallpaperType;
    /**
     * Passed with each hidden-page report and reset to false right after, so a true value applies
     * to only one report.
     */
    private boolean reportFlag = false;
    private boolean isViewIntent = false;

    /**
     * Takes over an app-activation request only when the bean's URL equals currentUrl and a
     * download bar's progress button is on screen. It returns true to mark the request handled and
     * false to let it pass on.
     */
    private AppActiveFilter appActiveListener = new AppActiveFilter() {
        @Override
        public boolean isDirectActive(AppActiveBean bean) {
            boolean urlMatched = !TextUtils.isEmpty(currentUrl) && currentUrl.equals(bean.getUrl());
            boolean downloadShown = downloadProgressButton != null && downloadProgressButton.isShown();
            boolean crystalShown = crystalProgressButton != null && crystalProgressButton.isShown();
            if (urlMatched && (downloadShown || crystalShown)) {
                // An app that may not show over the lock screen, while keyguard input is
                // restricted, is started through the launcher and an unlock is requested.
                // Otherwise it is started directly.
                if (!bean.isShowWhenLocked() && AmigoKeyguardUtils.isInKeyguardRestrictedInput(activity)) {
                    AppRecommendHelper.startLauncherByActiveBean(activity, bean);
                    RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(activity);
                } else {
                    AppRecommendHelper.startAppByActiveBean(activity, bean);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Copies the web page title into the header. The null check matters because this callback is
     * registered in initDetailPage, before createRootView looks up titleView.
     */
    private DetailPage.DetailPageCallback detailPageCallback = new DetailPage.DetailPageCallback() {
        @Override
        public void onReceivedTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    };

    /**
     * Adds nothing of its own, so the callback type's own behavior applies. It is registered on
     * the page in initDetailPage.
     */
    private DetailPage.DetailImgClickCallback detailImgClickedCallback = new DetailPage.DetailImgClickCallback() {
    };

    private DetailPage.SslUntrustViewGoBackCallback sslUntrustGoBackCallback = new DetailPage.SslUntrustViewGoBackCallback() {
    };

    /**
     * Parses the intent at construction, so every field is set before onCreateView reads them.
     */
    public static DetailFragment newInstance(Intent intent) {
        DetailFragment fragment = new DetailFragment();
        fragment.parseIntent(intent);
        return fragment;
    }

    /**
     * 通知锁屏。
     */
    private void notifyLockKeyguardByOtherApp() {
        // Falls back to RomCrossActivityManager when no KeyguardViewHostManager instance exists.
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyLockKeyguardByOtherApp(activity.getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyLockKeyguardByOtherApp(activity.getApplicationContext());
        }
    }

    /**
     * Copies each launch extra into a field; missing extras fall back to 0, false or null. A VIEW
     * intent with a data URI is first rewritten so the URI serves as both detail_link and
     * load_link, and relocking is switched off.
     */
    protected void parseIntent(Intent intent) {
        launchIntent = intent;

        // The extras are written into the caller's intent object itself, so launchIntent and
        // anyone else holding that intent see the rewritten values.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (!TextUtils.isEmpty(launchIntent.getDataString())) {
                isViewIntent = true;

                launchIntent.putExtra("detail_link", launchIntent.getDataString());
                launchIntent.putExtra("load_link", launchIntent.getDataString());
                launchIntent.putExtra("is_notifylock_keyguard", false);
            }
        }

        detailLink = intent.getStringExtra("detail_link");
        loadUrl = intent.getStringExtra("load_link");
        DebugLogUtil.d(TAG, "parseIntent mLoadUrl : " + loadUrl);
        homeUrl = intent.getStringExtra("home_link");
        DebugLogUtil.d(TAG, "parseIntent mHomeUrl : " + homeUrl);
        supportCache = intent.getBooleanExtra("support_cache", false);
        sourceFromItemId = intent.getIntExtra("source_from_item_id", 0);
        typeId = intent.getIntExtra("type_id", 0);
        wallpaperId = intent.getLongExtra("wallpaper_id", 0);
        crystalballId = intent.getIntExtra("crystalball_id", 0);

        sourceType = intent.getIntExtra("source_type", 0);
        // Must follow the read of sourceType. For example, source_type 9 maps to 1 and source_type
        // 3 maps to 2.
        sourceActionType = getSourceType(sourceType);
        // The link helpers put the app as a Serializable (DetailOpenApp is no Parcelable).
        appInfo = (DetailOpenApp) intent.getSerializableExtra("app_info");
        sourceFeature = intent.getIntExtra("source_feature", 0);
        favourited = intent.getBooleanExtra("wallpaper_favourite", false);
        saveForbidden = intent.getBooleanExtra("wallpaper_saveforbidden", false);
        wallpaperType = intent.getIntExtra("wallpaper_type", 0);
        sourceFromItemType = intent.getStringExtra("source_from_item_type");
        showBottomAd = intent.getBooleanExtra("show_bottom_ad", false);
        showFloatAd = intent.getBooleanExtra("show_float_ad", false);
        bottomAdBgColor = intent.getStringExtra("bottom_ad_bg_color");

        // 默认都是可以通知锁屏的。
        notifyLockKeyguard = intent.getBooleanExtra("is_notifylock_keyguard", true);
        dragExit = intent.getBooleanExtra("drag_exit", false);
        // Runs last because it reads crystalballId and sourceFromItemId, parsed above. Type 2
        // yields crystalballId, type 4 yields sourceFromItemId and type 6 yields -1.
        sourceResId = getSourceResId(sourceType);
    }

    /**
     * 重新解析启动参数并刷新收藏按钮。
     */
    public void updateIntent(Intent intent) {
        // Only the parsed fields and the favourite button are refreshed here. The loaded page,
        // download bar, title and drag setup built in onCreateView are not rebuilt.
        parseIntent(intent);
        // Dereferences favouriteButton, so updateIntent may only be called after onCreateView has
        // built the views.
        updateFavouriteButton();
    }

    // 把来源类型映射为底部栏类型：1 为水晶球下载栏，2 为详情下载栏，0 为不显示。
    private int getSourceType(int sourceType) {
        // Types 1, 9, 11, 13 and 15 share one result. Any unlisted type, including 0 when the
        // extra is absent, falls to the default.
        switch (sourceType) {
            case 1:
            case 9:
            case 11:
            case 13:
            case 15:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Picks which parsed id describes the source for the web view: crystalballId for types 1 and
     * 2, sourceFromItemId for 3, 4, 5, 7 and 8, and -1 otherwise.
     */
    private int getSourceResId(int sourceType) {
        int resId = -1;
        try {
            switch (sourceType) {
                case 1:
                case 2:
                    resId = crystalballId;
                    break;
                case 3:
                case 4:
                case 5:
                case 7:
                    resId = sourceFromItemId;
                    break;
                case 8:
                    resId = sourceFromItemId;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "getSourceResId exception.", e);
        }
        return resId;
    }

    /**
     * 设置详情页的回调。
     */
    public void setOnDetailPageListener(OnDetailPageListener callback) {
        this.callback = callback;
    }

    /**
     * The top padding is the status bar height. The bottom padding is the navigation bar height
     * only when a virtual navigation bar shows, else 0. Start and end padding are kept. This keeps
     * content clear of bars that setSystemBarColors lets the layout run under.
     */
    protected void applyStatusBarPadding(View view) {
        if (view != null && applyStatusPadding) {
            int paddingTop = 0;
            int paddingBottom = 0;
            paddingTop = DataCacheBase.getStatusBarHeight(activity);

            if (SmartDeviceUtils.isNavigationBarShow(activity)) { // 如果有虚拟导航栏
                paddingBottom = DataCacheBase.getNavigationBarHeight(activity);
            }

            view.setPadding(view.getPaddingStart(), paddingTop, view.getPaddingEnd(), paddingBottom);
        }
    }

    /**
     * Recomputes the padding each time the window insets change, for example when the navigation
     * bar appears or hides. The insets are returned unchanged, so the padding itself consumes
     * nothing.
     */
    protected void setupInsetsListener(final View rootView) {
        if (rootView == null) {
            return;
        }

        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                DebugLogUtil.d(TAG, "setOnApplyWindowInsetsListener" + " --> " + "RootView onChange.");

                applyStatusBarPadding(rootView);

                return windowInsets;
            }
        });
    }

    /**
     * Takes effect only on API 23 and above; below that nothing changes. It sets dark-on-light
     * status icons, lays content out behind both bars, adds light navigation icons on API 26 and
     * above, then colors both bars.
     */
    public void setSystemBarColors(int statusBarColor, int navigationBarColor) {
        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= 23) {
            final Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Reads the flags back so the light-navigation flag is added to those just set rather
            // than replacing them.
            int visibility = window.getDecorView().getSystemUiVisibility();
            if (sdkVersion > Build.VERSION_CODES.N_MR1) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            window.getDecorView().setSystemUiVisibility(visibility);

            // The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
            // the window ignores setStatusBarColor and setNavigationBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
            window.addFlags((WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));

            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navigationBarColor);
        }
    }

    /**
     * Fades the header buttons from transparent to opaque together over 300 ms. createRootView
     * posts this 500 ms after building the view.
     */
    public void showEnterAnimation() {
        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(closeButton, "alpha",
                0.0f, 1.0f).setDuration(300);
        ObjectAnimator favouriteAnim = ObjectAnimator.ofFloat(favouriteButton, "alpha",
                0.0f, 1.0f).setDuration(300);
        ObjectAnimator shareAnim = ObjectAnimator.ofFloat(shareButton, "alpha",
                0.0f, 1.0f).setDuration(300);
        ObjectAnimator shareAnim2 = ObjectAnimator.ofFloat(shareButton, "alpha",
                0.0f, 1.0f).setDuration(300);
        ObjectAnimator shortcutAnim = ObjectAnimator.ofFloat(shortcutButton, "alpha",
                0.0f, 1.0f).setDuration(300);
        AnimatorSet animForwardSet = new AnimatorSet();

        animForwardSet.play(closeAnim).with(favouriteAnim).with(shareAnim)
                .with(shareAnim2).with(shortcutAnim);

        animForwardSet.start();
    }

    /**
     * Fades the header buttons and both download bars out together over 300 ms. The activity
     * finishes when the close button's fade ends.
     */
    private void startHideAnimation() {
        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(closeButton, "alpha",
                1.0f, 0.0f).setDuration(300);
        ObjectAnimator favouriteAnim = ObjectAnimator.ofFloat(favouriteButton, "alpha",
                1.0f, 0.0f).setDuration(300);
        ObjectAnimator shareAnim = ObjectAnimator.ofFloat(shareButton, "alpha",
                1.0f, 0.0f).setDuration(300);

        ObjectAnimator downloadAppBarAnim = ObjectAnimator.ofFloat(downloadAppBar, "alpha",
                1.0f, 0.0f).setDuration(300);
        ObjectAnimator crystalAppBarAnim = ObjectAnimator.ofFloat(crystalAppBar, "alpha",
                1.0f, 0.0f).setDuration(300);
        ObjectAnimator shortcutAnim = ObjectAnimator.ofFloat(shortcutButton, "alpha",
                1.0f, 0.0f).setDuration(300);

        // Only the close animator has a listener. All animators share one start and one 300 ms
        // duration, so its end marks the end of the whole fade.
        closeAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        AnimatorSet animForwardSet = new AnimatorSet();
        animForwardSet.play(closeAnim).with(favouriteAnim).with(shareAnim).with(downloadAppBarAnim)
                .with(crystalAppBarAnim).with(shortcutAnim);

        // Stored so startExit can tell that a fade is already running.
        entryAnimator = animForwardSet;
        entryAnimator.start();
    }

    /**
     * Paired with reportPageHidden: onResume reports the show and onPause the hide.
     */
    private void reportPageShown() {
        TimeBucketStatisticsPolicy.onDetailPageShown();
    }

    /**
     * Reports the page's maximum height as a share of the full screen height, virtual keys
     * included. For example, a 3600 px maximum on a 2400 px screen gives 1.5. A non-positive
     * screen height gives 0 instead of a division by zero.
     */
    private void reportPageHidden() {
        int screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(activity);
        float heightRatio = screenHeight > 0
                ? (float) detailPage.getMaximumHeight() / screenHeight : 0.0f;
        TimeBucketStatisticsPolicy.onDetailPageNotShown(activity, sourceType, detailLink, sourceFromItemId,
                sourceFromItemType, heightRatio, reportFlag);
        reportFlag = false;
    }

    private void setUnfavourited() {
        favouriteButton.setBackgroundResource(R.drawable.detail_favourite_btn);
        favourited = false;
    }

    private void setFavourited() {
        favouriteButton.setBackgroundResource(R.drawable.detail_favourited_btn);
        favourited = true;
        // The toast text is the two gallery strings joined by one space.
        String tip = getActivity().getResources().getString(R.string.haokan_tip_save_gallery) + " "
                + getActivity().getResources().getString(R.string.haokan_tip_save_gallery_path);
        KeyguardToast.show(activity.getApplicationContext(), tip);
    }

    /**
     * Broadcasts only the wallpaper id with the favourite action, not the new state. The button
     * and the favourited field are flipped locally without waiting for any reply.
     */
    private void toggleFavourite() {
        Intent intent = new Intent();
        intent.putExtra("favouriteWallpaperID", wallpaperId);
        intent.setAction("com.pritevik.storylocker.detail.favourite");
        activity.getApplicationContext().sendBroadcast(intent);
        if (favourited) {
            setUnfavourited();
        } else {
            setFavourited();
        }
    }

    /**
     * Closes the share chooser and both download dialogs by their keys. onStop calls it so none
     * stays open after the page stops. The share key matches the one showShareChooser creates.
     */
    private void dismissDialogs() {
        KeyguardDialog.dismissDialog(activity.getApplicationContext(), "KEY_SHARE_CHOOSER");
        KeyguardDialog.dismissDialog(activity.getApplicationContext(), "KEY_DOWNLOAD_NET_SELECT_DIALOG");
        KeyguardDialog.dismissDialog(activity.getApplicationContext(), "KEY_DOWNLOAD_FILE_UNWLAN");
    }

    /**
     * Shows at most one bar, and only for an app with a package name that passes two checks. A
     * download-only app is skipped unless its local copy should be updated, and QuickEngineManager
     * must report that the app can be opened natively. Otherwise the bar and button fields stay
     * null, which onStart, onStop and appActiveListener test for.
     */
    private void initAppBar() {
        DebugLogUtil.d(TAG, "initAppBar mAppInfo: " + appInfo + " mSocureFromType: " + sourceType
                + " mSocureActionType: " + sourceActionType);
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName())) {
            if (appInfo.isOnlySupportAppDownload() && !AppRecommendHelper.isLocalAppShouldUpdate(activity, appInfo)) {
                DebugLogUtil.d(TAG, "checkAppInfo FLAG_ONLY_DOWNLOAD app exists with higher version, not show!");
                return;
            }
            if (!QuickEngineManager.getInstance().canOpenNatively(activity, appInfo)) {
                DebugLogUtil.i(TAG,
                        "it is the instantapp type, the egnine is not installed or the version name is not eligibility, do not show.");
                return;
            }
            // A sourceActionType of 0 shows no bar even when the app passes both checks.
            if (sourceActionType == 1) {
                initCrystalAppBar();
            } else if (sourceActionType == 2) {
                initDetailAppBar();
            }
        }
    }

    /**
     * Reveals the crystal bar's frame, binds the app and makes this fragment the progress button's
     * click handler, so clicks reach handleProgressButtonClick.
     */
    private void initCrystalAppBar() {
        crystalBarLayout = (FrameLayout) rootLayout.findViewById(R.id.crystalDownloadAppBarLayout);
        crystalBarLayout.setVisibility(View.VISIBLE);
        crystalAppBar = (CrystalDownloadAppBar) rootLayout.findViewById(R.id.crystalDownloadAppBar);
        crystalAppBar.bindAppInfo(appInfo);
        crystalProgressButton = (ProgressButton) crystalAppBar.findViewById(R.id.crystalDownloadProgressBtn);
        crystalProgressButton.setOnClickListener(this);
        crystalProgressButton.setShowProgressType(2);
    }

    /**
     * Reveals the detail bar, binds the app, routes its progress button to onClick and fills the
     * name and introduction texts from appInfo.
     */
    private void initDetailAppBar() {
        downloadAppBar = (DetailDownloadAppBar) rootLayout.findViewById(R.id.detailDownloadAppBar);
        downloadAppBar.setVisibility(View.VISIBLE);
        downloadAppBar.bindAppInfo(appInfo);
        downloadProgressButton = (ProgressButton) downloadAppBar.findViewById(R.id.detailDownloadProgressBtn);
        downloadProgressButton.setOnClickListener(this);
        TextView appNameView = (TextView) downloadAppBar.findViewById(R.id.appNameTV);
        TextView appIntroView = (TextView) downloadAppBar.findViewById(R.id.appInfoTV);
        appNameView.setText(appInfo.getAppName());
        appIntroView.setText(appInfo.getAppIntroduce());
    }

    /**
     * Hides the button for wallpaper types other than 0, 3, 4, 5 and 7, or when saving is
     * forbidden. It only ever hides the button and only applies the favourited image; it never
     * shows the button again or restores the plain image.
     */
    private void updateFavouriteButton() {
        int type = wallpaperType;
        if (type != 0 && type != 4 && type != 3 && type != 5 && type != 7) {
            favouriteButton.setVisibility(View.GONE);
        } else if (saveForbidden) {
            favouriteButton.setVisibility(View.GONE);
        }
        if (favourited) {
            favouriteButton.setBackgroundResource(R.drawable.detail_favourited_btn);
        }
    }

    /**
     * Hands the parsed fields to the DetailPage, binds it to the launch intent and root layout,
     * and connects its web view to this fragment, the progress bar and the source ids. progressBar
     * must already be looked up, which createRootView does before calling this.
     */
    private void initDetailPage(RelativeLayout layout) {
        detailPage = (DetailPage) rootLayout.findViewById(R.id.detailPageLayout);
        detailPage.setSourceFromItemId(sourceFromItemId);
        detailPage.setWallpaperTypeId(typeId);
        detailPage.setSourceFromItemType(sourceFromItemType);
        detailPage.setLoadUrl(loadUrl);
        detailPage.setHomeUrl(homeUrl);
        detailPage.setSupportCache(supportCache);
        detailPage.setShowFloatAd(showFloatAd);
        detailPage.setShowBottomAd(showBottomAd);
        detailPage.setBottomAdBgColor(bottomAdBgColor);
        detailPage.bindDetailIntent(activity, launchIntent, rootLayout);
        webView = detailPage.getWebView();
        webView.setExtraListener(this);
        webView.setProgCallback(progressBar);
        webView.setSourceType(sourceType);
        webView.setSourceResId(sourceResId);
        detailPage.initWebParams();
        detailPage.setSslUntrustViewGoBackCallback(sslUntrustGoBackCallback);
        detailPage.setDetailImgClickedCallback(detailImgClickedCallback);
        detailPage.setDetailPageCallback(detailPageCallback);
    }

    /**
     * Wraps the built rootLayout at full size in a container that supports drag-to-exit, and turns
     * that support on in the web view. It needs rootLayout and webView, so it must run after
     * createRootView.
     */
    private DetailFragmentContainerLayout createDragContainer() {
        DetailFragmentContainerLayout container = new DetailFragmentContainerLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (dragCallback != null) {
            container.setBackCallback(dragCallback);
        }
        container.addView(rootLayout, params);
        webView.setSupportDragExit(true);
        return container;
    }

    /**
     * Inflates with no parent, so the layout can be added to the drag container or returned
     * directly from onCreateView.
     */
    private ZookingRelativeLayout createRootView() {
        rootLayout = (ZookingRelativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.lwsv_haokan_web_layout, null);
        closeButton = (Button) rootLayout.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        shareButton = (Button) rootLayout.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        favouriteButton = (Button) rootLayout.findViewById(R.id.detail_favourite_btn);
        // Needs favouriteButton from the line above and the wallpaper fields parsed earlier.
        updateFavouriteButton();
        favouriteButton.setOnClickListener(new AvoidFastClickListener(2000L) {
            @Override
            public void onFastClick(View view) {
                toggleFavourite();
            }
        });
        shortcutButton = (Button) rootLayout.findViewById(R.id.shortcut_btn);
        shortcutButton.setOnClickListener(this);
        progressBar = (DetailProgressBar) rootLayout.findViewById(R.id.detailProgressBar);
        webLayout = (RelativeLayout) rootLayout.findViewById(R.id.WebLayout);
        // The bar is built before the page, so the bar fields are set before the web view starts
        // working.
        initAppBar();
        initDetailPage(webLayout);
        ((ProgressBar) progressBar).bringToFront();
        // Posted on webLayout, so the enter fade runs 500 ms later on the UI thread.
        webLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEnterAnimation();
            }
        }, 500L);
        titleView = (TextView) rootLayout.findViewById(R.id.detail_title);
        // Pages opened from a VIEW link hide share and shortcut and show the title, which
        // detailPageCallback fills.
        if (isViewIntent) {
            shortcutButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
        return rootLayout;
    }

    /**
     * 回退键监听回调
     */
    public boolean onBackKey(KeyEvent event) {
        // Only the release of the back key counts. DetailPage gets the key first. When it does not
        // take the key and drag exit is on, the container animates back. The return value reports
        // only the page's own handling.
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handled = detailPage.handleBackKey();
            if (!handled) {
                if (dragExit) {
                    // 对于可以拖拽退出的，要执行动画。
                    dragContainer.animateBack(0.f);
                }
            }
        }

        return handled;
    }

    /**
     * 直接结束当前详情页面
     */
    protected void startExit() {
        // A close tap while the hide fade is still running starts no second fade, but the lock
        // notification below is still sent.
        if (entryAnimator == null || !entryAnimator.isRunning()) {
            startHideAnimation();
        }

        if (notifyLockKeyguard) {
            // 支持通知解锁则通知
            notifyLockKeyguardByOtherApp();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLogUtil.d(TAG, "DetailFragment onAttach");
        // Kept until onDetach, and used by almost every method below.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLogUtil.d(TAG, "onCreate");

        // Uses the activity stored in onAttach, which the framework calls before onCreate.
        HKAgent.startStatisticThread(activity.getApplicationContext());
        super.onCreate(savedInstanceState);

        DebugLogUtil.d(TAG, "DetailFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLogUtil.d(TAG, "DetailFragment onCreateView");

        // Views are built only once and reused if onCreateView runs again. The insets listener is
        // installed only with that first build, and only on API 23 and above.
        if (rootLayout == null) {
            rootLayout = createRootView();
            if (Build.VERSION.SDK_INT >= 23) {
                setupInsetsListener(rootLayout);
            }
        }

        // Built once and only for drag-exit pages, after rootLayout exists, because the container
        // adopts it.
        if (dragExit && dragContainer == null) {
            dragContainer = createDragContainer();
        }

        // 修改锁屏状态栏与导航栏颜色为白色。
        setSystemBarColors(Color.parseColor(COLOR_STATUS_BAR), Color.parseColor(COLOR_NAVIGATION_BAR));

        // The drag container already holds rootLayout, so exactly one of the two is returned.
        return dragExit ? dragContainer : rootLayout;
    }

    @Override
    public void onDestroy() {
        // Releases the page, detaches the web view and button listeners that point back at this
        // fragment, then dismisses the non-WLAN download dialog.
        super.onDestroy();
        DebugLogUtil.d(TAG, "DetailFragment onDestroy");
        if (detailPage != null) {
            detailPage.release();
        }
        if (webView != null) {
            webView.setExtraListener(null);
            webView.setProgCallback(null);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(null);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        DownloadUnWlanDialog.dismissDownloadUnWlanDialog(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public void onPause() {
        DebugLogUtil.d(TAG, String.format("onPause mSocureType:%s", sourceType));

        super.onPause();

        if (detailPage != null) {
            detailPage.onPause();
        }

        DebugLogUtil.d(TAG, "DetailFragment onPause");

        // Needs detailPage, which onCreateView builds, to measure its height for the report.
        reportPageHidden();
    }

    @Override
    public void onResume() {
        DebugLogUtil.d(TAG, String.format("onResume mSocureType:%s", sourceType));

        super.onResume();

        if (detailPage != null) {
            detailPage.onResume();
        }

        DebugLogUtil.d(TAG, "DetailFragment onResume");

        reportPageShown();
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLogUtil.d(TAG, "DetailFragment onStart");
        started = true;

        // While the fragment is started, each built bar's button is subscribed to download
        // progress and the bar refreshes to the current state. onStop undoes both.
        if (downloadProgressButton != null) {
            DownloadPresenter.getInstance(activity.getApplicationContext()).addListener(downloadProgressButton);
            downloadAppBar.refresh();
        }
        if (crystalProgressButton != null) {
            DownloadPresenter.getInstance(activity.getApplicationContext()).addListener(crystalProgressButton);
            crystalAppBar.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLogUtil.d(TAG, "DetailFragment onStop");
        // Clearing the URL keeps appActiveListener from matching any activation request while the
        // page is stopped.
        currentUrl = null;

        dismissDialogs();

        if (downloadProgressButton != null) {
            DownloadPresenter.getInstance(activity.getApplicationContext()).removeListener(downloadProgressButton);
            downloadAppBar.release();
        }

        if (crystalProgressButton != null) {
            DownloadPresenter.getInstance(activity.getApplicationContext()).removeListener(crystalProgressButton);
            crystalAppBar.release();
        }

        DebugLogUtil.d(TAG, "detailActivityStop----------");
    }

    /**
     * Finishes with the keyguard show animations. When the fragment is detached, the finish is
     * skipped, but the animator reference is still dropped.
     */
    protected void finishActivity() {
        if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(R.anim.show_keyguard_enter, R.anim.show_keyguard_exit);
        }
        entryAnimator = null;
    }

    /**
     * Every method has an empty default, so a listener overrides only what it needs.
     * setOnDetailPageListener stores one instance.
     */
    public interface OnDetailPageListener {
        default void onDownloadClick(String headerLableColor) {
        }

        default void onTitleShow(boolean show) {
        }

        default void onStatusNavigationColorUpdate(int statusColor, int navigationColor) {
        }

        default void onImageClicked(int index, Rect startBounds) {
        }
    }

    /**
     * Dispatches by identity against the stored buttons. Both progress buttons share one handler,
     * which acts on appInfo.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            startExit();
        } else if (v == shareButton) {
            showShareChooser();
        } else if (v == shortcutButton) {
            webView.addShortcut();
        } else if (v == downloadProgressButton || v == crystalProgressButton) {
            handleProgressButtonClick();
        }
    }

    /**
     * The user picks a channel (0 QQ, 1 Qzone, 2 Weibo, 3 Moments, 4 WeChat, 6 the system share
     * sheet); the keyguard shares the page once unlocked.
     */
    private void showShareChooser() {
        // Must stay in the same order as R.array.detail_share_channels, because the clicked row's
        // position indexes this array.
        final int[] channels = {0, 1, 2, 3, 4, 6};
        new KeyguardDialog("KEY_SHARE_CHOOSER") {
            @Override
            public View createView(final Context context) {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                        context.getResources().getStringArray(R.array.detail_share_channels)));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chooser is dismissed by its key before sharing starts.
                        dismissSelf(context);
                        sharePage(channels[position]);
                    }
                });
                return list;
            }
        }.setTitle(activity.getString(R.string.share_chooser)).alert(activity);
    }

    private void sharePage(int channel) {
        // Prefers the URL the web view currently shows and falls back to the launch load link when
        // the view reports none.
        String url = TextUtils.isEmpty(webView.getUrl()) ? loadUrl : webView.getUrl();
        // Name, content, image URL and image type come from the launch extras. The title comes
        // from the web view, and the crystal ball id is sent as text.
        ShareParams.ShareInfo info = new ShareParams.ShareInfo(String.valueOf(channel),
                ShareSource.Detail.value(), launchIntent.getStringExtra("wallpaper_name"),
                launchIntent.getStringExtra("wallpaper_content"), launchIntent.getStringExtra("wallpaper_img_url"),
                launchIntent.getIntExtra("wallpaper_image_type", 0), wallpaperType, "", url,
                webView.getPageTitle(), String.valueOf(crystalballId));
        ((RomCrossActivityManager) RomCrossActivityManager.getInstance())
                .unlockToShareWebpage(activity.getApplicationContext(), info);
    }

    /** Start, pause, resume, install or open the bar's app, as the download manager's button does. */
    private void handleProgressButtonClick() {
        // The state from getApkStateWhenAppExists picks the action. appInfo's URL keys both the
        // presenter's download record and the cached file name.
        Context context = activity.getApplicationContext();
        DownloadPresenter presenter = DownloadPresenter.getInstance(context);
        String url = appInfo.getUrl();
        switch (AppRecommendHelper.getApkStateWhenAppExists(context, appInfo)) {
            // States 1 and 2 pause the download for the URL.
            case 1:
            case 2:
                presenter.pauseDownload(url);
                break;
            // State 4 requests an unlock, then installs the file in the download cache directory
            // under the name StoreManager builds from the URL.
            case 4:
                RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(context);
                AppOperateUtils.startInstallApp(context, AppDownloadConstant.getDownloadAppCache()
                        + File.separator + StoreManager.constructValidFileNameByUrl(url));
                break;
            // State 7 opens the app and requests an unlock only when the app may not show over the
            // lock screen.
            case 7:
                AppRecommendHelper.startAppByDetail(context, appInfo);
                if (!appInfo.isAppShowWhenLock()) {
                    RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(context);
                }
                break;
            // State 8 does nothing.
            case 8:
                break;
            // Any other state starts a download. An existing record for the URL is reused;
            // otherwise a new one is built from the page's source fields with notification
            // enabled. If building throws, nothing starts.
            default:
                DownloadInfoObject info = presenter.getDownloadInfo(url);
                try {
                    if (info == null) {
                        info = new AppDownloadObjectBuilder().setAppInfo(appInfo).setFileType(1)
                                .setSourceFromItemId(sourceFromItemId).setSourceFromItemType(sourceFromItemType)
                                .setWallpaperTypeId(typeId).setSourceFeature(sourceFeature)
                                .setIsShowNotification(true).build();
                    }
                } catch (Exception e) {
                    DebugLogUtil.e(TAG, "build download info failed.", e);
                    return;
                }
                new AppDownloadStarter().startDownload(context, info, null, null, appInfo.getAppName());
                break;
        }
    }

}
