/*
 * Implements the file manager's file operations behind one service object: category and
 * media-store queries, copy, cut and delete, rename, sharing, favorites, encryption into a secret
 * directory, ringtone and picture settings, and the sort dialogs. Long work is handed to AsyncTask
 * subclasses or an async query handler, and results return through the
 * IFileOperationServiceCallback given to the constructor. The sort dialogs read and write one
 * shared-preferences key, then re-run the matching query with the chosen SortMethod. After
 * release() clears the context and callback, most public methods return early on their mContext
 * null check.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.FileSortHelper.SortMethod;
import com.obtatec.filemanager.compressfunction.utils.Utils;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.model.CategoryAsyncTask;
import com.obtatec.filemanager.model.CategoryDao;
import com.obtatec.filemanager.model.DefaultRingToneSetHelper;
import com.obtatec.filemanager.model.FileAsyncTask;
import com.obtatec.filemanager.model.IFileOperationService;
import com.obtatec.filemanager.model.IFileOperationServiceCallback;
import com.obtatec.filemanager.model.IRingToneSetHelper;
import com.obtatec.filemanager.model.MediaProviderAsyncQueryHandler;
import com.obtatec.filemanager.model.PasteAsyncTask;
import com.obtatec.filemanager.model.VideoDataService;
import com.obtatec.filemanager.oversea.OverSeaHelper;
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.privatespace.crypt.DeleteAsyncTask;
import com.obtatec.filemanager.privatespace.crypt.ISecretService;
import com.obtatec.filemanager.privatespace.crypt.SecretServiceImpl;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.CategoryCache;
import com.obtatec.filemanager.utils.GalleryParams;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.utils.UriParseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves the operation calls of the callback's owner. It also listens for category info changes,
 * but that listener method does nothing.
 */
public class FileOperationServiceImpl implements IFileOperationService,
        FileCategoryHelper.onFileCategoryInfoChangedLisenter {
    /**
     * Limit on the combined size of shared files: 100 * 1024 * 1024 = 104,857,600 bytes. Going
     * over it only shows a warning toast; the share still goes ahead.
     */
    private static final long SHARE_MAX_SIZE = 100 * 1024 * 1024;

    private static final String TAG = "FileManager_FileOperationServiceImpl";
    /**
     * Set to null by release(). Most public methods check it first and return early.
     */
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Receives every result and progress event. It is cleared by release(), so async completions
     * check it for null before calling.
     */
    private IFileOperationServiceCallback mCallback;
    /**
     * Runs the category-detail queries and is also handed to DeleteAsyncTask. A null value, after
     * release(), makes deleteFiles and the detail queries log and stop.
     */
    private MediaProviderAsyncQueryHandler mAsyncQueryHandler;
    /**
     * Created anew by canShare on each share. It must be set before the share methods build the
     * MIME type, which also uses it.
     */
    private DrmManagerClient mDrmManagerClient;
    private ISecretService mSecretServiceImpl;
    /**
     * Holds the most recent delete task, so cancelDeleteFiles and release can cancel it.
     */
    private DeleteAsyncTask mDeleteAsyncTask;
    /**
     * Holds the most recent paste task (copy, cut or encrypt). Starting a new one replaces the
     * reference, so only the latest can be cancelled.
     */
    private PasteAsyncTask pasteAsyncTask;

    /**
     * Outcome kinds sent to the callback from addCategory.
     */
    public static enum AddCategoryResultType {
        SUCCESS, IS_NOT_DIR, CATEGORY_DUPLICATE
    }

    /**
     * Pairs an outcome kind with a list. For IS_NOT_DIR the list holds the directory entries that
     * were submitted. For CATEGORY_DUPLICATE it holds the entries the DAO returned.
     */
    public static class AddCategoryResult {
        private AddCategoryResultType type;
        private List<FileInfo> result;

        public AddCategoryResult(AddCategoryResultType type, List<FileInfo> result) {
            this.type = type;
            this.result = result;
        }

        public List<FileInfo> getResult() {
            return result;
        }

        public AddCategoryResultType getType() {
            return type;
        }
    }

    public FileOperationServiceImpl(Context context, IFileOperationServiceCallback callback) {
        mCallback = callback;
        mContext = context;
        mAsyncQueryHandler = new MediaProviderAsyncQueryHandler(AmigoFileManagerApp.getInstance()
                .getContentResolver(), callback);
        mSecretServiceImpl = new SecretServiceImpl(mContext, mCallback);
    }

    /**
     * Refuses to start while SecretManager reports an encrypt or decrypt already running.
     * Otherwise it sets that flag and switches secret mode on. It then puts the files on the
     * clipboard as a cut and pastes the clipboard contents into the secret directory with an
     * ENCRYPT paste task. The cut step matters because the task receives the clipboard contents,
     * not sourceList itself.
     */
    private void doEncrypt(List<FileInfo> sourceList) {
        boolean isInEncryptOrDecryptState = SecretManager.getInstance()
                .isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + isInEncryptOrDecryptState);
        if (isInEncryptOrDecryptState) {
            Log.e(TAG, "is in EncryptOrDecryptState.");
            return;
        }
        SecretManager.getInstance().setEncryptOrDecryptState(true);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);
        EditUtility.cut(mContext, sourceList);
        EditUtility.setLastOperation(EditUtility.CUT);
        pasteAsyncTask = new PasteAsyncTask(mCallback, mContext, PasteAsyncTask.PasteAsyncTaskType.ENCRYPT);
        pasteAsyncTask.execute(Clipboard.getInstance().getContents(), "/data/misc/gionee/secret/");
    }

    /**
     * Used when private space is supported. An empty or missing list, or an empty target
     * directory, is logged and ignored. The actual encryption is left to the secret service.
     */
    private void doEncryptForPrivateSpace(List<FileInfo> sourceList,
            final String targetSecretDir) {
        Log.d(TAG, "doEncryptForPrivateSpace.");
        if (sourceList == null || sourceList.size() <= 0) {
            Log.e(TAG, "sourceList == null || sourceList.size() <= 0.");
            return;
        }
        if (TextUtils.isEmpty(targetSecretDir)) {
            Log.e(TAG, "target is empty.");
            return;
        }
        if (mSecretServiceImpl != null) {
            mSecretServiceImpl.encryptFiles(sourceList, targetSecretDir);
        }
    }

    /**
     * Builds the new path in the same parent directory as the old file. The rename fails if a file
     * already exists there. Only on success does it write the new path back into
     * fileInfo.filePath, which renameFile then relies on for the media scan and the favorites
     * update. A SecurityException is logged and reported as false.
     */
    private boolean doRename(FileInfo fileInfo, String name) {
        if (fileInfo == null || name == null) {
            Log.e(TAG, "Rename: null parameter");
            return false;
        }

        File f = new File(fileInfo.filePath);
        String newPath = Util.makePath(Util.getPathFromFilepath(fileInfo.filePath), name);
        try {
            if (new File(newPath).exists()) {
                return false;
            }
            boolean ret = f.renameTo(new File(newPath));
            if (ret) {
                fileInfo.filePath = newPath;
            }
            return ret;
        } catch (SecurityException e) {
            Log.e(TAG, "Fail to rename file," + e.toString());
        }
        return false;
    }

    /**
     * Adds up the on-disk lengths of all paths. A missing file counts as 0 bytes. Example: files
     * of 60 MB and 50 MB total 110 MB, which is over SHARE_MAX_SIZE, so this returns true.
     */
    private boolean isFileTooLarge(List<String> filePaths) {
        long fileSize = 0;
        for (String filePath : filePaths) {
            fileSize += (new File(filePath)).length();
        }
        return (fileSize > SHARE_MAX_SIZE);
    }

    /**
     * Sends two or more files with ACTION_SEND_MULTIPLE and a list of file URIs. The MIME type is
     * worked out from all paths together, with the first file's parent directory as context.
     * Launch failures are logged, not thrown.
     */
    private void shareMultiFiles(List<String> filePaths) {
        // Checked first because canShare also creates the DrmManagerClient that the MIME-type
        // lookup below uses.
        if (!canShare(filePaths)) {
            return;
        }
        if (isFileTooLarge(filePaths)) {
            String alertMsg = mContext.getResources().getString(R.string.msg_share_max_alert);
            ToastUtil.showToast(mContext, alertMsg);
        }

        ArrayList<Uri> sendList = new ArrayList<Uri>();
        for (String path : filePaths) {
            File file = new File(path);
            sendList.add(Uri.fromFile(file));
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(EditUtility.getShareMultipleMimeType(mContext, mDrmManagerClient,
                new File(filePaths.get(0)).getParent(), filePaths));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendList);
        Log.d(TAG, "sendList size: " + sendList.size());
        try {
            Log.d(TAG, "shared intent info: " + intent.toString());
            mContext.startActivity(Intent.createChooser(intent,
                    mContext.getString(R.string.send_file)));
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Cannot find any activity", ex);
        } catch (Exception e) {
            Log.e(TAG, "shareMultiFiles exception: " + e.getMessage(), e);
        }
    }

    /**
     * Sends the first path only, with ACTION_SEND and a single EXTRA_STREAM URI. shareFiles calls
     * this when there is at most one path.
     */
    private void shareSingleFiles(List<String> filePaths) {
        if (!canShare(filePaths)) {
            return;
        }
        if (isFileTooLarge(filePaths)) {
            String alertMsg = mContext.getResources().getString(R.string.msg_share_max_alert);
            ToastUtil.showToast(mContext, alertMsg);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(EditUtility.getShareMultipleMimeType(mContext, mDrmManagerClient,
                filePaths.get(0), filePaths));
        Uri uri = Uri.fromFile(new File(filePaths.get(0)));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Log.d(TAG, "uri: " + uri.toString());
        try {
            Log.d(TAG, "shared intent info: " + intent.toString());
            mContext.startActivity(Intent.createChooser(intent,
                    mContext.getString(R.string.send_file)));
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Cannot find any activity", ex);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Runs a FileAsyncTask on the thread pool, so category loads can overlap with other
     * AsyncTasks. The task reports through the callback.
     */
    @Override
    public void getDataByCategory(FileCategory f, SortMethod extSortType) {
        Log.d(TAG, "getDataByCategory");
        new FileAsyncTask(mCallback, extSortType, f)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Queries the media store for the files under the comma-separated paths of a category item.
     */
    @Override
    public void getDataByCategoryItem(String filePaths, FileCategory category, SortMethod sortMethod) {
        // Returns quietly when released or when the category has no content URI. The selection
        // matches every comma-separated path prefix. The column set depends on the sort method.
        if (mContext == null) {
            Log.e(TAG, "getDataByCategoryItem mContext == null");
            return;
        }
        Uri uri = FileCategoryHelper.getContentUriByCategory(category);
        if (uri == null) {
            Log.e(TAG, "invalid uri, uri == null.");
            return;
        }
        String sortOrder = FileCategoryHelper.buildSortOrder(sortMethod);
        String selection = buildSelection(Utils.splitStringBycomma(filePaths), category);
        Log.d(TAG, "getDataByCategoryItem-selection: " + selection);
        // Name sorting asks for TITLE only for categories other than Video and Music. Type sorting
        // for Music uses the same reduced column set. Every other combination also asks for
        // DATE_TAKEN. All three branches use CATEGORY_DETAIL_TOKEN, so the handler delivers their
        // results through the same path.
        if (sortMethod == SortMethod.name) {
            String[] columns = null;
            if (category != FileCategory.Video && category != FileCategory.Music) {
                columns = new String[] {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.MediaColumns.TITLE,
                        MediaStore.Files.FileColumns.DISPLAY_NAME
                };
            } else {
                columns = new String[] {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.DISPLAY_NAME
                };
            }
            if (mAsyncQueryHandler != null) {
                mAsyncQueryHandler.startQuery(MediaProviderAsyncQueryHandler.CATEGORY_DETAIL_TOKEN,
                        category, uri, columns, selection, null, sortOrder);
            } else {
                Log.e(TAG, "mAsyncQueryHandler == null.");
            }
        } else if (sortMethod == SortMethod.type && category == FileCategory.Music) {
            String[] columns = new String[] {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DISPLAY_NAME
            };
            if (mAsyncQueryHandler != null) {
                mAsyncQueryHandler.startQuery(
                        MediaProviderAsyncQueryHandler.CATEGORY_DETAIL_TOKEN, category, uri, columns,
                        selection, null, sortOrder);
            } else {
                Log.e(TAG, "mAsyncQueryHandler == null.");
            }
        } else {
            String[] columns = new String[] {
                    MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.DATE_TAKEN,
                    MediaStore.Files.FileColumns.DISPLAY_NAME
            };
            if (mAsyncQueryHandler != null) {
                mAsyncQueryHandler.startQuery(
                        MediaProviderAsyncQueryHandler.CATEGORY_DETAIL_TOKEN, category, uri, columns,
                        selection, null, sortOrder);
            } else {
                Log.e(TAG, "mAsyncQueryHandler == null.");
            }
        }
    }

    /**
     * Builds one "_data like 'prefix%'" term per path, joined with or. Single quotes are doubled,
     * so O'Neil becomes O''Neil inside the SQL literal. Pictures are also limited to image MIME
     * types, a non-empty size and media_type 1.
     */
    private String buildSelection(String[] filePaths, FileCategory category) {
        StringBuilder builder = new StringBuilder();
        String selection = "";
        switch (category) {
            case Picture:
                builder.append("(");
                for (int i = 0, len = filePaths.length; i < len; i++) {
                    builder.append("_data like '" + String.valueOf(filePaths[i]).replace("'", "''") + "%' or ");
                }
                // Dropping the last 3 characters removes "or " and leaves a trailing space.
                // Example: paths /a and /b give "_data like '/a%' or _data like '/b%' ", which is
                // then wrapped in parentheses before the image conditions are added.
                String substring = builder.substring(0, builder.length() - 3);// "or"
                Log.d(TAG, "substring: " + substring);
                selection = substring + ") and "
                        + MediaStore.Files.FileColumns.MIME_TYPE + " like 'image/%' and "
                        + "_size!= '' and "
                        + "media_type = 1";
                break;
            default:
                // Non-picture categories use the path filter alone. Type filtering comes from the
                // category's content URI.
                for (int i = 0, len = filePaths.length; i < len; i++) {
                    builder.append("_data like '" + String.valueOf(filePaths[i]).replace("'", "''") + "%' or ");
                }
                selection = builder.substring(0, builder.length() - 3);// "or"
                break;
        }
        Log.d(TAG, "buildSelection-selection: " + selection);
        return selection;
    }

    /**
     * Checks the DRM transfer rights of the files before sharing them.
     */
    private boolean canShare(List<String> filePathList) {
        // When DRM is disabled, every file may be shared without any check. Otherwise a single OMA
        // DRM file without valid TRANSFER rights blocks the whole share, and the loop stops at the
        // first such file.
        boolean can = true;

        // Assigned to the field, not a local, because the share methods read it right after this
        // returns.
        mDrmManagerClient = new DrmManagerClient(mContext);
        String drmSupport = SystemProperties.get("drm.service.enabled",
                "false");
        boolean bDrmEnabled = drmSupport.equals("true");
        if (!bDrmEnabled) {
            Log.e(TAG, "bDrmEnabled: " + bDrmEnabled);
            return can;
        }

        for (String path : filePathList) {
            File file = new File(path);
            String mimeType = EditUtility.getMimeTypeForFile(mContext, file);
            if (bDrmEnabled
                    && mimeType.startsWith("application/vnd.oma.drm")
                    && mDrmManagerClient.checkRightsStatus(
                            file.getPath(), DrmStore.Action.TRANSFER) != DrmStore.RightsStatus.RIGHTS_VALID) {
                can = false;
                break;
            }
        }
        Log.d(TAG, "canShare: " + can);
        return can;
    }

    @Override
    public void deleteFiles(List<FileInfo> sourceList) {
        // Also refuses after release(), because the delete task needs the query handler. Progress
        // and completion go through the callback.
        if (sourceList == null || sourceList.size() <= 0 || mAsyncQueryHandler == null) {
            Log.e(TAG, "source list ==null || size is 0.");
            return;
        }

        mDeleteAsyncTask = new DeleteAsyncTask(mCallback, sourceList, mAsyncQueryHandler);
        mDeleteAsyncTask.execute();
    }

    @Override
    public void cutFiles(List<File> sourceList, String desPath) {
        if (mContext == null) {
            Log.e(TAG, "cutFiles mContext == null");
            return;
        }
        // execute() runs on AsyncTask's serial executor, so successive cut tasks run one after
        // another.
        pasteAsyncTask = new PasteAsyncTask(mCallback, mContext, PasteAsyncTask.PasteAsyncTaskType.CUT);
        pasteAsyncTask.execute(sourceList, desPath);
    }

    @Override
    public void copyFiles(List<File> sourceList, String desPath) {
        if (mContext == null) {
            Log.e(TAG, "copyFiles mContext == null");
            return;
        }
        // Copy uses the thread-pool executor, so it can run alongside other tasks. It still
        // replaces the pasteAsyncTask reference.
        pasteAsyncTask = new PasteAsyncTask(mCallback, mContext, PasteAsyncTask.PasteAsyncTaskType.COPY);
        pasteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceList, desPath);
    }

    @Override
    public void encryptFiles(List<FileInfo> sourceList, String target) {

    }

    /**
     * Clears the context, callback, handler and DRM client, so later calls take their early-return
     * paths. The paste and delete tasks are cancelled with interruption allowed. The secret
     * service is released before its reference is dropped.
     */
    @Override
    public void release() {
        mContext = null;
        mCallback = null;
        mAsyncQueryHandler = null;
        mDrmManagerClient = null;

        if (pasteAsyncTask != null) {
            pasteAsyncTask.cancel(true);
            pasteAsyncTask = null;
        }
        if (mSecretServiceImpl != null) {
            mSecretServiceImpl.release();
            mSecretServiceImpl = null;
        }
        if (mDeleteAsyncTask != null) {
            mDeleteAsyncTask.cancel(true);
            mDeleteAsyncTask = null;
        }
    }

    @Override
    public void getInfoByCategory(FileCategory f) {
    }

    @Override
    public void getDataByCategory(FileCategory f) {
    }

    @Override
    public void viewFile(String filePath) {
        // With no context left, the toast is shown through the application instance instead.
        if (mContext == null) {
            Log.e(TAG, "viewFile mContext == null");
            String msg = AmigoFileManagerApp.getInstance().getString(R.string.msg_file_not_exists);
            ToastUtil.showToast(AmigoFileManagerApp.getInstance(), msg);
            return;
        }
        IntentBuilder.viewFile(mContext, filePath, false);
    }

    @Override
    public void onFileListQueryComplete(Cursor cursor) {
        if (mCallback != null) {
            mCallback.onCategoryDataQueryComplete(cursor);
        }
    }

    @Override
    public void deleteCategory(List<CategoryItem> categorys) {
        // Deletes the rows in the database first, then removes the same items from the cached
        // Picture list, so the cache stays in step without reloading. removeAll matches by equals.
        if (mContext == null) {
            Log.e(TAG, "deleteCategory mContext == null");
            return;
        }
        CategoryDao categoryDao = new CategoryDao(mContext);
        categoryDao.deleteBatch(categorys);
        categoryDao.closeDatabase();
        //remove from cache
        List<CategoryItem> categoryItems = CategoryCache.getInstance().get(FileCategoryHelper.FileCategory.Picture);
        if (categoryItems != null) {
            categoryItems.removeAll(categorys);
        }
        if (mCallback != null) {
            mCallback.deleteCategoryEnd();
        }
    }

    @Override
    public void addCategory(List<FileInfo> categorys) {
        // Only directories can become categories. Example: three entries with two folders gives an
        // IS_NOT_DIR report carrying the two folders, and those two are still inserted. Two
        // entries with no folders gives an IS_NOT_DIR report and a return, but only when a
        // callback is set.
        if (mContext == null) {
            Log.e(TAG, "addCategory mContext == null");
            return;
        }
        // dirList collects the entries whose isDir is true.
        List<FileInfo> dirList = new ArrayList<FileInfo>();
        for (FileInfo file : categorys) {
            if (file.isDir) {
                dirList.add(file);
            }
        }
        if (dirList.isEmpty() && !categorys.isEmpty()) {
            if (mCallback != null) {
                mCallback.addCategoryException(new AddCategoryResult(AddCategoryResultType.IS_NOT_DIR, dirList));
                return;
            }
        }
        if (dirList.size() < categorys.size()) {
            if (mCallback != null) {
                mCallback.addCategoryException(new AddCategoryResult(AddCategoryResultType.IS_NOT_DIR, dirList));
            }
        }
        // The DAO returns the entries it stored. Each one becomes a CategoryItem and is appended
        // to the Picture cache, or starts that cache when none exists.
        CategoryDao dao = new CategoryDao(mContext);
        List<FileInfo> result = dao.insertBatch(dirList);
        dao.closeDatabase();
        List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
        for (FileInfo file : result) {
            CategoryItem item = new CategoryItem(null, file.fileName, file.filePath, true, true, "0", false);
            categoryItems.add(item);
        }
        //add to cache
        List<CategoryItem> caCategoryItems = CategoryCache.getInstance().get(FileCategoryHelper.FileCategory.Picture);
        if (caCategoryItems != null) {
            caCategoryItems.addAll(categoryItems);
        } else {
            CategoryCache.getInstance().put(FileCategoryHelper.FileCategory.Picture, categoryItems);
        }

        if (mCallback == null) {
            return;
        }
        // Fewer stored entries than directories submitted is reported as CATEGORY_DUPLICATE
        // together with the stored entries. Otherwise addCategoryEnd receives them.
        if (result.size() < dirList.size()) {
            mCallback.addCategoryException(new AddCategoryResult(AddCategoryResultType.CATEGORY_DUPLICATE, result));
        } else {
            mCallback.addCategoryEnd(result);
        }
    }

    @Override
    public void onFileCategoryInfoChanged(FileCategory f) {

    }

    @Override
    public boolean renameFile(FileInfo fileInfo, String name) {
        // A name that is the same as the current one skips the file rename but still refreshes the
        // media store and favorites. A name already taken, or a failed rename, shows a toast and
        // returns false.
        if (mContext == null) {
            Log.e(TAG, "renameFile mContext == null");
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String oldPath = fileInfo.filePath;
        String newPath = Util.makePath(Util.getPathFromFilepath(oldPath), name);
        File newFile = new File(newPath);
        if (newFile.exists()) {
            Toast.makeText(mContext, R.string.file_name_exist, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (fileInfo.fileName.equals(name) || doRename(fileInfo, name)) {
            EditUtility.setLastOperation(EditUtility.RENAME);

            // Drop the media store record of the old path; the new path is scanned below.
            fileInfo.fileName = name;
            Log.d(TAG, "doRename, to delete, oldPath: " + oldPath);
            // Removes the media-store row for the old path before scanning the new one. Otherwise
            // the old row could remain next to the new one.
            int deletedNum = mContext.getContentResolver().delete(
                    MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + " = ? ", new String[] {
                            oldPath
                    });
            Log.d(TAG, "deletedNum: " + deletedNum + " new path:" + fileInfo.filePath);
            // renameEnd fires only after the scan completes, so the callback sees the media store
            // already updated.
            MediaScannerConnection.scanFile(mContext, new String[] {
                fileInfo.filePath
            }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.d(TAG, "onScanCompleted." + path + " uri:" + uri);
                    if (mCallback != null) {
                        mCallback.renameEnd();
                    } else {
                        Log.e(TAG, "renameFile error.");
                    }
                }
            });
            // Points favorite entries stored under the old path at the new name and path.
            FavoriteDatabaseHelper mFavoriteDatabaseHelper = new FavoriteDatabaseHelper(mContext,
                    null);
            mFavoriteDatabaseHelper.updatePath(oldPath, fileInfo.fileName,
                    fileInfo.filePath);
            mFavoriteDatabaseHelper.close();
            return true;
        }
        Toast.makeText(mContext, R.string.fail_to_rename, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void getDataOfVideoCategory(SortMethod sortMethod) {
        Log.d(TAG, "getDataOfVideoCategory");
        if (mContext == null) {
            Log.e(TAG, "getDataOfVideoCategory mContext == null");
            return;
        }
        VideoDataService videoDataService = new VideoDataService(mContext, mCallback);
        videoDataService.getDataOfVideoCategory(sortMethod);
    }

    @Override
    public void getDataOfPictureCategory() {
        Log.d(TAG, "getDataOfPictureCategory.");
        if (mContext == null) {
            Log.e(TAG, "getDataOfPictureCategory mContext == null");
            return;
        }
        new CategoryAsyncTask(mCallback, mContext, FileCategory.Picture)
        .execute();
    }

    @Override
    public void sortByCategory(FileCategory category) {
        if (mContext == null) {
            Log.e(TAG, "sortByCategory mContext == null");
            return;
        }
        mSharedPreferences = mContext.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE);
        int sortValue = mSharedPreferences.getInt("sort_value", 3);
        alertSortDialog(sortValue, category).show();
    }

    @Override
    public void sortVideoCategory() {
        if (mContext == null) {
            Log.e(TAG, "sortVideoCategory mContext == null");
            return;
        }
        mSharedPreferences = mContext.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE);
        int sortValue = mSharedPreferences.getInt("sort_value", 3);
        alertCategoryVideo(sortValue).show();
    }

    /**
     * Toggles favorites for a whole selection at once. If any item is not yet a favorite, all
     * items are inserted; only when every item already is one are they all removed. Example: 2 of
     * 3 already favorites gives 2 < 3, so all are inserted.
     */
    private class FavoriteTask extends AsyncTask<List<FileInfo>, Void, Void> {
        @Override
        protected Void doInBackground(List<FileInfo>... params) {
            List<FileInfo> items = params[0];
            int favorite = 0;
            // unfavorite only when every item is already a favorite
            FavoriteDatabaseHelper mFavoriteDatabaseHelper = new FavoriteDatabaseHelper(mContext,
                    null);
            for (FileInfo item : items) {
                if (mFavoriteDatabaseHelper.isFavorite(item.filePath)) {
                    favorite++;
                }
            }
            if (favorite < items.size()) {
                mFavoriteDatabaseHelper.insert(items);
            } else {
                mFavoriteDatabaseHelper.delete(items);
            }
            mFavoriteDatabaseHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mCallback != null) {
                mCallback.favoriteEnd();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void getDataByFilePath(String filePath) {

    }

    @Override
    public void viewFile(FileInfo fileInfo) {
        // A null fileInfo and a released service are treated the same way: a not-exists toast and
        // no viewer.
        Log.d(TAG, "viewFile, file info: " + (fileInfo == null ? "null" : fileInfo.toString()));
        if (fileInfo == null || mContext == null) {
            Log.e(TAG, "viewFile error.");
            String msg = AmigoFileManagerApp.getInstance().getString(R.string.msg_file_not_exists);
            ToastUtil.showToast(AmigoFileManagerApp.getInstance(), msg);
            return;
        }
        IntentBuilder.viewFile(mContext, fileInfo.filePath, false);
    }

    @Override
    public void viewFile(FileInfo fileInfo, GalleryParams mGalleryParams) {
        // This variant also requires gallery parameters. A missing one gets the same toast as a
        // missing file.
        Log.d(TAG, "viewFile, file info: " + (fileInfo == null ? "fileinfo is null" : fileInfo.toString()));
        if (fileInfo == null || mContext == null || mGalleryParams == null) {
            Log.e(TAG, "viewFile error....");
            String msg = AmigoFileManagerApp.getInstance().getString(R.string.msg_file_not_exists);
            ToastUtil.showToast(AmigoFileManagerApp.getInstance(), msg);
            return;
        }
        IntentBuilder.viewFile(mContext, fileInfo.filePath, false, mGalleryParams);
    }

    /** Path shown to the user for the given file path. **/
    public String getDisplayPath(String filePath) {
        // Turns an absolute path into a label-prefixed path for display. Returns an empty string
        // when released, when filePath is null, or when it cannot be made absolute.
        if (mContext == null) {
            Log.e(TAG, "getDisplayPath mContext == null");
            return "";
        }
        LogUtil.d(TAG, "getDisplayPath, path: " + filePath);
        String displayPath = filePath;
        if (filePath == null) {
            return "";
        }
        displayPath = Util.getAbsolutePath(filePath);
        if (displayPath == null) {
            return "";
        }
        String sdPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String externalSDPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String usbPath = DefaultStorageManager.getInstance().getStorageMountPath(3);
        String rootPath = DefaultStorageManager.getInstance().getROOT_PATH();
        // The first matching prefix wins: internal storage, external SD, USB, then the root path.
        // Example: with internal storage mounted at /s, /s/Music/a.mp3 becomes root label + "/" +
        // internal label + "/Music/a.mp3".
        if (sdPath != null && displayPath.startsWith(sdPath)) {
            displayPath = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_internal)
                    + displayPath.substring(sdPath.length());
        } else if (externalSDPath != null && displayPath.startsWith(externalSDPath)) {
            displayPath = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_external)
                    + displayPath.substring(externalSDPath.length());

        } else if (usbPath != null && displayPath.startsWith(usbPath)) {
                displayPath = mContext.getString(R.string.root_view) + "/"
                        + mContext.getString(R.string.storage_otg)
                        + displayPath.substring(usbPath.length());
        } else if (rootPath != null && displayPath.startsWith(rootPath)) {
            displayPath = mContext.getString(R.string.root_view)
                    + displayPath.substring(rootPath.length());
        } else if (!EditUtility.isBuiltInResource(displayPath)) {
            displayPath = mContext.getString(R.string.root_view)
                    + displayPath.substring(DefaultStorageManager.getInstance().getRootPathLength(
                    displayPath));
        }

        return displayPath;
    }

    @Override
    public void showFileDetail(List<FileInfo> fileInfos) {
        // Shows details for the first file only. An empty list or a null first entry shows
        // nothing.
        if (mContext == null) {
            Log.e(TAG, "showFileDetail mContext == null");
            return;
        }
        if (fileInfos.size() == 0) {
            return;
        }
        FileInfo fileInfo = fileInfos.get(0);
        if (fileInfo == null) {
            return;
        }
        InformationDialog detailsDialog = new InformationDialog(mContext, fileInfo,
                getDisplayPath(fileInfo.filePath));
        detailsDialog.show();
    }

    // 私密空间相关
    @Override
    public void encryptFiles(List<FileInfo> srcPathList) {
        // When private space is supported, files go to the private-space encryptor if a dial code
        // exists; otherwise the callback is asked to confirm a private-space password. The normal
        // secret mode needs device support and a set password, and without a password the callback
        // is asked to confirm one instead.
        if (mContext == null) {
            Log.e(TAG, "encryptFiles mContext == null");
            return;
        }

        if (CryptUtil.isPrivateSpaceSupport()) {
            if (SecretManager.getInstance().isEncryptDialcodeExists(mContext)) {
                Log.d(TAG, "doEncrypt.isPrivateSpaceSupport.");
                doEncryptForPrivateSpace(srcPathList, "/data/misc/gionee/secret/");
            } else {
                if (mCallback != null) {
                    mCallback.confirmEncryptPassword(
                            SecretManager.TYPE_PRIVATE_SPACE,
                            srcPathList);
                }
            }
            // Returning here keeps the private-space path from also entering the normal
            // secret-mode checks below.
            return;
        }

        boolean isSupport = SecretManager.getInstance().isSupportSecurity();
        Log.d(TAG, "encryptFiles->isSupport: " + isSupport);
        if (!isSupport) {
            ToastUtil.showToast(mContext, "do not support secret mode.");
            return;
        }
        boolean isSet = SecretManager.getInstance().isSetSecurityPassword(mContext);
        Log.d(TAG, "encryptFiles->isSet: " + isSet);
        if (isSet) {
            doEncrypt(srcPathList);
        } else {
            if (mCallback != null) {
                mCallback.confirmEncryptPassword(
                        SecretManager.TYPE_NORMAL_SECRET,
                        srcPathList);
            }
        }
    }

    @Override
    public void cancelEncryptFiles() {
        if (mSecretServiceImpl != null) {
            mSecretServiceImpl.cancelEncryptFiles();
        }
    }

    @Override
    public void decryptFiles(List<FileInfo> sourceList, String target) {
    }

    @Override
    public void cancelDecryptFiles() {
    }

    @Override
    public void deleteEncryptedFiles(List<FileInfo> sourceList) {
    }

    @Override
    public void clearSecretTmpDir() {
    }

    @Override
    public void cancelDeleteFiles() {
        // Cancels with interruption allowed, the same as release().
        mDeleteAsyncTask.cancel(true);
    }

    @Override
    public void cancelPasteFiles() {
        Log.i(TAG, "cancelPasteFiles");
        // Passes false, so the paste task is marked cancelled but its thread is not interrupted.
        pasteAsyncTask.cancel(false);
    }

    @Override
    public void favoriteFiles(List<FileInfo> list) {
        // Empty, null or post-release calls are logged and ignored. Otherwise the toggle runs on
        // the thread pool.
        if (list == null || list.size() <= 0 || mContext == null) {
            Log.e(TAG, list == null ? "sourceList == null" : "sourceList.size:" + list.size());
            return;
        }
        new FavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
    }

    @Override
    public void sortInCategoryDetail(String categoryFilePath,
            FileCategory category) {
        // Same preference flow as sortByCategory, but a new choice re-queries only the given
        // category paths.
        if (mContext == null) {
            Log.e(TAG, "sortInCategoryDetail mContext == null");
            return;
        }
        mSharedPreferences = mContext.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE);
        int sortValue = mSharedPreferences.getInt("sort_value", 3);
        alertCategoryDetailSortDialog(categoryFilePath, sortValue, category).show();
    }

    @Override
    public void search() {
        if (mContext == null) {
            Log.e(TAG, "search mContext == null");
            return;
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing search screen to the front instead of
        // stacking another one.
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    @Override
    public void shareFiles(List<FileInfo> sourcePathLists) {
        if (mContext == null) {
            Log.e(TAG, "shareFiles mContext == null");
            return;
        }

        // A single folder in the selection cancels the whole share with a toast. Two or more files
        // go out as a multiple send; one file goes out as a single send.
        if (sourcePathLists.isEmpty()) {
            Toast.makeText(mContext, R.string.str_file_share_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> sourcePaths = new LinkedList<String>();

        for (FileInfo sourcePathList : sourcePathLists) {
            if (sourcePathList.isDir) {
                Toast.makeText(mContext, R.string.error_info_cant_send_folder, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            sourcePaths.add(sourcePathLists.get(sourcePathLists.indexOf(sourcePathList)).filePath);
        }
        if (sourcePaths.size() > 1) {
            shareMultiFiles(sourcePaths);
        } else {
            shareSingleFiles(sourcePaths);
        }
    }

    @Override
    public void setIncomingCallRingTone(List<FileInfo> srcPathList) {
        if (mContext == null) {
            Log.e(TAG, "setIncomingCallRingTone mContext == null");
            return;
        }
        if (srcPathList == null) {
            Log.e(TAG, "sourceList == null.");
            return;
        }

        if (srcPathList.size() <= 0) {
            Log.e(TAG, "sourceList.size() <= 0.");
            return;
        }

        FileInfo srcFileInfo = srcPathList.get(0);

        Log.d(TAG, "audo file info: " + srcFileInfo.toString());

        IRingToneSetHelper ringtoneSetHelper = new DefaultRingToneSetHelper();

        Uri audioFileUri = ringtoneSetHelper.getRingtoneUri(mContext, srcFileInfo.filePath);
        Log.d(TAG, "audo file uri: " + (audioFileUri == null ? "null" : audioFileUri.toString()));

        ringtoneSetHelper.setRingToneBeginning(mContext,
                100, audioFileUri);
    }

    @Override
    public void setMessageRingTone(List<FileInfo> srcPathList) {
        if (mContext == null) {
            Log.e(TAG, "setMessageRingTone mContext == null");
            return;
        }

        if (srcPathList == null) {
            Log.e(TAG, "setMessageRingTone, sourceList == null.");
            return;
        }

        if (srcPathList.size() <= 0) {
            Log.e(TAG, "setMessageRingTone, sourceList.size() <= 0.");
            return;
        }

        FileInfo srcFileInfo = srcPathList.get(0);

        Log.d(TAG, "audo file info: " + srcFileInfo.toString());

        IRingToneSetHelper ringtoneSetHelper = new DefaultRingToneSetHelper();

        Uri audioFileUri = ringtoneSetHelper.getRingtoneUri(mContext, srcFileInfo.filePath);
        Log.d(TAG, "audo file uri: " + (audioFileUri == null ? "null" : audioFileUri.toString()));

        ringtoneSetHelper.setRingToneBeginning(mContext,
                101, audioFileUri);
    }

    @Override
    public void setPictureAs(List<FileInfo> srcPathList) {
        if (mContext == null) {
            Log.e(TAG, "setPictureAs mContext == null");
            return;
        }

        if (srcPathList == null) {
            Log.e(TAG, "setPictureAs, sourceList == null.");
            return;
        }

        if (srcPathList.size() <= 0) {
            Log.e(TAG, "setPictureAs, sourceList.size <= 0.");
            return;
        }

        FileInfo srcFileInfo = srcPathList.get(0);

        Log.d(TAG, "image file info: " + srcFileInfo.toString());
        String filetype = IntentBuilder.getMimeType(srcFileInfo.filePath);
        Log.d(TAG, "filetype: " + filetype);
        if (IntentBuilder.isImage(filetype)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (OverSeaHelper.isOverSeaProduct()) {
                Uri uri = UriParseUtil.getPicUriByFilePath(mContext,
                        srcFileInfo.filePath);
                intent.setDataAndType(uri, "image/*");
            } else {
                intent.setDataAndType(Uri.parse(srcFileInfo.filePath), "image/*");
            }
            try {
                Log.i(TAG, "startActivity.");
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "fail to start activity: " + intent.toString(), ex);
            } catch (Exception e) {
                Log.e(TAG, "start activity exception.", e);
            }
        }
    }

    /**
     * Single-choice sort dialog preset to the saved index. Choices 0 to 3 map to type, name, size
     * and date. A new choice is saved with commit() before the category-path query is re-run.
     * Picking the current choice only closes the dialog.
     */
    private AmigoAlertDialog alertCategoryDetailSortDialog(final String categoryFilePath,
            final int sortType, final FileCategory category) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.menu_item_sort));

        builder.setSingleChoiceItems(R.array.sort_by, sortType, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sortType != which) {
                    mSharedPreferences.edit()
                            .putInt("sort_value", which).commit();
                    dialog.dismiss();
                    SortMethod method = SortMethod.date;
                    switch (which) {
                        case 0:
                            method = SortMethod.type;
                            break;
                        case 1:
                            method = SortMethod.name;
                            break;
                        case 2:
                            method = SortMethod.size;
                            break;
                        case 3:
                            method = SortMethod.date;
                            break;
                        // Indexes outside 0 to 3 return after saving and closing, without
                        // re-querying.
                        default:
                            return;
                    }
                    getDataByCategoryItem(categoryFilePath, category, method);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return builder.create();
    }

    /**
     * Same mapping and saving as the other sort dialogs. A new choice reloads the video category.
     */
    private Dialog alertCategoryVideo(final int sortType) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.menu_item_sort));

        builder.setSingleChoiceItems(R.array.sort_by, sortType, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sortType != which) {
                    mSharedPreferences.edit()
                            .putInt("sort_value", which).commit();
                    dialog.dismiss();
                    SortMethod method = SortMethod.date;
                    switch (which) {
                        case 0:
                            method = SortMethod.type;
                            break;
                        case 1:
                            method = SortMethod.name;
                            break;
                        case 2:
                            method = SortMethod.size;
                            break;
                        case 3:
                            method = SortMethod.date;
                            break;
                        default:
                            return;
                    }
                    getDataOfVideoCategory(method);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return builder.create();
    }

    /**
     * Same mapping and saving. A new choice reloads the whole category through a FileAsyncTask.
     */
    private AmigoAlertDialog alertSortDialog(final int sortType, final FileCategory category) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.menu_item_sort));

        builder.setSingleChoiceItems(R.array.sort_by, sortType, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sortType != which) {
                    mSharedPreferences.edit()
                            .putInt("sort_value", which).commit();
                    dialog.dismiss();
                    SortMethod method = SortMethod.date;
                    switch (which) {
                        case 0:
                            method = SortMethod.type;
                            break;
                        case 1:
                            method = SortMethod.name;
                            break;
                        case 2:
                            method = SortMethod.size;
                            break;
                        case 3:
                            method = SortMethod.date;
                            break;
                        default:
                            return;
                    }
                    getDataByCategory(category, method);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return builder.create();
    }
}
