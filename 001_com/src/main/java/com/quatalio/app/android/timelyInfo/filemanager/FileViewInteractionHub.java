/*
 * Runs one file-browser screen. It keeps the directory being shown, builds a row of breadcrumb
 * tabs from that path, and sends list clicks to folder navigation, file opening or picking. It
 * also drives the file operations: copy, cut, delete, rename, new folder, compress, extract,
 * encrypt, favorite, share and sort. Listing, sorting and redrawing are handed to
 * IFileInteractionListener, while pending-operation state lives in singletons (EditUtility,
 * Clipboard, CompressedFileManager, SecretManager). Background AsyncTasks report back through
 * Handlers on the UI thread, and nearly every path ends in refreshFileList, which reloads the list
 * for mCurrentPath with the sort order saved in preferences.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.app.AmigoProgressDialog;
import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoButton;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalio.app.android.timelyInfo.compressfunction.CompressPort;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;
import com.quatalio.app.android.timelyInfo.model.DefaultRingToneSetHelper;
import com.quatalio.app.android.timelyInfo.model.IRingToneSetHelper;
import com.quatalio.app.android.timelyInfo.oversea.OverSeaHelper;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.storage.StorageItem;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ScanUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.TextInputDialogCreater;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.utils.UriParseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * One hub serves one IFileInteractionListener, and the listener's context is cast to
 * FileExplorerActivity and Activity in many places. The hub therefore only works when that context
 * is a FileExplorerActivity; any other context makes those casts throw.
 */
public class FileViewInteractionHub {

    private final static String TAG = "FileManager_FileViewInteractionHub";

    /**
     * Wait between showing a text-input dialog and handling MSG_SHOW_INPUT_METHOD, which toggles
     * the soft keyboard for that dialog.
     */
    private static final long DELAY_MILLIS = 300;

    /**
     * Message codes handled by mRefreshHandler. Every code except RENAME_FILE_FOLDER_COMPLETE_FLAG
     * also reloads the file list after its own case has run.
     */
    public static final int PASTE_COMPLETED_FLAG = 0;
    public static final int DELETE_COMPLETED_FLAG = 1;
    public static final int RENAME_FILE_FOLDER_COMPLETE_FLAG = 3;

    /**
     * Wait after adding a tab before the navigation bar scrolls fully right, so the newest tab
     * ends up in view.
     */
    private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;
    /**
     * 104857600 bytes is 100 × 1024 × 1024. A share whose total file length is above this only
     * shows a warning toast through toastIfNeed; the share still goes ahead.
     */
    private static final long SHARE_MAX_SIZE = 104857600L;
    private static final int TAB_TEXT_LENGTH = 10;

    private IFileInteractionListener mFileViewListener;
    private Context mContext;
    private FileSortHelper mFileSortHelper;
    private FileOperationHelper mFileOperationHelper;

    /**
     * The scroll pane, and the LinearLayout inside it, that hold the breadcrumb tab buttons
     * followed by the blank filler tab.
     */
    protected HorizontalScrollView mMyNavigationBar = null;
    protected LinearLayout mTabsHolder = null;
    /**
     * setupDisplayMetrics sets mResolution and mListItemMinHeight only on the 240, 160 and
     * fallback density branches. On 640, 480 or 320 dpi they keep their initial 0.
     */
    protected int mResolution = 0;
    protected int mListItemMinHeight = 0;

    /**
     * The directory the list shows, read by almost every operation here. When it is null,
     * refreshFileList and mRefreshHandler both fall back to resetChaos, which moves the view to
     * the storage root.
     */
    private String mCurrentPath;
    /**
     * Written only by setRootPath(String) and by onOperationUpLevel, which copies the storage
     * manager's root path into it.
     */
    private String mRoot;

    public static final String CATEGORY_VIEW_BACK = "category_back";

    /**
     * Dialog to show create folder and rename
     */
    private Dialog mCreateOrRenameDialog;
    /**
     * Non-null exactly while a create-folder dialog exists. showCreateFolderDialog refuses to open
     * a second one, and finish, negative click and dismiss all clear it.
     */
    private Dialog mCreateDirDialog;

    /**
     * Dialog to show sort method list
     */
    private Dialog mSortDialog;

    /**
     * preProc strips this suffix from the end of a path before tabs are built, so
     * "/storage/emulated" is shown as "/storage".
     */
    private static final String STR_PATH_EMULATED = "/emulated";
    private static final String SDCARD = "sdcard";
    private static final String SDCARD2 = "sdcard2";
    /**
     * Static, so it is shared by all hubs. setRootPath() reloads it from DefaultStorageManager
     * each time notifyPathChanged runs.
     */
    private static String ROOT_PATH;

    protected static final int HDPI = 0;
    protected static final int MDPI = 1;
    protected static final int LDPI = 2;

    /**
     * Message codes for mCommonHandler: toggle the keyboard, or run the delayed confirm or cancel
     * posted by the action-menu buttons.
     */
    private static final int MSG_SHOW_INPUT_METHOD = 1;
    private static final int MSG_ON_CONFIRM_CLICK = 2;
    private static final int MSG_ON_CANCEL_CLICK = 3;

    protected DrmManagerClient mDrmManagerClient = null;

    /**
     * The current selection. getSelectedFileList hands out this same list object rather than a
     * copy, so clearSelection also empties any list a caller got from it.
     */
    private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<FileInfo>();

    private boolean mIsActionMode;

    /**
     * In Pick mode a click on a file goes to the listener's onPick instead of opening the file.
     */
    public enum Mode {
        View, Pick
    }

    private Mode mCurrentMode;

    private FileCategoryHelper.FileCategory mFileCategory;

    /**
     * Slash-joined tab labels, for example "/Root/Internal/DCIM". addTab appends to it and
     * updateNavigationBar rebuilds it from mTabNameList after tabs are removed.
     */
    private String currentDirPath = "";

    private ListView mFileListView;

    private View mConfirmOperationBar;
    private View mNavigationBar;
    private TextView mNavigationBarText;
    private ImageView mNavigationBarUpDownArrow;
    private View mDropdownNavigation;

    private FileTask mFileTask;
    /**
     * Non-null while the screen is selecting files for a caller. onOperationButtonCancel answers
     * that caller with selected(null) and then drops the callback.
     */
    private FileViewActivity.SelectFilesCallback mSelectFilesCallback;

    private View mBarLayout = null;
    /**
     * Filler button that always stays the last child of mTabsHolder. addTab removes it and adds it
     * back after each new tab, and showPrevNavigationView relies on that position.
     */
    private Button mBlankTab = null;
    /**
     * Labels of the tabs after truncation to 10 characters, in tab order. updateNavigationBar
     * trims it to match the tabs that remain.
     */
    private List<String> mTabNameList = null;
    private NavigationHistory mNavHistory = null;

    protected static final String SEPARATOR = "/";

    /**
     * Hold a rename that is waiting for confirmation of an extension change. onOperationRename
     * fills mFileInfo and mNewName before showing mDialog, and the OK button then renames with
     * them.
     */
    private Dialog mDialog = null;
    private FileInfo mFileInfo = null;
    private String mNewName = null;
    private SharedPreferences mSharedPreferences = null;

    private int mListViewContextMenuSelectedItem;
    private EditUtility.ScannerClient mScannerClient = null;

    /**
     * lastModified of the current directory, taken at the end of each refreshFileList. It is 0
     * when the directory does not exist.
     */
    private long mDirModifiedTime = 0;

    /**
     * Id of the newest tab button, and -1 when there are none. Tab ids are 0..mTabsCounter and
     * match child positions, because the blank tab always sits after them.
     */
    private int mTabsCounter = -1;

    /* tab adjustment parameters for each resolution if needed */
    private int mTabMarginLeft = 8;
    private int mTabMarginRight = 0;
    private int mHomeBtnPadding = 0;
    private int mBtnPaddingLeft = 48;
    private int mBtnPaddingRight = 48;

    private static final int MENU_SEARCH = android.view.Menu.FIRST;
    private static final int MENU_SORT = android.view.Menu.FIRST + 2;
    private static final int MENU_SEND = android.view.Menu.FIRST + 6;
    private static final int MENU_RENAME = android.view.Menu.FIRST + 7;
    private static final int MENU_DELETE = android.view.Menu.FIRST + 8;
    private static final int MENU_INFO = android.view.Menu.FIRST + 9;
    private static final int MENU_SORT_NAME = android.view.Menu.FIRST + 10;
    private static final int MENU_SORT_SIZE = android.view.Menu.FIRST + 11;
    private static final int MENU_SORT_DATE = android.view.Menu.FIRST + 12;
    private static final int MENU_SORT_TYPE = android.view.Menu.FIRST + 13;
    private static final int MENU_REFRESH = android.view.Menu.FIRST + 14;
    private static final int MENU_SELECTALL = android.view.Menu.FIRST + 15;
    private static final int MENU_SETTING = android.view.Menu.FIRST + 16;
    private static final int MENU_EXIT = android.view.Menu.FIRST + 17;
    private static final int MENU_ENCRYPTION = android.view.Menu.FIRST + 18;

    /**
     * Handles a tap on a breadcrumb tab. It first ends any action mode, then navigates to the path
     * kept in the tab's tag and cuts off the tabs after the one tapped.
     */
    private View.OnClickListener navigationBtnClick = new View.OnClickListener() {
        public void onClick(View view) {
            LogUtil.d(TAG, "onClick, navigationBtnClick.");
            ActionMode actionMode = ((FileExplorerActivity) mContext).getActionMode();
            if (actionMode != null) {
                actionMode.invalidate();
                actionMode.finish();
            }
            int id = view.getId();
            String GetTag = (String) view.getTag();

            // Tab 0 first gets a chance to be handled by the listener. If the listener consumes
            // it, one tab is popped with the back marker and nothing else happens.
            if (id == 0 && mFileViewListener.onNavigation(GetTag)) {
                showPrevNavigationView(CATEGORY_VIEW_BACK);
                return;
            }

            LogUtil.d(TAG, "onClick:----GetTag = " + GetTag);
            LogUtil.d(TAG, "onClick:----id = " + id);

            /* go back to the selected navigation path */
            LogUtil.d(TAG, "id = " + id + " ,mTabScounter = " + mTabsCounter);
            // Only a tab before the newest one changes the path. Tapping the newest tab (id ==
            // mTabsCounter) keeps the path and skips the reload.
            if (id < mTabsCounter) {
                mCurrentPath = GetTag;
                refreshFileList();
            }

            updateNavigationBar(id);
            // While a cut or copy is pending, the option menu is left as it is so the paste state
            // is not replaced.
            if (!isCutOrCopyState()) {
                displayOptionMenu();
            }
        }
    };

    private View.OnClickListener buttonClick = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Receives completion messages from FileTask (registered in doOperationDelete) and from
     * doRename. After the per-code work it reloads the list for mCurrentPath with mFileSortHelper,
     * or calls resetChaos if the path has become null.
     */
    Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case PASTE_COMPLETED_FLAG:
                LogUtil.d(TAG, "PASTE_COMPLETED_FLAG.");
                // arg1 == 2 marks a finished decrypt. The encrypt/decrypt flag is read before it
                // is cleared, so the decision below uses the state that held while the task ran.
                if (msg.arg1 == 2) {
                    FavoriteDatabaseHelper.sendFavoriteDatabaseChangedBroadcast(mContext);
                    Log.d(TAG, "decrypt done.");
                    boolean wasDecrypting = SecretManager.getInstance().isEncryptOrDecryptState();
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    int cancelFlag = msg.arg2;
                    Log.d(TAG, "cancelFlag: " + cancelFlag);
                    // arg2 == 1 together with a decrypt that was running sends the user back to
                    // SecretActivity. Any other combination just switches secret mode off.
                    if (cancelFlag == 1 && wasDecrypting) {
                        Log.d(TAG, "cancel when decrypting.");
                        showSecretPage();
                    } else {
                        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    }
                }
                break;

            case DELETE_COMPLETED_FLAG:
                LogUtil.d(TAG, "DELETE_COMPLETED_FLAG.");
                // obj is the list of FileInfo that were deleted. Those entries are dropped from
                // the favorites database and from the listener's records, and cached icons are
                // cleared so deleted items show no stale thumbnails.
                Object postObj = msg.obj;
                if (postObj != null) {
                    List<FileInfo> flist = (List<FileInfo>) postObj;
                    FavoriteDatabaseHelper deleteHelper = new FavoriteDatabaseHelper(mContext, null);
                    deleteHelper.onDatabaseChanged(flist);
                    deleteHelper.close();
                    mFileViewListener.deleteFilesRecord(flist);
                    FileIconLoader.clearMemoryCache();
                }
                break;

            case RENAME_FILE_FOLDER_COMPLETE_FLAG:
                LogUtil.d(TAG, "RENAME_FILE_FOLDER_COMPLETE_FLAG.");
                // obj is the {oldPath, newName, newPath} array built by doRename. The favorites
                // database is updated with it, and the cached icon of the old path is evicted.
                String[] changedPath = (String[]) msg.obj;
                FavoriteDatabaseHelper dataBaseHelper = new FavoriteDatabaseHelper(mContext, null);
                if (changedPath != null) {
                    dataBaseHelper.updatePath(changedPath[0], changedPath[1], changedPath[2]);
                }
                dataBaseHelper.close();
                FileIconLoader.clearMemoryCacheItem(changedPath[0]);
                break;

            default:
                LogUtil.d(TAG, "DEFAULT_FLAG.");
                break;
            }

            // Renames skip the reload because doRename has already called onDataChanged on the
            // listener.
            if (RENAME_FILE_FOLDER_COMPLETE_FLAG != msg.what) {
                if (mCurrentPath == null) {
                    resetChaos();
                    return;
                }

                mFileViewListener.onRefreshFileList(mCurrentPath,
                        mFileSortHelper);
            }
        }
    };

    /**
     * Guards against starting a second item click while one is being handled. doItemClick sets it,
     * and every early exit clears it, but a successful clickFolder leaves it set until
     * setDoingItemClick(false) is called.
     */
    private boolean isDoingItemClick = false;
    private AmigoProgressDialog progressDialog;
    private boolean mHasReadOrWriteFile = false;
    /**
     * Every compress, extract-check and delete task started here is added to this list, so
     * cancelFileTask can cancel the ones still running.
     */
    private List<AsyncTask> mTaskList = new ArrayList<AsyncTask>();

    /**
     * UI-thread queue for the delayed keyboard toggle and for the action-menu confirm and cancel
     * clicks.
     */
    private Handler mCommonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_INPUT_METHOD:
                showInputMethod();
                break;
            
            // Confirm runs only the first pending operation that matches, in this order: cut (last
            // operation 2), copy (0), extract, compress, then private decrypt. Cut and copy move
            // or copy the clipboard contents into the current directory.
            case MSG_ON_CONFIRM_CLICK:
                if (EditUtility.getLastOperation() == 2) {
                    mFileViewListener.getmFileOperationService().cutFiles(
                            Clipboard.getInstance().getContents(),
                            getCurrentPath());
                } else if (EditUtility.getLastOperation() == 0) {
                    mFileViewListener.getmFileOperationService().copyFiles(
                            Clipboard.getInstance().getContents(),
                            getCurrentPath());
                } else if (CompressedFileManager.getInstance()
                        .isExtractFileState()) {
                    Statistics.onEvent(mContext, "\u89e3\u538b");
                    extractFile();
                } else if (CompressedFileManager.getInstance()
                        .isCompressFileState()) {
                    Statistics.onEvent(mContext, "\u538b\u7f29");
                    compressFile();
                } else if (SecretManager.getInstance()
                        .isPrivateEncryptOrDecryptState()) {
                    mFileViewListener.getmSecretService().decryptFiles(
                            Clipboard.getInstance().getContentsFileInfo(),
                            mCurrentPath);
                    SecretManager.getInstance().setPrivateEncryptOrDecryptState(
                            false);
                    ((Activity) mContext).invalidateOptionsMenu();
                }
                break;
            
            // Cancel leaves the path-choosing state, undoes the pending operation through
            // onOperationButtonCancel, and then turns off whichever encrypt or decrypt state is
            // set, together with secret mode.
            case MSG_ON_CANCEL_CLICK:
                ForceTouchManager.getInstance().setInChoosePathState(false);
                onOperationButtonCancel();
                if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                    Log.d(TAG, "decrypt cancel.");
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance()
                            .setSecretModeAndChangeSecretDirAuthority(false);
                } else if (SecretManager.getInstance()
                        .isPrivateEncryptOrDecryptState()) {
                    SecretManager.getInstance().setPrivateEncryptOrDecryptState(
                            false);
                    SecretManager.getInstance()
                            .setSecretModeAndChangeSecretDirAuthority(false);
                }
                break;
            }
        }
    };
    /**
     * Completion handler for the SecretFileTask started by doEncrypt. On PASTE_COMPLETED_FLAG it
     * leaves encrypt state, removes the encrypted files from favorites in the background (obj is a
     * Set<File>), and shows the secret-space guide if needed.
     */
    private Handler mResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FileViewInteractionHub.PASTE_COMPLETED_FLAG:
                Log.d(TAG, "encrypt, PASTE_COMPLETED_FLAG.");
                SecretManager.getInstance().setEncryptOrDecryptState(false);
                SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                Object obj = msg.obj;
                Set<File> encryptFiles = (Set<File>) obj;
                FileViewInteractionHub.this.updateFavorite(encryptFiles);
                SecretManager.getInstance().showSecretGuideIfNeed(mContext, "has_show_guide");
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * Delay in milliseconds for the action-menu confirm and cancel messages. Each click first
     * removes any queued message of the same kind, so repeated taps within 64 ms collapse into one
     * action.
     */
    private static final int PRESSED_STATE_DURATION = 64;

    /**
     * The order matters. setup() looks up the listener's views, then the sort method is restored
     * from preferences (default 3), and notifyPathChanged runs last; because mCurrentPath is still
     * null at that point, it starts the hub at ROOT_PATH.
     */
    public FileViewInteractionHub(IFileInteractionListener fileViewListener) {
        mFileViewListener = fileViewListener;
        mContext = fileViewListener.getContext();

        setup();

        mFileSortHelper = new FileSortHelper();
        mSharedPreferences = ((FileExplorerActivity) mContext)
                .getSharedPreferences(
                        "com.obtatec.filemanager_preferences",
                        Context.MODE_PRIVATE);
        int sort = mSharedPreferences.getInt("sort_value", 3);
        FileSortHelper.SortMethod sortType = Util.getSortType(sort);
        mFileSortHelper.setSortMethog(sortType);
        mFileOperationHelper = new FileOperationHelper();
        mTabItemColor = mContext.getResources().getColor(R.color.shadowcolor);
        notifyPathChanged();
    }

    /**
     * clear other state
     */
    private void clearOtherState() {
        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }
        
        if (2 == EditUtility.getLastOperation()
                || 0 == EditUtility.getLastOperation()) {
            EditUtility.setLastOperation(8);
            clearSelection();
        }
        
        if (CompressedFileManager.getInstance().isCompressFileState()) {
            CompressedFileManager.getInstance().setmIsCompressFileState(false);
        }
    }
    
    /**
     * clickFolder
     * @param item
     */
    private void clickFolder(FileInfo item) {
        File file = new File(item.filePath);
        if (!file.exists()) {
            Log.e(TAG, "file [" + item.filePath + "] is not exists.");
            ToastUtil.showToast(mContext, mContext.getResources().getString(
                    R.string.msg_folder_not_exists));
            setDoingItemClick(false);
            return;
        }
        String path = getAbsoluteName(mCurrentPath, item);
        showNavigationPathTab(path);
        mCurrentPath = item.filePath;
        if (!isCutOrCopyState()) {
            displayOptionMenu();
        }
        refreshFileList();
    }
    
    /**
     * compressFile
     */
    private void compressFile() {
        CompressedFileManager.getInstance().setmIsCompressFileState(false);
        ((Activity) mContext).invalidateOptionsMenu();
        String mCompressFileName = CompressedFileManager.getInstance()
                .getmCompressFileName();
        List<FileInfo> mCompressFileList = CompressedFileManager.getInstance()
                .getmCompressFileList();
        AsyncTask newTask = new CompressedFileTask(mContext, mCompressFileList,
                mCompressFileName, getCurrentPath(), 0);
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mTaskList.add(newTask);
    }
    
    /**
     * Puts text on the system clipboard. This is separate from the in-app Clipboard singleton that
     * cut and copy use.
     */
    private void copy(CharSequence text) {
        LogUtil.d(TAG, "copy, text: " + text);
        ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }
    
    /**
     * display compress view
     * @param defaultFileName
     * @param title
     */
    private void displayCompressDialog(String defaultFileName, String title) {
        TextInputDialogCreater creater = new TextInputDialogCreater(mContext, title,
                defaultFileName, 2,
                new TextInputDialogCreater.OnFinishListener() {

                    @Override
                    public boolean onFinish(String newName) {

                        Util.showTipsForPathSelect(mContext);
                        CompressedFileManager.getInstance().setmIsCompressFileState(true);
                        CompressedFileManager.getInstance().setmCompressFileName(newName);
                        CompressedFileManager.getInstance().setmCompressFileList(getSelectedFileList());
                        if ((mFileViewListener instanceof FileCategoryActivity)) {
                            ((FileCategoryActivity) mFileViewListener).scrollToSDcardTab();
                            try {
                                ((FileExplorerActivity) mContext).getFileViewActivity()
                                        .setPath(CompressedUtility.getPathScrollTo());
                            } catch (Exception e) {
                                Log.e(TAG,
                                        "displayCompressDialog, getFileViewActivity().setPath exception.",
                                        e);
                            }
                        }
                        ((Activity) mContext).invalidateOptionsMenu();
                        return false;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }

                }, null);
        mCreateOrRenameDialog = creater.getDialog();
        mCreateOrRenameDialog.show();
        creater.setTextChangedCallbackForInputDlg();
    }

    /**
     * doCreateFolder
     * @param newFolderName
     */
    private void doCreateFolder(String newFolderName) {
        Log.d(TAG, "doCreateFolder, new folder name: " + newFolderName);
        // mkdir for the current path
        if (TextUtils.isEmpty(newFolderName)) {
            Log.e(TAG, "new folder name is empty.");
            return;
        }

        File dir = new File(mCurrentPath);
        if (!dir.canWrite()) {
            Toast.makeText(this.mContext, R.string.mkdir_no_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        if (EditUtility.getFreeSpace(mCurrentPath) > 0) {
            String[] taskStrArrays = new String[2];
            taskStrArrays[0] = mCurrentPath;
            taskStrArrays[1] = newFolderName;
            new FileOperationAsyncTask().execute(taskStrArrays);
        } else {
            String msg = mContext.getResources().getString(R.string.str_insufficient_memory);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onOperationDelete Multiple
     * 
     * @param selectedFileInfoArray
     *            the array of FileInfo selected to delete
     */
    private void doOperationDelete(ArrayList<FileInfo> selectedFileInfoArray) {
        Log.d(TAG, "doOperationDelete.");
        if (selectedFileInfoArray == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        final ArrayList<FileInfo> selectedFileInfos = new ArrayList<FileInfo>(
                selectedFileInfoArray);
        int count = selectedFileInfoArray.size();
        // Exactly one item uses the singular confirmation text; any other count uses the plural
        // text.
        String title = count == 1 ? mContext
                .getString(R.string.operation_delete_single_confirm_message)
                : mContext
                        .getString(R.string.operation_delete_confirm_message);
        final AmigoAlertDialog dlg = new AmigoAlertDialog.Builder(mContext, 0)
                .setMessage(title)
                .setTitle(R.string.operation_delete)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                // On confirm, FileTask runs in mode 1 with mRefreshHandler, so its
                                // DELETE_COMPLETED_FLAG message updates favorites and reloads the
                                // list. The current directory is stored statically on FileTask
                                // before it starts.
                                if (selectedFileInfos != null
                                        && !selectedFileInfos.isEmpty()) {
                                    FileTask.setmCurrentDirPath(getCurrentPath());
                                    mFileTask = new FileTask(mContext,
                                            selectedFileInfos, 1);
                                    mFileTask.setmHandler(mRefreshHandler);
                                    mFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    mTaskList.add(mFileTask);
                                }

                                clearRemovedFiles();
                                clearSelection();
                                ActionMode actionMode = ((FileExplorerActivity) mContext)
                                        .getActionMode();
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).create();
        dlg.show();
    }

    /**
     * Do Real rename Task
     * 
     * @param fileInfo
     *            fileInof to rename
     * @param newName
     *            new file name
     */
    private boolean doRename(FileInfo fileInfo, String newName) {
        LogUtil.d(TAG, "doRename, fileInfo: " + fileInfo.toString() + ", text: " + newName);

        if (TextUtils.isEmpty(newName)) {
            return false;
        }
        String old = fileInfo.filePath;
        String newPath;
        boolean bRefreshFavorites = false;

        // Must be read before renaming, because the old path no longer exists afterwards.
        boolean isDir = new File(old).isDirectory();

        // The new path is the old parent plus the new name, for example "/sdcard/Music/a.mp3"
        // renamed to "b.mp3" gives "/sdcard/Music/b.mp3".
        newPath = Util.makePath(Util.getPathFromFilepath(fileInfo.filePath), newName);

        if (new File(newPath).exists()) {
            Toast.makeText(mContext, R.string.file_name_exist, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!fileInfo.fileName.equals(newName)) {
            if (!mFileOperationHelper.Rename(fileInfo, newName)) {
                Toast.makeText(mContext, R.string.fail_to_rename, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        bRefreshFavorites = false;
        EditUtility.setLastOperation(5);
        fileInfo.fileName = newName;
        mFileViewListener.onDataChanged();

        // For a file, the MediaStore row whose _data is the old path is deleted and the new path
        // is sent for a media scan. A folder is recorded as operation 9 together with its old path
        // and rescanned as a directory.
        if (!isDir) {
            bRefreshFavorites = true;
            Log.d(TAG, "doRename, to delete, oldPath: " + old);
            int delNums = mContext
                    .getContentResolver()
                    .delete(MediaStore.Files.getContentUri("external"), "_data = ? ",
                            new String[] {
                                 old
                            });
            Log.d(TAG, "deletedNum: " + delNums);

            Log.d(TAG, "filePath: " + fileInfo.filePath);
            Intent doRename = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            doRename.setData(Uri.fromFile(new File(fileInfo.filePath)));
            mContext.sendBroadcast(doRename);

        } else {
            EditUtility.setLastOperationAndData(9, old);
            if (Util.mIsExtScanDirMark) {
                EditUtility.notifyCreateOrRename(mContext, "android.intent.action.MEDIA_SCANNER_SCAN_DIR",
                        fileInfo);
            } else {
                EditUtility.notifyCreateOrRename(mContext, Intent.ACTION_MEDIA_MOUNTED, fileInfo);
            }
            bRefreshFavorites = true;
        }

        Intent i = new Intent("com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH",
                Uri.parse("file://"));
        mContext.sendBroadcast(i);

        // Always true at this point. The message carries {oldPath, newName, fileInfo.filePath as
        // it stands after Rename} to mRefreshHandler so favorites follow the rename.
        if (bRefreshFavorites) {
            String[] changedPath = {
                    old, fileInfo.fileName, fileInfo.filePath
            };
            Message msg = new Message();
            msg.obj = changedPath;
            msg.what = RENAME_FILE_FOLDER_COMPLETE_FLAG;
            mRefreshHandler.sendMessage(msg);
        }

        return true;
    }
    
    /**
     * extractFile
     */
    private void extractFile() {
        Log.d(TAG, "extractFile");
        String compressedFilePath = CompressedFileManager.getInstance()
                .getmCompressedFilePath();
        AsyncTask<String, Void, Constants.EncryptedResult> newTask = new EncryptionAsyncTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        compressedFilePath);
        mTaskList.add(newTask);
    }
    
    /*
     * Get getAbsoluteName Name with Current, go back or forth
     */
    private String getAbsoluteName(String currentPath, FileInfo file) {
        Log.d(TAG, "getAbsoluteName, path: " + currentPath + ", file: " + file.toString());
        String absoluteName = "";
        if (ROOT_PATH.equals(currentPath)
                || DefaultStorageManager.getInstance().isRootPath(currentPath)) {
            Log.d(TAG, "is root path.");
            absoluteName = file.filePath;
        } else if (currentPath.equals(SEPARATOR)) {
            absoluteName = currentPath + file.fileName;
        } else {
            absoluteName = currentPath + File.separator + file.fileName;
        }

        return absoluteName;
    }
    
    /**
     * @return the default file info for createFolder
     */
    private File getDefaultFile() {
        String defaultFolderName = mContext.getString(R.string.new_folder_name);
        /* The number added to the name to make it unique */
        StringBuffer path = new StringBuffer(mCurrentPath);
        if (mCurrentPath.endsWith(File.separator)) {
            path.append(defaultFolderName);
        } else {
            path.append(File.separator).append(defaultFolderName);
        }
        File file = new File(path.toString());
        for (int append = 1; file.exists(); append++) {
            file = new File(path.toString() + append);
        }
        return file;
    }
    
    /**
     * getDialogDefaultFileName
     * @return default file name
     */
    private String getDialogDefaultFileName() {
        ArrayList<FileInfo> selectFilesInfo = getSelectedFileList();
        String defaultFileName = selectFilesInfo.get(0).fileName;
        File file = new File(selectFilesInfo.get(0).filePath);
        if (file.isFile() && defaultFileName.contains(".")) {
            if(defaultFileName.lastIndexOf(".") > 0 ){
            String extension = defaultFileName.substring(defaultFileName
                    .lastIndexOf(".") + 1);
            if (extension.length() < 5) {
                defaultFileName = defaultFileName.substring(0,
                        defaultFileName.lastIndexOf("."));
            }
            }
        }
        if (defaultFileName.length() > 60) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.filename_maximum_prompt));
            defaultFileName = defaultFileName.substring(0, 60);
        }
        return defaultFileName;
    }
    
    /**
     * getDisplayComponent
     * @param path
     * @return DisplayComponent
     */
    private DisplayComponent getDisplayComponent(String path) {
        LogUtil.d(TAG, "getDisplayComponent, path: " + path);
        if (path == null) {
            Log.d(TAG, "getDisplayComponent: invalid param");
            return null;
        }
        String absPath = Util.getAbsolutePath(path);
        if (absPath == null) {
            Log.d(TAG, "getDisplayComponent: get abs path fail!");
            return null;
        }

        String storage1Path = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String storage2Path = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String storage3Path = DefaultStorageManager.getInstance().getStorageMountPath(3);
        String displayText = null;
        String[] coordsPrefix = null;
        String coordsSuffix = null;
        // Storage 1 is labelled root/internal. With storage1Path "/storage/sdcard0", the split
        // gives ["", "storage", "sdcard0"], and "sdcard0" starts at index 9, so the first tab path
        // is "/storage" and the second is "/storage/sdcard0".
        if (storage1Path != null && absPath.startsWith(storage1Path)) {
            displayText = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_internal) + absPath.substring(storage1Path.length());
            coordsPrefix = new String[2];
            String[] storage1PathTemp = storage1Path.split("/");
            if (storage1PathTemp != null && storage1PathTemp.length > 2) {
                int index = storage1Path.indexOf(storage1PathTemp[storage1PathTemp.length - 1]);
                if (index > 1) {
                    coordsPrefix[0] = storage1Path.substring(0, index - 1);
                } else {
                    coordsPrefix[0] = SEPARATOR;
                }
            } else {
                coordsPrefix[0] = SEPARATOR;
            }
            coordsPrefix[1] = storage1Path;
            coordsSuffix = absPath.substring(storage1Path.length());
        } else if (storage2Path != null && absPath.startsWith(storage2Path)) {
            displayText = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_external) + absPath.substring(storage2Path.length());
            coordsPrefix = new String[2];
            String[] storage2PathTemp = storage2Path.split("/");
            if (storage2PathTemp != null && storage2PathTemp.length > 2) {
                int index = storage2Path.indexOf(storage2PathTemp[storage2PathTemp.length - 1]);
                if (index > 1) {
                    coordsPrefix[0] = storage2Path.substring(0, index - 1);
                } else {
                    coordsPrefix[0] = SEPARATOR;
                }
            } else {
                coordsPrefix[0] = SEPARATOR;
            }
            coordsPrefix[1] = storage2Path;
            coordsSuffix = absPath.substring(storage2Path.length());
        } else if (storage3Path != null && absPath.startsWith(storage3Path)) {
            displayText = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_otg) + absPath.substring(storage3Path.length());
            coordsPrefix = new String[2];
            String[] storage3PathTemp = storage3Path.split("/");
            if (storage3PathTemp != null && storage3PathTemp.length > 2) {
                int index = storage3Path.indexOf(storage3PathTemp[storage3PathTemp.length - 1]);
                if (index > 1) {
                    coordsPrefix[0] = storage3Path.substring(0, index - 1);
                } else {
                    coordsPrefix[0] = SEPARATOR;
                }
            } else {
                coordsPrefix[0] = SEPARATOR;
            }
            coordsPrefix[1] = storage3Path;
            coordsSuffix = absPath.substring(storage3Path.length());
        } else if (ROOT_PATH != null && absPath.startsWith(ROOT_PATH)) {
            displayText = mContext.getString(R.string.root_view) + absPath.substring(ROOT_PATH.length());
            coordsPrefix = new String[1];
            coordsPrefix[0] = ROOT_PATH;
            coordsSuffix = absPath.substring(coordsPrefix[0].length());
        } else {
            // Last fallback: the first root in the storage manager's list that prefixes the path
            // becomes the single prefix, otherwise "/".
            int rootPathLength = DefaultStorageManager.getInstance().getRootPathLength(absPath);
            displayText = mContext.getString(R.string.root_view) + absPath.substring(rootPathLength);
            List<String> storageList = DefaultStorageManager.getInstance().getRootPathList();
            coordsPrefix = new String[1];
            coordsPrefix[0] = SEPARATOR;
            String rootPath;
            for (int ii = 0; ii < storageList.size(); ii++) {
                rootPath = storageList.get(ii);
                if (absPath.startsWith(rootPath)) {
                    coordsPrefix[0] = rootPath;
                    coordsSuffix = absPath.substring(rootPath.length());
                    break;
                }
            }
        }

        DisplayComponent component = new DisplayComponent();
        int suffixLen = 0;
        String[] coordsSuffixTemp = null;
        if (displayText != null) {
            component.mDisplayTexts = displayText.split(SEPARATOR);
        }
        if (coordsSuffix != null) {
            coordsSuffixTemp = coordsSuffix.split(SEPARATOR);
        }
        // A leading empty piece, which comes from the suffix's own leading "/", does not count.
        // For absPath equal to storage1Path the suffix is "", so suffixLen is 0 and the result is
        // two labels and two paths.
        if (coordsSuffixTemp != null) {
            suffixLen = coordsSuffixTemp.length;
            if (suffixLen > 0 && ("".equals(coordsSuffixTemp[0]) || "/".equals(coordsSuffixTemp[0]))) {
                suffixLen--;
            }
        }
        component.mCorrdPaths = new String[suffixLen > 0 ? coordsPrefix.length
                + suffixLen : coordsPrefix.length];
        for (int jj = 0; jj < coordsPrefix.length; jj++) {
            component.mCorrdPaths[jj] = coordsPrefix[jj];
        }

        // Each kept suffix piece adds one path, formed by joining the piece onto the previous
        // entry, so the entries grow one directory at a time.
        if (suffixLen > 0) {
            int len = coordsPrefix.length;
            for (int ii = 0; ii < suffixLen; ii++) {
                if ("".equals(coordsSuffixTemp[ii]) || "/".equals(coordsSuffixTemp[ii])) {
                    continue;
                }
                component.mCorrdPaths[len] = component.mCorrdPaths[len - 1] + "/"
                        + coordsSuffixTemp[ii];
                len++;
            }
        }

        return component;
    }
    
    /**
     * get mime type by filepath
     * 
     * @param filePath
     * @return mime type
     */
    private static String getMimeType(String filePath) {
        LogUtil.d(TAG, "getMimeType, filePath: " + filePath);
        String type = "*/*";
        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex == -1) {
            return type;
        }
        String end = filePath.substring(dotIndex + 1, filePath.length()).toLowerCase();
        String filetype = MimeUtils.guessMimeTypeFromExtension(end);
        if (end.equals("mtz")) {
            filetype = "application/miui-mtz";
        }
        return (filetype != null) ? filetype : type;
    }
    
    /**
     * goToFolder
     * @param path
     */
    private void goToFolder(String path) {
        Log.d(TAG, "go to folder: " + path);
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "path is empty.");
            path = ROOT_PATH;
        }
        setCurrentPath(path);
        showNavigationPathTab(mCurrentPath);
    }
    
    /**
     * handleCompressedFile
     * @param item
     */
    private void handleCompressedFile(FileInfo item) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(item.fileName);
        CharSequence[] items = new String[] {
            mContext.getString(R.string.dialog_item_text)
        };

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.showTipsForPathSelect(mContext);
                CompressedFileManager.getInstance().setmIsExtractFileState(true);
                clearOtherState();
                if ((mFileViewListener instanceof FileCategoryActivity)) {
                    ((FileCategoryActivity) mFileViewListener).scrollToSDcardTab();
                    try {
                        ((FileExplorerActivity) mContext).getFileViewActivity().setPath(
                                CompressedUtility.getPathScrollTo());
                    } catch (Exception e) {
                        Log.e(TAG, "displayCompressDialog, getFileViewActivity().setPath exception.", e);
                    }
                }
                ((Activity) mContext).invalidateOptionsMenu();
            }
        });
        builder.show();
    }
    
    /**
     * handleEncyptCompressedFile
     * @param compressedFilePath
     */
    private void handleEncyptCompressedFile(final String compressedFilePath) {
        mCreateOrRenameDialog = new TextInputDialogCreater(mContext,
                mContext.getString(R.string.dialog_encrypted_file),
                mContext.getString(R.string.dialog_hint),
                1,
                new TextInputDialogCreater.OnFinishListener() {

                    @Override
                    public boolean onFinish(String compressedPassword) {
                        CompressedFileManager.getInstance()
                                .setmIsExtractFileState(false);
                        ((Activity) mContext).invalidateOptionsMenu();
                        AsyncTask newTask = new CompressedFileTask(mContext,
                                compressedFilePath, getCurrentPath(),
                                compressedPassword,
                                1);
                        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mTaskList.add(newTask);
                        return true;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }

                },
                new TextInputDialogCreater.OnCancelListener() {

                    @Override
                    public boolean onCancel() {
                        CompressedFileManager.getInstance()
                                .setmIsExtractFileState(false);
                        ((Activity) mContext).invalidateOptionsMenu();
                        return false;
                    }

                }).getDialog();
        mCreateOrRenameDialog.show();
        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }
    
    /**
     * handleNotEncryptCompressedFile
     * @param compressedFilePath
     */
    private void handleNotEncryptCompressedFile (String compressedFilePath) {
        CompressedFileManager.getInstance().setmIsExtractFileState(false);
        ((Activity) mContext).invalidateOptionsMenu();
        AsyncTask newTask = new CompressedFileTask(mContext,
                compressedFilePath, getCurrentPath(), null,
                1);
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mTaskList.add(newTask);
    }
    
    /**
     * @param act
     *            the Activity that sends the intent
     * @return true if the intent is sent by outside the FileExplorer
     */
    public static boolean isCalledFromOutside(Activity act) {
        Intent intent = act.getIntent();
        String action = intent.getAction();

        boolean isOut = false;

        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_PICK)
                    || action.equals(Intent.ACTION_GET_CONTENT)
                    || action.equals("com.mediatek.filemanager.ADD_FILE")) {
                isOut = true;
            }
        }

        LogUtil.d(TAG, "isCalledFromOutside: " + isOut);
        return isOut;
    }
    
    /**
     * refresh after operation over
     */
    private void onOperationReferesh() {
        LogUtil.d(TAG, "onOperationReferesh.");
        refreshFileList();

    }
    
    /**
     * Only a trailing "/emulated" is removed: "/storage/emulated" becomes "/storage", while
     * "/storage/emulated/0" and null pass through unchanged.
     */
    private String preProc(String path) {
        String tmpPath = path;
        Log.d(TAG, "path: " + path);
        if (path != null && path.endsWith(STR_PATH_EMULATED)) {
            tmpPath = path.substring(0,path.lastIndexOf(STR_PATH_EMULATED));
            Log.d(TAG, "tmpPath: " + tmpPath);
        }
        return tmpPath;
    }
    
    /**
     * reset path, navigation tabs and menu to the root path.
     */
    private void resetChaos() {
        LogUtil.d(TAG, "resetChaos.");
        setCurrentPath(DefaultStorageManager.getInstance().getROOT_PATH());
        showNavigationPathTab(DefaultStorageManager.getInstance().getROOT_PATH());
        ActionMode actionMode = ((FileExplorerActivity) mContext).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
        displayOptionMenu();
        if (isCutOrCopyState()) {

        }
        refreshFileList();
    }
    
    /**
     * mTabsCounter has already been incremented by addTab, so 0 means the first tab; that tab gets
     * the left and right paddings, and later tabs get mBtnPaddingRight on both sides.
     */
    private void setBtnPadding(String text, AmigoButton aButton){
        LogUtil.d(TAG, "text: " + text + ", mTabsCounter: " + mTabsCounter);
        if(mTabsCounter == 0){
            aButton.setPadding(mBtnPaddingLeft,0,mBtnPaddingRight,0);
        }else{
            aButton.setPadding(mBtnPaddingRight,0,mBtnPaddingRight,0);
        }
    }

    
    /**
     * set encypt or dectypt state default when hideConfirmPanel
     */
    private void setEncryptOrDecryptState() {
        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            Log.d(TAG, "set encypt or decrypt state default when hideConfirmPanel.");
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }
    }
    
    private static void setRootPath() {
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
    }
    
    /**
     * The setup steps call methods on views found through the listener, so the listener's layout
     * must already exist when the constructor runs.
     */
    private void setup() {
        LogUtil.d(TAG, "setup.");
        setupNaivgationBar();
        setupFileListView();
        setupOperationPane();
        setupDisplayMetrics();
    }
    
    /**
     * Looks for the button inside layout when layout is given, otherwise through the listener. A
     * missing button is skipped.
     */
    private void setupClick(View layout, int id) {
        final View button;
        button = (layout != null) ? layout.findViewById(id) :
            mFileViewListener.getViewById(id);
        if (button != null) {
            button.setOnClickListener(buttonClick);
        }
    }
    
    /**
     * Picks tab margins and paddings by exact densityDpi match. Any value other than 640, 480,
     * 320, 240 or 160, for example 213 or 560, falls into the last branch. The negative left
     * margins make neighbouring tabs overlap, by 40 px at 480 dpi.
     */
    private void setupDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int dpi = dm.densityDpi;

        if (dpi == 640) {
            mTabMarginLeft = -52;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 84;
            mBtnPaddingRight = 72;
        }
        else if (dpi == 480) {
            mTabMarginLeft = -40;
            mTabMarginRight = 0;
            mHomeBtnPadding = 25;
            mBtnPaddingLeft = 69;
            mBtnPaddingRight = 48;
        }
        else if (dpi == 320) {
            LogUtil.i(TAG, "xhdpi");
            mTabMarginLeft = -30;
            mTabMarginRight = 0;
            mHomeBtnPadding = 25;
        }
        else if (dpi == 240) {
            LogUtil.i(TAG, "hdpi");
            mResolution = HDPI;
            mTabMarginLeft = -20;
            mBtnPaddingLeft = 32;
            mBtnPaddingRight = 32;
            mTabMarginRight = 0;
        }else if (dpi == 160) {
            LogUtil.i(TAG, "mdpi");
            mResolution = MDPI;
            mListItemMinHeight = 64;
            mTabMarginLeft = -20;
            mTabMarginRight = 0;
            mHomeBtnPadding = 15;
        }else{
            LogUtil.i(TAG, "ldpi");
            mResolution = LDPI;
            mListItemMinHeight = 48;
            mTabMarginLeft = -11;
            mTabMarginRight = 0;
            mHomeBtnPadding = 10;
        }
    }
    
    /**
     * Long clicks are enabled on the list.
     */
    private void setupFileListView() {
        mFileListView = (ListView) mFileViewListener.getViewById(R.id.file_path_list);
        mFileListView.setLongClickable(true);
    }
    
    /**
     * Hides scroll bars and overscroll glow on the tab row, and creates the label list and
     * navigation history.
     */
    private void setupNaivgationBar() {
        mBarLayout = (View) mFileViewListener.getViewById(R.id.bar_background);
        mMyNavigationBar = (HorizontalScrollView) mFileViewListener.getViewById
                    (R.id.navigation_scroll_pane);
        mTabsHolder = (LinearLayout) mFileViewListener.getViewById(R.id.tabs_holder);
        mTabsHolder.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mMyNavigationBar.setVerticalScrollBarEnabled(false);
        mMyNavigationBar.setHorizontalScrollBarEnabled(false);
        mMyNavigationBar.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        mTabNameList = new ArrayList<String>();
        mNavHistory = new NavigationHistory();
    }
    
    /**
     * The confirm bar holds the confirm and cancel buttons used during paste, send and similar
     * operations.
     */
    private void setupOperationPane() {
        mConfirmOperationBar = (View)mFileViewListener.getViewById(
                R.id.moving_operation_bar);
        setupClick(mConfirmOperationBar, R.id.button_moving_confirm);
        setupClick(mConfirmOperationBar, R.id.button_moving_cancel);
    }
    
    /**
     * Showing the bar also hides the option menu through the listener, so the two never show at
     * once.
     */
    private void showConfirmOperationBar(boolean show) {
        Log.d(TAG, "showConfirmOperationBar");
        mConfirmOperationBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            setOptionMenuFalse();
        }
    }
    
    /**
     * show create folder dialog
     * @param newFolderName
     */
    private void showCreateFolderDialog(String newFolderName) {
        Log.d(TAG, "showCreateFolderDialog, mCreateDirDialog: " + (mCreateDirDialog == null ? "null" :
            (mCreateDirDialog.toString() + ", isShowing: " + mCreateDirDialog.isShowing())));
        if (mCreateDirDialog != null) {
            Log.e(TAG, "showCreateFolderDialog, mCreateDirDialog != null.");
            return;
        }
        
        if (mContext != null && mContext instanceof AmigoActivity 
                && ((AmigoActivity)mContext).isFinishing()) {
            Log.e(TAG, "showCreateFolderDialog, activity is finishing.");
            return;
        }
        
        TextInputDialogCreater creater = new TextInputDialogCreater(mContext,
                mContext.getString(R.string.operation_create_folder), newFolderName,
                new TextInputDialogCreater.OnFinishListener() {
                    @Override
                    public boolean onFinish(String text) {
                        mCreateDirDialog = null;
                        doCreateFolder(text.trim());
                        return true;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        mCreateDirDialog = null;
                        return true;
                    }
                });
        mCreateDirDialog = creater.getDialog();
        
        mCreateDirDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {          
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "showCreateFolderDialog, onDismiss.");
                mCreateDirDialog = null;
            }
        });
        mCreateDirDialog.show();
        creater.setTextChangedCallbackForInputDlg();

        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }
    
    /**
     * showInputMethod
     */
    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * show progress dialog
     */
    private void showProgress(String msg) {
        progressDialog = new AmigoProgressDialog(mContext);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }
    
    private void showSecretPage() {
        Log.d(TAG, "show secret page.");
        Intent intent = new Intent(mContext, SecretActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * For example, 150,000,000 bytes is above 104,857,600 and shows the warning, while 50 MB shows
     * nothing. Either way the caller carries on sharing.
     */
    private void toastIfNeed(long length) {
        if (length > SHARE_MAX_SIZE) {
            String msg = mContext.getResources().getString(R.string.msg_share_max_alert);
            ToastUtil.showToast(mContext, msg);
        }
    }
    
    /**
     * The filler tab is only tinted when the theme asks for a colour change.
     */
    private void updateBlankBtnStyle() {
        if (ChameleonColorManager.isNeedChangeColor()) {
            mBlankTab.getBackground().setTint(ChameleonColorManager.getBackgroudColor_B1());
        }
    }
    
    /**
     * apply the theme colors to the button ripple
     * @param btn
     */
    private void updateBtnRippleStyle(AmigoButton btn) {
        if (ChameleonColorManager.isNeedChangeColor()) {
            if (ChameleonColorManager.getThemeType() == 2) {
                ((RippleDrawable) btn.getBackground()).setColor(ColorStateList
                        .valueOf(ChameleonColorManager.getButtonBackgroudColor_B4()));
            }
            ((RippleDrawable) btn.getBackground()).getDrawable(0).setTint(
                    ChameleonColorManager.getBackgroudColor_B1());
        }
    }
    
    /**
     * Display corresponding button according to current operation
     */
    private void updateConfirmButtons() {
        if (mConfirmOperationBar.getVisibility() == View.GONE) {
            return;
        }
        Button buttonMovingConfirm = (Button)
                mConfirmOperationBar
                        .findViewById(R.id.button_moving_confirm);
        int strResId = R.string.operation_paste;
        if (isSelectingFiles()) {
            buttonMovingConfirm.setEnabled(mCheckedFileNameList
                    .size() != 0);
            strResId = R.string.operation_send;
        }
        if (isCutOrCopyState()) {
            buttonMovingConfirm.setEnabled(!(ROOT_PATH
                    .equals(getCurrentPath())
                    || DefaultStorageManager.getInstance()
                            .isRootPath(getCurrentPath())));
        }

        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            buttonMovingConfirm.setText(R.string.operation_decrypt);
        } else {
            buttonMovingConfirm.setText(strResId);
        }

    }
    
    /**
     * Menu ids 117 and 101 are looked up by number. The bulk item is enabled only when the list
     * adapter, which must be a HeaderViewListAdapter, has items and the screen was not opened by
     * an outside pick. The title of item 101 follows whether mCurrentPath is a favorite.
     */
    private void updateMenuItems(Menu menu) {
        LogUtil.d(TAG, "updateMenuItems.");
        MenuItem showSysFile = menu.findItem(117);
        if (showSysFile != null) {
            showSysFile
                    .setTitle(Settings.instance().getShowDotAndHiddenFiles() ? R.string.operation_hide_sys
                            : R.string.operation_show_sys);
        }
        
        MenuItem bulkEncryptMenuItem = menu.findItem(R.id.action_bulk);
        if (bulkEncryptMenuItem != null) {
            if (((HeaderViewListAdapter) mFileListView.getAdapter())
                    .getWrappedAdapter().getCount() != 0
                    && !isCalledFromOutside((Activity) mContext)) {
                bulkEncryptMenuItem.setEnabled(true);
            } else {
                bulkEncryptMenuItem.setEnabled(false);
            }
        }
        
        FavoriteDatabaseHelper dataBaseHelper = new FavoriteDatabaseHelper(mContext, null);
        MenuItem menuItem = (MenuItem) menu.findItem(101);
        if (menuItem != null) {
            if (dataBaseHelper.isFavorite(mCurrentPath)) {
                menuItem.setTitle(R.string.operation_unfavorite);
            } else {
                menuItem.setTitle(R.string.operation_favorite);
            }
        }
        dataBaseHelper.close();
    }
    
    /**
     * A missing file gets a toast. A supported archive goes to the extract dialog. Anything else
     * opens through IntentBuilder with its parent directory and the saved sort value, so
     * "/sdcard/DCIM/a.jpg" passes "/sdcard/DCIM". Exceptions are only logged.
     */
    private void viewFile(FileInfo item) {
        try {
            File file = new File(item.filePath);
            if (!file.exists()) {
                Log.e(TAG, "file [" + item.filePath + "] is not exists.");
                ToastUtil.showToast(mContext, mContext.getResources().getString(
                        R.string.msg_file_not_exists));
                return;
            }
            String filePath = item.filePath;
            if (CompressedUtility.isCompressedFile(filePath)
                    && CompressedUtility.isSupportCompressionType(item.fileName)) {
                CompressedFileManager.getInstance().setmCompressedFilePath(
                        filePath);
                handleCompressedFile(item);
                return;
            }
            int sort = mSharedPreferences.getInt("sort_value", 3);
            String newPath = item.filePath;
            ArrayList<String> pathList = new ArrayList<String>();
            String subPath = newPath.substring(0, newPath.lastIndexOf("/"));
            Log.d(TAG, "substring: " + subPath);
            pathList.add(subPath);
            IntentBuilder.viewFile(mContext, item.filePath, false, new GalleryParams(0,pathList,0,sort));
        } catch (Exception e) {
            Log.e(TAG, "fail to view file: " + e.toString(), e);
        }
    }
    
    /**
     * Leaves extract or compress mode at once so the menu state is right, then posts the cancel
     * through mCommonHandler after the pressed-state delay.
     */
    public void actionMenuItemCancel() {
        CompressedFileManager compressedFileManager = CompressedFileManager
                .getInstance();
        if (compressedFileManager.isExtractFileState()) {
            compressedFileManager.setmIsExtractFileState(false);
        } else if (compressedFileManager.isCompressFileState()) {
            compressedFileManager.setmIsCompressFileState(false);
        }
        mCommonHandler.removeMessages(MSG_ON_CANCEL_CLICK);
        mCommonHandler.sendEmptyMessageDelayed(MSG_ON_CANCEL_CLICK, PRESSED_STATE_DURATION);
    }
    
    /**
     * The confirm work runs later in mCommonHandler, which decides which pending operation to
     * carry out.
     */
    public void actionMenuItemConfirm() {
        mCommonHandler.removeMessages(MSG_ON_CONFIRM_CLICK);
        mCommonHandler.sendEmptyMessageDelayed(MSG_ON_CONFIRM_CLICK, PRESSED_STATE_DURATION);
    }
    
    public void actionMenuItemNewFolder() {
        onOperationCreateFolder();
    }

    /**
     * Appends one breadcrumb tab whose id is the new mTabsCounter and whose tag is the preProc
     * path that navigationBtnClick navigates to. Labels longer than 10 characters are cut to their
     * first 10. The blank tab is then added back at the end and the bar scrolls right after a
     * short delay.
     */
    protected void addTab(String viewTitle, String path) {
        LogUtil.d(TAG, "addTab, text: " + viewTitle + ", path: " + path);
        
        final String corrdPath = preProc(path);
        mTabsCounter++;

        String text = viewTitle;
        if (mBlankTab == null) {
            mBlankTab = new Button(mContext);
            mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
            mBlankTab.setStateListAnimator(null);
        } else {
            mTabsHolder.removeView(mBlankTab);
        }

        AmigoButton aButton = new AmigoButton(mContext);
        aButton.setId(mTabsCounter);
        aButton.setTextSize(16f);
        aButton.setBackgroundResource(R.drawable.custom_tab_light);
        aButton.setStateListAnimator(null);

        if (text.length() <= 10) {
            aButton.setText(text);
        } else {
            aButton.setText(text.substring(0, 10));
        }

        LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(
               new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                       ViewGroup.LayoutParams.MATCH_PARENT));
        buttonLP.setMargins(mTabMarginLeft, 0, 0, 0);
        
        aButton.setLayoutParams(buttonLP);
        setBtnPadding(viewTitle,aButton);
        aButton.setOnClickListener(navigationBtnClick);
        aButton.setTag(corrdPath);

        mTabsHolder.addView(aButton);
        Log.d(TAG, "tab button tag set: " + corrdPath + ", button: " + aButton.toString());
        mTabNameList.add(text);
        currentDirPath = currentDirPath + "/" + text;

        // for mBlankTab
        LinearLayout.LayoutParams blankBtnLP = new LinearLayout.LayoutParams(
               new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                       ViewGroup.LayoutParams.MATCH_PARENT));
        blankBtnLP.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
        mBlankTab.setLayoutParams(blankBtnLP);
        mTabsHolder.addView(mBlankTab);
        
        // On the category screen the number of tab row children, blank tab included, is saved
        // under "tab_count" in default preferences.
        if (mFileViewListener instanceof FileCategoryActivity) {
            SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = share.edit();
            editor.putInt("tab_count", mTabsHolder.getChildCount());
            editor.commit();
            LogUtil.i("", "onBack:...addTab count=" + mTabsHolder.getChildCount());
        }

        mMyNavigationBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMyNavigationBar.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, NAV_BAR_AUTO_SCROLL_DELAY);
    }

    /**
     * Uses mFileInfo and mNewName, which onOperationRename sets before showing the dialog. Cancel
     * drops the rename.
     */
    protected AmigoAlertDialog alertRenameExtensionDialog() {
        LogUtil.d(TAG, "Show alertRenameExtensionDialog");
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                mContext);
        String temp = mContext.getString(R.string.msg_rename_ext);
        builder.setTitle(R.string.warning).setMessage(temp)
                .setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doRename(mFileInfo, mNewName);
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        return builder.create();
    }

    /**
     * sortType is the checked index. A different choice is saved to preferences as "sort_value"
     * before it is applied, with 0 type, 1 name, 2 size and 3 date; the same choice just closes
     * the dialog.
     */
    protected AmigoAlertDialog alertSortDialog(final int sortType) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                mContext);
        builder.setTitle(mContext.getString(R.string.menu_item_sort));
        builder.setSingleChoiceItems(R.array.sort_by, sortType,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "sort dialog onClick, sortType: " + sortType);
                        if (sortType != which) {
                            
                            mSharedPreferences
                                    .edit()
                                    .putInt(
                                            "sort_value", which)
                                    .commit();
                            dialog.dismiss();
                            switch (which) {
                            case 0:
                                onSortChanged(FileSortHelper.SortMethod.type);
                                break;
                            case 1:
                                onSortChanged(FileSortHelper.SortMethod.name);
                                break;
                            case 2:
                                onSortChanged(FileSortHelper.SortMethod.size);
                                break;
                            case 3:
                                onSortChanged(FileSortHelper.SortMethod.date);
                                break;
                            }

                        } else {
                            dialog.dismiss();
                        }
                        mSortDialog = null;
                    }
                });
        return builder.create();
    }

    /**
     * Only tasks in RUNNING state are cancelled, and with interruption; pending and finished tasks
     * are left alone.
     */
    public void cancelFileTask() {
        AsyncTask asyncTask;
        for (Iterator iterator = mTaskList.iterator(); iterator.hasNext(); ) {
            asyncTask = (AsyncTask) iterator.next();
            if (asyncTask != null) {
                AsyncTask.Status status = asyncTask.getStatus();
                Log.d(TAG, "file task status: " + status.toString());
                if (status == AsyncTask.Status.RUNNING) {
                    boolean isCancel = asyncTask.cancel(true);
                    Log.d(TAG, "isCancel: " + isCancel);
                }
            } else {
                Log.e(TAG, "mFileTask == null.");
            }
        }
    }
    
    public void cancelForcetouchListener() {
        mFileViewListener.cancelForcetouchListener();
    }

    /**
     * Clears the selected flag on each FileInfo in EditUtility's removed list, empties that list
     * and redraws. Nothing happens when the list is null or empty.
     */
    public void clearRemovedFiles() {
        LogUtil.d(TAG, "clearRemovedFiles.");
        ArrayList<FileInfo> removedList = EditUtility
                .getmRemovedList();
        if (removedList != null) {
            int totalNumberDeletedFiles = removedList.size();
            if (totalNumberDeletedFiles > 0) {

                FileInfo tmpFileInfo;

                for (int i = 0; i < totalNumberDeletedFiles; i++) {
                    tmpFileInfo = removedList.get(i);
                    if (tmpFileInfo == null) {
                        continue;
                    }
                    tmpFileInfo.selected = false;
                }

                removedList.clear();
                mFileViewListener.onDataChanged();

            }
        }

    }

    /**
     * clear all the selection
     */
    public void clearSelection() {
        Log.d(TAG, "clearSelection.");
        int totalNumberSelectedFiles = mCheckedFileNameList.size();
        if (totalNumberSelectedFiles > 0) {

            FileInfo tmpFileInfo;

            for (int i = 0; i < totalNumberSelectedFiles; i++) {
                tmpFileInfo = mCheckedFileNameList.get(i);
                if (tmpFileInfo == null) {
                    continue;
                }
                tmpFileInfo.selected = false;
            }

            mCheckedFileNameList.clear();
            mFileViewListener.onDataChanged();

        }
    }

    public void displayOptionMenu() {
        LogUtil.d(TAG, "displayOptionMenu.");
        mFileViewListener.displayOptionMenu();
    }

    /**
     * With private-space support, secret mode is turned on and the selection goes to the secret
     * service for encryption, and the method returns. Otherwise it refuses to start while already
     * in encrypt/decrypt state; it then stores the selection as a cut, clears the selection and
     * runs SecretFileTask in mode 4 into SECRET_DIR, which reports to mResultHandler.
     */
    public void doEncrypt() {
        Log.d(TAG, "doEncrypt.");
        if(CryptUtil.isPrivateSpaceSupport()){
            Log.d(TAG, "doEncrypt.isPrivateSpaceSupport.");
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);
            mFileViewListener.getmSecretService().encryptFiles(getSelectedFileList(), "/data/misc/gionee/secret/");
            return;
        } 

        boolean isEncryptOrDecryptState = SecretManager.getInstance().isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + isEncryptOrDecryptState);
        if (isEncryptOrDecryptState) {
            Log.e(TAG, "is in EncryptOrDecryptState.");
            return;
        }
        SecretManager.getInstance().setEncryptOrDecryptState(true);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);
        if (ismHasReadOrWriteFile() || isCutOrCopyState()) {
            Log.e(TAG, "is read or write, cut or copy state.");
        }
        saveCutData(getSelectedFileList());
        clearSelection();
        String mCurrentDirPath = SecretManager.SECRET_DIR;
        SecretFileTask.setmCurrentDirPath(mCurrentDirPath);
        SecretFileTask mFileTask = new SecretFileTask(mContext, mCurrentDirPath,
                4);
        mFileTask.setmHandler(mResultHandler);
        mFileTask.execute();
    }

    /**
     * Files are picked or opened and the click guard is released. Folders on the category page are
     * ignored. Any other folder is opened by clickFolder, which leaves the guard set on success.
     */
    public void doItemClick(final int position) {
        /**
         * if user press mouse button, avoid execute this function repeatly
         */
        if (isDoingItemClick()) {
            Log.e(TAG, "is doing item click now.");
            return;
        }
        setDoingItemClick(true);
        FileInfo item = mFileViewListener.getItem(position);
        if (item == null) {
            Log.e(TAG, "file does not exist on position:" + position);
            setDoingItemClick(false);
            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.msg_file_not_exists));
            return;
        }

        if (!item.isDir) {
            if (mCurrentMode == Mode.Pick) {
                mFileViewListener.onPick(item);
            } else {
                viewFile(item);
            }
            setDoingItemClick(false);
            return;
        }

        /* click the category folder (doc, music, video ...) */
        if ((mFileViewListener instanceof FileCategoryActivity)
                && (((FileCategoryActivity) mFileViewListener)
                        .getCurrentViewPage() == FileCategoryActivity.ViewPage.Category && item.isDir)) {
            setDoingItemClick(false);

            return;
        }

        clickFolder(item);
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public long getDirModifiedTime() {
        return mDirModifiedTime;
    }

    /**
     * Turns a real path into its display form. With storage 1 at "/storage/sdcard0",
     * "/storage/sdcard0/Music" gives the root label, "/", the internal label and then "/Music".
     * Null or unresolvable input gives "".
     */
    public String getDisplayPath(String path) {
        LogUtil.d(TAG, "getDisplayPath, path: " + path);
        if (path == null) {
            return "";
        }
        String absPath = Util.getAbsolutePath(path);
        if (absPath == null) {
            return "";
        }
        String displayPath = null;
        String storage1Path = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String storage2Path = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String storage3Path = DefaultStorageManager.getInstance().getStorageMountPath(3);
        if (storage1Path != null && absPath.startsWith(storage1Path)) {
            displayPath = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_internal) + absPath.substring(storage1Path.length());
        } else if (storage2Path != null && absPath.startsWith(storage2Path)) {
            displayPath = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_external) + absPath.substring(storage2Path.length());
        } else if (storage3Path != null && absPath.startsWith(storage3Path)) {
            displayPath = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_otg) + absPath.substring(storage3Path.length());
        } else if (ROOT_PATH != null && absPath.startsWith(ROOT_PATH)) {
            displayPath = mContext.getString(R.string.root_view) + absPath.substring(ROOT_PATH.length());
        } else {
            displayPath = mContext.getString(R.string.root_view)
                    + absPath.substring(DefaultStorageManager.getInstance().getRootPathLength(absPath));
        }
        return displayPath;
    }

    public FileInfo getItem(int pos) {
        return mFileViewListener.getItem(pos);
    }

    public String getRootPath() {
        return mRoot;
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<FileInfo> getSelectedFileList() {
        return mCheckedFileNameList;
    }

    public Dialog getmCreateOrRenameDialog() {
        return mCreateOrRenameDialog;
    }

    /**
     * The encrypt/decrypt reset runs even when the bar is already hidden.
     */
    public void hideConfirmPanel() {
        LogUtil.d(TAG, "hideConfirmPanel.");
        if (mConfirmOperationBar != null
                && mConfirmOperationBar.getVisibility() == View.VISIBLE) {
            showConfirmOperationBar(false);
        }

        setEncryptOrDecryptState();
    }

    /**
     * 2 is what moveFileFrom and saveCutData store after a cut, and 0 is what onOperationCopy
     * stores after a copy.
     */
    public boolean isCutOrCopyState() {
        return (EditUtility.getLastOperation() == 2 || EditUtility
                .getLastOperation() == 0);
    }

    public boolean isDoingItemClick() {
        return isDoingItemClick;
    }
    
    public boolean isSelected() {
        return mCheckedFileNameList.size() != 0;
    }

    /**
     * An empty list never counts as all selected.
     */
    public boolean isSelectedAll() {
        return mFileViewListener.getItemCount() != 0
                && mCheckedFileNameList.size() == mFileViewListener
                        .getItemCount();
    }

    public boolean isSelectingFiles() {
        return (mSelectFilesCallback != null);
    }

    public boolean ismHasReadOrWriteFile() {
        return mHasReadOrWriteFile;
    }

    /**
     * Records the files as cut. With files, it marks a pending read/write, jumps to storage 1 when
     * encrypting, and reloads; the selection is kept, unlike copy. An empty list drops the cut and
     * sets the last operation to 8.
     */
    public void moveFileFrom(ArrayList<FileInfo> mSelectedFileList) {
        LogUtil.d(TAG, "moveFileFrom.");
        EditUtility.cut(this.mContext, mSelectedFileList);
        EditUtility.setLastOperation(2);

        if (mSelectedFileList.size() > 0) {
            mHasReadOrWriteFile = true;
            clearRemovedFiles();

            if(SecretManager.getInstance().isEncryptOrDecryptState()){
                goToFolder(DefaultStorageManager.getInstance().getStorageMountPath(1));
            }
            refreshFileList();

        } else {
            mHasReadOrWriteFile = false;
            clearRemovedFiles();
            clearSelection();
            EditUtility.setLastOperation(8);
        }
    }

    public void nodifyDataChanged() {
        mFileViewListener.onDataChanged();
    }

    /**
     * Recomputes ROOT_PATH, then checks that mCurrentPath is still reachable. A null path, or one
     * on an unmounted storage, goes to ROOT_PATH. When exactly one storage is mounted the path
     * jumps to that storage; for example, with only internal storage left, a path on the SD card
     * first falls to root and then lands on internal. Neither the list nor the tabs are refreshed.
     */
    public void notifyPathChanged() {
        LogUtil.d(TAG, "notifyPathChanged.");
        setRootPath();
        if (mCurrentPath == null) {
            mCurrentPath = ROOT_PATH;
        } else {
            String storage1Path = DefaultStorageManager.getInstance().getStorageMountPath(1);
            String storage2Path = DefaultStorageManager.getInstance().getStorageMountPath(2);
            String storage3Path = DefaultStorageManager.getInstance().getStorageMountPath(3);
            if (storage1Path != null && mCurrentPath.startsWith(storage1Path) &&
                    !DefaultStorageManager.getInstance().isStorageMounted(1) ||
                    storage2Path != null && mCurrentPath.startsWith(storage2Path) &&
                    !DefaultStorageManager.getInstance().isStorageMounted(2) ||
                    storage3Path != null && mCurrentPath.startsWith(storage3Path) &&
                    !DefaultStorageManager.getInstance().isStorageMounted(3)) {
                mCurrentPath = ROOT_PATH;
            }
            List<StorageItem> storageItemList = DefaultStorageManager.getInstance().getStorageList();
            for (StorageItem storageItem : storageItemList) {
                if (mCurrentPath.startsWith(storageItem.getPath())) {
                    if (!DefaultStorageManager.getInstance().isStorageMounted(storageItem.getPath())) {
                        mCurrentPath = ROOT_PATH;
                    }
                }
            }
            if (DefaultStorageManager.getInstance().getStorageMountedCount() == 1) {
                List<StorageItem> mountedStorageItemList = DefaultStorageManager.getInstance()
                        .getMountedStorageList();
                Log.d(TAG, "mountedStorageList size: " + mountedStorageItemList.size());
                if (mountedStorageItemList.size() > 0) {
                    mCurrentPath = mountedStorageItemList.get(0).getPath();
                    if (mCurrentPath == null) {
                        mCurrentPath = ROOT_PATH;
                    }
                }
            }
        }
    }
    
    /**
     * True when the back press was used to go up a level; false at the root, so the caller can
     * handle back itself.
     */
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed.");
        if (onOperationUpLevel()) {
            return true;

        }
        return false;
    }

    public void onListItemClick(AdapterView<?> av, View v, int pos,
            long id) {
        Log.d(TAG, "onListItemClick, position: " + pos + ", id: " + id);
        doItemClick(pos);
    }
    
    /*
     * hide the confirm bar and drop the pending operation
     */
    public void onOperationButtonCancel() {
        LogUtil.d(TAG, "onOperationButtonCancel.");
        showConfirmOperationBar(false);
        if (isSelectingFiles()) {
            mSelectFilesCallback.selected(null);
            mSelectFilesCallback = null;
            clearSelection();
        } else {
            refreshFileList();
        }
        mFileViewListener.displayMenuIfCancelCopy();
        EditUtility.setLastOperation(8);
        displayOptionMenu();

        if(Util.ismIsCategoryPage()){
            ((FileExplorerActivity) mContext).getAmigoActionBar().setSelectedNavigationItem(0);
            Util.setmIsCategoryPage(false);
        }
    }

    /**
     * Does nothing without a selection. The keyboard is raised after the dialog is shown.
     */
    public void onOperationCompress() {
        Log.d(TAG, "onOperationCompress."
                + (getSelectedFileList() != null ? getSelectedFileList()
                        .size() : "getSelectedFileList() is null"));
        if (getSelectedFileList() != null && getSelectedFileList().size() > 0) {
            String defaultFileName = getDialogDefaultFileName();
            displayCompressDialog(defaultFileName,
                    mContext.getString(R.string.dialog_compress_title));
            Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
            mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
        }
    }

    /**
     * While a read/write is pending the option menu is hidden, leaving the confirm bar in control.
     */
    public void onOperationCopy() {
        LogUtil.d(TAG, "onOperationCopy.");
        onOperationCopy(getSelectedFileList());

        if (ismHasReadOrWriteFile()) {
            setOptionMenuFalse();
        }
    }

    /**
     * Copies the path only when exactly one item is selected, but clears the selection in every
     * case.
     */
    public void onOperationCopyPath() {
        LogUtil.d(TAG, "onOperationCopyPath.");
        if(getSelectedFileList().size() == 1){
            copy(getSelectedFileList().get(0).filePath);
        }
        clearSelection();
    }

    /**
     * The name probing in getDefaultFile runs on a background thread; the dialog is shown in
     * onPostExecute on the UI thread.
     */
    public void onOperationCreateFolder() {
        Log.i(TAG, "onOperationCreateFolder.");
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String defaultFileName = getDefaultFile().getName();
                return defaultFileName;
            }

            @Override
            protected void onPostExecute(String defaultFileName) {
                Log.d(TAG, "onOperationCreateFolder, fileName: " + defaultFileName);
                showCreateFolderDialog(defaultFileName);
            }
        }.execute();
    }

    /**
     * Delete a group of files
     */
    public void onOperationDelete() {
        Log.d(TAG, "onOperationDelete.");
        EditUtility.delete(mContext, getSelectedFileList());
        clearRemovedFiles();
        if (getSelectedFileList().size() > 0) {
            doOperationDelete(getSelectedFileList());
        }
    }

    /**
     * Encrypts right away when a password or dial code already exists. Otherwise it starts the
     * matching setup activity for result with request code 1001, and failures to start it are only
     * logged. Devices without security support get a toast.
     */
    public void onOperationEncrypt() {
        Log.d(TAG, "onOperationEncrypt.");
        if(CryptUtil.isPrivateSpaceSupport()){
            if (SecretManager.getInstance().isEncryptDialcodeExists(mContext)) {
                doEncrypt();
            } else {
                try {
                    Intent intent= new Intent("com.obtatec.encryptspace.encryption");
                    ((Activity) mContext).startActivityForResult(intent,
                            1001);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        } else {

        boolean isSupport = SecretManager.getInstance().isSupportSecurity();
        Log.d(TAG, "isSupport: " + isSupport);
        if (!isSupport) {
            ToastUtil.showToast(mContext, "do not support secret mode.");
            return;
        }
        boolean isSet = SecretManager.getInstance().isSetSecurityPassword(mContext);
        Log.d(TAG, "isSet: " + isSet);
        if (isSet) {
            doEncrypt();
        } else {
            try {
                Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
                ((Activity) mContext).startActivityForResult(intent, 1001);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        }
    }

    /**
     * Broadcasts the selected paths as a string list under "strongbox_list"; folders are included
     * as they are.
     */
    public void onOperationEncryption() {
        LogUtil.d(TAG, "onOperationEncryption.");
        ArrayList<FileInfo> fileInfoArray = getSelectedFileList();
        ArrayList<String> fileList = new ArrayList<String>(fileInfoArray.size());
        for (FileInfo fileInfo : fileInfoArray) {
            fileList.add(fileInfo.filePath);
        }
        Intent intent = new Intent();
        intent.setAction("com.anyisheng.doctoran.strongboxencrypt");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("strongbox_list", fileList);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Without a selection it toggles the favorite state of the current directory. Otherwise only
     * the first selected item is toggled, and the selection is cleared before that.
     */
    public void onOperationFavorite() {
        Log.d(TAG, "onOperationFavorite.");
        if (getSelectedFileList().size() == 0) {
            onOperationFavorite(this.mCurrentPath);
            return;
        }
        FileInfo fileInfo = getSelectedFileList().get(0);
        clearSelection();
        if (fileInfo == null) {
            return;
        }
        onOperationFavorite(fileInfo.filePath);
    }

    /**
     * Toggles all selected items together through the list overload.
     */
    public void onOperationFavoriteMultiple() {
        Log.d(TAG, "onOperationFavoriteMultiple.");

        if (getSelectedFileList().size() <= 0) {
            Log.e(TAG, "getSelectedFileList().size(): "
                    + getSelectedFileList().size() + " <= 0.");
            return;
        }
        ArrayList<FileInfo> fileInfoArray = getSelectedFileList();
        if (fileInfoArray == null || fileInfoArray.size() <= 0) {
            Log.e(TAG, "fileInfoArray == null || fileInfoArray.size() <= 0.");
            return;
        }
        onOperationFavorite(fileInfoArray);
    }

    /**
     * Shows details for the first selected item, using its display path, then clears the
     * selection.
     */
    public void onOperationInfo() {
        LogUtil.d(TAG, "onOperationInfo.");
        if (getSelectedFileList().size() == 0) {
            return;

        }
        FileInfo mSelectedFileInfo = getSelectedFileList().get(0);

        if (mSelectedFileInfo == null) {
            return;
        }
        Dialog infoDialog = new InformationDialog(mContext, mSelectedFileInfo,
                getDisplayPath(mSelectedFileInfo.filePath));
        infoDialog.show();
        clearSelection();
    }

    /**
     * @PURPOSE: Move a group of files
     */
    public void onOperationMove() {
        LogUtil.d(TAG, "onOperationMove.");
        moveFileFrom(getSelectedFileList());

        if (ismHasReadOrWriteFile()) {
            setOptionMenuFalse();
        }
    }

    /**
     * Shares the selection through a chooser. Any folder aborts the whole share with a toast. When
     * the DRM property is on, one protected file without transfer rights blocks the share; for a
     * single file with valid rights its original MIME type is used. A null or "unknown…" type
     * falls back to application/zip.
     */
    public void onOperationMulShare() {
        LogUtil.d(TAG, "onOperationMulShare.");
        final List<String> SEList = new LinkedList<String>();
        ArrayList<Uri> sendList = new ArrayList<Uri>();
        ArrayList<FileInfo> mSelectedFileList = getSelectedFileList();
        if (mSelectedFileList.size() == 0) {
            return;
        }
        for (FileInfo subFileInfo : mSelectedFileList) {
            if (subFileInfo.isDir) {
                Toast.makeText(this.mContext, R.string.error_info_cant_send_folder,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        for (int i = 0; i < mSelectedFileList.size(); i++) {
            SEList.add(mSelectedFileList.get(i).filePath);
        }

        if (SEList.size() > 1) {
            LogUtil.d(TAG, "Share multiple files");
            Intent it = new Intent();
            String extraData;
            File file;

            long length = 0;

            boolean rightStatusForRestrictedFile = false;
            Iterator<String> iter = SEList.iterator();
            while (iter.hasNext()) {
                extraData = iter.next();
                file = new File(extraData);

                if (SystemProperties.get("drm.service.enabled", "false").equals("true")) {
                    String mimet = EditUtility.getMimeTypeForFile(mContext, file);
                    if (mimet.startsWith("application/vnd.oma.drm")){
                        if (mDrmManagerClient.checkRightsStatus(file.getPath(),
                                DrmStore.Action.TRANSFER) != DrmStore.RightsStatus.RIGHTS_VALID) {
                            rightStatusForRestrictedFile = true;
                            break;
                        }
                    }
                }
                sendList.add(Uri.fromFile(file));
                // Sums the lengths of every file added so far, so the size warning covers the
                // whole batch.
                length += file.length();
                Log.d(TAG, "file total size: " + length + " byte.");
            }
            if (!rightStatusForRestrictedFile) {
                toastIfNeed(length);
                it.setAction("_MULTIPLE");
                it.setType(EditUtility.getShareMultipleMimeType(mContext,
                        mDrmManagerClient, mCurrentPath, SEList));
                it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendList);
                Log.d(TAG, "sendList size: " + sendList.size());
                try {
                    Log.d(TAG, "shared intent info: " + it.toString());
                    mFileViewListener.startActivity(Intent.createChooser(it,
                            mContext.getString(R.string.send_file)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(TAG, "Cannot find any activity", ex);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            }

        } else {
            LogUtil.e(TAG, "Share a single file");
            boolean rightStatusForRestrictedFile = false;
            if (SEList.size() == 0) {
                Toast.makeText(
                        mContext,
                        R.string.str_file_share_not_exist,
                        Toast.LENGTH_SHORT).show();
            }
            File file = new File(SEList.get(0));
            String filePath = file.getPath();
            String mimeType = EditUtility.getMimeTypeForFile(mContext,
                    file);
            if (SystemProperties.get("drm.service.enabled", "false").equals("true")
                    && mimeType.startsWith("application/vnd.oma.drm")) {
                if (mDrmManagerClient.checkRightsStatus(filePath,
                        DrmStore.Action.TRANSFER) != DrmStore.RightsStatus.RIGHTS_VALID) {
                    rightStatusForRestrictedFile = true;
                } else {
                    mimeType = mDrmManagerClient
                            .getOriginalMimeType(filePath);
                }
            }
            if (mimeType == null || mimeType.startsWith("unknown")) {
                mimeType = "application/zip";
            }
            if (!rightStatusForRestrictedFile) {
                toastIfNeed(file.length());
                Intent it = new Intent();
                it.setAction("");
                it.setType(mimeType);
                Uri fileUri = Uri.fromFile(file);
                Log.d(TAG, "Share Uri file: " + fileUri);
                it.putExtra(Intent.EXTRA_STREAM, fileUri);
                LogUtil.d(TAG, "Share file mimetype: " + mimeType);
                LogUtil.d(TAG, "Share file write permission: " + file.canWrite());
                Log.d(TAG, "file size: " + file.length() + " byte.");
                try {
                    Log.d(TAG, "shared intent info: " + it.toString());
                    mFileViewListener.startActivity(Intent
                            .createChooser(it, mContext
                                    .getString(R.string.send_file)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(TAG, "Cannot find any activity", ex);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

    }
    
    /**
     * The selection is cleared before the dialog opens, and fileInfo keeps the item. For a file
     * whose extension is added, removed or changed ("a.txt" to "a.pdf"), a warning dialog decides.
     * Folders and same-extension names are renamed at once, and doRename's result is returned.
     */
    public void onOperationRename() {
        LogUtil.d(TAG, "onOperationRename.");
        if (getSelectedFileList().size() == 0) {
            return;
        }
        final FileInfo fileInfo = getSelectedFileList().get(0);
        clearSelection();

        TextInputDialogCreater creater = new TextInputDialogCreater(
                mContext,
                mContext.getString(R.string.operation_rename),
                fileInfo.fileName,
                new TextInputDialogCreater.OnFinishListener() {
                    @Override
                    public boolean onFinish(String text) {
                        String newName = text.trim();
                        String newExt = EditUtility.getFileExtension(newName);
                        String oldExt = EditUtility.getFileExtension(fileInfo.fileName);
                        File file = new File(fileInfo.filePath);
                        if (file.isFile() &&
                                ((oldExt == null && newExt != null)
                                        || (oldExt != null && newExt == null)
                                        || (oldExt != null && newExt != null && !newExt.equals(oldExt)))) {
                            mFileInfo = fileInfo;
                            mNewName = newName;
                            mDialog = alertRenameExtensionDialog();
                            mDialog.show();
                        } else {
                            return doRename(fileInfo, newName);
                        }

                        return true;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                });
        Dialog dlg = creater.getDialog();

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // A pending keyboard toggle is dropped when the dialog is cancelled.
                mCommonHandler.removeMessages(MSG_SHOW_INPUT_METHOD);
            }
        });
        mCreateOrRenameDialog = dlg;
        mCreateOrRenameDialog.show();
        creater.setTextChangedCallbackForInputDlg();
        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * @PURPOSE: Call back action when Search action is got
     */
    public void onOperationSearch() {
        LogUtil.d(TAG, "onOperationSearch.");
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Needs at least one selected item. Non-images do nothing. Overseas builds resolve a content
     * URI for the file; otherwise the raw path is parsed as the URI.
     */
    public void onOperationSetPictureAs() {
        FileInfo pictureFileInfo = getSelectedFileList().get(0);

        Log.d(TAG, "image file info: " + pictureFileInfo.toString());
        String type = IntentBuilder.getMimeType(pictureFileInfo.filePath);
        Log.d(TAG, "filetype: " + type);
        if (IntentBuilder.isImage(type)) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (OverSeaHelper.isOverSeaProduct()) {
                final Uri uri = UriParseUtil.getPicUriByFilePath(
                        this.mContext, pictureFileInfo.filePath);
                intent.setDataAndType(uri, "image/*");
            } else {
                intent.setDataAndType(Uri.parse(pictureFileInfo.filePath),
                        "image/*");
            }
            
            try {
                Log.i(TAG, "startActivity.");
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "fail to start activity: " + intent.toString(), e);
            } catch (Exception e) {
                Log.e(TAG, "start activity exception.", e);
            }
        }
    }

    /**
     * Needs at least one selected item. If no ringtone URI can be made for the file, a failure
     * toast is shown instead.
     */
    public void onOperationSetRingTone(int ringTone) {
        FileInfo audioFileInfo = getSelectedFileList().get(0);
        Log.d(TAG, "audo file info: " + audioFileInfo.toString());
        IRingToneSetHelper helper = new DefaultRingToneSetHelper();
        Uri uri = helper.getRingtoneUri(mContext, audioFileInfo.filePath);
        Log.d(TAG, "audo file uri: " + (uri == null ? "null" : uri.toString()));
        if (uri != null) {
            helper.setRingToneBeginning(mContext, ringTone, uri);
        } else {
            ToastUtil.showToast(mContext, mContext.getString(R.string.bell_set_fail));
        }
    }

    /**
     * Flips the hidden-file setting and reloads, so the next listing uses it.
     */
    public void onOperationShowSysFiles() {
        LogUtil.d(TAG, "onOperationShowSysFiles.");
        Settings.instance().setShowDotAndHiddenFiles(
                !Settings.instance().getShowDotAndHiddenFiles());
        refreshFileList();
    }
    
    /**
     * Only one sort dialog at a time; mSortDialog is cleared when it is dismissed. The checked
     * item is the saved "sort_value", default 3. The dialog is not shown while the activity is
     * finishing or destroyed.
     */
    public void onOperationSort() {
        Log.d(TAG, "onOperationSort, mSortDialog: " + (mSortDialog == null ? "null" :
            (mSortDialog.toString() + ", isShowing: " + mSortDialog.isShowing())));
        
        if (mSortDialog != null) {   
            return;
        }
        
        final Dialog dlg = alertSortDialog(mSharedPreferences.getInt(
                "sort_value", 3));
        mSortDialog = dlg;
        mSortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {          
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onOperationSort, onDismiss.");
                mSortDialog = null;
            }
        });
        if (((FileExplorerActivity) mContext).isFinishing() || ((FileExplorerActivity) mContext).isDestroyed()) {
            Log.e(TAG, "activity is finished");
        } else {
            dlg.show();
        }
    }

    /**
     * The listener first gets a chance with onOperation(3). At the storage root it returns false.
     * Otherwise it moves to the parent and maps a storage root to ROOT_PATH, so
     * "/storage/sdcard0/DCIM" becomes "/storage/sdcard0", or ROOT_PATH if that is a storage root.
     * It then reloads and removes one tab.
     */
    public boolean onOperationUpLevel() {
        LogUtil.d(TAG, "onOperationUpLevel.");
        if (mFileViewListener.onOperation(3)) {
            return true;
        }

        mRoot = DefaultStorageManager.getInstance().getROOT_PATH();
        LogUtil.d(TAG, "mRoot = " + mRoot);
        LogUtil.d(TAG, "mCurrentPath = " + mCurrentPath);
        if (!mRoot.equals(mCurrentPath)) {
            // refreshList back to the up level
            mCurrentPath = new File(mCurrentPath).getParent();
            if (DefaultStorageManager.getInstance().isRootPath(mCurrentPath)) {
                mCurrentPath = DefaultStorageManager.getInstance().getROOT_PATH();
            }
            refreshFileList();

            String prev = mCurrentPath;
            LogUtil.d(TAG, "currentPath = " + mCurrentPath);
            LogUtil.d(TAG, "prevPath = " + prev);
            if (prev != null) {
                showPrevNavigationView(prev);
            }

            if (!isCutOrCopyState()) {
                displayOptionMenu();
            }
            return true;
        } else {
            if (!isCutOrCopyState()) {
                displayOptionMenu();
            }

            return false;
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return true;
    }

    /**
     * Re-sorts only when the method actually changes.
     */
    public void onSortChanged(FileSortHelper.SortMethod sortMethod) {
        LogUtil.d(TAG, "onSortChanged, sortMethod: " + sortMethod.name());
        if (mFileSortHelper.getSortMethod() != sortMethod) {
            mFileSortHelper.setSortMethog(sortMethod);
            sortCurrentList();
        }
    }

    /**
     * Reloads the list for mCurrentPath. The sort preference is read again each time, so a change
     * saved elsewhere takes effect here. The directory's modification time is recorded last.
     */
    public void refreshFileList() {
        Log.d(TAG, "refreshFileList.");

        if (this.getCurrentPath() == null) {
            LogUtil.d(TAG, "getCurrentPath() == null.");
            resetChaos();
            return;
        }
        updateNavigationPane();
        mSharedPreferences = ((FileExplorerActivity) mContext)
                .getSharedPreferences(
                        "com.obtatec.filemanager_preferences",
                        Context.MODE_PRIVATE);
        int sort = mSharedPreferences.getInt("sort_value", 3);
        FileSortHelper.SortMethod sortType = Util.getSortType(sort);
        mFileSortHelper.setSortMethog(sortType);
        mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);

        File mDir = new File(getCurrentPath());
        setDirModifiedTime(mDir.lastModified());
    }

    /**
     * Remove tab in navigation bar except first one
     */
    public void removeTabAtLast() {
        Log.d(TAG, "removeTabAtLast");
        int count = mTabsHolder.getChildCount();

        if (count > 2) {
            Log.d(TAG, "removeTabAtLast...");
            mTabsHolder.removeViews(1, count - 1);
            mTabsCounter = 0;
        }
    }

    /**
     * Same bookkeeping as moveFileFrom without navigating or reloading.
     */
    public void saveCutData(ArrayList<FileInfo> mSelectedFileList) {
        EditUtility.cut(this.mContext, mSelectedFileList);
        EditUtility.setLastOperation(2);

        if (mSelectedFileList.size() > 0) {
            mHasReadOrWriteFile = true;
            clearRemovedFiles();

        } else {
            mHasReadOrWriteFile = false;
            clearRemovedFiles();
            clearSelection();
            EditUtility.setLastOperation(8);
        }
    }

    public void setCurCategory(
            FileCategoryHelper.FileCategory curCategory) {
        mFileCategory = curCategory;

    }

    public void setCurrentPath(String path) {
        mCurrentPath = path;
    }

    public void setDirModifiedTime(long mDirModifiedTime) {
        this.mDirModifiedTime = mDirModifiedTime;
    }

    public void setDoingItemClick(boolean isDoingItemClick) {
        this.isDoingItemClick = isDoingItemClick;
    }

    public void setForcetouchListener() {
        mFileViewListener.setForcetouchListener();
    }

    public void setMode(Mode mode) {
        mCurrentMode = mode;
    }
    
    public void setOptionMenuFalse() {
        mFileViewListener.setOptionMenuFalse();
    }

    /**
     * Rebuilds every tab from scratch: all children are removed, the counter goes back to -1 and
     * one tab is added per label/path pair. Only as many tabs as the shorter array holds are
     * created, so the arrays never overrun.
     */
    public void showNavigationPathTab(String path) {
        Log.d(TAG, "showNavigationPathTab, path: " + path);
        if (path == null) {
            return;
        }
        final String corrdPath = preProc(path);

        int count = mTabsHolder.getChildCount();
        mTabsHolder.removeViews(0, count);
        mTabsCounter = -1;
        DisplayComponent component = getDisplayComponent(corrdPath);
        if (component != null && component.mCorrdPaths != null && component.mDisplayTexts != null) {
            int len = component.mDisplayTexts.length > component.mCorrdPaths.length ? component.mCorrdPaths.length
                    : component.mDisplayTexts.length;
            for (int ii = 0; ii < len; ii++) {
                addTab(component.mDisplayTexts[ii], component.mCorrdPaths[ii]);
            }
        }
    }

    /**
     * Removes the last real tab, the child just before the blank tab. With children [t0, t1, t2,
     * blank], count 4 removes index 2. It does so only for the back marker or a path that exists,
     * and mTabNameList is not trimmed here.
     */
    public void showPrevNavigationView(String text) {
        LogUtil.d(TAG, "Show previous navigation view: " + text);
        int count = mTabsHolder.getChildCount();

        if (text.equals(CATEGORY_VIEW_BACK) || (new File(text).exists())) {

            if (count > 1) {
                mTabsHolder.removeViews(count - 2, 1);
                mTabsCounter--;
            }
        }
        if (mFileViewListener instanceof FileCategoryActivity) {
            SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = share.edit();
            editor.putInt("tab_count", mTabsHolder.getChildCount());
            editor.commit();
        }
    }
    
    public void sortCurrentList() {
        LogUtil.d(TAG, "sortCurrentList.");
        mFileViewListener.sortCurrentList(mFileSortHelper);
    }

    /**
     * Removes favorites of the encrypted files and everything inside them on a pool thread.
     */
    public void updateFavorite(Set<File> encryptFiles) {
        new FavoriteUpdateTask(encryptFiles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Removes the tabs after btnId. With mTabsCounter 3 and btnId 1, delCount is 2, children 2 and
     * 3 go, the counter becomes 1, two labels are dropped and currentDirPath is rebuilt.
     */
    protected void updateNavigationBar(int btnId) {
        LogUtil.d(TAG, "updateNavigationBar, id: " + btnId);
        if (btnId < mTabsCounter) {
            int delCount = (mTabsCounter - btnId);
            LogUtil.d(TAG, "----id = " + btnId + "\n + mTabsCounter = "
                    + mTabsCounter);
            LogUtil.d(TAG, "----count = " + delCount);

            mTabsHolder.removeViews(btnId + 1, delCount);
            mTabsCounter = btnId;
            for (int index = 0; index < delCount; index++) {
                mTabNameList.remove(mTabNameList.size() - 1);
            }

            currentDirPath = "";
            for (String name : mTabNameList) {
                currentDirPath += "/" + name;
            }
        }
    }

    /**
     * Sets the root and moves the current path there without reloading.
     */
    public void setRootPath(String root) {
        mRoot = root;
        mCurrentPath = root;
    }

    /**
     * With files, the copy is recorded, the selection cleared and the list reloaded. With none,
     * the last operation is reset to 8.
     */
    public void onOperationCopy(ArrayList<FileInfo> mSelectedFileList) {
        LogUtil.d(TAG, "onOperationCopy.");
        EditUtility.copy(this.mContext, mSelectedFileList);
        EditUtility.setLastOperation(0);

        if (mSelectedFileList.size() > 0) {
            mHasReadOrWriteFile = true;
            clearRemovedFiles();
            clearSelection();
            refreshFileList();

        } else {
            mHasReadOrWriteFile = false;
            clearRemovedFiles();
            clearSelection();
            EditUtility.setLastOperation(8);
        }
    }

    /**
     * Toggles one path's favorite state. A new favorite is named after the last path segment,
     * except that a storage mount path gets its storage label.
     */
    private void onOperationFavorite(String path) {
        LogUtil.d(TAG, "onOperationFavorite, path: " + path);
        FavoriteDatabaseHelper dataBaseHelper = new FavoriteDatabaseHelper(mContext, null);

        int stringRes;

        if (dataBaseHelper.isFavorite(path)) {
            dataBaseHelper.delete(path);
            stringRes = R.string.removed_favorite;
        } else {
            String name = Util.getNameFromFilepath(path);
            String storage1Path = DefaultStorageManager.getInstance().getStorageMountPath(1);
            String storage2Path = DefaultStorageManager.getInstance().getStorageMountPath(2);
            String storage3Path = DefaultStorageManager.getInstance().getStorageMountPath(3);
            String absPath = Util.getAbsolutePath(path);
            if (absPath != null && absPath.equals(storage1Path)) {
                name = mContext.getString(R.string.storage_internal);
            } else if (absPath != null && absPath.equals(storage2Path)) {
                name = mContext.getString(R.string.storage_external);
            } else if (absPath != null && absPath.equals(storage3Path)) {
                name = mContext.getString(R.string.storage_otg);
            }
            dataBaseHelper.insert(name, path);
            stringRes = R.string.added_favorite;
        }

        Toast.makeText(mContext, stringRes, Toast.LENGTH_SHORT).show();
        dataBaseHelper.close();
    }

    /**
     * If any selected item is not yet a favorite, all are inserted; only when all are favorites
     * are all removed. For example, 3 selected with 2 already favorites are inserted.
     */
    private void onOperationFavorite(ArrayList<FileInfo> fileInfoArray) {
        FavoriteDatabaseHelper dataBaseHelper = new FavoriteDatabaseHelper(mContext, null);

        int favoriteNum = 0;
        for (FileInfo tmpFileInfo : fileInfoArray) {
            if (dataBaseHelper.isFavorite(tmpFileInfo.filePath)) {
                favoriteNum++;
            }
        }

        if (favoriteNum < fileInfoArray.size()) {
            dataBaseHelper.insert(fileInfoArray);

        } else {
            dataBaseHelper.delete(fileInfoArray);
        }

        dataBaseHelper.close();
        clearSelection();
        refreshFileList();
    }

    private void updateNavigationPane() {
    }

    /**
     * Asynchronous task for creating a folder
     */
    private class FileOperationAsyncTask extends
            AsyncTask<String, Integer, Integer> {
        private String currentPath = "";
        private String subPath = "";
        private final static int FILE_EXISTS = -1;
        private final static int FILE_CREATE_SUCCESS = 0;
        private final static int FILE_CREATE_FAIL = -2;

        protected Integer doInBackground(String... params) {
            currentPath = params[0];
            subPath = params[1];
            Log.d(TAG, "FileOperationAsyncTask, doInBackground, currentPath: " + currentPath
                    + ", subPath: " + subPath);
            File dir = new File(Util.makePath(currentPath, subPath));
            if (dir.exists()) {
                return FILE_EXISTS;
            }
            boolean result = dir.mkdir();
            if (result) {
                return FILE_CREATE_SUCCESS;
            } else {
                return FILE_CREATE_FAIL;
            }
        }

        protected void onPostExecute(Integer result) {
            Log.d(TAG, "FileOperationAsyncTask, onPostExecute, result: " + result);
            switch (result) {
                case FILE_CREATE_FAIL:
                    Toast.makeText(mContext,
                            R.string.gn_fail_to_create_folder, Toast.LENGTH_SHORT).show();

                    break;
                case FILE_EXISTS:
                    Toast.makeText(mContext,
                            R.string.fail_to_create_folder, Toast.LENGTH_SHORT).show();
                    break;

                // On success the folder is added to the list at once, the parent is scanned, the
                // create dialog is closed and the list is reloaded.
                case FILE_CREATE_SUCCESS:
                    String newFolderPath = Util.makePath(currentPath, subPath);
                    mFileViewListener.addSingleFile(Util.GetFileInfo(newFolderPath));
                    ScanUtil.scanDirAsync(mContext, currentPath);

                    if (mCreateDirDialog != null)
                        mCreateDirDialog.dismiss();
                    onOperationReferesh();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks off the UI thread whether an archive is password-protected, behind a waiting dialog.
     * YES asks for a password, NO extracts at once, and an exception toasts unsupported and leaves
     * extract mode.
     */
    private class EncryptionAsyncTask extends
            AsyncTask<String, Void, Constants.EncryptedResult> {
        private AmigoProgressDialog mWaitingDialog;
        private String compressedFilePath;

        @Override
        protected void onPreExecute() {
            mWaitingDialog = AmigoProgressDialog
                    .show(mContext,
                            "",
                            mContext.getString(R.string.wait) + "...", true);
            mWaitingDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Constants.EncryptedResult doInBackground(String... params) {
            compressedFilePath = params[0];
            return CompressPort.isEncrypted(compressedFilePath);
        }

        @Override
        protected void onPostExecute(Constants.EncryptedResult encryptedResult) {
            if (mWaitingDialog != null) {
                if (mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismiss();
                }
                mWaitingDialog = null;
            }
            if (Constants.EncryptedResult.YES.equals(encryptedResult)) {
                Log.d(TAG, "encrypt");
                handleEncyptCompressedFile(compressedFilePath);
            } else if (Constants.EncryptedResult.Exception
                    .equals(encryptedResult)) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_not_support));
                CompressedFileManager.getInstance().setmIsExtractFileState(
                        false);
                ((Activity) mContext).invalidateOptionsMenu();
            } else if (Constants.EncryptedResult.NO.equals(encryptedResult)) {
                handleNotEncryptCompressedFile(compressedFilePath);
            } else {
                Log.d(TAG, "encryptedResult: " + encryptedResult);
            }

            super.onPostExecute(encryptedResult);
        }
    }

    /**
     * Walks the encrypted files breadth-first, using encryptFileList as a queue: each folder
     * appends its children and the head is removed. Paths that are favorites are collected and
     * deleted in one call. Any exception is logged and the task ends.
     */
    private class FavoriteUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        private Set<File> encryptFiles;

        public FavoriteUpdateTask(Set<File> encryptFiles) {
            this.encryptFiles = encryptFiles;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mContext, null);
                List<File> encryptFileList = new ArrayList<File>();
                if (encryptFiles != null && encryptFiles.size() > 0) {
                    for (File file : encryptFiles) {
                        encryptFileList.add(file);
                    }
                } else {
                    Log.e(TAG, "encryptFiles == null or encryptFiles size <= 0");
                }

                File currentFile = null;
                String currentAbsPath;
                List<String> needDeleteFilePathList = new ArrayList<String>();
                while (!encryptFileList.isEmpty()) {
                    currentFile = encryptFileList.get(0);
                    if (currentFile.isDirectory()) {
                        File[] list = currentFile.listFiles();
                        for (File f : list) {
                            encryptFileList.add(f);
                        }
                    }
                    currentAbsPath = currentFile.getAbsolutePath();
                    Log.d(TAG, "current file info: " + currentAbsPath);
                    if (dbHelper.isFavorite(currentAbsPath)) {
                        needDeleteFilePathList.add(currentAbsPath);
                    }
                    encryptFileList.remove(0);
                }
                dbHelper.deleteByFilePaths(needDeleteFilePathList, true);
                dbHelper.close();
            } catch (Exception e) {
                Log.e(TAG, "favorite update exception.", e);
            }
            return null;
        }
    }

    /**
     * Output of getDisplayComponent: tab labels and, at the same index, the real path each tab
     * leads to.
     */
    public static class DisplayComponent {
        public String[] mDisplayTexts;
        public String[] mCorrdPaths;
    }

    private int mTabItemColor;
}
