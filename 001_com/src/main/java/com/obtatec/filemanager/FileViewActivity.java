/*
 * Shows one directory of files in a list and lets the user browse, pick, paste, encrypt and
 * decrypt them from it. A directory load runs as a FileUpdateTask on a one-thread executor: the
 * task lists the folder, adds app names and favorite flags, then hands the list to updateListener
 * on the UI thread, which replaces mFileNameList, sorts it and restores the scroll position worked
 * out by computeScrollPosition. FileViewInteractionHub holds the current path and mode and starts
 * reloads through onRefreshFileList. Storage, package and favorite broadcasts, and callbacks from
 * the paste and secret services, drive dialogs, the options menu and reloads. onCreateView must
 * run first because it builds the hub, adapter, services and receiver that everything else uses,
 * and onDestroyView releases them.
 */
package com.obtatec.filemanager;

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

import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.model.PasteAsyncTask;
import com.obtatec.filemanager.model.Result;
import com.obtatec.filemanager.privatespace.PrivateOnlyOkDialog;
import com.obtatec.filemanager.privatespace.PrivateSecretCallbackImpl;
import com.obtatec.filemanager.privatespace.PrivateUtil;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.privatespace.crypt.SecretServiceImpl;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.ContextUtil;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ReflectionUtils;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.utils.UriParseUtil;
import com.obtatec.filemanager.view.FileProgressDialog;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileViewActivity extends AmigoFragment implements IFileInteractionListener, FileExplorerActivity.IBackPressedListener, AdapterView.OnItemClickListener,
        PrivateSecretCallbackImpl.IPrivateSecretCallback, PrivateOnlyOkDialog.IPrivateOnlyOkDialog {
    /**
     * Intent extra holding a string array of file extensions; in pick mode, when a folder is not
     * being picked, it goes to setCustomCategory to narrow the list.
     */
    public static final String EXT_FILTER_KEY = "ext_filter";
    /**
     * Intent extra read into mFileType. When it is set, onPick returns the path in a "name" extra,
     * and getDatas builds entries with GetGnFileInfo for folders other than roots.
     */
    public static final String ADD_FILE_TYPE = "type";

    /**
     * Boolean intent extra. When true, the custom category is set to an empty array and the pick
     * confirm and cancel bar is shown.
     */
    public static final String PICK_FOLDER = "pick_folder";
    /**
     * Intent extra naming the root given to the hub; when it is empty, the root is sdDir or "/",
     * chosen by baseSd.
     */
    public static final String ROOT_DIRECTORY = "root_directory";

    /**
     * Treated like ACTION_PICK and ACTION_GET_CONTENT: any of the three puts the hub into Pick
     * mode.
     */
    public static final String FILE_PICK_ACTION = "com.mediatek.filemanager.ADD_FILE";
    public static final String STR_SET_PATH = "setPath";
    private static final String TAG = "FileManager_FileViewActivity";

    private FileViewInteractionHub mFileViewInteractionHub;
    private FileCategoryHelper mFileCagetoryHelper;
    private FileIconHelper mFileIconHelper;
    private AmigoListView mFileListView;
    private FileListAdapter mAdapter;
    /**
     * Entries shown by the list. It is passed to the FileListAdapter constructor, replaced in full
     * after each finished load, and appended to by addSingleFile; each change is followed by
     * onDataChanged so the adapter redraws.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
    private View mLoadingProgressBar;
    /**
     * Created on the UI thread in onCreateView; a message from onPostExecue makes it hide the
     * loading bar.
     */
    private Handler mHandler;
    private AsyncTask<Integer, Integer, ArrayList<FileInfo>> mFileListUpdateAsyncTask;
    /**
     * Row to scroll back to after the next load, or -1 for none. onPreExecute sets it from
     * computeScrollPosition and restoreLastSelection uses it and then resets it.
     */
    private int mSelection = -1;
    /**
     * Pixel offset of the first visible row, used with setSelectionFromTop; -1 means plain
     * setSelection. computeScrollPosition resets it on each call.
     */
    private int mTop = -1;
    private FrameLayout mAdContainer;

    /**
     * Set to this at the end of onCreateView. setHasOptionsMenu compares it with the host's
     * current fragment, so only the page that is showing changes the menu.
     */
    private FileViewActivity mInstance = null;
    private FileOperationServiceImpl mFileOperationService;
    private FileViewOperationServiceCallback mFileViewOperationServiceCallback;

    /**
     * Computed once, when the class loads; onCreateView and getRealPath use it as the SD folder
     * path.
     */
    private static final String sdDir = Util.getSdDirectory();
    private String mFileType;
    /**
     * Static and null until setRootPath runs in onCreateView. isRootPath, getDatas, onResume and
     * getAllFilesUri call equals on it or compare against it, so it has to be set before any of
     * them run.
     */
    private static String ROOT_PATH = null;

    /**
     * Path passed to the previous computeScrollPosition call; it tells whether the new path is a
     * reload, a step deeper or a move elsewhere.
     */
    private String mPreviousPath;

    /**
     * One saved scroll place: an ancestor directory with its first visible row and that row's top
     * offset, kept so going back up can restore it.
     */
    private static class PathScrollPositionItem {
        String path;
        int pos;
        int top;

        PathScrollPositionItem(String _path, int _pos, int _top) {
            path = _path;
            pos = _pos;
            top = _top;
        }
    }

    private AmigoActivity mActivity;
    private View mRootView;
    /**
     * Stack of saved places ordered from outer to inner directory. computeScrollPosition pushes an
     * entry or updates the top one when going deeper, and pops entries when going back up.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();
    /**
     * True when the host was started with a data URI and not as a pick. onBack then returns false
     * right away without moving up a folder.
     */
    private boolean mBackspaceExit;
    /**
     * Created lazily on the worker thread in updateAppNames and closed by closeDatabaseHelper in
     * onDestroyView.
     */
    private AppFileDatabaseHelper mAppFileDatabaseHelper;
    private SecretServiceImpl mSecretService;
    /**
     * Path taken from the last broadcast intent's data while a compressed-file locate is pending;
     * onPostExecue looks it up and scrolls to it.
     */
    private String mLocationCompressFile;

    /**
     * 在列表中定位到指定文件
     */
    private void location(FileInfo info) {
        Log.d(TAG, "location : " + info);
        if (info == null) {
            return;
        }
        // Linear search by exact path. If no entry matches, index stays 0 and the list scrolls to
        // the top.
        ArrayList<FileInfo> allFiles = getAllFiles();
        String targetFile = info.filePath;
        int index = 0;
        for (FileInfo fileInfo : allFiles) {
            if (targetFile.equals(fileInfo.filePath)) {
                index = allFiles.indexOf(fileInfo);
                break;
            }
        }
        mFileListView.setSelection(index);
        // Clears the pending-locate flag, so later loads restore the saved scroll position instead
        // of locating again.
        CompressedFileManager.getInstance().setmIsCompressNeedLocation(false);
    }

    private void updateLocationCompressFile(Intent intent) {
        // The receiver calls this for every broadcast it gets; the path is kept only while a
        // compressed-file locate is pending and the intent has data.
        if (intent.getData() != null && CompressedFileManager.getInstance().ismIsCompressNeedLocation()) {
            mLocationCompressFile = intent.getData().getPath();
            Log.d(TAG, "mLocationCompressFile : " + mLocationCompressFile);
        }
    }

    /**
     * Registered by registerReceiver and unregistered in onDestroyView. Mount, unmount, eject and
     * the app's refresh action end multi-select (all but refresh), close the create or rename
     * dialog and reload the view. Package and locale changes only redraw the list; a favorites
     * change reloads it so favorite flags are read again.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "received broadcast: " + intent.toString());
            updateLocationCompressFile(intent);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals("com.obtatec.filemanager.ACTION_REFRESH")) {
                // finishActionMode does nothing for the refresh action, so a refresh keeps an open
                // multi-select.
                finishActionMode(action);
                dismissCreateOrRenameDialog();
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    // The mount list is updated first, so the readiness check in updateUI and the
                    // root listing in getDatas see the new set of storages. The pending cut or
                    // copy panel, running file tasks and the compress and extract states are then
                    // cleared before the reload.
                    DefaultStorageManager.getInstance().updateMountPointList(mActivity.getApplicationContext(), action);
                    hideConfirmPanelIfNeed();
                    cancelFileTask();
                    CompressedFileManager.getInstance().setmIsCompressFileState(false);
                    CompressedFileManager.getInstance().setmIsExtractFileState(false);
                } else {
                    // A plain refresh only hides the confirm panel; running file tasks and the
                    // compress or extract state are kept.
                    mFileViewInteractionHub.hideConfirmPanel();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)
                    || action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // Only notifies the adapter; the folder is not listed again.
                onDataChanged();
            } else if (action.equals("com.obtatec.filemanager.intent.action.FAVORITE_DATABASE_CHANGED")) {
                // Favorite flags are set during getDatas, so a full reload through updateUI is
                // what brings the change into the list.
                updateUI();
            }
        }
    };

    private void initSecretService() {
        // Results from the secret service come back through PrivateSecretCallbackImpl to this
        // fragment's onCrypt* methods.
        mSecretService = new SecretServiceImpl(mActivity, new PrivateSecretCallbackImpl(this));
    }

    private void initFileOperationService() {
        // The paste service reports waiting, progress, end and cancel to the callback created
        // here, which owns the paste dialogs.
        mFileViewOperationServiceCallback = new FileViewOperationServiceCallback();
        mFileOperationService = new FileOperationServiceImpl(mActivity, mFileViewOperationServiceCallback);
    }

    private void release() {
        // Called from onDestroyView; both services are created in onCreateView, so this relies on
        // that having run.
        mSecretService.release();
        mFileOperationService.release();
    }

    /**
     * Turns paste-service events into UI: a spinner while waiting or scanning media, then a
     * horizontal percent dialog with a Cancel button, a toast for each per-file failure, and a
     * menu refresh and reload when the paste ends or is cancelled. It keeps its own two dialogs,
     * separate from mProgressDialog used for encryption.
     */
    class FileViewOperationServiceCallback extends FileOperationServiceCallbackImpl {
        private FileProgressDialog mDialog;
        private AmigoProgressDialog mWaitingDialog;

        public void dismissDialog() {
            // Each dialog is dismissed only while mActivity is still a valid context. The
            // references are set to null, so the next begin or waiting event builds a fresh
            // dialog.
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
            // Any paste dialog still showing is closed first, so only the media-scan spinner is
            // left on screen.
            dismissDialog();
            mWaitingDialog = AmigoProgressDialog.show(mActivity, "",
                    mActivity.getString(R.string.msg_updating_media_store), true);
            mWaitingDialog.show();
        }

        @Override
        public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
            Log.d(TAG, "onCopyWaiting.");
            mWaitingDialog = AmigoProgressDialog.show(mActivity, "", mActivity.getString(R.string.wait) + "...", true);
            mWaitingDialog.show();
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
            Log.d(TAG, "onPasteBegin.");
            // The waiting spinner from onPasteWaiting is replaced by the progress dialog.
            if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }
            // If a progress dialog is already showing, it is kept and only an error is logged; no
            // second dialog is built.
            if (null != mDialog && mDialog.isShowing()) {
                Log.e(TAG, "onPasteBegin-exception");
            } else {
                mDialog = new FileProgressDialog(mActivity);
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The ENCRYPT task type gets the encryption title; every other type gets the paste
                // title.
                if (PasteAsyncTask.PasteAsyncTaskType.ENCRYPT == pasteAsyncTaskType) {
                    mDialog.setTitle(mActivity.getString(R.string.gn_encryption));
                } else {
                    mDialog.setTitle(mActivity.getString(R.string.operation_paste));
                }
                // Progress runs from 0 to 100, fed by ResultInfo.getPercentage in onPasting.
                mDialog.setProgress(0);
                mDialog.setMax(100);
                mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.operation_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "onPaste..Cancel click");
                                // Cancel puts up a spinner and asks the service to stop. The
                                // spinner and the progress dialog are then closed by dismissDialog
                                // when onPasteCanceled or onPasteEnd arrives.
                                mWaitingDialog = AmigoProgressDialog.show(getOuterActivity().mActivity, "", mActivity
                                        .getString(R.string.private_crypt_cancel) + "...", true);
                                mWaitingDialog.show();
                                mFileOperationService.cancelPasteFiles();
                            }
                        });
                // Back cannot close the dialog; only Cancel or the end of the task does.
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
            Log.d(TAG, "onPasteEnd.");
            dismissDialog();
            // Only COPY_FAIL and CUT_FAIL get a toast at the end; every other result ends without
            // one.
            if (Result.COPY_FAIL == result) {
                String pasteFailStr = mActivity.getString(R.string.copy_fail);
                ToastUtil.showToast(mActivity, pasteFailStr);
            } else if (Result.CUT_FAIL == result) {
                String cutFailStr = mActivity.getString(R.string.cut_fail);
                ToastUtil.showToast(mActivity, cutFailStr);
            }
            // Invalidating the menu makes onPrepareAmigoOptionsMenu pick the menu again, and
            // updateUI then reloads the folder to show the pasted files.
            mActivity.invalidateOptionsMenu();
            updateUI();
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
            dismissDialog();
            mActivity.invalidateOptionsMenu();
            updateUI();
        }

        @Override
        public void onPasting(ResultInfo resultInfo, final PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
            String fileName = resultInfo.getFileName();
            // Names of 15 or more characters are cut to 15 plus "..." for the failure toasts; a
            // 20-character name becomes its first 15 characters and "...". The progress message
            // and the same-folder toast use the full name.
            if (fileName != null && fileName.length() >= 15) {
                fileName = fileName.substring(0, 15) + "...";
            }
            if (Result.OPERATION_SUCCESS == resultInfo.getResult()) {
                if (mDialog != null) {
                    mDialog.setProgress(resultInfo.getPercentage());
                    mDialog.setMessage(resultInfo.getFileName());
                    // The count must have the form done/total; for example "3/10" gives
                    // setProgressNumber(3, 10).
                    String count = resultInfo.getCount();
                    String[] tmp = count.split("/");
                    mDialog.setProgressNumber(Integer.valueOf(tmp[0]), Integer.valueOf(tmp[1]));
                }
            } else if (Result.PASTE_SAME_FOLDER == resultInfo.getResult()) {
                mActivity.getString(R.string.paste_same_folder);
                // The full file name is the format argument of the same-folder message.
                ToastUtil.showStaticToast(mActivity, mActivity.getString(R.string.paste_same_folder, resultInfo.getFileName()));
            } else if (Result.PASTE_FAIL == resultInfo.getResult()) {
                String pasteFailStr = mActivity.getString(R.string.paste_fail);
                if (fileName != null) {
                    pasteFailStr += " " + fileName;
                }
                ToastUtil.showStaticToast(mActivity, pasteFailStr);
            } else if (Result.CUT_FAIL == resultInfo.getResult()) {
                String pasteFailStr = mActivity.getString(R.string.cut_fail);
                if (fileName != null) {
                    pasteFailStr += " " + fileName;
                }
                ToastUtil.showStaticToast(mActivity, pasteFailStr);
            } else if (Result.DELETE_DENY == resultInfo.getResult()) {
                String pasteFailStr = mActivity.getString(R.string.delete_deny);
                if (fileName != null) {
                    pasteFailStr += " " + fileName;
                }
                ToastUtil.showStaticToast(mActivity, pasteFailStr);
            } else if (Result.DELETE_FAIL == resultInfo.getResult()) {
                String pasteFailStr = mActivity.getString(R.string.delete_fail);
                if (fileName != null) {
                    pasteFailStr += " " + fileName;
                }
                ToastUtil.showStaticToast(mActivity, pasteFailStr);
            } else if (Result.INSUFFICIENT_MEMORY == resultInfo.getResult()) {
                // This message carries no file name.
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.insufficient_memory));
            }
        }

        final FileViewActivity getOuterActivity() {
            // Gives the enclosing fragment; the cancel click uses it to reach mActivity.
            return FileViewActivity.this;
        }

    }

    private boolean isGnSDCardReady() {
        // Ready means at least one storage is mounted. With none, updateUI shows the not-available
        // page and onBack returns false.
        return DefaultStorageManager.getInstance().getStorageMountedCount() > 0;
    }

    private void showEmptyView(boolean show) {
        // The empty view is looked up on each call; if the layout has none, nothing happens.
        View emptyView = mRootView.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void finishActionMode(String action) {
        // Only mount, unmount and eject end multi-select. It needs mAdapter and mActivity from
        // onCreateView, and the cast expects the host to be a FileExplorerActivity.
        if (!action.equals("com.obtatec.filemanager.ACTION_REFRESH")) {
            if (mAdapter != null && mActivity != null) {
                ActionMode actionMode = ((FileExplorerActivity) mActivity).getActionMode();
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }
    }

    private void dismissCreateOrRenameDialog() {
        // Closes the hub's create or rename dialog if one exists, so it is not left open over a
        // view that is being reloaded.
        if (mFileViewInteractionHub != null) {
            Dialog createOrRenameDialog = mFileViewInteractionHub.getmCreateOrRenameDialog();
            if (createOrRenameDialog != null) {
                createOrRenameDialog.dismiss();
            }
        }
    }

    private boolean isRootPath() {
        // A root is either the app-wide ROOT_PATH or any storage root known to
        // DefaultStorageManager; ROOT_PATH must already be set.
        return ROOT_PATH.equals(mFileViewInteractionHub.getCurrentPath())
                || DefaultStorageManager.getInstance().isRootPath(mFileViewInteractionHub.getCurrentPath());
    }

    private void updateMenu(Menu menu) {
        // At a root the menu has only the remote item; elsewhere it is the directory menu, with
        // bulk, show or hide and favorite items set for the current folder.
        LogUtil.d(TAG, "updateMenu.");
        // Leaving the choose-path menu is recorded for force-touch handling before the menu is
        // rebuilt.
        ForceTouchManager.getInstance().setInChoosePathState(false);
        // Called before onCreateView, mActivity may still be null; it is fetched again and, if
        // still missing, the menu is left empty.
        if (mActivity == null) {
            Log.e(TAG, "mactivity null");
            mActivity = (AmigoActivity) getActivity();
            if (mActivity == null) {
                Log.e(TAG, "mactivity null a");
                menu.clear();
                return;
            }
        }
        if (isRootPath()) {
            menu.clear();
            // Id 1 is the item that onAmigoOptionsItemSelected turns into the remote screen.
            MenuItem remoteItem = menu.add(Menu.NONE, 1, 0, R.string.tab_remote);
            remoteItem.setIcon(R.drawable.custom_menu_remote_light);
            remoteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.clear();
            mActivity.getMenuInflater().inflate(R.menu.gn_directory_menu_light, menu);
            // The cast expects the list view to wrap its adapter in a HeaderViewListAdapter. Bulk
            // selection is enabled only when the folder has entries and the host was not started
            // from outside.
            if (((HeaderViewListAdapter) mFileListView.getAdapter()).getWrappedAdapter().getCount() != 0 &&
                    !FileViewInteractionHub.isCalledFromOutside(mActivity)) {
                menu.findItem(R.id.action_bulk).setEnabled(true);
            } else {
                menu.findItem(R.id.action_bulk).setEnabled(false);
            }
            MenuItem item = menu.findItem(R.id.gn_directory_showhide);
            if (item != null) {
                // The title names the opposite of the current setting: with hidden files shown, it
                // offers to hide them.
                item.setTitle(Settings.instance().getShowDotAndHiddenFiles() ? R.string.operation_hide_sys
                        : R.string.operation_show_sys);
            }
            String currentPath = mFileViewInteractionHub.getCurrentPath();
            // Storage mount roots cannot be made favorites, so the item is hidden there.
            if (DefaultStorageManager.getInstance().isStorage(currentPath)) {
                menu.findItem(R.id.gn_directory_favorite).setVisible(false);
            } else {
                // A database helper is opened just for this check and closed right after it.
                FavoriteDatabaseHelper favoriteDatabaseHelper = new FavoriteDatabaseHelper(mActivity, null);
                MenuItem favoriteMenuItem = menu.findItem(R.id.gn_directory_favorite);
                if (favoriteMenuItem != null && mFileViewInteractionHub != null) {
                    menu.findItem(R.id.gn_directory_favorite).setVisible(true);
                    // The title toggles between unfavorite and favorite, chosen by whether the
                    // current path is already stored as a favorite.
                    favoriteMenuItem.setTitle(favoriteDatabaseHelper.isFavorite(mFileViewInteractionHub.getCurrentPath()) ? R.string.operation_unfavorite
                            : R.string.operation_favorite);
                }
                favoriteDatabaseHelper.close();
            }
        }
    }

    private void updateMenuInChoosePathState(Menu menu) {
        // Builds the menu used while a cut, copy, compress, extract or private operation waits for
        // a target folder. The confirm item's title and the new-folder item's state are set for
        // the current folder.
        MenuItem confirmMenuItem = null;
        int confirmValue = R.string.operation_paste;
        MenuItem newFolderMenuItem = null;
        try {
            // A failed inflate is only logged; the null checks below then handle items that are
            // missing.
            mActivity.getMenuInflater().inflate(R.menu.menu_cut_or_copy_state, menu);
        } catch (Exception e) {
            Log.e(TAG, "update menu exception.", e);
        }
        confirmMenuItem = menu.findItem(R.id.menu_confirm);
        if (confirmMenuItem != null) {
            // While files are being picked for sending, confirm is labelled send and enabled only
            // with a selection.
            if (mFileViewInteractionHub.isSelectingFiles()) {
                boolean bEnabled = (mFileViewInteractionHub.getSelectedFileList().size() != 0);
                confirmMenuItem.setEnabled(bEnabled);
                confirmValue = R.string.operation_send;
            }
            // The root check sets the final enabled state: confirm is disabled at any root and
            // enabled elsewhere.
            if (isRootPath()) {
                confirmMenuItem.setEnabled(false);
            } else {
                confirmMenuItem.setEnabled(true);
            }
            // Title order: a secret or private state gives OK; otherwise extract, then compress;
            // otherwise paste or send, chosen above.
            if (SecretManager.getInstance().isEncryptOrDecryptState() ||
                    SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
                confirmMenuItem.setTitle(R.string.ok);
            } else if (CompressedFileManager.getInstance().isExtractFileState()) {
                confirmMenuItem.setTitle(R.string.menu_item_extract);
            } else if (CompressedFileManager.getInstance().isCompressFileState()) {
                confirmMenuItem.setTitle(R.string.menu_item_compress);
            } else {
                confirmMenuItem.setTitle(confirmValue);
            }
        } else {
            Log.e(TAG, "menuItemConfirm == null.");
        }
        newFolderMenuItem = menu.findItem(R.id.menu_new_folder);
        if (newFolderMenuItem != null) {
            // A new folder cannot be made at a root, where the list shows storages.
            if (isRootPath()) {
                newFolderMenuItem.setEnabled(false);
            } else {
                newFolderMenuItem.setEnabled(true);
            }
        } else {
            Log.e(TAG, "menuItemNewFolder == null.");
        }

        // Force-touch handling is told it is in choose-path state only after the menu is built.
        ForceTouchManager.getInstance().setInChoosePathState(true);
    }

    private static void setRootPath() {
        // Copies the storage manager's root into the static ROOT_PATH that the path checks compare
        // against.
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
    }

    private void setHub(FileViewActivity activity) {
        // The hub gets this fragment as its listener; it must exist before onCreateView sets its
        // mode, root and current path.
        mFileViewInteractionHub = new FileViewInteractionHub(activity);
    }

    private void checkToRefreshFileList() {
        // Runs on the same one-thread pool as directory loads, so the check waits behind any load
        // in progress.
        fileViewThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                File file = new File(mFileViewInteractionHub.getCurrentPath());
                // File.lastModified gives 0 for a path that does not exist, so a missing folder is
                // reloaded unless the hub also recorded 0.
                final long newModifiedTime = file.lastModified();
                long useTime = System.currentTimeMillis() - begin;
                Log.d(TAG, "updateCurrentDirFileList  useTime.=" + useTime);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionMode actionMode = ((FileExplorerActivity) mActivity).getActionMode();
                        // Reloads only when the folder's time differs from the one the hub
                        // recorded and no multi-select is open. Returning to an unchanged folder
                        // therefore keeps its list and scroll place.
                        if (mFileViewInteractionHub.getDirModifiedTime() != newModifiedTime &&
                                actionMode == null) {
                            Log.d(TAG, "need refresh ui.");
                            mFileViewInteractionHub.refreshFileList();
                        } else {
                            Log.d(TAG, "don't need refresh ui.");
                        }
                    }
                });
            }
        });
    }

    private void setLoadingProgressBarVisible(boolean visible) {
        // Called from onCreateView before the layout may have the view; without it nothing
        // changes.
        if (mLoadingProgressBar == null) {
            return;
        }
        if (visible) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.GONE);
        }

        if (mActivity != null) {
            // Each change in loading state makes the options menu be prepared again.
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * UI-thread side of FileUpdateTask. onPreExecute saves the scroll place and shows the spinner.
     * onPostExecue drops results for a path that is no longer current, replaces and sorts the
     * list, shows the empty view when needed, and then restores the scroll place or scrolls to a
     * compressed file.
     */
    FileUpdateListener updateListener = new FileUpdateListener() {
        @Override
        public void onPreExecute(String path) {
            Log.d(TAG, "onPreExecute, path: " + path);
            // Must run before the list is replaced, so it reads the first visible row of the
            // folder being left.
            mSelection = computeScrollPosition(path);
            setLoadingProgressBarVisible(true);
        }

        @Override
        public void onPostExecue(String path, FileSortHelper mFileSortHelper, ArrayList<FileInfo> result) {
            Log.d(TAG, "onPostExecute.query path: " + path + ", result: "
                    + (result == null ? "null" : result.size()));

            // A result for a path the user has already left is dropped; the spinner stays until
            // the load for the current path ends.
            if (mFileViewInteractionHub != null && !mFileViewInteractionHub.getCurrentPath().equals(path)) {
                Log.d(TAG, "path not same as current path, ignore the result, current path = " + mFileViewInteractionHub.getCurrentPath());
                return;
            }
            // Message 0 makes mHandler hide the loading spinner.
            mHandler.obtainMessage(0).sendToTarget();
            if (result != null) {
                synchronized (this) {
                    mFileNameList.clear();
                    mFileNameList.addAll(result);

                    // Root lists are not sorted; they keep the order of
                    // getMountedStorageArrayOnSort used in getDatas.
                    if (path.equals(ROOT_PATH) || DefaultStorageManager.getInstance().isRootPath(path)) {
                        onDataChanged();
                    } else {
                        sortCurrentList(mFileSortHelper);
                    }
                }
                // The empty view shows only for an empty folder while storage is ready; with no
                // storage, updateUI shows its own page instead.
                showEmptyView(result.size() == 0 && isGnSDCardReady());
                boolean isLocationCompressFile = CompressedFileManager.getInstance().ismIsCompressNeedLocation();
                // A pending compressed-file locate takes the place of the saved scroll position
                // for this load.
                if (isLocationCompressFile) {
                    FileInfo locationCompressFileInfo = Util.GetFileInfo(mLocationCompressFile);
                    location(locationCompressFileInfo);
                } else {
                    restoreLastSelection();
                }
                if (null != mActivity) {
                    mActivity.invalidateOptionsMenu();
                }
                // A null result comes from a missing folder, a path that is not a folder, a failed
                // listing or a missing hub. The old list is kept and the refresh is marked as
                // failed.
                isFileViewFreshSuccess = true;
            } else {
                isFileViewFreshSuccess = false;
            }
            if (mFileViewInteractionHub != null) {
                // Lets the hub accept item clicks again once a load has finished, whether it
                // worked or not.
                mFileViewInteractionHub.setDoingItemClick(false);
            }
        }
    };

    protected void restoreLastSelection() {
        // With mTop at -1 the row goes to the top of the view; otherwise it keeps its saved pixel
        // offset. For example, row 12 with mTop -30 comes back 30 pixels above the top edge, as it
        // was.
        if (mSelection != -1) {
            if (mTop == -1) {
                mFileListView.setSelection(mSelection);
            } else {
                mFileListView.setSelectionFromTop(mSelection, mTop);
            }
        }
        // Reset so the next load starts at its own computed place and does not reuse this one.
        mSelection = -1;
    }

    /**
     * One thread runs every directory load and modified-time check in the order they were
     * submitted. Stale results are still dropped in onPostExecue by comparing paths.
     */
    final ExecutorService fileViewThreadPool = Executors.newFixedThreadPool(1);

    /**
     * Set by onPostExecue: true when the last load for the current path gave a list.
     */
    boolean isFileViewFreshSuccess = false;


    /**
     * One directory load. run posts onPreExecute to the UI thread, lists the folder on the worker
     * thread, then posts the result. Both posts come from the same thread in that order, so the
     * listener sees pre before post.
     */
    class FileUpdateTask implements Runnable {

        private String path;

        private FileSortHelper sort;

        private FileUpdateListener listener;

        public FileUpdateTask(String path, FileSortHelper sort, FileUpdateListener runnable) {
            this.path = path;
            this.sort = sort;
            this.listener = runnable;
        }

        private void onPostExecute(final ArrayList<FileInfo> result) {
            // The listener is called on the UI thread, because it changes the list and its views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPostExecue(path, sort, result);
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

        private ArrayList<FileInfo> runCoreTask() {
            Log.d(TAG, "runCoreTask.");
            File file = new File(path);
            // Returns null for a missing path or a path that is not a folder; onPostExecue treats
            // that as a failed refresh.
            if (!file.exists()) {
                return null;
            } else if (!file.isDirectory()) {
                return null;
            }
            return getDatas(path);
        }

        public ArrayList<FileInfo> getDatas(String path) {
            Log.d(TAG, "getDatas begin, path: " + path);
            File file = new File(path);
            // The two mount paths are passed to updateAppNames, which uses them to match each
            // row's is_sdcard value to the storage a folder is on.
            String sdcardPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
            String sdcard2Path = DefaultStorageManager.getInstance().getStorageMountPath(2);

            if (sdcardPath != null && file.getAbsolutePath().equals(sdcardPath)) {
                // sd0
            } else {
                if (sdcard2Path != null && file.getAbsolutePath().equals(sdcard2Path)) {
                    // sd1
                }
            }
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            FileInfo lFileInfo = null;
            Log.d(TAG, "list files begin.");
            // Children are filtered by the category helper's filter; at a root the listing is
            // replaced just below.
            File[] listFiles = file.listFiles(mFileCagetoryHelper.getFilter());
            Log.d(TAG, "list files end.");

            if (path.equals(ROOT_PATH) || DefaultStorageManager.getInstance().isRootPath(path)) {
                Log.d(TAG, "path: " + path + ", ROOT_PATH: " + ROOT_PATH + ", isRootPath: " + DefaultStorageManager.getInstance().isRootPath(path));
                // At a root the list shows the mounted storages themselves, in the manager's
                // order, not the folder's contents.
                listFiles = DefaultStorageManager.getInstance().getMountedStorageArrayOnSort();
            }

            // Null stops the load when the listing failed or the hub is gone.
            if (listFiles == null || (mFileViewInteractionHub == null)) {
                Log.d(TAG, "doInBackground, mInterrupt == true, listFiles == null: " + (listFiles == null) + ", mFileViewInteractionHub == null: "
                        + (mFileViewInteractionHub == null));
                return null;
            }
            for (File child : listFiles) {
                if (child == null) {
                    Log.e(TAG, "child == null");
                    continue;
                }
                String absolutePath = child.getAbsolutePath();
                // A child must pass isNormalFile and shouldShowFile. The entry built next may
                // still be null and is then skipped.
                if (Util.isNormalFile(absolutePath) && Util.shouldShowFile(absolutePath)) {
                    // GetGnFileInfo with mFileType is used only in a typed pick outside the roots;
                    // every other case uses GetFileInfo.
                    if (mFileType == null || path.equals(ROOT_PATH) || DefaultStorageManager.getInstance().isRootPath(path)) {
                        lFileInfo = Util.GetFileInfo(child, mFileCagetoryHelper.getFilter(),
                                Settings.instance().getShowDotAndHiddenFiles());
                    } else {
                        lFileInfo = Util
                                .GetGnFileInfo(child, mFileCagetoryHelper.getFilter(),
                                        Settings.instance().getShowDotAndHiddenFiles(), mFileType);
                    }
                    if (lFileInfo != null) {
                        fileList.add(lFileInfo);
                    }
                }
            }
            // Both steps run on the worker thread and read databases before the list reaches the
            // UI.
            updateAppNames(sdcardPath, sdcard2Path, fileList);
            updateFileInfoFavoriteState(fileList);

            return fileList;
        }

        private void updateAppNames(String sdcardPath, String sdcard2Path, ArrayList<FileInfo> fileList) {
            Cursor cursor = null;
            // Runs only when the default locale is zh-CN. The lower-cased locations of all folders
            // are collected and queried at once. For each folder, every row is then checked for a
            // matching location and a storage flag that fits. A folder with no match gets an empty
            // list, and files keep their appNames untouched.
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                List<String> locationList = new ArrayList<String>();
                for (FileInfo fileInfo : fileList) {
                    if (fileInfo.isDir) {
                        locationList.add(Util.getLocation(fileInfo.filePath).toLowerCase());
                    }
                }
                try {
                    if (mAppFileDatabaseHelper == null) {
                        // Created on first use, on the worker thread.
                        mAppFileDatabaseHelper = new AppFileDatabaseHelper(mActivity);
                    }
                    Log.d(TAG, "query app names begin.");
                    cursor = mAppFileDatabaseHelper.queryIgnoreCase(locationList);
                    if (cursor != null && cursor.moveToFirst()) {
                        Log.d(TAG, "cursor count: " + cursor.getCount());
                        for (FileInfo fileInfo : fileList) {
                            List<String> appNames = null;
                            if (!fileInfo.isDir) {
                                continue;
                            } else {
                                appNames = new ArrayList<String>();
                            }
                            // The cursor is rewound for each folder, so the work is folders times
                            // rows.
                            cursor.moveToFirst();
                            String filePath = fileInfo.filePath;
                            do {
                                String appPath = cursor.getString(cursor.getColumnIndex("location"));
                                String appName = cursor.getString(cursor.getColumnIndex("name"));
                                int isSdcard = cursor.getInt(cursor.getColumnIndex("is_sdcard"));
                                LogUtil.d(TAG,
                                        "fileLocation: " + Util.getLocation(filePath).toLowerCase() + ", appName: " + appName + ", location: " + appPath);
                                // Skips rows whose storage flag does not fit the folder: a folder
                                // under sdcardPath accepts values 0 or 2, and one under
                                // sdcard2Path accepts 1 or 2. For example, a folder under
                                // sdcard2Path skips a row with value 0.
                                if (!(sdcardPath != null && filePath.startsWith(sdcardPath)
                                        && (isSdcard == 2 || isSdcard == 0) || sdcard2Path != null && filePath.startsWith(sdcard2Path)
                                        && (isSdcard == 2 || isSdcard == 1))) {
                                    continue;
                                }
                                String fileLocation = Util.getLocation(filePath).toLowerCase();
                                // Case is ignored, as in the query, so rows stored with capitals match too.
                                if (fileLocation.equalsIgnoreCase(appPath)) {
                                    LogUtil.d(TAG, "fileLocation: " + fileLocation + ", appName: " + appName);
                                    appNames.add(appName);
                                    // only the first matching app name is kept
                                    break;
                                }
                            } while (cursor.moveToNext());
                            // A folder with no matching row gets an empty list, not null.
                            fileInfo.appNames = appNames;
                        }
                    } else {
                        Log.d(TAG, "cursor == null or result size <= 0.");
                    }
                } catch (Exception e) {
                    // An error leaves the folders not yet reached without app names; the cursor is
                    // still closed in finally.
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                Log.i(TAG, "do not show appNames info while system language is not zh-CN.");
            }
        }

        @Override
        public void run() {
            onPreExecute();
            // The core task runs on the calling worker thread, between the two UI posts.
            onPostExecute(runCoreTask());
        }

    }

    /**
     * Both methods are called on the UI thread by FileUpdateTask.
     */
    interface FileUpdateListener {

        public void onPreExecute(String path);

        public void onPostExecue(String path, FileSortHelper sort, ArrayList<FileInfo> result);
    }

    private void updateFileInfoFavoriteState(ArrayList<FileInfo> fileList) {
        // An empty or null list returns at once, before any database work.
        if (fileList == null || fileList.size() <= 0) {
            Log.e(TAG, "fileList == null || fileList.size() <= 0.");
            return;
        }
        Cursor cursor = null;
        try {
            FavoriteDatabaseHelper favoriteDatabaseHelper = new FavoriteDatabaseHelper(mActivity, null);
            cursor = favoriteDatabaseHelper.query();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 2 of each favorites row is read as a path; the match is exact and
                    // case-sensitive, and only the first entry with that path is marked.
                    String favorite = cursor.getString(2);
                    for (FileInfo fileInfo : fileList) {
                        if (favorite.equals(fileInfo.filePath)) {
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
            // A database error leaves the remaining entries unmarked but does not stop the load.
            Log.e(TAG, "db operation exception.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private int computeScrollPosition(String path) {
        // Worked example: with the previous path /s/a and a new path /s/a/b, the entry (/s/a,
        // first, top) is pushed and 0 is returned. Back at /s/a, the loop finds /s/a as a prefix,
        // so i is 1; its saved row and offset are returned and it is popped. The prefix test is
        // plain string startsWith.
        LogUtil.d(TAG, "computeScrollPosition, path: " + path);
        int selection = 0;
        if (path == null) {
            Log.e(TAG, "null == path");
            return 0;
        }
        // Cleared on every call, so a newly opened folder uses setSelection unless a saved offset
        // is found below.
        mTop = -1;
        // On the first call ever, 0 is returned and the stack is not touched.
        if (mPreviousPath != null) {
            // A reload of the same path keeps its place. Going deeper saves the previous
            // directory's position: its top entry is updated, or it is pushed, and the new
            // directory opens at row 0.
            if (path.startsWith(mPreviousPath)) {
                int first = mFileListView.getFirstVisiblePosition();
                int top = 0;
                int count = mFileListView.getChildCount();
                // The top offset is read only when more than one row is on screen; otherwise it
                // stays 0.
                if (count > 1) {
                    top = mFileListView.getChildAt(0).getTop();
                }
                if (path.equals(mPreviousPath)) {
                    // The same path is being reloaded: the current first row and its offset are
                    // kept.
                    mTop = top;
                    selection = first;
                } else if (mScrollPositionList.size() != 0
                        && mPreviousPath
                        .equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).pos = first;
                    mScrollPositionList.get(mScrollPositionList.size() - 1).top = top;
                    LogUtil.i(TAG, "computeScrollPosition: update item: " + mPreviousPath + " "
                            + first + " stack count:" + mScrollPositionList.size());
                } else {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, first, top));
                    LogUtil.i(TAG, "computeScrollPosition: add item: " + mPreviousPath + " " + first
                            + " stack count:" + mScrollPositionList.size());
                }
            } else {
                // look back until we can find the path or we know it's a new
                // path
                int i = 0;
                for (; i < mScrollPositionList.size(); i++) {
                    if (path.startsWith(mScrollPositionList.get(i).path)) {
                        // do nothing
                    } else {
                        break;
                    }
                }
                if (i > 0) {
                    // The deepest stack entry that is still a prefix of the new path gives the row
                    // and offset to restore.
                    selection = mScrollPositionList.get(i - 1).pos;
                    mTop = mScrollPositionList.get(i - 1).top;
                }

                // Removes that entry and every entry above it. When i is 0 the new path lies
                // outside the whole stack: j runs down to -1, every entry is removed and 0 is
                // returned.
                for (int j = mScrollPositionList.size() - 1; j >= i - 1; j--) {
                    if (j >= 0) {
                        mScrollPositionList.remove(j);
                    }
                }
            }
        }
        LogUtil.i(TAG, "computeScrollPosition: result pos: " + path + " " + selection
                + " stack count:" + mScrollPositionList.size());
        // Stored so the next call can compare against it.
        mPreviousPath = path;
        return selection;
    }

    private void onRealCryptBegin(boolean type) {
        Log.d(TAG, "onRealCryptBegin.type:" + type);
        // Each crypt start builds a new progress dialog through showDialog.
        showDialog(type);
    }

    private void onRealCryptEnd(final boolean type, final List<String> sourceRresult, final List<String> targetResult, final int totalFiles) {
        Log.d(TAG, "onRealCryptEnd.");
        // On the UI thread: close the dialog, clear the private and secret states, show the count
        // toast, update favorites for the source paths, maybe show the guide, clear the icon cache
        // and reload.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
                SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                showToast(targetResult, totalFiles, type);
                Set<File> fileList = new HashSet<File>();
                // Source paths become a set of File objects for updateFavorite in the hub.
                for (String filePath : sourceRresult) {
                    fileList.add(new File(filePath));
                }
                mFileViewInteractionHub.updateFavorite(fileList);
                SecretManager.getInstance().showSecretGuideIfNeed(mActivity, "has_show_guide");
                // The icon cache is cleared before the reload, so icons are loaded again for the
                // changed files.
                FileIconLoader.clearMemoryCache();
                updateUI();
            }
        });

    }

    private void onRealCryptCancelled(final boolean type, final List<String> result, final int totalFiles) {
        Log.d(TAG, "onRealCryptCancelled.");
        // The dialog and both states are cleared on the calling thread. The summary dialog is
        // posted only while the activity is neither finishing nor destroyed.
        dismissDialog();
        FileIconLoader.clearMemoryCache();
        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = "";
                    String msg = "";
                    if (true == type) {
                        title = mActivity.getString(R.string.private_encrypt_interrupt_title);
                        // The message takes the total file count and the size of the result list.
                        msg = mActivity.getString(R.string.private_encrypt_interrupt_message2, totalFiles, result.size());
                    } else if (false == type) {
                        title = mActivity.getString(R.string.private_decrypt_interrupt_title);
                        msg = mActivity.getString(R.string.private_decrypt_interrupt_message2, totalFiles, result.size());
                    }
                    // Pressing OK comes back through onOnlyOkDialogClick, which clears the states
                    // again and reloads.
                    PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity, title, msg, FileViewActivity.this);
                    dialog.getDialog().show();
                    Log.d(TAG, "dialog is showing");
                }
            });
        } else {
            Log.e(TAG, "isFinishing.");
        }
    }

    private void onRealCrypting(final ResultInfo info) {
        // Updates the crypt dialog from the UI thread; nothing happens once the dialog is gone.
        // The count has the form done/total, so "2/5" gives setProgressNumber(2, 5).
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(info.getPercentage());
                    String count = info.getCount();
                    String[] tmp = count.split("/");
                    mProgressDialog.setProgressNumber(Integer.valueOf(tmp[0]), Integer.valueOf(tmp[1]));
                }
            }
        });
    }

    private void onRealCryptException(boolean isEncypt, int errorCode) {
        // The error code is passed to PrivateUtil.showTip, which picks the message.
        dismissDialog();
        PrivateUtil.showTip(mActivity, isEncypt, errorCode);
    }

    private void showToast(List<String> targetResult, int total, boolean isEncrypt) {
        // All files done gives the success toast, none gives the fail toast, and otherwise the
        // counts are shown. For example, total 5 and 3 done shows 3 done and 2 failed; the failed
        // count never goes below 0.
        int successCount = targetResult.size();
        Log.d(TAG, "total: " + total + "success:" + successCount);
        if (total == successCount) {
            ToastUtil.showToast(mActivity,
                    mActivity.getString(isEncrypt ? R.string.private_encrypt_success : R.string.private_decrypt_success));
        } else if (successCount == 0) {
            ToastUtil.showToast(mActivity, mActivity.getString(isEncrypt ? R.string.private_encrypt_fail : R.string.private_decrypt_fail));
        } else {
            ToastUtil.showToast(mActivity,
                    isEncrypt ? mActivity.getString(R.string.private_encrypt_fail_num, successCount, (total - successCount) > 0 ? (total - successCount) : 0)
                            : mActivity.getString(R.string.private_decrypt_fail_num, successCount, (total - successCount) > 0 ? (total - successCount) : 0));
        }

    }

    /**
     * Progress dialog for encryption and decryption only; paste dialogs are held by
     * FileViewOperationServiceCallback.
     */
    private FileProgressDialog mProgressDialog = null;

    private void dismissDialog() {
        // Closes only the crypt dialog, and only while mActivity is a valid context; the reference
        // is cleared so the next start builds a new one.
        if (ContextUtil.isValidContext(mActivity)) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    private void showDialog(final boolean isEncrypt) {
        // A new dialog is built on each call and replaces the previous reference.
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        if (true == isEncrypt) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_encypting));
        } else if (false == isEncrypt) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_decypting));
        }

        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        // Cancel shows a toast and asks the service to cancel encryption or decryption, chosen by
        // the flag; the dialog closes later in onRealCryptCancelled.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.private_crypt_cancel));
                if (true == isEncrypt) {
                    mSecretService.cancelEncryptFiles();
                } else if (false == isEncrypt) {
                    mSecretService.cancelDecryptFiles();
                }

            }
        });

        // Back cannot close the dialog; it closes on end, cancel or error.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The five IPrivateSecretCallback methods forward to the onRealCrypt* methods. successFiles
     * from onCryptEnd and the exception from onCryptException are not passed on.
     */
    @Override
    public void onCryptBegin(boolean isEncypt) {
        onRealCryptBegin(isEncypt);
    }

    @Override
    public void onCrypting(ResultInfo info) {
        onRealCrypting(info);
    }

    @Override
    public void onCryptEnd(boolean isEncypt, List<String> sourceRresult, List<String> targetResult, int totalFiles, int successFiles) {
        onRealCryptEnd(isEncypt, sourceRresult, targetResult, totalFiles);
    }

    @Override
    public void onCryptCancelled(boolean isEncypt, List<String> result, int totalFiles) {
        onRealCryptCancelled(isEncypt, result, totalFiles);
    }

    @Override
    public void onCryptException(boolean isEncypt, Exception exception, int errorCode) {
        onRealCryptException(isEncypt, errorCode);
    }

    /**
     * The setup order matters: the hub must exist before its mode and paths are set, ROOT_PATH
     * must be set before the first reload, and the services come last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mRootView = inflater.inflate(R.layout.file_explorer_list_lightaaa, container, false);
        mLoadingProgressBar = mRootView.findViewById(R.id.loading_view);
        setLoadingProgressBarVisible(false);
        // Created on the UI thread, so the hide-spinner message from onPostExecue runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "handle message, set loading progress bar visible false.");
                setLoadingProgressBarVisible(false);
            }
        };

        mFileCagetoryHelper = new FileCategoryHelper(mActivity);
        setHub(this);

        Intent intent = mActivity.getIntent();
        String action = intent.getAction();
        // A non-empty pick action puts the hub into Pick mode; any other action, or none, gives
        // View mode.
        if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_PICK)
                || action.equals(Intent.ACTION_GET_CONTENT)
                || action.equals(FILE_PICK_ACTION))) {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.Pick);
            mFileType = intent.getStringExtra(ADD_FILE_TYPE);
            boolean pickFolder = intent.getBooleanExtra(PICK_FOLDER, false);
            if (!pickFolder) {
                String[] exts = intent.getStringArrayExtra(EXT_FILTER_KEY);
                if (exts != null) {
                    mFileCagetoryHelper.setCustomCategory(exts);
                }
            } else {
                // A folder pick sets an empty custom category and shows the confirm and cancel
                // bar.
                mFileCagetoryHelper.setCustomCategory(new String[] {});
                (mRootView.findViewById(R.id.pick_operation_bar)).setVisibility(View.VISIBLE);
                (mRootView.findViewById(R.id.button_pick_confirm)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Confirm returns the current path parsed as an intent URI. If parsing
                            // fails, the host stays open.
                            Intent data = Intent.parseUri(mFileViewInteractionHub.getCurrentPath(),
                                    0);
                            mActivity.setResult(Activity.RESULT_OK, data);
                            mActivity.finish();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                    }
                });
                (mRootView.findViewById(R.id.button_pick_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
            }
        } else {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
        }

        mAdContainer = (FrameLayout)mRootView.findViewById(R.id.ad);
        mFileListView = (AmigoListView) mRootView.findViewById(R.id.file_path_list);
        int directionMargin = (int) mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left);
        mFileListView.setDividerPaddingStart(directionMargin);

        mFileIconHelper = new FileIconHelper();
        mAdapter = new FileListAdapter(mActivity, savedInstanceState, R.layout.file_browser_item, mFileNameList, mFileViewInteractionHub, mFileIconHelper);
        setForcetouchListener();

        // key_base_sd defaults to the opposite of the read-root preference.
        boolean baseSd = intent.getBooleanExtra("key_base_sd", !FileExplorerPreferenceActivity.isReadRoot(mActivity));
        Log.i(TAG, "baseSd = " + baseSd);

        String rootDir = intent.getStringExtra(ROOT_DIRECTORY);
        // With no root extra, the root is sdDir when baseSd is true and "/" otherwise. With an
        // extra that is a prefix of sdDir while baseSd is true, the root is narrowed to sdDir: if
        // sdDir were /x/y, an extra of /x becomes /x/y.
        if (TextUtils.isEmpty(rootDir)) {
            if (baseSd) {
                rootDir = sdDir;
            } else {
                rootDir = "/";
            }
        } else if (baseSd) {
            if (sdDir.startsWith(rootDir)) {
                rootDir = sdDir;
            }
        }
        mFileViewInteractionHub.setRootPath(rootDir);
        // ROOT_PATH is set here, before refreshFileList below and before any path check reads it.
        setRootPath();

        final Uri uri = intent.getData();
        String dir = null;
        // With baseSd, a URI path that is a prefix of sdDir, an ancestor or sdDir itself, is
        // raised to sdDir; any other path is used as given.
        if (uri != null) {
            if (baseSd) {
                if (!sdDir.startsWith(uri.getPath())) {
                    dir = uri.getPath();
                } else {
                    dir = sdDir;
                }
            } else {
                dir = uri.getPath();
            }
        } else {
            // With no URI, a nonzero stored setting and exactly one mounted storage open that
            // storage. Every other case opens ROOT_PATH.
            int path = SharedPreferencesUtil.getFileViewDefaultRootPath(mActivity);
            if (path != 0) {
                if (DefaultStorageManager.getInstance().getStorageMountedCount() == 1) {
                    dir = DefaultStorageManager.getInstance().getMountedStorageList().get(0).getPath();
                    if (dir == null) {
                        dir = ROOT_PATH;
                    }
                } else {
                    dir = ROOT_PATH;
                }
            } else {
                dir = ROOT_PATH;
            }
        }
        mFileViewInteractionHub.setCurrentPath(dir);
        LogUtil.i(TAG, "CurrentDir = " + dir);

        // True only when a data URI was given and the action is empty or neither ACTION_PICK nor
        // ACTION_GET_CONTENT.
        mBackspaceExit = (uri != null && (TextUtils.isEmpty(action) || (!action.equals(Intent.ACTION_PICK) && !action
                .equals(Intent.ACTION_GET_CONTENT)))) ? true : false;
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mFileListView);
        // dir is null only when the data URI has no path; then no first load or tab is started
        // here.
        if (dir != null) {
            mFileViewInteractionHub.refreshFileList();
            mFileViewInteractionHub.showNavigationPathTab(dir);
        }
        // Registered before updateUI so storage changes from now on reach the view; unregistered
        // in onDestroyView.
        registerReceiver();
        updateUI();

        if (dir != null) {
            displayOptionMenu();
        }
        // Set only after the menu calls above, which compare mInstance with the host's current
        // fragment.
        mInstance = this;
        // Services are created last; their callbacks use mActivity and the views built above.
        initSecretService();
        initFileOperationService();

        return mRootView;
    }

    @Override
    public void onDataChanged() {
        // Redraws the adapter on the UI thread, then after 50 ms checks the ad. On page 1, away
        // from a root view, one load is tried until mAdLoaded is reset. At a root view the ad
        // container is shown, the exposure event is logged, and mAdLoaded is reset so the next
        // non-root visit loads again.
        runOnUiThread(new Runnable() {
            @Override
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
                                        Log.e("adtrace2", " mPagePosition:" + FileExplorerActivity.mPagePosition);
                                    }
                                    if (FileExplorerActivity.mPagePosition == 1) {
                                        if (!mAdLoaded && !FileListItem.isRootView) {
                                            if (isDebug) {
                                                Log.e("adtrace2", "loadAdIfNeed");
                                            }
                                            mAdLoaded = true;
                                            loadAdIfNeed();
                                        }
                                    }
                                    if (isDebug) {
                                        Log.e("adtrace2", " FileListItem.isRootView:" + FileListItem.isRootView);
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

    @Override
    public void addSingleFile(FileInfo file) {
        // Appended at the end without sorting; the next load replaces the list.
        mFileNameList.add(file);
        onDataChanged();
    }

    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    /** Lists path on the worker thread; updateListener shows the result. */
    @Override
    public boolean onRefreshFileList(String path, FileSortHelper sort) {
        // Only queues the load; the list changes later on the UI thread through updateListener.
        fileViewThreadPool.execute(new FileUpdateTask(path, sort, updateListener));
        return true;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public synchronized FileInfo getItem(int pos) {
        // An out-of-range position returns null and logs the size; callers must handle null.
        if (pos >= 0 && pos <= (mFileNameList.size() - 1)) {
            return mFileNameList.get(pos);
        } else {
            Log.e(TAG, "getItem error, mFileNameList.size() : " + mFileNameList.size() + " pos : " + pos);
        }
        return null;
    }

    @Override
    public void onPick(FileInfo f) {
        Log.d(TAG, "onPick, fileInfo: " + f.toString());
        try {
            Intent intent;
            // In a typed pick the result carries the path in a "name" extra. Otherwise it carries
            // the URI from UriParseUtil with read permission granted. Any exception is logged and
            // the host stays open.
            if (mFileType != null) {
                intent = new Intent();
                intent.putExtra("name", f.filePath);
            } else {
                intent = Intent.parseUri(UriParseUtil.getUri(f.filePath).toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } catch (URISyntaxException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean shouldHideMenu(int menu) {
        return false;
    }

    /**
     * A cut or copy, a compress or extract, or a private decrypt that waits for its target folder
     * gets the choose-path menu; otherwise the folder's own menu.
     */
    @Override
    public void onPrepareAmigoOptionsMenu(Menu menu) {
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
        // The menu is shown through setHasOptionsMenu, which acts only when this page is the one
        // showing.
        setHasOptionsMenu(true);
    }

    /**
     * Each item of updateMenu and updateMenuInChoosePathState goes to the hub's handler; the
     * remote item (id 1, at a storage root) opens the FTP screen.
     */
    @Override
    public void onAmigoOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_new_folder) {
            mFileViewInteractionHub.actionMenuItemNewFolder();
        } else if (id == R.id.menu_confirm) {
            mFileViewInteractionHub.actionMenuItemConfirm();
        } else if (id == R.id.action_bulk) {
            // Bulk selection puts the adapter into multi-choice mode.
            mAdapter.enterMultiChoiceMode();
        } else if (id == R.id.gn_directory_sort) {
            mFileViewInteractionHub.onOperationSort();
        } else if (id == R.id.gn_directory_showhide) {
            mFileViewInteractionHub.onOperationShowSysFiles();
        } else if (id == R.id.gn_directory_favorite) {
            mFileViewInteractionHub.onOperationFavorite();
        } else if (id == 1) {
            startActivity(new Intent(mActivity, ServerControlRealActivity.class));
        }
    }

    @Override
    public void sortCurrentList(FileSortHelper sort) {
        // Sorts the shared list in place, then redraws through onDataChanged.
        Collections.sort(mFileNameList, sort.getComparator());
        onDataChanged();
    }

    @Override
    public ArrayList<FileInfo> getAllFiles() {
        return mFileNameList;
    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    @Override
    public int getItemCount() {
        return mFileNameList.size();
    }

    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        // Returning false leaves the back key to the host. This happens when started with a data
        // URI, when no storage is mounted, or when there is no hub.
        if (mBackspaceExit || !isGnSDCardReady() || mFileViewInteractionHub == null) {
            Log.d(TAG, "mBackspaceExit: " + mBackspaceExit + ", isGnSDCardReady: " + isGnSDCardReady()
                    + ", mFileViewInteractionHub == null? " + (mFileViewInteractionHub == null));
            return false;
        }
        // An open multi-select is closed and the menu shown again, and the hub still handles the
        // back step.
        if (mAdapter.isInActionMode()) {
            mAdapter.leaveActionMode();
            displayOptionMenu();
        }
        return mFileViewInteractionHub.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick, parent: " + (parent == null ? "null" : parent.toString()) + ", view: "
                + (view != null ? view.toString() : "null") + ", position: " + position + ", id: " + id);
        // Clicks go to the hub, which opens folders or files, or picks them, by its mode.
        mFileViewInteractionHub.onListItemClick(parent, view, position, id);
    }

    @Override
    public boolean onNavigation(String path) {
        return false;
    }

    @Override
    public boolean shouldShowOperationPane() {
        return true;
    }

    @Override
    public void setForcetouchListener() {
        // Callbacks are set only when AmigoListView has setForceTouchPreviewCallback, checked by
        // reflection at run time.
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            mFileListView.setForceTouchPreviewCallback(new ForceTouchPreviewCallbackImpl(mActivity, mFileCagetoryHelper, mFileViewInteractionHub, mFileType,
                    this, mFileIconHelper));
            mFileListView.setForceTouchMenuCallback(new ForceTouchMenuCallbackImpl(mActivity, this, mFileViewInteractionHub));
        }
    }

    @Override
    public void cancelForcetouchListener() {
        // Uses the same reflection check as setForcetouchListener before clearing both callbacks.
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            mFileListView.setForceTouchPreviewCallback(null);
            mFileListView.setForceTouchMenuCallback(null);
        }
    }

    @Override
    public boolean onOperation(int id) {
        return false;
    }

    private void registerReceiver() {
        // The first filter has the package and file data schemes, so an intent matches it only if
        // it carries data with one of those schemes. The favorites action sits in a second filter
        // without a scheme, so a broadcast with no data still arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);

        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");

        filter.addAction("com.obtatec.filemanager.ACTION_REFRESH");
        filter.addDataScheme("file");

        // One receiver is registered with two filters; a single unregisterReceiver call removes
        // both.
        mActivity.registerReceiver(mReceiver, filter);
        IntentFilter favoriteFilter = new IntentFilter();
        favoriteFilter.addAction("com.obtatec.filemanager.intent.action.FAVORITE_DATABASE_CHANGED");
        mActivity.registerReceiver(mReceiver, favoriteFilter);
    }

    private void unregisterReceiver() {
        // Unregisters the receiver from both filters at once.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Acts only when the host is a FileExplorerActivity whose current fragment is this one;
        // any other page leaves the menu alone.
        FileExplorerActivity explorerActivity = null;
        if (mActivity instanceof FileExplorerActivity) {
            explorerActivity = (FileExplorerActivity) mActivity;
        }
        Fragment currentFragment = null;
        if (explorerActivity != null) {
            currentFragment = explorerActivity.getCurrentFragment();
        }
        if (mActivity != null && mInstance == currentFragment) {
            setOptionsMenu(hasMenu);
        }
    }

    private void setOptionsMenu(boolean mOptionsMenuOn) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(mOptionsMenuOn));
        // The first argument hides the menu and the second shows it, so true here hides nothing
        // and turns the menu on.
        mActivity.setOptionsMenuHideMode(!mOptionsMenuOn, mOptionsMenuOn);
    }

    public void updateUI() {
        // Shows the list and navigation bar when storage is ready, or the not-available page when
        // it is not. When ready, it turns the menu on and reloads; otherwise it hides the empty
        // view, turns the menu off and hides the confirm panel. Errors, such as a call before the
        // views exist, are logged.
        try {
            boolean isReady = isGnSDCardReady();
            Log.d(TAG, "updateUI, sdCardReady: " + isReady);
            (mRootView.findViewById(R.id.sd_not_available_page))
                    .setVisibility(isReady ? View.GONE : View.VISIBLE);
            (mFileListView).setVisibility(isReady ? View.VISIBLE : View.GONE);
            (mRootView.findViewById(R.id.my_navigationbar)).setVisibility(isReady ? View.VISIBLE
                    : View.GONE);
            if (isReady) {
                this.setHasOptionsMenu(true);
                mFileViewInteractionHub.refreshFileList();
            } else {
                showEmptyView(false);
                this.setHasOptionsMenu(false);
                mFileViewInteractionHub.hideConfirmPanel();
            }
        } catch (Exception e) {
            Log.e(TAG, "update ui exception.", e);
        }
    }

    @Override
    public void displayOptionMenu() {
        LogUtil.d(TAG, "displayOptionMenu.");
        if (mFileViewInteractionHub == null) {
            return;
        }
        boolean isReady = isGnSDCardReady();
        if (!isReady) {
            this.setHasOptionsMenu(false);
        } else {
            this.setHasOptionsMenu(true);
            if (mActivity != null) {
                mActivity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void setOptionMenuFalse() {
        this.setHasOptionsMenu(false);
    }

    public boolean setPath(String path) {
        // A path that does not exist is replaced by the storage root. A path outside the hub's
        // root returns false and changes nothing. Otherwise the path is set, the tab updated and
        // the folder reloaded, and the menu is shown unless a cut or copy is pending.
        Log.d(TAG, "setPath, location: " + path);
        File file = new File(path);
        if (!file.exists()) {
            path = DefaultStorageManager.getInstance().getROOT_PATH();
            Log.d(TAG, "setPath, reset location: " + path);
        }
        if (mFileViewInteractionHub == null) {
            Log.e(TAG, "null == mFileViewInteractionHub");
            return false;
        }
        if (path != null && !path.startsWith(mFileViewInteractionHub.getRootPath())) {
            Log.e(TAG, "setPath, !location.startsWith(mFileViewInteractionHub.getRootPath()).");
            return false;
        }

        mFileViewInteractionHub.setCurrentPath(path);
        // update tab
        mFileViewInteractionHub.showNavigationPathTab(path);
        // refresh file list
        mFileViewInteractionHub.refreshFileList();
        // do NOT display option menu in cut or copy state
        if (!mFileViewInteractionHub.isCutOrCopyState()) {
            mFileViewInteractionHub.displayOptionMenu();
        }
        return true;
    }

    public void updateCurrentDirFileList() {
        // Reloads only if the folder changed on disk, through checkToRefreshFileList, but always
        // updates the navigation tab.
        LogUtil.d(TAG, "updateCurrentDirFileList.");
        if (mFileViewInteractionHub.getCurrentPath() == null) {
            Log.e(TAG, "mFileViewInteractionHub.getCurrentPath(): " + mFileViewInteractionHub.getCurrentPath());
            return;
        }
        // The reload check runs on the worker thread; the tab below is updated at once.
        checkToRefreshFileList();
        mFileViewInteractionHub.showNavigationPathTab(mFileViewInteractionHub.getCurrentPath());
    }

    public String getPath() {
        return mFileViewInteractionHub.getCurrentPath();
    }

    @Override
    public FileOperationServiceImpl getmFileOperationService() {
        return mFileOperationService;
    }

    public void hideConfirmPanel() {
        LogUtil.d(TAG, "hideConfirmPanel.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.hideConfirmPanel();
            displayOptionMenu();
        }
    }

    private void pauseAd() {
        // A zero time means no ad has loaded yet, so there is nothing to pause.
        if (mLastAdRefreshTime == 0) {
            return;
        }

        ArrayList<String> adPid = new ArrayList<>();
        adPid.add(mLastAdPid);
        JJAdManager.getInstance().onPause(adPid);
    }


    @Override
    public void onPause() {
        super.onPause();
        pauseAd();
    }

    private void resumeAd() {
        // Resumes only an ad that was loaded before, named by mLastAdPid.
        if (mLastAdRefreshTime == 0) {
            return;
        }

        ArrayList<String> adPid = new ArrayList<>();
        adPid.add(mLastAdPid);
        JJAdManager.getInstance().onResume(adPid);
    }

    boolean isDebug = false;
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume.");
        if (mFileViewInteractionHub != null) {
            // Away from ROOT_PATH, the folder is reloaded only if it changed on disk while the
            // page was away.
            if (!ROOT_PATH.equals(mFileViewInteractionHub.getCurrentPath())) {
                updateCurrentDirFileList();
            } else {
                Log.e(TAG, "mFileViewInteractionHub != null:" + (mFileViewInteractionHub != null) + " and is not ROOT_PATH:" + (!ROOT_PATH
                        .equals(mFileViewInteractionHub.getCurrentPath())));
            }
        }
        // While a private operation waits for a target folder, the path-select tip is shown again
        // and the menu rebuilt.
        if (mActivity != null && SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
            Util.showTipsForPathSelect(mActivity);
            mActivity.invalidateOptionsMenu();
        }
        resumeAd();
        // The exposure event is logged on each resume at a root view.
        if (FileListItem.isRootView) {
            Statistics.onEvent(mActivity, "Rootdirec_exp");
        }

    }

    private void closeDatabaseHelper() {
        // Errors on close are only logged, so onDestroyView can go on with the rest of its
        // cleanup.
        if (mAppFileDatabaseHelper != null) {
            try {
                mAppFileDatabaseHelper.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void deleteFilesRecord(List<FileInfo> deletedFileList) {
        LogUtil.d(TAG, "deleteFilesRecord.");
        // A null or empty list returns without touching the category helper.
        if ((null == deletedFileList) || (deletedFileList.isEmpty())) {
            return;
        }
        ArrayList<String> fileRecordList = new ArrayList<String>();
        // Every deleted path goes into the array; folders are also listed on their own for the
        // category helper.
        String[] filePathes = new String[deletedFileList.size()];
        for (int i = 0; i < deletedFileList.size(); i++) {
            filePathes[i] = deletedFileList.get(i).filePath;
            if (deletedFileList.get(i).isDir) {
                fileRecordList.add(filePathes[i]);
            }
        }
        mFileCagetoryHelper.delete(filePathes, fileRecordList);
    }

    public ArrayList<FileInfo> getAllFilesUri() {
        // Gives the shown list only for a real folder while storage is ready; at any root or with
        // no storage it gives null.
        String rootPath = mFileViewInteractionHub.getCurrentPath();
        if (isGnSDCardReady() && !rootPath.equals(ROOT_PATH) && !DefaultStorageManager.getInstance().isRootPath(rootPath)) {
            return mFileNameList;
        }
        return null;
    }

    @Override
    public String getRealPath(String currentPath) {
        // A path that starts with the SD folder label string has the label replaced by sdDir and
        // keeps the rest; any other path is returned unchanged.
        LogUtil.d(TAG, "getRealPath, path: " + currentPath);
        String rootPath = getString(R.string.sd_folder);
        String realPath = currentPath;
        if (currentPath.startsWith(rootPath)) {
            realPath = sdDir + currentPath.substring(rootPath.length());
        }
        return realPath;
    }

    @Override
    public boolean onMenuKeyDown() {
        // True consumes the menu key during a pending cut or copy, or when no storage is mounted.
        if (mFileViewInteractionHub.isCutOrCopyState() || !isGnSDCardReady()) {
            return true;
        }
        return false;
    }

    public boolean onMenuKeyUp() {
        // Uses the same rule as onMenuKeyDown for the key release.
        if (mFileViewInteractionHub.isCutOrCopyState() || !isGnSDCardReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void displayMenuIfCancelCopy() {
        setHasOptionsMenu(true);
    }

    public void copyFile(ArrayList<FileInfo> sourcefileList) {
        LogUtil.d(TAG, "copyFile.");
        if (mFileViewInteractionHub != null) {
            // Copying goes through the hub, which takes the source list and enters its choose-path
            // state.
            mFileViewInteractionHub.onOperationCopy(sourcefileList);
            if (!mFileViewInteractionHub.ismHasReadOrWriteFile()) {
                mFileViewInteractionHub.isCutOrCopyState();
            }
        }
    }

    public void moveToFile(ArrayList<FileInfo> sourcefileList) {
        LogUtil.d(TAG, "moveToFile.");
        if (mFileViewInteractionHub != null) {
            // Moving goes through the hub's moveFileFrom with the source list.
            mFileViewInteractionHub.moveFileFrom(sourcefileList);
            if (!mFileViewInteractionHub.ismHasReadOrWriteFile()) {
                mFileViewInteractionHub.isCutOrCopyState();
            }
        }
    }

    public interface SelectFilesCallback {
        void selected(ArrayList<FileInfo> selectedFileList);
    }

    public void encrypt() {
        Log.d(TAG, "encrypt.");
        if (mFileViewInteractionHub != null) {
            // Encryption is started by the hub, which uses the secret service from
            // getmSecretService.
            mFileViewInteractionHub.doEncrypt();
        }
    }

    public void cancelCrypt() {
        Log.d(TAG, "cancelCrypt.");
        // Cancels encryption only; decryption is cancelled from the dialog button in showDialog.
        if (mSecretService != null) {
            mSecretService.cancelEncryptFiles();
        }
    }

    public void onUsbStateChanged(int type) {
        Log.d(TAG, "onUsbStateChanged, state:" + type);
        // Only types 8, 7, 2 and -1 are handled; any other type returns at once.
        if (type != 8 && type != 7 && type != 2 && type != -1) {
            return;
        }
        try {
            dismissCreateOrRenameDialog();
            // Type -1 skips the path-change notice and the state clearing below, but still updates
            // the tab, cancels tasks and reloads.
            if (-1 != type) {
                mFileViewInteractionHub.notifyPathChanged();
            }
            // For types 8 and 7, the view also jumps to the storage root.
            if (type == 8 || type == 7) {
                mFileViewInteractionHub.setCurrentPath(DefaultStorageManager.getInstance().getROOT_PATH());
            }
            mFileViewInteractionHub.showNavigationPathTab(mFileViewInteractionHub.getCurrentPath());

            if (-1 != type) {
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

    private void hideConfirmPanelIfNeed() {
        // Only a pending cut or copy is affected: its panel is hidden and the last edit operation
        // reset.
        boolean isCutOrCopyState = mFileViewInteractionHub.isCutOrCopyState();
        if (isCutOrCopyState) {
            Log.i(TAG, "in cut or copy state, come to mount or unmount or eject,  to hide confirm panel.");
            mFileViewInteractionHub.hideConfirmPanel();
            EditUtility.setLastOperation(EditUtility.NO_OPERATION);
        }
    }

    private void cancelFileTask() {
        // Cancels through the hub, which owns the file tasks.
        mFileViewInteractionHub.cancelFileTask();
    }

    @Override
    public FileViewInteractionHub getFileViewInteractionHub() {
        return mFileViewInteractionHub;
    }

    @Override
    public SecretServiceImpl getmSecretService() {
        return mSecretService;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // Goes through mActivity, so it needs onCreateView to have run first.
        mActivity.runOnUiThread(runnable);
    }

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
        mFileViewOperationServiceCallback.dismissDialog();
        if (null != mFileListUpdateAsyncTask) {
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

    /**
     * Set before a load is tried, so one page visit tries once; onDataChanged resets it at a root
     * view.
     */
    boolean mAdLoaded = false;
    /**
     * Zero means no ad has loaded in this fragment; pause, resume and unload then do nothing.
     */
    private long mLastAdRefreshTime;
    private String mLastAdPid;

    public void onPageScrolled(int position) {
        // Turning to page 1 tries one ad load until mAdLoaded is reset.
        if (position == 1 && !mAdLoaded) {
            if (isDebug) {
                Log.e("adtrace2", "loadAdIfNeed");
            }
            mAdLoaded = true;
            loadAdIfNeed();
        }
    }

    private void loadAdIfNeed() {

        // Gates, in order: the ad switch, a non-empty position id and the refresh interval. Then
        // the previous ad is destroyed, the container shown only at a root view, and one feed ad
        // requested; on success, its first view fills the container.
        boolean adSwitch = SharedPreferencesUtil.getDadAdSwitch(mActivity);
        if (isDebug) {
            Log.e("adtrace1", "adSwitch:" + adSwitch);
        }
        if (!adSwitch) {
            Log.d(TAG, "loadAdIfNeed: dad ad switch false");
            return;
        }

        final String adPid = SharedPreferencesUtil.getDadAdPositionId(mActivity);
        if (isDebug) {
            Log.e("adtrace1", "adPid:" + adPid);
        }
        if (TextUtils.isEmpty(adPid)) {
            Log.d(TAG, "loadAdIfNeed: dad ad pid empty");
            return;
        }

        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(mActivity);
        // A reload is skipped after an earlier load when the interval is negative or has not
        // passed. With 60000 ms and a load 30 s ago it skips. Math.abs makes a clock set back also
        // count as elapsed time.
        if (mLastAdRefreshTime != 0 && (adRefreshMinInterval < 0 || Math.abs(System.currentTimeMillis() - mLastAdRefreshTime) < adRefreshMinInterval)) {
            Log.d(TAG, String.format("loadAdIfNeed return: mLastAdRefreshTime=%d, current=%d, adRefreshMinInterval=%d", mLastAdRefreshTime, System.currentTimeMillis(),
                    adRefreshMinInterval));
            return;
        }


        Log.d(TAG, String.format("loadAdIfNeed go on: mLastAdRefreshTime=%d, current=%d, adRefreshMinInterval=%d", mLastAdRefreshTime, System.currentTimeMillis(),
                adRefreshMinInterval));
        unLoadAd();
        if (FileListItem.isRootView) {
            mAdContainer.setVisibility(View.VISIBLE);
        } else {
            mAdContainer.setVisibility(View.GONE);
        }
        JJAdManager.getInstance().getFeedAdView(mActivity, "1", adPid, 1, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> adBaseViews) {
                if (isDebug) {
                    Log.e("adtrace1", "1");
                }
                // A result that comes after the activity is finishing or destroyed is dropped.
                if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    Log.e("adtrace1", "2");
                }
                if (adBaseViews != null && adBaseViews.size() > 0) {
                    if (isDebug) {
                        Log.e("adtrace1", "3");
                    }
                    // On success the id and time are saved, so pause, resume, unload and the
                    // interval check can use them.
                    mHasLoaded = true;
                    mLastAdPid = adPid;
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
                // The ad library can ask for its view to be taken out of the container.
                if (adBaseView != null) {
                    mAdContainer.removeView(adBaseView);
                }

            }
        });
    }

    private boolean mHasLoaded = false;

    @Override
    public void onOnlyOkDialogClick() {
        // Runs when OK is pressed on the interrupted-crypt dialog; the states are cleared and the
        // folder reloaded.
        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // On page 1, an ad load is tried 100 ms after stop if the activity is still alive; the
        // interval check may still skip it.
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

    @Override
    public void onStart() {
        super.onStart();
    }

    private void unLoadAd() {
        // A zero time means no ad to destroy. Otherwise the previous ad is destroyed by its id and
        // the container emptied.
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> adPid = new ArrayList<>();
        adPid.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(adPid);
        mAdContainer.removeAllViews();
    }
}
