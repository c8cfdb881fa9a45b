/*
 * Uninstalls the given packages one by one on a background thread and tells the listener once
 * every package has been accounted for. count starts at the number of packages and is decremented
 * in two places: here, when the reflective delete call fails, and in the observer, when the
 * package manager reports a deletion. The listener fires when count reaches zero.
 */
package com.tt.wingman.lwsv.apk.task;

import android.content.pm.IPackageDeleteObserver;
import android.os.AsyncTask;
import android.util.Log;

import com.tt.wingman.lwsv.apk.util.AppManagementUtil;

public class UninstallAsyncTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = "FileManager_UninstallAsyncTask";
    private OnUninstallCompletedListener listener;
    private int count;
    private PackageDeleteObserver observer;

    public UninstallAsyncTask(OnUninstallCompletedListener l) {
        this.listener = l;
    }

    @Override
    protected Void doInBackground(String... params) {
        count = params.length;
        if (observer == null) {
            observer = new PackageDeleteObserver();
        }
        Log.d(TAG, "需要卸载的应用数：" + params.length);
        for (String pkgName : params) {
            if (isCancelled()) {
                Log.d(TAG, "UninstallTask-canceled");
                break;
            }
            boolean isSucceed = AppManagementUtil.uninstall3(pkgName, observer);
            if (!isSucceed) {
                count--;
                if (count == 0)
                    listener.onUninstallCompleted();
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled");
        super.onCancelled();
    }

    public interface OnUninstallCompletedListener {
        void onUninstallCompleted();
    }

    /**
     * Runs when the package manager finishes a delete, so the listener may be called from this
     * callback thread rather than the main thread.
     */
    private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            Log.d(TAG, packageName + " 卸载完成！");
            count--;
            if (count == 0)
                listener.onUninstallCompleted();
        }
    }

}
