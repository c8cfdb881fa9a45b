/*
 * Shows a list of installed apps that it loads from DataModelManager on a worker thread, then
 * fills in each row's storage size as asynchronous size queries return. Every result is posted as
 * a Message to mExtAppHandler, which updates the list, the empty and loading views and the options
 * menu. Package add, change and remove broadcasts arrive through handlePackageReceiver. While the
 * adapter's multi-choice mode is active, those broadcasts are only queued, and leaving the mode
 * triggers a single reload. A batch uninstall runs as a dialog, then a progress dialog, then an
 * UninstallAsyncTask whose completion triggers a full reload. setActivity must be called before
 * the view is created, because mActivity is dereferenced there.
 */
package com.obtatec.filemanager.apk;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.app.AmigoProgressDialog;
import amigoui.widget.AmigoListView;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.data.DataModelManager;
import com.obtatec.filemanager.apk.task.UninstallAsyncTask;
import com.obtatec.filemanager.apk.vo.AppInfo;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExternalAppFragment extends Fragment implements ActionModeAdapter.ActionModeAdapterInterface {

    private final static String TAG = "FileManager_ExternalAppFragment";

    /**
     * Message codes understood by mExtAppHandler; UPDATE carries a List<AppInfo> and
     * UPDATE_PKG_SIZE carries a PackageStats.
     */
    private static final int UPDATE = 0;
    private static final int UPDATE_PKG_SIZE = 1;
    /**
     * True from onMultiEnter until onMultiExit or an uninstall completes; while it is set, package
     * broadcasts go into listReceiver instead of changing the list.
     */
    private boolean isNeedWaitToUpdata = false;
    /**
     * Queued intents are never replayed one by one; a nonzero size only means one full reload is
     * owed.
     */
    private List<Intent> listReceiver = new ArrayList<Intent>();

    /**
     * Sent by uninstallListener once the whole batch has finished.
     */
    private static final int DELETE_COMPLETED = 2;
    private UninstallAsyncTask.OnUninstallCompletedListener uninstallListener;
    /**
     * Held so onDestroy can cancel a batch that is still running.
     */
    private AsyncTask<String, Void, Void> mUninstallExecutor;

    private AmigoActivity mActivity;
    private View mLoadingView;
    private View mListEmptyView;
    private AmigoListView mListView;
    private ActionModeAdapter mAdapter;
    private AmigoProgressDialog mUninstallProgressDialog;

    /**
     * The adapter is built over this same list object, so clearing or filling it and then calling
     * notifyDataSetChanged is how rows change.
     */
    private List<AppInfo> mAppInfoes = new ArrayList<AppInfo>();
    /**
     * Index of the chosen entry in R.array.sort_app; it is also the preselected item in the sort
     * dialog.
     */
    private int mSortType;

    private void enterMultiMode() {
        if (mAdapter != null) {
            mAdapter.enterMultiChoiceMode();
        }
    }

    private void enterSearch() {
        Intent intent = new Intent(getActivity(), AppSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the loaded list before querying sizes, so rows appear first and their sizes fill in
     * later. If the handler is already gone, the list is dropped.
     */
    private void loadDatas() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> newAppInfoses = loadExtApps();
                Handler handler = getHandler();
                if (handler != null) {
                    Message dataMsg = handler.obtainMessage(UPDATE);
                    dataMsg.obj = newAppInfoses;
                    dataMsg.sendToTarget();
                }
                getAppInfoSize(newAppInfoses);
            }

            // Refreshes the model's app set, sorts it by mSortType, and copies the result into a
            // new ArrayList before handing it to the UI thread.
            private synchronized List<AppInfo> loadExtApps() {
                DataModelManager.getInstance(mActivity).updateExtApps();
                List<AppInfo> values = DataModelManager.getInstance(mActivity).setExtAppsSort(mSortType);
                List<AppInfo> result = new ArrayList<AppInfo>();
                for (AppInfo appInfo : values) {
                    result.add(appInfo);
                }
                return result;
            }
        }).start();
    }

    /**
     * Search, sort and batch uninstall are enabled only while the list has rows. This runs from
     * both onCreateOptionsMenu and onPrepareOptionsMenu, and updateListView re-triggers it through
     * invalidateOptionsMenu.
     */
    private void refreshMenu(Menu menu) {
        boolean show = !mAppInfoes.isEmpty();
        MenuItem items = menu.findItem(R.id.installed_app_uninstall);
        if (items != null) {
            items.setEnabled(show);
        }
        items = menu.findItem(R.id.installed_app_sort);
        if (items != null) {
            items.setEnabled(show);
        }
        items = menu.findItem(R.id.installed_app_search);
        if (items != null) {
            items.setEnabled(show);
        }
    }

    /**
     * Expects a bare package name. If no row matches, appinfo stays null and remove(null) changes
     * nothing, but the adapter is still notified.
     */
    private void removeApp(String packageName) {
        DataModelManager.getInstance(mActivity).removeExtApp(packageName);
        if (mAppInfoes != null) {
            AppInfo appinfo = null;
            for (AppInfo app : mAppInfoes) {
                if (app.getPkgName().equals(packageName)) {
                    appinfo = app;
                    break;
                }
            }
            mAppInfoes.remove(appinfo);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * startSort only posts an UPDATE message, so notifyDataSetChanged here redraws the current
     * rows, and the sorted list replaces them when the message is handled.
     */
    private void setTypeAndInvalidate(int type) {
        Log.d(TAG, "set sort type; type = " + type);
        mSortType = type;
        startSort();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * uninstallListener is created on first use and reused for later batches.
     */
    private void showBatchUninstallDialog(final Set<String> uninstallNamePkgs) {
        String title = mActivity.getString(R.string.operation_delete);
        String message = mActivity.getString(R.string.operation_uninstall_app_confirm_message);

        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG,"showBatchUninstallDialog-->positive button");
                showUninstallProgress();
                if (uninstallListener == null) {
                    uninstallListener = new UninstallAsyncTask.OnUninstallCompletedListener() {
                        @Override
                        public void onUninstallCompleted() {
                            if (getHandler() != null) {
                                getHandler().obtainMessage(DELETE_COMPLETED).sendToTarget();
                            }
                        }
                    };
                }
                // The selected package names become the task's varargs; toArray allocates a String
                // array of the set's size.
                mUninstallExecutor = new UninstallAsyncTask(uninstallListener).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, uninstallNamePkgs.toArray(new String[] {}));
                mAdapter.finishActionMode();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        // Runs on confirm and on cancel alike, re-enabling the list that onMultiUninstall
        // disabled.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "showBatchUninstallDialog-->dismiss");
                mListView.setEnabled(true);
                
            }});
        builder.create().show();
    }

    private void showSortDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getApplicationContext().getString(R.string.menu_item_sort));
        // which is the tapped index into R.array.sort_app. Picking the current entry just closes
        // the dialog without re-sorting.
        builder.setSingleChoiceItems(R.array.sort_app, mSortType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mSortType != which) {
                    mSortType = which;
                    setTypeAndInvalidate(which);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Stays up until DELETE_COMPLETED is handled or the fragment is destroyed.
     */
    private void showUninstallProgress() {
        String message = mActivity.getString(R.string.installed_app_uninstall_progress_txt);
        mUninstallProgressDialog = AmigoProgressDialog.show(mActivity, "", message, false, false, null);
    }

    /**
     * Called when multi-choice mode ends. It clears the wait flag and reloads once, but only if at
     * least one broadcast was queued meanwhile.
     */
    private void updateDatasIfHavePackageReceiver() {
        isNeedWaitToUpdata = false;
        if (listReceiver.size() == 0) {
            Log.d(TAG, "updateDatasIfHavePackageReceiver-->没有等待被处理的广播消息");
            return;
        }
        listReceiver.clear();
        updateDatas();
    }

    /**
     * After an uninstall it reloads unconditionally and discards queued broadcasts, since the
     * reload already reflects them.
     */
    private void updateDatasRightNow() {
        isNeedWaitToUpdata = false;
        listReceiver.clear();
        updateDatas();
    }

    /**
     * A null or empty result leaves the old rows in place. updateDatas clears the list before
     * loading, so an empty reload does show the empty view. A re-sort from startSort that returns
     * nothing keeps the previous rows visible.
     */
    private void updateListView(List<AppInfo> values) {
        if (values != null && !values.isEmpty()) {
            mAppInfoes.clear();
            mAppInfoes.addAll(values);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mAppInfoes.isEmpty()) {
            mListEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListEmptyView.setVisibility(View.GONE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        mActivity.invalidateOptionsMenu();
    }

    /**
     * DataModelManager stores the stats and returns the matching app's position, or -1 when the
     * package is not in its list.
     */
    private void updatePackageSize(Message msg) {
        if (mAdapter != null) {
            int index = DataModelManager.getInstance(mActivity).setExtAppPackageSize((PackageStats) msg.obj);
            if (index != -1) {
                updateView(index, (PackageStats) msg.obj);
            }
        }
    }

    /**
     * Only an on-screen row is redrawn. For example, with first=5 and last=12, index 7 maps to
     * child 2, while index 14 returns without drawing.
     */
    private void updateView(int index, PackageStats pStats) {
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if ((index < first) || (index > last)) {
            return;
        }
        View view = mListView.getChildAt(index - first);
        // The displayed size is the sum of cache, code and data bytes.
        long pkgSize = pStats.cacheSize + pStats.codeSize + pStats.dataSize;
        mAdapter.updateView(view, pkgSize);
    }

    /**
     * Issues one asynchronous size request per app. Each answer arrives through a new
     * PkgSizeObserver. An exception is logged and the loop moves on to the next app.
     */
    protected void getAppInfoSize(List<AppInfo> currAppInfos) {
        Iterator<AppInfo> iter = currAppInfos.iterator();
        while (iter.hasNext()) {
            AppInfo info = iter.next();
            try {
                PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                // getPackageSizeInfo is a hidden API, so it is called through reflection
                PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class).invoke(
                        pm, info.getPkgName(), new PkgSizeObserver());
            } catch (Exception e) {
                LogUtil.i("BaseAppFragmentTag", "getAppInfoSize--------exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null after onDestroy, and every sender checks for that so late results are dropped.
     */
    protected Handler getHandler() {
        return mExtAppHandler;
    }

    /**
     * getDataString has the form "package:<name>", so "package:com.example.app" becomes
     * "com.example.app" for removal. Add and change events trigger a full reload instead.
     */
    public void handlePackageReceiver(Intent intent) {
        if (isNeedWaitToUpdata) {
            Log.d(TAG,"handlePackageReceiver--->wait");
            listReceiver.add(intent);
        } else {
            Log.d(TAG,"handlePackageReceiver--->no wait");
            String action = intent.getAction();
            String packageName = intent.getDataString();
            Log.d(TAG, "onReceive: " + action + " packageName:" + packageName);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                removeApp(packageName.replace("package:", ""));
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                updateDatas();
            }
        }

    }

    /**
     * True when FLAG_SYSTEM is clear in the app's flags, that is, for apps not marked as system
     * apps.
     */
    protected boolean initDataCondition(PackageInfo pkgInfo) {
        return ((ApplicationInfo.FLAG_SYSTEM & pkgInfo.applicationInfo.flags) == 0) ? true : false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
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
        View rootView = inflater.inflate(R.layout.apk_external_fragment_listview, container, false);
        mListEmptyView = rootView.findViewById(R.id.apk_external_empty_view);
        mListEmptyView.setVisibility(View.GONE);
        TextView view = (TextView) rootView.findViewById(R.id.empty_tv);
        view.setText(mActivity.getResources().getString(R.string.installed_app_empty_txt));
        mListView = (AmigoListView) rootView.findViewById(R.id.apk_external_listview);
        int paddingLeft = (int) mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left);
        mListView.setDividerPaddingStart(paddingLeft);
        mLoadingView = rootView.findViewById(R.id.apk_external_viewstub);
        // The loading view stays visible until the first UPDATE message is handled.
        mLoadingView.setVisibility(View.VISIBLE);

        // The adapter receives this fragment as its ActionModeAdapterInterface, which is how the
        // onMulti callbacks below are reached.
        mAdapter = new ActionModeAdapter(savedInstanceState, mActivity, this, mAppInfoes);
        mAdapter.setAdapterView(mListView);
        mAdapter.setOnItemClickListener(mItemClickListener);
        loadDatas();
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cancelling with interruption stops a batch still in flight; its completion message would
        // have nowhere to go anyway.
        if (mUninstallExecutor != null) {
            mUninstallExecutor.cancel(true);
            mUninstallExecutor = null;
        }
        // Pending messages are removed and the handler is nulled, so worker threads and size
        // observers that finish later find getHandler returning null.
        mExtAppHandler.removeCallbacksAndMessages(null);
        mExtAppHandler = null;
        if(mUninstallProgressDialog != null && mUninstallProgressDialog.isShowing()){
           mUninstallProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onMultiEnter() {
        Log.d(TAG,"startActionMode-->");
        // From here on, package broadcasts are queued instead of altering rows that may be
        // checked.
        isNeedWaitToUpdata = true;
    }

    @Override
    public void onMultiExit() {
        updateDatasIfHavePackageReceiver();
    }

    @Override
    public void onMultiUninstall(Set<String> uninstallNamePkgs) {
        if (uninstallNamePkgs != null && uninstallNamePkgs.size() > 0) {
            Statistics.onEvent(mActivity,"批量卸载");
            // The list stays disabled until the confirmation dialog is dismissed.
            mListView.setEnabled(false);
            showBatchUninstallDialog(uninstallNamePkgs);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.installed_app_search){
            Statistics.onEvent(mActivity,"搜索应用");
            enterSearch();
            return true;
        } else if (id == R.id.installed_app_uninstall) {
            Statistics.onEvent(mActivity,"批量操作");
            Statistics.onEvent(mActivity,"进入批量卸载");
            enterMultiMode();
            return true;
        } else if(id == R.id.installed_app_sort){
            Statistics.onEvent(mActivity,"排序");
            showSortDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves multi-choice mode whenever another page is selected, whatever the position.
     */
    public void onPageSelect(int position) {
        if (mAdapter != null && mAdapter.isInActionMode()) {
            mAdapter.finishActionMode();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        refreshMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    public ExternalAppFragment() {
    }

    /**
     * Sets the initial sort order, used by the first load and preselected in the sort dialog.
     */
    public ExternalAppFragment(int sortType) {
        mSortType = sortType;
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public ExternalAppFragment setActivity(AmigoActivity activity) {
        mActivity = activity;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d(TAG, "visiable");
            Statistics.onEvent(mActivity,"安装应用");
        } else {
            Log.d(TAG, "invisiable");
        }
    }

    /**
     * Re-sorts the model's current data without reloading it, and delivers the result through the
     * same UPDATE path as a load.
     */
    protected void startSort() {
        List<AppInfo> newAppInfoses = DataModelManager.getInstance(mActivity).setExtAppsSort(mSortType);
        if (getHandler() != null) {
            Message dataMsg = getHandler().obtainMessage(UPDATE);
            dataMsg.obj = newAppInfoses;
            dataMsg.sendToTarget();
        }
    }

    /**
     * Empties the rows right away so stale entries vanish while the background reload runs.
     */
    public void updateDatas() {
        Log.d(TAG, "updateDatas.");

        mAppInfoes.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        loadDatas();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment; all list and view changes go through it.
     */
    protected Handler mExtAppHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
            case UPDATE:
                @SuppressWarnings("unchecked")
                List<AppInfo> values = (List<AppInfo>) msg.obj;
                updateListView(values);
                break;
            case UPDATE_PKG_SIZE:
                updatePackageSize(msg);
                break;
            // Closes the progress dialog and reloads, which also clears the wait flag.
            case DELETE_COMPLETED:
                if (mUninstallProgressDialog != null && mUninstallProgressDialog.isShowing()) {
                    mUninstallProgressDialog.dismiss();
                }
                updateDatasRightNow();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Opens the details screen for the tapped row, passing its package name under the "pkg" extra.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick: " + position);
            AppInfo app = (AppInfo) mAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("pkg", app.getPkgName());
            getActivity().startActivity(intent);
        }
    };

    /**
     * Size callbacks arrive off the UI thread, so the stats are forwarded to the handler; results
     * marked as failed are ignored.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            if (!succeeded) {
                return;
            }
            Log.i(TAG, "onGetStatsCompleted");
            Handler handler = getHandler();
            if (handler != null) {
                Message dataMsg = handler.obtainMessage(UPDATE_PKG_SIZE);
                dataMsg.obj = pStats;
                dataMsg.sendToTarget();
            }
        }
    }

}
