/*
 * Runs a live file-name search: each text change in the search view goes to startSearch, which
 * validates and lowercases the keyword, stores it in the static currentKey and passes it to the
 * SearchAsyncQueryHandler singleton. Results come back through listener, which posts them to
 * handler on the main thread, where any result whose keyword no longer equals currentKey is
 * dropped and the rest fill the list or show the empty view. Tapping a result opens a folder in
 * FileExplorerActivity, offers extraction for a supported archive, or views any other file. A feed
 * ad above the results loads shortly after onStart, is paused while a search runs and comes back
 * when the screen is cleared.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigo.app.AmigoAlertDialog;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoProgressBar;
import amigoui.widget.AmigoSearchView;
import amigoui.widget.AmigoSearchView.OnQueryTextListener;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;

import com.quatalio.app.android.timelyInfo.R;
import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.filemanager.SearchAsyncQueryHandler.DataMap;
import com.quatalio.app.android.timelyInfo.filemanager.SearchAsyncQueryHandler.SearchListener;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FileManagerActivity {

    private Context mContext;

    private AmigoSearchView mAmigoSearchView;
    private AmigoListView mSearchListView;
    private SearchAdapter mSearchAdapter;
    private View mEmptyView;
    private AmigoProgressBar loadingView;

    private static final String TAG = "FileManager_SearchActivity";

    /**
     * Action set on the intent to FileExplorerActivity when a folder result is tapped.
     */
    public static final String SEARCH_ACTION = "com.quatalio.app.android.timelyInfo.filemanager.SEARCH_ACTION";

    private static final int EVENT_UPDATE_UI = 100;

    /**
     * Static so a newly created search screen can finish the earlier one; onDestroy clears it only
     * if it still points at that instance.
     */
    private static SearchActivity SEARCH_INSTANCE = null;

    /**
     * Written at the start of startSearch before any check, so clearing the text (for example from
     * "ab" to "") makes pending "ab" results fail the match and be dropped.
     */
    private static String currentKey;

    /**
     * Registered in onCreate for media unmount events; any such event closes the search screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive, intent: " + intent.toString());
            SearchActivity.this.finish();
        }
    };

    private final SearchListener listener = new SearchListener() {
        @Override
        public void onQueryComplete(DataMap obj) {
            // Any update still queued is removed first, so only the newest result waits to be
            // handled.
            handler.removeMessages(EVENT_UPDATE_UI);
            Message msg = handler.obtainMessage();
            msg.what = EVENT_UPDATE_UI;
            msg.obj = obj;
            msg.sendToTarget();
        }
    };

    private FrameLayout mAdContainer;
    private String mLastAdPid;
    private long mLastAdRefreshTime;

    /**
     * Created while the activity is constructed on the main thread, so messages and view updates
     * run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "处理消息 what = " + msg.what);
            switch (msg.what) {
            case EVENT_UPDATE_UI:
                DataMap dataMap = (DataMap) msg.obj;
                // results for an outdated keyword are dropped
                if (!dataMap.keyWord.equals(currentKey)) {
                    LogUtil.i(TAG, "关键字已经变化，丢弃本次搜索数据。");
                    return;
                }
                loadingView.setVisibility(View.GONE);
                List<FileInfo> files = dataMap.data;
                // The list is not cleared here because startSearch already cleared it before
                // querying.
                if (files.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mSearchAdapter.setFilesData(files);
                }
                break;
            }
        };
    };

    /**
     * Used for an empty or rejected keyword: hides both status views, empties the list and brings
     * the ad back.
     */
    private void clearScreen() {
        loadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mSearchAdapter.clearFilesData();
        resumeAd();
    }

    private void handleCompressedFile(Context context, FileInfo file) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                context);
        builder.setTitle(file.fileName);
        // One option is offered; choosing it sets the extract state on the manager and returns to
        // FileExplorerActivity at the path CompressedUtility gives.
        CharSequence[] chooseChar = new CharSequence[1];
        chooseChar[0] = context.getString(R.string.dialog_item_text);
        builder.setItems(chooseChar,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CompressedFileManager.getInstance()
                                .setmIsExtractFileState(true);
                        try {
                            Intent intent = new Intent(SearchActivity.this,
                                    FileExplorerActivity.class);
                            // CLEAR_TOP brings an existing FileExplorerActivity forward and closes
                            // the activities above it, this screen among them.
                            intent.setFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("setPath",
                                    CompressedUtility.getPathScrollTo());
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG,
                                    "handleCompressedFile, set path exception.", e);
                        }
                    }
                });
        builder.show();
    }

    private void initActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.gn_searchview_on_actionbar);
    }

    private void initSearchInstance() {
        // Only a different instance is finished; the current object registering again changes
        // nothing.
        boolean isSearchInstancesExists = SEARCH_INSTANCE != null && SEARCH_INSTANCE != this;
        if (isSearchInstancesExists) {
            Log.e(TAG, "instance is exists.");
            SEARCH_INSTANCE.finish();
        }
        SEARCH_INSTANCE = this;
    }

    private void initView() {
        mAdContainer = findViewById(R.id.ad_container);

        mSearchAdapter = new SearchAdapter(mContext);
        mSearchListView = (AmigoListView) findViewById(R.id.search_result_list);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onSearchListItemClick(parent, view, position, id);
            }
        });

        mEmptyView = findViewById(R.id.search_empty_view);
        loadingView = (AmigoProgressBar) findViewById(R.id.search_loading_view);

        mAmigoSearchView = (AmigoSearchView) findViewById(R.id.search_view);
        mAmigoSearchView.setOnQueryTextListener(mQueryTextListener);
        // Opens the search view expanded so the user can type at once.
        mAmigoSearchView.setIconified(false);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Searchable settings are looked up for this component and applied only when the search
        // service is available.
        if (searchManager != null) {
            SearchableInfo info = searchManager
                    .getSearchableInfo(getComponentName());
            mAmigoSearchView.setSearchableInfo(info);
        }
    }

    private void loadAdIfNeed() {
        // An ad loads only when the switch is on, a position id is set and the refresh interval
        // has passed.
        if (!SharedPreferencesUtil.getSearchAdSwitch(this)) {
            return;
        }
        final String adPid = SharedPreferencesUtil.getSearchAdPositionId(this);
        if (TextUtils.isEmpty(adPid)) {
            return;
        }

        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(this);
        // The first load (time 0) always runs; with an interval of 60000 ms and a last load 30000
        // ms ago nothing happens. A negative interval stops reloads after the first, and abs keeps
        // a clock moved backwards from blocking reloads.
        boolean needRefresh = mLastAdRefreshTime == 0 || (adRefreshMinInterval >= 0
                && Math.abs(System.currentTimeMillis() - mLastAdRefreshTime) >= adRefreshMinInterval);
        if (!needRefresh) {
            return;
        }

        // The previous ad is destroyed before a new one is requested; this does nothing until an
        // ad has once loaded.
        unLoadAd();
        JJAdManager.getInstance().getFeedAdView(this, "1", adPid, 1, new JJAdManager.ADUnifiedListener() {

            @Override
            public void loadAdSuccess(List<AdBaseView> adBaseViews) {
                // The callback can arrive after the screen started closing, when the views must
                // not be touched.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (adBaseViews != null && adBaseViews.size() > 0) {
                    // Pid and time are set only on a successful load, so pauseAd, resumeAd and
                    // unLoadAd stay no-ops until an ad has been shown.
                    mLastAdPid = adPid;
                    mLastAdRefreshTime = System.currentTimeMillis();
                    mAdContainer.removeAllViews();
                    // Only the first view returned is shown; the container is emptied first so at
                    // most one ad is on screen.
                    AdBaseView adBaseView = adBaseViews.get(0);
                    adBaseView.setClipViewCornerRadius(getResources().getDimensionPixelSize(R.dimen.ad_base_view_corner));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAdContainer.addView(adBaseView, layoutParams);
                    mAdContainer.requestDisallowInterceptTouchEvent(false);
                }
            }

            @Override
            public void removeView(AdBaseView view) {
                if (view != null) {
                    mAdContainer.removeView(view);
                }
            }
        });
    }

    private void onSearchListItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onSearchListItemClick, position: " + position);
        // The position maps to the adapter's FileInfo; a result with an empty path is ignored.
        String filePath = ((FileInfo) mSearchAdapter.getItem(position)).filePath;
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "file [" + filePath + "] not exists.");
            ToastUtil.showToast(mContext, mContext.getString(R.string.str_file_not_exist));
            return;
        }

        // CLEAR_TOP with SINGLE_TOP hands the folder path to an existing FileExplorerActivity
        // instead of starting another, and this screen then closes.
        if (file.isDirectory()) {
            Intent intent = new Intent(SearchActivity.this,
                    FileExplorerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(SEARCH_ACTION);
            intent.putExtra("searchPath", filePath);
            startActivity(intent);
            SearchActivity.this.finish();
        } else {
            FileInfo fileInfo = Util.GetFileInfo(filePath);
            // Both checks must pass: the path must look compressed and the name's type must be
            // supported; other archives go to viewFile like any file.
            boolean isCompressedFile = CompressedUtility
                    .isCompressedFile(filePath)
                    && CompressedUtility.isSupportCompressionType(fileInfo.fileName);
            if (isCompressedFile) {
                openCompressedFile(filePath);
                return;
            }
            IntentBuilder.viewFile(mContext, filePath, false);
        }
    }

    private void openCompressedFile(String path) {
        // The archive path is stored on the shared manager before the dialog so the later
        // extraction step can read it.
        CompressedFileManager.getInstance().setmCompressedFilePath(path);
        FileInfo fileInfo = Util.GetFileInfo(path);
        handleCompressedFile(mContext, fileInfo);
    }

    private void pauseAd() {
        // A time of 0 means no ad has loaded yet, so there is nothing to pause.
        if (mLastAdRefreshTime == 0) {
            return;
        }
        mAdContainer.setVisibility(View.INVISIBLE);
        ArrayList<String> pidList = new ArrayList<String>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onPause(pidList);
    }

    private void registerBroadcast() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media events carry a file-scheme data URI, and a filter without a data scheme would not
        // match them.
        iFilter.addDataScheme("file");
        registerReceiver(mReceiver, iFilter);
    }

    private void resumeAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pidList = new ArrayList<String>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onResume(pidList);
        mAdContainer.setVisibility(View.VISIBLE);
    }

    private void startSearch(String nameKey) {
        currentKey = nameKey;

        // Empty text is not searched; the screen is reset instead.
        if (null == nameKey || "".equals(nameKey)) {
            clearScreen();
            return;
        }

        // Rejects a keyword containing any of / \ : * ? " < > | or ', so "a/b" clears the screen
        // and shows a toast.
        if (nameKey.matches(".*[/\\\\:*?\"<>|'].*")) {
            clearScreen();
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.invalid_char_prompt));
            return;
        }

        // The lowercased keyword is both what the query uses and what arriving results are
        // compared with.
        currentKey = nameKey.toLowerCase();

        mSearchAdapter.clearFilesData();
        mEmptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The ad stays hidden while results load; it returns through clearScreen or onResume.
        pauseAd();
        SearchAsyncQueryHandler.getInstance().startQuery(currentKey);
    }

    private void unLoadAd() {
        if (mLastAdRefreshTime == 0) {
            return;
        }
        ArrayList<String> pidList = new ArrayList<String>();
        pidList.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(pidList);
        mAdContainer.removeAllViews();
    }

    private OnQueryTextListener mQueryTextListener = new OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "mQueryTextListener, onQueryTextChange, newText: "
                    + newText);
            startSearch(newText);
            // Returning false on a text change leaves the view's default handling in place, while
            // true on submit marks the query as handled here.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d(TAG, "mQueryTextListener, onQueryTextSubmit, query: "
                    + query);
            startSearch(query);
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, "onBackPressed.");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate.");
        // Any earlier search screen is finished before this one sets itself up.
        initSearchInstance();
        super.onCreate(bundle);
        mContext = this;
        setContentView(R.layout.gn_fm_search_light);

        initActionBar();
        initView();
        // The listener is set on the shared singleton, so the newest screen replaces any earlier
        // one's listener.
        SearchAsyncQueryHandler.getInstance().setSearchListener(listener);
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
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

        // The ad load waits 300 ms after each onStart and is skipped if the screen ended
        // meanwhile; the interval check in loadAdIfNeed prevents a reload on every return.
        mAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing()) {
                    loadAdIfNeed();
                }
            }
        }, 300);
    }
}
