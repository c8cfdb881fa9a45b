/*
 * Serves a private file area: it lists, counts, encrypts, decrypts, deletes and opens files held
 * in a separate media store that is reached only through reflection. The constructor looks up that
 * store's classes and column names once, and every later query is built from them. Listing and
 * counting go through an async query handler, and bulk work runs on AsyncTasks whose handles are
 * kept so that release() can stop them. A shared PrivacyManager flag blocks a new encrypt, decrypt
 * or non-media view while one is already running.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.IntentBuilder;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;
import com.vivo.wingman.lwsv.model.MediaProviderAsyncQueryHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecretServiceImpl implements ISecretService {

    private static final String TAG = "FileManager_SecretServiceImpl";

    /**
     * Handles to the private media store classes, filled by init(); getUriByCategory calls their
     * static getContentUri.
     */
    private String FileColumns_DATE_TAKEN;
    private Class<?> MediaColumns;
    private Class<?> Files;
    private Class<?> FileColumns;
    private Class<?> AudioMedia;
    private Class<?> ImagesMedia;
    private Class<?> VideoMedia;

    /**
     * Column names read from the store's static fields. Any that init() did not reach stay null
     * and turn into "null" inside the query strings.
     */
    private String FileColumns_ID;
    private String FileColumns_DATA;
    private String FileColumns_SIZE;
    private String FileColumns_DATE_MODIFIED;
    private String FileColumns_MIME_TYPE;
    private String MediaColumns_DISPLAY_NAME;
    private String AudioMedia_IS_MUSIC;

    private Context mContext;
    private ContentResolver mContentResolver;
    private SecretProviderAsyncQueryHandler mAsyncQueryHandler;
    private SecretCallback mSecretCallback;

    private DataLoadAsyncTask mDataLoadAsyncTask;
    private CryptAsyncTask mCryptAsyncTask;
    private DeleteAsyncTask mDeleteAsyncTask;
    private ViewFileAsyncTask mViewFileAsyncTask;

    /**
     * System.nanoTime() of the most recent viewFile call; 0 means no call yet.
     */
    private long mLastViewFileTime;

    /**
     * Only the reflection lookups run here. Context, resolver, query handler and callback stay
     * null, so the query, crypt and view methods need the two-argument constructor.
     */
    public SecretServiceImpl() {
        init();
    }

    public SecretServiceImpl(Context context, SecretCallback callback) {
        mContext = context;
        mSecretCallback = callback;
        // The resolver comes from the application singleton rather than from the passed context,
        // and results go to the callback through the handler.
        mContentResolver = AmigoFileManagerApp.getInstance().getContentResolver();
        mAsyncQueryHandler = new SecretProviderAsyncQueryHandler(mContentResolver,
                mSecretCallback);
        init();
    }

    /**
     * Each lookup runs in order inside one try. The first failure skips the rest, so the fields
     * read before it keep their values and the later ones stay null.
     */
    private void init() {
        try {
            MediaColumns = Class.forName("android.provider.PrivateMediaStore$MediaColumns");
            Files = Class.forName("android.provider.PrivateMediaStore$Files");
            FileColumns = Class.forName("android.provider.PrivateMediaStore$Files$FileColumns");
            AudioMedia = Class.forName("android.provider.PrivateMediaStore$Audio$Media");
            ImagesMedia = Class.forName("android.provider.PrivateMediaStore$Images$Media");
            VideoMedia = Class.forName("android.provider.PrivateMediaStore$Video$Media");

            FileColumns_ID = (String) FileColumns.getField("_ID").get(null);
            FileColumns_DATA = (String) FileColumns.getField("DATA").get(null);
            FileColumns_SIZE = (String) FileColumns.getField("SIZE").get(null);
            FileColumns_DATE_MODIFIED = (String) FileColumns.getField("DATE_MODIFIED").get(null);
            FileColumns_MIME_TYPE = (String) FileColumns.getField("MIME_TYPE").get(null);

            MediaColumns_DISPLAY_NAME = (String) MediaColumns.getField("DISPLAY_NAME").get(null);
            AudioMedia_IS_MUSIC = (String) AudioMedia.getField("IS_MUSIC").get(null);
            FileColumns_DATE_TAKEN = (String) FileColumns.getField("datetaken").get(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    @Override
    public void release() {
        Log.d(TAG, "release.");

        // Tasks are stopped before their references are dropped; otherwise running tasks could no
        // longer be reached to cancel.
        cancelTask();

        mDataLoadAsyncTask = null;
        mCryptAsyncTask = null;
        mDeleteAsyncTask = null;
        mViewFileAsyncTask = null;

        // After this point the instance holds no context or callback and should not be used again.
        mSecretCallback = null;

        mAsyncQueryHandler = null;
        mContentResolver = null;
        mContext = null;
    }

    /**
     * The load and delete tasks are stopped with AsyncTask.cancel(true). The crypt and view tasks
     * are only flagged through their own setCancelTask.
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

    @Override
    public void getDataByFilePath(String filePath) {
        Log.d(TAG, "getDataByFilePath, filePath: " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is empty.");
            return;
        }

        mDataLoadAsyncTask = new DataLoadAsyncTask(mSecretCallback);
        // Uses the thread-pool executor, so a load can run in parallel with the tasks started by
        // plain execute().
        mDataLoadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
    }

    @Override
    public void getDataByCategory(FileCategoryHelper.FileCategory category) {
        Log.d(TAG, "getDataByCategory, category: " + category.toString());

        Uri uri = getUriByCategory(category);
        Log.d(TAG, "uri: " + uri);
        // projection
        String[] projection = new String[] {
                FileColumns_ID,
                FileColumns_DATA,
                FileColumns_SIZE,
                FileColumns_DATE_MODIFIED,
                FileColumns_DATE_TAKEN};
        String selection = getSelectionByCategory(category);
        Log.d(TAG, "selection: " + selection + " FileColumns_DATE_TAKEN:" + FileColumns_DATE_TAKEN + ", id: " +
                FileColumns_ID + ", data: " +
                FileColumns_DATA + ", modify: " + FileColumns_DATE_MODIFIED);
        String[] selectionArgs = null;
        // Newest modification first; rows with the same modification time are then ordered by date
        // taken, newest first.
        String orderBy = FileColumns_DATE_MODIFIED + " desc, " + FileColumns_DATE_TAKEN + " desc";

        // Token 1002 marks a row listing, unlike 1001 used by getInfoByCategory. The category
        // rides along as the cookie so the result can be matched to its request.
        mAsyncQueryHandler.startQuery(1002, category,
                uri, projection, selection, selectionArgs, orderBy);
    }

    @Override
    public void getInfoByCategory(FileCategoryHelper.FileCategory category) {
        Log.d(TAG, "getInfoByCategory, category: " + category.toString());

        Uri uri = getUriByCategory(category);
        Log.d(TAG, "uri: " + uri);
        // projection
        String[] projection = new String[] {"COUNT(*)", "SUM(_size)"};
        String selection = getSelectionByCategory(category);
        Log.d(TAG, "selection: " + selection);

        // No query starts once release() has cleared the handler.
        if (mAsyncQueryHandler != null) {
            mAsyncQueryHandler.startQuery(1001,
                    category, uri, projection, selection, null, null);
        }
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

        // The flag is global to PrivacyManager, so an operation started by any instance blocks
        // this one. The user gets a toast and nothing is queued.
        boolean isEncryptingOrDecrypting = PrivacyManager.getInstance().isEncryptingOrDecrypting();
        if (isEncryptingOrDecrypting) {
            Log.i(TAG, "encryptFiles, isEncryptingOrDecrypting.");
            ToastUtil.showToast(mContext,
                    mContext.getResources().getString(R.string.msg_crypting));
            return;
        }

        try {
            // The true argument makes this an encryption; decryptFiles builds the same task with
            // false.
            mCryptAsyncTask = new CryptAsyncTask(mContext, mSecretCallback,
                    true, sourceList, target);
            mCryptAsyncTask.execute();
        } catch (Exception e) {
            Log.e(TAG, "encryptFiles exception.", e);
        }
    }

    @Override
    public void cancelEncryptFiles() {
        boolean isEncryptingOrDecrypting = PrivacyManager.getInstance().isEncryptingOrDecrypting();
        Log.d(TAG, "cancelEncryptFiles, isEncryptingOrDecrypting: " + isEncryptingOrDecrypting);
        // A cancel is sent only when a task exists and the manager still reports work in progress.
        if (mCryptAsyncTask != null && isEncryptingOrDecrypting) {
            mCryptAsyncTask.setCancelTask(true);
        }
    }

    @Override
    public void decryptFiles(List<FileInfo> sourceList, String target) {
        Log.d(TAG, "decryptFiles.");

        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "sourceList == null || sourceList.size() <= 0.");
            return;
        }

        if (TextUtils.isEmpty(target)) {
            Log.e(TAG, "target is empty.");
            return;
        }

        boolean isEncryptingOrDecrypting = PrivacyManager.getInstance().isEncryptingOrDecrypting();
        if (isEncryptingOrDecrypting) {
            Log.i(TAG, "decryptFiles, isEncryptingOrDecrypting.");
            ToastUtil.showToast(mContext,
                    mContext.getResources().getString(R.string.msg_crypting));
            return;
        }

        mCryptAsyncTask = new CryptAsyncTask(mContext, mSecretCallback,
                false, sourceList, target);
        mCryptAsyncTask.execute();
    }

    @Override
    public void cancelDecryptFiles() {
        boolean isEncryptingOrDecrypting = PrivacyManager.getInstance().isEncryptingOrDecrypting();
        Log.d(TAG, "cancelDecryptFiles, isEncryptingOrDecrypting: " + isEncryptingOrDecrypting);
        if (mCryptAsyncTask != null && isEncryptingOrDecrypting) {
            mCryptAsyncTask.setCancelTask(true);
        }
    }

    @Override
    public void deleteEncryptedFiles(List<FileInfo> sourceList) {
        Log.d(TAG, "deleteEncryptedFiles.");

        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "source list ==null || size is 0.");
            return;
        }

        // The query handler goes to the task along with the list and callback.
        mDeleteAsyncTask = new DeleteAsyncTask(mSecretCallback, sourceList, mAsyncQueryHandler);
        mDeleteAsyncTask.execute();
    }

    @Override
    public void viewFile(FileInfo source) {
        viewFile(source, null);
    }

    @Override
    public void viewFile(FileInfo source, GalleryParams params) {
        Log.d(TAG, "viewFile.");
        // The throttle runs before the null check, so even an invalid request resets the
        // one-second window.
        boolean enable = verifyElapsedTime();
        Log.d(TAG, "enable: " + enable);
        if (!enable) {
            return;
        }

        if (source == null || TextUtils.isEmpty(source.filePath)) {
            Log.e(TAG, "source == null.");
            return;
        }

        // Images and videos open in external viewers without checking the crypt flag. Only other
        // file types wait for a running crypt and go through a task.
        if (Util.isImage(source.filePath)) {
            viewPicture(source, params);
        } else if (Util.isVideo(source.filePath)) {
            viewVideo(source.filePath);
        } else {
            boolean isEncryptingOrDecrypting = PrivacyManager.getInstance().isEncryptingOrDecrypting();
            if (isEncryptingOrDecrypting) {
                Log.i(TAG, "viewFile, isEncryptingOrDecrypting.");
                ToastUtil.showToast(mContext,
                        mContext.getResources().getString(R.string.msg_crypting));
                return;
            }

            // This directory is the same one clearSecretTmpDir later deletes.
            String tempFileName = "/storage/emulated/0/filemanager/tmp/";
            mViewFileAsyncTask = new ViewFileAsyncTask(mContext, mSecretCallback,
                    source, tempFileName);
            mViewFileAsyncTask.execute();
        }
    }

    // Rejects a view request arriving less than one second after the previous one.
    private boolean verifyElapsedTime() {
        boolean result = true;
        long nowTime = System.nanoTime();
        long elapsed = 0;
        if (mLastViewFileTime > 0) {
            elapsed = nowTime - mLastViewFileTime;
            Log.d(TAG, "elapsed: " + elapsed);
            if (elapsed < 1000000000) {
                Log.d(TAG, "elapsed time is to little.");
                result = false;
            }
        }
        mLastViewFileTime = nowTime;
        return result;
    }

    private void viewPicture(FileInfo sourceInfo, GalleryParams params) {
        Log.d(TAG, "viewPicture, source: " + sourceInfo.filePath);
        Statistics.onEvent(mContext, "\u8c03\u7528\u56fe\u5e93");
        // When the check reports true, the user gets a toast built from three resource strings and
        // no intent is sent.
        boolean isAppFrozen = IntentBuilder.isAppFrozen(mContext, 0);
        Log.d(TAG, "isAppFrozen: " + isAppFrozen);
        if (isAppFrozen) {
            ToastUtil.showToast(mContext,
                    mContext.getResources().getString(R.string.msg_gallery) +
                    mContext.getResources().getString(R.string.msg_not_exists) +
                    ", " + mContext.getResources().getString(R.string.msg_open_after_decrypt));
            return;
        }
        String type = IntentBuilder.getMimeType(sourceInfo.filePath);
        Log.d(TAG, "type: " + type);

        Intent intent = new Intent();
        intent.setAction("amigo.intent.action.FILEMANAGER_PRIVACY_GALLERY");
        intent.setClassName("com.obtatec.gallery", "com.obtatec.gallery.app.privatemode.app.PrivacyActivity");
        Uri uri = getUriByCategory(FileCategoryHelper.FileCategory.Picture);
        // The row id is appended to the images content URI, e.g. dbId 42 gives ".../42", so the
        // viewer reads the picture from the private store, not by file path.
        Uri picUri = Uri.withAppendedPath(uri, String.valueOf(sourceInfo.dbId));
        Log.d(TAG, "picUri: " + picUri.toString());
        intent.setDataAndType(picUri, type);
        IntentBuilder.setGalleryParams(intent, params);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "view picture " + sourceInfo.filePath + " exception.", e);
        }
    }

    private void viewVideo(String source) {
        Log.d(TAG, "viewVideo, source: " + source.toString());
        boolean isAppFrozen = IntentBuilder.isAppFrozen(mContext, 1);
        Log.d(TAG, "isAppFrozen: " + isAppFrozen);
        if (isAppFrozen) {
            ToastUtil.showToast(mContext,
                    mContext.getResources().getString(R.string.msg_video) +
                    mContext.getResources().getString(R.string.msg_not_exists) +
                    ", " + mContext.getResources().getString(R.string.msg_open_after_decrypt));
            return;
        }

        String type = IntentBuilder.getMimeType(source);
        Log.d(TAG, "type: " + type);
        Intent intent = new Intent();
        intent.addFlags(8388608);
        intent.setClassName("com.obtatec.video", "com.obtatec.video.player.MovieActivity");
        // Unlike pictures, the video is passed as a file URI built from its path. The extras mark
        // it as private but not encrypted.
        intent.setDataAndType(Uri.fromFile(new File(source)), type);
        intent.putExtra("isPrivateVideo", true);
        intent.putExtra("isEncryptVideo", false);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Resources res = mContext.getResources();
            String msg = res.getString(R.string.msg_unable_open_file);
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "view video " + source + " exception.", e);
        }
    }

    @Override
    public void clearSecretTmpDir() {
        Log.d(TAG, "clearSecretTmpDir.");
        List<FileInfo> sourceList = new ArrayList<FileInfo>();
        // The whole temporary directory is passed as the one entry to delete.
        sourceList.add(FileInfo.newInstance("/storage/emulated/0/filemanager/tmp/"));
        MediaProviderAsyncQueryHandler mediaProviderAsyncQueryHandler =
                new MediaProviderAsyncQueryHandler(mContentResolver, null);
        DeleteAsyncTask task = new DeleteAsyncTask(sourceList, mediaProviderAsyncQueryHandler);
        task.execute();
    }

    /**
     * Resolves the content URI on the "external" volume by calling the category's getContentUri
     * reflectively. Doc, Zip and Apk share the generic Files table. Other categories, or a failed
     * call, give null after logging.
     */
    private Uri getUriByCategory(FileCategoryHelper.FileCategory category) {
        Uri uri = null;
        String volumeName = "external";
        switch (category) {
            case Picture:
                try {
                    Method ImagesMedia_getContentUri = ImagesMedia.getMethod("getContentUri",
                            String.class);
                    uri = (Uri) ImagesMedia_getContentUri.invoke(null, volumeName);
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;

            case Video:
                try {
                    Method VideoMedia_getContentUri = VideoMedia.getMethod("getContentUri",
                            String.class);
                    uri = (Uri) VideoMedia_getContentUri.invoke(null, volumeName);
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;

            case Music:
                try {
                    Method AudioMedia_getContentUri = AudioMedia.getMethod("getContentUri",
                            String.class);
                    uri = (Uri) AudioMedia_getContentUri.invoke(null, volumeName);
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;

            case Doc:
            case Zip:
            case Apk:
                try {
                    Method Files_getContentUri = Files.getMethod("getContentUri",
                            String.class);
                    uri = (Uri) Files_getContentUri.invoke(null, volumeName);
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;

            default:
                uri = null;
                break;
        }

        return uri;
    }

    /**
     * Builds the SQL WHERE text for the category. Picture and Video keep rows with a non-empty
     * display name, and Music keeps rows whose music column is non-empty. Other categories give
     * null, which applies no filter.
     */
    private String getSelectionByCategory(FileCategoryHelper.FileCategory category) {
        String selection = null;
        switch (category) {
            case Picture:
                selection = MediaColumns_DISPLAY_NAME + " != '' ";
                break;

            case Video:
                selection = MediaColumns_DISPLAY_NAME + " != '' ";
                break;

            case Music:
                selection = AudioMedia_IS_MUSIC + " != '' ";
                break;

            case Doc:
                selection = buildDocSelection();
                break;

            case Zip:
                // Matches zip by MIME type and the other archive types by file-name suffix.
                // SQLite's LIKE ignores ASCII case, so "a.RAR" also matches.
                selection = FileColumns_MIME_TYPE + " == '" +
                        "application/zip" + "' or " +
                        FileColumns_DATA + " like '%.rar' or " +
                        FileColumns_DATA + " like '%.7z' or " +
                        FileColumns_DATA + " like '%.gz' or " +
                        FileColumns_DATA + " like '%.bz2'";
                break;

            case Apk:
                selection = FileColumns_DATA + " LIKE '%.apk'";
                break;

            default:
                selection = null;
                break;
        }

        return selection;
    }

    /**
     * Joins one equality clause per document MIME type with OR. The values are put straight into
     * the SQL text rather than bound as arguments.
     */
    private String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = Util.sDocMimeTypesSet.iterator();
        while (iter.hasNext()) {
            selection.append("(" + FileColumns_MIME_TYPE + "=='" + iter.next() + "') OR ");
        }

        // Cuts the text after the last ")" to drop the trailing " OR ". With types a and b,
        // "(m=='a') OR (m=='b') OR " becomes "(m=='a') OR (m=='b')". An empty set gives
        // lastIndexOf -1 and so an empty string.
        return selection.substring(0, selection.lastIndexOf(")") + 1);
    }

    /**
     * Runs a blocking query for the image row whose data column equals the path. It returns that
     * row's id, or -1 if the store class or method is missing, the cursor is null, no row matches
     * or the query throws.
     */
    private long getDbIdFromPrivateMedia(String path, Context context) {
        long result = -1;
        String volumeName = "external";
        Uri uri = null;
        try {
            // Looks up the images class again instead of using the ImagesMedia field, so it does
            // not depend on init() having succeeded.
            Class<?> mLocalClass = Class.forName("android.provider.PrivateMediaStore$Images$Media");

            Method method = mLocalClass.getMethod("getContentUri",
                    new Class[] { String.class });
            uri = (Uri) method.invoke(null, new Object[] { volumeName });
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return result;
        }

        String[] columns = new String[] {
                FileColumns_ID,
                FileColumns_DATA};
        final String selection =
                FileColumns_DATA + "=?";
        // The path is bound as an argument rather than put into the SQL text, so quotes in file
        // names need no escaping.
        final String[] selectionArgs = new String[] { path };

        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    uri,
                    columns,
                    selection,
                    selectionArgs,
                    null);
            if (c == null) {
                return result;
            }
            if (c.moveToNext()) {
                // Only the first matching row is read; column 0 is the id, per the projection
                // order.
                result = c.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

}
