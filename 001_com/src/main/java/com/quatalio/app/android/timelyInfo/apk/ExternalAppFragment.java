/*
 * Shows the list of apps that DataModelManager reports through updateExtApps, and lets the user
 * sort it, search it, open an app's details or uninstall several apps at once. A background thread
 * loads and sorts the list, then posts it to mExtAppHandler, which refills the shared mAppInfoes
 * list on the handler's thread. That thread then asks for each app's size through a hidden
 * PackageManager method, and each result is posted back to update one visible row. While the
 * adapter is in multi-choice mode, package broadcasts are only queued; they cause one full reload
 * when the mode ends or an uninstall finishes. setActivity must be called before the view is
 * created, because mActivity is read from onCreateView on.
 */
package com.quatalio.app.android.timelyInfo.apk;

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

import com.quatalio.app.android.timelyInfo.apk.data.DataModelManager;
import com.quatalio.app.android.timelyInfo.apk.task.UninstallAsyncTask;
import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter calls back through ActionModeAdapterInterface (onMultiEnter, onMultiExit,
 * onMultiUninstall), which drives the broadcast queuing and the batch uninstall below.
 */
public class ExternalAppFragment extends Fragment implements ActionModeAdapter.ActionModeAdapterInterface {
    private static final String TAG = "FileManager_ExternalAppFragment";
    /**
     * Message codes for mExtAppHandler: UPDATE carries a List of AppInfo, UPDATE_PKG_SIZE carries
     * a PackageStats, and DELETE_COMPLETED carries nothing.
     */
    private static final int UPDATE = 0;
    private static final int UPDATE_PKG_SIZE = 1;
    private static final int DELETE_COMPLETED = 2;
    private ActionModeAdapter mAdapter;
    private View mListEmptyView;
    private AmigoListView mListView;
    private AmigoActivity mActivity;
    // store the fragment's sort type
    private int mSortType;
    /**
     * True from onMultiEnter until the mode exits or an uninstall completes; while it is true,
     * handlePackageReceiver queues intents instead of acting on them.
     */
    private boolean isNeedWaitToUpdata = false;
    /**
     * Only whether this list is empty matters, because queued intents are never replayed one by
     * one; any queued intent leads to a single full reload.
     */
    private List<Intent> listReceiver = new ArrayList<Intent>();
    /**
     * Passed to the ActionModeAdapter constructor and filled in place rather than reassigned, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<AppInfo> mAppInfoes = new ArrayList<AppInfo>();
    /**
     * Created on the first confirmed uninstall and reused for later ones.
     */
    private UninstallAsyncTask.OnUninstallCompletedListener uninstallListener;
    /**
     * Kept so that onDestroy can cancel a running uninstall.
     */
    private AsyncTask<String, Void, Void> mUninstallExecutor;
    private AmigoProgressDialog mUninstallProgressDialog;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the fragment,
     * and every list and row update is funneled through it.
     */
    protected Handler mExtAppHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case UPDATE:
                    // The list comes either from the loader thread in loadDatas or from startSort.
                    List<AppInfo> list = (List<AppInfo>) msg.obj;
                    updateListView(list);
                    break;
                case UPDATE_PKG_SIZE:
                    updatePackageSize(msg);
                    break;
                case DELETE_COMPLETED:
                    if (mUninstallProgressDialog != null && mUninstallProgressDialog.isShowing()) {
                        mUninstallProgressDialog.dismiss();
                    }

                    // The full reload covers any broadcasts queued during the uninstall, so the
                    // queue is dropped rather than processed.
                    updateDatasRightNow();
                    break;
            }

        }
    };

    public ExternalAppFragment() {
    }

    /**
     * mSortType is an index into R.array.sort_app and becomes the checked item in the sort dialog;
     * the no-argument constructor leaves it at 0.
     */
    public ExternalAppFragment(int type) {
        this.mSortType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.apk_external_fragment_listview, container, false);

        mListEmptyView = view.findViewById(R.id.apk_external_empty_view);
        // Stays hidden until the first UPDATE message shows whether the list is empty.
        mListEmptyView.setVisibility(View.GONE);
        TextView emptyText = (TextView) view.findViewById(R.id.empty_tv);
        emptyText.setText(mActivity.getResources().getString(R.string.installed_app_empty_txt));

        mListView = (AmigoListView) view
                .findViewById(R.id.apk_external_listview);
        int start = (int) mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left);
        mListView.setDividerPaddingStart(start);

        mLoadingView = view.findViewById(R.id.apk_external_viewstub);
        // Stays visible until updateListView hides it after the first load.
        mLoadingView.setVisibility(View.VISIBLE);
        mAdapter = new ActionModeAdapter(savedInstanceState,
                mActivity, this, mAppInfoes);
        mAdapter.setAdapterView(mListView);
        mAdapter.setOnItemClickListener(mItemClickListener);
        // The result arrives later as an UPDATE message, so the view is returned before any data
        // exists.
        loadDatas();

        return view;
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick: " + position);
            // The details screen receives the package name under the extra key "pkg".
            final AppInfo appInfo = (AppInfo) mAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("pkg", appInfo.getPkgName());
            getActivity().startActivity(intent);
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // After the handler is set to null, the loader thread, the size observers and the
        // uninstall listener all see getHandler() return null and discard their results;
        // removeCallbacksAndMessages(null) first drops any messages that are already queued.
        if (mUninstallExecutor != null) {
            mUninstallExecutor.cancel(true);
            mUninstallExecutor = null;
        }
        mExtAppHandler.removeCallbacksAndMessages(null);
        mExtAppHandler = null;
        if (mUninstallProgressDialog != null && mUninstallProgressDialog.isShowing()) {
            mUninstallProgressDialog.dismiss();
        }
        super.onDestroy();
    }


    protected Handler getHandler() {
        return mExtAppHandler;
    }

    private void loadDatas() {
        new Thread(new Runnable() {
            // Copies the sorted result into a new ArrayList, so the UPDATE message carries a list
            // separate from the one DataModelManager returned.
            private synchronized List<AppInfo> loadExtApps() {
                DataModelManager.getInstance(mActivity).updateExtApps();
                List<AppInfo> list = DataModelManager.getInstance(mActivity).setExtAppsSort(mSortType);
                List<AppInfo> appList = new ArrayList<AppInfo>();
                for (AppInfo appInfo : list) {
                    appList.add(appInfo);
                }
                return appList;
            }

            @Override
            public void run() {
                List<AppInfo> list = loadExtApps();
                if (getHandler() != null) {
                    Message msg = getHandler().obtainMessage(UPDATE);
                    msg.obj = list;
                    msg.sendToTarget();
                }
                // Sizes are requested only after the list has been posted, so rows appear first
                // and gain sizes as the callbacks arrive.
                getAppInfoSize(list);
            }
        }).start();
    }

    /**
     * Runs on the loader thread and invokes the hidden getPackageSizeInfo by reflection once per
     * app; an exception for one app is logged, and the loop moves on to the next app.
     */
    protected void getAppInfoSize(List<AppInfo> list) {
        // 更新app大小
        for (AppInfo appInfo : list) {
            try {
                PackageManager mPm = getActivity().getApplicationContext().getPackageManager();
                Method getPackageSizeInfoMethod = PackageManager.class.getDeclaredMethod("getPackageSizeInfo",
                        String.class, IPackageStatsObserver.class);
                getPackageSizeInfoMethod.invoke(mPm, appInfo.getPkgName(), new PkgSizeObserver());
            } catch (Exception e) {
                LogUtil.i("BaseAppFragmentTag", "getAppInfoSize--------exception");
                e.printStackTrace();
            }
        }
    }

    private View mLoadingView;

    /**
     * Receives the size results through the IPackageStatsObserver binder interface and hands each
     * PackageStats to the handler, so rows are updated on the handler's thread.
     */
    public class PkgSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // A failed query is dropped, and the row keeps whatever size it already shows.
            if (!succeeded) {
                return;
            }
            Log.i(TAG, "onGetStatsCompleted");
            if (getHandler() != null) {
                Message msg = getHandler().obtainMessage(UPDATE_PKG_SIZE);
                msg.obj = pStats;
                msg.sendToTarget();
            }
        }
    }

    private void updateListView(List<AppInfo> list) {
        // A null or empty list leaves the current rows in place. After updateDatas has cleared
        // mAppInfoes, an empty reload shows the empty view, but an empty result from startSort
        // keeps the old rows.
        if (list != null && !list.isEmpty()) {
            mAppInfoes.clear();
            mAppInfoes.addAll(list);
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

        // Causes onPrepareOptionsMenu to run again, so refreshMenu re-enables or disables the menu
        // items for the new row count.
        mActivity.invalidateOptionsMenu();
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

    /**
     * Search, sort and uninstall are all disabled while mAppInfoes is empty; findItem may return
     * null, so each lookup is checked.
     */
    private void refreshMenu(Menu menu) {
        boolean enable = true;
        if (mAppInfoes.isEmpty()) {
            enable = false;
        }
        MenuItem item = menu.findItem(R.id.installed_app_uninstall);
        if (item != null) {
            item.setEnabled(enable);
        }

        item = menu.findItem(R.id.installed_app_sort);
        if (item != null) {
            item.setEnabled(enable);
        }

        item = menu.findItem(R.id.installed_app_search);
        if (item != null) {
            item.setEnabled(enable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.installed_app_search) {
            Statistics.onEvent(mActivity, "搜索应用");
            enterSearch();
            return true;
        } else if (menuItemId == R.id.installed_app_uninstall) {
            Statistics.onEvent(mActivity, "批量操作");
            Statistics.onEvent(mActivity, "进入批量卸载");
            enterMultiMode();
            return true;
        } else if (menuItemId == R.id.installed_app_sort) {
            Statistics.onEvent(mActivity, "排序");
            showSortDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void enterMultiMode() {
        if (mAdapter != null) {
            mAdapter.enterMultiChoiceMode();
        }
    }

    private void enterSearch() {
        Intent extIntent = new Intent(getActivity(), AppSearchActivity.class);
        startActivity(extIntent);
    }

    private void showSortDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getApplicationContext().getString(R.string.menu_item_sort));
        builder.setSingleChoiceItems(R.array.sort_app, mSortType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Picking the sort type that is already checked only closes the dialog.
                if (mSortType != which) {
                    mSortType = which;
                    setTypeAndInvalidate(which);
                }
            }
        });
        AmigoAlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * startSort only posts an UPDATE message, so the notifyDataSetChanged here runs before the
     * re-sorted list arrives; the visible reorder happens when that message is handled.
     */
    private void setTypeAndInvalidate(int type) {
        Log.d(TAG, "set sort type; type = " + type);
        mSortType = type;
        startSort();
        mAdapter.notifyDataSetChanged();
    }

    protected void startSort() {
        // Re-sorts the data that DataModelManager already holds, on the calling thread, without
        // rescanning the apps as loadDatas does.
        List<AppInfo> list = DataModelManager.getInstance(mActivity).setExtAppsSort(mSortType);
        if (getHandler() != null) {
            Message msg = getHandler().obtainMessage(UPDATE);
            msg.obj = list;
            msg.sendToTarget();
        }
    }

    public void onPageSelect(int position) {
        if (mAdapter != null && mAdapter.isInActionMode()) {
            mAdapter.finishActionMode();
        }
    }

    @Override
    public void onMultiEnter() {
        Log.d(TAG, "startActionMode-->");
        // Keeps broadcasts from reloading the list while the user is selecting rows.
        isNeedWaitToUpdata = true;
    }

    @Override
    public void onMultiExit() {
        // Reloads once, and only if at least one broadcast arrived during multi-choice mode.
        updateDatasIfHavePackageReceiver();
    }

    @Override
    public void onMultiUninstall(Set<String> selected) {
        if (selected != null && selected.size() > 0) {
            Statistics.onEvent(mActivity, "批量卸载");
            // The list stays disabled while the confirm dialog is open; the dialog's dismiss
            // listener re-enables it whether the user confirms or cancels.
            mListView.setEnabled(false);
            showBatchUninstallDialog(selected);
        }
    }


    private void showBatchUninstallDialog(final Set<String> selected) {

        String title = mActivity.getString(R.string.operation_delete);
        String summary = mActivity.getString(R.string.operation_uninstall_app_confirm_message);

        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(summary);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "showBatchUninstallDialog-->positive button");
                // The progress dialog is dismissed either by the DELETE_COMPLETED message or by
                // onDestroy.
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
                mUninstallExecutor = new UninstallAsyncTask(uninstallListener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selected.toArray(new String[0]));

                // Ends selection mode as soon as the task has started; the list itself is reloaded
                // when DELETE_COMPLETED arrives.
                mAdapter.finishActionMode();
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "showBatchUninstallDialog-->dismiss");
                mListView.setEnabled(true);
            }
        });

        AmigoAlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showUninstallProgress() {
        String progressText = mActivity.getString(R.string.installed_app_uninstall_progress_txt);
        // Neither indeterminate-off nor cancelable, so the user cannot dismiss the dialog until
        // the uninstall reports completion.
        mUninstallProgressDialog = AmigoProgressDialog.show(mActivity, "", progressText,
                false, false, null);
    }


    /**
     * Returns this so the call can be chained onto the constructor before the fragment is
     * attached.
     */
    public ExternalAppFragment setActivity(AmigoActivity activity) {
        this.mActivity = activity;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d(TAG, "visiable");
            Statistics.onEvent(mActivity, "安装应用");
        } else {
            Log.d(TAG, "invisiable");
        }
    }

    /**
     * Returns true only when the FLAG_SYSTEM bit is clear: for example, flags containing
     * FLAG_SYSTEM give false, and flags of 0 give true.
     */
    protected boolean initDataCondition(PackageInfo info) {
        boolean result = false;
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            result = true;
        }
        return result;
    }

    public void updateDatas() {
        Log.d(TAG, "updateDatas.");
        // The list goes empty right away, and the new rows appear only when loadDatas posts its
        // result; the loading view is not shown again.
        mAppInfoes.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        loadDatas();
    }

    public void handlePackageReceiver(Intent intent) {
        if (isNeedWaitToUpdata) {
            Log.d(TAG, "handlePackageReceiver--->wait");
            // Intents queued here are later only counted, never handled one by one.
            listReceiver.add(intent);
        } else {
            Log.d(TAG, "handlePackageReceiver--->no wait");
            String action = intent.getAction();
            String dataString = intent.getDataString();
            Log.d(TAG, "onReceive: " + action + " packageName:" + dataString);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // A data string such as "package:com.example.app" becomes "com.example.app".
                dataString = dataString.replace("package:", "");
                removeApp(dataString);
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action) ||
                    Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Added or changed packages need freshly loaded AppInfo data, so these actions
                // reload the whole list instead of editing a single row.
                updateDatas();
            }
        }
    }

    /**
     * Removes the package from DataModelManager's data and removes the first matching row from
     * mAppInfoes; if no row matches, removeItem stays null.
     */
    private void removeApp(String pkgName) {
        DataModelManager.getInstance(mActivity).removeExtApp(pkgName);
        AppInfo removeItem = null;
        if (mAppInfoes != null) {
            for (AppInfo appInfo : mAppInfoes) {
                if (appInfo.getPkgName().equals(pkgName)) {
                    removeItem = appInfo;
                    break;
                }
            }
            mAppInfoes.remove(removeItem);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updatePackageSize(Message msg) {
        if (mAdapter != null) {
            // setExtAppPackageSize returns the row position for these stats, or -1 when it finds
            // no match, in which case no row is touched.
            int pos = DataModelManager.getInstance(mActivity).setExtAppPackageSize((PackageStats) msg.obj);
            if (pos != -1) {
                updateView(pos, (PackageStats) msg.obj);
            }

        }
    }

    private void updateView(int pos, PackageStats stat) {
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        // Only rows on screen are redrawn. For example, with first visible position 10 and pos 12,
        // the view is child 2; a row at position 30 would be skipped.
        if (pos >= start && pos <= end) {
            View view = mListView.getChildAt(pos - start);
            // The displayed size is the sum of cache, code and data bytes; for example, 1,000 +
            // 5,000 + 2,000 gives 8,000.
            long totalSize = stat.cacheSize + stat.codeSize + stat.dataSize;
            mAdapter.updateView(view, totalSize);
        }
    }

    /**
     * Called after an uninstall; it always clears the wait flag, drops the queue and reloads.
     */
    private void updateDatasRightNow() {
        isNeedWaitToUpdata = false;
        listReceiver.clear();
        updateDatas();
    }

    private void updateDatasIfHavePackageReceiver() {
        isNeedWaitToUpdata = false;
        // No queued broadcasts means nothing changed during multi-choice mode, so no reload is
        // done.
        if (listReceiver.size() == 0) {
            Log.d(TAG, "updateDatasIfHavePackageReceiver-->没有等待被处理的广播消息");
        } else {
            listReceiver.clear();
            updateDatas();
        }
    }

}
