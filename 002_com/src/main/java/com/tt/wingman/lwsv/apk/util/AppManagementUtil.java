/*
 * Static helpers around installed and downloaded apps, all resolving the package manager and
 * resources from the application object's context. Download files are named
 * packageName_versionCode.apk under the public Downloads folder, and install opens that same path,
 * so it expects the file to be there. Removal has two routes: running a shell command, or invoking
 * the package manager's deletePackage by reflection with a caller-supplied observer that receives
 * completion.
 */
package com.tt.wingman.lwsv.apk.util;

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

import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.net.vo.NetAppEntity;
import com.tt.wingman.lwsv.apk.vo.AppInfo;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.R;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppManagementUtil {
    private static final String TAG = "FileManager_AppManagerUtil";

    /**
     * Negative times give null; otherwise the date is formatted as yyyy/MM/dd in the device's
     * default time zone.
     */
    public static String formatDate(long date) {
        if (date < 0) return null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String d = sdf.format(new Date(date));
        return d;
    }

    /**
     * Returns null for a null name or for a package the manager cannot find;
     * GET_UNINSTALLED_PACKAGES also lets it find packages removed with their data kept.
     */
    public static AppInfo getAppInfo(String pkgName) {
        if (pkgName == null) {
            return null;
        }
        Context context = AmigoFileManagerApp.getInstance().getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            AppInfo entity = new AppInfo();
            entity.setFirstInstallTime(packageInfo.firstInstallTime);
            entity.setLabel(packageInfo.applicationInfo.loadLabel(pm).toString());
            entity.setPkgName(packageInfo.packageName);
            entity.setVersionName(packageInfo.versionName);
            entity.setVersionCode(packageInfo.versionCode);
            entity.setIcon(packageInfo.applicationInfo.loadIcon(pm));
            entity.setSystem((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            // converte always returns two strings, the full pinyin and its initials, which become
            // the pinyin keys for the label.
            String[] pinyins = PinYinUtils.converte(entity.getLabel());
            if (pinyins != null && pinyins.length == 2) {
                entity.setPinYin(pinyins[0]);
                entity.setPinYinPre(pinyins[1]);
            }
            return entity;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates the Downloads folder with mkdir when it is absent and logs the result; the path is
     * returned either way.
     */
    public static String getDownloadPath(NetAppEntity nae) {
    	File downloadFileFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    	if(!downloadFileFolder.exists()){
    		boolean mkdir = downloadFileFolder.mkdir();
    		Log.d(TAG, "mkdir:"+mkdir);
    	}
        File file = new File(downloadFileFolder, getDownloadFileName(nae));
        return file.getAbsolutePath();
    }

    /**
     * For package a.b with version code 12 this gives a.b_12.apk.
     */
    public static String getDownloadFileName(NetAppEntity nae) {
        StringBuilder sb = new StringBuilder();
        sb.append(nae.getPackageName()).append("_").append(nae.getVersionCode())
                .append(".apk");
        return sb.toString();
    }

    private static Context getContext() {
        Context context = AmigoFileManagerApp.getInstance().getApplicationContext();
        return context;
    }

    /**
     * The count is shown in units of ten thousand using integer division: 25000 downloads show 2,
     * and anything below 10000 shows 1 rather than 0. The size is formatted by the platform
     * Formatter and joined with " | ". A null entity yields an empty string.
     */
    public static String getDownloadAndSize(NetAppEntity entity) {
        String result = "";
        if (entity != null) {
            // TODO 当值为0时，显示1？？？
            long download = entity.getDownloadCount() / 10000;
            long size = entity.getSize();
            if (download == 0) {
                result = getContext().getString(R.string.hot_app_item_download, 1);
            } else {
                result = getContext().getString(R.string.hot_app_item_download, download);
            }
            result += " | ";
            result += Formatter.formatFileSize(getContext(), size);
        }

        return result;
    }


    /**
     * Returns false, with a logged stack trace, when the package manager throws
     * NameNotFoundException.
     */
    public static boolean hasInstalled(String pkgName) {
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            Log.d(TAG, "hasInstalled." + (packageInfo != null) + " pkg:" + pkgName);
            return (packageInfo == null) ? false : true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static Intent getLaunchIntentForPackage(String pkgName) {
        return getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
    }

    /**
     * Records a statistics event, then opens the APK at the download path with a VIEW intent and
     * the package-archive MIME type; the activity must be able to start an installer for that file
     * URI.
     */
    public static void install(Activity activity, NetAppEntity nae) {
    	Statistics.onEvent(getContext(), "热门应用安装");
        Intent installIntent = new Intent();
        installIntent.setAction("android.intent.action.VIEW");
        File file = new File(getDownloadPath(nae));
        installIntent.setDataAndType(Uri.fromFile(file), "application/" +
                "vnd.android.package-archive");
        installIntent.putExtra("app_store", "com.obtatec.aora.market");

        Log.d(TAG, "install :" + installIntent.toString());
        activity.startActivity(installIntent);
    }

    /**
     * 卸载app
     *
     * @param command
     */
    public static boolean uninstall(String command) {
        Log.i(TAG, "开始卸载:" + command);
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            process.waitFor();
        } catch (Exception e) {
            Log.i(TAG, "卸载失败:" + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            try {
                process.destroy();
            } catch (Exception e) {
            }

        }
        Log.i(TAG, "卸载完成!");
        return true;

    }

    /**
     * Looks up deletePackage on the runtime PackageManager class and calls it with the package
     * name, the observer and flags 0. True means the call returned without an exception; the
     * deletion itself is reported later through the observer's packageDeleted.
     */
    public static boolean uninstall3(String pkgName, IPackageDeleteObserver observer) {
        try {
            Log.i(TAG, "uninstall3: " + pkgName);
            Context context = AmigoFileManagerApp.getInstance().getApplicationContext();
            PackageManager pManager = context.getPackageManager();
            Class<?>[] types = getParamTypes(pManager.getClass(), "deletePackage");
            Method deletePackage = pManager.getClass().getMethod("deletePackage", types);
            deletePackage.invoke(pManager, pkgName, observer, 0);
            return true;
        } catch (Exception e) {
            Log.i(TAG, "卸载 " + pkgName + " 时出现异常！ e:"+e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the parameter types of the first public method with this name in getMethods order,
     * or null when none matches. In that case getMethod searches for a no-argument overload, and
     * the caller's catch turns the failure into false.
     */
    private static Class<?>[] getParamTypes(Class<?> cls, String mName) {
        Class<?>[] cs = null;
        Method[] mtd = cls.getMethods();
        for (int i = 0; i < mtd.length; i++) {
            if (!mName.equals(mtd[i].getName())) {
                continue;
            }
            cs = mtd[i].getParameterTypes();
            break;
        }
        return cs;
    }
}
