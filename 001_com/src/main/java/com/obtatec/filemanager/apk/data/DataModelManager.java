/*
 * Keeps one process-wide instance bound to the application context, built lazily by getInstance.
 * Every public method simply forwards to a single ExtAppModel, so callers across the app share one
 * list of installed non-system apps.
 */
package com.obtatec.filemanager.apk.data;

import android.content.Context;
import android.content.pm.PackageStats;

import com.obtatec.filemanager.apk.vo.AppInfo;

import java.util.List;

public final class DataModelManager {
	private static DataModelManager modelManager = null;

	private ExtAppModel extAppModel;

	private Context mContext;

	/**
	 * Holding the application context instead of the caller's keeps a short-lived Activity from
	 * being retained by this static singleton.
	 */
	private DataModelManager(Context context) {
		mContext = context.getApplicationContext();
		extAppModel = new ExtAppModel(mContext);
	}

	public static DataModelManager getInstance(Context context) {
		if (modelManager == null) {
			synchronized (DataModelManager.class) {
				if (modelManager == null) {
					modelManager = new DataModelManager(context);
				}
			}
		}
		return modelManager;
	}

	public void clearExtApps() {
		extAppModel.clearExtApps();
	}

	public List<AppInfo> getExtApps() {
		return extAppModel.getExtApps();
	}

	public void removeExtApp(String pkgName) {
		extAppModel.removeExtApp(pkgName);
	}

	public int setExtAppPackageSize(PackageStats stats) {
		return extAppModel.setExtAppPackageSize(stats);
	}

	public List<AppInfo> setExtAppsSort(int type) {
		return extAppModel.setExtAppsSort(type);
	}

	public List<AppInfo> updateExtApps() {
		return extAppModel.updateExtApps();
	}

}
