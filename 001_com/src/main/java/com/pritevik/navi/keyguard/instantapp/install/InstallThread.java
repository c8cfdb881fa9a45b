/*
 * Runnable that runs one install through InstallHelper and reports the outcome to a callback. The
 * callback is held through a WeakReference, so holding it does not keep the caller alive; if it
 * has been collected by the time the install ends, the result is dropped without notice.
 */
package com.pritevik.navi.keyguard.instantapp.install;

import android.content.Context;

import com.pritevik.navi.keyguard.instantapp.callback.InstallCallback;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.lang.ref.WeakReference;

public class InstallThread implements Runnable {
    private static final String TAG = "keyguard_instantapp_InstallThread";
    private final WeakReference<InstallCallback> callback;
    private String apkPath;
    private Context context;

    public InstallThread(final Context context, final String apkPath, final InstallCallback callback) {
        this.callback = new WeakReference<>(callback);
        this.context = context;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        final InstallHelper installHelper = new InstallHelper();
        final boolean isInstalled = installHelper.install(apkPath, context);
        DebugLogUtil.d(TAG, "install engine " + isInstalled);
        // The reference is read once after the install finishes; a null here means no callback is
        // invoked for either outcome.
        final InstallCallback cb = callback.get();
        if (isInstalled) {
            if (cb != null) {
                cb.onInstallSucceeded();
            }
        } else {
            if (cb != null) {
                cb.onInstallFailed();
            }
        }
    }
}
