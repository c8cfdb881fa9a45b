/*
 * Lists archive files of one category and runs file operations on them through a file-operation
 * service. onCreateView inflates the layout, creates the service with ArchiveDataloadCallback,
 * starts a media-store change listener, builds the adapter and requests data. The service reports
 * back through the callback, which swaps the adapter's cursor, switches between the loading, list
 * and empty views, and drives progress dialogs for delete, paste and crypt work; most completions
 * call loadData, so each operation ends with a fresh query. Encryption takes two steps: the
 * callback caches the selected files and starts a password activity, and onActivityResult then
 * encrypts that cache.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.huawei.wingman.lwsv.data.ArchiveAdapter;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.oppo.wingman.lwsv.ad.utils.UriParseUtil;
import com.vivo.wingman.lwsv.model.IFileOperationService;
import com.vivo.wingman.lwsv.model.PasteAsyncTask;
import com.vivo.wingman.lwsv.model.Result;
import com.xiaomi.wingman.lwsv.privatespace.PrivateUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class ArchiveFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private static final String TAG = "FileManager_ArchiveFragment";

    protected AmigoActivity mActivity;
    /**
     * loadData passes this category to the service, so a subclass only needs to override it to
     * list a different kind of archive.
     */
    protected FileCategoryHelper.FileCategory getType() {
        return FileCategoryHelper.FileCategory.Zip;
    }

    private ArchiveAdapter mAdapter;
    private ViewStub mEmptyViewStub;

    private View mContentView;
    private AmigoListView mList;
    /**
     * Watches the external MediaStore files URI and reports through mHandler; it is stopped in
     * onDestroyView.
     */
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    protected IFileOperationService mFileOperationService;

    /**
     * Shares mFileOperationService with the adapter's action mode, and is told in onResume and
     * onStop whether the activity is in front.
     */
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;
    /**
     * Every loadData shows this view, and onCategoryDataQueryComplete hides it again.
     */
    protected LinearLayout mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (AmigoActivity) getActivity();
        this.setHasOptionsMenu(true);

        // The order matters: initView creates mList and mLoadingView, initDataService creates the
        // service that the action-mode callback needs, and loadData runs last because it uses both
        // the service and the loading view.
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        loadData();
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Ends the adapter's action mode when the page is hidden; mAdapter is still null if this
        // runs before onCreateView.
        if (!isVisibleToUser && mAdapter != null) {
            if (mAdapter.ismIsInActionMode()) {
                mAdapter.leaveActionMode();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_archive, container,
                false);
        mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);
        mList = (AmigoListView) mContentView.findViewById(R.id.list);
        // Indents the list dividers by the directory margin dimension, converted to whole pixels.
        mList.setDividerPaddingStart((int)mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left));
    }

    private void initDataService() {
        // Every query and operation result comes back through this callback, so all UI reactions
        // are there.
        mFileOperationService = new FileOperationServiceImpl(mActivity, new ArchiveDataloadCallback());
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler,
                MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    private void initAdapter(Bundle savedInstanceState) {
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new ArchiveAdapter(savedInstanceState, mActivity, mActionModeMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mList);
    }

    /**
     * Delete, paste and crypt share the single mDialog field: each begin creates a new dialog, the
     * progress callbacks update it, and end, cancel or exception calls dismissDialog.
     */
    private class ArchiveDataloadCallback extends FileOperationServiceCallbackImpl {
        private FileProgressDialog mDialog;

        @Override
        public void onCategoryDataQueryComplete(Cursor cursor) {
            Log.i(TAG, "onCategoryDataQueryComplete.");
            mLoadingView.setVisibility(View.GONE);

            // A null cursor and an empty cursor are handled the same way: the list is hidden and
            // the empty view is shown.
            if (null != cursor && cursor.getCount() > 0) {
                Log.d(TAG, "cursor count: " + cursor.getCount());
                mList.setVisibility(View.VISIBLE);
                if (mEmptyViewStub != null) {
                    mEmptyViewStub.setVisibility(View.GONE);
                }
            } else {
                mList.setVisibility(View.GONE);
                // The stub is found and inflated only on the first empty result; after that,
                // setVisibility on the stub reaches the inflated view, because ViewStub forwards
                // it once inflated.
                if (mEmptyViewStub == null) {
                    mEmptyViewStub = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                    mEmptyViewStub.inflate();
                } else {
                    mEmptyViewStub.setVisibility(View.VISIBLE);
                }
            }
            // The adapter takes even an empty cursor, so its count is current when
            // invalidateOptionsMenu re-runs onPrepareOptionsMenu and enables or disables the bulk
            // item.
            mAdapter.changeCursor(cursor);
            mActivity.invalidateOptionsMenu();
        }

        @Override
        public void onDeleteFileBegin() {
            Log.i(TAG, "onDeleteFileBegin.");
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(mActivity.getString(R.string.operation_deleting));
            mDialog.setProgress(0);
            // A maximum of 100 matches the percentage given by ResultInfo.getPercentage.
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mActivity.getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFileOperationService.cancelDeleteFiles();
                        }
                    });
            // The dialog is not cancelable, so the Cancel button, which calls cancelDeleteFiles,
            // is the only way to stop the deletion from the dialog.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onDeletingFile(ResultInfo result) {
            mDialog.setProgress(result.getPercentage());
            // getCount returns a "done/total" string; for example "3/10" becomes
            // setProgressNumber(3, 10).
            String[] str = result.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(str[0]), Integer.valueOf(str[1]));
            super.onDeletingFile(result);
        }

        private void dismissDialog() {
            // Dismisses and clears the dialog only while it is showing, so calling this twice, or
            // with no dialog, does nothing.
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> result) {
            Log.i(TAG, "onDeleteFileEnd.");
            dismissDialog();
            // Gives the deleted files to the favorites database so its records follow the
            // deletion, then closes the helper straight away.
            FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mActivity, null);
            databaseHelper.onDatabaseChanged(result);
            databaseHelper.close();
            loadData();
        }

        @Override
        public void onDeleteFileCanceled(List<FileInfo> mDeletedList) {
            Log.i(TAG, "onDeleteFileCanceled.");
            dismissDialog();
            FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mActivity, null);
            databaseHelper.onDatabaseChanged(mDeletedList);
            databaseHelper.close();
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
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mActivity.getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFileOperationService.cancelPasteFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onPasting(ResultInfo resultInfo, PasteAsyncTask.PasteAsyncTaskType type) {
            mDialog.setProgress(resultInfo.getPercentage());
            String[] str = resultInfo.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(str[0]), Integer.valueOf(str[1]));
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {
            Log.i(TAG, "onPasteEnd, type: " + type);
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.i(TAG, "onPasteCanceled, type: " + type);
            dismissDialog();
            loadData();
        }

        @Override
        public void onCryptBegin(boolean type) {
            Log.i(TAG, "onCryptBegin, type: " + type);
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(mActivity.getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mActivity.getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFileOperationService.cancelEncryptFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onCrypting(final ResultInfo resultInfo) {
            // Unlike the other progress callbacks, this posts to the UI thread and checks mDialog
            // for null, since dismissDialog may have run before the posted update.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.setProgress(resultInfo.getPercentage());
                        String[] str = resultInfo.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(str[0]), Integer.valueOf(str[1]));
                    }
                }
            });

        }

        @Override
        public void onCryptEnd(boolean type, List<String> sourceResult, final List<String> targetResult,
                               final int totalFiles, final int builtInResourceNum) {
            Log.i(TAG, "onCryptEnd, type: " + type + ", totalFiles: " + totalFiles);
            dismissDialog();
            // End and cancel both clear the shared SecretManager flags, so that later operations
            // and clearOtherState see no crypt in progress.
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            // The toast and the reload are posted to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrivateUtil.showToast(mActivity, targetResult, totalFiles, builtInResourceNum);
                    loadData();
                }
            });
        }

        @Override
        public void onCryptCancelled(boolean type, List<String> result, int totalFiles) {
            Log.i(TAG, "onCryptCancelled, type: " + type + ", totalFiles: " + totalFiles);
            dismissDialog();
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }

        @Override
        public void favoriteEnd() {
            Log.d(TAG, "favoriteEnd.");
            loadData();
            mActivity.sendBroadcast(new Intent("com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH",
                    Uri.parse("file://")));
        }

        @Override
        public void renameEnd() {
            // Rename completion goes through mHandler instead of calling loadData directly, so the
            // reload runs on the handler's thread.
            Message msg = Message.obtain();
            msg.what = FLAG_RENAME_END;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCryptException(boolean type, Exception e, int exceptionType) {
            Log.d(TAG, "onCryptException, type: " + type + ", exceptionType: " + exceptionType);
            dismissDialog();
            PrivateUtil.showTip(mActivity, type, exceptionType);
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> fileList) {
            // First step of encryption: the selection is cached here, and onActivityResult
            // encrypts it once the password activity returns for request code 1001.
            mFileSelectedCache = fileList;
            // Type 1 starts one password action and any other type starts the other; both use
            // request code 1001, and a failure to start, such as no activity handling the action,
            // is only logged.
            if (type == 1) {
                try {
                    Intent intent = new Intent("com.obtatec.encryptspace.encryption");
                    startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                try {
                    Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
                    startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    public static final int FLAG_RENAME_END = 100;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment;
     * onDestroyView removes its pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    // While in action mode, defer the refresh to the adapter's watcher
                    if (mAdapter.ismIsInActionMode()) {
                        mAdapter.addWatcher(ArchiveFragment.this);
                    } else {
                        loadData();
                    }
                    break;
                // Sent by renameEnd in the callback.
                case FLAG_RENAME_END:
                    loadData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: "
                + (data == null ? "null" : data.toString()));

        // Only RESULT_OK with non-null data can start encryption; a cancellation is only logged.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "RESULT_OK.");

            if (null != data) {
                // Which extra is checked depends on private-space support: "encrypt_result" must
                // equal 0x1f5, otherwise "confirm_result" must equal 0, and both also need request
                // code 1001; a missing extra defaults to -1 and never matches.
                if (CryptUtil.isPrivateSpaceSupport()) {
                    int resultType = data.getIntExtra("encrypt_result", -1);
                    Log.d(TAG, "resultType: " + resultType);
                    if (resultType == 0x1f5 && requestCode == 1001) {
                        encryptFiles();
                    }
                } else {
                    int type = data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);
                    if (type == 0 && requestCode == 1001) {
                        encryptFiles();
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "RESULT_CANCELED.");
        }
    }

    private List<FileInfo> mFileSelectedCache;

    /**
     * Second step of encryption: the cached selection is encrypted, and a null or empty cache is
     * only logged; the cache is not cleared afterwards.
     */
    private void encryptFiles() {
        if (null != mFileSelectedCache && mFileSelectedCache.size() > 0) {
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick, position: " + position + ", id: " + id);

        // A position that has no file info shows a file-not-exists toast and does nothing else.
        FileInfo fileInfo = mAdapter.getFileInfo(position);
        if (null == fileInfo) {
            Log.e(TAG, "file info == null.");
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.msg_file_not_exists));
            return;
        }
        Log.d(TAG, "file info: " + fileInfo.toString());
        // In pick mode, a click returns the file to the caller as the activity result and closes
        // it; any failure while building the URI shows a file-not-exists toast instead.
        ArchiveActivity activity = (ArchiveActivity) getActivity();
        if (activity != null && activity.isModePick) {
            try {
                Uri uri = UriParseUtil.getUri(fileInfo.filePath);
                // Parses the URI string into an Intent that carries the file URI, and grants the
                // caller read permission on it.
                Intent intent = Intent.parseUri(uri.toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (Exception e) {
                ToastUtil.showToast(activity, activity.getString(R.string.msg_file_not_exists));
                Log.e(TAG, "onPick return exception.", e);
            }
            return;
        }

       // Outside pick mode, only compressed files of a supported type respond; the path is stored
       // in CompressedFileManager before the dialog opens.
       if (CompressedUtility.isCompressedFile(fileInfo.filePath)
                && CompressedUtility.isSupportCompressionType(fileInfo.fileName)) {
            CompressedFileManager.getInstance().setmCompressedFilePath(fileInfo.filePath);
            handleCompressedFile(fileInfo);
        }
    }

    /**
     * Shows a one-item dialog. Choosing the item enters extract state, clears other pending modes,
     * opens FileExplorerActivity at the scroll-to path with CLEAR_TOP, and finishes this activity.
     */
    private void handleCompressedFile(FileInfo fileInfo) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
        builder.setTitle(fileInfo.fileName);
        CharSequence[] menuItemArray = {mActivity.getString(R.string.dialog_item_text)};
        builder.setItems(menuItemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "Compressed Dialog onClick.");
                Util.showTipsForPathSelect(mActivity);
                CompressedFileManager.getInstance().setmIsExtractFileState(true);

                clearOtherState();

                try {
                    Intent intent = new Intent(mActivity, FileExplorerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("setPath", CompressedUtility
                            .getPathScrollTo());
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "handleCompressedFile, set path exception.", e);
                }
                dialog.dismiss();
                ((Activity)mActivity).finish();
            }
        });
        builder.show();
    }

    /**
     * Resets shared state that could clash with extraction: it clears the crypt flags, replaces a
     * last edit operation of 2 or 0 with 8, and clears the compress-file flag.
     */
    private void clearOtherState() {
        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            Log.i(TAG, "clearOtherState, isEncryptOrDecryptState.");

            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }

        if (2 == EditUtility.getLastOperation()
                || 0 == EditUtility.getLastOperation()) {
            Log.i(TAG, "clearOtherState, EditUtility.getLastOperation(): " + EditUtility
                    .getLastOperation());
            EditUtility.setLastOperation(8);
        }

        if (CompressedFileManager.getInstance().isCompressFileState()) {
            Log.i(TAG, "clearOtherState, isCompressFileState.");
            CompressedFileManager.getInstance().setmIsCompressFileState(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu.");
        inflater.inflate(R.menu.gn_category_menu_light, menu);
        prepareOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu.");
        prepareOptionsMenu(menu);
    }

    /**
     * Enables the bulk item only when the adapter has rows; both the create and the prepare menu
     * callbacks use it.
     */
    private void prepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_bulk);
        if (null != item && (mAdapter != null)) {
            Log.d(TAG, "mAdapter.getCount(): " + mAdapter.getCount());
            if (mAdapter.getCount() != 0) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected, title: " + item.getTitle());
        // Returns true for every item, so all selections are consumed here.
        return true;
    }

    /**
     * Builds one file URI for each file from the adapter, in the collection's iteration order; an
     * empty collection gives an empty array.
     */
    public Uri[] getCreateBeamUris() {
        Collection<FileInfo> list = mAdapter.getAllFiles();
        Uri[] nfcPushUris = new Uri[list.size()];

        int index = 0;
        for (FileInfo f : list) {
            nfcPushUris[index] = Uri.fromFile(new File(f.filePath));
            ++index;
        }
        return nfcPushUris;
    }

    /**
     * Public way for other code to reload the list.
     */
    public void update() {
        loadData();
    }

    /**
     * Reads the sort choice from preferences on each load ("sort_value", default 3) and converts
     * it through Util.getSortType; the result comes back in onCategoryDataQueryComplete.
     */
    private void loadData() {
        Log.i(TAG, "loadData.");
        mLoadingView.setVisibility(View.VISIBLE);

        SharedPreferences sp = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences",
                Activity.MODE_PRIVATE);
        int type = sp.getInt("sort_value", 3);
        FileSortHelper fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(Util.getSortType(type));
        FileCategoryHelper.FileCategory category = getType();
        Log.d(TAG, "category: " + category);
        mFileOperationService.getDataByCategory(category, fileSortHelper.getSortMethod());
    }

    /**
     * Teardown: stops the listener, drops pending handler messages so that no loadData runs after
     * the view is gone, releases the service and detaches the cursor.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mAutoRrefreshDetailData.stopListener();
        mHandler.removeCallbacksAndMessages(null);
        mFileOperationService.release();
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Stopping the fragment cancels any encryption that is still running.
        if (mFileOperationService != null) {
            mFileOperationService.cancelEncryptFiles();
        }
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }

    /**
     * Reloads the list through the same path as loadData.
     */
    @Override
    public void refreshUI() {
        loadData();
    }
}
