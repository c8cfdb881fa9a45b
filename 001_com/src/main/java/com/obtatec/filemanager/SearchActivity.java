/*
 * Runs a live file-name search screen. Each query change is validated, lowercased and handed to
 * the shared SearchAsyncQueryHandler, whose listener posts results to a main-thread Handler; that
 * Handler drops any result whose keyword no longer matches the latest query. Tapping a result
 * opens a directory in FileExplorerActivity, offers extraction for a supported compressed file, or
 * views any other file. A feed ad loads after onStart when the stored switch, position id and
 * refresh interval allow it. The ad is paused during a search or in the background, and one static
 * reference plus a media-unmount receiver keep a single live screen.
 */
package com.obtatec.filemanager;

import amigo.app.AmigoAlertDialog;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoProgressBar;
import amigoui.widget.AmigoSearchView;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ToastUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FileManagerActivity {
    public static final String SEARCH_ACTION = "com.obtatec.filemanager.SEARCH_ACTION";
    private static final String TAG = "FileManager_SearchActivity";
    private static final int EVENT_UPDATE_UI = 100;
    /**
     * The latest query, lowercased once it passes validation; the Handler compares each result's
     * keyword against it to discard stale results.
     */
    private static String currentKey;
    private Context mContext;
    private FrameLayout mAdContainer;
    private String mLastAdPid;
    /**
     * Time of the last successful ad load; 0 means no ad has loaded, in which case pauseAd,
     * resumeAd and unLoadAd do nothing.
     */
    private long mLastAdRefreshTime;
    private AmigoListView mSearchListView;
    private SearchAdapter mSearchAdapter;
    private View mEmptyView;
    private AmigoProgressBar loadingView;
    private AmigoSearchView mAmigoSearchView;
    /**
     * The newest search screen; initSearchInstance finishes any older one, and onDestroy clears
     * this field only if it still points at that instance.
     */
    private static SearchActivity SEARCH_INSTANCE;

    /**
     * Used for an empty or invalid query: hides the spinner and the empty view, drops the results
     * and shows the ad again.
     */
    private void clearScreen() {
        loadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mSearchAdapter.clearFilesData();
        resumeAd();
    }

    private void handleCompressedFile(Context context, FileInfo fi) {

        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
        builder.setTitle(fi.fileName);
        CharSequence[] items = new CharSequence[] {
                context.getString(R.string.dialog_item_text)
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Sets the extraction state before jumping to the explorer at the scroll-to path;
                // the archive path was already stored by openCompressedFile before this dialog
                // opened.
                CompressedFileManager.getInstance().setmIsExtractFileState(true);
                try {
                    Intent intent = new Intent(SearchActivity.this,
                            FileExplorerActivity.class);
                    // CLEAR_TOP brings an existing explorer forward and removes the activities
                    // above it, instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("setPath", CompressedUtility.getPathScrollTo());
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "handleCompressedFile, set path exception.", e);
                }
            }
        });
        builder.show();
    }

    private void initActionBar() {
        AmigoActionBar amigoActionBar = getAmigoActionBar();
        amigoActionBar.setDisplayHomeAsUpEnabled(true);
        amigoActionBar.setDisplayShowCustomEnabled(true);
        amigoActionBar.setCustomView(R.layout.gn_searchview_on_actionbar);
    }

    private void initSearchInstance() {
        // Runs before super.onCreate; an earlier instance that is not this one is finished, so
        // only one search screen stays open.
        boolean exists = SEARCH_INSTANCE != null && SEARCH_INSTANCE != this;
        if (exists) {
            Log.e(TAG, "instance is exists.");
            SEARCH_INSTANCE.finish();
        }
        SEARCH_INSTANCE = this;
    }

    private void initView() {
        mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
        mSearchAdapter = new SearchAdapter(mContext);
        mSearchListView = (AmigoListView) findViewById(R.id.search_result_list);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSearchListItemClick(parent, view, position, id);
            }
        });
        mEmptyView = findViewById(R.id.search_empty_view);
        loadingView = (AmigoProgressBar) findViewById(R.id.search_loading_view);
        mAmigoSearchView = (AmigoSearchView) findViewById(R.id.search_view);
        mAmigoSearchView.setOnQueryTextListener(mQueryTextListener);
        mAmigoSearchView.setIconified(false);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            mAmigoSearchView.setSearchableInfo(info);
        }
    }

    private void loadAdIfNeed() {
        boolean isAdSwitchOn = SharedPreferencesUtil.getSearchAdSwitch(this);
        if (!isAdSwitchOn) {
            return;
        }
        final String adPid = SharedPreferencesUtil.getSearchAdPositionId(this);
        if (TextUtils.isEmpty(adPid)) {
            return;
        }
        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(this);
        // Skips reloading when an ad has already loaded and either the interval is negative or
        // less than the interval has passed. For example, with an interval of 60000 and a load
        // 20000 ms ago there is no reload. Math.abs keeps a clock set backwards from producing a
        // negative age.
        if (mLastAdRefreshTime != 0
                && (adRefreshMinInterval < 0
                || Math.abs(System.currentTimeMillis() - mLastAdRefreshTime) < adRefreshMinInterval)) {
            return;
        }
        // The current ad is destroyed before a new one is requested, so if this load does not
        // succeed the container stays empty.
        unLoadAd();
        JJAdManager.getInstance().getFeedAdView(this, "1", adPid, 1, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> list) {
                // The callback may arrive after the screen has closed, so it only touches views
                // while the activity is alive. Only the first returned ad view is shown, and the
                // load time is recorded only on success.
                if (!(SearchActivity.this.isFinishing() || SearchActivity.this.isDestroyed())) {
                    if (list != null && list.size() > 0) {
                        SearchActivity.this.mLastAdPid = adPid;
                        SearchActivity.this.mLastAdRefreshTime = System.currentTimeMillis();
                        SearchActivity.this.mAdContainer.removeAllViews();
                        list.get(0).setClipViewCornerRadius(SearchActivity.this.getResources()
                                .getDimensionPixelSize(R.dimen.ad_base_view_corner));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        SearchActivity.this.mAdContainer.addView(list.get(0), params);
                        SearchActivity.this.mAdContainer.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }

            @Override
            public void removeView(AdBaseView adBaseView) {
                if (adBaseView != null) {
                    SearchActivity.this.mAdContainer.removeView(adBaseView);
                }
            }
        });
    }

    private void onSearchListItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onSearchListItemClick, position: " + position);
        FileInfo fileInfo = (FileInfo) mSearchAdapter.getItem(position);
        String filePath = fileInfo.filePath;
        // An empty path ends the click silently; a file that no longer exists shows a toast
        // instead of opening.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "file [" + filePath + "] not exists.");
            ToastUtil.showToast(mContext, mContext.getString(R.string.str_file_not_exist));
            return;
        }
        // A directory opens in the explorer with SEARCH_ACTION and the path as searchPath, and
        // this screen finishes. A file goes to the archive dialog only when both the compressed
        // check and the supported-type check pass; otherwise it goes to the generic viewer.
        if (file.isDirectory()) {
            Intent intent = new Intent(this, FileExplorerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(SEARCH_ACTION);
            intent.putExtra("searchPath", filePath);
            startActivity(intent);
            finish();
        } else {
            FileInfo fi = Util.GetFileInfo(filePath);
            if (CompressedUtility.isCompressedFile(filePath)
                    && (CompressedUtility.isSupportCompressionType(fi.fileName))) {
                openCompressedFile(filePath);
            } else {
                IntentBuilder.viewFile(mContext, filePath, false);
            }
        }
    }

    private void openCompressedFile(String filePath) {
        CompressedFileManager.getInstance().setmCompressedFilePath(filePath);
        handleCompressedFile(mContext, Util.GetFileInfo(filePath));
    }

    private void pauseAd() {
        // There is nothing to pause until an ad has loaded. The container is hidden rather than
        // emptied, so resumeAd can show it again.
        if (mLastAdRefreshTime == 0) {
            return;
        }
        mAdContainer.setVisibility(View.INVISIBLE);
        ArrayList<String> pidList = new ArrayList<>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onPause(pidList);
    }

    private void registerBroadcast() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // The file scheme is needed because media-unmount intents carry the mount point as
        // file-scheme data; a filter without a scheme would not match them.
        iFilter.addDataScheme("file");
        this.registerReceiver(mReceiver, iFilter);
    }

    private void resumeAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pidList = new ArrayList<>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onResume(pidList);
        mAdContainer.setVisibility(View.VISIBLE);
    }

    private void startSearch(String key) {
        currentKey = key;
        // A null or empty key clears the results. currentKey is set first, so any result still in
        // flight for an older key gets discarded.
        if (key == null || "".equals(key)) {
            clearScreen();
            return;
        }

        // 非法字符过滤
        if (key.matches(".*[/\\\\:*?\"<>|'].*")) {
            clearScreen();
            ToastUtil.showToast(mContext, mContext.getString(R.string.invalid_char_prompt));
            return;
        }
        // Lowercased before it is stored and sent, so a result's keyWord must match this
        // lowercased form to be shown.
        key = key.toLowerCase();
        currentKey = key;
        mSearchAdapter.clearFilesData();
        mEmptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The ad stays hidden during a search; clearScreen and onResume show it again.
        pauseAd();
        SearchAsyncQueryHandler mAsyncQueryHandler = SearchAsyncQueryHandler.getInstance();
        mAsyncQueryHandler.startQuery(key);
    }

    private void unLoadAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pidList = new ArrayList<>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(pidList);
        mAdContainer.removeAllViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, "onBackPressed.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        initSearchInstance();
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gn_fm_search_light);
        initActionBar();
        initView();
        // Registers this screen's listener on the shared query handler so results reach this
        // instance's Handler.
        SearchAsyncQueryHandler.getInstance().setSearchListener(listener);
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        // Tears down the ad, the unmount receiver and the adapter's icon helper. The static
        // instance is cleared only if it is still this one, since a newer screen may already own
        // it.
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        unLoadAd();
        unregisterReceiver(mReceiver);
        mSearchAdapter.stopIconHelper();
        if (SEARCH_INSTANCE == this) {
            SEARCH_INSTANCE = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ad loading waits 300 ms after start and is skipped if the screen has closed in the
        // meantime.
        mAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing()) {
                    loadAdIfNeed();
                }
            }
        }, 300L);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive, intent: " + intent.toString());
            // Any matching unmount closes the screen, whichever volume it concerns.
            finish();
        }
    };

    private final SearchAsyncQueryHandler.SearchListener listener = new SearchAsyncQueryHandler.SearchListener() {
        @Override
        public void onQueryComplete(SearchAsyncQueryHandler.DataMap map) {
            // Posts the result to the main-thread Handler for UI work, first removing any queued
            // update so only the latest result is handled.
            handler.removeMessages(EVENT_UPDATE_UI);
            Message message = handler.obtainMessage();
            message.what = EVENT_UPDATE_UI;
            message.obj = map;
            message.sendToTarget();
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "处理消息 what = " + msg.what);
            if (msg.what == EVENT_UPDATE_UI) {
                SearchAsyncQueryHandler.DataMap map = (SearchAsyncQueryHandler.DataMap) msg.obj;
                // A result for an older query is discarded and the spinner stays visible for the
                // search still running.
                if (!map.keyWord.equals(currentKey)) {
                    LogUtil.i(TAG, "关键字已经变化，丢弃本次搜索数据。");
                    return;
                }
                loadingView.setVisibility(View.GONE);
                List<FileInfo> searchFiles = map.data;
                // An empty list shows the empty view; otherwise the adapter gets the files. The
                // adapter was already cleared when the search started.
                if (searchFiles.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mSearchAdapter.setFilesData(searchFiles);
                }
            }
        }
    };
    private AmigoSearchView.OnQueryTextListener mQueryTextListener = new AmigoSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "mQueryTextListener, onQueryTextChange, newText: " + newText);
            // Every text change starts a new search; returning false leaves the search view's
            // default handling in place.
            startSearch(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d(TAG, "mQueryTextListener, onQueryTextSubmit, query: " + query);
            // Submitting reruns the same search, and returning true marks the submit as handled.
            startSearch(query);
            return true;
        }
    };
}
