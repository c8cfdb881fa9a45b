/*
 * Gathers diagnostic snapshots of the app and uploads them. collectErrorInfo points errorDir at
 * the private files/error directory, trims old entries, and stops if today already has 100
 * entries. Otherwise it creates a fresh folder, copies the app's databases and shared_prefs into
 * it, and writes info.txt with device, ROM, app, boot-time and APK details. zipDestPath packs that
 * folder into a .zip and deletes the folder, so it must follow collectErrorInfo on the same
 * singleton, which keeps destPath between the calls. uploadAllErrorInfo later hands every .zip in
 * errorDir to OssUploader on a worker thread.
 */
package com.pritevik.navi.keyguard.v;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.FileUtils;
import com.pritevik.storylocker.util.MD5Util;
import com.pritevik.storylocker.util.ZipUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class InfoCollection {

    /**
     * Folder of the snapshot being built. It is set by constructDestPath, read by the copy, write
     * and zip steps, and is null until the first collection.
     */
    private String destPath;

    /**
     * Starting value on external storage. collectErrorInfo and uploadAllErrorInfo replace it with
     * the private files/error path before using it.
     */
    private String errorDir = DataCacheBase.getSDCardPath() + "android/ScreenLock/error/";

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily, and
     * class initialisation guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final InfoCollection instance = new InfoCollection();
    }

    public static InfoCollection getInstance() {
        return InstanceHolder.instance;
    }

    private String getBootTimeInfo() {
        StringBuilder sb = new StringBuilder();
        long currentTimeMillis = System.currentTimeMillis();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Boot moment is the wall clock minus the time since boot. Example: 10,000,000 ms now
        // minus 4,000,000 ms elapsed gives 6,000,000 ms.
        Date bootTime = new Date(currentTimeMillis - elapsedRealtime);
        sb.append("BOOT TIME : ").append(bootTime);
        return sb.toString();
    }

    private String getImeiInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        String imei = DeviceUtils.getDeviceId(context);
        sb.append("IMEI : ").append(imei);
        return sb.toString();
    }

    private String getAppVersionInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        String currentAppVersion = AppOperateUtils
                .getCurrentApkVersionName(context);
        sb.append("APP VERSION : ").append(currentAppVersion);
        return sb.toString();
    }

    private String getRomVersionInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("ROM VERSION : ").append(Build.DISPLAY).append(" ")
                .append(Build.MODEL).append(" ").append(Build.VERSION.SDK_INT);
        return sb.toString();
    }

    private String getApkInfoText(Context context) {
        DebugLogUtil.d("InfoCollection", "aquireUpgradeApksInfo is called...");
        StringBuilder sb = new StringBuilder();
        sb.append("APK INFO : ").append("\r\n");
        sb.append(getInstallApkInfo(context)).append(getUpgradeApksInfo(context));
        return sb.toString();
    }

    /**
     * Adds the installed base APK as one "path size md5" line ending in CRLF. Nothing is added
     * when sourceDir is empty or the file is missing.
     */
    private String getInstallApkInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        String baseApkPath = context.getApplicationInfo().sourceDir;
        if (!TextUtils.isEmpty(baseApkPath)) {
            DebugLogUtil.d("InfoCollection", "getInstallApkInfo baseApkPath : "
                    + baseApkPath);
            File apk = new File(baseApkPath);
            if (apk.exists()) {
                sb.append(apk.getAbsolutePath());
                sb.append(" ");
                sb.append(FileUtils.getDataSize(apk.length()));
                sb.append(" ");
                sb.append(MD5Util.getFileMD5String(apk));
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }

    private String getUpgradeApksInfo(final Context context) {
        StringBuilder sb = new StringBuilder();
        File upgradeDir = new File(DataCacheBase.getSDCardPath()
                + "android/ScreenLock/Download/");
        // Keeps only regular .apk files whose name contains the running version name. listFiles
        // returns null if the folder is missing or unreadable.
        File[] upgradeApks = upgradeDir
                .listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        return !file.isDirectory()
                                && name.endsWith(".apk")
                                && name.contains(AppOperateUtils.getCurrentApkVersionName(context));
                    }
                });
        if (upgradeApks == null || upgradeApks.length == 0)
            return sb.toString();
        // newest first
        Arrays.sort(upgradeApks, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                // Taking the sign of the long difference, instead of casting it to int, keeps
                // overflow from flipping the order. A newer rhs gives a positive diff, so it sorts
                // first.
                long diff = rhs.lastModified() - lhs.lastModified();
                if (diff < 0) {
                    return -1;
                } else if (diff > 0) {
                    return 1;
                }
                return 0;
            }
        });
        // Lists at most the three newest matches.
        for (int i = 0, l = upgradeApks.length; i < l && i < 3; i++) {
            File apk = upgradeApks[i];
            sb.append(apk.getAbsolutePath());
            sb.append(" ");
            sb.append(FileUtils.getDataSize(apk.length()));
            sb.append(" ");
            sb.append(MD5Util.getFileMD5String(apk));
            sb.append("\r\n");
        }
        return sb.toString();
    }

    public void collectErrorInfo(Context context) {
        // Must run first, so that cleanOldFiles and hasEnoughTodayFiles look in the private
        // directory and not the starting one.
        usePrivateErrorDir(context);
        cleanOldFiles();
        // Caps collection at 100 entries per day in errorDir.
        if (hasEnoughTodayFiles()) {
            return;
        }
        destPath = constructDestPath();
        copyDatabases(context);
        copySharedPrefs(context);
        writeInfoFile(context);
    }

    private void writeInfoFile(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(getImeiInfo(context)).append("\r\n");
        sb.append(getRomVersionInfo()).append("\r\n");
        sb.append(getAppVersionInfo(context)).append("\r\n");
        sb.append(getBootTimeInfo()).append("\r\n");
        sb.append(getApkInfoText(context)).append("\r\n");

        // destPath ends with a separator, so the file lands inside the snapshot folder.
        String destFile = destPath + "info.txt";
        FileUtils.writeString(sb.toString(), destFile);
    }

    public void zipDestPath(Context context) {
        String src = destPath;
        if (TextUtils.isEmpty(src)) {
            return;
        }
        // Trailing separators are stripped so the archive becomes a sibling file, for example
        // ".../error/D_T/" becomes ".../error/D_T.zip", rather than a file inside the folder.
        while (src.endsWith(File.separator)) {
            src = src.substring(0, src.length() - 1);
        }
        String destFile = src + ".zip";
        ZipUtils.zip(src, destFile);
        // Removing the folder leaves only the .zip to upload; cleanOldFiles would delete a
        // leftover non-zip entry anyway.
        FileUtils.delete(src);
    }

    public void uploadAllErrorInfo(Context context) {
        // errorDir is switched on the caller's thread before the worker is queued, so the task
        // reads the private path.
        usePrivateErrorDir(context);
        final Context c = context;
        NotImmediateWorkerPool.getInstance()
                .execute(new Worker() {

                    @Override
                    protected void runTask() {
                        cleanOldFiles();
                        DebugLogUtil.d("InfoCollection", "uploadAllErrorInfo...");
                        uploadErrorFiles(c);
                    }
                });
    }

    private void uploadErrorFiles(Context context) {
        File errorFiles = new File(errorDir);
        File[] files = errorFiles.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        DebugLogUtil.d("InfoCollection", "uploadErrorInfo...files.length:" + files.length);
        for (File file : files) {
            // Only archives are sent. OssUploader deletes each one after a successful upload, so
            // failed ones are tried again on the next call.
            if (file.getAbsolutePath().endsWith(".zip")) {
                DebugLogUtil.d("InfoCollection", "uploadErrorInfo...files:" + file.getAbsolutePath());
                OssUploader.uploadFile(context, file.getAbsolutePath());
            }
        }
    }

    private void usePrivateErrorDir(Context context) {
        // Overwrites the shared errorDir field. The path ends with a separator, which
        // constructDestPath relies on.
        errorDir = new File(context.getFilesDir(), "error").getAbsolutePath() + File.separator;
    }

    private String constructDestPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(errorDir);
        sb.append(DateUtils.currentSimpleDate());
        sb.append("_");
        // Folder name is the day stamp, an underscore, the current millis and a trailing
        // separator. cleanOldFiles and hasEnoughTodayFiles read the part before the first
        // underscore as the day.
        sb.append(System.currentTimeMillis()).append(File.separator);
        // Also stores the path in the destPath field, besides returning it.
        ErrorStateManager.ignore(destPath = sb.toString());
        DebugLogUtil.d("InfoCollection", "constructDestPath, dest path : " + destPath);
        return destPath;
    }

    private void copyDatabases(Context context) {
        String pkgName = context.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // The package name is appended directly to PathConfig.dataPath, so that value must end
        // with a separator.
        String src = PathConfig.dataPath + pkgName
                + File.separator + "databases";
        String dest = destPath + "databases";
        FileUtils.copy(src, dest);
    }

    private void copySharedPrefs(Context context) {
        String pkgName = context.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        String src = PathConfig.dataPath + pkgName
                + File.separator + "shared_prefs";
        String dest = destPath + "shared_prefs";
        FileUtils.copy(src, dest);
    }

    private void cleanOldFiles() {
        //keep 1 week files
        File[] files = FileUtils.listFiles(errorDir);
        if (files == null || files.length == 0) {
            return;
        }
        final int duration = 7;
        // The day stamp from currentSimpleDate must be all digits for this parse.
        int sysDate = Integer.valueOf(DateUtils.currentSimpleDate());
        for (File file : files) {
            String name = file.getName();
            // Anything not ending in .zip, such as a leftover snapshot folder, is deleted.
            if (!name.endsWith(".zip")) {
                FileUtils.delete(file.getAbsolutePath());
            }
            try {
                // Zips whose day prefix is more than 7 below today's stamp are deleted, and so are
                // names whose prefix does not parse. Example: today 120 and a file named 112_x.zip
                // give 120 - 112 = 8 > 7, so it is deleted; 113_x.zip is kept.
                String date = name.substring(0, name.indexOf("_"));
                if (sysDate - Integer.valueOf(date) > duration) {
                    FileUtils.delete(file.getAbsolutePath());
                }
            } catch (Exception e) {
                FileUtils.delete(file.getAbsolutePath());
                e.printStackTrace();
            }
        }
    }

    private boolean hasEnoughTodayFiles() {
        File errDir = new File(errorDir);
        final String date = DateUtils.currentSimpleDate();
        String[] fileNames = errDir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // Counts every entry whose prefix before the first underscore equals today's
                // stamp, whether a zip or a folder.
                String fileDate = filename.substring(0, filename.indexOf("_"));
                return date.equals(fileDate);
            }
        });
        if (fileNames != null && fileNames.length >= 100) {
            return true;
        }
        return false;
    }

}
