/*
 * Gives a private-space file store a service for querying, encrypting, decrypting, deleting and
 * opening its files. The store's column names and content URIs are looked up by reflection, once
 * per constructor through init. Category queries run through an async query handler that reports
 * to the SecretCallback, and the other operations start AsyncTask subclasses whose references are
 * kept so cancelTask and release can stop them. Encrypt, decrypt and generic viewing are refused
 * while PrivacyManager reports a crypt run in progress, so only one such run is started at a time.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.IntentBuilder;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.model.MediaProviderAsyncQueryHandler;
import com.obtatec.filemanager.utils.GalleryParams;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SecretServiceImpl implements ISecretService {

    private static final String TAG = "FileManager_SecretServiceImpl";
    /**
     * Column names below are read by init from static fields of the private media store classes;
     * if any lookup throws, the remaining ones stay null.
     */
    private String MediaColumns_DISPLAY_NAME;
    private String AudioMedia_IS_MUSIC;
    private String FileColumns_DATE_MODIFIED;
    private String FileColumns_DATE_TAKEN;
    private String FileColumns_SIZE;
    private Context mContext;
    private ViewFileAsyncTask mViewFileAsyncTask;
    private CryptAsyncTask mCryptAsyncTask;
    private DeleteAsyncTask mDeleteAsyncTask;
    private DataLoadAsyncTask mDataLoadAsyncTask;
    private SecretProviderAsyncQueryHandler mAsyncQueryHandler;
    private ContentResolver mContentResolver;
    private SecretCallback mSecretCallback;
    /**
     * Class handles for the reflected store; getUriByCategory calls their static
     * getContentUri("external").
     */
    private Class<?> MediaColumns;
    private Class<?> Files;
    private Class<?> FileColumns;
    private Class<?> AudioMedia;
    private Class<?> ImagesMedia;
    private String FileColumns_DATA;
    private Class<?> VideoMedia;
    private String FileColumns_MIME_TYPE;
    private String FileColumns_ID;
    /**
     * System.nanoTime value of the last accepted or rejected view request; 0 means no request yet,
     * so the first one always passes.
     */
    private long mLastViewFileTime;

    /**
     * Sets up only the reflected names; context, resolver, handler and callback stay null, so the
     * query methods skip their query through the handler null check.
     */
    public SecretServiceImpl() {
        init();
    }

    public SecretServiceImpl(Context context, SecretCallback callback) {
        mContext = context;
        mSecretCallback = callback;
        // The resolver comes from the application singleton rather than the passed context, and
        // the handler created from it delivers query results to the same callback the tasks use.
        mContentResolver = AmigoFileManagerApp.getInstance().getContentResolver();
        mAsyncQueryHandler = new SecretProviderAsyncQueryHandler(
                mContentResolver, mSecretCallback);
        init();
    }

    /**
     * Joins one equality test per document MIME type with OR. For the set {a, b} the loop yields
     * "(m=='a') OR (m=='b') OR ", and cutting just after the last ")" removes the trailing " OR ".
     * An empty set gives lastIndexOf -1, endIndex 0 and an empty selection.
     */
    private String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        for (String doc : Util.sDocMimeTypesSet) {
            selection.append("(" + FileColumns_MIME_TYPE + "=='" + doc + "')" + " OR ");
        }
        int endIndex = selection.lastIndexOf(")") + 1;
        return selection.substring(0, endIndex);
    }

    /**
     * DataLoad and Delete tasks are interrupted through AsyncTask.cancel(true), while the crypt
     * and view tasks are told to stop through their own setCancelTask flag.
     */
    private void cancelTask() {
        if (mDataLoadAsyncTask != null) {
            mDataLoadAsyncTask.cancel(true);
        }
        if (mCryptAsyncTask != null) {
            mCryptAsyncTask.setCancelTask(true);
        }
        if (mDeleteAsyncTask != null) {
            mDeleteAsyncTask.cancel(true);
        }
        if (mViewFileAsyncTask != null) {
            mViewFileAsyncTask.setCancelTask(true);
        }
    }

    /**
     * 通过路径查找到私密空间媒体库对应的ID值
     * 
     * @param filePath
     *            文件路径
     * @return 对应的ID值，未找到时为-1
     */
    private long getDbIdFromPrivateMedia(String filePath, Context context) {
        // Returns -1 both when the reflective URI lookup fails and when no row matches the path,
        // so callers cannot tell the two cases apart.
        long id = -1;
        Cursor cursor = null;
        Uri uri = null;
        try {
            Class PrivateMediaStore = Class
                    .forName("android.provider.PrivateMediaStore$Images$Media");
            Method method = PrivateMediaStore.getMethod("getContentUri", String.class);
            uri = (Uri) method.invoke(null, "external");
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return id;
        }
        String[] projection = {
                FileColumns_ID, FileColumns_DATA
        };
        String selection = FileColumns_DATA + "=?";
        String[] selectionArgs = {
                filePath
        };
        try {
            // Only the first matching row is used; column 0 is the _ID entry of the projection.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (null != cursor && cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // The cursor is closed in finally so it is released even when the query or getLong
            // throws.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Returns null for categories without a case, which makes the query match every row of the
     * chosen URI.
     */
    private String getSelectionByCategory(FileCategory category) {
        String selection = null;
        switch (category) {
            case Doc:
                selection = buildDocSelection();
                break;
            case Music:
                // Keeps audio rows whose IS_MUSIC column is not the empty string.
                selection = AudioMedia_IS_MUSIC + " != '' ";
                break;
            case Video:
            case Picture:
                // Video and Picture share one filter: any row with a non-empty display name.
                selection = MediaColumns_DISPLAY_NAME + " != '' ";
                break;
            case Zip:
                // A row counts as an archive if its MIME type is zip or its path ends in .rar,
                // .7z, .gz or .bz2; the terms are plain ORs with no grouping.
                selection = FileColumns_MIME_TYPE + " == 'application/zip'" + " or " + FileColumns_DATA + " like '%.rar'" + " or "
                + FileColumns_DATA + " like '%.7z'" + " or " + FileColumns_DATA + " like '%.gz'" 
                + " or " + FileColumns_DATA + " like '%.bz2'";
                break;
            case Apk:
                selection = FileColumns_DATA + " LIKE '%.apk'";
                break;
            default:
                break;
        }
        return selection;
    }

    /**
     * Doc, Zip and Apk all read the generic Files table and are told apart only by the selection.
     * Other categories, and any reflection failure, give a null URI.
     */
    private Uri getUriByCategory(FileCategory category) {
        Uri uri = null;
        switch (category) {
            case Doc:
            case Zip:
            case Apk:
                try {
                    Method method = Files.getMethod("getContentUri", String.class);
                    uri = (Uri) method.invoke(null, "external");
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            case Music:
                try {
                    Method method = AudioMedia.getMethod("getContentUri", String.class);
                    uri = (Uri) method.invoke(null, "external");
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            case Video:
                try {
                    Method method = VideoMedia.getMethod("getContentUri", String.class);
                    uri = (Uri) method.invoke(null, "external");
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            case Picture:
                try {
                    Method method = ImagesMedia.getMethod("getContentUri", String.class);
                    uri = (Uri) method.invoke(null, "external");
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            default:
                break;
        }
        return uri;
    }

    /**
     * Must run before any query is built, because every projection, selection and URI depends on
     * these reflected values. A single failure aborts the rest of the block, so later fields
     * remain null.
     */
    private void init() {
        try {
            MediaColumns = Class.forName("android.provider.PrivateMediaStore$MediaColumns");
            Files = Class.forName("android.provider.PrivateMediaStore$Files");
            FileColumns = Class.forName("android.provider.PrivateMediaStore$Files$FileColumns");
            AudioMedia = Class.forName("android.provider.PrivateMediaStore$Audio$Media");
            ImagesMedia = Class.forName("android.provider.PrivateMediaStore$Images$Media");
            VideoMedia = Class.forName("android.provider.PrivateMediaStore$Video$Media");

            Field field = FileColumns.getField("_ID");
            FileColumns_ID = (String) field.get(null);

            field = FileColumns.getField("DATA");
            FileColumns_DATA = (String) field.get(null);

            field = FileColumns.getField("SIZE");
            FileColumns_SIZE = (String) field.get(null);

            field = FileColumns.getField("DATE_MODIFIED");
            FileColumns_DATE_MODIFIED = (String) field.get(null);

            field = FileColumns.getField("MIME_TYPE");
            FileColumns_MIME_TYPE = (String) field.get(null);

            field = MediaColumns.getField("DISPLAY_NAME");
            MediaColumns_DISPLAY_NAME = (String) field.get(null);

            field = AudioMedia.getField("IS_MUSIC");
            AudioMedia_IS_MUSIC = (String) field.get(null);

            // The date-taken column is read through the field named "datetaken" on FileColumns.
            field = FileColumns.getField("datetaken");
            FileColumns_DATE_TAKEN = (String) field.get(null);

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Rejects a view request issued less than one second after the previous one.
     */
    private boolean verifyElapsedTime() {
        boolean result = true;
        long currTime = System.nanoTime();
        long elapsedTime = 0L;
        // The stamp is overwritten even when a request is rejected, so repeated taps keep
        // extending the block. Calls at 0 s, 0.5 s and 1.2 s give the second an elapsed time of
        // 0.5 s and the third 0.7 s, so both are rejected.
        if (mLastViewFileTime > 0) {
            elapsedTime = currTime - mLastViewFileTime;
            Log.d(TAG, "elapsed: " + elapsedTime);
            if (elapsedTime < 1000 * 1000 * 1000) {
                Log.d(TAG, "elapsed time is to little.");
                result = false;
            }
        }
        mLastViewFileTime = currTime;
        return result;
    }

    private void viewPicture(FileInfo source, GalleryParams paraAlbumId) {
        Log.d(TAG, "viewPicture, source: " + source.filePath);
        Statistics.onEvent(mContext, "调用图库");
        // When the gallery app is reported frozen, the user is told to decrypt the file first and
        // no intent is sent.
        boolean frozen = IntentBuilder.isAppFrozen(mContext, 0);
        Log.d(TAG, "isAppFrozen: " + frozen);
        if (frozen) {
            String message = mContext.getResources().getString(R.string.msg_gallery)
                    + mContext.getResources().getString(R.string.msg_not_exists) + ", "
                    + mContext.getResources().getString(R.string.msg_open_after_decrypt);
            ToastUtil.showToast(mContext, message);
            return;
        }
        String type = IntentBuilder.getMimeType(source.filePath);
        Log.d(TAG, "type: " + type);
        Intent intent = new Intent();
        intent.setAction("amigo.intent.action.FILEMANAGER_PRIVACY_GALLERY");
        intent.setClassName("com.obtatec.gallery", "com.obtatec.gallery.app.privatemode.app.PrivacyActivity");
        // The content URI is the private images URI with the file's dbId appended as the last path
        // segment, so source.dbId must hold the store's row ID.
        Uri picUri = Uri.withAppendedPath(getUriByCategory(FileCategory.Picture),
                String.valueOf(source.dbId));
        Log.d(TAG, "picUri: " + picUri.toString());
        intent.setDataAndType(picUri, type);
        IntentBuilder.setGalleryParams(intent, paraAlbumId);
        // Any launch failure, including a missing activity, is only logged, so the user gets no
        // feedback.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "view picture " + source.filePath + " exception.", e);
        }
    }

    private void viewVideo(String source) {
        Log.d(TAG, "viewVideo, source: " + source.toString());
        boolean frozen = IntentBuilder.isAppFrozen(mContext, 1);
        Log.d(TAG, "isAppFrozen: " + frozen);
        if (frozen) {
            String message = mContext.getResources().getString(R.string.msg_video)
                    + mContext.getResources().getString(R.string.msg_not_exists) + ", "
                    + mContext.getResources().getString(R.string.msg_open_after_decrypt);
            ToastUtil.showToast(mContext, message);
            return;
        }
        String type = IntentBuilder.getMimeType(source);
        Log.d(TAG, "type: " + type);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setClassName("com.obtatec.video", "com.obtatec.video.player.MovieActivity");
        intent.setDataAndType(Uri.fromFile(new File(source)), type);
        intent.putExtra("isPrivateVideo", true);
        intent.putExtra("isEncryptVideo", false);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String msg = mContext.getResources().getString(R.string.msg_unable_open_file);
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "view video " + source + " exception.", e);
        }
    }

    @Override
    public void cancelDecryptFiles() {
        // Encryption and decryption share one task field, so this and cancelEncryptFiles both
        // cancel whichever crypt run is active. The flag is set only while PrivacyManager reports
        // work in progress.
        boolean isEncryptingOrDecrypting = PrivacyManager.getInstance().isEncryptingOrDecrypting();
        Log.d(TAG, "cancelDecryptFiles, isEncryptingOrDecrypting: " + isEncryptingOrDecrypting);
        if (mCryptAsyncTask != null && isEncryptingOrDecrypting) {
            mCryptAsyncTask.setCancelTask(true);
        }
    }

    @Override
    public void cancelEncryptFiles() {
        boolean isEncryptingOrDecrypting = PrivacyManager.getInstance().isEncryptingOrDecrypting();
        Log.d(TAG, "cancelEncryptFiles, isEncryptingOrDecrypting: " + isEncryptingOrDecrypting);
        if (mCryptAsyncTask != null && isEncryptingOrDecrypting) {
            mCryptAsyncTask.setCancelTask(true);
        }
    }

    @Override
    public void clearSecretTmpDir() {
        Log.d(TAG, "clearSecretTmpDir.");
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        // The temporary directory is the same one viewFile passes to ViewFileAsyncTask.
        FileInfo fileInfo = FileInfo.newInstance("/storage/emulated/0/filemanager/tmp/");
        fileInfoList.add(fileInfo);
        MediaProviderAsyncQueryHandler asyncQueryHandler = new MediaProviderAsyncQueryHandler(
                mContentResolver, null);
        // The task is not stored in mDeleteAsyncTask, so cancelTask and release cannot stop it.
        // Its handler has no callback, so nothing is reported back.
        DeleteAsyncTask asyncTask = new DeleteAsyncTask(fileInfoList, asyncQueryHandler);
        asyncTask.execute();
    }

    @Override
    public void decryptFiles(List<FileInfo> sourceList, String target) {
        Log.d(TAG, "decryptFiles.");
        // The checks run in order: an empty list and an empty target are only logged, while a busy
        // crypt state also shows a toast.
        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "sourceList == null || sourceList.size() <= 0.");
            return;
        }
        if (TextUtils.isEmpty(target)) {
            Log.e(TAG, "target is empty.");
            return;
        }
        if (PrivacyManager.getInstance().isEncryptingOrDecrypting()) {
            Log.i(TAG, "decryptFiles, isEncryptingOrDecrypting.");
            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.msg_crypting));
            return;
        }
        // The false flag selects decryption; encryptFiles passes true to the same task type.
        mCryptAsyncTask = new CryptAsyncTask(mContext, mSecretCallback, false, sourceList, target);
        mCryptAsyncTask.execute();
    }

    @Override
    public void deleteEncryptedFiles(List<FileInfo> sourceList) {
        Log.d(TAG, "deleteEncryptedFiles.");
        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "source list ==null || size is 0.");
            return;
        }
        // Deletion goes through the shared handler so the callback sees the result. Unlike the
        // crypt calls, no busy check is made.
        mDeleteAsyncTask = new DeleteAsyncTask(mSecretCallback, sourceList,
                mAsyncQueryHandler);
        mDeleteAsyncTask.execute();
    }

    @Override
    public void encryptFiles(List<FileInfo> sourceList, String target) {
        Log.d(TAG, "encryptFiles.");
        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "sourceList == null || sourceList.size() <= 0.");
            return;
        }
        if (TextUtils.isEmpty(target)) {
            Log.e(TAG, "target is empty.");
            return;
        }
        if (PrivacyManager.getInstance().isEncryptingOrDecrypting()) {
            Log.i(TAG, "encryptFiles, isEncryptingOrDecrypting.");
            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.msg_crypting));
            return;
        }
        try {
            mCryptAsyncTask = new CryptAsyncTask(mContext, mSecretCallback, true, sourceList,
                    target);
            mCryptAsyncTask.execute();
        } catch (Exception e) {
            Log.e(TAG, "encryptFiles exception.", e);
        }
    }

    /**
     * The category is passed as the query cookie with CATEGORY_DATA_QUERY_TOKEN, letting the
     * handler route the result back to the right category.
     */
    @Override
    public void getDataByCategory(FileCategory category) {
        Log.d(TAG, "getDataByCategory, category: " + category.toString());
        Uri uri = getUriByCategory(category);
        Log.d(TAG, "uri: " + uri);
        String[] projection = {
                FileColumns_ID, FileColumns_DATA, FileColumns_SIZE, FileColumns_DATE_MODIFIED,
                FileColumns_DATE_TAKEN
        };
        String selection = getSelectionByCategory(category);
        Log.d(TAG, "selection: " + selection + " FileColumns_DATE_TAKEN:" + FileColumns_DATE_TAKEN
                + ", id: " + FileColumns_ID + ", data: " + FileColumns_DATA + ", modify: "
                + FileColumns_DATE_MODIFIED);
        // Newest first: rows are sorted by modification date, and ties are broken by date taken,
        // both descending.
        String orderBy = FileColumns_DATE_MODIFIED + " desc, " + FileColumns_DATE_TAKEN + " desc";
        if (mAsyncQueryHandler != null) {
            mAsyncQueryHandler.startQuery(Config.CATEGORY_DATA_QUERY_TOKEN, category, uri,
                    projection, selection, null, orderBy);
        }
    }

    @Override
    public void getDataByFilePath(String filePath) {
        Log.d(TAG, "getDataByFilePath, filePath: " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is empty.");
            return;
        }
        mDataLoadAsyncTask = new DataLoadAsyncTask(mSecretCallback);
        // The load runs on the thread pool executor, so it does not wait behind other tasks
        // started with execute(), which use the serial executor.
        mDataLoadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
    }

    @Override
    public void getInfoByCategory(FileCategory category) {
        Log.d(TAG, "getInfoByCategory, category: " + category.toString());
        Uri uri = getUriByCategory(category);
        Log.d(TAG, "uri: " + uri);
        // This is an aggregate query returning one row with the row count and the sum of the _size
        // column. The column name is written literally here rather than taken from
        // FileColumns_SIZE.
        String[] projection = {
                "COUNT(*)", "SUM(_size)"
        };
        String selection = getSelectionByCategory(category);
        Log.d(TAG, "selection: " + selection);
        if (mAsyncQueryHandler != null) {
            mAsyncQueryHandler.startQuery(Config.CATEGORY_INFO_QUERY_TOKEN, category, uri,
                    projection, selection, null, null);
        }
    }

    /**
     * Call this last: it stops the running tasks and drops the context, callback and handler.
     * Later category queries are then skipped, and the other methods would run with a null
     * context.
     */
    @Override
    public void release() {
        Log.d(TAG, "release.");
        cancelTask();
        mDataLoadAsyncTask = null;
        mCryptAsyncTask = null;
        mDeleteAsyncTask = null;
        mViewFileAsyncTask = null;
        mSecretCallback = null;
        mAsyncQueryHandler = null;
        mContentResolver = null;
        mContext = null;
    }

    @Override
    public void viewFile(FileInfo source) {
        viewFile(source, null);
    }

    @Override
    public void viewFile(FileInfo source, GalleryParams paramAlbumId) {
        Log.d(TAG, "viewFile.");
        // The time check runs before validation, so even an invalid request resets the one-second
        // window.
        boolean enable = verifyElapsedTime();
        Log.d(TAG, "enable: " + enable);
        if (!enable) {
            return;
        }
        if (source == null || TextUtils.isEmpty(source.filePath)) {
            Log.e(TAG, "source == null.");
            return;
        }
        // Images and videos are handed to external apps before the crypt busy check, so they can
        // be opened while a crypt run is active; other types must wait.
        if (Util.isImage(source.filePath)) {
            viewPicture(source, paramAlbumId);
            return;
        }
        if (Util.isVideo(source.filePath)) {
            viewVideo(source.filePath);
            return;
        }
        if (PrivacyManager.getInstance().isEncryptingOrDecrypting()) {
            Log.i(TAG, "viewFile, isEncryptingOrDecrypting.");
            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.msg_crypting));
            return;
        }
        // Every other file type goes to ViewFileAsyncTask with the shared temporary directory as
        // its working location; clearSecretTmpDir deletes that directory.
        mViewFileAsyncTask = new ViewFileAsyncTask(mContext, mSecretCallback, source,
                "/storage/emulated/0/filemanager/tmp/");
        mViewFileAsyncTask.execute();
    }
}
