/*
 * Scans all installed packages and builds a fresh list of AppInfo records for those without the
 * system flag, filling in label, version, install time and icon. It also sets two pinyin fields
 * when PinYinUtils returns exactly two strings. Icons come from the shared AppIconCache LRU keyed
 * by package name, so a repeated scan loads only icons that are not cached. The PackageManager
 * sits in a static field shared by the scan and the icon loader, so getExtApps must set it before
 * getAppIcon runs.
 */
package com.tt.wingman.lwsv.apk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.tt.wingman.lwsv.apk.util.AppIconCache;
import com.tt.wingman.lwsv.apk.util.PinYinUtils;
import com.tt.wingman.lwsv.apk.vo.AppInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExtAppUtil{
	private static PackageManager pm;
	
	static List<AppInfo> getExtApps(Context context){
		// Sets the static pm that getAppIcon reads below.
		pm = getPackageManager(context);
		List<AppInfo> appList = new CopyOnWriteArrayList<AppInfo>();
		
		PackageInfo tempPackage;

		// Flags 0 ask for no extra package details; the fields read below need no more than that.
		for (Iterator<PackageInfo> iterator = pm.getInstalledPackages(0).iterator(); iterator.hasNext();) {
			tempPackage = iterator.next();
			if(isExtApp(tempPackage)){
				AppInfo appInfo = new AppInfo();
				appInfo.setLabel(tempPackage.applicationInfo.loadLabel(pm).toString());
				appInfo.setPkgName(tempPackage.packageName);
				appInfo.setVersionName(tempPackage.versionName);
				appInfo.setVersionCode(tempPackage.versionCode);
				appInfo.setIcon(getAppIcon(tempPackage));
				appInfo.setFirstInstallTime(tempPackage.firstInstallTime);
				appInfo.setSystem(false);
				
				//拼音支持
				String[] pinyin = PinYinUtils.converte(appInfo.getLabel());
				// The pinyin fields stay unset unless the converter returns exactly two strings;
				// the first goes to setPinYin and the second to setPinYinPre.
				if(pinyin != null && pinyin.length == 2){
					appInfo.setPinYin(pinyin[0]);
					appInfo.setPinYinPre(pinyin[1]);
				}
				
				appList.add(appInfo);
			}
		}

		return appList; 
	}
	
	private static Drawable getAppIcon(PackageInfo packageInfo){
		Object iconDrawable = AppIconCache.getInstance().getLru().get(packageInfo.packageName);
		// On a cache miss the icon is loaded through the static pm and stored under the package
		// name for the next scan.
		if(iconDrawable == null){
			Drawable drawableAppIcon = packageInfo.applicationInfo.loadIcon(pm);
			AppIconCache.getInstance().getLru().put(packageInfo.packageName, drawableAppIcon);
			return drawableAppIcon;
		}else {
			return (Drawable) iconDrawable;
		}
	}
	
	private static boolean isExtApp(PackageInfo pi){
		// A package counts as external only when its FLAG_SYSTEM bit is clear: flags 0x1 excludes
		// it and 0x0 keeps it.
		return ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
	}
	
	private static PackageManager getPackageManager(Context context) {
		// Only the first context's package manager is kept; later calls reuse it.
		if (pm == null) {
			pm = context.getPackageManager();
		}
		return pm;
	}
}
