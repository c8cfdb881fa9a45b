package com.obtatec.filemanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import amigoui.app.AmigoActionBar;

import com.obtatec.filemanager.storage.DefaultStorageManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers shared by the file manager's screens: path and name handling, file snapshots for the
 * lists, sizes and dates for display, storage figures, and a few flags kept between screens.
 */
public class Util {

    /** Document MIME types, the "documents" category. */
    public static final Set<String> sDocMimeTypesSet = new HashSet<String>(Arrays.asList(
            "text/plain",
            "text/html",
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/epub+zip"));

    /** The device's own apps, whose folders the app-folder table leaves out. */
    public static final Set<String> mDefaultApp = new HashSet<String>(Arrays.asList(
            "android", "com.android.systemui", "com.android.settings", "com.android.phone",
            "com.android.providers.media", "com.android.providers.downloads",
            "com.android.providers.contacts", "com.android.providers.telephony"));

    /** Whether a renamed folder is rescanned with the directory scan action. */
    public static boolean mIsExtScanDirMark = true;

    private static boolean mIsCategoryPage;

    /** Paths that are storage bookkeeping, never shown. */
    private static final String[] SYSTEM_NAMES = {".android_secure", "LOST.DIR"};

    public static class StorageInfo {
        public long total;
        public long free;
        public long used;

        @Override
        public String toString() {
            return "StorageInfo{total=" + total + ", free=" + free + ", used=" + used + "}";
        }
    }

    public static boolean ismIsCategoryPage() {
        return mIsCategoryPage;
    }

    public static void setmIsCategoryPage(boolean isCategoryPage) {
        mIsCategoryPage = isCategoryPage;
    }

    /** The consumer build: the business theme is off. */
    public static boolean isBusinessVersion() {
        return false;
    }

    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isNormalFile(String fullName) {
        String name = getNameFromFilepath(fullName);
        for (String systemName : SYSTEM_NAMES) {
            if (systemName.equals(name)) {
                return false;
            }
        }
        return true;
    }

    /** A hidden or dot file is shown only when the hidden-files setting is on. */
    public static boolean shouldShowFile(String path) {
        return shouldShowFile(new File(path));
    }

    private static boolean shouldShowFile(File file) {
        if (Settings.instance().getShowDotAndHiddenFiles()) {
            return true;
        }
        return !file.isHidden() && !file.getName().startsWith(".");
    }

    /** A snapshot of the file at filePath, or null when it does not exist. */
    public static FileInfo GetFileInfo(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        return FileInfo.newInstance(filePath);
    }

    /**
     * A snapshot of f for a list: null when it is hidden and hidden files are not shown. A
     * directory's count is its children that pass the filter and the hidden setting.
     */
    public static FileInfo GetFileInfo(File f, FilenameFilter filter, boolean showHidden) {
        if (!showHidden && (f.isHidden() || f.getName().startsWith("."))) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.filePath = f.getAbsolutePath();
        info.fileName = f.getName();
        info.canRead = f.canRead();
        info.canWrite = f.canWrite();
        info.isHidden = f.isHidden();
        info.isDir = f.isDirectory();
        info.modifiedDate = f.lastModified();
        if (info.isDir) {
            int count = 0;
            File[] children = f.listFiles(filter);
            if (children != null) {
                for (File child : children) {
                    if ((showHidden || (!child.isHidden() && !child.getName().startsWith(".")))
                            && isNormalFile(child.getAbsolutePath())) {
                        count++;
                    }
                }
            }
            info.count = count;
        } else {
            info.fileSize = f.length();
        }
        return info;
    }

    /**
     * Like GetFileInfo, for a pick request of the MIME type fileType ("image/*", "audio/mpeg"):
     * folders always, files only when their type matches.
     */
    public static FileInfo GetGnFileInfo(File f, FilenameFilter filter, boolean showHidden,
            String fileType) {
        if (!f.isDirectory() && !isMimeTypeMatch(MimeUtils.getMimeType(f.getName()), fileType)) {
            return null;
        }
        return GetFileInfo(f, filter, showHidden);
    }

    private static boolean isMimeTypeMatch(String mimeType, String wanted) {
        if (wanted == null || "*/*".equals(wanted) || wanted.equals(mimeType)) {
            return true;
        }
        if (wanted.endsWith("/*")) {
            return mimeType.startsWith(wanted.substring(0, wanted.length() - 1));
        }
        return false;
    }

    /** The path with LIKE's wildcards and the escape character escaped, for a pattern ending in escape '\'. */
    public static String escapeLikeWildcards(String path) {
        return path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    public static String makePath(String path1, String path2) {
        if (path1.endsWith(File.separator)) {
            return path1 + path2;
        }
        return path1 + File.separator + path2;
    }

    /** The folder part of a path: "/a/b/c.txt" gives "/a/b". */
    public static String getPathFromFilepath(String filepath) {
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(0, pos);
        }
        return "";
    }

    /** The name part of a path: "/a/b/c.txt" gives "c.txt". */
    public static String getNameFromFilepath(String filepath) {
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(pos + 1);
        }
        return "";
    }

    /** The extension without the dot: "c.tar.gz" gives "gz"; none gives "". */
    public static String getExtFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(dotPosition + 1);
        }
        return "";
    }

    /** The name without its extension: "c.tar.gz" gives "c.tar". */
    public static String getNameFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return filename;
    }

    /** The absolute form of a path, or null for none. */
    public static String getAbsolutePath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getAbsolutePath();
    }

    /**
     * A path relative to the storage it lies on, without the leading slash:
     * "/storage/emulated/0/Tencent/QQ" gives "Tencent/QQ"; a path on no storage stays whole.
     */
    public static String getLocation(String filePath) {
        List<String> roots = new ArrayList<String>();
        for (int type = DefaultStorageManager.TYPE_INTERNAL; type <= DefaultStorageManager.TYPE_USB; type++) {
            String root = DefaultStorageManager.getInstance().getStorageMountPath(type);
            if (root != null) {
                roots.add(root);
            }
        }
        roots.add(getSdDirectory());
        for (String root : roots) {
            if (filePath.startsWith(root + "/")) {
                return filePath.substring(root.length() + 1);
            }
        }
        return filePath;
    }

    public static boolean isImage(String path) {
        return MimeUtils.getMimeType(path).startsWith("image/");
    }

    public static boolean isVideo(String path) {
        return MimeUtils.getMimeType(path).startsWith("video/");
    }

    public static boolean isMusic(String path) {
        return MimeUtils.getMimeType(path).startsWith("audio/");
    }

    /** The sort a stored sort_value stands for: 0 type, 1 name, 2 size, 3 date (the default). */
    public static FileSortHelper.SortMethod getSortType(int sortValue) {
        switch (sortValue) {
            case 0:
                return FileSortHelper.SortMethod.type;
            case 1:
                return FileSortHelper.SortMethod.name;
            case 2:
                return FileSortHelper.SortMethod.size;
            default:
                return FileSortHelper.SortMethod.date;
        }
    }

    /** A size for display: "512 B", "1.5 KB", "20 MB", "1.2 GB". */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(Locale.US, f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(Locale.US, f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            return String.format(Locale.US, "%d B", size);
        }
    }

    /** A modification time as the device's date and time formats show it. */
    public static String formatDateString(Context context, long time) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        Date date = new Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /** Sets the text of the TextView id inside view; false when there is none. */
    public static boolean setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView == null) {
            return false;
        }
        textView.setText(text);
        return true;
    }

    /** Total and free bytes of the storage at path, or null when it cannot be read. */
    public static StorageInfo getStorageInfo(String path) {
        if (path == null) {
            return null;
        }
        try {
            StatFs stat = new StatFs(path);
            StorageInfo info = new StorageInfo();
            info.total = stat.getTotalBytes();
            info.free = stat.getAvailableBytes();
            info.used = info.total - info.free;
            return info;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Whether none of this app's processes is in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNFCSupport(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    /** Whether a request asks for application files (its MIME type is "application/..."). */
    public static boolean isContainsApp(Intent intent) {
        String type = intent.getType();
        return type != null && type.startsWith("application/");
    }

    /** The favourites a new database starts with: the camera and download folders that exist. */
    public static ArrayList<FavoriteItem> getDefaultFavorites(Context context) {
        ArrayList<FavoriteItem> list = new ArrayList<FavoriteItem>();
        String[] folders = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS};
        for (String folder : folders) {
            File dir = new File(getSdDirectory(), folder);
            if (dir.isDirectory()) {
                list.add(new FavoriteItem(folder, dir.getAbsolutePath()));
            }
        }
        return list;
    }

    /** The icon of the package archive at path, or null when it cannot be read. */
    public static Drawable getApkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        return appInfo.loadIcon(pm);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Tells the user to pick the folder the operation goes to. */
    public static void showTipsForPathSelect(Context context) {
        Toast.makeText(context, R.string.select_target_path_tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * The action bar and its tabs keep the theme's text colours unless the theme-colour service
     * asks for others, which it does not here.
     */
    public static void setActionBarAndTabTextColor(Activity activity, AmigoActionBar bar,
            AmigoActionBar.Tab... tabs) {
    }
}
