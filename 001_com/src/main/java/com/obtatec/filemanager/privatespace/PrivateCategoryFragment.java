/*
 * Drives the private space's category screen: a home page of per-category counts and sizes, and
 * per-category file pages shown as a picture grid or as a list. Navigation goes through showPage,
 * which records mCurPage, switches which layouts are visible and asks the ISecretService for
 * either category summaries or category contents. The service answers through the SecretCallback
 * methods here, which fill the shared mList that both adapters display, update the summary labels
 * and show or dismiss the progress dialogs. Encryption, decryption and deletion run through the
 * same service, with progress, cancel and result reporting handled by the crypt callbacks and the
 * dialog fields.
 */
package com.obtatec.filemanager.privatespace;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtatec.filemanager.Clipboard;
import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.data.CategoryEnum02Adapter;
import com.obtatec.filemanager.domain.ActionModeEvent;
import com.obtatec.filemanager.privatespace.crypt.CategoryInfo;
import com.obtatec.filemanager.privatespace.crypt.ISecretService;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.privatespace.crypt.SecretCallback;
import com.obtatec.filemanager.privatespace.crypt.SecretServiceImpl;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.view.BaseGridView;
import com.obtatec.filemanager.view.BreadCrumbs;
import com.obtatec.filemanager.view.FileProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single instance acts as click listener, breadcrumb listener, service callback and dialog
 * callback, so every reply from the service and every dialog button comes back into this
 * fragment's state.
 */
public class PrivateCategoryFragment extends PrivateFragment implements View.OnClickListener,
        BreadCrumbs.OnBreadCrumbsViewClickListener, SecretCallback, PrivateOnlyOkDialog.IPrivateOnlyOkDialog,
        PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {
    /**
     * Log tag passed to every Log.d and Log.e call in this fragment.
     */
    private static final String TAG = "FileManager_PrivateCategoryFragment";
    // view
    private View mContentView;
    private View categoryPicture;
    private View categoryMusic;
    private View categoryVideo;
    private View categoryDocument;
    private BaseGridView mGridView;
    private AmigoListView mListView;
    private AmigoListView categoryEnum02ListView;
    private AmigoTextView mEmptyTextView;
    // layout
    private LinearLayout mCategoryView;
    private LinearLayout mGridAndListView;
    private LinearLayout mEmptyView;
    private BreadCrumbs mBreadCrumbNavigation;
    private ProgressBar mLoadingProgressBar;
    /**
     * Current page; it picks grid or list mode, the empty-view text, the menu item visibility and
     * what onResume, refreshUI and update reload. It is reset to HOME in onAttach.
     */
    private PrivateViewPage mCurPage = PrivateViewPage.HOME;
    private AmigoActivity mActivity;

    /**
     * Row positions in categoryEnum02ListView; they match the order in which
     * updateCategoryEnum02Data adds rows, apk first and zip second.
     */
    private static final int PAGE_APK = 0;
    private static final int PAGE_ZIP = 1;

    // data
    private ISecretService mSecretService;
    /**
     * The one list both adapters and the item click listener were given in initAdapter, so it is
     * only ever changed in place (clear and addAll) and never reassigned.
     */
    private List<FileInfo> mList;
    // adpater
    private PrivateListDataAdapter mListAdapter;
    private PrivateGridDataAdapter mGridAdapter;
    private CategoryEnum02Adapter mCategoryEnum02Adapter;
    /**
     * Row maps backing categoryEnum02ListView, rebuilt in full by updateCategoryEnum02Data from
     * mCategoryEnum02DataTemp.
     */
    private List<Map<String, String> > mCategoryEnum02Data;

    /**
     * Spinner dialog for delete and open operations; crypt progress uses mProgressDialog instead.
     * dismissDialog closes and clears both.
     */
    private Dialog mDialog = null;
    private FileProgressDialog mProgressDialog = null;

    private TextView mPictureSize;
    private TextView mPictureCount;
    private TextView mMusicSize;
    private TextView mMusicCount;
    private TextView mVideoSize;
    private TextView mVideoCount;
    private TextView mDocSize;
    private TextView mDocCount;
    /**
     * Set from setUserVisibleHint; onPrepareOptionsMenu leaves the menu unchanged while this is
     * false.
     */
    private boolean mIsVisibleToUser;

    /**
     * Per-category counts and storage sizes collected by saveDataForYouju and sent by onStop
     * through Statistics.onEvent; showPage(HOME) clears it before asking again for every category.
     */
    private Map<String, Object> mYoujuMap = new HashMap<String, Object>();

    /**
     * The six categories whose summaries are requested each time the home page is shown.
     */
    private FileCategory[] mCategories = { FileCategory.Picture, FileCategory.Music, FileCategory.Video,
            FileCategory.Doc, FileCategory.Apk, FileCategory.Zip };

    /**
     * First visible positions saved by the scroll listeners when scrolling stops, and restored by
     * updateUI after new data arrives.
     */
    private int mListViewPosition = 0;
    private int mGridViewPosition = 0;

    private void init() {

    }

    /**
     * Set-up order matters here: views must be found before listeners and adapters are attached to
     * them, and the secret service must exist before initAdapter, which hands it to both adapters
     * and the click listener. initCategoryData then puts zero values in the summary labels until
     * the service replies.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        mActivity = (AmigoActivity)getActivity();
        mContentView = inflater.inflate(R.layout.private_category_layout, container, false);
        setHasOptionsMenu(true);
        init();

        initViews();
        initListener();
        initSecretService();
        initAdapter(savedInstanceState);
        initCategoryData();

        return mContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach.");
        // A newly attached fragment always starts on the home page; onResume then shows whatever
        // mCurPage holds.
        mCurPage = PrivateViewPage.HOME;
    }

    /**
     * Opens the horizontal progress dialog whose title and cancel action depend on whether this is
     * encryption or decryption.
     */
    @Override
    public void onCryptBegin(boolean encrypt) {
        Log.d(TAG, "onCryptBegin.type:" + encrypt);
        showDialog(encrypt);
    }

    /**
     * Clears each reference after dismissing it, so later callbacks see null and a second call
     * does nothing; onCrypting checks for that null before it writes progress.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }

    /**
     * The report dialog needs a live activity, so the callback returns early if the activity is
     * finishing or destroyed or the fragment is detached. The message gets the total count and the
     * size of result, for example 10 and 4.
     */
    @Override
    public void onCryptCancelled(final boolean encrypt, final List<String> result, final int totalFiles) {
        Log.d(TAG, "onCryptCancelled.");
        if (mActivity.isFinishing() || mActivity.isDestroyed() || this.isDetached()) {
            Log.e(TAG, "isFinishing.");
            return;
        }
        dismissDialog();
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String title = "";
                String message = "";
                if (true == encrypt) {
                    title = mActivity.getString(R.string.private_encrypt_interrupt_title);
                    message = mActivity.getString(R.string.private_encrypt_interrupt_message2, totalFiles, result.size());
                } else if (false == encrypt) {
                    title = mActivity.getString(R.string.private_decrypt_interrupt_title);
                    message = mActivity.getString(R.string.private_decrypt_interrupt_message2, totalFiles, result.size());
                }
                // PrivateOnlyOkDialog calls back onOnlyOkDialogClick, which refreshes the activity
                // once the user closes the report.
                new PrivateOnlyOkDialog(mActivity, title, message, PrivateCategoryFragment.this).getDialog().show();

            }
        });

    }

    /**
     * The progress dialog closes first, then the result toast and the activity refresh run on the
     * UI thread. srcResult and pos are not used here.
     */
    @Override
    public void onCryptEnd(final boolean encrypt, List<String> srcResult, final List<String> targetResult,
            final int totalFiles, final int pos) {

        Log.d(TAG, "onCryptEnd.");
        dismissDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(targetResult, totalFiles, encrypt);
                ((PrivateActivity)mActivity).refreshUI();
            }
        });
    }

    @Override
    public void onCryptException(boolean encrypt, Exception e, int errCode) {
        dismissDialog();
        // PrivateUtil.showTip picks the message from the direction and the error code.
        PrivateUtil.showTip(mActivity, encrypt, errCode);
    }

    /**
     * Progress may come from a worker thread, so the dialog update is posted to the UI thread and
     * skipped once dismissDialog has cleared mProgressDialog.
     */
    @Override
    public void onCrypting(final ResultInfo info) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(info.getPercentage());
                    // getCount is parsed as "done/total"; for "3/10" the dialog shows 3 of 10. A
                    // value without a slash or with non-digits would throw here.
                    String[] counter = info.getCount().split("/");
                    mProgressDialog.setProgressNumber(Integer.valueOf(counter[0]), Integer.valueOf(counter[1]));
                    // Logs only at the start, inside the 31 to 49 percent window and at
                    // completion, so a 0, 35, 60, 100 sequence logs three times.
                    if ((info.getPercentage() <= 0)
                            || (info.getPercentage() > 30 && info.getPercentage() < 50) || (info.getPercentage() >= 100)) {
                        Log.d(TAG, "crypt fragment, srcPath：" + info.getFileName() + ", progress: " + info.getPercentage()
                                + ", counter: " + counter[0] + ", " + counter[1]);
                    }
                }
            }
        });

    }

    @Override
    public void onDataLoadBegin() {
        Log.d(TAG, "onDataLoadBegin.");
        // The spinner is hidden again by updateUI or onDataLoadCancelled.
        mLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoadCancelled() {
        Log.d(TAG, "onDataLoadCancelled.");
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDataLoadEnd(List<FileInfo> data) {
        // Both list loads and category queries end in updateUI.
        Log.d(TAG, "onDataLoadEnd." + data.size());
        updateUI(data);
    }

    /**
     * Shared by onDataLoadEnd and onCategoryDataQueryComplete. It replaces the contents of mList
     * in place so both adapters see the new items, toggles the empty view from the new size, and
     * restores the saved scroll positions of both views. invalidateOptionsMenu then re-runs
     * onPrepareOptionsMenu for the current page.
     */
    private void updateUI(List<FileInfo> data) {
        mLoadingProgressBar.setVisibility(View.GONE);
        mList.clear();
        mList.addAll(data);

        // The empty text is picked from mCurPage, so the page must already be set when data
        // arrives.
        showEmptyView(mList.size() == 0 ? true : false);
        Log.d(TAG, "is in list mode or grid mode? mCurPage: " + mCurPage.toString());
        mListAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
        mListView.setSelection(mListViewPosition);
        mGridView.setSelection(mGridViewPosition);
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDataLoading() {
        Log.d(TAG, "onDataLoading.");

    }

    /**
     * Non-cancelable so the user cannot dismiss it while files are being deleted; onDeleteFileEnd
     * closes it through dismissDialog.
     */
    @Override
    public void onDeleteFileBegin() {
        Log.d(TAG, "onDeleteEncryptedFileBegin.");
        String msg = mActivity.getString(R.string.operation_deleting);
        mDialog = AmigoProgressDialog.show(mActivity, msg, msg);
        mDialog.setCancelable(false);
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> files) {

    }

    /**
     * After deletion the activity refreshes, which reaches this fragment again through refreshUI
     * or update.
     */
    @Override
    public void onDeleteFileEnd(List<FileInfo> files) {
        Log.d(TAG, "onDeleteEncryptedFileEnd.");
        dismissDialog();
        ((PrivateActivity)mActivity).refreshUI();
    }

    @Override
    public void onDeletingFile(ResultInfo info) {

    }

    /**
     * Releases the service and closes any open dialog before the base class tears the fragment
     * down.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        mSecretService.release();
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Shown while a file is prepared for viewing; it cannot be cancelled and closes in
     * onOpenFileEnd.
     */
    @Override
    public void onOpenFileBegin() {
        Log.d(TAG, "onOpenFileBegin.");
        String msg = mActivity.getString(R.string.private_view_file_waiting);
        mDialog = AmigoProgressDialog.show(mActivity, msg, msg);
        mDialog.setCancelable(false);

    }

    @Override
    public void onOpenFileEnd() {
        Log.d(TAG, "onOpenFileEnd.");
        dismissDialog();

    }

    /**
     * The activity's menu may also be prepared while another page is in front, so nothing changes
     * while this fragment is not visible to the user. Both items are shown only on the home page.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!mIsVisibleToUser) {
            return;
        }
        Log.d(TAG, "onPrepareOptionsMenu.");
        MenuItem addSecret = menu.findItem(R.id.menu_call_private_space);
        MenuItem addItem = menu.findItem(R.id.menu_add_secret);

        if (mCurPage != PrivateViewPage.HOME) {
            Log.d(TAG, "onPrepareOptionsMenu." + (mCurPage == PrivateViewPage.HOME ? false : true));
            addSecret.setVisible(false);
            addItem.setVisible(false);

        } else {
            addSecret.setVisible(true);
            addItem.setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-running showPage reloads the current page's data every time the fragment resumes, so
     * changes made elsewhere appear.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        showPage(mCurPage);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so onActionModeEvent only
        // runs while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Sends the figures gathered since the last home refresh each time the fragment stops.
        Statistics.onEvent(mActivity, "私密文件数目", null, mYoujuMap);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * When the fragment becomes visible the menu is rebuilt so onPrepareOptionsMenu can apply this
     * page's items. mActivity is null until onCreateView, so early calls skip the rebuild.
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
     * Only the four tiles and the breadcrumbs trigger navigation here; apk and zip rows go through
     * mItemClickListener, and the scroll listeners only record positions.
     */
    private void initListener() {
        categoryMusic.setOnClickListener(this);
        categoryVideo.setOnClickListener(this);
        categoryPicture.setOnClickListener(this);
        categoryDocument.setOnClickListener(this);

        mBreadCrumbNavigation.setOnBreadCrumbsViewClickListener(this);
        categoryEnum02ListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mListViewTouchListener);
        mGridView.setOnScrollListener(mGridViewTouchListener);

    }

    private void initSecretService() {
        mSecretService = new SecretServiceImpl(mActivity, this);
    }

    /**
     * Both adapters share mList and one PrivateOnItemClickListener, so a tap acts on the same data
     * whether it comes from the grid or the list. The rows for categoryEnum02ListView are filled
     * at once so it shows zero values before any summary arrives.
     */
    private void initAdapter(Bundle savedInstanceState) {
        mList = new ArrayList<FileInfo>();
        mListAdapter = new PrivateListDataAdapter(savedInstanceState, mActivity, mList, this, mSecretService);
        PrivateOnItemClickListener itemClickListener = new PrivateOnItemClickListener();
        itemClickListener.init(mSecretService, mList, this);
        mListAdapter.setOnItemClickListener(itemClickListener);
        mListAdapter.setAdapterView(mListView);
        mGridAdapter = new PrivateGridDataAdapter(savedInstanceState, mActivity, mList, this, mSecretService);
        mGridAdapter.setOnItemClickListener(itemClickListener);
        // the bottom item is only shown in action mode
        mGridView.setmShowBottomItem(false);
        mGridAdapter.setAdapterView(mGridView);

        mCategoryEnum02Data = new ArrayList<Map<String, String>>();
        mCategoryEnum02Adapter = new CategoryEnum02Adapter(mActivity, mCategoryEnum02Data);
        categoryEnum02ListView.setAdapter(mCategoryEnum02Adapter);

        updateCategoryEnum02Data();
    }

    /**
     * Finds every view used later; the divider insets of the two list views come from dimension
     * resources.
     */
    private void initViews() {
        categoryMusic = mContentView.findViewById(R.id.category_music);
        categoryVideo = mContentView.findViewById(R.id.category_video);
        categoryPicture = mContentView.findViewById(R.id.category_picture);
        categoryDocument = mContentView.findViewById(R.id.category_document);

        categoryEnum02ListView = (AmigoListView)mContentView.findViewById(R.id.category_enum02_list);
        categoryEnum02ListView.setDividerPaddingStart((int)(mActivity.getResources().getDimension(R.dimen.private_category_divider_left)));
        mListView = (AmigoListView)mContentView.findViewById(R.id.private_listview);
        mListView.setDividerPaddingStart((int)(mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left)));
        mGridView = (BaseGridView)mContentView.findViewById(R.id.private_gridview);

        mBreadCrumbNavigation = (BreadCrumbs)mContentView.findViewById(R.id.private_breadcrumbs);
        mGridAndListView = (LinearLayout)mContentView.findViewById(R.id.private_grid_or_list);
        mCategoryView = (LinearLayout)mContentView.findViewById(R.id.private_category);
        mLoadingProgressBar = (ProgressBar)mContentView.findViewById(R.id.loading_progressbar);

        mEmptyView = (LinearLayout)mContentView.findViewById(R.id.private_empty_view);
        mEmptyTextView = (AmigoTextView)mContentView.findViewById(R.id.private_empty_tv);

        mPictureSize = (TextView)mContentView.findViewById(R.id.category_legend_picture);
        mPictureCount = (TextView)mContentView.findViewById(R.id.category_picture_count);

        mMusicSize = (TextView)mContentView.findViewById(R.id.category_legend_music);
        mMusicCount = (TextView)mContentView.findViewById(R.id.category_music_count);

        mVideoSize = (TextView)mContentView.findViewById(R.id.category_legend_video);
        mVideoCount = (TextView)mContentView.findViewById(R.id.category_video_count);

        mDocSize = (TextView)mContentView.findViewById(R.id.category_legend_document);
        mDocCount = (TextView)mContentView.findViewById(R.id.category_document_count);
    }

    /**
     * Writes the count in parentheses, for example "(5)"; a null info, as passed by
     * initCategoryData, shows "(0)".
     */
    private void setTextViewCount(CategoryInfo info, TextView tv) {
        if (info != null) {
            tv.setText("(" + info.getCount() + ")");
        } else {
            tv.setText("(0)");
        }
    }

    /**
     * Writes the size formatted by Util.convertStorage; a null info shows "0B".
     */
    private void setTextViewSize(CategoryInfo info, TextView tv) {
        if (info != null) {
            tv.setText(Util.convertStorage(info.getSize()));
        } else {
            tv.setText("0B");
        }
    }

    /**
     * Same rule as setTextViewSize but returns the text for the apk and zip row maps; null means
     * the category has not been reported yet.
     */
    private String formatCategorySize(CategoryInfo info) {
        if (info == null) {
            return "0B";
        } else {
            return Util.convertStorage(info.getSize());
        }
    }

    /**
     * Returns the bare count, with no parentheses, for the apk and zip row maps; "0" when the
     * category has not been reported yet.
     */
    private String formatCategoryCount(CategoryInfo info) {
        if (info == null) {
            return "0";
        } else {
            return String.valueOf(info.getCount());
        }
    }

    /**
     * The service delivers category contents here as well as through onDataLoadEnd; both paths
     * refresh the page through updateUI.
     */
    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> data) {
        updateUI(data);
    }

    /**
     * Picture, music, video and document summaries go straight to their tile labels. Apk and zip
     * are cached in mCategoryEnum02DataTemp and the two-row list is rebuilt, since both rows are
     * regenerated together. Every category is also recorded for statistics.
     */
    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo item) {
        switch (item.getCategory()) {
            case Picture:
                setTextViewSize(item, mPictureSize);
                setTextViewCount(item, mPictureCount);
                break;
            case Music:
                setTextViewSize(item, mMusicSize);
                setTextViewCount(item, mMusicCount);
                break;
            case Video:
                setTextViewSize(item, mVideoSize);
                setTextViewCount(item, mVideoCount);
                break;
            case Doc:
                setTextViewSize(item, mDocSize);
                setTextViewCount(item, mDocCount);
                break;
            case Apk:
            case Zip:
                mCategoryEnum02DataTemp.put(item.getCategory(), item);
                updateCategoryEnum02Data();
                break;
        }

        saveDataForYouju(item);
    }

    /**
     * Passing null makes every tile show "0B" and "(0)" until the service reports real values.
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

    /**
     * Empties the shared list and refreshes both adapters so a newly opened page does not show the
     * previous category's items while its data loads.
     */
    private void clearData() {
        mList.clear();
        mListAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * The only place mCurPage changes after attach. HOME shows the tiles and requests summaries
     * for all six categories, which come back through onCategoryInfoQueryComplete. Every other
     * page clears the old data, shows grid or list, sets the breadcrumbs and requests that
     * category's files, which arrive through updateUI.
     */
    private void showPage(PrivateViewPage page) {
        mCurPage = page;
        Log.d(TAG, "mCurPage:" + mCurPage);
        switch (page) {
            case HOME: {
                Log.d(TAG, "category_HOME");
                // Cleared so the statistics map holds only the summaries returned by this round of
                // requests.
                mYoujuMap.clear();
                mCategoryView.setVisibility(View.VISIBLE);
                mGridAndListView.setVisibility(View.GONE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                for (int i = 0; i < mCategories.length; i++) {
                    Log.d(TAG, "getInfoByCategory " + mCategories[i]);
                    mSecretService.getInfoByCategory(mCategories[i]);
                }
                // Rebuilds the menu so the home-only items become visible again.
                mActivity.invalidateOptionsMenu();
            }
                break;
            // Pictures are the only category shown in the grid; isInGridMode relies on this.
            case PICTURE: {
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                showNavigation(PrivateViewPage.PICTURE);
                mSecretService.getDataByCategory(FileCategory.Picture);
            }
                break;
            case APK: {
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.APK);
                mSecretService.getDataByCategory(FileCategory.Apk);
            }
                break;
            case ZIP: {
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.ZIP);
                mSecretService.getDataByCategory(FileCategory.Zip);
            }
                break;
            case MUSIC: {
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.MUSIC);
                mSecretService.getDataByCategory(FileCategory.Music);
            }
                break;
            case VIDEO: {
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.VIDEO);
                mSecretService.getDataByCategory(FileCategory.Video);
            }
                break;
            case DOC: {
                clearData();
                mCategoryView.setVisibility(View.GONE);
                mGridAndListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showNavigation(PrivateViewPage.DOC);
                mSecretService.getDataByCategory(FileCategory.Doc);
            }
                break;

        }
    }

    /**
     * Compares the number of produced files with the total. All succeeded gives the success
     * message and none gives the failure message. Otherwise, for example total 5 and success 3,
     * the partial message gets 3 and 2; the failed count is held at 0 should success exceed total.
     */
    private void showToast(List<String> targetResult, int total, boolean encrypt) {
        int success = targetResult.size();
        Log.d(TAG, "total: " + total + "success:" + success);
        if (total == success) {
            String msg = "";
            if (true == encrypt) {
                msg = mActivity.getString(R.string.private_encrypt_success);
            } else {
                msg = mActivity.getString(R.string.private_decrypt_success);
            }
            ToastUtil.showToast(mActivity, msg);
        } else {
            if (success == 0) {
                String msg = "";
                if (true == encrypt) {
                    msg = mActivity.getString(R.string.private_encrypt_fail);
                } else {
                    msg = mActivity.getString(R.string.private_decrypt_fail);
                }
                ToastUtil.showToast(mActivity, msg);
            } else {
                String msg = "";
                if (true == encrypt) {
                    msg = mActivity.getString(R.string.private_encrypt_fail_num, success, total - success > 0 ? (total - success) : 0);
                } else {
                    msg = mActivity.getString(R.string.private_decrypt_fail_num, success, total - success > 0 ? (total - success) : 0);
                }
                ToastUtil.showToast(mActivity, msg);
            }
        }
    }

    /**
     * Rebuilds both rows from the cached summaries in a fixed order, apk then zip, which is what
     * PAGE_APK and PAGE_ZIP assume. A category with no cached summary shows "0" and "0B".
     */
    private void updateCategoryEnum02Data() {
        mCategoryEnum02Data.clear();
        // apk
        Map<String, String> apkMap = new HashMap<String, String>();
        apkMap.put("type", String.valueOf(1));
        apkMap.put("count", formatCategoryCount(mCategoryEnum02DataTemp.get(FileCategory.Apk)));
        apkMap.put("legend", formatCategorySize(mCategoryEnum02DataTemp.get(FileCategory.Apk)));
        mCategoryEnum02Data.add(apkMap);

        // zip
        Map<String, String> zipMap = new HashMap<String, String>();
        zipMap.put("type", String.valueOf(4));
        zipMap.put("count", formatCategoryCount(mCategoryEnum02DataTemp.get(FileCategory.Zip)));
        zipMap.put("legend", formatCategorySize(mCategoryEnum02DataTemp.get(FileCategory.Zip)));
        mCategoryEnum02Data.add(zipMap);

        // notify adapter
        mCategoryEnum02Adapter.notifyDataSetChanged();
    }

    /**
     * Latest apk and zip summaries, kept so updateCategoryEnum02Data can rebuild both rows
     * whenever either one arrives.
     */
    private HashMap<FileCategory, CategoryInfo> mCategoryEnum02DataTemp = new HashMap<FileCategory, CategoryInfo>();

    /**
     * Maps a row position in categoryEnum02ListView to its page; any other position does nothing.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "position: " + position + ", id: " + id);
            switch (position) {
                case PAGE_APK:
                    Log.d(TAG, "onItemClick. apk");
                    showPage(PrivateViewPage.APK);
                    break;
                case PAGE_ZIP:
                    Log.d(TAG, "onItemClick. zip");
                    showPage(PrivateViewPage.ZIP);
                    break;
            }
        }
    };

    /**
     * Builds the horizontal crypt progress dialog on a 0 to 100 scale, filled in by onCrypting. It
     * cannot be dismissed by back or an outside touch; the cancel button asks the service to stop
     * the matching operation, and the dialog closes only when onCryptCancelled or onCryptEnd calls
     * dismissDialog.
     */
    private void showDialog(final boolean encrypt) {
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setNeedChangeColor(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (true == encrypt) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_encypting));
        } else if (false == encrypt) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                   @Override
                    public void onClick(DialogInterface dialog, int which) {
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.private_crypt_cancel));
                        if (true == encrypt) {
                            mSecretService.cancelEncryptFiles();
                        } else if (false == encrypt) {
                            mSecretService.cancelDecryptFiles();
                        }
                    }
                });
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Leaves action mode on whichever adapter the current page shows; on the home page neither
     * branch runs.
     */
    @Override
    public void finishActionMode() {
        Log.d(TAG, "finishActionMode.mCurPage:" + mCurPage);
        if (isInGridMode()) {
            ((PrivateDataAdapter)mGridAdapter).leaveActionMode();
        } else if (isInListMode()) {
            ((PrivateDataAdapter)mListAdapter).leaveActionMode();
        }
    }

    /**
     * Back handling: on the home page the caller may exit; on any other page this goes home and
     * returns false so the caller stays.
     */
    @Override
    public boolean isExit() {
        if (mCurPage == PrivateViewPage.HOME) {
            return true;
        } else {
            showPage(PrivateViewPage.HOME);
            return false;
        }
    }

    /**
     * Stores the grid's first visible position only when scrolling stops, so updateUI can restore
     * it after a reload.
     */
    private AbsListView.OnScrollListener mGridViewTouchListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                mGridViewPosition = mGridView.getFirstVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Same as the grid listener, for the list view position.
     */
    private AbsListView.OnScrollListener mListViewTouchListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                mListViewPosition = mListView.getFirstVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Resets the breadcrumb path stack for the category, then shows a label built from localized
     * strings, the category tab name and the category name separated by a slash. HOME and any
     * other value leave the breadcrumbs untouched.
     */
    public void showNavigation(PrivateViewPage value) {
        switch (value) {
            case PICTURE: {
                mBreadCrumbNavigation.initPathStack("/category/picture");
                String pathPicture = getString(R.string.tab_category) + "/" + getString(R.string.category_picture);
                mBreadCrumbNavigation.showNavigationAccordingToString(pathPicture);
            }
                break;
            case APK: {
                mBreadCrumbNavigation.initPathStack("/category/apk");
                String pathApk = getString(R.string.tab_category) + "/" + getString(R.string.category_apk);
                mBreadCrumbNavigation.showNavigationAccordingToString(pathApk);
            }
                break;
            case ZIP: {
                mBreadCrumbNavigation.initPathStack("/category/zip");
                String pathZip = getString(R.string.tab_category) + "/" + getString(R.string.category_zip);
                mBreadCrumbNavigation.showNavigationAccordingToString(pathZip);
            }
                break;
            case MUSIC: {
                mBreadCrumbNavigation.initPathStack("/category/music");
                String pathMusic = getString(R.string.tab_category) + "/" + getString(R.string.category_music);
                mBreadCrumbNavigation.showNavigationAccordingToString(pathMusic);
            }
                break;
            case VIDEO: {
                mBreadCrumbNavigation.initPathStack("/category/video");
                String pathVideo = getString(R.string.tab_category) + "/" + getString(R.string.category_video);
                mBreadCrumbNavigation.showNavigationAccordingToString(pathVideo);
            }
                break;
            case DOC: {
                mBreadCrumbNavigation.initPathStack("/category/document");
                String pathDocument = getString(R.string.tab_category) + "/" + getString(R.string.category_document);
                mBreadCrumbNavigation.showNavigationAccordingToString(pathDocument);
            }
                break;
            default:
                break;
        }

    }

    /**
     * True only for the picture page, which is the one shown as a grid.
     */
    private boolean isInGridMode() {
        return mCurPage == PrivateViewPage.PICTURE;
    }

    /**
     * True for the five list-backed pages; HOME is neither grid nor list mode.
     */
    private boolean isInListMode() {
        return (mCurPage == PrivateViewPage.DOC || mCurPage == PrivateViewPage.MUSIC || mCurPage == PrivateViewPage.APK
                || mCurPage == PrivateViewPage.ZIP || mCurPage == PrivateViewPage.VIDEO);
    }

    /**
     * On an empty result, shows the message for the current page's category; a page not listed
     * falls back to the generic no-file text.
     */
    private void showEmptyView(boolean empty) {
        Log.d(TAG, "showEmptyView." + empty);
        if (!empty) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            int empty_tv_resource = 0;
            switch (mCurPage) {
                case PICTURE:
                    empty_tv_resource = R.string.no_picture_file;
                    break;
                case MUSIC:
                    empty_tv_resource = R.string.no_music_file;
                    break;
                case VIDEO:
                    empty_tv_resource = R.string.no_video_file;
                    break;
                case DOC:
                    empty_tv_resource = R.string.no_doc_file;
                    break;
                case APK:
                    empty_tv_resource = R.string.no_apk_file;
                    break;
                case ZIP:
                    empty_tv_resource = R.string.no_zip_file;
                    break;
                default:
                    empty_tv_resource = R.string.no_file;
                    break;

            }
            mEmptyTextView.setText(empty_tv_resource);
        }
    }

    /**
     * Tapping the breadcrumbs always leaves action mode first, then returns to the home page.
     */
    @Override
    public void onBreadCrumbsViewClick() {
        finishActionMode();
        showPage(PrivateViewPage.HOME);
    }

    /**
     * Stores count and size under a key pair per category; a later summary for the same category
     * overwrites the earlier one.
     */
    private void saveDataForYouju(CategoryInfo info) {
        switch (info.getCategory()) {
            case Doc:
                mYoujuMap.put("docnumber", info.getCount());
                mYoujuMap.put("docstorage", info.getSize());
                break;
            case Music:
                mYoujuMap.put("musicnumber", info.getCount());
                mYoujuMap.put("musicstorage", info.getSize());
                break;
            case Picture:
                mYoujuMap.put("picnumber", info.getCount());
                mYoujuMap.put("picstorage", info.getSize());
                break;
            case Video:
                mYoujuMap.put("videonumber", info.getCount());
                mYoujuMap.put("videostorage", info.getSize());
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
     * Runs on the main thread through EventBus. The grid shows its bottom item only during action
     * mode; the adapter view is set again so the change takes effect, and the first visible
     * position captured beforehand is restored.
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
     * Refreshes after the user closes the crypt cancellation report.
     */
    @Override
    public void onOnlyOkDialogClick() {
        ((PrivateActivity)mActivity).refreshUI();
    }

    @Override
    public void onOKAndCancelDialogClickCancel() {
    }

    /**
     * The files to delete are read from Clipboard at the moment of confirmation; the list passed
     * to deleteEncryptedFiles is not used.
     */
    @Override
    public void onOKAndCancelDialogClickOk() {
        Log.d(TAG, "onOKAndCancelDialogClickOk.");
        mSecretService.deleteEncryptedFiles(Clipboard.getInstance().getContentsFileInfo());
    }

    /**
     * Only asks for confirmation; deletion starts in onOKAndCancelDialogClickOk when the user
     * confirms.
     */
    @Override
    public void deleteEncryptedFiles(ArrayList<FileInfo> selectFiles) {
        String title = mActivity.getString(R.string.operation_delete);
        String detailTips = mActivity.getString(R.string.operation_delete_confirm_message);
        new PrivateOkAndCancelDialog(mActivity, title, detailTips, PrivateCategoryFragment.this).getDialog().show();
    }

    /**
     * Encrypts into a fixed directory. If the call throws NullPointerException and the service is
     * null, the service is created again and the call retried once; any other exception is only
     * logged.
     */
    @Override
    public void doEncrypt(List<FileInfo> selectFiles) {
        Log.d(TAG, "doEncrypt.");
        try {
            mSecretService.encryptFiles(selectFiles, "/data/misc/gionee/secret/");
        } catch (NullPointerException e) {
            Log.e(TAG, "doEncrypt NullPointerException, retry.", e);
            if (mSecretService == null) {
                initSecretService();
                mSecretService.encryptFiles(selectFiles, "/data/misc/gionee/secret/");
            }
        } catch (Exception e) {
            Log.e(TAG, "doEncrypt exception.", e);
        }
    }

    /**
     * Forwards the cancel only when a service exists.
     */
    @Override
    public void cancelEncrypt() {
        Log.d(TAG, "cancelEncrypt.");
        if (null != mSecretService) {
            mSecretService.cancelEncryptFiles();
        }
    }

    /**
     * Clears the temporary directory and then releases the service; nothing is done when no
     * service exists.
     */
    @Override
    public void clearSecretTmpDir() {
        Log.d(TAG, "clearSecretTmpDir.");
        if (null == mSecretService) {
            Log.e(TAG, "clearSecretTmpDir, mSecretService == null " + (mSecretService == null));
            return;
        }
        mSecretService.clearSecretTmpDir();
        mSecretService.release();
    }

    @Override
    public void onClick(View v) {
        // the home page's four category tiles open their pages
        int id = v.getId();
        Log.d(TAG, "onClick. id: " + id);
        if (id == R.id.category_picture) {
            showPage(PrivateViewPage.PICTURE);
        } else if (id == R.id.category_music) {
            showPage(PrivateViewPage.MUSIC);
        } else if (id == R.id.category_video) {
            showPage(PrivateViewPage.VIDEO);
        } else if (id == R.id.category_document) {
            showPage(PrivateViewPage.DOC);
        }
    }

    /**
     * showPage reads resources and the activity, so it runs only while the fragment is added.
     */
    @Override
    public void refreshUI() {
        if (isAdded()) {
            showPage(mCurPage);
        }
    }

    /**
     * Same reload as refreshUI, with the same isAdded check.
     */
    @Override
    public void update() {
        if (isAdded()) {
            showPage(mCurPage);
        }
    }
}
