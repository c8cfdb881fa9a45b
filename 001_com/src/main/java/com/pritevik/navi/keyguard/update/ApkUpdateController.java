/*
 * Reacts to update-check, download and install events from UpgradeCheckManager as one app-wide
 * listener, turning each event into a toast, a confirmation dialog or removal of itself as a
 * callback. A found version opens a dialog whose two buttons both call downloadApk, with different
 * codes and this same instance as listener, while cancelling the dialog unregisters it. States
 * that end the flow, such as the failure codes, install start and upgrade start, remove the
 * callback so later events stop reaching it.
 */
package com.pritevik.navi.keyguard.update;

import android.content.Context;

import com.pritevik.navi.keyguard.dialog.KeyguardDialog;
import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.smart.system.keyguard.R;

public class ApkUpdateController extends UpgradeCallbackAdapter {

    /**
     * Holds the application context when there is one, so the long-lived singleton does not keep
     * an Activity alive.
     */
    private Context mContext;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ApkUpdateController sInstance;

    private ApkUpdateController(Context context) {
        // Falls back to the given context only when it reports no application context.
        if (context.getApplicationContext() != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static ApkUpdateController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ApkUpdateController.class) {
                if (sInstance == null) {
                    sInstance = new ApkUpdateController(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCheckStateChanged(int checkState) {
        // Codes not listed change nothing; of the listed ones, only 101 also unregisters the
        // listener.
        switch (checkState) {
            case 103:
                KeyguardToast.show(mContext, R.string.dialog_new_version_checking);
                break;

            case 101:
                KeyguardToast.show(mContext, R.string.wallpaper_apk_network_exception);
                UpgradeCheckManager.getInstance(mContext).removeCallback(this);
                break;

            case 104:
                KeyguardToast.show(mContext, R.string.wallpaper_apk_downloading);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckFailed() {
        KeyguardToast.show(mContext, R.string.wallpaper_apk_version_new);
        UpgradeCheckManager.getInstance(mContext).removeCallback(this);
    }

    @Override
    public void onNewVersionFound(NewVersionInfo newVersionInfo) {
        // Converts bytes to megabytes for the message, e.g. 5242880 / 1048576 = 5.0.
        float showFileSize = newVersionInfo.getFileSize() / (1024f * 1024f);
        new KeyguardDialog("KEY_APK_DOWNLOAD_CONFIRM").setTitle(mContext.getString(R.string.wallpaper_apk_version_update))
                .setMessage(mContext.getString(R.string.wallpaper_apk_update_version,
                        newVersionInfo.getNewVersionNumber(), showFileSize))
                .setOnKeyguard(true)
                .setPositiveButton(mContext.getString(R.string.wallpaper_apk_update_data), new Runnable() {
                    @Override
                    public void run() {
                        // getInstance returns this same singleton, so the download reports back to
                        // this object.
                        UpgradeCheckManager.getInstance(mContext).downloadApk(
                                301, ApkUpdateController.getInstance(mContext));
                    }
                }).setNegativeButton(mContext.getString(R.string.wallpaper_apk_update_wlan), new Runnable() {
                    @Override
                    public void run() {

                        // The toast is only a warning; the download with code 302 starts whether
                        // or not Wi-Fi is active.
                        if (!NetWorkUtils.isWifi(mContext)) {
                            KeyguardToast.show(mContext, R.string.wallpaper_apk_wlan_wait);
                        }
                        UpgradeCheckManager.getInstance(mContext).downloadApk(
                                302, ApkUpdateController.getInstance(mContext));
                    }
                }).setOnCancelAction(new Runnable() {
            @Override
            public void run() {
                // Cancelling starts no download, so the listener is dropped here.
                UpgradeCheckManager.getInstance(mContext).removeCallback(ApkUpdateController.getInstance(mContext));
            }
        }).alert(mContext);
    }

    @Override
    public void onDownloadStateChanged(int downloadState) {
        // Every code except 209 unregisters the listener; 201, 203 and 101 show a toast first,
        // while 209 keeps listening for later states.
        switch (downloadState) {
            case 201:
                KeyguardToast.show(mContext, R.string.wallpaper_apk_insufficient_memory);
                UpgradeCheckManager.getInstance(mContext).removeCallback(this);
                break;
            case 203:
                KeyguardToast.show(mContext, R.string.wallpaper_apk_download_fail);
                UpgradeCheckManager.getInstance(mContext).removeCallback(this);
                break;
            case 101:
                KeyguardToast.show(mContext, R.string.wallpaper_apk_network_exception);
                UpgradeCheckManager.getInstance(mContext).removeCallback(this);
                break;

            case 209:
                break;
            default:
                UpgradeCheckManager.getInstance(mContext).removeCallback(this);
                break;
        }
    }

    @Override
    public void onInstallStart() {
        // The listener is removed once installation begins, so no further events arrive.
        UpgradeCheckManager.getInstance(mContext).removeCallback(this);
    }

    @Override
    public void onInstallFinished() {
        KeyguardToast.show(mContext, R.string.wallpaper_apk_downloading);
    }

    @Override
    public void onUpgradeStart() {
        UpgradeCheckManager.getInstance(mContext).removeCallback(this);
    }
}
