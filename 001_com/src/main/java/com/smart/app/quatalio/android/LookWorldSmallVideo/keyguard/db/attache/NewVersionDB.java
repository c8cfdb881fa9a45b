/*
 * Stores and looks up records about newer app versions through a content provider at one fixed
 * URI, one row per version name. Write methods insert, update or delete rows, and query methods
 * map each returned row to a NewVersionInfo through cursorToInfo. The lookup helpers layer on
 * those queries by reading the running app's version code, listing stored versions above it from
 * highest to lowest, and checking each recorded APK file on disk. Every provider call catches its
 * own exception and prints it, so callers see an empty list or no change instead of an error.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.db.attache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.entity.NewVersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import AppLog.Logger;

/**
 * 存储新版本信息的数据库管理类
 *
 */
public class NewVersionDB extends BaseDBManager {
    private static final String TAG = "NewVersionDB";
    private static final Uri CONTENT_URI = Uri.parse("content://com.pritevik.keyguard.storylocker.dbprovider/storylocker/newversion");
    // 单例对象
    private static NewVersionDB sInstance;

    public NewVersionDB(Context ctx) {
        super(ctx);
    }

    /**
     * Static synchronized, so concurrent first calls still create just one cached instance.
     */
    public synchronized static NewVersionDB getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new NewVersionDB(ctx);
        }
        return sInstance;
    }

    /**
     * Column names must match the ones the write methods use, including the capitalised
     * Local_directory. notification_need_show is read back as the 1 or 0 that
     * updateNotificationNeedShow writes.
     */
    private NewVersionInfo cursorToInfo(Cursor c) {
        NewVersionInfo info = new NewVersionInfo();
        info.setNewVersionNumber(c.getString(c.getColumnIndex("new_ver_num")));
        info.setFileSize(c.getLong(c.getColumnIndex("file_size")));
        info.setReleaseNote(c.getString(c.getColumnIndex("release_note")));
        info.setLocalDirectory(c.getString(c.getColumnIndex("Local_directory")));
        info.setNotificationNeedShow(c.getInt(c.getColumnIndex("notification_need_show")));
        info.setNewVersionCode(c.getInt(c.getColumnIndex("new_version_code")));
        return info;
    }

    /**
     * Reads by version name first and inserts only when nothing comes back, so a second call with
     * the same version name leaves the existing row unchanged. The method is synchronized, and
     * queryByVersionName locks the same instance, so another thread using this instance cannot
     * insert between the check and the insert.
     */
    public synchronized void insertIfNotExist(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Logger.e(TAG, "insertNewVersionInfoIfNotExist. newVersionInfo is null");
            return;
        }
        // A failed query also yields an empty list, so a provider error here leads on to an insert
        // attempt.
        List<NewVersionInfo> list = queryByVersionName(newVersionInfo.getNewVersionNumber());
        if (list == null || list.size() < 1) {
            ContentResolver cr = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("new_ver_num", newVersionInfo.getNewVersionNumber());
            values.put("file_size", newVersionInfo.getFileSize());
            values.put("release_note", newVersionInfo.getReleaseNote2());
            values.put("Local_directory", newVersionInfo.getLocalDirectory());
            values.put("notification_need_show",
                    newVersionInfo.getNotificationNeedShow());
            values.put("new_version_code", newVersionInfo.getNewVersionCode2());
            try {
                cr.insert(CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "insertNewVersionInfoIfNotExist, newVersion exists.");
        }
    }

    /**
     * 获得最新版本的信息
     *
     * @return 版本信息
     */
    public synchronized List<NewVersionInfo> queryLatest() {
        List<NewVersionInfo> list = new ArrayList<>();
        ContentResolver cr = mContext.getContentResolver();
        // LIMIT 1 is appended to the sort clause to ask for just the row with the highest
        // new_version_code. The result is still a list, empty when the table has no rows or the
        // query fails.
        final String orderBy = "new_version_code" + " DESC LIMIT 1";
        Cursor cursor = null;
        try {
            cursor = cr.query(CONTENT_URI, null, null, null, orderBy);
            while (cursor != null && cursor.moveToNext()) {
                NewVersionInfo app = cursorToInfo(cursor);
                list.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 获得版本名对应的版本信息
     */
    public synchronized List<NewVersionInfo> queryByVersionName(String versionName) {
        List<NewVersionInfo> list = new ArrayList<>();
        ContentResolver cr = mContext.getContentResolver();
        final String selection = "new_ver_num" + " = ?";
        // String.valueOf turns a null name into the text "null", so a null argument matches rows
        // whose stored name is that text, not rows with a missing name.
        final String[] selectArgs = new String[]{
                String.valueOf(versionName)};
        Cursor cursor = null;
        try {
            cursor = cr.query(CONTENT_URI, null, selection, selectArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                NewVersionInfo app = cursorToInfo(cursor);
                list.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 查找大于指定版本号的版本信息，按版本号降序排列
     *
     * @param versionCode 指定版本号
     */
    public synchronized List<NewVersionInfo> queryNewerThan(int versionCode) {
        List<NewVersionInfo> list = new ArrayList<>();
        ContentResolver cr = mContext.getContentResolver();
        // The version code is passed as a string argument. For example, with a current code of 5
        // and stored codes 4, 6 and 8, the result is [8, 6].
        final String selection = "new_version_code" + " > ?";
        final String[] selectArgs = new String[]{String.valueOf(versionCode)};
        final String orderBy = "new_version_code" + " DESC";
        Cursor cursor = null;
        try {
            cursor = cr.query(CONTENT_URI, null, selection, selectArgs, orderBy);
            while (cursor != null && cursor.moveToNext()) {
                NewVersionInfo app = cursorToInfo(cursor);
                list.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Passes no selection, so every stored version row is deleted.
     */
    public synchronized void clearAll() {
        ContentResolver cr = mContext.getContentResolver();
        try {
            cr.delete(CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with this exact version code. It does nothing when there is no match.
     */
    public synchronized void deleteByVersionCode(int versionCode) {
        ContentResolver cr = mContext.getContentResolver();
        final String selection = "new_version_code" + " = ?";
        final String[] selectArgs = new String[]{
                String.valueOf(versionCode)};
        try {
            cr.delete(CONTENT_URI, selection, selectArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to findLocalUpgradeApk with the stored context, so the result is null when no
     * newer version has a valid APK on disk.
     */
    public NewVersionInfo getLocalUpgradeInfo() {
        return findLocalUpgradeApk(mContext); // 注意这个地方返回的有可能为null
    }

    /**
     * 获取比当前版本新的最高版本记录
     */
    public NewVersionInfo findCurrentLocalUpgrade() {
        // A code of zero or less is treated as unknown, and no lookup is made.
        int currentVersionCode = AppOperateUtils.getCurrentApkVersionCode(mContext);
        if (currentVersionCode <= 0) {
            Logger.e(TAG, "hasLocalUpgradeApk currentVersionCode <= 0, return null");
            return null;
        }
        NewVersionDB newVersionDB = NewVersionDB.getInstance(mContext);
        List<NewVersionInfo> newVersionInfos = newVersionDB.queryNewerThan(currentVersionCode);
        if (newVersionInfos == null || newVersionInfos.isEmpty()) {
            Logger.e(TAG, "hasLocalUpgradeApk newVersionInfos == null || newVersionInfos.isEmpty(), return null");
            return null;
        }
        // queryNewerThan sorts in descending order, so index 0 is the highest stored version above
        // the current one. Whether its APK exists is not checked here.
        return newVersionInfos.get(0);
    }

    /**
     * 通过版本名获取相应的版本信息
     *
     * @param newVersionName 版本名
     */
    public NewVersionInfo findByVersionName(String newVersionName) {
        NewVersionDB newVersionDB = NewVersionDB.getInstance(mContext);
        List<NewVersionInfo> infoList = newVersionDB.queryByVersionName(newVersionName);
        if (infoList == null || infoList.size() == 0) {
            return null;
        }

        // Returns the first row the provider gives back. When several rows share the name, the
        // provider's row order decides which one is returned.
        for (NewVersionInfo info : infoList) {
            return info;
        }

        return null;
    }

    /**
     * 检查本地apk是否存在，且大小与记录的文件大小一致
     */
    public boolean isLocalApkValid(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Logger.e(TAG, "hasLocalNewVeriosnApk newVersionInfo == null, return false");
            return false;
        }

        String apkPath = newVersionInfo.getLocalDirectory();
        Logger.d(TAG, String.format("hasLocalNewVeriosnApk versionName:[%s] ,apkPath:[%s]", newVersionInfo.getNewVersionNumber(), apkPath));

        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }

        // The file must exist, be a regular file, and have exactly the recorded byte size. A
        // partly downloaded or replaced file therefore fails the check.
        File apkFile = new File(apkPath);
        return apkFile.exists() && apkFile.isFile() && apkFile.length() == newVersionInfo.getFileSize();
    }

    /**
     * 检查本地是否存在最新的本地升级包
     */
    public NewVersionInfo findLocalUpgradeApk(Context context) {
        // Reads the version code through mContext; the context parameter is not used.
        int currentVersionCode = AppOperateUtils.getCurrentApkVersionCode(mContext);
        if (currentVersionCode <= 0) {
            Logger.e(TAG, "hasLocalUpgradeApk currentVersionCode <= 0, return null");
            return null;
        }
        NewVersionDB newVersionDB = NewVersionDB.getInstance(mContext);
        List<NewVersionInfo> newVersionInfos = newVersionDB.queryNewerThan(currentVersionCode);
        if (newVersionInfos == null || newVersionInfos.isEmpty()) {
            Logger.e(TAG, "hasLocalUpgradeApk newVersionInfos == null || newVersionInfos.isEmpty(), return null");
            return null;
        }

        // Walks the versions from highest to lowest and returns the first with a valid APK. For
        // example, if version 8's file is missing but version 6's matches its size, version 6 is
        // returned.
        for (NewVersionInfo info : newVersionInfos) {
            // 检查本地apk，如果本地apk不合法，则继续查找下一个版本满足条件的本地apk
            if (isLocalApkValid(info)) {
                Logger.d(TAG, "hasLocalNewVeriosnApk, newVerison:" + info.toString());
                return info;
            }
        }

        return null;
    }

    /**
     * Updates every row matching the version name. A name with no row changes nothing and creates
     * no row.
     */
    public synchronized void updateLocalDirectory(String newVersionName,
                                                  String localDirectory) {
        ContentResolver cr = mContext.getContentResolver();
        final ContentValues values = new ContentValues();
        values.put("Local_directory", localDirectory);
        final String where = "new_ver_num" + " = ?";
        final String[] selectionArgs = new String[]{newVersionName};
        try {
            cr.update(CONTENT_URI, values, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateNotificationNeedShow(String newVersionName,
                                                        boolean needShow) {
        ContentResolver cr = mContext.getContentResolver();
        final ContentValues values = new ContentValues();
        // Stored as 1 or 0 because the column is read back with getInt in cursorToInfo.
        values.put("notification_need_show", needShow ? 1 : 0);
        final String where = "new_ver_num" + " = ?";
        final String[] selectionArgs = new String[]{newVersionName};
        try {
            cr.update(CONTENT_URI, values, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites only file_size and release_note for the row with this version name. The local
     * directory, notification flag and version code keep their stored values, and no row is
     * created if the name is absent.
     */
    public synchronized void updateInfo(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            Logger.e(TAG, "updateNewVersionInfo. newVersionInfo is null");
            return;
        }
        ContentResolver cr = mContext.getContentResolver();
        final ContentValues values = new ContentValues();
        values.put("file_size", newVersionInfo.getFileSize());
        values.put("release_note", newVersionInfo.getReleaseNote2());
        final String where = "new_ver_num" + " = ?";
        final String[] selectionArgs = new String[]{newVersionInfo.getNewVersionNumber()};
        try {
            cr.update(CONTENT_URI, values, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
