/*
 * Drives a file browser screen: it keeps the current directory, the breadcrumb tab bar, the
 * confirm/cancel bar and the list of selected files, and turns menu and tap actions into file
 * operations (create folder, rename, delete, share, favorite, encrypt, compress and extract). List
 * contents are not held here; every reload, sort or item lookup goes through the
 * IFileInteractionListener passed to the constructor, which also supplies the views. Pending cut,
 * copy, compress, extract and secret states are global (EditUtility, CompressedFileManager and
 * SecretManager singletons), and the confirm handler picks its action from whichever of them is
 * set. Long work runs in AsyncTasks; FileTask and SecretFileTask report back through
 * mRefreshHandler and mResultHandler, which update favorites and reload the list. The constructor
 * must run before anything else because notifyPathChanged sets the static ROOT_PATH that path
 * comparisons here rely on.
 */
package com.obtatec.filemanager;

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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.filemanager.compressfunction.CompressPort;
import com.obtatec.filemanager.compressfunction.utils.Constants.EncryptedResult;
import com.obtatec.filemanager.model.DefaultRingToneSetHelper;
import com.obtatec.filemanager.model.IRingToneSetHelper;
import com.obtatec.filemanager.oversea.OverSeaHelper;
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.storage.StorageItem;
import com.obtatec.filemanager.utils.GalleryParams;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ScanUtil;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.TextInputDialogCreater;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.utils.UriParseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/*
 * The interaction hub of the file view
 * Handling the events of navigation bar, title bar, and confirmation bar
 * Handling and guiding all the operations on the files
 */
public class FileViewInteractionHub {

    /**
     * Message codes read by mRefreshHandler, and PASTE_COMPLETED_FLAG also by mResultHandler. They
     * are public so that tasks given these handlers through setmHandler can post the same values.
     * They share a number space only with each other; the MSG_ constants below go to a different
     * handler, so an equal value there does not clash.
     */
    public static final int DELETE_COMPLETED_FLAG = 1;
    public static final int PASTE_COMPLETED_FLAG = 0;
    public static final int RENAME_FILE_FOLDER_COMPLETE_FLAG = 3;
    /**
     * Sentinel passed to showPrevNavigationView in place of a real path. It makes that method pop
     * the last tab without first checking that a file exists at the given path.
     */
    public static final String CATEGORY_VIEW_BACK = "category_back";
    private static final String TAG = "FileManager_FileViewInteractionHub";
    protected static final String SEPARATOR = "/";
    /**
     * preProc cuts this suffix off a path that ends with it, so "/storage/emulated" becomes
     * "/storage" before it is used as a tab path.
     */
    private static final String STR_PATH_EMULATED = "/emulated";
    private static final String SDCARD = "sdcard";
    private static final String SDCARD2 = "sdcard2";
    /**
     * What codes for mCommonHandler: the delayed soft keyboard toggle and the deferred confirm and
     * cancel actions of the operation bar.
     */
    private static final int MSG_SHOW_INPUT_METHOD = 1;
    private static final int MSG_ON_CONFIRM_CLICK = 2;
    private static final int MSG_ON_CANCEL_CLICK = 3;
    /**
     * addTab waits this long before scrolling the tab bar fully to the right, which lets the newly
     * added button be laid out first so the scroll reaches its true end.
     */
    private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;  //100ms
    // Delay before showing the input method
    private static final long DELAY_MILLIS = 300;
    // In order to maintain the unique id of each main menu
    private static final int MENU_SEARCH = 1;
    private static final int MENU_SORT = 3;
    private static final int MENU_SEND = 7;
    private static final int MENU_RENAME = 8;
    private static final int MENU_DELETE = 9;
    private static final int MENU_INFO = 10;
    private static final int MENU_SORT_NAME = 11;
    private static final int MENU_SORT_SIZE = 12;
    private static final int MENU_SORT_DATE = 13;
    private static final int MENU_SORT_TYPE = 14;
    private static final int MENU_REFRESH = 15;
    private static final int MENU_SELECTALL = 16;
    private static final int MENU_SETTING = 17;
    private static final int MENU_EXIT = 18;
    private static final int MENU_ENCRYPTION = 19;
    /**
     * Confirm and cancel are posted this many milliseconds late so the pressed state of the button
     * can show. Each post first removes any queued message of the same kind, so several taps
     * within 64 ms run the action only once.
     */
    private static final int PRESSED_STATE_DURATION = 64;
    // The max size of shared files before a warning is shown
    private static final long SHARE_MAX_SIZE = 100 * 1024 * 1024;
    /**
     * Density classes stored in mResolution by setupDisplayMetrics. Only 240, 160 and the fallback
     * branch set it; at 320, 480 and 640 dpi it stays at the HDPI default.
     */
    protected static final int HDPI = 0;
    protected static final int MDPI = 1;
    protected static final int LDPI = 2;
    /**
     * addTab shows at most this many characters of a tab label. A 14-character folder name shows
     * its first 10 characters, while mTabNameList and currentDirPath still keep the full text.
     */
    private static final int TAB_TEXT_LENGTH = 10;
    /**
     * System root from DefaultStorageManager, refreshed by notifyPathChanged on each call. It is
     * static, so every instance sees the last value set. It is null until the first constructor
     * runs, and getAbsoluteName and updateConfirmButtons call equals on it directly.
     */
    private static String ROOT_PATH = null;
    protected HorizontalScrollView mMyNavigationBar = null;
    protected LinearLayout mTabsHolder = null;
    protected int mResolution = HDPI;
    private int mTabItemColor;
    /**
     * Set to 64 at 160 dpi and 48 in the fallback density branch; every other density leaves it at
     * 0.
     */
    protected int mListItemMinHeight = 0;
    protected DrmManagerClient mDrmManagerClient = null;
    /**
     * The current selection. getSelectedFileList hands out this same list object, so
     * clearSelection empties what callers hold. That is why doOperationDelete copies it before the
     * confirm dialog can clear it.
     */
    private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<FileInfo>();
    private Context mContext;
    /**
     * Breadcrumb labels joined with "/", for example "/Root/Internal/DCIM" after three addTab
     * calls. It is built from display texts, not file system names. addTab appends to it and
     * updateNavigationBar rebuilds it from mTabNameList.
     */
    private String currentDirPath = "";
    private View mBarLayout = null;
    private View mNavigationBar;
    private TextView mNavigationBarText;
    private ImageView mNavigationBarUpDownArrow;
    private View mDropdownNavigation;

    /**
     * A single filler button that always sits after the last real tab. addTab removes it and adds
     * it back after each new tab, and showPrevNavigationView relies on it being the last child.
     */
    private Button mBlankTab = null;
    private List<String> mTabNameList = null;
    private NavigationHistory mNavHistory = null;
    /**
     * In Pick mode, tapping a file passes it to the listener's onPick instead of opening it;
     * folders behave the same in both modes.
     */
    private Mode mCurrentMode;
    private Dialog mDialog = null;
    /**
     * The file and new name of a rename that changed the extension. They are kept until the user
     * confirms in alertRenameExtensionDialog, whose OK button then calls doRename with them.
     */
    private FileInfo mFileInfo = null;
    private String mNewName = null;
    /**
     * When non-null, the hub is in file-selecting mode: isSelectingFiles is true, the confirm
     * button reads send, and cancel reports null to the callback and then drops it.
     */
    private FileViewActivity.SelectFilesCallback mSelectFilesCallback;
    private SharedPreferences mSharedPreferences = null;
    private EditUtility.ScannerClient mScannerClient = null;
    /**
     * lastModified of the current directory, recorded by each refreshFileList after the reload is
     * requested. It is 0 before the first refresh and when the directory does not exist.
     */
    private long mDirModifiedTime = 0;
    /**
     * Handles a tap on a breadcrumb tab, whose view id is its index (addTab sets id to
     * mTabsCounter). Example with tabs 0 to 3: tapping tab 1 loads its tag path and refreshes,
     * then updateNavigationBar removes tabs 2 and 3 and sets mTabsCounter to 1. Any open action
     * mode is closed first so a selection does not carry into the new folder.
     */
    private View.OnClickListener navigationBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick, navigationBtnClick.");

            // mContext is cast to FileExplorerActivity here and in several other methods, so the
            // listener's context must be that activity.
            ActionMode actionMode = ((FileExplorerActivity) mContext).getActionMode();
            if (actionMode != null) {
                actionMode.invalidate();
                actionMode.finish();
            }

            int id = v.getId();
            String path = (String) v.getTag();

            // this is category filter view, use back key to handle
            if (id == 0) {
                if (mFileViewListener.onNavigation(path)) {
                    showPrevNavigationView(CATEGORY_VIEW_BACK);
                    return;
                }
            }

            LogUtil.d(TAG, "onClick:----GetTag = " + path);
            LogUtil.d(TAG, "onClick:----id = " + id);
            LogUtil.d(TAG, "id = " + id + " ,mTabScounter = " + mTabsCounter);

            // Tapping the last tab (id equal to mTabsCounter) is tapping the current folder, so
            // nothing is reloaded and updateNavigationBar removes no tabs.
            if (id < mTabsCounter) {
                mCurrentPath = path;

                refreshFileList();
            }

            updateNavigationBar(id);

            // During a pending cut or copy the confirm bar is in charge and the option menu stays
            // disabled, so the menu is shown again only when no paste is pending.
            if (!isCutOrCopyState()) {
                displayOptionMenu();
            }

        }
    };
    /**
     * Attached by setupOperationPane to the confirm and cancel buttons of the operation bar. Both
     * paths go through the delayed actionMenuItem methods instead of acting at once.
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_moving_confirm) {
                actionMenuItemConfirm();
            } else if (v.getId() == R.id.button_moving_cancel) {
                actionMenuItemCancel();
            }
        }
    };
    /**
     * Receives completion messages from FileTask (set through setmHandler). After any message
     * other than a rename it reloads the current folder, or falls back to resetChaos if the path
     * was lost meanwhile. The no-argument Handler binds to the looper of the thread that builds
     * the hub.
     */
    Handler mRefreshHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PASTE_COMPLETED_FLAG:
                    LogUtil.d(TAG, "PASTE_COMPLETED_FLAG.");
                    // Only an arg1 of 2 takes the branch that logs a finished decrypt and ends the
                    // secret state; any other paste completion goes straight to the shared refresh
                    // below.
                    if (msg.arg1 == 2) {
                        FavoriteDatabaseHelper
                                .sendFavoriteDatabaseChangedBroadcast(FileViewInteractionHub.this.mContext);
                        Log.d(TAG, "decrypt done.");
                        // The state is read before it is cleared. A cancel flag of 1 in arg2 while
                        // a decrypt was running reopens the secret page; in every other case
                        // secret mode is switched off.
                        boolean wasDecrypting = SecretManager.getInstance().isEncryptOrDecryptState();
                        SecretManager.getInstance().setEncryptOrDecryptState(false);
                        int cancelFlag = msg.arg2;
                        Log.d(TAG, "cancelFlag: " + cancelFlag);
                        if (cancelFlag == 1 && wasDecrypting) {
                            Log.d(TAG, "cancel when decrypting.");
                            showSecretPage();

                        } else {
                            // Must change flag avoid close secret page by
                            // other intent.
                            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(
                                    false);
                        }
                    }
                    break;
                case DELETE_COMPLETED_FLAG:
                    LogUtil.d(TAG, "DELETE_COMPLETED_FLAG.");
                    // obj holds the files that were deleted (FileTask). Favorites, the listener's
                    // records and the icon cache are all cleared of them.
                    Object obj = msg.obj;
                    if (obj != null) {
                        @SuppressWarnings("unchecked")
                        List<FileInfo> paths = (List<FileInfo>) obj;
                        FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
                        helper.onDatabaseChanged(paths);
                        helper.close();

                        FileViewInteractionHub.this.mFileViewListener.deleteFilesRecord(paths);

                        FileIconLoader.clearMemoryCache();
                    }

                    break;

                // obj is the String array {old path, new name, new path} built by doRename. The
                // favorite entry is moved to the new path and the icon cached under the old path
                // is dropped. No list refresh follows, because doRename has already called
                // onDataChanged.
                case RENAME_FILE_FOLDER_COMPLETE_FLAG:
                    LogUtil.d(TAG, "RENAME_FILE_FOLDER_COMPLETE_FLAG.");
                    String[] names = (String[]) msg.obj;
                    FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
                    if (names != null) {
                        helper.updatePath(names[0], names[1], names[2]);
                    }
                    helper.close();

                    FileIconLoader.clearMemoryCacheItem(names[0]);

                    break;

                default:
                    LogUtil.d(TAG, "DEFAULT_FLAG.");
                    break;
            }

            // Every message except a rename ends in a reload, so delete and paste results appear
            // in the list without a separate call.
            if (RENAME_FILE_FOLDER_COMPLETE_FLAG != msg.what) {
                if (mCurrentPath == null) {
                    resetChaos();
                } else {
                    mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);
                }
            }

        }
    };
    private IFileInteractionListener mFileViewListener;
    /**
     * Guards doItemClick against a second tap while one is still being handled. It is set on entry
     * and cleared on the file path and on the missing-item, missing-folder and category-page
     * paths. Opening an existing folder leaves it set until setDoingItemClick(false) is called.
     */
    private boolean isDoingItemClick = false;
    private int mListViewContextMenuSelectedItem;
    /**
     * Written by onOperationUpLevel and setRootPath(String) and returned by getRootPath.
     */
    private String mRoot;
    // If there is any read, write, cut or copy, then it is true
    private boolean mHasReadOrWriteFile = false;
    private FileSortHelper mFileSortHelper;
    private FileOperationHelper mFileOperationHelper;
    private FileCategoryHelper.FileCategory mFileCategory;
    private ListView mFileListView;
    private String mCurrentPath;
    private View mConfirmOperationBar;
    private Dialog mCreateDirDialog;
    private Dialog mCreateOrRenameDialog;
    private Dialog mSortDialog;
    /**
     * Index of the last real tab, so -1 means there are no tabs and the count of tab buttons is
     * mTabsCounter + 1, not counting mBlankTab. addTab increments it, showNavigationPathTab resets
     * it to -1 and removeTabAtLast sets it to 0.
     */
    private int mTabsCounter = -1; // point to the last tab
    /* new tab leftPadding */
    private int mTabMarginLeft = 8;
    /**
     * Start values for tab margins and button padding; setupDisplayMetrics replaces some or all of
     * them depending on the screen density.
     */
    private int mTabMarginRight = 0;
    private int mHomeBtnPadding = 0;
    private int mBtnPaddingLeft = 48;
    private int mBtnPaddingRight = 48;
    private boolean mIsActionMode;
    /**
     * Holds the most recent delete task; that task is also added to mTaskList, which is where
     * cancelFileTask looks.
     */
    private FileTask mFileTask;
    /**
     * Runs actions that are posted with a delay: the confirm and cancel actions, deferred by
     * PRESSED_STATE_DURATION, and the soft keyboard toggle, posted DELAY_MILLIS after a text
     * dialog opens.
     */
    private Handler mCommonHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ON_CONFIRM_CLICK:
                    // A last operation of 2 means cut (set by moveFileFrom and saveCutData) and 0
                    // means copy (set by onOperationCopy). Both paste the clipboard contents into
                    // the current directory; the files chosen for them are no longer selected.
                    int lastOperation = EditUtility.getLastOperation();
                    if (lastOperation == EditUtility.CUT) {
                        mFileViewListener.getmFileOperationService().cutFiles(
                                Clipboard.getInstance().getContents(), getCurrentPath());
                        clearSelection();
                    } else if (lastOperation == EditUtility.COPY) {
                        mFileViewListener.getmFileOperationService().copyFiles(
                                Clipboard.getInstance().getContents(), getCurrentPath());
                        clearSelection();
                    } else {
                        // With no cut or copy pending, confirm finishes the other pending mode.
                        // The states are checked in the order extract, compress, private decrypt,
                        // and only the first one found to be set is run.
                        if (CompressedFileManager.getInstance().isExtractFileState()) {
                            // Records a statistics event before the extract starts; the compress
                            // branch below does the same before compressing.
                            Statistics.onEvent(mContext, "解压");
                            extractFile();
                        } else if (CompressedFileManager.getInstance().isCompressFileState()) {
                            Statistics.onEvent(mContext, "压缩");
                            compressFile();
                        } else if (SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
                            mFileViewListener.getmSecretService().decryptFiles(
                                    Clipboard.getInstance().getContentsFileInfo(), mCurrentPath);
                            SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
                            ((Activity) mContext).invalidateOptionsMenu();
                        }
                    }
                    break;
                // Cancel leaves the choose-path state, hides the bar and drops the pending edit
                // operation, then clears whichever secret state is on. The old-style
                // encrypt/decrypt state is checked before the private-space one.
                case MSG_ON_CANCEL_CLICK:
                    ForceTouchManager.getInstance().setInChoosePathState(false);
                    onOperationButtonCancel();
                    if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                        Log.d(TAG, "decrypt cancel.");
                        SecretManager.getInstance().setEncryptOrDecryptState(false);
                        // Must change flag avoid close secret page by other
                        // intent.
                        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    } else if (SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
                        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
                        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    }
                    break;

                case MSG_SHOW_INPUT_METHOD:
                    showInputMethod();
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Given to SecretFileTask by doEncrypt. On PASTE_COMPLETED_FLAG it ends the old-style encrypt
     * state, removes the now-encrypted files from favorites in the background, and shows the
     * secret guide if it has not been shown yet. Every other code is ignored.
     */
    private Handler mResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PASTE_COMPLETED_FLAG:
                    Log.d(TAG, "encrypt, PASTE_COMPLETED_FLAG.");
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    @SuppressWarnings("unchecked")
                    Set<File> files = (Set<File>) msg.obj;
                    FileViewInteractionHub.this.updateFavorite(files);
                    SecretManager.getInstance().showSecretGuideIfNeed(FileViewInteractionHub.this.mContext,
                            "has_show_guide");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Tasks started for delete, compress, extract and the encryption check, so that cancelFileTask
     * can reach them. Folder creation, favorite updates and SecretFileTask are not added.
     */
    private List<AsyncTask> mTaskList = new ArrayList<AsyncTask>();

    /**
     * Initialization of the file view
     *
     * @param activity the listener that owns the file view
     */
    public FileViewInteractionHub(IFileInteractionListener activity) {
        // The listener is stored first because setup finds every view through it.
        // notifyPathChanged runs last, once the views and the sort helper exist, to set ROOT_PATH
        // and the starting folder.
        mFileViewListener = activity;
        mContext = activity.getContext();
        setup();
        mFileSortHelper = new FileSortHelper();
        mSharedPreferences = ((FileExplorerActivity) mContext).getSharedPreferences(
                "com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
        // The default sort value is 3, which alertSortDialog treats as sort by date. The same
        // preferences file and key are read again on every refreshFileList.
        int sort_value = mSharedPreferences.getInt("sort_value", 3);
        mFileSortHelper.setSortMethog(Util.getSortType(sort_value));
        mFileOperationHelper = new FileOperationHelper();
        mTabItemColor = mContext.getResources().getColor(R.color.shadowcolor);
        notifyPathChanged();
    }

    /**
     * Before an extract starts, any pending old-style encrypt/decrypt, cut, copy or compress is
     * dropped so that confirm runs only the extract. It is called after the extract state is set,
     * and it does not touch that state.
     */
    private void clearOtherState() {
        // Clear encrypt or decrypt state.
        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            // Must change flag avoid close secret page by other intent.
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }
        // Clear cut or copy state
        if (EditUtility.CUT == EditUtility.getLastOperation()
                || EditUtility.getLastOperation() == EditUtility.COPY) {
            EditUtility.setLastOperation(EditUtility.NO_OPERATION);
            clearSelection();
        }
        // Clear compress state
        if (CompressedFileManager.getInstance().isCompressFileState()) {
            CompressedFileManager.getInstance().setmIsCompressFileState(false);
        }
    }

    /**
     * Opens a folder from the list. The new tab path is built from the old mCurrentPath before
     * that field changes; at a root level it is the folder's own filePath, elsewhere the current
     * path joined with the folder name. A missing folder shows a toast and releases the
     * doing-click guard.
     */
    private void clickFolder(FileInfo file) {

        if (!new File(file.filePath).exists()) {
            Log.e(TAG, "file [" + file.filePath + "] is not exists.");
            ToastUtil.showToast(mContext, mContext.getResources().getString(
                    R.string.msg_folder_not_exists));
            setDoingItemClick(false);
            return;
        }

        String lastPath = getAbsoluteName(mCurrentPath, file);
        showNavigationPathTab(lastPath);
        mCurrentPath = file.filePath;

        if (!isCutOrCopyState()) {
            displayOptionMenu();
        }

        refreshFileList();
    }

    /**
     * Runs after the user has picked a destination and confirmed. Name and file list come from
     * what displayCompressDialog stored, and the destination is the current folder. The compress
     * state is cleared before invalidateOptionsMenu so the menu is rebuilt without it. The last
     * argument is 0 here and 1 in the extract calls.
     */
    private void compressFile() {
        CompressedFileManager.getInstance().setmIsCompressFileState(false);
        ((Activity) mContext).invalidateOptionsMenu();
        String compressFileName = CompressedFileManager.getInstance().getmCompressFileName();
        List<FileInfo> compressFileList = CompressedFileManager.getInstance().getmCompressFileList();
        CompressedFileTask task = new CompressedFileTask(mContext,
                compressFileList, compressFileName, getCurrentPath(), 0);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        mTaskList.add(task);
    }

    /**
     * Puts the text into the system clipboard; this is separate from the app's own Clipboard,
     * which holds files for cut and copy.
     */
    private void copy(CharSequence text) {
        LogUtil.d(TAG, "copy, text: " + text);
        ClipboardManager clip = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);
    }

    /**
     * Asks for the archive name. onFinish does not compress yet; it stores the name and the
     * selected files, sets the compress state and shows the path-select tip, so the user picks a
     * folder and the confirm button then leads to compressFile. In the category activity it also
     * switches to the storage tab and sets that view's path.
     */
    private void displayCompressDialog(String defaultValue, String title) {
        TextInputDialogCreater creater = new TextInputDialogCreater(mContext, title, defaultValue,
                2, new TextInputDialogCreater.OnFinishListener() {

            public boolean onFinish(String text) {
                Util.showTipsForPathSelect(mContext);
                CompressedFileManager.getInstance().setmIsCompressFileState(true);
                CompressedFileManager.getInstance().setmCompressFileName(text);
                CompressedFileManager.getInstance().setmCompressFileList(getSelectedFileList());

                if (mFileViewListener instanceof FileCategoryActivity) {
                    ((FileCategoryActivity) mFileViewListener).scrollToSDcardTab();
                    try {
                        ((FileExplorerActivity) mContext).getFileViewActivity().setPath(
                                CompressedUtility.getPathScrollTo());
                    } catch (Exception e) {
                        Log.e(TAG, "displayCompressDialog, getFileViewActivity().setPath exception.", e);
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
     * Checks run in this order: an empty name is ignored, a parent without write permission shows
     * a toast, and zero free space shows an insufficient-memory toast. Only then does
     * FileOperationAsyncTask create the folder off the UI thread. The caller trims the name, so a
     * name of only spaces ends up empty here.
     */
    private void doCreateFolder(String newFolderName) {
        Log.d(TAG, "doCreateFolder, new folder name: " + newFolderName);

        if (TextUtils.isEmpty(newFolderName)) {
            Log.e(TAG, "new folder name is empty.");
            return;
        }

        File file = new File(mCurrentPath);
        if (!file.canWrite()) {
            Toast.makeText(mContext, R.string.mkdir_no_permission, Toast.LENGTH_SHORT).show();
            return;
        }

        if (EditUtility.getFreeSpace(mCurrentPath) > 0) {
            new FileOperationAsyncTask().execute(mCurrentPath, newFolderName);
        } else {
            String msg = mContext.getResources().getString(R.string.str_insufficient_memory);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the delete confirmation; the message is the single-file text only when exactly one
     * file is chosen. The list is copied first because confirming calls clearSelection, which
     * would otherwise empty the list the task still needs.
     */
    private void doOperationDelete(final ArrayList<FileInfo> selectedFileList) {
        Log.d(TAG, "doOperationDelete.");

        if (selectedFileList == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }

        final ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>(selectedFileList);

        String message;

        if (selectedFileList.size() == 1) {
            message = mContext.getString(R.string.operation_delete_single_confirm_message);
        } else {
            message = mContext.getString(R.string.operation_delete_confirm_message);
        }

        AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(mContext, 0);
        Dialog dialog = dialogBuilder.setMessage(message).setTitle(R.string.operation_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // FileTask reports to mRefreshHandler, whose DELETE_COMPLETED_FLAG case
                        // removes favorites and cached icons for the deleted files and reloads the
                        // folder. If the copy is empty no task starts, but the selection and
                        // action mode are still cleared.
                        if (selectedFiles != null && !selectedFiles.isEmpty()) {
                            FileTask.setmCurrentDirPath(getCurrentPath());
                            mFileTask = new FileTask(mContext, selectedFiles, EditUtility.DELETE);
                            mFileTask.setmHandler(mRefreshHandler);
                            mFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            mTaskList.add(mFileTask);
                        }

                        clearRemovedFiles();
                        clearSelection();

                        ActionMode actionMode = ((FileExplorerActivity) mContext).getActionMode();
                        if (actionMode != null) {
                            actionMode.finish();
                        }

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        dialog.show();

    }

    /**
     * Returns false, which the dialog reads as a failure, for an empty name, an existing target or
     * a failed rename, and true once the rename is applied. Renaming to the current name also
     * stops at the exists check, because the target path is then the file itself.
     */
    private boolean doRename(FileInfo info, String newFileName) {
        LogUtil.d(TAG, "doRename, fileInfo: " + info.toString() + ", text: " + newFileName);

        if (TextUtils.isEmpty(newFileName)) {
            return false;
        }

        String oldPath = info.filePath;
        boolean isDirectory = (new File(oldPath)).isDirectory();

        String parent = Util.getPathFromFilepath(info.filePath);
        String newPath = Util.makePath(parent, newFileName);

        if ((new File(newPath)).exists()) {
            Toast.makeText(mContext, R.string.file_name_exist, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!(info.fileName.equals(newFileName)) && !mFileOperationHelper.Rename(info, newFileName)) {
            Toast.makeText(mContext, R.string.fail_to_rename, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            EditUtility.setLastOperation(EditUtility.RENAME);
            info.fileName = newFileName;
            mFileViewListener.onDataChanged();

            // A directory gets RENAME_DIR with its old path and a media broadcast for the new
            // folder; Util.mIsExtScanDirMark chooses between a directory scan action and a mounted
            // action. A file instead has its old media row deleted and the new path scanned.
            if (isDirectory) {
                EditUtility.setLastOperationAndData(EditUtility.RENAME_DIR, oldPath);
                if (Util.mIsExtScanDirMark) {
                    EditUtility.notifyCreateOrRename(mContext,
                            "android.intent.action.MEDIA_SCANNER_SCAN_DIR", info);
                } else {
                    EditUtility.notifyCreateOrRename(mContext,
                            "android.intent.action.MEDIA_MOUNTED", info);
                }
            } else {
                Log.d(TAG, "doRename, to delete, oldPath: " + oldPath);
                // Removes the external MediaStore row whose DATA column equals the old path, so
                // the media database does not keep an entry for a file name that no longer exists.
                int deletedNum = mContext.getContentResolver().delete(
                        MediaStore.Files.getContentUri("external"),
                        MediaStore.Files.FileColumns.DATA + " = ? ",
                        new String[] {
                            oldPath
                        });
                Log.d(TAG, "deletedNum: " + deletedNum);
                // Because we rename the file under the same path this scan
                // will only scan one file which is with new name
                Log.d(TAG, "filePath: " + info.filePath);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(info.filePath)));
                mContext.sendBroadcast(intent);
            }

            Intent callideoscope = new Intent("com.obtatec.filemanager.ACTION_REFRESH",
                    Uri.parse("file://"));
            mContext.sendBroadcast(callideoscope);

            // This string array is what the RENAME_FILE_FOLDER_COMPLETE_FLAG case of
            // mRefreshHandler reads as old path, new name and new path.
            Message message = new Message();
            message.obj = new String[] {
                    oldPath, info.fileName, info.filePath
            };
            message.what = RENAME_FILE_FOLDER_COMPLETE_FLAG;
            mRefreshHandler.sendMessage(message);
        }
        return true;
    }

    /**
     * Extraction first checks in the background whether the archive at the path stored by viewFile
     * needs a password. EncryptionAsyncTask then opens the password dialog or extracts straight
     * into the current folder.
     */
    private void extractFile() {
        Log.d(TAG, "extractFile");
        String filePath = CompressedFileManager.getInstance().getmCompressedFilePath();

        AsyncTask<String, Void, EncryptedResult> checkCompressedEncrypted = new EncryptionAsyncTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);

        mTaskList.add(checkCompressedEncrypted);
    }

    /**
     * Example: path "/storage/x" with child "a" gives "/storage/x/a", while path "/" gives "/a"
     * because the extra separator is dropped. At ROOT_PATH or a storage root the child's own
     * filePath is used, since the root's children may not sit directly under it.
     */
    private String getAbsoluteName(String path, FileInfo file) {
        Log.d(TAG, "getAbsoluteName, path: " + path + ", file: " + file.toString());

        String lastPath;

        if (ROOT_PATH.equals(path) || DefaultStorageManager.getInstance().isRootPath(path)) {
            Log.d(TAG, "is root path.");
            lastPath = file.filePath;
        } else {
            String separator = File.separator;
            if (path.equals(SEPARATOR)) {
                separator = "";
            }
            lastPath = path + separator + file.fileName;
        }
        return lastPath;
    }

    /**
     * Picks a name that does not exist yet by adding a counter with no space. If the default name
     * and name1 both exist, the result is name2. It probes the disk, so onOperationCreateFolder
     * calls it on a background thread.
     */
    private File getDefaultFile() {
        String defaultFileName = mContext.getString(R.string.new_folder_name);
        StringBuffer buf = new StringBuffer(mCurrentPath);
        String separator = File.separator;
        if (mCurrentPath.endsWith(separator)) {
            buf.append(defaultFileName);
        } else {
            buf.append(separator);
            buf.append(defaultFileName);
        }
        File newFile = new File(buf.toString());
        int i = 1;
        // make sure the name of newFile is unique
        while (newFile.exists()) {
            newFile = new File(buf.toString() + i);
            i++;
        }
        return newFile;
    }

    /**
     * Default archive name taken from the first selected entry. For a file, an extension shorter
     * than five characters is dropped, so "photo.jpeg" gives "photo"; "data.backup" is kept whole,
     * as is ".bashrc" because its only dot is at index 0. Names longer than 60 characters are cut
     * to 60 with a toast. The selection must not be empty.
     */
    private String getDialogDefaultFileName() {
        ArrayList<FileInfo> files = getSelectedFileList();
        String fileName = files.get(0).fileName;
        if (new File(files.get(0).filePath).isFile() && fileName.contains(".")) {
            if (fileName.lastIndexOf(".") > 0) {
                String lastContent = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (lastContent.length() < 5) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
            }
        }

        if (fileName.length() > 60) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.filename_maximum_prompt));
            fileName = fileName.substring(0, 60);
        }
        return fileName;
    }

    /**
     * Builds the breadcrumb for a path as two arrays read side by side: labels, and the path each
     * tab opens. For an internal mount "/storage/emulated/0" and path "/storage/emulated/0/DCIM",
     * the labels are root, internal and DCIM. Tab 0 opens the mount's parent "/storage/emulated"
     * and tab 1 opens the mount itself. Mounts are checked in the order internal, external, OTG,
     * then ROOT_PATH, then other storage roots.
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

        String[] coordPath = null;
        String[] displayText = null;
        String storageInternalPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String storageExternalPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String storageOTGPath = DefaultStorageManager.getInstance().getStorageMountPath(3);

        DisplayComponent comp = new DisplayComponent();
        if (storageInternalPath != null && absPath.startsWith(storageInternalPath)) {
            String result = mContext.getString(R.string.root_view)
                    + File.separator
                    + mContext.getString(R.string.storage_internal)
                    + absPath.substring(storageInternalPath.length());
            displayText = result.split(File.separator);

            coordPath = new String[2];
            // Splitting "/storage/emulated/0" gives ["", "storage", "emulated", "0"]. The last
            // segment starts at index 18, so the root tab gets substring(0, 17), which is
            // "/storage/emulated". A mount with two segments or fewer, or one whose last segment
            // starts near the front, gets "/" instead.
            String[] pathSpace = storageInternalPath.split(File.separator);
            if (pathSpace != null && pathSpace.length > 2) {
                int index = storageInternalPath
                        .indexOf(pathSpace[pathSpace.length - 1]);
                if (index > 1) {
                    coordPath[0] = storageInternalPath.substring(0, index - 1);
                } else {
                    coordPath[0] = SEPARATOR;
                }
            } else {
                coordPath[0] = SEPARATOR;
            }

            coordPath[1] = storageInternalPath;
            absPath = absPath.substring(storageInternalPath.length());
        } else if (storageExternalPath != null && absPath.startsWith(storageExternalPath)) {
            String result = mContext.getString(R.string.root_view)
                    + File.separator
                    + mContext.getString(R.string.storage_external)
                    + absPath.substring(storageExternalPath.length());
            displayText = result.split(File.separator);

            coordPath = new String[2];
            String[] pathSpace = storageExternalPath.split(File.separator);
            if (pathSpace != null && pathSpace.length > 2) {
                int index = storageExternalPath
                        .indexOf(pathSpace[pathSpace.length - 1]);
                if (index > 1) {
                    coordPath[0] = storageExternalPath.substring(0, index - 1);
                } else {
                    coordPath[0] = SEPARATOR;
                }
            } else {
                coordPath[0] = SEPARATOR;
            }

            coordPath[1] = storageExternalPath;
            absPath = absPath.substring(storageExternalPath.length());
        } else if (storageOTGPath != null && absPath.startsWith(storageOTGPath)) {
            String result = mContext.getString(R.string.root_view)
                    + File.separator
                    + mContext.getString(R.string.storage_otg)
                    + absPath.substring(storageOTGPath.length());
            displayText = result.split(File.separator);

            coordPath = new String[2];
            String[] pathSpace = storageOTGPath.split(File.separator);
            if (pathSpace != null && pathSpace.length > 2) {
                int index = storageOTGPath
                        .indexOf(pathSpace[pathSpace.length - 1]);
                if (index > 1) {
                    coordPath[0] = storageOTGPath.substring(0, index - 1);
                } else {
                    coordPath[0] = SEPARATOR;
                }
            } else {
                coordPath[0] = SEPARATOR;
            }

            coordPath[1] = storageOTGPath;
            absPath = absPath.substring(storageOTGPath.length());
        } else if (ROOT_PATH != null && absPath.startsWith(ROOT_PATH)) {
            String result = mContext.getString(R.string.root_view)
                    + absPath.substring(ROOT_PATH.length());
            displayText = result.split(File.separator);

            coordPath = new String[1];

            coordPath[0] = ROOT_PATH;
            absPath = absPath.substring(coordPath[0].length());
        } else {
            // For other storage roots the label drops the prefix length that the storage manager
            // reports. The first root in its list that the path starts with becomes the only fixed
            // tab path. If none matches, absPath is set to null and just the "/" tab remains.
            String extendPath = mContext.getString(R.string.root_view) + absPath.substring(DefaultStorageManager
                    .getInstance().getRootPathLength(absPath));
            displayText = extendPath.split(File.separator);

            List<String> pathList = DefaultStorageManager.getInstance().getRootPathList();
            coordPath = new String[1];
            coordPath[0] = SEPARATOR;
            boolean isExtendPath = false;
            for (int i = 0; i < pathList.size(); i++) {
                String itemPath = pathList.get(i);
                if (absPath.startsWith(itemPath)) {
                    coordPath[0] = itemPath;
                    isExtendPath = true;
                    break;
                }
            }

            if (isExtendPath) {
                absPath = absPath.substring(coordPath[0].length());
            } else {
                absPath = null;
            }
        }

        if (displayText != null) {
            comp.mDisplayTexts = displayText;
        }

        String[] absPathSpace = null;
        if (absPath != null) {
            absPathSpace = absPath.split(File.separator);
        }
        int absPathLen = 0;
        if (absPathSpace != null) {
            absPathLen = absPathSpace.length;
            // A path left over after the prefix, such as "/DCIM", splits with an empty first
            // element, so that element is not counted as a folder level.
            if (absPathLen > 0
                    && ("".equals(absPathSpace[0]) || SEPARATOR.equals(absPathSpace[0]))) {
                absPathLen = absPathLen - 1;
            }
        }

        int coordLen = coordPath.length + absPathLen;

        // The array is never smaller than the fixed prefix, even when nothing follows it. Each
        // later tab path is the one before it joined with the next non-empty segment.
        comp.mCorrdPaths = new String[coordLen > 0 ? coordLen : coordPath.length];

        for (int i = 0; i < coordPath.length; i++) {
            comp.mCorrdPaths[i] = coordPath[i];
        }
        int j = coordPath.length;
        if (absPathLen > 0) {
            for (int index = 0; index < absPathLen; index++) {
                if (!"".equals(absPathSpace[index])
                        && !SEPARATOR.equals(absPathSpace[index])) {
                    comp.mCorrdPaths[j] = comp.mCorrdPaths[j - 1] + File.separator
                            + absPathSpace[index];
                    j = j + 1;
                }
            }
        }

        return comp;
    }

    private static String getMimeType(String filePath) {
        LogUtil.d(TAG, "getMimeType, filePath: " + filePath);
        int dotPosition = filePath.lastIndexOf('.');
        if (dotPosition == -1)
            return "*/*";
        String ext = filePath.substring(dotPosition + 1, filePath.length()).toLowerCase();
        String mimeType = MimeUtils.guessMimeTypeFromExtension(ext);
        // We can't get mimeType for mtz file,because we add a new file type,
        // so here we work around it;
        if (ext.equals("mtz")) {
            mimeType = "application/miui-mtz";
        }
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * An empty target falls back to ROOT_PATH. Only the path and tabs are updated here; the caller
     * reloads the list, as moveFileFrom does right after.
     */
    private void goToFolder(String go) {
        Log.d(TAG, "go to folder: " + go);

        if (TextUtils.isEmpty(go)) {
            Log.e(TAG, "path is empty.");
            go = ROOT_PATH;
        }
        setCurrentPath(go);
        showNavigationPathTab(mCurrentPath);
    }

    /**
     * Offers one action for a supported archive. Choosing it sets the extract state, clears the
     * other pending states and shows the path-select tip, so the user can move to a target folder
     * and confirm, which leads to extractFile.
     */
    private void handleCompressedFile(final FileInfo fileInfo) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);

        builder.setTitle(fileInfo.fileName);
        builder.setItems(new CharSequence[] {
            mContext.getString(R.string.dialog_item_text)
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Util.showTipsForPathSelect(mContext);
                CompressedFileManager.getInstance().setmIsExtractFileState(true);
                clearOtherState();

                if (mFileViewListener instanceof FileCategoryActivity) {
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
     * Asks for the archive password. Finishing ends the extract state and starts
     * CompressedFileTask with the password into the current folder; cancelling only ends the
     * extract state. The keyboard toggle is posted DELAY_MILLIS later so the dialog is showing
     * when it runs.
     */
    private void handleEncyptCompressedFile(final String filePath) {
        String title = mContext.getString(R.string.dialog_encrypted_file);
        String defaultValue = mContext.getString(R.string.dialog_hint);
        mCreateOrRenameDialog = new TextInputDialogCreater(mContext, title, defaultValue,
                1,
                new TextInputDialogCreater.OnFinishListener() {
                    @Override
                    public boolean onFinish(String text) {
                        CompressedFileManager.getInstance().setmIsExtractFileState(false);
                        ((Activity) mContext).invalidateOptionsMenu();

                        AsyncTask<Void, Object, Object> task = new CompressedFileTask(mContext,
                                filePath, getCurrentPath(), text,
                                1);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mTaskList.add(task);
                        return true;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                }, new TextInputDialogCreater.OnCancelListener() {
                    @Override
                    public boolean onCancel() {
                        CompressedFileManager.getInstance().setmIsExtractFileState(false);
                        ((Activity) mContext).invalidateOptionsMenu();

                        return false;
                    }
                }).getDialog();
        mCreateOrRenameDialog.show();
        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * The extract state ends at once and the task gets a null password, because the check found
     * the archive unencrypted.
     */
    private void handleNotEncryptCompressedFile(final String filePath) {
        CompressedFileManager.getInstance().setmIsExtractFileState(false);
        ((Activity) mContext).invalidateOptionsMenu();
        AsyncTask<Void, Object, Object> task = new CompressedFileTask(mContext,
                filePath, getCurrentPath(), null,
                1);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mTaskList.add(task);
    }

    /**
     * True only for a launch intent whose action is pick, get-content or the add-file action
     * tested here. No action or an empty one gives false. updateMenuItems uses it to turn off bulk
     * selection when another app is picking a file.
     */
    public static boolean isCalledFromOutside(Activity activity) {
        boolean ret = false;
        String action = activity.getIntent().getAction();
        if (!TextUtils.isEmpty(action)) {

            ret = action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)
                    || action.equals("com.mediatek.filemanager.ADD_FILE");
        }
        LogUtil.d(TAG, "isCalledFromOutside: " + ret);
        return ret;
    }

    private void onOperationReferesh() {
        LogUtil.d(TAG, "onOperationReferesh.");
        refreshFileList();
    }

    /**
     * "/storage/emulated" becomes "/storage", while "/storage/emulated/0" stays as it is because
     * it does not end with the suffix. Null passes through unchanged.
     */
    private String preProc(String path) {
        Log.d(TAG, "path: " + path);

        String tmpPath = path;
        if (path != null && path.endsWith(STR_PATH_EMULATED)) {
            tmpPath = path.substring(0, path.lastIndexOf(STR_PATH_EMULATED));
            Log.d(TAG, "tmpPath: " + tmpPath);
        }

        return tmpPath;
    }

    /*
     * This function will be called when chaos exists and system can not resume
     */
    private void resetChaos() {
        // The path is set before refreshFileList runs, so that method's null check passes and does
        // not call back here, as long as the storage manager returns a non-null root.
        LogUtil.d(TAG, "resetChaos.");
        setCurrentPath(DefaultStorageManager.getInstance().getROOT_PATH());
        showNavigationPathTab(DefaultStorageManager.getInstance().getROOT_PATH());
        ActionMode actionMode = ((FileExplorerActivity) mContext).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
        displayOptionMenu();
        isCutOrCopyState();
        refreshFileList();
    }

    /**
     * The first tab (mTabsCounter 0) gets the left padding on its left side; every later tab uses
     * the right padding on both sides.
     */
    private void setBtnPadding(String text, AmigoButton btn) {
        LogUtil.d(TAG, "text: " + text + ", mTabsCounter: " + mTabsCounter);

        if (mTabsCounter == 0) {
            btn.setPadding(mBtnPaddingLeft, 0, mBtnPaddingRight, 0);
        } else {
            btn.setPadding(mBtnPaddingRight, 0, mBtnPaddingRight, 0);
        }
    }

    /**
     * Called from hideConfirmPanel so that closing the bar also ends any old-style encrypt or
     * decrypt and turns secret mode off.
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
     * All views come through the listener, so its layout must be inflated before the hub is built.
     * setupDisplayMetrics runs last and only changes fields that addTab reads later.
     */
    private void setup() {
        LogUtil.d(TAG, "setup.");
        setupNaivgationBar();
        setupFileListView();
        setupOperationPane();
        setupDisplayMetrics();
    }

    private void setupClick(View v, int id) {
        // When a container is given the button is looked up inside it; otherwise the whole
        // listener view is searched. A button that is not found is skipped without error.
        View button = (v != null) ? v.findViewById(id) : mFileViewListener.getViewById(id);
        if (button != null) {
            button.setOnClickListener(buttonClick);
        }
    }

    private void setupDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        // Only exact density values are matched. Any density not listed, such as 213 or 560, falls
        // into the final ldpi branch, which also sets mResolution to LDPI.
        int densityDpi = dm.densityDpi;
        if (densityDpi == 640) {
            mTabMarginLeft = -52;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 84;
            mBtnPaddingRight = 72;

        } else if (densityDpi == 480) {
            mTabMarginLeft = -40;
            mTabMarginRight = 0;
            mHomeBtnPadding = 25;
            mBtnPaddingLeft = 69;
            mBtnPaddingRight = 48;
        } else if (densityDpi == 320) {
            LogUtil.i(TAG, "xhdpi");
            mTabMarginLeft = -30;
            mTabMarginRight = 0;
            mHomeBtnPadding = 25;
        } else if (densityDpi == 240) {
            LogUtil.i(TAG, "hdpi");
            mResolution = HDPI;
            mTabMarginLeft = -20;
            mBtnPaddingLeft = 32;
            mBtnPaddingRight = 32;
            mTabMarginRight = 0;
        } else if (densityDpi == 160) {
            LogUtil.i(TAG, "mdpi");
            mResolution = MDPI;
            mListItemMinHeight = 64;
            mTabMarginLeft = -20;
            mTabMarginRight = 0;
            mHomeBtnPadding = 15;
        } else {
            LogUtil.i(TAG, "ldpi");
            mResolution = LDPI;
            mListItemMinHeight = 48;
            mTabMarginLeft = -11;
            mTabMarginRight = 0;
            mHomeBtnPadding = 10;
        }
    }

    private void setupFileListView() {
        mFileListView = (ListView) mFileViewListener.getViewById(R.id.file_path_list);
        mFileListView.setLongClickable(true);
    }

    private void setupNaivgationBar() {
        mBarLayout = mFileViewListener.getViewById(R.id.bar_background);
        mMyNavigationBar = (HorizontalScrollView) mFileViewListener
                .getViewById(R.id.navigation_scroll_pane);
        mTabsHolder = (LinearLayout) mFileViewListener.getViewById(R.id.tabs_holder);
        // Avoid over scroll mode.
        mTabsHolder.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mMyNavigationBar.setVerticalScrollBarEnabled(false);
        mMyNavigationBar.setHorizontalScrollBarEnabled(false);

        // Avoid glow effect after reach left edge.
        mMyNavigationBar.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mTabNameList = new ArrayList<String>();
        mNavHistory = new NavigationHistory();
    }

    private void setupOperationPane() {
        mConfirmOperationBar = mFileViewListener.getViewById(R.id.moving_operation_bar);
        setupClick(mConfirmOperationBar, R.id.button_moving_confirm);
        setupClick(mConfirmOperationBar, R.id.button_moving_cancel);
    }

    /**
     * Showing the bar also turns the option menu off through the listener; hiding it leaves the
     * menu alone, and callers then call displayOptionMenu.
     */
    private void showConfirmOperationBar(boolean show) {
        Log.d(TAG, "showConfirmOperationBar");
        mConfirmOperationBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            setOptionMenuFalse();
        }
    }

    /**
     * Allows one create-folder dialog at a time: mCreateDirDialog stays non-null while one is open
     * and is cleared on finish, on the negative button and on dismiss. No dialog is shown over a
     * finishing activity. The field is set only after the creater is built, so a second call
     * during that step is not blocked.
     */
    private void showCreateFolderDialog(String content) {
        Log.d(TAG, "showCreateFolderDialog, mCreateDirDialog: " + (mCreateDirDialog == null ? "null"
                : mCreateDirDialog.toString() + ", isShowing: " + mCreateDirDialog.isShowing()));
        if (mCreateDirDialog != null) {
            Log.e(TAG, "showCreateFolderDialog, mCreateDirDialog != null.");
            return;
        }
        if (mContext != null && mContext instanceof AmigoActivity) {
            if (((AmigoActivity) mContext).isFinishing()) {
                Log.e(TAG, "showCreateFolderDialog, activity is finishing.");
                return;
            }
        }
        TextInputDialogCreater creater = new TextInputDialogCreater(mContext,
                mContext.getString(R.string.operation_create_folder), content,
                new TextInputDialogCreater.OnFinishListener() {

                    public boolean onFinish(String text) {
                        mCreateDirDialog = null;
                        // Trimming here means a name of only spaces reaches doCreateFolder as
                        // empty and is rejected there.
                        doCreateFolder(text.trim());
                        return true;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        mCreateDirDialog = null;
                        return true;
                    }
                });
        Dialog dialog = creater.getDialog();
        mCreateDirDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "showCreateFolderDialog, onDismiss.");
                mCreateDirDialog = null;
            }
        });
        dialog.show();
        creater.setTextChangedCallbackForInputDlg();

        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * toggleSoftInput toggles, so if the keyboard is already up when the delayed message arrives
     * this hides it. onOperationRename removes the pending message when its dialog is cancelled.
     */
    private void showInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private AmigoProgressDialog progressDialog;

    /**
     * The dialog cannot be cancelled by the user and spins without progress, so it stays until
     * code dismisses it through progressDialog.
     */
    private void showProgress(String info) {
        progressDialog = new AmigoProgressDialog(mContext);
        progressDialog.setMessage(info);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showSecretPage() {
        Log.d(TAG, "show secret page.");
        Intent intent = new Intent(mContext, SecretActivity.class);
        mContext.startActivity(intent);
    }

    private void toastIfNeed(long size) {
        if (size > SHARE_MAX_SIZE) {
            String msg = mContext.getResources().getString(R.string.msg_share_max_alert);
            ToastUtil.showToast(mContext, msg);
        }
    }

    /**
     * The blank tab is tinted only when a theme color change is active; otherwise its drawable
     * keeps its own colors.
     */
    private void updateBlankBtnStyle() {
        if (ChameleonColorManager.isNeedChangeColor()) {
            mBlankTab.getBackground().setTint(ChameleonColorManager.getBackgroudColor_B1());
        }
    }

    /**
     * The button background must be a RippleDrawable. Theme type 2 also sets the ripple color, and
     * every active theme tints the first layer.
     */
    private void updateBtnRippleStyle(AmigoButton btn) {
        if (ChameleonColorManager.isNeedChangeColor()) {
            if (ChameleonColorManager.getThemeType() == 2) {
                RippleDrawable rippleDrawable = (RippleDrawable) btn.getBackground();
                rippleDrawable.setColor(ColorStateList.valueOf(ChameleonColorManager
                        .getButtonBackgroudColor_B4()));
            }
            RippleDrawable rippleDrawable = (RippleDrawable) btn.getBackground();
            rippleDrawable.getDrawable(0).setTint(ChameleonColorManager.getBackgroudColor_B1());
        }
    }

    /**
     * Sets the label and enabled state of the confirm button, and does nothing while the bar is
     * hidden. In selecting mode it reads send and is enabled only with a selection. During cut or
     * copy it is disabled at a root path, where there is no folder to paste into. An active
     * old-style secret state always changes the label to decrypt.
     */
    private void updateConfirmButtons() {
        if (mConfirmOperationBar.getVisibility() == View.GONE) {
            return;
        }

        Button btn = (Button) mConfirmOperationBar.findViewById(R.id.button_moving_confirm);
        boolean hasSelection = false;
        int resId = R.string.operation_paste;

        if (isSelectingFiles()) {
            hasSelection = mCheckedFileNameList.size() != 0;
            btn.setEnabled(hasSelection);
            resId = R.string.operation_send;
        }

        if (isCutOrCopyState()) {
            hasSelection = true;
            if (ROOT_PATH.equals(getCurrentPath())
                    || DefaultStorageManager.getInstance().isRootPath(getCurrentPath())) {
                hasSelection = false;
            }
            btn.setEnabled(hasSelection);
        }

        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            btn.setText(R.string.operation_decrypt);
        } else {
            btn.setText(resId);
        }
    }

     /**
      * The hidden-files item (id 117) reads hide or show to match the current setting. Bulk select
      * is disabled for an empty list or an outside caller, and the favorite item names the action
      * for the current folder. The list adapter must be a HeaderViewListAdapter for the unwrap to
      * work.
      */
     private void updateMenuItems(Menu menu) {
        LogUtil.d(TAG, "updateMenuItems.");
        MenuItem showHiddenFileItem = menu.findItem(117);
        if (showHiddenFileItem != null) {
            showHiddenFileItem.setTitle(Settings.instance().getShowDotAndHiddenFiles() ?
                    R.string.operation_hide_sys : R.string.operation_show_sys);
        }

        MenuItem menuItem = menu.findItem(R.id.action_bulk);
        if (menuItem != null) {
            HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) mFileListView
                    .getAdapter();
            ListAdapter adapter = headerListAdapter.getWrappedAdapter();
            if (adapter.getCount() == 0 || isCalledFromOutside((Activity) mContext)) {
                menuItem.setEnabled(false);
            } else {
                menuItem.setEnabled(true);
            }
        }

        FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
        MenuItem favoriteMenu = menu.findItem(101);
        if (favoriteMenu != null) {
            favoriteMenu.setTitle(helper.isFavorite(mCurrentPath) ?
                    R.string.operation_unfavorite : R.string.operation_favorite);
        }
        helper.close();

    }
    /**
     * A missing file shows a toast. A compressed file of a supported type is not opened; its path
     * is stored and the extract dialog is shown. Any other file opens with its parent folder and
     * the saved sort value, so "/sdcard/DCIM/a.jpg" passes "/sdcard/DCIM". Exceptions are logged
     * and not rethrown.
     */
    private void viewFile(FileInfo file) {
        try {
            if (!new File(file.filePath).exists()) {
                Log.e(TAG, "file [" + file.filePath + "] is not exists.");
                ToastUtil.showToast(mContext, mContext.getResources().getString(
                        R.string.msg_file_not_exists));
                return;
            }

            String filePath = file.filePath;

            if (CompressedUtility.isCompressedFile(filePath)
                    && CompressedUtility.isSupportCompressionType(file.fileName)) {
                CompressedFileManager.getInstance().setmCompressedFilePath(filePath);
                handleCompressedFile(file);
                return;
            }
            int sortValue = mSharedPreferences.getInt("sort_value", 3);
            String substring = file.filePath;
            ArrayList<String> paths = new ArrayList<String>();
            substring = substring.substring(0, substring.lastIndexOf("/"));
            Log.d(TAG, "substring: " + substring);
            paths.add(substring);
            IntentBuilder.viewFile(mContext, file.filePath, false, new GalleryParams(GalleryParams.GALLERY_TYPE_ALL, paths, GalleryParams.GALLERY_ALL_MEDIAS_CURRENT_DIRECTORY,
                    sortValue));
        } catch (Exception e) {
            Log.e(TAG, "fail to view file: " + e.toString(), e);
        }
    }

    /**
     * The extract or compress state, whichever is on, is cleared at once so a menu rebuilt during
     * the 64 ms delay no longer shows it. Only one of the two is cleared, in that order. The rest
     * of the cancel work runs in the delayed message.
     */
    public void actionMenuItemCancel() {
        CompressedFileManager instance = CompressedFileManager.getInstance();
        if (instance.isExtractFileState()) {
            instance.setmIsExtractFileState(false);
        } else if (instance.isCompressFileState()) {
            instance.setmIsCompressFileState(false);
        }
        mCommonHandler.removeMessages(MSG_ON_CANCEL_CLICK);
        mCommonHandler.sendEmptyMessageDelayed(MSG_ON_CANCEL_CLICK, PRESSED_STATE_DURATION);
    }

    public void actionMenuItemConfirm() {
        mCommonHandler.removeMessages(MSG_ON_CONFIRM_CLICK);
        mCommonHandler.sendEmptyMessageDelayed(MSG_ON_CONFIRM_CLICK, PRESSED_STATE_DURATION);
    }

    public void actionMenuItemNewFolder() {
        onOperationCreateFolder();
    }

    /**
     * mTabsCounter is incremented first so the button id equals the new tab's index; the first
     * call after a reset gives id 0. The tag is the tab path after preProc and is what
     * navigationBtnClick opens. In the category activity the child count, blank tab included, is
     * saved as "tab_count".
     */
    protected void addTab(String text, String tag) {
        LogUtil.d(TAG, "addTab, text: " + text + ", path: " + tag);
        String tmpTag = preProc(tag);
        mTabsCounter++;
        if (mBlankTab == null) {
            mBlankTab = new Button(mContext);
            mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
            mBlankTab.setStateListAnimator(null);
        } else {
            mTabsHolder.removeView(mBlankTab);
        }

        AmigoButton btn = new AmigoButton(mContext);
        btn.setId(mTabsCounter);
        btn.setTextSize(16);
        btn.setBackgroundResource(R.drawable.custom_tab_light);
        btn.setStateListAnimator(null);

        if (text.length() <= TAB_TEXT_LENGTH) {
            btn.setText(text);
        } else {
            btn.setText(text.substring(0, TAB_TEXT_LENGTH));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        params.setMargins(mTabMarginLeft, 0, 0, 0);
        btn.setLayoutParams(params);

        setBtnPadding(text, btn);
        btn.setOnClickListener(navigationBtnClick);
        btn.setTag(tmpTag);
        mTabsHolder.addView(btn);
        Log.d(TAG, "tab button tag set: " + tmpTag + ", button: " + btn.toString());

        mTabNameList.add(text);
        // Uses the full label, not the truncated button text, so this string may be longer than
        // what the buttons show.
        currentDirPath = currentDirPath + "/" + text;

        LinearLayout.LayoutParams parentlayoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parentlayoutParams.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
        mBlankTab.setLayoutParams(parentlayoutParams);
        mTabsHolder.addView(mBlankTab);
        if (mFileViewListener instanceof FileCategoryActivity) {
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor edit = pre.edit();
            edit.putInt("tab_count", mTabsHolder.getChildCount());
            edit.commit();
            LogUtil.i("", "onBack:...addTab count=" + mTabsHolder.getChildCount());

        }
        mMyNavigationBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMyNavigationBar.fullScroll(View.FOCUS_RIGHT);
            }
        }, NAV_BAR_AUTO_SCROLL_DELAY);
    }

    /**
     * Confirming renames using mFileInfo and mNewName from the rename dialog; doRename's result is
     * not used, and its own toasts report any failure. Cancel leaves the file as it was.
     */
    protected AmigoAlertDialog alertRenameExtensionDialog() {
        LogUtil.d(TAG, "Show alertRenameExtensionDialog");
        AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(mContext);
        String msg = mContext.getString(R.string.msg_rename_ext);
        dialogBuilder.setTitle(R.string.warning).setMessage(msg)
                .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doRename(mFileInfo, mNewName);
                    }
                }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        return dialogBuilder.create();
    }

    /**
     * List positions map to sorts as 0 type, 1 name, 2 size, 3 date; the same numbers are stored
     * under "sort_value". Picking the current position only dismisses. Picking a new one saves it
     * and re-sorts the list in place. mSortDialog is cleared so onOperationSort can open the
     * dialog again.
     */
    protected AmigoAlertDialog alertSortDialog(final int sortType) {
        AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(mContext);
        dialogBuilder.setTitle(mContext.getString(R.string.menu_item_sort));
        dialogBuilder.setSingleChoiceItems(R.array.sort_by, sortType, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "sort dialog onClick, sortType: " + sortType);
                if (sortType != which) {
                    mSharedPreferences.edit().putInt("sort_value", which).commit();
                    dialog.dismiss();
                    switch (which) {
                        case 1:
                            onSortChanged(FileSortHelper.SortMethod.name);
                            break;

                        case 2:
                            onSortChanged(FileSortHelper.SortMethod.size);
                            break;

                        case 3:
                            onSortChanged(FileSortHelper.SortMethod.date);
                            break;

                        case 0:
                            onSortChanged(FileSortHelper.SortMethod.type);
                            break;

                        default:
                            break;
                    }
                } else {
                    dialog.dismiss();
                }
                mSortDialog = null;
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Only tasks in the RUNNING state are cancelled, with interruption allowed; pending and
     * finished tasks are skipped. The list is not cleared here.
     */
    public void cancelFileTask() {
        AsyncTask.Status state = null;
        for (AsyncTask task : mTaskList) {
            if (task != null) {
                state = task.getStatus();
                Log.d(TAG, "file task status: " + state.toString());
                if (state == AsyncTask.Status.RUNNING) {
                    boolean isCancel = task.cancel(true);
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
     * Deselects the entries in EditUtility's removed list and empties it. The listener is told
     * only when the list held anything, so an empty list causes no redraw.
     */
    public void clearRemovedFiles() {
        LogUtil.d(TAG, "clearRemovedFiles.");
        ArrayList<FileInfo> list = EditUtility.getmRemovedList();
        if (list != null && list.size() > 0) {
            for (FileInfo file : list) {
                if (file == null) {
                    continue;
                }
                file.selected = false;
            }
            list.clear();
            mFileViewListener.onDataChanged();

        }

    }

    /**
     * Works like clearRemovedFiles but on the selection list. Because getSelectedFileList returns
     * this same list, anything holding it sees it empty afterwards.
     */
    public void clearSelection() {
        Log.d(TAG, "clearSelection.");
        if (mCheckedFileNameList.size() > 0) {
            for (FileInfo file : mCheckedFileNameList) {
                if (file == null) {
                    continue;
                }
                file.selected = false;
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
     * With private space support, the selection goes to the secret service for encryption into a
     * fixed directory. Otherwise the old path refuses to start while another encrypt or decrypt is
     * running. It then marks the state, cuts the selection, clears it, and has SecretFileTask
     * paste into SECRET_DIR, reporting to mResultHandler. The selection reaches saveCutData before
     * clearSelection empties it.
     */
    public void doEncrypt() {
        Log.d(TAG, "doEncrypt.");

        if (CryptUtil.isPrivateSpaceSupport()) {// for private encryption
            Log.d(TAG, "doEncrypt.isPrivateSpaceSupport.");
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);
            mFileViewListener.getmSecretService().encryptFiles(getSelectedFileList(),
                    "/data/misc/gionee/secret/");
        } else {// for old encyption
            boolean isEncryptOrDecrypt = SecretManager.getInstance().isEncryptOrDecryptState();
            Log.d(TAG, "isEncryptOrDecryptState: " + isEncryptOrDecrypt);
            if (isEncryptOrDecrypt) {
                Log.e(TAG, "is in EncryptOrDecryptState.");
                return;
            }
            SecretManager.getInstance().setEncryptOrDecryptState(true);

            // Must change flag avoid open secret by other intent.
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);

            // This check only logs; the encryption still goes ahead.
            if (ismHasReadOrWriteFile() || isCutOrCopyState()) {
                Log.e(TAG, "is read or write, cut or copy state.");
            }

            saveCutData(getSelectedFileList());
            clearSelection();
            String dirPath = SecretManager.SECRET_DIR;
            SecretFileTask.setmCurrentDirPath(dirPath);
            SecretFileTask secretFileTask = new SecretFileTask(mContext, dirPath,
                    EditUtility.PASTE);
            secretFileTask.setmHandler(mResultHandler);
            secretFileTask.execute();
        }
    }

    /**
     * A second tap while a click is still being handled is ignored. A position with no item shows
     * a not-exists toast and releases the guard.
     */
    public void doItemClick(int itemPos) {
        if (isDoingItemClick()) {
            Log.e(TAG, "is doing item click now.");
            return;
        }
        setDoingItemClick(true);
        FileInfo file = mFileViewListener.getItem(itemPos);

        if (file == null) {
            Log.e(TAG, "file does not exist on position:" + itemPos);
            setDoingItemClick(false);
            ToastUtil.showToast(mContext,
                    mContext.getResources().getString(R.string.msg_file_not_exists));
            return;
        }
        if (!file.isDir) {
            if (mCurrentMode == Mode.Pick) {
                mFileViewListener.onPick(file);
            } else {
                // Open file
                viewFile(file);
            }
            setDoingItemClick(false);
        } else {
            // On the category page of FileCategoryActivity, folder taps are dropped and only the
            // guard is released.
            if (mFileViewListener instanceof FileCategoryActivity
                    && ((FileCategoryActivity) mFileViewListener).getCurrentViewPage() == FileCategoryActivity.ViewPage.Category
                    && file.isDir) {
                setDoingItemClick(false);
                return;
            }
            clickFolder(file);
        }

    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public long getDirModifiedTime() {
        return mDirModifiedTime;
    }

    /**
     * Uses the same prefix rules as getDisplayComponent, but returns one string. With an internal
     * mount "/storage/emulated/0", the path "/storage/emulated/0/Music/a.mp3" gives the root
     * label, "/", the internal label, then "/Music/a.mp3". A null path or one that cannot be
     * resolved gives an empty string.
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

        String displayPath;
        String storageInternalPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String storageExternalPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String storageOTGPath = DefaultStorageManager.getInstance().getStorageMountPath(3);

        if (storageInternalPath != null && absPath.startsWith(storageInternalPath)) {
            displayPath = mContext.getString(R.string.root_view) + File.separator
                    + mContext.getString(R.string.storage_internal)
                    + absPath.substring(storageInternalPath.length());
        } else if (storageExternalPath != null && absPath.startsWith(storageExternalPath)) {
            displayPath = mContext.getString(R.string.root_view) + File.separator
                    + mContext.getString(R.string.storage_external)
                    + absPath.substring(storageExternalPath.length());
        } else if (storageOTGPath != null && absPath.startsWith(storageOTGPath)) {
            displayPath = mContext.getString(R.string.root_view) + File.separator
                    + mContext.getString(R.string.storage_otg)
                    + absPath.substring(storageOTGPath.length());
        } else if (ROOT_PATH != null && absPath.startsWith(ROOT_PATH)) {
            displayPath = mContext.getString(R.string.root_view)
                    + absPath.substring(ROOT_PATH.length());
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
     * Returns the live list, not a copy, so later calls to clearSelection change what the caller
     * holds.
     */
    public ArrayList<FileInfo> getSelectedFileList() {
        return mCheckedFileNameList;
    }

    public Dialog getmCreateOrRenameDialog() {
        return mCreateOrRenameDialog;
    }

    public void hideConfirmPanel() {
        LogUtil.d(TAG, "hideConfirmPanel.");
        if (mConfirmOperationBar != null && mConfirmOperationBar.getVisibility() == View.VISIBLE) {
            showConfirmOperationBar(false);
        }
        setEncryptOrDecryptState();
    }

    public boolean isCutOrCopyState() {
        return (EditUtility.getLastOperation() == EditUtility.CUT)
                || (EditUtility.getLastOperation() == EditUtility.COPY);
    }

    public boolean isDoingItemClick() {
        return isDoingItemClick;
    }

    // If there are some selected files
    public boolean isSelected() {
        return mCheckedFileNameList.size() != 0;
    }

    // Check and update for the select all menu
    public boolean isSelectedAll() {
        boolean isSelectedAll = false;

        if (mFileViewListener.getItemCount() == 0) {
            isSelectedAll = false;
        } else {
            if (mCheckedFileNameList.size() == mFileViewListener.getItemCount()) {
                isSelectedAll = true;
            } else {
                isSelectedAll = false;
            }
        }
        return isSelectedAll;
    }

    public boolean isSelectingFiles() {
        return mSelectFilesCallback != null;
    }

    public boolean ismHasReadOrWriteFile() {
        return mHasReadOrWriteFile;
    }

    /**
     * Marks the files as cut, so the next confirm pastes them into the current folder. During an
     * old-style encrypt/decrypt the view first moves to internal storage. The selection is kept
     * here, unlike onOperationCopy. An empty list undoes the cut state entirely.
     */
    public void moveFileFrom(ArrayList<FileInfo> fileList) {
        LogUtil.d(TAG, "moveFileFrom.");
        EditUtility.cut(mContext, fileList);
        EditUtility.setLastOperation(EditUtility.CUT);

        if (fileList.size() > 0) {
            mHasReadOrWriteFile = true;
            clearRemovedFiles();
            if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                goToFolder(DefaultStorageManager.getInstance().getStorageMountPath(1));
            }
            refreshFileList();
        } else {
            mHasReadOrWriteFile = false;
            clearRemovedFiles();
            clearSelection();
            EditUtility.setLastOperation(EditUtility.NO_OPERATION);
        }
    }

    public void nodifyDataChanged() {
        mFileViewListener.onDataChanged();
    }

    /**
     * Reloads ROOT_PATH, then fixes mCurrentPath. A null path becomes the root, and so does a path
     * on an unmounted storage, whether one of the three known mounts or any item in the storage
     * list. If exactly one storage is mounted, the path moves to it even if the current path was
     * valid. For example, "/storage/sdcard1/x" with only internal mounted becomes the internal
     * mount path.
     */
    public void notifyPathChanged() {
        LogUtil.d(TAG, "notifyPathChanged.");
        setRootPath();

        if (mCurrentPath == null) {
            mCurrentPath = ROOT_PATH;
        } else {
            boolean storageChanged = false;
            String storageInternalPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
            String storageExternalPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
            String storageOTGPath = DefaultStorageManager.getInstance().getStorageMountPath(3);
            if ((storageInternalPath != null
                    && mCurrentPath.startsWith(storageInternalPath)
                    && !DefaultStorageManager.getInstance().isStorageMounted(1))
                    || (storageExternalPath != null
                        && mCurrentPath.startsWith(storageExternalPath)
                        && !DefaultStorageManager.getInstance().isStorageMounted(2))
                    || (storageOTGPath != null
                        && mCurrentPath.startsWith(storageOTGPath)
                        && !DefaultStorageManager.getInstance().isStorageMounted(3))) {
                storageChanged = true;
            }

            List<StorageItem> otherStorageList = DefaultStorageManager.getInstance()
                    .getStorageList();
            for (StorageItem item : otherStorageList) {
                if (mCurrentPath.startsWith(item.getPath())
                        && !DefaultStorageManager.getInstance().isStorageMounted(item.getPath())) {
                    storageChanged = true;
                }
            }

            if (storageChanged) {
                mCurrentPath = ROOT_PATH;
            }

            int mountedCount = DefaultStorageManager.getInstance().getStorageMountedCount();
            if (mountedCount == 1) {
                List<StorageItem> mountStorageList = DefaultStorageManager.getInstance()
                        .getMountedStorageList();
                Log.d(TAG, "mountedStorageList size: " + mountStorageList.size());
                if (mountStorageList.size() > 0) {
                    mCurrentPath = mountStorageList.get(0).getPath();
                    if (mCurrentPath == null) {
                        mCurrentPath = ROOT_PATH;
                    }
                }
            }
        }
    }

    /**
     * Returns false only when onOperationUpLevel found nothing to go up to, which lets the
     * activity handle back itself.
     */
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed.");
        if (!onOperationUpLevel()) {
            return false;
        }
        return true;
    }

    public void onListItemClick(AdapterView<?> parent, View view, final int itemPos, long id) {
        Log.d(TAG, "onListItemClick, position: " + itemPos + ", id: " + id);
        doItemClick(itemPos);
    }

    /**
     * Hides the bar and ends the current mode. In selecting mode it reports null to the callback
     * and clears the selection; otherwise it reloads the folder. The pending edit operation is
     * reset to none before the menu is shown again. On a category page the action bar goes back to
     * navigation item 0.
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
        EditUtility.setLastOperation(EditUtility.NO_OPERATION);
        displayOptionMenu();

        // clear the category state
        if (Util.ismIsCategoryPage()) {
            ((FileExplorerActivity) mContext).getAmigoActionBar().setSelectedNavigationItem(0);
            Util.setmIsCategoryPage(false);
        }

    }

    /**
     * Only a non-empty selection opens the name dialog; the soft keyboard toggle follows
     * DELAY_MILLIS later.
     */
    public void onOperationCompress() {
        Log.d(TAG, "onOperationCompress."
                + (getSelectedFileList() != null ? getSelectedFileList().size()
                        : "getSelectedFileList() is null"));

        if (getSelectedFileList() == null || getSelectedFileList().size() <= 0) {
            return;
        }
        displayCompressDialog(getDialogDefaultFileName(),
                mContext.getString(R.string.dialog_compress_title));

        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * mHasReadOrWriteFile is true only when files were actually copied, so the menu is disabled
     * only then.
     */
    public void onOperationCopy() {
        LogUtil.d(TAG, "onOperationCopy.");
        onOperationCopy(getSelectedFileList());

        if (ismHasReadOrWriteFile()) {
            setOptionMenuFalse();
        }
    }

    /**
     * The path is copied only when exactly one entry is selected, but the selection is cleared in
     * every case.
     */
    public void onOperationCopyPath() {
        LogUtil.d(TAG, "onOperationCopyPath.");
        ArrayList<FileInfo> files = getSelectedFileList();
        if (files.size() == 1) {
            FileInfo selectedFileInfo = files.get(0);
            copy(selectedFileInfo.filePath);
        }
        clearSelection();
    }

    /**
     * The free default name needs disk checks, so it is found in doInBackground, and the dialog is
     * opened from onPostExecute on the UI thread.
     */
    public void onOperationCreateFolder() {
        Log.i(TAG, "onOperationCreateFolder.");

        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                File defaultFile = getDefaultFile();
                return defaultFile.getName();
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d(TAG, "onOperationCreateFolder, fileName: " + result);
                showCreateFolderDialog(result);
            }
        }.execute();
    }

    /**
     * EditUtility records the deletion first, then clearRemovedFiles clears its removed list. The
     * confirm dialog opens only if the selection is still non-empty.
     */
    public void onOperationDelete() {
        Log.d(TAG, "onOperationDelete.");
        EditUtility.delete(mContext, getSelectedFileList());

        // This is will clear the selected item list
        clearRemovedFiles();
        if (getSelectedFileList().size() > 0) {
            doOperationDelete(getSelectedFileList());
        }
    }

    /**
     * With private space support, encryption starts at once if the dial code exists; otherwise an
     * encryption activity is started. Without it, secret mode must be supported and a password set
     * before doEncrypt runs; otherwise a password activity opens. In both cases the result returns
     * to the activity under REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE.
     */
    public void onOperationEncrypt() {
        Log.d(TAG, "onOperationEncrypt.");
        if (CryptUtil.isPrivateSpaceSupport()) {
            if (SecretManager.getInstance().isEncryptDialcodeExists(mContext)) {
                doEncrypt();
            } else {
                try {
                    Intent intent = new Intent(
                            "com.obtatec.encryptspace.encryption");
                    ((Activity) mContext).startActivityForResult(intent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        } else {// for old privacy encyption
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
                    Intent intent = new Intent(
                            "gionee.intent.action.CONFIRM_PASSWORD");
                    ((Activity) mContext).startActivityForResult(intent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE);

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Sends the selected absolute paths as a string list under "strongbox_list" in a broadcast;
     * any receiver of that action does the encryption. The selection is left as it is.
     */
    public void onOperationEncryption() {
        LogUtil.d(TAG, "onOperationEncryption.");
        ArrayList<FileInfo> selectedFileList = getSelectedFileList();
        ArrayList<String> encryptFiles = new ArrayList<String>(selectedFileList.size());
        for (final FileInfo fileInfo : selectedFileList) {
            encryptFiles.add(fileInfo.filePath);
        }
        Intent intent = new Intent();
        intent.setAction("com.anyisheng.doctoran.strongboxencrypt");
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("strongbox_list", encryptFiles);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * With nothing selected the current folder is toggled; otherwise the first selected entry is,
     * after the selection is cleared.
     */
    public void onOperationFavorite() {
        Log.d(TAG, "onOperationFavorite.");

        String path;
        if (getSelectedFileList().size() == 0) {
            path = mCurrentPath;
        } else {
            FileInfo file = getSelectedFileList().get(0);
            clearSelection();

            if (file == null) {
                return;
            }

            path = file.filePath;
        }

        onOperationFavorite(path);
    }

    /**
     * The size is checked twice against the same list, so either check being true returns early.
     * The toggle itself is decided for all files together in onOperationFavorite(ArrayList).
     */
    public void onOperationFavoriteMultiple() {
        Log.d(TAG, "onOperationFavoriteMultiple.");

        if (getSelectedFileList().size() <= 0) {
            Log.e(TAG, "getSelectedFileList().size(): " + getSelectedFileList().size() + " <= 0.");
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
     * Shows details for the first selected entry with its display path, then clears the selection.
     */
    public void onOperationInfo() {
        LogUtil.d(TAG, "onOperationInfo.");
        if (getSelectedFileList().size() == 0) {
            return;
        }

        FileInfo f = getSelectedFileList().get(0);

        if (f == null) {
            return;
        }

        new InformationDialog(mContext, f, getDisplayPath(f.filePath)).show();

        clearSelection();
    }

    public void onOperationMove() {
        LogUtil.d(TAG, "onOperationMove.");
        moveFileFrom(getSelectedFileList());

        if (ismHasReadOrWriteFile()) {
            setOptionMenuFalse();
        }
    }

    /**
     * Any folder in the selection stops the whole share with a toast. More than one file is sent
     * with SEND_MULTIPLE and a combined type. One file is sent with SEND, its own type, and
     * application/zip when the type is null or unknown. Both paths warn above SHARE_MAX_SIZE and
     * open a chooser.
     */
    public void onOperationMulShare() {
        LogUtil.d(TAG, "onOperationMulShare.");
        List<String> mShareMultiplePath = new LinkedList<String>();
        ArrayList<Uri> sendList = new ArrayList<Uri>();
        boolean isHaveDRM = false;
        long totalSize = 0;

        ArrayList<FileInfo> selectedFiles = getSelectedFileList();
        if (selectedFiles.size() == 0) {
            return;
        }

        for (FileInfo file : selectedFiles) {
            if (file.isDir) {
                Toast.makeText(mContext, R.string.error_info_cant_send_folder, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }

        for (int i = 0; i < selectedFiles.size(); ++i) {
            mShareMultiplePath.add(selectedFiles.get(i).filePath);
        }

        if (mShareMultiplePath.size() > 1) {
            LogUtil.d(TAG, "Share multiple files");

            for (String file : mShareMultiplePath) {

                File sourceFile = new File(file);
                // OMA DRM checks run only when the drm.service.enabled property is "true" and the
                // file's type starts with the OMA DRM prefix.
                String drmPropertyService = SystemProperties.get("drm.service.enabled", "false");
                // For OMA DRM
                if (drmPropertyService.equals("true")
                        && EditUtility.getMimeTypeForFile(mContext, sourceFile).startsWith(
                                "application/vnd.oma.drm")) {
                    // A non-zero rights status for action value 3 counts as not allowed. The loop
                    // stops and nothing is shared, even files already added to sendList.
                    isHaveDRM |= mDrmManagerClient.checkRightsStatus(sourceFile.getPath(), 3) != 0;
                    if (isHaveDRM) { // DRM check fail, exit.
                        break;
                    }
                }
                sendList.add(Uri.fromFile(sourceFile));
                totalSize += sourceFile.length();
                Log.d(TAG, "file total size: " + totalSize + " byte.");
            }

            if (isHaveDRM) {
                return;
            } else {
                toastIfNeed(totalSize);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType(EditUtility.getShareMultipleMimeType(mContext, mDrmManagerClient,
                        mCurrentPath, mShareMultiplePath));
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendList);
                Log.d(TAG, "sendList size: " + sendList.size());
                try {
                    Log.d(TAG, "shared intent info: " + intent.toString());
                    mFileViewListener.startActivity(Intent.createChooser(intent,
                            this.mContext.getString(R.string.send_file)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(TAG, "Cannot find any activity", ex);
                } catch (Exception ie) {
                    Log.e(TAG, ie.getMessage(), ie);
                }
            }
        } else {
            LogUtil.e(TAG, "Share a single file");
            if (mShareMultiplePath.size() == 0) {
                Toast.makeText(mContext, R.string.str_file_share_not_exist, Toast.LENGTH_SHORT)
                        .show();
            }
            File file = new File(mShareMultiplePath.get(0));
            String path = file.getPath();
            String mimeType = EditUtility.getMimeTypeForFile(mContext, file);

            String drmPropertyService = SystemProperties.get("drm.service.enabled", "false");
            // For OMA DRM
            if (drmPropertyService.equals("true")
                    && mimeType.startsWith("application/vnd.oma.drm")) {
                isHaveDRM = mDrmManagerClient.checkRightsStatus(path, 3) != 0;
                if (!isHaveDRM) {
                    // An OMA DRM file that passes the rights check is shared with its original
                    // type from the DRM client, not the wrapper type.
                    mimeType = mDrmManagerClient.getOriginalMimeType(path);
                }
            }

            if (mimeType == null || mimeType.startsWith("unknown")) {
                mimeType = "application/zip";
            }

            if (isHaveDRM) {
                return;
            }

            toastIfNeed(file.length());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(mimeType);
            Uri uri = Uri.fromFile(file);
            Log.d(TAG, "Share Uri file: " + uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            LogUtil.d(TAG, "Share file mimetype: " + mimeType);
            LogUtil.d(TAG, "Share file write permission: " + file.canWrite());
            Log.d(TAG, "file size: " + file.length() + " byte.");
            try {
                Log.d(TAG, "shared intent info: " + intent.toString());
                mFileViewListener.startActivity(Intent.createChooser(intent,
                        this.mContext.getString(R.string.send_file)));
            } catch (android.content.ActivityNotFoundException ex) {
                Log.e(TAG, "Cannot find any activity", ex);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

        }
    }

    /**
     * Renames the first selected entry; the selection is cleared before the dialog opens. For a
     * file, adding, removing or changing the extension opens a warning and the rename waits for
     * its OK. For example "a.txt" to "a.md" warns, but "a.txt" to "b.txt" renames at once. Folders
     * are never checked.
     */
    public void onOperationRename() {
        LogUtil.d(TAG, "onOperationRename.");

        if (getSelectedFileList().size() == 0) {
            return;
        }

        final FileInfo f = getSelectedFileList().get(0);

        clearSelection();

        TextInputDialogCreater creater = new TextInputDialogCreater(mContext,
                mContext.getString(R.string.operation_rename), f.fileName,
                new TextInputDialogCreater.OnFinishListener() {

                    public boolean onFinish(String text) {
                        String newFileName = text.trim();
                        String oldFileName = f.fileName;
                        boolean isContinueRename = true;
                        String oldFilePrefix = EditUtility.getFileExtension(oldFileName);
                        String newFilePrefix = EditUtility.getFileExtension(newFileName);
                        if (new File(f.filePath).isFile()
                                && (((oldFilePrefix == null) && (newFilePrefix != null))
                                || ((oldFilePrefix != null) && (newFilePrefix == null)) || ((oldFilePrefix != null)
                                && (newFilePrefix != null) && (!newFilePrefix
                                    .equals(oldFilePrefix))))) {
                            mFileInfo = f;
                            mNewName = newFileName;
                            mDialog = alertRenameExtensionDialog();
                            mDialog.show();
                            // Returns true even though the rename has not run yet; the warning
                            // dialog does the rename later through doRename.
                            return true;
                        }

                        isContinueRename = doRename(f, newFileName);
                        return isContinueRename;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                });
        Dialog dialog = creater.getDialog();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mCommonHandler.removeMessages(MSG_SHOW_INPUT_METHOD);
            }
        });
        mCreateOrRenameDialog = dialog;
        dialog.show();
        creater.setTextChangedCallbackForInputDlg();
        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);

    }

    public void onOperationSearch() {
        LogUtil.d(TAG, "onOperationSearch.");

        final Intent searchIntent = new Intent(mContext, SearchActivity.class);
        // CLEAR_TOP and SINGLE_TOP reuse an existing search screen on the stack instead of opening
        // another copy.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(searchIntent);
    }

    /**
     * Uses the first selected entry and does nothing unless IntentBuilder reports an image type.
     * Oversea builds resolve a content URI for the picture; other builds pass the raw path as the
     * URI. Launch errors are logged and not rethrown.
     */
    public void onOperationSetPictureAs() {
        ArrayList<FileInfo> infoArray = getSelectedFileList();
        FileInfo info = infoArray.get(0);
        Log.d(TAG, "image file info: " + info.toString());
        String fileType = IntentBuilder.getMimeType(info.filePath);
        Log.d(TAG, "filetype: " + fileType);

        if (IntentBuilder.isImage(fileType)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (OverSeaHelper.isOverSeaProduct()) {
                Uri fileUri = UriParseUtil.getPicUriByFilePath(mContext, info.filePath);
                intent.setDataAndType(fileUri, "image/*");
            } else {
                intent.setDataAndType(Uri.parse(info.filePath), "image/*");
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
     * Uses the first selected entry. When no ringtone URI can be found for it, a failure toast is
     * shown and no ringtone is set.
     */
    public void onOperationSetRingTone(int ringtoneType) {
        ArrayList<FileInfo> infoArray = getSelectedFileList();
        FileInfo info = infoArray.get(0);
        Log.d(TAG, "audo file info: " + info.toString());

        IRingToneSetHelper ringToneSeter = new DefaultRingToneSetHelper();
        Uri ringToneUri = ringToneSeter.getRingtoneUri(mContext, info.filePath);
        Log.d(TAG, "audo file uri: " + (ringToneUri == null ? "null" : ringToneUri.toString()));
        if (ringToneUri != null) {
            ringToneSeter.setRingToneBeginning(mContext, ringtoneType, ringToneUri);
        } else {
            ToastUtil.showToast(mContext, mContext.getString(R.string.bell_set_fail));
        }
    }

    /**
     * Flips the global show-hidden setting and reloads; the next menu preparation relabels the
     * toggle item.
     */
    public void onOperationShowSysFiles() {
        LogUtil.d(TAG, "onOperationShowSysFiles.");
        Settings.instance().setShowDotAndHiddenFiles(
                !Settings.instance().getShowDotAndHiddenFiles());
        refreshFileList();
    }

    /**
     * Opens at most one sort dialog, tracked by mSortDialog, and shows it only while the activity
     * is neither finishing nor destroyed. If it is not shown, mSortDialog stays set.
     */
    public void onOperationSort() {
        Log.d(TAG, "onOperationSort, mSortDialog: "
                + (mSortDialog == null ? "null" :
                    (mSortDialog.toString() + ", isShowing: " + mSortDialog.isShowing())));
        if (mSortDialog != null) {
            return;
        }

        Dialog dialog = alertSortDialog(mSharedPreferences.getInt("sort_value", 3));
        mSortDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onOperationSort, onDismiss.");
                mSortDialog = null;
            }
        });
        if (!((FileExplorerActivity)mContext).isFinishing() && !((FileExplorerActivity)mContext).isDestroyed()) {
            dialog.show();
        } else {
            Log.e(TAG, "activity is finished");
        }
    }

    /**
     * The listener can take the step first through onOperation(3); if it does, nothing else
     * happens. At the system root, false is returned so back can leave the screen. Otherwise the
     * parent folder is loaded, a storage root is replaced by the system root, and the last tab is
     * removed. For example "/a/b/c" goes to "/a/b".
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
            mCurrentPath = new File(mCurrentPath).getParent();

            // if path is root path, use the root path set by system
            if (DefaultStorageManager.getInstance().isRootPath(mCurrentPath)) {
                mCurrentPath = DefaultStorageManager.getInstance().getROOT_PATH();
            }

            refreshFileList();

            // After the change mCurrentPath already holds the parent, so the tab is removed only
            // if that parent folder exists.
            String prevPath = mCurrentPath;

            LogUtil.d(TAG, "currentPath = " + mCurrentPath);
            LogUtil.d(TAG, "prevPath = " + prevPath);

            if (prevPath != null) {
                showPrevNavigationView(prevPath);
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
        // Modify the dynamic menu list
        updateMenuItems(menu);

        return true;
    }

    /**
     * Does nothing when the method is unchanged; otherwise it re-sorts the loaded items through
     * the listener without reading the folder again.
     */
    public void onSortChanged(FileSortHelper.SortMethod s) {
        LogUtil.d(TAG, "onSortChanged, sortMethod: " + s.name());

        if (mFileSortHelper.getSortMethod() != s) {
            mFileSortHelper.setSortMethog(s);
            sortCurrentList();
        }
    }

    /**
     * A null path resets to the root. The sort value is read from preferences on every call, so a
     * change saved by the sort dialog is used on the next refresh.
     */
    public void refreshFileList() {
        Log.d(TAG, "refreshFileList.");
        if (getCurrentPath() == null) {
            LogUtil.d(TAG, "getCurrentPath() == null.");
            resetChaos();
            return;
        }

        updateNavigationPane();

        mSharedPreferences = ((FileExplorerActivity) mContext).getSharedPreferences(
                "com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
        int sort_value = mSharedPreferences.getInt("sort_value", 3);
        mFileSortHelper.setSortMethog(Util.getSortType(sort_value));
        mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);
        setDirModifiedTime((new File(getCurrentPath())).lastModified());
    }

    /**
     * With more than two children only the first is kept. From [tab0, tab1, tab2, blank], three
     * views are removed starting at index 1, leaving tab0 with mTabsCounter 0. The blank tab is
     * removed too; addTab puts it back on the next call.
     */
    public void removeTabAtLast() {
        Log.d(TAG, "removeTabAtLast");
        int count = mTabsHolder.getChildCount();
        if (count > 2) {
            Log.d(TAG, "removeTabAtLast...");
            mTabsHolder.removeViews(1, (count - 1));
            mTabsCounter = 0;
        }
    }

    /**
     * Same cut handling as moveFileFrom without navigating or reloading; doEncrypt uses it to
     * queue files for SecretFileTask.
     */
    public void saveCutData(ArrayList<FileInfo> fileList) {
        EditUtility.cut(mContext, fileList);
        EditUtility.setLastOperation(EditUtility.CUT);

        if (fileList.size() > 0) {
            mHasReadOrWriteFile = true;
            clearRemovedFiles();
        } else {
            mHasReadOrWriteFile = false;
            clearRemovedFiles();
            clearSelection();
            EditUtility.setLastOperation(EditUtility.NO_OPERATION);
        }

    }

    public void setCurCategory(FileCategoryHelper.FileCategory curCategory) {
        mFileCategory = curCategory;
    }

    public void setCurrentPath(String path) {
        this.mCurrentPath = path;
    }

    public void setDirModifiedTime(long dirModifiedTime) {
        this.mDirModifiedTime = dirModifiedTime;
    }

    public void setDoingItemClick(boolean isDoingItemClick) {
        this.isDoingItemClick = isDoingItemClick;
    }

    public void setForcetouchListener() {
        mFileViewListener.setForcetouchListener();
    }

    public void setMode(Mode mode) {
        this.mCurrentMode = mode;
    }

    public void setOptionMenuFalse() {

        mFileViewListener.setOptionMenuFalse();
    }

    /**
     * Removes all tab views, including the blank tab, resets the counter to -1 and adds one tab
     * per index from getDisplayComponent. If the arrays differ in length only the shorter count is
     * used.
     */
    public void showNavigationPathTab(String path) {
        Log.d(TAG, "showNavigationPathTab, path: " + path);
        if (path == null)
            return;
        String tmpPath = preProc(path);

        int count = mTabsHolder.getChildCount();
        mTabsHolder.removeViews(0, count);
        mTabsCounter = -1;

        DisplayComponent component = getDisplayComponent(tmpPath);
        if (component != null && component.mCorrdPaths != null
                && component.mDisplayTexts != null) {

            int tabCount = component.mDisplayTexts.length;
            int corrdCount = component.mCorrdPaths.length;
            tabCount = (tabCount > corrdCount) ? corrdCount : tabCount;
            for (int i = 0; i < tabCount; i++) {
                addTab(component.mDisplayTexts[i], component.mCorrdPaths[i]);
            }

        }
    }

    /**
     * The blank tab is always the last child, so the last real tab is at count - 2. From [t0, t1,
     * blank], t1 is removed. Nothing is removed when only one child is left. In the category
     * activity the new child count is saved as "tab_count".
     */
    public void showPrevNavigationView(String path) {
        LogUtil.d(TAG, "Show previous navigation view: " + path);
        int count = mTabsHolder.getChildCount();
        if (path.equals(CATEGORY_VIEW_BACK) || new File(path).exists()) {
            if (count > 1) {
                mTabsHolder.removeViews(count - 2, 1);
                mTabsCounter -= 1;
            }
        }
        if (mFileViewListener instanceof FileCategoryActivity) {
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor edit = pre.edit();
            edit.putInt("tab_count", mTabsHolder.getChildCount());
            edit.commit();
        }
    }

    private void updateNavigationPane() {
    }

    public void sortCurrentList() {
        LogUtil.d(TAG, "sortCurrentList.");
        mFileViewListener.sortCurrentList(mFileSortHelper);

    }

    /**
     * Runs the favorite cleanup on the thread pool so scanning directories does not block the UI
     * thread.
     */
    public void updateFavorite(Set<File> encryptSet) {
        new FavoriteUpdateTask(encryptSet).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Example: mTabsCounter 4 and id 1 give count 3, so the views at indexes 2 to 4 are removed.
     * The blank tab moves from index 5 to index 2 and stays last. The counter becomes 1, three
     * names are dropped from mTabNameList, and currentDirPath is rebuilt from the rest.
     */
    protected void updateNavigationBar(int id) {
        LogUtil.d(TAG, "updateNavigationBar, id: " + id);

        if (id < mTabsCounter) {
            int count = mTabsCounter - id;
            LogUtil.d(TAG, "----id = " + id + "\n + mTabsCounter = " + mTabsCounter);
            LogUtil.d(TAG, "----count = " + count);
            mTabsHolder.removeViews(id + 1, count);
            mTabsCounter = id;

            for (int i = 0; i < count; i++) {
                mTabNameList.remove(mTabNameList.size() - 1);
            }

            currentDirPath = "";
            for (String name : mTabNameList) {
                currentDirPath = currentDirPath + "/" + name;
            }
        }
    }

    /**
     * Sets the root and the current path together; the list is not reloaded here.
     */
    public void setRootPath(String root) {
        mRoot = root;
        mCurrentPath = root;
    }

    /**
     * Marks the files as copied, so the next confirm pastes them into the current folder. Unlike a
     * cut, the selection is cleared and the folder reloaded at once. An empty list puts the
     * operation back to none.
     */
    public void onOperationCopy(ArrayList<FileInfo> files) {
        LogUtil.d(TAG, "onOperationCopy.");
        EditUtility.copy(mContext, files);
        EditUtility.setLastOperation(EditUtility.COPY);

        if (files.size() > 0) {
            mHasReadOrWriteFile = true;
            clearRemovedFiles();
            clearSelection();
            refreshFileList();
        } else {
            mHasReadOrWriteFile = false;
            clearRemovedFiles();
            clearSelection();
            EditUtility.setLastOperation(EditUtility.NO_OPERATION);
        }
    }

    /**
     * Removes the path if it is already a favorite, otherwise adds it. A path that is exactly a
     * storage mount point is stored under its storage label, not its last path segment.
     */
    private void onOperationFavorite(String path) {
        LogUtil.d(TAG, "onOperationFavorite, path: " + path);
        FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
        int resId;
        if (helper.isFavorite(path)) {
            helper.delete(path);
            resId = R.string.removed_favorite;
        } else {
            String name = Util.getNameFromFilepath(path);
            String storageInternalPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
            String storageExternalPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
            String storageOTGPath = DefaultStorageManager.getInstance().getStorageMountPath(3);
            String absPath = Util.getAbsolutePath(path);
            // Use the storage display name for storage root folders
            if (absPath != null && absPath.equals(storageInternalPath)) {
                name = mContext.getString(R.string.storage_internal);
            } else if (absPath != null && absPath.equals(storageExternalPath)) {
                name = mContext.getString(R.string.storage_external);
            } else if (absPath != null && absPath.equals(storageOTGPath)) {
                name = mContext.getString(R.string.storage_otg);
            }
            helper.insert(name, path);
            resId = R.string.added_favorite;
        }
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
        helper.close();
    }

    private void onOperationFavorite(ArrayList<FileInfo> files) {
        FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
        // With three files of which two are favorites, favoriteCount is 2, so all three are
        // inserted; only three out of three removes them.
        int favoriteCount = 0;
        for (FileInfo file : files) {
            if (helper.isFavorite(file.filePath)) {
                favoriteCount++;
            }
        }
        // Add all unless every file is already a favorite, then remove all
        if (favoriteCount < files.size()) {
            helper.insert(files);
        } else {
            helper.delete(files);
        }
        helper.close();
        clearSelection();
        refreshFileList();
    }

    /**
     * Two arrays read side by side: mDisplayTexts[i] is the label of tab i and mCorrdPaths[i] is
     * the path that tab opens.
     */
    public static class DisplayComponent {
        public String[] mDisplayTexts;
        public String[] mCorrdPaths;
    }

    public enum Mode {
        View, Pick
    }

    /**
     * Takes the parent path and the new name as params[0] and params[1], creates the folder with
     * mkdir off the UI thread, and returns one of three codes. An existing name is reported before
     * any create is tried.
     */
    private class FileOperationAsyncTask extends AsyncTask<String, Integer, Integer> {
        private static final int FILE_CREATE_SUCCESS = 0;
        private static final int FILE_CREATE_FAIL = -2;
        private static final int FILE_EXISTS = -1;
        private String currentPath = "";
        private String subPath = "";

        @Override
        protected Integer doInBackground(String... params) {
            currentPath = params[0];
            subPath = params[1];
            Log.d(TAG, "FileOperationAsyncTask, doInBackground, currentPath: " + currentPath + ", subPath: "
                    + subPath);

            File file = new File(Util.makePath(currentPath, subPath));
            if (file.exists()) {
                return FILE_EXISTS;
            }

            if (file.mkdir()) {
                return FILE_CREATE_SUCCESS;
            }
            return FILE_CREATE_FAIL;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d(TAG, "FileOperationAsyncTask, onPostExecute, result: " + result);

            switch (result) {
                case FILE_EXISTS: {
                    Toast.makeText(mContext, R.string.fail_to_create_folder, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }

                case FILE_CREATE_FAIL: {
                    Toast.makeText(mContext, R.string.gn_fail_to_create_folder, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }

                // The new entry is added to the list at once, the parent folder is queued for a
                // media scan, the create dialog is closed if still open, and then the folder is
                // reloaded.
                case FILE_CREATE_SUCCESS: {
                    String newFilePath = Util.makePath(currentPath, subPath);
                    // Add the new folder in the list directly.
                    FileInfo fileInfo = Util.GetFileInfo(newFilePath);
                    mFileViewListener.addSingleFile(fileInfo);
                    ScanUtil.scanDirAsync(mContext, currentPath);
                    if (mCreateDirDialog != null) {
                        mCreateDirDialog.dismiss();
                    }
                    onOperationReferesh();
                    break;
                }

                default:
                    break;
            }

        }
    }

    /**
     * Walks the encrypted files and, for directories, everything beneath them, breadth first. For
     * {A} holding A/b and A/c it checks A, then A/b, then A/c. Paths found in favorites are
     * removed in one deleteByFilePaths call. Any exception is logged and the task returns null.
     */
    private class FavoriteUpdateTask extends AsyncTask<Integer, Integer, Integer> {

        private Set<File> encryptFiles;

        public FavoriteUpdateTask(Set<File> mEncryptSet) {
            this.encryptFiles = mEncryptSet;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
                List<File> files = new ArrayList<File>();

                if (encryptFiles == null || encryptFiles.size() <= 0) {
                    Log.e(TAG, "encryptFiles == null or encryptFiles size <= 0");
                } else {
                    for (File file : encryptFiles) {
                        files.add(file);
                    }
                }

                List<String> filesPath = new ArrayList<String>();

                while (!files.isEmpty()) {
                    File file = files.get(0);
                    if (file.isDirectory()) {
                        File[] fileArray = file.listFiles();
                        for (File currentFile : fileArray) {
                            files.add(currentFile);
                        }
                    }
                    String path = file.getAbsolutePath();
                    Log.d(TAG, "current file info: " + path);
                    if (helper.isFavorite(path)) {
                        filesPath.add(path);
                    }
                    files.remove(0);
                }

                helper.deleteByFilePaths(filesPath, true);
                helper.close();
            } catch (Exception e) {
                Log.e(TAG, "favorite update exception.", e);
            }
            return null;
        }

    }

    /**
     * Shows a waiting dialog, asks CompressPort whether the archive is encrypted off the UI
     * thread, then dismisses the dialog. YES opens the password dialog, NO extracts at once, and
     * Exception shows a not-supported toast and ends the extract state. Any other result,
     * including null, is only logged.
     */
    private class EncryptionAsyncTask extends AsyncTask<String, Void, EncryptedResult> {
        private AmigoProgressDialog mWaitingDialog;

        private String compressedFilePath;

        @Override
        protected void onPreExecute() {
            mWaitingDialog = AmigoProgressDialog.show(mContext, "",
                    mContext.getString(R.string.wait) + "...", true);
            mWaitingDialog.show();

            super.onPreExecute();
        }

        @Override
        protected EncryptedResult doInBackground(String... params) {
            // The path is kept in a field so onPostExecute can pass it to the matching handler.
            compressedFilePath = params[0];
            return CompressPort.isEncrypted(compressedFilePath);
        }

        @Override
        protected void onPostExecute(EncryptedResult result) {
            if (mWaitingDialog != null) {
                if (mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismiss();
                }
                mWaitingDialog = null;
            }

            if (EncryptedResult.YES.equals(result)) {
                Log.d(TAG, "encrypt");
                handleEncyptCompressedFile(compressedFilePath);
            } else if (EncryptedResult.Exception.equals(result)) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_not_support));
                CompressedFileManager.getInstance().setmIsExtractFileState(false);
                ((Activity) mContext).invalidateOptionsMenu();
            } else if (EncryptedResult.NO.equals(result)) {
                handleNotEncryptCompressedFile(compressedFilePath);
            } else {
                Log.d(TAG, "encryptedResult: " + result);
            }

            super.onPostExecute(result);
        }

    }
}
