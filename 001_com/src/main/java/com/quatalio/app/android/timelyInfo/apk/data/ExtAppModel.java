/*
 * Holds the in-memory list of non-system apps and changes it in place. updateExtApps refills it
 * from ExtAppUtil, removeExtApp prunes it by package name, setExtAppPackageSize fills in
 * PackageStats sizes, and setExtAppsSort reorders it with an AppSortHelper comparator. Every
 * method returns or edits the same list object, so callers holding it see later changes.
 */
package com.quatalio.app.android.timelyInfo.apk.data;

import android.content.Context;
import android.content.pm.PackageStats;

import com.quatalio.app.android.timelyInfo.apk.util.AppSortHelper;
import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExtAppModel {
	private Context mContext;
	/**
	 * A copy-on-write list lets readers iterate while another thread clears or refills it.
	 */
	private List<AppInfo> extApps = new CopyOnWriteArrayList<AppInfo>();
	
	ExtAppModel(Context context) {
		this.mContext = context;
	}
	
	public void clearExtApps() {
		if(extApps != null) {
			extApps.clear();
		}
	}
	
	public List<AppInfo> getExtApps() {
		return extApps;
	}
	
	public void removeExtApp(String pkg) {
		if(extApps != null) {
			AppInfo ai = null;
			for(AppInfo info : extApps) {
				if(info.getPkgName().equals(pkg)) {
					ai = info;
					break;
				}
			}
			// If no package matched, ai is still null and no app is removed.
			extApps.remove(ai);
		}
	}
	
	public int setExtAppPackageSize(PackageStats pStats) {
		int idx = -1;
		if(extApps != null) {
			for(int i = 0; i < extApps.size(); i++) {
				AppInfo app = extApps.get(i);
				if(app.getPkgName().equals(pStats.packageName)) {
					app.setCacheSize(pStats.cacheSize);
					app.setCodeSize(pStats.codeSize);
					app.setDataSize(pStats.dataSize);
					// The returned value is the app's position in the list, or -1 when no entry
					// has that package name.
					idx = i;
					break;
				}
			}
		}
		return idx;
	}
	
	public List<AppInfo> setExtAppsSort(int sortBy) {
		if(extApps != null) {
			AppSortHelper sorter = new AppSortHelper();
			sorter.setSortType(sortBy);
			// Sorting runs on an ArrayList copy, and the result is written back with clear and
			// addAll. Between those two calls a concurrent reader can see an empty list.
			List<AppInfo> tempList = new ArrayList<AppInfo>(extApps);
			Collections.sort(tempList, sorter.getComparator());
			extApps.clear();
			extApps.addAll(tempList);
		}
		return extApps;
	}
	
	public List<AppInfo> updateExtApps() {
		extApps.clear();
		extApps.addAll(ExtAppUtil.getExtApps(mContext));
		return extApps;
	}
	
}
