/*
 * Runs the file-browser screen. It holds the current directory, a bar of breadcrumb tab buttons,
 * the checked-item selection, and the menu-driven file operations: create folder, rename, delete,
 * copy/cut/paste, share, favorite, compress/extract and encrypt. The constructor finds the views
 * through the listener's getViewById and restores the saved sort order. Taps on tabs, the up-level
 * action and folder clicks all change mCurrentPath, rebuild the tabs and call refreshFileList,
 * which asks the listener to reload. Slow work runs in AsyncTasks that report to mRefreshHandler
 * or mResultHandler. Shared singleton state decides what the confirm action does: EditUtility's
 * last-operation code, the clipboard, and the compress and secret managers.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.app.AmigoProgressDialog;
import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoButton;

import android.annotation.SuppressLint;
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.baidu.wingman.lwsv.ad.storage.StorageItem;
import com.huawei.wingman.lwsv.compressfunction.CompressPort;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants;
import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.ScanUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.TextInputDialogCreater;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.oppo.wingman.lwsv.ad.utils.UriParseUtil;
import com.vivo.wingman.lwsv.model.DefaultRingToneSetHelper;
import com.vivo.wingman.lwsv.model.IRingToneSetHelper;
import com.xiaomi.wingman.lwsv.oversea.OverSeaHelper;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FileViewInteractionHub {
    private static final String TAG = "FileManager_FileViewInteractionHub";
    /**
     * Tab labels longer than this are cut to their first 10 characters in addTab. The full text
     * still goes into mTabNameList.
     */
    private static final int TAB_TEXT_LENGTH = 10;
    /**
     * Milliseconds addTab waits before scrolling the bar to its right end. Posting the scroll lets
     * the new button be added first.
     */
    private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;
    private static final String SDCARD = "sdcard";
    private static final String SDCARD2 = "sdcard2";
    /**
     * Suffix that preProc strips from the end of a tab path.
     */
    private static final String STR_PATH_EMULATED = "/emulated";
    /**
     * Sentinel passed to showPrevNavigationView in place of a real path. It lets the last tab be
     * removed without checking that a file exists.
     */
    public static final String CATEGORY_VIEW_BACK = "category_back";
    /**
     * Static, so every instance shares it. setRootPath refreshes it from DefaultStorageManager on
     * each notifyPathChanged. It stays null until the first call, which the constructor makes.
     */
    private static String ROOT_PATH = null;
    protected static final String SEPARATOR = "/";
    /**
     * Density buckets chosen by setupDisplayMetrics. mResolution starts at HDPI and keeps it on
     * xhdpi and xxxhdpi, because those branches never assign it.
     */
    protected static final int HDPI = 0;
    protected static final int MDPI = 1;
    protected static final int LDPI = 2;

    protected HorizontalScrollView mMyNavigationBar = null;
    protected LinearLayout mTabsHolder = null;
    protected int mResolution = HDPI;

    /**
     * Stays 0 unless the screen is mdpi (64) or falls into the final catch-all density branch
     * (48).
     */
    protected int mListItemMinHeight = 0;
    protected DrmManagerClient mDrmManagerClient = null;

    private IFileInteractionListener mFileViewListener;
    /**
     * The live list of checked items. getSelectedFileList returns this same object, so callers
     * read and clear the real selection.
     */
    private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<FileInfo>();
    private FileOperationHelper mFileOperationHelper;
    private FileSortHelper mFileSortHelper;
    private View mConfirmOperationBar;
    private AmigoProgressDialog progressDialog;

    private View mNavigationBar;
    private TextView mNavigationBarText;
    private View mDropdownNavigation;
    private ImageView mNavigationBarUpDownArrow;

    public enum Mode {
        View,
        Pick
    }

    private Context mContext;
    /**
     * Tab texts joined with slashes, for example tabs "A" and "B" give "/A/B". addTab appends to
     * it and updateNavigationBar rebuilds it after trimming.
     */
    private String currentDirPath = "";
    private View mBarLayout = null;
    /**
     * Filler button kept as the last child of mTabsHolder. It is created once, and addTab detaches
     * it and appends it again after each new tab.
     */
    private Button mBlankTab = null;
    /**
     * Full, untruncated texts of the tabs in order. updateNavigationBar pops entries from its end.
     */
    private List<String> mTabNameList = null;
    private NavigationHistory mNavHistory = null;
    private Dialog mDialog = null;
    private FileInfo mFileInfo = null;
    private String mNewName = null;
    private SharedPreferences mSharedPreferences = null;
    private EditUtility.ScannerClient mScannerClient = null;
    private FileTask mFileTask;
    private FileCategoryHelper.FileCategory mFileCategory;
    private long mDirModifiedTime = 0;
    /**
     * Id of the right-most tab button, with -1 meaning no tabs. Ids are handed out in addTab, so
     * tabs built from scratch get ids 0, 1, 2 and so on, left to right.
     */
    private int mTabsCounter = -1;
    /**
     * Layout defaults that setupDisplayMetrics overwrites per screen density. The negative values
     * set there make neighbouring tabs overlap.
     */
    private int mTabMarginLeft = 8;
    private int mTabMarginRight = 0;
    private int mHomeBtnPadding = 0;
    private int mBtnPaddingLeft = 48;
    private int mBtnPaddingRight = 48;
    private int mTabItemColor;
    private boolean mIsActionMode;

    /**
     * Order matters here. mContext must be set before setup, because setup creates views and reads
     * display metrics through it. Fields such as mCurrentPath are initialised before the
     * constructor body runs, even though they are declared further down, so notifyPathChanged sees
     * null and falls back to ROOT_PATH.
     */
    public FileViewInteractionHub(IFileInteractionListener fileViewListener) {
        // This check only runs when assertions are enabled. Otherwise a null listener fails with a
        // NullPointerException on the next line.
        assert (fileViewListener != null);
        mFileViewListener = fileViewListener;
        mContext = mFileViewListener.getContext();
        setup();
        mFileSortHelper = new FileSortHelper();

        // The context must be a FileExplorerActivity, or this cast throws. The same preference
        // file and key are read again on every refreshFileList.
        mSharedPreferences = ((FileExplorerActivity)mContext).getSharedPreferences(
                "com.obtatec.filemanager_preferences" , Context.MODE_PRIVATE);
        // With no stored value the index defaults to 3. In alertSortDialog's mapping, index 3 is
        // sort by date.
        int type = mSharedPreferences.getInt("sort_value", 3);
        mFileSortHelper.setSortMethog(Util.getSortType(type));
        mFileOperationHelper = new FileOperationHelper();

        mTabItemColor = mContext.getResources().getColor(R.color.shadowcolor);
        // Runs last so the sort helper and the operation helper exist before anything reads the
        // initial path.
        notifyPathChanged();
    }

    private static void setRootPath() {
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
    }

    /**
     * Keeps mCurrentPath pointing at usable storage. A path under an unmounted internal, external,
     * OTG or listed storage is reset to ROOT_PATH. Then, if exactly one storage is mounted, the
     * path is forced to that storage's own path, even if the user was deeper inside it. Example:
     * the current path is inside the external card's mount point and the card is removed, so
     * isStorageMounted(2) is false and the path becomes ROOT_PATH.
     */
    public void notifyPathChanged() {
        LogUtil.d(TAG, "notifyPathChanged.");
        setRootPath();

        if (mCurrentPath == null) {
            mCurrentPath = ROOT_PATH;
        } else {
            // storage types: 1 internal, 2 external, 3 OTG
            String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
            String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
            String sOTGMountPt = DefaultStorageManager.getInstance().getStorageMountPath(3);
            if ((null != sInSDMountPt) && (mCurrentPath.startsWith(sInSDMountPt))
                    && (!DefaultStorageManager.getInstance().isStorageMounted(1))) {
                mCurrentPath = ROOT_PATH;
            } else if ((null != sExSDMountPt) && (mCurrentPath.startsWith(sExSDMountPt))
                    && (!DefaultStorageManager.getInstance().isStorageMounted(2))) {
                mCurrentPath = ROOT_PATH;
            } else if ((null != sOTGMountPt) && (mCurrentPath.startsWith(sOTGMountPt))
                    && (!DefaultStorageManager.getInstance().isStorageMounted(3))) {
                mCurrentPath = ROOT_PATH;
            }

            // This generic pass over every known storage catches mounts that the three typed
            // checks above do not cover.
            List<StorageItem> storageList =
                    DefaultStorageManager.getInstance().getStorageList();
            for (StorageItem item : storageList) {
                if (mCurrentPath.startsWith(item.getPath())
                        && (!DefaultStorageManager.getInstance().isStorageMounted(item.getPath()))) {
                    mCurrentPath = ROOT_PATH;
                }
            }
            int iMountedNum = DefaultStorageManager.getInstance().getStorageMountedCount();
            // With a single mounted volume there is nothing to choose, so the view jumps to that
            // volume's root. A null path from the item falls back to ROOT_PATH.
            if (iMountedNum == 1) {
                List<StorageItem> mountedStorageList =
                        DefaultStorageManager.getInstance().getMountedStorageList();
                Log.d(TAG, "mountedStorageList size: " + mountedStorageList.size());
                if (mountedStorageList.size() > 0) {
                    mCurrentPath = mountedStorageList.get(0).getPath();
                    if (mCurrentPath == null) {
                        mCurrentPath = ROOT_PATH;
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh indeterminate dialog on every call and replaces the previous reference.
     * setCancelable(false) means the Back key cannot dismiss it.
     */
    private void showProgress(String msg) {
        progressDialog = new AmigoProgressDialog(mContext);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Only re-sorts the items the listener already holds, with the current helper. Nothing is
     * reloaded from disk.
     */
    public void sortCurrentList() {
        LogUtil.d(TAG, "sortCurrentList.");
        mFileViewListener.sortCurrentList(mFileSortHelper);
    }

    /**
     * Showing the confirm bar also hides the options menu, so the two don't offer conflicting
     * actions.
     */
    private void showConfirmOperationBar(boolean show) {
        Log.d(TAG, "showConfirmOperationBar");
        mConfirmOperationBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            setOptionMenuFalse();
        }
    }

    public ArrayList<FileInfo> getSelectedFileList() {
        return mCheckedFileNameList;
    }

    /**
     * The listener's item is cast to FileInfo. The position is passed through unchecked.
     */
    public FileInfo getItem(int pos) {
        return (FileInfo)mFileViewListener.getItem(pos);
    }

    /**
     * setupDisplayMetrics runs last, but still before any tab is added. Tabs only appear later
     * through showNavigationPathTab, so every tab gets density-specific margins and padding.
     */
    private void setup() {
        LogUtil.d(TAG, "setup.");
        setupNaivgationBar();
        setupFileListView();
        setupOperationPane();
        setupDisplayMetrics();
    }

    /**
     * All three views come from the listener's layout. The casts require the ids to resolve to a
     * HorizontalScrollView and a LinearLayout.
     */
    private void setupNaivgationBar() {
        mBarLayout = mFileViewListener.getViewById(R.id.bar_background);

        mMyNavigationBar = (HorizontalScrollView)mFileViewListener
                .getViewById(R.id.navigation_scroll_pane);

        mTabsHolder = (LinearLayout)mFileViewListener.getViewById(R.id.tabs_holder);

        mTabsHolder.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mMyNavigationBar.setVerticalScrollBarEnabled(false);
        mMyNavigationBar.setHorizontalScrollBarEnabled(false);
        mMyNavigationBar.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mTabNameList = new ArrayList<String>();
        mNavHistory = new NavigationHistory();
    }

    /**
     * Appends one breadcrumb tab. Each call increments mTabsCounter and uses it as the button's
     * id, and the path goes in the tag for the click handler. The blank filler is detached and
     * appended again so it always stays last. Example: starting from -1, three calls give ids 0, 1
     * and 2, with the children ordered tab0, tab1, tab2, blank.
     */
    protected void addTab(String text, String path) {
        LogUtil.d(TAG, "addTab, text: " + text + ", path: " + path);
        path = preProc(path);
        ++mTabsCounter;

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
        // Example: a 16-character name such as "Documents_backup" is shown as "Documents_".
        if (text.length() <= TAB_TEXT_LENGTH) {
            btn.setText(text);
        } else {
            btn.setText(text.substring(0, TAB_TEXT_LENGTH));
        }
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On dense screens mTabMarginLeft is negative (for example -40 on xxhdpi). That pulls each
        // tab left over its neighbour.
        mlp.setMargins(mTabMarginLeft, 0, 0,
                0);
        btn.setLayoutParams(mlp);
        setBtnPadding(text, btn);
        btn.setOnClickListener(navigationBtnClick);
        btn.setTag(path);
        mTabsHolder.addView(btn);

        Log.d(TAG, "tab button tag set: " + path + ", button: " + btn.toString());

        // Stores the untruncated text, so currentDirPath uses full names rather than the shortened
        // labels.
        mTabNameList.add(text);

        currentDirPath += SEPARATOR + text;

        mlp = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mlp.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);

        // MATCH_PARENT lets the blank filler take up whatever width is left after the last tab.
        mBlankTab.setLayoutParams(mlp);
        mTabsHolder.addView(mBlankTab);

        // On the category screen, the child count is saved to the default preferences under
        // "tab_count". The count includes the blank filler.
        if (mFileViewListener instanceof FileCategoryActivity) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    mContext).edit();
            editor.putInt("tab_count", mTabsHolder.getChildCount());
            editor.commit();
            LogUtil.i("", "onBack:...addTab count=" + mTabsHolder.getChildCount());
        }

        mMyNavigationBar.postDelayed(new Runnable() {
            public void run() {
                mMyNavigationBar.fullScroll(View.FOCUS_RIGHT);
            };
        }, NAV_BAR_AUTO_SCROLL_DELAY);
    }

    /**
     * Only the first tab (counter 0) uses mBtnPaddingLeft on its left. Every other tab uses
     * mBtnPaddingRight on both sides. Example on xxhdpi: the first tab gets 69/48 and the others
     * 48/48.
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
     * Rebuilds the whole tab bar for a path. All children are removed, including the blank filler,
     * the counter goes back to -1, and one addTab runs per entry of getDisplayComponent. Text and
     * path arrays are paired only up to the shorter length, so any extra entries are dropped.
     */
    public void showNavigationPathTab(String path) {
        Log.d(TAG, "showNavigationPathTab, path: " + path);
        if (path == null) {
            return;
        }
        path = preProc(path);
        int count = mTabsHolder.getChildCount();
        mTabsHolder.removeViews(0, count);

        mTabsCounter = -1;
        DisplayComponent compt = getDisplayComponent(path);
        if ((null != compt) && (null != compt.mCorrdPaths) && (null != compt.mDisplayTexts)) {
            int iNum = compt.mDisplayTexts.length;
            iNum = (iNum > compt.mCorrdPaths.length) ? compt.mCorrdPaths.length : iNum;
            for (int i = 0; i < iNum; i++) {
                addTab(compt.mDisplayTexts[i], compt.mCorrdPaths[i]);
            }
        }
    }

    /**
     * Needs more than two children, meaning the first tab, at least one more tab and the filler.
     * It then removes everything from index 1, the filler included, leaving only the first tab
     * with counter 0.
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
     * Example: "/storage/emulated" becomes "/storage", while "/storage/emulated/0" is unchanged
     * because it does not end with the suffix. A null path comes back as null.
     */
    private String preProc(String path) {
        Log.d(TAG, "path: " + path);
        String tmpPath = path;

        if (path == null) {
            return tmpPath;
        }
        // strip a trailing "/emulated"
        if (path.endsWith(STR_PATH_EMULATED)){
            int index = path.lastIndexOf(STR_PATH_EMULATED);
            tmpPath = path.substring(0, index);
            Log.d(TAG, "tmpPath: " + tmpPath);
        }
        return tmpPath;
    }

    /**
     * Removes the child at count-2, which is the last real tab just before the blank filler. This
     * only happens when the path is the sentinel or exists on disk, and at least two children are
     * present. Example: children Root, Internal, Music, blank give count 4, so Music at index 2
     * goes and the counter drops by one. mTabNameList is not touched here.
     */
    public void showPrevNavigationView(String path) {
        LogUtil.d(TAG, "Show previous navigation view: " + path);

        int count = mTabsHolder.getChildCount();
        if (((path.equals(CATEGORY_VIEW_BACK)) || (new File(path).exists()))
                && (count > 1)) {
            mTabsHolder.removeViews(count - 2, 1);
            mTabsCounter--;
        }

        if (mFileViewListener instanceof FileCategoryActivity) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    mContext).edit();
            editor.putInt("tab_count", mTabsHolder.getChildCount());
            editor.commit();
        }
    }

    /**
     * Trims every tab to the right of the tapped id. Example: with mTabsCounter 3 and a tap on id
     * 1, count is 2, so children 2 and 3 are removed while the filler at index 4 survives. The
     * counter becomes 1, two names are popped and currentDirPath is rebuilt. A tap on the last tab
     * does nothing here.
     */
    protected void updateNavigationBar(int id) {
        LogUtil.d(TAG, "updateNavigationBar, id: " + id);
        if (id < mTabsCounter) {
            int count = mTabsCounter - id;

            LogUtil.d(TAG, "----id = " + id + "\n" + " + mTabsCounter = " + mTabsCounter);
            LogUtil.d(TAG, "----count = " + count);
            mTabsHolder.removeViews(id + 1, count);

            mTabsCounter = id;
            for (int i = 0; i < count; i++) {
                mTabNameList.remove(mTabNameList.size() - 1);
            }

            currentDirPath = "";
            for (String str : mTabNameList) {
                currentDirPath += SEPARATOR + str;
            }
        }
    }

    /**
     * Only exact density constants are matched. Any other value, such as 420 dpi, falls into the
     * final branch and is treated as LDPI with its small margins. xhdpi keeps the default 48/48
     * button padding.
     */
    private void setupDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        if (dm.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            mTabMarginLeft = -52;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 84;
            mBtnPaddingRight = 72;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            mTabMarginLeft = -40;
            mTabMarginRight = 0;
            mHomeBtnPadding = 25;
            mBtnPaddingLeft = 69;
            mBtnPaddingRight = 48;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            LogUtil.i(TAG, "xhdpi");

            mTabMarginLeft = -30;
            mTabMarginRight = 0;
            mHomeBtnPadding = 25;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            LogUtil.i(TAG, "hdpi");

            mResolution = HDPI;

            mTabMarginLeft = -20;
            mBtnPaddingLeft = 32;
            mBtnPaddingRight = 32;
            mTabMarginRight = 0;

        } else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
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

    /**
     * Any open action mode is ended first. Tab 0 gives the listener the first chance to handle the
     * path through onNavigation, and if it does, only the last tab is dropped. Otherwise, tapping
     * a tab left of the last one moves mCurrentPath to that tab's tagged path and reloads. The bar
     * is then trimmed, and the menu is shown unless a cut or copy is pending.
     */
    private View.OnClickListener navigationBtnClick = new View.OnClickListener() {
        public void onClick(View view) {
            LogUtil.d(TAG, "onClick, navigationBtnClick.");
            ActionMode actionMode = ((FileExplorerActivity)mContext).getActionMode();
            if (actionMode != null) {
                actionMode.invalidate();
                actionMode.finish();
            }
            int id = view.getId();
            String path = (String)(view.getTag());
            assert (path != null);
            if (id == 0) {
                if (mFileViewListener.onNavigation(path)) {
                    showPrevNavigationView(CATEGORY_VIEW_BACK);
                    return;
                }
            }
            LogUtil.d(TAG, "onClick:----GetTag = " + path);
            LogUtil.d(TAG, "onClick:----id = " + id);
            LogUtil.d(TAG, "id = " + id + " ,mTabScounter = " + mTabsCounter);
            if (id < mTabsCounter) {
                mCurrentPath = path;
                refreshFileList();
            }
            updateNavigationBar(id);
            if (!isCutOrCopyState()) {
                displayOptionMenu();
            }
        }
    };

    /**
     * The code is static EditUtility state, so it applies to every hub. This class writes 8 after
     * a cancel or an empty cut/copy, which ends this state.
     */
    public boolean isCutOrCopyState() {
        // last operation 2: cut, 0: copy
        boolean isCutOrCopyState = (EditUtility.getLastOperation() == 2)
                || (EditUtility.getLastOperation() == 0);
        return isCutOrCopyState;
    }

    private void setupOperationPane() {
        mConfirmOperationBar = mFileViewListener.getViewById(R.id.moving_operation_bar);
        setupClick(mConfirmOperationBar, R.id.button_moving_confirm);
        setupClick(mConfirmOperationBar, R.id.button_moving_cancel);
    }

    /**
     * With a null container the id is looked up in the listener's whole view. A missing button is
     * skipped without error.
     */
    private void setupClick(View v, int id) {
        View button = v != null ? v.findViewById(id) : mFileViewListener.getViewById(id);

        if (button != null) {
            button.setOnClickListener(buttonClick);
        }
    }

    private View.OnClickListener buttonClick = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    private Dialog mCreateOrRenameDialog;
    private Dialog mSortDialog;
    private Dialog mCreateDirDialog;

    /**
     * Debounced: any pending confirm is dropped and a new one is posted 64 ms later. Two taps
     * inside that window therefore run the confirm handler once.
     */
    public void actionMenuItemConfirm() {
        mCommonHandler.removeMessages(MSG_ON_CONFIRM_CLICK);
        mCommonHandler.sendEmptyMessageDelayed(MSG_ON_CONFIRM_CLICK, PRESSED_STATE_DURATION);
    }

    /**
     * At most one mode is cleared, with extract checked before compress. This happens before the
     * debounced cancel message is posted.
     */
    public void actionMenuItemCancel() {
        CompressedFileManager compressedFileManager = CompressedFileManager.getInstance();
        if (compressedFileManager.isExtractFileState()) {
            compressedFileManager.setmIsExtractFileState(false);
        } else if (compressedFileManager.isCompressFileState()) {
            compressedFileManager.setmIsCompressFileState(false);
        }
        mCommonHandler.removeMessages(MSG_ON_CANCEL_CLICK);
        mCommonHandler.sendEmptyMessageDelayed(MSG_ON_CANCEL_CLICK, PRESSED_STATE_DURATION);
    }

    public void actionMenuItemNewFolder() {
        onOperationCreateFolder();
    }

    private void onOperationReferesh() {
        LogUtil.d(TAG, "onOperationReferesh.");
        refreshFileList();
    }

    /**
     * Toggles the favorite state of the first checked item. When nothing is checked, the current
     * directory is toggled instead. The selection is cleared before the toggle, and a null first
     * item ends the call.
     */
    public void onOperationFavorite() {
        Log.d(TAG, "onOperationFavorite.");

        String path = null;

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

    public void onOperationFavoriteMultiple() {
        Log.d(TAG, "onOperationFavoriteMultiple.");

        if (getSelectedFileList().size() <= 0) {
            Log.e(TAG, "getSelectedFileList().size(): " + getSelectedFileList().size() + " <= 0.");
            return;
        }
        ArrayList<FileInfo> fileInfoArray = getSelectedFileList();
        if ((fileInfoArray == null) || (fileInfoArray.size() <= 0)) {
            Log.e(TAG, "fileInfoArray == null || fileInfoArray.size() <= 0.");
            return;
        }

        onOperationFavorite(fileInfoArray);
    }

    /**
     * Toggles a single path in the favorites database and shows a toast for either result. When
     * adding, a path that is exactly a storage mount point is stored under the localized storage
     * label instead of its last path segment. Example: the internal mount point is saved with the
     * storage_internal label.
     */
    private void onOperationFavorite(String path) {
        LogUtil.d(TAG, "onOperationFavorite, path: " + path);

        FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(
                mContext, null);

        if (databaseHelper != null) {
            int stringId = 0;
            if (databaseHelper.isFavorite(path)) {
                databaseHelper.delete(path);
                stringId = R.string.removed_favorite;
            } else {
                String fileName = Util.getNameFromFilepath(path);
                String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
                String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
                String sOTGMountPt = DefaultStorageManager.getInstance().getStorageMountPath(3);

                String sAbsPath = Util.getAbsolutePath(path);
                if ((null != sAbsPath) && (sAbsPath.equals(sInSDMountPt))) {
                    fileName = mContext.getString(R.string.storage_internal);
                } else if ((null != sAbsPath) && (sAbsPath.equals(sExSDMountPt))) {
                    fileName = mContext.getString(R.string.storage_external);
                } else if ((null != sAbsPath) && (sAbsPath.equals(sOTGMountPt))) {
                    fileName = mContext.getString(R.string.storage_otg);
                }
                databaseHelper.insert(fileName, path);
                stringId = R.string.added_favorite;
            }
            Toast.makeText(mContext, stringId, Toast.LENGTH_SHORT).show();
            databaseHelper.close();
        }
    }

    /**
     * An all-or-nothing toggle. If any checked item is not yet a favorite, the whole list is
     * inserted. Only when every item is already a favorite is the list deleted. Example: 3 checked
     * with 2 favorites gives count 2 < 3, so all three are inserted.
     */
    private void onOperationFavorite(ArrayList<FileInfo> fileInfoArray) {
        FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mContext, null);
        int count = 0;
        boolean isFavorite = false;

        for (FileInfo item : fileInfoArray) {
            isFavorite = databaseHelper.isFavorite(item.filePath);
            if (isFavorite) {
                count++;
            }
        }
        if (count < fileInfoArray.size()) {
            // insert
            databaseHelper.insert(fileInfoArray);
        } else {
            databaseHelper.delete(fileInfoArray);
        }
        databaseHelper.close();
        clearSelection();
        refreshFileList();
    }

    /**
     * Flips the global Settings flag for dot and hidden files, then reloads so the listing honours
     * it.
     */
    public void onOperationShowSysFiles() {
        LogUtil.d(TAG, "onOperationShowSysFiles.");
        Settings.instance().setShowDotAndHiddenFiles(
                !Settings.instance().getShowDotAndHiddenFiles());
        refreshFileList();
    }

    /**
     * Moves one level up. The listener is offered operation code 3 first, and if it consumes it,
     * nothing else happens. Otherwise, unless already at the root, the parent is taken, a parent
     * that is a storage root maps to ROOT_PATH, the list reloads and one tab is dropped. Returning
     * false at the root lets onBackPressed pass Back on. mRoot is reset from the storage manager
     * here, replacing any value given to setRootPath(String).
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
            if (DefaultStorageManager.getInstance().isRootPath(mCurrentPath)) {
                mCurrentPath = DefaultStorageManager.getInstance().getROOT_PATH();
            }

            refreshFileList();

            // prevPath is the new current path. showPrevNavigationView only uses it to check that
            // the path exists before removing the last tab.
            String prevPath = null;
            prevPath = mCurrentPath;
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

    public Dialog getmCreateOrRenameDialog() {
        return mCreateOrRenameDialog;
    }

    /**
     * The unused default name is found on a worker thread, because getDefaultFile probes the disk
     * with exists(). The dialog is then shown back on the main thread.
     */
    public void onOperationCreateFolder() {
        Log.i(TAG, "onOperationCreateFolder.");
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                File newFile = getDefaultFile();
                return newFile.getName();
            }

            @Override
            protected void onPostExecute(String fileName) {
                Log.d(TAG, "onOperationCreateFolder, fileName: " + fileName);
                showCreateFolderDialog(fileName);
            }
        }.execute();
    }

    /**
     * Allows only one create-folder dialog at a time and skips it while the activity is finishing.
     * mCreateDirDialog is cleared on finish, on the negative button and on dismiss, so a later
     * call can open a new dialog. The keyboard is toggled after DELAY_MILLIS.
     */
    private void showCreateFolderDialog(String fileName) {
        Log.d(TAG, "showCreateFolderDialog, mCreateDirDialog: " +
                (mCreateDirDialog == null ? "null" : (mCreateDirDialog.toString() +
                ", isShowing: " + mCreateDirDialog.isShowing())));
        if (mCreateDirDialog != null) {
            Log.e(TAG, "showCreateFolderDialog, mCreateDirDialog != null.");
            return;
        }
        if ((mContext != null) && (mContext instanceof AmigoActivity)) {
            AmigoActivity activity = (AmigoActivity)mContext;
            if (activity.isFinishing()) {
                Log.e(TAG, "showCreateFolderDialog, activity is finishing.");
                return;
            }
        }

        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(mContext,
                mContext.getString(R.string.operation_create_folder), fileName,
                new TextInputDialogCreater.OnFinishListener() {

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

        Dialog dialog = dialogCreater.getDialog();
        mCreateDirDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d(TAG, "showCreateFolderDialog, onDismiss.");
                mCreateDirDialog = null;
            }
        });
        dialog.show();
        dialogCreater.setTextChangedCallbackForInputDlg();
        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * The name arrives already trimmed. An empty name, an unwritable current directory, or no free
     * space stops here with a message. Otherwise mkdir runs in FileOperationAsyncTask with the
     * directory and the name.
     */
    private void doCreateFolder(String text) {
        Log.d(TAG, "doCreateFolder, new folder name: " + text);
        if (TextUtils.isEmpty(text)) {
            Log.e(TAG, "new folder name is empty.");
            return;
        }

        File tmpFile = new File(mCurrentPath);
        if (!tmpFile.canWrite()) {
            Toast.makeText(mContext, R.string.mkdir_no_permission, Toast.LENGTH_SHORT).show();
            return;
        }

        if (EditUtility.getFreeSpace(mCurrentPath) > 0) {
            FileOperationAsyncTask mkdirTask =  new FileOperationAsyncTask();
            mkdirTask.execute(new String[] {mCurrentPath, text});
        } else {
            String msg = mContext.getResources().getString(R.string.str_insufficient_memory);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing search activity in the task, clearing whatever
     * is above it, instead of stacking a new one.
     */
    public void onOperationSearch() {
        LogUtil.d(TAG, "onOperationSearch.");
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Only re-sorts when the method actually changes. Nothing is saved here, because
     * alertSortDialog writes the preference before calling.
     */
    public void onSortChanged(FileSortHelper.SortMethod s) {
        LogUtil.d(TAG, "onSortChanged, sortMethod: " + s.name());
        if (mFileSortHelper.getSortMethod() != s) {
            mFileSortHelper.setSortMethog(s);
            sortCurrentList();
        }
    }

    /**
     * The options menu is hidden only when the copy registered at least one file.
     */
    public void onOperationCopy() {
        LogUtil.d(TAG, "onOperationCopy.");
        onOperationCopy(getSelectedFileList());
        if (ismHasReadOrWriteFile()) {
            setOptionMenuFalse();
        }
    }

    /**
     * Records copy (code 0) in EditUtility. A non-empty list marks mHasReadOrWriteFile, clears the
     * selection and reloads. An empty list resets the code to 8, so isCutOrCopyState is false
     * again and nothing is left waiting to paste.
     */
    public void onOperationCopy(ArrayList<FileInfo> files) {
        LogUtil.d(TAG, "onOperationCopy.");
        EditUtility.copy(mContext, files);
        EditUtility.setLastOperation(0);

        if (files.size() > 0) {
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
     * The path is copied only when exactly one item is checked. The selection is cleared in every
     * case.
     */
    public void onOperationCopyPath() {
        LogUtil.d(TAG, "onOperationCopyPath.");
        if (getSelectedFileList().size() == 1) {
            copy(getSelectedFileList().get(0).filePath);
        }
        clearSelection();
    }

    private void copy(CharSequence text) {
        LogUtil.d(TAG, "copy, text: " + text);
        ClipboardManager cm = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
    }

    /**
     * Same pattern as onOperationCopy, but the checked files are staged for moving through
     * moveFileFrom.
     */
    public void onOperationMove() {
        LogUtil.d(TAG, "onOperationMove.");
        moveFileFrom(getSelectedFileList());
        if (ismHasReadOrWriteFile()) {
            setOptionMenuFalse();
        }
    }

    /**
     * A null current path goes through resetChaos, which sets the storage root and calls back
     * here. The sort order is re-read from preferences on every reload, so a change saved
     * elsewhere takes effect. The directory's lastModified is recorded afterwards; java.io.File
     * returns 0 for a missing directory.
     */
    public void refreshFileList() {
        Log.d(TAG, "refreshFileList.");

        if (getCurrentPath() == null) {
            LogUtil.d(TAG, "getCurrentPath() == null.");
            resetChaos();
            return;
        }

        updateNavigationPane();

        mSharedPreferences = ((FileExplorerActivity)mContext).getSharedPreferences(
                "com.obtatec.filemanager_preferences" , Context.MODE_PRIVATE);
        int type = mSharedPreferences.getInt("sort_value", 3);
        mFileSortHelper.setSortMethog(Util.getSortType(type));

        mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);
        File dir = new File(getCurrentPath());
        long modifiedTime = dir.lastModified();

        setDirModifiedTime(modifiedTime);
    }

    /**
     * Only runs while the bar is visible. The label is paste by default and send when selecting
     * files, with send enabled only when something is checked. During cut/copy the button is
     * enabled only away from ROOT_PATH and storage roots, and this later assignment wins. The
     * secret state replaces the label with decrypt.
     */
    private void updateConfirmButtons() {
        if (mConfirmOperationBar.getVisibility() == View.GONE) {
            return;
        }

        Button confirmButton = (Button)mConfirmOperationBar
                .findViewById(R.id.button_moving_confirm);

        int text = R.string.operation_paste;

        if (isSelectingFiles()) {
            confirmButton.setEnabled(mCheckedFileNameList.size() != 0);
            text = R.string.operation_send;
        }
        if (isCutOrCopyState()) {
            confirmButton.setEnabled(!ROOT_PATH.equals(getCurrentPath())
                    && (!DefaultStorageManager.getInstance().isRootPath(getCurrentPath())));
        }

        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            confirmButton.setText(R.string.operation_decrypt);
        } else {
            confirmButton.setText(text);
        }
    }

    private void updateNavigationPane() {
    }

    /**
     * Shares the checked files through the system chooser. One folder in the selection aborts the
     * whole share.
     */
    public void onOperationMulShare() {
        LogUtil.d(TAG, "onOperationMulShare.");
        boolean forbidden = false;
        List<String> files = new LinkedList<String>();
        ArrayList<Parcelable> sendList = new ArrayList<Parcelable>();
        ArrayList<FileInfo> selectedFileList = getSelectedFileList();

        // Nothing checked means nothing to share.
        if (selectedFileList.size() == 0) {
            return;
        }

        // folders can't be sent
        for (FileInfo f : selectedFileList) {
            if (f.isDir) {
                Toast.makeText(mContext,
                        R.string.error_info_cant_send_folder, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // From here on only paths are used. The FileInfo objects are not consulted again.
        for (int i = 0; i < selectedFileList.size(); i++) {
            files.add(selectedFileList.get(i).filePath);
        }

        // More than one file uses ACTION_SEND_MULTIPLE with a list of file URIs. A single file
        // uses ACTION_SEND below.
        if (files.size() > 1) {
            LogUtil.d(TAG, "Share multiple files");
            // Share multiple files.
            long fileTotalSize = 0;
            for (String s : files) {
                File file = new File(s);
                // The DRM check only applies when the system property drm.service.enabled is
                // exactly "true".
                boolean bDrmEnabled = SystemProperties.get("drm.service.enabled",
                        "false").equals("true");
                if (bDrmEnabled) {
                    String mimeType = EditUtility.getMimeTypeForFile(mContext, file);
                    // One OMA DRM file without valid transfer rights sets forbidden and stops the
                    // loop, which cancels the whole multi-file share.
                    if (mimeType.startsWith("application/vnd.oma.drm") &&
                            (mDrmManagerClient
                            .checkRightsStatus(file.getPath(),
                                    DrmStore.Action.TRANSFER)
                                    != DrmStore.RightsStatus.RIGHTS_VALID)) {
                        forbidden = true;
                        break;
                    }
                }
                sendList.add(Uri.fromFile(file));
                // The running byte total feeds toastIfNeed. The warning does not block the share.
                fileTotalSize += file.length();

                Log.d(TAG, "file total size: " + fileTotalSize + " byte.");
            }

            if (!forbidden) {
                toastIfNeed(fileTotalSize);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                // The combined MIME type is worked out from all the paths, and the DRM client is
                // passed along for protected files.
                String mimeType = EditUtility.getShareMultipleMimeType(mContext, mDrmManagerClient, mCurrentPath,
                        files);
                intent.setType(mimeType);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendList);

                Log.d(TAG, "sendList size: " + sendList.size());
                try {
                    Log.d(TAG, "shared intent info: " + intent.toString());
                    mFileViewListener.startActivity(Intent.createChooser(intent, mContext
                            .getString(R.string.send_file)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Cannot find any activity", e);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        } else {
            LogUtil.e(TAG, "Share a single file");
            // Share a single file.
            if (files.size() == 0) {
                Toast.makeText(mContext, R.string.str_file_share_not_exist,
                        Toast.LENGTH_SHORT)
                        .show();
            }
            File file = new File(files.get(0));
            String filePath = file.getPath();
            String mimeType = EditUtility.getMimeTypeForFile(mContext, file);
            boolean isDrmFile = false;
            boolean bDrmEnabled = SystemProperties.get("drm.service.enabled", "false").equals(
                    "true");
            // A DRM file that may be transferred is shared under its original MIME type, so
            // receivers see the real content type.
            if (bDrmEnabled && mimeType.startsWith("application/vnd.oma.drm")) {
                if (mDrmManagerClient.checkRightsStatus(filePath,
                        DrmStore.Action.TRANSFER) != DrmStore.RightsStatus.RIGHTS_VALID) {
                    forbidden = true;
                } else {
                    mimeType = mDrmManagerClient.getOriginalMimeType(filePath);
                }
            }
            // A null type, or one starting with "unknown", is sent as application/zip.
            if (mimeType == null || mimeType.startsWith("unknown")) {
                mimeType = "application/zip";
            }

            if (forbidden) {
                return; // Don't send forbidden file.

            } else {// Not forbidden.
                // Example: a 150 MB file exceeds SHARE_MAX_SIZE, so a warning toast appears, but
                // the intent is still sent.
                toastIfNeed(file.length());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(mimeType);
                Uri uri = null;
                uri = Uri.fromFile(file);
                Log.d(TAG, "Share Uri file: " + uri);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                LogUtil.d(TAG, "Share file mimetype: " + mimeType);
                LogUtil.d(TAG, "Share file write permission: " + file.canWrite());
                Log.d(TAG, "file size: " + file.length() + " byte.");
                try {
                    Log.d(TAG, "shared intent info: " + intent.toString());
                    mFileViewListener.startActivity(Intent.createChooser(intent, mContext
                            .getString(R.string.send_file)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Cannot find any activity", e);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Renames the first checked item through a text dialog pre-filled with its name. The selection
     * is cleared before the dialog opens.
     */
    public void onOperationRename() {
        LogUtil.d(TAG, "onOperationRename.");
        if (getSelectedFileList().size() == 0) {
            return;
        }
        final FileInfo f = getSelectedFileList().get(0);
        clearSelection();
        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(mContext, mContext
                .getString(R.string.operation_rename), f.fileName,
                new TextInputDialogCreater.OnFinishListener() {
                    // Changing a regular file's extension needs confirmation: adding one, removing
                    // one, or switching it. Example: "song.mp3" to "song.txt" prompts, while
                    // "song.mp3" to "tune.mp3" renames straight away. Directories never prompt.
                    public boolean onFinish(String text) {
                        text = text.trim();
                        String origFileExtension = EditUtility.getFileExtension(f.fileName);
                        String newFileExtension = EditUtility.getFileExtension(text);
                        File file = new File(f.filePath);
                        // ask before changing a file's extension
                        if (file.isFile()
                                && (((null == origFileExtension) && (null != newFileExtension))
                                || ((null != origFileExtension) && (null == newFileExtension)) || ((null != origFileExtension)
                                && (null != newFileExtension) && (!newFileExtension
                                .equals(origFileExtension))))) {
                            // The file and the new name go into fields because the confirm
                            // dialog's OK handler reads them later, when the user clicks.
                            mFileInfo = f;
                            mNewName = text;
                            mDialog = alertRenameExtensionDialog();
                            mDialog.show();
                            return true;
                        }
                        return doRename(f, text);
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                });
        Dialog dialog = dialogCreater.getDialog();
        // Cancelling drops the pending keyboard toggle, so the keyboard doesn't pop up after the
        // dialog is gone.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCommonHandler.removeMessages(MSG_SHOW_INPUT_METHOD);
            }
        });
        // Kept so getmCreateOrRenameDialog can expose the open dialog. handleEncyptCompressedFile
        // and displayCompressDialog reuse this field.
        mCreateOrRenameDialog = dialog;

        dialog.show();
        dialogCreater.setTextChangedCallbackForInputDlg();
        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * OK renames using mFileInfo and mNewName, so both must be set before show.
     * onOperationRename's finish handler does this.
     */
    protected AmigoAlertDialog alertRenameExtensionDialog() {
        LogUtil.d(TAG, "Show alertRenameExtensionDialog");
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);

        String alertMsg = mContext.getString(R.string.msg_rename_ext);
        builder.setTitle(R.string.warning)
                .setMessage(alertMsg)
                .setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                doRename(mFileInfo, mNewName);
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        return builder.create();
    }

    /**
     * Returns false for an empty name, an existing target, or a failed rename. On success it sets
     * last operation 5, updates the in-memory name and refreshes the list. Directories get code 9
     * with the old path plus a directory scan broadcast. Files lose their old media-store row and
     * have a scan requested. A refresh broadcast follows, and the favorites are updated through
     * mRefreshHandler.
     */
    private boolean doRename(FileInfo f, String text) {
        LogUtil.d(TAG, "doRename, fileInfo: " + f.toString() + ", text: " + text);
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        String oldPath = f.filePath;
        boolean isDirectory = new File(oldPath).isDirectory();
        String newPath = Util
                .makePath(Util.getPathFromFilepath(f.filePath), text);

        File newFile = new File(newPath);
        // Renaming to the unchanged name also stops here, because the target is then the file
        // itself.
        if (newFile.exists()) {
            Toast.makeText(mContext, R.string.file_name_exist, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!f.fileName.equals(text)) {
            if (!mFileOperationHelper.Rename(f, text)) {
                Toast.makeText(mContext, R.string.fail_to_rename, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        EditUtility.setLastOperation(5);
        f.fileName = text;
        mFileViewListener.onDataChanged();
        if (isDirectory) {
            EditUtility.setLastOperationAndData(9, oldPath);
            // Util.mIsExtScanDirMark decides whether the notification uses the directory-scan
            // action or ACTION_MEDIA_MOUNTED.
            if (Util.mIsExtScanDirMark) {
                EditUtility.notifyCreateOrRename(mContext,
                        "android.intent.action.MEDIA_SCANNER_SCAN_DIR", f);
            } else {
                EditUtility.notifyCreateOrRename(mContext,
                        Intent.ACTION_MEDIA_MOUNTED, f);
            }
        } else {
            Log.d(TAG, "doRename, to delete, oldPath: " + oldPath);
            // Deletes the external media-store rows whose DATA equals the old path, so the stale
            // entry is removed before the new file is scanned.
            int deletedNum = mContext.getContentResolver().delete(
                    MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA
                    + " = ? ",
                    new String[] {oldPath});
            Log.d(TAG, "deletedNum: " + deletedNum);

            Log.d(TAG, "filePath: " + f.filePath);

            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(f.filePath)));

            mContext.sendBroadcast(scanIntent);
        }

        mContext.sendBroadcast(new Intent("com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH",
                Uri.parse("file://")));

        // update the favorites with the new path
        Message msg = new Message();
        // Message payload order: the old path, the new name, then f.filePath. The rename case of
        // mRefreshHandler reads it in that order for updatePath.
        String[] infos = new String[3];
        infos[0] = oldPath;
        infos[1] = f.fileName;
        infos[2] = f.filePath;
        msg.obj = infos;
        msg.what = RENAME_FILE_FOLDER_COMPLETE_FLAG;
        mRefreshHandler.sendMessage(msg);
        return true;
    }

    private static String getMimeType(String filePath) {
        LogUtil.d(TAG, "getMimeType, filePath: " + filePath);
        int dotPosition = filePath.lastIndexOf('.');
        if (dotPosition == -1) {
            return "*/*";
        }
        String ext = filePath.substring(dotPosition + 1, filePath.length()).toLowerCase();
        String mimeType = MimeUtils.guessMimeTypeFromExtension(ext);
        // mtz file
        if (ext.equals("mtz")) {
            mimeType = "application/miui-mtz";
        }
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * The selection is registered with EditUtility and the removed list is cleared before asking
     * for confirmation. An empty selection shows no dialog.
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
     * Unselects every entry in EditUtility's shared removed list, empties it, and notifies the
     * listener once, only if there was anything to clear.
     */
    public void clearRemovedFiles() {
        LogUtil.d(TAG, "clearRemovedFiles.");
        ArrayList<FileInfo> files = EditUtility.getmRemovedList();
        if (files != null && files.size() > 0) {
            for (FileInfo f : files) {
                if (f == null) {
                    continue;
                }
                f.selected = false;
            }
            files.clear();
            mFileViewListener.onDataChanged();
        }
    }

    /**
     * The list is copied because the confirm handler calls clearSelection, which empties the live
     * list. The copy keeps the files the task must delete.
     */
    private void doOperationDelete(ArrayList<FileInfo> selectedFileList) {
        Log.d(TAG, "doOperationDelete.");
        if (selectedFileList == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }

        final ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>(selectedFileList);

        String message = null;
        // Exactly one file gets the singular confirmation text.
        if (selectedFileList.size() == 1) {
            message = mContext.getString(R.string.operation_delete_single_confirm_message);
        } else {
            message = mContext.getString(R.string.operation_delete_confirm_message);
        }

        Dialog dialog = new AmigoAlertDialog.Builder(mContext, 0)
                .setMessage(message)
                .setTitle(R.string.operation_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (selectedFiles != null && !selectedFiles.isEmpty()) {
                            // The current directory is set statically on FileTask before it is
                            // built. Mode 1 is the delete run, and its result comes back on
                            // mRefreshHandler.
                            FileTask.setmCurrentDirPath(getCurrentPath());
                            mFileTask = new FileTask(mContext, selectedFiles, 1);
                            mFileTask.setmHandler(mRefreshHandler);
                            mFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // Recorded so cancelFileTask can interrupt the delete if it is still
                            // running.
                            mTaskList.add(mFileTask);
                        }
                        clearRemovedFiles();
                        clearSelection();
                        ActionMode actionMode = ((FileExplorerActivity)mContext).getActionMode();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Message codes shared by the FileTask results on mRefreshHandler and the SecretFileTask
     * result on mResultHandler.
     */
    public static final int PASTE_COMPLETED_FLAG = 0;
    public static final int DELETE_COMPLETED_FLAG = 1;
    public static final int RENAME_FILE_FOLDER_COMPLETE_FLAG = 3;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the hub. Every case
     * except rename ends by reloading the current list.
     */
    Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<FileInfo> mDeletedFilesInfo;
            switch (msg.what) {
                case PASTE_COMPLETED_FLAG:
                    LogUtil.d(TAG, "PASTE_COMPLETED_FLAG.");
                    // arg1 2 marks the end of a decrypt. arg2 1 together with an active
                    // encrypt/decrypt state means the user cancelled mid-way, so the secret page
                    // opens. The break only leaves the switch, so the list still reloads below.
                    if (msg.arg1 == 2) {
                        FavoriteDatabaseHelper.sendFavoriteDatabaseChangedBroadcast(mContext);
                        Log.d(TAG, "decrypt done.");
                        boolean wasEncryptOrDecryptState =
                                SecretManager.getInstance().isEncryptOrDecryptState();
                        SecretManager.getInstance().setEncryptOrDecryptState(false);
                        int cancelFlag = msg.arg2;
                        Log.d(TAG, "cancelFlag: " + cancelFlag);
                        if ((cancelFlag == 1) && wasEncryptOrDecryptState) {
                            Log.d(TAG, "cancel when decrypting.");
                            showSecretPage();
                            break;
                        } else {
                            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(
                                    false);
                        }
                    }
                    break;

                case DELETE_COMPLETED_FLAG:
                    LogUtil.d(TAG, "DELETE_COMPLETED_FLAG.");
                    // obj carries the deleted FileInfo list. Favorites are pruned, the listener
                    // drops the records, and the icon cache is cleared so deleted files don't keep
                    // stale thumbnails.
                    if (msg.obj != null) {
                        mDeletedFilesInfo = (List)msg.obj;
                        FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(
                                mContext, null);
                        databaseHelper.onDatabaseChanged(mDeletedFilesInfo);
                        databaseHelper.close();

                        mFileViewListener.deleteFilesRecord(mDeletedFilesInfo);
                        FileIconLoader.clearMemoryCache();
                    }
                    break;

                case RENAME_FILE_FOLDER_COMPLETE_FLAG:
                    LogUtil.d(TAG, "RENAME_FILE_FOLDER_COMPLETE_FLAG.");
                    String[] renameInfo = (String[])msg.obj;
                    FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(
                            mContext, null);
                    if (databaseHelper != null && renameInfo != null) {
                        databaseHelper.updatePath(renameInfo[0], renameInfo[1],
                                renameInfo[2]);
                    }
                    databaseHelper.close();

                    // Only the old path's cached icon is evicted, because the item now lives under
                    // a new path.
                    FileIconLoader.clearMemoryCacheItem(renameInfo[0]);
                    break;

                default:
                    LogUtil.d(TAG, "DEFAULT_FLAG.");
                    break;
            }

            // The rename case skips the reload, because doRename already called onDataChanged. A
            // null path goes through resetChaos instead.
            if (RENAME_FILE_FOLDER_COMPLETE_FLAG != msg.what) {
                if (mCurrentPath == null) {
                    resetChaos();
                } else {
                    mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);
                }
            }
        }
    };

    /**
     * Derived ids: SEARCH 1, SORT 3, SEND 7, RENAME 8, DELETE 9, INFO 10, SORT_NAME 11 through
     * SORT_TYPE 14, REFRESH 15, SELECTALL 16, SETTING 17, EXIT 18 and ENCRYPTION 19.
     * updateMenuItems uses the literal ids 117 and 101 instead.
     */
    private static final int MENU_SEARCH = 1;
    private static final int MENU_SORT = MENU_SEARCH + 2;
    private static final int MENU_SEND = MENU_SORT + 4;
    private static final int MENU_RENAME = MENU_SEND + 1;
    private static final int MENU_DELETE = MENU_SEND + 2;
    private static final int MENU_INFO = MENU_SEND + 3;
    private static final int MENU_SORT_NAME = MENU_SEND + 4;
    private static final int MENU_SORT_SIZE = MENU_SEND + 5;
    private static final int MENU_SORT_DATE = MENU_SEND + 6;
    private static final int MENU_SORT_TYPE = MENU_SEND + 7;
    private static final int MENU_REFRESH = MENU_SEND + 8;
    private static final int MENU_SELECTALL = MENU_SEND + 9;
    private static final int MENU_SETTING = MENU_SEND + 10;
    private static final int MENU_EXIT = MENU_SEND + 11;
    private static final int MENU_ENCRYPTION = MENU_SEND + 12;

    /**
     * Shows details for the first checked item, with the path given in display form by
     * getDisplayPath. The selection is cleared after the dialog is shown.
     */
    public void onOperationInfo() {
        LogUtil.d(TAG, "onOperationInfo.");
        if (getSelectedFileList().size() == 0) {
            return;
        }
        FileInfo file = getSelectedFileList().get(0);
        if (file == null) {
            return;
        }
        InformationDialog dialog = new InformationDialog(mContext, file, getDisplayPath(file.filePath));
        dialog.show();
        clearSelection();
    }

    /**
     * Two schemes. If CryptUtil reports private-space support, encryption runs immediately when a
     * dial code exists; otherwise a setup activity starts with request code 1001. Without that
     * support, the device must support the secret mode and have a password set. With no password,
     * a confirm-password activity starts with request code 1001. Only when every check passes does
     * doEncrypt run.
     */
    public void onOperationEncrypt() {
        Log.d(TAG, "onOperationEncrypt.");
        if (CryptUtil.isPrivateSpaceSupport()) {
            if (SecretManager.getInstance().isEncryptDialcodeExists(mContext)) {
                doEncrypt();
            } else {
                try {
                    Intent intent = new Intent("com.obtatec.encryptspace.encryption");
                    ((Activity)mContext).startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            return;
        }
        boolean isSupport = SecretManager.getInstance().isSupportSecurity();
        Log.d(TAG, "isSupport: " + isSupport);
        if (!isSupport) {
            ToastUtil.showToast(mContext, "do not support secret mode.");
            return;
        }
        boolean isSet = SecretManager.getInstance().isSetSecurityPassword(mContext);
        Log.d(TAG, "isSet: " + isSet);
        if (!isSet) {
            try {
                Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
                ((Activity)mContext).startActivityForResult(intent, 1001);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            return;
        }
        doEncrypt();
    }

    /**
     * When a file-selection callback is active, it receives null and is dropped; otherwise the
     * list reloads. The last operation resets to 8 so no cut or copy stays pending. If the
     * category page flag is set, the action bar returns to navigation item 0 and the flag is
     * cleared.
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
        if (Util.ismIsCategoryPage()) {
            AmigoActionBar bar = ((FileExplorerActivity)mContext).getAmigoActionBar();
            bar.setSelectedNavigationItem(0);
            Util.setmIsCategoryPage(false);
        }
    }

    private ListView mFileListView;
    private int mListViewContextMenuSelectedItem;

    /**
     * Long clicks are enabled on the list. The click handling itself arrives through
     * onListItemClick.
     */
    private void setupFileListView() {
        mFileListView = (ListView)mFileViewListener
                .getViewById(R.id.file_path_list);
        mFileListView.setLongClickable(true);
    }

    /**
     * Choice indices map to sort methods as 0 type, 1 name, 2 size and 3 date. A new choice is
     * saved under "sort_value" before onSortChanged runs. Picking the current choice only closes
     * the dialog. mSortDialog is cleared so onOperationSort can open it again.
     */
    protected AmigoAlertDialog alertSortDialog(final int sortType) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                mContext);
        builder.setTitle(mContext.getString(R.string.menu_item_sort));
        builder.setSingleChoiceItems(R.array.sort_by, sortType,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(TAG, "sort dialog onClick, sortType: " + sortType);
                        if (sortType != id) {
                            mSharedPreferences.edit().putInt("sort_value", id).commit();
                            dialog.dismiss();
                            switch (id) {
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
                                default:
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

    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return true;
    }

    /**
     * True for ACTION_PICK, ACTION_GET_CONTENT or the external add-file action. A null or empty
     * action gives false through TextUtils.isEmpty.
     */
    public static boolean isCalledFromOutside(Activity activity) {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        boolean isCalledFromOutside = false;
        if (!TextUtils.isEmpty(action)
                && (action.equals(Intent.ACTION_PICK)
                        || action.equals(Intent.ACTION_GET_CONTENT)
                || (action.equals("com.mediatek.filemanager.ADD_FILE")))) {
            isCalledFromOutside = true;
        }
        LogUtil.d(TAG, "isCalledFromOutside: " + isCalledFromOutside);
        return isCalledFromOutside;
    }

    /**
     * Item 117's title reflects the hidden-files setting. The bulk item is disabled when the list
     * is empty or the app was opened to pick. This cast requires the list adapter to be a
     * HeaderViewListAdapter. Item 101's title shows whether the current directory is a favorite.
     */
    private void updateMenuItems(Menu menu) {
        LogUtil.d(TAG, "updateMenuItems.");
        MenuItem menuItem = menu.findItem(117);
        if (menuItem != null) {
            menuItem.setTitle(Settings.instance().getShowDotAndHiddenFiles() ? R.string.operation_hide_sys
                    : R.string.operation_show_sys);
        }

        MenuItem bulkItem = menu.findItem(R.id.action_bulk);
        if (bulkItem != null) {
            if (((HeaderViewListAdapter)mFileListView.getAdapter())
                    .getWrappedAdapter().getCount() == 0
                    || isCalledFromOutside((Activity)mContext)) {
                bulkItem.setEnabled(false);
            } else {
                bulkItem.setEnabled(true);
            }
        }

        FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mContext, null);
        if (databaseHelper != null) {
            menuItem = menu.findItem(101);
            if (menuItem != null) {
                menuItem.setTitle(databaseHelper.isFavorite(mCurrentPath) ?
                        R.string.operation_unfavorite : R.string.operation_favorite);
            }
        }
        databaseHelper.close();
    }

    public void setMode(Mode m) {
        mCurrentMode = m;
    }

    /**
     * Re-entry guard for doItemClick. Every early return clears it, but the successful folder path
     * in clickFolder leaves it set. A later setDoingItemClick(false) call is needed before another
     * click is accepted.
     */
    private boolean isDoingItemClick = false;

    public boolean isDoingItemClick() {
        return isDoingItemClick;
    }

    public void setDoingItemClick(boolean isDoingItemClick) {
        this.isDoingItemClick = isDoingItemClick;
    }

    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onListItemClick, position: " + position + ", id: " + id);

        doItemClick(position);
    }

    /**
     * Files open in the viewer, or go to onPick when mCurrentMode is Pick. Folders are ignored on
     * the category page of FileCategoryActivity and otherwise handled by clickFolder. A missing
     * item shows a toast.
     */
    public void doItemClick(int position) {

        if (isDoingItemClick()) {
            Log.e(TAG, "is doing item click now.");
            return;
        }
        setDoingItemClick(true);
        FileInfo lFileInfo = mFileViewListener.getItem(position);
        if (lFileInfo == null) {
            Log.e(TAG, "file does not exist on position:" + position);
            setDoingItemClick(false);

            ToastUtil.showToast(mContext, mContext.getResources().getString(
                    R.string.msg_file_not_exists));
            return;
        }
        if (!lFileInfo.isDir) {
            if (mCurrentMode == Mode.Pick) {
                mFileViewListener.onPick(lFileInfo);
            } else {
                viewFile(lFileInfo);
            }
            setDoingItemClick(false);
            return;
        }

        if (((mFileViewListener instanceof FileCategoryActivity)
                && (((FileCategoryActivity)mFileViewListener).getCurrentViewPage() ==
                        FileCategoryActivity.ViewPage.Category)) && lFileInfo.isDir) {
            setDoingItemClick(false);
            return;
        }
        clickFolder(lFileInfo);
    }

    /**
     * The tabs are built from getAbsoluteName before mCurrentPath changes, because that method
     * needs the parent path.
     */
    private void clickFolder(FileInfo lFileInfo) {
        File file = new File((lFileInfo.filePath));
        if (!file.exists()) {
            Log.e(TAG, "file [" + lFileInfo.filePath + "] is not exists.");
            ToastUtil.showToast(mContext, mContext.getResources().getString(
                    R.string.msg_folder_not_exists));
            setDoingItemClick(false);
            return;
        }
        showNavigationPathTab(getAbsoluteName(mCurrentPath, lFileInfo));
        mCurrentPath = lFileInfo.filePath;

        if (!isCutOrCopyState()) {
            displayOptionMenu();
        }

        refreshFileList();
    }

    /**
     * Sets both the root and the current path but does not reload. onOperationUpLevel later
     * replaces mRoot with the storage manager's root.
     */
    public void setRootPath(String path) {
        mRoot = path;
        mCurrentPath = path;
    }

    public String getRootPath() {
        return mRoot;
    }

    /**
     * Null until notifyPathChanged, which the constructor calls, or a setter assigns it.
     */
    private String mCurrentPath;
    private String mRoot;

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(String path) {
        mCurrentPath = path;
    }

    /**
     * At ROOT_PATH or a storage root, the item's own path is returned. Otherwise the name is
     * joined to the parent, for example "/a/b" and "c" give "/a/b/c", and "/" with "c" gives "/c"
     * without a double slash.
     */
    private String getAbsoluteName(String path, FileInfo file) {
        Log.d(TAG, "getAbsoluteName, path: " + path + ", file: " + file.toString());
        if (ROOT_PATH.equals(path) ||
                (DefaultStorageManager.getInstance().isRootPath(path))) {
            Log.d(TAG, "is root path.");
            return file.filePath;
        } else {
            return path.equals("/") ? (path + file.fileName) : (path + File.separator
                    + file.fileName);
        }
    }

    /**
     * Null until setMode, so doItemClick opens files in the viewer unless Pick was set.
     */
    private Mode mCurrentMode;

    public boolean isSelectingFiles() {
        return mSelectFilesCallback != null;
    }

    /**
     * An empty list is never "all selected". Otherwise the checked count must equal the item
     * count.
     */
    public boolean isSelectedAll() {
        return mFileViewListener.getItemCount() == 0 ? false : mCheckedFileNameList.size() == mFileViewListener
                .getItemCount();
    }

    public boolean isSelected() {
        return mCheckedFileNameList.size() == 0 ? false : true;
    }

    /**
     * Each checked item's selected flag is reset before the list is emptied, so the adapter stops
     * drawing them as checked. onDataChanged only fires when something was checked.
     */
    public void clearSelection() {
        Log.d(TAG, "clearSelection.");
        if (mCheckedFileNameList.size() > 0) {
            for (FileInfo f : mCheckedFileNameList) {
                if (f == null) {
                    continue;
                }
                f.selected = false;
            }
            mCheckedFileNameList.clear();
            mFileViewListener.onDataChanged();
        }
    }

    /**
     * A supported archive opens the extract prompt instead of a viewer. Other files open through
     * IntentBuilder with the parent directory and the saved sort index. Example:
     * "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". Any exception is logged rather than thrown.
     */
    private void viewFile(FileInfo lFileInfo) {
        try {
            File file = new File((lFileInfo.filePath));
            if (!file.exists()) {
                Log.e(TAG, "file [" + lFileInfo.filePath + "] is not exists.");
                ToastUtil.showToast(mContext, mContext.getResources().getString(
                        R.string.msg_file_not_exists));
                return;
            }
            String filePath = lFileInfo.filePath;
            if (CompressedUtility.isCompressedFile(filePath) &&
                   CompressedUtility.isSupportCompressionType(lFileInfo.fileName)) {
                CompressedFileManager.getInstance().setmCompressedFilePath(filePath);
                handleCompressedFile(lFileInfo);
                return;
            }
            int sortType = mSharedPreferences.getInt("sort_value", 3);

            String filePath1 = lFileInfo.filePath;
            ArrayList<String> list = new ArrayList<String>();
            String substring = filePath1.substring(0, filePath1.lastIndexOf("/"));
            Log.d(TAG, "substring: " + substring);
            list.add(substring);

            IntentBuilder.viewFile(mContext, lFileInfo.filePath,
                    false, new GalleryParams(0, list, 0, sortType));
        } catch (Exception e) {
            Log.e(TAG, "fail to view file: " + e.toString(), e);
        }
    }

    /**
     * One-item menu. Choosing it enters extract mode, clears pending cut/copy, secret and compress
     * states, and on the category screen switches to the storage tab so the user can pick a
     * destination. Confirming there runs extractFile through MSG_ON_CONFIRM_CLICK.
     */
    private void handleCompressedFile(FileInfo fileInfo) {
        AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(
                mContext);
        dialogBuilder.setTitle(fileInfo.fileName);
        CharSequence[] menuItemArray = {mContext
                .getString(R.string.dialog_item_text) };
        dialogBuilder.setItems(menuItemArray,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        Util.showTipsForPathSelect(mContext);
                        CompressedFileManager.getInstance().setmIsExtractFileState(true);
                        clearOtherState();
                        if (mFileViewListener instanceof FileCategoryActivity) {
                            ((FileCategoryActivity)mFileViewListener).scrollToSDcardTab();
                            try {
                                ((FileExplorerActivity)mContext).getFileViewActivity().
                                        setPath(CompressedUtility.getPathScrollTo());
                            } catch (Exception e) {
                                Log.e(TAG, "displayCompressDialog, " +
                                        "getFileViewActivity().setPath exception.", e);
                            }
                        }
                        ((Activity)mContext).invalidateOptionsMenu();
                    }
                });
        dialogBuilder.show();
    }

    /**
     * Returns onOperationUpLevel's result, which is false only when already at the root.
     */
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed.");
        if (!onOperationUpLevel()) {
            return false;
        }
        return true;
    }

    /**
     * Records cut (code 2). Unlike copy, a non-empty cut keeps the selection. In encrypt/decrypt
     * state the view jumps to the internal storage root. An empty list resets the code to 8.
     */
    public void moveFileFrom(final ArrayList<FileInfo> files) {
        LogUtil.d(TAG, "moveFileFrom.");
        EditUtility.cut(mContext, files);
        EditUtility.setLastOperation(2);

        if (files.size() > 0) {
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

            EditUtility.setLastOperation(8);
        }
    }

    /**
     * An empty path falls back to ROOT_PATH. Only the tabs are rebuilt here, and the caller
     * reloads the list.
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
     * Same bookkeeping as moveFileFrom, without navigating or reloading. doEncrypt uses it to
     * stage the selection as cut data.
     */
    public void saveCutData(final ArrayList<FileInfo> files) {

        EditUtility.cut(mContext, files);
        EditUtility.setLastOperation(2);

        if (files.size() > 0) {
            mHasReadOrWriteFile = true;
            clearRemovedFiles();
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
     * True after a copy or cut that registered at least one file.
     */
    public boolean ismHasReadOrWriteFile() {
        return mHasReadOrWriteFile;
    }

    public void displayOptionMenu() {
        LogUtil.d(TAG, "displayOptionMenu.");
        mFileViewListener.displayOptionMenu();
    }

    private boolean mHasReadOrWriteFile = false;

    /**
     * Debounce delay in milliseconds for the confirm and cancel messages.
     */
    private static final int PRESSED_STATE_DURATION = 64;

    /**
     * The what codes handled by mCommonHandler.
     */
    private static final int MSG_SHOW_INPUT_METHOD = 1;
    private static final int MSG_ON_CONFIRM_CLICK = 2;
    private static final int MSG_ON_CANCEL_CLICK = 3;

    public void setDirModifiedTime(long time) {
        mDirModifiedTime = time;
    }

    public long getDirModifiedTime() {
        return mDirModifiedTime;
    }

    // Builds the tab texts and the matching paths for the navigation bar.
    private DisplayComponent getDisplayComponent(String path) {
        // Splits a path into tab texts and matching tab paths. Example: internal mount
        // "/storage/emulated/0" and path "/storage/emulated/0/Music" give the texts root label,
        // internal label, Music. The prefix paths are "/storage/emulated", found by cutting before
        // the mount's last segment, then the mount itself. addTab's preProc later turns the first
        // into "/storage".
        LogUtil.d(TAG, "getDisplayComponent, path: " + path);
        if (path == null) {
            Log.d(TAG, "getDisplayComponent: invalid param");
            return null;
        }
        DisplayComponent mRes = null;
        String sAbsPath = Util.getAbsolutePath(path);
        if (null == sAbsPath) {
            Log.d(TAG, "getDisplayComponent: get abs path fail!");
            return null;
        }
        String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String sOTGMountPt = DefaultStorageManager.getInstance().getStorageMountPath(3);
        mRes = new DisplayComponent();
        String tmp = null;
        String[] sPrePath = null;
        String sPostPath = null;
        if ((null != sInSDMountPt) && (sAbsPath.startsWith(sInSDMountPt))) {
            tmp = mContext.getString(R.string.root_view) + SEPARATOR
                    + mContext.getString(R.string.storage_internal)
                    + sAbsPath.substring(sInSDMountPt.length());
            sPrePath = new String[2];
            String[] ss = sInSDMountPt.split(SEPARATOR);
            if ((null != ss) && (ss.length > 2)) {
                // Looks up the first occurrence of the mount's last segment and cuts one character
                // before it, dropping the separator. A hit at index 0 or 1 leaves "/".
                int i = sInSDMountPt.indexOf(ss[ss.length - 1]);
                if (i > 1) {
                    sPrePath[0] = sInSDMountPt.substring(0, i - 1);
                } else {
                    sPrePath[0] = SEPARATOR;
                }
            } else {
                sPrePath[0] = SEPARATOR;
            }
            sPrePath[1] = sInSDMountPt;
            sPostPath = sAbsPath.substring(sInSDMountPt.length());
        } else if ((null != sExSDMountPt) && (sAbsPath.startsWith(sExSDMountPt))) {
            tmp = mContext.getString(R.string.root_view) + SEPARATOR
                    + mContext.getString(R.string.storage_external)
                    + sAbsPath.substring(sExSDMountPt.length());
            sPrePath = new String[2];
            String[] ss = sExSDMountPt.split(SEPARATOR);
            if ((null != ss) && (ss.length > 2)) {
                int i = sExSDMountPt.indexOf(ss[ss.length - 1]);
                if (i > 1) {
                    sPrePath[0] = sExSDMountPt.substring(0, i - 1);
                } else {
                    sPrePath[0] = SEPARATOR;
                }
            } else {
                sPrePath[0] = SEPARATOR;
            }
            sPrePath[1] = sExSDMountPt;
            sPostPath = sAbsPath.substring(sExSDMountPt.length());
        } else if ((null != sOTGMountPt) && (sAbsPath.startsWith(sOTGMountPt))) {
            tmp = mContext.getString(R.string.root_view) + SEPARATOR
                    + mContext.getString(R.string.storage_otg)
                    + sAbsPath.substring(sOTGMountPt.length());
            sPrePath = new String[2];
            String[] ss = sOTGMountPt.split(SEPARATOR);
            if ((null != ss) && (ss.length > 2)) {
                int i = sOTGMountPt.indexOf(ss[ss.length - 1]);
                if (i > 1) {
                    sPrePath[0] = sOTGMountPt.substring(0, i - 1);
                } else {
                    sPrePath[0] = SEPARATOR;
                }
            } else {
                sPrePath[0] = SEPARATOR;
            }
            sPrePath[1] = sOTGMountPt;
            sPostPath = sAbsPath.substring(sOTGMountPt.length());
        } else if ((ROOT_PATH == null) || (!sAbsPath.startsWith(ROOT_PATH))) {
            tmp = mContext.getString(R.string.root_view)
                    + sAbsPath.substring(DefaultStorageManager.getInstance().getRootPathLength(sAbsPath));
            List<String> lTmp = DefaultStorageManager.getInstance().getRootPathList();
            sPrePath = new String[1];
            sPrePath[0] = SEPARATOR;
            for (int i = 0; i < lTmp.size(); i++) {
                String s1 = lTmp.get(i);
                if (sAbsPath.startsWith(s1)) {
                    sPrePath[0] = s1;
                    sPostPath = sAbsPath.substring(s1.length());
                    break;
                }
            }
        } else {
            // Under ROOT_PATH, the single prefix is ROOT_PATH and the rest becomes sub-tabs.
            tmp = mContext.getString(R.string.root_view) + sAbsPath.substring(ROOT_PATH.length());
            sPrePath = new String[1];
            sPrePath[0] = ROOT_PATH;
            sPostPath = sAbsPath.substring(ROOT_PATH.length());
        }
        if (null != tmp) {
            mRes.mDisplayTexts = tmp.split(SEPARATOR);
        }
        String[] sSubPost = (sPostPath == null) ? null : sPostPath.split(SEPARATOR);
        int iSubNum = 0;
        if (null != sSubPost) {
            iSubNum = sSubPost.length;
            // Splitting "/Music/Pop" gives a leading empty string. It is left out of the count of
            // sub-segments.
            if ((iSubNum > 0) && ("".equals(sSubPost[0]) || SEPARATOR.equals(sSubPost[0]))) {
                iSubNum--;
            }
        }
        int num = sPrePath.length;
        if (iSubNum > 0) {
            num += iSubNum;
        }
        mRes.mCorrdPaths = new String[num];
        for (int i = 0; i < sPrePath.length; i++) {
            mRes.mCorrdPaths[i] = sPrePath[i];
        }
        // Each non-empty segment among the first iSubNum entries is appended to the previous path,
        // building each tab's path cumulatively.
        if (iSubNum > 0) {
            int j = sPrePath.length;
            for (int i = 0; i < iSubNum; i++) {
                if (!"".equals(sSubPost[i]) && !SEPARATOR.equals(sSubPost[i])) {
                    mRes.mCorrdPaths[j] = mRes.mCorrdPaths[j - 1] + SEPARATOR + sSubPost[i];
                    j++;
                }
            }
        }
        return mRes;
    }

    /**
     * Same mapping as getDisplayComponent's texts, kept as one string. Example:
     * "/storage/emulated/0/Music" under the internal mount gives root label + "/" + internal label
     * + "/Music". Null input or an unresolvable path gives "".
     */
    public String getDisplayPath(String path) {
        LogUtil.d(TAG, "getDisplayPath, path: " + path);
        if (path == null) {
            return "";
        }
        String sRes = "";
        String sAbsPath = Util.getAbsolutePath(path);
        if (null == sAbsPath) {
            return "";
        }
        String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String sOTGMountPt = DefaultStorageManager.getInstance().getStorageMountPath(3);
        if ((null != sInSDMountPt) && (sAbsPath.startsWith(sInSDMountPt))) {
            sRes = mContext.getString(R.string.root_view) + SEPARATOR
                    + mContext.getString(R.string.storage_internal)
                    + sAbsPath.substring(sInSDMountPt.length());
        } else if ((null != sExSDMountPt) && (sAbsPath.startsWith(sExSDMountPt))) {
            sRes = mContext.getString(R.string.root_view) + SEPARATOR
                    + mContext.getString(R.string.storage_external)
                    + sAbsPath.substring(sExSDMountPt.length());
        } else if ((null != sOTGMountPt) && (sAbsPath.startsWith(sOTGMountPt))) {
            sRes = mContext.getString(R.string.root_view) + SEPARATOR
                    + mContext.getString(R.string.storage_otg)
                    + sAbsPath.substring(sOTGMountPt.length());
        } else if ((ROOT_PATH != null) && (sAbsPath.startsWith(ROOT_PATH))) {
            sRes = mContext.getString(R.string.root_view) + sAbsPath.substring(ROOT_PATH.length());
        } else {
            sRes = mContext.getString(R.string.root_view)
                    + sAbsPath.substring(DefaultStorageManager.getInstance().getRootPathLength(sAbsPath));
        }
        return sRes;
    }

    public void setOptionMenuFalse() {
        mFileViewListener.setOptionMenuFalse();
    }

    /**
     * Only one sort dialog at a time; the dismiss listener clears the reference. The saved index,
     * default 3, marks the current choice. The dialog is not shown if the activity is finishing or
     * destroyed.
     */
    public void onOperationSort() {
        Log.d(TAG, "onOperationSort, mSortDialog: " + (mSortDialog == null ? "null"
                : (mSortDialog.toString() + ", isShowing: " + mSortDialog.isShowing())));
        if (mSortDialog != null) {
            return;
        }
        int sortType = mSharedPreferences.getInt("sort_value", 3);
        Dialog dialog = alertSortDialog(sortType);
        mSortDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d(TAG, "onOperationSort, onDismiss.");
                mSortDialog = null;
            }
        });
        if (!((FileExplorerActivity)mContext).isFinishing()
                && !((FileExplorerActivity)mContext).isDestroyed()) {
            dialog.show();
            return;
        }
        Log.e(TAG, "activity is finished");
    }

    /**
     * Hides the bar only if it is showing, then leaves any encrypt/decrypt state.
     */
    public void hideConfirmPanel() {
        LogUtil.d(TAG, "hideConfirmPanel.");
        if (mConfirmOperationBar != null && mConfirmOperationBar.getVisibility() == View.VISIBLE) {
            showConfirmOperationBar(false);
        }
        setEncryptOrDecryptState();
    }

    private void setEncryptOrDecryptState() {
        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            Log.d(TAG, "set encypt or decrypt state default when hideConfirmPanel.");
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }
    }

    /**
     * Broadcasts the checked file paths as a string list under "strongbox_list". Whatever receives
     * it does the encryption; the selection is not cleared.
     */
    public void onOperationEncryption() {
        LogUtil.d(TAG, "onOperationEncryption.");
        ArrayList<FileInfo> temp = getSelectedFileList();
        ArrayList<String> paths = new ArrayList<String>(temp.size());
        for (FileInfo fileInfo : temp) {
            paths.add(fileInfo.filePath);
        }
        Intent intent = new Intent();
        intent.setAction("com.anyisheng.doctoran.strongboxencrypt");
        Bundle extras = new Bundle();
        extras.putStringArrayList("strongbox_list", paths);
        intent.putExtras(extras);
        mContext.sendBroadcast(intent);
    }

    public void setCurCategory(FileCategoryHelper.FileCategory category) {
        mFileCategory = category;
    }

    /**
     * Recovery when the current path is null. It moves to the storage root, rebuilds the tabs,
     * ends any action mode, shows the menu and reloads.
     */
    private void resetChaos() {
        LogUtil.d(TAG, "resetChaos.");
        setCurrentPath(DefaultStorageManager.getInstance().getROOT_PATH());
        showNavigationPathTab(DefaultStorageManager.getInstance().getROOT_PATH());
        ActionMode actionMode = ((FileExplorerActivity)mContext).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }

        displayOptionMenu();
        if (isCutOrCopyState()) {

        }
        refreshFileList();
    }

    /**
     * Every background task started here is recorded so cancelFileTask can interrupt it.
     */
    private List<AsyncTask> mTaskList = new ArrayList<AsyncTask>();

    /**
     * The lint suppression covers the warning about a non-static Handler. Confirm picks the first
     * match in order: pending cut, pending copy, extract, compress, then private-space decrypt.
     * Cut and copy hand the clipboard contents and the current directory to the file operation
     * service.
     */
    @SuppressLint("HandlerLeak")
    private Handler mCommonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOW_INPUT_METHOD:
                    showInputMethod();
                    break;

                case MSG_ON_CONFIRM_CLICK:
                    if (EditUtility.getLastOperation() == 2) {
                        mFileViewListener.getmFileOperationService().cutFiles(
                                Clipboard.getInstance().getContents(),
                                getCurrentPath());
                    } else if (EditUtility.getLastOperation() == 0) {
                        mFileViewListener.getmFileOperationService().copyFiles(
                                Clipboard.getInstance().getContents(),
                                getCurrentPath());
                    } else if (CompressedFileManager.getInstance().isExtractFileState()) {
                        // A statistics event is recorded before the extract starts; the compress
                        // branch below does the same.
                        Statistics.onEvent(mContext, "解压");
                        extractFile();
                    } else if (CompressedFileManager.getInstance().isCompressFileState()) {
                        Statistics.onEvent(mContext, "压缩");
                        compressFile();
                    } else if (SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
                        mFileViewListener.getmSecretService().decryptFiles(
                                Clipboard.getInstance().getContentsFileInfo(),
                                mCurrentPath);
                        // Decrypting happens once per confirm, so the private state is dropped
                        // right after starting it and the menu is rebuilt.
                        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
                        ((Activity)mContext).invalidateOptionsMenu();
                    }
                    break;

                case MSG_ON_CANCEL_CLICK:
                    // Cancel leaves force-touch path choosing, runs the common cancel, then clears
                    // whichever secret state is active.
                    ForceTouchManager.getInstance().setInChoosePathState(false);
                    onOperationButtonCancel();
                    if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                        Log.d(TAG, "decrypt cancel.");
                        SecretManager.getInstance().setEncryptOrDecryptState(false);
                        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    } else if (SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
                        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
                        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Keyboard pop-up delay in milliseconds. The share limit is 100 × 1024 × 1024 = 104,857,600
     * bytes.
     */
    private static final long DELAY_MILLIS = 300;
    private static final long SHARE_MAX_SIZE = 100 * 1024 * 1024;

    private void showSecretPage() {
        Log.d(TAG, "show secret page.");
        Intent showSecretIntent = new Intent(mContext, SecretActivity.class);
        mContext.startActivity(showSecretIntent);
    }

    /**
     * Compress mode is left before the task starts, so the menu no longer offers confirm. Mode 0
     * packs the stored file list under the stored name into the current directory.
     */
    private void compressFile() {
        CompressedFileManager.getInstance().setmIsCompressFileState(false);
        ((Activity)mContext).invalidateOptionsMenu();
        String compressFileName = CompressedFileManager.getInstance().getmCompressFileName();
        List<FileInfo> compressFileList =
                CompressedFileManager.getInstance().getmCompressFileList();
        // 0: compression
        CompressedFileTask compressedFileTask = new CompressedFileTask(mContext,
                compressFileList, compressFileName, getCurrentPath(),
                0);
        compressedFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mTaskList.add(compressedFileTask);
    }

    /**
     * Checks whether the archive is password-protected on a worker thread before extracting. The
     * task is recorded for cancelling.
     */
    private void extractFile() {
        Log.d(TAG, "extractFile");
        final String compressedFilePath = CompressedFileManager.getInstance().getmCompressedFilePath();

        AsyncTask<String, Void, Constants.EncryptedResult>encryptedResultAsyncTask = new EncryptionAsyncTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, compressedFilePath);
        mTaskList.add(encryptedResultAsyncTask);
    }

    /**
     * Shows a wait dialog while CompressPort checks the archive. YES asks for a password.
     * Exception shows "not supported" and leaves extract mode. NO extracts directly. Any other
     * result, such as null, is only logged, and the extract state is left as it was.
     */
    private class EncryptionAsyncTask extends AsyncTask<String, Void, Constants.EncryptedResult> {
        private String compressedFilePath;
        private AmigoProgressDialog mWaitingDialog;
        @Override
        protected void onPreExecute() {
            mWaitingDialog = AmigoProgressDialog.show(mContext, "",
                    mContext.getString(R.string.wait) + "...", true);
            mWaitingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Constants.EncryptedResult doInBackground(String... params) {
            compressedFilePath = params[0];
            Constants.EncryptedResult encryptedResult = CompressPort.isEncrypted(compressedFilePath);
            return encryptedResult;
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
            } else if (Constants.EncryptedResult.Exception.equals(encryptedResult)) {
                ToastUtil.showToast(mContext,
                        mContext.getString(R.string.errmsg_not_support));
                CompressedFileManager.getInstance().setmIsExtractFileState(false);
                ((Activity)mContext).invalidateOptionsMenu();
            } else if (Constants.EncryptedResult.NO.equals(encryptedResult)) {
                handleNotEncryptCompressedFile(compressedFilePath);
            } else {
                Log.d(TAG, "encryptedResult: " + encryptedResult);
            }
            super.onPostExecute(encryptedResult);
        }
    }

    /**
     * Extraction with mode 1 and a null password into the current directory, after extract mode
     * has been left.
     */
    private void handleNotEncryptCompressedFile(String compressedFilePath) {
        CompressedFileManager.getInstance().setmIsExtractFileState(false);
        ((Activity)mContext).invalidateOptionsMenu();
        // 1: extraction
        CompressedFileTask compressedFileTask = new CompressedFileTask(mContext,
                compressedFilePath, getCurrentPath(), null, 1);
        compressedFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mTaskList.add(compressedFileTask);
    }

    /**
     * Asks for the archive password with input type 1. Finishing starts extraction with that
     * password. Cancelling leaves extract mode. The negative button only closes the dialog. The
     * keyboard is toggled after DELAY_MILLIS.
     */
    private void handleEncyptCompressedFile(final String compressedFilePath) {
        String title = mContext.getString(R.string.dialog_encrypted_file);
        String hint = mContext.getString(R.string.dialog_hint);
        // input type 1: password
        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(mContext,
                title, hint, 1,
                new TextInputDialogCreater.OnFinishListener() {
                    @Override
                    public boolean onFinish(String text) {
                        CompressedFileManager.getInstance().setmIsExtractFileState(false);
                        ((Activity)mContext).invalidateOptionsMenu();
                        CompressedFileTask compressedFileTask = new CompressedFileTask(mContext,
                                compressedFilePath, getCurrentPath(), text,
                                1);
                        compressedFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mTaskList.add(compressedFileTask);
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
                ((Activity)mContext).invalidateOptionsMenu();
                return false;
            }
        });
        Dialog dialog = dialogCreater.getDialog();
        mCreateOrRenameDialog = dialog;
        dialog.show();
        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    private void showInputMethod() {
        // Auto pop InputMethod
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden. If it is already showing, it hides
        // it instead.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A strict comparison: exactly 104,857,600 bytes gives no warning, one byte more does.
     */
    private void toastIfNeed(long length) {
        if (length > SHARE_MAX_SIZE) {
            String msg = mContext.getResources().getString(R.string.msg_share_max_alert);
            ToastUtil.showToast(mContext, msg);
        }
    }

    /**
     * Only under the theme color manager's recoloring. Theme type 2 also recolors the ripple. The
     * button background must be a RippleDrawable whose layer 0 can be tinted.
     */
    private void updateBtnRippleStyle(AmigoButton btn) {
        if (ChameleonColorManager.isNeedChangeColor()) {
            int themeType = ChameleonColorManager.getThemeType();
            if (themeType == 2) {
                RippleDrawable background = (RippleDrawable)btn.getBackground();
                background.setColor(ColorStateList.valueOf(ChameleonColorManager.getButtonBackgroudColor_B4()));
            }

            Drawable item = ((RippleDrawable) btn.getBackground()).getDrawable(0);
            item.setTint(ChameleonColorManager.getBackgroudColor_B1());
        }
    }

    private void updateBlankBtnStyle() {
        if (ChameleonColorManager.isNeedChangeColor()) {
            mBlankTab.getBackground().setTint(ChameleonColorManager.getBackgroudColor_B1());
        }
    }

    /**
     * With private-space support, the selection is encrypted directly through the secret service
     * into a fixed directory. Otherwise an encrypt already under way stops the call. The secret
     * state and secret-directory authority are switched on, and the selection is staged as cut
     * data and cleared. SecretFileTask then runs in mode 4 into SECRET_DIR, reporting to
     * mResultHandler.
     */
    public void doEncrypt() {
        Log.d(TAG, "doEncrypt.");
        if (CryptUtil.isPrivateSpaceSupport()) {
            Log.d(TAG, "doEncrypt.isPrivateSpaceSupport.");
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);
            mFileViewListener.getmSecretService().encryptFiles(
                    getSelectedFileList(), "/data/misc/gionee/secret/");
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
        // This only logs. Staging continues and overwrites any pending cut or copy.
        if (ismHasReadOrWriteFile() || isCutOrCopyState()) {
            Log.e(TAG, "is read or write, cut or copy state.");
        }

        saveCutData(getSelectedFileList());
        clearSelection();
        SecretFileTask.setmCurrentDirPath(SecretManager.SECRET_DIR);
        // 4: encrypt
        SecretFileTask fileTask = new SecretFileTask(mContext, SecretManager.SECRET_DIR,
                4);
        fileTask.setmHandler(mResultHandler);
        fileTask.execute();
    }

    /**
     * When encryption finishes, the secret state is reset. The encrypted files are removed from
     * favorites in the background. showSecretGuideIfNeed is called with the key "has_show_guide".
     */
    private Handler mResultHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PASTE_COMPLETED_FLAG:
                    Log.d(TAG, "encrypt, PASTE_COMPLETED_FLAG.");
                    SecretManager.getInstance().setEncryptOrDecryptState(false);
                    SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
                    Set<File> encryptFiles = (Set<File>)msg.obj;
                    updateFavorite(encryptFiles);

                    SecretManager.getInstance().showSecretGuideIfNeed(mContext, "has_show_guide");
                    break;
            }
        }
    };

    public void updateFavorite(final Set<File> encryptFiles) {
        FavoriteUpdateTask task = new FavoriteUpdateTask(encryptFiles);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Walks the encrypted files breadth-first, using cacheFiles as a queue: each directory's
     * children are appended and index 0 is removed after each visit. Example: {dirA} holding a.txt
     * and sub/ visits dirA, a.txt, sub, then sub's children. Every favorite path found is deleted
     * in one call, and exceptions are logged.
     */
    private class FavoriteUpdateTask extends AsyncTask<Integer, Integer, Integer> {

        private Set<File> encryptFiles;

        public FavoriteUpdateTask(Set<File> encryptFiles) {
            this.encryptFiles = encryptFiles;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(
                        mContext, null);
                List<File> cacheFiles = new ArrayList<File>();
                if ((encryptFiles != null) && (encryptFiles.size() > 0)) {
                    for (File file : encryptFiles) {
                        cacheFiles.add(file);
                    }
                } else {
                    Log.e(TAG, "encryptFiles == null or encryptFiles size <= 0");
                }
                List<String> pathList = new ArrayList<String>();
                while (!cacheFiles.isEmpty()) {
                    File file = cacheFiles.get(0);
                    if (file.isDirectory()) {
                        File[] subFiles = file.listFiles();
                        for (File subFile : subFiles) {
                            cacheFiles.add(subFile);
                        }
                    }

                    String filePath = file.getAbsolutePath();
                    Log.d(TAG, "current file info: " + filePath);
                    if (databaseHelper.isFavorite(filePath)) {
                        pathList.add(filePath);
                    }

                    cacheFiles.remove(0);
                }
                databaseHelper.deleteByFilePaths(pathList, true);
                databaseHelper.close();
            } catch (Exception e) {
                Log.e(TAG, "favorite update exception.", e);
            }
            return null;
        }
    }

    /**
     * Only tasks still RUNNING are cancelled, with interruption allowed. Pending and finished
     * tasks are left alone.
     */
    public void cancelFileTask() {
        for (AsyncTask filetask : mTaskList) {
            if (filetask != null) {
                AsyncTask.Status status = filetask.getStatus();
                Log.d(TAG, "file task status: " + status.toString());
                if (status == AsyncTask.Status.RUNNING) {
                    boolean isCancel = filetask.cancel(true);
                    Log.d(TAG, "isCancel: " + isCancel);
                }
            } else {
                Log.e(TAG, "mFileTask == null.");
            }
        }
    }

    /**
     * Non-null means file-selection mode. isSelectingFiles and onOperationButtonCancel depend on
     * it.
     */
    private FileViewActivity.SelectFilesCallback mSelectFilesCallback;

    /**
     * Needs at least one checked item. The suggested name comes from the first one, and the
     * keyboard is toggled after DELAY_MILLIS.
     */
    public void onOperationCompress() {
        Log.d(TAG, "onOperationCompress." + (getSelectedFileList() != null
                ? getSelectedFileList().size() : "getSelectedFileList() is null"));
        if ((getSelectedFileList() == null) || getSelectedFileList().size() <= 0) {
            return;
        }
        String fileName = getDialogDefaultFileName();
        String title = mContext.getString(R.string.dialog_compress_title);

        displayCompressDialog(fileName, title);
        Message msg = mCommonHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mCommonHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * Input type 2. Finishing saves the name and the current selection in CompressedFileManager
     * and enters compress mode. On the category screen it also switches to the storage tab so a
     * destination can be chosen. The later confirm runs compressFile.
     */
    private void displayCompressDialog(String fileName, String title) {
        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(
                mContext, title, fileName,
                2,
                new TextInputDialogCreater.OnFinishListener() {
                    @Override
                    public boolean onFinish(String text) {
                        Util.showTipsForPathSelect(mContext);
                        String compressedFileName = text;
                        CompressedFileManager.getInstance().setmIsCompressFileState(true);
                        CompressedFileManager.getInstance().setmCompressFileName(
                                compressedFileName);
                        CompressedFileManager.getInstance().setmCompressFileList(
                                getSelectedFileList());
                        if (mFileViewListener instanceof FileCategoryActivity) {
                            ((FileCategoryActivity)mFileViewListener).scrollToSDcardTab();
                            try {
                                ((FileExplorerActivity)mContext).getFileViewActivity().
                                        setPath(CompressedUtility.getPathScrollTo());
                            } catch (Exception e) {
                                Log.e(TAG, "displayCompressDialog, " +
                                        "getFileViewActivity().setPath exception.", e);
                            }
                        }
                        ((Activity)mContext).invalidateOptionsMenu();
                        return false;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                }, null);

        Dialog dialog = dialogCreater.getDialog();
        mCreateOrRenameDialog = dialog;
        dialog.show();
        dialogCreater.setTextChangedCallbackForInputDlg();
    }

    /**
     * For files, an extension shorter than 5 characters is dropped. Examples: "photo.jpeg" gives
     * "photo"; "data.backup" keeps its 6-character extension; ".bashrc" is unchanged because its
     * only dot is at index 0. Names over 60 characters are cut to 60 with a toast.
     */
    private String getDialogDefaultFileName() {
        ArrayList<FileInfo> selectedFileList = getSelectedFileList();
        String fileName = selectedFileList.get(0).fileName;
        File file = new File(selectedFileList.get(0).filePath);
        if ((file.isFile()) && (fileName.contains("."))
                && (fileName.lastIndexOf(".") > 0)) {
            if (fileName.substring(fileName.lastIndexOf(".") + 1).length() < 5)
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        if (fileName.length() > 60) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.filename_maximum_prompt));
            fileName = fileName.substring(0, 60);
        }
        return fileName;
    }

    /**
     * Clears states that would compete with a new extract: the secret state, a pending cut or copy
     * (which also clears the selection) and compress mode.
     */
    private void clearOtherState() {
        if (SecretManager.getInstance().isEncryptOrDecryptState()) {
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }
        if ((2 == EditUtility.getLastOperation())
                || (0 == EditUtility.getLastOperation())) {
            EditUtility.setLastOperation(8);
            clearSelection();
        }
        if (CompressedFileManager.getInstance().isCompressFileState()) {
            CompressedFileManager.getInstance().setmIsCompressFileState(false);
        }
    }

    /**
     * Uses the first checked item, so the selection must not be empty. The type is passed to the
     * ringtone helper unchanged, and a null media URI shows a failure toast.
     */
    public void onOperationSetRingTone(int type) {
        ArrayList<FileInfo> selectedFileList = getSelectedFileList();
        FileInfo fileInfo = selectedFileList.get(0);
        Log.d(TAG, "audo file info: " + fileInfo.toString());
        IRingToneSetHelper helper = new DefaultRingToneSetHelper();
        Uri uri = helper.getRingtoneUri(mContext, fileInfo.filePath);
        Log.d(TAG, "audo file uri: " + ((uri == null) ? "null" : uri.toString()));
        if (uri != null) {
            helper.setRingToneBeginning(mContext, type, uri);
        } else {
            ToastUtil.showToast(mContext, mContext.getString(R.string.bell_set_fail));
        }
    }

    /**
     * Adds a separator only when the current path lacks one. While the name exists, the suffixes
     * 1, 2, 3 and so on are appended with no space. Example: if name N exists, N1 is tried, then
     * N2.
     */
    private File getDefaultFile() {
        String name = mContext.getString(R.string.new_folder_name);

        StringBuffer sb = new StringBuffer(mCurrentPath);
        if (mCurrentPath.endsWith(File.separator)) {
            sb.append(name);
        } else {
            sb.append(File.separator).append(name);
        }

        File newFile = new File(sb.toString());
        int i = 1;
        while (newFile.exists()) {
            newFile = new File(sb.toString() + i);
            i++;
        }
        return newFile;
    }

    /**
     * Parallel arrays: text i labels the tab whose tag is path i. showNavigationPathTab pairs them
     * only up to the shorter length.
     */
    public static class DisplayComponent {
        public String[] mDisplayTexts;
        public String[] mCorrdPaths;
    }

    /**
     * Takes the parent directory and the new name. It returns -1 when the target exists, -2 when
     * mkdir fails and 0 on success. On success the new folder is added to the listener, the parent
     * is scanned, any open create dialog is closed and the list reloads.
     */
    private class FileOperationAsyncTask extends AsyncTask<String, Integer, Integer> {
        private String currentPath = "";
        private String subPath = "";
        private static final int FILE_EXISTS = -1;
        private static final int FILE_CREATE_FAIL = -2;
        private static final int FILE_CREATE_SUCCESS = 0;

        @Override
        protected Integer doInBackground(String... params) {
            currentPath = params[0];
            subPath = params[1];
            Log.d(TAG, "FileOperationAsyncTask, doInBackground, currentPath: " + currentPath +
                    ", subPath: " + subPath);
            File file = new File(Util.makePath(currentPath, subPath));
            if (file.exists()) {
                return FILE_EXISTS;
            }

            Boolean isSuccess = file.mkdir();
            if (isSuccess) {
                return FILE_CREATE_SUCCESS;
            } else {
                return FILE_CREATE_FAIL;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d(TAG, "FileOperationAsyncTask, onPostExecute, result: " + result);
            switch(result) {
                case FILE_EXISTS:
                    Toast.makeText(mContext, R.string.fail_to_create_folder, Toast.LENGTH_SHORT).show();
                    break;
                case FILE_CREATE_FAIL:
                    Toast.makeText(mContext, R.string.gn_fail_to_create_folder, Toast.LENGTH_SHORT).show();
                    break;
                case FILE_CREATE_SUCCESS:
                    String newFolder = Util.makePath(currentPath, subPath);
                    mFileViewListener.addSingleFile(Util.GetFileInfo(newFolder));
                    ScanUtil.scanDirAsync(mContext, currentPath);
                    if (mCreateDirDialog != null) {
                        mCreateDirDialog.dismiss();
                    }
                    onOperationReferesh();
                    break;
                    default:
                        break;
            }
        }
    }

    public void setForcetouchListener() {
        mFileViewListener.setForcetouchListener();
    }

    public void cancelForcetouchListener() {
        mFileViewListener.cancelForcetouchListener();
    }

    /**
     * Only acts when the first checked item has an image MIME type. With OverSeaHelper's flag, a
     * URI from UriParseUtil is attached; otherwise the raw path is parsed as the URI. Launch
     * failures are logged.
     */
    public void onOperationSetPictureAs() {
        ArrayList<FileInfo> selectedFileList = getSelectedFileList();
        FileInfo fileInfo = selectedFileList.get(0);
        Log.d(TAG, "image file info: " + fileInfo.toString());
        String filetype = IntentBuilder.getMimeType(fileInfo.filePath);
        Log.d(TAG, "filetype: " + filetype);
        if (IntentBuilder.isImage(filetype)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (OverSeaHelper.isOverSeaProduct()) {
                intent.setDataAndType(UriParseUtil.getPicUriByFilePath(mContext, fileInfo.filePath),
                        "image/*");
            } else {
                intent.setDataAndType(Uri.parse(fileInfo.filePath), "image/*");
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
}
