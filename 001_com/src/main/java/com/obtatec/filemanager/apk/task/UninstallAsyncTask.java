/*
 * Uninstalls a batch of packages off the UI thread through
 * AppManagementUtil.uninstallByDeletePackage and calls the listener once the whole batch is done.
 * The shared count starts at the number of packages. Each package lowers it once: right away when
 * the call cannot be made, or later when the observer reports the deletion.
 */
package com.obtatec.filemanager.apk.task;

import android.content.pm.IPackageDeleteObserver;
import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.apk.util.AppManagementUtil;

public class UninstallAsyncTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = "FileManager_UninstallAsyncTask";
    /**
     * Lowered both from doInBackground and from the observer callback, so the listener runs on
     * whichever thread takes it to zero, not on the UI thread.
     */
    private int count;
    private PackageDeleteObserver observer;
    private OnUninstallCompletedListener listener;

    public UninstallAsyncTask(OnUninstallCompletedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled");
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(String... packages) {
        count = packages.length;
        if (observer == null) {
            observer = new PackageDeleteObserver();
        }

        Log.d(TAG, "需要卸载的应用数：" + packages.length);
        for (String pkg : packages) {
            // Packages after a cancel are never counted down, so the listener is not called for a
            // cancelled batch.
            if (isCancelled()) {
                Log.d(TAG, "UninstallTask-canceled");
                break;
            }
            // 调用隐藏方法实现卸载功能
            if (!AppManagementUtil.uninstallByDeletePackage(pkg, observer)) {
                if (--count == 0) {
                    listener.onUninstallCompleted();
                }
            }
        }
        return null;
    }

    /**
     * 卸载操作接口回调
     *
     */
    public interface OnUninstallCompletedListener {
        void onUninstallCompleted();
    }

    private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        @Override
        public void packageDeleted(String pkg, int returnCode) {
            Log.d(TAG, pkg + " 卸载完成！");

            if (--count == 0) {
                listener.onUninstallCompleted();
            }
        }
    }

}
