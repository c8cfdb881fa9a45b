/*
 * Shows one directory as a list inside the file explorer activity and acts as the interaction
 * hub's listener: the hub owns the current path and calls back here to list, sort, refresh menus
 * and return picks. Listing runs on a one-thread executor, where FileUpdateTask reads, filters and
 * annotates files, then posts them to updateListener on the UI thread, which drops results for a
 * path that is no longer current. Storage, package, locale and favorite broadcasts and USB state
 * calls reset pending operations and call updateUI. Paste and encryption progress each drive their
 * own dialog, and a feed ad fills a container shown on the root view.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoProgressDialog;
import amigoui.widget.AmigoListView;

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

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.baidu.wingman.lwsv.ad.storage.StorageItem;
import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.oppo.wingman.lwsv.ad.utils.ContextUtil;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.ReflectionUtils;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.oppo.wingman.lwsv.ad.utils.UriParseUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.vivo.wingman.lwsv.model.PasteAsyncTask;
import com.vivo.wingman.lwsv.model.Result;
import com.xiaomi.wingman.lwsv.privatespace.PrivateOnlyOkDialog;
import com.xiaomi.wingman.lwsv.privatespace.PrivateSecretCallbackImpl;
import com.xiaomi.wingman.lwsv.privatespace.PrivateUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.SecretServiceImpl;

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

/**
 * The hub, the list adapter and the secret-service callback call into this class through these
 * interfaces, so most public methods run in response to those collaborators rather than to the
 * fragment lifecycle.
 */
public class FileViewActivity extends AmigoFragment implements IFileInteractionListener,
        FileExplorerActivity.IBackPressedListener,
        AdapterView.OnItemClickListener,
        PrivateSecretCallbackImpl.IPrivateSecretCallback, PrivateOnlyOkDialog.IPrivateOnlyOkDialog {
    private static final String TAG = "FileManager_FileViewActivity";
    /**
     * Static and shared by every instance; it stays null until setRootPath runs in onCreateView,
     * and isRootPath and onResume call equals on it, so they need onCreateView to have run first.
     */
    private static String ROOT_PATH = null;
    /**
     * Read once when the class loads; getRealPath, onCreateView and the root-directory choice all
     * compare against this fixed value.
     */
    private static final String sdDir = Util.getSdDirectory();
    private FileViewInteractionHub mFileViewInteractionHub;
    public static final String EXT_FILTER_KEY = "ext_filter";
    public static final String ROOT_DIRECTORY = "root_directory";
    public static final String PICK_FOLDER = "pick_folder";
    public static final String FILE_PICK_ACTION = "com.mediatek.filemanager.ADD_FILE";
    public static final String STR_SET_PATH = "setPath";

    private AmigoListView mFileListView;
    private FileListAdapter mAdapter;
    private FileCategoryHelper mFileCagetoryHelper;
    private FileIconHelper mFileIconHelper;
    /**
     * The adapter shows this same list object, so onPostExecue clears and refills it rather than
     * replacing it, and getItem bounds-checks every index against its current size.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>(); //filelist is store in this arraylist
    private AmigoActivity mActivity;
    private View mRootView;
    private AppFileDatabaseHelper mAppFileDatabaseHelper;
    /**
     * Pending scroll target set by computeScrollPosition before a listing; -1 (equal to
     * AdapterView.INVALID_POSITION) means nothing to restore, and restoreLastSelection always sets
     * it back to -1.
     */
    private int mSelection = -1;
    /**
     * Pixel offset of the first visible row for the pending scroll; -1 makes restoreLastSelection
     * use setSelection without an offset.
     */
    private int mTop = -1;
    /**
     * Compared against the activity's current fragment in setHasOptionsMenu, so menu changes apply
     * only while this fragment is the one on screen.
     */
    private FileViewActivity mInstance = null;

    /**
     * used for relocate the listview scroll position when go to previous dir
     */
    private static class PathScrollPositionItem {
        PathScrollPositionItem(String s, int p, int t) {
            this.path = s;
            this.pos = p;
            this.top = t;
        }

        /**
         * Directory whose scroll state is saved; computeScrollPosition matches later paths against
         * it with startsWith.
         */
        String path;
        /**
         * Index of the first visible row when the user left this directory.
         */
        int pos;
        /**
         * Top pixel of that first visible row, letting the list come back at the same offset
         * rather than just the same row.
         */
        int top;
    }

    /**
     * scroll positions of the parent directories of the current path
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList =
            new ArrayList<FileViewActivity.PathScrollPositionItem>();

    /**
     * Path passed to the previous computeScrollPosition call; deciding whether the new path goes
     * deeper or back up depends on it.
     */
    private String mPreviousPath;
    /**
     * Path taken from a broadcast's data while the compressed-file manager asks for location;
     * onPostExecue then scrolls to this file instead of the saved position.
     */
    private String mLocationCompressFile;
    private SecretServiceImpl mSecretService;
    private FrameLayout mAdContainer;
    /**
     * One receiver serves both filters set up in registerReceiver and sorts actions into storage
     * changes, the refresh action, package or locale changes, and favorite changes.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "received broadcast: " + intent.toString());
            // Runs for every action before the dispatch below, so any matching broadcast with data
            // can set the file to locate after the next listing.
            updateLocationCompressFile(intent);
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals("com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH")) {
                // Mount, unmount, eject and the refresh action end any open action mode and close
                // the create or rename dialog before the list is rebuilt.
                finishActionMode(action);
                dismissCreateOrRenameDialog();
                // Only real storage changes update the mount point list, cancel the running file
                // task and clear the compress and extract flags; the refresh action just hides the
                // confirm panel.
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                        || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    DefaultStorageManager.getInstance().updateMountPointList(mActivity.getApplicationContext(), action);
                    hideConfirmPanelIfNeed();
                    cancelFileTask();
                    CompressedFileManager.getInstance().setmIsCompressFileState(false);
                    CompressedFileManager.getInstance().setmIsExtractFileState(false);
                } else {
                    mFileViewInteractionHub.hideConfirmPanel();
                }
                // updateUI is posted to the UI thread because it changes view visibility and
                // queues a new listing.
                FileViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                    || action.equals(Intent.ACTION_PACKAGE_REMOVED)
                    || action.equals(Intent.ACTION_PACKAGE_REPLACED)
                    || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // refresh the items when package or locale changed
                onDataChanged();
            } else if (action.equals("com.vivo.wingman.lwsv.filemanager.intent.action.FAVORITE_DATABASE_CHANGED")) {
                updateUI();
            }
        }
    };
    /**
     * True when the fragment was opened on a given path from outside; onBack then returns false so
     * the back key leaves instead of walking up directories.
     */
    private boolean mBackspaceExit;

    /**
     * Closes the hub's create or rename dialog, if one is open, so it does not act on a path that
     * a storage change or refresh has removed.
     */
    private void dismissCreateOrRenameDialog() {
        if (mFileViewInteractionHub != null) {
            Dialog mCreateOrRenameDialog = mFileViewInteractionHub.getmCreateOrRenameDialog();
            if (mCreateOrRenameDialog != null) {
                mCreateOrRenameDialog.dismiss();
                mCreateOrRenameDialog = null;
            }
        }
    }

    /**
     * Needs mActivity to be a FileExplorerActivity because of the cast; the refresh action is
     * skipped so an in-progress selection survives a plain refresh.
     */
    private void finishActionMode(String action) {
        if (!action.equals("com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH") && mAdapter != null
                && mActivity != null) {
            ActionMode actionMode = ((FileExplorerActivity) mActivity).getActionMode();
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Records a path only when the intent carries data and the compressed-file manager's
     * need-location flag is set; location later clears that flag.
     */
    private void updateLocationCompressFile(Intent intent) {
        if (null != intent.getData() && CompressedFileManager.getInstance().ismIsCompressNeedLocation() == true) {
            mLocationCompressFile = intent.getData().getPath();
            Log.d(TAG, "mLocationCompressFile : " + mLocationCompressFile);
        }
    }

    /**
     * Delegates to the hub, which owns the running file operation; callers must have a non-null
     * hub.
     */
    private void cancelFileTask() {
        mFileViewInteractionHub.cancelFileTask();
    }

    /**
     * Set only by onPostExecue: true after a non-null listing, false after a null one;
     * onRefreshFileList returns whatever value it holds at call time.
     */
    boolean isFileViewFreshSuccess = false;
    private FileOperationServiceImpl mFileOperationService;
    private AsyncTask<Integer, Integer, ArrayList<FileInfo>> mFileListUpdateAsyncTask;

    /**
     * The hub is built with this fragment as its listener; the adapter created later in
     * onCreateView takes this hub, so the hub must exist first.
     */
    private void setHub(FileViewActivity activity) {
        mFileViewInteractionHub = new FileViewInteractionHub(activity);
    }

    /**
     * Builds the whole screen in a fixed order: loading bar and handler, category helper and hub,
     * pick or view mode, list and adapter, root path, start path, then the first refresh,
     * receivers and services.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mRootView = inflater.inflate(R.layout.file_explorer_list_lightaaa, container, false);
        mLoadingProgressBar = mRootView.findViewById(R.id.loading_view);
        // Starts hidden; updateListener.onPreExecute shows it and the handler below hides it when
        // a listing finishes.
        setLoadingProgressBarVisible(false);

        // Any message to this handler hides the loading bar; onPostExecue sends message 0 so the
        // hide happens on the UI thread after the list is swapped.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "handle message, set loading progress bar visible false.");
                setLoadingProgressBarVisible(false);
            }
        };

        mFileCagetoryHelper = new FileCategoryHelper(mActivity);
        setHub(FileViewActivity.this);
        Intent startIntent = mActivity.getIntent();
        String launchAction = startIntent.getAction();
        // PICK, GET_CONTENT or the custom add-file action put the hub in pick mode; every other
        // launch, including no action, uses view mode.
        if (!TextUtils.isEmpty(launchAction)
                && (launchAction.equals(Intent.ACTION_PICK)
                        || launchAction.equals(Intent.ACTION_GET_CONTENT) || launchAction
                            .equals(FILE_PICK_ACTION))) {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.Pick);
            // When this extra is present, listings below the root go through Util.GetGnFileInfo
            // with the type, and onPick returns a plain "name" extra instead of a URI.
            mFileType = startIntent.getStringExtra(ADD_FILE_TYPE);
            boolean pickFolder = startIntent.getBooleanExtra(PICK_FOLDER, false);
            // A file pick may narrow listings with the extension array; a folder pick sets an
            // empty custom category and shows the confirm and cancel bar.
            if (!pickFolder) {
                String[] exts = startIntent.getStringArrayExtra(EXT_FILTER_KEY);
                if (exts != null) {
                    mFileCagetoryHelper.setCustomCategory(exts);
                }
            } else {
                mFileCagetoryHelper.setCustomCategory(new String[] {});
                View bar = mRootView.findViewById(R.id.pick_operation_bar);
                bar.setVisibility(View.VISIBLE);

                View button = mRootView.findViewById(R.id.button_pick_confirm);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        try {
                            // Returns the current directory parsed as an intent URI; if parsing
                            // fails the exception is only printed and the activity stays open.
                            intent = Intent.parseUri(mFileViewInteractionHub.getCurrentPath(), 0);
                            mActivity.setResult(AmigoActivity.RESULT_OK, intent);
                            mActivity.finish();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
                button = mRootView.findViewById(R.id.button_pick_cancel);
                button.setOnClickListener(new View.OnClickListener() {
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

        int paddingStart = (int) mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left);
        mFileListView.setDividerPaddingStart(paddingStart);
        mFileIconHelper = new FileIconHelper();

        // The adapter gets the same mFileNameList object that onPostExecue refills, plus the hub
        // for its item actions.
        mAdapter = new FileListAdapter(mActivity, savedInstanceState,
                R.layout.file_browser_item, mFileNameList, mFileViewInteractionHub, mFileIconHelper);

        // Must follow creation of the category helper, the hub and mFileType, since the
        // force-touch callbacks are built from them.
        setForcetouchListener();

        // Without the extra, the default is the inverse of the read-root preference, so turning on
        // read-root makes the "/" root the default.
        boolean baseSd = startIntent
                .getBooleanExtra("key_base_sd", !FileExplorerPreferenceActivity
                        .isReadRoot(mActivity));
        Log.i(TAG, "baseSd = " + baseSd);

        // With an extra root, baseSd swaps in sdDir only when sdDir lies under it: root "/storage"
        // and sdDir "/storage/emulated/0" give sdDir; with no extra the root is sdDir when baseSd
        // is true, else "/".
        String rootDirectory = startIntent.getStringExtra(ROOT_DIRECTORY);
        if (!TextUtils.isEmpty(rootDirectory)) {
            if (baseSd && sdDir.startsWith(rootDirectory)) {
                rootDirectory = sdDir;
            }
        } else {
            if (baseSd) {
                rootDirectory = sdDir;
            } else {
                rootDirectory = "/";
            }
        }
        mFileViewInteractionHub.setRootPath(rootDirectory);
        // ROOT_PATH comes from the storage manager, independent of the hub's root chosen above;
        // isRootPath and the listing code use ROOT_PATH.
        setRootPath();

        String currentDir = null;
        // A data URI wins (raised to sdDir if it is an ancestor of sdDir and baseSd holds);
        // otherwise preference 0 opens ROOT_PATH, and any other value opens the single mounted
        // storage when exactly one is mounted, else ROOT_PATH.
        Uri uri = startIntent.getData();
        if (uri != null) {
            if (baseSd && sdDir.startsWith(uri.getPath())) {
                currentDir = sdDir;
            } else {
                currentDir = uri.getPath();
            }
        } else {
            int filevieww = SharedPreferencesUtil.getFileViewDefaultRootPath(mActivity);
            switch (filevieww) {
                case 0:
                    currentDir = ROOT_PATH;
                    break;
                default:
                    int iMountedNum = DefaultStorageManager.getInstance().getStorageMountedCount();
                    if (iMountedNum == 1) {
                        currentDir = ((StorageItem) DefaultStorageManager.getInstance().getMountedStorageList()
                                .get(0)).getPath();
                        if (null == currentDir) {
                            currentDir = ROOT_PATH;
                        }
                    } else {
                        currentDir = ROOT_PATH;
                    }
                    break;
            }

        }

        mFileViewInteractionHub.setCurrentPath(currentDir);
        LogUtil.i(TAG, "CurrentDir = " + currentDir);

        // Set only for a data URI with an action that is empty or neither PICK nor GET_CONTENT;
        // for example, a VIEW intent on a folder makes the back key exit.
        mBackspaceExit = uri != null
                && (TextUtils.isEmpty(launchAction) || (!launchAction.equals(Intent.ACTION_PICK) && !launchAction
                        .equals(Intent.ACTION_GET_CONTENT)));

        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mFileListView);

        // With a null start path neither a listing nor the path tab is set up; updateUI below
        // still runs.
        if (currentDir != null) {
            mFileViewInteractionHub.refreshFileList();
            mFileViewInteractionHub.showNavigationPathTab(currentDir);
        }

        // Paired with unregisterReceiver in onDestroyView, so the receiver is live exactly for the
        // view's lifetime.
        registerReceiver();
        updateUI();
        if (currentDir != null) {
            displayOptionMenu();
        }

        // Until this assignment mInstance is null, so setHasOptionsMenu calls made above act only
        // when the activity reports no current fragment.
        mInstance = this;
        initSecretService();
        // Both services are created last and released in onDestroyView through release, which
        // expects them to be non-null.
        initFileOperationService();

        return mRootView;
    }

    /**
     * Because the first filter declares the package and file schemes, it matches only intents
     * whose data uses one of them; the favorites action gets a second filter without schemes so it
     * matches without data. unregisterReceiver removes both registrations.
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
        intentFilter.addAction("com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH");
        intentFilter.addDataScheme("file");
        mActivity.registerReceiver(mReceiver, intentFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.wingman.lwsv.filemanager.intent.action.FAVORITE_DATABASE_CHANGED");
        mActivity.registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * The callback is kept in a field so onDestroyView can close any paste dialogs it still shows.
     */
    private void initFileOperationService() {
        fileViewOperationServiceCallback2 = new FileViewOperationServiceCallback();
        mFileOperationService = new FileOperationServiceImpl(mActivity,
                fileViewOperationServiceCallback2);
    }

    private void initSecretService() {
        mSecretService = new SecretServiceImpl(mActivity, new PrivateSecretCallbackImpl(this));
    }

    @Override
    public void setForcetouchListener() {
        // The force-touch setters are called only if reflection finds the method on the list view
        // class at runtime; otherwise this does nothing.
        final boolean exist = ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView",
                "setForceTouchPreviewCallback");
        if (exist) {
            mFileListView.setForceTouchPreviewCallback(new ForceTouchPreviewCallbackImpl(mActivity,
                    mFileCagetoryHelper, mFileViewInteractionHub, mFileType, this, mFileIconHelper));
            mFileListView.setForceTouchMenuCallback(new ForceTouchMenuCallbackImpl(mActivity, this,
                    mFileViewInteractionHub));
        }
    }

    @Override
    public void cancelForcetouchListener() {
        // Same runtime check as setForcetouchListener; clearing both callbacks with null detaches
        // the preview and menu handlers.
        final boolean exist = ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView",
                "setForceTouchPreviewCallback");
        if (exist) {
            mFileListView.setForceTouchPreviewCallback(null);
            mFileListView.setForceTouchMenuCallback(null);
        }
    }

    /**
     * Writes the static ROOT_PATH, so the last call from any instance decides it for all.
     */
    private static void setRootPath() {

        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
    }

    private View mLoadingProgressBar;
    private Handler mHandler;

    /**
     * Each toggle also invalidates the options menu, so menu preparation runs again while a
     * listing is loading and when it ends.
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

        if (null != mActivity) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Page index 1 triggers one ad load; mAdLoaded blocks repeats until onDataChanged clears it on
     * the root view.
     */
    public void onPageScrolled(int pagePosition) {

        if (1 == pagePosition) {
            if (!mAdLoaded) {
                if (isDebug) Log.e("changwasasay", "loadAdIfNeed");
                mAdLoaded = true;
                loadAdIfNeed();
            }
        }
    }

    /**
     * Runs on fileViewThreadPool: onPreExecute and onPostExecute post to the UI thread in that
     * order, and the file listing runs on the worker between them, so the UI-side calls keep their
     * order.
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

        @Override
        public void run() {

            onPreExecute();

            ArrayList<FileInfo> results = runCoreTask();

            onPostExecute(results);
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

        private void onPostExecute(final ArrayList<FileInfo> results) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPostExecue(path, sort, results);
                    }
                }
            });
        }

        /**
         * Returns null for a path that is missing or not a directory; onPostExecue then keeps the
         * old list and sets isFileViewFreshSuccess false.
         */
        private ArrayList<FileInfo> runCoreTask() {
            Log.d(TAG, "runCoreTask.");
            File f = new File(path);
            if (!f.exists())
                return null;

            if (!f.isDirectory())
                return null;

            ArrayList<FileInfo> fileList = getDatas(path);
            return fileList;
        }

        /**
         * Lists the directory, swaps in the mounted storages at a root, builds FileInfo entries,
         * then adds app names and favorite flags; returns null if listing failed or the hub is
         * gone.
         */
        public ArrayList<FileInfo> getDatas(String path) {
            Log.d(TAG, "getDatas begin, path: " + path);
            File f = new File(path);

            boolean isShowAppName = false;
            // Mount paths of storages 1 and 2 in the storage manager; either may be null, and
            // updateAppNames matches entries against them.
            String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
            String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
            if ((null != sInSDMountPt && f.getAbsolutePath().equals(sInSDMountPt))
                    || (null != sExSDMountPt && f.getAbsolutePath().equals(sExSDMountPt))) {
                isShowAppName = true;
            }

            FileInfo lFileInfo;
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            File[] files = null;
            Log.d(TAG, "list files begin.");
            // The category helper's filter applies the custom extension category set in
            // onCreateView, so a pick with extensions shows only matching files.
            files = f.listFiles(mFileCagetoryHelper.getFilter());
            Log.d(TAG, "list files end.");
            if (path.equals(ROOT_PATH) || DefaultStorageManager.getInstance().isRootPath(path)) {

                Log.d(TAG, "path: " + path + ", ROOT_PATH: " + ROOT_PATH + ", isRootPath: " + DefaultStorageManager.getInstance().isRootPath(path));
                // At ROOT_PATH or a storage root the directory's own children are discarded and
                // the mounted storages, in storage-manager order, are listed instead.
                files = DefaultStorageManager.getInstance().getMountedStorageArrayOnSort();
            }
            if (files != null && mFileViewInteractionHub != null) {
                for (File file : files) {
                    if (file == null) {
                        Log.e(TAG, "child == null");
                    } else {
                        String absolutePath = file.getAbsolutePath();
                        // Entries that Util rejects as not normal or not to be shown are dropped,
                        // and so are entries whose info builder returns null.
                        if (Util.isNormalFile(absolutePath) && Util.shouldShowFile(absolutePath)) {
                            // The typed builder applies only below a root, so storage entries at
                            // the root always use the plain Util.GetFileInfo.
                            if ((null != mFileType) && !path.equals(ROOT_PATH)
                                    && !DefaultStorageManager.getInstance().isRootPath(path)) {
                                lFileInfo = Util.GetGnFileInfo(file,
                                        mFileCagetoryHelper.getFilter(), Settings.instance().getShowDotAndHiddenFiles(), mFileType);
                            } else {

                                lFileInfo = Util.GetFileInfo(file,
                                        mFileCagetoryHelper.getFilter(), Settings.instance().getShowDotAndHiddenFiles());
                            }

                            if (lFileInfo != null) {
                                fileList.add(lFileInfo);
                            }
                        }
                    }
                }
                // Both lookups run on the worker thread and change the FileInfo objects before the
                // UI thread receives the list.
                updateAppNames(sInSDMountPt, sExSDMountPt, fileList);
                updateFileInfoFavoriteState(fileList);
            } else {
                Log.d(TAG, "doInBackground, mInterrupt == true, listFiles == null: " + (files == null) + ", mFileViewInteractionHub == null: " + (mFileViewInteractionHub == null));
                return null;
            }

            return fileList;
        }

        /**
         * Only for the zh-CN locale: queries app names for all directory locations in one call,
         * then, for each directory, scans rows from the first until one matches its storage and
         * location. Under storage 1 only types 0 or 2 count, under storage 2 only types 1 or 2, so
         * each appNames holds at most one name.
         */
        private void updateAppNames(String sInSDMountPt, String sExSDMountPt, ArrayList<FileInfo> fileList) {
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                // Locations are lowercased here and before each comparison below, so matching
                // ignores case on the path side.
                List<String> filePaths = new ArrayList<String>();
                for (FileInfo item : fileList) {
                    if (item.isDir) {
                        filePaths.add(Util.getLocation(item.filePath).toLowerCase());
                    }
                }

                Cursor cursor = null;
                try {
                    if (mAppFileDatabaseHelper == null) {
                        mAppFileDatabaseHelper = new AppFileDatabaseHelper(mActivity);
                    }
                    Log.d(TAG, "query app names begin.");
                    cursor = mAppFileDatabaseHelper.queryIgnoreCase(filePaths);
                    if (cursor != null && cursor.moveToFirst()) {
                        Log.d(TAG, "cursor count: " + cursor.getCount());
                        for (FileInfo item : fileList) {
                            if (item.isDir) {
                                List<String> appNameList = new ArrayList<String>();
                                // Rewinds for every directory, so the scan costs directories times
                                // rows; a directory with no match gets an empty list rather than
                                // null.
                                cursor.moveToFirst();
                                while (true) {
                                    String sAbsPath = item.filePath;
                                    String location = cursor.getString(cursor.getColumnIndex("location"));
                                    String appName = cursor.getString(cursor.getColumnIndex("name"));
                                    int iType = cursor.getInt(cursor.getColumnIndex("is_sdcard"));
                                    LogUtil.d(TAG, "fileLocation: " + Util.getLocation(sAbsPath).toLowerCase() + ", appName: " + appName + ", location: " + location);

                                    if (((null != sInSDMountPt && sAbsPath.startsWith(sInSDMountPt)) && (iType == 2
                                            || iType == 0)) ||
                                            (null != sExSDMountPt && sAbsPath.startsWith(sExSDMountPt)) && (iType == 2
                                            || iType == 1)) {
                                        String fileLocation = Util.getLocation(sAbsPath).toLowerCase();
                                        if (fileLocation.equals(location)) {
                                            LogUtil.d(TAG, "fileLocation: " + fileLocation + ", appName: " + appName);
                                            appNameList.add(appName);
                                            break;
                                        }
                                    }

                                    if (!cursor.moveToNext()) {
                                        break;
                                    }
                                }
                                item.appNames = appNameList;
                            }
                        }
                    } else {
                        Log.d(TAG, "cursor == null or result size <= 0.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                Log.i(TAG, "do not show appNames info while system language is not zh-CN.");
            }
        }
    }

    public String getPath() {
        return mFileViewInteractionHub.getCurrentPath();
    }

    /**
     * Tears down in dependency order: stop broadcasts and the file task, drop the file type, clear
     * pending messages, release the services, close both kinds of dialogs, then close the adapter
     * and app-name databases and stop the icon loader.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView.");
        unregisterReceiver();
        if (mFileViewInteractionHub != null) {
            cancelFileTask();
        }
        if(mFileType!=null)
        {
            mFileType=null;
        }
        mFileCagetoryHelper.removeMessage();
        mHandler.removeCallbacksAndMessages(null);
        // release needs both services from onCreateView, and the paste callback below needs
        // initFileOperationService to have run.
        release();
        dismissDialog();
        fileViewOperationServiceCallback2.dismissDialog();
        if (mFileListUpdateAsyncTask != null)
            mFileListUpdateAsyncTask.cancel(true);

        if (null != mAdapter) {
            mAdapter.closeDatabase();
            // With mAdapter null, onDataChanged later logs and skips instead of notifying a dead
            // adapter.
            mAdapter = null;
        }

        closeDatabaseHelper();

        //Stop the loader thread when icons have not finished loading
        if (mFileIconHelper != null) {
            mFileIconHelper.stop();
            mFileIconHelper = null;
        }
    }

    /**
     * Close errors are logged and ignored so the rest of onDestroyView still runs.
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

    private void release() {
        mSecretService.release();
        mFileOperationService.release();
    }

    /**
     * Any pending cut or copy, compress or extract, or private encrypt or decrypt puts the menu in
     * choose-destination form; otherwise the normal directory menu is built.
     */
    @Override
    public void onPrepareAmigoOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareAmigoOptionsMenu." + (mFileViewInteractionHub == null ? "mFileViewInteractionHub is null" :
                mFileViewInteractionHub.isCutOrCopyState() + " "
                        + CompressedFileManager.getInstance().isCompressOrExtractState() + " "
                        + SecretManager.getInstance().isPrivateEncryptOrDecryptState()));
        if (mFileViewInteractionHub == null) {
            Log.e(TAG, "error: mFileViewInteractionHub is null");
            return;
        }
        if (!mFileViewInteractionHub.isCutOrCopyState() &&
                !CompressedFileManager.getInstance().isCompressOrExtractState() &&
                !SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
            updateMenu(menu);
        } else {
            updateMenuInChoosePathState(menu);
        }
        setHasOptionsMenu(true);
    }

    /**
     * The confirm title follows a fixed precedence: encrypt or decrypt shows OK, then extract,
     * then compress, then send while selecting files, else paste. At ROOT_PATH or a storage root,
     * confirm and new folder are disabled.
     */
    private void updateMenuInChoosePathState(Menu menu) {
        int confirmTitle = R.string.operation_paste;
        try {
            mActivity.getMenuInflater().inflate(R.menu.menu_cut_or_copy_state, menu);
        } catch (Exception e) {
            Log.e(TAG, "update menu exception.", e);
        }

        MenuItem menuItemConfirm = menu.findItem(R.id.menu_confirm);
        if (menuItemConfirm != null) {
            if (mFileViewInteractionHub.isSelectingFiles()) {
                menuItemConfirm.setEnabled(mFileViewInteractionHub.getSelectedFileList().size() != 0);
                confirmTitle = R.string.operation_send;
            }

            if (isRootPath()) {
                menuItemConfirm.setEnabled(false);
            } else {
                menuItemConfirm.setEnabled(true);
            }

            if (SecretManager.getInstance().isEncryptOrDecryptState() ||
                    SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
                menuItemConfirm.setTitle(R.string.ok);
            } else if (CompressedFileManager.getInstance().isExtractFileState()) {
                menuItemConfirm.setTitle(R.string.menu_item_extract);
            } else if (CompressedFileManager.getInstance().isCompressFileState()) {
                menuItemConfirm.setTitle(R.string.menu_item_compress);
            } else {
                menuItemConfirm.setTitle(confirmTitle);
            }
        } else {
            Log.e(TAG, "menuItemConfirm == null.");
        }

        MenuItem menuItemNewFolder = menu.findItem(R.id.menu_new_folder);
        if (menuItemNewFolder != null) {
            if (isRootPath()) {
                menuItemNewFolder.setEnabled(false);
            } else {
                menuItemNewFolder.setEnabled(true);
            }
        } else {
            Log.e(TAG, "menuItemNewFolder == null.");
        }

        // The flag tells the force-touch handlers that a destination is being chosen; updateMenu
        // sets it back to false.
        ForceTouchManager.getInstance().setInChoosePathState(true);
    }

    /**
     * At a root the menu holds only the remote item with id 1. Elsewhere the directory menu is
     * inflated, bulk is disabled for an empty list or an outside caller, the hidden-files title
     * follows the setting, and favorite is hidden on storage paths or titled by its favorite
     * state.
     */
    private void updateMenu(Menu menu) {
        LogUtil.d(TAG, "updateMenu.");
        ForceTouchManager.getInstance().setInChoosePathState(false);
        if (mActivity == null) {
            Log.e(TAG, "mactivity null");
            // A null mActivity is retried from getActivity; if still null the menu is cleared and
            // nothing else is shown.
            mActivity = (AmigoActivity) getActivity();
            if (mActivity == null) {
                Log.e(TAG, "mactivity null a");
                menu.clear();
                return;
            }
        }

        if (isRootPath()) {
            menu.clear();
            menu.add(0, 1, 0, R.string.tab_remote).setIcon(R.drawable.custom_menu_remote_light)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return;
        }

        menu.clear();
        mActivity.getMenuInflater().inflate(R.menu.gn_directory_menu_light, menu);

        // The list view wraps the adapter in a HeaderViewListAdapter, so the count is taken from
        // the wrapped adapter to leave header and footer rows out.
        if (((HeaderViewListAdapter) mFileListView.getAdapter()).getWrappedAdapter().getCount() == 0
                || FileViewInteractionHub.isCalledFromOutside(mActivity)) {
            menu.findItem(R.id.action_bulk).setEnabled(false);
        } else {
            menu.findItem(R.id.action_bulk).setEnabled(true);
        }

        MenuItem item = menu.findItem(R.id.gn_directory_showhide);
        if (item != null) {
            item.setTitle(Settings.instance().getShowDotAndHiddenFiles() ?
                    R.string.operation_hide_sys : R.string.operation_show_sys);
        }

        String sCurPath = mFileViewInteractionHub.getCurrentPath();
        boolean enabled = true;
        if (DefaultStorageManager.getInstance().isStorage(sCurPath)) {
            enabled = false;
        }

        if (!enabled) {
            menu.findItem(R.id.gn_directory_favorite).setVisible(false);
        } else {
            // A database helper is opened and closed on every menu preparation just to read the
            // current path's favorite state.
            FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mActivity, null);
            if (databaseHelper != null) {
                MenuItem gn_directory_favorite_item = menu.findItem(R.id.gn_directory_favorite);
                if (gn_directory_favorite_item != null && mFileViewInteractionHub != null) {
                    menu.findItem(R.id.gn_directory_favorite).setVisible(true);
                    gn_directory_favorite_item.setTitle(databaseHelper.isFavorite(mFileViewInteractionHub.getCurrentPath()) ? R.string.operation_unfavorite : R.string.operation_favorite);
                }
                databaseHelper.close();
            }
        }
    }

    /**
     * True at ROOT_PATH or any storage root the storage manager reports; ROOT_PATH must be
     * non-null.
     */
    private boolean isRootPath() {
        return ROOT_PATH.equals(mFileViewInteractionHub.getCurrentPath()) || DefaultStorageManager.getInstance().isRootPath(mFileViewInteractionHub.getCurrentPath());
    }

    @Override
    public void onAmigoOptionsItemSelected(MenuItem item) {
    }

    /**
     * Ends action mode first, then lets the hub go up a directory and return whether it consumed
     * the key; returns false when opened from outside, when no storage is mounted or without a
     * hub, so the activity handles the key.
     */
    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        if (!mBackspaceExit && isGnSDCardReady() && mFileViewInteractionHub != null) {
            if (mAdapter.isInActionMode()) {
                mAdapter.leaveActionMode();
                displayOptionMenu();
            }
            return mFileViewInteractionHub.onBackPressed();
        }
        Log.d(TAG, "mBackspaceExit: " + mBackspaceExit + ", isGnSDCardReady: " + isGnSDCardReady()
                + ", mFileViewInteractionHub == null? " + (mFileViewInteractionHub == null));
        return false;
    }

    /**
     * Both methods are called on the UI thread by FileUpdateTask; onPostExecue gets null when the
     * listing failed.
     */
    interface FileUpdateListener {

        void onPreExecute(String path);

        void onPostExecue(String path, FileSortHelper sort, ArrayList<FileInfo> result);
    }

    /**
     * A single thread runs listings and modification checks one at a time in the order they were
     * submitted.
     */
    final ExecutorService fileViewThreadPool = Executors.newFixedThreadPool(1);

    FileUpdateListener updateListener = new FileUpdateListener() {

        @Override
        public void onPreExecute(String path) {
            Log.d(TAG, "onPreExecute, path: " + path);
            // The scroll target must be computed before the list changes, because
            // computeScrollPosition reads the list view's current first visible row.
            mSelection = computeScrollPosition(path);
            setLoadingProgressBarVisible(true);
        }

        @Override
        public void onPostExecue(String path, FileSortHelper sort, ArrayList<FileInfo> result) {
            Log.d(TAG, "onPostExecute.query path: " + path + ", result: " + (result == null ? "null" : result.size()));
            // A fast user may queue several paths; only the result for the hub's current path is
            // applied, and stale results leave the loading bar for the newer task.
            if (mFileViewInteractionHub != null && !mFileViewInteractionHub.getCurrentPath().equals(path)) {
                Log.d(TAG, "path not same as current path, ignore the result, current path = " + mFileViewInteractionHub.getCurrentPath());
                return;
            }
            mHandler.obtainMessage(0).sendToTarget();

            if (result != null) {
                // Roots keep storage-manager order and only notify the adapter; other directories
                // go through sortCurrentList, which sorts and notifies.
                synchronized (this) {
                    mFileNameList.clear();
                    mFileNameList.addAll(result);
                    if (path.equals(ROOT_PATH) || DefaultStorageManager.getInstance().isRootPath(path)) {
                        onDataChanged();
                    } else {
                        sortCurrentList(sort);
                    }
                }

                // The empty view appears only for an empty listing while storage is mounted;
                // unmounted storage shows the not-available page instead.
                showEmptyView(result.size() == 0 && isGnSDCardReady());

                // A pending compressed-file location takes priority over the saved scroll;
                // mSelection is then left set and is used by the next restore.
                if (CompressedFileManager.getInstance().ismIsCompressNeedLocation() == true) {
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

            // Runs whether or not the result was null, so the hub accepts item clicks again after
            // every completed listing.
            if (mFileViewInteractionHub != null) {
                mFileViewInteractionHub.setDoingItemClick(false);
            }
        }
    };

    /**
     * Only queues the task; the returned flag reflects the most recently finished listing, not
     * this one.
     */
    @Override
    public boolean onRefreshFileList(String path, FileSortHelper sort) {
        Log.d(TAG, "onRefreshFileList, path: " + path);

        FileUpdateTask myTask = new FileUpdateTask(path, sort, updateListener);
        fileViewThreadPool.execute(myTask);

        return isFileViewFreshSuccess;
    }

    /**
     * Storage readiness decides which of the list, navigation bar and not-available page is
     * visible; ready storage also enables the menu and queues a listing. Exceptions, such as views
     * not yet inflated, are logged rather than thrown.
     */
    public void updateUI() {
        try {
            boolean sdCardReady = isGnSDCardReady();
            Log.d(TAG, "updateUI, sdCardReady: " + sdCardReady);
            View sdNotAvailablePage = mRootView.findViewById(R.id.sd_not_available_page);
            sdNotAvailablePage.setVisibility(sdCardReady ? View.GONE : View.VISIBLE);
            mFileListView.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);
            View myNavigationbar = mRootView.findViewById(R.id.my_navigationbar);
            myNavigationbar.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);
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

    private void showEmptyView(boolean show) {
        View emptyView = mRootView.findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    boolean mAdLoaded = false;
    boolean isDebug = false;
    private String mFileType;

    /**
     * Notifies the adapter on the UI thread, then waits about 50 ms on a new thread and returns to
     * the UI thread to read FileListItem.isRootView and decide the ad state.
     */
    @Override
    public void onDataChanged() {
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
                                        Log.e("changwasasay", " mPagePosition:" + FileExplorerActivity.mPagePosition);
                                    }

                                    // A load starts only on page 1, when none is marked loaded and
                                    // the view is not the root view.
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

                                    // the ad is shown only on the root view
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
     * A typed pick returns the path in a "name" extra; otherwise the path becomes a URI with read
     * permission granted. Any failure is logged and the activity stays open.
     */
    @Override
    public void onPick(FileInfo f) {
        Log.d(TAG, "onPick, fileInfo: " + f.toString());
        try {
            Intent intent = null;
            if (mFileType != null) {
                intent = new Intent();
                intent.putExtra("name", f.filePath);
            } else {
                Uri uri = UriParseUtil.getUri(f.filePath);
                intent = Intent.parseUri(uri.toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            mActivity.setResult(AmigoActivity.RESULT_OK, intent);
            mActivity.finish();
        } catch (URISyntaxException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean shouldShowOperationPane() {
        return true;
    }

    @Override
    public boolean onOperation(int id) {
        return false;
    }

    /**
     * Swaps a leading display prefix for sdDir: if the prefix string is "SD Card", "SD Card/Music"
     * becomes sdDir + "/Music"; other paths pass through unchanged.
     */
    @Override
    public String getRealPath(String displayPath) {
        LogUtil.d(TAG, "getRealPath, path: " + displayPath);
        String perfixName = getString(R.string.sd_folder);
        if (displayPath.startsWith(perfixName)) {
            return sdDir + displayPath.substring(perfixName.length());
        } else {
            return displayPath;
        }
    }

    @Override
    public boolean onNavigation(String path) {
        return false;
    }

    @Override
    public boolean shouldHideMenu(int menu) {
        return false;
    }

    public interface SelectFilesCallback {
        void selected(ArrayList<FileInfo> fileInfoList);
    }

    /**
     * The hub marks the given files for copying; pasting happens later through the confirm action.
     */
    public void copyFile(ArrayList<FileInfo> files) {
        LogUtil.d(TAG, "copyFile.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.onOperationCopy(files);
            if (!mFileViewInteractionHub.ismHasReadOrWriteFile()) {
                if (mFileViewInteractionHub.isCutOrCopyState()) {
                }
            }
        }
    }

    /**
     * The hub marks the given files for moving, in the same way as copyFile.
     */
    public void moveToFile(ArrayList<FileInfo> files) {
        LogUtil.d(TAG, "moveToFile.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.moveFileFrom(files);
            if (!mFileViewInteractionHub.ismHasReadOrWriteFile()) {
                if (mFileViewInteractionHub.isCutOrCopyState()) {
                }
            }
        }
    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    /**
     * A path that does not exist is replaced by the storage manager's root path; a path outside
     * the hub's root, such as "/sdcard/x" under root "/storage/emulated/0", returns false without
     * navigating.
     */
    public boolean setPath(String location) {
        Log.d(TAG, "setPath, location: " + location);
        File file = new File(location);
        if (!file.exists()) {
            location = DefaultStorageManager.getInstance().getROOT_PATH();
            Log.d(TAG, "setPath, reset location: " + location);
        }
        if (null == mFileViewInteractionHub) {
            Log.e(TAG, "null == mFileViewInteractionHub");
            return false;
        } else {
            if (location != null
                    && !location.startsWith(mFileViewInteractionHub.getRootPath())) {
                Log.e(TAG, "setPath, !location.startsWith(mFileViewInteractionHub.getRootPath()).");
                return false;
            }
        }

        // Sets the path before the tab and refresh, since refreshFileList lists the hub's current
        // path.
        mFileViewInteractionHub.setCurrentPath(location);
        mFileViewInteractionHub.showNavigationPathTab(location);
        mFileViewInteractionHub.refreshFileList();

        if (!mFileViewInteractionHub.isCutOrCopyState()) {
            mFileViewInteractionHub.displayOptionMenu();
        }
        return true;
    }

    /**
     * Returns null for any index outside 0 to size-1, such as -1, or 3 on a three-item list,
     * instead of throwing.
     */
    @Override
    public synchronized FileInfo getItem(int pos) {
        if (pos < 0 || pos > mFileNameList.size() - 1) {
            Log.e(TAG, "getItem error, mFileNameList.size() : " + mFileNameList.size() + " pos : " + pos);
            return null;
        }
        return mFileNameList.get(pos);
    }

    /**
     * Sorts mFileNameList in place with the helper's comparator and notifies through
     * onDataChanged; callers modify the shared list, so they run on the UI thread.
     */
    @Override
    public void sortCurrentList(FileSortHelper sort) {
        Collections.sort(mFileNameList, sort.getComparator());
        onDataChanged();
    }

    @Override
    public ArrayList<FileInfo> getAllFiles() {
        // Returns the live list, not a copy, so callers see later refreshes.
        return mFileNameList;
    }

    /**
     * Null at ROOT_PATH, at a storage root or with no storage mounted, so callers get files only
     * inside a real directory.
     */
    public ArrayList<FileInfo> getAllFilesUri() {
        String mCurPath = mFileViewInteractionHub.getCurrentPath();

        if (isGnSDCardReady() && !mCurPath.equals(ROOT_PATH) && !DefaultStorageManager.getInstance().isRootPath(mCurPath)) {
            return mFileNameList;
        } else {
            return null;
        }
    }

    @Override
    public void addSingleFile(FileInfo file) {
        // Appends at the end without sorting; the next full listing puts it in sorted order.
        mFileNameList.add(file);
        onDataChanged();
    }

    @Override
    public int getItemCount() {
        return mFileNameList.size();
    }

    @Override
    public void runOnUiThread(Runnable r) {
        mActivity.runOnUiThread(r);
    }

    @Override
    public void displayMenuIfCancelCopy() {
        setHasOptionsMenu(true);
    }

    /**
     * Does not call the inherited version; it changes the activity's menu only when this instance
     * is the FileExplorerActivity's current fragment, so a background page cannot hide or show the
     * visible page's menu.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        FileExplorerActivity act = null;
        Fragment framnt = null;
        if (mActivity instanceof FileExplorerActivity) {
            act = (FileExplorerActivity) mActivity;
        }
        if (null != act) {
            framnt = act.getCurrentFragment();
        }
        if (mActivity != null && mInstance == framnt) {
            setOptionsMenu(hasMenu);
        }
    }

    private void setOptionsMenu(boolean hasMenu) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(hasMenu));
        // The two flags are opposite: no menu means hide mode on and show off.
        mActivity.setOptionsMenuHideMode(!hasMenu, hasMenu);
    }

    /**
     * With no storage mounted the menu is hidden; otherwise it is shown and prepared again.
     */
    @Override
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
     * Away from ROOT_PATH, checks whether the directory changed while paused. While a private
     * crypt is pending the path-select tip is shown again, and the ad is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume.");
        if (mFileViewInteractionHub != null) {
            if (!ROOT_PATH.equals(mFileViewInteractionHub.getCurrentPath())) {
                updateCurrentDirFileList();
            } else {
                Log.e(TAG, "mFileViewInteractionHub != null:" + (mFileViewInteractionHub != null) + " and is not ROOT_PATH:" + (!ROOT_PATH.equals(mFileViewInteractionHub.getCurrentPath())));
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

    /**
     * A null path returns early; otherwise the modification check is queued and the path tab
     * redrawn.
     */
    public void updateCurrentDirFileList() {
        LogUtil.d(TAG, "updateCurrentDirFileList.");
        if (mFileViewInteractionHub.getCurrentPath() == null) {
            Log.e(TAG, "mFileViewInteractionHub.getCurrentPath(): " + mFileViewInteractionHub.getCurrentPath());
            return;
        }
        checkToRefreshFileList();
        mFileViewInteractionHub.showNavigationPathTab(mFileViewInteractionHub.getCurrentPath());
    }

    /**
     * Reads the directory's modification time on the worker thread and compares it with the hub's
     * stored value on the UI thread; it refreshes only if they differ and no action mode is open.
     * File.lastModified returns 0 for a missing path, which differs from a stored real time.
     */
    private void checkToRefreshFileList() {
        fileViewThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                File previous = new File(mFileViewInteractionHub.getCurrentPath());
                final long newModifiedTime = previous.lastModified();
                long endTime = System.currentTimeMillis();
                Log.d(TAG, "updateCurrentDirFileList  useTime.=" + (endTime - startTime));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ActionMode actionMode = ((FileExplorerActivity) mActivity).getActionMode();
                        if (mFileViewInteractionHub.getDirModifiedTime() != newModifiedTime
                                && actionMode == null) {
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

    @Override
    public FileViewInteractionHub getFileViewInteractionHub() {
        return mFileViewInteractionHub;
    }

    /**
     * Without a stored offset only the row is restored; with one, setSelectionFromTop keeps the
     * pixel offset too.
     */
    protected void restoreLastSelection() {
        if (mSelection != AdapterView.INVALID_POSITION) {
            if (mTop == -1) {
                mFileListView.setSelection(mSelection);
            } else {
                mFileListView.setSelectionFromTop(mSelection, mTop);
            }
        }
        mSelection = -1;
    }

    /**
     * Counts as ready when at least one storage is mounted, not just one specific card.
     */
    private boolean isGnSDCardReady() {
        int iMountedNum = DefaultStorageManager.getInstance().getStorageMountedCount();
        return iMountedNum > 0;
    }

    /**
     * Keeps a stack of parent scroll states. Going deeper from /a to /a/b pushes (/a, row, top)
     * and returns 0. Going back to /a/b with stack [/a at 5, /a/b at 2] finds i = 2, restores row
     * 2 and trims the stack to [/a].
     */
    private int computeScrollPosition(String path) {
        LogUtil.d(TAG, "computeScrollPosition, path: " + path);

        int pos = 0;

        if (null == path) {
            Log.e(TAG, "null == path");
            return pos;
        }

        // Cleared first so a return of 0 for a new directory never reuses an old offset.
        mTop = -1;
        if (mPreviousPath != null) {
            if (path.startsWith(mPreviousPath)) {

                int firstVisiblePosition = mFileListView.getFirstVisiblePosition();
                int top = 0; //Reset old list position
                // The offset is read only when more than one child is visible; otherwise top stays
                // 0.
                if (mFileListView.getChildCount() > 1)
                    top = mFileListView.getChildAt(0).getTop();
                // When the stack top is the previous path itself, as on refreshing the same
                // directory, its entry is updated and returned, so the list keeps its place.
                if (mScrollPositionList.size() != 0 &&
                        mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).pos = firstVisiblePosition;
                    mScrollPositionList.get(mScrollPositionList.size() - 1).top = top;
                    LogUtil.i(TAG, "computeScrollPosition: update item: " + mPreviousPath + " "
                            + firstVisiblePosition + " stack count:"
                            + mScrollPositionList.size());
                    pos = firstVisiblePosition;
                    mTop = top;
                } else {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePosition, top));
                    LogUtil.i(TAG, "computeScrollPosition: add item: " + mPreviousPath + " "
                            + firstVisiblePosition + " stack count:"
                            + mScrollPositionList.size());
                }
            } else {
                int i = 0;
                // i ends at the first entry that is not a prefix of the new path, so i - 1 is the
                // deepest saved ancestor.
                for (i = 0; i < mScrollPositionList.size(); i++) {
                    if (!path.startsWith(mScrollPositionList.get(i).path)) {
                        break;
                    }
                }
                if (i > 0) {
                    pos = mScrollPositionList.get(i - 1).pos;
                    mTop = mScrollPositionList.get(i - 1).top;
                }
                // Removes entries from the end down to index i - 1, so the restored directory's
                // own entry goes too and is pushed again when the user goes deeper.
                int j = mScrollPositionList.size() - 1;
                while (j >= i - 1 && j >= 0) {
                    mScrollPositionList.remove(j);
                    j--;
                }
            }
        }
        LogUtil.i(TAG, "computeScrollPosition: result pos: " + path + " " + pos + " stack count:"
                + mScrollPositionList.size());
        // Stored even when nothing else changed, so the next call compares against this path.
        mPreviousPath = path;
        return pos;
    }

    @Override
    public void setOptionMenuFalse() {
        setHasOptionsMenu(false);
    }

    public void hideConfirmPanel() {
        LogUtil.d(TAG, "hideConfirmPanel.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.hideConfirmPanel();
            displayOptionMenu();
        }
    }

    /**
     * Sends every path, plus the subset that are directories, to the category helper; an empty or
     * null list does nothing.
     */
    @Override
    public void deleteFilesRecord(List<FileInfo> fileInfos) {
        LogUtil.d(TAG, "deleteFilesRecord.");
        if (fileInfos == null || fileInfos.isEmpty()) {
            return;
        }

        ArrayList<String> al = new ArrayList<String>();
        String[] names = new String[fileInfos.size()];
        for (int i = 0; i < fileInfos.size(); i++) {
            names[i] = fileInfos.get(i).filePath;
            if (fileInfos.get(i).isDir) {
                al.add(names[i]);
            }
        }
        mFileCagetoryHelper.delete(names, al);

    }

    /**
     * Progress dialog for private encrypt and decrypt only; paste progress uses the dialog held by
     * FileViewOperationServiceCallback.
     */
    private FileProgressDialog mProgressDialog = null;
    public static final String ADD_FILE_TYPE = "type";
    private FileViewOperationServiceCallback fileViewOperationServiceCallback2;

    /**
     * Returns true to consume the menu key during cut or copy or when no storage is mounted;
     * onMenuKeyUp applies the same rule so press and release agree.
     */
    @Override
    public boolean onMenuKeyDown() {
        if (!mFileViewInteractionHub.isCutOrCopyState()) {
            if (!isGnSDCardReady()) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public boolean onMenuKeyUp() {
        if (!mFileViewInteractionHub.isCutOrCopyState()) {
            if (!isGnSDCardReady()) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public void encrypt() {
        Log.d(TAG, "encrypt.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.doEncrypt();
        }
    }

    /**
     * Acts only during cut or copy: the pending paste is dropped and 8 is recorded with
     * EditUtility.setLastOperation.
     */
    private void hideConfirmPanelIfNeed() {
        if (mFileViewInteractionHub.isCutOrCopyState()) {
            Log.i(TAG, "in cut or copy state, come to mount or unmount or eject,  to hide confirm panel.");
            mFileViewInteractionHub.hideConfirmPanel();
            EditUtility.setLastOperation(8);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick, parent: " + (parent == null ? "null" : parent.toString()) + ", view: " + (view == null ? "null" : view.toString()) + ", position: " + position + ", id: " + id);

        // The hub decides whether a click opens a directory, opens a file, picks it or toggles
        // selection.
        mFileViewInteractionHub.onListItemClick(parent, view, position, id);
    }

    /**
     * Scrolls to the entry whose path equals the given file; with no match the list goes to row 0.
     * Clearing the need-location flag lets later listings restore saved scroll again.
     */
    private void location(final FileInfo fileInfo) {
        Log.d(TAG, "location : " + fileInfo);
        if (null == fileInfo) {
            return;
        }

        ArrayList<FileInfo> allFiles = getAllFiles();
        String filePath = fileInfo.filePath;
        int indexOf = 0;
        for (FileInfo info : allFiles) {
            if (filePath.equals(info.filePath)) {
                indexOf = allFiles.indexOf(info);
                break;
            }
        }
        mFileListView.setSelection(indexOf);
        CompressedFileManager.getInstance().setmIsCompressNeedLocation(false);
    }

    /**
     * Acts only for states 8, 7, 2 and -1. States 8 and 7 move to the storage root path, and -1
     * skips the path notification and the confirm-panel and compression reset; each handled state
     * cancels the file task and calls updateUI.
     */
    public void onUsbStateChanged(int state) {
        Log.d(TAG, "onUsbStateChanged, state:" + state);
        if (state == 8 || state == 7 || state == 2 || state == -1) {
            try {
                dismissCreateOrRenameDialog();
                if (state != -1) {
                    mFileViewInteractionHub.notifyPathChanged();
                }
                if (state == 8 || state == 7) {

                    mFileViewInteractionHub.setCurrentPath(DefaultStorageManager.getInstance().getROOT_PATH());
                }
                mFileViewInteractionHub.showNavigationPathTab(mFileViewInteractionHub.getCurrentPath());
                if (state != -1) {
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
     * Reads every favorite row, takes the path from column 2, and marks the first listed entry
     * with that path; entries not found stay unmarked. Errors are logged and end the update early.
     */
    private void updateFileInfoFavoriteState(ArrayList<FileInfo> fileList) {
        if (fileList == null || fileList.size() <= 0) {
            Log.e(TAG, "fileList == null || fileList.size() <= 0.");
            return;
        }

        FavoriteDatabaseHelper dbHelper = null;
        Cursor cursor = null;
        try {
            dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            cursor = dbHelper.query();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(2);
                    for (FileInfo fileInfo : fileList) {
                        if (filePath.equals(fileInfo.filePath)) {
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
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public SecretServiceImpl getmSecretService() {
        return mSecretService;
    }

    @Override
    public FileOperationServiceImpl getmFileOperationService() {
        return mFileOperationService;
    }

    /**
     * Set when an ad view is added.
     */
    private boolean mHasLoaded = false;
    private String mLastAdPid;
    /**
     * 0 means no ad has loaded, so pauseAd, resumeAd and unLoadAd do nothing and the
     * refresh-interval check is skipped on the first load.
     */
    private long mLastAdRefreshTime;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On page 1, waits about 100 ms on a new thread, then tries an ad load on the UI thread if the
     * activity is neither destroyed nor finishing.
     */
    @Override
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
     * Needs the ad switch on and a non-empty position id. After the first load it refuses to
     * reload while less than the minimum interval has passed, measured as an absolute difference:
     * with 30000 ms and a load 10 s ago it returns early, and a negative interval blocks every
     * later reload.
     */
    private void loadAdIfNeed() {

        //判断 是否展示 广告开关
        boolean adSwitch = SharedPreferencesUtil.getDadAdSwitch(mActivity);
        if (isDebug) {
            Log.e("changwysacc", "adSwitch:" + adSwitch);
        }
        if (!adSwitch) {
            Log.d(TAG, "loadAdIfNeed: dad ad switch false");
            return;
        }

        String adPid = SharedPreferencesUtil.getDadAdPositionId(mActivity);
        if (isDebug) {
            Log.e("changwysacc", "adPid:" + adPid);
        }
        if (TextUtils.isEmpty(adPid)) {
            Log.d(TAG, "loadAdIfNeed: dad ad pid empty");
            return;
        }

        // 判断刷新间隔
        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(mActivity);
        if (0 != mLastAdRefreshTime
                && (adRefreshMinInterval < 0  //为-1或其他负数 不刷新 直接返回
                || (Math.abs(System.currentTimeMillis() - mLastAdRefreshTime)
                    < adRefreshMinInterval))) {
            Log.d(TAG, String.format("loadAdIfNeed return: mLastAdRefreshTime=%d, current=%d, adRefreshMinInterval=%d",
                    mLastAdRefreshTime, System.currentTimeMillis(), adRefreshMinInterval));
            return;

        } else {
            Log.d(TAG, String.format("loadAdIfNeed go on: mLastAdRefreshTime=%d, current=%d, adRefreshMinInterval=%d",
                    mLastAdRefreshTime, System.currentTimeMillis(), adRefreshMinInterval));
        }

        //在被另一个广告覆盖之前，先卸载上一个
        unLoadAd();

        if (FileListItem.isRootView) {
            mAdContainer.setVisibility(View.VISIBLE);
        } else {
            mAdContainer.setVisibility(View.GONE);
        }
        // Requests one feed ad for the position id. On success, with a live activity and a
        // non-empty list, it records the id and time and puts the first view, with rounded
        // corners, in the container; an empty list changes nothing.
        JJAdManager.getInstance().getFeedAdView(mActivity, "1",
                adPid, 1, new JJAdManager.ADUnifiedListener() {
                    public void loadAdSuccess(List<AdBaseView> adBaseViewList) {
                        if (isDebug) {
                            Log.e("changwysacc", "1");
                        }
                        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                            if (isDebug) {
                                Log.e("changwysacc", "2");
                            }
                            if (adBaseViewList != null && adBaseViewList.size() > 0) {
                                if (isDebug) {
                                    Log.e("changwysacc", "3");
                                }
                                mHasLoaded = true;
                                mLastAdPid = adPid;
                                mLastAdRefreshTime = System.currentTimeMillis();
                                mAdContainer.removeAllViews();
                                int cornerRadius = mActivity.getResources().
                                        getDimensionPixelSize(R.dimen.ad_base_view_corner);
                                //设置圆角弧度
                                adBaseViewList.get(0).setClipViewCornerRadius(cornerRadius);
                                FrameLayout.LayoutParams lp =
                                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                mAdContainer.addView(adBaseViewList.get(0), lp);
                                mAdContainer.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }

                    // Lets the ad manager take its view out of the container; null is ignored.
                    public void removeView(AdBaseView adBaseView) {
                        if (adBaseView != null) {
                            mAdContainer.removeView(adBaseView);
                        }
                    }
                });

    }

    /**
     * Destroys only the position recorded by the last successful load and empties the container.
     */
    private void unLoadAd() {
        if (0 == mLastAdRefreshTime) {
            return;
        }

        ArrayList<String> pids = new ArrayList<>();
        pids.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(pids);
        mAdContainer.removeAllViews();

    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAd();
    }

    /**
     * Pauses the last loaded position; nothing happens before the first successful load.
     */
    private void pauseAd() {
        if (0 == mLastAdRefreshTime) {
            return;
        }

        ArrayList<String> pids = new ArrayList<>();
        pids.add(mLastAdPid);
        JJAdManager.getInstance().onPause(pids);

    }

    /**
     * Resumes the last loaded position; also a no-op until an ad has loaded once.
     */
    private void resumeAd() {
        if (0 == mLastAdRefreshTime) {
            return;
        }

        ArrayList<String> pids = new ArrayList<>();
        pids.add(mLastAdPid);
        JJAdManager.getInstance().onResume(pids);
    }

    /**
     * Runs two dialogs per paste: a spinner shown while waiting, during cancel and during media
     * scanning, and a horizontal progress dialog while files are pasted or encrypted.
     */
    class FileViewOperationServiceCallback extends FileOperationServiceCallbackImpl {
        private FileProgressDialog mDialog;
        private AmigoProgressDialog mWaitingDialog;

        @Override
        public void onPasteWaiting(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onCopyWaiting.");
            mWaitingDialog = AmigoProgressDialog.show(mActivity, "",
                    mActivity.getString(R.string.wait) + "...", true);
            mWaitingDialog.show();
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteBegin.");
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }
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
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "onPaste..Cancel click");
                    mWaitingDialog = AmigoProgressDialog.show(mActivity, "",
                            mActivity.getString(R.string.private_crypt_cancel) + "...", true);
                    mWaitingDialog.show();
                    mFileOperationService.cancelPasteFiles();
                }
            });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onPasting(ResultInfo info, PasteAsyncTask.PasteAsyncTaskType type) {
            String filename = info.getFileName();
            if (filename != null && filename.length() >= 15) {
                filename = filename.substring(0, 15) + "...";
            }

            if (Result.OPERATION_SUCCESS == info.getResult()) {
                if (null != mDialog) {
                    mDialog.setProgress(info.getPercentage());
                    mDialog.setMessage(info.getFileName());
                    String[] strs = info.getCount().split("/");
                    mDialog.setProgressNumber(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]));
                }
            } else {
                if (Result.PASTE_SAME_FOLDER == info.getResult()) {
                    mActivity.getString(R.string.paste_same_folder);
                    ToastUtil.showStaticToast(mActivity, mActivity.getString(R.string.paste_same_folder, info.getFileName()));
                } else if (Result.PASTE_FAIL == info.getResult()) {
                    String sDis = mActivity.getString(R.string.paste_fail);
                    if (null != filename) {
                        sDis += (" " + filename);
                    }
                    ToastUtil.showStaticToast(mActivity, sDis);
                } else if (Result.CUT_FAIL == info.getResult()) {
                    String sDis = mActivity.getString(R.string.cut_fail);
                    if (null != filename) {
                        sDis += (" " + filename);
                    }
                    ToastUtil.showStaticToast(mActivity, sDis);
                } else if (Result.DELETE_DENY == info.getResult()) {
                    String sDis = mActivity.getString(R.string.delete_deny);
                    if (null != filename) {
                        sDis += (" " + filename);
                    }
                    ToastUtil.showStaticToast(mActivity, sDis);
                } else if (Result.DELETE_FAIL == info.getResult()) {
                    String sDis = mActivity.getString(R.string.delete_fail);
                    if (null != filename) {
                        sDis += (" " + filename);
                    }
                    ToastUtil.showStaticToast(mActivity, sDis);
                } else if (Result.INSUFFICIENT_MEMORY == info.getResult()) {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.insufficient_memory));
                }
            }
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType type) {
            Log.d(TAG, "onPasteEnd.");
            dismissDialog();
            if (Result.COPY_FAIL == result) {
                String sDis = mActivity.getString(R.string.copy_fail);
                ToastUtil.showToast(mActivity, sDis);
            } else if (Result.CUT_FAIL == result) {
                String sDis = mActivity.getString(R.string.cut_fail);
                ToastUtil.showToast(mActivity, sDis);
            }

            mActivity.invalidateOptionsMenu();
            updateUI();
        }

        /**
         * Each dialog is dismissed only while the activity context is valid and the dialog shows,
         * then dropped so the next operation makes a new one.
         */
        public void dismissDialog() {
            if (ContextUtil.isValidContext(mActivity) && mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }

            if (ContextUtil.isValidContext(mActivity) && null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType type) {
            dismissDialog();
            mActivity.invalidateOptionsMenu();
            updateUI();
        }

        @Override
        public void onMediaScanning() {
            dismissDialog();
            mWaitingDialog = AmigoProgressDialog.show(mActivity, "",
                    mActivity.getString(R.string.msg_updating_media_store), true);
            mWaitingDialog.show();
        }

    }

    private void onRealCryptBegin(final boolean isEncrypt) {
        Log.d(TAG, "onRealCryptBegin.type:" + isEncrypt);
        showDialog(isEncrypt);
    }

    /**
     * Builds a 0 to 100 crypt dialog titled encrypting or decrypting; cancel toasts and asks the
     * secret service to stop the matching direction, and back cannot dismiss it.
     */
    private void showDialog(final boolean isEncrypt) {
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (true == isEncrypt) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_encypting));
        } else if (false == isEncrypt) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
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
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Posts progress to the UI thread; counts arrive as "done/total" like "2/8", and updates are
     * ignored when no dialog exists.
     */
    private void onRealCrypting(final ResultInfo info) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mProgressDialog) {
                    mProgressDialog.setProgress(info.getPercentage());
                    String[] strs = info.getCount().split("/");
                    mProgressDialog.setProgressNumber(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]));
                }
            }
        });
    }

    /**
     * On the UI thread: closes the dialog, clears both secret-mode flags, toasts the outcome,
     * updates favorites for the source files, shows the guide once, clears cached icons and
     * rebuilds the list.
     */
    private void onRealCryptEnd(final boolean isEncrypt, final List<String> sourceRresult, final List<String> targetResult,
                                final int totalFiles) {
        Log.d(TAG, "onRealCryptEnd.");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
                SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                showToast(targetResult, totalFiles, isEncrypt);
                Set<File> encryptFiles = new HashSet<File>();
                for (String path : sourceRresult) {
                    File file = new File(path);
                    encryptFiles.add(file);
                }
                mFileViewInteractionHub.updateFavorite(encryptFiles);
                SecretManager.getInstance().showSecretGuideIfNeed(mActivity,
                        "has_show_guide");
                FileIconLoader.clearMemoryCache();
                updateUI();
            }
        });
    }

    /**
     * Compares successes with the total: 5 of 5 gives the success text, 0 gives the failure text,
     * and 3 of 5 gives the count text with 3 succeeded and 2 failed, never a negative.
     */
    private void showToast(List<String> result, int totalFiles, boolean isEncrypt) {
        int success = result.size();

        Log.d(TAG, "total: " + totalFiles + "success:" + success);
        if (totalFiles == success) {//success
            ToastUtil.showToast(mActivity, isEncrypt ?
                    mActivity.getString(R.string.private_encrypt_success) : mActivity.getString(R.string.private_decrypt_success));
        } else if (success == 0) {
            ToastUtil.showToast(mActivity, isEncrypt ?
                    mActivity.getString(R.string.private_encrypt_fail) : mActivity.getString(R.string.private_decrypt_fail));
        } else {
            ToastUtil.showToast(mActivity, isEncrypt ?
                    mActivity.getString(R.string.private_encrypt_fail_num, success, totalFiles - success > 0 ? totalFiles - success : 0)
                    : mActivity.getString(R.string.private_decrypt_fail_num, success, totalFiles - success > 0 ? totalFiles - success : 0));
        }
    }

    /**
     * Closes only the crypt dialog; the paste dialogs are closed by the callback's own
     * dismissDialog.
     */
    private void dismissDialog() {
        if (ContextUtil.isValidContext(mActivity) && null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Clears the secret flags and icon cache at once, then, if the activity is still alive, shows
     * an OK-only dialog with the total and succeeded counts; its click lands in
     * onOnlyOkDialogClick.
     */
    private void onRealCryptCancelled(final boolean isEncrypt, final List<String> result, final int totalFiles) {
        Log.d(TAG, "onRealCryptCancelled.");
        dismissDialog();
        FileIconLoader.clearMemoryCache();
        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = "";
                    String info = "";
                    if (true == isEncrypt) {
                        title = mActivity.getString(R.string.private_encrypt_interrupt_title);
                        info = mActivity.getString(R.string.private_encrypt_interrupt_message2, totalFiles, result.size());
                    } else if (false == isEncrypt) {
                        title = mActivity.getString(R.string.private_decrypt_interrupt_title);
                        info = mActivity.getString(R.string.private_decrypt_interrupt_message2, totalFiles, result.size());
                    }
                    PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity, title,
                            info, FileViewActivity.this);
                    dialog.getDialog().show();
                    Log.d(TAG, "dialog is showing");
                }
            });
        } else {
            Log.e(TAG, "isFinishing.");
        }
    }

    /**
     * Clears the secret flags again and rebuilds the list after the user confirms the interruption
     * dialog.
     */
    @Override
    public void onOnlyOkDialogClick() {
        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        updateUI();
    }

    @Override
    public void onCryptBegin(boolean isEncrypt) {
        onRealCryptBegin(isEncrypt);
    }

    @Override
    public void onCrypting(ResultInfo info) {
        onRealCrypting(info);
    }

    /**
     * builtInResourceNum is not passed on; only the result lists and total reach onRealCryptEnd.
     */
    @Override
    public void onCryptEnd(boolean isEncrypt, List<String> sourceResult, List<String> targetResult, int totalFiles, int builtInResourceNum) {
        onRealCryptEnd(isEncrypt, sourceResult, targetResult, totalFiles);
    }

    @Override
    public void onCryptCancelled(boolean isEncrypt, List<String> result, int totalFiles) {
        onRealCryptCancelled(isEncrypt, result, totalFiles);
    }

    /**
     * Only the direction and error code reach onRealCryptException; the exception itself is
     * dropped here.
     */
    @Override
    public void onCryptException(boolean isEncrypt, Exception e, int errorCode) {
        onRealCryptException(isEncrypt, errorCode);
    }

    /**
     * Closes the crypt dialog, then lets PrivateUtil show the tip for that direction and code.
     */
    private void onRealCryptException(boolean isEncrypt, int errorCode) {
        dismissDialog();
        PrivateUtil.showTip(mActivity, isEncrypt, errorCode);
    }

    /**
     * Only stops encryption; a running decrypt is stopped through the dialog's cancel button
     * instead.
     */
    public void cancelCrypt() {
        Log.d(TAG, "cancelCrypt.");
        if (mSecretService != null) {
            mSecretService.cancelEncryptFiles();
        }
    }
}
