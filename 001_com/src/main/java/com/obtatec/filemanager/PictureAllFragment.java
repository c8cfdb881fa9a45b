/*
 * Shows every picture on the device in a grid and runs the file operations started from it:
 * delete, paste, rename, favorite and encryption into private space. loadData reads the stored
 * sort mode and asks the file-operation service for the Picture category. The service answers
 * through the inner PictureAllDataloadCallback, which fills the adapter, toggles the loading and
 * empty views, and drives one shared progress dialog. Media-store changes arrive as handler
 * messages and trigger a reload. The views must be built before the service, and the service
 * before the adapter, which is the order onCreateView uses.
 */
package com.obtatec.filemanager;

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

import com.obtatec.filemanager.data.CategoryCursorAdapter;
import com.obtatec.filemanager.data.PictureAllAdapter;
import com.obtatec.filemanager.model.IFileOperationService;
import com.obtatec.filemanager.model.PasteAsyncTask;
import com.obtatec.filemanager.model.Result;
import com.obtatec.filemanager.privatespace.PrivateOnlyOkDialog;
import com.obtatec.filemanager.privatespace.PrivateUtil;
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.utils.ContextUtil;
import com.obtatec.filemanager.utils.GalleryParams;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.UriParseUtil;
import com.obtatec.filemanager.view.FileProgressDialog;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class PictureAllFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "FileManager_PictureAllFragment";
    public static final int FLAG_RENAME_END = 100;
    private AmigoGridView mGridView;
    private PictureAllAdapter mAdapter;
    private ViewStub mEmptyViewStub;
    private ViewStub mLoadingView;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    private View mContentView;
    private IFileOperationService mFileOperationService;
    private List<FileInfo> mFileSelectedCache;
    private SharedPreferences sortSp;
    private AmigoActivity mActivity;
    /**
     * Turns rename completion and media-store change notices into reloads. Reloads happen on the
     * thread whose looper this handler was created with.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FLAG_RENAME_END:
                loadData();
                break;
            // While the adapter is in action mode, the fragment is registered as a watcher with
            // the adapter instead of reloading, so the grid is not re-queried under the user's
            // selection.
            case AutoRefreshDetailData.MEDIA_DATA_CHANGED:
                if (mAdapter.ismIsInActionMode()) {
                    mAdapter.addWatcher(PictureAllFragment.this);
                    break;
                }
                loadData();
                break;
            default:
            }
        }
    };

    /**
     * Encrypts the files cached by confirmEncryptPassword once onActivityResult has confirmed the
     * password. A null or empty cache only produces a log line.
     */
    private void encryptFiles() {
        if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }

    /**
     * mActionModeMenuCallback and the adapter both need mFileOperationService, and setAdapterView
     * needs mGridView, so initView and initDataService must run first. The saved state is handed
     * to the adapter.
     */
    private void initAdapter(Bundle savedStatusState) {
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new PictureAllAdapter(savedStatusState, mActivity, mActionModeMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mGridView);
    }

    private void initDataService() {
        // Results of every operation started through this service come back through a
        // PictureAllDataloadCallback.
        mFileOperationService = new FileOperationServiceImpl(mActivity, new PictureAllDataloadCallback());

        // Watches both the images URI and the general files URI on external storage. A change on
        // either posts MEDIA_DATA_CHANGED to mHandler.
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler, MediaStore.Images.Media.getContentUri("external"),
                MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_picture_all, container, false);
        mGridView = (AmigoGridView) mContentView.findViewById(R.id.picture_gridview);
        mLoadingView = (ViewStub) mContentView.findViewById(R.id.loading_view);
    }

    /**
     * Starts an asynchronous query. The loading stub is shown here and hidden again in
     * onCategoryDataQueryComplete when the cursor arrives.
     */
    private void loadData() {
        Log.d(TAG, "loadData");
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        // sortSp is assigned here, and onItemClick reads it later, so a click relies on loadData
        // having run at least once (onResume always calls it).
        sortSp = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
        // When no sort value has been stored, mode 3 is used. Util.getSortType maps the stored int
        // to the sort method passed to the query.
        int sortMode = sortSp.getInt("sort_value", 3);
        FileSortHelper fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(Util.getSortType(sortMode));
        mFileOperationService.getDataByCategory(FileCategoryHelper.FileCategory.Picture, fileSortHelper.getSortMethod());
    }

    /**
     * Builds one file URI per file in the adapter, in the adapter's iteration order. For example,
     * three files give an array of length 3, and no files give an empty array.
     */
    public Uri[] getCreateBeamUris() {
        Collection<FileInfo> fileInfos = mAdapter.getAllFiles();
        Uri[] uris = new Uri[fileInfos.size()];
        int i = 0;
        for (FileInfo f : fileInfos) {
            uris[i++] = Uri.fromFile(new File(f.filePath));
        }

        return uris;
    }

    /**
     * mAdapter is null until onCreateView has run, so callers may reach this method before the
     * view exists.
     */
    public void leaveActionMode() {
        if (mAdapter != null) {
            if (mAdapter.ismIsInActionMode()) {
                mAdapter.leaveActionMode();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: "
                + (data == null ? "null" : data.toString()));
        // Encryption only goes ahead for request 1001, the code used by confirmEncryptPassword.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "RESULT_OK.");
            if (data != null) {
                // The extra key and the success constant depend on whether private space is
                // supported: "encrypt_result" is compared with SET_SUCCESS_RESULT, and
                // "confirm_result" with CONFIRM_PASSWORD_SUCCESS. A missing extra reads as -1.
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
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "RESULT_CANCELED.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        menuInflater.inflate(R.menu.gn_category_menu_light, menu);
        // The bulk item is enabled here too, so the menu is correct from its first creation.
        refreshMenu(menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mActivity = ((AmigoActivity)getActivity());
        setHasOptionsMenu(true);
        initView(inflater, container);
        initDataService();
        // Passing savedInstanceState lets the adapter restore its own saved status.
        initAdapter(savedInstanceState);
        return mContentView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        // The service is created in onCreateView but released only when the fragment itself is
        // destroyed.
        mFileOperationService.release();
        // Drops queued rename and media-change messages so no loadData runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with startListener in initDataService, since each onCreateView starts a new
        // listener.
        mAutoRrefreshDetailData.stopListener();
        if (mAdapter != null) {
            // Gives the adapter a null cursor, so the grid no longer holds query results once the
            // view is gone.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position: " + position);
        BaseActivity baseActivity = (BaseActivity)getActivity();
        // In pick mode, the tapped picture's URI is returned to the caller with read permission,
        // and the activity finishes. If building the intent fails, the error is logged and the
        // activity stays open.
        if (baseActivity != null && baseActivity.isModePick) {
            try {
                Intent intent = Intent.parseUri(UriParseUtil.getUri(((CategoryCursorAdapter)mAdapter).getFileInfo(position).filePath).toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                baseActivity.setResult(Activity.RESULT_OK, intent);
                baseActivity.finish();
            } catch (Exception e) {
                Log.e(TAG, "onPick return exception.", e);
            }
        } else {
            // The gallery receives the same stored sort value that loadData used for the grid,
            // together with the tapped file.
            int sortMode = sortSp.getInt("sort_value", 3);
            mFileOperationService.viewFile(((CategoryCursorAdapter)mAdapter).getFileInfo(position), new GalleryParams(GalleryParams.GALLERY_TYPE_IMAGE, null,
                    GalleryParams.GALLERY_ALL_MEDIAS_ALL, sortMode));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d(TAG, "onOptionsItemSelected.Title: " + menuItem.getTitle());
        return super.onOptionsItemSelected(menuItem);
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
        // Marks the activity as being in front for the action-mode callback. onStop clears this
        // flag.
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
        // Reloads on every resume, so changes made while the fragment was away appear.
        loadData();
    }

    @Override
    public void onStop() {
        if (mFileOperationService != null) {
            // Any running encryption is cancelled whenever the fragment stops.
            mFileOperationService.cancelEncryptFiles();
        }
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }

    /**
     * Enables the bulk action only when the adapter holds at least one picture.
     * invalidateOptionsMenu in onCategoryDataQueryComplete leads here again through
     * onPrepareOptionsMenu.
     */
    public void refreshMenu(Menu menu) {
        MenuItem mSortItem = menu.findItem(R.id.action_bulk);
        if (mSortItem != null) {
            if (mAdapter.getCount() != 0) {
                mSortItem.setEnabled(true);
            } else {
                mSortItem.setEnabled(false);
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
        if (isVisibleToUser) {
            // Records a statistics event each time this page becomes visible to the user.
            Statistics.onEvent(mActivity, "全部图片");
        }
    }

    /**
     * Receives the service's results and progress. One dialog field is shared by the encrypt,
     * delete and paste flows, and each begin callback replaces it.
     */
    class PictureAllDataloadCallback extends FileOperationServiceCallbackImpl {
        private FileProgressDialog mDialog;

        /**
         * The dialog is dismissed and cleared only when the activity context is still valid and
         * the dialog is showing. Otherwise the reference is left as it is.
         */
        private void dismissDialog() {
            if (ContextUtil.isValidContext(mActivity) && this.mDialog != null && this.mDialog.isShowing()) {
                this.mDialog.dismiss();
                this.mDialog = null;
            }
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> fileInfos) {
            // Caches the selection before leaving for the password screen, because
            // onActivityResult reads it after the user returns.
            mFileSelectedCache = fileInfos;
            Intent intent = null;
            // Both branches use the same request code and differ only in the intent action they
            // launch. If no activity can handle it, the exception is logged and nothing is
            // encrypted.
            if (type == SecretManager.TYPE_PRIVATE_SPACE) {
                try {
                    intent = new Intent("com.obtatec.encryptspace.encryption");
                    startActivityForResult(intent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                try {
                    intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
                    startActivityForResult(intent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);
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
        public void onCategoryDataQueryComplete(Cursor cursor) {
            Log.d(TAG, "onCategoryDataQueryComplete.");
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            // A null cursor and an empty cursor are treated alike: the grid is hidden and the
            // empty view shown. The cursor is still passed to the adapter below.
            if (cursor != null && cursor.getCount() > 0) {
                mGridView.setVisibility(View.VISIBLE);
                if (mEmptyViewStub != null) {
                    mEmptyViewStub.setVisibility(View.GONE);
                }
            } else {
                mGridView.setVisibility(View.GONE);
                // The empty-view stub is inflated lazily on the first empty result. After that,
                // visibility calls on the stub reach the inflated view.
                if ((mEmptyViewStub == null)) {
                    mEmptyViewStub = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                    mEmptyViewStub.inflate();
                } else {
                    mEmptyViewStub.setVisibility(View.VISIBLE);
                }
            }
            mAdapter.changeCursor(cursor);
            // Invalidating the menu re-runs refreshMenu, so the bulk item follows the new item
            // count.
            mActivity.invalidateOptionsMenu();
        }

        @Override
        public void onCryptBegin(boolean isEncrypt) {
            Log.d(TAG, "onCryptBegin.");
            // Progress runs from 0 to 100 as a percentage. Back cannot dismiss the dialog, so the
            // Cancel button is the only way to stop encryption from here.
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
        public void onCryptCancelled(boolean isEncrypt, List<String> allFiles, int sucessCount) {
            Log.d(TAG, "onCryptCancelled.");
            // Returns early when the fragment is no longer added, because the dialog and strings
            // below need a live activity.
            if (!isAdded()) {
                Log.e(TAG, "onCryptEnd-exception happened.");
                return;
            }

            dismissDialog();
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            // Resets SecretManager's encrypt state and secret-dir mode, the same two steps
            // onCryptEnd takes.
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

            String title = mActivity.getString(R.string.private_encrypt_interrupt_title);
            // The message reports how many of the files succeeded before the stop. For example,
            // sucessCount 4 with 10 files fills the slots with 4 and 10.
            String message = mActivity.getString(R.string.private_encrypt_interrupt_message2, sucessCount, allFiles.size());
            new PrivateOnlyOkDialog(mActivity, title, message, new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {

                @Override
                public void onOnlyOkDialogClick() {
                    // The grid reloads only after the user acknowledges the dialog.
                    loadData();
                }
            }).getDialog().show();
        }

        @Override
        public void onCryptEnd(boolean isEncrypt, List<String> allFiles, List<String> sdFiles, int sucessCount, int nspCount) {
            Log.d(TAG, "onCryptEnd. ");
            // This check uses isDetached, while onCryptCancelled uses isAdded.
            if (isDetached()) {
                Log.e(TAG, "onCryptEnd-exception happened.");
                return;
            }
            dismissDialog();
            PrivateUtil.showToast(mActivity, sdFiles, sucessCount, nspCount);
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

            // loadData is posted to the UI thread because it touches views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }

        /**
         * Progress updates are posted to the UI thread. The null check covers updates that arrive
         * after dismissDialog has cleared the dialog.
         */
        @Override
        public void onCrypting(ResultInfo rsInfo) {
            Log.d(TAG, "onCrypting.");
            final ResultInfo info = rsInfo;
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.setProgress(info.getPercentage());
                        // getCount is split on "/" into done and total. For example, "3/10"
                        // becomes setProgressNumber(3, 10).
                        String[] array = info.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(array[0]), Integer.valueOf(array[1]));
                    }
                }
            });
        }

        @Override
        public void onDeleteFileBegin() {
            Log.d(TAG, "onDeleteFileBegin.");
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
        public void onDeleteFileCanceled(List<FileInfo> files) {
            Log.d(TAG, "onDeleteFileCanceled.");
            dismissDialog();
            // Both cancelled and completed deletes pass the affected files to the favorites
            // database before reloading, so favorites track what was removed.
            FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mActivity, null);
            helper.onDatabaseChanged(files);
            helper.close();
            loadData();
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> files) {
            Log.d(TAG, "onDeleteFileEnd.");
            dismissDialog();
            FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mActivity, null);
            helper.onDatabaseChanged(files);
            helper.close();
            loadData();
        }

        @Override
        public void onDeletingFile(ResultInfo mResultInfo) {
            // This uses mDialog without a null check, unlike onCrypting, so it relies on
            // onDeleteFileBegin having created the dialog first.
            mDialog.setProgress(mResultInfo.getPercentage());
            String[] array = mResultInfo.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(array[0]), Integer.valueOf(array[1]));
            super.onDeletingFile(mResultInfo);
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteBegin.");
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Same dialog setup as onCryptBegin, but Cancel stops the paste task instead.
            mDialog.setTitle(getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFileOperationService.cancelPasteFiles();
                }
            });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasteEnd(Result mResult, PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteEnd.");
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasting(ResultInfo mResultInfo, PasteAsyncTask.PasteAsyncTaskType type) {
            // The count is parsed the same way as in onCrypting, and the dialog set up in
            // onPasteBegin is used.
            mDialog.setProgress(mResultInfo.getPercentage());
            String[] array = mResultInfo.getCount().split("/");
            mDialog.setProgressNumber(Integer.valueOf(array[0]), Integer.valueOf(array[1]));
        }

        @Override
        public void renameEnd() {
            // Routes the reload through mHandler as FLAG_RENAME_END instead of calling loadData
            // directly, so it runs on the handler's thread.
            Message message = Message.obtain();
            message.what = FLAG_RENAME_END;
            mHandler.sendMessage(message);
        }
    }
}
