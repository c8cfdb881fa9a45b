/*
 * Builds a fresh list of AppInfo for every installed package without the system flag, filling in
 * label, version, install time, icon and pinyin fields. Icons come from the AppIconCache LRU keyed
 * by package name. They are loaded through the PackageManager only on a cache miss. The
 * PackageManager is kept in a static field on first use, and getAppIcon relies on getExtApps
 * having set it.
 */
package com.quatalio.app.android.timelyInfo.apk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.quatalio.app.android.timelyInfo.apk.util.AppIconCache;
import com.quatalio.app.android.timelyInfo.apk.util.PinYinUtils;
import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExtAppUtil {
    private static PackageManager pm;

    private static Drawable getAppIcon(final PackageInfo pi) {
        // On a hit the cached Drawable is returned, so the same icon object is shared by every
        // list that is built.
        Object o = AppIconCache.getInstance().getLru().get(pi.packageName);
        if (o == null) {
            Drawable icon = pi.applicationInfo.loadIcon(pm);
            AppIconCache.getInstance().getLru()
                    .put(pi.packageName, icon);
            return icon;
        } else {
            return (Drawable) o;
        }
    }

    static List<AppInfo> getExtApps(Context context) {
        PackageManager pm = getPackageManager(context);
        List<PackageInfo> apps = pm
                .getInstalledPackages(0);
        List<AppInfo> extApps = new CopyOnWriteArrayList<AppInfo>();
        AppInfo info = null;
        for (PackageInfo app : apps) {
            if (isExtApp(app)) {
                info = new AppInfo();
                info.setLabel(app.applicationInfo.loadLabel(pm).toString());
                info.setPkgName(app.packageName);
                info.setVersionName(app.versionName);
                info.setVersionCode(app.versionCode);
                info.setIcon(getAppIcon(app));
                info.setFirstInstallTime(app.firstInstallTime);
                info.setSystem(false);
                String[] pinyin = PinYinUtils.converte(info.getLabel());
                // The pinyin fields stay unset when converte returns null or any array whose
                // length is not two. Index 0 goes to pinYin and index 1 to pinYinPre.
                if (pinyin != null && pinyin.length == 2) {
                    info.setPinYin(pinyin[0]);
                    info.setPinYinPre(pinyin[1]);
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

    private static boolean isExtApp(PackageInfo app) {
        // FLAG_SYSTEM is bit 0x1, so flags 0x0 gives true and flags 0x1 gives false.
        if ((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        } else {
            return false;
        }
    }


}
