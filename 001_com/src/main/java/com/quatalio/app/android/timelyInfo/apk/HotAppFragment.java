/*
 * Shows a paged list of downloadable apps fetched from a network API, each row with a download
 * button whose text and progress follow the download state. onCreateView builds the adapter over
 * the shared mApps list and calls loadDatas, which marks the fragment as loading and runs
 * asyncRequestData on a new thread. That method fetches a page, drops apps found in the getExtApps
 * list or already listed, attaches stored download progress, and posts the new items to mHandler,
 * which appends them and refreshes the list. When scrolling stops at the footer and hasMore holds,
 * the next page is loaded. EventBus download events and package-install broadcasts update the
 * entities and any visible row's button in place; EventBus registration pairs onCreate with
 * onDestroy, and the receiver pairs onCreateView with onDestroyView.
 */
package com.quatalio.app.android.timelyInfo.apk;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatalio.app.android.timelyInfo.apk.data.DataModelManager;
import com.quatalio.app.android.timelyInfo.apk.db.DownloadDao;
import com.quatalio.app.android.timelyInfo.apk.net.HotImageCache;
import com.quatalio.app.android.timelyInfo.apk.net.NetworkClient;
import com.quatalio.app.android.timelyInfo.apk.net.NetworkDataAPI;
import com.quatalio.app.android.timelyInfo.apk.net.event.DownloadEvent;
import com.quatalio.app.android.timelyInfo.apk.net.vo.HotListResponseEntity;
import com.quatalio.app.android.timelyInfo.apk.net.vo.NetAppEntity;
import com.quatalio.app.android.timelyInfo.apk.util.AppManagementUtil;
import com.quatalio.app.android.timelyInfo.apk.util.DownloadHelper;
import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;
import com.quatalio.app.android.timelyInfo.apk.view.ProgressButton;
import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.DialogUtil;
import com.quatalio.app.android.timelyInfo.utils.NetworkUtil;
import com.quatalio.app.android.timelyInfo.utils.NoDoubleClickListener;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotAppFragment extends Fragment {

    protected static final String TAG = "FileManager_HotAppFragment";

    /**
     * Page size for each getHotApp request; a response shorter than this ends paging by clearing
     * hasMore.
     */
    private static final int REQUEST_COUNT = 20;

    /**
     * Values for mLoadStatus; the scroll listener starts a new page only while the status is idle.
     */
    private static final int STATUS_IDLE = 0;

    private static final int STATUS_LOADING = 1;

    private RecyclerView mRecycleView ;

    /**
     * Shared backing list: the adapter and every NormalViewHolder hold this same reference, so
     * appending to it in mHandler is what makes rows appear. Adapter position n maps to index n,
     * and position mApps.size() is the footer.
     */
    private ArrayList<NetAppEntity> mApps ;

    private DownloadDao mDao ;

    private AmigoActivity mActivity;

    private MyAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;
    //加载进度条view
    protected View mLoadingView;

    //网络信息错误view
    private  View mEmptyViewNoNet;

    //网络错误显示
    private  TextView mNoNetHint;

    /**
     * Updated on every scroll by onScrolled; onScrollStateChanged compares it with the adapter's
     * item count to tell whether the footer is the last visible row.
     */
    private int mLastVisiblePosition;

    private ImageLoader mImageLoader;

    /**
     * Set when the adapter creates the footer view and null until then, so loadDatas and mHandler
     * skip footer text updates before the first footer is created.
     */
    private FooterViewHolder mFooterHolder;

    private int mLoadStatus = STATUS_IDLE;

    /**
     * Cleared once a page returns fewer than REQUEST_COUNT items and never set back to true here,
     * so paging stops for the life of this fragment instance.
     */
    private boolean hasMore = true;

    /**
     * Start offset sent with the next request; it grows by the raw page size before filtering, so
     * apps removed by filter do not cause a page to be fetched again.
     */
    private int mRequestStart = 0;

    /**
     * Pool used by reportInstalledData to send install reports off the main thread.
     */
    private Executor executors = Executors.newFixedThreadPool(5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        View root = inflater.inflate(R.layout.apk_hot_base_fragment, container, false);
        mRecycleView = (RecyclerView)root.findViewById(R.id.apk_hot_base_recyclerview);
        mLoadingView = root.findViewById(R.id.apk_hot_base_viewstub);
        mEmptyViewNoNet = root.findViewById(R.id.apk_hot_base_empty_view_no_net);
        mNoNetHint = (TextView)root.findViewById(R.id.empty_tv);
        setHasOptionsMenu(false);
        // The ImageLoader shares the app-wide request queue and HotImageCache; that cache is
        // cleared in onDestroyView.
        mImageLoader = new ImageLoader(NetworkClient.getRequestQueue(getActivity().getApplicationContext()), HotImageCache.getInstance());
        mApps = new ArrayList<NetAppEntity>();
        // The adapter receives the same mApps reference, so later addAll calls in mHandler become
        // visible after notifyDataSetChanged.
        mAdapter = new MyAdapter(mImageLoader, mApps);
        mRecycleView.setAdapter(mAdapter);
        mDao = DownloadDao.getInstance(getActivity());
        // Returns right after starting a background thread; without network it only updates the
        // footer and shows a toast.
        loadDatas();
        // Listens for package installs and replacements so a row's button can switch to the open
        // label; the "package" data scheme is required for these broadcasts to match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED) ;
        filter.addDataScheme("package") ;
        getActivity().registerReceiver(mReceiver, filter);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecycleView .setLayoutManager(mLayoutManager) ;
        mRecycleView .setOnScrollListener(mScrollListener) ;
        mRecycleView .addItemDecoration(new RecyclerViewDecoration(getActivity(), 1));
        // The list stays hidden until mHandler handles a result that is not empty; the loading
        // view or the no-network view is shown meanwhile.
        mRecycleView.setVisibility(View.GONE);
        //没网络设置
        if(!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())){
            mEmptyViewNoNet.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mNoNetHint.setText(R.string.hot_app_footer_network_err);
            mEmptyViewNoNet.setOnClickListener(mOnClickListener);
        }else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        return root;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy; the @Subscribe methods below receive download events
        // only while registered.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG,"onDestroyView");
        super.onDestroyView();
        // Pairs with the registration in onCreateView, tying the receiver to the view's lifetime.
        getActivity().unregisterReceiver(mReceiver);
        HotImageCache.getInstance().clear();
    }

    /**
     * Returns, in their original order, the apps whose package name is not in extApps, e.g. apps
     * [a, b, c] with b in extApps gives [a, c]; the input list is left unchanged.
     */
    private ArrayList<NetAppEntity> filter(List<AppInfo> extApps, ArrayList<NetAppEntity> apps) {
        ArrayList<NetAppEntity> filtered = new ArrayList<NetAppEntity>();

        for (NetAppEntity app : apps) {
            String packageName = app.getPackageName();
            Log.d(TAG, "packageName: " + packageName + " name:" + app.getName());
            if (!include(extApps, packageName)) {
                filtered.add(app);
            }
        }

        return filtered;
    }

    /**
     * Linear match on package name; equals is called on packageName, so the value from
     * NetAppEntity must be non-null, while AppInfo names may be null.
     */
    private boolean include(List<AppInfo> extApps, String packageName) {
        for (AppInfo app : extApps) {
            if (packageName.equals(app.getPkgName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Records a statistics event, labelled with the string passed to Statistics.onEvent, each time
     * the fragment is reported visible to the user.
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
     * Runs on the main thread. Without network it shows the error in the footer and a toast and
     * leaves mLoadStatus as it was, so a later idle scroll at the footer tries again. With network
     * it marks the status as loading before starting the worker, which keeps the scroll listener
     * from starting a second request meanwhile.
     */
    private void loadDatas() {

        if (!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
            if (mFooterHolder != null) {
                mFooterHolder.setFooterText(getActivity().getApplicationContext()
                        .getString(R.string.hot_app_footer_network_err));
            }

            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.hot_app_footer_network_err, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (mFooterHolder != null) {
            mFooterHolder.setFooterText(getActivity().getApplicationContext()
                    .getString(R.string.hot_app_footer_loading));
        }
        mLoadStatus = STATUS_LOADING;

        new Thread(new Runnable() {
            @Override
            public void run() {
                asyncRequestData();
            }
        }).start();

    }
    /**
     * Runs on the worker thread started by loadDatas and passes all view work to mHandler in a
     * message with what 0. On success arg1 is the list size before this page, arg2 the number of
     * new apps and obj the new list. On failure obj is null and arg2 is -1, so nothing is
     * appended. Both paths end by setting mLoadStatus back to idle.
     */
    private void asyncRequestData() {

        HotListResponseEntity response =
                NetworkDataAPI.getHotApp(getActivity(), mRequestStart, REQUEST_COUNT);
        if (response != null) {
            Log.i(getLogTag(), "init hot app success");

            int size = response.getList().size();
            // The offset moves by the unfiltered count, e.g. a 20-item page moves the start from 0
            // to 20 even if filter later removes 3 of them.
            mRequestStart += size;
            if (size < REQUEST_COUNT) {
                hasMore = false;
            }
            ArrayList<NetAppEntity> Apps = response.getList();
            List<AppInfo> extApps = null;
            // Repeats the call until getExtApps returns a list; filtering needs that list, and the
            // thread does not continue until it is available.
            do {
                extApps = DataModelManager.getInstance(mActivity).getExtApps();
            } while (extApps == null);

            ArrayList<NetAppEntity> filteredApps = filter(extApps, Apps);

            if(mApps!=null){
                // Removes apps that are already shown, using NetAppEntity equality through
                // contains, so pages that overlap do not add the same app twice.
                if (mApps.size() > 0) {
                    Iterator i = filteredApps.iterator();
                    while (i.hasNext()) {
                        NetAppEntity app = (NetAppEntity) i.next();
                        if (mApps.contains(app))
                            i.remove();
                    }
                }
            }

            // pos is the count before appending and becomes arg1; mHandler treats arg1 0 together
            // with arg2 0 as nothing to show.
            int pos = mApps.size();
            ArrayList<NetAppEntity> listed = new ArrayList<NetAppEntity>(mApps);
            listed.addAll(filteredApps);

            // Covers both old and new entities. If the APK file exists, its progress and status
            // come from DownloadHelper using the download id stored for its URL; otherwise the
            // URL's record is deleted from the DAO.
            for (NetAppEntity entity : listed) {
                String url = entity.getApkUrl();
                File file = new File(AppManagementUtil.getDownloadPath(entity));
                if (file.exists()) {
                    int downloadId = mDao.queryDownloadIdByUrl(url);
                    // Layout used throughout: index 0 is bytes downloaded, index 1 the total
                    // logged as size, index 2 a DownloadManager status.
                    int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(downloadId);
                    entity.setBytesAndStatus(bytesAndStatus);
                } else {
                    mDao.delete(url);
                }
            }

            Message msg = getHandler().obtainMessage();
            msg.arg1 = pos;
            msg.arg2 = filteredApps.size();
            msg.obj = filteredApps;
            // Delivers the message to mHandler, which appends filteredApps to mApps and refreshes
            // the adapter.
            msg.sendToTarget();
        } else {
            Log.i(getLogTag(), "init hot app fail");
            // With an empty list arg1 is 0 but arg2 is -1, so mHandler skips the no-data branch
            // and makes the list visible with only the footer.
            getHandler().obtainMessage(0, mApps.size(), -1).sendToTarget();
        }

        mLoadStatus = STATUS_IDLE;
    }
    /**
     * Handles the what 0 messages from asyncRequestData. It hides the loading view and appends
     * obj. It then either shows the no-data text or reveals and refreshes the list, setting the
     * footer to no-more once hasMore is false.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Log.d(TAG, "handleMessage.");
                mLoadingView.setVisibility(View.GONE);
                if (mApps != null) {
                    Log.d(TAG, "msg.arg1, msg.arg2 : " + msg.arg1 + " " + msg.arg2);
                    if (msg.obj != null) {
                        mApps.addAll((ArrayList<NetAppEntity>) msg.obj);
                    }
                    // Both zero means the first page added nothing, e.g. every returned app was
                    // filtered out; the list stays hidden and the empty view shows the no-data
                    // text.
                    if (msg.arg1 == 0 && msg.arg2 == 0) {
                        mEmptyViewNoNet.setVisibility(View.VISIBLE);
                        mNoNetHint.setText(R.string.no_data);
                        return;
                    }
                    mRecycleView.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    if (mFooterHolder != null && !hasMore) {
                        mFooterHolder.setFooterText(getActivity().getApplicationContext()
                                .getString(R.string.hot_app_footer_no_more));
                    }
                } else {
                    Log.d(TAG, "mApps == null");
                }
            }
        }
    };

    private Handler getHandler() {
        return mHandler;
    }
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        // Loads the next page once scrolling stops with the footer as the last visible row. With
        // 20 apps the item count is 21, so a last visible position of 20 plus one matches it.
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (mAdapter == null) {
                Log.e(TAG, "null == mAdapter");
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mLastVisiblePosition+1 == mAdapter.getItemCount()) {
                    if (mLoadStatus == STATUS_IDLE && hasMore) {
                        loadDatas();
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Cached for onScrollStateChanged; exceptions from the cast or the layout manager are
            // ignored and leave the previous value.
            try {
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) mRecycleView.getLayoutManager();
                mLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            } catch (Exception e) {
                // Do nothing
            }
        }
    };

    /**
     * Row holder for one app. It keeps the shared apps list and looks up its entity by adapter
     * position when clicked, not when bound.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private NetworkImageView icon;

        private AmigoTextView label;

        private AmigoTextView downloadandsize;

        private AmigoTextView intro;

        private ProgressButton button;

        private ArrayList<NetAppEntity> apps;

        public NormalViewHolder(View itemView, ArrayList<NetAppEntity> apps) {
            super(itemView);
            this.apps = apps;
            // The tag lets getButton recover this holder from a RecyclerView child view.
            itemView.setTag(this);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            icon = (NetworkImageView) itemView.findViewById(R.id.icon);
            label = (AmigoTextView) itemView.findViewById(R.id.label);
            downloadandsize = (AmigoTextView) itemView.findViewById(R.id.downloadandsize);
            intro = (AmigoTextView) itemView.findViewById(R.id.intro);
            button = (ProgressButton) itemView.findViewById(R.id.button) ;
            button .setOnClickListener(downloadListener);

        }

        @Override
        public void onClick(View view) {
            Statistics.onEvent(getActivity().getApplicationContext(), "热门应用点击");
            // Opens the details screen for the tapped app, passing the entity as an extra under
            // "NetAppDetailApp".
            int position = getPosition();
            NetAppEntity netapp = apps.get(position);
            Intent intent = new Intent(getActivity(), NetAppDetailsActivity.class);
            intent.putExtra("NetAppDetailApp", netapp);
            getActivity().startActivity(intent);
        }

        /**
         * A successful download acts on the button text: the open label launches the app and the
         * install label installs it. Otherwise, without network a toast is shown; on Wi-Fi a
         * DownloadEvent is posted. Off Wi-Fi, a download with status 0 or paused first asks for
         * confirmation, while other states post the event directly.
         */
        private View.OnClickListener downloadListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                int position = getPosition();
                NetAppEntity entity = apps.get(position);
                int[] bytesAndStatus = entity.getBytesAndStatus();
                int status = bytesAndStatus[2];
                Log.d(TAG, "click button download." + getPosition() + " size: " + bytesAndStatus[1] +  " amount:" + bytesAndStatus[0] + " status: " + status);
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    CharSequence text = "";
                    if (view instanceof ProgressButton) {
                        text = ((ProgressButton) view).getText();
                    }
                    // The text is compared with the string resources because onBindViewHolder sets
                    // open or install from whether the package is installed, which the download
                    // status alone does not show.
                    if (text.equals(getActivity().getApplicationContext().getString(R.string.hot_app_btn_open))) {
                        String packageName = entity.getPackageName();

                        Intent intent = AppManagementUtil.getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            Log.e(TAG, "intent == null.");
                        }
                    } else if (text.equals(getActivity().getApplicationContext().getString(R.string.hot_app_btn_install))) {
                        AppManagementUtil.install(getActivity(), entity);
                    } else {
                        Log.e(TAG, "has exception.");
                    }
                } else {
                    if (!NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.hot_app_footer_network_err, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    boolean wifiAvailable = NetworkUtil.isWifiAvailable();
                    if (wifiAvailable) {
                        Statistics.onEvent(getActivity().getApplicationContext(), "热门应用下载");
                        EventBus.getDefault().post(new DownloadEvent(entity));
                        button.setProgressColor(R.color.hot_app_progress_btn_border_color);
                    } else {
                        if (status == 0 || status == DownloadManager.STATUS_PAUSED) {
                            DialogUtil.showConfirmDialog(getActivity().getApplicationContext(), entity);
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
     * Footer row below the apps; loadDatas and mHandler set its text to loading, network error or
     * no more.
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


    /**
     * Adapter over the shared apps list plus one footer row at the end; view type 0 is the footer
     * and 1 a normal row. The lookup helpers scan linearly by URL or package and use the first
     * match.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ImageLoader imageLoader;

        private ArrayList<NetAppEntity> apps;

        public MyAdapter(ImageLoader imageLoader,
                         ArrayList<NetAppEntity> apps) {
            this.imageLoader = imageLoader;
            this.apps = apps;
        }

        /**
         * Stores new download state on the first entity whose APK URL matches. It changes data
         * only and does not notify the adapter, so callers update visible buttons themselves.
         */
        public void updateData(String url, int[] bytesAndStatus) {
            for (int i = 0; i < apps.size(); i++) {
                NetAppEntity entity = apps.get(i);
                if (entity.getApkUrl().equals(url)) {
                    entity.setBytesAndStatus(bytesAndStatus);
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.app_hot_list_footer,
                        parent, false);
                // Each footer inflation replaces mFooterHolder, so it always refers to the most
                // recently created footer holder.
                mFooterHolder = new FooterViewHolder(view);
                holder = mFooterHolder;
            } else {
                View view = inflater.inflate(R.layout.app_hot_list_item, parent,
                        false);
                holder = new NormalViewHolder(view, apps);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The exact class check skips the footer holder, which needs no binding.
            if (holder.getClass() == NormalViewHolder.class) {
                NormalViewHolder normalHolder = (NormalViewHolder) holder;
                NetAppEntity entity = apps.get(position);
                normalHolder.icon.setDefaultImageResId(R.drawable.gn_search_file_icon_apk_light);
                normalHolder.icon.setErrorImageResId(R.drawable.gn_search_file_icon_apk_light);
                normalHolder.icon.setImageUrl(entity.getIconUrl(), imageLoader);
                normalHolder.label.setText(entity.getName());
                normalHolder.downloadandsize.setText(AppManagementUtil.getDownloadAndSize(entity));
                normalHolder.intro.setText(entity.getIntro());
                int[] bytesAndStatus = entity.getBytesAndStatus();
                long amount = bytesAndStatus[0];
                int status = bytesAndStatus[2];
                long size = entity.getSize();
                // Label by status: paused or failed shows continue, running shows pause,
                // successful shows open or install depending on whether the package is installed,
                // and anything else shows download.
                if (DownloadManager.STATUS_PAUSED == status || DownloadManager.STATUS_FAILED == status) {
                    normalHolder.button.setText(R.string.hot_app_btn_continue);
                } else if (DownloadManager.STATUS_RUNNING == status) {
                    normalHolder.button.setText(R.string.hot_app_btn_pause);
                } else if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    if (AppManagementUtil.hasInstalled(entity.getPackageName())) {
                        normalHolder.button.setText(R.string.hot_app_btn_open);
                    } else {
                        normalHolder.button.setText(R.string.hot_app_btn_install);
                    }
                } else {
                    normalHolder.button.setText(R.string.hot_app_btn_download);
                }
                // Percent from bytes downloaded over the entity size, e.g. 5,000,000 of 20,000,000
                // bytes gives 25; amount is a long, so amount * 100 does not overflow int.
                int progress = (int) (amount * 100 / size);
                normalHolder.button.setProgress(progress);
            }

        }

        public int findPositionByUrl(String url) {

            for (int i = 0; i < apps.size(); i++) {
                NetAppEntity entity = apps.get(i);
                if (entity.getApkUrl().equals(url)) {
                    return i;
                }
            }

            return -1;
        }

        public int findPositionByPkg(String pkg) {

            for (int i = 0; i < apps.size(); i++) {
                NetAppEntity entity = apps.get(i);
                if (pkg.equals(entity.getPackageName())) {
                    return i;
                }
            }

            return -1;
        }

        public long getSize(String url) {

            for (int i = 0; i < apps.size(); i++) {
                NetAppEntity entity = apps.get(i);
                if (entity.getApkUrl().equals(url)) {
                    return entity.getSize();
                }
            }

            return 0;
        }

        @Override
        public int getItemCount() {
            // One extra item for the footer, so an empty list still has one row.
            return apps.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == apps.size()) {
                return 0;   //FooterHolder
            } else {
                return 1;  //NormalHolder
            }
        }

    }

    /**
     * The intent data has the form "package:<name>", and the prefix is stripped to get the package
     * name. A visible row for that package switches to open. The first listed entity with that
     * package and a successful download is then reported through reportInstalledData.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            if (TextUtils.isEmpty(packageName)) {
                Log.e(TAG, "package name is empty.");
                return;
            }
            Log.d(TAG, "onReceive:" + intent.getAction() + " packageName: " + packageName);
            String pkgName = packageName.replace("package:", "");
            ProgressButton button = getButtonByPkg(pkgName);
            if (button != null) {
                button.setText(R.string.hot_app_btn_open);
            }
            if (mApps != null) {
                for (NetAppEntity entity : mApps) {
                    int[] bytesAndStatus = entity.getBytesAndStatus();
                    int status = bytesAndStatus[2];
                    if (entity.getPackageName().equals(pkgName) && DownloadManager.STATUS_SUCCESSFUL == status) {
                        reportInstalledData(entity);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Runs the report call on the executors pool rather than on the main thread where onReceive
     * runs.
     */
    private void reportInstalledData(final NetAppEntity entity) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                NetworkDataAPI.reportDataToYiYongHui(mActivity, entity.getId(), false);
            }
        });
    }

    private ProgressButton getButtonByPkg(String pkgName) {
        return getButton(mAdapter.findPositionByPkg(pkgName));
    }

    private ProgressButton getButtonByUrl(String url) {
        return getButton(mAdapter.findPositionByUrl(url));
    }

    /**
     * Returns a row's ProgressButton only while the row is on screen: position -1 or a position
     * outside the first to last visible range gives null. The child index is position minus first,
     * e.g. position 7 with first 5 gives child 2. Any exception, such as from a view without a
     * tag, is logged and gives null.
     */
    private ProgressButton getButton(int position) {
        ProgressButton button = null;
        try {
            int first = mLayoutManager.findFirstVisibleItemPosition();
            int last = mLayoutManager.findLastVisibleItemPosition();
            if (position == -1 || position < first || position > last) {
                return button;
            }

            View view = mRecycleView.getChildAt(position - first);
            if(view.getTag().getClass()==NormalViewHolder.class){
                NormalViewHolder holder = (NormalViewHolder)view.getTag();
                button = holder.button;
            }

        } catch (Exception e) {
            Log.e(TAG, "getButton.Exception", e);
        }

        return button;
    }

    /**
     * For a running download: stores the state, then, if the row is visible, sets pause and
     * progress as bytes * 100 / size, e.g. 3,000 of 12,000 bytes gives 25.
     */
    private void updateView(String url, int[] bytesAndStatus) {
        mAdapter.updateData(url, bytesAndStatus);
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(R.string.hot_app_btn_pause);
            long size = mAdapter.getSize(url);
            int progress = (int) (bytesAndStatus[0] * 100L / size);
            button.setProgress(progress);
        }
    }

    /**
     * ThreadMode.MAIN delivers update events on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Update event) {
        String url = event.getUrl();
        int[] bytesAndStatus = event.getBytesAndStatus();
        updateView(url, bytesAndStatus);
    }

    /**
     * Stores the paused state; a visible button shows continue and switches to the progress color.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Pause event) {
        Log.d(TAG, "onEventMainThread.Pause:" + event.getUrl());
        String url = event.getUrl();
        int[] bytesAndStatus = event.getBytesAndStatus();
        mAdapter.updateData(url, bytesAndStatus);
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(R.string.hot_app_btn_continue);
            button.setProgressColor(R.color.hot_app_progress_btn_progress_color);
        }
    }

    /**
     * Starts installation when the URL matches a listed app, then stores the state and updates the
     * button and toast through onSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Success event) {
        Log.d(TAG, "onEventMainThread.Success: " + event.getUrl());

        String url = event.getUrl();
        int pos = mAdapter.findPositionByUrl(url);
        if (pos != -1 && pos < mApps.size()) {
            NetAppEntity entity = mApps.get(pos);
            AppManagementUtil.install(getActivity(), entity);
        }
        int[] bytesAndStatus = event.getBytesAndStatus();
        mAdapter.updateData(url, bytesAndStatus);
        onSuccess(url);
    }

    /**
     * Sets a visible row to install at 100 percent; the success toast is shown even when the row
     * is off screen.
     */
    public void onSuccess(String url) {
        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            button.setText(R.string.hot_app_btn_install);
            button.setProgress(100);
        }
        Toast.makeText(getActivity().getApplicationContext(),
                R.string.hot_app_download_success, Toast.LENGTH_SHORT)
                .show();
    }


    /**
     * Stores the failed state. On a visible row, status 0 gives the download label and any other
     * status gives continue, with progress computed as in updateView. The failure toast is shown
     * whether or not the row is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent.Failure event) {
        Log.d(TAG, "onEventMainThread.Failure:" + event.getUrl());

        String url = event.getUrl();
        int[] bytesAndStatus = event.getBytesAndStatus();
        mAdapter.updateData(url, bytesAndStatus);

        ProgressButton button = getButtonByUrl(url);
        if (button != null) {
            int status = bytesAndStatus[2];
            int textId = status == 0 ?
                    R.string.hot_app_btn_download : R.string.hot_app_btn_continue;
            button.setText(textId);
            long size = mAdapter.getSize(url);
            int progress = (int) (bytesAndStatus[0] * 100L / size);
            button.setProgress(progress);
        }
        Toast.makeText(getActivity().getApplicationContext(),
                R.string.hot_app_download_failure, Toast.LENGTH_SHORT)
                .show();
    }

}
