/*
 * Shows the files of the private space by category and drives encrypt, decrypt, delete and open
 * work through an ISecretService, reacting to the results it reports back through SecretCallback.
 * showPage is the hub. HOME asks the service for a summary of each category, which arrives in
 * onCategoryInfoQueryComplete to fill the size and count labels and the APK/ZIP list. A category
 * page clears the shared mList, shows the grid (pictures) or the list, sets the breadcrumb and
 * requests that category's files, which arrive in onCategoryDataQueryComplete or onDataLoadEnd and
 * are drawn by updateUI. onCreateView builds views, service and adapters in a fixed order, and
 * onStart/onStop bracket the EventBus registration and the statistics report.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoProgressDialog;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatalio.app.android.timelyInfo.data.CategoryEnum02Adapter;
import com.quatalio.app.android.timelyInfo.domain.ActionModeEvent;
import com.quatalio.app.android.timelyInfo.filemanager.Clipboard;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper.FileCategory;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateOnlyOkDialog.IPrivateOnlyOkDialog;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CategoryInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ISecretService;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.SecretCallback;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.SecretServiceImpl;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.view.BaseGridView;
import com.quatalio.app.android.timelyInfo.view.BreadCrumbs;
import com.quatalio.app.android.timelyInfo.view.BreadCrumbs.OnBreadCrumbsViewClickListener;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as click, breadcrumb, secret-service and dialog listener, so most work starts
 * from callbacks into this instance rather than from direct calls.
 */
public class PrivateCategoryFragment extends PrivateFragment implements
        View.OnClickListener, OnBreadCrumbsViewClickListener, SecretCallback,
        IPrivateOnlyOkDialog, IPrivateOkAndCancelDialog {
    /**
     * Set only in onCreateView, so it is null until the view is first created; setUserVisibleHint
     * checks for that.
     */
    private AmigoActivity mActivity;
    private View mContentView;
    private static final String TAG = "FileManager_PrivateCategoryFragment";

    private View categoryMusic;
    private View categoryVideo;
    private View categoryPicture;
    private View categoryDocument;

    private BreadCrumbs mBreadCrumbNavigation;
    /**
     * Current page; it decides which container is visible, the empty-view text, the menu items and
     * which adapter leaves action mode. It is reset to HOME in onAttach and re-shown on every
     * onResume.
     */
    private PrivateViewPage mCurPage = PrivateViewPage.HOME;

    private LinearLayout mGridAndListView;
    private LinearLayout mCategoryView;

    /**
     * Holds the indeterminate dialog shown while deleting or opening a file; mProgressDialog below
     * holds the determinate encrypt/decrypt dialog. dismissDialog closes either one.
     */
    private android.app.Dialog mDialog = null;
    private FileProgressDialog mProgressDialog = null;

    /**
     * Count and size per category under keys such as "picnumber" and "picstorage". It is cleared
     * each time HOME is shown, filled by saveDataForYouju and sent with the statistics event in
     * onStop.
     */
    private Map<String, Object> mYoujuMap = new HashMap<String, Object>();

    /**
     * The six categories whose summaries HOME requests, one getInfoByCategory call each.
     */
    private FileCategory mCategories[] = { FileCategory.Picture,
            FileCategory.Music, FileCategory.Video, FileCategory.Doc,
            FileCategory.Apk, FileCategory.Zip };

    /**
     * Adapter for the two-row list below the four category tiles; its rows are the maps in
     * mCategoryEnum02Data, rebuilt by updateCategoryEnum02Data.
     */
    private CategoryEnum02Adapter mCategoryEnum02Adapter;
    private List<Map<String, String>> mCategoryEnum02Data;
    private AmigoListView categoryEnum02ListView;
    /**
     * Row positions in categoryEnum02ListView. These must match the order in which
     * updateCategoryEnum02Data adds rows: APK first, then ZIP.
     */
    private static final int PAGE_APK = 0;
    private static final int PAGE_ZIP = 1;

    /**
     * First visible positions, recorded when scrolling stops and restored by updateUI after each
     * load. showPage does not reset them, so the value saved on one page is applied after the next
     * load as well.
     */
    private int mListViewPosition = 0;
    private int mGridViewPosition = 0;
    private TextView mPictureSize;
    private TextView mPictureCount;
    private TextView mMusicSize;
    private TextView mMusicCount;
    private TextView mVideoSize;
    private TextView mVideoCount;
    private TextView mDocSize;
    private TextView mDocCount;
    

    /**
     * Hidden when a load ends or is cancelled.
     */
    private ProgressBar mLoadingProgressBar;
    private LinearLayout mEmptyView;
    private AmigoTextView mEmptyTextView;

    private BaseGridView mGridView;
    private PrivateGridDataAdapter mGridAdapter;

    /**
     * Mirrors setUserVisibleHint; onPrepareOptionsMenu changes the menu only while this is true.
     */
    private boolean mIsVisibleToUser;
    
    /**
     * Saves the grid's position only when the scroll comes to rest (SCROLL_STATE_IDLE), not on
     * every intermediate scroll step.
     */
    private OnScrollListener mGridViewTouchListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mGridViewPosition = mGridView.getFirstVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Same as the grid listener, but for the list used by every non-picture category.
     */
    private OnScrollListener mListViewTouchListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mListViewPosition = mListView.getFirstVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * init
     */
    private void init() {
    }

    /**
     * Latest summaries for Apk and Zip only. A missing entry formats as count "0" and size "0B".
     */
    private HashMap<FileCategory, CategoryInfo> mCategoryEnum02DataTemp = new HashMap<FileCategory, CategoryInfo>();

    private ISecretService mSecretService;
    /**
     * The single backing list shared by the list and grid adapters. Clearing or refilling it
     * changes what both of them show.
     */
    private List<FileInfo> mList;
    private PrivateListDataAdapter mListAdapter;
    private AmigoListView mListView;

    /**
     * Starting from HOME on each attach means a reattached fragment opens on the category
     * overview.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach.");
        mCurPage = PrivateViewPage.HOME;
    }

    /**
     * Opens the APK or ZIP page depending on which row of the two-row list was tapped.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Log.d(TAG, "position: " + position + ", id: " + id);
            // Any position other than the two rows is ignored.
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

    /**
     * Initiate views.
     */
    private void initViews() {
        // Requires mContentView to be inflated already, so onCreateView calls this right after
        // inflating.
        categoryMusic = mContentView.findViewById(R.id.category_music);
        categoryVideo = mContentView.findViewById(R.id.category_video);
        categoryPicture = mContentView.findViewById(R.id.category_picture);
        categoryDocument = mContentView.findViewById(R.id.category_document);

        categoryEnum02ListView = (AmigoListView) mContentView
                .findViewById(R.id.category_enum02_list);
        // The dimension is in pixels as a float; the cast to int drops any fraction.
        float dimension = mActivity.getResources().getDimension(
                R.dimen.private_category_divider_left);
        categoryEnum02ListView.setDividerPaddingStart((int) dimension);

        mListView = (AmigoListView) mContentView
                .findViewById(R.id.private_listview);

        float listDivider = mActivity.getResources().getDimension(
                R.dimen.listview_diretory_margin_left);
        mListView.setDividerPaddingStart((int) listDivider);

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

    /**
     * Initiate listeners.
     */
    private void initListener() {
        // Depends on initViews having filled these fields; called right after it.
        categoryMusic.setOnClickListener(this);
        categoryVideo.setOnClickListener(this);
        categoryPicture.setOnClickListener(this);
        categoryDocument.setOnClickListener(this);

        mBreadCrumbNavigation.setOnBreadCrumbsViewClickListener(this);

        categoryEnum02ListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mListViewTouchListener);
        mGridView.setOnScrollListener(mGridViewTouchListener);
    }

    /**
     * Shows the given page and loads its data.
     * 
     * @param page the page to show
     */
    private void showPage(PrivateViewPage page) {
        // Set before the switch so that showNavigation, the empty view and the menu, which read
        // mCurPage, already see the new page.
        mCurPage = page;
        Log.d(TAG, "mCurPage:" + mCurPage);

        switch (page) {
        case HOME:
            Log.d(TAG, "category_HOME");
            // Cleared before new summaries are requested, so the map holds only answers from this
            // visit to HOME.
            mYoujuMap.clear();
            mCategoryView.setVisibility(View.VISIBLE);
            mGridAndListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            // One request per category. Each answer comes back separately through
            // onCategoryInfoQueryComplete, which updates one label or list row at a time.
            for (FileCategory fc : mCategories) {
                Log.d(TAG, "getInfoByCategory " + fc);
                mSecretService.getInfoByCategory(fc);
            }
            // Makes onPrepareOptionsMenu run again so the HOME-only menu items reappear.
            mActivity.invalidateOptionsMenu();
            break;
        case PICTURE:
            // Empties the shared list first so that the previous category's files are not shown
            // while the new ones load.
            clearData();

            mCategoryView.setVisibility(View.GONE);
            mGridAndListView.setVisibility(View.VISIBLE);
            // Pictures are the only category shown in the grid; isInGridMode relies on the same
            // rule.
            mGridView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

            showNavigation(mCurPage);

            // The result arrives later through onCategoryDataQueryComplete and is drawn by
            // updateUI.
            mSecretService.getDataByCategory(FileCategory.Picture);
            break;
        case MUSIC:
            clearData();

            mCategoryView.setVisibility(View.GONE);
            mGridAndListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            showNavigation(mCurPage);

            mSecretService.getDataByCategory(FileCategory.Music);
            break;
        case VIDEO:
            clearData();

            mCategoryView.setVisibility(View.GONE);
            mGridAndListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            showNavigation(mCurPage);

            mSecretService.getDataByCategory(FileCategory.Video);
            break;
        case DOC:
            clearData();

            mCategoryView.setVisibility(View.GONE);
            mGridAndListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            showNavigation(mCurPage);

            mSecretService.getDataByCategory(FileCategory.Doc);
            break;
        case APK:
            clearData();

            mCategoryView.setVisibility(View.GONE);
            mGridAndListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            showNavigation(mCurPage);
            
            mSecretService.getDataByCategory(FileCategory.Apk);
            break;
        case ZIP:
            clearData();

            mCategoryView.setVisibility(View.GONE);
            mGridAndListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            showNavigation(mCurPage);

            mSecretService.getDataByCategory(FileCategory.Zip);
            break;
        default:
            break;
        }
    }

    /**
     * Clear datas of ListView and GridView
     */
    private void clearData() {
        // One clear covers both views, because both adapters are backed by mList; each adapter is
        // then notified.
        mList.clear();
        mListAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Try to set the correct navigation bar.
     */
    public void showNavigation(PrivateViewPage page) {
        // Sets both the breadcrumb's internal path and its visible label. For PICTURE the path is
        // "/category/picture" and the label is the category tab title, "/", and the picture title.
        // HOME and unknown pages leave the breadcrumb unchanged.
        switch (page) {
        case PICTURE:
            mBreadCrumbNavigation.initPathStack("/category/picture");
            String navigation = getString(R.string.tab_category) + "/"
                    + getString(R.string.category_picture);
            mBreadCrumbNavigation.showNavigationAccordingToString(navigation);
            break;

        case MUSIC:
            mBreadCrumbNavigation.initPathStack("/category/music");
            navigation = getString(R.string.tab_category) + "/"
                    + getString(R.string.category_music);
            mBreadCrumbNavigation.showNavigationAccordingToString(navigation);
            break;
        case VIDEO:
            mBreadCrumbNavigation.initPathStack("/category/video");
            navigation = getString(R.string.tab_category) + "/"
                    + getString(R.string.category_video);
            mBreadCrumbNavigation.showNavigationAccordingToString(navigation);
            break;
        case DOC:
            mBreadCrumbNavigation.initPathStack("/category/document");
            navigation = getString(R.string.tab_category) + "/"
                    + getString(R.string.category_document);
            mBreadCrumbNavigation.showNavigationAccordingToString(navigation);
            break;
        case APK:
            mBreadCrumbNavigation.initPathStack("/category/apk");
            navigation = getString(R.string.tab_category) + "/"
                    + getString(R.string.category_apk);
            mBreadCrumbNavigation.showNavigationAccordingToString(navigation);
            break;
        case ZIP:
            mBreadCrumbNavigation.initPathStack("/category/zip");
            navigation = getString(R.string.tab_category) + "/"
                    + getString(R.string.category_zip);
            mBreadCrumbNavigation.showNavigationAccordingToString(navigation);
            break;
        default:
            break;
        }
    }

    /**
     * Update the APK and ZIP entries of the category list.
     */
    private void updateCategoryEnum02Data() {
        // Rebuilds both rows from scratch, so repeated calls never add duplicates.
        mCategoryEnum02Data.clear();

        Map<String, String> map1 = new HashMap<String, String>();
        // The type values 1 (APK) and 4 (ZIP) are passed to CategoryEnum02Adapter as they stand.
        map1.put("type", String.valueOf(1));
        // If no Apk summary has arrived yet, the row shows count "0" and legend "0B"; once one
        // arrives with count 3, it shows "3" and the size as formatted by Util.convertStorage.
        map1.put("count",
                formatCategoryCount(mCategoryEnum02DataTemp
                        .get(FileCategory.Apk)));
        map1.put("legend",
                formatCategorySize(mCategoryEnum02DataTemp
                        .get(FileCategory.Apk)));
        mCategoryEnum02Data.add(map1);

        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("type", String.valueOf(4));
        map2.put("count",
                formatCategoryCount(mCategoryEnum02DataTemp
                        .get(FileCategory.Zip)));
        map2.put("legend",
                formatCategorySize(mCategoryEnum02DataTemp
                        .get(FileCategory.Zip)));
        mCategoryEnum02Data.add(map2);

        // One notification after both rows are in place, so the list never draws a half-built
        // state.
        mCategoryEnum02Adapter.notifyDataSetChanged();
    }

    /**
     * init Adapter.
     * 
     * @param savedInstanceState
     */
    private void initAdapter(Bundle savedInstanceState) {
        // Requires initSecretService and initViews to have run first: both adapters and the click
        // listener take mSecretService, and the adapters attach to the views.
        mList = new ArrayList<FileInfo>();
        mListAdapter = new PrivateListDataAdapter(savedInstanceState, mActivity, mList, this,
                mSecretService);
        // A single click listener serves both adapters and is given the same mList, so it sees the
        // same items as the view that was tapped.
        PrivateOnItemClickListener privateOnItemClickListener = new PrivateOnItemClickListener();
        privateOnItemClickListener.init(mSecretService, mList, this);
        mListAdapter.setOnItemClickListener(privateOnItemClickListener);
        mListAdapter.setAdapterView(mListView);

        mGridAdapter = new PrivateGridDataAdapter(savedInstanceState, mActivity, mList,
                this, mSecretService);
        mGridAdapter.setOnItemClickListener(privateOnItemClickListener);
        // The grid starts without its bottom item; onActionModeEvent turns it on and off with
        // action mode.
        mGridView.setmShowBottomItem(false);
        mGridAdapter.setAdapterView(mGridView);

        mCategoryEnum02Data = new ArrayList<Map<String, String>>();
        mCategoryEnum02Adapter = new CategoryEnum02Adapter(mActivity,
                mCategoryEnum02Data);
        categoryEnum02ListView.setAdapter(mCategoryEnum02Adapter);

        // Fills the two rows with zero values so the list is complete before any summary arrives.
        updateCategoryEnum02Data();
    }

    /**
     * initiate secret service.
     */
    private void initSecretService() {
        // Passes this fragment as the callback that receives every query and crypt result
        // described below.
        mSecretService = new SecretServiceImpl(mActivity, this);
    }

    /**
     * init showing data.
     */
    private void initCategoryData() {
        // Shows "0B" and "(0)" on all four tiles until the HOME summaries arrive.
        setTextViewSize(null, mPictureSize);
        setTextViewCount(null, mPictureCount);
        setTextViewSize(null, mMusicSize);
        setTextViewCount(null, mMusicCount);
        setTextViewSize(null, mVideoSize);
        setTextViewCount(null, mVideoCount);
        setTextViewSize(null, mDocSize);
        setTextViewCount(null, mDocCount);
    }

    /**
     * Returns "0B" for a missing summary, otherwise the size as formatted by Util.convertStorage.
     */
    private String formatCategorySize(CategoryInfo categoryInfo) {
        if (categoryInfo == null)
            return "0B";
        else
            return Util.convertStorage(categoryInfo.getSize());
    }

    /**
     * Returns "0" for a missing summary, otherwise the count as plain digits, e.g. "12".
     */
    private String formatCategoryCount(CategoryInfo categoryInfo) {
        if (categoryInfo == null)
            return "0";
        else
            return String.valueOf(categoryInfo.getCount());
    }

    /**
     * Only the picture page uses the grid.
     */
    private boolean isInGridMode() {
        return mCurPage == PrivateViewPage.PICTURE;
    }

    /**
     * The five non-picture category pages use the list. HOME counts as neither grid nor list mode.
     */
    private boolean isInListMode() {
        return (mCurPage == PrivateViewPage.DOC) || (mCurPage == PrivateViewPage.MUSIC)
                || (mCurPage == PrivateViewPage.APK) || (mCurPage == PrivateViewPage.ZIP)
                || (mCurPage == PrivateViewPage.VIDEO);
    }

    /**
     * Sizes use the same "0B" default as formatCategorySize.
     */
    private void setTextViewSize(CategoryInfo category, TextView tv) {
        if (category != null) {
            tv.setText(Util.convertStorage(category.getSize()));
        } else {
            tv.setText("0B");
        }
    }

    /**
     * The count is wrapped in brackets, e.g. 5 becomes "(5)", and a missing summary becomes "(0)".
     */
    private void setTextViewCount(CategoryInfo category, TextView tv) {
        if (category != null) {
            tv.setText("(" + category.getCount() + ")");
        } else {
            tv.setText("(0)");
        }
    }

    /**
     * Routes one category summary to its place. Picture, music, video and doc update their tile
     * labels directly. Apk and Zip are stored and the two-row list is rebuilt. Every summary is
     * then recorded for statistics.
     */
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
            // Stored before the rebuild, because updateCategoryEnum02Data reads both entries from
            // this map.
            mCategoryEnum02DataTemp.put(info.getCategory(), info);
            updateCategoryEnum02Data();
            break;
        }
        saveDataForYouju(info);
    }

    /**
     * A finished category query takes the same path as a finished data load.
     */
    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> list) {
        updateUI(list);
    }

    /**
     * Records count and size under fixed per-category key pairs; a later summary for the same
     * category overwrites the earlier values.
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
        }
    }
    
    /**
     * Only hides the loading indicator; the list keeps whatever it held.
     */
    @Override
    public void onDataLoadCancelled() {
        Log.d(TAG, "onDataLoadCancelled.");
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDataLoadEnd(List<FileInfo> targetFileList) {
        Log.d(TAG, "onDataLoadEnd." + targetFileList.size());
        updateUI(targetFileList);
    }

    /**
     * Replaces the shared list's contents with the result and notifies both adapters. It then
     * restores the saved scroll positions and refreshes the menu. An empty result (size 0) shows
     * the empty view with the text for the current page.
     */
    private void updateUI(List<FileInfo> targetFileList) {
        mLoadingProgressBar.setVisibility(View.GONE);
        mList.clear();
        mList.addAll(targetFileList);
        showEmptyView(mList.size() == 0);

        Log.d(TAG,
                "is in list mode or grid mode? mCurPage: " + mCurPage.toString());
        mListAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();

        // Reapplies the positions recorded by the scroll listeners, so after a reload each view
        // reopens at its last resting position.
        mListView.setSelection(mListViewPosition);
        mGridView.setSelection(mGridViewPosition);

        mActivity.invalidateOptionsMenu();
    }

    /**
     * Whether show empty view.
     * 
     * @param show
     *            true:show, false:don't show.
     */
    private void showEmptyView(boolean show) {
        // When shown, the text names the current category; any other page, such as HOME, gets the
        // generic no-file text.
        Log.d(TAG, "showEmptyView." + show);
        if (!show) {
            mEmptyView.setVisibility(View.GONE);
        } else {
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
    }

    /**
     * Back-press handling: off HOME, the first press returns to HOME and reports false (stay); on
     * HOME it reports true (exit).
     */
    @Override
    public boolean isExit() {
        if (mCurPage == PrivateViewPage.HOME) {
            return true;
        } else {
            showPage(PrivateViewPage.HOME);
        }
        return false;
    }

    /**
     * Closes any open dialog before showing a tip that depends on the direction and on how many
     * items had finished before the error.
     */
    @Override
    public void onCryptException(boolean isEncrypt, Exception e,
            int hasFinishedSize) {
        dismissDialog();
        PrivateUtil.showTip(mActivity, isEncrypt, hasFinishedSize);
    }

    @Override
    public void onDeletingFile(ResultInfo resultInfo) {

    }

    /**
     * Reports an interrupted encrypt (type true) or decrypt (type false) in a dialog with the
     * total count and the number finished. Nothing is shown if the activity is finishing or
     * destroyed, or if the fragment is detached.
     */
    @Override
    public void onCryptCancelled(final boolean type,
            final List<String> hasFinishedSrc, final int totalFileCount) {
        Log.d(TAG, "onCryptCancelled.");
        if (mActivity.isFinishing() || mActivity.isDestroyed()
                || this.isDetached()) {
            Log.e(TAG, "isFinishing.");
            return;
        }
        dismissDialog();
        // The dialog is built and shown inside runOnUiThread, so it runs on the UI thread
        // whichever thread delivered the callback. Tapping OK leads to onOnlyOkDialogClick, which
        // refreshes the activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "";
                String text = "";
                if (true == type) {
                    title = mActivity
                            .getString(R.string.private_encrypt_interrupt_title);
                    text = mActivity.getString(
                            R.string.private_encrypt_interrupt_message2,
                            totalFileCount, hasFinishedSrc.size());
                } else if (false == type) {
                    title = mActivity
                            .getString(R.string.private_decrypt_interrupt_title);
                    text = mActivity.getString(
                            R.string.private_decrypt_interrupt_message2,
                            totalFileCount, hasFinishedSrc.size());
                }
                PrivateOnlyOkDialog privateOnlyOkDialog = new PrivateOnlyOkDialog(
                        mActivity, title, text, PrivateCategoryFragment.this);
                privateOnlyOkDialog.getDialog().show();
            }
        });
    }

    /**
     * Opens the determinate progress dialog whose title matches the direction.
     */
    @Override
    public void onCryptBegin(boolean type) {
        Log.d(TAG, "onCryptBegin.type:" + type);
        showDialog(type);
    }

    /**
     * Copied into a final local so the Runnable can use it.
     */
    @Override
    public void onCrypting(ResultInfo resultInfo) {
        final ResultInfo info = resultInfo;
        mActivity.runOnUiThread(new Runnable() {
            // Logs only at the ends and in one middle band (percentage at or below 0, above 30 and
            // below 50, or at least 100), which keeps the log short.
            private void logProgress(final String[] counter) {
                if (info.getPercentage() <= 0 || (info.getPercentage() > 30 && info.getPercentage() < 50) || info.getPercentage() >= 100) {
                    Log.d(TAG,
                            "crypt fragment, srcPath：" + info.getFileName() + ", progress: "
                                    + info.getPercentage() + ", counter: " + counter[0] + ", " + counter[1]);
                }
            }

            @Override
            public void run() {
                // Skipped once dismissDialog has cleared mProgressDialog, so late progress reports
                // cannot touch a closed dialog.
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(info.getPercentage());
                    // The count arrives as "done/total"; "3/10", for example, sets the progress
                    // number to 3 of 10.
                    String[] counter = info.getCount().split("/");
                    mProgressDialog.setProgressNumber(
                            Integer.valueOf(counter[0]),
                            Integer.valueOf(counter[1]));
                    logProgress(counter);
                }
            }
        });
    }

    /**
     * Closes the progress dialog, then on the UI thread shows the outcome toast and asks the
     * activity to refresh.
     */
    @Override
    public void onCryptEnd(boolean type, List<String> hasFailedSrc,
            List<String> hasFinishedSrc, int totalFileCount, int totalFileSize) {
        Log.d(TAG, "onCryptEnd.");
        dismissDialog();
        final List<String> finishedSrc = hasFinishedSrc;
        final int totalNum = totalFileCount;
        final boolean isEncrypt = type;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(finishedSrc, totalNum, isEncrypt);
                ((PrivateActivity) mActivity).refreshUI();
            }
        });
    }

    /**
     * Dismisses and clears a dialog only while it is showing; a reference to a dialog that is not
     * showing is left as it is.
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

    /**
     * Builds a fresh horizontal progress dialog running from 0 to 100, replacing any earlier
     * reference. Its only way out is the cancel button, because back-press cancelling is turned
     * off; the button calls the cancel that matches the direction.
     */
    private void showDialog(final boolean type) {
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setNeedChangeColor(false);
        mProgressDialog
                .setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        if (true == type) {
            mProgressDialog
                    .setTitle(mActivity.getString(R.string.private_encypting));
        } else if (false == type) {
            mProgressDialog
                    .setTitle(mActivity.getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                this.getString(R.string.operation_cancel),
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
     * Picks one of three toasts: all items done, none done, or partial. For example, total 10 and
     * 7 finished gives the partial message with 7 and 3. The failed count is clamped at 0 if more
     * items finished than the total.
     */
    private void showToast(List<String> finishedSrc, int totalNum, boolean isEncrypt) {
        int successNum = finishedSrc.size();
        Log.d(TAG, "total: " + totalNum + "success:" + successNum);
        if (totalNum == successNum) {
            int messageId = isEncrypt ? R.string.private_encrypt_success
                    : R.string.private_decrypt_success;
            ToastUtil.showToast(mActivity, mActivity.getString(messageId));
        } else if (successNum == 0) {
            int messageId = isEncrypt ? R.string.private_encrypt_fail
                    : R.string.private_decrypt_fail;
            ToastUtil.showToast(mActivity, mActivity.getString(messageId));
        } else {
            int messageId = isEncrypt ? R.string.private_encrypt_fail_num
                    : R.string.private_decrypt_fail_num;
            ToastUtil.showToast(
                    mActivity,
                    mActivity.getString(messageId, successNum,
                            totalNum - successNum > 0 ? totalNum - successNum : 0));
        }
    }

    /**
     * Ignored when the fragment is not attached to an activity; otherwise it reloads the current
     * page.
     */
    @Override
    public void update() {
        if (isAdded()) {
            showPage(mCurPage);
        }
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> targetFileList) {
    }

    /**
     * Shows a non-cancelable wait dialog; onDeleteFileEnd closes it through dismissDialog.
     */
    @Override
    public void onDeleteFileBegin() {
        Log.d(TAG, "onDeleteEncryptedFileBegin.");
        String message = mActivity.getString(R.string.operation_deleting);
        mDialog = AmigoProgressDialog.show(mActivity, message, message);
        mDialog.setCancelable(false);
    }

    /**
     * After the deletion the activity refreshes, which brings the listings up to date.
     */
    @Override
    public void onDeleteFileEnd(List<FileInfo> infoList) {
        Log.d(TAG, "onDeleteEncryptedFileEnd.");
        dismissDialog();
        ((PrivateActivity) mActivity).refreshUI();
    }

    /**
     * Same dialog pattern as deletion, closed by onOpenFileEnd.
     */
    @Override
    public void onOpenFileBegin() {
        Log.d(TAG, "onOpenFileBegin.");
        String message = mActivity.getString(R.string.private_view_file_waiting);
        mDialog = AmigoProgressDialog.show(mActivity, message, message);
        mDialog.setCancelable(false);
    }

    @Override
    public void onOpenFileEnd() {
        Log.d(TAG, "onOpenFileEnd.");
        dismissDialog();
    }

    /**
     * Encrypts into a fixed directory. If a NullPointerException is caught while the service is
     * null, the service is created and the call is repeated once; any other exception is only
     * logged.
     */
    @Override
    public void doEncrypt(List<FileInfo> filesToEncrypt) {
        Log.d(TAG, "doEncrypt.");
        try {
            mSecretService.encryptFiles(filesToEncrypt, "/data/misc/gionee/secret/");
        } catch (NullPointerException e) {
            Log.e(TAG, "doEncrypt NullPointerException, retry.", e);
            if (mSecretService == null) {
                initSecretService();
                mSecretService.encryptFiles(filesToEncrypt, "/data/misc/gionee/secret/");
            }
        } catch (Exception e) {
            Log.e(TAG, "doEncrypt exception.", e);
        }
    }

    @Override
    public void cancelEncrypt() {
        Log.d(TAG, "cancelEncrypt.");
        if (mSecretService != null) {
            mSecretService.cancelEncryptFiles();
        }
    }

    /**
     * Clears the temporary directory and then releases the service; if there is no service,
     * nothing happens.
     */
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

    /**
     * Only asks for confirmation. The list passed in is not used: on OK,
     * onOKAndCancelDialogClickOk deletes the files currently held by the Clipboard.
     */
    @Override
    public void deleteEncryptedFiles(ArrayList<FileInfo> targetFileList) {
        String title = mActivity.getString(R.string.operation_delete);
        String message = mActivity.getString(R.string.operation_delete_confirm_message);
        PrivateOkAndCancelDialog privateOkAndCancelDialog = new PrivateOkAndCancelDialog(
                mActivity, title, message, this);
        Dialog dialog = privateOkAndCancelDialog.getDialog();
        dialog.show();
    }

    /**
     * The order of the init calls matters: views before listeners, and the service before the
     * adapters that take it. The initial labels come last, once the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        mContentView = inflater.inflate(com.quatalio.app.android.timelyInfo.filemanager.R.layout.private_category_layout, container, false);
        setHasOptionsMenu(true);
        init();
        initViews();
        initListener();
        initSecretService();
        initAdapter(savedInstanceState);
        initCategoryData();
        return mContentView;
    }

    /**
     * Reloads the current page on every resume, so the data is fetched again whenever the screen
     * returns.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        showPage(mCurPage);
        super.onResume();
    }

    /**
     * Releases the service before closing any dialog still open.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        mSecretService.release();
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Acts only while this page is visible to the user. The two private-space actions are shown on
     * HOME and hidden on every category page.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mIsVisibleToUser) {
            Log.d(TAG, "onPrepareOptionsMenu.");
            MenuItem call = menu
                    .findItem(com.quatalio.app.android.timelyInfo.filemanager.R.id.menu_call_private_space);
            MenuItem add_secret = menu
                    .findItem(com.quatalio.app.android.timelyInfo.filemanager.R.id.menu_add_secret);
            if (mCurPage != PrivateViewPage.HOME) {
                Log.d(TAG, "onPrepareOptionsMenu."
                        + (mCurPage == PrivateViewPage.HOME ? false : true));
                call.setVisible(false);
                add_secret.setVisible(false);
            } else {
                call.setVisible(true);
                add_secret.setVisible(true);
            }
            super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * mActivity stays null until onCreateView, so the menu is refreshed only once the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Called when the interrupted-crypt dialog is confirmed.
     */
    @Override
    public void onOnlyOkDialogClick() {
        ((PrivateActivity) mActivity).refreshUI();
    }

    /**
     * Deletes whatever the Clipboard holds, not a list kept by this fragment.
     */
    @Override
    public void onOKAndCancelDialogClickOk() {
        Log.d(TAG, "onOKAndCancelDialogClickOk.");
        mSecretService.deleteEncryptedFiles(Clipboard.getInstance()
                .getContentsFileInfo());
    }

    @Override
    public void onOKAndCancelDialogClickCancel() {
    }

    /**
     * Calls leaveActionMode on the adapter of the current view mode; on HOME neither adapter is
     * touched.
     */
    @Override
    public void finishActionMode() {
        Log.d(TAG, "finishActionMode.mCurPage:" + mCurPage);
        if (isInGridMode()) {
            ((PrivateDataAdapter) mGridAdapter).leaveActionMode();
        } else if (isInListMode()) {
            ((PrivateDataAdapter) mListAdapter).leaveActionMode();
        }
    }

    /**
     * Any breadcrumb tap leaves action mode and returns to the category overview.
     */
    @Override
    public void onBreadCrumbsViewClick() {
        finishActionMode();
        showPage(PrivateViewPage.HOME);
    }

    @Override
    public void refreshUI() {
        if (isAdded()) {
            showPage(mCurPage);
        }
    }

    /**
     * Delivered on the main thread. It shows the grid's bottom item only in action mode, re-binds
     * the grid, and restores the first visible position read before the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionModeEvent(ActionModeEvent event) {
        LogUtil.d(TAG, "onActionModeEvent, event: ", String.valueOf(event.isInActionMode()));
        int firstPos = mGridView.getFirstVisiblePosition();
        LogUtil.d(TAG, "firstPos: ", String.valueOf(firstPos));

        if (event.isInActionMode()) {
            mGridView.setmShowBottomItem(true);
        } else {
            mGridView.setmShowBottomItem(false);
        }
        mGridAdapter.setAdapterView(mGridView);
        mGridView.setSelection(firstPos);
    }

    /**
     * Registered only between onStart and onStop, so action-mode events arrive only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Sends the collected counts and sizes as a statistics event under a fixed event name
        // before unregistering from EventBus.
        Statistics.onEvent(mActivity, "私密文件数目", null, mYoujuMap);

        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
