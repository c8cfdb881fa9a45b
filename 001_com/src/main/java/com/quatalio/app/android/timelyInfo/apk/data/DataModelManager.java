/*
 * Exposes one process-wide facade over the list of installed non-system apps, forwarding every
 * call to a single ExtAppModel. getInstance creates the instance lazily with double-checked
 * locking. The list starts empty until updateExtApps fills it, and the other calls read or change
 * that same list.
 */
package com.quatalio.app.android.timelyInfo.apk.data;

import android.content.Context;
import android.content.pm.PackageStats;

import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;

import java.util.List;

public final class DataModelManager {
    private static DataModelManager modelManager;

    private Context mContext;
	private ExtAppModel extAppModel;

    private DataModelManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // an activity alive.
        mContext = context.getApplicationContext();
		extAppModel = new ExtAppModel(mContext);
    }

    public static DataModelManager getInstance(Context context) {
        if (modelManager == null) {
            synchronized (DataModelManager.class) {
                // The second null check inside the lock stops two threads that both saw null
                // outside it from each building an instance.
                if (modelManager == null) {
                    modelManager = new DataModelManager(context);
                }
            }
        }
        return modelManager;
    }


    ////外部应用
    public void clearExtApps() {
        extAppModel.clearExtApps();
    }

    public List<AppInfo> getExtApps() {
        return extAppModel.getExtApps();
    }

    public void removeExtApp(String pkgName) {
        extAppModel.removeExtApp(pkgName);
    }

    public int setExtAppPackageSize(PackageStats pStats) {
        return extAppModel.setExtAppPackageSize(pStats);
    }
    
    public List<AppInfo> setExtAppsSort(int sortByType) {
        return extAppModel.setExtAppsSort(sortByType);
    }

    public List<AppInfo> updateExtApps() {
        return extAppModel.updateExtApps();
    }
}
