package com.pritevik.navi.keyguard.instantapp.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.navi.keyguard.instantapp.callback.DownloadCallback;
import com.pritevik.navi.keyguard.instantapp.callback.InstallCallback;
import com.pritevik.navi.keyguard.instantapp.callback.StatusListener;
import com.pritevik.navi.keyguard.instantapp.install.InstallHelper;
import com.pritevik.navi.keyguard.instantapp.install.InstallThread;
import com.pritevik.navi.keyguard.instantapp.launch.OpenQuickAppUtils;
import com.pritevik.navi.keyguard.instantapp.launch.UnLockKeyguardHandler;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.instantapp.utils.ContextHolder;
import com.pritevik.storylocker.instantapp.utils.FileUtils;
import com.pritevik.storylocker.instantapp.utils.MultipleExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager2 {

    private static final String TAG = "keyguard_instantapp_DownloadManager";

    private static volatile DownloadManager2 sInstance;
    private WeakReference<Context> contextRef;
    private Context context;
    private Context appContext;
    private String path;
    private String rpkPackageName;
    private String hostPackageName;
    private StatusListener statusListener;
    private UnLockKeyguardHandler engineHelper;
    private int openMode;
    private boolean startAfterInstall;
    private String engineApkName = "engine.apk";
    private String tempEngineName = "temp_engine.temp";
    private static final String engineDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
            "quickapp" + File.separator;
    private String engineApkPath = engineDirectory + engineApkName;

    private List<DownloadCallback> downloadCallbacks = new ArrayList<>();
    private List<InstallCallback> installCallbacks = new ArrayList<>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    DownloadCallback downloadCallback = new DownloadCallback() {

        @Override
        public void onDownloadFailed() {

            DebugLogUtil.i("DownloadManager", "The engine app download fail.");

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    downloadCallbacks.clear();
                    notifyDownloadStatus(false);
                }
            });

        }

        @Override
        public void onDownloadSucceeded() {
            DebugLogUtil.i("DownloadManager", "The engine app download success.");
            InstallHelper installHelper = new InstallHelper();
            final boolean installed = installHelper.install(engineApkPath, appContext);
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (installed) {
                        launchDownloadedEngine();
                        notifyDownloadStatus(true);
                    } else {
                        notifyInstallStatus(false);
                    }
                    downloadCallbacks.clear();
                }
            });
        }
    };

    InstallCallback installCallback = new InstallCallback() {

        @Override
        public void onInstallFailed() {

            DebugLogUtil.i("DownloadManager", "The engine app install fail.");

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    installCallbacks.clear();
                    notifyInstallStatus(false);
                }
            });
        }

        @Override
        public void onInstallSucceeded() {
            DebugLogUtil.i("DownloadManager", "The engine app install success.");

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    launchDownloadedEngine();
                    installCallbacks.clear();
                    notifyInstallStatus(true);
                }
            });
        }
    };

    private DownloadManager2() {
        appContext = ContextHolder.getInstance().getAppContext();
    }

    private void launchDownloadedEngine() {
        boolean startAfterInstall = isStartAfterInstall();
        if (!startAfterInstall) {
            DebugLogUtil.i("DownloadManager", "The instartapp engine is downloaded only, will not to start instant app.");
            return;
        }

        OpenQuickAppUtils.startApp(rpkPackageName, hostPackageName, path, context, engineHelper, openMode);
        DebugLogUtil.i(TAG, "quick engine install success and jump to quick app.");
    }

    private void installEngine() {
        DebugLogUtil.i(TAG, "quick engine install start .....");
        MultipleExecutor.executeTask(new InstallThread(appContext, engineApkPath, installCallback));
        installCallbacks.clear();
        installCallbacks.add(installCallback);
    }

    private boolean isEngineFileExists() {
        return FileUtils.isFileExists(engineApkPath);
    }

    private boolean isStartAfterInstall() {
        return startAfterInstall;
    }

    public static DownloadManager2 getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager2.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager2();
                }
            }
        }
        return sInstance;
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<Context>(context);
        this.context = contextRef.get();
    }

    public void startDownload() {
        boolean engineFileExists = isEngineFileExists();

        DebugLogUtil.d(TAG, "startDownload, engine apk isExist " + engineFileExists);

        if (engineFileExists) {
            if (installCallbacks.contains(installCallback)) {
                DebugLogUtil.d(TAG, "mInstallCallbacks.contains(mInstallCallback), return.");
                return;
            }
            installEngine();
        } else {
            if (downloadCallbacks.contains(downloadCallback)) {
                DebugLogUtil.d(TAG, "mDownloadCallbacks.contains(mDownloadCallback), return.");
                return;
            }
            MultipleExecutor.executeTask(new EngineDownloadTask(engineDirectory, engineApkName, tempEngineName, downloadCallback));
            downloadCallbacks.clear();
            downloadCallbacks.add(downloadCallback);
            DebugLogUtil.i(TAG, "quick engine download start .....");
        }

    }

    private void notifyInstallStatus(boolean status) {
        if (statusListener != null) {
            statusListener.onInstallStatusChanged(status);
            DebugLogUtil.d(TAG, "QuickEngineInstallStatus is " + status);
        }
    }

    private void notifyDownloadStatus(boolean status) {
        if (statusListener != null) {
            statusListener.onDownloadStatusChanged(status);
            DebugLogUtil.d(TAG, "QuickEngineDownloadStatus is " + status);
        }
    }

    public void setLaunchParams(String rpkPackageName, String hostPackageName, String path, StatusListener statusListener) {
        this.rpkPackageName = rpkPackageName;
        this.hostPackageName = hostPackageName;
        this.path = path;
        this.statusListener = statusListener;
    }

    public void setEngineHelper(UnLockKeyguardHandler engineHelper) {
        this.engineHelper = engineHelper;
    }

    public void setStartAfterInstall(boolean startAfterInstall) {
        this.startAfterInstall = startAfterInstall;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }
}
