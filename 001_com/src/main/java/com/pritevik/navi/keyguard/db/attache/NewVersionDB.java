/*
 * Keeps records of available app upgrades in a content provider table and works out which of them
 * is newer than the installed build and already downloaded. Each access goes through the
 * ContentResolver at one fixed URI. Rows carry a version name, a version code, file size, release
 * note, local file path and a notification flag. Every method that touches the provider is
 * synchronized on the shared instance from getInstance, and every query maps rows through
 * fromCursor. The lookup helpers read the installed version code and fetch rows with a higher code
 * in descending order. They then pick either the first such row or the first whose file on disk
 * matches the stored size. Provider errors are caught and printed, so a failed write does nothing
 * and a failed read gives an empty list.
 */
package com.pritevik.navi.keyguard.db.attache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.AppOperateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewVersionDB extends BaseDBManager {
    private static final String TAG = "NewVersionDB";
    
    /**
     * Single shared instance, created lazily by getInstance; the lookup helpers below route their
     * queries through it rather than through the object they are called on.
     */
    private static NewVersionDB sMe;
    
    /**
     * Every insert, update, query and delete targets this one provider table URI.
     */
    private final static Uri CONTENT_URI = Uri.parse("content://com.pritevik.keyguard.storylocker.dbprovider/storylocker/newversion");
    
    public NewVersionDB(Context context) {
        super(context);
    }
    
    /**
     * Synchronized on the class so two threads cannot both see null and build two instances; the
     * context of the first caller is the one kept.
     */
    public static synchronized NewVersionDB getInstance(Context context) {
        if (sMe == null) {
            sMe = new NewVersionDB(context);
        }
        return sMe;
    }
    
    // insert if not exist
    public synchronized void insertIfNotExist(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            DebugLogUtil.e(TAG, "insertNewVersionInfoIfNotExist. newVersionInfo is null");
            return;
        }
        // Duplicates are judged by version name only: if any row already has this name the call
        // returns without writing, even when the other fields differ. This method and
        // getByVersionName share the instance lock, so the check and the insert cannot interleave
        // with another synchronized call on the same instance.
        List<NewVersionInfo> newVerisonInfos = getByVersionName(newVersionInfo.getNewVersionNumber());
        if (newVerisonInfos != null && newVerisonInfos.size() >= 1) {
            DebugLogUtil.d(TAG, "insertNewVersionInfoIfNotExist, newVersion exists.");
            return;
        }
        
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // Column names must match the provider's schema exactly, including the capitalised
        // Local_directory key that updateLocalDirectory and fromCursor also use.
        contentValues.put("new_ver_num", newVersionInfo.getNewVersionNumber());
        contentValues.put("file_size", newVersionInfo.getFileSize());
        contentValues.put("release_note", newVersionInfo.getReleaseNote());
        contentValues.put("Local_directory", newVersionInfo.getLocalDirectory());
        contentValues.put("notification_need_show", newVersionInfo.getNotificationNeedShow());
        contentValues.put("new_version_code", newVersionInfo.getNewVersionCode());
        
        // A failed insert is only printed, so the caller cannot tell it from success.
        try {
            resolver.insert(CONTENT_URI, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 更新: 文件大小和版本描述
     */
    public synchronized void update(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            DebugLogUtil.e(TAG, "updateNewVersionInfo. newVersionInfo is null");
            return;
        }
        
        // Only size and release note change; the path, notification flag and version code stay as
        // stored. Rows are matched by version name, and a name with no row updates nothing.
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_size", newVersionInfo.getFileSize());
        contentValues.put("release_note", newVersionInfo.getReleaseNote());
        
        String where = "new_ver_num" + " = ?";
        String[] args = new String[] { newVersionInfo.getNewVersionNumber() };
        try {
            resolver.update(CONTENT_URI, contentValues, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes every row whose code equals the given number; the int is passed as a string bind
     * argument, as selectionArgs require.
     */
    public synchronized void deleteByVersionCode(int newVersionCode) {
        ContentResolver resolver = mContext.getContentResolver();
        String where = "new_version_code" + " = ?";
        String[] args = new String[] { String.valueOf(newVersionCode) };
        try {
            resolver.delete(CONTENT_URI, where,  args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void updateNotificationNeedShow(String versionName, boolean notificationNeedShow) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // The flag is stored as 1 or 0, which fromCursor reads back with getInt.
        contentValues.put("notification_need_show", notificationNeedShow ? 1 : 0);
        
        String where = "new_ver_num" + " = ?";
        String[] args = new String[] { versionName };
        try {
            resolver.update(CONTENT_URI,contentValues, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void updateLocalDirectory(String versionName, String localDirectory) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // This is the path hasLocalApk later checks: a row counts as downloaded only once this
        // path points at a file of the stored size.
        contentValues.put("Local_directory", localDirectory);
        
        String where = "new_ver_num" + " = ?";
        String[] args = new String[] { versionName };
        try {
            resolver.update(CONTENT_URI,contentValues, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取单个的最高版本
     */
    public synchronized List<NewVersionInfo> getAll() {
        List<NewVersionInfo> newVersionInfos = new ArrayList<NewVersionInfo>();
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        
        // The sort clause carries LIMIT 1, so when the provider passes it into its SQLite query
        // the list holds at most the single row with the highest version code.
        String order = "new_version_code" + " DESC LIMIT 1";
        try {
            cursor = resolver.query(CONTENT_URI, null, null, null, order);
            // A null cursor or an exception leaves the list empty rather than null, and
            // closeCursor runs in every case.
            while (cursor != null && cursor.moveToNext()) {
                NewVersionInfo newVersionInfo = fromCursor(cursor);
                newVersionInfos.add(newVersionInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        
        return newVersionInfos;
    }
    
    /**
     * Reads each column by name, so the cursor must contain all six columns; the queries here pass
     * a null projection, which returns every column.
     */
    private NewVersionInfo fromCursor(Cursor cursor) {
        NewVersionInfo newVersionInfo = new NewVersionInfo();
        String versionName = cursor.getString(cursor.getColumnIndex("new_ver_num"));
        newVersionInfo.setNewVersionNumber(versionName);
        long size = cursor.getLong(cursor.getColumnIndex("file_size"));
        newVersionInfo.setFileSize(size);
        String description  = cursor.getString(cursor.getColumnIndex("release_note"));
        newVersionInfo.setReleaseNote(description);
        String localDirectory  = cursor.getString(cursor.getColumnIndex("Local_directory"));
        newVersionInfo.setLocalDirectory(localDirectory);
        int notificationNeedShow = cursor.getInt(cursor.getColumnIndex("notification_need_show"));
        newVersionInfo.setNotificationNeedShow(notificationNeedShow);
        int versionCode = cursor.getInt(cursor.getColumnIndex("new_version_code"));
        newVersionInfo.setNewVersionCode(versionCode);
        return newVersionInfo;
    }

    
    
    /**
     * 获取该版本的列表
     */
    public synchronized List<NewVersionInfo> getByVersionName(String newVerisonName) {
        List<NewVersionInfo> newVersionInfos = new ArrayList<NewVersionInfo>();
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        
        String where = "new_ver_num" + " = ?";
        // String.valueOf on a null name yields the text "null", so a null argument matches only
        // rows whose name is that text.
        String[] args = new String[] { String.valueOf(newVerisonName) };
        try {
            cursor = resolver.query(CONTENT_URI, null, where, args, null);

            while (cursor != null && cursor.moveToNext()) {
                NewVersionInfo newVersionInfo = fromCursor(cursor);
                newVersionInfos.add(newVersionInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        
        return newVersionInfos;
    }
    
    /*
     * 获取数据库中版本号大于 versionCode 的升级信息（按版本号降序）
     */
    public synchronized List<NewVersionInfo> getByVersionCodeAbove(int versionCode) {
        List<NewVersionInfo> newVersionInfos = new ArrayList<NewVersionInfo>();
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        
        // Strictly greater than: with an installed code of 120 and rows coded 118, 125 and 130,
        // the result is [130, 125].
        String where = "new_version_code" + " > ?";
        String[] args = new String[] { String.valueOf(versionCode) };
        String order = "new_version_code" + " DESC";
        try {
            cursor = resolver.query(CONTENT_URI, null, where, args, order);

            while (cursor != null && cursor.moveToNext()) {
                NewVersionInfo newVersionInfo = fromCursor(cursor);
                newVersionInfos.add(newVersionInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        
        return newVersionInfos;
    }
    
    public NewVersionInfo getFirstByVersionName(String newVerisonName) {
        // Goes through the shared instance and so takes its lock. The loop below returns its first
        // element at once, so this gives the first row returned for the name, or null when there
        // is none.
        List<NewVersionInfo> newVersionInfos = getInstance(mContext).getByVersionName(newVerisonName);
        if (newVersionInfos == null || newVersionInfos.size() == 0) {
            return null;
        }
        
        for (NewVersionInfo newVersionInfo : newVersionInfos) {
            return newVersionInfo;
        }
        
        return null;
    }

    public NewVersionInfo getLocalNewVersion() {
        return findLocalNewVersion(mContext);
    }

    public NewVersionInfo getLocalUpgradeInfo() {
        // A code of zero or below is treated as unreadable and ends the lookup with null.
        int currentVersionCode = AppOperateUtils.getCurrentApkVersionCode(mContext);
        if (currentVersionCode <= 0) {
            DebugLogUtil.e(TAG, "hasLocalUpgradeApk currentVersionCode <= 0, return null");
            return null;
        }
        
        List<NewVersionInfo> newVersionInfos = getInstance(mContext).getByVersionCodeAbove(currentVersionCode);
        if (newVersionInfos == null || newVersionInfos.isEmpty()) {
            DebugLogUtil.e(TAG, "hasLocalUpgradeApk newVersionInfos == null || newVersionInfos.isEmpty(), return null");
            return null;
        }
        
        // Returns the highest-coded newer row whether or not its file has been downloaded;
        // findLocalNewVersion adds that check.
        return newVersionInfos.get(0);
    }
    
    public NewVersionInfo findLocalNewVersion(Context context) {
        int currentVersionCode = AppOperateUtils.getCurrentApkVersionCode(mContext);
        if (currentVersionCode <= 0) {
            DebugLogUtil.e(TAG, "hasLocalUpgradeApk currentVersionCode <= 0, return null");
            return null;
        }
        
        List<NewVersionInfo> newVersionInfos = getInstance(mContext).getByVersionCodeAbove(currentVersionCode);
        if (newVersionInfos == null || newVersionInfos.isEmpty()) {
            DebugLogUtil.e(TAG, "hasLocalUpgradeApk newVersionInfos == null || newVersionInfos.isEmpty(), return null");
            return null;
        }
        
        // Walks newest first, so the first row whose file passes hasLocalApk wins: with 120
        // installed, row 130 lacking its file and row 125 present at the stored size, 125 is
        // returned.
        for (NewVersionInfo newVersionInfo : newVersionInfos) {
            boolean hasLocalNewVeriosnApk = hasLocalApk(newVersionInfo);
            if (hasLocalNewVeriosnApk) {
                DebugLogUtil.d(TAG, "hasLocalNewVeriosnApk, newVerison:" +  newVersionInfo.toString());
                return newVersionInfo;
            }
        }
        
        return null;
    }
    
    /**
     * 检查该版本的安装包是否存在于本地且大小一致。
     */
    public boolean hasLocalApk(NewVersionInfo newVersionInfo) {
        if (newVersionInfo == null) {
            DebugLogUtil.e(TAG, "hasLocalNewVeriosnApk newVersionInfo == null, return false");
            return false;
        }

        String apkPath = newVersionInfo.getLocalDirectory();
        DebugLogUtil.d(TAG, String.format("hasLocalNewVeriosnApk versionName:[%s] ,apkPath:[%s]", newVersionInfo.getNewVersionNumber(), apkPath));
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File apk = new File(apkPath);
        // The path must be an existing regular file whose length matches the stored byte count
        // exactly, so a 5,000-byte partial file against a stored 12,000 counts as absent.
        if (apk.exists() && apk.isFile() && apk.length() == newVersionInfo.getFileSize()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 删除本地全部信息
     */
    public synchronized void deleteAll() {
        ContentResolver resolver = mContext.getContentResolver();
        try {
            // Null selection and arguments delete every row in the table.
            resolver.delete(CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
