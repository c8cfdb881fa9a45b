/*
 * Keeps a SQLite table of favorite files, where each row holds a title and a location path keyed
 * by an autoincrement id, and offers single and batch insert, delete, rename and query over it.
 * Every write method first calls checkIsInternalStorageFull, which shows a toast and aborts the
 * write when free space is below 8192. After a change, most writes call the optional
 * FavoriteDatabaseListener and then broadcast ACTION_FAVORITE_DATABASE_CHANGED through the stored
 * Context. onOpen recreates the table when it is missing, while onUpgrade only logs, so existing
 * rows carry over across versions.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.R;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDatabaseHelper extends SQLiteOpenHelper {

  private static final String TAG = "FileManager_FavoriteDatabaseHelper";

  /**
   * Raising this number triggers onUpgrade, which only logs, so the existing table and its rows
   * stay as they are.
   */
  private static final int DATABASE_VERSION = 5;

  /**
   * Action of the broadcast sent after changes, so receivers can refresh favorites without
   * registering a listener.
   */
  public static final String ACTION_FAVORITE_DATABASE_CHANGED =
      "com.quatalio.app.android.timelyInfo.filemanager.intent.action.FAVORITE_DATABASE_CHANGED";

  private static final String TABLE_NAME = "favorite";

  private static final String DATABASE_NAME = "file_explorer";

  public static final String FIELD_ID = "_id";

  public static final String FIELD_TITLE = "title";

  public static final String FIELD_LOCATION = "location";

  /**
   * Called synchronously on the caller's thread, before the broadcast is sent; null means only the
   * broadcast is sent.
   */
  private FavoriteDatabaseListener mListener = null;

  private boolean firstCreate;
  /**
   * Used for toasts, string resources and sendBroadcast.
   */
  private Context mContext;


  public interface FavoriteDatabaseListener {
    public void onFavoriteDatabaseChanged();
  }

  public FavoriteDatabaseHelper(Context context, FavoriteDatabaseListener listener) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mListener = listener;
    mContext = context;
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d(TAG, "onUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    // Recreate the table when it does not exist
    LogUtil.i(TAG, "SQLiteDatabase onOpen");
    // onOpen runs on every open, so a table missing from an existing database file is rebuilt here
    // before any query touches TABLE_NAME.
    if (!tabbleIsExist(TABLE_NAME, db)) {
      onCreate(db);
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.d(TAG, "onCreate.");

    // Location has no unique constraint; duplicates are kept out only by the isFavorite checks in
    // the insert methods.
    db.execSQL(
        "Create table "
            + TABLE_NAME
            + "("
            + FIELD_ID
            + " integer primary key autoincrement,"
            + FIELD_TITLE
            + " text, "
            + FIELD_LOCATION
            + " text );");
  }

  /**
   * Gets free space for the mount path returned for index 1 and treats anything below 8192 as
   * full. For example, 4096 returns true and shows the insufficient-memory toast, and the calling
   * write then returns without touching the database.
   */
  private boolean checkIsInternalStorageFull() {
    DefaultStorageManager mDefaultStorageManager = DefaultStorageManager.getInstance();
    String internalStoragePath =
        mDefaultStorageManager.getStorageMountPath(1);
    long freeSpace = EditUtility.getFreeSpace(internalStoragePath);
    Log.d(TAG, "checkIsInternalStorageFull: freeSpace = " + freeSpace);
    boolean isFull = freeSpace < 8192L;
    if (isFull) {
      ToastUtil.showToast(mContext,
          mContext.getResources().getString(R.string.str_insufficient_memory));
    }
    return isFull;
  }

  /**
   * Lets outside code fire the same listener-then-broadcast notification that the write methods
   * use.
   */
  public void onDatabaseChanged() {
    if (mListener != null) {
      mListener.onFavoriteDatabaseChanged();
    }
    sendFavoriteDatabaseChangedBroadcast();
  }

  public boolean isFirstCreate() {
    return firstCreate;
  }

  private ContentValues createValues(String title, String location) {
    ContentValues values = new ContentValues();
    values.put(FIELD_TITLE, title);
    values.put(FIELD_LOCATION, location);
    return values;
  }

  /**
   * Rewrites the title and location of rows whose location equals oldPath. For example, oldPath
   * /a/x.txt with newName y.txt and newPath /a/y.txt renames that favorite. A null argument makes
   * the call a no-op.
   */
  public void updatePath(String oldPath, String newName, String newPath) {
    Log.d(TAG, "update, oldPath: " + oldPath + ", newName: " + newName + ", newPath: " + newPath);
    if (checkIsInternalStorageFull()) return;

    if (oldPath != null && newName != null && newPath != null) {
      String whereClause = FIELD_LOCATION + "=?";
      String[] whereValues = new String[] { oldPath };

      SQLiteDatabase db = getWritableDatabase();
      Cursor c = null;
      // getColumnCount counts result columns, not rows, so the branch below runs whenever the
      // query returned a cursor; with no matching row, update changes nothing but the notification
      // is still sent.
      if (db != null) c = db.query(TABLE_NAME, null, whereClause, whereValues, null, null, null);
      try {

        if (c != null && c.getColumnCount() >= 1) {
          // The cursor is closed before the update; finally checks isClosed so it is not closed a
          // second time.
          c.close();
          db.update(TABLE_NAME, createValues(newName, newPath), whereClause, whereValues);
          if (mListener != null) {
            mListener.onFavoriteDatabaseChanged();
          }
          sendFavoriteDatabaseChangedBroadcast();
        }
      } catch (Exception e) {
        android.util.Log.e(TAG, "updatePath: exception = " + e);
      } finally {
        if (c != null && !c.isClosed()) {
          c.close();
        }
        if (db != null) {
          // Closing here means later getWritableDatabase calls on this helper open the database
          // again.
          db.close();
        }
      }
    }
  }

  /**
   * Doubles single quotes so a path can sit inside a quoted SQL literal; for example, it's.txt
   * becomes it''s.txt.
   */
  private static String getPath(String path) {
    if (path.contains("'")) {
      path = path.replace("'", "''");
    }
    return path;
  }

  /**
   * Delete the record that presents selected files specified by filePath from database.
   *
   * @param list the files whose records are deleted
   */

  public void deleteByFilePath(List<FileInfo> list) {
    if (checkIsInternalStorageFull()) return;

    SQLiteDatabase db = getWritableDatabase();
    // The clause is built as literals because no bind arguments are passed. For files /a and /b it
    // reads location in ( '/a','/b'), and a null list entry adds nothing.
    StringBuffer sb = new StringBuffer().append(FIELD_LOCATION + " in ( ");
    int size = list.size();
    FileInfo temp;

    for (int i = 0; i < size; ++i) {
      temp = list.get(i);
      if (temp != null) {
        sb.append("'" + getPath(temp.filePath) + "'");
        if (i != size - 1) {
          sb.append(",");
        }
      }
    }
    sb.append(")");
    String whereClause = sb.toString();
    Log.d(TAG, "deleteByFilePath, where: " + whereClause);
    db.delete(TABLE_NAME, whereClause, null);
    if (mListener != null) {
      mListener.onFavoriteDatabaseChanged();
    }
    sendFavoriteDatabaseChangedBroadcast();
  }

  /**
   * Returns early on a null or empty list; otherwise it collects each filePath and hands them to
   * deleteByFilePaths with notification on.
   */
  public void delete(List<FileInfo> list) {
    if (list == null || list.size() <= 0) {
      Log.e(TAG, "fileList == null || fileList.size() <= 0");
      return;
    }
    List<String> fileNameList = new ArrayList<String>();
    for (FileInfo info : list) {
      fileNameList.add(info.filePath);
    }

    deleteByFilePaths(fileNameList, true);
  }

  public void deleteByFilePaths(List<String> filePathList, boolean needBroadCast) {
    if (checkIsInternalStorageFull()) return;

    if (filePathList == null || filePathList.size() <= 0) {
      Log.e(TAG, "path list == null or size <= 0.");
      return;
    }
    SQLiteDatabase db = getWritableDatabase();
    // One transaction wraps all the deletes so the batch commits together. Each path is bound as a
    // parameter, so quotes need no escaping here.
    db.beginTransaction();
    for (String filePath : filePathList) {
      db.delete(TABLE_NAME, FIELD_LOCATION + "=?", new String[] { filePath });
    }
    db.setTransactionSuccessful();
    db.endTransaction();
    if (needBroadCast) {
      if (mListener != null) {
        mListener.onFavoriteDatabaseChanged();
      }
      sendFavoriteDatabaseChangedBroadcast();
    }
  }

  /**
   * Deletes rows by primary key inside one transaction. If an exception is thrown, it is logged
   * and the transaction ends without setTransactionSuccessful, which rolls back the whole batch;
   * notification still follows when needBroadCast is true.
   */
  public void deleteByIds(List<Long> idList, boolean needBroadCast) {
    if (checkIsInternalStorageFull()) return;
    if (idList == null || idList.size() <= 0) {
      Log.d(TAG, "idList == null || idList.size() <= 0.");
      return;
    }
    SQLiteDatabase db = null;
    try {
      db = getWritableDatabase();
      db.beginTransaction();
      for (Long id : idList) {
        db.delete(TABLE_NAME, FIELD_ID + "=?", new String[] { Long.toString(id) });
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Log.e(TAG, "deleteByIds exception.", e);
    } finally {
      db.endTransaction();
    }

    if (needBroadCast) {
      if (mListener != null) {
        mListener.onFavoriteDatabaseChanged();
      }
      sendFavoriteDatabaseChangedBroadcast();
    }
  }

  /**
   * Returns the new row id. It returns -1 when storage is full or the location is already stored,
   * and db.insert also returns -1 on failure.
   */
  public long insert(String title, String location) {//insert one
    Log.d(TAG, "insert, tilte: " + title + ", location: " + location);
    if (checkIsInternalStorageFull()) return -1;
    if (isFavorite(location)) {
      return -1;
    }
    SQLiteDatabase db = getWritableDatabase();
    long r;
    r = db.insert(TABLE_NAME, null, createValues(title, location));
    if (mListener != null) {
      mListener.onFavoriteDatabaseChanged();
    }
    sendFavoriteDatabaseChangedBroadcast();
    return r;
  }

  /**
   * Skips locations that are already stored and takes each title from getTitle. An exception rolls
   * back the whole batch, yet the listener and broadcast still fire afterwards.
   */
  public void insert(List<FileInfo> fileList) {//list to insert
    Log.d(TAG, "insert.");
    if (checkIsInternalStorageFull()) return;

    SQLiteDatabase db = null;
    try {
      db = getWritableDatabase();
      db.beginTransaction();
      for (FileInfo info : fileList) {
        if (isFavorite(info.filePath)) {
          continue;
        }
        db.insert(TABLE_NAME, null, createValues(getTitle(info.filePath), info.filePath));
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Log.e(TAG, "batch insert exception.", e);
    } finally {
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
   * Removes every row with exactly this location and always notifies, even when no row matched.
   */
  public void delete(String location) {//delete one
    Log.d(TAG, "delete, location: " + location);
    if (checkIsInternalStorageFull()) return;

    SQLiteDatabase db = getWritableDatabase();
    String defaultSelectClause = FIELD_LOCATION + "=?";
    db.delete(TABLE_NAME, defaultSelectClause, new String[] { location });
    if (mListener != null) {
      mListener.onFavoriteDatabaseChanged();
    }

    sendFavoriteDatabaseChangedBroadcast();
  }

  /**
   * Delete one record only specified by id.
   *
   * @param id the record id
   * @return the number of deleted rows, or -1 on failure
   */
  public int deleteById(long id) {
    LogUtil.d(TAG, "deleteById, id: ", String.valueOf(id));
    if (checkIsInternalStorageFull()) return -1;
    int ret = -1;
    try {
        SQLiteDatabase db = getWritableDatabase();

        String defaultSelectClause = FIELD_ID + " = ? ";
        ret = db.delete(TABLE_NAME, defaultSelectClause, new String[] { String.valueOf(id) });
      } catch (Exception e) {
        Log.e(TAG, "deleteById exception.", e);
        return ret;
      }
    return ret;
  }

  /**
   * Returns a cursor over all rows and columns, or null if opening or querying throws; the caller
   * must close it.
   */
  public Cursor query() {
    LogUtil.d(TAG, "query.");
    SQLiteDatabase db = null;

    Cursor cursor = null;
    try {
      db = getReadableDatabase();
      cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
    } catch (Exception e) {
      Log.e(TAG, "query excpetion.", e);
    }

    return cursor;
  }

  /**
   * Matches the location as an exact string. A null cursor or any exception counts as not
   * favorite, and the cursor is always closed before returning.
   */
  public boolean isFavorite(String location) {//judge the user has collected
    boolean existed = false;
    Cursor c = null;
    String QUERY_SELECTION = FIELD_LOCATION + "=?";
    String[] param = new String[] { location };
    SQLiteDatabase db = null;

    try {
      db = getReadableDatabase();
      c = db.query(TABLE_NAME, null, QUERY_SELECTION, param, null, null, null);
      if (null != c) {
        existed = c.getCount() > 0 ? true : false;
      } else {
        return false;
      }

    } catch (Exception e) {
      android.util.Log.e(TAG, "isFavorite: exception = " + e);
      if (null != c) {
        c.close();
      }
      return false;
    } finally {
      if (null != c) {
        c.close();
      }
    }

    return existed;
  }

  /**
   * 判断表是否存在
   */
  public boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
    boolean result = false;
    if (tableName == null) {
      return false;
    }
    Cursor cursor = null;
    try {
      String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
      cursor = db.rawQuery(sql, new String[] { tableName.trim() });
      if (cursor.moveToNext()) {
        int count = cursor.getInt(0);
        if (count > 0) {
          result = true;
        }
      }
    } catch (Exception e) {
      // treated as not existing
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    LogUtil.i(TAG, "SQLiteDatabase tabbleIsExist result=" + result);
    return result;
  }

  /**
   * Send favorite database changed broadcast.
   *
   * @param context The context.
   */
  public static void sendFavoriteDatabaseChangedBroadcast(Context context) {
    Log.d(TAG, "favorite, sendFavoriteDatabaseChangedBroadcast.");
    Intent intent = new Intent(ACTION_FAVORITE_DATABASE_CHANGED);
    context.sendBroadcast(intent);
  }

  /**
   * Send favorite database changed broadcast.
   */
  private void sendFavoriteDatabaseChangedBroadcast() {
    sendFavoriteDatabaseChangedBroadcast(mContext);
  }

  /**
   * Starts from the file name of location and replaces it with a storage label when the absolute
   * path of location equals the mount path for index 1, 2 or 3, checked in that order. For
   * example, a location equal to the index-1 mount path gets R.string.storage_internal as its
   * title.
   */
  private String getTitle(String location) {
    String _title = Util.getNameFromFilepath(location);
    DefaultStorageManager mDefaultStorageManager = DefaultStorageManager.getInstance();
    final String internalPath =
        mDefaultStorageManager.getStorageMountPath(1);
    final String externalPath =
        mDefaultStorageManager.getStorageMountPath(2);
    final String otgPath;
    otgPath = mDefaultStorageManager.getStorageMountPath(3);
    String path = Util.getAbsolutePath(location);
    if (path != null) {
      if (path.equals(internalPath)) {
        _title = mContext.getString(R.string.storage_internal);
      } else if (path.equals(externalPath)) {
        _title = mContext.getString(R.string.storage_external);
      } else if (path.equals(otgPath)) {
        _title = mContext.getString(R.string.storage_otg);
      }
    }
    return _title;
  }
}
