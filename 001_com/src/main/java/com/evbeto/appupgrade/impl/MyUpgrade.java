package com.evbeto.appupgrade.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evbeto.appupgrade.R;
import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;

/**
 * The upgrade flow with its own dialog, for an app's main screen: check, and when a new version
 * is found ask the user; on "Update" download the APK into the cache and install it.
 */
public class MyUpgrade {
    private static MyUpgrade instance;

    private Activity activity;
    private IAppUpgrade upgrade;
    private IDownloadManager download;
    private AlertDialog dialog;
    private boolean incUpgrade;
    private String channel = "";
    private String abi = "";

    public static synchronized MyUpgrade getInstance() {
        if (instance == null) {
            instance = new MyUpgrade();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.upgrade = AppUpgrade.with(activity, activity.getPackageName());
    }

    public void setIsIncUpgrade(boolean incUpgrade) {
        this.incUpgrade = incUpgrade;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAbi(String abi) {
        this.abi = abi;
    }

    public void checVersion() {
        if (upgrade == null) {
            return;
        }
        CheckManager.Request request = new CheckManager.Request();
        request.setIncUpgrade(incUpgrade);
        request.setChannel(channel);
        request.setAbi(abi);
        request.setCallBack(new CheckManager.CheckCallBack() {
            @Override
            public void onError(int errCode) {
            }

            @Override
            public void onResult(boolean hasNewVersion) {
                if (hasNewVersion && activity != null && !activity.isFinishing()) {
                    showNewVersion(upgrade.getVersionInfo().getNewVersion());
                }
            }
        });
        upgrade.checkAppVersion(request);
    }

    private void showNewVersion(IVersionInfo.INewVersion version) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.appupgrade_new_version, version.getNewVersionNum()))
                .setMessage(version.getReleaseNote())
                .setPositiveButton(R.string.appupgrade_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        download();
                    }
                })
                .setNegativeButton(R.string.appupgrade_later, null)
                .show();
    }

    private void download() {
        DownloadManager.Request request = new DownloadManager.Request();
        request.setLocalDirectory(activity.getCacheDir().getPath() + "/upgrade");
        request.setDeleFileOnVerifyError(true);
        request.setCallBack(new DownloadManager.DownloadCallBack() {
            @Override
            public void onDownloading(int current, int total) {
            }

            @Override
            public void onEvent(DownloadManager.EventType eventType) {
                if (eventType == DownloadManager.EventType.DOWNLOAD_COMPLETE) {
                    InstallManager.Request install = new InstallManager.Request();
                    install.setInstallShield(true);
                    upgrade.installApk(install);
                }
            }

            @Override
            public void onError(int errCode) {
            }
        });
        download = upgrade.downloadApk(request);
    }

    /** The back key closes the new-version dialog while it shows. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dialog != null && dialog.isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dialog.dismiss();
            }
            return true;
        }
        return false;
    }

    /** Lets go of the screen; a running download goes on unless cancelDownload. */
    public void unInit(boolean cancelDownload) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (cancelDownload && download != null) {
            download.cancel();
        }
        activity = null;
    }
}
