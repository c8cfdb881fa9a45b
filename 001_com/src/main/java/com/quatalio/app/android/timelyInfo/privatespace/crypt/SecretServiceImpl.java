/*
 * Serves a private file space by querying a private media store through reflection and by starting
 * background tasks that encrypt, decrypt, delete, load or open files. init resolves the store's
 * classes and column-name constants at construction; getUriByCategory and getSelectionByCategory
 * then turn a FileCategory into a content URI and a WHERE clause, which the async query handler
 * runs, delivering results toward the SecretCallback. Encryption and decryption share one
 * CryptAsyncTask field and are refused while PrivacyManager reports a crypt already running.
 * viewFile throttles rapid calls, sends images and videos to external viewer activities and hands
 * other files to a task given a temporary directory. release cancels running tasks and drops the
 * context, resolver, callback and handler.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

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

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper.FileCategory;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.IntentBuilder;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.model.MediaProviderAsyncQueryHandler;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 涉密文件服务实现，提供加密、解密、私密空间查看文件等功能
 */
public class SecretServiceImpl implements ISecretService {
    private static final String TAG = "FileManager_SecretServiceImpl";

    private Context mContext;
    private ContentResolver mContentResolver;
    private SecretCallback mSecretCallback;
    private SecretProviderAsyncQueryHandler mAsyncQueryHandler;
    private DeleteAsyncTask mDeleteAsyncTask;
    private CryptAsyncTask mCryptAsyncTask;
    private DataLoadAsyncTask mDataLoadAsyncTask;
    private ViewFileAsyncTask mViewFileAsyncTask;
    /**
     * System.nanoTime() of the previous viewFile attempt; 0 means no attempt yet, which
     * verifyElapsedTime treats as always allowed.
     */
    private long mLastViewFileTime;
    
    /**
     * Classes of the private media store, looked up by name in init; any that init did not reach
     * stay null.
     */
    private Class<?> MediaColumns;
    private Class<?> Files;
    private Class<?> FileColumns;
    private Class<?> AudioMedia;
    private Class<?> ImagesMedia;
    private Class<?> VideoMedia;
    /**
     * Column names read from the store's static fields in init, used to build every projection,
     * selection and sort order below.
     */
    private String FileColumns_ID;
    private String FileColumns_DATA;
    private String FileColumns_SIZE;
    private String FileColumns_DATE_MODIFIED;
    private String FileColumns_MIME_TYPE;
    private String MediaColumns_DISPLAY_NAME;
    private String AudioMedia_IS_MUSIC;
    private String FileColumns_DATE_TAKEN;

    /**
     * Only resolves the reflective fields; context, resolver, callback and query handler stay
     * null, so getDataByCategory and getInfoByCategory skip their queries on such an instance.
     */
    public SecretServiceImpl() {
        init();
    }

    public SecretServiceImpl(Context context, SecretCallback secretCallback) {
        super();
        mContext = context;
        mSecretCallback = secretCallback;
        // The resolver comes from the application singleton rather than from the passed context,
        // so it does not depend on that context's lifetime.
        mContentResolver = AmigoFileManagerApp.getInstance().getContentResolver();
        mAsyncQueryHandler = new SecretProviderAsyncQueryHandler(
                mContentResolver, mSecretCallback);
        init();
    }

    private String buildDocSelection() {
        // Format: (mime_type=='application/msword') OR
        // (mime_type=='application/pdf') OR ...
        StringBuilder selection = new StringBuilder();
        // Each doc MIME type becomes one parenthesised equality followed by " OR "; with two types
        // the builder holds "(m=='a') OR (m=='b') OR " before trimming.
        Iterator<String> iter = Util.sDocMimeTypesSet.iterator();
        while (iter.hasNext()) {
            selection.append("(" + FileColumns_MIME_TYPE + "=='"
                    + iter.next() + "') OR ");
        }
        // Cuts after the last ")" to drop the trailing " OR ", giving "(m=='a') OR (m=='b')"; with
        // an empty type set lastIndexOf returns -1 and the result is the empty string.
        String ret = selection.substring(0, selection.lastIndexOf(")") + 1);
        return ret;
    }

    /**
     * Plain tasks are cancelled with AsyncTask.cancel(true), while the crypt and view tasks get a
     * cancel flag they check themselves; the fields are not cleared here, release does that.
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
     * Looks up the row id of a file path in the private image table; returns -1 if the table class
     * cannot be resolved, the query fails or no row matches.
     */
    private long getDbIdFromPrivateMedia(String file, Context context) {
        long dbId = -1;
        Uri targetUri = null;
        try {
            Class<?> clz = Class
                    .forName("android.provider.PrivateMediaStore$Images$Media");
            Method method = clz.getMethod("getContentUri", String.class);
            Uri uri = (Uri) method.invoke(null, "external");
            targetUri = uri;
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return dbId;
        }
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // Just query the two columns (_id, _data) to reduce the time
            // consuming.
            String[] columns = new String[] { FileColumns_ID, FileColumns_DATA };
            String selection = FileColumns_DATA + "=?";
            String[] selectionArgs = { file };
            cursor = cr.query(targetUri, columns, selection, selectionArgs,
                    null);
            if (cursor != null) {
                // Only the first matching row is read, so a path stored twice yields the first
                // row's id.
                if (cursor.moveToNext()) {
                    dbId = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return dbId;
    }

    /**
     * Returns null for any category not handled below, which the query treats as no WHERE clause.
     */
    private String getSelectionByCategory(FileCategory fc) {
        String selection = null;
        switch (fc) {
            case Doc:
                selection = buildDocSelection();
                break;
            case Zip:
                // Archives match by zip MIME type or by rar, 7z, gz or bz2 path suffix, the suffix
                // patterns being case-sensitive to the store's LIKE behaviour.
                selection = FileColumns_MIME_TYPE + " == 'application/zip' or "
                        + FileColumns_DATA + " like '%.rar' or "
                        + FileColumns_DATA + " like '%.7z' or "
                        + FileColumns_DATA + " like '%.gz' or "
                        + FileColumns_DATA + " like '%.bz2'";
                break;
            case Apk:
                selection = FileColumns_DATA + " LIKE '%.apk'";
                break;
            case Video:
            case Picture:
                // Video and Picture share one clause, keeping rows with a non-empty display name;
                // the URI from getUriByCategory decides which table is searched.
                selection = MediaColumns_DISPLAY_NAME + " != '' ";
                break;
            case Music:
                selection = AudioMedia_IS_MUSIC + " != '' ";
                break;
            default:
                break;
        }

        return selection;
    }

    /**
     * Each branch calls the store class's static getContentUri("external") reflectively; a failed
     * call is logged and leaves null, as does any category without a branch.
     */
    private Uri getUriByCategory(FileCategory fc) {
        Uri uri = null;
        switch (fc) {
            case Music:
                try {
                    Method method = AudioMedia.getMethod("getContentUri",
                            String.class);
                    Uri audioUri = (Uri) method.invoke(null, "external");
                    uri = audioUri;
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            case Picture:
                try {
                    Method method = ImagesMedia.getMethod("getContentUri",
                            String.class);
                    Uri imageUri = (Uri) method.invoke(null, "external");
                    uri = imageUri;
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            case Video:
                try {
                    Method method = VideoMedia.getMethod("getContentUri",
                            String.class);
                    Uri videoUri = (Uri) method.invoke(null, "external");
                    uri = videoUri;
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            case Doc:
            case Zip:
            case Apk:
                try {
                    Method method = Files.getMethod("getContentUri",
                            String.class);
                    Uri docUri = (Uri) method.invoke(null, "external");
                    uri = docUri;
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
        }
        return uri;
    }

    /**
     * All lookups run in one try, so the first missing class or field stops the rest and leaves
     * every later field null.
     */
    private void init() {
        try {
            MediaColumns = Class
                    .forName("android.provider.PrivateMediaStore$MediaColumns");
            Files = Class.forName("android.provider.PrivateMediaStore$Files");
            FileColumns = Class
                    .forName("android.provider.PrivateMediaStore$Files$FileColumns");
            AudioMedia = Class
                    .forName("android.provider.PrivateMediaStore$Audio$Media");
            ImagesMedia = Class
                    .forName("android.provider.PrivateMediaStore$Images$Media");
            VideoMedia = Class
                    .forName("android.provider.PrivateMediaStore$Video$Media");
            FileColumns_ID = (String) FileColumns.getField("_ID").get(null);
            FileColumns_DATA = (String) FileColumns.getField("DATA").get(null);
            FileColumns_SIZE = (String) FileColumns.getField("SIZE").get(null);
            FileColumns_DATE_MODIFIED = (String) FileColumns.getField(
                    "DATE_MODIFIED").get(null);
            FileColumns_MIME_TYPE = (String) FileColumns
                    .getField("MIME_TYPE").get(null);
            MediaColumns_DISPLAY_NAME = (String) MediaColumns.getField(
                    "DISPLAY_NAME").get(null);
            AudioMedia_IS_MUSIC = (String) AudioMedia.getField("IS_MUSIC")
                    .get(null);
            FileColumns_DATE_TAKEN = (String) FileColumns.getField(
                    "datetaken").get(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Returns false when less than one second has passed since the previous call, and stores the
     * current time either way.
     */
    private boolean verifyElapsedTime() {
        boolean enable = true;
        long now = System.nanoTime();
        if (mLastViewFileTime > 0) {
            long elapsed = now - mLastViewFileTime;
            Log.d(TAG, "elapsed: " + elapsed);
            // 1000 * 1000 * 1000 ns is one second: calls 0.4 s apart give elapsed 400,000,000 and
            // are rejected; because the timestamp is still updated, a third call 0.8 s later is
            // also rejected although 1.2 s have passed since the first.
            if (elapsed < 1000 * 1000 * 1000) {
                Log.d(TAG, "elapsed time is to little.");
                enable = false;
            }
        }
        mLastViewFileTime = now;

        return enable;
    }

    /**
     * Opens an image through an external private gallery activity, addressing it by its row in the
     * private image table instead of by file path.
     */
    private void viewPicture(FileInfo source, GalleryParams galleryParam) {
        Log.d(TAG, "viewPicture, source: " + source.filePath);
        Statistics.onEvent(mContext, "\u8c03\u7528\u56fe\u5e93");

        // If the viewer is reported frozen, a toast joined from three resource strings replaces
        // the launch.
        boolean frozen = IntentBuilder.isAppFrozen(mContext, 0);
        Log.d(TAG, "isAppFrozen: " + frozen);
        if (frozen) {
            String msg = mContext.getResources().getString(
                    R.string.msg_gallery)
                    + mContext.getResources().getString(
                            R.string.msg_not_exists)
                    + ", "
                    + mContext.getResources().getString(
                            R.string.msg_open_after_decrypt);
            ToastUtil.showToast(mContext, msg);
            return;
        }

        String picType = IntentBuilder.getMimeType(source.filePath);
        Log.d(TAG, "type: " + picType);

        Intent intent = new Intent();
        intent.setAction("amigo.intent.action.FILEMANAGER_PRIVACY_GALLERY");
        intent.setClassName("com.obtatec.gallery",
                "com.obtatec.gallery.app.privatemode.app.PrivacyActivity");
        // source.dbId is appended as the row id, so it has to be a valid private-store id for the
        // viewer to find the picture.
        Uri picUri = Uri.withAppendedPath(getUriByCategory(FileCategory.Picture),
                String.valueOf(source.dbId));
        Log.d(TAG, "picUri: " + picUri.toString());
        intent.setDataAndType(picUri, picType);
        IntentBuilder.setGalleryParams(intent, galleryParam);
        // Launch failures are only logged; the user gets no message here.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "view picture " + source.filePath + " exception.", e);
        }
    }

    /**
     * Unlike viewPicture, the video is passed as a file URI, with extras marking it as private and
     * not encrypted.
     */
    private void viewVideo(String source) {
        Log.d(TAG, "viewVideo, source: " + source.toString());

        boolean frozen = IntentBuilder.isAppFrozen(mContext, 1);
        Log.d(TAG, "isAppFrozen: " + frozen);
        if (frozen) {
            String msg = mContext.getResources().getString(
                    R.string.msg_video)
                    + mContext.getResources().getString(
                            R.string.msg_not_exists)
                    + ", "
                    + mContext.getResources().getString(
                            R.string.msg_open_after_decrypt);
            ToastUtil.showToast(mContext, msg);
            return;
        }

        String videoType = IntentBuilder.getMimeType(source);
        Log.d(TAG, "type: " + videoType);

        Intent intent = new Intent();
        intent.addFlags(8388608);
        intent.setClassName("com.obtatec.video", "com.obtatec.video.player.MovieActivity");
        intent.setDataAndType(Uri.fromFile(new File(source)), videoType);
        intent.putExtra("isPrivateVideo", true);
        intent.putExtra("isEncryptVideo", false);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String text = mContext.getResources().getString(
                    R.string.msg_unable_open_file);
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "view video " + source + " exception.", e);
        }
    }

    /**
     * Encrypt and decrypt share mCryptAsyncTask, so this sets the cancel flag on whichever crypt
     * task is running, and only while PrivacyManager reports one in progress.
     */
    @Override
    public void cancelDecryptFiles() {
        boolean encrypting = PrivacyManager.getInstance()
                .isEncryptingOrDecrypting();
        Log.d(TAG, "cancelDecryptFiles, isEncryptingOrDecrypting: "
                + encrypting);
        if (mCryptAsyncTask != null && encrypting) {
            mCryptAsyncTask.setCancelTask(true);
        }
    }

    /**
     * Same effect as cancelDecryptFiles: the direction of the running task is not checked.
     */
    @Override
    public void cancelEncryptFiles() {
        boolean encrypting = PrivacyManager.getInstance()
                .isEncryptingOrDecrypting();
        Log.d(TAG, "cancelEncryptFiles, isEncryptingOrDecrypting: "
                + encrypting);
        if (mCryptAsyncTask != null && encrypting) {
            mCryptAsyncTask.setCancelTask(true);
        }
    }

    /**
     * Deletes the temporary directory that viewFile passes to ViewFileAsyncTask, using a fresh
     * handler with no callback.
     */
    @Override
    public void clearSecretTmpDir() {
        Log.d(TAG, "clearSecretTmpDir.");

        String tmpPath = "/storage/emulated/0/filemanager/tmp/";
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        FileInfo fileInfo = FileInfo.newInstance(tmpPath);
        fileList.add(fileInfo);

        MediaProviderAsyncQueryHandler asyncQueryHandler = new MediaProviderAsyncQueryHandler(
                mContentResolver, null);
        // The task is not kept in mDeleteAsyncTask, so cancelTask and release do not cancel it.
        DeleteAsyncTask deleteTask = new DeleteAsyncTask(fileList,
                asyncQueryHandler);
        deleteTask.execute();
    }

    /**
     * Empty input, an empty target or a crypt already in progress each end the call before any
     * task starts; only the last one tells the user.
     */
    @Override
    public void decryptFiles(List<FileInfo> sourceList, String to) {
        Log.d(TAG, "decryptFiles.");

        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "sourceList == null || sourceList.size() <= 0.");
            return;
        }

        if (TextUtils.isEmpty(to)) {
            Log.e(TAG, "target is empty.");
            return;
        }

        if (PrivacyManager.getInstance().isEncryptingOrDecrypting()) {
            Log.i(TAG, "decryptFiles, isEncryptingOrDecrypting.");
            ToastUtil.showToast(
                    mContext,
                    mContext.getResources().getString(
                            R.string.msg_crypting));
            return;
        }

        // false selects decryption; encryptFiles passes true to the same task class.
        mCryptAsyncTask = new CryptAsyncTask(mContext, mSecretCallback, false,
                sourceList, to);
        mCryptAsyncTask.execute();
    }

    /**
     * Unlike encrypt and decrypt, deletion does not check whether a crypt is in progress.
     */
    @Override
    public void deleteEncryptedFiles(List<FileInfo> sourceList) {
        Log.d(TAG, "deleteEncryptedFiles.");

        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "source list ==null || size is 0.");
            return;
        }

        mDeleteAsyncTask = new DeleteAsyncTask(mSecretCallback, sourceList,
                mAsyncQueryHandler);
        mDeleteAsyncTask.execute();
    }

    /**
     * Same guards as decryptFiles, written as an if/else chain; task creation and start are also
     * wrapped so an exception is logged instead of thrown.
     */
    @Override
    public void encryptFiles(List<FileInfo> sourceList, String to) {
        Log.d(TAG, "encryptFiles.");

        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "sourceList == null || sourceList.size() <= 0.");
            return;
        }

        if (TextUtils.isEmpty(to)) {
            Log.e(TAG, "target is empty.");
        } else if (PrivacyManager.getInstance().isEncryptingOrDecrypting()) {
            Log.i(TAG, "encryptFiles, isEncryptingOrDecrypting.");
            ToastUtil.showToast(
                    mContext,
                    mContext.getResources().getString(
                            R.string.msg_crypting));
        } else {
            try {
                mCryptAsyncTask = new CryptAsyncTask(mContext, mSecretCallback,
                        true, sourceList, to);
                mCryptAsyncTask.execute();
            } catch (Exception e) {
                Log.e(TAG, "encryptFiles exception.", e);
            }
        }
    }

    /**
     * Token 1002 lets the handler tell this row query apart from the count query of
     * getInfoByCategory, which uses 1001, and the category is passed as the cookie.
     */
    @Override
    public void getDataByCategory(FileCategoryHelper.FileCategory category) {
        Log.d(TAG, "getDataByCategory, category: " + category.toString());

        Uri uri = getUriByCategory(category);
        Log.d(TAG, "uri: " + uri);
        String[] projection = { FileColumns_ID, FileColumns_DATA,
                FileColumns_SIZE, FileColumns_DATE_MODIFIED, FileColumns_DATE_TAKEN };
        String selection = getSelectionByCategory(category);
        Log.d(TAG, "selection: " + selection + " FileColumns_DATE_TAKEN:"+ FileColumns_DATE_TAKEN + ", id: " + FileColumns_ID + ", data: " + FileColumns_DATA + ", modify: " + FileColumns_DATE_MODIFIED);
        // Newest modification first; rows with equal modification times are ordered by date taken,
        // newest first.
        String sortOrder = FileColumns_DATE_MODIFIED + " desc, " + FileColumns_DATE_TAKEN + " desc";
        // 1002: query token for the file data of a category
        if (mAsyncQueryHandler != null) {
            mAsyncQueryHandler.startQuery(1002, category,
                    uri, projection, selection, null, sortOrder);
        }
    }

    /**
     * Runs on the thread pool executor so this load can run beside other AsyncTasks instead of
     * queueing behind them on the default serial executor.
     */
    @Override
    public void getDataByFilePath(String filePath) {
        Log.d(TAG, "getDataByFilePath, filePath: " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is empty.");
            return;
        }

        mDataLoadAsyncTask = new DataLoadAsyncTask(mSecretCallback);
        mDataLoadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                filePath);
    }

    /**
     * Asks for one aggregate row, the match count and the total size, using the same URI and
     * selection as getDataByCategory.
     */
    @Override
    public void getInfoByCategory(FileCategory category) {
        Log.d(TAG, "getInfoByCategory, category: " + category.toString());

        Uri uri = getUriByCategory(category);
        Log.d(TAG, "uri: " + uri);
        // The size column is named literally here rather than through FileColumns_SIZE.
        String[] projection = { "COUNT(*)", "SUM(_size)" };
        String selection = getSelectionByCategory(category);
        Log.d(TAG, "selection: " + selection);
        if (mAsyncQueryHandler != null) {
            // 1001: query token for the count and size of a category
            mAsyncQueryHandler.startQuery(1001,
                    category, uri, projection, selection, null, null);
        }
    }

    /**
     * After this, the null checks in the query methods make them do nothing; methods that read
     * mContext need a new instance.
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

    /**
     * The throttle runs before the null check, so even a rejected null source counts as an attempt
     * and delays the next call by one second.
     */
    @Override
    public void viewFile(FileInfo source, GalleryParams galleryParam) {
        Log.d(TAG, "viewFile.");

        boolean enable = verifyElapsedTime();
        Log.d(TAG, "enable: " + enable);
        if (!enable) {
            return;
        }

        if (source == null || TextUtils.isEmpty(source.filePath)) {
            Log.e(TAG, "source == null.");
            return;
        } else if (Util.isImage(source.filePath)) {
            viewPicture(source, galleryParam);
        } else if (Util.isVideo(source.filePath)) {
            viewVideo(source.filePath);
        } else if (PrivacyManager.getInstance().isEncryptingOrDecrypting()) {
            Log.i(TAG, "viewFile, isEncryptingOrDecrypting.");
            ToastUtil.showToast(
                    mContext,
                    mContext.getResources().getString(
                            R.string.msg_crypting));
            return;
        } else {
            // Any other file goes to ViewFileAsyncTask with the temporary directory that
            // clearSecretTmpDir later deletes.
            mViewFileAsyncTask = new ViewFileAsyncTask(mContext, mSecretCallback, source,
                    "/storage/emulated/0/filemanager/tmp/");
            mViewFileAsyncTask.execute();
        }
    }
}
