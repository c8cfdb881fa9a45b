/*
 * Holds the shared list of installed non-system apps. updateExtApps refills it from ExtAppUtil,
 * setExtAppPackageSize patches size fields in place, removeExtApp drops one entry and
 * setExtAppsSort reorders it. The same list object is always returned, so callers holding it see
 * later changes.
 */
package com.obtatec.filemanager.apk.data;

import android.content.Context;
import android.content.pm.PackageStats;

import com.obtatec.filemanager.apk.util.AppSortHelper;
import com.obtatec.filemanager.apk.vo.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExtAppModel {

	/**
	 * Copy-on-write, so a reader's iteration stays valid while another thread clears or refills
	 * the list.
	 */
	private List<AppInfo> extApps = new CopyOnWriteArrayList<AppInfo>();

	private Context mContext;

	ExtAppModel(Context context) {
		mContext = context;
	}

	public void clearExtApps() {
		if (extApps != null) {
			extApps.clear();
		}
	}

	public List<AppInfo> getExtApps() {
		return extApps;
	}

	public void removeExtApp(String pkgName) {
		if (extApps != null) {
			AppInfo info = null;
			for (AppInfo mInfo : extApps) {
				if (mInfo.getPkgName().equals(pkgName)) {
					info = mInfo;
					break;
				}
			}
			// When no package matches, info stays null and remove(null) finds nothing, so the list
			// is left unchanged.
			extApps.remove(info);
		}
	}

	/**
	 * Returns the position of the first entry whose package name matches the stats, or -1 if none
	 * does.
	 */
	public int setExtAppPackageSize(PackageStats stats) {
		int index = -1;
		if (extApps != null) {
			for (int i = 0; i < extApps.size(); i++) {
				AppInfo info = extApps.get(i);
				if (info.getPkgName().equals(stats.packageName)) {
					info.setCacheSize(stats.cacheSize);
					info.setCodeSize(stats.codeSize);
					info.setDataSize(stats.dataSize);
					index = i;
					break;
				}

			}
		}
		return index;
	}

	public List<AppInfo> setExtAppsSort(int type) {
		if (extApps != null) {
			AppSortHelper helper = new AppSortHelper();
			helper.setSortType(type);
			// Sorting a plain copy and then clearing and refilling keeps the same list object, so
			// references handed out earlier see the new order.
			List<AppInfo> temp = new ArrayList<AppInfo>(extApps);

			Collections.sort(temp, helper.getComparator());
			extApps.clear();
			extApps.addAll(temp);
		}
		return extApps;
	}

	public List<AppInfo> updateExtApps() {
		extApps.clear();
		extApps.addAll(ExtAppUtil.getExtApps(mContext));
		return extApps;
	}

}
