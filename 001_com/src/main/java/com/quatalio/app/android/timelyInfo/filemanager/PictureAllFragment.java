/*
 * Shows every picture on the device in a grid and runs file operations on the selected pictures,
 * such as delete, paste, encrypt and rename. loadData reads the saved sort order and asks the file
 * operation service for the Picture category. The result comes back through
 * PictureAllDataloadCallback.onCategoryDataQueryComplete, which swaps the adapter's cursor and
 * switches between the loading, empty and grid views. A media-store listener reaches mHandler,
 * which reloads the list unless the adapter is in action mode. Encryption takes a round trip: the
 * service asks for a password, a password activity returns its result, and encryptFiles then uses
 * the cached selection.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoGridView;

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

import com.quatalio.app.android.timelyInfo.data.CategoryCursorAdapter;
import com.quatalio.app.android.timelyInfo.data.PictureAllAdapter;
import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.model.PasteAsyncTask;
import com.quatalio.app.android.timelyInfo.model.Result;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateOnlyOkDialog;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.utils.ContextUtil;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.UriParseUtil;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * The adapter is given this fragment as its item click listener, so taps on grid cells arrive in
 * onItemClick.
 */
public class PictureAllFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Message code that renameEnd posts to mHandler so that the list reloads after a rename.
     */
    public static final int FLAG_RENAME_END = 100;
    public static final String TAG = "FileManager_PictureAllFragment";

    /**
     * Watches the external image and file content URIs. It is started in initDataService and
     * stopped in onDestroyView.
     */
    private AutoRefreshDetailData mAutoRrefreshDetailData;

    private PictureAllAdapter mAdapter;
    private AmigoGridView mGridView;
    private View mContentView;
    private ViewStub mLoadingView;
    private ViewStub mEmptyViewStub;
    private AmigoActivity mActivity;
    private IFileOperationService mFileOperationService;
    /**
     * Set by confirmEncryptPassword before the password screen opens and read by encryptFiles once
     * that screen returns, so the selection survives the activity round trip.
     */
    private List<FileInfo> mFileSelectedCache;
    /**
     * Assigned only in loadData. onItemClick reads it too, so a load, as run from onResume, must
     * come before the first tap.
     */
    private SharedPreferences sortSp;

    private ActionModeMenuCallbackImpl mActionModeMenuCallback;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment.
     * handleMessage calls loadData and adapter methods, so that thread must be the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FLAG_RENAME_END:
                loadData();
                break;
            // In action mode the reload does not run here and the fragment is passed to addWatcher
            // instead. Outside action mode the list reloads at once.
            case 10000:
                if (((CategoryCursorAdapter) mAdapter).ismIsInActionMode()) {
                    ((CategoryCursorAdapter) mAdapter).addWatcher(PictureAllFragment.this);
                } else {
                    loadData();
                }
                break;
            default:
                break;
            }
        }
    };

    private void encryptFiles() {
        // A null or empty selection only logs, and nothing is sent to the service.
        if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }

    /**
     * Needs mActivity, mFileOperationService and mGridView to be set already, which is why
     * onCreateView calls initView and initDataService first.
     */
    private void initAdapter(Bundle savedInstanceState) {
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new PictureAllAdapter(savedInstanceState, mActivity, mActionModeMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mGridView);
    }

    private void initDataService() {
        // Releases an earlier service before replacing it, so a repeated call does not leave the
        // old instance unreleased.
        if (mFileOperationService != null) {
            mFileOperationService.release();
        }
        mFileOperationService = new FileOperationServiceImpl(mActivity, new PictureAllDataloadCallback());
        // The listener is given mHandler, so its notifications end up in handleMessage above.
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler, MediaStore.Images.Media.getContentUri("external"),
                MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_picture_all, container, false);
        mGridView = (AmigoGridView) mContentView.findViewById(R.id.picture_gridview);
        // Only the loading stub is looked up here. onCategoryDataQueryComplete finds and inflates
        // the empty-view stub lazily, on the first empty result.
        mLoadingView = (ViewStub) mContentView.findViewById(R.id.loading_view);
    }

    private void loadData() {
        Log.d(TAG, "loadData");
        // The loading view is hidden again when the query result arrives in
        // onCategoryDataQueryComplete.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        // Mode 0 is Context.MODE_PRIVATE. When no sort has been saved, the stored value defaults
        // to 3, and Util.getSortType maps that value to a sort method.
        sortSp = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences", 0);
        int sortType = sortSp.getInt("sort_value", 3);

        FileSortHelper fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(Util.getSortType(sortType));
        // Nothing is returned here. The cursor arrives through
        // PictureAllDataloadCallback.onCategoryDataQueryComplete.
        mFileOperationService.getDataByCategory(FileCategoryHelper.FileCategory.Picture, fileSortHelper.getSortMethod());
    }

    /**
     * Builds one file Uri per file the adapter holds, in the collection's iteration order. For
     * example, three files give an array of length three, and an empty adapter gives an empty
     * array.
     */
    public Uri[] getCreateBeamUris() {
        Collection<FileInfo> list = ((CategoryCursorAdapter) mAdapter).getAllFiles();
        Uri[] uris = new Uri[list.size()];
        int i = 0;
        for (FileInfo info : list) {
            File file = new File(info.filePath);
            uris[i++] = Uri.fromFile(file);
        }
        return uris;
    }

    public void leaveActionMode() {
        // Leaves action mode only when the adapter exists and is currently in action mode;
        // otherwise the call does nothing.
        if (mAdapter != null && mAdapter.ismIsInActionMode()) {
            ((CategoryCursorAdapter) mAdapter).leaveActionMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: "
                + (data == null ? "null" : data.toString()));
        // Only RESULT_OK with a non-null intent can lead to encryption. A cancel, or any other
        // result code, is only logged.
        if (resultCode == AmigoActivity.RESULT_OK) {
            Log.d(TAG, "RESULT_OK.");
            if (data != null) {
                // Private-space support decides which extra is checked: "encrypt_result" must be
                // 501, or else "confirm_result" must be 0. A missing extra reads as -1 and fails
                // both checks. In either branch only request code 1001, the code
                // confirmEncryptPassword uses, starts encryptFiles.
                if (CryptUtil.isPrivateSpaceSupport()) {
                    int resultType = data.getIntExtra("encrypt_result", -1);
                    Log.d(TAG, "resultType: " + resultType);
                    if (501 == resultType) {
                        if (requestCode == 1001) {
                            encryptFiles();
                        }
                    }
                } else {
                    int type = data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);
                    if (0 == type) {
                        if (requestCode == 1001) {
                            encryptFiles();
                        }
                    }
                }
            }
        } else if (resultCode == AmigoActivity.RESULT_CANCELED) {
            Log.d(TAG, "RESULT_CANCELED.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // After inflating, refreshMenu enables the bulk item according to how many items the
        // adapter holds.
        inflater.inflate(R.menu.gn_category_menu_light, menu);
        refreshMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Order matters: initAdapter needs the grid view from initView and the service from
        // initDataService.
        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        return mContentView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        // Releases the service, then removes pending handler messages so that no queued reload
        // runs after destruction.
        mFileOperationService.release();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with startListener in initDataService, which runs from onCreateView.
        // changeCursor(null) detaches the adapter from its cursor.
        mAutoRrefreshDetailData.stopListener();
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position: " + position);
        BaseActivity activity = (BaseActivity) getActivity();
        // In pick mode the tapped picture's URI is returned to the caller with read permission
        // granted, and the activity finishes. If building the intent throws, the error is logged
        // and the activity stays open.
        if (activity != null && activity.isModePick) {
            try {
                Intent intent = Intent.parseUri(UriParseUtil.getUri(((CategoryCursorAdapter) mAdapter).getFileInfo(
                        position).filePath).toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.setResult(AmigoActivity.RESULT_OK, intent);
                activity.finish();
            } catch (Exception e) {
                Log.e(TAG, "onPick return exception.", e);
            }
        } else {
            // Outside pick mode the file opens through the service, with the current sort value
            // passed in GalleryParams beside the fixed values 1, null and 1.
            int sortType = sortSp.getInt("sort_value", 3);
            mFileOperationService.viewFile(((CategoryCursorAdapter) mAdapter).getFileInfo(position), new GalleryParams(
                    1, null, 1, sortType));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        refreshMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the callback as being in front; onStop sets this back to false.
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
        // Reloads on every resume so that changes made while the fragment was away appear.
        loadData();
    }

    @Override
    public void onStop() {
        // Leaving the foreground cancels any encryption in progress.
        if (null != mFileOperationService) {
            mFileOperationService.cancelEncryptFiles();
        }
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }

    public void refreshMenu(Menu menu) {
        MenuItem bulkMenuItem = menu.findItem(R.id.action_bulk);
        if (bulkMenuItem != null) {
            // The bulk item is enabled only when the adapter has at least one item.
            // onPrepareOptionsMenu runs this again after each query calls invalidateOptionsMenu.
            if (mAdapter.getCount() != 0) {
                bulkMenuItem.setEnabled(true);
            } else {
                bulkMenuItem.setEnabled(false);
            }
        }
    }

    @Override
    public void refreshUI() {
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, a statistics event with a fixed label is sent.
        if (true == isVisibleToUser) {
            Statistics.onEvent(mActivity, "\u5168\u90e8\u56fe\u7247");
        }

    }

    /**
     * Receives the service's callbacks. All of them share one mDialog: each Begin callback creates
     * it, the progress callbacks update it, and the end and cancel callbacks dismiss it.
     */
    class PictureAllDataloadCallback extends FileOperationServiceCallbackImpl {
        private FileProgressDialog mDialog;

        /**
         * Dismisses only when the activity context is still valid and the dialog is showing.
         * Setting mDialog to null makes later onCrypting updates skip the dialog.
         */
        private void dismissDialog() {
            if (ContextUtil.isValidContext(mActivity)) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> fileList) {
            // The list is cached before the launch. Type 1 picks one password action and any other
            // type picks the other; both use request code 1001 so that onActivityResult recognises
            // the reply. A failure to launch is logged and nothing is encrypted.
            mFileSelectedCache = fileList;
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
        public void favoriteEnd() {
            loadData();
        }

        @Override
        public void onCategoryDataQueryComplete(Cursor data) {
            Log.d(TAG, "onCategoryDataQueryComplete.");
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            // A null cursor or zero rows hides the grid. The first such result finds and inflates
            // the empty stub, and later ones only make it visible.
            if (null == data || data.getCount() <= 0) {
                mGridView.setVisibility(View.GONE);
                if (mEmptyViewStub == null) {
                    mEmptyViewStub = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                    mEmptyViewStub.inflate();
                } else {
                    mEmptyViewStub.setVisibility(View.VISIBLE);
                }
            } else {
                mGridView.setVisibility(View.VISIBLE);
                if (mEmptyViewStub != null) {
                    mEmptyViewStub.setVisibility(View.GONE);
                }
            }
            ((CategoryCursorAdapter) mAdapter).changeCursor(data);
            mActivity.invalidateOptionsMenu();
        }

        @Override
        public void onCryptBegin(boolean isEncryption) {
            Log.d(TAG, "onCryptBegin.");
            // Progress runs from 0 to 100 to match resultInfo.getPercentage. The dialog cannot be
            // cancelled, so only its Cancel button stops the work, by calling cancelEncryptFiles.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(1);
            mDialog.setTitle(getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            mFileOperationService.cancelEncryptFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onCryptCancelled(boolean isEncryption, final List<String> succeedPathList, int successCount) {
            Log.d(TAG, "onCryptCancelled.");
            // If the fragment is no longer added, the method returns without dismissing the dialog
            // or resetting the SecretManager flags.
            if (!PictureAllFragment.this.isAdded()) {
                Log.e(TAG, "onCryptEnd-exception happened.");
                return;
            }
            dismissDialog();
            // Clears the encrypt/decrypt state and the secret mode, as onCryptEnd also does.
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            String title = mActivity.getString(R.string.private_encrypt_interrupt_title);
            // The message is filled with successCount and the number of succeeded paths. The list
            // reloads only after the user taps OK.
            String message = mActivity.getString(R.string.private_encrypt_interrupt_message2, successCount,
                    succeedPathList.size());
            new PrivateOnlyOkDialog(mActivity, title, message, new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {

                @Override
                public void onOnlyOkDialogClick() {
                    loadData();
                }
            }).getDialog().show();
        }

        @Override
        public void onCryptEnd(boolean isEncryption, List<String> succeedPathList, final List<String> failPathList,
                int successCount, int failCount) {
            Log.d(TAG, "onCryptEnd. ");
            // Returns early only when the fragment is detached.
            if (PictureAllFragment.this.isDetached()) {
                Log.e(TAG, "onCryptEnd-exception happened.");
                return;
            }
            dismissDialog();
            PrivateUtil.showToast(mActivity, failPathList, successCount, failCount);
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            // Only the reload is posted to the UI thread. The dismiss, the toast and the state
            // reset run on the thread that delivered this callback.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }

        @Override
        public void onCrypting(final ResultInfo resultInfo) {
            Log.d(TAG, "onCrypting.");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the update once dismissDialog has set mDialog to null.
                    if (mDialog != null) {
                        mDialog.setProgress(resultInfo.getPercentage());
                        // getCount is split on "/"; for example, "3/10" gives setProgressNumber(3,
                        // 10).
                        String[] numStr = resultInfo.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(numStr[0]), Integer.valueOf(numStr[1]));
                    }
                }
            });
        }

        @Override
        public void onDeleteFileBegin() {
            Log.d(TAG, "onDeleteFileBegin.");
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(1);
            mDialog.setTitle(getString(R.string.operation_deleting));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            mFileOperationService.cancelDeleteFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onDeleteFileCanceled(List<FileInfo> fileSelectedList) {
            Log.d(TAG, "onDeleteFileCanceled.");
            dismissDialog();
            // Cancel and finish do the same work: the favorites database is updated with the
            // selected list, the helper is closed, and the list reloads.
            FavoriteDatabaseHelper favoriteDatabaseHelper = new FavoriteDatabaseHelper(mActivity, null);
            favoriteDatabaseHelper.onDatabaseChanged(fileSelectedList);
            favoriteDatabaseHelper.close();
            loadData();
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> fileSelectedList) {
            Log.d(TAG, "onDeleteFileEnd.");
            dismissDialog();
            FavoriteDatabaseHelper favoriteDatabaseHelper = new FavoriteDatabaseHelper(mActivity, null);
            favoriteDatabaseHelper.onDatabaseChanged(fileSelectedList);
            favoriteDatabaseHelper.close();
            loadData();

        }

        @Override
        public void onDeletingFile(ResultInfo resultInfo) {
            // Uses the same "done/total" parsing as onCrypting, then hands the result to the base
            // callback.
            mDialog.setProgress(resultInfo.getPercentage());
            String[] numStr = resultInfo.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(numStr[0]), Integer.valueOf(numStr[1]));

            super.onDeletingFile(resultInfo);
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteBegin.");
            // Same dialog setup as onCryptBegin, but here the Cancel button calls
            // cancelPasteFiles.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(1);
            mDialog.setTitle(getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            mFileOperationService.cancelPasteFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            // Dismisses the dialog and reloads, just as onPasteEnd does.
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteEnd.");
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasting(ResultInfo resultInfo, PasteAsyncTask.PasteAsyncTaskType type) {
            mDialog.setProgress(resultInfo.getPercentage());
            String[] numStr = resultInfo.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(numStr[0]), Integer.valueOf(numStr[1]));
        }

        @Override
        public void renameEnd() {
            // Reloads by posting FLAG_RENAME_END, so loadData runs on mHandler's thread and not on
            // the caller's.
            Message msg = Message.obtain();
            msg.what = FLAG_RENAME_END;
            mHandler.sendMessage(msg);
        }

    }
}
