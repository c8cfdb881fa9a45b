/*
 * Shows the contents of one directory, or the mounted storages at the top level, in a list whose
 * clicks, navigation, menus and pastes are handled by FileViewInteractionHub. A refresh runs
 * FileUpdateTask on a one-thread pool, which lists and annotates the files off the main thread. It
 * then posts to updateListener, which drops results for a path that is no longer current, refills
 * mFileNameList, sorts it and restores the scroll position that computeScrollPosition saved.
 * Broadcasts and storage-state calls reset pending operations and redraw through updateUI, while
 * encryption and paste progress show in dialogs. onCreateView must run first, since it builds the
 * hub, adapter, handler and services.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoProgressDialog;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;

import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.model.PasteAsyncTask;
import com.quatalio.app.android.timelyInfo.model.Result;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateOnlyOkDialog;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateSecretCallbackImpl;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.SecretServiceImpl;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.storage.StorageItem;
import com.quatalio.app.android.timelyInfo.utils.ContextUtil;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ReflectionUtils;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.utils.UriParseUtil;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment for browsing files.
 */
public class FileViewActivity extends AmigoFragment
        implements IFileInteractionListener, FileExplorerActivity.IBackPressedListener,
        AdapterView.OnItemClickListener, PrivateSecretCallbackImpl.IPrivateSecretCallback,
        PrivateOnlyOkDialog.IPrivateOnlyOkDialog {
    private static final String TAG = "FileManager_FileViewActivity";
    /**
     * Set to this only at the end of onCreateView; setHasOptionsMenu compares it with the host's
     * current fragment, so menu changes take effect only while this fragment is the one shown.
     */
    private FileViewActivity mInstance = null;
    /**
     * Computed once when the class loads; onCreateView uses it as the default root and to clamp
     * the root and start paths, and getRealPath substitutes it for the sd_folder prefix.
     */
    private static final String sdDir = Util.getSdDirectory();
    /**
     * Intent extra holding a string array of extensions, applied as the custom category filter
     * when picking files rather than a folder.
     */
    public static final String EXT_FILTER_KEY = "ext_filter";
    /**
     * Treated the same as ACTION_PICK and ACTION_GET_CONTENT when onCreateView decides between
     * pick mode and view mode.
     */
    public static final String FILE_PICK_ACTION = "com.mediatek.filemanager.ADD_FILE";
    /**
     * Intent extra naming the directory the hub is rooted at; setPath rejects any location outside
     * it.
     */
    public static final String ROOT_DIRECTORY = "root_directory";
    /**
     * Intent extra stored in mFileType; when present, onPick returns the chosen path in a "name"
     * extra and getDatas builds entries with the type-aware GetGnFileInfo.
     */
    public static final String ADD_FILE_TYPE = "type";
    /**
     * Boolean intent extra; when true onCreateView shows the pick bar whose confirm button returns
     * the current directory instead of a file.
     */
    public static final String PICK_FOLDER = "pick_folder";
    public static final String STR_SET_PATH = "setPath";

    private AmigoListView mFileListView;
    private FileViewInteractionHub mFileViewInteractionHub;
    /**
     * The same instance is handed to FileListAdapter in onCreateView and returned by getAllFiles
     * and getAllFilesUri, so its contents are cleared and refilled in place rather than the field
     * being reassigned; every change is followed by onDataChanged.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
    /**
     * Static path of the top level that lists mounted storages instead of a directory's files;
     * filled by setRootPath in onCreateView, and methods that call ROOT_PATH.equals need that to
     * have happened.
     */
    private static String ROOT_PATH = null;
    private FileIconHelper mFileIconHelper;
    private FileListAdapter mAdapter;
    private FileOperationServiceImpl mFileOperationService;
    /**
     * Kept in a field so onDestroyView can dismiss any paste or waiting dialog this callback still
     * has open.
     */
    private FileViewOperationServiceCallback fileViewOperationServiceCallback2;

    private View mRootView;
    private View mLoadingProgressBar;

    private AsyncTask<Integer, Integer, ArrayList<FileInfo>> mFileListUpdateAsyncTask;
    /**
     * Position to restore after the next load; -1 means nothing to restore. Set by
     * computeScrollPosition from onPreExecute and reset to -1 by restoreLastSelection.
     */
    private int mSelection = -1;
    /**
     * Pixel offset of the first row to restore with mSelection; -1 means restore by position only,
     * which is what a descent into a new directory produces.
     */
    private int mTop = -1;
    /**
     * Last path given to computeScrollPosition; while it is null the first load skips all
     * position-stack work and starts at the top.
     */
    private String mPreviousPath;
    private FileCategoryHelper mFileCagetoryHelper;
    private AppFileDatabaseHelper mAppFileDatabaseHelper;
    private SecretServiceImpl mSecretService;

    /**
     * One stack entry recording an ancestor directory's first visible row and that row's top
     * offset, so returning to the directory restores where it was.
     */
    private static class PathScrollPositionItem {
        String path;
        int pos;
        int top;

        PathScrollPositionItem(String s, int p, int t) {
            path = s;
            pos = p;
            top = t;
        }
    }

    /**
     * Stack of ancestors ordered from shallowest to deepest; computeScrollPosition pushes when
     * entering a subdirectory and pops back to the matching ancestor when leaving.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();
    private String mFileType;
    private AmigoActivity mActivity;
    /**
     * True when the fragment was opened on a specific data URI outside pick mode; onBack then
     * returns false so back leaves instead of walking up directories.
     */
    private boolean mBackspaceExit;
    /**
     * Created in onCreateView on the main thread; any message it receives hides the loading bar,
     * which lets the list-update callback hide it by posting message 0.
     */
    private Handler mHandler;
    /**
     * Path taken from the data of the latest broadcast while a compress result waits to be shown;
     * location() selects this file once the directory has reloaded.
     */
    private String mLocationCompressFile;

    /**
     * Registered by registerReceiver under two filters. Storage events and the refresh action
     * reset editing state and redraw, package and locale changes only redraw rows, and the
     * favorite-database change reloads the list.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "received broadcast: " + intent.toString());
            // Runs before the action is examined so any broadcast carrying data can supply the
            // file to jump to after a compress finishes.
            updateLocationCompressFile(intent);

            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                || action.equals(Intent.ACTION_MEDIA_EJECT)
                || action.equals("com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH")) {

                // Closes any selection action mode, except for the refresh action, before the list
                // underneath it changes.
                finishActionMode(action);
                dismissCreateOrRenameDialog();

                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    // The mount list is updated before updateUI runs so isGnSDCardReady and the
                    // root listing see the new mounted count.
                    DefaultStorageManager.getInstance().updateMountPointList(mActivity.getApplicationContext(), action);
                    hideConfirmPanelIfNeed();
                    // A paste in progress is cancelled and the compress and extract flags cleared,
                    // so onPrepareAmigoOptionsMenu no longer chooses the choose-path menu after
                    // storage goes away.
                    cancelFileTask();
                    CompressedFileManager.getInstance().setmIsCompressFileState(false);
                    CompressedFileManager.getInstance().setmIsExtractFileState(false);
                } else {
                    // For the refresh action only the confirm panel is hidden; running file tasks
                    // and compress or extract states are left alone.
                    mFileViewInteractionHub.hideConfirmPanel();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateUI();
                    }
                });
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                || action.equals(Intent.ACTION_PACKAGE_REMOVED)
                || action.equals(Intent.ACTION_PACKAGE_REPLACED)
                || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // Redraws the rows from the current list without rereading the directory, so app
                // names and favorite flags computed during the last load stay as they were.
                onDataChanged();
            } else if (action.equals("com.quatalio.app.android.timelyInfo.filemanager.intent.action.FAVORITE_DATABASE_CHANGED")) {
                updateUI();
            }
        }
    };

    /**
     * Written on the main thread by onPostExecue; onRefreshFileList returns it right after
     * queueing a task, so the caller sees the outcome of the previous completed load, not the one
     * just queued.
     */
    boolean isFileViewFreshSuccess = false;
    /**
     * Receives both callbacks from FileUpdateTask on the main thread; onPreExecute is posted
     * before the directory is read, so it runs before onPostExecue for the same task.
     */
    FileUpdateListener updateListener = new FileUpdateListener() {

        @Override
        public void onPreExecute(String path) {
            Log.d(TAG, "onPreExecute, path: " + path);
            // Must run while the old listing is still on screen, because computeScrollPosition
            // reads the list view's current first visible row and offset to save or restore.
            mSelection = computeScrollPosition(path);
            setLoadingProgressBarVisible(true);
        }

        @Override
        public void onPostExecue(String path, FileSortHelper sort, ArrayList<FileInfo> list) {
            Log.d(TAG, "onPostExecute.query path: " + path + ", result: "
                + (list == null ? "null" : list.size()));
            // Guards against slow loads: a result for a path other than the hub's current path is
            // dropped before the loading bar is hidden or the item-click flag cleared, leaving
            // those to the load for the current path.
            if (mFileViewInteractionHub != null && !mFileViewInteractionHub.getCurrentPath().equals(path)) {
                Log.d(TAG, "path not same as current path, ignore the result"
                    + ", current path = " + mFileViewInteractionHub.getCurrentPath());
                return;
            }
            // Hides the loading bar through the handler whether or not the load produced a list.
            mHandler.obtainMessage(0).sendToTarget();
            if (list != null) {
                // Locks the anonymous listener object itself, since this here is the
                // FileUpdateListener, not the fragment that getItem synchronizes on.
                synchronized (this) {
                    mFileNameList.clear();
                    mFileNameList.addAll(list);
                    // At the top level the storages keep the order getMountedStorageArrayOnSort
                    // gave them; elsewhere the list is sorted with the hub's sort helper, and both
                    // branches end in onDataChanged.
                    if (!path.equals(ROOT_PATH) && !DefaultStorageManager.getInstance().isRootPath(path)) {
                        sortCurrentList(sort);
                    } else {
                        onDataChanged();
                    }
                }
                // The empty view appears only for a directory with no entries while some storage
                // is mounted; with nothing mounted updateUI shows the unavailable page instead.
                showEmptyView(list.size() == 0 && isGnSDCardReady());
                // A pending compress location takes precedence over restoring the saved scroll
                // position; location() clears the pending flag once it finds the file info.
                if (CompressedFileManager.getInstance().ismIsCompressNeedLocation()) {
                    location(Util.GetFileInfo(mLocationCompressFile));
                } else {
                    restoreLastSelection();
                }
                if (mActivity != null) {
                    mActivity.invalidateOptionsMenu();
                }
                isFileViewFreshSuccess = true;
            } else {
                isFileViewFreshSuccess = false;
            }
            if (mFileViewInteractionHub != null) {
                // Lets the hub accept item clicks again once a result for the current path has
                // been handled, including a failed load.
                mFileViewInteractionHub.setDoingItemClick(false);
            }
        }

    };
    /**
     * One worker thread, so directory loads and modified-time checks run strictly in the order
     * they were submitted and post their results in that order.
     */
    final ExecutorService fileViewThreadPool = Executors.newFixedThreadPool(1);

    private FrameLayout mAdContainer;
    private String mLastAdPid;
    /**
     * Zero means no ad has loaded successfully yet; pauseAd, resumeAd and unLoadAd do nothing in
     * that state, and loadAdIfNeed skips its interval check.
     */
    private long mLastAdRefreshTime;
    /**
     * Guard so onDataChanged and onPageScrolled request an ad only once; onDataChanged clears it
     * when the root view shows so the next non-root display can load again.
     */
    boolean mAdLoaded = false;
    boolean isDebug = false;

    /**
     * Progress dialog for encryption or decryption, separate from the paste dialogs kept by
     * FileViewOperationServiceCallback.
     */
    private FileProgressDialog mProgressDialog = null;

    private void cancelFileTask() {
        mFileViewInteractionHub.cancelFileTask();
    }

    /**
     * The helper is created lazily by updateAppNames on the worker thread; failures while closing
     * it are logged and otherwise ignored.
     */
    private void closeDatabaseHelper() {
        if (mAppFileDatabaseHelper != null) {
            try {
                mAppFileDatabaseHelper.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Decides which row to show for a new path and keeps the ancestor stack in step. Same path
     * keeps the current row; a path that extends the previous one saves the previous directory on
     * the stack and starts at 0. Any other path restores the deepest stacked ancestor it still
     * extends and pops entries. Example: stack [/a pos 5], previous /a/b, new /a/b/c pushes /a/b
     * and returns 0; then going to /a matches /a but not /a/b, so i is 1, it returns 5 and empties
     * the stack.
     */
    private int computeScrollPosition(String path) {
        LogUtil.d(TAG, "computeScrollPosition, path: " + path);
        int pos = 0;
        if (null == path) {
            Log.e(TAG, "null == path");
            return 0;
        }
        // Cleared first so every outcome that does not restore an offset ends with mTop -1 and
        // restoreLastSelection uses setSelection alone.
        mTop = -1;
        if (mPreviousPath != null) {
            // A plain string prefix test, so /a/bc counts as extending /a/b just as /a/b/c does.
            if (path.startsWith(mPreviousPath)) {

                int top;
                int firstVisiblePosition = mFileListView.getFirstVisiblePosition();

                // The offset is taken from the first child only when more than one child is
                // visible; with one or none the offset is 0.
                if (mFileListView.getChildCount() > 1) {
                    top = mFileListView.getChildAt(0).getTop();
                } else {
                    top = 0;
                }
                // A refresh of the same directory keeps its current position. Otherwise push only
                // if the previous directory is not already on top; if it is on top, its entry is
                // updated. Either way the new directory starts at the top.
                if (path.equals(mPreviousPath)) {
                    mTop = top;
                    pos = firstVisiblePosition;
                } else if (mScrollPositionList.size() == 0
                    || !mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
                    // remember the parent position; the new directory starts at the top
                    mScrollPositionList.add(new PathScrollPositionItem(
                            mPreviousPath, firstVisiblePosition, top));
                    LogUtil.i(
                        TAG,
                        "computeScrollPosition: add item: " + mPreviousPath + " "
                            + firstVisiblePosition + " stack count:"
                            + mScrollPositionList.size());
                } else {
                    // The previous directory is already the deepest stack entry, so its saved row
                    // and offset are refreshed in place instead of pushing a duplicate entry.
                    mScrollPositionList.get(mScrollPositionList.size() - 1).pos = firstVisiblePosition;
                    mScrollPositionList.get(mScrollPositionList.size() - 1).top = top;
                    LogUtil.i(
                        TAG,
                        "computeScrollPosition: update item: " + mPreviousPath
                            + " " + firstVisiblePosition + " stack count:"
                            + mScrollPositionList.size());
                }
            } else {
                // Counts how many stack entries, from the shallowest, are prefixes of the new
                // path; i ends at the first entry the path does not extend.
                int i = 0;
                for (i = 0; i < mScrollPositionList.size(); i++) {
                    if (!path.startsWith(mScrollPositionList.get(i).path)) {
                        break;
                    }
                }
                // The deepest matching ancestor supplies both the row and the pixel offset; with
                // no match pos stays 0 and mTop stays -1.
                if (i > 0) {
                    pos = mScrollPositionList.get(i - 1).pos;
                    mTop = mScrollPositionList.get(i - 1).top;
                }
                // Removes entries from the top down to index i - 1 inclusive, so the restored
                // ancestor is popped too; when i is 0 the loop empties the stack and stops at j =
                // -1.
                for (int j = mScrollPositionList.size() - 1; j >= i - 1; j--) {
                    if (j < 0) {
                        break;
                    }
                    mScrollPositionList.remove(j);
                }
            }
        }

        LogUtil.i(
            TAG,
                "computeScrollPosition: result pos: " + path + " " + pos + " stack count:"
                        + mScrollPositionList.size());
        // Recorded even for same-path refreshes, so the next call compares against the directory
        // actually shown.
        mPreviousPath = path;
        return pos;
    }

    private void dismissCreateOrRenameDialog() {
        Dialog dlg;
        if (mFileViewInteractionHub != null) {
            dlg = mFileViewInteractionHub.getmCreateOrRenameDialog();
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    }

    /**
     * Touches the dialog only while the activity context is still valid, and clears the field only
     * when the dialog was showing.
     */
    private void dismissDialog() {
        if (ContextUtil.isValidContext(mActivity)) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Casts the host to FileExplorerActivity, so the host must be one when a storage broadcast
     * arrives with the adapter and activity set.
     */
    private void finishActionMode(String action) {
        if (!action.equals("com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH")) {
            if (null != mAdapter && null != mActivity) {
                ActionMode actionMode = ((FileExplorerActivity) mActivity).getActionMode();
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }
    }

    /**
     * Acts only while cut or copy is pending, hiding the confirm panel and recording operation 8
     * with EditUtility.
     */
    private void hideConfirmPanelIfNeed() {

        if (mFileViewInteractionHub.isCutOrCopyState()) {
            Log.i(TAG, "in cut or copy state, come to mount or unmount or eject, "
                    + " to hide confirm panel.");
            mFileViewInteractionHub.hideConfirmPanel();
            EditUtility.setLastOperation(8);
        }
    }

    /**
     * Creates the paste service with the inner callback, which reports progress and results back
     * into this fragment's dialogs and list.
     */
    private void initFileOperationService() {
        fileViewOperationServiceCallback2 = new FileViewOperationServiceCallback();
        mFileOperationService = new FileOperationServiceImpl(mActivity, fileViewOperationServiceCallback2);
    }

    /**
     * Encryption and decryption events reach this fragment through PrivateSecretCallbackImpl,
     * which calls the IPrivateSecretCallback methods below.
     */
    private void initSecretService() {
        mSecretService = new SecretServiceImpl(mActivity, new PrivateSecretCallbackImpl(
                        FileViewActivity.this));
    }

    /**
     * Asked fresh on every call, so it reflects the mount list as last updated by the storage
     * broadcast.
     */
    private boolean isGnSDCardReady() {
        return DefaultStorageManager.getInstance().getStorageMountedCount() > 0;
    }

    /**
     * True both for the top-level storage list and for any path the storage manager treats as a
     * root; ROOT_PATH must already be set.
     */
    private boolean isRootPath() {
        return ROOT_PATH.equals(mFileViewInteractionHub.getCurrentPath())
            || DefaultStorageManager.getInstance().isRootPath(
                mFileViewInteractionHub.getCurrentPath());
    }

    private boolean mHasLoaded = false;

    /**
     * Loads one feed ad when the preference switch is on, a position id is set and the minimum
     * interval has passed since the last success. With a previous success, a negative interval
     * blocks every reload, and an interval of 60000 ms with the last success 30000 ms ago returns
     * early. Math.abs measures the gap as a distance, so a clock set backwards still counts as
     * elapsed time.
     */
    private void loadAdIfNeed() {
        boolean adSwitch = SharedPreferencesUtil.getDadAdSwitch(mActivity);
        if (isDebug) {
            Log.e("changwysacc", "adSwitch:" + adSwitch);
        }
        if (!adSwitch) {
            Log.d(TAG, "loadAdIfNeed: dad ad switch false");
            return;
        }
        final String adPid = SharedPreferencesUtil.getDadAdPositionId(mActivity);
        if (isDebug) {
            Log.e("changwysacc", "adPid:" + adPid);
        }
        if (TextUtils.isEmpty(adPid)) {
            Log.d(TAG, "loadAdIfNeed: dad ad pid empty");
            return;
        }
        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(mActivity);
        if (mLastAdRefreshTime != 0 && (adRefreshMinInterval < 0 || Math.abs(System.currentTimeMillis() - mLastAdRefreshTime) < adRefreshMinInterval)) {
            Log.d(TAG, String.format("loadAdIfNeed return: mLastAdRefreshTime=%d, current=%d, adRefreshMinInterval=%d", mLastAdRefreshTime, System.currentTimeMillis(), adRefreshMinInterval));
            return;
        }
        Log.d(TAG, String.format("loadAdIfNeed go on: mLastAdRefreshTime=%d, current=%d, adRefreshMinInterval=%d", mLastAdRefreshTime, System.currentTimeMillis(), adRefreshMinInterval));
        // The previous ad is destroyed and the container emptied before requesting a new one, so a
        // failed request leaves no ad shown.
        unLoadAd();

        // Container visibility follows the static FileListItem.isRootView flag at request time;
        // onDataChanged updates it again after later redraws.
        if (FileListItem.isRootView) {
            mAdContainer.setVisibility(View.VISIBLE);
        } else {
            mAdContainer.setVisibility(View.GONE);
        }

        JJAdManager jjAdManager = JJAdManager.getInstance();

        // Only the first returned view is placed in the container, full width and wrapping its
        // height.
        jjAdManager.getFeedAdView(mActivity, "1", adPid, 1, new JJAdManager.ADUnifiedListener() {

            @Override
            public void loadAdSuccess(List<AdBaseView> adBaseViews) {
                if (isDebug) {
                    Log.e("changwysacc", "1");
                }
                // A result arriving after the activity has started finishing or been destroyed is
                // discarded.
                if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    Log.e("changwysacc", "2");
                }
                if (adBaseViews != null && adBaseViews.size() > 0) {
                    if (isDebug) {
                        Log.e("changwysacc", "3");
                    }
                    mHasLoaded = true;
                    mLastAdPid = adPid;
                    // The refresh time is recorded only on success, so a failed request neither
                    // starts the interval nor makes pause, resume or unload act on the unshown ad.
                    mLastAdRefreshTime = System.currentTimeMillis();
                    mAdContainer.removeAllViews();
                    adBaseViews.get(0).setClipViewCornerRadius(mActivity.getResources().getDimensionPixelSize(R.dimen.ad_base_view_corner));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAdContainer.addView(adBaseViews.get(0), layoutParams);
                    mAdContainer.requestDisallowInterceptTouchEvent(false);
                }
            }

            @Override
            public void removeView(AdBaseView adBaseView) {
                if (adBaseView != null) {
                    mAdContainer.removeView(adBaseView);
                }
            }
        });
    }

    /**
     * Scrolls to the file with the given path by linear search; when it is not in the list the
     * selection falls back to row 0, and a null file info returns without clearing the pending
     * flag.
     */
    private void location(FileInfo fileInfo) {
        Log.d(TAG, "location : " + fileInfo);
        if (null == fileInfo) {
            return;
        }
        int pos = 0;
        ArrayList<FileInfo> files = getAllFiles();
        String compsseFilePath = fileInfo.filePath;
        Iterator<FileInfo> filesIter = files.iterator();
        while (filesIter.hasNext()) {
            FileInfo file = filesIter.next();

            if (compsseFilePath.equals(file.filePath)) {
                pos = files.indexOf(file);
                break;
            }
        }
        mFileListView.setSelection(pos);
        CompressedFileManager.getInstance().setmIsCompressNeedLocation(false);
    }

    private void onRealCryptBegin(boolean type) {
        Log.d(TAG, "onRealCryptBegin.type:" + type);

        showDialog(type);
    }

    /**
     * Resets the crypt and secret-mode states before checking whether the activity is finishing,
     * so they are cleared even when no dialog can be shown.
     */
    private void onRealCryptCancelled(final boolean type, final List<String> result,
            final int totalFiles) {
        Log.d(TAG, "onRealCryptCancelled.");
        dismissDialog();
        FileIconLoader.clearMemoryCache();
        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            Log.e(TAG, "isFinishing.");
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                String msg = "";
                String title = "";
                // true means encryption and false decryption; the message is formatted with the
                // total file count and the number that completed, result.size().
                if (true == type) {
                    title = mActivity.getString(R.string.private_encrypt_interrupt_title);
                    msg = mActivity.getString(
                            R.string.private_encrypt_interrupt_message2, totalFiles, result
                                    .size());
                } else if (false == type) {
                    title = mActivity.getString(R.string.private_decrypt_interrupt_title);
                    msg = mActivity.getString(
                            R.string.private_decrypt_interrupt_message2, totalFiles, result
                                    .size());
                }
                PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity,
                        title, msg, FileViewActivity.this);
                dialog.getDialog().show();
                Log.d(TAG, "dialog is showing");
            }
        });
    }

    /**
     * Everything runs on the main thread; sourceRresult paths update the favorites, while
     * targetResult only supplies the success count for the toast.
     */
    private void onRealCryptEnd(final boolean type, final List<String> sourceRresult,
            final List<String> targetResult,
            final int totalFiles) {
        Log.d(TAG, "onRealCryptEnd.");
        runOnUiThread(new Runnable() {
            public void run() {
                dismissDialog();
                SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
                SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                showToast(targetResult, totalFiles, type);
                // A set, so duplicate source paths become one File before updateFavorite.
                Set<File> filesSet = new HashSet<File>();
                Iterator<String> it = sourceRresult.iterator();

                while (it.hasNext()) {
                    String targetPath = it.next();
                    File file = new File(targetPath);
                    filesSet.add(file);
                }
                mFileViewInteractionHub.updateFavorite(filesSet);
                SecretManager.getInstance().showSecretGuideIfNeed(mActivity, "has_show_guide");
                FileIconLoader.clearMemoryCache();
                // The icon cache is cleared before updateUI reloads the list, so rows for
                // encrypted or decrypted files fetch fresh icons.
                updateUI();
            }
        });
    }

    private void onRealCryptException(boolean type, int notify) {
        dismissDialog();
        PrivateUtil.showTip(mActivity, type, notify);
    }

    /**
     * The count string must have the form done/total; for example "3/10" sets the counter to 3 of
     * 10, while a string without '/' throws when the second part is read.
     */
    private void onRealCrypting(final ResultInfo info) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(info.getPercentage());
                    String strs[] = info.getCount().split("/");
                    mProgressDialog.setProgressNumber(Integer.valueOf(strs[0]), Integer
                            .valueOf(strs[1]));
                }
            }
        });
    }

    /**
     * Does nothing until an ad has loaded; otherwise pauses the ad for the last position id.
     */
    private void pauseAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> adPidList = new ArrayList<>();
        adPidList.add(mLastAdPid);
        JJAdManager.getInstance().onPause(adPidList);
    }

    /**
     * Because the first filter lists the package and file schemes, an intent matches it only when
     * its data URI uses one of them; the favorite-change action gets a second filter with no
     * scheme so it matches without data.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);

        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");

        intentFilter.addAction("com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH");
        intentFilter.addDataScheme("file");
        mActivity.registerReceiver(mReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.quatalio.app.android.timelyInfo.filemanager.intent.action.FAVORITE_DATABASE_CHANGED");
        // Both filters register the same receiver object, so the single unregisterReceiver call in
        // onDestroyView removes both.
        mActivity.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Both services are created at the end of onCreateView, so this is only valid after it has
     * completed.
     */
    private void release() {
        mSecretService.release();
        mFileOperationService.release();
    }

    private void resumeAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> adPidList = new ArrayList<>();
        adPidList.add(mLastAdPid);
        JJAdManager.getInstance().onResume(adPidList);
    }

    private void setHub(FileViewActivity activity) {
        mFileViewInteractionHub = new FileViewInteractionHub(activity);
    }

    /**
     * Returns quietly before the view is inflated; otherwise also invalidates the options menu so
     * it is rebuilt against the new loading state.
     */
    private void setLoadingProgressBarVisible(boolean visible) {
        if (mLoadingProgressBar == null) {
            return;
        }

        if (visible) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.GONE);
        }

        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Passes the inverse of visible as the hide flag together with visible itself to the host's
     * hide-mode setting.
     */
    private void setOptionsMenu(boolean visible) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(visible));
        mActivity.setOptionsMenuHideMode(!visible, visible);
    }

    private static void setRootPath() {
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
    }

    /**
     * The dialog cannot be dismissed with back; its cancel button asks the secret service to stop,
     * and the dialog closes later when the service reports the cancellation or the end.
     */
    private void showDialog(final boolean type) {
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (true == type) {
            mProgressDialog
                    .setTitle(mActivity.getString(R.string.private_encypting));
        } else if (false == type) {
            mProgressDialog
                    .setTitle(mActivity.getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.operation_cancel),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.showToast(mActivity, mActivity.getString(R.string.private_crypt_cancel));
                        if (true == type) {
                            mSecretService.cancelEncryptFiles();
                        } else if (false == type) {
                            mSecretService.cancelDecryptFiles();
                        }
                    }
                });
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Looks the view up each time and does nothing if the layout has no empty view.
     */
    private void showEmptyView(boolean show) {
        View view = mRootView.findViewById(R.id.empty_view);
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the toast from the success count. With totalFiles 10 and 7 successes it reports 7 done
     * and 3 failed; 0 of 0 counts as full success because the totals are equal; more successes
     * than files clamps the failure count to 0.
     */
    private void showToast(final List<String> list, final int totalFiles, boolean type) {
        int fileNum = list.size();
        Log.d(TAG, "total: " + totalFiles + "success:" + fileNum);
        if (totalFiles == fileNum) {
            ToastUtil.showToast(
                    mActivity,
                    mActivity.getString(type == true ? R.string.private_encrypt_success
                            : R.string.private_decrypt_success));
        } else if (0 == fileNum) {
            ToastUtil.showToast(
                    mActivity,
                    mActivity.getString(type == true ? R.string.private_encrypt_fail
                            : R.string.private_decrypt_fail));
        } else {
            ToastUtil.showToast(mActivity, type == true ? mActivity.getString(
                    R.string.private_encrypt_fail_num, fileNum,
                    (totalFiles - fileNum) > 0 ? (totalFiles - fileNum) : 0) : mActivity
                    .getString(R.string.private_decrypt_fail_num, fileNum,
                            (totalFiles - fileNum) > 0 ? (totalFiles - fileNum) : 0));
        }
    }

    /**
     * mLastAdRefreshTime is kept, so the minimum interval in loadAdIfNeed still counts from the
     * last successful load.
     */
    private void unLoadAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> adPidList = new ArrayList<>();
        adPidList.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(adPidList);
        mAdContainer.removeAllViews();
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * Runs on the worker thread inside getDatas. Each favorite row's path, read from column index
     * 2, marks the first entry with an equal path; the cost grows with favorites times entries,
     * and query errors are logged while leaving the flags as set so far.
     */
    private void updateFileInfoFavoriteState(ArrayList<FileInfo> fileList) {
        if (fileList == null || fileList.size() <= 0) {
            Log.e(TAG, "fileList == null || fileList.size() <= 0.");
            return;
        }

        Cursor cursor = null;
        try {
            FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mActivity,
                    null);
            cursor = databaseHelper.query();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(2);
                    for (FileInfo fileInfo : fileList) {
                        if (path.equals(fileInfo.filePath)) {
                            fileInfo.setFavorite(true);
                            Log.d(TAG, "favorite item: " + fileInfo.toString());
                            break;
                        }
                    }
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "db operation exception.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only captures a path while a compress result is waiting to be located and the broadcast
     * carries data.
     */
    private void updateLocationCompressFile(Intent intent) {
        if ((intent.getData() != null)
                && CompressedFileManager.getInstance().ismIsCompressNeedLocation()) {
            mLocationCompressFile = intent.getData().getPath();
            Log.d(TAG, "mLocationCompressFile : " + mLocationCompressFile);
        }
    }

    /**
     * Builds the normal menu. At any root only the remote item with id 1 shows. Elsewhere the
     * directory menu is inflated, bulk select is disabled for an empty list or an outside caller,
     * the hidden-files title follows the setting, and the favorite item toggles between favorite
     * and unfavorite, hidden on a storage path.
     */
    private void updateMenu(Menu menu) {

        LogUtil.d(TAG, "updateMenu.");
        // Clears the choose-path flag that updateMenuInChoosePathState sets, so ForceTouchManager
        // knows which menu is showing.
        ForceTouchManager.getInstance().setInChoosePathState(false);

        if (mActivity== null) {
            Log.e(TAG, "mactivity null");
            // Re-reads the host when the field is empty; if there is still none the menu is
            // emptied and left that way.
            mActivity= (AmigoActivity) getActivity();
            if (mActivity== null) {
                Log.e(TAG, "mactivity null a");
                menu.clear();
                return;
            }
        }
        if (isRootPath()) {
            menu.clear();
            menu.add(0, 1, 0, R.string.tab_remote)
                    .setIcon(R.drawable.custom_menu_remote_light)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return;
        } else {
            menu.clear();
            mActivity.getMenuInflater().inflate(R.menu.gn_directory_menu_light, menu);
        }

        // The list view's adapter is cast to HeaderViewListAdapter, so the list must have wrapped
        // it with headers or footers; the count checked is that of the wrapped file adapter.
        if (((HeaderViewListAdapter) mFileListView.getAdapter()).getWrappedAdapter()
                .getCount() == 0 || FileViewInteractionHub.isCalledFromOutside(mActivity)) {
            menu.findItem(R.id.action_bulk).setEnabled(false);
        } else {
            menu.findItem(R.id.action_bulk).setEnabled(true);
        }

        MenuItem showSysItem = menu.findItem(R.id.gn_directory_showhide);
        if (showSysItem != null) {
            showSysItem.setTitle(Settings.instance().getShowDotAndHiddenFiles() ?
                    R.string.operation_hide_sys : R.string.operation_show_sys);
        }
        String currentPath=mFileViewInteractionHub.getCurrentPath();
        boolean isStorage = DefaultStorageManager.getInstance().isStorage(currentPath);
        if(isStorage) {
            menu.findItem(R.id.gn_directory_favorite).setVisible(false);
        } else {
            FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mActivity, null);
            MenuItem favorite = menu.findItem(R.id.gn_directory_favorite);
            if (favorite != null && mFileViewInteractionHub != null) {
                menu.findItem(R.id.gn_directory_favorite).setVisible(true);
                favorite.setTitle(databaseHelper.isFavorite(mFileViewInteractionHub.getCurrentPath()) ?
                        R.string.operation_unfavorite : R.string.operation_favorite);
            }
            databaseHelper.close();
        }
    }

    /**
     * Builds the menu shown while choosing a target for paste, compress, extract or private crypt.
     * The confirm title follows that priority: crypt states give OK, then extract, then compress,
     * then send when selecting files, else paste. New folder is disabled at a root.
     */
    private void updateMenuInChoosePathState(Menu menu) {
        try {
            mActivity.getMenuInflater().inflate(R.menu.menu_cut_or_copy_state, menu);
        } catch (Exception e) {
            Log.e(TAG, "update menu exception.", e);
        }

        MenuItem menuItemConfirm = menu.findItem(R.id.menu_confirm);
        if (menuItemConfirm != null) {
            int strId = R.string.operation_paste;
            if (mFileViewInteractionHub.isSelectingFiles()) {
                menuItemConfirm.setEnabled(mFileViewInteractionHub.getSelectedFileList().size() != 0);
                strId = R.string.operation_send;
            }

            // Whatever the selecting-files check set, the confirm item ends up enabled exactly
            // when the current path is not a root.
            menuItemConfirm.setEnabled(!isRootPath());

            if (SecretManager.getInstance().isEncryptOrDecryptState()
                    || SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
                menuItemConfirm.setTitle(R.string.ok);
            } else if (CompressedFileManager.getInstance().isExtractFileState()) {
                menuItemConfirm.setTitle(R.string.menu_item_extract);
            } else if (CompressedFileManager.getInstance().isCompressFileState()) {
                menuItemConfirm.setTitle(R.string.menu_item_compress);
            } else {
                menuItemConfirm.setTitle(strId);
            }
        } else {
            Log.e(TAG, "menuItemConfirm == null.");
        }

        MenuItem menuItemNewFolder = menu.findItem(R.id.menu_new_folder);
        if (menuItemNewFolder != null) {
            menuItemNewFolder.setEnabled(!isRootPath());
        } else {
            Log.e(TAG, "menuItemNewFolder == null.");
        }

        // Set after the menu is built so ForceTouchManager treats the list as being in choose-path
        // mode.
        ForceTouchManager.getInstance().setInChoosePathState(true);
    }

    /**
     * Appends without sorting, so the new entry stays at the end until the next reload.
     */
    public void addSingleFile(FileInfo file) {
        mFileNameList.add(file);
        onDataChanged();
    }

    /**
     * cancel private crypt
     */
    public void cancelCrypt() {
        // Cancels an encryption in progress only; decryption is cancelled from the progress
        // dialog's button.
        Log.d(TAG, "cancelCrypt.");
        if (mSecretService != null) {
            mSecretService.cancelEncryptFiles();
        }
    }

    /**
     * AmigoListView may lack the force-touch setters at run time, so their presence is checked by
     * reflection before calling them.
     */
    public void cancelForcetouchListener() {
        if(ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            mFileListView.setForceTouchPreviewCallback(null);
            mFileListView.setForceTouchMenuCallback(null);
        }
    }

    /**
     * Hands the selection to the hub to start a copy.
     */
    public void copyFile(ArrayList<FileInfo> files) {

        LogUtil.d(TAG, "copyFile.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.onOperationCopy(files);

            if (!mFileViewInteractionHub.ismHasReadOrWriteFile()) {
                if (!mFileViewInteractionHub.isCutOrCopyState()) {
                }
            }
        }
    }

    /**
     * Passes every deleted path to the category helper, with directories also listed separately;
     * for example [/s/a.txt, /s/dir] gives both paths in the array and only /s/dir in the folder
     * list. Empty or null input does nothing.
     */
    public void deleteFilesRecord(List<FileInfo> files) {

        LogUtil.d(TAG, "deleteFilesRecord.");
        if (files == null || files.isEmpty()) {
            return;
        }
        ArrayList<String> deleteSuccessFolderPaths = new ArrayList<String>();
        String[] deleteSuccessFiles = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            deleteSuccessFiles[i] = files.get(i).filePath;
            if (files.get(i).isDir) {
                deleteSuccessFolderPaths.add(deleteSuccessFiles[i]);
            }
        }
        mFileCagetoryHelper.delete(deleteSuccessFiles, deleteSuccessFolderPaths);
    }

    @Override
    public void displayMenuIfCancelCopy() {
        setHasOptionsMenu(true);
        return;
    }

    /**
     * display option menu
     */
    public void displayOptionMenu() {
        LogUtil.d(TAG, "displayOptionMenu.");
        if (mFileViewInteractionHub == null) {
            return;
        }

        if (!isGnSDCardReady()) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
            if (mActivity != null) {
                mActivity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * private encrypt
     */
    public void encrypt() {
        Log.d(TAG, "encrypt.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.doEncrypt();
        }
    }

    /**
     * Returns null when no storage is mounted or the view is at a root; otherwise the live list
     * itself, not a copy.
     */
    public ArrayList<FileInfo> getAllFilesUri() {
        String path = mFileViewInteractionHub.getCurrentPath();
        if (!isGnSDCardReady() || path.equals(ROOT_PATH) || DefaultStorageManager.getInstance().isRootPath(path)) {
            return null;
        }
        return mFileNameList;
    }

    public Context getContext() {
        return mActivity;
    }

    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    public FileViewInteractionHub getFileViewInteractionHub() {
        return mFileViewInteractionHub;
    }

    /**
     * Out-of-range positions give null instead of throwing; with three entries, position 3 returns
     * null.
     */
    public synchronized FileInfo getItem(int pos) {
        if (pos >= 0 && pos <= mFileNameList.size() - 1) {
            return mFileNameList.get(pos);
        } else {
            Log.e(TAG, "getItem error, mFileNameList.size() : " + mFileNameList.size() + " pos : " + pos);
            return null;
        }
    }

    public int getItemCount() {
        return mFileNameList.size();
    }

    public String getPath() {
        return mFileViewInteractionHub.getCurrentPath();
    }

    /**
     * A path that begins with the sd_folder string has that prefix replaced by sdDir and keeps the
     * rest; any other path is returned unchanged.
     */
    public String getRealPath(String path) {
        LogUtil.d(TAG, "getRealPath, path: " + path);
        String resourcePath = getString(R.string.sd_folder);
        if (path.startsWith(resourcePath)) {
            return sdDir + path.substring(resourcePath.length());
        } else {
            return path;
        }
    }

    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public FileOperationServiceImpl getmFileOperationService() {
        return mFileOperationService;
    }

    /**
     * hide confirm panel
     */
    public void hideConfirmPanel() {

        LogUtil.d(TAG, "hideConfirmPanel.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.hideConfirmPanel();
            displayOptionMenu();
        }
    }

    public void moveToFile(ArrayList<FileInfo> files) {

        LogUtil.d(TAG, "moveToFile.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.moveFileFrom(files);

            if (!mFileViewInteractionHub.ismHasReadOrWriteFile()) {
                if (!mFileViewInteractionHub.isCutOrCopyState()) {
                }
            }
        }
    }

    /**
     * Returns false so the host handles back when this view was opened on a data URI, no storage
     * is mounted, or the hub does not exist. Otherwise it leaves any action mode first and then
     * still lets the hub step back.
     */
    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        if (mBackspaceExit
            || !isGnSDCardReady()
            || mFileViewInteractionHub == null) {
            Log.d(TAG, "mBackspaceExit: " + mBackspaceExit + ", isGnSDCardReady: "
                + isGnSDCardReady() + ", " + "mFileViewInteractionHub == null? "
                + (mFileViewInteractionHub == null));
            return false;
        }
        if (mAdapter.isInActionMode()) {
            mAdapter.leaveActionMode();
            displayOptionMenu();
        }
        return mFileViewInteractionHub.onBackPressed();
    }

    /**
     * Builds the view and all helpers in a fixed order: loading bar and handler, category helper,
     * hub and its mode from the intent, list and adapter, force-touch callbacks, root and start
     * paths. The first load, the receiver, the initial UI state and the crypt and paste services
     * come last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        Log.d(TAG, "onCreateView.");
        // The host must be an AmigoActivity; the cast is kept in mActivity for the rest of the
        // fragment's life.
        mActivity = (AmigoActivity) getActivity();
        mRootView = inflater.inflate(R.layout.file_explorer_list_lightaaa, container, false);
        mLoadingProgressBar = mRootView.findViewById(R.id.loading_view);
        setLoadingProgressBarVisible(false);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "handle message, set loading progress bar visible false.");
                setLoadingProgressBarVisible(false);
            }
        };
        mFileCagetoryHelper = new FileCategoryHelper(mActivity);

        // Check intent parameters
        setHub(this);
        Intent intent = mActivity.getIntent();

        String action = intent.getAction();
        // Pick mode is used for ACTION_PICK, ACTION_GET_CONTENT and FILE_PICK_ACTION; any other or
        // empty action shows the browser in view mode.
        if (!TextUtils.isEmpty(action)
            && (action.equals(Intent.ACTION_PICK)
                || action.equals(Intent.ACTION_GET_CONTENT) || action
                    .equals(FILE_PICK_ACTION))) {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.Pick);

            mFileType = intent.getStringExtra(ADD_FILE_TYPE);

            boolean isPickFolder = intent.getBooleanExtra(PICK_FOLDER, false);
            if (!isPickFolder) {
                // Without an extension extra the category helper keeps its default filter.
                String[] exts = intent.getStringArrayExtra(EXT_FILTER_KEY);
                if (null != exts) {
                    mFileCagetoryHelper.setCustomCategory(exts);
                }
            } else {
                mFileCagetoryHelper.setCustomCategory(new String[] {});
                mRootView.findViewById(R.id.pick_operation_bar).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.button_pick_confirm).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Returns the current directory parsed as an intent URI; a parse
                                // failure is only printed and the activity stays open.
                                Intent intent = Intent.parseUri(
                                        mFileViewInteractionHub.getCurrentPath(),
                                        0);


                                mActivity.setResult(Activity.RESULT_OK, intent);
                                mActivity.finish();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                mRootView.findViewById(R.id.button_pick_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mActivity.finish();
                        }
                    });

            }
        } else {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
        }
        mAdContainer = (FrameLayout) mRootView.findViewById(R.id.ad);
        mFileListView = (AmigoListView) mRootView.findViewById(R.id.file_path_list);
        // The divider inset comes from a dimension resource, truncated to whole pixels.
        mFileListView.setDividerPaddingStart((int)mActivity.getResources().
                getDimension(R.dimen.listview_diretory_margin_left));
        mFileIconHelper = new FileIconHelper();
        mAdapter = new FileListAdapter(mActivity, icicle, R.layout.file_browser_item, mFileNameList,
                mFileViewInteractionHub, mFileIconHelper);
        // Needs the list view, category helper, hub and icon helper already assigned, which is why
        // it follows them.
        setForcetouchListener();

        // Without the extra, the base is the SD directory unless the read-root preference is set.
        boolean baseSd = intent.getBooleanExtra("key_base_sd",
                !FileExplorerPreferenceActivity.isReadRoot(mActivity));
        Log.i(TAG, "baseSd = " + baseSd);
        // setting root directory
        String rootDirectory = intent.getStringExtra(ROOT_DIRECTORY);
        // A root directory that is a prefix of sdDir is raised to sdDir when sdDir is the base;
        // for example, with sdDir /mnt/sdcard, an extra of /mnt becomes /mnt/sdcard while /data is
        // kept.
        if (!TextUtils.isEmpty(rootDirectory)) {
            if (baseSd) {
                if (sdDir.startsWith(rootDirectory)) {
                    rootDirectory = sdDir;
                }
            }
        } else {
            rootDirectory = baseSd ? sdDir : "/";
        }
        mFileViewInteractionHub.setRootPath(rootDirectory);
        // The static ROOT_PATH is taken from the storage manager, separately from the hub's root
        // set just above.
        setRootPath();

        // deal with the intent data
        Uri uri = intent.getData();
        String path = null;
        // A data URI whose path is a prefix of sdDir opens sdDir itself when sdDir is the base;
        // otherwise the URI's path is used as it stands.
        if (uri != null) {
            if (baseSd) {
                if (sdDir.startsWith(uri.getPath())) {
                    path = sdDir;
                } else {
                    path = uri.getPath();
                }
            } else {
                path = uri.getPath();
            }
        } else {
            // With the default-root preference set and exactly one storage mounted, that storage
            // opens directly; in every other case the start path is ROOT_PATH.
            if (SharedPreferencesUtil.getFileViewDefaultRootPath(mActivity) != 0) {
                if (DefaultStorageManager.getInstance().getStorageMountedCount() == 1) {
                    path = ((StorageItem) DefaultStorageManager.getInstance().getMountedStorageList().get(0)).getPath();
                    if (path == null) {
                        path = ROOT_PATH;
                    }
                } else {
                    path = ROOT_PATH;
                }
            } else {
                path = ROOT_PATH;
            }
        }
        mFileViewInteractionHub.setCurrentPath(path);
        LogUtil.i(TAG, "CurrentDir = " + path);
        // && binds tighter than ||, so this reads: data present and (no action, or action neither
        // PICK nor GET_CONTENT). A VIEW intent with data gives true, PICK with data gives false,
        // and FILE_PICK_ACTION with data gives true.
        mBackspaceExit = (uri != null)
            && ((TextUtils.isEmpty(action))
                || !action.equals(Intent.ACTION_PICK)
                && !action.equals(Intent.ACTION_GET_CONTENT));

        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mFileListView);

        // updateUI also calls refreshFileList when storage is ready, so two loads can be queued
        // for the same path; the single-thread pool runs them in turn.
        if (path != null) {
            mFileViewInteractionHub.refreshFileList();
            mFileViewInteractionHub.showNavigationPathTab(path);
        }
        registerReceiver();
        updateUI();
        if (null != path) {
            displayOptionMenu();
        }
        // setHasOptionsMenu compares this field with the host's current fragment, so calls made
        // earlier in this method act only if that fragment is also null.
        mInstance= this;
        initSecretService();
        initFileOperationService();
        return mRootView;
    }

    @Override
    public void onCryptBegin(boolean type) {
        onRealCryptBegin(type);


    }

    @Override
    public void onCryptCancelled(boolean type, List<String> result, int totalFiles) {
        onRealCryptCancelled(type, result, totalFiles);

    }

    /**
     * result is the list of source paths and result1 the list of completed targets; popupCount is
     * not passed on.
     */
    @Override
    public void onCryptEnd(boolean type, List<String> result, List<String> result1, int totalFiles,
            int popupCount) {
        onRealCryptEnd(type, result, result1, totalFiles);

    }

    @Override
    public void onCryptException(boolean type, Exception e, int notify) {
        onRealCryptException(type, notify);

    }

    @Override
    public void onCrypting(ResultInfo progress) {
        onRealCrypting(progress);

    }

    /**
     * Notifies the adapter on the main thread, then waits 50 ms on a new thread and returns to the
     * main thread to handle the ad. On page position 1 outside the root view it loads the ad once;
     * in the root view it shows the container, logs the statistics event and clears mAdLoaded so a
     * later non-root view loads again.
     */
    @Override
    public void onDataChanged() {
        runOnUiThread(new Runnable() { // run on ui thread
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isDebug) {
                                                Log.e("changwasasay", " mPagePosition:" + FileExplorerActivity.mPagePosition);
                                            }
                                            if (FileExplorerActivity.mPagePosition == 1 && !mAdLoaded && !FileListItem.isRootView) {
                                                if (isDebug) {
                                                    Log.e("changwasasay", "loadAdIfNeed");
                                                }

                                                mAdLoaded = true;
                                                loadAdIfNeed();
                                            }

                                            if (isDebug) {
                                                Log.e("changwasasay", " FileListItem.isRootView:" + FileListItem.isRootView);
                                            }
                                            if (FileListItem.isRootView) {
                                                Statistics.onEvent(mActivity, "Rootdirec_exp");
                                                mAdContainer.setVisibility(View.VISIBLE);
                                                mAdLoaded = false;
                                            } else {
                                                mAdContainer.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }
                            }).start();
                        } else {
                            Log.e(TAG, "onDataChanged, mAdapter == null.");
                        }
                    }
                });
    }

    /**
     * Unregisters the receiver first so no broadcast reaches views being torn down, then cancels
     * tasks, drops pending handler messages, releases both services, closes dialogs and databases
     * and stops the icon helper. mAdapter is set to null, which onDataChanged checks for.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView.");

        unregisterReceiver();
        if (mFileViewInteractionHub != null) {
            cancelFileTask();
        }
        if (mFileType != null) {
            mFileType = null;
        }
        mFileCagetoryHelper.removeMessage();
        mHandler.removeCallbacksAndMessages(null);
        release();
        dismissDialog();
        fileViewOperationServiceCallback2.dismissDialog();
        if (mFileListUpdateAsyncTask != null) {
            mFileListUpdateAsyncTask.cancel(true);
        }
        if (mAdapter != null) {
            mAdapter.closeDatabase();
            mAdapter = null;
        }
        closeDatabaseHelper();
        if (mFileIconHelper != null) {
            mFileIconHelper.stop();
            mFileIconHelper = null;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick, parent: "
            + (parent == null ? "null" : parent.toString()) + ", view: "
            + (view == null ? "null" : view.toString()) + ", position: "
            + position + ", id: " + id);
        mFileViewInteractionHub.onListItemClick(parent, view, position, id);
    }

    /**
     * True while cut or copy is pending or no storage is mounted; onMenuKeyUp applies the same
     * test.
     */
    @Override
    public boolean onMenuKeyDown() {
        return (mFileViewInteractionHub.isCutOrCopyState() || !isGnSDCardReady());
    }

    public boolean onMenuKeyUp() {
        return (mFileViewInteractionHub.isCutOrCopyState() || !isGnSDCardReady());
    }

    @Override
    public boolean onNavigation(String path) {
        return false;
    }

    /**
     * Clears the crypt and secret-mode flags again after the interruption dialog, then reloads the
     * list.
     */
    @Override
    public void onOnlyOkDialogClick() {
        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        updateUI();
    }

    @Override
    public boolean onOperation(int id) {
        return false;
    }

    /** page scroll listener */
    public void onPageScrolled(int state) {

        if (state == 1 && !mAdLoaded) {
            if (isDebug) {
                Log.e("changwasasay", "loadAdIfNeed");
            }

            mAdLoaded = true;
            loadAdIfNeed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAd();
    }

    /**
     * With a file type from the intent the result carries the path in a "name" extra; otherwise it
     * is a content URI from UriParseUtil with read permission granted. Any exception is logged and
     * the activity stays open.
     */
    public void onPick(FileInfo f) {
        Log.d(TAG, "onPick, fileInfo: " + f.toString());
        try {
            Intent intent;
            if (mFileType != null) {
                intent = new Intent();
                intent.putExtra("name", f.filePath);
            } else {
                intent = Intent.parseUri(UriParseUtil.getUri(f.filePath).toString(),
                        0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } catch (URISyntaxException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * The choose-path menu is used while cut, copy, compress, extract or private crypt is pending;
     * otherwise the normal menu is built.
     */
    public void onPrepareAmigoOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareAmigoOptionsMenu."
                + (mFileViewInteractionHub != null ? (mFileViewInteractionHub.isCutOrCopyState() + " "
                        + CompressedFileManager.getInstance().isCompressOrExtractState() + " " + SecretManager
                        .getInstance().isPrivateEncryptOrDecryptState()) : "mFileViewInteractionHub is null"));

        if (mFileViewInteractionHub == null) {
            Log.e(TAG, "error: mFileViewInteractionHub is null");
            return;
        }
        if (mFileViewInteractionHub.isCutOrCopyState()
                || CompressedFileManager.getInstance().isCompressOrExtractState()
                || SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
            updateMenuInChoosePathState(menu);
        } else {
            updateMenu(menu);
        }
        setHasOptionsMenu(true);
    }

    /**
     * Queues the load on the worker thread and returns at once with the flag left by the previous
     * load.
     */
    @Override
    public boolean onRefreshFileList(String path, FileSortHelper sort) {
        Log.d(TAG, "onRefreshFileList, path: " + path);

        FileUpdateTask task = new FileUpdateTask(path, sort, updateListener);
        fileViewThreadPool.execute(task);

        return isFileViewFreshSuccess;
    }

    /**
     * Outside the top-level list, reloads only if the directory changed while paused; at the top
     * level nothing is reloaded. The ad resumes, and the root view logs its statistics event.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume.");
        if (mFileViewInteractionHub != null) {
            if (!ROOT_PATH.equals(mFileViewInteractionHub.getCurrentPath())) {
                updateCurrentDirFileList();
            } else {
                Log.e(TAG, "mFileViewInteractionHub != null:" + (mFileViewInteractionHub != null)
                    + " and is not ROOT_PATH:" + !ROOT_PATH.equals(mFileViewInteractionHub.getCurrentPath()));
            }
        }
        if (mActivity != null && SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
            Util.showTipsForPathSelect(mActivity);
            mActivity.invalidateOptionsMenu();
        }
        resumeAd();
        if (FileListItem.isRootView) {
            Statistics.onEvent(mActivity, "Rootdirec_exp");
        }
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * On page position 1, tries to load an ad 100 ms after stopping if the activity is still
     * alive; loadAdIfNeed still applies its minimum interval.
     */
    public void onStop() {
        super.onStop();
        if (FileExplorerActivity.mPagePosition == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
                                loadAdIfNeed();
                            }
                        }
                    });

                }
            }).start();
        }

    }

    /**
     * Reacts to state codes 8, 7, 2 and -1 and ignores any other. All four close the create or
     * rename dialog, redraw the path tabs, cancel the file task and update the UI. Codes 8 and 7
     * also move to the top-level list; every code but -1 notifies the path change and clears the
     * confirm panel and compress or extract states. Exceptions are logged.
     */
    public void onUsbStateChanged(int type) {
        Log.d(TAG, "onUsbStateChanged, state:" + type);
        if (type == 8
            || type == 7
            || type == 2
            || type == -1) {
            try {
                dismissCreateOrRenameDialog();
                if(type != -1){
                    mFileViewInteractionHub.notifyPathChanged();
                }
                if (type == 8 || type == 7) {
                    mFileViewInteractionHub
                            .setCurrentPath(DefaultStorageManager.getInstance().getROOT_PATH());
                }
                mFileViewInteractionHub.showNavigationPathTab(mFileViewInteractionHub
                        .getCurrentPath());
                if(type != -1){
                    hideConfirmPanelIfNeed();
                    CompressedFileManager.getInstance().setmIsCompressFileState(false);
                    CompressedFileManager.getInstance().setmIsExtractFileState(false);
                }
                cancelFileTask();
                updateUI();
            } catch (Exception e) {
                Log.e(TAG, "onUsbStateChanged exception.", e);
            }
        }
    }

    /**
     * Consumes the saved position once, so a later reload of the same listing does not jump back
     * to it.
     */
    protected void restoreLastSelection() {
        if (mSelection != -1) {
            if (mTop == -1) {
                mFileListView.setSelection(mSelection);
            } else {
                mFileListView.setSelectionFromTop(mSelection, mTop);
            }
        }
        mSelection = -1;
    }

    /**
     * Delegates to the host activity, so it needs mActivity set by onCreateView.
     */
    public void runOnUiThread(Runnable r) {
        mActivity.runOnUiThread(r);
    }

    public void setForcetouchListener() {
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")){
            mFileListView.setForceTouchPreviewCallback(
                    new ForceTouchPreviewCallbackImpl(mActivity, mFileCagetoryHelper,
                            mFileViewInteractionHub, mFileType, this,
                            mFileIconHelper));
            mFileListView.setForceTouchMenuCallback(new ForceTouchMenuCallbackImpl(mActivity,
                    this, mFileViewInteractionHub));
        }
    }

    /**
     * Does not call the framework's version; it changes the menu only when this fragment is the
     * host's current fragment, so a fragment on another page cannot hide or show the menu for the
     * one in view.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        FileExplorerActivity activity = (mActivity instanceof FileExplorerActivity ? (FileExplorerActivity) mActivity
            : null);
        Fragment currentFragment = activity != null ? activity.getCurrentFragment() : null;
        if (mActivity != null && mInstance == currentFragment) {
            setOptionsMenu(hasMenu);
        }
    }

    public void setOptionMenuFalse() {
        setHasOptionsMenu(false);
    }

    /**
     * A location that does not exist falls back to the top-level root. A location outside the
     * hub's root is rejected: with root /storage, /data/x returns false. Otherwise it navigates,
     * reloads and updates the menu unless cut or copy is pending.
     */
    public boolean setPath(String location) {
        Log.d(TAG, "setPath, location: " + location);
        if (!new File(location).exists()) {
            location = DefaultStorageManager.getInstance().getROOT_PATH();
            Log.d(TAG, "setPath, reset location: " + location);
        }

        if (mFileViewInteractionHub == null) {
            Log.e(TAG, "null == mFileViewInteractionHub");
            return false;
        }

        if (location != null && !location.startsWith(mFileViewInteractionHub.getRootPath())) {
            Log.e(TAG, "setPath, !location.startsWith(mFileViewInteractionHub.getRootPath()).");
            return false;
        }
        mFileViewInteractionHub.setCurrentPath(location);
        mFileViewInteractionHub.showNavigationPathTab(location);
        mFileViewInteractionHub.refreshFileList();
        if (!mFileViewInteractionHub.isCutOrCopyState()) {
            mFileViewInteractionHub.displayOptionMenu();
        }

        return true;
    }

    /**
     * Sorts the current file list.
     *
     * @param sort
     *            sort type
     */
    public void sortCurrentList(FileSortHelper sort) {
        // Sorts in place on the calling thread with the helper's comparator, then redraws.
        Collections.sort(mFileNameList, sort.getComparator());
        onDataChanged();
    }

    /**
     * Does nothing when the hub has no current path; otherwise checks for changes and redraws the
     * path tabs.
     */
    public void updateCurrentDirFileList() {
        LogUtil.d(TAG, "updateCurrentDirFileList.");
        if (mFileViewInteractionHub.getCurrentPath() == null) {
            Log.e(TAG, "mFileViewInteractionHub.getCurrentPath(): "
                    + mFileViewInteractionHub.getCurrentPath());
            return;
        }
        checkToRefreshFileList();
        mFileViewInteractionHub.showNavigationPathTab(mFileViewInteractionHub.getCurrentPath());
    }

    /**
     * Reads the directory's modification time on the worker thread and compares it with the hub's
     * stored time on the main thread. The list reloads only when the time differs and no action
     * mode is open, so a selection in progress is not wiped. A directory that has vanished reports
     * 0 from lastModified and therefore also differs.
     */
    private void checkToRefreshFileList() {
        fileViewThreadPool.execute(new Runnable() {
            public void run() {
                long startTime = System.currentTimeMillis();
                final long newModifiedTime = new File(mFileViewInteractionHub.getCurrentPath()).lastModified();
                Log.d("FileManager_FileViewActivity", "updateCurrentDirFileList  useTime.=" + (System.currentTimeMillis() - startTime));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionMode actionMode = ((FileExplorerActivity)mActivity).getActionMode();
                        if (mFileViewInteractionHub.getDirModifiedTime() != newModifiedTime && actionMode == null) {
                            Log.d("FileManager_FileViewActivity", "need refresh ui.");
                            mFileViewInteractionHub.refreshFileList();
                        } else {
                            Log.d("FileManager_FileViewActivity", "don't need refresh ui.");
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows either the list and navigation bar or the storage-unavailable page, then reloads the
     * list or hides the confirm panel to match; any exception, such as one thrown before the views
     * exist, is logged.
     */
    public void updateUI() {

        try {
            final boolean sdCardReady = isGnSDCardReady();
            Log.d(TAG, "updateUI, sdCardReady: " + sdCardReady);
            mRootView.findViewById(R.id.sd_not_available_page).
                        setVisibility(sdCardReady ? View.GONE : View.VISIBLE);
            mFileListView.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);
            mRootView.findViewById(R.id.my_navigationbar).
                        setVisibility(sdCardReady ? View.VISIBLE : View.GONE);

            if (sdCardReady) {
                setHasOptionsMenu(true);
                mFileViewInteractionHub.refreshFileList();
            } else {
                showEmptyView(false);
                setHasOptionsMenu(false);
                mFileViewInteractionHub.hideConfirmPanel();
            }
        } catch (Exception e) {
            Log.e(TAG, "update ui exception.", e);
        }
    }

    /**
     * Paste callbacks use two dialogs: mWaitingDialog, an indeterminate dialog for waiting, media
     * scanning and cancelling, and mDialog, the percentage dialog while files are pasted.
     */
    class FileViewOperationServiceCallback extends FileOperationServiceCallbackImpl {
        private FileProgressDialog mDialog;
        private AmigoProgressDialog mWaitingDialog;

        /**
         * Closes both dialogs only while the activity context is valid, nulling each one that was
         * showing.
         */
        public void dismissDialog() {
            if (ContextUtil.isValidContext(mActivity)) {
                if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                }
            }
            if (ContextUtil.isValidContext(mActivity)) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        }

        @Override
        public void onMediaScanning() {
            // Any open dialog is closed so the scanning message replaces it.
            dismissDialog();
            mWaitingDialog = AmigoProgressDialog.show(mActivity, "", mActivity
                    .getString(R.string.msg_updating_media_store), true);
            mWaitingDialog.show();
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteBegin.");
            // The waiting dialog from onPasteWaiting gives way to the progress dialog.
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }
            // A second begin while a progress dialog is already showing is logged and ignored,
            // keeping the existing dialog.
            if (mDialog != null && mDialog.isShowing()) {
                Log.e(TAG, "onPasteBegin-exception");
                return;
            }
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (PasteAsyncTask.PasteAsyncTaskType.ENCRYPT == type) {
                mDialog.setTitle(mActivity.getString(R.string.gn_encryption));
            } else {
                mDialog.setTitle(mActivity.getString(R.string.operation_paste));
            }
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity
                    .getString(R.string.operation_cancel),
                    new android.content.DialogInterface.OnClickListener() {

                        // Shows a waiting dialog and asks the service to stop; the progress and
                        // waiting dialogs are closed when the service reports the cancellation or
                        // the end.
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "onPaste..Cancel click");
                            mWaitingDialog = AmigoProgressDialog.show(mActivity, "",
                                    mActivity.getString(R.string.private_crypt_cancel)
                                            + "...", true);
                            mWaitingDialog.show();
                            mFileOperationService.cancelPasteFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            dismissDialog();
            mActivity.invalidateOptionsMenu();
            updateUI();
        }

        /**
         * Only COPY_FAIL and CUT_FAIL produce a toast here; other results close the dialogs and
         * reload silently.
         */
        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteEnd.");
            dismissDialog();
            String msg = "";
            if (Result.COPY_FAIL == result) {
                msg = mActivity.getString(R.string.copy_fail);
                ToastUtil.showToast(mActivity, msg);
            } else if (Result.CUT_FAIL == result) {
                msg = mActivity.getString(R.string.cut_fail);
                ToastUtil.showToast(mActivity, msg);
            }
            mActivity.invalidateOptionsMenu();
            updateUI();
        }

        @Override
        public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onCopyWaiting.");
            mWaitingDialog = AmigoProgressDialog.show(mActivity, "", mActivity
                    .getString(R.string.wait)
                    + "...", true);
            mWaitingDialog.show();
        }

        @Override
        public void onPasting(ResultInfo progress, PasteAsyncTask.PasteAsyncTaskType type) {
            String msg = "";
            String fileName = progress.getFileName();
            // Names of 15 characters or more are cut to 15 plus "...", so abcdefghijklmnopqrs.txt
            // becomes abcdefghijklmno... in failure messages; the progress message and the
            // same-folder toast use the full name.
            if (null != fileName && fileName.length() >= 15) {
                fileName = fileName.substring(0, 15) + "...";
            }

            if (Result.OPERATION_SUCCESS == progress.getResult()) {
                if (mDialog != null) {
                    mDialog.setProgress(progress.getPercentage());
                    mDialog.setMessage(progress.getFileName());
                    // As in the crypt dialog, the count must read done/total, for example "4/12";
                    // the percentage sets the bar against its maximum of 100.
                    String strs[] = progress.getCount().split("/");
                    mDialog.setProgressNumber(Integer.valueOf(strs[0]), Integer
                            .valueOf(strs[1]));
                }
            } else if (Result.PASTE_SAME_FOLDER == progress.getResult()) {
                msg = mActivity.getString(R.string.paste_same_folder);
                ToastUtil.showStaticToast(mActivity, mActivity.getString(R.string.paste_same_folder,
                        progress.getFileName()));
            } else if (Result.PASTE_FAIL == progress.getResult()) {
                msg = mActivity.getString(R.string.paste_fail);
                if (fileName != null) {
                    msg += " " + fileName;
                }
                ToastUtil.showStaticToast(mActivity, msg);
            } else if (Result.CUT_FAIL == progress.getResult()) {
                msg = mActivity.getString(R.string.cut_fail);
                if (fileName != null) {
                    msg += " " + fileName;
                }
                ToastUtil.showStaticToast(mActivity, msg);
            } else if (Result.DELETE_DENY == progress.getResult()) {
                msg = mActivity.getString(R.string.delete_deny);
                if (fileName != null) {
                    msg += " " + fileName;
                }
                ToastUtil.showStaticToast(mActivity, msg);
            } else if (Result.DELETE_FAIL == progress.getResult()) {
                msg = mActivity.getString(R.string.delete_fail);
                if (fileName != null) {
                    msg += " " + fileName;
                }
                ToastUtil.showStaticToast(mActivity, msg);
            } else if (Result.INSUFFICIENT_MEMORY == progress.getResult()) {
                msg = mActivity.getString(R.string.insufficient_memory);
                ToastUtil.showToast(mActivity, msg);
            }
        }
    }

    public interface SelectFilesCallback {
        void selected(ArrayList<FileInfo> list);
    }

    public void onAmigoOptionsItemSelected(MenuItem item) {

    }

    /**
     * Returns the live list, not a copy; callers see later reloads and must not hold it across
     * them.
     */
    @Override
    public ArrayList<FileInfo> getAllFiles() {
        return mFileNameList;
    }

    @Override
    public boolean shouldShowOperationPane() {
        return true;
    }

    @Override
    public SecretServiceImpl getmSecretService() {
        return mSecretService;
    }

    @Override
    public boolean shouldHideMenu(int menu) {
        return false;
    }

    /**
     * Runnable for the single-thread pool: onPreExecute and onPostExecute are posted to the main
     * thread around runCoreTask, which reads the directory on the worker thread.
     */
    class FileUpdateTask implements Runnable {
        private String path;

        private FileSortHelper sort;

        private FileUpdateListener listener;

        public FileUpdateTask(String path, FileSortHelper sort, FileUpdateListener listener) {
            this.path = path;
            this.sort = sort;
            this.listener = listener;
        }

        private void onPostExecute(final ArrayList<FileInfo> results) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onPostExecue(path, sort, results);
                    }
                }
            });
        }

        private void onPreExecute() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPreExecute(path);
                    }
                }
            });
        }

        /**
         * Returns null when the path does not exist or is not a directory, which the listener
         * records as a failed load.
         */
        private ArrayList<FileInfo> runCoreTask() {
            Log.d(TAG, "runCoreTask.");
            File mFile = new File(path);
            if (mFile != null && mFile.exists() && mFile.isDirectory()) {
                return getDatas(path);
            }
            return null;
        }

        /**
         * Runs only when the default locale is zh-CN. For each directory it scans every returned
         * row from the first and keeps the first row whose volume flag fits and whose location
         * equals the directory's lowercased location, so appNames holds at most one name and is
         * empty when none match. A directory under removableVolumePath never matches a row with
         * is_sdcard 1.
         */
        private void updateAppNames(String removableVolumePath, String internalVolumePath,
                ArrayList<FileInfo> fileList) {
            if (!Locale.getDefault().getLanguage().equals("zh") || !Locale.getDefault().getCountry().equals("CN")) {
                Log.i(TAG, "do not show appNames info while system language is not zh-CN.");
                return;
            }

            List<String> locationList = new ArrayList<String>();
            for (FileInfo fileInfo : fileList) {
                if (!fileInfo.isDir) {
                    continue;
                }
                locationList.add(Util.getLocation(fileInfo.filePath).toLowerCase());
            }

            Cursor cursor = null;
            try {
                // Created lazily on the worker thread and reused across loads; onDestroyView
                // closes it.
                if (mAppFileDatabaseHelper == null) {
                    mAppFileDatabaseHelper = new AppFileDatabaseHelper(mActivity);
                }
                Log.d(TAG, "query app names begin.");
                cursor = mAppFileDatabaseHelper.queryIgnoreCase(locationList);
                // With no cursor or no rows, app names are left untouched on every entry.
                if (cursor != null && cursor.moveToFirst()) {
                    Log.d(TAG, "cursor count: " + cursor.getCount());
                    for (FileInfo fileInfo : fileList) {
                        if (!fileInfo.isDir) {
                            continue;
                        }
                        List<String> appNames = new ArrayList<String>();
                        cursor.moveToFirst();
                        do {
                            String filePath = fileInfo.filePath;
                            String location = cursor.getString(cursor
                                    .getColumnIndex("location"));
                            String appName = cursor.getString(cursor
                                    .getColumnIndex("name"));
                            int isSdcard = cursor
                                    .getInt(cursor
                                            .getColumnIndex("is_sdcard"));
                            LogUtil.d(TAG, "fileLocation: "
                                    + Util.getLocation(filePath).toLowerCase() + ", appName: "
                                    + appName + ", location: " + location);
                            // is_sdcard: 0 or 1 for one volume, 2 for both
                            if (((removableVolumePath != null && filePath.startsWith(removableVolumePath)
                                && (isSdcard == 0 || isSdcard == 2))
                                || (internalVolumePath != null && filePath.startsWith(internalVolumePath)
                                    && (isSdcard == 1 || isSdcard == 2)))
                                && Util.getLocation(filePath).toLowerCase().equals(location)) {
                                LogUtil.d(TAG, "fileLocation: "
                                        + Util.getLocation(filePath).toLowerCase() + ", appName: "
                                        + appName);
                                appNames.add(appName);
                                break;
                            }
                        } while (cursor.moveToNext());
                        fileInfo.appNames = appNames;
                    }
                } else {
                    Log.d(TAG, "cursor == null or result size <= 0.");
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Lists the directory through the category filter; at a root that listing is replaced by
         * the sorted mounted storages. Each child passing the normal-file and visibility checks
         * becomes a FileInfo, type-aware in pick mode away from a root, and null results are
         * dropped. The list then gets app names and favorite flags; a failed listing or absent hub
         * yields null.
         */
        public ArrayList<FileInfo> getDatas(String filePath) {
            Log.d(TAG, "getDatas begin, path: " + filePath);
            File f = new File(filePath);
            // Both mount paths are looked up once per load and passed to updateAppNames to decide
            // which volume each directory belongs to.
            String removableVolumePath = DefaultStorageManager.getInstance().getStorageMountPath(1);
            String internalVolumePath = DefaultStorageManager.getInstance().getStorageMountPath(2);

            File[] listFiles = null;
            ArrayList<FileInfo> files = new ArrayList<FileInfo>();
            FileInfo lFileInfo = null;

            Log.d(TAG, "list files begin.");
            listFiles = f.listFiles(mFileCagetoryHelper.getFilter());
            Log.d(TAG, "list files end.");
            if (filePath.equals(ROOT_PATH) || DefaultStorageManager.getInstance().isRootPath(filePath)) {
                Log.d(TAG, "path: " + filePath + ", ROOT_PATH: " + ROOT_PATH + ", isRootPath: " +
                        DefaultStorageManager.getInstance().isRootPath(filePath));
                listFiles = DefaultStorageManager.getInstance().getMountedStorageArrayOnSort();
            }

            if (null != listFiles && mFileViewInteractionHub != null) {
                for (File child : listFiles) {
                    if (child ==null) {
                        Log.e(TAG, "child == null");
                        continue;
                    }
                    String absolutePath = child.getAbsolutePath();
                    if (Util.isNormalFile(absolutePath) && Util.shouldShowFile(absolutePath)) {
                        if (mFileType != null && !filePath.equals(ROOT_PATH) && !DefaultStorageManager.getInstance().isRootPath(filePath)) {
                            lFileInfo = Util.GetGnFileInfo(child, mFileCagetoryHelper.getFilter(),
                                    Settings.instance().getShowDotAndHiddenFiles(), mFileType);
                        } else {

                            lFileInfo = Util.GetFileInfo(child, mFileCagetoryHelper.getFilter(),
                                    Settings.instance().getShowDotAndHiddenFiles());
                        }
                        if (lFileInfo != null) {
                            files.add(lFileInfo);
                        }
                    }
                }

                updateAppNames(removableVolumePath, internalVolumePath, files);
                updateFileInfoFavoriteState(files);
                return files;
            } else {
                Log.d(TAG, "doInBackground, mInterrupt == true, listFiles == null: " +
                        (listFiles == null) + ", mFileViewInteractionHub == null: " +
                        (mFileViewInteractionHub == null));
                return null;
            }
        }

        /**
         * The three steps run in order on the worker thread; only the two posted callbacks touch
         * views.
         */
        public void run() {
            onPreExecute();
            ArrayList<FileInfo> arrayList = runCoreTask();
            onPostExecute(arrayList);
        }

    }

    /**
     * Callback pair FileUpdateTask calls on the main thread: onPreExecute before the directory is
     * read and onPostExecue with the path, sort helper and list, or null, afterwards.
     */
    interface FileUpdateListener {
        void onPreExecute(String path);

        void onPostExecue(String path, FileSortHelper sort, ArrayList<FileInfo> result);
    }
}
