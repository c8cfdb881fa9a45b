/*
 * Lists the installed packages that a subclass selects, in a RecyclerView with sort, search,
 * batch-uninstall menu items and a per-app size. onCreate creates mApps, hands it to AppCache
 * (system or ext slot, per isSystemApp) and calls updateDatas. updateDatas builds and sorts a list
 * on a background thread, then posts it to mHandler as UPDATE; the handler copies it into mApps
 * and refreshes the adapter and the menu. Sizes are then requested per app through
 * getPackageSizeInfo, called by reflection. Each PkgSizeObserver callback writes the sizes into
 * its AppInfo and posts UPDATE_PKG_SIZE, so only that row is redrawn. Subclasses supply the
 * package filter, the system flag, batch-uninstall visibility and the log tag, and may override
 * the uninstall hooks.
 */
package com.tt.wingman.lwsv.apk;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.util.AppIconCache;
import com.tt.wingman.lwsv.apk.util.AppSortHelper;
import com.tt.wingman.lwsv.apk.util.PinYinUtils;
import com.tt.wingman.lwsv.apk.vo.AppInfo;
import com.vivo.wingman.lwsv.filemanager.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment displays the list of installed apps.
 * 
 */
public abstract class BaseAppFragment extends Fragment {

    private static final String TAG = "FileManager_BaseAppFragment";

    protected static final int UPDATE = 0;
    protected static final int UPDATE_PKG_SIZE = 1;
    protected static final int DELETE_COMPLETED = 2;
    protected static final int SORT_AND_UPDATE = 3;
    
    /**
     * The list the adapter reads. The same object is passed to AppCache in onCreate, and its
     * contents are replaced in place, never reassigned.
     */
    protected ArrayList<AppInfo> mApps;
    protected PackageManager mPackageManager;
    
    protected AmigoActivity mActivity;
    
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    protected View mLoadingView;

    /**
     * Index into R.array.sort_app. It is the checked item in the sort dialog and is passed to
     * AppSortHelper.setSortType.
     */
    protected int mSortType;
    protected onSortTypeChangeListener mSortTypeChangeListener;

    /**
     * Decides for each installed package whether initData includes it.
     */
    protected abstract boolean initDataCondition( PackageInfo packageInfo );
    protected abstract boolean showBatchUninstall();
    protected abstract boolean isSystemApp();
    protected abstract String getLogTag();

    public BaseAppFragment() {

    }

    /**
     * Lets a host set the starting sort type and be told of changes. The no-argument constructor
     * leaves mSortType at 0 and no listener.
     */
    public BaseAppFragment( onSortTypeChangeListener listener, int curType ){
        mSortTypeChangeListener = listener;
        mSortType = curType;
    }


    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "msg.what: " + msg.what );
            switch (msg.what) {
            case UPDATE:
            {
                // Copies rather than assigns msg.obj, so mApps stays the object held by AppCache
                // and the adapter.
                mApps.clear();
                mApps.addAll((List<AppInfo>) msg.obj);
                
                if (null != mLoadingView) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mAdapter == null) {
                    mAdapter = new MyAdapter();
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // The menu items' enabled state depends on whether mApps is empty, so the menu is
                // rebuilt once data arrives.
                mActivity.invalidateOptionsMenu();
                break;
            }
            case UPDATE_PKG_SIZE: {
                // arg1 is the app's index in the background list that PkgSizeObserver searched.
                // Only that row is redrawn.
                int pos = msg.arg1;
                if (null != mAdapter) {
                    mAdapter.notifyItemChanged(pos);
                }
                break;
            }
            default:
                break;
            }
        }
    };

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

    /**
     * Runs on both create and prepare, so the menu tracks the current data. Batch uninstall is
     * hidden when the subclass says so, otherwise enabled only when there are apps. Sort is
     * enabled only when there are apps.
     */
    private void refreshMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.installed_app_uninstall);
        if( null != item ) {
            if(!showBatchUninstall()) {
                item.setVisible(false);
            } else {
                item.setEnabled(!mApps.isEmpty());
            }
        }

        MenuItem sortItem = menu.findItem(R.id.installed_app_sort);
        if(null != sortItem) {
            sortItem.setEnabled(!mApps.isEmpty());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each branch records a Statistics event before acting. The uninstall-complete branch
        // returns the superclass result instead of true.
        if (itemId == R.id.installed_app_search) {// search
            Statistics.onEvent(mActivity, "搜索应用");
            enterSearch();
            return true;
        } else if (itemId == R.id.installed_app_uninstall) {// batch uninstall
            Statistics.onEvent(mActivity, "批量操作");
            Statistics.onEvent(mActivity, "进入批量卸载");
            enterMultiMode();
            return true;
        } else if (itemId == R.id.installed_app_sort) {// sort
            Statistics.onEvent(mActivity, "排序");
            alertSortDialog();
            return true;
        } else if (itemId == R.id.uninstall) {// uninstall complete
            Statistics.onEvent(mActivity, "批量卸载");
            onBatchUninstall();
        }

        return super.onOptionsItemSelected(item);
    }
    
    private void enterSearch() {        
        Intent intent = new Intent(getActivity(), AppSearchActivity.class);
        startActivity(intent);
    }

    protected void onBatchUninstall() {
    }
    
    protected void enterMultiMode() {

    }

    public void onPageSelect(int page){

    }

    /**
     * The checked item is the current mSortType. Picking a different item stores it, notifies the
     * listener and re-sorts. Picking the same item only dismisses the dialog.
     */
    protected void alertSortDialog() {

        AmigoAlertDialog dialog = null;
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                getActivity());
        builder.setTitle(getActivity().getApplicationContext().getString(R.string.menu_item_sort));
        builder.setSingleChoiceItems(R.array.sort_app,
                mSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mSortType != id) {
                            mSortType = id;

                            if( mSortTypeChangeListener != null )
                                mSortTypeChangeListener.onSortTypeChange(mSortType);

                            setTypeAndInvalidate(id);
                        }
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * If no adapter exists yet, nothing changes, including mSortType.
     */
    public void setTypeAndInvalidate(final int type) {
        if (null != mAdapter) {
            mSortType = type;
            startSort();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts mApps in place on the calling thread, using the comparator for mSortType.
     */
    protected void startSort() {
        AppSortHelper appSortHelper = new AppSortHelper();
        appSortHelper.setSortType(mSortType);
        Log.d(TAG, "mApps size:" + mApps.size());
        Collections.sort(mApps, appSortHelper.getComparator());

    }

    /**
     * Applies the same ordering to the background list before it is posted as UPDATE.
     */
    private void startSort(List<AppInfo> tempApps) {
        AppSortHelper appSortHelper = new AppSortHelper();
        appSortHelper.setSortType(mSortType);
        Log.d(TAG, "tempApps size:" + tempApps.size());
        Collections.sort(tempApps, appSortHelper.getComparator());

    }

    /**
     * data resources init
     */
    protected void initData(List<AppInfo> tempApps) {

        // dataPos counts only accepted packages. If packages 0 and 2 pass initDataCondition, they
        // get positions 0 and 1.
        List<PackageInfo> packages = mPackageManager.getInstalledPackages(0);
        int dataPos = 0;
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);

            if (initDataCondition(packageInfo)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPosition(dataPos++);
                appInfo.setLabel(packageInfo.applicationInfo.loadLabel(mPackageManager)
                        .toString());
                appInfo.setPkgName(packageInfo.packageName);
                appInfo.setVersionName(packageInfo.versionName);
                appInfo.setVersionCode(packageInfo.versionCode);
                appInfo.setIcon(getAppIcon(packageInfo));
                appInfo.setFirstInstallTime(packageInfo.firstInstallTime);
                appInfo.setSystem(isSystemApp());
                // Only a two-element result is used: element 0 goes to setPinYin and element 1 to
                // setPinYinPre. Any other result leaves both unset.
                String[] pinyin = PinYinUtils.converte(appInfo.getLabel());
                if (pinyin != null && pinyin.length == 2) {
                    appInfo.setPinYin(pinyin[0]);
                    appInfo.setPinYinPre(pinyin[1]);
                }
                tempApps.add(appInfo);
            }
        }
    }
    
    /**
     * Icons are cached by package name in AppIconCache's LRU. On a miss the icon is loaded and
     * stored, so the next reload reuses the drawable.
     */
    private Drawable getAppIcon(PackageInfo packageInfo) {
        Object obj = AppIconCache.getInstance().getLru().get(packageInfo.packageName);
        if (null == obj) {
            Drawable d = packageInfo.applicationInfo.loadIcon(mPackageManager);
            AppIconCache.getInstance().getLru().put(packageInfo.packageName, d);
            return d;
        }
        return (Drawable)obj;
    }
    
    protected Handler getHandler() {
        return mHandler;
    }
    
    /**
     * Returns early before onCreate has created mApps. Otherwise it clears mApps at once, so the
     * list shows empty while the worker thread rebuilds it.
     */
    public void updateDatas() {
        Log.d(TAG, "updateDatas.");
        if (null == mApps) {
            Log.e(TAG, "updateDatas mApps == null");
            return;
        }
        mApps.clear();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> tempApps = new ArrayList<AppInfo>();
                initData(tempApps);
                startSort(tempApps);

                // Posts the list before querying sizes, so apps appear without waiting for the
                // size results.
                getHandler().obtainMessage(UPDATE, tempApps).sendToTarget();

                getAppInfoSize(tempApps);

            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);

        // mApps must exist before updateDatas, which returns early when it is null.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        Log.d(TAG, "onCreateView");
        mActivity = (AmigoActivity) getActivity();
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLoadingView =  view.findViewById(R.id.viewstub);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        
        // An existing adapter means data was already loaded, for example when the view is
        // recreated. In that case the loading view is hidden and the adapter is reattached.
        // Otherwise the loading view stays visible until UPDATE hides it.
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

    private class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            AppInfo appInfo = mApps.get(position);
            holder.icon.setImageDrawable(appInfo.getIcon());
            holder.label.setText(appInfo.getLabel());

            holder.version.setText( getActivity().getApplicationContext().getString(
                    R.string.app_details_item_version ) + appInfo .getVersionName());
            // Shows cache + code + data bytes as a readable size. The row updates when
            // UPDATE_PKG_SIZE arrives for this position.
            holder.size.setText(Formatter.formatFileSize(getActivity()
                            .getApplicationContext(), appInfo.getCacheSize()
                            + appInfo.getCodeSize() + appInfo.getDataSize()));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
            View view = layoutInflater.inflate(R.layout.list_fragment_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);

            return holder;
        }

        @Override
        public int getItemCount() {
            return mApps.size();
        }
    }

    private class MyViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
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
            itemView.setOnClickListener( this );
        }

        public void onClick(View v) {
            // getPosition gives this holder's adapter position in mApps. The extra uses the
            // fragment's isSystemApp instead of the AppInfo flag.
            AppInfo appInfo = mApps.get(getPosition());
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("pkg", appInfo.getPkgName());
            intent.putExtra("isSysApp", isSystemApp());
            getActivity().startActivity(intent);
        }
    }

    /**
     * query pkg size
     * @param tempApps
     */
    protected void getAppInfoSize(List<AppInfo> tempApps) {

        // Issues one reflective request per app; results arrive asynchronously through
        // PkgSizeObserver. An exception for one app is logged and the loop goes on to the next.
        for( AppInfo info : tempApps ) {
            try {

                Method method = PackageManager.class.getDeclaredMethod(
                        "getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                method.invoke(getActivity().getApplicationContext().getPackageManager(), info.getPkgName(),
                        new PkgSizeObserver( info ,tempApps));

            } catch (Exception e) {
                LogUtil.i("BaseAppFragmentTag","getAppInfoSize--------exception");
                e.printStackTrace();
            }
        }

    }

    /**
     * Binder callback that receives sizes for one app. It does not touch views; it posts to
     * mHandler instead.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {
        private AppInfo info;
        private final List<AppInfo> tempApps;

        public PkgSizeObserver( AppInfo info, final List<AppInfo> tempApps ) {
            this.info = info;
            this.tempApps = tempApps;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            Log.i(TAG,getLogTag() + "onGetStatsCompleted");
            AppInfo appInfo = info;
            appInfo.setCacheSize(pStats.cacheSize);
            appInfo.setCodeSize(pStats.codeSize);
            appInfo.setDataSize(pStats.dataSize);

            Message message = getHandler().obtainMessage(UPDATE_PKG_SIZE);
            // indexOf on the background list gives the row for the handler. The AppInfo is also
            // attached as obj.
            message.arg1 = tempApps.indexOf(info);
            message.obj = appInfo;
            message.sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        mLoadingView = null;
        super.onDestroy();
        // A null token removes every pending message and callback, so queued UPDATE and
        // UPDATE_PKG_SIZE messages do not reach the views after destroy.
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * 排序状态改变监听
     */
    public interface onSortTypeChangeListener {
        /**
         * Called with the new index when the user picks a different item in the sort dialog.
         */
        public void onSortTypeChange( int sortType );
    }
    
}
