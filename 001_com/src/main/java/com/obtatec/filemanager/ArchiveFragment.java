/*
 * Lists archive files of one category in a selectable list and reacts to taps on them.
 * onCreateView builds the views, creates the file operation service with ArchiveDataloadCallback,
 * starts a MediaStore observer that posts to mHandler, creates the adapter and calls loadData. The
 * service answers through onCategoryDataQueryComplete, which swaps the cursor and switches between
 * the list and the empty view. In pick mode a tap returns the file URI to the caller; otherwise a
 * tap on a supported compressed file offers extraction. The same callback shows progress dialogs
 * for delete, paste and encryption and reloads the list when each ends, while encryption first
 * waits for a password result in onActivityResult.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obtatec.filemanager.data.ArchiveAdapter;
import com.obtatec.filemanager.data.CategoryCursorAdapter;
import com.obtatec.filemanager.model.IFileOperationService;
import com.obtatec.filemanager.model.PasteAsyncTask;
import com.obtatec.filemanager.model.Result;
import com.obtatec.filemanager.privatespace.PrivateUtil;
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.utils.UriParseUtil;
import com.obtatec.filemanager.view.FileProgressDialog;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses pick the listed category by overriding getType; loading, tap handling and the
 * operation dialogs are shared.
 */
public class ArchiveFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "FileManager_ArchiveFragment";
    /**
     * Message code posted by renameEnd and handled by mHandler; it must differ from
     * AutoRefreshDetailData.MEDIA_DATA_CHANGED because both are case labels of the same switch.
     */
    public static final int FLAG_RENAME_END = 100;
    protected AmigoActivity mActivity;
    protected LinearLayout mLoadingView;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;
    private ArchiveAdapter mAdapter;
    private AmigoListView mList;
    private ViewStub mEmptyViewStub;
    private View mContentView;
    protected IFileOperationService mFileOperationService;
    /**
     * Observer on the external MediaStore files URI that posts MEDIA_DATA_CHANGED to mHandler;
     * started in initDataService and stopped in onDestroyView.
     */
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    /**
     * Bound to the looper of the thread that creates the fragment, so reloads requested by the
     * observer and by renameEnd run on that thread; onDestroyView empties its queue.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // category data changed
                case AutoRefreshDetailData.MEDIA_DATA_CHANGED:
                    // While items are selected the list is not reloaded; the fragment is only
                    // registered through addWatcher, so the cursor behind the current selection
                    // stays in place.
                    if (((CategoryCursorAdapter) mAdapter).ismIsInActionMode()) {

                        ((CategoryCursorAdapter) mAdapter).addWatcher(ArchiveFragment.this);

                    } else {

                        loadData();
                    }

                    break;

                case FLAG_RENAME_END:
                    loadData();
                    break;

                default:
                    break;
            }
        };

    };

    /**
     * Files waiting for encryption: stored by confirmEncryptPassword before the password screen
     * opens and read back by encryptFiles when onActivityResult reports success.
     */
    private List<FileInfo> mFileSelectedCache;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d(TAG, "onItemClick, position: " + position + ", id: " + id);

        // A null entry is treated as a missing file: a toast is shown and nothing else happens.
        FileInfo fileInfo = ((CategoryCursorAdapter) mAdapter).getFileInfo(position);

        if (fileInfo == null) {

            Log.e(TAG, "file info == null.");
            final AmigoActivity activity = mActivity;
            ToastUtil.showToast(mActivity, activity.getResources().getString(
                    R.string.msg_file_not_exists));

            return;
        }

        Log.d(TAG, "file info: " + fileInfo.toString());

        ArchiveActivity archive = (ArchiveActivity) getActivity();
        // In pick mode the tap ends the activity with RESULT_OK and the file's URI, granting read
        // permission to the caller; if building the URI or intent throws, a toast is shown and the
        // activity stays open.
        if (archive != null && archive.isModePick) {
            try {
                Uri uri = UriParseUtil.getUri(fileInfo.filePath);
                // Intent.parseUri on a plain URI string yields an intent that carries that URI as
                // its data.
                Intent intent = Intent.parseUri(uri.toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                archive.setResult(Activity.RESULT_OK, intent);
                archive.finish();
            } catch (Exception e) {
                ToastUtil.showToast(archive, archive.getString(R.string.msg_file_not_exists));
                Log.e(TAG, "onPick return exception.", e);
            }

            return;
        }

        // Both checks must pass: the path must be a compressed file and the name a supported type;
        // any other file does nothing on tap.
        if (CompressedUtility.isCompressedFile(fileInfo.filePath)
                && CompressedUtility.isSupportCompressionType(fileInfo.fileName)) {
            // The path is kept in the CompressedFileManager singleton before the dialog opens; the
            // dialog's click handler passes FileExplorerActivity only a scroll target, not this
            // path.
            CompressedFileManager.getInstance().setmCompressedFilePath(fileInfo.filePath);
            handleCompressedFile(fileInfo);
        }
    }

    /**
     * Resets the encrypt/decrypt mode, a pending cut or copy, and the compress state, each only
     * when set, so these flags are off when extraction begins; the extract state is left
     * untouched.
     */
    private void clearOtherState() {

        if (SecretManager.getInstance().isEncryptOrDecryptState()) {

            Log.i(TAG, "clearOtherState, isEncryptOrDecryptState.");
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }

        int lastOperation = EditUtility.getLastOperation();

        // Only CUT and COPY are cleared; any other last operation is kept.
        if (EditUtility.CUT == lastOperation
                || EditUtility.getLastOperation() == EditUtility.COPY) {

            Log.i(TAG, "clearOtherState, EditUtility.getLastOperation(): "
                    + EditUtility.getLastOperation());
            EditUtility.setLastOperation(EditUtility.NO_OPERATION);
        }

        // If you are in the compress interface, clear compress status
        if (CompressedFileManager.getInstance().isCompressFileState()) {

            Log.i(TAG, "clearOtherState, isCompressFileState.");
            CompressedFileManager.getInstance().setmIsCompressFileState(false);
        }
    }

    /**
     * Shows a dialog titled with the file name and a single item. Choosing it shows the
     * path-selection tip, sets the extract state, clears the other states, opens
     * FileExplorerActivity at CompressedUtility.getPathScrollTo with FLAG_ACTIVITY_CLEAR_TOP, and
     * finishes this activity.
     */
    private void handleCompressedFile(FileInfo fileInfo) {

        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
        builder.setTitle(fileInfo.fileName);
        CharSequence[] items = {
                mActivity.getString(R.string.dialog_item_text)
        };

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.i(TAG, "Compressed Dialog onClick.");

                Util.showTipsForPathSelect(mActivity);
                CompressedFileManager.getInstance().setmIsExtractFileState(true);

                // Runs after setmIsExtractFileState(true); clearOtherState does not touch the
                // extract state, so that flag survives.
                clearOtherState();

                String path;

                try {
                    Intent intent = new Intent(mActivity, FileExplorerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A failure here or in startActivity is only logged; the dialog is still
                    // dismissed and the activity still finished below.
                    path = CompressedUtility.getPathScrollTo();
                    intent.putExtra("setPath", path);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "handleCompressedFile, set path exception.", e);
                }

                dialog.dismiss();
                mActivity.finish();
            }

        });
        builder.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters: initView creates mList and mLoadingView, initDataService creates the
        // service that the adapter's action-mode callback needs, and loadData uses both the
        // loading view and the service.
        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);

        initView(inflater, container);

        initDataService();

        initAdapter(savedInstanceState);

        loadData();

        return mContentView;
    }

    @Override
    public void onDestroyView() {

        Log.d(TAG, "onDestroyView");
        // Stops the observer and drops queued MEDIA_DATA_CHANGED and FLAG_RENAME_END messages, so
        // loadData cannot run from the handler after the views are torn down; the adapter is then
        // detached from its cursor.
        mAutoRrefreshDetailData.stopListener();
        mHandler.removeCallbacksAndMessages(null);
        mFileOperationService.release();

        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }

        super.onDestroyView();
    }

    private void initDataService() {

        mFileOperationService = new FileOperationServiceImpl(mActivity,
                new ArchiveDataloadCallback());

        // "external" selects the external storage volume's files table; each change there is
        // handled by the MEDIA_DATA_CHANGED case of mHandler.
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler,
                MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    private void initAdapter(Bundle savedInstanceState) {

        // Needs mFileOperationService, so initDataService must run before this.
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);

        mAdapter = new ArchiveAdapter(savedInstanceState, mActivity, mActionModeMenuCallback,
                null);

        mAdapter.setOnItemClickListener(this);
        // Needs mList, so initView must run before this.
        mAdapter.setAdapterView(mList);
    }

    /**
     * Category queried by loadData; subclasses override it, and the base class lists Zip.
     */
    protected FileCategoryHelper.FileCategory getType() {
        return FileCategoryHelper.FileCategory.Zip;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {

        mContentView = inflater.inflate(R.layout.fragment_archive, container, false);

        mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);

        mList = (AmigoListView) mContentView.findViewById(R.id.list);

        mList.setDividerPaddingStart((int) mActivity.getResources().getDimension(
                R.dimen.listview_diretory_margin_left));
    }

    private void prepareOptionsMenu(Menu menu) {

        MenuItem deleteItem = menu.findItem(R.id.action_bulk);

        if (deleteItem != null && mAdapter != null) {

            Log.d(TAG, "mAdapter.getCount(): " + mAdapter.getCount());

            // The bulk action is enabled only while the list has rows; invalidateOptionsMenu after
            // each load re-runs this through onPrepareOptionsMenu.
            if (mAdapter.getCount() != 0) {

                deleteItem.setEnabled(true);

            } else {

                deleteItem.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Log.d(TAG, "onCreateOptionsMenu.");

        inflater.inflate(R.menu.gn_category_menu_light, menu);

        prepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "onOptionsItemSelected, title: " + item.getTitle());

        // Returns true for every item, so each selection counts as consumed here.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // When the fragment stops being visible, any active selection mode is left before the base
        // class records the new state.
        if (!isVisibleToUser && mAdapter != null) {

            if (mAdapter.ismIsInActionMode()) {

                mAdapter.leaveActionMode();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadData() {

        Log.i(TAG, "loadData.");

        mLoadingView.setVisibility(View.VISIBLE);
        // The sort choice is an int stored under sort_value in the app's preferences file,
        // defaulting to 3 when unset; Util.getSortType maps it to a sort method.
        int sortMethodValue = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE).getInt("sort_value", 3);
        FileSortHelper sortMethod = new FileSortHelper();
        sortMethod.setSortMethog(Util.getSortType(sortMethodValue));
        FileCategoryHelper.FileCategory category = getType();
        Log.d(TAG, "category: " + category);
        // The result arrives through onCategoryDataQueryComplete, which hides the loading view
        // shown above.
        mFileOperationService.getDataByCategory(category, sortMethod.getSortMethod());
    }

    public void update() {
        loadData();
    }

    @Override
    public void refreshUI() {
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: "
                + resultCode + ", data: "
                + (data == null ? "null" : data.toString()));

        // Only RESULT_OK with non-null data can start encryption, and only for
        // REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE; a cancellation is only logged and
        // mFileSelectedCache is left as is.
        if (resultCode == Activity.RESULT_OK) {

            Log.d(TAG, "RESULT_OK.");

            if (data != null) {

                // With private space support the result is read from the encrypt_result extra and
                // must equal SET_SUCCESS_RESULT; otherwise the confirm_result extra must equal
                // CONFIRM_PASSWORD_SUCCESS. A missing extra reads as -1.
                if (CryptUtil.isPrivateSpaceSupport()) {

                    int resultType = data.getIntExtra("encrypt_result", -1);
                    Log.d(TAG, "resultType: " + resultType);

                    if (SecretManager.SET_SUCCESS_RESULT == resultType && SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE == requestCode) {

                        encryptFiles();
                    }

                } else {

                    int type = data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);

                    if (SecretManager.CONFIRM_PASSWORD_SUCCESS == type
                            && SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE == requestCode) {

                        encryptFiles();
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {

            Log.d(TAG, "RESULT_CANCELED.");

        }
    }

    private void encryptFiles() {

        // Encrypts the files cached by confirmEncryptPassword; a null or empty cache only logs.
        if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {

            mFileOperationService.encryptFiles(mFileSelectedCache);

        } else {

            Log.d(TAG, "encryptFiles, mFileSelectedCache == null "
                    + "&& mFileSelectedCache.size() <= 0.");
        }
    }

    /**
     * Receives the file operation service's results; after a query, delete, paste, rename,
     * favorite or encryption, the fragment's UI is updated from here.
     */
    private class ArchiveDataloadCallback extends FileOperationServiceCallbackImpl {

        /**
         * One progress dialog shared by delete, paste and encryption; each begin callback replaces
         * it and dismissDialog clears it.
         */
        private FileProgressDialog mDialog;

        @Override
        public void onCategoryDataQueryComplete(Cursor cursor) {

            Log.i(TAG, "onCategoryDataQueryComplete.");
            // Shows the list when the cursor has rows, otherwise the empty view; a null cursor
            // counts as empty.
            mLoadingView.setVisibility(View.GONE);

            if (cursor != null && cursor.getCount() > 0) {

                Log.d(TAG, "cursor count: " + cursor.getCount());
                mList.setVisibility(View.VISIBLE);

                if (mEmptyViewStub != null) {

                    mEmptyViewStub.setVisibility(View.GONE);
                }
            } else {

                mList.setVisibility(View.GONE);
                // The ViewStub is inflated only on the first empty result; later empty results
                // reuse the kept reference and only change visibility.
                if (mEmptyViewStub == null) {
                    mEmptyViewStub = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                    mEmptyViewStub.inflate();
                } else {
                    mEmptyViewStub.setVisibility(View.VISIBLE);
                }
            }
            // The adapter gets the cursor even when it is empty, and the menu is invalidated so
            // prepareOptionsMenu re-checks the row count.
            mAdapter.changeCursor(cursor);
            mActivity.invalidateOptionsMenu();
        }

        @Override
        public void onDeleteFileBegin() {

            Log.i(TAG, "onDeleteFileBegin.");

            // Progress runs from 0 to 100 as a percentage; setCancelable(false) below leaves the
            // Cancel button as the only way to stop the delete.
            mDialog = new FileProgressDialog(mActivity);
            // horizontal progress bar
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(mActivity.getString(R.string.operation_deleting));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mActivity.getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mFileOperationService.cancelDeleteFiles();
                        }
                    });

            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> deleteFile) {

            Log.i(TAG, "onDeleteFileEnd.");

            dismissDialog();

            // The favorites database is told about the deleted files before the list reloads.
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            dbHelper.onDatabaseChanged(deleteFile);
            dbHelper.close();
            // refresh the view
            loadData();
        }

        private void dismissDialog() {

            // Does nothing if no dialog exists or it is already hidden; only a showing dialog is
            // dismissed and the field cleared.
            if (mDialog == null || !mDialog.isShowing()) {
                return;
            }

            mDialog.dismiss();
            mDialog = null;
        }

        @Override
        public void onDeleteFileCanceled(final List<FileInfo> deleteFileList) {

            Log.i(TAG, "onDeleteFileCanceled.");

            dismissDialog();

            // A cancelled delete updates favorites with the list it receives, as a finished delete
            // does, then reloads.
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            dbHelper.onDatabaseChanged(deleteFileList);
            dbHelper.close();
            // refresh the view
            loadData();
        }

        @Override
        public void renameEnd() {

            // The reload is posted to mHandler as FLAG_RENAME_END rather than called here, so it
            // runs on the handler's thread.
            Message msg = Message.obtain();
            msg.what = FLAG_RENAME_END;
            mHandler.sendMessage(msg);

        }

        @Override
        public void favoriteEnd() {

            Log.d(TAG, "favoriteEnd.");
            loadData();
            // ask other screens to refresh
            mActivity.sendBroadcast(
                new Intent("com.obtatec.filemanager.ACTION_REFRESH", Uri.parse("file://")));
        }

        @Override
        public void onDeletingFile(ResultInfo resultInfo) {
            // getCount is split at '/' into done and total; for "3/10" the dialog shows 3 of 10,
            // while setProgress takes the separate percentage.
            mDialog.setProgress(resultInfo.getPercentage());
            String[] count = resultInfo.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(count[0]), Integer.valueOf(count[1]));
            super.onDeletingFile(resultInfo);
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.i(TAG, "onPasteCanceled, type: " + type);
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {

            Log.i(TAG, "onPasteBegin, tye: " + type);

            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(mActivity.getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    mActivity
                            .getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {

                            mFileOperationService.cancelPasteFiles();
                        }
                    });

            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {

            Log.i(TAG, "onPasteEnd, type: " + type);

            dismissDialog();
            loadData();
        }

        @Override
        public void onPasting(ResultInfo resultInfo, PasteAsyncTask.PasteAsyncTaskType type) {
            // Same done/total parsing as onDeletingFile, without calling the superclass.
            mDialog.setProgress(resultInfo.getPercentage());
            String[] count = resultInfo.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(count[0]), Integer.valueOf(count[1]));
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> fileSelected) {

            // The selection is cached so encryptFiles can use it after the password activity
            // returns to onActivityResult.
            mFileSelectedCache = fileSelected;

            // The private-space type opens the encryption-space screen; any other type opens a
            // password confirmation screen. Both use the same request code, and a failure to start
            // is only logged, leaving the cache set.
            if (type == SecretManager.TYPE_PRIVATE_SPACE) {

                try {
                    Intent intent = new Intent("com.obtatec.encryptspace.encryption");
                    startActivityForResult(intent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            } else {

                try {

                    Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
                    startActivityForResult(intent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        @Override
        public void onCrypting(final ResultInfo resultInfo) {
            // Posted to the UI thread; the dialog may already be gone when it runs, hence the null
            // check.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (mDialog != null) {
                        mDialog.setProgress(resultInfo.getPercentage());
                        String[] count = resultInfo.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(count[0]),
                                Integer.valueOf(count[1]));
                    }
                }
            });
        }

        @Override
        public void onCryptCancelled(final boolean type, List<String> targetResult,
                int totalFiles) {

            Log.i(TAG, "onCryptCancelled, type: " + type + ", totalFiles: "
                    + totalFiles);

            dismissDialog();

            // Encryption state and secret mode are switched off here and in onCryptEnd alike.
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

            // The reload runs on the UI thread through runOnUiThread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }

        @Override
        public void onCryptBegin(boolean type) {

            Log.i(TAG, "onCryptBegin, type: " + type);

            // Same dialog setup as paste, but Cancel stops encryption through cancelEncryptFiles.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(mActivity.getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    mActivity
                            .getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {

                            mFileOperationService.cancelEncryptFiles();
                        }
                    });

            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onCryptEnd(boolean type, List<String> fileResult, final List<String> targetResult,
                final int totalFiles, final int builtInResourceNum) {

            Log.i(TAG, "onCryptEnd, type: " + type + ", totalFiles: " + totalFiles);

            dismissDialog();

            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // PrivateUtil.showToast reports the outcome from the target list, the total
                    // and the built-in resource count before the list reloads.
                    PrivateUtil.showToast(mActivity, targetResult, totalFiles, builtInResourceNum);
                    loadData();
                }
            });
        }

        @Override
        public void onCryptException(boolean type, Exception exception, int exceptionType) {

            Log.d(TAG, "onCryptException, type: " + type + ", exceptionType: " + exceptionType);

            // Closes the dialog and shows a tip chosen by type and exceptionType; the list is not
            // reloaded here.
            dismissDialog();

            PrivateUtil.showTip(mActivity, type, exceptionType);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        Log.d(TAG, "onPrepareOptionsMenu.");

        prepareOptionsMenu(menu);
    }

    public Uri[] getCreateBeamUris() {

        Collection<FileInfo> fileSelected = ((CategoryCursorAdapter) mAdapter).getAllFiles();
        Uri[] uris = new Uri[fileSelected.size()];
        int index = 0;
        for (FileInfo fileInfo : fileSelected) {

            uris[index] = Uri.fromFile(new File(fileInfo.filePath));
            index++;
        }

        return uris;

    }
    @Override
    public void onResume() {
        super.onResume();
        // Tells the action-mode callback the activity is in front; onStop sets it back to false.
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
    }

    @Override
    public void onStop() {
        if (mFileOperationService != null) {
            // Leaving the screen cancels any running encryption through the service.
            mFileOperationService.cancelEncryptFiles();
        }
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }
}
