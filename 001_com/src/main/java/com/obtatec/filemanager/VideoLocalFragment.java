/*
 * Shows local videos as a list that mixes category folders with single video files, and drives
 * delete, paste, encrypt, rename and favorite operations on them. Requests go out through a file
 * operation service. Its callback object turns each event into a Message for mRefreshHandler, so
 * dialog and list updates are handled in one place on the handler's thread. Most finished
 * operations, every resume and media store changes outside selection mode lead to loadData, which
 * asks the service for a fresh sorted list that comes back as a DATALOAD_END message. Encryption
 * runs in two steps: the service asks for a password and the chosen files are cached, then
 * onActivityResult starts the encryption once the password activity reports success.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.Dialog;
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

import com.obtatec.filemanager.data.VideoLocalAdapter;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.domain.VideoCategoryItem;
import com.obtatec.filemanager.model.IFileOperationService;
import com.obtatec.filemanager.model.PasteAsyncTask.PasteAsyncTaskType;
import com.obtatec.filemanager.model.Result;
import com.obtatec.filemanager.privatespace.PrivateOnlyOkDialog;
import com.obtatec.filemanager.privatespace.PrivateUtil;
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.UriParseUtil;
import com.obtatec.filemanager.view.FileProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Views, service, adapter and media listener are built in onCreateView and released in
 * onDestroyView and onDestroy. loadData must not run before onCreateView, since it touches
 * mLoadingView and mFileOperationService.
 */
public class VideoLocalFragment extends BaseFragment {
    private static final String TAG = "FileManager_VideoLocalFragment";

    private View mContentView;

    private AmigoListView mCategoryList;
    private LinearLayout mLoadingView;
    private ViewStub mEmptyView;

    /**
     * Backing list for the list view. The same instance is handed to the adapter, so the handler
     * refills it in place and calls notifyDataSetChanged rather than replacing it.
     */
    private List<VideoCategoryItem> mDatas = new ArrayList<VideoCategoryItem>();
    private IFileOperationService mFileOperationService;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;

    private AmigoActivity mActivity;

    /**
     * Files waiting for encryption, held from confirmEncryptPassword until onActivityResult gets
     * the password result.
     */
    private List<FileInfo> mFileSelectedCache;
    /**
     * Progress dialog of the running delete, paste or crypt. It is set by the BEGIN messages and
     * cleared by dismissDialog, so progress messages that arrive after dismissal are dropped by
     * the null check.
     */
    private FileProgressDialog mDialog;

    /**
     * Watches the video and files media store URIs and posts MEDIA_DATA_CHANGED to
     * mRefreshHandler; it is started in initDataService and stopped in onDestroyView.
     */
    private AutoRefreshDetailData mAutoRrefreshDetailData;

    /**
     * Message codes sent to mRefreshHandler by the service callback below; each operation has its
     * own BEGIN, progress and END/CANCELED group.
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

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Service callbacks post here, which keeps view and dialog work on that one
     * thread whichever thread the callback came from.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
            case VIDEO_CATEGORY_DATALOAD_END:
                Log.d(TAG, "handleMessage");
                // The loaded list replaces mDatas wholesale; an empty result hides the list and
                // shows the empty view instead.
                List<VideoCategoryItem> data = (List<VideoCategoryItem>) msg.obj;
                mLoadingView.setVisibility(View.GONE);
                if (data.isEmpty()) {
                    mCategoryList.setVisibility(View.GONE);
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    // The stub is looked up and inflated only the first time a result is empty.
                    // Afterwards, setVisibility on an inflated ViewStub is applied to the view it
                    // inflated, so the same field toggles the empty view.
                    if (mEmptyView == null) {
                        mEmptyView = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                        mEmptyView.inflate();
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    mCategoryList.setVisibility(View.VISIBLE);
                    mDatas.clear();
                    mDatas.addAll(data);
                    mAdapter.notifyDataSetChanged();

                    // Restores the first visible row that the scroll listener saved when scrolling
                    // stopped, so a reload keeps the user's place; e.g. stopping at row 12 means
                    // the reload shows row 12 at the top.
                    mCategoryList.setSelection(mPosition);

                }
                break;
            // Opens a non-cancelable horizontal progress dialog running from 0 to 100. The only
            // way out is its cancel button, which asks the service to stop deleting.
            case VIDEO_CATEGORY_DELETE_BEGIN: {
                mDialog = new FileProgressDialog(mActivity);
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDialog.setTitle(getString(R.string.operation_deleting));
                mDialog.setProgress(0);
                mDialog.setMax(100);
                mDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFileOperationService.cancelDeleteFiles();
                            }
                        });
                mDialog.setCancelable(false);
                mDialog.show();
            }
                break;
            // All three operations share one progress path: the percentage drives the bar, and the
            // "done/total" count string is split on the slash, so "3/10" shows 3 of 10.
            case VIDEO_CATEGORY_DELETING:
            case VIDEO_CATEGORY_PASTING:
            case VIDEO_CATEGORY_CRYPTING:
                if (mDialog != null) {
                    ResultInfo resultInfo = (ResultInfo) msg.obj;
                    mDialog.setProgress(resultInfo.getPercentage());
                    String[] number = resultInfo.getCount().split("/");
                    mDialog.setProgressNumber(Integer.valueOf(number[0]),
                            Integer.valueOf(number[1]));
                }
                break;
            case VIDEO_CATEGORY_DELETE_END:
            case VIDEO_CATEGORY_DELETE_CANCELED:
                // Both a finished and a canceled delete carry the list of deleted files the
                // callback received. That list goes to the favorites database helper, which is
                // closed straight after, and then the list is reloaded.
                List<FileInfo> deleteFiles = (List<FileInfo>) msg.obj;
                dismissDialog();

                FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(
                        mActivity, null);
                helper.onDatabaseChanged(deleteFiles);
                helper.close();
                loadData();
                break;
            case VIDEO_CATEGORY_PASTE_BEGIN:
                mDialog = new FileProgressDialog(mActivity);
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDialog.setTitle(getString(R.string.gn_encryption));
                mDialog.setProgress(0);
                mDialog.setMax(100);
                mDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFileOperationService.cancelPasteFiles();
                            }
                        });
                mDialog.setCancelable(false);
                mDialog.show();
                break;
            case VIDEO_CATEGORY_CRYPT_BEGIN:
                mDialog = new FileProgressDialog(mActivity);
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDialog.setTitle(getString(R.string.gn_encryption));
                mDialog.setProgress(0);
                mDialog.setMax(100);
                mDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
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

            // Paste end and paste cancel both close the dialog and reload the list.
            case VIDEO_CATEGORY_PASTE_END:
            case VIDEO_CATEGORY_PASTE_CANCELED:
                dismissDialog();
                loadData();
                PasteAsyncTaskType type = (PasteAsyncTaskType) msg.obj;
                break;
            // Shows a toast built from the unknown-file list and the success and error counts in
            // arg1 and arg2. It then clears both secret-mode flags in SecretManager before
            // reloading.
            case VIDEO_CATEGORY_CRYPT_END: {
                dismissDialog();
                List<String> files = (List<String>) msg.obj;
                int successCount = msg.arg1;
                int errorCount = msg.arg2;
                PrivateUtil.showToast(mActivity, files, successCount, errorCount);
                SecretManager.getInstance().setEncryptOrDecryptState(false);
                SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                loadData();
                break;
            }
            case VIDEO_CATEGORY_FAVORITE_END:
            case VIDEO_CATEGORY_RENAME_END:
                loadData();
                break;
            // Canceled encryption also clears the SecretManager flags, then reports how many files
            // succeeded (arg1) and how many are in the failure list. The list is reloaded only
            // when the user taps OK in that dialog.
            case VIDEO_CATEGORY_CRYPT_CANCELED: {
                dismissDialog();
                SecretManager.getInstance().setEncryptOrDecryptState(false);
                SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                String title = getString(R.string.private_encrypt_interrupt_title);
                List<String> fails = (List<String>) msg.obj;
                int successCount = msg.arg1;
                String message2 = getString(R.string.private_encrypt_interrupt_message2,
                        successCount, fails.size());
                PrivateOnlyOkDialog.IPrivateOnlyOkDialog iCallback = new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {
                    @Override
                    public void onOnlyOkDialogClick() {
                        loadData();
                    }
                };
                PrivateOnlyOkDialog onlyOkDialog = new PrivateOnlyOkDialog(mActivity, title,
                        message2, iCallback);
                onlyOkDialog.getDialog().show();
                break;
            }
            // media content changed; reload unless the user is selecting items
            case AutoRefreshDetailData.MEDIA_DATA_CHANGED:
                if (mAdapter.ismInActionMode()) {
                    mAdapter.addWatcher(VideoLocalFragment.this);
                } else {
                    loadData();
                }
                break;
            }

            // Every message except the three progress ones rebuilds the options menu, so
            // onPrepareOptionsMenu re-runs refreshMenu against the new mDatas. Skipping progress
            // ticks avoids a menu rebuild on each percentage update.
            switch (msg.what) {
            case VIDEO_CATEGORY_DELETING:
            case VIDEO_CATEGORY_PASTING:
            case VIDEO_CATEGORY_CRYPTING:
                break;
            default:
                mActivity.invalidateOptionsMenu();
                break;
            }
        }
    };

    /**
     * Service callback that mostly wraps each event in a Message for mRefreshHandler, with lists
     * or progress in obj and counts in arg1 and arg2. confirmEncryptPassword and onCryptException
     * act directly instead of posting.
     */
    private class VideoCategoryDataloadCallback extends FileOperationServiceCallbackImpl {

        @Override
        public void onDeleteFileBegin() {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DELETE_BEGIN;
            mRefreshHandler.sendMessage(msg);

        }

        @Override
        public void onDeletingFile(ResultInfo resultInfo) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DELETING;
            msg.obj = resultInfo;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> deleteFileList) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DELETE_END;
            msg.obj = deleteFileList;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onDeleteFileCanceled(List<FileInfo> deleteFileList) {
            Log.d(TAG, "onDeleteFileCanceled.");
            Message msg = Message.obtain();
            msg.obj = deleteFileList;
            msg.what = VIDEO_CATEGORY_DELETE_CANCELED;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onPasteBegin(PasteAsyncTaskType type) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_PASTE_BEGIN;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onPasting(ResultInfo resultInfo, PasteAsyncTaskType type) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_PASTING;
            msg.obj = resultInfo;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTaskType type) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_PASTE_END;
            msg.obj = type;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onPasteCanceled(PasteAsyncTaskType type) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_PASTE_CANCELED;
            msg.obj = type;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCryptBegin(boolean isEncrypt) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_CRYPT_BEGIN;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCrypting(ResultInfo resultInfo) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_CRYPTING;
            msg.obj = resultInfo;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCryptEnd(boolean isEncrypt, List<String> dstList, List<String> unkownFiles,
                int successCount, int errorCount) {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_CRYPT_END;
            // Only the unknown-file list and the two counts travel on; dstList and isEncrypt are
            // not put in the message.
            msg.obj = unkownFiles;
            msg.arg1 = successCount;
            msg.arg2 = errorCount;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCryptCancelled(boolean isEncrypt, List<String> unkownFiles, int successCount) {
            // The CRYPT_CANCELED handler calls getString, which throws when the fragment is not
            // attached to an activity. Once the fragment has left its activity, the event is only
            // logged.
            if (!(isAdded() && !isDetached())) {
                Log.e(TAG, "onCryptCancelled");
                return;
            }
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_CRYPT_CANCELED;
            msg.obj = unkownFiles;
            msg.arg1 = successCount;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> fileInfos) {
            Intent secretIntent;
            // The files are kept so onActivityResult can hand them to encryptFiles after the
            // password activity returns. The private space type uses a different password action
            // from other types, but both use the same request code. A failure to start the
            // activity is logged and leaves the cache set.
            mFileSelectedCache = fileInfos;
            if (type == SecretManager.TYPE_PRIVATE_SPACE) {
                try {
                    secretIntent = new Intent("com.obtatec.encryptspace.encryption");
                    startActivityForResult(secretIntent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                try {
                    secretIntent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
                    startActivityForResult(secretIntent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        @Override
        public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> resultList) {
            // The size and the first item's type are logged only for a non-empty list; the list
            // itself is forwarded even when it is null or empty.
            if ((resultList != null) && (resultList.size() > 0)) {
                Log.d(TAG, "onVideoCategoryDataloadEnd." + resultList.size() + "--"
                        + resultList.get(0).getType());
            }
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DATALOAD_END;
            msg.obj = resultList;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void onCryptException(boolean isEncrypt, Exception e, int exceptionType) {
            // Unlike most events, this one runs on the caller's thread rather than through the
            // handler. It closes any progress dialog and shows a tip chosen by direction and
            // exception type.
            Log.d(TAG, "onCryptException, type: " + isEncrypt + ", exceptionType: "
                    + exceptionType);
            dismissDialog();

            PrivateUtil.showTip(mActivity, isEncrypt, exceptionType);
        }

        @Override
        public void renameEnd() {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_RENAME_END;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void favoriteEnd() {
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_FAVORITE_END;
            mRefreshHandler.sendMessage(msg);
        }
    }

    private void dismissDialog() {
        // Dismisses only a dialog that is showing, then drops the reference so later progress
        // messages are ignored. A dialog that exists but is not showing keeps its reference.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private VideoLocalAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // mActivity must be set before initView, which reads its resources. initDataService must
        // come before initAdapter, because the action mode callback is built with
        // mFileOperationService.
        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        mCategoryList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records the top visible row only when scrolling stops; the handler restores it
                // after each reload.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mPosition = mCategoryList.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        return mContentView;
    }

    private void initAdapter(Bundle savedInstanceState) {
        // The adapter gets the shared mDatas list, the saved state and the action mode callback,
        // and is bound to mCategoryList, so initView must already have run.
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new VideoLocalAdapter(savedInstanceState, mActivity, mDatas,
                mActionModeMenuCallback);
        mAdapter.setOnItemClickListener(videoOnItemClickListener);
        mAdapter.setAdapterView(mCategoryList);
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; onCreateView returns it as the fragment's
        // view.
        mContentView = inflater.inflate(R.layout.fragment_picture_category, container, false);
        mCategoryList = (AmigoListView) mContentView.findViewById(R.id.catetory_list);
        mCategoryList.setDividerPaddingStart((int) mActivity.getResources().getDimension(R.dimen.listview_category_margin_left));
        mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);
    }

    /**
     * First visible row of the list, saved when scrolling goes idle and restored after each data
     * load; it starts at the top.
     */
    private int mPosition = 0;

    private AdapterView.OnItemClickListener videoOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick.position: " + position);
            VideoCategoryItem item = mDatas.get(position);
            BaseActivity activity = (BaseActivity) getActivity();
            // In pick mode the click returns the item's file URI to the caller with read
            // permission granted and closes the activity instead of opening anything. An exception
            // while building the URI is logged, and the activity stays open.
            if (activity != null && activity.isModePick) {
                try {
                    Intent intent = Intent.parseUri(UriParseUtil
                            .getUri(item.getfInfo().filePath).toString(), 0);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (Exception e) {
                    Log.e(TAG, "onPick return exception.", e);
                }
                return;
            }
            // type 1 is a category folder, anything else a single video file
            if (item.getType() == 1) {
                CategoryItem cItem = item.getcItem();
                String categoryName = cItem.getCategory();
                // Category names are compared against localized strings so that a statistics event
                // is sent for the camera and messaging categories only. Every category then opens
                // the detail screen with its path, its name and the video file category.
                if (mActivity.getString(R.string.category_name_camera).equals(categoryName)) {
                    Statistics.onEvent(mActivity, "视频相册分类");
                } else if (mActivity.getString(R.string.category_name_micromsg)
                        .equals(categoryName)) {
                    Statistics.onEvent(mActivity, "视频微信分类");
                }
                Intent intent = new Intent(mActivity, CategoryDetailActitity.class);
                intent.putExtra("categoryPath", cItem.getPath());
                intent.putExtra("categoryName", categoryName);
                intent.putExtra("categoryType", FileCategoryHelper.FileCategory.Video);
                startActivity(intent);
            } else {
                // A single video is opened through the service.
                mFileOperationService.viewFile(item.getfInfo().filePath);
            }

        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        refreshMenu(menu);
    }

    private void refreshMenu(Menu menu) {

        MenuItem bulkItem = menu.findItem(R.id.action_bulk);

        // Bulk selection is allowed only when at least one entry is a single file rather than a
        // folder; e.g. a list holding only category folders disables the action.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // The menu is inflated from resources and checked against the current mDatas straight
        // away, before any later invalidate.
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
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
        // Reloads on every resume, so changes made in other screens show up when the user returns.
        loadData();
    }

    private void initDataService() {
        // The service reports back only through the callback object created here, which links
        // service events to mRefreshHandler.
        mFileOperationService = new FileOperationServiceImpl(mActivity,
                new VideoCategoryDataloadCallback());
        // Listens to both the video table and the generic files table of external storage.
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mRefreshHandler,
                MediaStore.Video.Media.getContentUri("external"),
                MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    private void loadData() {
        // The loading view stays visible until the DATALOAD_END message hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        SharedPreferences preferences = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE);
        // The stored sort choice defaults to 3 when unset and is mapped through Util.getSortType.
        // The result arrives through onVideoCategoryDataloadEnd.
        int sortMethod = preferences.getInt("sort_value", 3);
        FileSortHelper sortHelper = new FileSortHelper();
        sortHelper.setSortMethog(Util.getSortType(sortMethod));
        mFileOperationService.getDataOfVideoCategory(sortHelper.getSortMethod());
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Stopping the media listener with the view means no MEDIA_DATA_CHANGED arrives for a view
        // that is gone; the adapter's database is closed here too.
        mAutoRrefreshDetailData.stopListener();
        if (mAdapter != null) {
            mAdapter.closeDatabase();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mFileOperationService.release();
        dismissDialog();
        // Pending handler messages are removed after the service is released, so no queued update
        // runs against a destroyed fragment.
        mRefreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Leaving the foreground cancels any running encryption, and the action mode callback is
        // told the activity is no longer in front; onResume sets that flag back.
        if (mFileOperationService != null) {
            mFileOperationService.cancelEncryptFiles();
        }
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }

        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode
                + ", data: " + (data == null ? "null" : data.toString()));

        // Encryption starts only on RESULT_OK with data, a matching request code and a success
        // value. Which extra is read depends on whether private space is supported, and a missing
        // extra reads as -1.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "RESULT_OK.");
            if (data != null) {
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

    private void encryptFiles() {
        // An empty or missing cache only logs, so a password result with no cached files does
        // nothing.
        if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
            mFileOperationService.encryptFiles(mFileSelectedCache);
        } else {
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }

    public Uri[] getCreateBeamUris() {
        // Builds file URIs for sharing from the single-file entries, in list order. The array has
        // one slot per entry in mDatas, so when folders are present the slots after the last file
        // stay null.
        Uri[] urisArray = new Uri[mDatas.size()];
        int index = 0;
        Iterator<VideoCategoryItem> iterator = mDatas.iterator();
        while (iterator.hasNext()) {
            VideoCategoryItem item = iterator.next();
            if (item.getfInfo() != null) {
                File tempFile = new File(item.getfInfo().filePath);
                urisArray[index] = Uri.fromFile(tempFile);
                index++;
            }
        }
        return urisArray;
    }

    public void leaveActionMode() {
        // Ends selection mode only if the adapter is in it; does nothing before the adapter
        // exists.
        if (mAdapter != null && mAdapter.ismInActionMode()) {
            mAdapter.leaveActionMode();
        }
    }

    @Override
    public void refreshUI() {
        // Refreshing the UI means a full reload from the service, the same as on resume.
        loadData();
    }
}
