/*
 * Builds AppInfo entries for every installed package that lacks the system flag, reading label,
 * package name, version, icon and install time from the PackageManager. Icons are looked up in the
 * shared AppIconCache by package name first, and loaded and stored only on a miss. The
 * PackageManager is kept in a static field that getPackageManager sets on the first getExtApps
 * call. getAppIcon reads that field, so it works only after getExtApps has set it.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.quatalio.app.android.LookWorldSmallVideo.apk.util.AppIconCache;
import com.quatalio.app.android.LookWorldSmallVideo.apk.util.PinYinUtils;
import com.quatalio.app.android.LookWorldSmallVideo.apk.vo.AppInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExtAppUtil {
    private static PackageManager pm = null;

    private static Drawable getAppIcon(PackageInfo pInfo) {
        Drawable icon = null;
        // A null from the cache means a miss, so each package's icon is loaded once and then
        // served from the cache under its package name.
        if ((icon = (Drawable) AppIconCache.getInstance().getLru().get(pInfo.packageName)) == null) {
            icon = pInfo.applicationInfo.loadIcon(pm);
            AppIconCache.getInstance().getLru().put(pInfo.packageName, icon);
        }
        return icon;
    }

    static List<AppInfo> getExtApps(Context context) {
        PackageManager pm = getPackageManager(context);
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        List<AppInfo> extApps =  new CopyOnWriteArrayList<>();
        AppInfo appInfo = null;
        for (PackageInfo pInfo : packageInfos) {
            if (isExtApp(pInfo)) {
                appInfo = new AppInfo();
                appInfo.setLabel(pInfo.applicationInfo.loadLabel(pm).toString());
                appInfo.setPkgName(pInfo.packageName);
                appInfo.setVersionName(pInfo.versionName);
                appInfo.setVersionCode(pInfo.versionCode);
                appInfo.setIcon(getAppIcon(pInfo));
                appInfo.setFirstInstallTime(pInfo.firstInstallTime);
                // Every entry built here has passed isExtApp, so it is marked non-system.
                appInfo.setSystem(false);
                //获取汉字的拼音
                String[] strings = PinYinUtils.converte(appInfo.getLabel());
                // Only a two-element result is used: the first string goes to setPinYin and the
                // second to setPinYinPre. A null result or any other length leaves both unset.
                if (strings != null && strings.length == 2) {
                    appInfo.setPinYin(strings[0]);
                    appInfo.setPinYinPre(strings[1]);
                }
                extApps.add(appInfo);
            }
        }
        return extApps;
    }

    private static PackageManager getPackageManager(Context context) {
        // The PackageManager from the first context is cached and reused for all later calls.
        if (pm == null)
            pm = context.getPackageManager();
        return pm;
    }

    /**
     * 判断是否是扩展App
     */
    private static boolean isExtApp(PackageInfo pInfo) {
        // A package counts when FLAG_SYSTEM (value 1) is clear in its flags. For example, flags
        // 0x1 AND FLAG_SYSTEM gives 1, so that package is excluded, while flags 0x0 gives 0 and it
        // is kept.
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

}
