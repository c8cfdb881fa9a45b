/*
 * Lists installed packages in a RecyclerView, with subclasses choosing which packages are shown
 * and whether they count as system apps. updateDatas clears the list and starts a background
 * thread. That thread builds AppInfo objects with initData, sorts them, and posts them as an
 * UPDATE message to mHandler. mHandler copies them into mApps and refreshes the adapter. The
 * thread then requests each package's size through a reflective PackageManager call. Each
 * PkgSizeObserver callback writes the sizes into the shared AppInfo and posts UPDATE_PKG_SIZE to
 * refresh that row. mApps is registered with AppCache as the system or ext cache. The options menu
 * offers search, batch uninstall and a sort dialog that reorders mApps in place.
 */
package com.quatalio.app.android.timelyInfo.apk;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoTextView;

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

import com.quatalio.app.android.timelyInfo.apk.util.AppIconCache;
import com.quatalio.app.android.timelyInfo.apk.util.AppSortHelper;
import com.quatalio.app.android.timelyInfo.apk.util.PinYinUtils;
import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseAppFragment extends android.app.Fragment {

    private static final String TAG = "FileManager_BaseAppFragment";

    /**
     * Message codes for mHandler; only UPDATE and UPDATE_PKG_SIZE are handled here, and any other
     * code falls to the default branch.
     */
    protected static final int UPDATE = 0;
    protected static final int UPDATE_PKG_SIZE = 1;
    protected static final int DELETE_COMPLETED = 2;
    protected static final int SORT_AND_UPDATE = 3;

    protected PackageManager mPackageManager;

    private MyAdapter mAdapter;
    private RecyclerView mRecyclerView;

    protected View mLoadingView;

    protected AmigoActivity mActivity;

    /**
     * Index of the chosen entry in R.array.sort_app; it preselects the sort dialog and is passed
     * to AppSortHelper.
     */
    protected int mSortType;

    public interface onSortTypeChangeListener {
        void onSortTypeChange(int sortType);
    }

    /**
     * Told of a new sort choice from the dialog; may be null when the no-argument constructor was
     * used.
     */
    protected onSortTypeChangeListener mSortTypeChangeListener;

    public BaseAppFragment() {
        // nothing to do.
    }

    public BaseAppFragment(onSortTypeChangeListener l, int sortType) {
        mSortTypeChangeListener = l;
        mSortType = sortType;
    }

    /**
     * The list the adapter reads; onCreate registers this object with AppCache, so it is refilled
     * in place rather than replaced.
     */
    protected ArrayList<AppInfo> mApps;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment; the loader thread and size callbacks post here instead of touching
     * mApps or the adapter themselves.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case UPDATE:
                    // 数据加载成功更新UI
                    mApps.clear();
                    // msg.obj is the already sorted list from the loader thread, copied in order
                    // so indexes in it match rows in mApps.
                    mApps.addAll((List<AppInfo>) msg.obj);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (mAdapter == null) {
                        mAdapter = new MyAdapter();
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Reruns onPrepareOptionsMenu so the sort and uninstall items are re-enabled
                    // now that mApps may be non-empty.
                    mActivity.invalidateOptionsMenu();

                    break;
                case UPDATE_PKG_SIZE:
                    // arg1 is the app's index in the loader's list; UPDATE was posted earlier to
                    // the same queue and copied that list in order, so the index names the same
                    // row here.
                    int position = msg.arg1;
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(position);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * 多选模式
     */
    protected void enterMultiMode() {
    }

    /**
     * 进入应用搜索页面
     */
    private void enterSearch() {
        Intent intent = new Intent(getActivity(), AppSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Batch uninstall is hidden when the subclass disallows it, and is otherwise enabled only
     * while apps are listed; sort is likewise enabled only with apps.
     */
    private void refreshMenu(Menu menu) {
        MenuItem item1 = (MenuItem) menu.findItem(R.id.installed_app_uninstall);
        if (item1 != null) {
            if (!showBatchUninstall()) {
                item1.setVisible(false);
            } else {
                item1.setEnabled(!mApps.isEmpty());
            }

        }

        MenuItem item2 = (MenuItem) menu.findItem(R.id.installed_app_sort);
        if (item2 != null) {
            item2.setEnabled(!mApps.isEmpty());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The list is created and registered with AppCache before updateDatas starts loading into
        // it.
        mApps = new ArrayList<AppInfo>();
        if (isSystemApp()) {
            AppCache.getInstance().setSysCache(mApps);
        } else {
            AppCache.getInstance().setExtCache(mApps);
        }
        mPackageManager = getActivity().getApplicationContext().getPackageManager();

        updateDatas();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.installed_app_menu, menu);
        refreshMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // The host activity must be an AmigoActivity; the adapter and statistics calls use this
        // reference.
        mActivity = (AmigoActivity) getActivity();
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        mLoadingView = view.findViewById(R.id.viewstub);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // With no adapter yet, the data is still loading, so the loading view shows until UPDATE
        // hides it; a recreated view reuses the existing adapter and its data.
        if (mAdapter == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mAdapter = new MyAdapter();
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        return view;

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        mLoadingView = null;
        super.onDestroy();
        // Drops queued UPDATE and size messages so none is handled after the fragment is
        // destroyed.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item logs a Statistics event before acting; the R.id.uninstall branch does not
        // return, so it also falls through to super.
        if (item.getItemId() == R.id.installed_app_search) {
            Statistics.onEvent(mActivity, "搜索应用");
            enterSearch();
            return true;
        } else if (item.getItemId() == R.id.installed_app_uninstall) {
            Statistics.onEvent(mActivity, "批量操作");
            Statistics.onEvent(mActivity, "进入批量卸载");
            enterMultiMode();
            return true;
        } else if (item.getItemId() == R.id.installed_app_sort) {
            Statistics.onEvent(mActivity, "排序");
            alertSortDialog();
            return true;
        } else if (item.getItemId() == R.id.uninstall) {
            Statistics.onEvent(mActivity, "批量卸载");
            onBatchUninstall();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty hook; subclasses that support batch uninstall override it, as with enterMultiMode.
     */
    protected void onBatchUninstall() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        refreshMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    public void onPageSelect(int index) {
    }

    /**
     * 通过反射调用 PackageManager.getPackageSizeInfo 获取应用的大小
     *
     * @param tempApps 需要获取大小的应用列表
     */
    protected void getAppInfoSize(final List<AppInfo> tempApps) {
        // The hidden getPackageSizeInfo method is looked up by reflection for each app. Each call
        // gets its own PkgSizeObserver, and results arrive later through that observer. A failure
        // for one app is logged, and that app keeps whatever sizes it had while the loop goes on.
        for (AppInfo info : tempApps) {
            try {
                Method getPackageSizeInfo = PackageManager.class.getDeclaredMethod("getPackageSizeInfo",
                        String.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(getActivity().getApplicationContext().getPackageManager(),
                        info.getPkgName(), new PkgSizeObserver(info, tempApps));
            } catch (Exception e) {
                LogUtil.i("BaseAppFragmentTag", "getAppInfoSize--------exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * 排序选择对话框
     */
    protected void alertSortDialog() {

        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this.getActivity());
        builder.setTitle(this.getActivity().getApplicationContext().getString(R.string.menu_item_sort));
        // Preselects the current sort; choosing the same entry only dismisses the dialog.
        builder.setSingleChoiceItems(R.array.sort_app, mSortType,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mSortType != which) {
                            // mSortType is set before the listener is told and before resorting,
                            // so setTypeAndInvalidate receives the new value.
                            mSortType = which;
                            if (mSortTypeChangeListener != null) {
                                mSortTypeChangeListener.onSortTypeChange(which);
                            }
                            setTypeAndInvalidate(mSortType);
                        }
                    }

                });
        builder.create().show();
    }

    /**
     * Does nothing until an adapter exists, so a sort requested before the view is built is not
     * applied to mApps here.
     */
    public void setTypeAndInvalidate(int sortType) {
        if (mAdapter != null) {
            mSortType = sortType;

            startSort();

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts mApps in place on the calling thread, so it belongs on the handler's thread like every
     * other change to mApps.
     */
    protected void startSort() {
        AppSortHelper helper = new AppSortHelper();
        helper.setSortType(mSortType);
        Log.d(TAG, "mApps size:" + mApps.size());
        Collections.sort(mApps, helper.getComparator());
    }

    /**
     * Sorts the loader's private list on the background thread before it is handed to the handler.
     */
    private void startSort(List<AppInfo> tempApps) {
        AppSortHelper helper = new AppSortHelper();
        helper.setSortType(mSortType);
        Log.d(TAG, "tempApps size:" + tempApps.size());
        Collections.sort(tempApps, helper.getComparator());
    }

    public void updateDatas() {
        Log.d(TAG, "updateDatas.");
        // mApps is null before onCreate has run, so a call that early only logs.
        if (mApps == null) {
            Log.e(TAG, "updateDatas mApps == null");
            return;
        }
        // The visible list empties at once, and the adapter is told so it does not bind stale rows
        // while loading.
        mApps.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<AppInfo> tempApps = new ArrayList<AppInfo>();
                initData(tempApps);
                // Sorting happens before the UPDATE post so the list arrives ordered. Sizes are
                // requested only after the post, so each observer's index refers to a list already
                // queued for the UI.
                startSort(tempApps);
                getHandler().obtainMessage(UPDATE, tempApps).sendToTarget();
                getAppInfoSize(tempApps);
            }
        }).start();
    }

    /**
     * Positions count only packages that pass initDataCondition. For example, if packages 0 and 2
     * of the installed list pass, they get positions 0 and 1. Pinyin fields are set only when the
     * converter returns exactly two strings, full and abbreviated. Otherwise they keep AppInfo's
     * defaults.
     */
    protected void initData(List<AppInfo> tempApps) {
        List<PackageInfo> allApps = mPackageManager.getInstalledPackages(0);
        int position = 0;
        for (int i = 0; i < allApps.size(); i++) {
            PackageInfo info = allApps.get(i);
            if (initDataCondition(info)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPosition(position++);
                appInfo.setLabel(info.applicationInfo.loadLabel(mPackageManager).toString());
                appInfo.setPkgName(info.packageName);
                appInfo.setVersionName(info.versionName);
                appInfo.setVersionCode(info.versionCode);
                appInfo.setIcon(getAppIcon(info));
                appInfo.setFirstInstallTime(info.firstInstallTime);
                appInfo.setSystem(isSystemApp());
                String[] str = PinYinUtils.converte(appInfo.getLabel());
                if (str != null && str.length == 2) {
                    appInfo.setPinYin(str[0]);
                    appInfo.setPinYinPre(str[1]);
                }
                tempApps.add(appInfo);
            }
        }
    }

    protected abstract String getLogTag();

    /**
     * Decides which installed packages this fragment lists.
     */
    protected abstract boolean initDataCondition(PackageInfo info);

    protected abstract boolean showBatchUninstall();

    /**
     * Chooses the AppCache slot and is copied into every AppInfo and into the details intent.
     */
    protected abstract boolean isSystemApp();

    /**
     * Icons are cached by package name, so a reload reuses drawables loaded before and only a miss
     * calls loadIcon.
     */
    private Drawable getAppIcon(PackageInfo info) {
        Drawable value = null;
        Object obj = AppIconCache.getInstance().getLru().get(info.packageName);
        if (obj == null) {
            value = info.applicationInfo.loadIcon(mPackageManager);
            AppIconCache.getInstance().getLru().put(info.packageName, value);
            return value;
        } else {
            return (Drawable) obj;
        }
    }

    private class MyViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

        private ImageView icon;
        private AmigoTextView label;
        private AmigoTextView version;
        private AmigoTextView size;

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
            // The holder's position indexes mApps directly; the details screen gets the subclass's
            // system flag.
            AppInfo info = mApps.get(getPosition());
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("pkg", info.getPkgName());
            intent.putExtra("isSysApp", isSystemApp());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Reads mApps directly, so every change to that list needs a matching notify call on the
     * handler's thread.
     */
    private class MyAdapter extends RecyclerView.Adapter<BaseAppFragment.MyViewHolder> {

        @Override
        public int getItemCount() {
            return mApps.size();
        }

        @Override
        public BaseAppFragment.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(mActivity).inflate(R.layout.list_fragment_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(BaseAppFragment.MyViewHolder holder, int position) {
            AppInfo info = mApps.get(position);
            holder.icon.setImageDrawable(info.getIcon());
            holder.label.setText(info.getLabel());
            holder.version.setText(
                    getActivity().getApplicationContext().getString(R.string.app_details_item_version) + info.getVersionName());
            // Shows cache plus code plus data size. For example, 1,000,000 + 2,000,000 + 500,000
            // gives 3,500,000 bytes, which Formatter turns into a readable size. An app whose size
            // has not arrived yet shows the AppInfo size fields as they stand.
            long totalSize = info.getCacheSize() + info.getCodeSize() + info.getDataSize();
            holder.size.setText(Formatter.formatFileSize(getActivity().getApplicationContext(), totalSize));
        }

    }

    /**
     * One instance per app, holding that app's AppInfo and the loader list it belongs to; its
     * callback may arrive off the handler's thread, so the row refresh is posted.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {

        private AppInfo info;
        private final List<AppInfo> tempApps;

        public PkgSizeObserver(AppInfo info, List<AppInfo> tempApps) {
            this.info = info;
            this.tempApps = tempApps;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

            Log.i(TAG, getLogTag() + "onGetStatsCompleted");
            // 把大小写回列表中的应用，列表刷新时才能显示出来
            info.setCacheSize(pStats.cacheSize);
            // The AppInfo object is the same one mApps holds after the UPDATE copy, so the next
            // bind of that row shows the new size.
            info.setCodeSize(pStats.codeSize);
            info.setDataSize(pStats.dataSize);
            // A separate object carries only the sizes as msg.obj; the UPDATE_PKG_SIZE branch
            // reads only arg1.
            AppInfo appInfo = new AppInfo();
            appInfo.setCacheSize(pStats.cacheSize);
            appInfo.setCodeSize(pStats.codeSize);
            appInfo.setDataSize(pStats.dataSize);
            Message msg = getHandler().obtainMessage(UPDATE_PKG_SIZE);
            // Index of this app in the loader's list, matching its row in mApps; indexOf gives -1
            // when the object is not in the list.
            msg.arg1 = tempApps.indexOf(info);
            msg.obj = appInfo;
            msg.sendToTarget();
        }

    }

}
