/*
 * Shows one file category as a list, loads its rows through a file operation service and reloads
 * when the watched content Uri reports a change. Subclasses supply the Uri to watch and the
 * category to query. onCreateView builds the views, then the service and change watcher, then the
 * adapter, and only then starts the first load, because loading needs the loading view and the
 * service. Each load reads the saved sort order and asks the service for a cursor; the inner
 * callback receives it, switches between list, empty and loading views, and also drives the
 * progress dialogs for paste, delete and encryption. Encryption caches the selected files, waits
 * for a password activity, and onActivityResult starts it on success.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoListView;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obtatec.filemanager.data.BaseLocalAdapter;
import com.obtatec.filemanager.data.CategoryCursorAdapter;
import com.obtatec.filemanager.model.IFileOperationService;
import com.obtatec.filemanager.model.PasteAsyncTask;
import com.obtatec.filemanager.model.Result;
import com.obtatec.filemanager.privatespace.PrivateOnlyOkDialog;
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
 * 本地文件分类基类。
 * 
 */
public abstract class BaseLocalFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_BaseLocalFragment";
    
    /**
     * Message code posted by renameEnd so the reload after a rename runs through mHandler rather
     * than inside the callback.
     */
    public static final int FLAG_RENAME_END = 100;
    
    private View mContentView;

    private AmigoListView mListMusic;

    /**
     * Null until the first empty result inflates it. After inflation, setVisibility on the stub is
     * applied to the inflated view, so later calls can show or hide the empty view.
     */
    private ViewStub mEmptyViewStub;

    private LinearLayout mLoadingView;

    private IFileOperationService mFileOperationService;

    private MusicLocalDataloadCallback musicLocalDataloadCallback;

    private ActionModeMenuCallbackImpl mActionModeMenuCallback;

    private BaseLocalAdapter mAdapter;

    private AutoRefreshDetailData mAutoRrefreshDetailData;
    
    private AmigoActivity mActivity;
    
    /**
     * Files chosen for encryption, held while the password activity is open and read back by
     * encryptFiles.
     */
    private List<FileInfo> mFileSelectedCache;
    
    /**
     * Bound to the Looper of the thread that creates the fragment. On a media change during action
     * mode, the fragment is handed to the adapter through addWatcher instead of reloading, so the
     * current selection is not replaced. The cast assumes mAdapter is a CategoryCursorAdapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what:" + msg.what);
            switch (msg.what) {
                case FLAG_RENAME_END:
                    loadData();
                    break;
                case AutoRefreshDetailData.MEDIA_DATA_CHANGED: 
                    CategoryCursorAdapter adapter = (CategoryCursorAdapter) mAdapter;
                    if (adapter.ismIsInActionMode()) {
                        adapter.addWatcher(BaseLocalFragment.this);
                    } else {
                        loadData();
                    }
                    break;
            }
        }
    };
    
    /**
     * Content Uri watched by AutoRefreshDetailData; changes under it arrive in mHandler as
     * MEDIA_DATA_CHANGED.
     */
    protected abstract Uri getUri();
    
    /**
     * Category passed to getDataByCategory on every load.
     */
    protected abstract FileCategoryHelper.FileCategory getFileCategory();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView. ");
        // The order matters: initView reads a dimension through mActivity, initAdapter needs the
        // service from initDataService, and loadData needs both mLoadingView and the service.
        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        loadData();
        return mContentView;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        refreshMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // refreshMenu runs right after inflation so the bulk item starts enabled or disabled to
        // match the current row count.
        inflater.inflate(R.menu.gn_category_menu_light, menu);
        refreshMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Pairs with startListener in initDataService so no change notifications reach a fragment
        // without views; the adapter is then detached from its cursor.
        mAutoRrefreshDetailData.stopListener();
        if (null != mAdapter) {
            mAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Tells the action mode callback the activity is in front again; onStop reports the
        // reverse.
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
    }

    @Override
    public void onStop() {
        if (mFileOperationService != null) {
            // Any running encryption is cancelled as soon as the fragment stops.
            mFileOperationService.cancelEncryptFiles();
        }
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Both fields are set in onCreateView. Removing pending messages keeps a queued rename or
        // media-change reload from running after destroy.
        mFileOperationService.release();
        musicLocalDataloadCallback.dismissDialog();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void refreshUI() {
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position: " + position);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // In pick mode the chosen file goes back to the caller instead of being opened.
        // Intent.parseUri on a plain Uri gives an intent whose data is that Uri; read permission
        // is granted and the activity finishes. Any failure on this path shows the file-not-found
        // toast.
        boolean modePick = baseActivity != null && baseActivity.isModePick;
        if (modePick) {
            try {
                FileInfo file = ((CategoryCursorAdapter) mAdapter).getFileInfo(position);
                Uri fileUri = UriParseUtil.getUri(file.filePath);
                Intent intent = Intent.parseUri(fileUri.toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                baseActivity.setResult(Activity.RESULT_OK, intent);
                baseActivity.finish();
            } catch (Exception e) {
                ToastUtil.showToast(baseActivity, baseActivity.getString(R.string.msg_file_not_exists));
                Log.e(TAG, "onPick return exception.", e);
            }
        } else {
            FileInfo fileInfo = ((CategoryCursorAdapter) mAdapter).getFileInfo(position);
            mFileOperationService.viewFile(fileInfo);
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Leaving the page while items are selected ends action mode. The keyboard is hidden on
        // every visibility change.
        if (!isVisibleToUser && mAdapter != null && mAdapter.ismIsInActionMode()) {
            ((CategoryCursorAdapter) mAdapter).leaveActionMode();
        }
        hideInputMethod();
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    public Uri[] getCreateBeamUris() {
        // Builds one file Uri per adapter file in iteration order; an empty collection yields an
        // empty array.
        Collection<FileInfo> allFiles = ((CategoryCursorAdapter) mAdapter).getAllFiles();
        Uri[] fileUris = new Uri[allFiles.size()];
        int i = 0;
        for (FileInfo fileInfo : allFiles) {
            fileUris[i++] = Uri.fromFile(new File(fileInfo.filePath));
        }
        return fileUris;
    }

    private void hideInputMethod() {
        try {
            // setUserVisibleHint can run before onCreateView while mListMusic is still null; the
            // resulting exception is caught and logged here.
            InputMethodManager imm = (InputMethodManager) AmigoFileManagerApp.getInstance()
                    .getSystemService(AmigoFileManagerApp.getInstance().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mListMusic.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(TAG, "hideInputMethod exception.", e);
        }
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the view is returned from onCreateView and the framework
        // attaches it.
        mContentView = inflater.inflate(R.layout.fragment_music_local, container, false);
        mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);
        mListMusic = (AmigoListView) mContentView.findViewById(R.id.list_music);
        int marginLeft = (int) mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left);
        mListMusic.setDividerPaddingStart(marginLeft);
    }
    
    private void initDataService() {
        // The callback exists before the service because the service reports every result through
        // it, and the watcher posts into mHandler.
        musicLocalDataloadCallback = new MusicLocalDataloadCallback();
        mFileOperationService = new FileOperationServiceImpl(mActivity, musicLocalDataloadCallback);
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler, getUri());
        mAutoRrefreshDetailData.startListener();
    }
    
    private void initAdapter(Bundle savedInstanceState) {
        // The action mode callback wraps the same service, so menu actions on selected items
        // report back to musicLocalDataloadCallback.
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new BaseLocalAdapter(savedInstanceState, mActivity, mActionModeMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mListMusic);
    }

    private void loadData() {
        Log.d(TAG, "loadData. ");
        // The loading view stays visible until onCategoryDataQueryComplete hides it; the query
        // result arrives asynchronously through the callback.
        mLoadingView.setVisibility(View.VISIBLE);
        SharedPreferences preference = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
    	// Defaults to 3 when no sort has been saved; Util.getSortType maps the stored int to the
    	// sort method.
    	int sortValue = preference.getInt("sort_value", 3);
    	FileSortHelper sort = new FileSortHelper();
    	sort.setSortMethog(Util.getSortType(sortValue));
        mFileOperationService.getDataByCategory(getFileCategory(), sort.getSortMethod());
    }

    /**
     * Receives every result from the file operation service. mDialog is shared by the paste,
     * delete and encryption flows; each begin method replaces it, so only the latest dialog is
     * tracked.
     */
    private class MusicLocalDataloadCallback extends  FileOperationServiceCallbackImpl {
        private FileProgressDialog mDialog;

        @Override
        public void onCategoryDataQueryComplete(Cursor cursor) {
            Log.d(TAG, "onCategoryDataQueryComplete. " + (cursor != null ? cursor.getCount() : "cursor == null"));
            mLoadingView.setVisibility(View.GONE);
            // Only a non-null cursor with zero rows counts as empty. A null cursor takes the else
            // branch: the list is shown, the empty view hidden, and the adapter gets null.
            if (cursor != null && cursor.getCount() <= 0) {
                mListMusic.setVisibility(View.GONE);
                if (mEmptyViewStub == null) {
                    mEmptyViewStub = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                    mEmptyViewStub.inflate();
                } else {
                    mEmptyViewStub.setVisibility(View.VISIBLE);
                }
            } else {
                mListMusic.setVisibility(View.VISIBLE);
                if (mEmptyViewStub != null) {
                    mEmptyViewStub.setVisibility(View.GONE);
                }
            }
            ((CategoryCursorAdapter) mAdapter).changeCursor(cursor);
            // Makes the framework call onPrepareOptionsMenu again, so refreshMenu updates the bulk
            // item for the new row count.
            mActivity.invalidateOptionsMenu();
        }

        @Override
        public void favoriteEnd() {
            Log.d(TAG, "favoriteEnd.");
            loadData();
        }
        
        @Override
        public void onPasteBegin(final PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteBegin.");
            // Progress runs 0 to 100. The dialog is not cancelable, so only the negative button
            // stops the paste, through cancelPasteFiles.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(mActivity.getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFileOperationService.cancelPasteFiles();
                }
            });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onPasting(ResultInfo result, PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasting.");
            if (mDialog != null) {
                mDialog.setProgress(result.getPercentage());
                // The count string is read as done/total; for example "3/10" splits into 3 and 10
                // for the progress numbers. Other formats would throw here.
                String[] tempStr = result.getCount().split("/");    
                mDialog.setProgressNumber(Integer.valueOf(tempStr[0]), Integer.valueOf(tempStr[1])); 
            }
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
        public void onDeleteFileBegin() {
            Log.d(TAG, "onDeleteFileBegin.");
                // Same dialog shape as paste, but cancel calls cancelDeleteFiles.
                mDialog = new FileProgressDialog(mActivity);
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDialog.setTitle(getString(R.string.operation_deleting));
                mDialog.setProgress(0);
                mDialog.setMax(100);
                mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFileOperationService.cancelDeleteFiles();
                    }
                });
                mDialog.setCancelable(false);
                mDialog.show();
        }

        @Override
        public void onDeletingFile(ResultInfo result) {
            if (mDialog != null) {
                mDialog.setProgress(result.getPercentage());
                String[] tempStr = result.getCount().split("/");
                mDialog.setProgressNumber(Integer.valueOf(tempStr[0]), Integer.valueOf(tempStr[1])); 
            }
        }
        
        @Override
        public void onDeleteFileEnd(List<FileInfo> result) {
            Log.d(TAG, "onDeleteFileEnd.");
            dismissDialog();
            // The favorites database is told which files were removed before reloading, then its
            // helper is closed.
            FavoriteDatabaseHelper favoriteDbHelper = new FavoriteDatabaseHelper(mActivity, null);
            favoriteDbHelper.onDatabaseChanged(result);
            favoriteDbHelper.close();
            loadData();
        }

        @Override
        public void onDeleteFileCanceled(List<FileInfo> result) {
            Log.d(TAG, "onDeleteFileCanceled.");
            dismissDialog();
            // A cancelled delete still passes the files already handled to the favorites database
            // and reloads the list.
            FavoriteDatabaseHelper favoriteDbHelper = new FavoriteDatabaseHelper(mActivity, null);
            favoriteDbHelper.onDatabaseChanged(result);
            favoriteDbHelper.close();
            loadData();
        }

        @Override
        public void onCryptBegin(boolean isEncrypt) {
            Log.d(TAG, "onCryptBegin.");
            // The negative button cancels through cancelEncryptFiles, the same call onStop makes.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFileOperationService.cancelEncryptFiles();
                }
            });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onCrypting(final ResultInfo result) {
            Log.d(TAG, "onCrypting.");
            // Posted through runOnUiThread so the dialog is updated on the main thread whatever
            // thread reports progress.
            BaseLocalFragment.this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.setProgress(result.getPercentage());
                        String[] tempStr = result.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(tempStr[0]), Integer.valueOf(tempStr[1])); 
                    }
                }
            });
        }

        @Override
        public void onCryptEnd(boolean isEncrypDir, List<String> filePathList, final List<String> targetResult, 
                final int totalFiles, final int builtInResourceNum) {
            Log.d(TAG, "onCryptEnd. ");
            // The SecretManager flags are cleared before the toast and reload, which are posted to
            // the UI thread.
            dismissDialog();
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            BaseLocalFragment.this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrivateUtil.showToast(mActivity,targetResult,totalFiles, builtInResourceNum);
                    loadData();
                }
            });
        }

        @Override
        public void onCryptCancelled(boolean isEncrypDir,List<String> filePathList, int cryptNum) {
            Log.d(TAG, "onCryptCancelled.");
            // Fragment abnormal occurs.
            if (!isAdded()) {
                Log.e(TAG, "exception happened.");
                return;
            }
            dismissDialog();
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            String title = mActivity.getString(R.string.private_encrypt_interrupt_title);
            // The message reports files done against files requested, for example cryptNum 3 with
            // 10 paths. The list reloads only after the user taps OK.
            String message = mActivity.getString(R.string.private_encrypt_interrupt_message2, cryptNum, filePathList.size());
            PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity, title, message, new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {
                
                @Override
                public void onOnlyOkDialogClick() {
                    loadData();
                }
            });
            dialog.getDialog().show();
        }

        @Override
        public void onCryptException(boolean isEncrypDir, Exception exception, int type) {
            Log.d(TAG, "onCryptException, type: " + isEncrypDir + ", exceptionType: " + type);
            // Fragment abnormal occurs.
            if (!isAdded()) {
                Log.e(TAG, "exception happened.");
                return;
            }
            dismissDialog();
            PrivateUtil.showTip(mActivity, isEncrypDir, type);
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> fileSelectedCache) {
            Log.d(TAG, "confirmEncryptPassword, type: " + type);
            // Both branches use the same request code, so onActivityResult handles them alike. If
            // no activity answers the action, the exception is logged and nothing is encrypted,
            // though the cache stays set.
            mFileSelectedCache = fileSelectedCache;
            // Open the private space encryption screen.
            if (type == SecretManager.TYPE_PRIVATE_SPACE) {
                try {
                    Intent intent = new Intent("com.obtatec.encryptspace.encryption");
                    startActivityForResult(intent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            // Display the input password dialog.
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
        public void renameEnd() {
            Log.d(TAG, "renameEnd.");
            // Goes through mHandler so the reload is queued as a message and dropped if onDestroy
            // clears the queue first.
            Message message = Message.obtain();
            message.what = FLAG_RENAME_END;
            mHandler.sendMessage(message);
        }
        
        private void dismissDialog() {
            // The field is cleared only when the dialog was showing; a dialog that exists but is
            // hidden keeps its reference.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

    }

    private void refreshMenu(Menu menu) {
        // Enabled only when the adapter has at least one row; skipped when the menu has no bulk
        // item or the adapter does not exist yet.
        MenuItem bulkItem = menu.findItem(R.id.action_bulk);
        if (bulkItem != null && null != mAdapter) {
            Log.d(TAG, "mAdapter.getCount() != 0: " + ((mAdapter.getCount() != 0) ? true : false));
            if (mAdapter.getCount() != 0) {
                bulkItem.setEnabled(true);
            } else {
                bulkItem.setEnabled(false);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a non-null intent can start encryption. The extra key depends on
        // private space support: "encrypt_result" must equal SET_SUCCESS_RESULT, otherwise
        // "confirm_result" must equal CONFIRM_PASSWORD_SUCCESS, and the request code must match
        // either way. A missing extra reads as -1 and does nothing.
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + ((data == null) ? "null" : data.toString()));
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "RESULT_OK.");
            if (null == data) {
                return;
            }
            if (CryptUtil.isPrivateSpaceSupport()) {
                int resultType = data.getIntExtra("encrypt_result", -1);
                Log.d(TAG, "resultType: " + resultType);
                if (resultType == SecretManager.SET_SUCCESS_RESULT && requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE) {
                    encryptFiles();
                }
            } else {
                int type = data.getIntExtra("confirm_result", -1);
                Log.d(TAG, "type: " + type);
                if (type == SecretManager.CONFIRM_PASSWORD_SUCCESS && requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE) {
                    encryptFiles();
                }

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "RESULT_CANCELED.");
        }

    }
    
    private void encryptFiles() {
        // Returns quietly when nothing was cached; otherwise the cached list goes to the service,
        // which reports progress through onCryptBegin and onCrypting. The cache is not cleared
        // afterwards.
        if (null == mFileSelectedCache || mFileSelectedCache.size() <= 0) {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
            return;
        }
        mFileOperationService.encryptFiles(mFileSelectedCache);
    }
    
}
