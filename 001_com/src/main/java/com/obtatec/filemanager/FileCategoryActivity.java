/*
 * Runs the category home page: it shows storage usage bars and per-category counts and sizes,
 * opens a category either in its own activity or as an in-place list, and hosts the favorite list
 * and a feed ad slot. The visible page is tracked in curViewPage and preViewPage and is switched
 * only through showPage, while updateUI works out the page again from how many storages are
 * mounted. Media broadcasts, the guest-mode setting and auto-refresh callbacks all lead to
 * notifyFileChanged, refreshUI or updateUI, which ask FileCategoryHelper again; its answers return
 * through onFileCategoryInfoChanged and onFileListQueryComplete. Private encrypt and decrypt
 * progress arrives through the onCrypt callbacks and is shown in a progress dialog. onCreateView
 * builds and registers everything, and onDestroyView and onDestroy undo it, so those steps must
 * stay paired.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtatec.filemanager.apk.InstalledAppActivity;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.FileCategoryHelper.CategoryInfo;
import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.privatespace.PrivateOnlyOkDialog;
import com.obtatec.filemanager.privatespace.PrivateSecretCallbackImpl;
import com.obtatec.filemanager.privatespace.PrivateUtil;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.privatespace.crypt.SecretServiceImpl;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.CategoryCache;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ReflectionUtils;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.utils.UriParseUtil;
import com.obtatec.filemanager.view.FileProgressDialog;
import com.obtatec.filemanager.view.GNScrollView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is the IFileInteractionListener of its own FileViewInteractionHub, so the hub calls
 * back into onRefreshFileList, onOperation, getItem, onPick and the other interface methods below.
 */
public class FileCategoryActivity extends AmigoFragment implements IFileInteractionListener,
        FavoriteDatabaseHelper.FavoriteDatabaseListener,
        FileExplorerActivity.IBackPressedListener, FileCategoryHelper.onFileCategoryInfoChangedLisenter,
        AdapterView.OnItemClickListener,
        FavoriteList.IFavoriteForceTouchListener,
        PrivateSecretCallbackImpl.IPrivateSecretCallback,
        PrivateOnlyOkDialog.IPrivateOnlyOkDialog{

    /**
     * Pages the fragment can show. Invalid is the state before the first updateUI and also the
     * "nothing remembered" value of preViewPage. showPage lays out only Home, Favorite, Category
     * and NoSD; for Secret and Invalid it just leaves every other page hidden.
     */
    public enum ViewPage {        
        Home, 
        Favorite, 
        Category, 
        NoSD,
		Invalid,
        Secret
    }
    /**
     * Intent extra holding a string array of extensions. In a pick request that does not set
     * PICK_FOLDER, onCreateView turns it into a custom category through setCustomCategory.
     */
    public static final String EXT_FILTER_KEY = "ext_filter";
    private static final String TAG = "FileManager_FileCategoryActivity";
    private static final String ACTIION_DISPLAY_FILE_STRONGBOX = "com.anyisheng.doctoran.filestrongBox";
    /**
     * Secure-settings key whose value 1 means guest mode is on; it is read and observed only when
     * the system property checked in initGuestMode is "yes".
     */
    private static final String GIONEE_GUEST_MODE = "gionee_guest_mode";
    private View mRootView;
    private FileCategoryHelper mFileCagetoryHelper;
    private AmigoListView mFileListView;
    private FileListCursorAdapter mAdapter;
    private FileViewInteractionHub mFileViewInteractionHub;
    private FileIconHelper mFileIconHelper;
    private FrameLayout mAdContainer;
    private AmigoListView mFavoriteListView;
    private FavoriteList mFavoriteList;
    private SecretList mSecretList;
    /**
     * curViewPage is the page on screen. preViewPage holds the page that was showing when all
     * storage went away, so updateUI can navigate back once storage returns; it is Invalid when
     * nothing is held.
     */
    private ViewPage curViewPage = ViewPage.Invalid;
    private ViewPage preViewPage = curViewPage;
    private ScannerReceiver mScannerReceiver;
    private ContentResolver mResolver;
    private boolean mConfigurationChanged = false;
    private ProgressBar mLoadingProgressBar = null;
    /**
     * True from the moment an in-place category list is opened until its first query result
     * arrives. While it is set, showEmptyView ignores requests to show the empty text and
     * onRefreshFileList shows the loading bar, so an empty message does not flash before data
     * exists.
     */
    private boolean mInitCategoryList = false;
    // progress dialog when encrypting or decrypting files
    private FileProgressDialog mProgressDialog;
    /**
     * Storage and category summaries keyed by fixed labels. refreshProgressbarInfo and
     * saveOtherDataToYouju fill it, refreshStorageInfo clears it, and onStop sends each entry as a
     * statistics event.
     */
    private Map<String, Object> mYoujuMap = new HashMap<String, Object>();
    private TextView mPicTitle;
    private TextView mVideoTitle;
    private TextView mDocTitle;
    private TextView mAppTitle;
    private GNScrollView mScrollView;
    // It is true when the Fragment is refreshed, otherwise it is false
    private boolean mIsNeedRefresh = false;
    private String mFileType;
    /**
     * Guard used by jumpToCategory: while true, taps on home category buttons are ignored. onBack,
     * onNavigation, the Download branch, guest-mode changes and onResume (when no pick type was
     * given) clear it again.
     */
    private boolean mCategoryClicked = false;

    /**
     * Maps each home button id to its category. setupClick registers exactly these nine ids, so
     * every button tap finds an entry here.
     */
    private static HashMap<Integer, FileCategoryHelper.FileCategory> button2Category =
            new HashMap<Integer, FileCategoryHelper.FileCategory>();
    private static final int REQUEST_CODE_CATEGORY_SELETED = 100;
    /**
     * Handler built with the looper of the thread that creates the fragment; the Timer thread in
     * notifyFileChanged posts to it so the page update runs back on that thread. onDestroyView
     * removes all of its pending messages.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_TO_SD_CARD_TAB:
                    scrollToSDcardTab();
                    break;

                case MSG_SCROLL_TO_SD_CARD_TAB_START_FROM_OTHER_APP:
                    scrollToSDcardTab(mActivity.getIntent());
                    break;

                // A batch of file changes has settled. An open create-or-rename dialog is closed
                // first because the file it targets may have changed, then the page is worked out
                // again if the view still exists.
                case MSG_FILE_CHANGED_TIMER:
                    Log.d(TAG, "MSG_FILE_CHANGED_TIMER");
                    if (mFileViewInteractionHub != null) {
                        Dialog dialog = mFileViewInteractionHub.getmCreateOrRenameDialog();
                        if (dialog!= null) {
                            dialog.dismiss();
                        }
                    }
                    if (mRootView != null) {
                        updateUI();
                    }
                    break;

                // Opens the favorite list in place and rebuilds the options menu for that page,
                // the same steps onCategoryClicked takes.
                case MSG_ON_FAVORITE_CLICK:
                    onCategorySelected(FileCategoryHelper.FileCategory.Favorite);
                    mActivity.invalidateOptionsMenu();
                    setHasOptionsMenu(true);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private static final int MSG_FILE_CHANGED_TIMER = 100;

    private static final int MSG_ON_FAVORITE_CLICK = 103;

    private static final int MSG_SCROLL_TO_SD_CARD_TAB = 200;

    private static final int MSG_SCROLL_TO_SD_CARD_TAB_START_FROM_OTHER_APP = 201;

    /**
     * Delay in milliseconds before the tab-switch checks run; the scroll helpers remove a pending
     * message first, so a newer request replaces an older one.
     */
    private static final int MSG_SCROLL_TO_SD_CARD_TAB_DURATION = 200;

    private AutoRefreshData mAutoRefreshData;
    private FileOperationServiceImpl mFileOperationService;
    private ProgressBar mProgressBar;
    private TextView mProgressPercentage;
    private TextView mProgressCount;

    /**
     * Static, so one value is shared by every instance in the process; onCreateView and
     * onDestroyView both reset it to false.
     */
    private static boolean mShareState = false;
    public static final String PICK_FOLDER = "pick_folder";

    private boolean mGuestMode = false;

    private static final int MENUITEM_ID_SECOND = 2;
    private static final int MENUITEM_ID_THIRD = 3;
    private AmigoActivity mActivity;

    private SecretServiceImpl mSecretService;

    /**
     * Pid and time of the last feed ad actually shown. A time of 0 means none has been shown yet,
     * and pauseAd, resumeAd and unLoadAd then do nothing.
     */
    private String mLastAdPid;
    private long mLastAdRefreshTime;

    // Guest mode is opened or closed.
    ContentObserver mSettingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // Reads the guest flag again and rebuilds category info for the new mode. When guest
            // mode has just turned off while on the home page, mCategoryClicked is cleared,
            // because jumpToCategory may have left it true after a blocked picture or video tap.
            Log.d(TAG, "Guest mode changed!");
            initGuestMode();

            if (mFileCagetoryHelper != null) {
                mFileCagetoryHelper.initGnFileCategoryInfo(mGuestMode);
            }

            if (mGuestMode == false) {
                if (isHomePage()) {
                    mCategoryClicked = false;
                }
            }
        }
    };

    /**
     * Static set of ad pids already preloaded in this process. preLoadOtherAdsIfNeed adds a pid
     * before requesting it, so each pid is preloaded at most once, even across new fragment
     * instances.
     */
    private static final Set<String> sPreLoadedAds = new HashSet<>();

    static {
        button2Category.put(R.id.category_music, FileCategoryHelper.FileCategory.Music);
        button2Category.put(R.id.category_video, FileCategoryHelper.FileCategory.Video);
        button2Category.put(R.id.category_picture, FileCategoryHelper.FileCategory.Picture);
        button2Category.put(R.id.category_document, FileCategoryHelper.FileCategory.Doc);
        button2Category.put(R.id.category_apk, FileCategoryHelper.FileCategory.Apk);
        button2Category.put(R.id.category_app_program, FileCategoryHelper.FileCategory.App);
        button2Category.put(R.id.category_compressed_files, FileCategoryHelper.FileCategory.Zip);
        button2Category.put(R.id.category_favorite, FileCategoryHelper.FileCategory.Favorite);
        button2Category.put(R.id.category_download, FileCategoryHelper.FileCategory.Download);
    }

    /**
     * Passed to the first initList in onCreateView, so the home favorite count is filled once the
     * favorite list has loaded.
     */
    private class FavoriteListUpdateListener implements FavoriteList.ListUpdateListener {
        @Override
        public void onFavouriteListUpdate() {
            setFavoriteCategoryCount();
        }
    }

    private void setFavoriteCategoryCount() {
        // The list count is narrowed to int and written into the favorite button as "(n)".
        int count = (int) mFavoriteList.getCount();
        LogUtil.d(TAG, "setFavoriteCategoryCount, count: ", String.valueOf(count));
        setCategoryCount(FileCategoryHelper.FileCategory.Favorite, count);
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
     * size first; a drawable left with its default empty bounds would not appear. The dot is
     * placed on the right side with the configured padding.
     */
    private void addRedDot(TextView TV) {
        Drawable rightDrawable = getResources().getDrawable(R.drawable.red_dot);
        rightDrawable.setBounds(0, 0,
                rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        final int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.red_dot_padding);
        TV.setCompoundDrawablePadding(padding);
        TV.setCompoundDrawables(null, null, rightDrawable, null);
    }

    private void cancelFileTask() {
        mFileViewInteractionHub.cancelFileTask();
    }

    /**
     * A result of 0 from the restore attempt stops here; any other value, including -1 when the
     * reflective call failed, goes on to launch the cleaner activity.
     */
    private void clickClearMenu() {
        int result = recoverySystemmanagerIfUninstall();
        if (result == 0) {
            return;
        }
        startSystemmanagerApp();
    }

    /**
     * Hands the selection to the file-view tab, then selects navigation item 1 so that tab is
     * shown. An empty selection returns before switching; a failure in the hand-off is logged and
     * the tab still switches.
     */
    private void copyFileInFileView(ArrayList<FileInfo> selectedFileList) {
        LogUtil.d(TAG, "copyFileInFileView.");
        if (selectedFileList.size() == 0) {
            return;
        }
        try {
            FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) mActivity;
            fileExplorerActivity.getFileViewActivity().copyFile(selectedFileList);
        } catch (Exception e) {
            Log.e(TAG, "copyFileInFileView, copyFile exception.", e);
        }
        AmigoActionBar actionBar = mActivity.getAmigoActionBar();
        actionBar.setSelectedNavigationItem(1);
    }

    /**
     * Runs after a media scan finishes. The old path recorded by the last directory rename is
     * removed from the external MediaStore files table by an exact match on the DATA column, so
     * the entry under the old name goes away. Unless an exception is thrown, the recorded
     * operation is then overwritten with code 8 and an empty path, so the next scan finds nothing
     * to delete.
     */
    private void deleteOldItemInMediaStore(Context context) {
        try {
            String oldPathInMediaStore = (String) EditUtility
                    .getLastOperationData(EditUtility.RENAME_DIR);
            Log.d(TAG, "oldPathInMediaStore: " + oldPathInMediaStore);

            if (!TextUtils.isEmpty(oldPathInMediaStore)) {
                // delete a {oldPathInMediaStore} file/folder in MediaStore.
                Log.d(TAG, "deleteOldItemInMediaStore, begin to delete.");
                int deletedNum = context.getContentResolver().delete(
                        MediaStore.Files.getContentUri("external"),
                        MediaStore.Files.FileColumns.DATA + " = ?",
                        new String[]{oldPathInMediaStore});
                Log.d(TAG, "deletedNum: " + deletedNum);
            }

            EditUtility.setLastOperationAndData
                    (8, "");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The field is nulled after dismissing, so later progress callbacks in onRealCrypting find no
     * dialog and do nothing.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Acts only in guest mode while the picture or video category is current: any selection is
     * cleared, the host's action mode is finished and onBack leaves the category. In every other
     * case it does nothing. Both onPause and onResume call it.
     */
    private void exitToHomePage() {
        LogUtil.d(TAG, "exitToHomePage.");
        if (mGuestMode == true) {
            if (mFileCagetoryHelper.getCurCategory() == FileCategoryHelper.FileCategory.Picture
                    || mFileCagetoryHelper.getCurCategory() == FileCategoryHelper.FileCategory.Video) {
                //Clear selections and finish action mode when to exit to home page.
                if (mFileViewInteractionHub.getSelectedFileList().size() > 0) {
                    mFileViewInteractionHub.clearSelection();
                    FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) mActivity;
                    ActionMode actionMode = fileExplorerActivity.getActionMode();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }

                onBack();
            }
        }
    }

    /**
     * Ends the host activity's action mode if one is active; onResume calls it before acting on a
     * force-touch launch.
     */
    private void finishActionModeInCategory() {
        FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) getActivity();
        ActionMode actionMode = fileExplorerActivity.getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Returns 0 for categories that have no count view, such as Download, App, Other or Secret;
     * setCategoryCount treats 0 as nothing to update.
     */
    private static int getCategoryCountId(FileCategoryHelper.FileCategory fileCategory) {
        switch (fileCategory) {
            case Music:
                return R.id.category_music_count;
            case Video:
                return R.id.category_video_count;
            case Picture:
                return R.id.category_picture_count;
            case Doc:
                return R.id.category_document_count;
            case Apk:
                return R.id.category_apk_count;
            case Favorite:
                return R.id.category_favorite_count;
            case Zip:
                return R.id.category_compressed_files_count;

            default:
                return 0;
        }
    }

    /**
     * The listener is attached before registering. resetAutoRefreshData undoes both steps, while
     * startAutoRefresh and stopAutoRefresh only resume and pause the registered instance.
     */
    private void initAutoRefreshData() {
        AutoRefreshListenerImpl autoRefreshListener = new AutoRefreshListenerImpl();
        mAutoRefreshData = new AutoRefreshData(mActivity);
        mAutoRefreshData.setmAutoRefreshListener(autoRefreshListener);
        mAutoRefreshData.registeAutoRefreshCategory();
    }

    private void initFileOperationService() {

        mFileOperationService = new FileOperationServiceImpl(mActivity,
                new FileCategoryOperationServiceCallback());

    }

    /**
     * The secure setting is read only when the system property is exactly "yes"; a value of 1
     * means on, any other value or a missing key means off. Otherwise mGuestMode keeps its current
     * value. mResolver must already be set.
     */
    private void initGuestMode() {
        if (SystemProperties.get("ro.gn.guestmode.support").equals("yes")) {
            mGuestMode = Secure.getInt(mResolver, GIONEE_GUEST_MODE, 0) == 1 ? true : false;
        } else {
            Log.d(TAG, "ro.gn.guestmode.support: false");
        }
    }

    private void initSecretService() {
        // The callback wrapper routes crypt events from the service back into the onCrypt methods
        // of this fragment.
        mSecretService = new SecretServiceImpl(mActivity, new PrivateSecretCallbackImpl(this));
    }

    /**
     * Compares the helper's current category infos with the snapshot cached under "category_info".
     * No snapshot means a refresh is needed. Otherwise any category whose size or count differs
     * makes the result true, and categories missing from the snapshot are skipped; a cached
     * picture count of 120 against a current 121 returns true.
     */
    private boolean isNeedRefresh() {
        HashMap<FileCategory, CategoryInfo> historyCategoryInfos =
                (HashMap<FileCategory, CategoryInfo>) CategoryCache
                        .getInstance().getInfo("category_info");
        if (historyCategoryInfos == null) {
            return true;
        }
        boolean isNeedRefresh = false;
        for (FileCategory fileCategory : FileCategoryHelper.getScategories()) {
            CategoryInfo categoryInfo = mFileCagetoryHelper.getCategoryInfos().get(fileCategory);
            CategoryInfo categoryInfoCreateTime = historyCategoryInfos.get(fileCategory);
            if (categoryInfoCreateTime != null) {
                if ((categoryInfo.size != categoryInfoCreateTime.size)
                        || (categoryInfo.count != categoryInfoCreateTime.count)) {
                    Log.d(TAG, fileCategory.toString() + " categoryInfo.size:" + categoryInfo.size
                                    + " " + categoryInfoCreateTime.size + " categoryInfo.count:"
                                    + categoryInfo.count + " "
                                    + categoryInfoCreateTime.count);
                    isNeedRefresh = true;
                }
            }
        }
        return isNeedRefresh;
    }

    /**
     * True only when the host holds an intent with that exact action; resetState and
     * onCategorySelected clear the held intent once it has been acted on, so it triggers once.
     */
    private boolean isStartFromDataGhost() {
        FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) (mActivity);
        Intent intent = fileExplorerActivity.getmIntentFromDataGhost();
        if (intent != null && "gionee.intent.action.FILE_MANAGER_FOR_DATAGHOST".equals(intent
                .getAction())) {
            return true;
        }
        return false;
    }

    public static boolean ismShareState() {
        return mShareState;
    }

    /**
     * In guest mode on the home page, choosing Picture or Video sets mCategoryClicked to true
     * before the guard below, so those two buttons do nothing, and any other category clears it so
     * the tap goes through. Apk and Favorite stop the home scroll view from scrolling, the rest
     * allow it. The guard then lets only the first tap through until mCategoryClicked is cleared,
     * so a quick double tap on Music opens it once.
     */
    private void jumpToCategory(FileCategoryHelper.FileCategory fileCategory) {
        LogUtil.d(TAG, "jump to category ", String.valueOf(fileCategory.toString()));
        if (mGuestMode == true) {
            if (isHomePage()) {
                if (fileCategory == FileCategoryHelper.FileCategory.Picture
                        || fileCategory == FileCategoryHelper.FileCategory.Video) {
                    mCategoryClicked = true;
                } else {
                    mCategoryClicked = false;
                }
            }
        }

        if (fileCategory == FileCategoryHelper.FileCategory.Apk
                || fileCategory == FileCategoryHelper.FileCategory.Favorite) {
            mScrollView.setCanScroll(false);
        } else {
            mScrollView.setCanScroll(true);
        }

        Log.d(TAG, "mCategoryClicked:" + mCategoryClicked);
        if (!mCategoryClicked) {
            mCategoryClicked = true;
            onCategoryClicked(fileCategory);
        }
    }

    /**
     * Gives up when the main ad switch is off or no pid is set. After the first success, a
     * negative minimum interval blocks every later reload, and a non-negative one blocks reloads
     * until that many milliseconds have passed; with an interval of 60000 and a refresh 20000 ms
     * ago it returns. Otherwise the shown ad is released and one feed ad is requested.
     */
    private void loadAdIfNeed() {
        if (!SharedPreferencesUtil.getMainAdSwitch(mActivity)) {
            Log.d(TAG, "loadAdIfNeed: main ad switch false");
            return;
        }
        String adPid = SharedPreferencesUtil.getMainAdPositionId(mActivity);
        if (TextUtils.isEmpty(adPid)) {
            Log.d(TAG, "loadAdIfNeed: main ad pid empty");
            return;
        }
        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(mActivity);
        if (mLastAdRefreshTime != 0 && (adRefreshMinInterval < 0 || Math.abs(System.currentTimeMillis() -
                mLastAdRefreshTime) < adRefreshMinInterval)) {
            Log.d(TAG, String.format("loadAdIfNeed return: mLastAdRefreshTime=%d, current=%d, adRefreshMinInterval=%d",
                    mLastAdRefreshTime, System.currentTimeMillis(), adRefreshMinInterval));
            return;
        }
        Log.d(TAG, String.format("loadAdIfNeed go on: mLastAdRefreshTime=%d, current=%d, adRefreshMinInterval=%d",
                mLastAdRefreshTime, System.currentTimeMillis(), adRefreshMinInterval));
        unLoadAd();
        JJAdManager.getInstance().getFeedAdView(mActivity, "1", adPid, 1,
                new JJAdManager.ADUnifiedListener() {
                    @Override
                    public void loadAdSuccess(List<AdBaseView> list) {
                        // Used only when the activity is still alive and at least one view came
                        // back; only the first view is shown. Recording the pid and time here is
                        // what enables pauseAd, resumeAd and unLoadAd.
                        if (!mActivity.isFinishing() && !mActivity.isDestroyed() && list != null && list.size() > 0) {
                            mLastAdPid = adPid;
                            mLastAdRefreshTime = System.currentTimeMillis();
                            mAdContainer.removeAllViews();
                            list.get(0).setClipViewCornerRadius(mActivity.getResources()
                                    .getDimensionPixelSize(R.dimen.ad_base_view_corner));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            mAdContainer.addView(list.get(0), params);
                            mAdContainer.requestDisallowInterceptTouchEvent(false);
                            mScrollView.setCanScroll(true);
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
     * Opens the category, then rebuilds the options menu so it matches the page now showing.
     */
    private void onCategoryClicked(FileCategoryHelper.FileCategory fileCategory) {
        LogUtil.d(TAG, "on category clicked ", String.valueOf(fileCategory.toString()));
        onCategorySelected(fileCategory);
        mActivity.invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    /**
     * Picture, video, music, document and archive categories open their own activity with request
     * code 1, passing on the launch action so those screens know about pick requests;
     * onActivityResult depends on that code. App is refused with a toast during pick requests.
     * Download points the file-view tab at the public downloads folder and switches to it. Every
     * other category, such as Apk, Favorite, Secret or a custom one, is listed in place.
     */
    private void onCategorySelected(FileCategoryHelper.FileCategory fileCategory) {
        LogUtil.d(TAG, "onCategorySelected, FileCategory: ", fileCategory.name());
        Intent intentFromLauncher = mActivity.getIntent();
        String action = intentFromLauncher.getAction();
        if (FileCategoryHelper.FileCategory.Picture == fileCategory) {
            Log.d(TAG, "picture category.");
            Intent intent = new Intent(mActivity, PictureActivity.class);
            intent.putExtra("action_start_filemanager", action);
            startActivityForResult(intent, 1);
            resetState();
        } else if (FileCategoryHelper.FileCategory.Video == fileCategory) {
            Log.d(TAG, "video category.");
            Intent intent = new Intent(mActivity, VideoActivity.class);
            intent.putExtra("action_start_filemanager", action);
            startActivityForResult(intent, 1);
            resetState();
        } else if (FileCategoryHelper.FileCategory.Music == fileCategory) {
            Log.d(TAG, "music category.");
            Intent intent = new Intent(mActivity, MusicActivity.class);
            intent.putExtra("action_start_filemanager", action);
            startActivityForResult(intent, 1);
            resetState();
        } else if (FileCategoryHelper.FileCategory.Doc == fileCategory) {
            Log.d(TAG, "doc category.");
            Intent intent = new Intent(mActivity, DocActivity.class);
            intent.putExtra("action_start_filemanager", action);
            startActivityForResult(intent, 1);
            resetState();
        } else if (FileCategoryHelper.FileCategory.Zip == fileCategory) {
            Log.d(TAG, "zip category.");
            Intent intent = new Intent(mActivity, ArchiveActivity.class);
            intent.putExtra("action_start_filemanager", action);
            startActivityForResult(intent, 1);
            resetState();
        } else if (FileCategoryHelper.FileCategory.App == fileCategory) {
            Log.d(TAG, "app category.");

            if (!TextUtils.isEmpty(action)
                    && (action.equals(Intent.ACTION_PICK)
                    || action.equals(Intent.ACTION_GET_CONTENT)
                    || action.equals("com.mediatek.filemanager.ADD_FILE"))) {
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.no_support_the_operation));
            } else {
                enterInfoApp();
            }

            resetState();
        } else if (FileCategoryHelper.FileCategory.Download == fileCategory) {
            Log.d(TAG, "download category.");
            try {
                FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) mActivity;
                fileExplorerActivity.getFileViewActivity().setPath(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "onCategorySelected, FileCategory.Download, "
                        + "getFileViewActivity().setPath exceptin.", e);
            }
            setSelectedNavigationItem();
            mCategoryClicked = false;
            resetState();
        } else {
            // Marks the list as loading so the empty text stays hidden and the loading bar can
            // show until onFileListQueryComplete; the old cursor is dropped so stale rows are not
            // shown meanwhile.
            mInitCategoryList = true;
            mAdapter.changeCursor(null);

            // Choosing the current category again keeps its path. isAdded guards getString, which
            // needs the fragment to be attached.
            if (mFileCagetoryHelper.getCurCategory() != fileCategory && isAdded()) {
                mFileCagetoryHelper.setCurCategory(fileCategory);
                mFileViewInteractionHub.setCurCategory(fileCategory);
                mFileViewInteractionHub.setCurrentPath(mFileViewInteractionHub.getRootPath() +
                        getString(mFileCagetoryHelper.getCurCategoryNameResId()));
            }

            if (fileCategory == FileCategoryHelper.FileCategory.Favorite) {
                showPage(ViewPage.Favorite);
            } else if (fileCategory == FileCategoryHelper.FileCategory.Secret) {
                showPage(ViewPage.Secret);
            } else {
                showPage(ViewPage.Category);
            }

            mFileViewInteractionHub.refreshFileList();
            // Tabs pushed for a DataGhost or force-touch launch are removed before the category
            // tab is added, and the launch data is cleared so it is acted on only once.
            if (isStartFromDataGhost()) {
                mFileViewInteractionHub.removeTabAtLast();
                FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) mActivity;
                fileExplorerActivity.setmIntentFromDataGhost(null);
            }

            if (ForceTouchManager.getInstance().isStartFromForceTouchLauncher()) {
                mFileViewInteractionHub.removeTabAtLast();
                ForceTouchManager.getInstance().clearData();
            }

            mFileViewInteractionHub.addTab(getString(mFileCagetoryHelper.getCurCategoryNameResId()), " ");
        }
    }

    private void onRealCryptBegin(boolean encrypt) {
        Log.d(TAG, "onRealCryptBegin.");
        showDialog(encrypt);
    }

    /**
     * Clears the private crypt flags and closes the progress dialog. If the activity is still
     * alive, an OK-only dialog then reports the total and how many files were handled; its OK
     * button leads to onOnlyOkDialogClick.
     */
    private void onRealCryptCancelled(final boolean type, final List<String> result, final int totalFiles) {
        Log.d(TAG, "onRealCryptCancelled.");
        dismissDialog();
        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String title = "";
                    String message = "";
                    // type true means encryption and false decryption; the message takes
                    // totalFiles and result.size() as its two arguments.
                    if (true == type) {
                        title = mActivity.getString(R.string.private_encrypt_interrupt_title);
                        message = mActivity.getString(R.string.private_encrypt_interrupt_message2,
                                totalFiles, result.size());
                    } else if (false == type) {
                        title = mActivity.getString(R.string.private_decrypt_interrupt_title);
                        message = mActivity.getString(R.string.private_decrypt_interrupt_message2,
                                totalFiles, result.size());
                    }
                    new PrivateOnlyOkDialog(mActivity, title, message, FileCategoryActivity.this).getDialog().show();
                }
            });
        } else {
            Log.e(TAG, "isFinishing.");
        }
    }

    private void onRealCryptEnd(final boolean type, final List<String> sourceResult, final List<String> targetResult,
                                final int totalFiles, final int builtInResourceNum) {
        Log.d(TAG, "onRealCryptEnd.");

        // Everything below runs on the UI thread because the result arrives from the crypt
        // service. The processed source paths become a set of Files so the hub can update
        // favorites for them, then the guide may be shown and the page is worked out again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
                SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

                dismissDialog();

                showToast(targetResult, totalFiles, type, builtInResourceNum);

                Set<File> listData = new HashSet<File>();
                for(String fileName : sourceResult){
                    listData.add(new File(fileName));
                }

                mFileViewInteractionHub.updateFavorite(listData);

                SecretManager.getInstance().showSecretGuideIfNeed(mActivity, "has_show_guide");

                if (mRootView != null) {
                    updateUI();
                }
            }
        });
    }

    /**
     * Closes the progress dialog, then PrivateUtil shows the tip chosen by direction and error
     * code.
     */
    private void onRealCryptException(final boolean type, final int errorCode) {
        dismissDialog();
        PrivateUtil.showTip(mActivity, type, errorCode);
    }

    /**
     * The count string is split at "/" and its first two parts are parsed as done and total, so
     * "3/10" shows 3 of 10, while the percentage drives the bar. Once dismissDialog has cleared
     * the dialog, nothing happens.
     */
    private void onRealCrypting(final ResultInfo info) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(info.getPercentage());
                    String count = info.getCount();
                    String[] arg = count.split("/");
                    mProgressDialog.setProgressNumber(Integer.valueOf(arg[0]),
                            Integer.valueOf(arg[1]));
                }

            }
        });
    }

    /**
     * Forwards a pause for the last shown pid to the ad manager; does nothing before an ad has
     * been shown.
     */
    private void pauseAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pids = new ArrayList<>();
        pids.add(mLastAdPid);
        JJAdManager.getInstance().onPause(pids);
    }

    /**
     * For each of three other ad slots whose switch is on and whose pid is non-empty, one feed ad
     * is preloaded with a zero-size position and an empty callback. The pid is recorded before the
     * request, so each is requested at most once per process.
     */
    private void preLoadOtherAdsIfNeed() {
        if (SharedPreferencesUtil.getDadAdSwitch(mActivity)) {
            String pid = SharedPreferencesUtil.getDadAdPositionId(mActivity);
            if (!TextUtils.isEmpty(pid) && !sPreLoadedAds.contains(pid)) {
                sPreLoadedAds.add(pid);
                JJAdManager.getInstance().preLoadFeedAd(mActivity, "1", pid, 1,
                        adBaseView -> {
                        }, new AdPosition.Builder().setWidth(0).setHeight(0).build());
            }
        }
        if (SharedPreferencesUtil.getSearchAdSwitch(mActivity)) {
            String pid = SharedPreferencesUtil.getSearchAdPositionId(mActivity);
            if (!TextUtils.isEmpty(pid) && !sPreLoadedAds.contains(pid)) {
                sPreLoadedAds.add(pid);
                JJAdManager.getInstance().preLoadFeedAd(mActivity, "1", pid, 1,
                        adBaseView -> {
                        }, new AdPosition.Builder().setWidth(0).setHeight(0).build());
            }
        }
        if (SharedPreferencesUtil.getWlanAdSwitch(mActivity)) {
            String pid = SharedPreferencesUtil.getWlanAdPositionId(mActivity);
            if (!TextUtils.isEmpty(pid) && !sPreLoadedAds.contains(pid)) {
                sPreLoadedAds.add(pid);
                JJAdManager.getInstance().preLoadFeedAd(mActivity, "1", pid, 1,
                        adBaseView -> {
                        }, new AdPosition.Builder().setWidth(0).setHeight(0).build());
            }
        }
    }

    /**
     * Gets the current user id and a restore method on PackageManager by reflection, then asks it
     * to restore a fixed package for that user. Returns that method's result, or -1 when any step
     * throws, for example when the method does not exist on this platform.
     */
    private int recoverySystemmanagerIfUninstall() {
        PackageManager pm = mActivity.getPackageManager();
        int result = -1;
        try {
            Method myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
            int userIDReal = (int) myUserIdMethod.invoke(null);
            Class<?> mPackageManager = Class.forName("android.content.pm.PackageManager");
            Method clearCache =
                    mPackageManager.getDeclaredMethod("AmigoRecoverRemovableApp",
                            String.class, int.class);
            String packageName = "com.obtatec.systemmanager";
            result = (Integer) clearCache.invoke(pm, packageName, userIDReal);
            Log.d(TAG, "clickClearMenu-->result=" + result + ", userID=" + userIDReal);
        } catch (Exception e) {
            Log.e(TAG, "clickClearMenu()-->", e);
        }

        return result;
    }

    /**
     * Called by the helper for one category at a time: writes the count, the size for all but
     * Other, and the statistics summary. Unlike refreshCategoryInfo it does not skip Zip and Apk.
     */
    private void refreshFileCategoryInfo(FileCategoryHelper.FileCategory fileCategory) {
        LogUtil.d(TAG, "refreshFileCategoryInfo, fileCategory: " + fileCategory.toString());
        FileCategoryHelper.CategoryInfo categoryInfo = mFileCagetoryHelper.getCategoryInfos()
                .get(fileCategory);
        setCategoryCount(fileCategory, categoryInfo.count);
        if (fileCategory != FileCategoryHelper.FileCategory.Other) {
            setCategorySize(fileCategory, categoryInfo.size);
        }
        saveOtherDataToYouju(fileCategory, categoryInfo);
    }

    private void refreshList() {
        mFileViewInteractionHub.refreshFileList();
    }

    /**
     * type picks the storage: 1, 2 and 3 fill the bar and capacity text with the usb, sd_card and
     * otg ids, and only 1 and 2 also store a statistics summary. It returns early on null info or
     * a missing activity or view, because the background task can finish after the view is gone.
     */
    private void refreshProgressbarInfo(Util.StorageInfo info, int type) {
        if (info == null) {
            Log.e(TAG, "info == null");
            return;
        } else {
            Log.d(TAG, "storage info: " + info.toString());
        }
        if (mActivity == null) {
            Log.e(TAG, "refreshProgressbarInfo,mActivity == null");
            return;
        }
        if (mRootView == null) {
            Log.e(TAG, "refreshProgressbarInfo, mRootView == null " + (mRootView == null));
            return;
        }

        ProgressBar progressBar = null;
        if (type == 1) {
            progressBar = (ProgressBar) mRootView.findViewById(R.id.usb_category_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            setTextView(R.id.usb_card_capacity, mActivity.getString(R.string.storage_capacity,
                    Util.convertStorage(info.used),
                    Util.convertStorage(info.total)));
            mYoujuMap.put("内部存储空间", "total : " + Util.convertStorage(info.total)
                    + " free : " + Util.convertStorage(info.free));
        } else if (type == 2) {
            progressBar = (ProgressBar) mRootView.findViewById(R.id.category_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            setTextView(R.id.sd_card_capacity, mActivity.getString(R.string.storage_capacity,
                    Util.convertStorage(info.used),
                    Util.convertStorage(info.total)));
            mYoujuMap.put("SD卡空间", "total : " + Util.convertStorage(info.total)
                    + " free : " + Util.convertStorage(info.free));
        } else if (type == 3) {
            progressBar = (ProgressBar) mRootView.findViewById(R.id.otg_category_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            setTextView(R.id.otg_capacity, mActivity.getString(R.string.storage_capacity,
                    Util.convertStorage(info.used),
                    Util.convertStorage(info.total)));
        } else {
            Log.e(TAG, "StorageInfoAsyncTask onPostExecute type error.");
        }

        if (progressBar != null) {
            // The used share is truncated to a whole percent: a total of 64 GB with 16 GB free
            // gives 48/64 = 0.75, so the bar shows 75 of 100.
            long used = info.total - info.free;
            float percentage = ((float) used) / info.total;
            int value = (int) (percentage * 100);
            progressBar.setMax(100);
            progressBar.setProgress(value);
        } else {
            Log.e(TAG, "progress bar == null.");
        }
    }

    /**
     * Each of the four titles gets a dot only when both its online flag and its red-dot flag are
     * set. The dot is always removed before it is added, so padding and drawable start from a
     * clean state on every call.
     */
    private void refreshRedDot() {
        if (mPicTitle != null) {
            boolean isShowOnlinePicture =
                    SharedPreferencesUtil.isShowOnlinePicture(mActivity);
            boolean isPictureRedDot = SharedPreferencesUtil.isShowPictureRedDot(mActivity);
            boolean showMoreRed = isShowOnlinePicture && isPictureRedDot;
            if (showMoreRed) {
                removeRedDot(mPicTitle);
                addRedDot(mPicTitle);
            } else {
                removeRedDot(mPicTitle);
            }
        }

        if (mVideoTitle != null) {
            boolean isShowOnlineVideo =
                    SharedPreferencesUtil.isShowOnlineVideo(mActivity);
            boolean isVideoRedDot = SharedPreferencesUtil.isShowVideoRedDot(mActivity);
            boolean showMoreRed = isShowOnlineVideo && isVideoRedDot;
            if (showMoreRed) {
                removeRedDot(mVideoTitle);
                addRedDot(mVideoTitle);
            } else {
                removeRedDot(mVideoTitle);
            }
        }

        if (mDocTitle != null) {
            boolean isShowOnlineDoc =
                    SharedPreferencesUtil.isShowOnlineBook(mActivity);
            boolean isDocRedDot = SharedPreferencesUtil.isShowBookRedDot(mActivity);
            boolean showMoreRed = isShowOnlineDoc && isDocRedDot;
            if (showMoreRed) {
                removeRedDot(mDocTitle);
                addRedDot(mDocTitle);
            } else {
                removeRedDot(mDocTitle);
            }
        }

        if (mAppTitle != null) {
            boolean isShowOnlineApp =
                    SharedPreferencesUtil.isShowOnlineApp(mActivity);
            boolean isAppRedDot = SharedPreferencesUtil.isShowAppRedDot(mActivity);
            boolean showMoreRed = isShowOnlineApp && isAppRedDot;
            if (showMoreRed) {
                removeRedDot(mAppTitle);
                addRedDot(mAppTitle);
            } else {
                removeRedDot(mAppTitle);
            }
        }
    }

    /**
     * Clearing the map first means statistics only describe storages mounted now. Each storage
     * type 1 to 3 is either shown with a task that reads its space, or hidden together with its
     * bar. Type 1 runs on the thread pool, while types 2 and 3 use execute(), which queues them on
     * the serial executor.
     */
    private void refreshStorageInfo() {
        if (mRootView != null) {
            // 1. clear the map.
            mYoujuMap.clear();

            // 2. update ui and calculate size for each dir.
            if (DefaultStorageManager.getInstance().isStorageMounted(1)) {
                View usbView = mRootView.findViewById(R.id.gn_usb_category);
                if (usbView != null) {
                    usbView.setVisibility(View.VISIBLE);
                }
                StorageInfoAsyncTask infoAsyncTask = new StorageInfoAsyncTask(1);
                infoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                View usbView = mRootView.findViewById(R.id.gn_usb_category);
                if (usbView != null) {
                    usbView.setVisibility(View.GONE);
                }

                ProgressBar mProgressBar = (ProgressBar) mRootView
                        .findViewById(R.id.usb_category_bar);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            if (DefaultStorageManager.getInstance().isStorageMounted(2)) {
                View mSdCardView = mRootView.findViewById(R.id.gn_sdcard_category);
                if (mSdCardView != null) {
                    mSdCardView.setVisibility(View.VISIBLE);
                }
                StorageInfoAsyncTask infoAsyncTask = new StorageInfoAsyncTask(2);
                infoAsyncTask.execute();
            } else {
                View mSdCardView = mRootView.findViewById(R.id.gn_sdcard_category);
                if (mSdCardView != null) {
                    mSdCardView.setVisibility(View.GONE);
                }

                ProgressBar mProgressBar = (ProgressBar) mRootView
                        .findViewById(R.id.category_bar);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            if (DefaultStorageManager.getInstance().isStorageMounted(3)) {
                View mOtgView = mRootView.findViewById(R.id.gn_otg_category);
                if (mOtgView != null) {
                    mOtgView.setVisibility(View.VISIBLE);
                }
                StorageInfoAsyncTask infoAsyncTask = new StorageInfoAsyncTask(3);
                infoAsyncTask.execute();
            } else {
                View mOtgView = mRootView.findViewById(R.id.gn_otg_category);
                if (mOtgView != null) {
                    mOtgView.setVisibility(View.GONE);
                }

                ProgressBar mProgressBar = (ProgressBar) mRootView
                        .findViewById(R.id.otg_category_bar);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Favorites are reloaded first, and only in their callback are the counts and the list
     * refreshed, so the favorite count read by refreshCategoryInfo is the updated one.
     */
    private void refreshUI() {
        mFavoriteList.update(new FavoriteList.ListUpdateListener() {
            @Override
            public void onFavouriteListUpdate() {
				refreshCategoryInfo(); 
				if(mFileViewInteractionHub != null){
					mFileViewInteractionHub.refreshFileList();
				} 
			}
        });
    }

    /**
     * Uses the same property check as unregisterGuestMode, so registering and unregistering always
     * match.
     */
    private void registerGuestMode() {
        if (SystemProperties.get("ro.gn.guestmode.support").equals("yes")) {
            mResolver.registerContentObserver(
                    Secure.getUriFor(GIONEE_GUEST_MODE), false, mSettingsObserver);
        }
    }

    /**
     * One receiver is registered with two filters because the first declares the "file" data
     * scheme, and a filter with a scheme does not match an intent without a data URI, such as the
     * favorite-database broadcast. A single unregisterReceiver in onDestroy removes both.
     */
    private void registerScannerReceiver() {
        mScannerReceiver = new ScannerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction("com.obtatec.filemanager.ACTION_REFRESH");
        intentFilter.addDataScheme("file");
        mActivity.registerReceiver(mScannerReceiver, intentFilter);

        IntentFilter intentFilterDatabase = new IntentFilter();
        intentFilterDatabase.addAction("com.obtatec.filemanager.intent.action.FAVORITE_DATABASE_CHANGED");
        mActivity.registerReceiver(mScannerReceiver, intentFilterDatabase);
    }

    private void release() {
        // Releases both services created in onCreateView; called from onDestroyView.
        mSecretService.release();
        mFileOperationService.release();
    }

    private void removeRedDot(TextView TV) {
        TV.setCompoundDrawablePadding(0);
        TV.setCompoundDrawables(null, null, null, null);
    }

    /**
     * The field is set to null afterwards, so startAutoRefresh does nothing after this.
     */
    private void resetAutoRefreshData() {

        mAutoRefreshData.setmAutoRefreshListener(null);
        mAutoRefreshData.unregisterAutoRefreshCategory();
        mAutoRefreshData = null;
    }

    /**
     * Clears the one-shot launch data from a DataGhost intent or the force-touch launcher after a
     * category activity has been started, so onResume does not act on it again.
     */
    private void resetState() {
        if (isStartFromDataGhost()) {
            FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) mActivity;
            fileExplorerActivity.setmIntentFromDataGhost(null);
        }
        if (ForceTouchManager.getInstance().isStartFromForceTouchLauncher()) {
            ForceTouchManager.getInstance().clearData();
        }
    }

    /**
     * Forwards a resume for the last shown pid to the ad manager; does nothing before an ad has
     * been shown.
     */
    private void resumeAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pids = new ArrayList<>();
        pids.add(mLastAdPid);
        JJAdManager.getInstance().onResume(pids);
    }


    /**
     * Unmount or eject ends any selection; every media event and the app's refresh action start
     * the delayed refresh; mount and eject cancel the running file task and reload favorites; scan
     * completion removes a renamed directory's old MediaStore row; favorite-database changes
     * reload favorites and counts.
     */
    private class ScannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "received broadcast: " + action.toString());

            if ((action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
                    || (action.equals(Intent.ACTION_MEDIA_EJECT))) {
                // Resets the recorded edit operation, then finishes whichever action mode is
                // active: the favorite list's own, or the host activity's.
                EditUtility.setLastOperation(EditUtility.NO_OPERATION);
                if (mFileCagetoryHelper.getCurCategory() ==
                        FileCategoryHelper.FileCategory.Favorite) {
                    if (mFavoriteList != null) {
                        mFavoriteList.getArrayAdapter().finishActionMode();
                    }
                } else {
                    if (mActivity != null) {
                        FileExplorerActivity fileExplorerActivity =
                                (FileExplorerActivity) mActivity;
                        ActionMode actionMode = fileExplorerActivity.getActionMode();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                }
            }

            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                    || (action.equals(Intent.ACTION_MEDIA_MOUNTED))
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals("com.obtatec.filemanager.ACTION_REFRESH")
                    || (action.equals(Intent.ACTION_MEDIA_EJECT))) {
                // A burst of these broadcasts leads to one updateUI about a second after the last
                // of them.
                notifyFileChanged();
            }

            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || (action.equals(Intent.ACTION_MEDIA_EJECT))) {
                cancelFileTask();
                mFavoriteList.initList();
            }

            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                deleteOldItemInMediaStore(context);
            }


            if (action.equals("com.obtatec.filemanager.intent.action.FAVORITE_DATABASE_CHANGED")) {
                Log.d(TAG, "favorite, onReceive, FAVORITE_DATABASE_CHANGED.");
                // The favorite empty view and the counts are updated only after the reload has
                // finished.
                mFavoriteList.update(new FavoriteList.ListUpdateListener() {
                    @Override
                    public void onFavouriteListUpdate() {
						updateFavoriteView(); 
						refreshCategoryInfo();
					}		
                });
            }
        }
    }

    /**
     * Stores "number : count storage : size" for five categories under fixed keys, replacing the
     * previous entry; other categories are ignored.
     */
    private void saveOtherDataToYouju(FileCategory fileCategory, CategoryInfo categoryInfo) {
        if (FileCategoryHelper.FileCategory.Video == fileCategory) {
            String value = "number : " + categoryInfo.count + " storage : " + Util
                    .convertStorage(categoryInfo.size);
            mYoujuMap.put("视频容量", value);
        } else if (FileCategoryHelper.FileCategory.Music == fileCategory) {
            String value = "number : " + categoryInfo.count + " storage : " + Util
                    .convertStorage(categoryInfo.size);
            mYoujuMap.put("音乐容量", value);
        } else if (FileCategoryHelper.FileCategory.Doc == fileCategory) {
            String value = "number : " + categoryInfo.count + " storage : " + Util
                    .convertStorage(categoryInfo.size);
            mYoujuMap.put("文档容量", value);
        } else if (FileCategoryHelper.FileCategory.Picture == fileCategory) {
            String value = "number : " + categoryInfo.count + " storage : " + Util
                    .convertStorage(categoryInfo.size);
            mYoujuMap.put("图片容量", value);
        } else if (FileCategoryHelper.FileCategory.Apk == fileCategory) {
            String value = "number : " + categoryInfo.count + " storage : " + Util
                    .convertStorage(categoryInfo.size);
            mYoujuMap.put("APK容量", value);
        }
    }

    /**
     * Switches to the second tab only while at least one of the listed busy states (encrypt or
     * decrypt, compress, extract, private crypt, cut or copy) is active; when none is, it logs and
     * returns. During a private crypt it also requires the encrypt dial code to exist.
     */
    public void scrollToSDcardTab() {
        Log.d(TAG, "scrollToSDcardTab.");
        if (!(SecretManager.getInstance().isEncryptOrDecryptState() ||
                CompressedFileManager.getInstance().isCompressFileState() ||
                CompressedFileManager.getInstance().isExtractFileState() ||
                SecretManager.getInstance().isPrivateEncryptOrDecryptState() ||
                mFileViewInteractionHub.isCutOrCopyState())) {
            Log.d(TAG, "isEncryptOrDecryptState: " +
                    SecretManager.getInstance().isEncryptOrDecryptState() +
                    ", isCompressFileState: " +
                    CompressedFileManager.getInstance().isCompressFileState() +
                    ", isExtractFileState: " +
                    CompressedFileManager.getInstance().isExtractFileState() +
                    ", isPrivateEncryptOrDecryptState: " +
                    SecretManager.getInstance().isPrivateEncryptOrDecryptState());

            return;
        }

        if (SecretManager.getInstance().isPrivateEncryptOrDecryptState()) {
            if (!SecretManager.getInstance().isEncryptDialcodeExists(mActivity)) {
                Log.d(TAG, "isPrivateEncryptOrDecryptState: " +
                        SecretManager.getInstance().isPrivateEncryptOrDecryptState() +
                        ", isEncryptDialcodeExists: " +
                        SecretManager.getInstance().isEncryptDialcodeExists(mActivity));

                return;
            }
        }

        setSelectedNavigationItem();
    }

    /**
     * Switches to the second tab when Util.isContainsApp accepts the launch intent; a null intent
     * is logged and ignored.
     */
    private void scrollToSDcardTab(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "scrollToSDcardTab, intent == null");
            return;
        }
        boolean isContainsApp = Util.isContainsApp(intent);
        Log.d(TAG, "scrollToSDcardTab, isContainsApp: " + isContainsApp);
        if (isContainsApp) {
            setSelectedNavigationItem();
        }
    }

    private void scrollToSDcardTabIfNeed() {
        // Removing the pending message first means several calls within 200 ms run the check once.
        handler.removeMessages(MSG_SCROLL_TO_SD_CARD_TAB);
        handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_SD_CARD_TAB,
                MSG_SCROLL_TO_SD_CARD_TAB_DURATION);
    }

    private void scrollToSDcardTabIfNeedFromOtherApp() {
        handler.removeMessages(MSG_SCROLL_TO_SD_CARD_TAB_START_FROM_OTHER_APP);
        handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_SD_CARD_TAB_START_FROM_OTHER_APP,
                MSG_SCROLL_TO_SD_CARD_TAB_DURATION);
    }

    private void setCategoryBarValue(FileCategoryHelper.FileCategory fileCategory, long value) {
    }

    /**
     * A negative count shows "(?)", otherwise "(n)", so 5 becomes "(5)". setTextView posts the
     * change to the UI thread, so callers may be on any thread.
     */
    private void setCategoryCount(FileCategoryHelper.FileCategory fileCategory, long count) {
        Log.d(TAG, "setCategoryCount, fileCategory: " + fileCategory.name() + ", count: " + count);
        int id = getCategoryCountId(fileCategory);
        if (id == 0) {
            Log.e(TAG, "id == 0");
            return;
        }

        if (count < 0) {
            setTextView(id, "(?)");
        } else {
            setTextView(id, "(" + count + ")");
        }
    }

    public ViewPage getCurrentViewPage() {
        return curViewPage;
    }

    /**
     * Gives the internal, sd card and otg titles the theme's primary content color, but only when
     * the color manager says colors must change; missing title views are skipped.
     */
    private void setupChangeColor() {
        final AmigoTextView internalTitle = (AmigoTextView) mRootView.findViewById(R.id.internal_title);
        if (internalTitle != null && ChameleonColorManager.isNeedChangeColor()) {
            int RGB = ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1();
            internalTitle.setTextColor(RGB);
        }
        final AmigoTextView sdcardTitle = (AmigoTextView) mRootView.findViewById(R.id.sdcard_title);
        if (sdcardTitle != null && ChameleonColorManager.isNeedChangeColor()) {
            int RGB = ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1();
            sdcardTitle.setTextColor(RGB);
        }
        final AmigoTextView otgTitle = (AmigoTextView) mRootView.findViewById(R.id.otg_title);
        if (otgTitle != null && ChameleonColorManager.isNeedChangeColor()) {
            int RGB = ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1();
            otgTitle.setTextColor(RGB);
        }
    }

    /**
     * The string resource only serves as a second "known category" check. The legend shows the
     * formatted size, or an empty text for a negative size; categories outside the switch are left
     * unchanged.
     */
    private void setCategorySize(FileCategoryHelper.FileCategory fileCategory, long size) {
        int legendId = 0;
        int string = 0;
        switch (fileCategory) {
            case Music:
                legendId = R.id.category_legend_music;
                string = R.string.category_music;
                break;
            case Video:
                legendId = R.id.category_legend_video;
                string = R.string.category_video;
                break;
            case Picture:
                legendId = R.id.category_legend_picture;
                string = R.string.category_picture;
                break;
            case Doc:
                legendId = R.id.category_legend_document;
                string = R.string.category_document;
                break;
            case Apk:
                legendId = R.id.category_legend_apk;
                string = R.string.category_apk;
                break;
            case Favorite:
                legendId = R.id.category_legend_favorite;
                string = R.string.category_favorite;
                break;
            case Zip:
                legendId = R.id.category_legend_compressed_files;
                string = R.string.category_zip;
                break;
        }

        if (legendId != 0 && string != 0) {
            if (size < 0) {
                setTextView(legendId, "");
            } else {
                setTextView(legendId, Util.convertStorage(size));
            }
        }
    }

    private void setupCategoryInfo() {
        // Must run before initFileCategoryInfo in onCreateView; passing this lets the helper
        // report changed category info through onFileCategoryInfoChanged.
        mFileCagetoryHelper = new FileCategoryHelper(mActivity, this);
    }

    private void setupClick() {
        setupClick(R.id.category_music);
        setupClick(R.id.category_video);
        setupClick(R.id.category_picture);
        setupClick(R.id.category_document);
        setupClick(R.id.category_apk);
        setupClick(R.id.category_app_program);
        setupClick(R.id.category_compressed_files);
        setupClick(R.id.category_favorite);
        setupClick(R.id.category_download);
    }

    /**
     * Every id must exist in the inflated layout. All buttons share onClickListener, which maps
     * the id through button2Category.
     */
    private void setupClick(int id) {
        View button = mRootView.findViewById(id);
        button.setOnClickListener(onClickListener);
    }

    /**
     * Horizontal bar from 0 to 100, titled by direction. The cancel button asks the service to
     * stop encrypting or decrypting according to the same type. setCancelable(false) keeps back or
     * outside taps from closing the dialog during the operation.
     */
    private void showDialog(final boolean type) {
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(
                ProgressDialog.STYLE_HORIZONTAL);
        if (true == type) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_encypting));
        } else if (false == type) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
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
     * On the home page the view is always hidden. Elsewhere, when showing, the text is chosen by
     * the current category; categories without a case keep whatever text was set last.
     */
    private void showEmptyView(boolean show) {
        LogUtil.d(TAG, "showEmptyView, show: " + show
                + ", mInitCategoryList: " + mInitCategoryList);
        if (show && mInitCategoryList) {
            return;
        }
        View emptyView = mActivity.findViewById(R.id.empty_view_categoty);
        if (emptyView != null) {
            if (isHomePage()) {
                emptyView.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_tv);
                FileCategoryHelper.FileCategory category = mFileCagetoryHelper.getCurCategory();
                if (show) {
                    switch (category) {
                        case Music:
                            textView.setText(R.string.no_music_file);
                            break;
                        case Video:
                            textView.setText(R.string.no_video_file);
                            break;
                        case Picture:
                            textView.setText(R.string.no_picture_file);
                            break;
                        case Doc:
                            textView.setText(R.string.no_doc_file);
                            break;
                        case Zip:
                            textView.setText(R.string.no_zip_file);
                            break;
                        case Apk:
                            textView.setText(R.string.no_apk_file);
                            break;
                        case Favorite:
                            textView.setText(R.string.no_favorite_file);
                            break;
                        default:
                            break;
                    }
                }
                emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Same rules as showEmptyView but always uses the favorite text and has no loading guard.
     */
    private void showFavEmptyView(boolean show) {
        LogUtil.d(TAG, "showFavEmptyView, show: " + show);
        View emptyView = mActivity.findViewById(R.id.empty_view_categoty);
        if (emptyView != null) {
            if (isHomePage()) {
                emptyView.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_tv);
                if (show) {
                    textView.setText(R.string.no_favorite_file);
                }
                emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns at once when the page is unchanged, so repeated calls do not touch views or the
     * menu. Otherwise every page is hidden and the requested one shown; switching to Home also
     * rebuilds the category tab once after a configuration change.
     */
    private void showPage(ViewPage viewPage) {
        LogUtil.d(TAG, "showPage, viewPage: " + viewPage);
        if (curViewPage == viewPage) {
            return;
        }

        curViewPage = viewPage;
        showView(R.id.file_path_list, false);
        showView(R.id.my_navigationbar, false);
        showView(R.id.category_page, false);
        showView(R.id.sd_not_available_page, false);

        mFavoriteList.show(false);
        showEmptyView(false);

        switch (viewPage) {
            case Home:
                setLoadingProgressBarVisible(false);
                showView(R.id.category_page, true);
                setHasOptionsMenu(false);
                if (mConfigurationChanged) {
                    FileExplorerActivity act = (FileExplorerActivity) mActivity;
                    act.reInstantiateCategoryTab();
                    mConfigurationChanged = false;
                }
                break;

            case Favorite:
                showView(R.id.my_navigationbar, true);
                mFavoriteList.show(true);
                setHasOptionsMenu(true);
                showFavEmptyView(mFavoriteList.getCount() == 0);
                break;

            case Category:
                showView(R.id.my_navigationbar, true);
                showView(R.id.file_path_list, true);
                setHasOptionsMenu(true);
                showEmptyView(mAdapter.getCount() == 0);
                break;

            case NoSD:
                showView(R.id.sd_not_available_page, true);
                break;
			default:
				break; 
        }
    }

    /**
     * Same rules as showFavEmptyView, using the secret text.
     */
    private void showSecretEmptyView(boolean show) {
        LogUtil.d(TAG, "showSecretEmptyView, show: " + show);
        View emptyView = mActivity.findViewById(R.id.empty_view_categoty);
        if (emptyView != null) {
            if (isHomePage()) {
                emptyView.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_tv);
                if (show) {
                    textView.setText(R.string.no_secret_file);
                }
                emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * success is the number of produced target files. All done gives a success toast; none done
     * gives a failure toast, with an extra note for encryption when builtInResourceNum is
     * positive; otherwise both counts are shown, so 10 files with 7 done shows 7 and 3. The failed
     * count is held at 0 if more targets than files are reported.
     */
    private void showToast(List<String> targetResult, int totalFiles, boolean type,
                           int builtInResourceNum) {
        int success = targetResult.size();

        Log.d(TAG, "total: " + totalFiles + "success:" + success);

        if (totalFiles == success) {
            ToastUtil.showToast(mActivity,
                    mActivity.getString(type ? R.string.private_encrypt_success
                            : R.string.private_decrypt_success));
        } else if (success == 0) {
            if (builtInResourceNum > 0) {
                ToastUtil.showToast(mActivity,
                        type ? mActivity.getString(R.string.private_encrypt_fail) + ", " + mActivity.getString(R.string.private_msg_cannot_encrypt)
                                : mActivity.getString(R.string.private_decrypt_fail));
            } else {
                ToastUtil.showToast(mActivity,
                        mActivity.getString(type ? R.string.private_encrypt_fail
                                : R.string.private_decrypt_fail));
            }
        } else {
            if (builtInResourceNum > 0) {
                String encryptMsg = mActivity.getString(R.string.private_encrypt_fail_num, success,
                        (totalFiles - success) > 0 ? (totalFiles - success) : 0) + ", " + mActivity.getString(R.string.private_msg_part) + mActivity.getString(R.string.private_msg_cannot_encrypt);
                String decryptMsg = mActivity.getString(R.string.private_decrypt_fail_num, success,
                        (totalFiles - success) > 0 ? (totalFiles - success) : 0);
                ToastUtil.showToast(mActivity,
                        type ? encryptMsg : decryptMsg);
            } else {
                ToastUtil.showToast(mActivity,
                        type ? mActivity.getString(R.string.private_encrypt_fail_num, success,
                                (totalFiles - success) > 0 ? (totalFiles - success) : 0) :
                                mActivity.getString(R.string.private_decrypt_fail_num, success,
                                        (totalFiles - success) > 0 ? (totalFiles - success) : 0));
            }
        }
    }

    /**
     * Logs instead of failing when the root view or the requested view is missing.
     */
    private void showView(int id, boolean show) {
        if (mRootView == null) {
            Log.e(TAG, "mRootView == null");
            return;
        }
        View view = mRootView.findViewById(id);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            Log.e(TAG, "view == null:" + id);
        }
    }

    /**
     * Maps the held intent's exact MIME type to a category; other types do nothing. Each match
     * opens its own activity, and that branch clears the held intent through resetState.
     */
    private void startFromDataGhost() {
        Intent intentFromDataGhost = ((FileExplorerActivity) (mActivity)).getmIntentFromDataGhost();
        if ("video/*".equals(intentFromDataGhost.getType())) {
            onCategorySelected(FileCategoryHelper.FileCategory.Video);
        } else if ("image/*".equals(intentFromDataGhost.getType())) {
            onCategorySelected(FileCategoryHelper.FileCategory.Picture);
        } else if ("audio/*".equals(intentFromDataGhost.getType())) {
            onCategorySelected(FileCategoryHelper.FileCategory.Music);
        } else if ("text/*".equals(intentFromDataGhost.getType())) {
            onCategorySelected(FileCategoryHelper.FileCategory.Doc);
        }
    }

    /**
     * Each known action logs a statistics event and opens the matching category; unknown or empty
     * actions do nothing.
     */
    private void startFromForceTouchLauncher(String actionFromForceTouchLauncher) {
        Log.d(TAG, "startFromForceTouchLauncher-action: " + actionFromForceTouchLauncher);

        if (TextUtils.isEmpty(actionFromForceTouchLauncher)) {
            return;
        }

        if ("com.obtatec.filemanager.intent.action.browsepicture".equals(actionFromForceTouchLauncher)) {
            Statistics.onEvent(mActivity, "\u538b\u611f\u6253\u5f00\u56fe\u7247");
            onCategorySelected(FileCategoryHelper.FileCategory.Picture);
        } else if ("com.obtatec.filemanager.intent.action.browsemusic".equals(actionFromForceTouchLauncher)) {
            Statistics.onEvent(mActivity, "\u538b\u611f\u6253\u5f00\u97f3\u4e50");
            onCategorySelected(FileCategoryHelper.FileCategory.Music);
        } else if ("com.obtatec.filemanager.intent.action.browsevideo".equals(actionFromForceTouchLauncher)) {
            Statistics.onEvent(mActivity, "\u538b\u611f\u6253\u5f00\u89c6\u9891");
            onCategorySelected(FileCategoryHelper.FileCategory.Video);
        } else if ("com.obtatec.filemanager.intent.action.browsedocument".equals(actionFromForceTouchLauncher)) {
            Statistics.onEvent(mActivity, "\u538b\u611f\u6253\u5f00\u6587\u6863");
            onCategorySelected(FileCategoryHelper.FileCategory.Doc);
        }
    }

    /**
     * Same flow as copyFileInFileView, but the file-view tab is asked to move the files.
     */
    private void startMoveToFileView(ArrayList<FileInfo> selectedFileList) {
        LogUtil.d(TAG, "startMoveToFileView.");
        if (selectedFileList.size() == 0) {
            return;
        }
        try {
            FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) mActivity;
            fileExplorerActivity.getFileViewActivity().moveToFile(selectedFileList);
        } catch (Exception e) {
            Log.e(TAG, "startMoveToFileView, moveToFile exception.", e);
        }
        AmigoActionBar actionBar = mActivity.getAmigoActionBar();
        actionBar.setSelectedNavigationItem(1);
    }

    /**
     * Implicit intent built from an action and a category; if nothing can handle it, the exception
     * is logged.
     */
    private void startSystemmanagerApp() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.obtatec.rubbishcleaner");
            intent.addCategory("com.obtatec.rubbishcleaner.category");
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "start com.obtatec.rubbishcleaner exception.", e);
        }
    }

    /**
     * Destroys the last shown ad through the ad manager and empties its container; does nothing if
     * none was shown. mLastAdRefreshTime is kept, so a later loadAdIfNeed still waits out the
     * minimum interval.
     */
    private void unLoadAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pids = new ArrayList<>();
        pids.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(pids);
        mAdContainer.removeAllViews();
    }

    private void unregisterGuestMode() {
        if (SystemProperties.get("ro.gn.guestmode.support").equals("yes")) {
            mResolver.unregisterContentObserver(mSettingsObserver);
        }
    }

    /**
     * Changes the favorite empty view only while Favorite is the current category.
     */
    private void updateFavoriteView() {
        int count = (int) mFavoriteList.getCount();

        if (mFileCagetoryHelper.getCurCategory() == FileCategoryHelper.FileCategory.Favorite) {
            if (count == 0) {
                showFavEmptyView(true);
            } else {
                showFavEmptyView(false);
            }

        }
    }

    /**
     * Keys with no stored value are skipped, so a storage that was not mounted at the last refresh
     * sends nothing.
     */
    private void uploadDataToYouju(String type) {
        // the collected storage info for this key is sent as one event
        if (mYoujuMap.get(type) != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(type, (String) mYoujuMap.get(type));
            Statistics.onEvent(mActivity, type, null, map);
        }
    }

    @Override
    public void addSingleFile(FileInfo file) {
        LogUtil.d(TAG, "addSingleFile, file: " + file.toString());
        refreshList();
    }

    /**
     * Only cancels encryption; decryption is cancelled from the progress dialog's button.
     */
    public void cancelCrypt() {
        Log.d(TAG, "cancelCrypt.");
        if (mSecretService != null) {
            mSecretService.cancelEncryptFiles();
        }
    }

    public void encrypt() {
        Log.d(TAG, "encrypt.");
        if (mFileViewInteractionHub != null) {
            mFileViewInteractionHub.doEncrypt();
        }
    }

    /**
     * Returns null on the NoSD and Home pages, where the adapter's contents are not on screen.
     */
    public Collection<FileInfo> getAllFilesUri() {
        if (getCurrentViewPage() != ViewPage.NoSD && getCurrentViewPage() != ViewPage.Home) {
            return mAdapter.getAllFiles();
        }
        return null;
    }

    public FileCategoryHelper.FileCategory getCurCategory() {
        return mFileCagetoryHelper.getCurCategory();
    }

    public boolean isHomePage() {
        return curViewPage == ViewPage.Home;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the one onCategorySelected uses. An OK result from a category activity
        // is passed on as this activity's result and the activity finishes, which completes a pick
        // started from another app.
        if ((Activity.RESULT_OK == resultCode)
                && (1 == requestCode)) {
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A category or favourite list: bulk starts its multi-choice mode, sort the sort dialog. Home:
     * search, the cleaner and remote access (whose red dot is then seen).
     */
    @Override
    public void onAmigoOptionsItemSelected(MenuItem item) {
        LogUtil.d(TAG, "onAmigoOptionsItemSelected, item: " + item.getTitle());
        int id = item.getItemId();
        if (id == R.id.action_bulk) {
            FileCategory category = mFileCagetoryHelper.getCurCategory();
            if (category == FileCategory.Favorite) {
                mFavoriteList.getArrayAdapter().enterMultiChoiceMode();
            } else if (category == FileCategory.Secret) {
                mSecretList.getArrayAdapter().enterMultiChoiceMode();
            } else {
                mAdapter.enterMultiChoiceMode();
            }
        } else if (id == R.id.gn_category_sort) {
            mFileViewInteractionHub.onOperationSort();
        } else if (id == MENUITEM_ID_SECOND) {
            mFileViewInteractionHub.onOperationSearch();
        } else if (id == MENUITEM_ID_THIRD) {
            clickClearMenu();
        } else if (id == 1) {
            SharedPreferencesUtil.setWlanRedDot(mActivity, false);
            startActivity(new Intent(mActivity, ServerControlRealActivity.class));
        }
    }

    /**
     * With storage mounted and a list page showing, it first clears mCategoryClicked and asks the
     * hub to return to the previous navigation view. On Home, NoSD or without a hub it returns
     * false so the host handles back; otherwise the hub's own back handling decides.
     */
    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        boolean sdcardReady = DefaultStorageManager.getInstance().getStorageMountedCount() > 0;
        if (sdcardReady) {
            if (!isHomePage() && curViewPage != ViewPage.Invalid) {
                mCategoryClicked = false;
                if (mFileViewInteractionHub != null) {
                    mFileViewInteractionHub.showPrevNavigationView("category_back");
                }
            }
        }

        if (isHomePage() || curViewPage == ViewPage.NoSD || mFileViewInteractionHub == null) {
            Log.d(TAG, "isHomePage() || curViewPage == ViewPage.NoSD || mFileViewInteractionHub " +
                    "== null, return false.");
            return false;
        }

        if (!isHomePage() && curViewPage == ViewPage.Invalid && mFileViewInteractionHub == null) {
            Log.d(TAG, "mFileViewInteractionHub == null : "
                    + (mFileViewInteractionHub == null));
        }

        if (mFileViewInteractionHub != null) {
            return mFileViewInteractionHub.onBackPressed();
        }
        return false;
    }

    @Override
    public void onCreateAmigoOptionsMenu(Menu menu) {
        LogUtil.d(TAG, "onCreateAmigoOptionsMenu.");
    }

    /**
     * Order matters: mActivity is set first because almost every helper uses it, the helper is
     * created before its info is loaded, and mResolver is set before initGuestMode and
     * registerGuestMode read it. Pick requests switch the hub to pick mode; a type extra sets
     * mCategoryClicked so home taps are ignored. Services and auto refresh come last, and auto
     * refresh is paused while required permissions are still missing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        setShareState(false);
        mActivity = (AmigoActivity) getActivity();
        setRoomView(inflater.inflate(R.layout.file_explorer_category_light, container, false));

        mLoadingProgressBar = (ProgressBar) mRootView.findViewById(R.id.loading_progressbar);
        setLoadingProgressBarVisible(false);

        curViewPage = ViewPage.Invalid;
        mFileViewInteractionHub = new FileViewInteractionHub(this);
        mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
        mFileViewInteractionHub.setRootPath("/");
        mFileIconHelper = new FileIconHelper();

        mScrollView = (GNScrollView) mRootView.findViewById(R.id.category_page);
        mAdContainer = (FrameLayout) mScrollView.findViewById(R.id.category_ad_container);

        mFavoriteListView = (AmigoListView) mRootView.findViewById(R.id.favorite_list);
        mFavoriteListView.setDividerPaddingStart((int) mActivity.getResources()
                .getDimension(R.dimen.listview_diretory_margin_left));
        mFavoriteList = new FavoriteList(savedInstanceState, mActivity, mFavoriteListView, this, this, mFileIconHelper);
        mFavoriteList.initList(new FavoriteListUpdateListener());

        mAdapter = new FileListCursorAdapter(savedInstanceState, mActivity, null, mFileViewInteractionHub, mFileIconHelper);
        mFileListView = (AmigoListView) mRootView.findViewById(R.id.file_path_list);
        mFileListView.setDividerPaddingStart((int) mActivity.getResources()
                .getDimension(R.dimen.listview_diretory_margin_left));
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mFileListView);
        mPicTitle = (TextView) mRootView.findViewById(R.id.category_picture_title);
        mVideoTitle = (TextView) mRootView.findViewById(R.id.category_video_title);
        mDocTitle = (TextView) mRootView.findViewById(R.id.category_document_title);
        mAppTitle = (TextView) mRootView.findViewById(R.id.category_app_title);

        setupClick();
        setupCategoryInfo();
        setupChangeColor();
        mResolver = mActivity.getContentResolver();
        initGuestMode();
        mFileCagetoryHelper.initFileCategoryInfo(mGuestMode);
        updateUI();

        registerScannerReceiver();

        Intent intentFromLauncher = mActivity.getIntent();
        String action = intentFromLauncher.getAction();
        if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_PICK)
                || action.equals(Intent.ACTION_GET_CONTENT)
                || action.equals("com.mediatek.filemanager.ADD_FILE"))) {
            mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.Pick);
            mFileType = intentFromLauncher.getStringExtra("type");
            if (mFileType != null) {
                mCategoryClicked = true;
            } else {
                mCategoryClicked = false;
            }
            boolean pickFolder = intentFromLauncher.getBooleanExtra(PICK_FOLDER, false);
            if (!pickFolder) {
                String[] exts = intentFromLauncher.getStringArrayExtra(EXT_FILTER_KEY);
                if (exts != null) {
                    mFileCagetoryHelper.setCustomCategory(exts);
                }
            }
        }

        setForcetouchListener();
        mFileViewInteractionHub.addTab(getString(R.string.tab_category), "");
        registerGuestMode();
        initSecretService();
        initFileOperationService();
        initAutoRefreshData();
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions() &&
                RuntimePermissionsManager.hasNeedRequiredPermissions(mActivity)) {
            stopAutoRefresh();
        }

        scrollToSDcardTabIfNeedFromOtherApp();

        return mRootView;
    }

    @Override
    public void onCryptBegin(boolean encrypt) {
        onRealCryptBegin(encrypt);
    }

    @Override
    public void onCryptCancelled(boolean encrypt, List<String> targetResult, int totalFiles) {
        onRealCryptCancelled(encrypt, targetResult, totalFiles);
    }

    @Override
    public void onCryptEnd(boolean encrypt, List<String> sourceResult, List<String> targetResult,
                           int totalFiles, int builtInResourceNum) {
        onRealCryptEnd(encrypt, sourceResult, targetResult, totalFiles, builtInResourceNum);
    }

    @Override
    public void onCryptException(boolean encrypt, Exception e, int errorCode) {
        onRealCryptException(encrypt, errorCode);
    }

    @Override
    public void onCrypting(final ResultInfo resultInfo) {
        onRealCrypting(resultInfo);
    }

    /**
     * Runs on the UI thread: both adapters redraw, then the matching empty view is updated; for
     * non-favorite categories only while a category list is showing.
     */
    @Override
    public void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mFavoriteList.getArrayAdapter().notifyDataSetChanged();
                if (mFileCagetoryHelper.getCurCategory() != FileCategory.Favorite) {
                    if (curViewPage == ViewPage.Category) {
                        showEmptyView(mAdapter.getCount() == 0);
                    }
                } else {
                    showFavEmptyView(mFavoriteList.getArrayAdapter().getCount() == 0);
                }
            }
        });
    }

    /**
     * The receiver registered in onCreateView is unregistered here rather than in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy.");
        if (mActivity != null) {
            mActivity.unregisterReceiver(mScannerReceiver);
        }
    }

    /**
     * Closes both list databases, cancels a pending delayed refresh under the shared lock and
     * clears the pick type. All handler messages are dropped so no delayed updateUI touches the
     * destroyed view; then services, dialog, auto refresh, icon helper and ad are released.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView.");
        if (mFavoriteList != null) {
            mFavoriteList.closeDatabase();
        }
        FileCategoryActivity.setShareState(false);
        super.onDestroyView();
        mIsNeedRefresh = false;
        synchronized (mTimerLock) {
            if (timer != null) {
                timer.cancel();
            }
        }
        if (mFileType != null) {
            mFileType = null;
            mCategoryClicked = false;
        }
        mFileCagetoryHelper.removeMessage();
        unregisterGuestMode();

        // clear all the messages.
        handler.removeCallbacksAndMessages(null);
        release();
        dismissDialog();
        resetAutoRefreshData();

        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter.closeDatabase();
        }

        if (mFileIconHelper != null) {
            mFileIconHelper.stop();
            mFileIconHelper = null;
        }
        unLoadAd();
    }

    @Override
    public void onFavoriteDatabaseChanged() {
        LogUtil.d(TAG, "onFavoriteDatabaseChanged.");
		updateFavoriteView();
    }

    @Override
    public void onFileCategoryInfoChanged(FileCategoryHelper.FileCategory fileCategory) {
        LogUtil.d(TAG, "onFileCategoryInfoChanged, fileCategory: " + fileCategory.name());
        refreshFileCategoryInfo(fileCategory);
    }

    /**
     * Results are dropped while no storage is mounted or when the cursor is already closed.
     * mInitCategoryList is cleared before showEmptyView so an empty result can now show its text,
     * and the new cursor then replaces the old one in the adapter.
     */
    @Override
    public void onFileListQueryComplete(Cursor cursor) {
        Log.d(TAG, "onFileListQueryComplete.");
        // should not get files info when all storage is umounted.
        int sdcardCount = DefaultStorageManager.getInstance().getStorageMountedCount();
        if (sdcardCount == 0) {
            return;
        }

        mInitCategoryList = false;
        setLoadingProgressBarVisible(false);
        if (cursor != null && cursor.isClosed()) {
            return;
        }

        try {
            showEmptyView(cursor == null || cursor.getCount() == 0);
        } catch (Exception e) {
            Log.e(TAG, "onFileListQueryComplete: exception = " + e);
        }

        if (mAdapter != null) {
            mAdapter.changeCursor(cursor);
        } else {
            Log.e(TAG, "onFileListQueryComplete, mAdapter == null.");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mFileViewInteractionHub.onListItemClick(parent, view, position, id);
    }

    @Override
    public boolean onMenuKeyDown() {
        LogUtil.d(TAG, "onMenuKeyDown.");
        // Both key handlers return true on the home page or while a cut or copy is pending.
        return isHomePage() || mFileViewInteractionHub.isCutOrCopyState();
    }
    public boolean onMenuKeyUp() {
        LogUtil.d("FileExplorerTabActivity", "onMenuKeyDown isHomePage()=" + isHomePage());
        return isHomePage() || mFileViewInteractionHub.isCutOrCopyState();
    }
    @Override
    public boolean onNavigation(String path) {
        LogUtil.d(TAG, "onNavigation, path: " + path);
        // Any navigation request returns to the home page and lets category taps through again.
        mCategoryClicked = false;
        showPage(ViewPage.Home);
        return true;
    }

    @Override
    public void onOnlyOkDialogClick() {
        SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        if (mRootView != null) {
            updateUI();
        }
    }

    /**
     * Handles three hub operations: 3 returns to the home page, 104 and 106 hand the selection to
     * the file-view tab to copy or move it and then clear it. Any other id returns false so the
     * hub handles it itself.
     */
    @Override
    public boolean onOperation(int id) {
        switch (id) {
            case 3:
                LogUtil.d(TAG, "onOperation, menu up level.");
                setHasOptionsMenu(false);
                showPage(ViewPage.Home);
                return true;

            case 104:
                LogUtil.d(TAG, "onOperation, menu copy.");
                copyFileInFileView(mFileViewInteractionHub.getSelectedFileList());
                mFileViewInteractionHub.clearSelection();
                return true;

            case 106:
                LogUtil.d(TAG, "onOperation, menu move.");
                startMoveToFileView(mFileViewInteractionHub.getSelectedFileList());
                mFileViewInteractionHub.clearSelection();
                return true;
        }
        return false;
    }

    /**
     * A non-empty selection turns off the refresh check for the next resume, so the list and its
     * selection are left as they are; otherwise onResume decides through isNeedRefresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause.");
        if (mFileViewInteractionHub != null
                && mFileViewInteractionHub.getSelectedFileList().size() > 0) {
            mIsNeedRefresh = false;
        } else {
            mIsNeedRefresh = true;
        }
        exitToHomePage();
        pauseAd();
    }

    /**
     * Turns the file path into a Uri, parses it into an Intent with read permission granted,
     * returns it as the result and finishes; a failure is logged and the activity stays open.
     */
    @Override
    public void onPick(FileInfo f) {
        Log.d(TAG, "onPick, fileInfo: " + f.toString());
        try {
            Uri uri = UriParseUtil.getUri(f.filePath);
            Intent intent = Intent.parseUri(uri.toString(), 0);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.setResult(Activity.RESULT_OK, intent);

            mActivity.finish();
        } catch (Exception e) {
            Log.e(TAG, "onPick return exception.", e);
        }
    }

    /**
     * Rebuilt from scratch each time, and only Category, Favorite and Home get items. List pages
     * inflate the category menu: for Favorite and Secret, bulk is enabled only with at least one
     * item and sort is hidden, while other categories let the hub adjust it. Home gets search,
     * clear and remote access with ids 2, 3 and 1, matched in onAmigoOptionsItemSelected. The menu
     * is then shown only when some storage is mounted.
     */
    @Override
    public void onPrepareAmigoOptionsMenu(Menu menu) {
        menu.clear();
        Log.d(TAG, "onPrepareAmigoOptionsMenu. curViewPage = " + curViewPage);

        if (curViewPage != ViewPage.Category &&
                curViewPage != ViewPage.Favorite &&
                curViewPage != ViewPage.Home) {
            setHasOptionsMenu(false);
            return;
        }

        if (!isHomePage()) {
            new MenuInflater(mActivity).inflate(R.menu.gn_category_menu_light, menu);

            if (mFileCagetoryHelper.getCurCategory() == FileCategory.Favorite) {
                MenuItem bulk = menu.findItem(R.id.action_bulk);
                bulk.setTitle(R.string.operation_bulk);

                if (mFavoriteList.getArrayAdapter().getCount() != 0) {
                    bulk.setEnabled(true);
                } else {
                    bulk.setEnabled(false);
                }

                MenuItem sort = menu.findItem(R.id.gn_category_sort);
                sort.setVisible(false);

            } else if (mFileCagetoryHelper.getCurCategory() == FileCategory.Secret) {
                MenuItem bulk = menu.findItem(R.id.action_bulk);
                if (mSecretList.getArrayAdapter().getCount() != 0) {
                    bulk.setEnabled(true);
                } else {
                    bulk.setEnabled(false);
                }

                MenuItem sort = menu.findItem(R.id.gn_category_sort);
                sort.setVisible(false);

            } else {
                mFileViewInteractionHub.onPrepareOptionsMenu(menu);
            }
        } else {
            // Current fragment is Home.
            MenuItem item02 = menu.add(0, MENUITEM_ID_SECOND,
                    0, R.string.menu_item_search);
            item02.setIcon(R.drawable.custom_menu_search_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem item03 = menu.add(0, MENUITEM_ID_THIRD,
                    0, R.string.menu_item_clear);
            item03.setIcon(R.drawable.ic_menu_clear_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            boolean showRemoteRedDot = SharedPreferencesUtil.isShowWlanManagerRedDot(mActivity);
            if (showRemoteRedDot) {
                menu.add(0, 1, 0, R.string.tab_remote)
                        .setIcon(R.drawable.ic_menu_remote_manager_light_reddot)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, 1, 0, R.string.tab_remote)
                        .setIcon(R.drawable.custom_menu_remote_light)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        if (DefaultStorageManager.getInstance().getStorageMountedCount() > 0) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
    }

    /**
     * Favorite, All and Secret are not cursor lists, so false tells the caller no query was
     * started. Otherwise a query with the chosen sort method begins, and its cursor arrives in
     * onFileListQueryComplete.
     */
    @Override
    public boolean onRefreshFileList(String path, FileSortHelper sort) {
        FileCategory curCategory = mFileCagetoryHelper.getCurCategory();
        LogUtil.d(TAG, "onRefreshFileList, path: ", path, ", FileSortHelper: ", sort.toString(), "curCategory: ", curCategory.name());
        if (curCategory == FileCategory.Favorite || curCategory == FileCategory.All || curCategory == FileCategory.Secret) {
            return false;
        }
        if (mInitCategoryList) {
            setLoadingProgressBarVisible(true);
        }

        mFileCagetoryHelper.query(curCategory, sort.getSortMethod());
        return true;
    }
    /**
     * The flag set in onPause is checked against the cached snapshot. When a refresh is needed it
     * is skipped during action mode, and that early return also skips the later steps; the home
     * page reloads counts and storage, and a list page asks again. Otherwise the home page still
     * refreshes the storage bars. Pending tab switches, force-touch and DataGhost launches follow,
     * then the ad resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        startAutoRefresh();
        exitToHomePage();
        Log.d(TAG, "refreshRedDot");
        refreshRedDot();

        if (mIsNeedRefresh) {
            mIsNeedRefresh = isNeedRefresh();
        }

        Log.d(TAG, "onResume.mIsNeedRefresh:" + mIsNeedRefresh);

        if (mFileViewInteractionHub != null && mIsNeedRefresh) {
            if (mAdapter.ismIsInActionMode()) {
                Log.d(TAG, "is in action mode ");
                return;
            } else if (isHomePage()) {
                refreshCategoryInfo();
            } else {
                mFileViewInteractionHub.refreshFileList();
                if (curViewPage == ViewPage.NoSD) {
                    showEmptyView(false);
                }
            }
        } else {
            if (isHomePage()) {
                refreshStorageInfo();
            }
        }

        mIsNeedRefresh = false;

        if (mFileType == null) {
            mCategoryClicked = false;
        }

        scrollToSDcardTabIfNeed();

        if (ForceTouchManager.getInstance().isStartFromForceTouchLauncher()) {
            finishActionModeInCategory();
            ForceTouchManager.getInstance();
            startFromForceTouchLauncher(ForceTouchManager.getInstance().getmActionFromLauncher());
        }

        if (isStartFromDataGhost()) {
            startFromDataGhost();
        }

        resumeAd();
    }

    /**
     * The ad load waits 700 ms after start and is skipped when the activity is finishing or
     * destroyed; preloading the other slots runs either way.
     */
    @Override
    public void onStart() {
        super.onStart();
        mScrollView.postDelayed(() -> {
            if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
                loadAdIfNeed();
            }
            preLoadOtherAdsIfNeed();
        }, 700);
    }

    /**
     * Sends each stored summary as a statistics event, then pauses auto refresh until the next
     * onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop.");
        uploadDataToYouju("内部存储空间");
        uploadDataToYouju("SD卡空间");
        uploadDataToYouju("视频容量");
        uploadDataToYouju("音乐容量");
        uploadDataToYouju("文档容量");
        uploadDataToYouju("图片容量");
        uploadDataToYouju("APK容量");

        stopAutoRefresh();
    }

    /**
     * Types 8 and 7 finish any action mode. Those two plus 2 and -1 close an open create-or-rename
     * dialog, reload favorites, work out the page again and cancel the running file task. Each
     * group is wrapped so an exception is only logged.
     */
    public void onUsbStateChanged(int type) {
        Log.d(TAG, "onUsbStateChanged, state: " + type);

        // if sdcard is unmounted, finish the actionmode.
        if (type == 8
                || type == 7) {
            try {
                EditUtility.setLastOperation(EditUtility.NO_OPERATION);
                if (mFileCagetoryHelper.getCurCategory() ==
                        FileCategoryHelper.FileCategory.Favorite) {
                    if (mFavoriteList != null) {
                        mFavoriteList.getArrayAdapter().finishActionMode();
                    }
                } else {
                    if (mActivity != null) {
                        FileExplorerActivity fileExplorerActivity =
                                (FileExplorerActivity) mActivity;
                        ActionMode actionMode = fileExplorerActivity.getActionMode();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onUsbStateChanged finish exception.", e);
            }
        }

        // if usb, sdcard, unmounted or usb connected, dismiss dialog.
        if (type == 8
                || type == 7
                || type == 2
                || type == -1) {
            try {
                if (mFileViewInteractionHub != null) {
                    Dialog dialog = mFileViewInteractionHub.getmCreateOrRenameDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                mFavoriteList.initList();

                if (mRootView != null) {
                    updateUI();
                }

                cancelFileTask();
            } catch (Exception e) {
                Log.e(TAG, "onUsbStateChanged update exception.", e);
            }
        }
    }

    /**
     * Outside guest mode the helper refreshes its counts; in guest mode its info is loaded again
     * for that mode instead. Zip and Apk are skipped here, Favorite takes its count from the
     * favorite list rather than from the helper, and Other gets no size.
     */
    public void refreshCategoryInfo() {
        LogUtil.d(TAG, "refreshCategoryInfo() to refresh storage size");

        refreshStorageInfo();

        if (mGuestMode == false) {
            mFileCagetoryHelper.refreshCategoryInfo();
        } else {
            mFileCagetoryHelper.initFileCategoryInfo(mGuestMode);
        }
        FileCategory[] scategories = FileCategoryHelper.getScategories();
        for (FileCategoryHelper.FileCategory fileCategory : scategories) {
            FileCategoryHelper.CategoryInfo categoryInfo = mFileCagetoryHelper.getCategoryInfos()
                    .get(fileCategory);
			if (fileCategory == FileCategoryHelper.FileCategory.Zip
					|| fileCategory == FileCategoryHelper.FileCategory.Apk) {
				continue;
			}

            if (fileCategory == FileCategoryHelper.FileCategory.Favorite) {
                int count = (int) mFavoriteList.getCount();
                setCategoryCount(fileCategory, count);
            } else {
                setCategoryCount(fileCategory, categoryInfo.count);
            }
            if (fileCategory != FileCategoryHelper.FileCategory.Other) {
                setCategorySize(fileCategory, categoryInfo.size);
            }
        }
    }

    @Override
    public void refreshUIAfterExitActionMode() {
        refreshUI();
    }

    /**
     * Every UI update that may come from another thread goes through here to the host activity.
     */
    @Override
    public void runOnUiThread(Runnable action) {
        LogUtil.d(TAG, "runOnUiThread.");
        mActivity.runOnUiThread(action);
    }

    /**
     * Set by the host on a configuration change; the next switch to Home rebuilds the category tab
     * and clears it.
     */
    public void setConfigurationChanged(boolean changed) {
        mConfigurationChanged = changed;
    }

    /**
     * Acts only when the list view class has the preview callback method, checked by name through
     * reflection. Both lists get preview and menu callbacks that share this fragment's helper,
     * hub, pick type and icon helper.
     */
    @Override
    public void setForcetouchListener() {
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            if (mFileListView != null) {
                mFileListView.setForceTouchPreviewCallback(new ForceTouchPreviewCallbackImpl(
                        mActivity, mFileCagetoryHelper, mFileViewInteractionHub, mFileType, this, mFileIconHelper));
                mFileListView.setForceTouchMenuCallback(new ForceTouchMenuCallbackImpl(mActivity, this, mFileViewInteractionHub));
            } else {
                Log.e(TAG, "setForcetouchListener, mFileListView == null.");
            }

            if (mFavoriteListView != null) {
                //type = 1 for favorite
                mFavoriteListView.setForceTouchPreviewCallback(new ForceTouchPreviewCallbackImpl(
                        mActivity, mFileCagetoryHelper, mFileViewInteractionHub, mFileType, this, mFileIconHelper, 1));
                mFavoriteListView.setForceTouchMenuCallback(new ForceTouchMenuCallbackImpl(mActivity, this, mFileViewInteractionHub, 1));
            } else {
                Log.e(TAG, "setForcetouchListener, mFavoriteListView == null.");
            }
        }
    }

    @Override
    public void cancelForcetouchListener() {
        // Checks the same method as setForcetouchListener before removing the callbacks from both
        // lists.
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            mFileListView.setForceTouchPreviewCallback(null);
            mFileListView.setForceTouchMenuCallback(null);

            mFavoriteListView.setForceTouchPreviewCallback(null);
            mFavoriteListView.setForceTouchMenuCallback(null);
        }
    }

    /**
     * Overrides the fragment method to drive the host's menu hide mode instead; ignored before
     * onCreateView has set mActivity.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        if (mActivity == null) {
            return;
        }

        setOptionsMenu(hasMenu);
    }

    /**
     * Also invalidates the options menu on every call, so the menu is rebuilt when loading starts
     * or ends.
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

    private void setOptionsMenu(boolean needShow) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(needShow));
        mActivity.setOptionsMenuHideMode(!needShow, needShow);
    }

    @Override
    public void setOptionMenuFalse() {
        LogUtil.d(TAG, "setOptionMenuFalse.");
        setHasOptionsMenu(false);
    }

    private void setRoomView(View view) {
        mRootView = view;
    }

    /**
     * Selects navigation item 1, the tab that the copy, move and Download paths switch to, only if
     * it is not already selected.
     */
    private void setSelectedNavigationItem() {
        FileExplorerActivity fileExplorerActivity = (FileExplorerActivity)mActivity;
        AmigoActionBar actionBar = fileExplorerActivity.getAmigoActionBar();
        int currentIndex = actionBar.getSelectedNavigationIndex();
        Log.d(TAG, "setSelectedNavigationItem, tab index: " + currentIndex);
        if (currentIndex != 1) {
            actionBar.setSelectedNavigationItem(1);
        }
    }

    public static void setShareState(boolean state) {
        mShareState = state;
    }

    /**
     * Posts to the UI thread; the null check runs when the task executes because the view may be
     * gone by then.
     */
    private void setTextView(final int id, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRootView != null) {
                    ((TextView) mRootView.findViewById(id)).setText(text);
                }
            }
        });
    }

    @Override
    public boolean shouldHideMenu(int itemId) {
        LogUtil.d(TAG, "shouldHideMenu.");
        // True for three fixed hub item ids, which the hub then hides on this page.
        return itemId == 100
                || itemId == 105
                || itemId == 117;
    }

    @Override
    public void sortCurrentList(FileSortHelper sort) {
        LogUtil.d(TAG, "sortCurrentList, sort: " + sort.toString());
        refreshList();
    }

    /**
     * While either list is in action mode, the fragment registers itself as a watcher with that
     * adapter instead of refreshing now; otherwise it reloads favorites and counts through
     * refreshUI, the same refresh refreshUIAfterExitActionMode performs.
     */
    private class AutoRefreshListenerImpl implements AutoRefreshData.AutoRefreshListener {

        @Override
        public void onCategoryRefresh() {
            Log.d(TAG, "AutoRefreshListenerImpl-onCategoryRefresh.");
            if (mAdapter.ismIsInActionMode()) {
                mAdapter.addWatcher(FileCategoryActivity.this);
            } else if (mFavoriteList.getArrayAdapter().isInActionMode()) {
                mFavoriteList.getArrayAdapter().addWatcher(FileCategoryActivity.this);
            } else {
                refreshUI();
            }
        }

    }

    public void startAutoRefresh() {
        if (mAutoRefreshData != null) {
            mAutoRefreshData.onResume();
        }
    }

    public void stopAutoRefresh() {
        mAutoRefreshData.onPause();
    }

    private Timer timer;
    /**
     * Static, so every instance shares one lock; it guards the timer field against
     * notifyFileChanged and onDestroyView running at once.
     */
    private static final Object mTimerLock = new Object();

    /**
     * Each call cancels the pending timer and schedules a new one, so a run of calls leads to one
     * MSG_FILE_CHANGED_TIMER a second after the last. The timer thread only posts to handler, so
     * updateUI runs on the handler's thread.
     */
    public void notifyFileChanged() {
        synchronized (mTimerLock) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer = null;
                    Message msg = new Message();
                    msg.what = MSG_FILE_CHANGED_TIMER;
                    handler.sendMessage(msg);
                }
            }, 1000);
        }
    }

    /**
     * With storage mounted: leaving NoSD navigates back first if the page before was Favorite or
     * Category, then shows Home and forgets that page; Invalid also goes to Home. Counts are
     * refreshed, the list queried again unless the last edit was DELETE or operation 5, and the
     * hub notified. With no storage the menu is hidden and NoSD shown. Exceptions are only logged.
     */
    public void updateUI() {
        try {
            LogUtil.d(TAG, " updateUI() ");

            boolean sdcardReady =
                    DefaultStorageManager.getInstance().getStorageMountedCount() > 0;
            LogUtil.d(TAG, " updateUI() curViewPage=" + curViewPage + " preViewPage=" +
                    preViewPage + " sdCardReady=" + sdcardReady);
			if (sdcardReady) {
				if (curViewPage == ViewPage.NoSD) {
					if (preViewPage == ViewPage.Favorite
							|| preViewPage == ViewPage.Category) {
						if (mFileViewInteractionHub != null) {
							mFileViewInteractionHub.showPrevNavigationView("category_back");
						}
					}
					showPage(ViewPage.Home);
					preViewPage = ViewPage.Invalid;
				} else if (curViewPage == ViewPage.Invalid) {
					showPage(ViewPage.Home);
				}
				refreshCategoryInfo();
                if (EditUtility.DELETE != EditUtility.getLastOperation()
                        && 5 != EditUtility
                        .getLastOperation()) {
                    mFileViewInteractionHub.refreshFileList();
                }
                mFileViewInteractionHub.nodifyDataChanged();
            } else {
                setHasOptionsMenu(false);
                // Only the first page before the loss is kept, so further updates while on NoSD do
                // not overwrite it with NoSD.
                if (preViewPage == ViewPage.Invalid) {
                    preViewPage = curViewPage;
                }
                showPage(ViewPage.NoSD);
            }
        } catch (Exception e) {
            Log.d(TAG, "file category activity update ui exception.", e);
        }
    }

    private void enterInfoApp() {
        startActivity(new Intent(getContext(), InstalledAppActivity.class));
    }

    /**
     * Returns the host activity captured in onCreateView, so it is null before that runs.
     */
    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public FileViewInteractionHub getFileViewInteractionHub() {
        return mFileViewInteractionHub;
    }

    @Override
    public Collection<FileInfo> getAllFiles() {
        LogUtil.d(TAG, "getAllFiles.");
        return mAdapter.getAllFiles();
    }

    @Override
    public String getRealPath(String fileName) {
        LogUtil.d(TAG, "getRealPath, displayPath: " + fileName);
        // Always returns an empty string here, whatever name is given.
        return "";
    }

    @Override
    public int getItemCount() {
        LogUtil.d(TAG, "getItemCount.");
        return mAdapter.getCount();
    }

    @Override
    public FileInfo getItem(int pos) {
        LogUtil.d(TAG, "getItem, pos: " + pos);
        return mAdapter.getFileItem(pos);
    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    @Override
    public View getViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public FavoriteList getFavoriteList() {
        return mFavoriteList;
    }

    @Override
    public boolean shouldShowOperationPane() {
		return true; 
    }

    @Override
    public SecretServiceImpl getmSecretService() {
        return mSecretService;
    }

    static class FileCategoryOperationServiceCallback extends FileOperationServiceCallbackImpl {
    }

    @Override
    public FileOperationServiceImpl getmFileOperationService() {
        return mFileOperationService;
    }

    /**
     * Reads the free and total space of one storage from its mount path on a background thread.
     * The loading bar is shown before and hidden after, and refreshProgressbarInfo applies the
     * result on the UI thread.
     */
    private class StorageInfoAsyncTask extends AsyncTask<Void, Void, Util.StorageInfo> {
        private int mStorageType;

        public StorageInfoAsyncTask(int type) {
            mStorageType = type;
        }

        @Override
        protected void onPreExecute() {
            setLoadingProgressBarVisible(true);
            super.onPreExecute();
        }

        @Override
        protected Util.StorageInfo doInBackground(Void... params) {
            String path = DefaultStorageManager.getInstance().getStorageMountPath(mStorageType);
            return Util.getStorageInfo(path);
        }

        @Override
        protected void onPostExecute(Util.StorageInfo info) {
            setLoadingProgressBarVisible(false);
            refreshProgressbarInfo(info, mStorageType);
            super.onPostExecute(info);
        }
    }

    /**
     * Collects the database id of each file in list order and deletes them all from the current
     * category in one helper call.
     */
    @Override
    public void deleteFilesRecord(List<FileInfo> fileInfo) {
        LogUtil.d(TAG, "deleteFilesRecord.");
        if (fileInfo == null) {
            return;
        }
        if (fileInfo.size() < 0) {
            return;
        }
        long[] Ids = new long[fileInfo.size()];
        for (int i = 0; i < fileInfo.size(); i++) {
            FileInfo info = fileInfo.get(i);
            Ids[i] = info.dbId;
        }
        mFileCagetoryHelper.delete(mFileCagetoryHelper.getCurCategory(), Ids);
    }

    @Override
    public void displayOptionMenu() {
        LogUtil.d(TAG, "displayOptionMenu.");
    }

    @Override
    public void displayMenuIfCancelCopy() {
        LogUtil.d(TAG, "displayMenuIfCancelCopy.");
        setHasOptionsMenu(true);
    }

    /**
     * Taps are acted on only on the home page: the id is mapped to a category, a statistics event
     * is logged and jumpToCategory applies its guards.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick ", curViewPage.toString());
            if (curViewPage == ViewPage.Home) {
                FileCategory category = button2Category.get(v.getId());

                uploadDataToYouju(category);

                jumpToCategory(category);
            }
        }
    };

    /**
     * Logs one statistics event per category type; Download and App have no event here.
     */
    private void uploadDataToYouju(FileCategory category) {
        if (FileCategoryHelper.FileCategory.Music == category) {
            Statistics.onEvent(mActivity, "\u97f3\u4e50\u5206\u7c7b");
        } else if (FileCategoryHelper.FileCategory.Video == category) {
            Statistics.onEvent(mActivity, "\u89c6\u9891\u5206\u7c7b");
        } else if (FileCategoryHelper.FileCategory.Picture == category) {
            Statistics.onEvent(mActivity, "\u56fe\u7247\u6d4f\u89c8");
        } else if (FileCategoryHelper.FileCategory.Doc == category) {
            Statistics.onEvent(mActivity, "\u6587\u6863\u5206\u7c7b");
        } else if (FileCategoryHelper.FileCategory.Apk == category) {
            Statistics.onEvent(mActivity, "\u5e94\u7528\u5206\u7c7b");
        } else if (FileCategoryHelper.FileCategory.Favorite == category) {
            Statistics.onEvent(mActivity, "\u6536\u85cf\u5206\u7c7b");
        } else if (FileCategoryHelper.FileCategory.Zip == category) {
            Statistics.onEvent(mActivity, "\u538b\u7f29\u5206\u7c7b");
        }
    }

}
