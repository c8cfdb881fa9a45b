/*
 * Stores favorite paths as rows of id, title and location in the SQLite database "file_explorer"
 * and offers insert, delete, lookup, full query and rename of those rows. Every writing method
 * first calls checkIsInternalStorageFull and returns early, after a toast, when free space is
 * below the threshold. After a write, most methods call the optional listener and then broadcast
 * ACTION_FAVORITE_DATABASE_CHANGED. The exceptions are deleteById, which never notifies, and
 * deleteByFilePaths and deleteByIds, which notify only when their flag is set. onOpen recreates
 * the table whenever it is missing, and duplicate locations are kept out only by isFavorite checks
 * before inserting.
 */
package com.obtatec.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "FileManager_FavoriteDatabaseHelper";
    
    /**
     * Action of the broadcast sent after changes, so other components can reload the favorites;
     * the intent carries no extras.
     */
    public static final String ACTION_FAVORITE_DATABASE_CHANGED = "com.obtatec.filemanager.intent.action.FAVORITE_DATABASE_CHANGED";
    
    private static final String DATABASE_NAME =  "file_explorer";
    /**
     * onUpgrade only logs, so raising this number alters neither schema nor rows.
     */
    private static final int    DATABASE_VERSION = 5;
    private static final String TABLE_NAME = "favorite";
    
    public static final String FIELD_ID = "_id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_LOCATION = "location";
    
    /**
     * May be null; every notification site checks it. It is invoked directly on the thread that
     * performed the write.
     */
    private FavoriteDatabaseListener mListener;
    
    /**
     * Used for the toast, string resources in getTitle, and sending broadcasts.
     */
    private Context mContext;
    
    private boolean firstCreate = false;
    
    public FavoriteDatabaseHelper(Context context, FavoriteDatabaseListener l) {
        // SQLiteOpenHelper opens the database lazily, so nothing is created until the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mListener = l;
        mContext = context;
    }
    
    /** 检测内部存储器剩余空间是否不够 */
    private boolean checkIsInternalStorageFull() {
        DefaultStorageManager manager = DefaultStorageManager.getInstance();
        // Same mount path that getTitle labels with storage_internal.
        String internalMountPath = manager.getStorageMountPath(1);
        long freeSize = EditUtility.getFreeSpace(internalMountPath);
        Log.d(TAG, "checkIsInternalStorageFull: freeSpace = " + freeSize);
        // The threshold is checked against whatever EditUtility.getFreeSpace reports. For example,
        // 4096 gives true, shows the toast, and makes the calling write return without touching
        // the table.
        boolean isFull = freeSize < 8192L;
        if (isFull) {
            ToastUtil.showToast(mContext, mContext.getResources().getString(
                    R.string.str_insufficient_memory));
        }
        return isFull;
    }    
    
    /**
     * _id is left out so SQLite's autoincrement assigns it.
     */
    private ContentValues createValues(String title, String location) {
        ContentValues values =  new ContentValues();
        values.put(FavoriteDatabaseHelper.FIELD_TITLE, title);
        values.put(FavoriteDatabaseHelper.FIELD_LOCATION, location);
        return values;
    }
    
    /**
     * Removes every row whose location equals the argument, bound as a parameter. Listener and
     * broadcast fire even when no row matched.
     */
    public void delete(String location) {
        Log.d(TAG, "delete, location: " + location);
        if (checkIsInternalStorageFull()) {
            return;
        }
        
        String whereClause = FIELD_LOCATION + "=?";
        String[] whereArgs = new String[] { location };
        getWritableDatabase().delete(FavoriteDatabaseHelper.TABLE_NAME, whereClause, whereArgs);
        if (mListener != null) {
            mListener.onFavoriteDatabaseChanged();
        }
        
        sendFavoriteDatabaseChangedBroadcast();
    }
    
    /**
     * For path containing single quotation mark should replace "'" by "'', 
     * or the where the where clause will not take effect in SQL statement.
     */
    private static String getPath(String path) {
        // Example: /sd/it's becomes /sd/it''s, so the quoted literal built in deleteByFilePath
        // stays one token.
        if (path.contains("'")) {
        path = path.replace("'", "''");
        }
        return path;
    }
    
    /**
     * @param fileList 待删除项目的列表。
     */
    public void deleteByFilePath(List<FileInfo> fileList) {
        if (checkIsInternalStorageFull()) {
            return;
        }
        
        SQLiteDatabase db = getWritableDatabase();
        StringBuffer whereClause = new StringBuffer();
        int size = fileList.size();
        // Builds a quoted, comma-separated list. For paths /a and /b this produces location in (
        // '/a','/b'). Null entries are skipped.
        for(int i = 0; i < size; ++i){
            FileInfo f = fileList.get(i);
            if(f != null){
                whereClause.append("'" + getPath(f.filePath) + "'");
                if(i != size -1){
                    whereClause.append(",");
                }
            }
            
        }
        // The closing parenthesis is appended to the buffer before it is joined with the column
        // prefix.
        String where = FIELD_LOCATION + " in ( "+ whereClause.append(")").toString();
        Log.d(TAG, "deleteByFilePath, where: " + where);
        // No bind arguments are passed because the values are already inlined in the clause.
        db.delete(FavoriteDatabaseHelper.TABLE_NAME, where, null);
        if (mListener != null) {
            mListener.onFavoriteDatabaseChanged();
        }
        
        sendFavoriteDatabaseChangedBroadcast();
    }
    
    /**
     * Runs one parameterized delete per path inside a single transaction, so the rows are
     * committed together. A null or empty list only logs and sends nothing.
     */
    public void deleteByFilePaths(List<String> filePaths, boolean isSendBroadcast) {
        if (checkIsInternalStorageFull()) {
            return;
        }
        
        if (null != filePaths && filePaths.size() > 0) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            String whereClause = null;
            for (String filePath : filePaths) {
                whereClause = FIELD_LOCATION + "=?";
                db.delete(TABLE_NAME, whereClause, new String[] { filePath });
            }
            // Marking the transaction successful before endTransaction is what makes the deletes
            // commit rather than roll back.
            db.setTransactionSuccessful();
            db.endTransaction();
            
            if (isSendBroadcast) {
                if (mListener != null) {
                    mListener.onFavoriteDatabaseChanged();
                }
                sendFavoriteDatabaseChangedBroadcast();
            }
        } else {
            Log.e(TAG, "path list == null or size <= 0.");
        }
    }
    
    /**
     * Returns the number of rows removed. It returns -1 when storage is full or the delete throws.
     * Neither the listener nor the broadcast is notified; onDatabaseChanged() can send both
     * afterwards.
     */
    public int deleteById(long id) {
        LogUtil.d(TAG, "deleteById, id: ", String.valueOf(id));
        int deleteCount = -1;
        if (checkIsInternalStorageFull()) {
            return deleteCount;
        }
        String whereClause = FIELD_ID + " = ? ";
        String[] whereArgs = new String[] {
            String.valueOf(id)
        };
        try {
            SQLiteDatabase db = getWritableDatabase();
            deleteCount = db.delete(FavoriteDatabaseHelper.TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "deleteById exception.", e);
        }
        return deleteCount;
    }
    
    /**
     * Same batch pattern as deleteByFilePaths, but keyed on _id. If any delete throws, success is
     * never marked and endTransaction rolls back the whole batch. The notification is still sent
     * when isSendBroadcast is true.
     */
    public void deleteByIds(List<Long> idList, boolean isSendBroadcast) {
        if (checkIsInternalStorageFull()) {
            return;
        }
        
        if (null != idList && idList.size() > 0) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                String whereClause = null;
                for (long id : idList) {
                    whereClause = FIELD_ID + "=?";
                    db.delete(TABLE_NAME, whereClause, new String[] { Long.toString(id) });
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "deleteByIds exception.", e);
            } finally {
                db.endTransaction();
            }
            
            if (isSendBroadcast) {
                if (mListener != null) {
                    mListener.onFavoriteDatabaseChanged();
                }
                sendFavoriteDatabaseChangedBroadcast();
            }
        } else {
            Log.d(TAG, "idList == null || idList.size() <= 0.");
        }
    }
    
    /**
     * Returns the new row id. It returns -1 when storage is full or the location is already
     * stored, and SQLiteDatabase.insert also yields -1 on failure.
     */
    public long insert(String title, String location) {
        Log.d(TAG, "insert, tilte: " + title + ", location: " + location);
        if (checkIsInternalStorageFull()) {
            return -1;
        }
        
        // The schema has no unique constraint on location, so this lookup is the only guard
        // against duplicate rows.
        if (isFavorite(location)) {
            return -1;
        }
        
        long result = getWritableDatabase().insert(
                FavoriteDatabaseHelper.TABLE_NAME, null, createValues(title, location));
        
        if (mListener != null) {
            mListener.onFavoriteDatabaseChanged();
        }
        
        sendFavoriteDatabaseChangedBroadcast();
        
        return result;
    }
    
    /**
     * Inserts every path not yet stored, with titles from getTitle, inside one transaction. An
     * exception rolls back the whole batch, yet the listener and broadcast still fire.
     */
    public void insert(List<FileInfo> fileList){
        Log.d(TAG, "insert.");
        if (checkIsInternalStorageFull()) {
            return;
        }
        
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            //When we do a lot database operation like insert,delete,update, 
            //we can just enter a transaction, then do batch operation, 
            //use setTransactionSuccessful() at last operation and then close the transaction
            //it can greatly improve the speed of our database operations
            db.beginTransaction();
            for (FileInfo fileinfo : fileList) {
                if(!isFavorite(fileinfo.filePath)){
                    db.insert(FavoriteDatabaseHelper.TABLE_NAME, null, createValues(
                            getTitle(fileinfo.filePath), fileinfo.filePath));
                }
            }  
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "batch insert exception.", e);
        } finally {
            // db stays null if getWritableDatabase itself threw, and then no transaction was
            // started.
            if (db != null) {
                db.endTransaction();
            }
        }
        
        if (mListener != null) {
            mListener.onFavoriteDatabaseChanged();
        }
        
        sendFavoriteDatabaseChangedBroadcast();
    }
    
    /**
     * Defaults to the file name from the path. When the resolved absolute path equals a storage
     * mount root, it returns that storage's localized name instead. Example: a path resolving to
     * mount path 2 gets storage_external.
     */
    private String getTitle(String path){
        String title = Util.getNameFromFilepath(path);
        String internalMountPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String externalMountPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String mUsbMountPath = DefaultStorageManager.getInstance().getStorageMountPath(3);
        
        String absolutePath = Util.getAbsolutePath(path);
        if (absolutePath != null && absolutePath.equals(internalMountPath)) {
            title = this.mContext.getString(R.string.storage_internal);
        } else if (absolutePath != null && absolutePath.equals(externalMountPath)) {
            title = this.mContext.getString(R.string.storage_external);
        } else if (absolutePath != null && absolutePath.equals(mUsbMountPath)) {
            title = this.mContext.getString(R.string.storage_otg);
        }
        
        return title;
    }
    
    /**
     * Collects the paths and delegates with notification on. A null or empty list only logs.
     */
    public void delete(List<FileInfo> fileList) {
        if (null != fileList && fileList.size() > 0) {
            List<String> filePaths = new ArrayList<String>();
            for (FileInfo info : fileList) {
                filePaths.add(info.filePath);
            }
            deleteByFilePaths(filePaths, true);
        } else {
            Log.e(TAG, "fileList == null || fileList.size() <= 0");
        }
    }
    
    /**
     * True when at least one row has exactly this location. Query failures are logged and yield
     * false, and the cursor is always closed.
     */
    public boolean isFavorite(String filePath) {
        boolean result = false;
        String selection = FIELD_LOCATION + "=?";
        String[] selectionArgs = new String[] {
            filePath
        };
        Cursor query = null;
        try {
            // No orderBy is passed, so rows come back in no defined order.
            query = getReadableDatabase().query(FavoriteDatabaseHelper.TABLE_NAME, null, selection,
                    selectionArgs, null, null, null);
            if (query != null) {
                result = (query.getCount() <= 0) ? false : true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isFavorite: exception = " + e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return result;
    }
    
    /**
     * Returns every row in no defined order, or null if the query throws. The caller owns the
     * cursor and must close it.
     */
    public Cursor query() {
        LogUtil.d(TAG, "query.");
        Cursor cursor= null;
        try {
            cursor = getReadableDatabase().query(
                    FavoriteDatabaseHelper.TABLE_NAME, null, null, null, null, null, null);
        } catch (Exception e) {
            Log.e(TAG, "query excpetion.", e);
        }
        return cursor;
    }

    /**
     * Rewrites title and location on every row whose location equals oldPath. Any null argument
     * makes it return without writing.
     */
    public void updatePath(String oldPath, String newTitle, String newLocation) {
        Log.d(TAG, "update, oldPath: " + oldPath + ", newName: " 
                + newTitle + ", newPath: " + newLocation);
        if (checkIsInternalStorageFull()) {
            return;
        }
        
        if (oldPath == null || newTitle == null || newLocation == null) return;
        
        String selection = FIELD_LOCATION + "=?";
        String[] selectionArgs = new String[] {
            oldPath
        };
        
        // This method closes the database in every branch where a cursor was obtained; later
        // get*Database calls reopen it.
        SQLiteDatabase db = getWritableDatabase();
        Cursor query = null;
        // Query the old path before update.
        if (db != null) {
            query = db.query(FavoriteDatabaseHelper.TABLE_NAME, null, selection, selectionArgs,
                    null, null, null);
        }
        if (query != null) {
            try {
                if (query.getColumnCount() < 1) {
                    return;
                }
                query.close();
                
                // Uses the same selection as the lookup, so all rows with the old location are
                // renamed.
                db.update(FavoriteDatabaseHelper.TABLE_NAME,
                        createValues(newTitle, newLocation), selection, selectionArgs);
                
                //update database, send intent to notify favorite changed.
                if (mListener != null) {
                    mListener.onFavoriteDatabaseChanged();
                }
                sendFavoriteDatabaseChangedBroadcast();
            } catch (Exception e) {
                Log.e(TAG, "updatePath: exception = " + e);
            } finally {
                if (query != null && !query.isClosed()) {
                    query.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        } else if (db != null) {
            db.close();
        }
    }
    
    /**
     * Static so code without a helper instance can send the same notification. The intent carries
     * only the action.
     */
    public static void sendFavoriteDatabaseChangedBroadcast(Context context) {
        Log.d(TAG, "favorite, sendFavoriteDatabaseChangedBroadcast.");
        context.sendBroadcast(new Intent(FavoriteDatabaseHelper.ACTION_FAVORITE_DATABASE_CHANGED));
    }
    
    private void sendFavoriteDatabaseChangedBroadcast() {
        sendFavoriteDatabaseChangedBroadcast(mContext);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate.");
        // Column location is plain text with no unique constraint, so duplicates are prevented
        // only by isFavorite.
        db.execSQL("Create table "+TABLE_NAME+"("+FIELD_ID+" integer primary key autoincrement,"+ 
                FIELD_TITLE+" text, " + FIELD_LOCATION + " text );");
    }
    
    public boolean isFirstCreate() {
        return firstCreate;
    }

    /**
     * Keeps existing rows and schema unchanged and only logs the version pair.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       Log.d(TAG, "onUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
    }
    
    /**
     * Implemented by the owner passed to the constructor to refresh its view after a write.
     */
    public interface FavoriteDatabaseListener {
        public void onFavoriteDatabaseChanged();
    }

    /**
     * Sends both notifications without touching the table, for callers that changed rows through
     * deleteById or other means.
     */
    public void onDatabaseChanged(){
        if (mListener != null) {
            mListener.onFavoriteDatabaseChanged();
        }
        sendFavoriteDatabaseChangedBroadcast();
    }
    
    /**
     * Delegates to deleteByFilePath, which performs the storage check and both notifications
     * itself.
     */
    public void onDatabaseChanged(List<FileInfo> fileList){
        if(fileList != null){ 
            deleteByFilePath(fileList);
        }else{
            Log.d(TAG, "file list == null.");
        }
    }

    /**
     * Runs on every open, so a database file whose favorite table is missing gets it recreated
     * without a version change.
     */
    @Override
    public void onOpen (SQLiteDatabase db) {
        LogUtil.i(TAG, "SQLiteDatabase onOpen");
        if(!tabbleIsExist(TABLE_NAME,db)){
            onCreate(db);
        }
    }
    
    /**
     * Counts sqlite_master entries of type table with the trimmed name. A null name or any
     * exception yields false, and the cursor is closed in all cases.
     */
    public boolean tabbleIsExist(String tableName,SQLiteDatabase db){  
        boolean result = false;  
        if(tableName == null){  
            return false;  
        }
        
        Cursor cursor = null;  
        try{  
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ?";
            cursor = db.rawQuery(sql, new String[] { tableName.trim() });  
            if(cursor.moveToNext()){  
                int count = cursor.getInt(0);  
                if(count>0){  
                    result = true;  
                }  
            }  
            else{  
                result = false;  
            }  
        }catch(Exception e){  
        }finally{  
            if(cursor != null){  
                cursor.close();  
            }  
        }  
        LogUtil.i(TAG,"SQLiteDatabase tabbleIsExist result="+result);
        return result;  
    } 
    
}
