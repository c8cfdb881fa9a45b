/*
 * Exposes one SQLite table, keyguard_settings, as a content provider that also acts as a
 * change-notification channel: every insert or update calls notifyChange on the URI it was given,
 * whether or not a row was written. onCreate builds the database helper and keeps the resolver,
 * and query, insert and update depend on both. isDatabaseUri uses the URI's last path segment to
 * decide which keys are written to the table. Most other public URIs serve only as notification
 * channels; update turns keyguard_safe_update into a call that starts a safe update.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.update.KeyguardUpdateManager2;

import settingdb.SettingDatabaseHelper;

public class SettingProvider extends ContentProvider{


    /**
     * All constants share one authority and differ only in the last path segment, which is the
     * only part insert and update look at. Matching is case-sensitive, so upper-case segments such
     * as FP_UNLOCK never equal the lower-case keys in isDatabaseUri.
     */
    public static final Uri updatePicUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_pic");
    public static final Uri updatePicAreaUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_pic_area");
    public static final Uri installApkUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/install_apk");


    public static final Uri updateLockPicUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_lock_pic");
    public static final Uri dismissKeyguardUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/dismiss_keyguard");
    /**
     * The path segment is the literal text DOWNLOAD_INTERRUPT_PATHSEGMENT, so observers must
     * register for exactly this URI.
     */
    public static final Uri downloadInterruptUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/DOWNLOAD_INTERRUPT_PATHSEGMENT");
    public static final Uri lockKeyguardByOtherAppUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/LOCK_KEYGUARD_BY_OTHER_APP_PATHSEGMENT");
    public static final Uri doubleDesktopLockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/double_desktop_lock");
    public static final Uri notifyDataChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/notify_data_change");
    public static final Uri categoryNewSelectUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/category_new_select");
    public static final Uri lookDetailUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/look_detail");
    public static final Uri updateDownloadCompleteStatusUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_downloadcomplete_status");
    public static final Uri downloadWallpaperByPushUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/download_wallpaper_by_push");
    public static final Uri keyguardSafeUpdateUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/keyguard_safe_update");
    public static final Uri unlockToShareUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/unlock_to_share");
    public static final Uri ifNeedUnlockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/if_need_unlock");
    public static final Uri updateReddotStatusUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_reddot_status");
    public static final Uri settingLunarUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/setting_lunar");
    public static final Uri settingStatusbarDisableExpandUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/setting_statusbar_disable_expand");
    public static final Uri settingJrttUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/setting_jrtt");
    public static final Uri doubleLockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/double_lock");
    public static final Uri settingNotificaAdUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/setting_notifica_ad");
    public static final Uri nextRefreshWallpaperListUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/next_refresh_wallpaperlist");
    public static final Uri storylockerUpgradeInstalledUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/storylocker_upgrade_installed");
    public static final Uri showToastUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/show_toast");
    public static final Uri moreSwitchChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/more_switch_change");
    public static final Uri configChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/config_change");
    public static final Uri dateChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/date_change");
    public static final Uri userDisableFcbUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/user_disable_fcb");
    public static final Uri cbRecallOrUpdateUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/cb_recall_or_update");
    public static final Uri instantappUnlockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/instantapp_unlock");
    public static final Uri uemngStateChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/uemng_state_change");
    public static final Uri permissionAllowedUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/permission_allowed");
    public static final Uri fpUnlockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/FP_UNLOCK");
    public static final Uri baseParamsPushUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/BASE_PARAMS_PUSH");
    public static final Uri umengNotiAdUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/UMENG_NOTI_AD");

    /**
     * Both fields stay null until onCreate runs, and query, insert and update dereference them
     * without a check.
     */
    private SettingDatabaseHelper databaseHelper = null;
    private ContentResolver contentResolver = null;

    @Override
    public boolean onCreate() {
        Log.e("SettingProvider", "====SettingProvider===onCreate()===");
        Context context = getContext();
        // The resolver is passed to the helper and is also kept so that insert and update can send
        // change notifications.
        contentResolver = context.getContentResolver();

        databaseHelper = new SettingDatabaseHelper(context, contentResolver);
        // Returning true reports that the provider loaded; the database itself opens at the first
        // getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The uri is not consulted, so every query reads keyguard_settings whatever its path.
        // Callers choose rows only through selection and selectionArgs, and the null group-by and
        // having arguments return rows ungrouped.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("keyguard_settings");
        Cursor result = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the same directory MIME type, because the provider does not tell single
        // rows apart.
        return "vnd.android.cursor.dir/com.pritevik.keyguard.hk.setting";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.e("SettingProvider", "====insert======");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Only keys accepted by isDatabaseUri are stored. For any other URI the write is skipped
        // but the notification below is still sent, so insert works as a plain broadcast for those
        // channels. The row id from db.insert is discarded, and the incoming uri is returned
        // unchanged.
        if (isDatabaseUri(uri)) {
            db.insert("keyguard_settings", null, values);
        }
        contentResolver.notifyChange(uri, null);
        return uri;
    }

    private boolean isDatabaseUri(Uri uri) {
        String key = uri.getLastPathSegment();
        if ("double_desktop_lock".equals(key)
                || "unlock_to_share".equals(key)
                || "setting_lunar".equals(key)
                || "setting_jrtt".equals(key)
                || "setting_notifica_ad".equals(key)
                || "show_toast".equals(key)
                || "user_disable_fcb".equals(key)
                || "uemng_state_change".equals(key)) {
            return true;
        }
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are never deleted: the call always reports zero rows affected and sends no
        // notification.
        return 0;
    }



    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.e("SettingProvider", "====update======");
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int result = 0;

        //设置项的值记录到数据库中
        if (isDatabaseUri(uri)) {
        // The result is the number of rows the selection matched. A null selection updates every
        // row in the table.
        result = db.update("keyguard_settings", values, selection, selectionArgs);
        }

        // This branch is separate from the table write because keyguard_safe_update is not a
        // stored key. The values must carry apk_file_path and a numeric off_screen_delay, because
        // its Long value is unboxed into apkSize. Despite its key name, that value is passed on as
        // the APK size.
        if ("keyguard_safe_update".equals(uri.getLastPathSegment())) {
            String downloadFileName = values.getAsString("apk_file_path");
            long apkSize = values.getAsLong("off_screen_delay");
            KeyguardUpdateManager2.getInstance(getContext()).startSafeUpdate(downloadFileName, apkSize);
            // Reports one affected row so that the caller sees the request as accepted.
            result = 1;
        }

        // 发出数据库更新通知
        contentResolver.notifyChange(uri, null);

        // Stays zero when the URI is neither a stored key nor keyguard_safe_update, or when the
        // selection matched no rows.
        return result;
    }

}
