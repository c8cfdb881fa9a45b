/*
 * A ContentProvider used partly as storage and partly as a notification bus between keyguard
 * components. Every insert and update fires a change notification on the given URI. Only URIs
 * whose last path segment is accepted by isTableBackedUri actually write to the keyguard_settings
 * table; the others only signal. The keyguard_safe_update path instead hands an APK path and a
 * delay to ScreenOffDelayInstaller. query ignores the URI and reads the whole table filtered by
 * the caller's selection, so callers pick a setting by its _key column.
 */
package com.pritevik.navi.keyguard.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.pritevik.navi.keyguard.update.ScreenOffDelayInstaller;

/**
 * 
 * 简  介：  锁屏设置相关数据的传递，使用ContentProvider的insert，update和uri通知
 *
 */
public class SettingProvider extends ContentProvider{
    /**
     * Used only to build CONTENT_TYPE; the Uri constants below spell out the authority separately
     * and must agree with it.
     */
    private static final String AUTHORITY = "com.pritevik.keyguard.hk.setting";
    /**
     * Observer URIs. For most of them the provider stores nothing and only calls notifyChange, so
     * other components receive the event by registering a ContentObserver on them.
     */
    public static final Uri updatePicUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_pic");
    public static final Uri updatePicAreaUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_pic_area");
    public static final Uri installApkUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/install_apk");
    public static final Uri updateLockPicUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_lock_pic");
    public static final Uri dismissKeyguardUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/dismiss_keyguard");
    public static final Uri downloadInterruptUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/DOWNLOAD_INTERRUPT_PATHSEGMENT");
    public static final Uri lockKeyguardByOtherAppUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/LOCK_KEYGUARD_BY_OTHER_APP_PATHSEGMENT");
    /**
     * Also notified by SettingDbHelper once the default rows have been seeded.
     */
    public static final Uri doubleDesktopLockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/double_desktop_lock");
    public static final Uri notifyDataChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/notify_data_change");
    public static final Uri categoryNewSelectUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/category_new_select");
    
    public static final Uri updateDownloadCompleteStatusUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_downloadcomplete_status");
    public static final Uri downloadWallpaperByPushUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/download_wallpaper_by_push");
    public static final Uri unlockToShareUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/unlock_to_share");
    public static final Uri ifNeedUnlockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/if_need_unlock");
    public static final Uri updateRedDotStatusUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/update_reddot_status");
    public static final Uri settingLunarUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/setting_lunar");
    public static final Uri settingStatusbarDisableExpandUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/setting_statusbar_disable_expand");
    public static final Uri settingJrttUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/setting_jrtt");
    public static final Uri doubleLockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/double_lock");
    public static final Uri settingNotificaAdUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/setting_notifica_ad");
    public static final Uri secureSettingUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/secure_setting");
    public static final Uri lockScreenStateUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/lock_screen_state");
    public static final Uri nextRefreshWallpaperListUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/next_refresh_wallpaperlist");
    public static final Uri showToastUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/show_toast");
    public static final Uri moreSwitchChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/more_switch_change");
    public static final Uri configChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/config_change");
    public static final Uri dateChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/date_change");
    public static final Uri cbRecallOrUpdateUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/cb_recall_or_update");
    public static final Uri instantAppUnlockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/instantapp_unlock");
    public static final Uri uemngStateChangeUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/uemng_state_change");
    public static final Uri permissionAllowedUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/permission_allowed");
    public static final Uri fpUnlockUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/FP_UNLOCK");
    public static final Uri basePushParamsUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/BASE_PARAMS_PUSH");
    public static final Uri umengNotiAdUri = Uri.parse("content://com.pritevik.keyguard.hk.setting/UMENG_NOTI_AD");

    /**
     * These three strings match both the _key values that SettingDbHelper seeds and path segments
     * that isTableBackedUri accepts.
     */
    private static final String KEY_DOUBLE_DESKTOP_LOCK = "double_desktop_lock";

    private static final String KEY_UNLOCK_TO_SHARE = "unlock_to_share";

    private static final String KEY_SETTING_LUNAR = "setting_lunar";

    /**
     * the content type
     */
    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/"+ AUTHORITY;

    private static final String TABLE_NAME = "keyguard_settings";

    /**
     * Created in onCreate, together with the resolver below, which every insert and update uses to
     * send notifications.
     */
    private SettingDbHelper dbHelper = null;

    private ContentResolver contentResolver = null;

    /**
     * Only wires up the resolver and the helper. The database itself is opened lazily by the first
     * getReadableDatabase or getWritableDatabase call, which is when SettingDbHelper.onCreate
     * runs.
     */
    @Override
    public boolean onCreate() {
        Log.e("SettingProvider","====SettingProvider===onCreate()===");
        Context context = getContext();
        contentResolver = context.getContentResolver();
        dbHelper = new SettingDbHelper(context,contentResolver);
        return true;
    }
    /**
     * The URI is not consulted; every query reads keyguard_settings with no grouping. For example,
     * selection "_key=?" with args {"setting_lunar"} returns that single row, whose value is
     * "setting_lunar_off" right after seeding.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }
    /**
     * Returns the same directory type for every URI.
     */
    @Override
    public String getType(Uri uri) {
        return CONTENT_TYPE;
    }
    /**
     * Stores values as a new row only for table-backed paths, but sends the notification for every
     * URI. Returns the URI it was given rather than one for the new row. Repeated inserts with the
     * same _key add duplicate rows, because the table has no unique constraint on _key.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values ){
        Log.e("SettingProvider", "====insert======");
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(isTableBackedUri(uri)){
            db.insert(TABLE_NAME, null, values); 
        }
        contentResolver.notifyChange(uri, null);
        return uri;
    }

    //判断uri是否需要用数据库记录
    private boolean isTableBackedUri(Uri uri){
        // Only the last segment is compared, so a URI ending in /x/setting_lunar is accepted as
        // well. A URI without a path yields null here and is rejected.
        String path = uri.getLastPathSegment();
        if(SettingProvider.KEY_DOUBLE_DESKTOP_LOCK.equals(path)
                || SettingProvider.KEY_UNLOCK_TO_SHARE.equals(path)
                || SettingProvider.KEY_SETTING_LUNAR.equals(path)
                || "setting_jrtt".equals(path)
                || "setting_notifica_ad".equals(path)
                || "secure_setting".equals(path)
                || "lock_screen_state".equals(path)
                || "show_toast".equals(path)
                || "user_disable_fcb".equals(path)
                || "uemng_state_change".equals(path)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the number of rows changed for table-backed paths, 1 for keyguard_safe_update, and 0
     * otherwise; the change notification is sent in every case.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Log.e("SettingProvider", "====update======");
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        if(isTableBackedUri(uri)){
            count = db.update(TABLE_NAME, values, selection, selectionArgs);
        }

        String lastPath = uri.getLastPathSegment();

        // keyguard_safe_update is not table-backed. It reads apk_file_path and off_screen_delay
        // from values and passes them to ScreenOffDelayInstaller to schedule the install.
        if("keyguard_safe_update".equals(lastPath)){
            String apkPath= values.getAsString("apk_file_path");
            long offScreenDelay = values.getAsLong("off_screen_delay");
            ScreenOffDelayInstaller.getInstance(getContext()).scheduleScreenOffDelayInstall(apkPath, offScreenDelay );
            count = 1;
        }

        contentResolver.notifyChange(uri, null);
        return count;
    }

    /**
     * Deletion is not supported: nothing is removed, no notification is sent, and 0 is always
     * returned.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return 0;
    }
}
