package com.evbeto.appupgrade.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The upgrade SDK's entry: one instance a package. The upgrade server's address is the
 * application's meta-data {@value #SERVER_META_DATA}, or the system property "appupgrade.server"
 * when set; without either every check fails with {@link CheckManager#ERROR_NETWORK}.
 */
public class AppUpgrade implements IAppUpgrade {
    public static final String SERVER_META_DATA = "com.evbeto.appupgrade.SERVER";
    private static final Map<String, AppUpgrade> INSTANCES = new HashMap<>();

    private final Context context;
    private final String packageName;
    private final CheckManager checkManager;
    private DownloadManager downloadManager;

    private AppUpgrade(Context context, String packageName) {
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        this.checkManager = new CheckManager(this.context, packageName, readServer(this.context));
    }

    public static synchronized IAppUpgrade with(Context context, String packageName) {
        AppUpgrade upgrade = INSTANCES.get(packageName);
        if (upgrade == null) {
            upgrade = new AppUpgrade(context, packageName);
            INSTANCES.put(packageName, upgrade);
        }
        return upgrade;
    }

    private static String readServer(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(SERVER_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void checkAppVersion(CheckManager.Request request) {
        checkManager.check(request);
    }

    @Override
    public IVersionInfo getVersionInfo() {
        return checkManager.getVersionInfo();
    }

    /**
     * Downloads the APK of the version the last check found. While a download runs, another
     * request gets {@link DownloadManager#ERROR_RUNNING} and the running one is returned.
     */
    @Override
    public synchronized IDownloadManager downloadApk(DownloadManager.Request request) {
        if (downloadManager != null && downloadManager.isRunning()) {
            request.fail(DownloadManager.ERROR_RUNNING);
            return downloadManager;
        }
        downloadManager = new DownloadManager(context, packageName, checkManager.getVersionInfo(), request);
        downloadManager.start();
        return downloadManager;
    }

    /** Installs the APK of the last completed download. */
    @Override
    public synchronized void installApk(InstallManager.Request request) {
        String path = downloadManager == null || !downloadManager.isComplete()
                ? null : downloadManager.getDownloadPath();
        new InstallManager(context).install(path, request);
    }
}
