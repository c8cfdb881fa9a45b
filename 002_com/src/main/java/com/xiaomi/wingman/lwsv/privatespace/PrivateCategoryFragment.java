/*
 * Runs the private-space category screen: a home page with size and count summaries for six file
 * categories, and drill-down pages that show one category's files in a grid (pictures) or a list
 * (the rest). mCurPage holds the navigation state. showPage switches view visibility and asks the
 * secret service for summary info on the home page or for file data on a drill-down page. The
 * service answers through the SecretCallback methods, which either fill the shared mList behind
 * both adapters or write the summary views. Encrypt, decrypt, delete and open operations report
 * begin, progress and end through the same callbacks, which show and dismiss dialogs and then ask
 * the host PrivateActivity to refresh.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoProgressDialog;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.wingman.lwsv.ad.view.BaseGridView;
import com.baidu.wingman.lwsv.ad.view.BreadCrumbs;
import com.baidu.wingman.lwsv.ad.view.BreadCrumbs.OnBreadCrumbsViewClickListener;
import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.huawei.wingman.lwsv.data.CategoryEnum02Adapter;
import com.huawei.wingman.lwsv.domain.ActionModeEvent;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.vivo.wingman.lwsv.filemanager.Clipboard;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper.FileCategory;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;
import com.xiaomi.wingman.lwsv.privatespace.PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog;
import com.xiaomi.wingman.lwsv.privatespace.PrivateOnlyOkDialog.IPrivateOnlyOkDialog;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CategoryInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ISecretService;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.SecretCallback;
import com.xiaomi.wingman.lwsv.privatespace.crypt.SecretServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the secret-service callback and both dialog callback interfaces, so service results
 * and dialog button presses all come back into this fragment. The PrivateFragment overrides such
 * as isExit, update, refreshUI, doEncrypt and finishActionMode are the host's entry points.
 */
public class PrivateCategoryFragment extends PrivateFragment implements OnClickListener,
        OnBreadCrumbsViewClickListener, SecretCallback, IPrivateOnlyOkDialog,
        IPrivateOkAndCancelDialog {

    private static final String TAG = "FileManager_PrivateCategoryFragment";
    /**
     * Row positions in the apk/zip list. They must match the order in which
     * updateCategoryEnum02Data adds rows (apk first, then zip), so reordering one means reordering
     * the other.
     */
    private static final int PAGE_APK = 0;
    private static final int PAGE_ZIP = 1;

    private View mContentView;
    private AmigoActivity mActivity;
    private ISecretService mSecretService;

    private BreadCrumbs mBreadCrumbNavigation;
    private LinearLayout mGridAndListView;
    private LinearLayout mCategoryView;
    private BaseGridView mGridView;
    private View categoryMusic;
    private View categoryVideo;
    private View categoryPicture;
    private View categoryDocument;

    private AmigoListView mListView;
    private AmigoListView categoryEnum02ListView;

    private ProgressBar mLoadingProgressBar;
    private PrivateListDataAdapter mListAdapter;
    private PrivateGridDataAdapter mGridAdapter;
    /**
     * One list is shared by both adapters and the item click listener. It is cleared and refilled
     * in place rather than replaced, because this same reference was handed to each of them in
     * initAdapter.
     */
    private List<FileInfo> mList;

    /**
     * Drives which views are visible, which empty-view text is shown, which adapter leaves action
     * mode and which menu items appear; onAttach resets it to HOME.
     */
    private PrivateViewPage mCurPage = PrivateViewPage.HOME;
    private LinearLayout mEmptyView;

    // 用于删除和打开文件时弹出圆形的等待框
    private Dialog mDialog = null;
    // 用于加密和解密时弹出进度条
    private FileProgressDialog mProgressDialog = null;
    private AmigoTextView mEmptyTextView;

    private TextView mPictureSize;
    private TextView mPictureCount;
    private TextView mMusicSize;
    private TextView mMusicCount;
    private TextView mDocSize;
    private TextView mVideoCount;
    private TextView mDocCount;

    /**
     * Backing rows for the apk/zip list, each a map with the keys type, count and legend; the
     * whole list is rebuilt on every update.
     */
    private List<Map<String, String>> mCategoryEnum02Data;
    private CategoryEnum02Adapter mCategoryEnum02Adapter;

    /*继续添加视频*/
    private TextView mVideoSize;

    /**
     * Collects a count and a size per category from the summary callbacks. It is cleared whenever
     * the home page is shown and passed to Statistics.onEvent in onStop.
     */
    private Map<String, Object> mYoujuMap = new HashMap<String, Object>();
    /**
     * Order in which the home page requests summaries; each entry triggers one getInfoByCategory
     * call, and the answers arrive in onCategoryInfoQueryComplete.
     */
    private FileCategory[] mCategories = new FileCategory[]{
            FileCategory.Picture,//图片
            FileCategory.Music,//音乐
            FileCategory.Video,//视频
            FileCategory.Doc,//文档
            FileCategory.Apk,//Apk
            FileCategory.Zip};//Zip


    /* listview and gridview scroll positions */
    private int mListViewPosition = 0;
    /**
     * Recorded by the scroll listeners when scrolling stops and reapplied in updateUI after each
     * data load.
     */
    private int mGridViewPosition = 0;

    /**
     * Set from setUserVisibleHint; while false, onPrepareOptionsMenu leaves the menu untouched.
     */
    private boolean mIsVisibleToUser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach.");
        //设置当前页为主页
        mCurPage = PrivateViewPage.HOME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView.");
        // The host must be an AmigoActivity; several callbacks further cast it to PrivateActivity
        // to call refreshUI.
        mActivity = (AmigoActivity) getActivity();
        mContentView = inflater.inflate(R.layout.private_category_layout,
                container, false);

        setHasOptionsMenu(true);
        // Order matters: initViews must run before initListener and initAdapter, which use the
        // views, and initSecretService must run before initAdapter, because the adapters and the
        // click listener receive mSecretService at construction.
        init();
        initViews();
        initListener();
        initSecretService();
        initAdapter(savedInstanceState);
        initCategoryData();
        return mContentView;
    }

    /**
     * Passing null makes every summary field show the placeholders "0B" and "(0)" until real info
     * arrives from the service.
     */
    private void initCategoryData() {
        setTextViewSize(null, mPictureSize);
        setTextViewCount(null, mPictureCount);
        setTextViewSize(null, mMusicSize);
        setTextViewCount(null, mMusicCount);
        setTextViewSize(null, mVideoSize);
        setTextViewCount(null, mVideoCount);
        setTextViewSize(null, mDocSize);
        setTextViewCount(null, mDocCount);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // mActivity is only set in onCreateView, so a hint that arrives before the view is created
        // just stores the flag, without touching the menu.
        if (isVisibleToUser && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        // Re-showing the current page queries the service again, so counts and file lists are
        // reloaded each time the fragment resumes; on HOME this re-requests all six summaries.
        showPage(mCurPage);

        super.onResume();
    }

    /**
     * Both adapters share mList and a single PrivateOnItemClickListener, so a click behaves the
     * same in grid and list mode.
     */
    private void initAdapter(Bundle savedInstanceState) {
        mList = new ArrayList<FileInfo>();
        mListAdapter = new PrivateListDataAdapter(savedInstanceState, mActivity, mList, this, mSecretService);
        PrivateOnItemClickListener privateOnItemClickListener = new PrivateOnItemClickListener();
        privateOnItemClickListener.init(mSecretService, mList, this);
        mListAdapter.setOnItemClickListener(privateOnItemClickListener);
        mListAdapter.setAdapterView(mListView);

        mGridAdapter = new PrivateGridDataAdapter(savedInstanceState, mActivity, mList, this, mSecretService);
        mGridAdapter.setOnItemClickListener(privateOnItemClickListener);

        // The grid starts without its bottom item; onActionModeEvent turns it on and off as action
        // mode changes.
        mGridView.setmShowBottomItem(false);
        mGridAdapter.setAdapterView(mGridView);
        mCategoryEnum02Data = new ArrayList<Map<String, String>>();
        mCategoryEnum02Adapter = new CategoryEnum02Adapter(mActivity,
                mCategoryEnum02Data);
        categoryEnum02ListView.setAdapter(mCategoryEnum02Adapter);
        // mCategoryEnum02DataTemp is still empty here, so this fills the apk and zip rows with a
        // count of "0" and a legend of "0B".
        updateCategoryEnum02Data();
    }

    private void init() {
    }

    private void initSecretService() {
        // The service gets this fragment as its callback, so every data, crypt, delete and open
        // event lands in the SecretCallback methods below.
        mSecretService = new SecretServiceImpl(mActivity, this);
    }

    private void initViews() {

        categoryMusic = mContentView.findViewById(R.id.category_music);
        categoryVideo = mContentView.findViewById(R.id.category_video);
        categoryPicture = mContentView.findViewById(R.id.category_picture);
        categoryDocument = mContentView.findViewById(R.id.category_document);
        categoryEnum02ListView = (AmigoListView) mContentView.findViewById(R.id.category_enum02_list);
        // The dimension is a float in pixels; the cast to int truncates any fraction.
        categoryEnum02ListView.setDividerPaddingStart((int) (mActivity.getResources().getDimension(R.dimen.private_category_divider_left)));
        mListView = (AmigoListView) mContentView
                .findViewById(R.id.private_listview);
        mListView.setDividerPaddingStart((int) (mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left)));
        mGridView = (BaseGridView) mContentView
                .findViewById(R.id.private_gridview);
        mBreadCrumbNavigation = (BreadCrumbs) mContentView
                .findViewById(R.id.private_breadcrumbs);
        mGridAndListView = (LinearLayout) mContentView
                .findViewById(R.id.private_grid_or_list);
        mCategoryView = (LinearLayout) mContentView
                .findViewById(R.id.private_category);

        mLoadingProgressBar = (ProgressBar) mContentView
                .findViewById(R.id.loading_progressbar);

        mEmptyView = (LinearLayout) mContentView
                .findViewById(R.id.private_empty_view);

        mEmptyTextView = (AmigoTextView) mContentView
                .findViewById(R.id.private_empty_tv);

        mPictureSize = (TextView) mContentView
                .findViewById(R.id.category_legend_picture);

        mPictureCount = (TextView) mContentView
                .findViewById(R.id.category_picture_count);

        mMusicSize = (TextView) mContentView
                .findViewById(R.id.category_legend_music);

        mMusicCount = (TextView) mContentView
                .findViewById(R.id.category_music_count);

        mVideoSize = (TextView) mContentView
                .findViewById(R.id.category_legend_video);

        mVideoCount = (TextView) mContentView
                .findViewById(R.id.category_video_count);

        mDocSize = (TextView) mContentView
                .findViewById(R.id.category_legend_document);

        mDocCount = (TextView) mContentView
                .findViewById(R.id.category_document_count);
    }

    private void initListener() {
        categoryMusic.setOnClickListener(this);
        categoryVideo.setOnClickListener(this);
        categoryPicture.setOnClickListener(this);
        categoryDocument.setOnClickListener(this);
        mBreadCrumbNavigation.setOnBreadCrumbsViewClickListener(this);
        // Clicks on the apk/zip list are routed by row position through mItemClickListener, not
        // through onClick.
        categoryEnum02ListView.setOnItemClickListener(mItemClickListener);

        mListView.setOnScrollListener(mListViewTouchListener);
        mGridView.setOnScrollListener(mGridViewTouchListener);
    }

    /*
     *在onScrollStateChanged方法中获取gridview当前滑动到的位置
     *@see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    private OnScrollListener mGridViewTouchListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle state is recorded, so the saved position is where scrolling settled,
            // not a position passed mid-fling.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                mGridViewPosition = mGridView.getFirstVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {}
    };

    /*
     *在onScrollStateChanged方法中获取listview当前滑动到的位置
     *@see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    private OnScrollListener mListViewTouchListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                mListViewPosition = mListView.getFirstVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {}
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * Switches pages and starts the matching query. Example: showPage(MUSIC) empties mList, hides
     * the category panel, shows the list view, sets the breadcrumb to the music path and calls
     * getDataByCategory(Music); the result returns through onCategoryDataQueryComplete into
     * updateUI. PICTURE is the only page that uses the grid.
     */
    private void showPage(PrivateViewPage page) {
        mCurPage = page;
        Log.d(TAG, "mCurPage:" + mCurPage);
        switch (page) {
            case HOME:
                Log.d(TAG, "category_HOME");
                // Clearing here means the statistics map holds only the summaries refilled by the
                // six queries that follow.
                mYoujuMap.clear();
                mCategoryView.setVisibility(View.VISIBLE);
                mGridAndListView.setVisibility(View.GONE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                for(int i = 0 ; i < mCategories.length; i ++){
                    Log.d(TAG, "getInfoByCategory "+ mCategories[i]);
                    mSecretService.getInfoByCategory(mCategories[i]);
                }
                // 重设menu为首页状态
                mActivity.invalidateOptionsMenu();
                break;
            case PICTURE:
                // The old category's files are removed first, so they are not shown under the new
                // page while its data loads.
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                showNavigation(PrivateViewPage.PICTURE);
                mSecretService.getDataByCategory(FileCategory.Picture);
                break;
            case MUSIC:
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.MUSIC);
                mSecretService.getDataByCategory(FileCategory.Music);
                break;
            case VIDEO:
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.VIDEO);
                mSecretService.getDataByCategory(FileCategory.Video);
                break;
            case DOC:
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.DOC);
                mSecretService.getDataByCategory(FileCategory.Doc);
                break;
            case APK:
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.APK);
                mSecretService.getDataByCategory(FileCategory.Apk);
                break;
            case ZIP:
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.ZIP);
                mSecretService.getDataByCategory(FileCategory.Zip);
                break;
            default:
                break;
        }
    }

    /**
     * Both adapters are notified because both read mList, even though only one of them is visible
     * at a time.
     */
    private void clearData() {
        mList.clear();
        mListAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up the breadcrumb: the path stack gets a fixed internal path and the displayed label is
     * built from string resources. Example: PICTURE gives initPathStack("/category/picture") and a
     * label made of the tab_category text, "/" and the category_picture text. HOME falls to
     * default and leaves the breadcrumb as it was.
     */
    public void showNavigation(PrivateViewPage page) {
        String path = "";
        switch (page) {
            case PICTURE:
                // 初始化导航
                mBreadCrumbNavigation.initPathStack("/category/picture");
                path = getString(R.string.tab_category)
                        + "/" + getString(R.string.category_picture);
                mBreadCrumbNavigation.showNavigationAccordingToString(path);
                break;
            case MUSIC:
                // 初始化导航
                mBreadCrumbNavigation.initPathStack("/category/music");
                path = getString(R.string.tab_category) + "/"
                        + getString(R.string.category_music);
                mBreadCrumbNavigation.showNavigationAccordingToString(path);
                break;
            case VIDEO:
                // 初始化导航
                mBreadCrumbNavigation.initPathStack("/category/video");
                path = getString(R.string.tab_category) + "/"
                        + getString(R.string.category_video);
                mBreadCrumbNavigation.showNavigationAccordingToString(path);
                break;
            case DOC:
                // 初始化导航
                mBreadCrumbNavigation.initPathStack("/category/document");
                path = getString(R.string.tab_category) + "/"
                        + getString(R.string.category_document);
                mBreadCrumbNavigation.showNavigationAccordingToString(path);
                break;
            case APK:
                // 初始化导航
                mBreadCrumbNavigation.initPathStack("/category/apk");
                path = getString(R.string.tab_category) + "/"
                        + getString(R.string.category_apk);
                mBreadCrumbNavigation.showNavigationAccordingToString(path);
                break;
            case ZIP:
                // 初始化导航
                mBreadCrumbNavigation.initPathStack("/category/zip");
                path = getString(R.string.tab_category) + "/"
                        + getString(R.string.category_zip);
                mBreadCrumbNavigation.showNavigationAccordingToString(path);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        // The service is released and any open dialog dismissed before the fragment is destroyed.
        mSecretService.release();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void cancelEncrypt() {
        Log.d(TAG, "cancelEncrypt.");
        // The null check covers a call that arrives before onCreateView has created the service.
        if (null != mSecretService) {
            mSecretService.cancelEncryptFiles();
        }
    }

    @Override
    public void onBreadCrumbsViewClick() {
        // Action mode is left first, so the current adapter drops its selection state before the
        // page changes to home.
        finishActionMode();
        showPage(PrivateViewPage.HOME);
    }

    @Override
    public void onDataLoadBegin() {
        Log.d(TAG, "onDataLoadBegin.");
        // The spinner stays visible until updateUI or onDataLoadCancelled hides it.
        mLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoading() {
        Log.d(TAG, "onDataLoading.");
    }

    @Override
    public void onDataLoadEnd(List<FileInfo> fileInfoList) {
        // fileInfoList must be non-null, since its size is read for the log line before updateUI
        // runs.
        Log.d(TAG, "onDataLoadEnd." + fileInfoList.size());
        updateUI(fileInfoList);
    }

    /**
     * Hides the spinner, replaces the contents of mList, toggles the empty view, notifies both
     * adapters, reapplies the saved scroll positions and refreshes the menu. Example: a MUSIC load
     * with zero files calls showEmptyView(true), which shows the no_music_file text.
     */
    private void updateUI(List<FileInfo> fileInfoList) {
        mLoadingProgressBar.setVisibility(View.GONE);
        mList.clear();
        mList.addAll(fileInfoList);
        showEmptyView(mList.size() == 0);
        Log.d(TAG, "is in list mode or grid mode? mCurPage: " + mCurPage.toString());
        mListAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
        // Each view gets back the first visible position that its scroll listener last recorded at
        // idle.
        mListView.setSelection(mListViewPosition);
        mGridView.setSelection(mGridViewPosition);
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Only PICTURE counts as grid mode; HOME is neither grid nor list mode, so finishActionMode
     * does nothing there.
     */
    private boolean isInGridMode() {
        return this.mCurPage == PrivateViewPage.PICTURE;
    }

    private boolean isInListMode() {
        return ((this.mCurPage == PrivateViewPage.DOC) || (this.mCurPage == PrivateViewPage.MUSIC)
                || (this.mCurPage == PrivateViewPage.APK) || (this.mCurPage == PrivateViewPage.ZIP)
                || (this.mCurPage == PrivateViewPage.VIDEO));
    }

    /**
     * A false argument hides the view and returns before the text is touched. A true argument
     * picks the message from mCurPage, falling back to no_file for pages with no case, such as
     * HOME.
     */
    private void showEmptyView(boolean show) {
        Log.d(TAG, "showEmptyView." + show);
        if (!show) {
            mEmptyView.setVisibility(View.GONE);
            return;
        }
        mEmptyView.setVisibility(View.VISIBLE);
        switch (mCurPage) {
            case PICTURE:
                mEmptyTextView.setText(R.string.no_picture_file);
                break;
            case MUSIC:
                mEmptyTextView.setText(R.string.no_music_file);
                break;
            case VIDEO:
                mEmptyTextView.setText(R.string.no_video_file);
                break;
            case DOC:
                mEmptyTextView.setText(R.string.no_doc_file);
                break;
            case APK:
                mEmptyTextView.setText(R.string.no_apk_file);
                break;
            case ZIP:
                mEmptyTextView.setText(R.string.no_zip_file);
                break;
            default:
                mEmptyTextView.setText(R.string.no_file);
                break;
        }
    }

    @Override
    public void onDataLoadCancelled() {
        Log.d(TAG, "onDataLoadCancelled.");
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Caches the latest apk and zip summaries. updateCategoryEnum02Data reads both entries on each
     * rebuild, so an answer for one category does not wipe the row of the other.
     */
    private HashMap<FileCategory, CategoryInfo> mCategoryEnum02DataTemp =
            new HashMap<FileCategory, CategoryInfo>();

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo info) {
        switch (info.getCategory()) {
            case Picture:
                setTextViewSize(info, mPictureSize);
                setTextViewCount(info, mPictureCount);
                break;
            case Music:
                setTextViewSize(info, mMusicSize);
                setTextViewCount(info, mMusicCount);
                break;
            case Video:
                setTextViewSize(info, mVideoSize);
                setTextViewCount(info, mVideoCount);
                break;
            case Doc:
                setTextViewSize(info, mDocSize);
                setTextViewCount(info, mDocCount);
                break;
            case Apk:
            case Zip:
                mCategoryEnum02DataTemp.put(info.getCategory(), info);
                updateCategoryEnum02Data();
                break;
            default:/*Do Noting*/
                break;
        }
        //保存当前查询分类结果，用于遇聚上报数据
        saveDataForYouju(info);
    }

    /**
     * Stores the count and size under the keys "<category>number" and "<category>storage"; a
     * repeated answer for a category overwrites its earlier values.
     */
    private void saveDataForYouju(CategoryInfo info) {
        switch (info.getCategory()) {
            case Picture:
                mYoujuMap.put("picnumber", info.getCount());
                mYoujuMap.put("picstorage", info.getSize());
                break;
            case Music:
                mYoujuMap.put("musicnumber", info.getCount());
                mYoujuMap.put("musicstorage", info.getSize());
                break;
            case Video:
                mYoujuMap.put("videonumber", info.getCount());
                mYoujuMap.put("videostorage", info.getSize());
                break;
            case Doc:
                mYoujuMap.put("docnumber", info.getCount());
                mYoujuMap.put("docstorage", info.getSize());
                break;
            case Apk:
                mYoujuMap.put("apknumber", info.getCount());
                mYoujuMap.put("apkstorage", info.getSize());
                break;
            case Zip:
                mYoujuMap.put("zipnumber", info.getCount());
                mYoujuMap.put("zipstorage", info.getSize());
                break;
            default:
                break;//Do Nothing.
        }
    }

    /**
     * Example: a count of 7 shows as "(7)"; with no info the text is "(0)".
     */
    private void setTextViewCount(CategoryInfo info, TextView view) {
        if (null != info) {
            view.setText("(" + info.getCount() + ")");
        } else {
            view.setText("(0)");
        }
    }

    /**
     * The size is formatted by Util.convertStorage; with no info the text is "0B".
     */
    private void setTextViewSize(CategoryInfo info, TextView view) {
        if (null != info) {
            view.setText(Util.convertStorage(info.getSize()));
        } else {
            view.setText("0B");
        }
    }

    /**
     * Always rebuilds exactly two rows, apk then zip, even before any info has arrived; a missing
     * entry gives a count of "0" and a legend of "0B". Example: cached apk info with a count of 3
     * yields an apk row whose count is "3".
     */
    private void updateCategoryEnum02Data() {
        mCategoryEnum02Data.clear();
        Map<String, String> map = null;
        map = new HashMap<String, String>();
        map.put("type", String.valueOf(1));//设置文件类型,1为apk
        map.put("count", formatCategoryCount(mCategoryEnum02DataTemp
                .get(FileCategory.Apk)));
        map.put("legend", formatCategorySize(mCategoryEnum02DataTemp.get(FileCategory.Apk)));
        mCategoryEnum02Data.add(map);
        map = new HashMap<String, String>();
        map.put("type", (String.valueOf(4)));//设置文件类型4为zip
        map.put("count", formatCategoryCount(mCategoryEnum02DataTemp.get(FileCategory.Zip)));
        map.put("legend", formatCategorySize(mCategoryEnum02DataTemp.get(FileCategory.Zip)));
        mCategoryEnum02Data.add(map);
        mCategoryEnum02Adapter.notifyDataSetChanged();
    }

    /**
     * Returns "0B" when no info has arrived yet; otherwise the size is formatted by
     * Util.convertStorage.
     */
    private String formatCategorySize(CategoryInfo categoryInfo) {
        String size = "0B";
        if (null == categoryInfo) {
            return size;
        }
        return Util.convertStorage(categoryInfo.getSize());
    }

    /**
     * Returns "0" when no info has arrived yet; otherwise the count as a decimal string.
     */
    private String formatCategoryCount(CategoryInfo categoryInfo) {
        String count = "0";
        if (null == categoryInfo) {
            return count;
        }
        return String.valueOf(categoryInfo.getCount());
    }

    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> fileInfoList) {
        updateUI(fileInfoList);
    }

    @Override
    public void onCryptBegin(final boolean type) {
        Log.d(TAG, "onCryptBegin.type:" + type);
        //dialogType:true is show encrypt;false is show decrypt
        showDialog(type);
    }

    /**
     * Builds a new progress dialog on each call and stores it in mProgressDialog. Its range of 0
     * to 100 matches the percentage that onCrypting sends. The negative button shows a toast and
     * cancels encryption or decryption according to the captured type. setCancelable(false) means
     * the back key does not close it, so that button is the way to stop.
     */
    private void showDialog(final boolean type) {
        mProgressDialog
                = new FileProgressDialog(mActivity);
        mProgressDialog.setNeedChangeColor(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (true == type) {
            mProgressDialog.setTitle(mActivity
                    .getString(R.string.private_encypting));
        } else if (false == type) {
            mProgressDialog.setTitle(mActivity
                    .getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.showToast(mActivity, mActivity
                                .getString(R.string.private_crypt_cancel));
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

    @Override
    public void onCrypting(final ResultInfo info) {
        // The update is posted to the UI thread, because the dialog may only be touched there
        // whatever thread the service calls from.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check skips updates that arrive before showDialog has run or after
                // dismissDialog has cleared the field.
                if (null != mProgressDialog) {
                    mProgressDialog.setProgress(info.getPercentage());
                    // The count is read as "done/total". Example: "3/10" gives
                    // setProgressNumber(3, 10).
                    String[] strs = info.getCount().split("/");
                    mProgressDialog.setProgressNumber(Integer.valueOf(strs[0]),
                            Integer.valueOf(strs[1]));
                    logProgress(strs);
                }
            }

            private void logProgress(String[] strs) {
                // Because && binds tighter than ||, this logs only at or below 0, strictly between
                // 30 and 50, or at or above 100. Example: 40 is logged, 60 is not.
                if (info.getPercentage() <= 0 || info.getPercentage() > 30
                        && info.getPercentage() < 50 || info.getPercentage() >= 100) {
                    Log.d(TAG, "crypt fragment, srcPath\uff1a" + info.getFileName() +
                            ", progress: " + info.getPercentage() +
                            ", counter: " + strs[0] + ", " + strs[1]);
                }
            }
        });
    }

    @Override
    public void onCryptEnd(final boolean type, final List<String> sourceResult,
                           final List<String> targetResult, final int totalFiles, int builtInResourceNum) {
        Log.d(TAG, "onCryptEnd.");
        // The dialog is dismissed before the result toast and the refresh are posted to the UI
        // thread.
        dismissDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(targetResult, totalFiles, type);
                ((PrivateActivity) mActivity).refreshUI();
            }
        });
    }

    /**
     * Success is the size of the target result list. If it equals totalFiles the success text is
     * shown, if it is zero the failure text, and otherwise a mixed message with the failed count
     * clamped at zero. Example: 5 files with 3 results gives "3 succeeded, 2 failed". With 0 files
     * and 0 results, the first branch matches and the success text is shown.
     */
    private void showToast(List<String> result, int totalFiles, boolean type) {
        int success = result.size();
        Log.d(TAG, "total: " + totalFiles + "success:" + success);
        if (totalFiles == success) {
            ToastUtil.showToast(mActivity, type ? mActivity
                    .getString(R.string.private_encrypt_success) : mActivity
                    .getString(R.string.private_decrypt_success));
        } else if (success == 0) {
            ToastUtil.showToast(mActivity, type ? mActivity
                    .getString(R.string.private_encrypt_fail) : mActivity
                    .getString(R.string.private_decrypt_fail));
        } else {
            // 显示“分类结果页A项成功，B项失败。
            ToastUtil.showToast(mActivity,
                    type
                            ? mActivity.getString(R.string.private_encrypt_fail_num,
                            success, (totalFiles - success) > 0 ? (totalFiles - success) : 0)
                            : mActivity.getString(R.string.private_decrypt_fail_num,
                            success, (totalFiles - success) > 0 ? (totalFiles - success) : 0));
        }
    }

    @Override
    public void onCryptCancelled(final boolean type, final List<String> result,
                                 final int totalFiles) {
        Log.d(TAG, "onCryptCancelled.");
        // When the activity is finishing or destroyed, or the fragment is detached, the method
        // returns at once, without dismissing the dialog or showing the interruption prompt.
        if (mActivity.isFinishing() || mActivity.isDestroyed() || isDetached()) {
            Log.e(TAG, "isFinishing.");
            return;
        }
        dismissDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "";
                String info = "";
                if (true == type) {
                    title = mActivity
                            .getString(R.string.private_encrypt_interrupt_title);
                    info = mActivity.getString(
                            R.string.private_encrypt_interrupt_message2,
                            totalFiles, result.size());
                } else if (false == type) {
                    title = mActivity
                            .getString(R.string.private_decrypt_interrupt_title);
                    info = mActivity.getString(
                            R.string.private_decrypt_interrupt_message2,
                            totalFiles, result.size());
                }
                // The one-button dialog reports the total and the processed count; its OK button
                // leads to onOnlyOkDialogClick, which refreshes the host.
                new PrivateOnlyOkDialog(mActivity, title, info,
                        PrivateCategoryFragment.this).getDialog().show();
            }
        });
    }

    @Override
    public void onCryptException(boolean type, Exception ex, int exceptionType) {
        // The progress dialog is closed, and choosing the message for this type and exceptionType
        // is left to PrivateUtil.showTip.
        dismissDialog();
        PrivateUtil.showTip(mActivity, type, exceptionType);
    }

    @Override
    public void onDeleteFileBegin() {
        Log.d(TAG, "onDeleteEncryptedFileBegin.");
        String title = mActivity.getString(R.string.operation_deleting);
        // The same text serves as title and message. The dialog is kept in mDialog so that
        // onDeleteFileEnd can dismiss it.
        mDialog = AmigoProgressDialog.show(mActivity, title, title);
        mDialog.setCancelable(false);
    }

    @Override
    public void onDeletingFile(ResultInfo info) {
        //可更新进度
    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> result) {
        Log.d(TAG, "onDeleteEncryptedFileEnd.");
        dismissDialog();
        ((PrivateActivity) mActivity).refreshUI();
    }

    /**
     * Each dialog is dismissed and its field set to null only while it is showing. Both fields are
     * handled, so one call closes whichever dialog the current operation opened.
     */
    private void dismissDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onOpenFileBegin() {
        Log.d(TAG, "onOpenFileBegin.");
        String title = mActivity.getString(R.string.private_view_file_waiting);
        // The same non-cancelable spinner pattern as deleting; onOpenFileEnd dismisses it through
        // dismissDialog.
        mDialog = AmigoProgressDialog.show(mActivity, title, title);
        mDialog.setCancelable(false);
    }

    @Override
    public void onOpenFileEnd() {
        Log.d(TAG, "onOpenFileEnd.");
        dismissDialog();
    }

    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Log.d(TAG, "position: " + position + ", id: " + id);
            // The position matches the row order built in updateCategoryEnum02Data: row 0 opens
            // the APK page, row 1 the ZIP page, and any other position is ignored.
            switch (position) {
                case PAGE_APK:
                    Log.d(TAG, "onItemClick. apk");
                    showPage(PrivateViewPage.APK);
                    break;
                case PAGE_ZIP:
                    Log.d(TAG, "onItemClick. zip");
                    showPage(PrivateViewPage.ZIP);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean isExit() {
        // 若当前页面为第一级目录，按返回键则返回并退出，子级目录则返回上级目录
        if (mCurPage == PrivateViewPage.HOME) {
            return true;
        }
        // Example: on MUSIC the first back press shows the home page and returns false; a second
        // press then returns true.
        showPage(PrivateViewPage.HOME);
        return false;
    }

    @Override
    public void update() {
        /* only refresh while attached to the activity */
        if (isAdded()) {
            // showPage touches views and mActivity, so the reload runs only while the fragment is
            // added to its activity.
            showPage(mCurPage);
        }
    }

    @Override
    public void doEncrypt(List<FileInfo> fileInfoList) {
        Log.d(TAG, "doEncrypt.");
        try {
            // Encrypts the given files into a fixed target directory; completion and progress
            // arrive through the crypt callbacks.
            mSecretService.encryptFiles(fileInfoList, "/data/misc/gionee/secret/");
        } catch (NullPointerException e) {
            Log.e(TAG, "doEncrypt NullPointerException, retry.", e);
            // A fresh service is created and the call repeated only when the field itself was
            // null; any other NullPointerException is only logged.
            if (mSecretService == null) {
                initSecretService();
                mSecretService.encryptFiles(fileInfoList, "/data/misc/gionee/secret/");
            }
        } catch (Exception e) {
            Log.e(TAG, "doEncrypt exception.", e);
        }
    }

    @Override
    public void finishActionMode() {
        Log.d(TAG, "finishActionMode.mCurPage:" + mCurPage);
        // Only the adapter that matches the current page leaves action mode; on HOME nothing is
        // called.
        if (isInGridMode()) {
            mGridAdapter.leaveActionMode();
        } else if (isInListMode()) {
            mListAdapter.leaveActionMode();
        }
    }

    @Override
    public void refreshUI() {
        /* only refresh while attached to the activity */
        if (isAdded()) {
            showPage(mCurPage);
        }
    }

    @Override
    public void deleteEncryptedFiles(ArrayList<FileInfo> selectionItems) {
        String title = mActivity.getString(R.string.operation_delete);
        String info = mActivity.getString(R.string.operation_delete_confirm_message);
        // After confirmation, onOKAndCancelDialogClickOk does the deletion; the cancel callback
        // does nothing.
        new PrivateOkAndCancelDialog(mActivity, title, info, this).getDialog().show();
    }

    @Override
    public void onOKAndCancelDialogClickOk() {
        Log.d(TAG, "onOKAndCancelDialogClickOk.");
        // The files to delete are read from the Clipboard singleton's contents; the result comes
        // back through onDeleteFileBegin and onDeleteFileEnd.
        mSecretService.deleteEncryptedFiles(Clipboard.getInstance().getContentsFileInfo());
    }

    @Override
    public void onOKAndCancelDialogClickCancel() {
        //Do Nothing.
    }

    @Override
    public void onOnlyOkDialogClick() {
        ((PrivateActivity) mActivity).refreshUI();
    }

    @Override
    public void clearSecretTmpDir() {
        Log.d(TAG, "clearSecretTmpDir.");
        if (mSecretService == null) {
            Log.e(TAG, "clearSecretTmpDir, mSecretService == null " + (mSecretService == null));
            return;
        }
        mSecretService.clearSecretTmpDir();
        mSecretService.release();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so onActionModeEvent receives events only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // The collected counts and sizes are sent each time the fragment stops, before it
        // unregisters from the event bus.
        Statistics.onEvent(mActivity, "私密文件数目", null, mYoujuMap);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!mIsVisibleToUser) {
            return;
        }
        Log.d(TAG, "onPrepareOptionsMenu.");

        MenuItem itemCallPrivateSpace = menu.findItem(R.id.menu_call_private_space);
        MenuItem itemAddSecret = menu.findItem(R.id.menu_add_secret);

        if (mCurPage != PrivateViewPage.HOME) {
            Log.d(TAG, "onPrepareOptionsMenu." + (mCurPage != PrivateViewPage.HOME));
            itemCallPrivateSpace.setVisible(false);
            itemAddSecret.setVisible(false);
        } else {
            itemCallPrivateSpace.setVisible(true);
            itemAddSecret.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> mDeletedList) {
        // Do nothing.
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN, so the grid can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionModeEvent(ActionModeEvent event) {
        LogUtil.d(TAG, "onActionModeEvent, event: ", String.valueOf(event.isInActionMode()));
        // The first visible position is read before the adapter is attached again, so the grid can
        // be scrolled back to it afterwards.
        int firstPos = mGridView.getFirstVisiblePosition();
        LogUtil.d(TAG, "firstPos: ", String.valueOf(firstPos));
        // In action mode the grid shows its bottom item; outside action mode it hides it, matching
        // the initial state set in initAdapter.
        if (event.isInActionMode()) {
            mGridView.setmShowBottomItem(true);
        } else {
            mGridView.setmShowBottomItem(false);
        }
        // re-attach the grid and restore its first visible item
        mGridAdapter.setAdapterView(mGridView);
        mGridView.setSelection(firstPos);
    }
}
