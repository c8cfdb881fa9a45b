/*
 * Shows a paged list of hot apps from a network API, leaving out packages already in an external
 * app list, with a download button on each row. loadDatas starts a worker thread that runs
 * asyncRequestData; it fetches a page, filters it, restores saved download state and posts the
 * page to mHandler, which appends it to mApps on the main thread. mApps is shared by the adapter
 * and every row holder. DownloadEvent callbacks from EventBus, on the main thread, update the
 * entity state and any visible ProgressButton. A package broadcast switches a row's button to the
 * open label. EventBus is registered in onCreate and released in onDestroy; the receiver is
 * registered in onCreateView and released in onDestroyView.
 */
package com.tt.wingman.lwsv.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.oppo.wingman.lwsv.ad.utils.DialogUtil;
import com.oppo.wingman.lwsv.ad.utils.NetworkUtil;
import com.oppo.wingman.lwsv.ad.utils.NoDoubleClickListener;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.data.DataModelManager;
import com.tt.wingman.lwsv.apk.db.DownloadDao;
import com.tt.wingman.lwsv.apk.net.HotImageCache;
import com.tt.wingman.lwsv.apk.net.NetworkClient;
import com.tt.wingman.lwsv.apk.net.NetworkDataAPI;
import com.tt.wingman.lwsv.apk.net.event.DownloadEvent;
import com.tt.wingman.lwsv.apk.net.vo.HotListResponseEntity;
import com.tt.wingman.lwsv.apk.net.vo.NetAppEntity;
import com.tt.wingman.lwsv.apk.util.AppManagementUtil;
import com.tt.wingman.lwsv.apk.util.DownloadHelper;
import com.tt.wingman.lwsv.apk.util.NetUtil;
import com.tt.wingman.lwsv.apk.view.ProgressButton;
import com.tt.wingman.lwsv.apk.vo.AppInfo;
import com.vivo.wingman.lwsv.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rows read entities from mApps by adapter position, and visible buttons are found through layout
 * positions, so list order and view order must stay aligned.
 */
public class HotAppFragment extends Fragment {

    protected static final String TAG = "FileManager_HotAppFragment";

    /**
     * mLoadStatus moves between these two values; it is LOADING from when loadDatas starts a
     * thread until asyncRequestData finishes, which keeps scrolling from starting a second fetch.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOADING = 1;
    /**
     * Page size; a page that returns fewer entries than this sets hasMore to false and ends
     * paging.
     */
    private static final int REQUEST_COUNT = 20;

    private RecyclerView mRecycleView;
    private LinearLayoutManager mLayoutManager;
    private MyAdapter mAdapter;

    protected View mLoadingView;
    private View mEmptyViewNoNet;
    private TextView mNoNetHint;

    /**
     * Created in onCreateView and handed to MyAdapter, which keeps the same reference, so
     * appending here in the handler is enough for rows to see new entries after
     * notifyDataSetChanged.
     */
    private ArrayList<NetAppEntity> mApps;
    private ImageLoader mImageLoader;

    /**
     * Assigned when the adapter inflates the footer row, so it stays null until that row is first
     * created, and every caller checks for null.
     */
    private FooterViewHolder mFooterHolder;
    /**
     * Written by onScrolled and read by onScrollStateChanged to decide whether the footer row is
     * on screen.
     */
    private int mLastVisiblePosition;

    private int mLoadStatus = STATUS_IDLE;
    private boolean hasMore = true;
    /**
     * Offset of the next page request. It advances by the raw page size before filtering, so
     * entries dropped by the filter still count; for example, 20 returned with 3 filtered still
     * moves it by 20.
     */
    private int mRequestStart = 0;

    private DownloadDao mDao;

    private AmigoActivity mActivity;

    /**
     * Pool of five threads used only for the install report, so the report call never runs on the
     * main thread.
     */
    private Executor executors = Executors.newFixedThreadPool(5);

    private void reportInstalledData(final NetAppEntity entity) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                NetworkDataAPI.reportDataToYiYongHui(mActivity, entity.getId(), false);
            }
        });
    }

    /**
     * Handles package added and replaced broadcasts, which are registered with the "package" data
     * scheme in onCreateView.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:<name>", so the prefix is stripped below
            // before comparing with entity package names.
            String packageName = intent.getDataString();//package:xxx
            if (TextUtils.isEmpty(packageName)) {
                Log.e(TAG, "package name is empty.");
                return;
            }
            Log.d(TAG, "onReceive:" + intent.getAction() + " packageName: " + packageName);
            packageName = packageName.replace("package:", "");
            //Need:1、Do not show download progress or continue for the installed  2、report data
            ProgressButton button = getButtonByPkg(packageName);
            if (button != null) {
                button.setText(R.string.hot_app_btn_open);
            }
            // Reports only the first entity with this package whose download status is successful,
            // then returns, so an app not downloaded through this list is not reported.
            if (mApps != null) {
                for (NetAppEntity entity : mApps) {
                    int[] bytesAndStatus = entity.getBytesAndStatus();
                    if (entity.getPackageName().equals(packageName)
                            && DownloadManager.STATUS_SUCCESSFUL == bytesAndStatus[2]) {
                        reportInstalledData(entity);
                        return;
                    }
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records a statistics event each time the fragment becomes visible to the user; the event
        // name is passed as a literal.
        if (isVisibleToUser) {
            Log.d(getLogTag(), "visiable");
            Statistics.onEvent(mActivity, "热门应用");
        } else {
            Log.d(getLogTag(), "invisiable");
        }
    }

    /**
     * Download finished: starts installing the matching entity, stores its final bytes and status,
     * then sets the visible button to the install label at full progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success success) {
        Log.d(TAG, "onEventMainThread.Success: " + success.getUrl());
        String url = success.getUrl();
        int position = mAdapter.findPositionByUrl(url);
        // findPositionByUrl returns -1 for an unknown URL, so the install step runs only for an
        // app in the list.
        if (-1 != position && position < mApps.size()) {
            AppManagementUtil.install(getActivity(), mApps.get(position));
        }
        mAdapter.updateData(url, success.getBytesAndStatus());
        onSuccess(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure failure) {
        Log.d(TAG, "onEventMainThread.Failure:" + failure.getUrl());
        String url = failure.getUrl();
        int[] bytesAndStatus = failure.getBytesAndStatus();
        mAdapter.updateData(url, bytesAndStatus);
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(bytesAndStatus[2] == 0 ?
                    R.string.hot_app_btn_download : R.string.hot_app_btn_continue);
            long size = mAdapter.getSize(url);
            // The 100l literal keeps the product in long arithmetic; for example, 30,000,000 bytes
            // times 100 would overflow int. With 1,048,576 of 4,194,304 bytes the result is 25.
            int progress = (int) ((bytesAndStatus[0] * 100l) / size);
            button.setProgress(progress);
        }
        Toast.makeText(getActivity().getApplicationContext(),
                R.string.hot_app_download_failure, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update update) {
        String url = update.getUrl();
        int[] bytesAndStatus = update.getBytesAndStatus();
        updateView(url, bytesAndStatus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause pause) {
        Log.d(TAG, "onEventMainThread.Pause:" + pause.getUrl());
        String url = pause.getUrl();
        mAdapter.updateData(url, pause.getBytesAndStatus());
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(R.string.hot_app_btn_continue);
            button.setProgressColor(R.color.hot_app_progress_btn_progress_color);
        }
    }

    /**
     * Maps an adapter position to a child view by subtracting the first visible position; for
     * example, first visible 5 and position 7 give child 2. Positions off screen, or -1, give
     * null.
     */
    private ProgressButton getButton(int position) {
        try {
            int fristPos = mLayoutManager.findFirstVisibleItemPosition();
            int lastPos = mLayoutManager.findLastVisibleItemPosition();
            if (-1 != position && position >= fristPos && position <= lastPos) {
                View view = mRecycleView.getChildAt(position - fristPos);
                // Only rows tagged with a NormalViewHolder have a button; any error while reading
                // the tag or child is logged, and the method returns null.
                if (view.getTag().getClass() != NormalViewHolder.class) {
                    return null;
                }
                NormalViewHolder holder = (NormalViewHolder) view.getTag();
                return holder.button;
            }
        } catch (Exception e) {
            Log.e(TAG, "getButton.Exception", e);
        }
        return null;
    }

    private ProgressButton getButtonByUrl(String url) {
        int position = mAdapter.findPositionByUrl(url);
        return getButton(position);
    }

    private ProgressButton getButtonByPkg(String pkg) {
        int position = mAdapter.findPositionByPkg(pkg);
        return getButton(position);
    }

    /**
     * Stores the new bytes and status, then, if the row is on screen, shows the pause label and
     * the percent of entity size downloaded.
     */
    private void updateView(String url, int[] bytesAndStatus) {
        mAdapter.updateData(url, bytesAndStatus);
        ProgressButton button = getButtonByUrl(url);
        if (button != null ) {
            button.setText(R.string.hot_app_btn_pause);
            long size = mAdapter.getSize(url);
            int progress = (int) ((bytesAndStatus[0] * 100l) / size);
            button.setProgress(progress);
        }
    }

    /**
     * Called after the success event has stored the data; the toast is shown even when the row is
     * off screen.
     */
    public void onSuccess(String url) {
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(R.string.hot_app_btn_install);
            button.setProgress(100);
        }
        Toast.makeText(getActivity().getApplicationContext(),
                R.string.hot_app_download_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy, so download events are still received while
        // the view is destroyed and created again.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        // mActivity is first set here and is used later by the report thread, asyncRequestData and
        // the adapter's inflater.
        mActivity = (AmigoActivity) getActivity();
        View view = inflater.inflate(R.layout.apk_hot_base_fragment, container, false);
        mRecycleView = (RecyclerView) (view.findViewById(R.id.apk_hot_base_recyclerview));
        mLoadingView = view.findViewById(R.id.apk_hot_base_viewstub);
        mEmptyViewNoNet = view.findViewById(R.id.apk_hot_base_empty_view_no_net);
        mNoNetHint = (TextView) view.findViewById(R.id.empty_tv);
        //@TODO set true if need menu
        setHasOptionsMenu(false);

        // Icons load through the shared request queue and the shared HotImageCache, which
        // onDestroyView clears.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getActivity()
                .getApplicationContext()), HotImageCache.getInstance());
        mApps = new ArrayList<NetAppEntity>();
        mAdapter = new MyAdapter(mImageLoader, mApps);
        mRecycleView.setAdapter(mAdapter);

        mDao = DownloadDao.getInstance(getActivity());

        // The fetch runs on a worker thread and its result comes back through mHandler, so the
        // layout manager and scroll listener set below are in place before rows are added.
        loadDatas();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        getActivity().registerReceiver(mReceiver, filter);

        // getButton and the scroll listener read visible positions from this manager, so it must
        // stay a LinearLayoutManager.
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setOnScrollListener(mScrollListener);
        mRecycleView.addItemDecoration(new RecyclerViewDecoration(getActivity(),
            LinearLayoutManager.VERTICAL));

        //if network available
        mRecycleView.setVisibility(View.GONE);
        boolean networkAvailable = NetUtil
            .isNetworkAvailable(getActivity().getApplicationContext());
        // Without a network the loading view is hidden and the empty view shows the network error
        // text; loadDatas has already shown a toast for the same case.
        if (!networkAvailable) {
            mEmptyViewNoNet.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mNoNetHint.setText(R.string.hot_app_footer_network_err);
            mEmptyViewNoNet.setOnClickListener(mOnClickListener);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Paging trigger: onScrolled records the last visible row, and when scrolling stops with the
     * footer visible, the next page is requested.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            try {
                LinearLayoutManager manager = (LinearLayoutManager) mRecycleView.getLayoutManager();
                mLastVisiblePosition = manager.findLastVisibleItemPosition();
            } catch (Exception e) {
            //ignore
            }
        }
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (null == mAdapter) {
                Log.e(TAG, "null == mAdapter");
                return;
            }
            // 滚动到底且不是第一次
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && mLastVisiblePosition + 1 == mAdapter.getItemCount()
                    && mLoadStatus == STATUS_IDLE
                    && hasMore) {
               
               loadDatas();
           }
        }
    };

    /**
     * With no network it only shows the error in the footer and a toast, and leaves mLoadStatus
     * idle so a later scroll can retry.
     */
    private void loadDatas() {
        boolean networkAvailable = NetUtil
                .isNetworkAvailable(getActivity().getApplicationContext());
        if (!networkAvailable) {
            if (mFooterHolder != null) {
                mFooterHolder.setFooterText(getActivity().getApplicationContext()
                        .getString(R.string.hot_app_footer_network_err));
            }
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.hot_app_footer_network_err, Toast.LENGTH_SHORT).show();
        } else {
            if (mFooterHolder != null) {
                mFooterHolder.setFooterText(getActivity().getApplicationContext()
                        .getString(R.string.hot_app_footer_loading));
            }
            // Set before the thread starts so a scroll that stops while the request is in flight
            // does not start a second one.
            mLoadStatus = STATUS_LOADING;
            new Thread(new Runnable() {
                public void run() {
                    asyncRequestData();
                }
            }).start();
        }
    }

    private Handler getHandler() {
        return mHandler;
    }

    /**
     * Every message is obtained without a what value, so it arrives as case 0 with arg1 as the
     * list size before appending and arg2 as the number of new entries.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Log.d(TAG, "handleMessage.");
                mLoadingView.setVisibility(View.GONE);
                if (mApps != null) {
                    Log.d(TAG, "msg.arg1, msg.arg2 : " + msg.arg1 + " " + msg.arg2);
                    if (msg.obj != null) {
                        // obj is null on a failed request, so only arg1 and arg2 matter in that
                        // case.
                        mApps.addAll((ArrayList<NetAppEntity>) msg.obj);
                    }
                    int start = msg.arg1;
                    int count = msg.arg2;
                    // Start 0 and count 0 mean nothing has ever been shown, whether the first page
                    // was empty after filtering or the request failed; the empty view shows the
                    // no-data text and the list stays hidden.
                    if (start == 0 && count == 0) {
                        mEmptyViewNoNet.setVisibility(View.VISIBLE);
                        mNoNetHint.setText(R.string.no_data);
                        return;
                    }
                    mRecycleView.setVisibility(View.VISIBLE);

                    mAdapter.notifyDataSetChanged();
                    // After the last page the footer shows the no-more text, and hasMore also
                    // stops the scroll listener from loading.
                    if (mFooterHolder != null && !hasMore) {
                        mFooterHolder.setFooterText(getActivity().getApplicationContext()
                                .getString(R.string.hot_app_footer_no_more));
                    }
                } else {
                    Log.d(TAG, "mApps == null");
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Runs on the worker thread started by loadDatas and passes its result to the main thread only
     * through mHandler.
     */
    private void asyncRequestData() {
        HotListResponseEntity hotApp = NetworkDataAPI.getHotApp(getActivity(),
                mRequestStart, REQUEST_COUNT);
        if (hotApp != null) {
            Log.i(getLogTag(), "init hot app success");

            int size = hotApp.getList().size();
            mRequestStart += size;

            // A short page means the server has no further entries, so later scrolls do not
            // request more.
            if (size < REQUEST_COUNT) {
                hasMore = false;
            }

            ArrayList<NetAppEntity> list = hotApp.getList();
            //Filter
            ArrayList<NetAppEntity> filterList = null;
            List<AppInfo> extCache;
            // wait until the external app list is available
            for (;;) {
                extCache = DataModelManager.getInstance(mActivity).getExtApps();
                if (extCache != null) {
                    break;
                }
            }
            filterList = filter(extCache, list);
            // Drops entries already in mApps, compared with equals, so a shifted page does not
            // show the same app twice.
            if (null != mApps && mApps.size() > 0) {
                for (Iterator<NetAppEntity> it = filterList.iterator(); it.hasNext(); ) {
                    NetAppEntity entity = it.next();
                    if (mApps.contains(entity)) {
                        it.remove();
                    }
                }
            }
            // Start is the list size before the handler appends this page; the handler reads it as
            // arg1.
            int start = mApps.size();
            ArrayList<NetAppEntity> all = new ArrayList<NetAppEntity>(mApps);
            all.addAll(filterList);
            // Download state is refreshed for loaded entries and new ones: a file on disk restores
            // bytes and status through the stored download id, and a missing file removes the
            // stored download record.
            for (NetAppEntity nae : all) {
                String apkUrl = nae.getApkUrl();
                String path = AppManagementUtil.getDownloadPath(nae);
                File file = new File(path);
                if (file.exists()) {
                    int idByUrl = mDao.queryDownloadIdByUrl(apkUrl);
                    int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(
                        idByUrl);
                    nae.setBytesAndStatus(bytesAndStatus);
                } else {
                    mDao.delete(apkUrl);
                }
            }

            // download status;
            Message msg = getHandler().obtainMessage();
            msg.arg1 = start;//start
            msg.arg2 = filterList.size();//count
            msg.obj = filterList;
            msg.sendToTarget();
        } else {
            Log.i(getLogTag(), "init hot app fail");
            // Failure sends count 0 with the current list size, so with rows already loaded the
            // handler only refreshes the list and footer.
            Message msg = getHandler().obtainMessage();
            msg.arg1 = mApps.size();
            msg.arg2 = 0;
            msg.sendToTarget();
        }
        // Cleared only after the message is sent, so the scroll listener can start the next page.
        mLoadStatus = STATUS_IDLE;
    }

    //Filter
    private ArrayList<NetAppEntity> filter(List<AppInfo> extCache, ArrayList<NetAppEntity> list) {
        // Keeps the order of the page and drops each entity whose package name appears in the
        // external app list.
        ArrayList<NetAppEntity> filterList = new ArrayList<NetAppEntity>();
        for (NetAppEntity nae : list) {
            String packageName = nae.getPackageName();
            Log.d(TAG, "packageName: " + packageName + " name:" + nae.getName());
            boolean extInclude = include(extCache, packageName);
            if (!extInclude) {
                filterList.add(nae);
            }
        }
        return filterList;
    }

    private boolean include(List<AppInfo> cache, String pn) {
        // Linear scan; it returns true on the first AppInfo whose package name equals pn.
        for (AppInfo ai : cache) {
            String pkgName = ai.getPkgName();
            if (pn.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // Pairs with the registration in onCreateView, and clears the shared icon cache along with
        // the view.
        getActivity().unregisterReceiver(mReceiver);
        HotImageCache.getInstance().clear();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Pairs with the registration in onCreate; events stop reaching this fragment after this
        // point.
        EventBus.getDefault().unregister(this);
    }

    //The adapter for recycleview.
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ImageLoader imageLoader;
        private ArrayList<NetAppEntity> apps;
        /**
         * apps is the same list as mApps, so every lookup below sees entries appended by the
         * handler.
         */
        public MyAdapter(ImageLoader imageLoader, ArrayList<NetAppEntity> apps) {
            this.imageLoader = imageLoader;
            this.apps = apps;
        }

        /**
         * Returns the first index whose package name equals pkg, or -1 when none does.
         */
        public int findPositionByPkg(String pkg) {
            for (int i = 0; i < apps.size(); i++) {
                String pn = apps.get(i).getPackageName();
                if (pkg.equals(pn)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the first index whose APK URL equals url, or -1; the event handlers and
         * getButtonByUrl use that -1 to skip unknown downloads.
         */
        public int findPositionByUrl(String url) {
            for (int i = 0; i < apps.size(); i++) {
                String apkUrl = apps.get(i).getApkUrl();
                if (apkUrl.equals(url)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the entity's size, or 0 when no entity has this URL.
         */
        public long getSize(String url) {
            for (int i = 0; i < apps.size(); i++) {
                NetAppEntity entity = apps.get(i);
                String apkUrl = entity.getApkUrl();
                if (apkUrl.equals(url)) {
                    return entity.getSize();
                }
            }
            return 0l;
        }

        /**
         * Replaces the status array of the first entity with this URL; unknown URLs change
         * nothing.
         */
        public void updateData(String url, int[] bytesAndStatus) {
            for (int i = 0; i < apps.size(); i++) {
                NetAppEntity entity = apps.get(i);
                String apkUrl = entity.getApkUrl();
                if (apkUrl.equals(url)) {
                    entity.setBytesAndStatus(bytesAndStatus);
                    break;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holdor, int pos) {
            // Footer holders need no binding here; their text is set through mFooterHolder.
            if (holdor.getClass() == NormalViewHolder.class) {
                NormalViewHolder holder = (NormalViewHolder) holdor;

                NetAppEntity entity = apps.get(pos);
                holder.icon.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
                holder.icon.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
                holder.icon.setImageUrl(entity.getIconUrl(), imageLoader);
                holder.label.setText(entity.getName());
                holder.downloadandsize.setText(AppManagementUtil.getDownloadAndSize(entity));
                holder.intro.setText(entity.getIntro());

                int[] bytesAndStatus = entity.getBytesAndStatus();
                // Index 0 holds the downloaded byte count and index 2 the DownloadManager status;
                // index 1 is logged as a size elsewhere.
                long amount = bytesAndStatus[0];//Maybe exception
                int status = bytesAndStatus[2];
                long size = entity.getSize();

                // Paused and failed both show continue, running shows pause, and successful shows
                // open or install depending on whether the package is installed; any other status,
                // such as 0, shows download.
                if (DownloadManager.STATUS_PAUSED == status
                        || DownloadManager.STATUS_FAILED == status) {
                    holder.button.setText(R.string.hot_app_btn_continue);
                } else if (DownloadManager.STATUS_RUNNING == status) {
                    holder.button.setText(R.string.hot_app_btn_pause);
                } else if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    if (AppManagementUtil.hasInstalled(entity.getPackageName())) {
                        holder.button.setText(R.string.hot_app_btn_open);
                    } else {
                        holder.button.setText(R.string.hot_app_btn_install);
                    }
                } else {
                    holder.button.setText(R.string.hot_app_btn_download);
                }

                // Percent of the entity size; for example, 3,000,000 of 12,000,000 bytes gives 25.
                int percent = (int) ((amount * 100) / size);
                holder.button.setProgress(percent);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
            View view = null;
            // view type 0 is the footer
            if (viewType == 0) {
                view = layoutInflater.inflate(R.layout.app_hot_list_footer, parent, false);
                // Keeping the footer holder here lets loadDatas and the handler change its text
                // without going through binding.
                mFooterHolder = new FooterViewHolder(view);
                return mFooterHolder;
            } else {
                view = layoutInflater.inflate(R.layout.app_hot_list_item, parent, false);
                return new NormalViewHolder(view, apps);
            }
        }

        @Override
        public int getItemCount() {
            // footer count(count + 1)
            return apps.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position apps.size() is the footer and gets view type 0, which onCreateViewHolder
            // inflates as the footer layout.
            if (position == apps.size()) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Row holder; it shares the adapter's list so both click handlers can read the entity at the
     * row's current position.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private NetworkImageView icon;
        private AmigoTextView label;
        private AmigoTextView downloadandsize;
        private AmigoTextView intro;
        private ProgressButton button;
        private ArrayList<NetAppEntity> apps;

        public NormalViewHolder(View itemView, ArrayList<NetAppEntity> apps) {
            super(itemView);
            this.apps = apps;
            // The tag lets getButton get back from a child view to this holder and its button.
            itemView.setTag(this);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            icon = (NetworkImageView) itemView.findViewById(R.id.icon);
            label = (AmigoTextView) itemView.findViewById(R.id.label);
            downloadandsize = (AmigoTextView) itemView.findViewById(R.id.downloadandsize);
            intro = (AmigoTextView) itemView.findViewById(R.id.intro);
            button = (ProgressButton) itemView.findViewById(R.id.button);
            button.setOnClickListener(downloadListener);
        }

        /**
         * A tap on the row records a statistics event and opens the details screen with the entity
         * as the "NetAppDetailApp" extra.
         */
        @Override
        public void onClick(View v) {
            //report data!
            Statistics.onEvent(getActivity().getApplicationContext(), "热门应用点击");
            NetAppEntity entity = apps.get(getPosition());
            Intent intent = new Intent(getActivity(),
                    NetAppDetailsActivity.class);
            intent.putExtra("NetAppDetailApp", entity);
            getActivity().startActivity(intent);
        }

        /**
         * Uses NoDoubleClickListener, so the click handling in onNoDoubleClick is entered through
         * that class.
         */
        private View.OnClickListener downloadListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                NetAppEntity entity = apps.get(getPosition());
                int[] bytesAndStatus = entity.getBytesAndStatus();
                int status = bytesAndStatus[2];
                Log.d(TAG, "click button download." + getPosition() + " size: "
                        + bytesAndStatus[1] + " amount:" + bytesAndStatus[0]
                        + " status: " + status);

                // For a finished download, the shown label decides the action: open launches the
                // app and install starts installing it.
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    CharSequence text = "";
                    if (v instanceof ProgressButton) {
                        ProgressButton button = (ProgressButton) v;
                        text = button.getText();
                    }
                    if (text.equals(getActivity().getApplicationContext()
                            .getString(R.string.hot_app_btn_open))) {
                        Intent intent = AppManagementUtil.getLaunchIntentForPackage(
                                entity.getPackageName());
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            Log.e(TAG, "intent == null.");
                        }
                    } else if (text.equals(getActivity().getApplicationContext()
                            .getString(R.string.hot_app_btn_install))) {
                        AppManagementUtil.install(getActivity(), entity);
                    } else {
                        Log.e(TAG, "has exception.");
                    }
                } else {
                    boolean networkAvailable = NetUtil
                            .isNetworkAvailable(getActivity().getApplicationContext());
                    // Without a network, only a toast is shown and nothing is posted.
                    if (!networkAvailable) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.hot_app_footer_network_err, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On wifi a DownloadEvent is posted straight away; off wifi, a status of 0 or
                    // paused opens a confirm dialog, and other statuses post the event without
                    // asking.
                    if (NetworkUtil.isWifiAvailable()) {
                        Statistics.onEvent(getActivity().getApplicationContext(), "热门应用下载");
                        EventBus.getDefault().post(new DownloadEvent(entity));
                        button.setProgressColor(R.color.hot_app_progress_btn_border_color);
                    } else {
                        if (status == 0
                                || status == DownloadManager.STATUS_PAUSED) {
                            DialogUtil.showConfirmDialog(getActivity().getApplicationContext(),
                                    entity);
                        } else {
                            Statistics.onEvent(getActivity().getApplicationContext(), "热门应用下载");
                            EventBus.getDefault().post(new DownloadEvent(entity));
                            button.setProgressColor(R.color.hot_app_progress_btn_border_color);
                        }
                    }
                }
            }
        };
    }

    /**
     * Holds the text view of the last row, which shows loading, network error or no-more messages.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private AmigoTextView loading;

        public FooterViewHolder(View itemView) {
            super(itemView);

            loading = (AmigoTextView) itemView.findViewById(R.id.loading);
        }

        private void setFooterText(String text) {
            loading.setText(text);
        }
    }
}
