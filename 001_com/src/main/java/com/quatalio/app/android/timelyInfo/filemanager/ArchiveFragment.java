/*
 * Lists the archive files of one category (Zip here, overridable through getType) and handles taps
 * and file operations on them. onCreateView builds the views, a FileOperationServiceImpl reporting
 * to ArchiveDataloadCallback, a media-store change listener posting to mHandler, and the adapter,
 * then calls loadData. loadData's sorted category query returns through
 * onCategoryDataQueryComplete, which swaps the cursor and refreshes the menu. Encryption runs from
 * confirmEncryptPassword through a password activity with request code 1001, then onActivityResult
 * and encryptFiles. The paste, crypt and delete callbacks share one progress dialog and end in
 * loadData.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoListView;

import android.app.Activity;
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

import com.quatalio.app.android.timelyInfo.data.ArchiveAdapter;
import com.quatalio.app.android.timelyInfo.data.CategoryCursorAdapter;
import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.model.PasteAsyncTask;
import com.quatalio.app.android.timelyInfo.model.Result;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.utils.UriParseUtil;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class ArchiveFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_ArchiveFragment";
    private View mContentView;
    private AmigoListView mList;
    private ViewStub mEmptyViewStub;
    private ArchiveAdapter mAdapter;
    protected IFileOperationService mFileOperationService;
    /**
     * Watches the media store's external files URI and posts change messages to mHandler; started
     * in initDataService and stopped in onDestroyView.
     */
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    protected AmigoActivity mActivity;
    public static final int FLAG_RENAME_END = 100;
    /**
     * Files chosen for encryption. confirmEncryptPassword stores them while the password screen is
     * open, and encryptFiles reads them once onActivityResult accepts the result.
     */
    private List<FileInfo> mFileSelectedCache;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;
    /**
     * Built without a looper argument, so it runs on the looper of the thread that creates the
     * fragment. Rename completions and media-store changes both arrive here, and both end in a
     * reload or a deferred one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_RENAME_END:
                    loadData();
                    break;
                // content change reported by AutoRefreshDetailData
                case 10000:
                    // In action mode the list is not reloaded, because loadData would replace the
                    // adapter's cursor; the fragment is passed to addWatcher instead.
                    CategoryCursorAdapter adapter = (CategoryCursorAdapter) mAdapter;
                    if (adapter.ismIsInActionMode()) {
                        adapter.addWatcher(ArchiveFragment.this);
                    } else {
                        loadData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected LinearLayout mLoadingView;

    /**
     * Inflates without attaching to the container, since onCreateView returns the view for the
     * framework to attach. Must run before initAdapter and loadData, which use mList and
     * mLoadingView.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_archive, container,
                false);
        mLoadingView = (LinearLayout) mContentView
                .findViewById(R.id.loading_view);
        mList = (AmigoListView) mContentView
                .findViewById(R.id.list);
        mList.setDividerPaddingStart((int) mActivity.getResources()
                .getDimension(R.dimen.listview_diretory_margin_left));
    }

    /**
     * Category that loadData hands to the service; subclasses override it to list another archive
     * type with the same code.
     */
    protected FileCategoryHelper.FileCategory getType() {
        return FileCategoryHelper.FileCategory.Zip;
    }

    /**
     * Offers a single action for a tapped archive. Choosing it sets the extract state, clears
     * other pending modes and opens FileExplorerActivity at CompressedUtility's scroll path. It
     * then finishes this activity even if starting the explorer threw.
     */
    private void handleCompressedFile(final FileInfo fileInfo) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
        builder.setTitle(fileInfo.fileName);
        CharSequence[] items = new CharSequence[] {
                mActivity.getString(R.string.dialog_item_text)};
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "Compressed Dialog onClick.");
                Util.showTipsForPathSelect(mActivity);
                CompressedFileManager.getInstance().setmIsExtractFileState(true);
                clearOtherState();
                try {
                    Intent intent = new Intent(mActivity, FileExplorerActivity.class);
                    // CLEAR_TOP reuses an explorer instance already in the task and clears the
                    // activities stacked above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("setPath", CompressedUtility.getPathScrollTo());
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

    /**
     * Resets the encrypt/decrypt state, some edit-operation values and the compress state, so that
     * among these flags only the extract state set by the caller stays active.
     */
    private void clearOtherState() {
        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            Log.i(TAG, "clearOtherState, isEncryptOrDecryptState.");
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }
        // Only last-operation values 2 and 0 are rewritten to 8; any other value is left as it is.
        if (2 == EditUtility.getLastOperation()
                || 0 == EditUtility.getLastOperation()) {
            Log.i(TAG,
                    "clearOtherState, EditUtility.getLastOperation(): "
                            + EditUtility.getLastOperation());
            EditUtility.setLastOperation(8);
        }
        if (CompressedFileManager.getInstance().isCompressFileState()) {
            Log.i(TAG, "clearOtherState, isCompressFileState.");
            CompressedFileManager.getInstance().setmIsCompressFileState(false);
        }
    }

    /**
     * Only logs when the cache is null or empty, for example when a password result arrives
     * without a prior confirmEncryptPassword call.
     */
    private void encryptFiles() {
        if (null != mFileSelectedCache && mFileSelectedCache.size() > 0) {
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }

    /**
     * Handles the password screen started by confirmEncryptPassword. Encryption starts only when
     * the result is OK, data is present, the request code is 1001 and the result extra matches the
     * mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode
                + ", data: " + (data == null ? "null" : data.toString()));
        if (Activity.RESULT_OK == resultCode) {
            Log.d(TAG, "RESULT_OK.");
            if (null != data) {
                // With private-space support the answer is read from "encrypt_result" and only 501
                // triggers encryption. Otherwise it is read from "confirm_result" and only 0 does.
                // A missing extra reads as -1 and starts nothing.
                if (CryptUtil.isPrivateSpaceSupport()) {
                    final int resultType =
                            data.getIntExtra("encrypt_result", -1);
                    Log.d(TAG, "resultType: " + resultType);
                    if (501 == resultType
                            && 1001 == requestCode) {
                        encryptFiles();
                    }
                } else {
                    final int type =
                            data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);
                    if (0 == type
                            && 1001 == requestCode) {
                        encryptFiles();
                    }
                }
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            Log.d(TAG, "RESULT_CANCELED.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu.");
        inflater.inflate(R.menu.gn_category_menu_light, menu);
        // Sets the bulk item's enabled state right away from the current adapter count.
        prepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters: the views come first, then the service, which the adapter's action-mode
        // callback needs. Next the adapter is bound to mList, and only then does the first load
        // run.
        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        loadData();
        return mContentView;
    }

    private void initDataService() {
        mFileOperationService =
                new FileOperationServiceImpl(mActivity, new ArchiveDataloadCallback());
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler, MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    private void initAdapter(Bundle savedInstanceState) {
        mActionModeMenuCallback =
                new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new ArchiveAdapter(savedInstanceState, mActivity,
                mActionModeMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mList);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Stops the listener and drops queued messages so that no reload touches views after they
        // are destroyed. Then it releases the service and detaches the adapter's cursor.
        mAutoRrefreshDetailData.stopListener();
        mHandler.removeCallbacksAndMessages(null);
        mFileOperationService.release();
        if (null != mAdapter) {
            mAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    /**
     * Asynchronous: shows the loading view and starts the query. The result arrives later in
     * onCategoryDataQueryComplete, which hides the loading view again.
     */
    private void loadData() {
        Log.i(TAG, "loadData.");
        mLoadingView.setVisibility(View.VISIBLE);
        SharedPreferences prefs =
                mActivity.getSharedPreferences("com.obtatec.filemanager_preferences", 0);
        // The stored value, or 3 when none was saved, is converted by Util.getSortType and passed
        // to the service as the sort method.
        int sortType = prefs.getInt("sort_value", 3);
        FileSortHelper sortHelper = new FileSortHelper();
        sortHelper.setSortMethog(Util.getSortType(sortType));
        FileCategoryHelper.FileCategory fileCategory = getType();
        Log.d(TAG, "category: " + fileCategory);
        mFileOperationService.getDataByCategory(fileCategory, sortHelper.getSortMethod());
    }

    /**
     * Enables the bulk action only when the adapter has at least one row, so an empty category
     * with count 0 greys it out. Does nothing if the menu lacks that item or the adapter is not
     * created yet.
     */
    private void prepareOptionsMenu(Menu menu) {
        MenuItem bulkItem = menu.findItem(R.id.action_bulk);
        if (null != bulkItem && null != mAdapter) {
            Log.d(TAG, "mAdapter.getCount(): " + mAdapter.getCount());
            if (0 != mAdapter.getCount()) {
                bulkItem.setEnabled(true);
            } else {
                bulkItem.setEnabled(false);
            }
        }
    }

    /**
     * Receives the service's results. Its single mDialog is shared by the paste, crypt and delete
     * flows; each begin callback replaces it and dismissDialog clears it.
     */
    private class ArchiveDataloadCallback extends FileOperationServiceCallbackImpl {
        private FileProgressDialog mDialog;

        @Override
        public void onCategoryDataQueryComplete(Cursor cursor) {
            Log.i(TAG, "onCategoryDataQueryComplete.");
            mLoadingView.setVisibility(View.GONE);
            // A null or empty cursor hides the list and shows the empty view. The stub is inflated
            // on the first empty result and only toggled afterwards, because a ViewStub can be
            // inflated once.
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "cursor count: " + cursor.getCount());
                mList.setVisibility(View.VISIBLE);
                if (null != mEmptyViewStub) {
                    mEmptyViewStub.setVisibility(View.GONE);
                }
            } else {
                mList.setVisibility(View.GONE);
                if (null == mEmptyViewStub) {
                    mEmptyViewStub = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                    mEmptyViewStub.inflate();
                } else {
                    mEmptyViewStub.setVisibility(View.VISIBLE);
                }
            }
            ((CategoryCursorAdapter) mAdapter).changeCursor(cursor);
            // The cursor is handed on even when it is null or empty, so the adapter always
            // reflects the latest query. Invalidating the menu makes onPrepareOptionsMenu re-check
            // the bulk item against the new count.
            mActivity.invalidateOptionsMenu();
        }

        @Override
        public void renameEnd() {
            // Routed through mHandler rather than calling loadData directly, so the reload runs on
            // the handler's thread.
            Message msg = Message.obtain();
            msg.what = FLAG_RENAME_END;
            mHandler.sendMessage(msg);
        }

        @Override
        public void favoriteEnd() {
            Log.d(TAG, "favoriteEnd.");
            loadData();
            mActivity.sendBroadcast(new Intent(
                    "com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH", Uri.parse("file://")));
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.i(TAG, "onPasteBegin, tye: " + type);
            // Max is 100 because onPasting feeds percentages. The negative button cancels the
            // paste through the service, and setCancelable(false) keeps back from closing the
            // dialog.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(1);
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
        public void onPasting(ResultInfo info, PasteAsyncTask.PasteAsyncTaskType type) {
            // Requires onPasteBegin to have created mDialog. The count string is split on "/", so
            // "3/10" shows 3 of 10, while the bar uses getPercentage.
            mDialog.setProgress(info.getPercentage());
            String numbers[] = info.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(numbers[0]),
                    Integer.valueOf(numbers[1]));
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.i(TAG, "onPasteCanceled, type: " + type);
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {
            Log.i(TAG, "onPasteEnd, type: " + type);
            dismissDialog();
            loadData();
        }

        @Override
        public void onCryptBegin(boolean encrypt) {
            Log.i(TAG, "onCryptBegin, type: " + encrypt);
            // Same dialog setup as onPasteBegin, but its cancel button stops encryption.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(1);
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
        public void onCrypting(final ResultInfo info) {
            // Unlike onPasting, updates are posted to the UI thread and skipped once the dialog
            // has been dismissed and cleared.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.setProgress(info.getPercentage());
                        String numbers[] = info.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(numbers[0]),
                                Integer.valueOf(numbers[1]));
                    }
                }
            });
        }

        @Override
        public void onCryptEnd(final boolean encrypt, List<String> result,
                final List<String> targetResult, final int totalFiles, final int builtInResourceNum) {
            Log.i(TAG, "onCryptEnd, type: " + encrypt + ", totalFiles: " + totalFiles);
            // The dialog is dismissed on the calling thread and both secret-mode flags are reset.
            // The result toast and the reload are posted to the UI thread.
            dismissDialog();
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    PrivateUtil.showToast(mActivity, targetResult, totalFiles, builtInResourceNum);
                    loadData();
                }
            });
        }

        /**
         * Resets the same secret-mode flags as onCryptEnd and reloads, but shows no result toast.
         */
        @Override
        public void onCryptCancelled(boolean encrypt, List<String> result, int totalFiles) {
            Log.i(TAG, "onCryptCancelled, type: " + encrypt + ", totalFiles: " + totalFiles);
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
        public void onCryptException(boolean encrypt, Exception ex, int exceptionType) {
            Log.d(TAG, "onCryptException, type: " + encrypt + ", exceptionType: " + exceptionType);
            dismissDialog();
            // No reload happens here; the tip shown depends on the direction and the exception
            // type.
            PrivateUtil.showTip(mActivity, encrypt, exceptionType);
        }

        /**
         * Clears the field only when the dialog is showing, so a dialog that was created but not
         * shown stays referenced.
         */
        private void dismissDialog() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        /**
         * Keeps the selection for encryptFiles and starts a password activity with request code
         * 1001. Type 1 uses the encryption-space action and any other type the confirm-password
         * action. A failed start is only logged and leaves the cache set.
         */
        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> result) {
            mFileSelectedCache = result;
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

        @Override
        public void onDeleteFileBegin() {
            Log.i(TAG, "onDeleteFileBegin.");
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(1);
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
        public void onDeletingFile(ResultInfo resultInfo) {
            // Requires onDeleteFileBegin to have created mDialog. Progress is shown as in
            // onPasting before the base class handles the update.
            mDialog.setProgress(resultInfo.getPercentage());
            String numbers[] = resultInfo.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(numbers[0]),
                    Integer.valueOf(numbers[1]));
            super.onDeletingFile(resultInfo);
        }

        /**
         * Passes the result list to a FavoriteDatabaseHelper that is closed right after, then
         * reloads.
         */
        @Override
        public void onDeleteFileEnd(List<FileInfo> result) {
            Log.i(TAG, "onDeleteFileEnd.");
            dismissDialog();
            FavoriteDatabaseHelper helper =
                    new FavoriteDatabaseHelper(mActivity, null);
            helper.onDatabaseChanged(result);
            helper.close();
            loadData();
        }

        /**
         * Same bookkeeping as onDeleteFileEnd, applied to the list reported at cancellation.
         */
        @Override
        public void onDeleteFileCanceled(List<FileInfo> result) {
            Log.i(TAG, "onDeleteFileCanceled.");
            dismissDialog();
            FavoriteDatabaseHelper helper =
                    new FavoriteDatabaseHelper(mActivity, null);
            helper.onDatabaseChanged(result);
            helper.close();
            loadData();
        }

    }

    /**
     * refreshUI and update both simply reload the category.
     */
    @Override
    public void refreshUI() {
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected, title: " + item.getTitle());
        // Returns true for every item without acting on any of them.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu.");
        prepareOptionsMenu(menu);
    }

    /**
     * Tells the action-mode callback that the activity is in front; onStop sets it back to false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mActionModeMenuCallback) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
    }

    /**
     * Leaving the foreground cancels any running encryption through the service.
     */
    @Override
    public void onStop() {
        if (null != mFileOperationService) {
            mFileOperationService.cancelEncryptFiles();
        }
        if (null != mActionModeMenuCallback) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }

    /**
     * When the page is hidden, the adapter leaves action mode. The null check covers calls made
     * before onCreateView has created the adapter.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            if (null != mAdapter && mAdapter.ismIsInActionMode()) {
                ((CategoryCursorAdapter) mAdapter).leaveActionMode();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A null FileInfo for the position shows a not-exists toast. In pick mode the file's URI goes
     * back as the result with read permission, replacing any other intent flags. Otherwise only
     * compressed files of a supported type react, with their path stored before the dialog opens;
     * other files are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.d(TAG, "onItemClick, position: " + position + ", id: " + id);
        FileInfo fileInfo = ((CategoryCursorAdapter) mAdapter).getFileInfo(position);
        if (null == fileInfo) {
            Log.e(TAG, "file info == null.");
            ToastUtil
                    .showToast(
                            mActivity,
                            mActivity.getResources().getString(
                                    R.string.msg_file_not_exists));
            return;
        }
        Log.d(TAG, "file info: " + fileInfo.toString());
        ArchiveActivity attachedActivity = (ArchiveActivity) getActivity();
        if (null != attachedActivity && attachedActivity.isModePick) {
            try {
                // Intent.parseUri turns the URI string into an intent carrying it. Any exception,
                // including one from UriParseUtil, shows the not-exists toast and keeps the
                // activity open.
                Intent intent =
                        Intent.parseUri(
                                UriParseUtil.getUri(fileInfo.filePath).toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                attachedActivity.setResult(Activity.RESULT_OK, intent);
                attachedActivity.finish();
            } catch (Exception e) {
                ToastUtil.showToast(
                        attachedActivity,
                        attachedActivity
                                .getString(R.string.msg_file_not_exists));
                Log.e(TAG, "onPick return exception.", e);
            }
            return;
        } else {
            if (CompressedUtility.isCompressedFile(fileInfo.filePath)
                    && CompressedUtility.isSupportCompressionType(fileInfo.fileName)) {
                CompressedFileManager.getInstance().setmCompressedFilePath(fileInfo.filePath);
                handleCompressedFile(fileInfo);
            }
        }
    }

    public void update() {

        loadData();
    }

    /**
     * Builds one file URI per file the adapter holds, in its iteration order; an adapter with no
     * files yields an empty array.
     */
    public Uri[] getCreateBeamUris() {
        Collection<FileInfo> allFiles = ((CategoryCursorAdapter) mAdapter).getAllFiles();
        Uri[] uris = new Uri[allFiles.size()];
        int i = 0;
        for (FileInfo fileInfo : allFiles) {
            uris[i++] = Uri.fromFile(new File(fileInfo.filePath));
        }
        return uris;
    }
}
