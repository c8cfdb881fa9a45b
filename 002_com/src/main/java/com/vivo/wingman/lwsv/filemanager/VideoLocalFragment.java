/*
 * Shows the local video list, loads its entries through a file-operation service, and reflects
 * delete, paste, encrypt, favorite and rename progress in the UI. Service results come back
 * through the inner callback class. Each callback method except onCryptException wraps its result
 * in a Message tagged with one of the constants below and sends it to mRefreshHandler, so views
 * and dialogs change only on the handler's thread. Most finished operations end in loadData, which
 * asks the service for a fresh sorted list; that list returns through the same handler. Encryption
 * that needs a password caches the selected files, launches a confirmation screen, and encrypts
 * only after onActivityResult accepts the result.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.huawei.wingman.lwsv.data.VideoLocalAdapter;
import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.huawei.wingman.lwsv.domain.VideoCategoryItem;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoLocalFragment extends BaseFragment{
    private final static String TAG = "FileManager_VideoLocalFragment";
    /**
     * Message codes for mRefreshHandler. Each callback method sends one of them, and the handler's
     * switch picks the UI reaction by value. All values from 10 to 24 are distinct, so a new code
     * must not reuse one of them or it would land in another branch.
     */
    protected static final int VIDEO_CATEGORY_DATALOAD_END = 10;
    public static final int VIDEO_CATEGORY_DELETE_BEGIN = 11;
    public static final int VIDEO_CATEGORY_DELETING = 12;
    public static final int VIDEO_CATEGORY_DELETE_END = 13;
    public static final int VIDEO_CATEGORY_PASTE_BEGIN = 14;
    public static final int VIDEO_CATEGORY_PASTING = 15;
    public static final int VIDEO_CATEGORY_PASTE_END = 16;
    public static final int VIDEO_CATEGORY_PASTE_CANCELED = 17;
    public static final int VIDEO_CATEGORY_CRYPT_BEGIN = 18;
    public static final int VIDEO_CATEGORY_CRYPTING = 19;
    public static final int VIDEO_CATEGORY_CRYPT_END = 20;
    public static final int VIDEO_CATEGORY_CRYPT_CANCELED = 21;
    public static final int VIDEO_CATEGORY_FAVORITE_END = 22;
    public static final int VIDEO_CATEGORY_RENAME_END = 23;
    public static final int VIDEO_CATEGORY_DELETE_CANCELED = 24;

    private View mContentView;
    private AmigoListView mCategoryList;
    /**
     * Starts null. It is looked up and inflated only the first time a load returns an empty list;
     * later empty loads just set it visible.
     */
    private ViewStub mEmptyView;
    
    /**
     * Made visible at the start of every loadData and hidden when the handler receives the loaded
     * list.
     */
    private LinearLayout mLoadingView;
    
    /**
     * Built in initDataService before the adapter. Every load and file operation goes through it,
     * and onDestroy releases it.
     */
    private IFileOperationService mFileOperationService;
    
    /**
     * Built with mRefreshHandler and two media content URIs. It is started in initDataService and
     * stopped in onDestroyView.
     */
    private AutoRefreshDetailData mAutoRrefreshDetailData;

    /**
     * Backing list handed to the adapter. The handler clears and refills this same instance
     * instead of replacing it, so the adapter keeps seeing the current data. Item clicks, the menu
     * check and getCreateBeamUris also read it.
     */
    private List<VideoCategoryItem> mDatas = new ArrayList<VideoCategoryItem>();
    private VideoLocalAdapter mAdapter;
    
    /**
     * Progress dialog for the current delete, paste or encrypt. Each BEGIN message replaces it,
     * and dismissDialog clears it. Progress messages that arrive while it is null are ignored.
     */
    private FileProgressDialog mDialog;
    
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;
    private AmigoActivity mActivity;
    
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * fragment. Callbacks and the media observer post here, and every branch runs there.
     */
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case VIDEO_CATEGORY_DATALOAD_END:
                    Log.d(TAG, "handleMessage");
                    @SuppressWarnings("unchecked")
                    List<VideoCategoryItem> mVData = (List<VideoCategoryItem>)msg.obj;
                    mLoadingView.setVisibility(View.GONE);
                    // An empty result hides the list and shows the empty view. The earlier mDatas
                    // contents are left as they were.
                    if (mVData.isEmpty()) {
                        mCategoryList.setVisibility(View.GONE);
                        if (mEmptyView == null) {
                            mEmptyView = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                            mEmptyView.inflate();
                        }else{
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mCategoryList.setVisibility(View.VISIBLE);
                        if (mEmptyView != null) {
                            mEmptyView.setVisibility(View.GONE);
                        }
                        // Refilling in place before notifyDataSetChanged keeps the adapter and the
                        // click listener indexing the same list.
                        mDatas.clear();
                        mDatas.addAll(mVData);
                        mAdapter.notifyDataSetChanged();
                        // Returns to the first visible row recorded when scrolling last stopped,
                        // so a reload after an operation keeps the user near the same spot.
                        mCategoryList.setSelection(mPosition);
                    }
                    break;
                case VIDEO_CATEGORY_DELETE_BEGIN:
                    // A fresh dialog is built for each deletion. setCancelable(false) blocks
                    // dismissal by back press, so only the Cancel button, which asks the service
                    // to stop deleting, ends it early. END or CANCELED messages dismiss it.
                    mDialog = new FileProgressDialog(mActivity);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setTitle(getString(R.string.operation_deleting));
                    mDialog.setProgress(0);
                    // The bar runs from 0 to 100, the same scale as the percentage that progress
                    // messages pass to setProgress.
                    mDialog.setMax(100);
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel)
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFileOperationService.cancelDeleteFiles();
                        }
                    });
                    mDialog.setCancelable(false);
                    mDialog.show();
                    break;
                // Delete, paste and encrypt progress share one branch, because each carries a
                // ResultInfo in msg.obj.
                case VIDEO_CATEGORY_DELETING:
                case VIDEO_CATEGORY_PASTING:
                case VIDEO_CATEGORY_CRYPTING:
                    if (null != mDialog) {
                        ResultInfo deletingInfo = (ResultInfo)msg.obj;
                        mDialog.setProgress(deletingInfo.getPercentage());
                        // The count text is read as "done/total". For example, "3/10" is split
                        // into 3 and 10 and shown as 3 of 10 beside the percentage bar.
                        String[] strs = deletingInfo.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]));
                    }
                    break;
                case VIDEO_CATEGORY_DELETE_END:
                case VIDEO_CATEGORY_DELETE_CANCELED:
                    @SuppressWarnings("unchecked")
                    List<FileInfo> mDeletedList = (List<FileInfo>) msg.obj;
                    dismissDialog();

                    FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity,null);
                    dbHelper.onDatabaseChanged(mDeletedList);
                    dbHelper.close();

                    loadData();
                    break;
                case VIDEO_CATEGORY_PASTE_BEGIN:
                    // Same dialog setup as for deletion, but Cancel asks the service to stop
                    // pasting.
                    mDialog = new FileProgressDialog(mActivity);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setTitle(getString(R.string.gn_encryption));
                    mDialog.setProgress(0);
                    mDialog.setMax(100);
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mFileOperationService.cancelPasteFiles();
                                }
                            });
                    mDialog.setCancelable(false);
                    mDialog.show();
                    break;
                case VIDEO_CATEGORY_PASTE_END:
                case VIDEO_CATEGORY_PASTE_CANCELED:
                    // The dialog is dismissed and the list reloaded for both finished and
                    // cancelled pastes.
                    dismissDialog();
                    loadData();
                    PasteAsyncTask.PasteAsyncTaskType type = (PasteAsyncTask.PasteAsyncTaskType)msg.obj;
                    break;
                case VIDEO_CATEGORY_CRYPT_BEGIN:
                    // Encryption dialog. Its Cancel button calls cancelEncryptFiles, which also
                    // runs from onStop.
                    mDialog = new FileProgressDialog(mActivity);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setTitle(getString(R.string.gn_encryption));
                    mDialog.setProgress(0);
                    mDialog.setMax(100);
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i(TAG, "click dialog cancel button to cancel crypt.");
                                    mFileOperationService.cancelEncryptFiles();
                                }
                            });
                    mDialog.setCancelable(false);
                    mDialog.show();
                    break;
                case VIDEO_CATEGORY_CRYPT_END:
                    dismissDialog();
                    @SuppressWarnings("unchecked")
                    List<String> failFiles = (List<String>) msg.obj;
                    int fileCount = msg.arg1;
                    int builtInResourceNum = msg.arg2;
                    PrivateUtil.showToast(mActivity, failFiles, fileCount, builtInResourceNum);
                    // Both encrypt state flags in SecretManager are reset before reloading. The
                    // cancelled branch below resets them too.
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    loadData();
                    break;
                // The braces give this branch's locals their own scope inside the switch.
                case VIDEO_CATEGORY_CRYPT_CANCELED: {
                    dismissDialog();
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    String msgtitle = getString(R.string.private_encrypt_interrupt_title);
                    @SuppressWarnings("unchecked")
                    List<String> crypted_files = (List<String>) msg.obj;
                    int crypted_files_size = msg.arg1;
                    // The message is formatted from arg1 and the size of the file list in obj. For
                    // example, arg1 = 5 with a two-entry list fills the string with 5 and 2.
                    String msg_context = getString(R.string.private_encrypt_interrupt_message2,
                            Integer.valueOf(crypted_files_size), Integer.valueOf(crypted_files.size()));

                    PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity, msgtitle, msg_context,
                            new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {
                                @Override
                                public void onOnlyOkDialogClick() {
                                    // Reloading waits until the user confirms the interruption
                                    // dialog, so the list keeps its old contents until then.
                                    loadData();
                                }
                            });
                    dialog.getDialog().show();
                    break;
                }
                case VIDEO_CATEGORY_FAVORITE_END:
                case VIDEO_CATEGORY_RENAME_END:
                    loadData();
                    break;
                // While the adapter is in action mode, the fragment registers itself as a watcher
                // with the adapter instead of reloading under an active selection. Outside action
                // mode this code reloads at once.
                case 10000:
                    if(mAdapter.ismInActionMode()){
                        mAdapter.addWatcher(VideoLocalFragment.this);
                        break;
                    }
                    loadData();
                    break;
                default:
                    break;
            }
            // Runs after every message, including codes that match no case.
            invalidateOptionsMenuIfNeed(msg);
        }

        private void invalidateOptionsMenuIfNeed(Message msg) {
            // The three progress codes are skipped, so the options menu is not rebuilt on every
            // progress tick. Any other code invalidates it.
            if((msg.what != VIDEO_CATEGORY_DELETING
                    && msg.what != VIDEO_CATEGORY_PASTING
                    && msg.what != VIDEO_CATEGORY_CRYPTING)){
                mActivity.invalidateOptionsMenu();
            }
        }
    };

    /**
     * Dismisses and clears mDialog only if it is currently showing. A dialog that is not showing
     * keeps its reference.
     */
    private void dismissDialog() {
        if(null != mDialog && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    /**
     * Starts at 0. The scroll listener updates it when scrolling goes idle, and each non-empty
     * load reapplies it.
     */
    private int mPosition = 0;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mActivity = (AmigoActivity)getActivity();
        setHasOptionsMenu(true);
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        mCategoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    mPosition = mCategoryList.getFirstVisiblePosition();
                }             
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        return mContentView;
    }

    /**
     * Marks the action-mode callback as front and reloads every time the fragment resumes. onStop
     * undoes the front flag.
     */
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
        loadData();
    }
    
    /**
     * Reads the stored sort choice, defaulting to 3 when none is saved, and converts it through
     * Util.getSortType. The list does not come back as a return value: it arrives in
     * onVideoCategoryDataloadEnd and is applied by the DATALOAD_END branch.
     */
    private void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);
        SharedPreferences sp = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
        int type = sp.getInt("sort_value", 3);
        FileSortHelper fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(Util.getSortType(type));
        mFileOperationService.getDataOfVideoCategory(fileSortHelper.getSortMethod());
    }
    
    /**
     * The action-mode callback shares the fragment's service, and the adapter wraps the shared
     * mDatas list. Item clicks are routed to videoOnItemClickListener.
     */
    private void initAdapter(Bundle savedInstanceState) {

        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new VideoLocalAdapter(savedInstanceState, mActivity, mDatas ,mActionModeMenuCallback);
        mAdapter.setOnItemClickListener(videoOnItemClickListener);
        mAdapter.setAdapterView(mCategoryList);

    }

    private AdapterView.OnItemClickListener videoOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick.position: " + position);
            // The position indexes mDatas directly. This matches the adapter because the adapter
            // wraps the same list.
            VideoCategoryItem item = (VideoCategoryItem) mDatas.get(position);
            BaseActivity activity = (BaseActivity) getActivity();
            // In pick mode the chosen file's URI goes back to the caller with read permission, and
            // the activity finishes. Any exception is only logged, so the activity stays open and
            // nothing is returned.
            if (activity != null && activity.isModePick) {
                try {
                    Uri uri = UriParseUtil.getUri(item.getfInfo().filePath);
                    Intent intent = Intent.parseUri(uri.toString(), 0);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (Exception e) {
                    Log.e(TAG, "onPick return exception.", e);
                }
                return;
            }
            // type 1 is a category entry, anything else is a single video file
            if (item.getType() == 1) {
                CategoryItem categoryItem = item.getcItem();
                String category = categoryItem.getCategory();
                // A statistics event is logged only for the camera and micromsg categories. Other
                // categories open the detail screen without one.
                if (mActivity.getString(R.string.category_name_camera).equals(category))
                    Statistics.onEvent(mActivity, "视频相册分类");
                else if (mActivity.getString(R.string.category_name_micromsg).equals(category))
                    Statistics.onEvent(mActivity, "视频微信分类");
                // The detail screen receives the category path, its display name and the Video
                // category type.
                Intent intent = new Intent(mActivity, CategoryDetailActitity.class);
                intent.putExtra("categoryPath", categoryItem.getPath());
                intent.putExtra("categoryName", category);
                intent.putExtra("categoryType", FileCategoryHelper.FileCategory.Video);
                startActivity(intent);
            } else {
                // Entries with any type other than 1 are opened by the service from their file
                // path.
                mFileOperationService.viewFile(item.getfInfo().filePath);
            }
        }
    };
    /**
     * Files waiting for password confirmation. Each confirmEncryptPassword call overwrites it, and
     * encryptFiles reads it once the confirmation result returns.
     */
    private List<FileInfo> mFileSelectedCache;

    private void initDataService() {
        // The service reports through a new callback instance. The refresher watches the external
        // video media URI and the general external files URI, and its notifications reach
        // mRefreshHandler.
        mFileOperationService = new FileOperationServiceImpl(mActivity, new VideoCategoryDataloadCallback());
        mAutoRrefreshDetailData = new AutoRefreshDetailData(
                mRefreshHandler, MediaStore.Video.Media.getContentUri( "external"), MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    /**
     * Only the list and the loading view are looked up here. The empty view is inflated lazily on
     * the first empty load.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_picture_category, container, false);
        mCategoryList = (AmigoListView) mContentView.findViewById(R.id.catetory_list);
        mCategoryList.setDividerPaddingStart((int)mActivity.getResources().getDimension(R.dimen.listview_category_margin_left));
        mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // refreshMenu runs both when the menu is created and each time it is prepared, so the bulk
        // item tracks the latest mDatas.
        inflater.inflate(R.menu.gn_category_menu_light, menu);
        refreshMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        refreshMenu(menu);

    }

    /**
     * Bulk actions need at least one entry that carries file info; category entries alone do not
     * count. When none has it, the item is disabled. When one is found, the item is left in
     * whatever state it already has.
     */
    private void refreshMenu(Menu menu) {
        MenuItem bulkItem = menu.findItem(R.id.action_bulk);
        boolean isCanBulk = false;
        for (VideoCategoryItem item : mDatas) {
            if (item.getfInfo() != null) {
                isCanBulk = true;
                break;
            }
        }
        Log.d(TAG, "onPrepareOptionsMenu isCanBulk " + isCanBulk);
        if (!isCanBulk && bulkItem != null) {
            bulkItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Adapts service callbacks to handler messages. Every method except onCryptException only
     * fills a Message and sends it, so none of them touch views on the calling thread.
     */
    private class VideoCategoryDataloadCallback extends FileOperationServiceCallbackImpl{

        @Override
        public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> mVData) {
            if(mVData != null && mVData.size() > 0) { 
                Log.d(TAG, "onVideoCategoryDataloadEnd."+mVData.size() + "--" +
                        mVData.get(0).getType());
            }
            // Message.obtain takes a Message from the shared pool; the handler receives it after
            // sendMessage.
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DATALOAD_END;
            msg.obj = mVData;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onDeleteFileBegin() {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DELETE_BEGIN;
            mRefreshHandler.sendMessage(msg);
        }
        
        @Override
        public void onDeletingFile(ResultInfo deletingInfo) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DELETING;
            msg.obj = deletingInfo;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> mDeletedList) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DELETE_END;
            msg.obj = mDeletedList;
            mRefreshHandler.sendMessage(msg);
        }
        
        @Override
        public void onDeleteFileCanceled(List<FileInfo> mDeletedList) {
            Log.d(TAG, "onDeleteFileCanceled.");
            Message msg = Message.obtain();
            msg.obj = mDeletedList;
            msg.what = VIDEO_CATEGORY_DELETE_CANCELED;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_PASTE_BEGIN;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onPasting(ResultInfo info, PasteAsyncTask.PasteAsyncTaskType type) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_PASTING;
            msg.obj = info;
            mRefreshHandler.sendMessage(msg);
        }
        
        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_PASTE_END;
            msg.obj = type;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_PASTE_CANCELED;
            msg.obj = type;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCryptBegin(boolean bEncrypt) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_CRYPT_BEGIN;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCrypting(ResultInfo info) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_CRYPTING;
            msg.obj = info;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCryptEnd(boolean bEncrypt, List<String> succFile,
                List<String> failedFile, int fileCount, int builtInResourceNum) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_CRYPT_END;
            // Only the failed names travel with the message. The success list and the
            // encrypt/decrypt flag are not forwarded.
            msg.obj = failedFile;
            msg.arg1 = fileCount;
            msg.arg2 = builtInResourceNum;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCryptCancelled(boolean bEncrypt,
                final List<String> recryptFile, final int fileCount) {
            // Skips the message when the fragment is not attached, so no interruption dialog is
            // built for a fragment without an activity. The other callbacks have no such check.
            if (!isAdded() || isDetached()) {
                Log.e(TAG, "onCryptCancelled");
                return;
            }
            
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_CRYPT_CANCELED;
            msg.obj = recryptFile;
            msg.arg1 = fileCount;
            mRefreshHandler.sendMessage(msg);
        }
        @Override
        public void favoriteEnd() {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_FAVORITE_END;
            mRefreshHandler.sendMessage(msg);
        }
        
        @Override
        public void renameEnd() {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_RENAME_END;
            mRefreshHandler.sendMessage(msg);
        }
        @Override
        public void onCryptException(boolean isEncrypt, Exception ex, int errorType) {
            Log.d(TAG, "onCryptException, type: " + isEncrypt + ", exceptionType: " + errorType);
            dismissDialog();
            PrivateUtil.showTip(mActivity, isEncrypt, errorType);
        }

        @Override
        public void confirmEncryptPassword(int confirmType, List<FileInfo> files) {
            mFileSelectedCache = files;
            if(confirmType == 1){
                try {
                    Intent intent = new Intent("com.obtatec.encryptspace.encryption");
                    startActivityForResult(intent, 1001);
                } catch(Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }else{
                try {
                    Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
                    startActivityForResult(intent, 1001);
                } catch(Exception ex){
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode
                + ", resultCode: " + resultCode + ", data: " + (data == null ? "null" : data.toString()));
        if(resultCode == Activity.RESULT_OK){
            Log.d(TAG, "RESULT_OK.");
            if(data != null){
                if (CryptUtil.isPrivateSpaceSupport()) {
                    int resultType = data.getIntExtra("encrypt_result", -1);
                    Log.d(TAG, "resultType: " + resultType);
                    if (resultType == 501 && requestCode == 1001) {
                        encryptFiles();
                    }
                } else {
                    int type = data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);
                    if(type == 0 && requestCode == 1001){
                        encryptFiles();
                    }
                }
            }
        } else if(resultCode == Activity.RESULT_CANCELED){
            Log.d(TAG, "RESULT_CANCELED.");
        }
    }
    /**
     * Does nothing when the cache is null or empty. The cache is not cleared afterwards, so a
     * later accepted result would reuse it.
     */
    private void encryptFiles(){
        if(mFileSelectedCache != null && mFileSelectedCache.size() > 0){
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mFileOperationService.release();
        dismissDialog();
        mRefreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /**
     * Collects file URIs only for entries that carry file info. The array is sized for every entry
     * and then trimmed to the filled count. For example, five entries with two category rows give
     * an array of 5, filled to index 3, then copied down to 3 URIs.
     */
    public Uri[] getCreateBeamUris(){
            Uri[] nfcPushUris = new Uri[mDatas.size()];
            int index = 0;
            for(VideoCategoryItem item:mDatas){
                if(item.getfInfo() != null ){
                    nfcPushUris[index] = Uri.fromFile(new File(item.getfInfo().filePath));
                    index ++;
                }
            }
            return Arrays.copyOf(nfcPushUris, index);
    }
    
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mAutoRrefreshDetailData.stopListener();
        if(null != mAdapter){
            mAdapter.closeDatabase();
        }
        super.onDestroyView();
    }
    /**
     * Leaving the foreground cancels any encryption in progress and clears the action-mode
     * callback's front flag that onResume set.
     */
    public void onStop() {
        if (mFileOperationService != null) {
            mFileOperationService.cancelEncryptFiles();
        }
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    };

	@Override
	public void refreshUI() {
		loadData();
	}
    /**
     * Leaves action mode only when an adapter exists and is currently in that mode.
     */
    public void leaveActionMode(){
        if(mAdapter != null && (mAdapter.ismInActionMode()))
        	mAdapter.leaveActionMode();
    }
}
