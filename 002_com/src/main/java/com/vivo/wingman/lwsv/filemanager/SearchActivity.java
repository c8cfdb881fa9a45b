/*
 * Searches files by keyword as the user types, lists the results, and hosts an optional feed ad.
 * Every text change or submit goes through startSearch, which stores the key in the static
 * currentKey and asks the shared SearchAsyncQueryHandler to run the query. That handler's listener
 * posts each result to the main-thread handler, which discards results whose keyword no longer
 * matches currentKey. Clicking a result opens a folder in FileExplorerActivity, offers extraction
 * for a supported archive, or views any other file. A static reference keeps one search screen
 * alive at a time, and an unmount broadcast closes the screen. Ad calls hinge on
 * mLastAdRefreshTime, where zero means no ad has loaded yet.
 */
package com.vivo.wingman.lwsv.filemanager;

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

import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FileManagerActivity {
    private Context mContext;
    private static final String TAG = "FileManager_SearchActivity";
    public final static String SEARCH_ACTION = "com.vivo.wingman.lwsv.filemanager.SEARCH_ACTION";
    private final static int EVENT_UPDATE_UI = 100;
    private AmigoSearchView mAmigoSearchView;
    private AmigoListView mSearchListView;
    private SearchAdapter mSearchAdapter;
    private View mEmptyView;
    private static String currentKey;
    private AmigoProgressBar loadingView;
    private static SearchActivity SEARCH_INSTANCE = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; any matching unmount broadcast
     * finishes the activity, whichever volume it names.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Received external storage change
            Log.d(TAG, "onReceive, intent: " + intent.toString());
            finish();
        }
    };
    private final SearchAsyncQueryHandler.SearchListener listener = new SearchAsyncQueryHandler.SearchListener() {

        @Override
        public void onQueryComplete(SearchAsyncQueryHandler.DataMap dataMap) {
            // Queued updates are removed first, so at most one undelivered result waits in the
            // queue and an older one is dropped.
            handler.removeMessages(EVENT_UPDATE_UI);
            Message msg = handler.obtainMessage();
            msg.what = EVENT_UPDATE_UI;
            msg.obj = dataMap;
            msg.sendToTarget();
        }
    };
    /**
     * Created during field initialisation on the main thread, so handleMessage touches views on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "处理消息 what = " + msg.what);
            switch (msg.what) {
                case EVENT_UPDATE_UI:
                    SearchAsyncQueryHandler.DataMap dataMap = (SearchAsyncQueryHandler.DataMap) msg.obj;
                    // The key was lower-cased before the query, so a result counts only if it
                    // carries that same string. For example, typing "Doc" queries "doc", and a
                    // late result for "do" is discarded. A result is also dropped once the box is
                    // cleared, because currentKey is then empty or null.
                    if (!dataMap.keyWord.equals(currentKey)) {
                        LogUtil.i(TAG, "关键字已经变化，丢弃本次搜索数据。");
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    List<FileInfo> list = dataMap.data;
                    // An empty result leaves the adapter alone, since startSearch already cleared
                    // it, and only the empty view is shown.
                    if (list.isEmpty()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mSearchAdapter.setFilesData(list);
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        // keep a single search instance
        initSearchInstance();
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gn_fm_search_light);
        initActionBar();
        initView();
        // Results from the shared query handler reach this screen through listener, which forwards
        // them to handler.
        SearchAsyncQueryHandler.getInstance().setSearchListener(listener);
        registerBroadcast();

    }

    /**
     * @Title: initSearchInstance
     * @Description: add this instance to static variable. and close the
     *                   previous instance if it is exists.
     */
    private void initSearchInstance() {
        // The comparison with this keeps the activity from finishing itself.
        boolean exists = SEARCH_INSTANCE != null && SEARCH_INSTANCE != this;
        if (exists) {
            Log.e(TAG, "instance is exists.");
            SEARCH_INSTANCE.finish();
        }
        SEARCH_INSTANCE = this;
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file-scheme data Uri, and a filter without a matching data
        // scheme would not receive them.
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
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
        // Opens the search field expanded so typing can start at once.
        mAmigoSearchView.setIconified(false);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			mAmigoSearchView.setSearchableInfo(info);
		}
    }

    private AmigoSearchView.OnQueryTextListener mQueryTextListener = new AmigoSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d(TAG, "mQueryTextListener, onQueryTextSubmit, query: " + query);
            startSearch(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "mQueryTextListener, onQueryTextChange, newText: " + newText);
            // Each keystroke starts a new query, and stale results are filtered in handleMessage
            // by currentKey.
            startSearch(newText);
            return false;
        }
    };

    /**
     * @Title: onSearchListItemClick
     * @Description: 点击搜索列表事件
     * @param: @param parent
     * @param: @param view
     * @param: @param position
     * @param: @param id
     * @return: void
     */
    private void onSearchListItemClick(AdapterView<?> parent, View view,
            int position, long id) {
                LogUtil.d(TAG, "onSearchListItemClick, position: " + position);
        FileInfo info = (FileInfo) mSearchAdapter.getItem(position);
        String path = info.filePath;
        // An empty path is ignored with no feedback.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // Directories open in FileExplorerActivity with the searchPath extra; CLEAR_TOP
                // with SINGLE_TOP reuses an explorer already on the stack, and finish closes the
                // search.
                if (file.isDirectory()) {
                    // 终点是当前点击路径
                    Intent intent = new Intent(this, FileExplorerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setAction(SearchActivity.SEARCH_ACTION);
                    intent.putExtra("searchPath", path);
                    startActivity(intent);
                    finish();
                } else {
                    FileInfo fileInfo = Util.GetFileInfo(path);

                    // Both checks must pass: the path must be a compressed file and its name's
                    // type must be supported; otherwise the generic viewer opens the file.
                    if (CompressedUtility.isCompressedFile(path) && CompressedUtility.isSupportCompressionType(fileInfo.fileName)) {
                        openCompressedFile(path);
                    } else {
                        IntentBuilder.viewFile(mContext, path, false);
                    }
                }
            } else {
                Log.e(TAG, "file [" + path + "] not exists.");
                ToastUtil.showToast(mContext, mContext.getString(R.string.str_file_not_exist));
            }
        }
    }

    /**
     * Open compressed file
     * @param path
     */
    private void openCompressedFile(String path) {
        // The archive path goes into the shared CompressedFileManager before the extract dialog is
        // shown.
        CompressedFileManager.getInstance().setmCompressedFilePath(path);
        handleCompressedFile(mContext, Util.GetFileInfo(path));
    }

    /**
     * handle compressed file open, for select folder to extract the
     * compressing file
     *
     * @param context
     * @param fileInfo
     */
    private void handleCompressedFile(Context context, FileInfo fileInfo) {
        AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(context);
        dialogBuilder.setTitle(fileInfo.fileName);
        // file menu item
        CharSequence[] menuItemArray = {context.getString(R.string.dialog_item_text)};

        dialogBuilder.setItems(menuItemArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only one menu item exists, so which is not read. The extract state is set before
                // the explorer opens at CompressedUtility.getPathScrollTo().
                CompressedFileManager.getInstance().setmIsExtractFileState(true);
                try {
                    Intent intent = new Intent(SearchActivity.this, FileExplorerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("setPath", CompressedUtility.getPathScrollTo());
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "handleCompressedFile, set path exception.", e);
                }
            }
        });

        dialogBuilder.show();
    }

    /**
     * @Title: startSearch
     * @param: keyWord 关键字
     * @return: void
     */
    private void startSearch(String keyWord) {
        // Set before the checks so that an empty or rejected key also makes any running query's
        // result stale. For example, clearing the box after "abc" sets currentKey to "" and the
        // late "abc" result fails to match.
        currentKey = keyWord;
        if (keyWord == null || "".equals(keyWord)) {
            clearScreen();
            return;
        }
        // reject characters not allowed in file names
        if (keyWord.matches(".*[/\\\\:*?\"<>|'].*")) {
            clearScreen();
            ToastUtil.showToast(mContext, mContext.getString(R.string.invalid_char_prompt));
            return;
        }
        // Lower-casing happens only after validation, and both the query and the later comparison
        // in handleMessage use this form.
        currentKey = keyWord.toLowerCase();
        mSearchAdapter.clearFilesData();
        mEmptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The ad is hidden and paused while results load; clearScreen resumes it.
        pauseAd();
        SearchAsyncQueryHandler.getInstance().startQuery(currentKey);
    }

    private void clearScreen() {
        loadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mSearchAdapter.clearFilesData();
        // resumeAd does nothing until an ad has loaded.
        resumeAd();
    }

    private void initActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.gn_searchview_on_actionbar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, "onBackPressed.");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ad check runs 300 ms after each start and is skipped if the activity is finishing or
        // destroyed by then; loadAdIfNeed applies the refresh interval.
        mAdContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing())return;
                loadAdIfNeed();
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        unLoadAd();
        unregisterReceiver(mReceiver);
        mSearchAdapter.stopIconHelper();
        // The static is cleared only if it still points here, because a newer instance may already
        // have replaced it.
        if (SEARCH_INSTANCE == this) {
            SEARCH_INSTANCE = null;
        }
    }


    private FrameLayout mAdContainer;
    private String mLastAdPid; // 上次加载广告的广告位id
    private long mLastAdRefreshTime; //上次刷新广告的时间

    private void loadAdIfNeed(){
        //广告开关
        boolean adSwitch = SharedPreferencesUtil.getSearchAdSwitch(this);
        if(!adSwitch)return;
        //广告切换的广告位id
        final String adPid = SharedPreferencesUtil.getSearchAdPositionId(this);
        if (TextUtils.isEmpty(adPid))return;
        //广告刷新最小时间间隔
        long adRefreshMinInterval = SharedPreferencesUtil.getAdRefreshMinInterval(this);
        // The first load, with time 0, always proceeds. After that, a negative interval blocks
        // every reload, and otherwise a reload needs at least adRefreshMinInterval ms since the
        // last success. For example, with a 60000 ms interval and a refresh 20000 ms ago, 20000 <
        // 60000 and nothing loads. Math.abs also covers a clock that has moved backwards.
        if ( mLastAdRefreshTime != 0
                && (adRefreshMinInterval < 0|| Math.abs(System.currentTimeMillis() - mLastAdRefreshTime) < adRefreshMinInterval)
                )return;
        // The previous ad is torn down before the request; unLoadAd skips this when no ad has
        // loaded.
        unLoadAd();
        JJAdManager.getInstance().getFeedAdView(this, "1", adPid, 1, new JJAdManager.ADUnifiedListener() {
            @Override
            public void removeView(AdBaseView adBaseView) {
                if (adBaseView != null) {
                    mAdContainer.removeView(adBaseView);
                }

            }

            @Override
            public void loadAdSuccess(List<AdBaseView> list) {
                // The callback can arrive after the screen has closed, and it is ignored then.
                if (isFinishing()||isDestroyed())return;
                if (list != null && list.size() > 0) {
                    // The position id and time recorded here are the ones pause, resume and unload
                    // later use; only the first returned view is shown.
                    mLastAdPid = adPid;
                    mLastAdRefreshTime = System.currentTimeMillis();
                    mAdContainer.removeAllViews();
                    list.get(0).setClipViewCornerRadius(getResources().getDimensionPixelSize(R.dimen.ad_base_view_corner));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAdContainer.addView(list.get(0), lp);
                    mAdContainer.requestDisallowInterceptTouchEvent(false);
                }
            }
        });
    }

    private void unLoadAd(){
        // mLastAdRefreshTime is not reset here, so after an unload pauseAd and resumeAd still act
        // on the last position id.
        if (mLastAdRefreshTime ==0)return;
        ArrayList<String> adPids = new ArrayList<>();
        adPids.add(mLastAdPid);
        JJAdManager.getInstance().onDestroy(adPids);
        mAdContainer.removeAllViews();
    }

    private void pauseAd(){
        if (mLastAdRefreshTime ==0)return;
        // INVISIBLE keeps the container's layout space while the ad is paused.
        mAdContainer.setVisibility(View.INVISIBLE);
        ArrayList<String> adPids = new ArrayList<>();
        adPids.add(mLastAdPid);
        JJAdManager.getInstance().onPause(adPids);
    }

    private void resumeAd(){
        if (mLastAdRefreshTime ==0)return;
        ArrayList<String> adPids = new ArrayList<>();
        adPids.add(mLastAdPid);
        JJAdManager.getInstance().onResume(adPids);
        mAdContainer.setVisibility(View.VISIBLE);
    }

}
