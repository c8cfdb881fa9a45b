/*
 * Helpers for installed and downloadable apps, all of which take their Context from the
 * application singleton. Package lookups go through PackageManager. getDownloadFileName and
 * getDownloadPath derive where a NetAppEntity's APK is saved, and install opens that same path, so
 * the two must stay in step. Uninstalling is offered as a plain command or as a reflective
 * deletePackage call whose observer reports the result later.
 */
package com.obtatec.filemanager.apk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
import com.obtatec.filemanager.apk.vo.AppInfo;
import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.utils.Statistics;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppManagementUtil {
    private static final String TAG = "FileManager_AppManagerUtil";
    
    public static String formatDate(long date) {
        // Negative times give null; any other time is written as yyyy/MM/dd in the device's
        // default time zone.
        if (date < 0) {
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        return formatter.format(new Date(date));
    }

    public static AppInfo getAppInfo(String pkg) {
        if (pkg == null) {
            return null;
        }
        PackageManager pm = AmigoFileManagerApp.getInstance()
                .getApplicationContext().getPackageManager();
        try {
            // A package that cannot be found ends in the catch and returns null, the same result
            // as a null pkg.
            PackageInfo pi = pm.getPackageInfo(pkg,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            AppInfo info = new AppInfo();
            info.setFirstInstallTime(pi.firstInstallTime);
            String label = pi.applicationInfo.loadLabel(pm).toString();
            info.setLabel(label);
            info.setPkgName(pi.packageName);
            info.setVersionName(pi.versionName);
            info.setVersionCode(pi.versionCode);
            info.setIcon(pi.applicationInfo.loadIcon(pm));
            info.setSystem((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            // The pinyin fields are set only when the converter returns exactly two strings;
            // otherwise they keep AppInfo's defaults.
            String[] pinyin = PinYinUtils.converte(label);
            if(pinyin != null && pinyin.length == 2) {
                info.setPinYin(pinyin[0]);
                info.setPinYinPre(pinyin[1]);
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Context getContext() {
        return AmigoFileManagerApp.getInstance().getApplicationContext();
    }

    
    public static String getDownloadFileName(NetAppEntity entity) {
        // Joins the package name and the version code, so "com.a.b" and "12" give
        // "com.a.b_12.apk". A null part becomes the text "null".
        return toFileNamePart(entity.getPackageName()) + "_"
                + toFileNamePart(entity.getVersionCode()) + ".apk";
    }

    private static String toFileNamePart(String value) {
        // Turns both kinds of slash into underscores, so "a/b" becomes "a_b" and cannot add a
        // directory level to the path.
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

    /**
     * 获取下载保存的路径
     * @param entity
     * @return
     */
    public static String getDownloadPath(NetAppEntity entity) {
        File fileDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only the last directory level is created and the mkdir result is just logged; the path
        // is returned either way.
        if (!fileDir.exists()) {
            Log.d(TAG, "mkdir:" + fileDir.mkdir());
        }
        return new File(fileDir, getDownloadFileName(entity)).getAbsolutePath();
    }

    public static Intent getLaunchIntentForPackage(String packageName) {
        return getContext().getPackageManager().getLaunchIntentForPackage(
                packageName);
    }
    
    /**
     * Returns the parameter types of the first public method named mName that getMethods lists, or
     * null when none matches. Any later overloads are not looked at.
     */
    private static Class<?>[] getParamTypes(Class<?> cls, String mName) {
        Class<?>[] cs = null;
        Method[] mtd = cls.getMethods();
        for (int i = 0; i < mtd.length; i++) {
            if (!mName.equals(mtd[i].getName())) {
                continue;
            }
            cs = mtd[i].getParameterTypes();
            return cs;
        }
        return cs;
    }

    /**
     * 判断指定包名的软件是否安装
     * @param pkg 包名
     * @return true when installed
     */
    public static boolean hasInstalled(String pkg) {
        PackageInfo info = null;
        boolean installed = false;
        try {
            // This flag also finds packages that were removed with their data kept, so those count
            // as installed. A missing package is caught and gives false.
            info = getContext().getPackageManager()
                    .getPackageInfo(pkg,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            Log.d(TAG, "hasInstalled." + (info != null) + " pkg:" + pkg);
            if (info != null)
                installed = true;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        return installed;
    }

    /**
     * 安装热门应用
     * @param activity
     * @param entity
     */
    public static void install(Activity activity,NetAppEntity entity) {
        Statistics.onEvent(getContext(), "热门应用安装");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Rebuilds the path from the entity, so the APK must already be at getDownloadPath's
        // location. The activity that handles the APK type does the install itself.
        intent.setDataAndType(Uri.fromFile(new File(
                getDownloadPath(entity))),
                "application/vnd.android.package-archive");
        intent.putExtra("app_store", "com.obtatec.aora.market");
        Log.d(TAG,"install :"+intent.toString());
        activity.startActivity(intent);
    }
    
    /**
     * 执行卸载命令
     * @param command
     * @return
     */
    public static  boolean uninstall(String command) {
        Log.i(TAG, "开始卸载:"+command);
        Process process = null;
        try {
            // Runs the string as one command without a shell and blocks until it ends. The exit
            // value is not read, so true means only that no exception was thrown.
            process = Runtime.getRuntime().exec(command);
            process.waitFor();
        } catch (Exception e) {
            Log.i(TAG, "卸载失败:"+e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            try {
                // process is still null if exec threw; the inner catch absorbs that case as well.
                process.destroy();
            } catch (Exception e) {
                // nothing
            }
        }
        Log.i(TAG, "卸载完成!");
        return true;
    }
    
    /**
     * 通过反射对应的隐藏api实现pkg的卸载功能
     * @param pkg 需要被卸载的应用包名
     * @param observer 卸载操作回调
     * @return true when method invoke OK
     */
    public static boolean uninstallByDeletePackage(String pkg, IPackageDeleteObserver observer) {
        Method method = null;
        Class[] pt = null;
        Class pm = null;
        Object pmObj = null;
        boolean deleted = false;
        try {
            Log.i(TAG, "uninstall3: "+ pkg);
            pmObj = AmigoFileManagerApp.getInstance()
                    .getApplicationContext().getPackageManager();
            pm = pmObj.getClass();
            // Uses the types of whichever deletePackage overload is found first, then passes the
            // package, the observer and 0. A missing method or an argument mismatch throws and is
            // caught, which gives false.
            pt = getParamTypes(pm, "deletePackage");
            method = pm.getMethod("deletePackage", pt);
            method.invoke(pmObj, pkg, observer, 0);
            // true means only that the call was made; the result arrives later through
            // observer.packageDeleted.
            deleted = true;
        } catch (Exception e) {
            Log.i(TAG, "卸载 " + pkg + " 时出现异常！ e:"+e.getMessage());
            e.printStackTrace();
            deleted = false;
        } 
        return deleted;
    }
    
    public static String getDownloadAndSize(NetAppEntity appInfo) {
        
        if(appInfo == null) {
            return "";
        }
        
        // Downloads are shown in units of 10000, rounded down, with a floor of 1. For example,
        // 25000 gives 2, and 9999 gives 0, which is shown as 1.
        long count = appInfo.getDownloadCount() / 10000;
        long size = appInfo.getSize();
        String tmpRet = "";
        if(count == 0) {
            tmpRet = getContext().getString(
                    R.string.hot_app_item_download, 1);
        } else {
            tmpRet = getContext().getString(
                    R.string.hot_app_item_download, count);
        }

        // The result reads as the download text, then " | ", then the size formatted by
        // Formatter.formatFileSize.
        tmpRet += " | ";
        tmpRet += Formatter.formatFileSize(getContext(), size);
        return tmpRet;
    }
        
}
