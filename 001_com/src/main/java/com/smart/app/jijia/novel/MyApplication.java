/*
 * Application entry point that sets the app up in stages and watches every activity's lifecycle.
 * attachBaseContext publishes the singleton and wraps the context with the saved locale. onCreate
 * stops early when ProcessGuard asks it to; otherwise it sets the channel, the WebView data
 * directory, OAID, lifecycle registration, config and Umeng pre-init, and it runs the full initApp
 * only if the user_auth preference is true. initApp, guarded by a flag, configures the ad SDK (in
 * the main process only), analytics and reading defaults. The lifecycle callbacks keep live
 * activities, resumed class names and a started count; the count reaching zero marks the app as
 * backgrounded, and the next start notifies the AppStateListeners.
 */
package com.smart.app.jijia.novel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.baidu.searchbox.discovery.novel.DiscoveryNovelSecondActivity;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.ad.AdSessionTimer;
import com.smart.app.jijia.novel.analysis.ReaderActivityTracker;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.bookmanager.bmobnovel.FBReaderHelper;
import com.smart.app.jijia.novel.bmobdata.BmobPreferenceUtil;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.utils.AppConfig;
import com.smart.app.jijia.novel.utils.DeviceIdUtils;
import com.smart.app.jijia.novel.utils.LocaleUtil;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.system.advertisement.AdSdkConfig;
import com.smart.system.advertisement.BaiduSdkPermissionController;
import com.smart.system.advertisement.CustomSdkController;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.commonlib.DeviceUtils;
import com.smart.system.commonlib.SmartLibsUtils;
import com.tendcloud.tenddata.TalkingDataSDK;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.geometerplus.android.fbreader.FBReader;

import startup.process.guard.ProcessGuard;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned in both attachBaseContext and onCreate, so static callers such as the Glide module
     * can reach the application before onCreate runs.
     */
    private static MyApplication instance;

    /**
     * Returns null until initSmartLibs has run during onCreate.
     */
    public static String getChannel() {
        return channel;
    }

    private static String channel;
    /**
     * Keeps a strong reference to each created activity until onActivityDestroyed removes it.
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Keyed by class name, so two resumed instances of one class share a single entry, and pausing
     * either one removes it.
     */
    private HashSet<String> resumedActivityNames = new HashSet<>();
    private ArrayList<AppStateListener> appStateListeners = new ArrayList<>();
    /**
     * Read when NovelHomeActivity is created: if it is set, that activity is backed out at once
     * and the flag is cleared, so only one creation is affected.
     */
    public static boolean backToHomePending = false;

    /**
     * Boxed so that null means not computed yet; once set, it holds for the life of the process.
     */
    private static Boolean isMainProcessCache;
    private CustomSdkController sdkController;

    // 是否初始化
    private boolean initialized = false;
    private ReaderActivityTracker analysisTracker = new ReaderActivityTracker();

    /**
     * 已启动的Activity页面数，减为0时说明应用转到了后台
     */
    private int startedActivityCount = 0;
    /**
     * Starts false, so the first activity start after launch does not count as a return from the
     * background; only onLeaveApp sets it true.
     */
    private boolean inBackground = false;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Clears the background flag before calling the listeners, so a listener that checks the app
     * state already sees it as foreground.
     */
    private void notifyBackToApp(Activity activity) {
        DebugLogUtil.debug("MyApplication", "back2App:" + activity);
        inBackground = false;
        for (AppStateListener listener : appStateListeners) {
            listener.onBackToApp();
        }
    }

    /**
     * Looks for the entry whose pid matches this process; returns null when the context is null or
     * nothing matches, and callers pass that null on.
     */
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private void initSmartLibs() {
        // The first launch has no stored value, so it falls back to "oppo" and saves it; later
        // launches reuse whatever is stored.
        channel = PreferenceUtil.getString("channel_for_smart_libs", null);
        if (TextUtils.isEmpty(channel)) {
            channel = "oppo";
            PreferenceUtil.applyString("channel_for_smart_libs", "oppo");
        }
        SmartLibsUtils.setSmartLibsChannel(channel);
        SmartLibsUtils.setSmartLibsAppId("YOUR_SMART_LIBS_APP_ID");
    }

    private void initTalkingData() {
        // 磐固设备上的该版本不初始化TalkingData
        if (AppConfig.getFlavor() == 1 && DeviceUtils.isPanguiteDevice(this)) {
            return;
        }

        // Uses getChannel, so initSmartLibs must have run first; onCreate calls it before any path
        // into initApp.
        TalkingDataSDK.init(this,
                "YOUR_TALKINGDATA_APP_ID",
                getChannel(),
                null);
        TalkingDataSDK.setReportUncaughtExceptions(true);
    }

    /**
     * From API 28 on, WebView refuses to share one data directory between processes of the same
     * app, so every process other than the main package process gets a directory suffix named
     * after itself.
     */
    private void initWebViewDataSuffix(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getProcessName(context);
            Log.d("MyApplication", "MyApplication.onCreate processName:" + processName);
            if (!"com.smart.app.jijia.QieziFreeNovel".equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Computed once through Umeng's helper and cached; the context passed on later calls is
     * ignored.
     */
    public static boolean isMainProcess(Context context) {
        if (isMainProcessCache == null) {
            isMainProcessCache = UMUtils.isMainProgress(context);
        }
        return isMainProcessCache;
    }

    /**
     * Called when the started-activity count drops to zero; it marks the app as backgrounded and
     * tells AdSessionTimer.
     */
    private void onLeaveApp(Activity activity) {
        DebugLogUtil.debug("MyApplication", "leaveApp:" + activity);
        inBackground = true;
        AdSessionTimer.onAppBackground();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Set before super so that anything reached during context attachment can already use
        // getInstance.
        instance = this;
        Log.d("MyApplication", "MyApplication.attachBaseContext base:" + base);
        // Above API 24 the base context is wrapped with the saved locale; at 24 and below,
        // getResources patches the locale on each call instead.
        if (Build.VERSION.SDK_INT > 24) {
            base = LocaleUtil.wrapContext("MyApplication.attachBaseContext", base, LocaleUtil.getLocale(base));
        }
        super.attachBaseContext(base);
    }

    /**
     * 获取自定义开关
     */
    public CustomSdkController getSdkController() {
        // Built lazily, once, and limitOaid is captured at that moment. For example, on the oppo
        // channel with flavor 1 on a debuggable device, limitOaid is true, so alist, location,
        // Wi-Fi state, phone state and external writes all report false, while Android ID use is
        // always false regardless.
        if (sdkController == null) {
            boolean limitOaid = "oppo".equals(getChannel()) &&
                    AppConfig.getFlavor() == 1 &&
                    (DeviceUtils.isPanguiteDevice(this) || DeviceUtils.isDebuggable());
            sdkController = new CustomSdkController() {
                @Override
                public boolean alist() {
                    return !limitOaid;
                }

                @Override
                public boolean isCanUseLocation() {
                    return !limitOaid;
                }

                @Override
                public boolean isCanUseWifiState() {
                    return !limitOaid;
                }

                @Override
                @Nullable
                public String getDevOaid() {
                    return DeviceIdUtils.getOaid();
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return !limitOaid;
                }

                @Override
                @Nullable
                public String getDevImei() {
                    return DeviceUtils.getImei(getInstance());
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return !limitOaid;
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return false;
                }

                @Override
                public boolean isCanUsePermissionRecordAudio() {
                    // 禁止麦克风权限
                    return false;
                }

                @Override
                @Nullable
                public String getAndroidId() {
                    return DeviceUtils.getAndroidId(getInstance());
                }
            };
        }
        return sdkController;
    }

    public void initApp() {
        DebugLogUtil.debug("MyApplication", "init --> mIsInit：" + initialized);
        // Makes repeated calls return at once; the flag is set only after the first OAID request,
        // partway through the setup.
        if (initialized) {
            return;
        }
        // Parses the cached config string from preferences; when nothing has been stored it passes
        // an empty string.
        ConfigDataHelper.parseConfig(getInstance().getApplicationContext(), PreferenceUtil
                .getString("jj_novel_config_data", ""));
        // The OAID comes back through the callback and is handed to the ad manager whenever it
        // arrives.
        DeviceIdUtils.requestOaid(new ValueCallback<String>() {
            @Override
            protected void call(@NonNull String oaid) {
                JJAdManager.getInstance().setOaid(oaid);
            }
        });

        // From here on, any further call to initApp, including a re-entrant one during the
        // remaining steps, returns early.
        initialized = true;
        DeviceIdUtils.requestOaid(new ValueCallback<String>() {
            @Override
            protected void call(@Nullable String oaid) {
                JJAdManager.getInstance().setOaid(oaid);
            }
        });

        // 主进程中初始化必要内容
        if (isMainProcess(this)) {
            // 广告 sdk自定义开关初始化
            JJAdManager.getInstance().setCustomSdkController(getSdkController());
            // The custom controller and the Baidu permission controller are both set before the
            // SDK init below, so the SDK has them from the start.
            JJAdManager.getInstance().setBaiduSdkPermController(new BaiduSdkPermissionController());
            // Routes the ad SDK's event reports into StatsAgent, so ad events end up in the app's
            // own analytics.
            JJAdManager.setAppStatAgent(new JJAdManager.AppStatAgent() {
                @Override
                public void onEvent(Context context, String eventId) {
                    StatsAgent.onEvent(context, eventId);
                }

                @Override
                public void onEvent(Context context, String eventId, String label) {
                    StatsAgent.onEvent(context, eventId, label);
                }

                @Override
                public void onEvent(Context context, String eventId, Map<String, String> keyValues) {
                    StatsAgent.onEvent(context, eventId, keyValues);
                }
            });

            // Passes the channel that initSmartLibs resolved in onCreate.
            JJAdManager.getInstance().init(this, new AdSdkConfig.Builder()
                    .setSmartLibsChannel(channel)
                    .setSmartLibsAppID("YOUR_SMART_LIBS_APP_ID")
                    .build());
        }

        // Completes the Umeng setup begun by preInit in onCreate.
        UmengHelper.init(this);
        initTalkingData();

        // 文字阅读时默认字体大小模式
        BmobPreferenceUtil.setInt("now_text_size_sp", 7);
        // The recommendation manager is set up last, after config, ads and analytics.
        RecommendManager.getInstance().ensureInitialized(getInstance().getApplicationContext());
        DebugLogUtil.debug("MyApplication", "init --> mIsInit：end");
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Resources getResources() {
        // At API 24 and below the locale is applied here on each call, because attachBaseContext
        // only wraps the context above 24.
        if (Build.VERSION.SDK_INT <= 24) {
            Resources res = super.getResources();
            LocaleUtil.updateResources(res, LocaleUtil.getSavedLocale());
            return res;
        }
        return super.getResources();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        DebugLogUtil.debug("MyApplication", "onActivityCreated " + activity.getClass().getName());
        activities.add(activity);

        // When backToHomePending is set, this freshly created home activity is immediately backed
        // out and the flag is reset.
        if (activity.getClass().getName().equals("com.baidu.searchbox.discovery.novel.NovelHomeActivity")) {
            if (backToHomePending) {
                activity.onBackPressed();
                backToHomePending = false;
            }
        }

        analysisTracker.onReaderCreate(activity);

        DebugLogUtil.debug("MyApplication", "intent" + activity.getIntent());
        Intent intent = activity.getIntent();

        // The request extras of this activity are only logged here; nothing else reads them.
        if (activity instanceof DiscoveryNovelSecondActivity) {
            String requestUrl = intent.getStringExtra("key_request_url");
            String requestMethod = intent.getStringExtra("key_request_method");
            String postData = intent.getStringExtra("key_request_postdata");
            String novelTitle = intent.getStringExtra("key_novel_title");
            DebugLogUtil.debug("MyApplication", "intent" + requestUrl + "str2=" + requestMethod + "str3=" + postData + "str=" + novelTitle);
        }

        if (activity instanceof FBReader) {
            FBReaderHelper.onCreate(activity);
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof FBReader) {
            FBReaderHelper.onDestroy(activity);
        }

        activities.remove(activity);
        // Removes the entry by class name, so another resumed instance of the same class no longer
        // counts as resumed.
        resumedActivityNames.remove(activity.getClass().getName());
        analysisTracker.onReaderDestroy(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivityNames.remove(activity.getClass().getName());

        analysisTracker.onReaderPause(activity);

        if (activity instanceof FBReader) {
            FBReaderHelper.onPause(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        DebugLogUtil.debug("MyApplication", "onActivityResumed " + activity.getClass().getName());
        resumedActivityNames.add(activity.getClass().getName());
        analysisTracker.onReaderResume(activity);

        if (activity instanceof FBReader) {
            FBReaderHelper.onResume(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        DebugLogUtil.debug("MyApplication", "onActivityStarted " + startedActivityCount);
        DebugLogUtil.debug("MyApplication", "onActivityStarted " + activity.getClass().getName());
        // The count goes up before the background check. Moving from A to B starts B (count 2)
        // before stopping A (count 1), so the count never reaches zero; pressing home stops the
        // last activity (0, leave), and the next start brings it to 1 with inBackground true,
        // which notifies the listeners.
        startedActivityCount++;
        if (inBackground) {
            notifyBackToApp(activity);
        }
        if (activity instanceof FBReader) {
            FBReaderHelper.onStart(activity);
        }

        // Any start of an activity other than MainActivity clears MainActivity.isLaunchHandled.
        if (!(activity instanceof MainActivity)) {
            MainActivity.isLaunchHandled = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DebugLogUtil.debug("MyApplication", "isBackground:" + resumedActivityNames.isEmpty());
        DebugLogUtil.debug("MyApplication", "onActivityStopped " + activity.getClass().getName());
        startedActivityCount--;
        DebugLogUtil.debug("MyApplication", "onActivityStopped...appCount:" + startedActivityCount);
        // Exactly zero means no activity is visible any more, and that is the only point where
        // onLeaveApp fires.
        if (startedActivityCount == 0) {
            onLeaveApp(activity);
        }

        if (activity instanceof FBReader) {
            FBReaderHelper.onStop(activity);
        }
        // Stopping this one third-party activity stores booleanLis=true in preferences.
        if (activity.getClass().getName().equals("com.ximalaya.ting.android.miyataopensdk.MainActivity")) {
            PreferenceUtil.applyBoolean("booleanLis", true);
            DebugLogUtil.debug("MyApplication", "putBooleantrue");
        }
    }

    /**
     * 监听系统配置变化
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLogUtil.debug("MyApplication", "onConfigurationChanged " + newConfig);
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();

        // When ProcessGuard asks to skip, nothing else runs in this process, including lifecycle
        // registration, so the activity tracking stays empty there.
        if (ProcessGuard.shouldSkipInit(this)) {
            return;
        }
        ProcessGuard.install(this);

        // 初始化核心库，如果必须要用到核心库，请放在初始化的最前面
        initSmartLibs();
        // 解决多进程情况下的webview问题
        initWebViewDataSuffix(this);
        // OAID support is set up here, before initApp makes its OAID requests.
        DeviceIdUtils.initOaid();
        // Registered before initApp, so activity tracking works whether or not the full setup
        // runs.
        registerActivityLifecycleCallbacks(this);

        DebugLogUtil.debug("MyApplication", "MyApplication.onCreate getBaseContext:" + getBaseContext());
        AppConfig.init();

        UmengHelper.preInit(this);

        // Without this preference, onCreate leaves the ad, analytics and recommendation setup
        // undone.
        final boolean auth = PreferenceUtil.getBoolean("user_auth", false);
        if (auth) {
            initApp();
        }
    }

    @Keep
    public static void onCreate(Application application, String appKey, String appChannel, String appId) {
    }

    /**
     * onBackToApp fires when an activity starts after the started count had fallen to zero.
     */
    public interface AppStateListener {
        void onBackToApp();
    }
}
