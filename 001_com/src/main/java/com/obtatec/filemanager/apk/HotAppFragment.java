/*
 * Shows a paged, scrolling list of apps fetched through NetworkDataAPI.getHotApp, with a progress
 * button on each row that starts a download, installs the app or opens it. onCreateView builds the
 * list and starts the first page. Each page is fetched on a background thread by asyncRequestData,
 * which drops apps that match DataModelManager.getExtApps and apps already shown, then hands the
 * rest to mHandler. mHandler appends them on the main thread to the list the adapter shares.
 * Scrolling onto the footer row loads the next page while mLoadStatus is idle and hasMore is set.
 * Download events arrive through EventBus on the main thread and update the app's stored
 * bytesAndStatus array and its visible button, while a package broadcast relabels installed apps
 * and reports them.
 */
package com.obtatec.filemanager.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.data.DataModelManager;
import com.obtatec.filemanager.apk.db.DownloadDao;
import com.obtatec.filemanager.apk.net.HotImageCache;
import com.obtatec.filemanager.apk.net.NetworkClient;
import com.obtatec.filemanager.apk.net.NetworkDataAPI;
import com.obtatec.filemanager.apk.net.event.DownloadEvent;
import com.obtatec.filemanager.apk.net.vo.HotListResponseEntity;
import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
import com.obtatec.filemanager.apk.util.AppManagementUtil;
import com.obtatec.filemanager.apk.util.DownloadHelper;
import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.filemanager.apk.view.ProgressButton;
import com.obtatec.filemanager.apk.vo.AppInfo;
import com.obtatec.filemanager.utils.DialogUtil;
import com.obtatec.filemanager.utils.NetworkUtil;
import com.obtatec.filemanager.utils.NoDoubleClickListener;
import com.obtatec.filemanager.utils.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotAppFragment extends Fragment{
    protected static final String TAG = "FileManager_HotAppFragment";

    /**
     * Page size asked of getHotApp; a page shorter than this ends paging by clearing hasMore.
     */
    private static final int REQUEST_COUNT = 20;
    /**
     * Values for mLoadStatus: the scroll listener starts a new page only while idle, and loadDatas
     * marks loading until asyncRequestData ends.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOADING = 1;

    private RecyclerView mRecycleView;
    private AmigoActivity mActivity;
    private ImageLoader mImageLoader;
    /**
     * List shown by the adapter, created in onCreateView and handed to MyAdapter and to every
     * NormalViewHolder as the same object; only mHandler appends to it.
     */
    private ArrayList<NetAppEntity> mApps;
    private MyAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set when the adapter creates the footer row, so it is null until then; every footer text
     * change checks it first.
     */
    private FooterViewHolder mFooterHolder;
    protected View mLoadingView;
    private View mEmptyViewNoNet;
    private TextView mNoNetHint;
    private DownloadDao mDao;
    private int mLoadStatus = STATUS_IDLE;
    /**
     * Cleared by asyncRequestData once a page comes back short and never set again, which stops
     * further loads from scrolling.
     */
    private boolean hasMore = true;
    /**
     * Offset of the next page, advanced by the raw page length before filtering and
     * de-duplication, so removed entries still count toward it.
     */
    private int mRequestStart = 0;
    /**
     * Last visible adapter position, refreshed on every scroll and compared with the item count
     * when scrolling settles.
     */
    private int mLastVisiblePosition;

    /**
     * Five-thread pool used only to send install reports off the calling thread.
     */
    private Executor executors = Executors.newFixedThreadPool(5);

    /**
     * Registered in onCreateView for added and replaced packages with the package data scheme, and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            if (TextUtils.isEmpty(packageName)) {
                Log.e(TAG,"package name is empty.");
                return;
            }
            Log.d(TAG,"onReceive:" + intent.getAction() + " packageName: " + packageName);

            // The data string has the form package:<name>, e.g. package:com.example.app, so
            // stripping the prefix leaves the name matched against the list.
            packageName = packageName.replace("package:", "");
            // Only a row on screen has a button to relabel; rows off screen get their label when
            // bound, since onBindViewHolder checks hasInstalled for status 8.
            ProgressButton button = getButtonByPkg(packageName);
            if (button != null) {
                button.setText(R.string.hot_app_btn_open);
            }
            if (mApps != null) {
                for (NetAppEntity app : mApps) {
                    int[] bytesAndStatus = app.getBytesAndStatus();
                    // Reports only the first app with this package whose stored status is 8, the
                    // status for which rows offer Open or Install; bytesAndStatus holds amount,
                    // size and status at indexes 0, 1 and 2.
                    if (app.getPackageName().equals(packageName) && 8 == bytesAndStatus[2]) {
                        //上报安装数据
                        reportInstalledData(app);
                        break;
                    }
                }
            }
        }
    };

    /**
     * 上报安装数据
     */
    private void reportInstalledData(final NetAppEntity netAppEntity) {
        // Runs the report on the pool so the receiver, which runs on the main thread, does not
        // wait on it.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                NetworkDataAPI.reportDataToYiYongHui(mActivity, netAppEntity.getId(), false);
            }
        });
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Starts one page load. With no network it only sets the footer text and shows a toast,
     * leaving mLoadStatus idle so a later scroll can retry; otherwise it marks loading before
     * starting the thread, so the scroll listener cannot start a second load.
     */
    private void loadDatas() {
        if(!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
            if(mFooterHolder != null) {
                mFooterHolder.setFooterText(getActivity().getApplicationContext().getString(R.string.hot_app_footer_network_err));
            }
            Toast.makeText(getActivity().getApplicationContext(), R.string.hot_app_footer_network_err, Toast.LENGTH_SHORT).show();
            return ;
        }
        
        if(mFooterHolder != null) {
            mFooterHolder.setFooterText(getActivity().getApplicationContext().getString(R.string.hot_app_footer_loading));
        }
        mLoadStatus = STATUS_LOADING;
        // A plain thread per page; its result reaches the main thread only through mHandler.
        new Thread(new Runnable() {
            public void run() {
                asyncRequestData();
            }
        }).start();
    }
    
    /**
     * Runs off the main thread. Fetches the page at mRequestStart, drops ext apps and apps already
     * shown, refreshes download state for every app, and posts the new apps to mHandler; a null
     * response posts a message with arg2 -1 and no list instead. Either way mLoadStatus returns to
     * idle at the end.
     */
    private void asyncRequestData() {

        HotListResponseEntity hotApp = NetworkDataAPI.getHotApp(getActivity(), mRequestStart, REQUEST_COUNT);
        if (hotApp != null) {
            Log.i(getLogTag(), "init hot app success");
            // With mRequestStart 20 and a page of 12 apps, the next start becomes 32 and hasMore
            // turns false because 12 is below 20.
            int len = hotApp.getList().size();
            mRequestStart += len;
            if (len < REQUEST_COUNT) {
                //无更多数据
                hasMore = false;
            }
            ArrayList<NetAppEntity> result = hotApp.getList();
            List<AppInfo> exts = null;
            // Calls getExtApps again and again until it returns a list; with an empty body the
            // loop retries at once each time, so this thread waits here until the list exists.
            while (null == (exts = DataModelManager.getInstance(mActivity).getExtApps())) {
            };
            // Filtering runs before de-duplication; both removals lower addSize but not
            // mRequestStart.
            result = filter(exts, result);
            // remove duplicate data to avoid data be load repeated
            ArrayList<NetAppEntity> oldApps = mApps;
            if (oldApps != null && oldApps.size() > 0) {
                Iterator<NetAppEntity> iterator = result.iterator();
                while (iterator.hasNext()) {
                    NetAppEntity app = iterator.next();
                    // List.contains compares with NetAppEntity's equals, so duplicates are judged
                    // by that method.
                    if (mApps.contains(app)) {
                        iterator.remove();
                    }
                }
            }

            // oldSize is read before the handler appends, so arg1 is the count already shown; e.g.
            // a first page of 20 with 3 filtered out gives arg1 0 and arg2 17.
            int oldSize = mApps.size();
            int addSize = result.size();
            // Works on a copy, so mApps is not resized here and only result is appended later on
            // the main thread; the loop still refreshes the state arrays of apps already shown.
            ArrayList<NetAppEntity> allApps = new ArrayList<NetAppEntity>(mApps);
            allApps.addAll(result);
            for (NetAppEntity app : allApps) {
                String url = app.getApkUrl();
                String path = AppManagementUtil.getDownloadPath(app);
                File file = new File(path);
                // An existing download file gets its bytes and status from DownloadHelper through
                // the id stored for its URL; without a file the stored record for that URL is
                // dropped and the app keeps the state it already had.
                if (file.exists()) {
                    int id = mDao.queryDownloadIdByUrl(url);
                    app.setBytesAndStatus(DownloadHelper.getInstance().getBytesAndStatus(id));
                } else {
                    mDao.delete(url); //the downloaded file no longer exists.
                }
            }
            // obtainMessage leaves what at 0, the only value handleMessage acts on.
            final Message message = getHandler().obtainMessage();
            message.arg1 = oldSize;
            message.arg2 = addSize;
            message.obj = result;
            message.sendToTarget();
        } else {
            Log.i(getLogTag(), "init hot app fail");
            // Failure message: arg1 is the shown count and arg2 is -1, so the handler's empty-view
            // branch, which needs both to be 0, is not taken and the list is made visible even
            // when it has no rows.
            getHandler().obtainMessage(0, mApps.size(), -1).sendToTarget();
        }
        // Reset only after the message is posted.
        mLoadStatus = STATUS_IDLE;
    }

    /**
     * Appends each page and updates views once asyncRequestData has finished. The no-arg Handler posts to
     * the looper of the thread that constructed the fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Log.d(TAG,"handleMessage.");
                // The loading view is hidden for success and failure alike.
                mLoadingView.setVisibility(View.GONE);
                if (mApps != null) {
                    if (msg.obj != null) {
                        mApps.addAll((ArrayList<NetAppEntity>) msg.obj);
                    }
                    Log.d(TAG,"msg.arg1, msg.arg2 : " + msg.arg1 + " " + msg.arg2);
                    // Both zero means nothing was shown before and this page added nothing, e.g. a
                    // first page whose apps were all filtered out, so the no-data view is shown in
                    // place of the list.
                    if (msg.arg1 == 0 && msg.arg2 == 0) {
                        mEmptyViewNoNet.setVisibility(View.VISIBLE);
                        mNoNetHint.setText(R.string.no_data);
                        return ;
                    }
                    mRecycleView.setVisibility(View.VISIBLE);
                    // A full refresh, because the loader also changed the state arrays of rows
                    // already shown, not only appended new ones.
                    mAdapter.notifyDataSetChanged();
                    // Sets the footer text where the footer row already exists; a footer row made
                    // later takes it when it is bound.
                    if(mFooterHolder != null && !hasMore) {
                        mFooterHolder.setFooterText(getActivity().getApplicationContext().getString(R.string.hot_app_footer_no_more));
                    }
                } else {
                     Log.d(TAG,"mApps == null");
                }
            }
        };
    };

    private Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"onCreate.");
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime so download events reach the
        // onEventMainThread methods; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView.");
        // The cast requires the host to be an AmigoActivity; mActivity is later used by the loader
        // thread and the adapter.
        mActivity = (AmigoActivity) getActivity();
        final View view = inflater.inflate(R.layout.apk_hot_base_fragment, container,false);
        mRecycleView = (RecyclerView)view.findViewById(R.id.apk_hot_base_recyclerview);
        mLoadingView = view.findViewById(R.id.apk_hot_base_viewstub);
        mEmptyViewNoNet = view.findViewById(R.id.apk_hot_base_empty_view_no_net);
        mNoNetHint = (TextView)view.findViewById(R.id.empty_tv);

        setHasOptionsMenu(false);

        // Image loader backed by the shared request queue and the HotImageCache singleton, which
        // onDestroyView clears.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getActivity().getApplicationContext()), HotImageCache.getInstance());
        // The adapter and the loader share this same list object, so appends made in
        // the handler are what the adapter shows.
        mApps = new ArrayList<NetAppEntity>();
        mAdapter = new MyAdapter(mImageLoader, mApps);
        mRecycleView.setAdapter(mAdapter);

        // mApps and mDao must both be set before loadDatas, because the loader thread reads both.
        mDao = DownloadDao.getInstance(getActivity());
        // Started before the layout manager and scroll listener are attached; the handler runs on
        // the main thread, so its message is handled only after this method returns.
        loadDatas();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        getActivity().registerReceiver(mReceiver, filter);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setOnScrollListener(mScrollListener);
        mRecycleView.addItemDecoration(new RecyclerViewDecoration(getActivity(), 1));
        // The list stays hidden until the first page arrives; the handler makes it visible.
        mRecycleView.setVisibility(View.GONE);
        // Checks the network again to pick the first placeholder: the no-network empty view or the
        // loading view.
        if(!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
            mEmptyViewNoNet.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mNoNetHint.setText(R.string.hot_app_footer_network_err);
            mEmptyViewNoNet.setOnClickListener(mOnClickListener);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG,"onDestroyView");
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
        HotImageCache cache = HotImageCache.getInstance();
        cache.clear();
    }

    protected String getLogTag() {
        return TAG;
    }

    /**
     * Returns a new list that keeps the order of original and drops each app whose package name
     * appears in exts; original is not modified.
     */
    private ArrayList<NetAppEntity> filter(List<AppInfo> exts, ArrayList<NetAppEntity> original) {
        ArrayList<NetAppEntity> result = new ArrayList<NetAppEntity>();

        for (NetAppEntity app : original) {
            String pkg = app.getPackageName();
            Log.d(TAG,"packageName: " + pkg + " name:" + app.getName());
            if (!include(exts, pkg)) {
                result.add(app);
            }
        }
        return result;

    }

    /**
     * Linear search by package name; an empty exts gives false, so filter then drops nothing.
     */
    private boolean include(List<AppInfo> exts, String pkg) {
        for (AppInfo info : exts) {
            if (pkg.equals(info.getPkgName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On a finished download, installs the matching app if it is in the list, stores the new
     * state, then relabels the visible button and shows a toast; install runs before updateData,
     * so it sees the app's previous state array.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success success) {
        Log.d(TAG,"onEventMainThread.Success: " + success.getUrl());
        String url = success.getUrl();
        int pos = mAdapter.findPositionByUrl(url);
        if (pos != -1 && pos < mApps.size()) {
            AppManagementUtil.install(getActivity(), mApps.get(pos));
        }
        mAdapter.updateData(url, success.getBytesAndStatus());
        onSuccess(url);
    }

    /**
     * Sets Install and full progress on the row's button only while the row is on screen; the
     * toast shows either way.
     */
    public void onSuccess(String url) {
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(R.string.hot_app_btn_install);
            button.setProgress(100);
        }
        Toast.makeText(getActivity().getApplicationContext(), R.string.hot_app_download_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the new state, then labels the button Download when the reported status is 0 and
     * Continue otherwise, with progress as a percentage of the app's size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure failure) {
        Log.d(TAG,"onEventMainThread.Failure:" + failure.getUrl());
        String url = failure.getUrl();
        int[] bytesAndStatus = failure.getBytesAndStatus();
        mAdapter.updateData(url, bytesAndStatus);
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            int textId;
            if (bytesAndStatus[2] == 0) {
                textId = R.string.hot_app_btn_download;
            } else {
                textId = R.string.hot_app_btn_continue;
            }
            button.setText(textId);
            long total = mAdapter.getSize(url);
            // The multiply is done in long, so large byte counts do not overflow before dividing;
            // e.g. 5,000,000 of 20,000,000 bytes gives 25.
            button.setProgress((int) ((bytesAndStatus[0] * 100L) / total));
        }
        Toast.makeText(getActivity().getApplicationContext(), R.string.hot_app_download_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * Progress tick for a running download; updateView does the work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update update) {
        updateView(update.getUrl(), update.getBytesAndStatus());
    }

    /**
     * Stores the state and shows Continue with the progress colour changed; the progress value
     * itself is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause pause) {
        Log.d(TAG,"onEventMainThread.Pause:" + pause.getUrl());
        String url = pause.getUrl();
        int[] bytesAndStatus = pause.getBytesAndStatus();
        mAdapter.updateData(url, bytesAndStatus);
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(R.string.hot_app_btn_continue);
            button.setProgressColor(R.color.hot_app_progress_btn_progress_color);
        }
    }

    /**
     * Stores the latest state and, for a visible row, shows Pause with progress as amount times
     * 100 over the size from getSize.
     */
    private void updateView(String url, int[] bytesAndStatus) {
        mAdapter.updateData(url, bytesAndStatus);
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(R.string.hot_app_btn_pause);
            long total = mAdapter.getSize(url);
            button.setProgress((int) ((bytesAndStatus[0] * 100L) / total));
        }
    }

    /**
     * Adapter over the shared app list plus one trailing footer row, so the row at index
     * apps.size() is the footer.
     */
    private class MyAdapter extends RecyclerView.Adapter<ViewHolder> {

        private ImageLoader imageLoader;
        private ArrayList<NetAppEntity> apps;

        public MyAdapter(ImageLoader imageLoader, ArrayList<NetAppEntity> apps) {
            this.imageLoader = imageLoader;
            this.apps = apps;
        }

        /**
         * Replaces the state array of the first app with this URL; an unknown URL changes nothing.
         */
        public void updateData(String url, int[] bytesAndStatus) {
            for (int i = 0;i < apps.size(); i++) {
                NetAppEntity app = apps.get(i);
                if (app.getApkUrl().equals(url)) {
                    app.setBytesAndStatus(bytesAndStatus);
                    break;
                }
            }
        }

        /**
         * Returns the size of the first app with this URL, or 0 when none matches.
         */
        public long getSize(String url) {
            for (int i = 0;i < apps.size(); i++) {
                NetAppEntity app = apps.get(i);
                if (app.getApkUrl().equals(url)) {
                    return app.getSize();
                }
            }
            return 0L;
        }

        /**
         * Returns the first index whose APK URL equals url, or -1; the callers check for -1 before
         * using it.
         */
        public int findPositionByUrl(String url) {
            for (int i = 0; i < apps.size(); i++) {
                String s = apps.get(i).getApkUrl();
                if (s.equals(url)) {
                    return i;
                }
            }
            return -1;
        }

        public int findPositionByPkg(String pkg) {
            for (int i = 0;i < apps.size(); i++) {
                String s = apps.get(i).getPackageName();
                if (pkg.equals(s)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks the footer, one past the last app; every other position is an app row
            // of type 1.
            if (position == apps.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with mActivity as the context rather than the parent's context.
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.app_hot_list_footer, parent, false);
                // Kept so loadDatas and the handler can change the footer text once the footer
                // row exists; onBindViewHolder gives it "no more" when paging has ended.
                mFooterHolder = new FooterViewHolder(view);
                return mFooterHolder;
            } else {
                View view = inflater.inflate(R.layout.app_hot_list_item, parent, false);
                // Each app row holder gets the same shared list, so its clicks read the app at its
                // current position.
                return new NormalViewHolder(view, apps);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Exact class comparison; the footer holder is bound only when there are no more apps.
            if (holder.getClass() == FooterViewHolder.class && !hasMore) {
                ((FooterViewHolder) holder).setFooterText(getActivity().getApplicationContext().getString(R.string.hot_app_footer_no_more));
            }
            if (holder.getClass() == NormalViewHolder.class) {
                NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
                NetAppEntity app = apps.get(position);
                normalViewHolder.icon.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
                normalViewHolder.icon.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
                normalViewHolder.icon.setImageUrl(app.getIconUrl(), imageLoader);

                normalViewHolder.label.setText(app.getName());
                normalViewHolder.downloadandsize.setText(AppManagementUtil.getDownloadAndSize(app));
                normalViewHolder.intro.setText(app.getIntro());

                int[] bytesAndStatus = app.getBytesAndStatus();
                long amount = bytesAndStatus[0];
                int status = bytesAndStatus[2];
                long total = app.getSize();
                int textId;
                // The button label follows the stored status: 4 or 16 show Continue, 8 shows Open
                // if the package is installed and Install if not, 2 shows Pause, and any other
                // value shows Download.
                if ((4 == status) || (16 == status)) {
                    textId = R.string.hot_app_btn_continue;
                } else if (8 == status) {
                    String pkg = app.getPackageName();
                    if (AppManagementUtil.hasInstalled(pkg)) {
                        textId = R.string.hot_app_btn_open;
                    } else {
                        textId = R.string.hot_app_btn_install;
                    }
                } else if (2 == status) {
                    textId = R.string.hot_app_btn_pause;
                } else {
                    textId = R.string.hot_app_btn_download;
                }
                normalViewHolder.button.setText(textId);
                // Progress is amount times 100 divided by the app's size; amount is a long, so the
                // multiply runs in long.
                normalViewHolder.button.setProgress((int) ((amount * 100) / total));
            }
        }

        @Override
        public int getItemCount() {
            // One more than the app count for the footer row, so an empty list still has one row.
            return apps.size() + 1;
        }

    }

    /**
     * Holds the single footer text view used for the loading, network-error and end-of-list
     * messages.
     */
    private class FooterViewHolder extends ViewHolder {
        private AmigoTextView loading;
        public FooterViewHolder(View view) {
            super(view);
            loading = (AmigoTextView) view.findViewById(R.id.loading);
        }

        private void setFooterText(String text) {
            loading.setText(text);
        }
    }


    /**
     * Row holder for one app. Tapping the row opens a details screen and the progress button
     * drives download, install or open; both look up the app by the holder's current position in
     * the shared list.
     */
    private class NormalViewHolder extends ViewHolder implements OnClickListener {

        private NetworkImageView icon;
        private AmigoTextView label;
        private AmigoTextView downloadandsize;
        private AmigoTextView intro;
        private ProgressButton button;

        private ArrayList<NetAppEntity> apps;

        public NormalViewHolder(View view, ArrayList<NetAppEntity> apps) {
            super(view);
            this.apps = apps;
            // The tag lets getButton find this holder from a child view of the list.
            view.setTag(this);
            view.setClickable(true);
            view.setOnClickListener(this);

            icon = (NetworkImageView) view.findViewById(R.id.icon);
            label = (AmigoTextView) view.findViewById(R.id.label);
            downloadandsize = (AmigoTextView) view.findViewById(R.id.downloadandsize);
            intro = (AmigoTextView) view.findViewById(R.id.intro);

            button = (ProgressButton) view.findViewById(R.id.button);
            button.setOnClickListener(downloadListener);
        }

        @Override
        public void onClick(View v) {
            Statistics.onEvent(getActivity().getApplicationContext(),"热门应用点击");
            // Passes the whole entity to the details activity under the NetAppDetailApp key;
            // putExtra accepts it only because NetAppEntity is Parcelable or Serializable.
            NetAppEntity app = apps.get(getPosition());
            Intent intent = new Intent(getActivity(), NetAppDetailsActivity.class);
            intent.putExtra("NetAppDetailApp", app);
            getActivity().startActivity(intent);
            }

        /**
         * A NoDoubleClickListener, so the action runs from onNoDoubleClick.
         */
        private OnClickListener downloadListener = new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                NetAppEntity app = apps.get(getPosition());
                int[] bytesAndStatus = app.getBytesAndStatus();
                int status = bytesAndStatus[2];
                long size = bytesAndStatus[1];
                long amount = bytesAndStatus[0];
                Log.d(TAG,"click button download." + getPosition() + " size: " + size + " amount:" + amount
                        + " status: " + status);
                // For status 8 the action depends on the button's current text, not on a fresh
                // package check: Open launches the app, Install installs it, and any other text is
                // only logged.
                if (8 == status) {
                    CharSequence text = "";
                    if (v instanceof ProgressButton) {
                        text = ((ProgressButton)v).getText();
                    }
                    if (text.equals(getActivity().getApplicationContext().getString(R.string.hot_app_btn_open))) {
                        Intent intent = AppManagementUtil.getLaunchIntentForPackage(app.getPackageName());
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            Log.e(TAG,"intent == null.");
                        }
                    } else if (text.equals(getActivity().getApplicationContext().getString(R.string.hot_app_btn_install))) {
                        AppManagementUtil.install(getActivity(), app);
                    } else {
                        Log.e(TAG,"has exception.");
                    }
                } else {
                    // Other statuses need a network; without one the click only shows a toast.
                    if(!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.hot_app_footer_network_err, Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    // On Wi-Fi the download event is posted at once; off Wi-Fi, status 0 or 4
                    // first shows a confirm dialog and every other status posts the event
                    // directly.
                    if (NetworkUtil.isWifiAvailable()) {
                        Statistics.onEvent(getActivity().getApplicationContext(),"热门应用下载");
                        EventBus.getDefault().post(new DownloadEvent(app));
                        button.setProgressColor(R.color.hot_app_progress_btn_border_color);
                    } else if ((status == 0) || (status == 4)) {
                        DialogUtil.showConfirmDialog(getActivity().getApplicationContext(),app);
                    } else {
                        Statistics.onEvent(getActivity().getApplicationContext(),"热门应用下载");
                        EventBus.getDefault().post(new DownloadEvent(app));
                        button.setProgressColor(R.color.hot_app_progress_btn_border_color);
                    }
                }
            }
        };

    }

    /**
     * Returns the row button for a package only while that row is on screen, otherwise null.
     */
    private ProgressButton getButtonByPkg(String pkg) {
        int pos = mAdapter.findPositionByPkg(pkg);
        return getButton(pos);
    }

    private ProgressButton getButtonByUrl(String url) {
        int pos = mAdapter.findPositionByUrl(url);
        return getButton(pos);
    }

    /**
     * Maps an adapter position to a child view as pos minus the first visible position, since
     * RecyclerView children hold only the visible rows; e.g. with rows 5 to 12 visible, position 7
     * is child 2. A position off screen or not found gives null, and any exception, such as from
     * the footer view, which has no tag, is logged and also gives null.
     */
    private ProgressButton getButton(int pos) {
        ProgressButton button = null;
        try {
            int first = mLayoutManager.findFirstVisibleItemPosition();
            int last = mLayoutManager.findLastVisibleItemPosition();
            if ((pos != -1) && pos >= first && pos <= last) {
                View view = mRecycleView.getChildAt(pos - first);
                if (view.getTag().getClass() == NormalViewHolder.class) {
                    button = ((NormalViewHolder)view.getTag()).button;
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"getButton.Exception", e);
        }

        return button;
    }

    /**
     * Logs a statistics event each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d(getLogTag(), "visiable");
            Statistics.onEvent(mActivity, "热门应用");
        } else {
           Log.d(getLogTag(), "invisiable");
        }
    }

    /**
     * Paging trigger: onScrolled records the last visible position, and when scrolling stops with
     * that position on the footer, the next page loads.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            try {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
                mLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            } catch (Exception exception) {
                // ignore layout manager errors while scrolling
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (null == mAdapter) {
                Log.e(TAG,"null == mAdapter");
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // True when the last visible row is the footer; e.g. with 20 apps the count is 21
                // and the footer is at position 20.
                if (mLastVisiblePosition + 1 == mAdapter.getItemCount()){
                    // mLoadStatus keeps a second load from starting while one runs; hasMore stops
                    // loads after a short page.
                    if (mLoadStatus == STATUS_IDLE && hasMore) {
                        loadDatas();
                    }
                }
            }
        }
    };
}
