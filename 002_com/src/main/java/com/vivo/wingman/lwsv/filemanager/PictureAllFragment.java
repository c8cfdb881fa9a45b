/*
 * Shows every picture on the device in a grid and connects grid taps, the options menu and batch
 * delete, paste and encrypt operations to a file-operation service. loadData reads the stored sort
 * choice and asks the service for the Picture category; the service answers through
 * PictureAllDataloadCallback, which swaps the cursor into the adapter and toggles the grid,
 * loading and empty views. Long operations report begin, progress and end to the same callback,
 * which drives one shared progress dialog field and reloads the list when they finish. Encryption
 * first launches a password activity with request code 1001, keeps the chosen files in
 * mFileSelectedCache and resumes in onActivityResult. onCreateView must build views, service and
 * adapter in that order, and every onResume reloads the data.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoGridView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.huawei.wingman.lwsv.data.PictureAllAdapter;
import com.oppo.wingman.lwsv.ad.utils.ContextUtil;
import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.UriParseUtil;
import com.vivo.wingman.lwsv.model.IFileOperationService;
import com.vivo.wingman.lwsv.model.PasteAsyncTask;
import com.vivo.wingman.lwsv.model.Result;
import com.xiaomi.wingman.lwsv.privatespace.PrivateOnlyOkDialog;
import com.xiaomi.wingman.lwsv.privatespace.PrivateUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class PictureAllFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "FileManager_PictureAllFragment";

    /**
     * Message code sent by renameEnd and handled by mHandler to reload the list on the handler's
     * thread.
     */
    public static final int FLAG_RENAME_END = 100;

    private AmigoActivity mActivity;
    private View mContentView;
    private PictureAllAdapter mAdapter;
    private AmigoGridView mGridView;
    private IFileOperationService mFileOperationService;
    private ViewStub mLoadingView;
    /**
     * Watches the image and file content URIs and is given mHandler; it is started in
     * initDataService and stopped in onDestroyView.
     */
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    private ViewStub mEmptyViewStub;
    /**
     * Files chosen for encryption, stored before the password activity starts so encryptFiles can
     * use them once the result comes back.
     */
    private List<FileInfo> mFileSelectedCache;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;
    /**
     * Assigned only in loadData; onItemClick reads it too, so it depends on loadData having run in
     * onResume before any tap.
     */
    private SharedPreferences sortSp;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a statistics event with a fixed label each time the page becomes visible to the
        // user; hiding it logs nothing.
        if (isVisibleToUser) {
            Statistics.onEvent(mActivity, "全部图片");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mActivity = (AmigoActivity) this.getActivity();
        setHasOptionsMenu(true);
        // The order matters: initAdapter needs mGridView from initView and mFileOperationService
        // from initDataService.
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mActionModeMenuCallback) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
        // Reloads on every resume, so sort changes or file changes made elsewhere are shown when
        // the user returns.
        loadData();
    }

    private void loadData() {
        Log.d(TAG, "loadData");
        if (null != mLoadingView) {
            // The first VISIBLE call inflates the loading ViewStub; onCategoryDataQueryComplete
            // hides it again.
            mLoadingView.setVisibility(View.VISIBLE);
        }
        sortSp = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
        // The sort choice defaults to 3 when nothing is stored; Util.getSortType turns the stored
        // int into the sort method used for the query.
        int type = sortSp.getInt("sort_value", 3);
        FileSortHelper fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(Util.getSortType(type));
        // The query result does not come back here; it arrives later in
        // PictureAllDataloadCallback.onCategoryDataQueryComplete.
        mFileOperationService.getDataByCategory(FileCategoryHelper.FileCategory.Picture, fileSortHelper.getSortMethod());
    }

    private void initDataService() {
        mFileOperationService = new FileOperationServiceImpl(mActivity, new PictureAllDataloadCallback());
        // Passing mHandler lets content-change notifications reach handleMessage, where they
        // either reload or wait while action mode is active.
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler,
                // 图片
                MediaStore.Images.Media.getContentUri("external"),
                MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    private void initAdapter(Bundle savedInstanceState) {
        // The action-mode callback shares the same service, so batch actions picked from its menu
        // report through PictureAllDataloadCallback.
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity,
                mFileOperationService);
        mAdapter = new PictureAllAdapter(savedInstanceState, mActivity,
                mActionModeMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mGridView);
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_picture_all,
                container, false);
        mGridView = (AmigoGridView) mContentView
                .findViewById(R.id.picture_gridview);
        mLoadingView = (ViewStub) mContentView.findViewById(R.id.loading_view);
    }

    /**
     * Receives every result from the service and holds the single progress dialog used by delete,
     * paste and encrypt; a new operation replaces the mDialog reference.
     */
    class PictureAllDataloadCallback extends FileOperationServiceCallbackImpl {

        private FileProgressDialog mDialog;

        @Override
        public void onCategoryDataQueryComplete(Cursor cursor) {
            Log.d(TAG, "onCategoryDataQueryComplete.");
            if (null != mLoadingView) {
                mLoadingView.setVisibility(View.GONE);
            }

            // A null or empty cursor hides the grid and shows the empty view instead.
            if (null != cursor && cursor.getCount() > 0) {
                mGridView.setVisibility(View.VISIBLE);
                if (mEmptyViewStub != null) {
                    mEmptyViewStub.setVisibility(View.GONE);
                }
            } else {
                mGridView.setVisibility(View.GONE);
                if (null == mEmptyViewStub) {
                    // The empty ViewStub is inflated only once; later calls use setVisibility on
                    // the same stub, which a ViewStub passes on to its inflated view.
                    mEmptyViewStub = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                    mEmptyViewStub.inflate();
                } else {
                    mEmptyViewStub.setVisibility(View.VISIBLE);
                }
            }
            mAdapter.changeCursor(cursor);
            // Makes the menu rebuild so refreshMenu can enable or disable the bulk item from the
            // new row count.
            mActivity.invalidateOptionsMenu();
        }

        @Override
        public void onDeleteFileBegin() {
            Log.d(TAG, "onDeleteFileBegin.");
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(getString(R.string.operation_deleting));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Only this button can stop the delete, because setCancelable(false)
                            // blocks the back key from closing the dialog.
                            mFileOperationService.cancelDeleteFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onDeletingFile(ResultInfo info) {
            mDialog.setProgress(info.getPercentage());
            // The count must be two integers joined by a slash: "3/10" gives setProgressNumber(3,
            // 10), next to the percentage bar.
            String[] strs = info.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(strs[0]),
                    Integer.valueOf(strs[1]));
            super.onDeletingFile(info);
        }

        private void dismissDialog() {
            // Dismisses only when the activity is still valid and the dialog is showing; otherwise
            // mDialog keeps its reference.
            if (ContextUtil.isValidContext(mActivity)
                    && null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> result) {
            Log.d(TAG, "onDeleteFileEnd.");
            dismissDialog();
            // Passes the deleted files to the favorites database before the list reloads.
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            dbHelper.onDatabaseChanged(result);
            dbHelper.close();
           
            loadData();
        }

        @Override
        public void onDeleteFileCanceled(List<FileInfo> mDeletedList) {
            Log.d(TAG, "onDeleteFileCanceled.");
            dismissDialog();
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            dbHelper.onDatabaseChanged(mDeletedList);
            dbHelper.close();
            loadData();
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteBegin.");
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Paste uses the encryption title string rather than a paste title.
            mDialog.setTitle(getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getString(R.string.operation_cancel),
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
        public void onPasting(ResultInfo info, PasteAsyncTask.PasteAsyncTaskType type) {
            // Uses the same "done/total" split as onDeletingFile, for example "1/4" gives progress
            // numbers 1 and 4.
            mDialog.setProgress(info.getPercentage());
            String[] strs = info.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(strs[0]),
                    Integer.valueOf(strs[1]));
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteEnd.");
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            dismissDialog();
            loadData();
        }

        @Override
        public void onCryptBegin(boolean enter) {
            Log.d(TAG, "onCryptBegin.");
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getString(R.string.operation_cancel),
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
        public void onCrypting(final ResultInfo info) {
            Log.d(TAG, "onCrypting.");
            // Progress is posted to the UI thread, and mDialog is checked again there because it
            // may already have been dismissed and cleared.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mDialog) {
                        mDialog.setProgress(info.getPercentage());
                        String[] strs = info.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(strs[0]),
                                Integer.valueOf(strs[1]));
                    }
                }
            });
        }

        @Override
        public void onCryptEnd(boolean encrypt, List<String> failFileList,
                               List<String> successFileList, int totalNum, int builtInNum) {
            Log.d(TAG, "onCryptEnd. ");
            // Once the fragment is detached, the end of encryption is logged and the
            // encrypt/decrypt state is cleared. No dialog, toast or reload happens.
            if (isDetached()) {
                Log.e(TAG, "onCryptEnd-exception happened.");
                SecretManager.getInstance().setEncryptOrDecryptState(false);
                SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                return;
            }
            // dialog destory

            dismissDialog();

            // The toast is built from the successful file names, the total count and the built-in
            // count passed in by the service.
            PrivateUtil.showToast(mActivity, successFileList, totalNum, builtInNum);

            // The secret-space state is reset the same way on every path through this method.
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            //reload data

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }

        @Override
        public void onCryptCancelled(boolean encrypt, List<String> fileNames, int totalNum) {
            Log.d(TAG, "onCryptCancelled.");
            // When the fragment is not added the method returns at once, so no dialog is dismissed
            // and the secret-space state is left as it is.
            if (!isAdded()) {
                Log.e(TAG, "onCryptEnd-exception happened.");
                return;
            }
            // dialog destory

            dismissDialog();
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            String title = mActivity.getString(R.string.private_encrypt_interrupt_title);

            String info;
            int total = totalNum;
            // The message takes the total count and the number of cancelled file names, for
            // example totalNum 8 with 3 names fills in 8 and 3.
            info = mActivity.getString(R.string.private_encrypt_interrupt_message2, new Object[]{total, fileNames.size()});
            PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity, title, info,
                    new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {
                        @Override
                        public void onOnlyOkDialogClick() {
                            // The list reloads only after the user confirms the dialog.
                            loadData();
                        }
                    });
            dialog.getDialog().show();
        }

        @Override
        public void favoriteEnd() {
            loadData();
        }

        @Override
        public void renameEnd() {
            // Rename completion goes through mHandler, so loadData runs on the thread that created
            // the fragment.
            Message msg = Message.obtain();
            msg.what = FLAG_RENAME_END;
            mHandler.sendMessage(msg);
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> fileList) {
            // The list is cached first, so it is ready when onActivityResult calls encryptFiles.
            mFileSelectedCache = fileList;
            // Type 1 opens the encryption-space action and any other type opens the
            // password-confirm action; both use request code 1001, which onActivityResult checks.
            if (type == 1) {
                try {
                    Intent intent = new Intent(
                            "com.obtatec.encryptspace.encryption");
                    startActivityForResult(intent,
                            1001);
                } catch (Exception e) {
                    // Any failure to start the activity, such as a missing handler for the action,
                    // is only logged, so nothing is encrypted.
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                try {
                    Intent intent = new Intent(
                            "gionee.intent.action.CONFIRM_PASSWORD");
                    startActivityForResult(intent,
                            1001);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode
                + ", resultCode: " + resultCode + ", data: " + (data == null ? "null" : data.toString()));
        if (Activity.RESULT_OK == resultCode) {
            Log.d(TAG, "RESULT_OK.");
            if (null != data) {
                // The result extra depends on which mode is supported: with private-space support
                // only encrypt_result 501 starts encryption, otherwise only confirm_result 0 does,
                // and both also need request code 1001.
                if (CryptUtil.isPrivateSpaceSupport()) {
                    int resultType = data.getIntExtra("encrypt_result",
                            -1);
                    Log.d(TAG, "resultType: " + resultType);
                    if (501 == resultType &&
                            1001 == requestCode) {
                        encryptFiles();
                    }
                } else {
                    int type = data.getIntExtra(
                            "confirm_result", -1);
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

    private void encryptFiles() {
        // Encrypts nothing when the cache was never filled or holds no files.
        if (null != mFileSelectedCache && mFileSelectedCache.size() > 0) {
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG,
                    "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.d(TAG, "onItemClick.position: " + position);
        BaseActivity activity = (BaseActivity) getActivity();
        // In pick mode a tap returns the picture's URI to the caller with read permission and
        // closes the activity instead of opening a viewer.
        if (null != activity && activity.isModePick) {
            try {
                Uri uri = UriParseUtil.getUri((mAdapter.getFileInfo(position)).filePath);
                Intent intent = Intent.parseUri(uri.toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (Exception e) {
                Log.e(TAG, "onPick return exception.", e);
            }
            return;
        }
        int sortType = sortSp.getInt("sort_value", 3);
        // Opens the picture through the service, passing the current sort value so the viewer can
        // follow the grid's order.
        mFileOperationService.viewFile(mAdapter.getFileInfo(position), new GalleryParams(1, null, 1, sortType));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.gn_category_menu_light, menu);
        // refreshMenu runs on both create and prepare, so the bulk item tracks the adapter's row
        // count after each invalidateOptionsMenu.
        refreshMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        refreshMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    public void refreshMenu(Menu menu) {
        MenuItem bulkItem = menu.findItem(R.id.action_bulk);
        if (null != bulkItem) {
            // The bulk action is enabled only when the adapter holds at least one picture.
            if (mAdapter.getCount() != 0) {
                bulkItem.setEnabled(true);
            } else {
                bulkItem.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        if (null != mFileOperationService) {
            // Leaving the screen cancels any encryption still running, which ends it through
            // onCryptCancelled.
            mFileOperationService.cancelEncryptFiles();
        }
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        mFileOperationService.release();
        // Drops pending messages so no queued reload runs after the service is released.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public Uri[] getCreateBeamUris() {
        // Builds one file URI for each file the adapter reports, in the collection's order; two
        // files give a two-element array.
        Collection<FileInfo> list = mAdapter
                .getAllFiles();
        Uri[] nfcPushUris = new Uri[list.size()];
        int index = 0;
        for (FileInfo f : list) {
            nfcPushUris[index] = Uri.fromFile(new File(f.filePath));
            index++;
        }
        return nfcPushUris;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops watching content while the views are gone and detaches the cursor from the
        // adapter.
        mAutoRrefreshDetailData.stopListener();
        if (null != mAdapter) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void refreshUI() {
        loadData();
    }

    public void leaveActionMode() {
        if (null != mAdapter && mAdapter.ismIsInActionMode()) {
            mAdapter.leaveActionMode();
        }
    }

    /**
     * Runs reload requests on the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_RENAME_END:
                    loadData();
                    break;
                case 10000:
                    // While action mode is active the fragment registers itself as a watcher with
                    // the adapter instead of reloading.
                    if (mAdapter.ismIsInActionMode()) {
                        mAdapter.addWatcher(PictureAllFragment.this);
                    } else {
                        loadData();
                    }
                    break;
            }
        }
    };

}
