/*
 * Provides the file manager's file operations behind one service object: copy, cut, delete and
 * encryption are handed to background tasks, media-store lookups are issued through an async query
 * handler, and rename, favorites, categories, sharing, viewing and ringtone setup run here or in
 * small helpers. Every result goes back through the callback given to the constructor, whether it
 * comes from a task, the query handler, a media scan or a dialog choice. The sort dialogs save the
 * chosen index in shared preferences and then reload the data with the matching sort method. The
 * context and callback are shared by all members; release() clears them, and after that most entry
 * points log and return early.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.compressfunction.utils.Utils;
import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.model.CategoryAsyncTask;
import com.quatalio.app.android.timelyInfo.model.CategoryDao;
import com.quatalio.app.android.timelyInfo.model.DefaultRingToneSetHelper;
import com.quatalio.app.android.timelyInfo.model.FileAsyncTask;
import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.model.IFileOperationServiceCallback;
import com.quatalio.app.android.timelyInfo.model.IRingToneSetHelper;
import com.quatalio.app.android.timelyInfo.model.MediaProviderAsyncQueryHandler;
import com.quatalio.app.android.timelyInfo.model.PasteAsyncTask;
import com.quatalio.app.android.timelyInfo.model.VideoDataService;
import com.quatalio.app.android.timelyInfo.oversea.OverSeaHelper;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.DeleteAsyncTask;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ISecretService;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.SecretServiceImpl;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.CategoryCache;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.utils.UriParseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the service interface used by the UI and also the category-change listener interface
 * of FileCategoryHelper.
 */
public class FileOperationServiceImpl implements IFileOperationService, FileCategoryHelper.onFileCategoryInfoChangedLisenter
{
    private static final String TAG = "FileManager_FileOperationServiceImpl";

    // 分享文件总大小上限: 100MB
    private static final long SHARE_MAX_SIZE = 100 * 1024 * 1024;

    /**
     * Receives every result and request from this class and its tasks; release() sets it to null,
     * so each asynchronous completion checks it before use.
     */
    private IFileOperationServiceCallback mCallback;
    /**
     * Used for toasts, dialogs, preferences, databases and activity starts; once release() clears
     * it, methods that check it log an error and do nothing.
     */
    private Context mContext;

    /**
     * Does the private-space encryption and its cancellation; built in the constructor and
     * released and cleared in release().
     */
    private ISecretService mSecretServiceImpl;

    /**
     * Runs every category-detail media query; created in the constructor and cleared in release().
     */
    private MediaProviderAsyncQueryHandler mAsyncQueryHandler;

    /**
     * Assigned by each sort entry method just before its dialog is built, and written by the
     * dialog listeners when a new choice is made, so a sort dialog is only valid after that
     * assignment.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Holds only the most recently started copy, cut or encrypt task; each new one replaces the
     * reference, so cancelling reaches only the latest.
     */
    private PasteAsyncTask pasteAsyncTask;

    /**
     * Created anew by canShare() on each share and then read by the share-type lookup, so
     * canShare() has to run before the intent type is built.
     */
    private DrmManagerClient mDrmManagerClient;

    /**
     * Latest delete task, kept so cancelDeleteFiles() and release() can cancel it.
     */
    private DeleteAsyncTask mDeleteAsyncTask;

    public FileOperationServiceImpl(Context context, IFileOperationServiceCallback callback)
    {
        mCallback = callback;
        mContext = context;
        // The query handler uses the application's content resolver rather than the passed
        // context's, and it gets the same callback object that this service reports to.
        mAsyncQueryHandler = new MediaProviderAsyncQueryHandler(AmigoFileManagerApp.getInstance()
                .getContentResolver(), callback);

        mSecretServiceImpl = new SecretServiceImpl(mContext, mCallback);
    }

    @Override
    public void deleteFiles(List<FileInfo> sourceList)
    {
        // A null or empty list does nothing; the handler is checked too because it is passed into
        // the delete task and is null after release().
        if (null == sourceList || sourceList.size() <= 0 || null == mAsyncQueryHandler)
        {
            Log.e(TAG, "source list ==null || size is 0.");
            return;
        }
        mDeleteAsyncTask = new DeleteAsyncTask(mCallback, sourceList, mAsyncQueryHandler);
        mDeleteAsyncTask.execute();
    }

    @Override
    public void copyFiles(List<File> sourceList, String target)
    {
        if (null == mContext)
        {
            Log.e(TAG, "copyFiles mContext == null");
            return;
        }
        pasteAsyncTask = new PasteAsyncTask(mCallback, mContext,
                PasteAsyncTask.PasteAsyncTaskType.COPY);
        // Copy runs on the shared thread-pool executor, so it can run alongside other background
        // tasks.
        pasteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceList, target);
    }

    @Override
    public void cutFiles(List<File> sourceList, String target)
    {
        if (null == mContext)
        {
            Log.e(TAG, "cutFiles mContext == null");
            return;
        }
        pasteAsyncTask = new PasteAsyncTask(mCallback, mContext,
                PasteAsyncTask.PasteAsyncTaskType.CUT);
        // Cut uses plain execute(), which on current Android runs tasks one at a time on the
        // serial executor, unlike copy above.
        pasteAsyncTask.execute(sourceList, target);
    }

    @Override
    public void encryptFiles(List<FileInfo> sourceList, String target)
    {

    }

    @Override
    public void cancelEncryptFiles()
    {
        if (null != mSecretServiceImpl)
        {
            mSecretServiceImpl.cancelEncryptFiles();
        }
    }

    @Override
    public void decryptFiles(List<FileInfo> sourceList, String target)
    {

    }

    @Override
    public void encryptFiles(List<FileInfo> sourceList)
    {
        if (null == mContext)
        {
            Log.e(TAG, "encryptFiles mContext == null");
            return;
        }

        // 支持私密空间时走私密空间逻辑.
        if (CryptUtil.isPrivateSpaceSupport())
        {
            // With private space supported this branch always returns, so the secret-mode checks
            // below are never reached on such devices.
            if (SecretManager.getInstance().isEncryptDialcodeExists(mContext))
            {
                Log.d(TAG, "doEncrypt.isPrivateSpaceSupport.");
                String target = "/data/misc/gionee/secret/";
                doEncryptForPrivateSpace(sourceList, target);
            }
            else
            {
                if (null != mCallback)
                {
                    // The callback is asked to confirm the password with 1 here and with 0 on the
                    // secret-mode path below, so it receives the list together with a value that
                    // tells the two requests apart.
                    mCallback.confirmEncryptPassword(1, sourceList);
                }
            }
            return;
        }

        // Secret mode is tried only when private space is not supported; if security is
        // unsupported as well, the user just sees a toast.
        boolean isSupport = SecretManager.getInstance().isSupportSecurity();
        Log.d(TAG, "encryptFiles->isSupport: " + isSupport);
        if (!isSupport)
        {
            ToastUtil.showToast(mContext, "do not support secret mode.");
            return;
        }
        boolean isSet = SecretManager.getInstance().isSetSecurityPassword(mContext);

        Log.d(TAG, "encryptFiles->isSet: " + isSet);
        // With a password already set the files are encrypted at once; otherwise the callback is
        // asked to confirm a password and is given the same list.
        if (isSet)
        {
            doEncrypt(sourceList);
        }
        else
        {
            if (null != mCallback)
            {
                mCallback.confirmEncryptPassword(0, sourceList);
            }
        }
    }

    /**
     * 走私密模式逻辑加密.
     */
    private void doEncrypt(List<FileInfo> sourceList)
    {
        // The shared encrypt/decrypt flag in SecretManager stops a second operation from starting
        // while one runs; this method sets it to true before starting and does not clear it.
        boolean inState = SecretManager.getInstance().isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + inState);
        if (inState)
        {
            Log.e(TAG, "is in EncryptOrDecryptState.");
            return;
        }
        SecretManager.getInstance().setEncryptOrDecryptState(true);
        // Secret mode and the secret directory's access are switched on before any file is moved
        // into it.
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);

        // 剪切资源文件.
        EditUtility.cut(mContext, sourceList);
        EditUtility.setLastOperation(2);
        // 加密文件.
        pasteAsyncTask = new PasteAsyncTask(mCallback, mContext,
                PasteAsyncTask.PasteAsyncTaskType.ENCRYPT);
        // The task takes its sources from the clipboard, not from sourceList, so the cut call
        // above has to run first.
        pasteAsyncTask.execute(Clipboard.getInstance().getContents(),
                "/data/misc/gionee/secret/");
    }

    /**
     * 走私密空间逻辑加密.
     */
    private void doEncryptForPrivateSpace(List<FileInfo> sourceList, String target)
    {
        Log.d(TAG, "doEncryptForPrivateSpace.");
        // An empty selection or an empty target ends the call with only a log entry.
        if (null == sourceList || sourceList.size() <= 0)
        {
            Log.e(TAG, "sourceList == null || sourceList.size() <= 0.");
            return;
        }
        if (TextUtils.isEmpty(target))
        {
            Log.e(TAG, "target is empty.");
            return;
        }

        // 加密文件.
        if (null != mSecretServiceImpl)
        {
            // The secret service reports progress and results through the callback it was built
            // with.
            mSecretServiceImpl.encryptFiles(sourceList, target);
        }
    }

    @Override
    public void clearSecretTmpDir()
    {

    }

    @Override
    public void cancelDecryptFiles()
    {

    }

    @Override
    public void getDataOfPictureCategory()
    {
        Log.d(TAG, "getDataOfPictureCategory.");
        if (null == mContext)
        {
            Log.e(TAG, "getDataOfPictureCategory mContext == null");
            return;
        }
        // Picture category data is loaded by a category task that reports to the callback; no sort
        // method is passed here.
        CategoryAsyncTask categoryAsyncTask = new CategoryAsyncTask(mCallback, mContext,
                FileCategoryHelper.FileCategory.Picture);
        categoryAsyncTask.execute();
    }

    @Override
    public void getDataByCategory(FileCategoryHelper.FileCategory category, FileSortHelper.SortMethod sortMethod)
    {
        Log.d(TAG, "getDataByCategory");
        FileAsyncTask fileAsyncTask = new FileAsyncTask(mCallback, sortMethod, category);
        // The file task gets the callback, the sort method and the category, and runs on the
        // thread pool.
        fileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getDataByCategory(FileCategoryHelper.FileCategory category)
    {

    }

    @Override
    public void sortByCategory(FileCategoryHelper.FileCategory category)
    {
        if (null == mContext)
        {
            Log.e(TAG, "sortByCategory mContext == null");
            return;
        }
        mSharedPreferences = mContext.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE);
        // The stored index is the dialog's checked item; the default 3 maps to date sorting in the
        // dialog's switch.
        int sortType = mSharedPreferences.getInt("sort_value", 3);
        Dialog dialog = alertSortDialog(sortType, category);
        // Data is not reloaded here; a reload happens only when the user picks a different entry
        // in the dialog.
        dialog.show();
    }

    @Override
    public void getInfoByCategory(FileCategoryHelper.FileCategory category)
    {

    }

    @Override
    public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory category)
    {

    }

    @Override
    public void getDataByFilePath(String path)
    {

    }

    @Override
    public void getDataOfVideoCategory(FileSortHelper.SortMethod sortMethod)
    {
        Log.d(TAG, "getDataOfVideoCategory");
        if (null == mContext)
        {
            Log.e(TAG, "getDataOfVideoCategory mContext == null");
            return;
        }
        // A new video service is made for each request and reports to the same callback.
        VideoDataService videoDataService = new VideoDataService(mContext, mCallback);
        videoDataService.getDataOfVideoCategory(sortMethod);
    }

    @Override
    public void sortVideoCategory()
    {
        if (null == mContext)
        {
            Log.e(TAG, "sortVideoCategory mContext == null");
            return;
        }
        mSharedPreferences = mContext.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE);
        // Shares the "sort_value" key with the other sort dialogs, so choosing a sort in one view
        // changes the default shown in the others.
        int sortType = mSharedPreferences.getInt("sort_value", 3);
        Dialog dialog = alertCategoryVideo(sortType);
        dialog.show();
    }

    @Override
    public void sortInCategoryDetail(String selection, FileCategoryHelper.FileCategory category)
    {
        if (null == mContext)
        {
            Log.e(TAG, "sortInCategoryDetail mContext == null");
            return;
        }
        mSharedPreferences = mContext.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE);
        // Same stored index as the other dialogs; selection is passed through so a reload keeps
        // the same folders.
        int sortType = mSharedPreferences.getInt("sort_value", 3);
        Dialog dialog = alertCategoryDetailSortDialog(selection, sortType, category);
        dialog.show();
    }

    /**
     * Builds a SQL where clause that matches rows whose data path starts with any of the given
     * prefixes, joined with "or".
     */
    private String buildSelection(String[] array, FileCategoryHelper.FileCategory mCurrentCategory)
    {
        StringBuilder builder = new StringBuilder();
        switch (mCurrentCategory)
        {
            case Picture:
                builder.append("(");
                for (int i = 0; i < array.length; i++)
                {
                    // Each single quote is doubled so the prefix stays inside the SQL string
                    // literal, for example it's becomes it''s.
                    builder.append(MediaStore.Images.ImageColumns.DATA + " like '" + array[i].replace("'", "''")
                            + "%' or ");
                }
                // Dropping the last three characters removes the trailing "or " and leaves a
                // space; for prefixes /a and /b the Picture result is "(_data like '/a%' or _data
                // like '/b%' ) and mime_type like 'image/%' and _size!= '' and media_type = 1".
                String substring = builder.substring(0, builder.length() - 3);
                Log.d(TAG, "substring: " + substring);
                // For pictures the OR group is wrapped in parentheses so the added image filters
                // apply to every prefix.
                substring += ") and mime_type like 'image/%' and _size!= '' and media_type = 1";
                Log.d(TAG, "buildSelection-selection: " + substring);
                return substring;
            default:
                for (int i = 0; i < array.length; i++)
                {
                    builder.append(MediaStore.Images.ImageColumns.DATA + " like '" + array[i].replace("'", "''")
                            + "%' or ");
                }
                // Other categories get the bare OR list with no parentheses and no type filter,
                // for example "_data like '/a%' or _data like '/b%' ".
                substring = builder.substring(0, builder.length() - 3);
                Log.d(TAG, "buildSelection-selection: " + substring);
                return substring;
        }
    }

    /**
     * Shows the sort choices with the saved index checked; index 0 is type, 1 name, 2 size and 3
     * date, matching the switch below.
     */
    private AmigoAlertDialog alertSortDialog(final int sortType,
            final FileCategoryHelper.FileCategory category)
    {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.menu_item_sort));
        builder.setSingleChoiceItems(R.array.sort_by, sortType, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Picking the entry that is already checked only closes the dialog, with no reload
                // or write.
                if (sortType != which)
                {
                    // commit() writes the new index at once, before the reload starts.
                    mSharedPreferences.edit().putInt("sort_value", which).commit();
                    dialog.dismiss();
                    switch (which)
                    {
                        case 1:
                            getDataByCategory(category, FileSortHelper.SortMethod.name);
                            break;
                        case 2:
                            getDataByCategory(category, FileSortHelper.SortMethod.size);
                            break;
                        case 3:
                            getDataByCategory(category, FileSortHelper.SortMethod.date);
                            break;
                        case 0:
                            getDataByCategory(category, FileSortHelper.SortMethod.type);
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
        return builder.create();
    }

    private Dialog alertCategoryVideo(final int sortType)
    {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.menu_item_sort));
        // Same index mapping as the category dialog, but the reload goes through
        // getDataOfVideoCategory.
        builder.setSingleChoiceItems(R.array.sort_by, sortType, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (sortType != which)
                {
                    mSharedPreferences.edit().putInt("sort_value", which).commit();
                    dialog.dismiss();
                    switch (which)
                    {
                        case 1:
                            getDataOfVideoCategory(FileSortHelper.SortMethod.name);
                            break;
                        case 2:
                            getDataOfVideoCategory(FileSortHelper.SortMethod.size);
                            break;
                        case 3:
                            getDataOfVideoCategory(FileSortHelper.SortMethod.date);
                            break;
                        case 0:
                            getDataOfVideoCategory(FileSortHelper.SortMethod.type);
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
        return builder.create();
    }

    /**
     * The first parameter is the comma-separated folder selection, not a category; it is handed to
     * getDataByCategoryItem unchanged.
     */
    private AmigoAlertDialog alertCategoryDetailSortDialog(final String category, final int sortType,
            final FileCategoryHelper.FileCategory mCurrentCategory)
    {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.menu_item_sort));
        builder.setSingleChoiceItems(R.array.sort_by, sortType, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (sortType != which)
                {
                    // The saved index becomes the default for the next sort dialog, whichever view
                    // opens it.
                    mSharedPreferences.edit().putInt("sort_value", which).commit();
                    dialog.dismiss();
                    switch (which)
                    {
                        case 1:
                            getDataByCategoryItem(category, mCurrentCategory, FileSortHelper.SortMethod.name);
                            break;
                        case 2:
                            getDataByCategoryItem(category, mCurrentCategory, FileSortHelper.SortMethod.size);
                            break;
                        case 3:
                            getDataByCategoryItem(category, mCurrentCategory, FileSortHelper.SortMethod.date);
                            break;
                        case 0:
                            getDataByCategoryItem(category, mCurrentCategory, FileSortHelper.SortMethod.type);
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
        return builder.create();
    }

    /**
     * selection is a comma-separated list of path prefixes; it is split and turned into a where
     * clause, and the query runs asynchronously with results delivered through the handler's
     * callback.
     */
    @Override
    public void getDataByCategoryItem(String selection, FileCategoryHelper.FileCategory mCurrentCategory,
            FileSortHelper.SortMethod sortMethod)
    {
        if (null == mContext)
        {
            Log.e(TAG, "getDataByCategoryItem mContext == null");
            return;
        }
        // Categories with no content URI end the call without a query.
        final Uri uri = FileCategoryHelper.getContentUriByCategory(mCurrentCategory);
        if (uri == null)
        {
            Log.e(TAG, "invalid uri, uri == null.");
            return;
        }
        String sortOrder = FileCategoryHelper.buildSortOrder(sortMethod);
        String where = buildSelection(Utils.splitStringBycomma(selection), mCurrentCategory);
        Log.d(TAG, "getDataByCategoryItem-selection: " + where);
        // Sorting by name uses display name for video and music, and title plus display name for
        // other categories.
        if (sortMethod == FileSortHelper.SortMethod.name)
        {
            String[] columns = null;
            if (mCurrentCategory == FileCategoryHelper.FileCategory.Video || mCurrentCategory == FileCategoryHelper.FileCategory.Music)
            {
                columns = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.DISPLAY_NAME };
            }
            else
            {
                columns = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DISPLAY_NAME };
            }
            if (null != mAsyncQueryHandler)
            {
                // Token 1005 and the category are passed with the query so the result can be
                // matched to this request.
                mAsyncQueryHandler.startQuery(1005, mCurrentCategory, uri, columns, where,
                        null, sortOrder);
            }
            else
            {
                Log.e(TAG, "mAsyncQueryHandler == null.");
            }
        }
        else if (sortMethod == FileSortHelper.SortMethod.type
                && mCurrentCategory == FileCategoryHelper.FileCategory.Music)
        {
            String[] columns = null;
            columns = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DISPLAY_NAME };
            if (null != mAsyncQueryHandler)
            {
                mAsyncQueryHandler.startQuery(1005, mCurrentCategory, uri, columns, where,
                        null, sortOrder);
            }
            else
            {
                Log.e(TAG, "mAsyncQueryHandler == null.");
            }
        }
        else
        {
            // All other sort and category pairs also request the image date-taken column.
            String[] columns = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.Images.Media.DATE_TAKEN, MediaStore.Files.FileColumns.DISPLAY_NAME };
            if (null != mAsyncQueryHandler)
            {
                mAsyncQueryHandler.startQuery(1005, mCurrentCategory, uri, columns, where,
                        null, sortOrder);
            }
            else
            {
                Log.e(TAG, "mAsyncQueryHandler == null.");
            }
        }
    }

    /**
     * Forwards the finished cursor to the callback unchanged; when the callback is null the cursor
     * is not handed on.
     */
    @Override
    public void onFileListQueryComplete(Cursor cursor)
    {
        if (null != mCallback)
        {
            mCallback.onCategoryDataQueryComplete(cursor);
        }
    }

    @Override
    public void release()
    {
        // Clearing the context and callback first makes later calls and late task completions take
        // their null-check branches.
        mContext = null;
        mCallback = null;
        mAsyncQueryHandler = null;
        mDrmManagerClient = null;
        if (null != pasteAsyncTask)
        {
            // Running tasks are cancelled with interrupt allowed, unlike cancelPasteFiles() below.
            pasteAsyncTask.cancel(true);
            pasteAsyncTask = null;
        }
        if (null != mSecretServiceImpl)
        {
            mSecretServiceImpl.release();
            mSecretServiceImpl = null;
        }
        if (null != mDeleteAsyncTask)
        {
            mDeleteAsyncTask.cancel(true);
            mDeleteAsyncTask = null;
        }
    }

    @Override
    public void cancelDeleteFiles()
    {
        // Interrupt is allowed, so a blocking step in the delete task may be interrupted.
        mDeleteAsyncTask.cancel(true);
    }

    @Override
    public void cancelPasteFiles()
    {
        Log.i(TAG, "cancelPasteFiles");
        // false only marks the task cancelled; a running background step is not interrupted.
        pasteAsyncTask.cancel(false);
    }

    @Override
    public void deleteEncryptedFiles(List<FileInfo> srcList)
    {

    }

    /**
     * Returns true only when the name is unchanged or the file was renamed; the media store,
     * favorites database and callback are updated only in that case.
     */
    @Override
    public boolean renameFile(FileInfo info, String newName)
    {
        if (null == mContext)
        {
            Log.e(TAG, "renameFile mContext == null");
            return false;
        }
        if (TextUtils.isEmpty(newName))
        {
            return false;
        }
        // The old path is saved first because doRename() overwrites info.filePath on success.
        String oldAbsolutePath = info.filePath;
        String newAbsolutePath = Util.makePath(Util.getPathFromFilepath(oldAbsolutePath), newName);
        File file = new File(newAbsolutePath);
        // A file already at the target path stops the rename with a toast, before any move is
        // tried.
        if (file.exists())
        {
            // 文件名已存在
            Toast.makeText(mContext, R.string.file_name_exist, Toast.LENGTH_SHORT).show();
            return false;
        }

        // When the name is unchanged doRename() is skipped and the follow-up steps still run.
        if (info.fileName.equals(newName) || doRename(info, newName))
        {
            EditUtility.setLastOperation(5);

            // info.filePath already holds the new path set by doRename(), so both fields now
            // describe the renamed file.
            info.fileName = newName;

            Log.d(TAG, "doRename, to delete, oldPath: " + oldAbsolutePath);
            // Removes the media-store row that still points to the old path, so it does not show
            // up as a stale entry.
            int deletedNum = mContext
                    .getContentResolver()
                    .delete(MediaStore.Files.getContentUri("external"), "_data = ? ",
                            new String[] { oldAbsolutePath });

            Log.d(TAG, "deletedNum: " + deletedNum + " new path:" + info.filePath);
            // Scanning the new path adds it to the media store; renameEnd() is sent from the scan
            // callback, after the scan has finished.
            MediaScannerConnection.scanFile(mContext, new String[] { info.filePath }, null,
                    new MediaScannerConnection.OnScanCompletedListener()
                    {

                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {
                            Log.d(TAG, "onScanCompleted." + path + " uri:" + uri);
                            if (null != mCallback)
                            {
                                mCallback.renameEnd();
                            }
                            else
                            {
                                Log.e(TAG, "renameFile error.");
                            }

                        }
                    });
            // 更新收藏数据库.
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mContext, null);
            // The favorites database is moved from the old path to the new name and path, so a
            // renamed favorite keeps its entry.
            dbHelper.updatePath(oldAbsolutePath, info.fileName, info.filePath);
            dbHelper.close();
            return true;
        }
        else
        {
            // 文件重命名失败
            Toast.makeText(mContext, R.string.fail_to_rename, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Moves the file to newName in the same folder; on success it also writes the new path into
     * mBaseFile, which the caller relies on.
     */
    private boolean doRename(FileInfo mBaseFile, String newName)
    {
        if (mBaseFile == null || newName == null)
        {
            Log.e(TAG, "Rename: null parameter");
            return false;
        }

        File oldFile = new File(mBaseFile.filePath);

        String newPath = Util.makePath(Util.getPathFromFilepath(mBaseFile.filePath), newName);

        try
        {
            File newFile = new File(newPath);
            // A file already at the new path returns false without touching the old file.
            if (newFile.exists())
            {
                return false;
            }
            else
            {
                // renameTo() gives false rather than throwing on failure; the path is only updated
                // when it returns true.
                boolean ret = oldFile.renameTo(new File(newPath));
                if (ret)
                {
                    mBaseFile.filePath = newPath;
                }
                return ret;
            }
        }
        catch (SecurityException e)
        {
            // A SecurityException is logged and the method falls through to return false.
            Log.e(TAG, "Fail to rename file," + e.toString());
        }

        return false;
    }

    @Override
    public void favoriteFiles(List<FileInfo> sourceList)
    {
        if (null == sourceList || sourceList.size() <= 0 || null == mContext)
        {
            Log.e(TAG, sourceList == null ? "sourceList == null" : "sourceList.size:"
                    + sourceList.size());
            return;
        }
        // Favoriting runs on the thread pool; the task decides whether to add or remove the whole
        // list.
        new FavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceList);
    }

    @Override
    public void setIncomingCallRingTone(List<FileInfo> sourceList)
    {
        if (null == mContext)
        {
            Log.e(TAG, "setIncomingCallRingTone mContext == null");
            return;
        }
        if (null == sourceList)
        {
            Log.e(TAG, "sourceList == null.");
            return;
        }
        if (sourceList.size() <= 0)
        {
            Log.e(TAG, "sourceList.size() <= 0.");
            return;
        }
        // Only the first entry is used; any further selected files are ignored.
        FileInfo audioInfo = sourceList.get(0);
        Log.d(TAG, "audo file info: " + audioInfo.toString());
        IRingToneSetHelper helper = new DefaultRingToneSetHelper();
        Uri uri = helper.getRingtoneUri(mContext, audioInfo.filePath);
        Log.d(TAG, "audo file uri: " + (uri == null ? "null" : uri.toString()));
        // 100 is the value passed for the incoming-call tone; setMessageRingTone() differs only in
        // passing 101.
        helper.setRingToneBeginning(mContext, 100, uri);
    }

    @Override
    public void setMessageRingTone(List<FileInfo> sourceList)
    {
        if (null == mContext)
        {
            Log.e(TAG, "setMessageRingTone mContext == null");
            return;
        }
        if (null == sourceList)
        {
            Log.e(TAG, "setMessageRingTone, sourceList == null.");
            return;
        }
        if (sourceList.size() <= 0)
        {
            Log.e(TAG, "setMessageRingTone, sourceList.size() <= 0.");
            return;
        }
        FileInfo audioInfo = sourceList.get(0);
        Log.d(TAG, "audo file info: " + audioInfo.toString());
        IRingToneSetHelper helper = new DefaultRingToneSetHelper();
        Uri uri = helper.getRingtoneUri(mContext, audioInfo.filePath);
        Log.d(TAG, "audo file uri: " + (uri == null ? "null" : uri.toString()));
        // Only the first file is used, as for the incoming-call tone.
        helper.setRingToneBeginning(mContext, 101, uri);
    }

    @Override
    public void setPictureAs(List<FileInfo> sourceList)
    {
        if (null == mContext)
        {
            Log.e(TAG, "setPictureAs mContext == null");
            return;
        }
        if (null == sourceList)
        {
            Log.e(TAG, "setPictureAs, sourceList == null.");
            return;
        }
        if (sourceList.size() <= 0)
        {
            Log.e(TAG, "setPictureAs, sourceList.size <= 0.");
            return;
        }
        // Only the first selected file is used.
        FileInfo info = sourceList.get(0);
        Log.d(TAG, "image file info: " + info.toString());
        final String filetype = IntentBuilder.getMimeType(info.filePath);
        Log.d(TAG, "filetype: " + filetype);
        // A file that is not an image type is ignored with no message to the user.
        if (IntentBuilder.isImage(filetype))
        {
            Intent intent1 = new Intent();
            intent1.setAction(Intent.ACTION_ATTACH_DATA);
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            // When isOverSeaProduct() is true a media URI is looked up from the path; otherwise
            // the raw path is parsed as the URI.
            if (OverSeaHelper.isOverSeaProduct())
            {
                Uri picUri = UriParseUtil.getPicUriByFilePath(mContext, info.filePath);
                intent1.setDataAndType(picUri, "image/*");
            }
            else
            {
                intent1.setDataAndType(Uri.parse(info.filePath), "image/*");
            }
            // A missing target activity or any other start failure is only logged; the user sees
            // nothing.
            try
            {
                Log.i(TAG, "startActivity.");
                mContext.startActivity(intent1);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(TAG, "fail to start activity: " + intent1.toString(), e);
            }
            catch (Exception e)
            {
                Log.e(TAG, "start activity exception.", e);
            }
        }
    }

    @Override
    public void shareFiles(List<FileInfo> sourceList)
    {
        if (null == mContext)
        {
            Log.e(TAG, "shareFiles mContext == null");
            return;
        }

        // sourceList must not be null; an empty list shows a toast instead of sharing.
        if (sourceList.isEmpty())
        {
            Toast.makeText(mContext, R.string.str_file_share_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> fileList = new LinkedList<String>();
        for (FileInfo fileInfo : sourceList)
        {
            // One folder anywhere in the selection cancels the whole share with a toast.
            if (fileInfo.isDir)
            {
                Toast.makeText(mContext, R.string.error_info_cant_send_folder, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            String filePath = sourceList.get(sourceList.indexOf(fileInfo)).filePath;
            fileList.add(filePath);
        }

        int num = fileList.size();
        // Two or more paths go to the multi-file share; one path goes to the single-file share.
        if (num > 1)
        {
            shareMultiFiles(fileList);
        }
        else
        {
            shareSingleFiles(fileList);
        }
    }

    private void shareMultiFiles(List<String> sources)
    {
        // canShare() runs first because it also creates the DRM client used for the intent type
        // below.
        if (!canShare(sources))
        {
            return;
        }

        boolean isFileSizeMax = isFileTooLarge(sources);
        // The size warning is only a toast; the share intent is still built and started.
        if (isFileSizeMax)
        {
            String mMaxFileSize = mContext.getResources().getString(R.string.msg_share_max_alert);
            ToastUtil.showToast(mContext, mMaxFileSize);

        }

        ArrayList<Uri> sendList = new ArrayList<Uri>();

        for (String path : sources)
        {
            File file = new File(path);
            // Each path becomes a file URI in the order of the selection.
            sendList.add(Uri.fromFile(file));
        }

        Intent share = new Intent();
        share.setAction("_MULTIPLE");
        // The share type is worked out from the parent folder of the first file and the full list
        // of paths.
        share.setType(EditUtility.getShareMultipleMimeType(mContext, mDrmManagerClient, new File(
                sources.get(0)).getParent(), sources));

        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendList);
        Log.d(TAG, "sendList size: " + sendList.size());
        try
        {
            Log.d(TAG, "shared intent info: " + share.toString());
            // The chooser lets the user pick a target app each time; start failures are only
            // logged.
            mContext.startActivity(Intent.createChooser(share,
                    mContext.getString(R.string.send_file)));
        }
        catch (android.content.ActivityNotFoundException e)
        {
            Log.e(TAG, "Cannot find any activity", e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "shareMultiFiles exception: " + e.getMessage(), e);
        }
    }

    /**
     * Returns true unless DRM is enabled and some OMA DRM file lacks a valid transfer right.
     */
    private boolean canShare(List<String> sources)
    {
        mDrmManagerClient = new DrmManagerClient(mContext);
        String drmEnable = "drm.service.enabled";
        // Only the exact property value "true" counts as enabled; a missing property defaults to
        // "false".
        boolean bDrmEnabled = SystemProperties.get(drmEnable, "false").equals("true") ? true : false;
        boolean isShareable = true;
        if (!bDrmEnabled)
        {
            Log.e(TAG, "bDrmEnabled: " + bDrmEnabled);
            // With DRM disabled every selection can be shared, without checking the files.
            return true;
        }
        String mimeType = null;
        for (String source : sources)
        {
            File file = new File(source);
            mimeType = EditUtility.getMimeTypeForFile(mContext, file);
            // Only files whose type begins with the OMA DRM prefix are checked; others never block
            // sharing.
            if (bDrmEnabled && mimeType.startsWith("application/vnd.oma.drm"))
            {
                // The first file without a valid transfer right stops the loop and blocks the
                // whole share.
                if (mDrmManagerClient.checkRightsStatus(file.getPath(),
                        DrmStore.Action.TRANSFER) != DrmStore.RightsStatus.RIGHTS_VALID)
                {
                    isShareable = false;
                    break;
                }
            }
        }
        Log.d(TAG, "canShare: " + isShareable);
        return isShareable;
    }

    private void shareSingleFiles(List<String> sources)
    {
        if (!canShare(sources))
        {
            return;
        }

        boolean isFileSizeMax = isFileTooLarge(sources);
        // As in the multi-file share, going over the limit only shows a toast.
        if (isFileSizeMax)
        {
            String mMaxFileSize = mContext.getResources().getString(R.string.msg_share_max_alert);
            ToastUtil.showToast(mContext, mMaxFileSize);
        }

        Intent share = new Intent();
        share.setAction("");
        // Here the file path itself is passed where the multi-file share passes the parent folder.
        share.setType(EditUtility.getShareMultipleMimeType(mContext, mDrmManagerClient,
                sources.get(0), sources));

        // Only the first path is shared, as a single file URI stream.
        Uri uri = Uri.fromFile(new File(sources.get(0)));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        Log.d(TAG, "uri: " + uri.toString());

        try
        {
            Log.d(TAG, "shared intent info: " + share.toString());
            mContext.startActivity(Intent.createChooser(share,
                    mContext.getString(R.string.send_file)));
        }
        catch (android.content.ActivityNotFoundException e)
        {
            Log.e(TAG, "Cannot find any activity", e);
        }
        catch (java.lang.Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void viewFile(FileInfo file, GalleryParams params)
    {
        Log.d(TAG, "viewFile, file info: " + (null == file ? "fileinfo is null" : file.toString()));
        // A null file, context or gallery parameters all show the same "file does not exist" toast
        // through the application context, which still works after release().
        if (null == file || null == mContext || null == params)
        {
            Log.e(TAG, "viewFile error....");
            ToastUtil.showToast(AmigoFileManagerApp.getInstance(), AmigoFileManagerApp.getInstance()
                    .getString(R.string.msg_file_not_exists));
            return;
        }
        IntentBuilder.viewFile(mContext, file.filePath, false,params);
    }

    @Override
    public void viewFile(FileInfo file)
    {
        Log.d(TAG, "viewFile, file info: " + (null == file ? "null" : file.toString()));
        // A null file or context shows the "file does not exist" toast; otherwise the file opens
        // without the gallery parameters.
        if (null == file || null == mContext)
        {
            Log.e(TAG, "viewFile error.");
            ToastUtil.showToast(AmigoFileManagerApp.getInstance(), AmigoFileManagerApp.getInstance()
                    .getString(R.string.msg_file_not_exists));
            return;
        }
        IntentBuilder.viewFile(mContext, file.filePath, false);
    }

    @Override
    public void viewFile(String filePath)
    {
        // Only the context is checked; filePath is passed to IntentBuilder as given.
        if (null == mContext)
        {
            Log.e(TAG, "viewFile mContext == null");
            ToastUtil.showToast(AmigoFileManagerApp.getInstance(), AmigoFileManagerApp.getInstance()
                    .getString(R.string.msg_file_not_exists));
            return;
        }
        IntentBuilder.viewFile(mContext, filePath, false);
    }

    @Override
    public void addCategory(List<FileInfo> dirList)
    {
        if (null == mContext)
        {
            Log.e(TAG, "addCategory mContext == null");
            return;
        }
        List<FileInfo> filterResult = new ArrayList<FileInfo>();
        // dirList must not be null; only folders are kept for insertion.
        for (FileInfo file : dirList)
        {
            if (file.isDir)
            {
                filterResult.add(file);
            }
        }
        // If no entry is a folder the callback gets IS_NOT_DIR and the method returns; with no
        // callback it goes on with an empty list.
        if (filterResult.isEmpty() && !dirList.isEmpty())
        {
            if (null != mCallback)
            {
                mCallback.addCategoryException(new AddCategoryResult(AddCategoryResultType.IS_NOT_DIR,
                        filterResult));
                return;
            }
        }
        else if (filterResult.size() < dirList.size())
        {
            if (null != mCallback)
            {
                mCallback.addCategoryException(new AddCategoryResult(AddCategoryResultType.IS_NOT_DIR,
                        filterResult));
            }
        }
        CategoryDao categoryDao = new CategoryDao(mContext);
        // insertBatch returns only the folders actually added, so the number returned can be
        // smaller than filterResult.
        List<FileInfo> addList = categoryDao.insertBatch(filterResult);
        categoryDao.closeDatabase();
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        for (FileInfo file : addList)
        {
            items.add(new CategoryItem(null, file.fileName, file.filePath, true, true, "0", false));
        }
        // New items are appended to the cached Picture list, or become the cached list when none
        // exists yet.
        List<CategoryItem> categories =
                CategoryCache.getInstance().get(FileCategoryHelper.FileCategory.Picture);
        if (null != categories)
        {
            categories.addAll(items);
        }
        else
        {
            CategoryCache.getInstance().put(FileCategoryHelper.FileCategory.Picture, items);
        }

        if (null == mCallback)
        {
            return;
        }
        // Fewer added than requested is reported as CATEGORY_DUPLICATE; for example, 2 folders
        // with 1 already stored give a 1-item result and addCategoryEnd() is not called.
        if (addList.size() < filterResult.size())
        {
            mCallback.addCategoryException(new AddCategoryResult(AddCategoryResultType.CATEGORY_DUPLICATE,
                    addList));
        }
        else
        {
            mCallback.addCategoryEnd(addList);
        }
    }

    /**
     * Adds up the sizes of all files; File.length() gives 0 for a missing file.
     */
    private boolean isFileTooLarge(List<String> fileList)
    {
        long length = 0;
        for (String filePath : fileList)
        {
            File file = new File(filePath);
            length += file.length();
        }
        // The limit is 100 * 1024 * 1024 = 104857600 bytes; a total exactly equal to it is not too
        // large.
        if (length > SHARE_MAX_SIZE)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public void deleteCategory(List<CategoryItem> selectedItems)
    {
        if (null == mContext)
        {
            Log.e(TAG, "deleteCategory mContext == null");
            return;
        }
        CategoryDao categoryDao = new CategoryDao(mContext);
        // The rows are deleted and the database closed before the cache is updated.
        categoryDao.deleteBatch(selectedItems);
        categoryDao.closeDatabase();
        List<CategoryItem> categories = CategoryCache.getInstance().get(FileCategoryHelper.FileCategory.Picture);
        if (null != categories)
        {
            // Cached entries equal to the deleted items are removed; without a cached list only
            // the database changes.
            categories.removeAll(selectedItems);
        }
        if (null != mCallback)
        {
            mCallback.deleteCategoryEnd();
        }
    }

    @Override
    public void search()
    {
        if (null == mContext)
        {
            Log.e(TAG, "search mContext == null");
            return;
        }
        Intent intent = new Intent(mContext, SearchActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing search screen on the back stack instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    @Override
    public void showFileDetail(List<FileInfo> array)
    {
        if (null == mContext)
        {
            Log.e(TAG, "showFileDetail mContext == null");
            return;
        }
        // array must not be null; an empty list or a null first entry shows nothing.
        if (array.size() == 0)
        {
            return;
        }
        FileInfo info = array.get(0);
        if (null == info)
        {
            return;
        }
        // Details are shown only for the first entry, with its path turned into the display form.
        InformationDialog infoDialog =
                new InformationDialog(mContext, info, getDisplayPath(info.filePath));
        infoDialog.show();
    }

    /**
     * Turns an absolute path into a label-based path, for example with the internal mount at
     * /storage/emulated/0, /storage/emulated/0/DCIM/a.jpg becomes the root label, "/", the
     * internal label, then /DCIM/a.jpg.
     */
    public String getDisplayPath(String path)
    {
        if (null == mContext)
        {
            Log.e(TAG, "getDisplayPath mContext == null");
            return "";
        }
        LogUtil.d(TAG, "getDisplayPath, path: " + path);
        if (path == null)
        {
            return "";
        }
        // The path is made absolute first; a null result gives an empty string.
        path = Util.getAbsolutePath(path);
        if (path == null)
        {
            return "";
        }

        // 1: 内部存储, 2: 外部存储, 3: OTG
        String sdPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sdExternalPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String sdOtgPath =
                DefaultStorageManager.getInstance().getStorageMountPath(3);
        String rootPath = DefaultStorageManager.getInstance().getROOT_PATH();
        if (sdPath != null && path.startsWith(sdPath))
        {
            path =
                    mContext.getString(R.string.root_view) + "/"
                            + mContext.getString(R.string.storage_internal)
                            + path.substring(sdPath.length());
        }
        else if (sdExternalPath != null && path.startsWith(sdExternalPath))
        {
            path =
                    mContext.getString(R.string.root_view) + "/"
                            + mContext.getString(R.string.storage_external)
                            + path.substring(sdExternalPath.length());
        }
        else if (sdOtgPath != null && path.startsWith(sdOtgPath))
        {
            path = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_otg)
                    + path.substring(sdOtgPath.length());
        }
        else if (rootPath != null && path.startsWith(rootPath))
        {
            // The general root prefix is only tried after the three mount prefixes have failed to
            // match.
            path = mContext.getString(R.string.root_view) + path.substring(rootPath.length());
        }
        else if (!EditUtility.isBuiltInResource(path))
        {
            // Paths that match no known prefix, and are not built-in resources, lose the root
            // length reported by the storage manager; built-in resources are returned unchanged.
            path =
                    mContext.getString(R.string.root_view)
                            + path.substring(DefaultStorageManager.getInstance().getRootPathLength(path));
        }

        return path;
    }

    /**
     * Toggles favorite status for a whole selection on a background thread, then tells the
     * callback on the main thread.
     */
    private class FavoriteTask extends AsyncTask<List<FileInfo>, Void, Void>
    {

        @Override
        protected Void doInBackground(List<FileInfo>... params)
        {
            int favoriteSize = 0;
            List<FileInfo> inputdata = params[0];
            FavoriteDatabaseHelper dbHelper =
                    new FavoriteDatabaseHelper(mContext, null);
            for (FileInfo file : inputdata)
            {
                // Counts how many of the selected paths are already favorites.
                if (dbHelper.isFavorite(file.filePath))
                {
                    favoriteSize++;
                }
            }
            // If any file is not yet a favorite, the whole list is inserted; only when all are
            // favorites is the list removed. For example, 2 of 3 favorites means 2 < 3, so all 3
            // are inserted.
            if (favoriteSize < inputdata.size())
            {
                dbHelper.insert(inputdata);
            }
            else
            {
                dbHelper.delete(inputdata);
            }
            dbHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the main thread; a null callback after release() is skipped.
            if (null != mCallback)
            {
                mCallback.favoriteEnd();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Result kinds for adding category folders; addCategory() reports IS_NOT_DIR and
     * CATEGORY_DUPLICATE through the callback.
     */
    public static enum AddCategoryResultType
    {
        /**
         * 添加成功
         */
        SUCCESS,
        /**
         * 添加的不是文件夹
         */
        IS_NOT_DIR,
        /**
         * 分类已存在
         */
        CATEGORY_DUPLICATE,

    }
    
    /**
     * Pairs a result kind with a file list: for IS_NOT_DIR it holds the folders kept, and for
     * CATEGORY_DUPLICATE the folders actually added.
     */
    public static class AddCategoryResult
    {
        private AddCategoryResultType type;
        private List<FileInfo> result;
        
        public AddCategoryResult(AddCategoryResultType type, List<FileInfo> result)
        {
            this.type = type;
            this.result = result;
        }

        public List<FileInfo> getResult()
        {
            return result;
        }

        public AddCategoryResultType getType()
        {
            return type;
        }
        
        
    }
}
