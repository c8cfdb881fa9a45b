package com.evbeto.appupgrade.sdk.logic;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a downloaded APK through the platform's PackageInstaller and reports its status:
 * onResult(true) once installed, onResult(false) when the installer refuses it, onError when it
 * could not be handed over.
 */
public class InstallManager {
    public static final int ERROR_NO_APK = 4001;
    public static final int ERROR_IO = 4002;
    public static final int ERROR_STORAGE = 4007;
    private static final String ACTION_STATUS = "com.evbeto.appupgrade.INSTALL_STATUS";

    public interface InstallCallBack {
        void onError(int errorCode);

        void onResult(boolean result);
    }

    public static class Request {
        private InstallCallBack callBack;
        private boolean installShield;

        public void setCallBack(InstallCallBack callBack) {
            this.callBack = callBack;
        }

        /** Asks that the user's confirmation be shown when the platform needs one. */
        public void setInstallShield(boolean installShield) {
            this.installShield = installShield;
        }
    }

    private final Context context;

    public InstallManager(Context context) {
        this.context = context;
    }

    public void install(String apkPath, final Request request) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            error(request, ERROR_NO_APK);
            return;
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        final int sessionId;
        try {
            sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            OutputStream out = session.openWrite("upgrade.apk", 0, new File(apkPath).length());
            InputStream in = new FileInputStream(apkPath);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            } finally {
                in.close();
                out.close();
            }
            String action = ACTION_STATUS + "." + sessionId;
            registerStatusReceiver(action, request);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            Intent status = new Intent(action).setPackage(context.getPackageName());
            session.commit(PendingIntent.getBroadcast(context, sessionId, status, flags).getIntentSender());
            session.close();
        } catch (IOException e) {
            error(request, ERROR_IO);
        }
    }

    private void registerStatusReceiver(String action, final Request request) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (request.installShield && confirm != null) {
                        context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }
                }
                context.unregisterReceiver(this);
                if (status == PackageInstaller.STATUS_FAILURE_STORAGE) {
                    error(request, ERROR_STORAGE);
                } else if (request.callBack != null) {
                    request.callBack.onResult(status == PackageInstaller.STATUS_SUCCESS);
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private static void error(Request request, int errorCode) {
        if (request.callBack != null) {
            request.callBack.onError(errorCode);
        }
    }
}
