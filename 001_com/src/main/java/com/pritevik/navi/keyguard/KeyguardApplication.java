/*
 * Sets up the application process. Shared setup runs in every process. Then the main process,
 * whose name equals the package name, registers receivers, observers and managers and compares
 * version codes. Any other process only broadcasts SUB_PROCESS_STARTED with its own name.
 * sInstance is published first in onCreate, so later calls that go through getInstance() reach
 * this object. initUmengIfNeed picks its analytics start-up path from the process name, and two
 * ContentObservers react to SettingProvider URIs in the main process.
 */
package com.pritevik.navi.keyguard;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.crystalsball.CustomizeBallManager;
import com.pritevik.storylocker.data.DataReserve;
import com.pritevik.storylocker.date.DateChangeManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dLoadWrapper;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingsoftLoadWrapper;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.restart.RestartManager;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.provider.SettingProvider;
import com.pritevik.navi.keyguard.alarm.WallpaperUpdateHelper;
import com.pritevik.navi.keyguard.dialog.c.WallpaperTipDialogManager;
import com.pritevik.navi.keyguard.update.AutoCheckNewVersionReceiver;
import com.pritevik.navi.keyguard.update.KeyguardUpdateManager;
import com.pritevik.navi.keyguard.update.SmartUpdateSwitchConvertRecevier;
import com.smart.system.changecolors.ChameleonColorManager;
import com.smart.system.sdk.ad.common.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.collection.UmengManager;
import com.umeng.union.UMUnionSdk;

import com.pritevik.navi.keyguard.thirdparty.ThirdPartyManager;
import com.pritevik.navi.keyguard.crash.CrashHandler;
import com.pritevik.navi.keyguard.romversion.FeatureStub;
import com.pritevik.navi.keyguard.notifica.ControlUseNotifiManager;
import com.pritevik.navi.keyguard.gnpush.Push;
import com.pritevik.navi.keyguard.adnotification.AdNotificationClickedReceiver;
import com.pritevik.navi.keyguard.adnotification.StatusBarExpendReceiver;
import com.pritevik.navi.keyguard.statistics.ProcessStatsManager;

public class KeyguardApplication extends Application {

    /**
     * Set at the start of onCreate. getInstance() returns null until then, for example from a
     * content provider's onCreate, which Android runs before Application.onCreate.
     */
    private static KeyguardApplication sInstance;
    private ControlUseNotifiManager keyguardStarter;
    public static KeyguardApplication getInstance() {
        return sInstance;
    }

    /**
     * Built with a null Handler, so onChange runs on a binder thread, not the main thread. It is
     * registered for SettingProvider.configChangeUri, and only in the main process.
     */
    private ContentObserver screenStateObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ThirdPartyManager.getInstance().checkFirstContentThirdPartyConfig();
        }
    };

    /**
     * Uses the same null-Handler threading and fires on changes to SettingProvider.umengNotiAdUri.
     * Any Exception from loadNotificationAd is printed and dropped, so it never escapes onChange.
     */
    private ContentObserver notificationAdObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            try {
                UMUnionSdk.loadNotificationAd();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    };

    ContentObserver dateChangeObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            DateChangeManager.getInstance().onOneDayChange(KeyguardApplication.this.getApplicationContext());
        }
    };
    
    private void initUmengIfNeed() {
        // preInit runs in every process. Everything below it runs only when
        // PermissionDialog.isPermissionGranted returns false.
        UmengManager.preInit(this);

        if (!PermissionDialog.isPermissionGranted(this)) {
            String processName = AppOperateUtils.getCurrentProcessName(this);
            if (processName.equals(getPackageName())) {
                DebugLogUtil.d("KeyguardApplication", "initUmengIfNeed. mainProcess: " + processName);
                // In the main process, init is queued on the worker pool while initInThread runs
                // on the calling thread, so the two may overlap.
                ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {

                    @Override
                    public void runTask() {
                        DebugLogUtil.d("KeyguardApplication", "run initUmengIfNeed() in work thread.");
                        UmengManager.init();
                    }
                });

                UmengManager.getMainHandlerThread().initInThread();
            } else if (processName.equals(getPackageName() + ":channel")) {
                DebugLogUtil.d("KeyguardApplication", "initUmengIfNeed. channelProcess: " + processName);
                UmengManager.init();
            } else {
                DebugLogUtil.d("KeyguardApplication", "initUmengIfNeed. otherProcess: " + processName);
            }
        }
    }

    private void registerSettingObservers() {
        // notifyForDescendants is false, so only changes to these exact URIs trigger the
        // observers.
        getContentResolver().registerContentObserver(SettingProvider.configChangeUri, false, screenStateObserver);
        getContentResolver().registerContentObserver(SettingProvider.umengNotiAdUri, false, notificationAdObserver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        Global.init(this);
        CrashHandler.getInstance().init(this);
        DebugLogUtil.setVersionName(getApplicationContext());
        initUmengIfNeed();
        
        // Runs in every process, before the process-name check.
        CustomizeBallManager.getInstance().init(getInstance());

        // Only the main process reaches the receiver, observer and manager setup below.
        if (getPackageName().equals(AppOperateUtils.getCurrentProcessName(this))) {
            ChameleonColorManager.getInstance().register(this, false);

            Fyuse3dLoadWrapper.getInstance(getInstance()).initFyuseSDK();

            // Exactly one of PackageAddManager and UIUtils is initialised, chosen by the feature
            // stub.
            if (FeatureStub.getInstance(this).isEnabled()) {
                PackageAddManager.init(this);
            } else {
                UIUtils.init(this);
            }

            NetworkChangeManager.getInstance().registerNetworkReceiver(this);
            RestartManager.getInstance(this).register();

            KeyguardUpdateManager.registerNetworkListener(this);

            registerSettingObservers();
            // Kept in a field and started once, here in the main process.
            keyguardStarter = new ControlUseNotifiManager(this);
            keyguardStarter.onStart();
            ZookingsoftLoadWrapper.getInstance(getApplicationContext()).initActionStaticListener();

            int lastVersionCode = DataReserve.acquireStoryLockerVersionCode();
            int currentVersionCode = AppOperateUtils.getApkVersionCode(this, getPackageName());
            // Example: a stored code of 100 against a current 101 schedules RestartManager with a
            // start of now (1000L * 0 adds nothing) and 300000 ms, five minutes, as the last
            // argument. Equal codes schedule nothing.
            if (lastVersionCode != currentVersionCode) {
                DebugLogUtil.w("KeyguardApplication", "DIFF VERSION WITH SYSTEM UI! pre=" + lastVersionCode + ", cur=" + currentVersionCode);

                RestartManager.sendSchedule(this, (System.currentTimeMillis() + 1000L * 0), 1000L * 60 * 5);
            }
            PowerConnectedTracker.getInstance(this).start();
            SmartUpdateSwitchConvertRecevier.registerReceiver(this);
            AutoCheckNewVersionReceiver.registerReceiver(this);
            Push.PushArrivedReceiver.registerReceiver(this);
            AdNotificationClickedReceiver.register(this);
            StatusBarExpendReceiver.register(this);
            ProcessStatsManager.getInstance().register(this);
            WallpaperUpdateHelper.initTasks(this);
            WallpaperTipDialogManager.getInstance().init(this);
        } else {
            // A sub-process announces itself instead, with its process name in the "process_name"
            // extra.
            Intent i = new Intent("com.pritevik.keyguard.action.SUB_PROCESS_STARTED");
            String name = AppOperateUtils.getCurrentProcessName(this);
            i.putExtra("process_name", name);
            sendBroadcast(i);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Calls MobclickAgent.onKillProcess whenever the system reports low memory.
        MobclickAgent.onKillProcess(this);
    }
}
