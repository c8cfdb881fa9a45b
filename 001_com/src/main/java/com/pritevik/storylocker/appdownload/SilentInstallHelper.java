package com.pritevik.storylocker.appdownload;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a downloaded app through the package installer without a screen of its own. The
 * system decides whether it may go on without asking the user; the result code reaches the
 * callback when the session is handed over.
 */
public class SilentInstallHelper {
    private static final String TAG = "SilentInstallHelper";
    /** Result codes: handed to the installer, or failed before that. */
    public static final int RESULT_COMMITTED = 1;
    public static final int RESULT_FAILED = -1;
    /** The broadcast the installer sends with the outcome of a session. */
    public static final String ACTION_INSTALL_STATUS = "com.pritevik.storylocker.action.INSTALL_STATUS";

    public interface InstallCallback {
        void onPackageInstalled(String packageName, int returnCode);
    }

    /** Writes the package into an install session and commits it; the callback gets the result. */
    public static void installApk(Context context, String apkPath, InstallCallback callback) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        String packageName = com.pritevik.storylocker.util.AppOperateUtils.getPackageNameFromApkFile(context, apkPath);
        int result = RESULT_FAILED;
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId);
                    InputStream in = new FileInputStream(apkPath);
                    OutputStream out = session.openWrite("base.apk", 0, -1)) {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            }
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(context.getPackageName());
                session.commit(PendingIntent.getBroadcast(context, sessionId, status,
                        PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
            result = RESULT_COMMITTED;
        } catch (IOException | RuntimeException e) {
            DebugLogUtil.e(TAG, "install " + apkPath, e);
        }
        if (callback != null) {
            callback.onPackageInstalled(packageName, result);
        }
    }
}
