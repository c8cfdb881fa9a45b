/*
 * Builds a sortable list of installed packages for a RecyclerView, leaving subclasses to decide
 * which packages qualify, whether they count as system apps and whether batch uninstall is
 * offered. onCreate registers the shared mApps list with AppCache and calls updateDatas, whose
 * worker thread scans PackageManager, sorts a temporary list and posts it as an UPDATE message.
 * The main-thread handler copies that list into mApps and refreshes the adapter and menu. The same
 * worker then asks for each package's sizes through a reflected call, and its observer posts
 * UPDATE_PKG_SIZE messages that patch one row at a time. Sorting, search and the detail screen are
 * reached from the options menu and row clicks.
 */
package com.obtatec.filemanager.apk;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoTextView;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.util.AppIconCache;
import com.obtatec.filemanager.apk.util.AppSortHelper;
import com.obtatec.filemanager.apk.util.PinYinUtils;
import com.obtatec.filemanager.apk.vo.AppInfo;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseAppFragment extends Fragment {
    private static final String TAG = "FileManager_BaseAppFragment";
    /**
     * Message codes for mHandler; only UPDATE and UPDATE_PKG_SIZE have a case in the handler
     * below, and other codes reach the empty default.
     */
    protected static final int UPDATE = 0;
    protected static final int UPDATE_PKG_SIZE = 1;
    protected static final int DELETE_COMPLETED = 2;
    protected static final int SORT_AND_UPDATE = 3;

    protected AmigoActivity mActivity;
    protected View mLoadingView;
    /**
     * The same list object is handed to AppCache in onCreate, so it is cleared and refilled in
     * place rather than reassigned; the adapter reads rows straight from it.
     */
    protected ArrayList<AppInfo> mApps;
    /**
     * Index into the R.array.sort_app choices, used as the sort dialog's checked item and passed
     * to AppSortHelper.
     */
    protected int mSortType;
    protected PackageManager mPackageManager; //系统包信息管理类
    protected onSortTypeChangeListener mSortTypeChangeListener;

    private MyAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Applies results from the worker thread and size observers on the handler's thread, so mApps
     * and the adapter change only there.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
            case UPDATE:
                // Contents are replaced instead of assigning msg.obj, which keeps the AppCache
                // reference pointing at the live list.
                mApps.clear();
                mApps.addAll((List<AppInfo>) msg.obj);
                if(mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if(mAdapter == null) {
                    mAdapter = new MyAdapter();
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // Makes onPrepareOptionsMenu run again, so the uninstall and sort items follow
                // whether the list is now empty.
                mActivity.invalidateOptionsMenu();
                break;
            case UPDATE_PKG_SIZE:
                // arg1 is the row's index in the worker's temporary list, which lines up with
                // mApps because UPDATE copied that list in the same order; indexOf gives -1 when
                // the row was not found, so the bounds check skips it, as it does 3 for a
                // three-row list.
                int index = msg.arg1;
                if(index >= 0 && index < mApps.size()) {
                    AppInfo sizeInfo = (AppInfo) msg.obj;
                    AppInfo row = mApps.get(index);
                    // Only the three size fields are copied, since sizeInfo is a fresh AppInfo
                    // that carries nothing else.
                    row.setCacheSize(sizeInfo.getCacheSize());
                    row.setCodeSize(sizeInfo.getCodeSize());
                    row.setDataSize(sizeInfo.getDataSize());
                }
                if(mAdapter != null) {
                    mAdapter.notifyItemChanged(index);
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Leaves the listener null and mSortType at 0, the first sort choice.
     */
    public BaseAppFragment(){
    	
    }
    
    /**
     * Used as the prefix of the size-callback log line in PkgSizeObserver.
     */
    protected abstract String getLogTag();

    public BaseAppFragment(onSortTypeChangeListener sortTypeChangeListener,int sortType) {
        this.mSortTypeChangeListener = sortTypeChangeListener;
        this.mSortType = sortType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mApps = new ArrayList<AppInfo>();
        // Registers mApps under the system or external slot of AppCache, picked by the subclass's
        // isSystemApp.
        if(isSystemApp()) {
            AppCache.getInstance().setSysCache(mApps);
        } else {
            AppCache.getInstance().setExtCache(mApps);
        }
    	mPackageManager = getActivity().getApplicationContext().getPackageManager();
        // Must come after mApps and mPackageManager are set: updateDatas returns early when mApps
        // is null, and its worker reads mPackageManager.
        updateDatas();
    }

    /**
     * Shared by menu creation and preparation; for example, with an empty list both the sort and
     * uninstall items are disabled, and when showBatchUninstall is false the uninstall item is
     * hidden.
     */
    private void refreshMenu(Menu menu) {
        MenuItem uninstall = menu.findItem(R.id.installed_app_uninstall);
        if(uninstall != null) {
            if(showBatchUninstall() == false) {
                //系统应用管理
                uninstall.setVisible(false);
            } else {
                //用户应用管理，设置是否可用
                uninstall.setEnabled(!mApps.isEmpty());
            }
        }
        MenuItem sort = menu.findItem(R.id.installed_app_sort);
        if(sort != null) {
            //设置排序是否可用
            sort.setEnabled(!mApps.isEmpty());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.installed_app_menu, menu);
        refreshMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        refreshMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == R.id.installed_app_search) {
            Statistics.onEvent(mActivity, "\u641c\u7d22\u5e94\u7528");
            enterSearch();
            return true;
        }
        if(itemId == R.id.installed_app_uninstall) {
            Statistics.onEvent(mActivity, "\u6279\u91cf\u64cd\u4f5c");
            Statistics.onEvent(mActivity, "\u8fdb\u5165\u6279\u91cf\u5378\u8f7d");
            enterMultiMode();
            return true;
        }
        if(itemId == R.id.installed_app_sort) {
            Statistics.onEvent(mActivity, "\u6392\u5e8f");
            alertSortDialog();
            return true;
        }
        // Unlike the other items, this one does not return true and falls through to the
        // superclass.
        if(itemId == R.id.uninstall) {
            Statistics.onEvent(mActivity, "\u6279\u91cf\u5378\u8f7d");
            onBatchUninstall();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // mActivity is first set here, and the UPDATE handler and the statistics calls use it.
        mActivity = (AmigoActivity) getActivity();
        View rootView = inflater.inflate(R.layout.list_fragment, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mLoadingView = rootView.findViewById(R.id.viewstub);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // A null adapter means no rows yet, so the loading view shows; otherwise the kept adapter
        // is reattached to the new RecyclerView and its rows are redrawn at once.
        if(mAdapter == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mAdapter = new MyAdapter();
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        mLoadingView = null;
        super.onDestroy();
        // Drops queued UPDATE and UPDATE_PKG_SIZE messages so they do not run against a destroyed
        // fragment.
        getHandler().removeCallbacksAndMessages(null);
    }

    //配置参数
    protected abstract boolean isSystemApp();
    protected abstract boolean initDataCondition(PackageInfo info);
    protected abstract boolean showBatchUninstall();

    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * Runs on the worker thread. Positions count only accepted packages: if A is rejected and B
     * and C pass, B gets 0 and C gets 1. Pinyin fields are set only when converte returns exactly
     * two strings.
     */
    protected void initData(List<AppInfo> sortList) {
        int index = 0;
        List<PackageInfo> pkgs = mPackageManager.getInstalledPackages(0);
        for (int i = 0; i < pkgs.size(); i++) {
            PackageInfo pkgInfo = pkgs.get(i);
            if (initDataCondition(pkgInfo)) {
                AppInfo info = new AppInfo();
                info.setPosition(index++);
                info.setLabel(pkgInfo.applicationInfo.loadLabel(mPackageManager).toString());
                info.setPkgName(pkgInfo.packageName);
                info.setVersionName(pkgInfo.versionName);
                info.setVersionCode(pkgInfo.versionCode);
                info.setIcon(getAppIcon(pkgInfo));
                info.setFirstInstallTime(pkgInfo.firstInstallTime);
                info.setSystem(isSystemApp());
                String[]pinYin = PinYinUtils.converte(info.getLabel());
                if(pinYin != null && pinYin.length == 2) {
                    info.setPinYin(pinYin[0]);
                    info.setPinYinPre(pinYin[1]);
                }
                sortList.add(info);
            }
        }
        
       
    }
    
    /**
     * Sorts mApps in place on the calling thread; callers must notify the adapter afterwards.
     */
    protected void startSort() {
        AppSortHelper sortHelper = new AppSortHelper();
        sortHelper.setSortType(mSortType);
        Log.d(TAG, "mApps size:" + mApps.size());
        Collections.sort(mApps, sortHelper.getComparator());
    }
    
    /**
     * Sorts the worker's private list before it is posted, so the adapter never sees a half-sorted
     * list.
     */
    private void startSort(List<AppInfo> sortList){
        AppSortHelper sortHelper = new AppSortHelper();
        sortHelper.setSortType(mSortType);
        Log.d(TAG, "tempApps size:" +sortList.size());
        Collections.sort(sortList, sortHelper.getComparator());
    }

    protected void alertSortDialog() {
        AmigoAlertDialog.Builder sortDialogBuilder = new AmigoAlertDialog.Builder(getActivity());
        sortDialogBuilder.setTitle(getActivity().getApplicationContext().getString(R.string.menu_item_sort));
        // which is the chosen index; only a different choice stores it, tells the listener and
        // re-sorts the rows.
        sortDialogBuilder.setSingleChoiceItems(R.array.sort_app,mSortType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mSortType != which) {
                    mSortType = which;
                    if(mSortTypeChangeListener != null) {
                        mSortTypeChangeListener.onSortTypeChange(which);
                    }
                    setTypeAndInvalidate(which);

                }
            }
        });
        sortDialogBuilder.create().show();
    }

    /**
     * When no adapter exists yet, this does nothing, not even store sortType.
     */
    public void setTypeAndInvalidate(int sortType) {
        if(mAdapter!=null) {
            mSortType = sortType;
            startSort();
            mAdapter.notifyDataSetChanged();
        }    
    }

    
    public static interface onSortTypeChangeListener {
        void onSortTypeChange(int sortType);
    }

    private void enterSearch() {
        Intent search = new Intent(getActivity(),AppSearchActivity.class);
        startActivity(search);
    }

    /**
     * Icons are cached in an LRU keyed by package name, so later scans skip loadIcon for packages
     * already seen.
     */
    private Drawable getAppIcon(PackageInfo info) {
        Drawable icon = (Drawable) AppIconCache.getInstance().getLru().get(info.packageName);
        if(icon == null) {
            icon = info.applicationInfo.loadIcon(mPackageManager);
            AppIconCache.getInstance().getLru().put(info.packageName,icon);
        }
        return icon;
    }

    /**
     * Receives one package's sizes and posts them to the handler instead of touching mApps, so the
     * row update runs on the handler's thread.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {
        private AppInfo info;
        private final List<AppInfo> tempApps;
        public PkgSizeObserver (AppInfo info, List<AppInfo> tempApps) {
            this.info = info;
            this.tempApps = tempApps;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded){
            Log.i(TAG, getLogTag() + "onGetStatsCompleted");
            AppInfo  appInfo = new AppInfo();
            appInfo.setCacheSize(pStats.cacheSize);
            appInfo.setCodeSize(pStats.codeSize);
            appInfo.setDataSize(pStats.dataSize);
            Message msg = getHandler().obtainMessage(UPDATE_PKG_SIZE);
            msg.arg1 = tempApps.indexOf(info);
            msg.obj = appInfo;
            msg.sendToTarget();
        }
    };

    /**
     * Starts one asynchronous size query per app; an exception for one app is logged and the loop
     * moves on to the next.
     */
    protected void getAppInfoSize(List<AppInfo> sortList) {
        for (AppInfo appInfo : sortList) {
            try {
                // getPackageSizeInfo is hidden API, called through reflection
                Method getPackageSizeInfo = PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                getPackageSizeInfo.invoke(pm,appInfo.getPkgName(),new PkgSizeObserver(appInfo, sortList));
            } catch (Exception e) {
                LogUtil.i("BaseAppFragmentTag", "getAppInfoSize--------exception");
                e.printStackTrace();
            }
        }

    }

    protected void onBatchUninstall() {
    }

    protected void enterMultiMode() {
    }

    /**
     * Clears the rows and refreshes at once so stale entries disappear while the worker rescans.
     */
    public void updateDatas() {
        Log.d(TAG, "updateDatas.");
        if(mApps  == null) {
            Log.e(TAG, "updateDatas mApps == null");
            return;
        }
        mApps.clear();
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> tempApps = new ArrayList<AppInfo>();
                initData(tempApps);//一次性扫描手机包信息，并初始化应用图标、名称等信息到list
                startSort(tempApps);//调用java中的sort方法接口。实现排序的自定义比较器。
                // UPDATE is queued before any size query starts, so every UPDATE_PKG_SIZE message
                // is handled after mApps holds the new rows.
                getHandler().obtainMessage(UPDATE,tempApps).sendToTarget();

                //查询各应用的占用大小
                getAppInfoSize(tempApps);
            }
        });
        t.start();
    }


    /**
     * Binds one row's views and opens AppDetailsActivity for that row's package, passing the "pkg"
     * and "isSysApp" extras.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView icon;
        private AmigoTextView label,version,size;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (AmigoTextView) itemView.findViewById(R.id.label);
            version = (AmigoTextView) itemView.findViewById(R.id.version);
            size = (AmigoTextView) itemView.findViewById(R.id.size);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes mApps directly, since the adapter reads its rows from
            // that list.
            int position = getPosition();
            AppInfo info = mApps.get(position);
            Intent detail = new Intent(getActivity(), AppDetailsActivity.class);
            detail.putExtra("pkg", info.getPkgName());
            detail.putExtra("isSysApp", isSystemApp());
            getActivity().startActivity(detail);
        }
    }

    /**
     * Reads mApps directly, so every change to that list must be followed by a notify call on the
     * handler's thread.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public int getItemCount() {
            return mApps.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            AppInfo info = mApps.get(position);
            holder.icon.setImageDrawable(info.getIcon());
            holder.label.setText(info.getLabel());
            holder.version.setText(getActivity().getApplicationContext().getString(R.string.app_details_item_version)+info.getVersionName());
            // Sizes are 0 until the observer's message arrives; for example, cache 0, code
            // 2,000,000 and data 500,000 give 2,500,000 bytes, which Formatter renders for
            // display.
            long size = info.getCacheSize()+info.getCodeSize()+info.getDataSize();
            holder.size.setText(Formatter.formatFileSize(getActivity().getApplicationContext(),size));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.list_fragment_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    /**
     * Empty hook that subclasses may override when their page is selected.
     */
    public void onPageSelect(int position) {
    }



}
