/*
 * Runs the app's main screen. An authorization check comes first; only when it passes does the
 * screen start app services, put the novel fragment into its container, maybe ask for runtime
 * permissions, and then show a splash ad and the minors-mode prompt. If a permission request is
 * issued, log setup and the active upload wait in pendingPermissionTask until
 * onRequestPermissionsResult runs them. When the splash started in onCreate ends, the screen tries
 * the notification settings dialog, then the rating dialog, then an upgrade check, and stops at
 * the first one that applies. The showSplashAd flag links parseIntent, onResume and the home
 * interstitial. onDestroy releases the ad slots and unregisters the listeners that onCreate set
 * up.
 */
package com.smart.app.jijia.novel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.baidu.searchbox.discovery.novel.DiscoveryNovelSecondActivity;
import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.AppLogHelper;
import com.smart.app.jijia.novel.AuthDialogHelper;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MarketHelper;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.NavConfig;
import com.smart.app.jijia.novel.UmengHelper;
import com.smart.app.jijia.novel.activity.ui.main.NovelActivityFragment;
import com.smart.app.jijia.novel.ad.AdViewModel;
import com.smart.app.jijia.novel.ad.CustomSplashlFeedAdWrapper;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.analysis.UploadActiveUtils;
import com.smart.app.jijia.novel.bookcity.BookCityFragment;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.entity.FreeNovelConfig;
import com.smart.app.jijia.novel.minors.MinorsModeDialog;
import com.smart.app.jijia.novel.minors.MinorsModeManager;
import com.smart.app.jijia.novel.minors.ReadMeActivity;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.net.network.InternetManager;
import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.netchange.NetworkChangeManager2;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.ui.CustomDialog;
import com.smart.app.jijia.novel.ui.NotificationSettings;
import com.smart.app.jijia.novel.ui.activity.RecordsReadingActivity;
import com.smart.app.jijia.novel.utils.AppConfig;
import com.smart.app.jijia.novel.utils.BrandChecker;
import com.smart.app.jijia.novel.utils.DateFormats;
import com.smart.app.jijia.novel.utils.DensityUtil;
import com.smart.app.jijia.novel.utils.NetworkUtil2;
import com.smart.app.jijia.novel.utils.ScreenUtil;
import com.smart.app.jijia.novel.utils.StatusBarUtil;
import com.smart.app.jijia.novel.widget.MainRootView;
import com.smart.app.jijia.novel.widget.TabItemView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.evbeto.appupgrade.impl.MyUpgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as a config listener on the InternetManager singleton in onCreate and removed in
 * onDestroy, so the singleton does not hold on to a destroyed activity; the callback itself does
 * nothing.
 */
public class MainActivity extends AbsSplashAdActivity implements InternetManager.ConfigUpdateListener {
    private static final String TAG = "MainActivity";
    /**
     * Hex 0x3e9 is 1001; onRequestPermissionsResult compares against it so it only reacts to the
     * request made by checkPermissions.
     */
    private static int permissionRequestCode = 0x3e9;
    private static String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainRootView rootView;
    /**
     * Set by the first back press and cleared by a task posted two seconds later; a second press
     * while it is set finishes the activity.
     */
    private boolean backPressedOnce = false;
    private ViewPager viewPager;

    public static final String[] tabKeys = {"tuijian", "shucheng", "bookshelf"};
    public static int recommendTabIndex = 2;
    /**
     * openHistory reports the history click only while this equals 2.
     */
    public static int historyStatMode = 2;

    private ArrayList<TabItemView> tabItems = new ArrayList<>();

    /**
     * Bound to the main looper, so posted tasks run on the UI thread; onBackPressed and onDestroy
     * drop every pending task on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Becomes true only inside the auth success callback; until then onNewIntent will not start a
     * splash ad and showHomeInterstitialAd shows nothing.
     */
    private boolean authPassed = false;
    /**
     * True when the auth callback reports a first authorization. In that case no splash ad is
     * shown, the post-splash dialog chain is skipped and the minors prompt gets no "do not prompt
     * again" choice.
     */
    private boolean firstAuth = false;
    /**
     * Null until fillFragment first runs; selectTab does nothing while it is null.
     */
    private NovelActivityFragment novelFragment;
    private IntentParams intentParams;

    /**
     * Index 0 is a flag set to 1 when the user taps the positive button of the notification
     * settings dialog; index 1 holds the count passed with that tap. onResume reports both and
     * then clears the flag, so each tap is reported once.
     */
    private int[] notificationSettingState = new int[2];

    /**
     * Holds whether checkPermissions issued a request during the auth callback; while it is true
     * showHomeInterstitialAd shows nothing.
     */
    private boolean permissionRequested = false;
    /**
     * Written from the intent extra in parseIntent, defaulting to true. onResume reads it to
     * choose between trying the home interstitial and just re-arming; exposure of that
     * interstitial sets it back to false.
     */
    private boolean showSplashAd = false;
    public static boolean isLaunchHandled = false;

    /**
     * Tip overlay that showPermissionTips inflates into rootView while a request is on screen; it
     * stays null until the first request.
     */
    @Nullable
    private View permissionTipView;
    /**
     * Startup work held back while the permission dialog is up; it runs and is cleared in
     * onRequestPermissionsResult.
     */
    private Runnable pendingPermissionTask;

    /**
     * Builds the list of missing permissions and requests them at most once every two days.
     * Returns true whenever that throttle let a request through, even if the request call threw;
     * the tip overlay is shown only when the call itself succeeded.
     */
    private boolean checkPermissions() {
        final int aliveDays = AppConfig.getAliveDays();
        final int sdkVersion = Build.VERSION.SDK_INT;
        DebugLogUtil.debug(TAG, "checkPermission start VERSION.SDK_INT:" + sdkVersion + ", aliveDays:" + aliveDays);

        String channel = MyApplication.getChannel();
        // For these three channels, requests are skipped on the first alive day when the brand
        // check fails. They are also skipped on two fixed calendar days.
        if ("vivo".equals(channel) || "xiaomi".equals(channel) || "huawei".equals(channel)) {
            if (aliveDays == 1 && (BrandChecker.isBrandRestricted() || !BrandChecker.isBrandAllowed())) {
                return false;
            }
            final String dateStr = DateFormats.dayFormat.get().format(new Date());
            DebugLogUtil.debug(TAG, "checkPermission dateStr:" + dateStr);
            if ("2022-10-27".equals(dateStr) || "2022-10-28".equals(dateStr)) {
                return false;
            }
        }

        ArrayList<String> permissions = new ArrayList<>();

        // The phone-state permission is asked for only from API 23 through API 28.
        if (sdkVersion >= Build.VERSION_CODES.M && sdkVersion <= Build.VERSION_CODES.P) {
            boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            DebugLogUtil.debug(TAG, "checkPermission READ_PHONE_STATE granted:" + granted);
            if (!granted) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        // Only the write permission is checked, but both storage permissions are requested, and
        // never on the first alive day (aliveDays must exceed 1).
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        DebugLogUtil.debug(TAG, "checkPermission WRITE_EXTERNAL_STORAGE granted:" + granted);
        if (!granted && aliveDays > 1) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        boolean requested = false;
        if (!permissions.isEmpty()) {
            long now = System.currentTimeMillis();
            // A stored time of 0 means never asked, so the difference is huge and the request goes
            // ahead. A request made one day ago gives a difference below two days, so the method
            // returns false. Math.abs means a clock moved back by more than two days also counts
            // as elapsed.
            if (Math.abs(now - PreferenceUtil.getLong("last_req_permissions_time", 0)) > 2 * DateUtils.DAY_IN_MILLIS) {
                String[] permissionArray = new String[permissions.size()];
                permissions.toArray(permissionArray);
                DebugLogUtil.debug(TAG, "checkPermission requestPermissions permissions:" + permissionArray);
                try {
                    ActivityCompat.requestPermissions(this, permissionArray, permissionRequestCode);
                    requested = true;
                } catch (ActivityNotFoundException ignored) {
                }
                // The time is saved even when the request call threw, so a failed attempt also
                // waits two days before the next try.
                PreferenceUtil.applyLong("last_req_permissions_time", now);
                DebugLogUtil.debug(TAG, "checkPermission end");
                if (requested) {
                    showPermissionTips();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts an upgrade check at most once a day and only with a network connection. Offline it
     * returns false without saving a timestamp, so the next call retries. Returns true only when a
     * check was started, and then stores the start time.
     */
    private boolean checkUpgrade() {
        long lastTime = PreferenceUtil.getLong("last_check_upgrade_time", 0);
        long curTime = System.currentTimeMillis();
        DebugLogUtil.debug(TAG, "checkUpgrade lastTime:" + lastTime + ", curTime:" + curTime);
        if (Math.abs(curTime - lastTime) > DateUtils.DAY_IN_MILLIS) {
            boolean isNetworkAvailable = NetworkUtil2.isNetworkAvailable(getApplicationContext());
            DebugLogUtil.debug(TAG, "checkUpgrade isNetworkAvailable:" + isNetworkAvailable);
            if (!isNetworkAvailable) {
                return false;
            }

            // Sets up the upgrade singleton with incremental upgrades, the app channel and the two
            // supported ABIs before checking. onDestroy tears it down with unInit, and
            // dispatchKeyEvent routes keys to it.
            MyUpgrade.getInstance().init(this);
            MyUpgrade.getInstance().setIsIncUpgrade(true);
            MyUpgrade.getInstance().setChannel(MyApplication.getChannel());
            MyUpgrade.getInstance().setAbi("armeabi-v7a,arm64-v8a");
            MyUpgrade.getInstance().checVersion();

            PreferenceUtil.applyLong("last_check_upgrade_time", curTime);
            return true;
        }
        return false;
    }

    /**
     * The first call puts a new fragment into the container; later calls only show the instance
     * already held.
     */
    private void fillFragment() {
        DebugLogUtil.debug(TAG, "fillView ");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (novelFragment == null) {
            transaction.replace(R.id.container, novelFragment = NovelActivityFragment.newInstance());
        } else {
            // 显示之前隐藏的Fragment
            transaction.show(novelFragment);
        }
        // commitNow attaches the fragment before returning, so selectTab can reach it at once.
        // Like commit, it throws if the activity state has already been saved.
        transaction.commitNow();
    }

    /**
     * Detaches the tip from rootView but keeps the field set, so a later showPermissionTips in
     * this instance will not inflate it again.
     */
    private void removePermissionTips() {
        if(permissionTipView != null) {
            rootView.removeView(permissionTipView);
        }
    }

    private void initRootView() {
        rootView = findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.rootView);
        rootView.setVisibility(View.VISIBLE);
        // Top padding equals the status bar height, so content starts below the status bar.
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        rootView.setTouchMoveListener(new MainRootView.TouchMoveListener() {
            @Override
            public void onTouchUp() {
            }

            @Override
            public void onMove(int moveY) {
            }
        });
    }

    @Keep
    public void onClick(View v) {
        switch (v.getId()) {
            case com.smart.app.jijia.QieziFreeNovel.R.id.recommend_search:
                showSearchGuide();
                break;
            case com.smart.app.jijia.QieziFreeNovel.R.id.searchBox:
                openSearchBox(v);
                break;
            case com.smart.app.jijia.QieziFreeNovel.R.id.recommend_setting:
                openSettings(v);
                break;
            case com.smart.app.jijia.QieziFreeNovel.R.id.recommend_history:
                openHistory(v);
                break;
            case com.smart.app.jijia.QieziFreeNovel.R.id.recommend_ranking:
                showRankingGuide();
                break;
            case com.smart.app.jijia.QieziFreeNovel.R.id.btn_setting_main:
                openSettings(v);
                break;
            case com.smart.app.jijia.QieziFreeNovel.R.id.btn_history_main:
                openHistory(v);
                break;

            default:
                break;
        }
    }

    /**
     * Storing the time marks the rating prompt as answered, so showPositiveCommentDialogIfNeed
     * never shows it again. The rating page then opens through the channel's handler, and the
     * choice is reported together with the alive days and channel.
     */
    private void onCommentRatingConfirmed(MarketHelper.MarketHandler handler, int aliveDays, DialogInterface dialog, int which) {
        dialog.dismiss();
        PreferenceUtil.applyLong("last_guide_jump_market_time", System.currentTimeMillis());
        handler.openRating(MainActivity.this);

        StatsAgent.onEvent(getApplicationContext(), "show_comment_dialog",
                DataMap.create()
                        .putString("which", "positive")
                        .putInt("aliveDays", aliveDays)
                        .putString("appChannel", MyApplication.getChannel())
        );
    }

    /**
     * Also stores the answer time, so declining hides the prompt for good, exactly like accepting;
     * only the reported "which" value differs.
     */
    private void onCommentRatingDeclined(int aliveDays, DialogInterface dialog, int which) {
        dialog.dismiss();
        PreferenceUtil.applyLong("last_guide_jump_market_time", System.currentTimeMillis());
        StatsAgent.onEvent(getApplicationContext(), "show_comment_dialog",
                DataMap.create()
                        .putString("which", "negative")
                        .putInt("aliveDays", aliveDays)
                        .putString("appChannel", MyApplication.getChannel())
        );
    }

    /**
     * Shows the rating dialog only when all of these hold: the channel has a market handler, the
     * app has been alive at least 10 days, no answer time is stored (the default is -1), and the
     * market supports rating. With aliveDays 9 it returns false and logs lastTime as -1, because
     * the preference is read only after the day test passes.
     */
    private boolean showPositiveCommentDialogIfNeed() {
        MarketHelper.MarketHandler handler = MarketHelper.getMarketHandler(MyApplication.getChannel());
        if (handler == null) {
            return false;
        }

        boolean supportMarketVersion = false;
        final int aliveDays = AppConfig.getAliveDays();
        long lastTime = -1;

        if (aliveDays >= 10 && (lastTime = PreferenceUtil.getLong("last_guide_jump_market_time", -1)) == -1) {
            //需要通知用户给好评
            supportMarketVersion = handler.isRatingSupported(this);

            if (supportMarketVersion) {
                // The dialog cannot be cancelled, so it ends only through a button, and both
                // buttons store the answer time.
                new CustomDialog.Builder(this)
                        .setMessage("如果觉得我还不错，给个好评吧^_^")
                        .setPositiveButtonDefault("5星好评", (dialog, which) ->
                                onCommentRatingConfirmed(handler, aliveDays, dialog, which))
                        .setNegativeButtonDefault("以后再说", (dialog, which) ->
                                onCommentRatingDeclined(aliveDays, dialog, which))
                        .setCancelable(false).build().show();

                return true;
            }
        }

        DebugLogUtil.debug(TAG, "showPositiveCommentDialogIfNeed aliveDays:" + aliveDays + ", lastTime:" + lastTime + ", supportMarketVersion:" + supportMarketVersion);
        return false;
    }

    public void selectTab(final int index) {
        if (novelFragment != null) {
            novelFragment.selectTab(index);
        }

    }

    /**
     * Inflates only once. inflate with attachToRoot true returns rootView itself, so the tip is
     * then looked up inside it by id.
     */
    private void showPermissionTips() {
        if(permissionTipView == null) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View contentView = inflater.inflate(com.smart.app.jijia.QieziFreeNovel.R.layout.req_permission_tips, rootView, true);
            permissionTipView = contentView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.reqPer);
        }
    }


    /**
     * The upgrade component gets each key first; a key it consumes never reaches the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (MyUpgrade.getInstance().dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Gives the base class the container for the splash ad; it stays null until onCreate runs
     * initRootView.
     */
    @Override
    public ViewGroup getSplashRootView() {
        return rootView;
    }

    public void onSplashPrepared() {
    }

    /**
     * Acts only when the splash started in onCreate ends and this start was not the first
     * authorization. At most one of the notification dialog, the rating dialog or the upgrade
     * check happens per start, in that order of priority.
     */
    @Override
    public void onSplashFinished(String tag) {
        if ("onCreate".equals(tag) && !firstAuth) {
            // 广告结束后请求应用市场评价
            if (NotificationSettings.showIfNeeded(this, new NotificationSettings.SettingsDialogListener() {
                @Override
                public void onPositiveClick(int times) {
                    // onResume reads these values after the user returns from the system settings.
                    notificationSettingState[0] = 1;
                    notificationSettingState[1] = times;
                }
            })) {
                DebugLogUtil.debug(TAG, "onSplashAdDismiss NotificationSettings.check");
            } else if (showPositiveCommentDialogIfNeed()) {
                DebugLogUtil.debug(TAG, "onSplashAdDismiss showPositiveCommentDialog");
            } else {
                checkUpgrade();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast, a press at 1.5 s exits, and a press at 2.5 s
        // would find the flag cleared and show the toast again.
        if (backPressedOnce) {
            // Drops the pending reset task before finishing.
            handler.removeCallbacksAndMessages(null);
            finish();
            return;
        }

        Toast.makeText(this, "再次按返回键退出应用", Toast.LENGTH_SHORT).show();

        backPressedOnce = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLogUtil.debug(TAG, "MainActivity.onConfigurationChanged newConfig:" + newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        // parseIntent also writes the showSplashAd field that onResume reads.
        this.intentParams = parseIntent(getIntent(), false);
        DebugLogUtil.debugFormat(TAG, "MainActivity.onCreate {%s} %s", Integer.toHexString(System.identityHashCode(this)), this.intentParams);
        
        setContentView(com.smart.app.jijia.QieziFreeNovel.R.layout.activity_main);
        initRootView();

        // Everything below in the callback runs only after auth succeeds; if auth fails the
        // activity finishes without starting any services.
        AuthDialogHelper.checkAuth(this, new AuthDialogHelper.AuthCallback() {
            @Override
            public void onAuthResult(boolean firstAuth) {
                DebugLogUtil.debug(TAG, "onAuthSuccess");
                MainActivity.this.authPassed = true;
                MainActivity.this.firstAuth = firstAuth;
                MainActivity.this.rootView.setVisibility(View.VISIBLE);
                MyApplication.getInstance().initApp();

                preloadRewardAd(MainActivity.this);
                UmengHelper.onAppStart(MainActivity.this);
                NetworkChangeManager2.getInstance().register(getApplicationContext());
                try {
                    InternetManager.getInstance(MyApplication.getInstance().getApplicationContext()).requestConfigs();
                } catch (NetException e) {
                    e.printStackTrace();
                }
                
                // runOnUiThread runs the task at once when already on the UI thread, otherwise it
                // posts it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillFragment();
                    }
                });

                MainActivity.this.permissionRequested = false;
                int sdkVersion = Build.VERSION.SDK_INT;
                // On API levels below 23 a first authorization skips the permission check; any
                // other case runs it.
                if (sdkVersion >= 23 || !firstAuth) {
                    MainActivity.this.permissionRequested = checkPermissions();
                }

                DebugLogUtil.debug(TAG, "MainActivity.onCreate checkPermission:" + permissionRequested + ", first:" + firstAuth + ", Build.VERSION.SDK_INT:" + sdkVersion);

                // Example: a non-first start whose intent carries showSplashAd=true gives true
                // here; a first authorization always gives false.
                boolean onSplashAdShown = firstAuth ? false : intentParams.showSplashAd;
                // When a request was issued, no splash ad starts in this path; only log setup and
                // the active upload are deferred.
                if (permissionRequested) {
                    // 等权限申请结束后再执行
                    pendingPermissionTask = new Runnable() {
                        @Override
                        public void run() {
                            AppLogHelper.init(getApplicationContext(), MainActivity.this);
                            UploadActiveUtils.getInstance().uploadSystemActive();
                        }
                    };
                } else {
                    AppLogHelper.init(getApplicationContext(), MainActivity.this);
                    if (onSplashAdShown) {
                        tryShowSplashAd("onCreate", rootView);
                    }
                    UploadActiveUtils.getInstance().uploadSystemActive();
                }
                // With a splash ad, the minors-mode prompt's panel shows three seconds later.
                showMinorsModeDialogIfNeed(!firstAuth, onSplashAdShown);
            }

            @Override
            public void onAuthFailed(String msg) {
                MainActivity.this.finish();
            }
        });

        // These lines run right after checkAuth returns, which can be before the auth callback
        // fires.
        StatsAgent.onEvent(getApplicationContext(), "enter_app");
        InternetManager.getInstance(this).registerListener(this);
        PreferenceUtil.applyBoolean("booleanLis", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debug(TAG, "MainActivity.onDestroy");
        handler.removeCallbacksAndMessages(null);
        MyUpgrade.getInstance().unInit(false);

        // Fixed ad slot ids, plus the block and middle ad ids of every recommend block in the
        // current config, are handed to the ad manager to release.
        List<String> adIdList = new ArrayList<>();
        adIdList.add("L476");
        adIdList.add("L475");
        adIdList.add("F472");
        adIdList.add("E474");
        adIdList.add("F473");
        adIdList.add("L445");
        adIdList.add("D786");
        adIdList.add("D786");

        adIdList.add("B710");
        adIdList.add("@735");
        adIdList.add("B744");
        adIdList.add("E745");
        adIdList.add("F756");
        adIdList.add("M757");

        for (FreeNovelConfig.RecommendBlockData recommendBlockData : ConfigDataHelper.getConfig().getRecommendBlocks()) {
            adIdList.add(recommendBlockData.getBlockAdId());
            adIdList.add(recommendBlockData.getMiddleAdId());
        }

        MyApplication.backToHomePending = false;
        JJAdManager.getInstance().onDestroy(adIdList);

        NetworkChangeManager2.getInstance().unregister(getApplicationContext());
        InternetManager.getInstance(this).unregisterListener(this);

        RecommendManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        android.support.v4.os.Activity.onCreate(this);
        this.intentParams = parseIntent(intent, false);
        DebugLogUtil.debug(TAG, "MainActivity.onNewIntent " + this.intentParams);
        if (authPassed && this.intentParams.showSplashAd) {
            tryShowSplashAd("onNewIntent", rootView);
        }

        StatsAgent.onEvent(getApplicationContext(), "enter_app");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Ignores request codes other than its own. It removes the tip and runs the deferred startup
     * work once, then clears it so a repeated result does not run it again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DebugLogUtil.debug(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:" + permissions + ", grantResults:" + grantResults);
        if (MainActivity.permissionRequestCode == requestCode) {
            DebugLogUtil.debug(TAG, "onRequestPermissionsResult mPendingWhenPermissionChecked:" + pendingPermissionTask);
            removePermissionTips();
            if (pendingPermissionTask != null) {
                pendingPermissionTask.run();
                pendingPermissionTask = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLogUtil.debug(TAG, "onResume");
        refreshAudioBookView();
        if (notificationSettingState[0] == 1) {
            boolean enabled = NotificationSettings.isNotificationEnabled();
            DebugLogUtil.debug(TAG, "onResume areNotificationsEnabled: " + enabled);
            StatsAgent.onEvent(MainActivity.this, "notification_setting_result", DataMap.create().putInt("enabled", enabled ? 1 : 0).putInt("times", notificationSettingState[1]));
            notificationSettingState[0] = 0;
        }
        // When the flag is false, because the intent extra was false or an interstitial was just
        // exposed, this resume shows nothing and sets it back to true for the next one.
        if (showSplashAd) {
            showHomeInterstitialAd();
        } else {
            showSplashAd = true;
        }
        preloadReadPageAd();
        preloadHomeAd();


    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLogUtil.debug(TAG, "MainActivity.onSaveInstanceState outState:" + outState);
    }

    // 预加载启屏阅读页信息流广告
    private void preloadReadPageAd() {
        int ad_type = PreferenceUtil.getInt("read_page_splash_ad_type", -1);
        int interval = PreferenceUtil.getInt("show_read_splash_interval", -1);
        if (ad_type == 1 && interval >= 0) {
            JJAdManager.getInstance().preLoadFeedAd(this, "a33d4e9325c8b3874ae613bc3bc43062", "E745",
                    1, new JJAdManager.PreLoadAdEventListener() {
                        @Override
                        public void preLoadedAd(boolean isSuccess) {

                        }
                    }, CustomSplashlFeedAdWrapper.getAdPosition(this));
        }
    }

    // 预加载首页信息流广告
    private void preloadHomeAd() {
        int ad_type = PreferenceUtil.getInt("read_page_splash_ad_type", -1);
        if (ad_type == 0){
            int screenWidth = ScreenUtil.getScreenWidth(this);
            JJAdManager.getInstance().preLoadFeedAd(this, "a33d4e9325c8b3874ae613bc3bc43062", "E746",
                    1, new JJAdManager.PreLoadAdEventListener() {
                        @Override
                        public void preLoadedAd(boolean isSuccess) {
                        }
                    }, new AdPosition.Builder()
                            .setWidth(DensityUtil.toPixels(this, screenWidth) - 30)
                            .setHeight(0)
                            .build()
                    );
        }
    }


    // 预加载首页插屏广告
    private void showHomeInterstitialAd() {
        // 获取上次显示热启插屏广告时间
        long lastTime = PreferenceUtil.getLong("last_show_home_ad_time", 0);
        // 获取插屏广告展示间隔
        int interval = PreferenceUtil.getInt("show_home_ad_interval", -1);
        int screenWidth = ScreenUtil.getScreenWidth(this);
        // Example: with interval 60000 and the last exposure 30000 ms ago the check fails; after
        // 61000 ms it passes. Auth must have passed and no permission request may be pending.
        if (interval >= 0 && authPassed && !permissionRequested && (lastTime == 0 || System.currentTimeMillis() - lastTime > interval)) {
            JJAdManager.getInstance().preLoadInterstitalAdView(this, "a33d4e9325c8b3874ae613bc3bc43062", "B744", new JJAdManager.PreLoadAdEventListener() {
                @Override
                public void preLoadedAd(boolean isSuccess) {
                    if (isSuccess) {
                        AdViewModel.showInterstitial(MainActivity.this, "B744", new AdViewModel.AdInteractionListener() {
                            @Override
                            public void onADExposure() {
                                // Exposure clears the flag, so the next resume only re-arms it
                                // instead of showing another interstitial. It also stores the time
                                // used by the interval check.
                                showSplashAd = false;
                                DebugLogUtil.debug(TAG, "showCustomSplash..onADExposure");
                                PreferenceUtil.applyLong("last_show_home_ad_time", System.currentTimeMillis());
                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onRewarded() {

                            }
                        });
                    }
                }
            }, new AdPosition.Builder()
                    .setWidth(DensityUtil.toPixels(this, screenWidth))
                    .build()
            );
        }
    }


    /**
     * Values read from the launching intent's data URI and extras; showSplashAd defaults to true
     * when the extra is absent.
     */
    private static class IntentParams {
        String uriAuthority;
        String queryFrom;
        String uriPath;
        boolean showSplashAd = true;

        @Override
        public String toString() {
            return "IntentParams{" +
                    "uriAuthority='" + uriAuthority + '\'' +
                    ", queryFrom='" + queryFrom + '\'' +
                    ", uriPath='" + uriPath + '\'' +
                    ", showSplashAd=" + showSplashAd +
                    '}';
        }
    }

    /**
     * A null intent gives default values and leaves the showSplashAd field unchanged. The data URI
     * supplies the "from" query parameter, the path and the authority, each left null when there
     * is no URI.
     */
    private IntentParams parseIntent(@Nullable Intent intent, boolean onResume) {
        DebugLogUtil.debug(TAG, "parseIntent" + intent);
        final IntentParams ip = new IntentParams();

        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                ip.queryFrom = data.getQueryParameter("from");
                ip.uriPath = data.getPath();
                ip.uriAuthority = data.getAuthority();
            }

            ip.showSplashAd = intent.getBooleanExtra("showSplashAd", true);
            showSplashAd = intent.getBooleanExtra("showSplashAd", true);
            DebugLogUtil.debug(TAG, "isShowCustomSplash=" + showSplashAd);
        }
        return ip;
    }

    /** The novel SDK's search page for a query, which the search screen starts. */
    public static Intent newSearchIntent(Context context, String query) {
        final Intent i = new Intent(context, DiscoveryNovelSecondActivity.class);
        i.setAction("com.baidu.searchbox.action.NOVELSECOND");
        // FLAG_ACTIVITY_FORWARD_RESULT passes the caller's result target on to the search page, so
        // the result goes back to whoever started the caller.
        i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        // The query is URI-encoded before being appended as the word parameter.
        i.putExtra("key_request_url", "https://boxnovel.baidu.com/boxnovel/search?nfullscreen=1&referrer=homepage&trace_log"
                + "&word=" + Uri.encode(query));
        i.putExtra("key_request_method", "post");
        i.putExtra("key_request_postdata", "{\"fromaction\":\"novel\"}");
        i.putExtra("key_novel_title", "搜索");
        i.putExtra("key_need_params", true);
        return i;
    }

    private void openSettings(View v) {
        // The package is set on the implicit action so it resolves only to an activity in this
        // app.
        Intent intent = new Intent("com.smart.app.jijia.QieziFreeNovel.ACTION_START_SETTING_ACTIVITY");
        intent.setPackage(getPackageName());
        startActivity(intent);

        StatsAgent.onEvent(MainActivity.this, "click_setting");
    }

    /**
     * Offers minors mode at each start, unless it is on or the user asked not to be prompted again
     * (a choice offered from the second start on). Each answer is reported.
     */
    private void showMinorsModeDialogIfNeed(boolean appendNotPrompt, boolean delayShow) {
        if (MinorsModeManager.getInstance().isMinorsMode() || PreferenceUtil.getBoolean("minors_mode_not_prompt", false)) {
            return;
        }
        MinorsModeDialog.show(this, appendNotPrompt, new MinorsModeDialog.DialogActionListener() {
            @Override
            public void onAction(int op) {
                EventReporter.reportMinorsModeDialog("main", op);
                // Op 1 opens the read-me screen and op 3 stores the "not prompt" choice checked at
                // the top; other ops are only reported.
                if (op == 1) {
                    ReadMeActivity.start(MainActivity.this);
                } else if (op == 3) {
                    PreferenceUtil.applyBoolean("minors_mode_not_prompt", true);
                }
            }
        }, delayShow);
    }

    private void openHistory(View v) {
        Intent intent = new Intent();
        intent.setClass(this, RecordsReadingActivity.class);
        startActivity(intent);

        // The report is tagged with NavConfig.FROM, the page the history button was tapped from.
        if (historyStatMode == 2) {
            DebugLogUtil.debug(TAG, "统计历史按钮是哪个页面点开recommend");
            StatsAgent.onEvent(MainActivity.this, "page", DataMap.create().putString("click_history", NavConfig.FROM));
        }
    }

    /**
     * With three pages it switches to page 1, scrolls it to the top and lays a full-screen guide
     * over it, which is removed on tap. With two pages it shows a toast asking the user to turn on
     * personalized recommendations in settings. Other page counts do nothing.
     */
    private void showSearchGuide() {
        StatsAgent.onEvent(MainActivity.this, "page", DataMap.create().putString("click_search", NavConfig.FROM));
        viewPager = findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.view_pager);
        int pages = viewPager.getAdapter().getCount();
        DebugLogUtil.debug("MainActivity","pages: "+pages);
        if (pages == 3) {
            viewPager.setCurrentItem(1);

            // Casts assume the three-page adapter holds a BookCityFragment at index 1.
            NovelActivityFragment.SectionsPagerAdapter adapter = (NovelActivityFragment.SectionsPagerAdapter) viewPager.getAdapter();
            BookCityFragment fragment = (BookCityFragment) adapter.getFragment(1);
            DebugLogUtil.debug("MainActivity", "adapter" + fragment);
            fragment.contentView.scrollTo(0, 0);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View leadView = getLayoutInflater().inflate(com.smart.app.jijia.QieziFreeNovel.R.layout.lead_search, null);
            this.addContentView(leadView, params);
            leadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) leadView.getParent()).removeView(leadView);
                }
            });
        } else if (pages == 2) {
            Toast.makeText(this, "请在设置中打开[个性化内容推荐]功能", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as showSearchGuide, with the ranking guide layout and its own report key.
     */
    private void showRankingGuide() {
        StatsAgent.onEvent(MainActivity.this, "page", DataMap.create().putString("click_ranking", NavConfig.FROM));
        viewPager = findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.view_pager);
        int pages = viewPager.getAdapter().getCount();
        DebugLogUtil.debug("MainActivity","pages: "+pages);
        if (pages == 3) {
            viewPager.setCurrentItem(1);

            NovelActivityFragment.SectionsPagerAdapter adapter = (NovelActivityFragment.SectionsPagerAdapter) viewPager.getAdapter();
            BookCityFragment fragment = (BookCityFragment) adapter.getFragment(1);
            DebugLogUtil.debug("MainActivity", "adapter" + fragment);
            fragment.contentView.scrollTo(0, 0);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View leadView = LayoutInflater.from(this).inflate(com.smart.app.jijia.QieziFreeNovel.R.layout.lead_ranking, null);
            this.addContentView(leadView, params);
            leadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) leadView.getParent()).removeView(leadView);
                }
            });
        } else if (pages == 2) {
            Toast.makeText(this, "请在设置中打开[个性化内容推荐]功能", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the search screen and reports the search-box click.
     */
    private void openSearchBox(View v) {
        Intent intent = new Intent();
        intent.setClass(this, NovelSearchActivity.class);
        startActivity(intent);

        StatsAgent.onEvent(MainActivity.this, "srch_click_search_box");
    }

    /**
     * Static so any activity can start it. It reports a load_reward event with the configured
     * placement id, then preloads a reward ad for that same id; the listener only logs.
     */
    public static void preloadRewardAd(Activity activity) {
        DebugLogUtil.debug(TAG, "PreloadingVideo");
        StatsAgent.onEvent(activity, "load_reward",
                DataMap.create()
                        .putString("reward_ad_id", ConfigDataHelper.getConfig().getAdPlacementId())
                        .putString("ad_use", "preload")
                        .putString("enter", "MainActivity")
        );

        // 启动预加载
        AdViewModel.preloadRewardAd(activity, ConfigDataHelper.getConfig().getAdPlacementId(), new AdViewModel.AdInteractionListener() {

            @Override
            public void onADExposure() {

            }

            @Override
            public void onAdClosed() {
                DebugLogUtil.debug(TAG, "onAdClosed");
            }

            @Override
            public void onRewarded() {
                DebugLogUtil.debug(TAG, "onRewarded");

            }
        });

    }

    /**
     * Only logs the config's audio entry flag; it does not change any view.
     */
    private void refreshAudioBookView() {
        DebugLogUtil.debug(TAG, "refreshAudioBookView");
        DebugLogUtil.debug(TAG, "refreshAudioBookView:" + ConfigDataHelper.getConfig().getShowXimalayaEntry());
    }

    @Override
    public void onConfigUpdated() {

    }
}
