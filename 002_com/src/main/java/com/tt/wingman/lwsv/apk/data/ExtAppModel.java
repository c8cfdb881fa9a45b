/*
 * Keeps an in-memory list of installed non-system apps and edits it in place: refills it from a
 * package scan, removes an entry by package name, copies size figures from PackageStats into an
 * entry, and re-sorts. Every method returns or changes the same list object, so a caller holding
 * the reference from getExtApps sees all later changes.
 */
package com.tt.wingman.lwsv.apk.data;

import android.content.Context;
import android.content.pm.PackageStats;

import com.tt.wingman.lwsv.apk.util.AppSortHelper;
import com.tt.wingman.lwsv.apk.vo.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExtAppModel{
	private Context mContext;
	/**
	 * A copy-on-write list lets readers iterate while another thread refills or re-sorts it, at
	 * the cost of copying the array on every add or remove.
	 */
	private List<AppInfo> extApps = new CopyOnWriteArrayList<AppInfo>();
	
	ExtAppModel(Context context){
		mContext = context;
	}
	
	public List<AppInfo> getExtApps(){
		return extApps;
	}
	
	public List<AppInfo> updateExtApps(){
		// Clear runs before the rescan finishes, so a reader can briefly see an empty list.
		extApps.clear();
		extApps.addAll(ExtAppUtil.getExtApps(mContext));
		return extApps;
	}
	
	public void removeExtApp(String pkgName){
		if(extApps != null){
			AppInfo appInfo = null;
			for (AppInfo info : extApps) {
				if(info.getPkgName().equals(pkgName)){
					appInfo = info;
					break;
				}
			}
			// Only the first matching entry is removed; if nothing matches, appInfo stays null and
			// remove(null) leaves the list unchanged.
			extApps.remove(appInfo);
		}
	}
	
	/**
	 * 填充指定包“PackageStats”信息到“AppInfo”内
	 * @param stats
	 * @return int  包对应在列表的index
	 */
	public int setExtAppPackageSize(PackageStats stats){
		if(extApps != null){
			// Stops at the first entry whose package name equals stats.packageName and returns its
			// index; with no match the result is -1.
			for (int i = 0; i < extApps.size(); i++) {
				AppInfo appInfo = extApps.get(i);
				if(appInfo.getPkgName().equals(stats.packageName)){
					appInfo.setCacheSize(stats.cacheSize);
					appInfo.setCodeSize(stats.codeSize);
					appInfo.setDataSize(stats.dataSize);
					return i;
				}
			}
		}
		return -1;
	}
	
	public List<AppInfo> setExtAppsSort(int sortType){
		if(extApps != null){
			AppSortHelper sortHelper = new AppSortHelper();
			sortHelper.setSortType(sortType);
			// Sorts a copy and then clears and refills the shared list, so the shared list is
			// empty between clear and addAll.
			List<AppInfo> sortResult = new ArrayList<AppInfo>(extApps);
			Collections.sort(sortResult, sortHelper.getComparator());
			extApps.clear();
			extApps.addAll(sortResult);
		}
		return extApps;
	}
	
	public void clearExtApps(){
		if(extApps != null){
			extApps.clear();
		}
	}
}
