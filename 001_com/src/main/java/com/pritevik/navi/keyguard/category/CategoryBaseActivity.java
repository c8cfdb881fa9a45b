/*
 * Hosts the lock screen's category and settings fragments in one container that shows over the
 * lock screen. onCreate reads the launching intent and starts a background blur of the given
 * wallpaper for the window background. It then sets the layout and transparent bars and adds the
 * categories fragment when opened from the menu, or the settings fragment otherwise. Back presses
 * go first to the fragment set through setCurrentFragment, and the back key first to a detail or
 * favourite fragment. Picking a local image runs requestDismissKeyguardAndPick, then
 * openImagePicker with request code 1001, then onActivityResult, which passes the path to a 3D
 * preview or a crop activity.
 */
package com.pritevik.navi.keyguard.category;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dLoadWrapper;
import com.pritevik.storylocker.util.FileUtils;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.crop.Wallpaper3dPreviewActivity;
import com.pritevik.navi.keyguard.crop.WallpaperCutActivity;
import com.pritevik.navi.keyguard.details.DetailFragment;
import com.smart.system.changecolors.ChameleonColorManager;
import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.util.BlurUtils;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;

public class CategoryBaseActivity extends BaseActivity {
    /**
     * Gets the first chance at onBackPressed; set by BaseFragment.onStart and
     * prepareReturnToSettings, cleared in onDestroy.
     */
    private BaseFragment currentFragment = null;
    private String currentWallpaperUrl = null;
    /**
     * Written by the blur thread and read on the UI thread, hence volatile.
     */
    private volatile Drawable blurredBackground = null;
    /**
     * Compared with fixed strings by isOpenedFromMenu and isOpenedFromNotificationAd; null when
     * the extra is absent, which selects the settings page.
     */
    private String openedSource = null;
    private String action = null;

    private void initDefaultFragment() {
        // The lock screen's menu opens the categories; their settings button opens the settings.
        addFragment(isOpenedFromMenu() ? new CategoryFragment() : createSettingFragment());
    }

    /**
     * Same host choice as BaseFragment.notifyDataChanged: the keyguard host's manager when an
     * instance exists, else the RomCrossActivityManager singleton.
     */
    private void dismissKeyguard() {
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().dismissKeyguard(getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager()
                    .dismissKeyguard(getApplicationContext());
        }
    }

    private Fragment findFragmentByName(String name) {
        return getFragmentManager().findFragmentByTag(name);
    }

    private void readAction(Intent intent) {
        if (intent == null) {
            return;
        }
        this.action = intent.getAction();

    }

    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        currentWallpaperUrl = intent.getStringExtra("currentWallImgUrl");
        loadBlurredWallpaper(currentWallpaperUrl);
        openedSource = intent.getStringExtra("category_page_opened_source");
    }

    /**
     * API 24 and up gets SettingFragment7_0. prepareReturnToSettings repeats this version test so
     * its tag lookup matches the class added here.
     */
    Fragment createSettingFragment() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return new SettingFragment7_0();
        } else {
            return new SettingFragment();
        }
    }

    private boolean supportsFyuse3D() {
        return Fyuse3dLoadWrapper.getInstance(this).isFyuse3DSupport();
    }

    /**
     * Blurs off the UI thread and posts the result to the window. A null or empty url starts no
     * thread, and a null blur result keeps the category_bg background set in onCreate.
     */
    private void loadBlurredWallpaper(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                blurredBackground = BlurUtils.loadBlurDrawable(getApplicationContext(), url);
                DebugLogUtil.e("CategoryBaseActivity", "mBackgroundWallpaperBlurDrawable != null? " + (blurredBackground != null));
                if (blurredBackground != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLogUtil.e("CategoryBaseActivity", "setBackgroundDrawable");

                            getWindow().setBackgroundDrawable(blurredBackground);
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * 修改返回键逻辑
     *
     * @param event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key release is intercepted, so the down event takes the default path. When a detail
        // fragment exists, the favourite one is never asked. If the consulted fragment does not
        // consume the key, default dispatch follows and leads to onBackPressed.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            Fragment fragment = findFragmentByName("fragment_tag_favourite_browse");
            if (fragment != null && fragment instanceof DetailFragment) {
                DetailFragment browseFrag = (DetailFragment) fragment;
                if (!browseFrag.onBackKey(event)) {
                    return super.dispatchKeyEvent(event);
                } else {
                    return true;
                }

            } else {
                fragment = findFragmentByName("fragment_tag_favourite");
                if (fragment != null && fragment instanceof FavouriteFragment) {
                    FavouriteFragment favouriteFrag = (FavouriteFragment) fragment;
                    if (!favouriteFrag.onBackKey(event)) {
                        return super.dispatchKeyEvent(event);
                    } else {
                        return true;
                    }
                }

            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void addFragment(Fragment fragment) {
        String tag = "CategoryBaseActivity";
        FragmentManager fragmentManager = getFragmentManager();
        // The tag is the class's simple name, so this method adds at most one fragment per class;
        // a second call is a no-op. Fragments added through showFragment use other tags and
        // are not found here.
        Fragment attacedFragment = fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName());
        if (attacedFragment != null) {
            DebugLogUtil.d(tag, "addDefaultFragment attacedFragment != null, return;");
            return;
        }
        // Added without a back stack entry, so a back press never removes this first fragment by
        // popping.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.activity_layout, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * 是否是中国地区
     *
     * @return Boolean
     */
    public boolean isChineseCountry() {
        // Reads the configuration's primary locale; true only for the exact country code CN.
        boolean b;
        String countryName = getResources().getConfiguration().locale.getCountry();
        if ("CN".equals(countryName)) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    public boolean isChineseLanguage() {
        boolean b;
        String language = getResources().getConfiguration().locale.getLanguage();
        DebugLogUtil.d("CategoryBaseActivity", "language = " + language);
        if ("zh".equals(language)) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    boolean isOpenedFromMenu() {
        return "category_page_opened_source_from_menu".equals(openedSource);
    }

    boolean isOpenedFromNotificationAd() {
        return "extra_category_page_opened_source_from_notification_ad".equals(openedSource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tag = "CategoryBaseActivity";
        DebugLogUtil.e(tag, "onActivityResult  requestCode = " + requestCode + "; resultCode = " + resultCode);
        // 1001 is openImagePicker's request code; cancelled results and results without data are
        // ignored.
        if (requestCode == 1001 && resultCode == RESULT_OK
                && null != data) {
            // 直接得到圖片路徑
            String filePath = data.getStringExtra("path");
            Uri uri = data.getData();
            DebugLogUtil.e(tag, "selectedImage  uri  = " + uri);
            // An explicit path extra wins; otherwise the returned Uri is resolved to a file path.
            if (TextUtils.isEmpty(filePath)) {
                filePath = FileUtils.getRealFilePath(this, uri);
            }
            Intent intentSetWallpaper = new Intent();
            // The 3D preview is used when the Fyuse3D loader reports support, otherwise the crop
            // activity.
            if (supportsFyuse3D()) {
                intentSetWallpaper = new Intent(this, Wallpaper3dPreviewActivity.class);
            } else {
                intentSetWallpaper = new Intent(this, WallpaperCutActivity.class);
            }
            intentSetWallpaper.putExtra("path", filePath);
            intentSetWallpaper.setAction("android.intent.action.ATTACH_DATA");
            intentSetWallpaper.setData(uri);
            startActivity(intentSetWallpaper);
        }
    }

    @Override
    public void onBackPressed() {
        // A true return from the current fragment consumes the press; otherwise the default pops
        // the back stack or finishes the activity.
        if (currentFragment != null) {
            boolean b = currentFragment.handleBackPressed();
            if (b) {
                return;
            }
        }
        Log.d("CategoryBaseActivity", "---onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String tag = "CategoryBaseActivity";
        DebugLogUtil.d(tag, String.format("onConfigurationChanged newConfig = %s", newConfig));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChameleonColorManager.getInstance().onCreate(this);
        // show over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Set before readIntentExtras starts the blur thread, whose result is posted to the UI
        // thread afterwards, so the blurred wallpaper replaces this background and not the other
        // way round.
        getWindow().setBackgroundDrawableResource(R.drawable.category_bg);
        readAction(getIntent());
        readIntentExtras(getIntent());
        // init layout
        setContentView(R.layout.lwsv_category_activity_fragment_layout);

        // 设置nvigationBar背景透明
        setupSystemBars();
        // Runs after setContentView, which creates the activity_layout container the first
        // fragment goes into.
        initDefaultFragment();
        String tag = "CategoryBaseActivity";
        DebugLogUtil.d(tag, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChameleonColorManager.getInstance().onDestroy(this);
        this.currentFragment = null;
        Log.d("CategoryBaseActivity", "---onDestroy");
    }

    @Override
    protected void onPause() {
        // 关闭可见的保存图片弹框
        Fragment fragment = getFragmentManager().findFragmentByTag("fragment_tag_saveimg");
        // A visible save-image fragment is closed by popping the back stack before the activity
        // pauses; a hidden one is left alone.
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().popBackStack();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String tag = "CategoryBaseActivity";
        DebugLogUtil.d(tag, "onResume");
    }

    /**
     * 跳转到指定fragment
     *
     * @param targetFragment 目标fragment
     */
    public void showFragment(Fragment targetFragment) {
        // The fragment's toString serves as both its tag and its back stack name.
        String tag = targetFragment.toString();
        showFragment(targetFragment, tag);
    }

    /**
     * 切换fragment
     *
     * @param targetFragment 目标fragment
     * @param tag            回退栈标签
     */

    public void showFragment(Fragment targetFragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment in the container, including the one addFragment added.
        // addToBackStack lets a back press undo the replacement and restore them.
        transaction.replace(R.id.activity_layout, targetFragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * 请求解锁后直接跳出本地图片选择器
     */
    void requestDismissKeyguardAndPick() {
        // On API 26 and up the picker opens when the system dismiss request succeeds or fails, and
        // not on cancel, since onDismissCancelled is not overridden. Older versions ask the
        // keyguard host to dismiss and open the picker at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                    @Override
                    public void onDismissError() {
                        openImagePicker();

                    }

                    @Override
                    public void onDismissSucceeded() {
                        openImagePicker();

                    }
                });
            }
        } else {
            dismissKeyguard();
            openImagePicker();

        }
    }

    /**
     * Makes the settings page the one that takes back presses again, so the back press that
     * follows leaves a page opened from the settings and shows the settings.
     */
    void prepareReturnToSettings() {
        // Looks up the tag addFragment used, the class simple name; if settings was never added,
        // the lookup returns null and nothing changes.
        Fragment settings = findFragmentByName(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                ? SettingFragment7_0.class.getSimpleName() : SettingFragment.class.getSimpleName());
        if (settings instanceof BaseFragment) {
            setCurrentFragment((BaseFragment) settings);
        }
    }

    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * On API 21 and up it lays content out behind both bars and makes them transparent; unlike
     * setStatusAndNavigationBarColors it requests no dark icons.
     */
    public void setupSystemBars() {
        // make navigation bar translucent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(0x12344321);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Tries the custom gallery GET_CONTENT action first and falls back to the standard GET_CONTENT
     * when no activity resolves it; the fallback drops CATEGORY_OPENABLE. Either way, the result
     * returns to onActivityResult with request code 1001.
     */
    public void openImagePicker() {
        // 通过Intent调起系统对话框选择图片
        Intent innerIntent = new Intent("com.obtatec.gallery.intent.action.GET_CONTENT");
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.setType("image/*");
        Intent chooser = Intent.createChooser(innerIntent, null);
        if (!AmigoKeyguardUtils.hasActivityForIntent(getApplicationContext(), innerIntent)) {
            innerIntent = new Intent("android.intent.action.GET_CONTENT");
            innerIntent.setType("image/*");
            chooser = Intent.createChooser(innerIntent, null);
        }
        startActivityForResult(chooser, 1001);
    }
}
