/*
 * Builds AppInfo entries for every installed package without the system flag, reading label,
 * version, install time and icon from the PackageManager and adding pinyin fields derived from the
 * label. The PackageManager is kept in a static field after first use. Icons go through the shared
 * AppIconCache LRU, so repeated refreshes reuse drawables already loaded.
 */
package com.obtatec.filemanager.apk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.obtatec.filemanager.apk.util.AppIconCache;
import com.obtatec.filemanager.apk.util.PinYinUtils;
import com.obtatec.filemanager.apk.vo.AppInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExtAppUtil {
	private static PackageManager pm;

	static List<AppInfo> getExtApps(Context context) {
		PackageManager mPm = getPackageManager(context);
		// Flags 0 asks for only the basic PackageInfo fields, which is all the loop reads.
		List<PackageInfo> packInfos = mPm.getInstalledPackages(0);
		List<AppInfo> extApps = new CopyOnWriteArrayList<AppInfo>();
		for (PackageInfo pi : packInfos) {
			if (isExtApp(pi)) {
				AppInfo info = new AppInfo();
				info.setLabel(pi.applicationInfo.loadLabel(mPm).toString());
				info.setPkgName(pi.packageName);
				info.setVersionName(pi.versionName);
				info.setVersionCode(pi.versionCode);
				info.setIcon(getAppIcon(pi));
				info.setFirstInstallTime(pi.firstInstallTime);
				info.setSystem(false);
				String[] pinYin = PinYinUtils.converte(info.getLabel());
				// Pinyin fields are set only when the converter returns exactly two parts;
				// otherwise they stay unset.
				if (pinYin != null && pinYin.length == 2) {
					info.setPinYin(pinYin[0]);
					info.setPinYinPre(pinYin[1]);
				}

				extApps.add(info);
			}
		}
		return extApps;
	}

	private static PackageManager getPackageManager(Context context) {
		if (pm == null) {
			pm = context.getPackageManager();
		}
		return pm;
	}

	private static boolean isExtApp(PackageInfo pi) {
		boolean ret = true;
		if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			ret = false;
		}
		return ret;
	}

	private static Drawable getAppIcon(PackageInfo pi) {
		Drawable icon = null;
		Object iconObj = AppIconCache.getInstance().getLru().get(
				pi.packageName);

		if (iconObj == null) {
			// Uses the static pm, which getExtApps has already set through getPackageManager
			// before any icon is loaded.
			icon = pi.applicationInfo.loadIcon(pm);
			AppIconCache.getInstance().getLru().put(pi.packageName, icon);
		} else {
			icon = (Drawable) iconObj;
		}

		return icon;
	}

}
