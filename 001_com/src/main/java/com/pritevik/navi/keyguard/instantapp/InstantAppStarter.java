package com.pritevik.navi.keyguard.instantapp;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.bucket.BucketManager;
import com.pritevik.navi.keyguard.instantapp.callback.ContextProvider;
import com.pritevik.navi.keyguard.instantapp.callback.StatusListener;
import com.pritevik.navi.keyguard.instantapp.download.DownloadManager2;
import com.pritevik.navi.keyguard.instantapp.install.InstallHelper;
import com.pritevik.navi.keyguard.instantapp.launch.OpenQuickAppUtils;
import com.pritevik.navi.keyguard.instantapp.launch.UnLockKeyguardHandler;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.instantapp.bean.QuickEngineBean;
import com.pritevik.storylocker.instantapp.statistics.IStatistics;
import com.pritevik.storylocker.instantapp.utils.ContextHolder;
import com.pritevik.storylocker.instantapp.utils.StringUtils;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.InstantAppWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.smart.system.keyguard.R;

import java.lang.ref.WeakReference;

public class InstantAppStarter {

    private static final String TAG = "keyguard_instantapp_QuickEngineManager";

    private String targetPackageName;
    private String path;
    private final WeakReference<StatusListener> statusListenerRef;
    private UnLockKeyguardHandler engineHelper;
    private int openMode;
    private boolean downloadIfMissing;
    private boolean autoStart;
    private Context context;
    private IStatistics statistics;

    public void downloadEngineIfWifi() {

        boolean isWifiAvailable = NetWorkUtils.isWifi(context);
        DebugLogUtil.d(TAG, "instantapp, isWifiAvailable: " + isWifiAvailable);

        if (isWifiAvailable) {
            InstantAppWorkerPool.getInstance().execute(new Worker("keyInstantAppEngineDownload") {

                @Override
                protected void runTask() {
                    downloadEngineOverWifi();
                }
            });
        }
    }

    private void downloadEngineOverWifi() {
        try {
            //检查网络
            boolean isWifiNetWork = NetWorkUtils.isWifi(context);
            if (!isWifiNetWork) {
                return;
            }

            String link = fetchEngineDownloadUrl();
            DebugLogUtil.d(TAG, "engine download url is: " + link);
            if (TextUtils.isEmpty(link)) {
                return;
            }

            BucketManager.getInstance(context).insertLocalSilentInstallAppInfo("com.evbeto.agileapp", link);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String fetchEngineDownloadUrl() throws Exception {
        QuickEngineBean quickEngineBean = InternetManager.getInstance(context).getInstantAppEngineInfo();
        if (quickEngineBean == null) {
            DebugLogUtil.i(TAG, "QuickEngineBean == null.");
            return null;
        }

        if (!quickEngineBean.isSuccess()) {
            DebugLogUtil.i(TAG, "isSuccess: " + quickEngineBean.isSuccess());
            return null;
        }

        return quickEngineBean.getData().getLink();
    }

    public static class Builder {

        private String packageName;
        private String path;
        private StatusListener statusListener;
        private Context context;
        private int openMode = 2;
        private boolean downloadIfMissing = true;
        private boolean autoStart = true;
        private IStatistics statistics;

        public Builder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        public Builder setPath(String path) {
            //path 不能为空
            if (TextUtils.isEmpty(path)) {
                this.path = "/";
                return this;
            }

            //path 必须以"/"开头
            if (!path.startsWith("/")) {
                this.path = "/";
                return this;
            }
            this.path = path;
            return this;
        }

        public void setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
        }

        public void setOpenMode(int openMode) {
            this.openMode = openMode;
        }

        public void setDownloadIfMissing(boolean downloadIfMissing) {
            this.downloadIfMissing = downloadIfMissing;
        }

        public void setStatistics(IStatistics statistics) {
            this.statistics = statistics;
        }

        public InstantAppStarter build() {
            DebugLogUtil.d(TAG, "builder args[" + packageName + "," + path + "," + openMode + "," + downloadIfMissing + "," + autoStart + "].");
            return new InstantAppStarter(context, packageName, path, statusListener, openMode, downloadIfMissing, autoStart, statistics);
        }
    }

    private InstantAppStarter(Context context, String targetPackageName, String path,
                              StatusListener statusListener, int openMode, boolean downloadIfMissing, boolean autoStart, IStatistics statistics) {
        this.context = context;
        this.targetPackageName = targetPackageName;
        this.path = path;
        this.statusListenerRef = new WeakReference<>(statusListener);
        ContextHolder.getInstance().setAppContext(this.context);
        this.engineHelper = new UnLockKeyguardHandler(new EngineContextProvider());
        this.openMode = openMode;
        this.downloadIfMissing = downloadIfMissing;
        this.autoStart = autoStart;
        this.statistics = statistics;
    }

    public void launch() {
        String packageName = context.getPackageName();
        if (StringUtils.isNull(targetPackageName) || StringUtils.isNull(packageName) || context == null) {
            throw new NullPointerException("rpkPackageName or packageName or context can not be null ");
        }

        InstallHelper installHelper = new InstallHelper();
        boolean packageInstalled = installHelper.isPackageInstalled("com.evbeto.agileapp");
        if (packageInstalled) {
            DebugLogUtil.i(TAG, "The engine app is installed, begin to start.");
            OpenQuickAppUtils.startApp(targetPackageName, packageName, path, context, engineHelper, openMode);
            statistics.launchStatistics(context);
        } else {
            if (!downloadIfMissing) {
                DebugLogUtil.d("TAG", "Do not need to download instantapp engine.");
                return;
            }
            DebugLogUtil.i(TAG, "The engine app is not installed, begin to download.");
            KeyguardToast.show(context, R.string.msg_instantapp_engine_preparing);
            startEngineDownload(packageName);
            statistics.downloadStatistics(context);
        }
    }

    private void startEngineDownload(String packageName) {
        StatusListener statusListener = this.statusListenerRef.get();
        DownloadManager2 instance = DownloadManager2.getInstance();
        instance.setContext(context);
        instance.setLaunchParams(targetPackageName, packageName, path, statusListener);
        instance.setEngineHelper(engineHelper);
        instance.setStartAfterInstall(autoStart);
        instance.setOpenMode(openMode);
        instance.startDownload();
    }

    public boolean isEngineInstalled() {
        InstallHelper installHelper = new InstallHelper();
        return installHelper.isPackageInstalled("com.evbeto.agileapp");
    }

    private class EngineContextProvider implements ContextProvider {

        @Override
        public Context getContext() {
            return context;
        }
    }
}
