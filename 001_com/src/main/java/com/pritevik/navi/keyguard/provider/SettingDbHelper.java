/*
 * Owns the SQLite file behind SettingProvider: a single keyguard_settings table of key/value rows
 * with an optional flag column. onCreate creates the table, then seeds three default settings on a
 * separate thread and notifies observers of the double desktop lock URI when done. onUpgrade drops
 * the table and calls onCreate again, so any version bump discards every stored row and restores
 * only the three seeded defaults.
 */
package com.pritevik.navi.keyguard.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SettingDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "settings.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes the
     * table.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * May be null; in that case the seeding thread skips its change notification.
     */
    private ContentResolver contentResolver = null;
    public SettingDbHelper(Context context, ContentResolver resolver) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        contentResolver = resolver;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    	Log.e("SettingProvider","====DBHelper onCreate======");
        db.execSQL( "create table " + "keyguard_settings" +  " (_id integer primary key autoincrement, _key text not null, _value text not null, flag text);" );
        new Thread(){
            @Override
            public void run() {
                Log.e("SettingProvider", "====insert======");
                ContentValues insertValue = new ContentValues();
                insertValue.put("_key", "double_desktop_lock");
                insertValue.put("_value", "open");
                db.insert("keyguard_settings", null, insertValue);
                ContentValues insertValue2 = new ContentValues();
                insertValue2.put("_key", "unlock_to_share");
                insertValue2.put("_value", "-1");
                db.insert("keyguard_settings", null, insertValue2);

                ContentValues insertValue3 = new ContentValues();
                insertValue3.put("_key", "setting_lunar");
                insertValue3.put("_value", "setting_lunar_off");
                db.insert("keyguard_settings", null, insertValue3);

                if (contentResolver != null) {
                    contentResolver.notifyChange(SettingProvider.doubleDesktopLockUri, null);
                }
            }
        }.start();

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated between versions: old rows are dropped outright before the table is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS "+ "keyguard_settings");
        onCreate(db);
    }

}
