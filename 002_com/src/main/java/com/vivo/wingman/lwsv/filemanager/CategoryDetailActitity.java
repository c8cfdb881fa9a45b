/*
 * Shows the files of one category in a grid and lets the user open, pick, paste, delete and
 * encrypt them. onCreate reads the category from the launch extras, builds the views, the
 * file-operation service and the adapter, and then starts a query. Every result or progress event
 * from the service arrives in CategoryDetailCallback, which wraps it in a Message for
 * mRefreshHandler. All screen updates therefore run in that handler's switch: the loading and
 * empty views, the progress dialog, toasts and the reloads after each operation. Files chosen for
 * encryption wait in mFileSelectedCache until the password screen returns, and they survive
 * recreation through the saved-state bundle.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoGridView;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.huawei.wingman.lwsv.data.PictureAllAdapter;
import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.oppo.wingman.lwsv.ad.utils.UriParseUtil;
import com.vivo.wingman.lwsv.model.IFileOperationService;
import com.vivo.wingman.lwsv.model.PasteAsyncTask;
import com.vivo.wingman.lwsv.model.Result;
import com.xiaomi.wingman.lwsv.privatespace.PrivateOnlyOkDialog;
import com.xiaomi.wingman.lwsv.privatespace.PrivateUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CategoryDetailActitity extends AmigoActivity implements AdapterView.OnItemClickListener{
    private final static String TAG = "FileManager_CategoryDetailActitity";
    
    /**
     * Message code for query results. It must differ from the operation codes 11–24 and from
     * 10000, because mRefreshHandler switches on all of them together.
     */
    private static final int CATEGORY_DETAIL_DATA = 10;
    
    private AmigoGridView mGridView;
    
    /**
     * These three fields are read from the intent extras in onCreate. A missing type ends the
     * activity before any view is built.
     */
    private String mCurrentCategoryPath;
    private String mCurrentCategoryName;
    private FileCategoryHelper.FileCategory mCurrentCategoryType;
    
    /**
     * FileOperationService
     **/
    private IFileOperationService mFileOperationService;
    
    /**
     * Adapter
     **/
    private PictureAllAdapter mAdapter;
    
    /**
     * Made visible at the start of each loadData and hidden when the CATEGORY_DETAIL_DATA message
     * arrives.
     */
    private ViewStub mLoadingView;
    
    /**
     * Assigned in loadData and read again in onItemClick. onCreate calls loadData before the grid
     * can receive a click.
     */
    private SharedPreferences sortSp;
    /**
     * refresh broadcast receiver
     **/
    private RefreshReceiver mRefreshReceiver;
    private FinishSelfReceiver mFinishReceiver;
    
    /**
     * Shares mFileOperationService with the adapter. Its front flag is set in onResume and cleared
     * in onStop.
     */
    private CategoryDetailMenuCallback mCategoryDetailMenuCallback;
    
    /**
     * At most one progress dialog is referenced at a time. Each *_BEGIN message replaces it,
     * dismissDialog clears it, and progress messages are ignored while it is null.
     */
    private FileProgressDialog mDialog;
    
    /**
     * Codes posted by CategoryDetailCallback and handled in mRefreshHandler. Each operation has
     * begin, progress, end and sometimes canceled steps.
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
    
    public static final int FLAG_RENAME_END = 23;
    
    public static final int PICTURE_CATEGORY_DELETE_CANCELED = 24;
    /**
     * Looked up and inflated on the first empty result. Later results only toggle its visibility.
     */
    private ViewStub mEmptyViewStub;
    
    /**
     * Files waiting for the password screen before they are encrypted. Set in
     * confirmEncryptPassword, kept across recreation by saveCryptData and getCryptData, and used
     * by encryptFiles.
     */
    private List<FileInfo> mFileSelectedCache;
    
    /**
     * Content observer built over the image, file and video URIs of external storage. Started in
     * initDataService and stopped in onDestroy.
     */
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    
    /**
     * Every path from the last SortCursor, handed to the viewer in onItemClick. It keeps its old
     * value when a result is not a SortCursor and is null before the first one.
     */
    private ArrayList<String> mPaths;
    
    /**
     * The field is nulled only when the dialog was showing. A dialog that is not on screen keeps
     * its reference until the next *_BEGIN replaces it.
     */
    private void dismissDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView, so the layout inflated below uses it.
        if (Util.isBusinessVersion()) {
            setTheme(R.style.ActivityNoAnimationBusinessStyle);
        } else {
            setTheme(R.style.ActivityNoAnimationCommonStyle);
        }
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        mCurrentCategoryPath = bundle.getString("categoryPath");
        mCurrentCategoryName = bundle.getString("categoryName");
        // The type arrives as a serializable enum inside the extras, so it is read with get and
        // cast.
        mCurrentCategoryType = (FileCategoryHelper.FileCategory) bundle.get("categoryType");
        Log.d(TAG, "mCurrentCategoryPath: " + mCurrentCategoryPath + " mCurrentCategoryName: " 
                + mCurrentCategoryName + " mCurrentCategoryType: " + mCurrentCategoryType);
        // Without a type no query can be built. Returning here skips the layout, service and
        // receivers; onDestroy's null checks cover the fields left unset.
        if (null == mCurrentCategoryType) {
            finish();
            return;
        }
        // The order matters. The views must exist before initAdapter binds the grid, and the
        // service before the menu callback that takes it. loadData needs both the service and
        // mLoadingView, and the receivers come last.
        setContentView(R.layout.fragment_picture_all);
        initActionBar();
        initView();
        initDataService();
        initAdapter(savedInstanceState);
        loadData();
        registerReceiver();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (mCategoryDetailMenuCallback != null) {
            mCategoryDetailMenuCallback.setActivityisFront(true);
        }
    }
    
    /**
     * Registers a Beam callback that builds its URI list only when a transfer starts, so it
     * reflects the adapter at that moment. A device without NFC only logs, and any exception is
     * logged and swallowed.
     */
    private void setupNfcBeamPush() {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);

            if (adapter != null) {
                adapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {

                    @Override
                    public Uri[] createBeamUris(NfcEvent event) {

                        Log.d(TAG, "createBeamUris.");
                        Uri[] nfcPushUris = getCreateBeamUris();
                        dumpNfcPathUri(nfcPushUris);
                        return nfcPushUris;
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
     * Logs the first URI of the array that is handed to Beam.
     */
    private void dumpNfcPathUri(Uri[] nfcPushUris) {
        if (nfcPushUris != null) {
            LogUtil.d(TAG, "mNfcPushUris[0] ", nfcPushUris[0].toString());
        }
    }
    
    /**
     * Builds one file URI per file in the adapter, in the collection's iteration order. For
     * example, three files give an array of length three.
     */
    protected Uri[] getCreateBeamUris() {
        
        Collection<FileInfo> list = mAdapter.getAllFiles();
        Uri[] nfcPushUris = new Uri[list.size()];
        int k = 0;
        for(FileInfo f : list) {
            nfcPushUris[k++] = Uri.fromFile(new File(f.filePath));
        }
        return nfcPushUris;
    }
    
    /**
     * Both receivers are unregistered in onDestroy.
     */
    private void registerReceiver() {
        // filter refresh
        mRefreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // A finished media scan may change the category's contents, so it triggers a fresh query.
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        registerReceiver(mRefreshReceiver, intentFilter);

        // finish self
        mFinishReceiver = new FinishSelfReceiver(this);
        // A custom broadcast lets other screens close this one through FinishSelfReceiver.
        IntentFilter filter = new IntentFilter(
                "com.vivo.wingman.lwsv.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, filter);
    }
    
    /**
     * init main adapter
     */
    private void initAdapter(Bundle savedInstanceState) {
        // The menu callback and the activity drive the same service instance. The adapter forwards
        // item clicks to onItemClick and attaches itself to the grid.
        mCategoryDetailMenuCallback =  new CategoryDetailMenuCallback(this, mFileOperationService);
        mAdapter = new PictureAllAdapter(savedInstanceState, this, mCategoryDetailMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mGridView);
    }
    
    private void initDataService() {
        // Service results come back through CategoryDetailCallback instead of being returned from
        // the calls.
        mFileOperationService = new FileOperationServiceImpl(this, new CategoryDetailCallback());
        // The observer watches the image, file and video tables and is given mRefreshHandler.
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mRefreshHandler,
                MediaStore.Images.Media.getContentUri("external"), 
                MediaStore.Files.getContentUri("external"), 
                MediaStore.Video.Media.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }
    
    /**
     * load data
     */
    private void loadData() {
        // The loading stub stays visible until the CATEGORY_DETAIL_DATA message hides it.
        if(mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        sortSp = getSharedPreferences("com.obtatec.filemanager_preferences", 0);
        // The stored sort preference defaults to 3 when it has never been saved. Util.getSortType
        // converts it before it is passed to the query.
        int sortMethod = sortSp.getInt("sort_value", 3);
        
        FileSortHelper fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(Util.getSortType(sortMethod));
        // Returns nothing here. The cursor reaches the screen through
        // onCategoryDetailDataQueryComplete and then mRefreshHandler.
        mFileOperationService.getDataByCategoryItem(mCurrentCategoryPath, mCurrentCategoryType, fileSortHelper.getSortMethod());
    }
    
    private void initActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        // Shows the up arrow and uses the category name from the extras as the title.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mCurrentCategoryName);
    }
    
    private void initView() {
        mGridView = (AmigoGridView) findViewById(R.id.picture_gridview);
        mLoadingView = (ViewStub) findViewById(R.id.loading_view);
    }
    
    
    
    /**
     * Turns each service event into a Message with the matching code and its payload, so
     * mRefreshHandler does all UI work. The delete and encrypt end and cancel events are dropped
     * once the activity is finishing or destroyed, so no dialog or database work starts for a
     * closing screen.
     */
    private class CategoryDetailCallback extends FileOperationServiceCallbackImpl  {
        
        @Override
        public void onCategoryDetailDataQueryComplete(Cursor cursor) {
            // Only a SortCursor supplies the full path list, and it is captured here before the
            // cursor is posted.
            if (cursor instanceof SortCursor) {
                mPaths = ((SortCursor)cursor).getAllFilePath();
            }
            
            Message msg = Message.obtain();
            msg.what = CATEGORY_DETAIL_DATA;
            msg.obj = cursor;
            mRefreshHandler.sendMessage(msg);
        }
        
        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType PasteAsyncTaskType) {
            Log.d(TAG, "onPasteBegin.");
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_PASTE_BEGIN;
            // The task type travels as obj, but the handler does not read it.
            message.obj = PasteAsyncTaskType;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onPasting(ResultInfo ResultInfo, PasteAsyncTask.PasteAsyncTaskType PasteAsyncTaskType) {
            Log.d(TAG, "onPasting.");
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_PASTING;
            // ResultInfo carries a percentage and a "done/total" count string, which the handler
            // parses.
            message.obj = ResultInfo;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType PasteAsyncTaskType) {
            Log.d(TAG, "onPasteEnd.");
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_PASTE_END;
            message.obj = result;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType PasteAsyncTaskType) {
            Log.d(TAG, "onPasteCanceled.");
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_PASTE_CANCELED;
            message.obj = PasteAsyncTaskType;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onDeleteFileBegin() {
            Log.d(TAG, "onDeleteFileBegin.");
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_DELETE_BEGIN;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onDeletingFile(ResultInfo ResultInfo) {
            Message message = Message.obtain();
            message.obj = ResultInfo;
            message.what = PICTURE_CATEGORY_DELETING;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> result) {
            Log.d(TAG, "onDeleteFileEnd.");
            // Guards against posting a result that would reload data and show toasts on an
            // activity that is going away.
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "onDeleteFileEnd exception.");
                return;
            }
            Message message = Message.obtain();
            message.obj = result;
            message.what = PICTURE_CATEGORY_DELETE_END;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onDeleteFileCanceled(List<FileInfo> mDeletedList) {
            Log.d(TAG, "onDeleteFileCanceled.");
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "onDeleteFileEnd exception.");
                return;
            }
            Message message = Message.obtain();
            message.obj = mDeletedList;
            message.what = PICTURE_CATEGORY_DELETE_CANCELED;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onCryptBegin(boolean encrypt) {
            Log.d(TAG, "onCryptBegin.");
            Message message = Message.obtain();
            // The flag is autoboxed into obj. The handler does not read it.
            message.obj = encrypt;
            message.what = PICTURE_CATEGORY_CRYPT_BEGIN;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void onCrypting(ResultInfo ResultInfo) {
            Log.d(TAG, "onCrypting.");
            Message message = Message.obtain();
            message.obj = ResultInfo;
            message.what = PICTURE_CATEGORY_CRYPTING;
            mRefreshHandler.sendMessage(message);
        }
    
        @Override
        public void onCryptEnd(boolean encrypt, List<String> srcResult,
                List<String> targetResult, int totalCount, int notify) {
            Log.d(TAG, "onCryptEnd. ");
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "onCryptEnd exception.");
                return;
            }
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_CRYPT_END;
            // Only the target list, the total and the notify value are forwarded, as obj, arg1 and
            // arg2. PrivateUtil.showToast receives exactly these three.
            message.obj = targetResult;
            message.arg1 = totalCount;
            message.arg2 = notify;
            mRefreshHandler.sendMessage(message);
        }
    
        @Override
        public void onCryptCancelled(boolean encrypt, List<String> cryptList, int totalCount) {
            Log.d(TAG, "onCryptCancelled.");
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "onCryptCancelled exception.");
                return;
            }
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_CRYPT_CANCELED;
            // The handler formats the interrupt message from totalCount and the size of this list.
            message.obj = cryptList;
            message.arg1 = totalCount;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void favoriteEnd() {
            Log.d(TAG, "favoriteEnd.");
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_FAVORITE_END;
            mRefreshHandler.sendMessage(message);
        }
        
        @Override
        public void renameEnd() {
            Message msg = Message.obtain();
            msg.what = FLAG_RENAME_END;
            mRefreshHandler.sendMessage(msg);
        }
        
        /**
         * Caches the list before launching the password screen, so the files are still known when
         * onActivityResult fires. Request code 1 picks one confirm action and any other code picks
         * the other. Both launch with 1001, the code onActivityResult checks. If the launch
         * throws, the error is only logged and the cache stays set.
         */
        @Override
        public void confirmEncryptPassword(int requestCode, List<FileInfo> list) {
            mFileSelectedCache = list;
            
            if (requestCode == 1) {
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
    
    /**
     * Encryption starts only on RESULT_OK with non-null data and request code 1001, and the extra
     * must match. With private-space support "encrypt_result" must equal 501; otherwise
     * "confirm_result" must equal 0. A missing extra reads as -1 and so never matches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " 
                + requestCode + ", resultCode: " + resultCode + ", data: " + (data == null ? "null" : data.toString()));
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "RESULT_OK.");
            if (data != null) {
                if (CryptUtil.isPrivateSpaceSupport()) {
                    int resultType = data.getIntExtra("encrypt_result", -1);
                    Log.d(TAG, "resultType: " + resultType);
                    if (resultType == 501 && requestCode == 1001) {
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
        } else if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "RESULT_CANCELED.");
        }
    }

    /**
     * Hands the cached list to the service. The cache is not cleared afterwards, so a later save
     * still stores it.
     */
    private void encryptFiles() {
        if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }
    
    /**
     * When the launch extra "action_start_filemanager" is a pick, get-content or add-file action,
     * the tapped file is returned to the caller and the activity finishes. Otherwise the file is
     * opened through the service along with the path list and the current sort.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.d(TAG, "onItemClick,position: " + position);
        final Intent intent = getIntent();
        String getContentAction = intent.getStringExtra("action_start_filemanager");
        if (!TextUtils.isEmpty(getContentAction)
                && (getContentAction.equals(Intent.ACTION_PICK)
                        || getContentAction.equals(Intent.ACTION_GET_CONTENT)
                        || getContentAction.equals("com.mediatek.filemanager.ADD_FILE"))){
            try {
                Uri uri = UriParseUtil.getUri(mAdapter.getFileInfo(position).filePath);
                // Intent.parseUri on a plain URI string yields an intent that carries the URI as
                // its data. The read-grant flag lets the caller open it.
                Intent retIntent = Intent.parseUri(
                        uri.toString(), 0);
                retIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                setResult(RESULT_OK, retIntent);
                finish();
            } catch (Exception e) {
                ToastUtil.showToast(this, getString(R.string.msg_file_not_exists));
                Log.e(TAG, "onPick return exception.", e);
            }
        } else {
            // The sort is re-read with the same default of 3 as loadData, so the viewer orders
            // files the way the grid does.
            int sortMethod = sortSp.getInt("sort_value", 3);
            mFileOperationService.viewFile(mAdapter.getFileInfo(position), 
                    new GalleryParams(1, mPaths, 0, sortMethod));
            
        }
    
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gn_category_menu_light, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Bulk actions are enabled only when the grid has items and the screen was not opened from
     * outside. invalidateOptionsMenu after each query re-runs this check.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        MenuItem item = menu.findItem(R.id.action_bulk);
        if (item != null) {
            if (mAdapter.getCount() != 0
                    && !FileViewInteractionHub.isCalledFromOutside(this)) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Re-queries the category each time the media scanner reports it has finished.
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
    
    /**
     * Leaving the foreground cancels any running encryption and clears the front flag on the menu
     * callback.
     */
    @Override
    protected void onStop() {
        if (mFileOperationService != null) {
            mFileOperationService.cancelEncryptFiles();
        }
        if (mCategoryDetailMenuCallback != null) {
            mCategoryDetailMenuCallback.setActivityisFront(false);
        }
        
        super.onStop();
    }
    
    /**
     * Teardown order: release the service, close the dialog, then drop queued handler messages so
     * none runs after destruction. Finally unregister both receivers and stop the observer. The
     * null checks cover an onCreate that finished early.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        if (null != mFileOperationService) {
            mFileOperationService.release();
        }
        dismissDialog();
        if (null != mRefreshHandler) {
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        if (null != mRefreshReceiver) {
            unregisterReceiver(mRefreshReceiver);
        }
        if (null != mFinishReceiver) {
            unregisterReceiver(mFinishReceiver);
        }
        if (null != mAutoRrefreshDetailData) {
            mAutoRrefreshDetailData.stopListener();
        }
        super.onDestroy();
        
    }
   
    
    /**
     * Restores the encryption list after recreation so a password result arriving later can still
     * encrypt it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState.");
        
        getCryptData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState.");
        
        saveCryptData(outState);
    }

    /**
     * putParcelableArrayList needs an ArrayList, so the cached list is copied into one. Nothing is
     * saved when the cache is null or empty.
     */
    private void saveCryptData(Bundle outState) {
        if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
            ArrayList<FileInfo> keys = new ArrayList<FileInfo>();
            keys.addAll(mFileSelectedCache);
            outState.putParcelableArrayList("cryptData", keys);
        } else {
            Log.d(TAG, "saveCryptData, mFileSelectedCache == null or mFileSelectedCache.size() <= 0.");
        }
    }
    
    /**
     * Fills the cache only when it is still null, so a list set before the restore is not
     * overwritten. Each parcelable is cast back to FileInfo.
     */
    private void getCryptData(Bundle savedInstanceState) {
        if (mFileSelectedCache == null) {
            Log.d(TAG, "getCryptData, mFileSelectedCache == null");
            ArrayList<Parcelable> keys = savedInstanceState.getParcelableArrayList("cryptData");
            if (keys != null && (keys.size() > 0)) {
                mFileSelectedCache = new ArrayList<FileInfo>();
                for (Parcelable key : keys) {
                    mFileSelectedCache.add((FileInfo) key);
                }
            }
        }
    }
    
    /**
     * Created as a field with the no-argument constructor, so it is bound to the thread that
     * constructs the activity. Every case below therefore runs on that thread.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage:" + msg.what);
            switch (msg.what) {
                case CATEGORY_DETAIL_DATA: {
                    // The cursor may be null or empty, and both show the empty view. changeCursor
                    // still receives it, so the adapter drops the old rows.
                    Cursor cursor = (Cursor) msg.obj;
                    if(mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    
                    if (null != cursor && cursor.getCount() > 0) {
                        mGridView.setVisibility(View.VISIBLE);
                        
                        if (mEmptyViewStub != null) {
                            mEmptyViewStub.setVisibility(View.GONE);
                        }
                    } else {
                        mGridView.setVisibility(View.GONE);
                        
                        // A ViewStub can be inflated only once. Later, calling setVisibility on
                        // the same stub object toggles the view it inflated.
                        if (mEmptyViewStub == null) {
                            mEmptyViewStub = (ViewStub)findViewById(R.id.vs_empty_view);
                            mEmptyViewStub.inflate();
                        } else {
                            mEmptyViewStub.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    mAdapter.changeCursor(cursor);
                    // Re-runs onPrepareOptionsMenu so the bulk item follows the new item count.
                    invalidateOptionsMenu();
                    break;
                    
                }

                case PICTURE_CATEGORY_PASTE_BEGIN: {
                    // The three begin cases build the same non-cancelable dialog and differ only
                    // in the title and in what the cancel button stops. Cancel only asks the
                    // service to stop, and the dialog closes when the matching end or canceled
                    // message arrives.
                    mDialog = new FileProgressDialog(CategoryDetailActitity.this);
                    mDialog.setProgressStyle(1);
                    mDialog.setTitle(getString(R.string.gn_encryption));
                    mDialog.setProgress(0);
                    mDialog.setMax(100);
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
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
                    break;
                }
                case PICTURE_CATEGORY_DELETE_BEGIN: {
                    mDialog = new FileProgressDialog(CategoryDetailActitity.this);
                    mDialog.setProgressStyle(1);
                    mDialog.setTitle(getString(R.string.operation_deleting));
                    mDialog.setProgress(0);
                    mDialog.setMax(100);
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.operation_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    mFileOperationService.cancelDeleteFiles();
                                }
                            });
                    mDialog.setCancelable(false);
                    mDialog.show();
                    break;
                }
                case PICTURE_CATEGORY_CRYPT_BEGIN: {
                    mDialog = new FileProgressDialog(CategoryDetailActitity.this);
                    mDialog.setProgressStyle(1);
                    mDialog.setTitle(getString(R.string.gn_encryption));
                    mDialog.setProgress(0);
                    mDialog.setMax(100);
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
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
                    break;
                }
                case PICTURE_CATEGORY_PASTING:
                case PICTURE_CATEGORY_DELETING:
                // The percentage is applied directly. The count string is split at "/", so "3/10"
                // becomes 3 done of 10 total.
                case PICTURE_CATEGORY_CRYPTING: {
                    if (null != mDialog) {
                        ResultInfo ResultInfo = (ResultInfo) msg.obj;
                        mDialog.setProgress(ResultInfo.getPercentage());
                        String[] temp = ResultInfo.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(temp[0]),
                                Integer.valueOf(temp[1]));
                    }

                    break;
                }
                // Closes the dialog and reloads whether the paste completed or was cancelled.
                case PICTURE_CATEGORY_PASTE_END:
                case PICTURE_CATEGORY_PASTE_CANCELED: {
                    dismissDialog();
                    loadData();
                    break;
                }
                // The completed and the cancelled cases both pass the files actually deleted to
                // the favorites database, so stale favorites are updated before the reload.
                case PICTURE_CATEGORY_DELETE_END:
                case PICTURE_CATEGORY_DELETE_CANCELED: {
                    dismissDialog();
                    @SuppressWarnings("unchecked")
                    List<FileInfo> list = (List<FileInfo>) msg.obj;
                    FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(CategoryDetailActitity.this, null);
                    databaseHelper.onDatabaseChanged(list);
                    databaseHelper.close();
                    
                    loadData();
                    break;
                }
                // Shows a summary built from the target list and counts, resets both SecretManager
                // flags to false, and reloads.
                case PICTURE_CATEGORY_CRYPT_END:{
                    dismissDialog();
                    @SuppressWarnings("unchecked")
                    List<String> datas = (List<String>) msg.obj;
                    int totalCount = msg.arg1;
                    int notify = msg.arg2;
                    PrivateUtil.showToast(CategoryDetailActitity.this, datas, totalCount, notify);
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    loadData();
                    break;
                }
                // Resets the SecretManager flags, then formats the message from the total and the
                // processed count; with 10 files and 4 in cryptList it receives 10 and 4. The
                // reload waits until the user taps OK.
                case PICTURE_CATEGORY_CRYPT_CANCELED:
                    dismissDialog();
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    String title = getString(R.string.private_encrypt_interrupt_title);
                    int totalCount = msg.arg1;
                    @SuppressWarnings("unchecked")
                    List<String> cryptList = (List<String>) msg.obj;
                    String message = getString(R.string.private_encrypt_interrupt_message2, totalCount, cryptList.size());
                    PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(CategoryDetailActitity.this, title, 
                            message, new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {
                                
                                @Override
                                public void onOnlyOkDialogClick() {
                                    loadData();
                                }
                            });
                    dialog.getDialog().show();
                    break;
                    
                // Favorites changed, so the grid is queried again.
                case PICTURE_CATEGORY_FAVORITE_END: {
                    loadData();
                    break;
                }
                
                // Code 10000 also only triggers a reload.
                case 10000: {
                    loadData();
                    break;
                }
                
                // A rename changes names and sort order, so the category is queried again.
                case FLAG_RENAME_END: {
                    loadData();
                    break;
                }
                default:
                    break;
            }
        }
    };


    
}
