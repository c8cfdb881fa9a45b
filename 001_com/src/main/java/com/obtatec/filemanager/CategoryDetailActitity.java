/*
 * Shows the files of one category (path, display name and type come from the launching intent's
 * extras) in a grid and runs paste, delete, encrypt, rename and favorite operations on them
 * through a file operation service. The service reports back through CategoryDetailCallback, which
 * only packs each event into a Message for mRefreshHandler; the handler then swaps the cursor,
 * toggles the loading and empty views, drives one shared progress dialog, and reloads after each
 * operation ends. Reloads are also triggered by media store changes and by the media scanner
 * finishing. Encryption is a two-step flow: the selected files are cached, a password screen is
 * started for a result, and onActivityResult encrypts the cached files on success. The cache
 * survives state save and restore.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoGridView;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.obtatec.filemanager.utils.GalleryParams;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.utils.UriParseUtil;
import com.obtatec.filemanager.view.FileProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Grid screen for one file category. It acts as its own item click listener, so a tap either
 * returns the file to a picking caller or opens it in the viewer.
 */
public class CategoryDetailActitity extends AmigoActivity implements AdapterView.OnItemClickListener {

    /**
     * Message code for the end of a rename, handled by the same switch as the codes below. Java
     * rejects duplicate case constants, so every code here must differ from each other and from
     * AutoRefreshDetailData.MEDIA_DATA_CHANGED.
     */
    public static final  int         FLAG_RENAME_END = 23;

    /**
     * Carries the Cursor from a finished category query in Message.obj.
     */
    private static final int        CATEGORY_DETAIL_DATA                = 10;

    private static final String TAG = "FileManager_CategoryDetailActitity";

    /**
     * Each operation has a BEGIN code that builds the dialog, a progress code carrying a
     * ResultInfo, and END or CANCELED codes that tear the dialog down and reload.
     */
    public static final int PICTURE_CATEGORY_PASTE_BEGIN = 11;
    public static final int PICTURE_CATEGORY_PASTING = 12;
    public static final int PICTURE_CATEGORY_PASTE_END = 13;
    public static final int PICTURE_CATEGORY_PASTE_CANCELED = 14;
    public static final int PICTURE_CATEGORY_DELETE_BEGIN = 15;
    public static final int PICTURE_CATEGORY_DELETING = 16;
    public static final int PICTURE_CATEGORY_DELETE_END = 17;
    public static final int PICTURE_CATEGORY_CRYPT_BEGIN = 18;
    public static final int PICTURE_CATEGORY_CRYPTING = 19;
    public static final int PICTURE_CATEGORY_CRYPT_END = 20;
    public static final int PICTURE_CATEGORY_CRYPT_CANCELED = 21;
    public static final int PICTURE_CATEGORY_FAVORITE_END = 22;
    public static final int PICTURE_CATEGORY_DELETE_CANCELED = 24;

    /**
     * Category path, name and type are read once in onCreate; a null type makes onCreate finish
     * before any view or service is set up.
     */
    private String mCurrentCategoryName;
    private String mCurrentCategoryPath;
    private FileCategoryHelper.FileCategory mCurrentCategoryType;
    /**
     * Several call sites cast this to CategoryCursorAdapter, so the instance created in
     * initAdapter must also be one.
     */
    private PictureAllAdapter mAdapter;
    private AmigoGridView mGridView;
    private ViewStub mLoadingView;
    private CategoryDetailMenuCallback mCategoryDetailMenuCallback;
    private RefreshReceiver mRefreshReceiver;
    /**
     * Files waiting for password confirmation. Filled by confirmEncryptPassword, read by
     * encryptFiles after a successful result, and written to and read from saved state so a
     * recreated activity can still encrypt them.
     */
    private List<FileInfo> mFileSelectedCache;
    private ViewStub mEmptyViewStub;
    /**
     * Every file path of the latest sorted query, handed to the gallery viewer so it can page
     * through the whole category. Stays null until a SortCursor result arrives.
     */
    private ArrayList<String> mPaths;
    /**
     * Assigned in loadData. onItemClick reads it without a null check, which works because
     * onCreate calls loadData before any click can happen.
     */
    private SharedPreferences sortSp;
    private IFileOperationService mFileOperationService;
    /**
     * One progress dialog shared by paste, delete and crypt. A new BEGIN message replaces the
     * reference, and dismissDialog clears it.
     */
    private FileProgressDialog mDialog;
    private FinishSelfReceiver mFinishReceiver;
    private AutoRefreshDetailData mAutoRrefreshDetailData;

    /**
     * Created during field initialisation on the main thread, so it runs on the main looper. Every
     * view change goes through here, which keeps UI updates off the service's threads and handles
     * events in the order they were posted.
     */
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage:" + msg.what);
            switch (msg.what) {
                case AutoRefreshDetailData.MEDIA_DATA_CHANGED:
                    loadData();
                    break;
                case CATEGORY_DETAIL_DATA:
                    // May be null or empty when the query found nothing; both cases show the empty
                    // view.
                    Cursor cursor = (Cursor)msg.obj;
                    if(mLoadingView != null){
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (cursor != null && cursor.getCount() > 0) {
                        mGridView.setVisibility(View.VISIBLE);
                        if (mEmptyViewStub != null) {
                            mEmptyViewStub.setVisibility(View.GONE);
                        }
                    } else {
                        mGridView.setVisibility(View.GONE);
                        // The empty-view stub is inflated only the first time. After that,
                        // setVisibility on the same ViewStub reference is forwarded to the
                        // inflated view.
                        if (mEmptyViewStub == null) {
                            mEmptyViewStub = (ViewStub) findViewById(R.id.vs_empty_view);
                            mEmptyViewStub.inflate();
                        } else {
                            mEmptyViewStub.setVisibility(View.VISIBLE);
                        }
                    }
                    ((CategoryCursorAdapter)mAdapter).changeCursor(cursor);
                    // Re-runs onPrepareOptionsMenu so the bulk action's enabled state follows the
                    // new item count.
                    invalidateOptionsMenu();
                    break;
                case PICTURE_CATEGORY_PASTE_BEGIN:
                    // The dialog cannot be dismissed by back or an outside touch; only the
                    // negative button, which asks the service to cancel, ends the operation early.
                    // The real close comes with the END or CANCELED message.
                    mDialog = new FileProgressDialog(CategoryDetailActitity.this);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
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
                    break;
                case PICTURE_CATEGORY_PASTING:
                case PICTURE_CATEGORY_DELETING:
                case CategoryDetailActitity.PICTURE_CATEGORY_CRYPTING:
                    // Progress can arrive after the dialog has been dismissed and nulled, so
                    // updates without a dialog are dropped.
                    if (mDialog != null) {
                        ResultInfo info = (ResultInfo) msg.obj;
                        mDialog.setProgress(info.getPercentage());
                        // getCount() is read as "done/total": "3/10" sets the progress numbers to
                        // 3 of 10, while the bar position comes from getPercentage() on the 0..100
                        // scale set at BEGIN.
                        String[] counts = info.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(counts[0]), Integer.valueOf(counts[1]));
                    }
                    break;
                // Finishing and cancelling a paste are handled the same way, since in both cases
                // some files may have changed.
                case PICTURE_CATEGORY_PASTE_END:
                case PICTURE_CATEGORY_PASTE_CANCELED:
                    dismissDialog();
                    loadData();
                    break;
                case PICTURE_CATEGORY_DELETE_BEGIN:
                    mDialog = new FileProgressDialog(CategoryDetailActitity.this);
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
                    break;
                case PICTURE_CATEGORY_DELETE_END:
                case PICTURE_CATEGORY_DELETE_CANCELED:
                    dismissDialog();
                    // The files actually deleted (even when cancelled partway) are passed to the
                    // favorites database so its entries for them can be updated. The helper is
                    // closed right away because it is created fresh for each message.
                    List<FileInfo> deletedFiles = (List<FileInfo>) msg.obj;
                    FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(CategoryDetailActitity.this, null);
                    helper.onDatabaseChanged(deletedFiles);
                    helper.close();
                    loadData();
                    break;
                case CategoryDetailActitity.PICTURE_CATEGORY_CRYPT_BEGIN:
                    mDialog = new FileProgressDialog(CategoryDetailActitity.this);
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
                    break;
                // After encryption the result is reported by toast, both SecretManager flags are
                // reset to false, and the grid is reloaded to drop the moved files.
                case CategoryDetailActitity.PICTURE_CATEGORY_CRYPT_END:
                    CategoryDetailActitity.this.dismissDialog();
                    List<String> successFileList = (List<String>) msg.obj;
                    int successCount = msg.arg1;
                    int failCount = msg.arg2;
                    PrivateUtil.showToast(CategoryDetailActitity.this, successFileList, successCount, failCount);
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    CategoryDetailActitity.this.loadData();
                    break;
                // A cancelled crypt resets the same SecretManager flags as the END case, but the
                // reload waits until the user taps OK on the interruption dialog.
                case CategoryDetailActitity.PICTURE_CATEGORY_CRYPT_CANCELED:
                    CategoryDetailActitity.this.dismissDialog();
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    String title = CategoryDetailActitity.this.getString(R.string.private_encrypt_interrupt_title);
                    int successCounts = msg.arg1;
                    List<String> filePathsList = (List<String>) msg.obj;

                    // The message shows the count from arg1 alongside the number of paths in obj.
                    int size = filePathsList.size();
                    String message = CategoryDetailActitity.this.getString(R.string.private_encrypt_interrupt_message2, successCounts, size);
                    PrivateOnlyOkDialog.IPrivateOnlyOkDialog mIPrivateOnlyOkDialog = new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {
                        @Override
                        public void onOnlyOkDialogClick() {
                            CategoryDetailActitity.this.loadData();
                        }
                    };
                    PrivateOnlyOkDialog mPrivateOnlyOkDialog = new PrivateOnlyOkDialog(CategoryDetailActitity.this, title, message, mIPrivateOnlyOkDialog);
                    mPrivateOnlyOkDialog.getDialog().show();
                
                    break;
                case CategoryDetailActitity.PICTURE_CATEGORY_FAVORITE_END:
                    loadData();
                    break;
                case CategoryDetailActitity.FLAG_RENAME_END:
                    loadData();
                    break;
            }
        }
    };

    /**
     * Only a dialog that is showing is dismissed and forgotten; a dialog that is not showing keeps
     * its reference until the next BEGIN replaces it.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + (data == null ? "null" : data.toString()));
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "RESULT_OK.");
            if (data != null) {
                if (CryptUtil.isPrivateSpaceSupport()) {
                    // 需要隐私空间的支持.
                    int resultType = data.getIntExtra("encrypt_result", -1);
                    Log.d(TAG, "resultType: " + resultType);
                    if (resultType == SecretManager.SET_SUCCESS_RESULT && requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE) {
                        // 加密操作
                        encryptFiles();
                    }
                } else {
                    // 不需要隐私空间的支持.
                    int type = data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);
                    if (type == SecretManager.CONFIRM_PASSWORD_SUCCESS && requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE) {
                        // 加密操作
                        encryptFiles();
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "RESULT_CANCELED.");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        if (Util.isBusinessVersion()) {
            setTheme(R.style.ActivityNoAnimationBusinessStyle);
        } else {
            setTheme(R.style.ActivityNoAnimationCommonStyle);
        }
        Intent i = this.getIntent();

        Bundle b = i.getExtras();
        mCurrentCategoryPath = b.getString("categoryPath");
        mCurrentCategoryName = b.getString("categoryName");
        mCurrentCategoryType = (FileCategoryHelper.FileCategory) b.get("categoryType");
        Log.d(TAG, "mCurrentCategoryPath: " + mCurrentCategoryPath + " mCurrentCategoryName: " + mCurrentCategoryName
                + " mCurrentCategoryType: " + mCurrentCategoryType);
        // Finishing here skips every init step, which is why onDestroy null-checks each field
        // before releasing it.
        if (mCurrentCategoryType == null) {
            finish();
            return;
        }
        this.setContentView(R.layout.fragment_picture_all);
        initActionBar();
        initView();
        initDataService();
        initAdapter(savedInstanceState);
        loadData();
        registerReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.gn_category_menu_light, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        if (mFileOperationService != null) {
            mFileOperationService.release();
        }
        dismissDialog();
        if (mRefreshHandler != null) {
            this.mRefreshHandler.removeCallbacksAndMessages(null);
        }
        if (this.mRefreshReceiver != null) {
            this.unregisterReceiver(mRefreshReceiver);
        }
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
        }
        if (mAutoRrefreshDetailData != null) {
            mAutoRrefreshDetailData.stopListener();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick,position: " + position);
        String action = getIntent().getStringExtra("action_start_filemanager");
        if(!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT) || action.equals("com.mediatek.filemanager.ADD_FILE"))){
            try {
                Uri uri = UriParseUtil.getUri(((CategoryCursorAdapter)mAdapter).getFileInfo(position).filePath);
                Intent intent = Intent.parseUri(uri.toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                ToastUtil.showToast(this, getString(R.string.msg_file_not_exists));
                Log.e(TAG, "onPick return exception.", e);
            }
        }else{
            // The default sort key 3 must match the one in loadData, or the viewer's order could
            // differ from the grid's.
            int sort = sortSp.getInt("sort_value", 3);
            mFileOperationService.viewFile(((CategoryCursorAdapter)mAdapter).getFileInfo(position), new GalleryParams(GalleryParams.GALLERY_TYPE_IMAGE, mPaths, GalleryParams.GALLERY_ALL_MEDIAS_CURRENT_DIRECTORY, sort));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        MenuItem item = menu.findItem(R.id.action_bulk);
        if (item != null) {
            if (mAdapter.getCount() == 0 || FileViewInteractionHub.isCalledFromOutside(this)) {
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState.");
        getCryptData(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mCategoryDetailMenuCallback != null) {
            this.mCategoryDetailMenuCallback.setActivityisFront(true);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState.");
        saveCryptData(outState);

    }

    @Override
    protected void onStop() {
        if (mFileOperationService != null) {
            mFileOperationService.cancelEncryptFiles();
        }
        if (this.mCategoryDetailMenuCallback != null) {
            this.mCategoryDetailMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }

    /**
     * Runs on whatever thread the service calls from and never touches views; each callback only
     * forwards its arguments in a Message. The delete and crypt end or cancel events are dropped
     * once the activity is finishing or destroyed.
     */
    private class CategoryDetailCallback extends FileOperationServiceCallbackImpl {

        @Override
        public void onDeleteFileBegin() {
            Log.d(TAG, "onDeleteFileBegin.");
            Message tmpMsgBegin = Message.obtain();
            tmpMsgBegin.what = PICTURE_CATEGORY_DELETE_BEGIN;
            mRefreshHandler.sendMessage(tmpMsgBegin);
        }

        @Override
        public void onDeleteFileCanceled(List<FileInfo> deletedFileInfo) {
            Log.d(TAG, "onDeleteFileCanceled.");
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "onDeleteFileEnd exception.");
                return;
            }
            Message tmpMsgEnd = Message.obtain();
            tmpMsgEnd.obj = deletedFileInfo;
            tmpMsgEnd.what = PICTURE_CATEGORY_DELETE_CANCELED;
            mRefreshHandler.sendMessage(tmpMsgEnd);
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> deletedFileInfo) {
            Log.d(TAG, "onDeleteFileEnd.");
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "onDeleteFileEnd exception.");
                return;
            }
            Message tmpMsgEnd = Message.obtain();
            tmpMsgEnd.obj = deletedFileInfo;
            tmpMsgEnd.what = PICTURE_CATEGORY_DELETE_END;
            mRefreshHandler.sendMessage(tmpMsgEnd);
        }

        @Override
        public void onDeletingFile(ResultInfo deletingFileResultInfo) {
            Message tmpMsgDeleting = Message.obtain();
            tmpMsgDeleting.obj = deletingFileResultInfo;
            tmpMsgDeleting.what = PICTURE_CATEGORY_DELETING;
            mRefreshHandler.sendMessage(tmpMsgDeleting);
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType pasteType) {
            Log.d(TAG, "onPasteBegin.");
            Message tmpMsgBegin = Message.obtain();
            tmpMsgBegin.what = PICTURE_CATEGORY_PASTE_BEGIN;
            tmpMsgBegin.obj = pasteType;
            mRefreshHandler.sendMessage(tmpMsgBegin);
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType pasteType) {
            Log.d(TAG, "onPasteCanceled.");
            Message tmpMsgCanceled = Message.obtain();
            tmpMsgCanceled.what = PICTURE_CATEGORY_PASTE_CANCELED;
            tmpMsgCanceled.obj = pasteType;
            mRefreshHandler.sendMessage(tmpMsgCanceled);
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType pasteType) {
            Log.d(TAG, "onPasteEnd.");
            Message tmpMsgEnd = Message.obtain();
            tmpMsgEnd.what = PICTURE_CATEGORY_PASTE_END;
            tmpMsgEnd.obj = result;
            mRefreshHandler.sendMessage(tmpMsgEnd);
        }

        @Override
        public void onPasting(ResultInfo pastingResultInfo, PasteAsyncTask.PasteAsyncTaskType pasteType) {
            Log.d(TAG, "onPasting.");
            Message tmpMsgPasting = Message.obtain();
            tmpMsgPasting.what = PICTURE_CATEGORY_PASTING;
            tmpMsgPasting.obj = pastingResultInfo;
            mRefreshHandler.sendMessage(tmpMsgPasting);
        }

        @Override
        public void onCategoryDetailDataQueryComplete(Cursor data) {
            // mPaths is updated before the cursor message is posted, so by the time the grid shows
            // the new data the viewer's path list matches it. A result that is not a SortCursor
            // leaves the previous paths in place.
            if(data instanceof SortCursor){
                mPaths = ((SortCursor)data).getAllFilePath();
            }
            Message tmpMsgLoadData = Message.obtain();
            tmpMsgLoadData.what = CATEGORY_DETAIL_DATA;
            tmpMsgLoadData.obj = data;
            mRefreshHandler.sendMessage(tmpMsgLoadData);
        }

        @Override
        public void onCryptBegin(boolean isEncrypt) {
            Log.d(TAG, "onCryptBegin.");
            Message msgEncryptBegin = Message.obtain();
            msgEncryptBegin.obj = isEncrypt;
            msgEncryptBegin.what = PICTURE_CATEGORY_CRYPT_BEGIN;
            mRefreshHandler.sendMessage(msgEncryptBegin);
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> selectedFiles) {
            mFileSelectedCache = selectedFiles;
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
        public void onCryptCancelled(boolean isEncrypt, List<String> filters, int failCount) {
            Log.d(TAG, "onCryptCancelled.");
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "onCryptCancelled exception.");
                return;
            }
            Message msgEncryptCancelled = Message.obtain();
            msgEncryptCancelled.what = PICTURE_CATEGORY_CRYPT_CANCELED;
            msgEncryptCancelled.obj = filters;
            msgEncryptCancelled.arg1 = failCount;
            mRefreshHandler.sendMessage(msgEncryptCancelled);
        }

        @Override
        public void onCryptEnd(boolean isEncrypt, List<String> failedPath, List<String> resultFiles, int successCount, int failCount) {
            Log.d(TAG, "onCryptEnd. ");
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "onCryptEnd exception.");
                return;
            }
            Message msgEncryptEnd = Message.obtain();
            msgEncryptEnd.what = PICTURE_CATEGORY_CRYPT_END;
            msgEncryptEnd.obj = resultFiles;
            msgEncryptEnd.arg1 = successCount;
            msgEncryptEnd.arg2 = failCount;
            mRefreshHandler.sendMessage(msgEncryptEnd);
        }

        @Override
        public void onCrypting(ResultInfo cryptingResultInfo) {
            Log.d(TAG, "onCrypting.");
            Message msgCrypt = Message.obtain();
            msgCrypt.obj = cryptingResultInfo;
            msgCrypt.what = PICTURE_CATEGORY_CRYPTING;
            mRefreshHandler.sendMessage(msgCrypt);
        }

        @Override
        public void renameEnd() {
            Message msgRenameEnd = Message.obtain();
            msgRenameEnd.what = FLAG_RENAME_END;
            mRefreshHandler.sendMessage(msgRenameEnd);
        }

        @Override
        public void favoriteEnd() {
            Log.d(TAG,"favoriteEnd.");
            Message favoriteEnd = Message.obtain();
            favoriteEnd.what = PICTURE_CATEGORY_FAVORITE_END;
            mRefreshHandler.sendMessage(favoriteEnd);
        }
    }

    /**
     * Reloads the grid whenever the media scanner finishes, so newly scanned files show up.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                loadData();
            }
        }
    }

    private void initActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mCurrentCategoryName);
    }

    private void initAdapter(Bundle savedInstanceState) {
        // The menu callback gets the service, so bulk menu actions go through the same service and
        // report back through CategoryDetailCallback.
        this.mCategoryDetailMenuCallback = new CategoryDetailMenuCallback(this, this.mFileOperationService);
        this.mAdapter = new PictureAllAdapter(savedInstanceState, this, this.mCategoryDetailMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mGridView);
    }

    private void initDataService() {
        this.mFileOperationService = new FileOperationServiceImpl(this, new CategoryDetailCallback());
        // Watches the external images, files and video content URIs and posts MEDIA_DATA_CHANGED
        // to the handler, which reloads. It is started here and stopped in onDestroy.
        this.mAutoRrefreshDetailData = new AutoRefreshDetailData(mRefreshHandler, MediaStore.Images.Media.getContentUri("external"), MediaStore.Files.getContentUri("external"), MediaStore.Video.Media.getContentUri("external"));
        this.mAutoRrefreshDetailData.startListener();
    }

    private void initView() {
        mGridView = (AmigoGridView) findViewById(R.id.picture_gridview);
        mLoadingView = (ViewStub) findViewById(R.id.loading_view);
    }

    /**
     * Asynchronous: this only shows the loading view and starts the query. The result comes back
     * through onCategoryDetailDataQueryComplete as a CATEGORY_DETAIL_DATA message, which hides the
     * loading view again. The sort preference is read fresh on every call, so a changed sort order
     * applies on the next reload.
     */
    private void loadData() {
        if(mLoadingView != null){
            mLoadingView.setVisibility(View.VISIBLE);
        }
        sortSp = getSharedPreferences("com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
        int key = sortSp.getInt("sort_value", 3);
        FileSortHelper mFileSortHelper = new FileSortHelper();
        // The stored integer key (default 3) is turned into a sort type by Util.getSortType, and
        // FileSortHelper passes it on as the sort method for the query.
        mFileSortHelper.setSortMethog(Util.getSortType(key));
        mFileOperationService.getDataByCategoryItem(mCurrentCategoryPath, mCurrentCategoryType, mFileSortHelper.getSortMethod());
    }

    /**
     * Registers two receivers: one reloads after a media scan, and the other closes this screen
     * when the app broadcasts its finish action. Both are unregistered in onDestroy.
     */
    private void registerReceiver() {
        mRefreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        this.registerReceiver(mRefreshReceiver, intentFilter);
        this.mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter finishFilter = new IntentFilter("com.obtatec.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, finishFilter);
    }

    /**
     * Does nothing except log when no files are cached. The cache is not cleared after encryption
     * starts, so another successful result would encrypt the same list again.
     */
    private void encryptFiles() {
        if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }

    /**
     * Copies into an ArrayList because putParcelableArrayList needs one and FileInfo is stored as
     * a Parcelable. An empty or null cache saves nothing, so a restore leaves the cache unset.
     */
    private void saveCryptData(Bundle outState) {
        if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
            ArrayList<FileInfo> copyList = new ArrayList<FileInfo>();
            copyList.addAll(mFileSelectedCache);
            outState.putParcelableArrayList("cryptData", copyList);
        } else {
            Log.d(TAG, "saveCryptData, mFileSelectedCache == null or mFileSelectedCache.size() <= 0.");
        }
    }

    /**
     * Restores only into an empty cache, so a selection made in this instance is never overwritten
     * by older saved state. Each element is cast back to FileInfo.
     */
    private void getCryptData(Bundle savedInstanceState) {
        if (mFileSelectedCache == null) {
            Log.d(TAG, "getCryptData, mFileSelectedCache == null");
            ArrayList<Parcelable> copies = savedInstanceState.getParcelableArrayList("cryptData");
            if (copies != null && copies.size() > 0) {
                mFileSelectedCache = new ArrayList<FileInfo>();
                for (Parcelable p : copies) {
                    mFileSelectedCache.add((FileInfo) p);
                }
            }
        }
    }

    /**
     * Registers a callback that builds the list of beam URIs lazily, only when an NFC push
     * actually happens, so it reflects the grid contents at that moment. Errors from the NFC API
     * are logged and ignored.
     */
    private void setupNfcBeamPush() {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null) {
                adapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {

                    @Override
                    public Uri[] createBeamUris(NfcEvent event) {
                        Log.d(TAG, "createBeamUris.");
                        Uri[] uris = getCreateBeamUris();
                        dumpNfcPathUri(uris);
                        return uris;
                    }
                }, this);
            } else {
                Log.d(TAG, "adapter == null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "setupNfcBeamPush exception.", e);
        }
    }

    /**
     * Logs only the first URI of the array.
     */
    private void dumpNfcPathUri(Uri[] uris) {
        if(uris != null){
            LogUtil.d(TAG,"mNfcPushUris[0] ",uris[0].toString());
        }
    }

    /**
     * Builds one file URI per file held by the adapter, in the adapter's iteration order: 3 files
     * give a 3-element array. An empty adapter gives an empty array.
     */
    protected Uri[] getCreateBeamUris() {
        Collection<FileInfo> infos = ((CategoryCursorAdapter)mAdapter).getAllFiles();
        Uri[] uris = new Uri[infos.size()];
        int index = 0;
        for (FileInfo info : infos) {
            uris[index++] = Uri.fromFile(new File(info.filePath));
        }
        return uris;
    }
}
