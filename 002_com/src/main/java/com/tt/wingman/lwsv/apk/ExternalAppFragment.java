/*
 * Shows a list of installed apps that DataModelManager supplies, and lets the user search, sort
 * and batch-uninstall them. A background thread loads and sorts the list and posts it to
 * mExtAppHandler as UPDATE, which refills the adapter's list on the main thread. The same thread
 * then asks PackageManager for each app's size through reflection, and PkgSizeObserver posts each
 * result back as UPDATE_PKG_SIZE. While multi-choice mode is active, package broadcasts are only
 * queued, and leaving the mode or finishing an uninstall triggers a single full reload.
 */
package com.tt.wingman.lwsv.apk;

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

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.data.DataModelManager;
import com.tt.wingman.lwsv.apk.task.UninstallAsyncTask;
import com.tt.wingman.lwsv.apk.vo.AppInfo;
import com.vivo.wingman.lwsv.filemanager.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExternalAppFragment extends Fragment implements
		ActionModeAdapter.ActionModeAdapterInterface {

	private static final String TAG = "FileManager_ExternalAppFragment";

	private AmigoListView mListView;
	private ActionModeAdapter mAdapter;
	private View mListEmptyView;
	private View mLoadingView;
	private AmigoActivity mActivity;

	/**
	 * Holds the running batch uninstall task so onDestroy can cancel it.
	 */
	private AsyncTask<String, Void, Void> mUninstallExecutor;
	private UninstallAsyncTask.OnUninstallCompletedListener uninstallListener;
	/**
	 * Index into the sort_app choices, which is also passed to setExtAppsSort; it stays 0 when the
	 * no-argument constructor is used.
	 */
	private int mSortType;

	/**
	 * when in multi mode, if we recieve package recieiver, we just store it to
	 * list, when we exit multi mode, we clear them ,value true means this in
	 * multi mode
	 */
	private boolean isNeedWaitToUpdata = false;

	/**
	 * Broadcast intents queued while isNeedWaitToUpdata is true; their contents are never read,
	 * and any non-empty queue leads to one full reload.
	 */
	private List<Intent> listReceiver = new ArrayList<Intent>();
	private AmigoProgressDialog mUninstallProgressDialog;

	/**
	 * The list given to the adapter; later updates refill this same instance in place and then
	 * call notifyDataSetChanged.
	 */
	private List<AppInfo> mAppInfoes = new ArrayList<AppInfo>();

	public ExternalAppFragment() {
	}

	public ExternalAppFragment(int curType) {
		mSortType = curType;
	}

	/**
	 * Must be called before onCreateView, because the view setup, the adapter and every statistics
	 * call use mActivity; returns this so it can be chained after the constructor.
	 */
	public ExternalAppFragment setActivity(AmigoActivity activity) {
		mActivity = activity;
		return this;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Records a statistics event each time this page becomes visible to the user.
		if (isVisibleToUser) {
			Log.d(TAG,"visiable");
			Statistics.onEvent(mActivity, "安装应用");
		}else {
			Log.d(TAG,"invisiable");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate.");

		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.apk_external_fragment_listview,
				container, false);

		mListEmptyView = view.findViewById(R.id.apk_external_empty_view);
		// The empty view stays hidden and the loading view stays shown until the first UPDATE
		// message swaps them in updateListView.
		mListEmptyView.setVisibility(View.GONE);
		TextView emptyTextView = (TextView) view.findViewById(R.id.empty_tv);
		emptyTextView.setText(mActivity.getResources().getString(
				R.string.installed_app_empty_txt));

		mListView = (AmigoListView) view.findViewById(R.id.apk_external_listview);
		mListView
				.setDividerPaddingStart((int) (mActivity.getResources()
						.getDimension(R.dimen.listview_diretory_margin_left)));
		mLoadingView = view.findViewById(R.id.apk_external_viewstub);
		mLoadingView.setVisibility(View.VISIBLE);

		// The adapter receives mAppInfoes, so clear or addAll on that list followed by
		// notifyDataSetChanged is how rows change.
		mAdapter = new ActionModeAdapter(savedInstanceState, mActivity, this,
				mAppInfoes);
		mAdapter.setAdapterView(mListView);
		mAdapter.setOnItemClickListener(mItemClickListener);

		loadDatas();
		return view;
	}

	/**
	 * Worker threads, size observers and the uninstall listener read the handler through this
	 * method, and each one checks for null, so results that arrive after onDestroy are dropped.
	 */
	protected Handler getHandler() {
		return mExtAppHandler;
	}

	private static final int UPDATE = 0;
	private static final int UPDATE_PKG_SIZE = 1;
	private static final int DELETE_COMPLETED = 2;
	protected Handler mExtAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what: " + msg.what);
			switch (msg.what) {
			case UPDATE:
				@SuppressWarnings("unchecked")
				List<AppInfo> appInfoes = (List<AppInfo>) msg.obj;
				updateListView(appInfoes);
				break;
			case UPDATE_PKG_SIZE:
				updatePackageSize(msg);
				break;
			// Dismisses the uninstall progress dialog and reloads the list, which also leaves wait
			// mode and discards queued broadcasts.
			case DELETE_COMPLETED:
				if (mUninstallProgressDialog != null
						&& mUninstallProgressDialog.isShowing())
					mUninstallProgressDialog.dismiss();
				updateDatasRightNow();
			default:
				break;
			}
		}

	};

	/**
	 * setExtAppPackageSize returns the app's list position, or -1 when the package is not in the
	 * model, so only a known app's row is redrawn.
	 */
	private void updatePackageSize(Message msg) {
		if (mAdapter != null) {
			int index = DataModelManager.getInstance(mActivity)
					.setExtAppPackageSize((PackageStats) msg.obj);

			if (-1 != index) {
				updateView(index, (PackageStats) msg.obj);
			}
		}
	}

	/**
	 * A null or empty result leaves mAppInfoes untouched; because updateDatas clears the list
	 * before reloading, an empty load still ends with the empty view shown. invalidateOptionsMenu
	 * re-runs refreshMenu so the menu items follow the new contents.
	 */
	private void updateListView(List<AppInfo> appInfoes) {
		if (null != appInfoes && !appInfoes.isEmpty()) {
			mAppInfoes.clear();
			mAppInfoes.addAll(appInfoes);
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		if (mAppInfoes.isEmpty()) {
			mListEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListEmptyView.setVisibility(View.GONE);
		}
		if (null != mLoadingView) {
			mLoadingView.setVisibility(View.GONE);
		}

		mActivity.invalidateOptionsMenu();
	}

	/**
	 * Ends any multi-choice mode whenever a page is selected, whatever its index.
	 */
	public void onPageSelect(int page) {
		if (mAdapter != null && mAdapter.isInActionMode()) {
			mAdapter.finishActionMode();
		}
	}

	/**
	 * Only visible rows have child views, and a child's index is its position minus the first
	 * visible position. For example, with first=5 and itemIndex=7 the row is child 2, and
	 * cacheSize 1000 + codeSize 5000 + dataSize 2000 gives a total of 8000.
	 */
	private void updateView(int itemIndex, PackageStats pStats) {
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();

		if (itemIndex >= first && itemIndex <= last) {
			View view = mListView.getChildAt(itemIndex - first);
			long totalSize = pStats.cacheSize + pStats.codeSize
					+ pStats.dataSize;
			mAdapter.updateView(view, totalSize);
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.d(TAG, "onItemClick: " + position);
			AppInfo appInfo = (AppInfo) mAdapter.getItem(position);
			// The details screen receives the package name under the "pkg" extra.
			Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
			intent.putExtra("pkg", appInfo.getPkgName());
			getActivity().startActivity(intent);
		}
	};

	/**
	 * Returns true only when the FLAG_SYSTEM bit is clear in the application flags.
	 */
	protected boolean initDataCondition(PackageInfo pi) {
		return ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) ? true
				: false;
	}

	@Override
	public void onDestroy() {
		// 终止卸载任务并清除待处理消息
		Log.d(TAG, "onDestroy");
		if (null != mUninstallExecutor) {
			mUninstallExecutor.cancel(true);
			mUninstallExecutor = null;
		}

		// Pending messages are removed first, and then the field is cleared so getHandler returns
		// null and no new messages are posted.
		mExtAppHandler.removeCallbacksAndMessages(null);
		mExtAppHandler = null;
		if (mUninstallProgressDialog != null
				&& mUninstallProgressDialog.isShowing()) {
			mUninstallProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * startSort posts its result as an asynchronous UPDATE message, so the notify call here
	 * redraws before the re-sorted list arrives, and the handler refreshes the list again when it
	 * does.
	 */
	private void setTypeAndInvalidate(int type) {
		Log.d(TAG, "set sort type; type = " + type);
		mSortType = type;
		startSort();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * If no entry matches pkg, app stays null and remove(null) takes nothing out unless the list
	 * holds a null element.
	 */
	private void removeApp(String pkg) {
		DataModelManager.getInstance(mActivity).removeExtApp(pkg);
		AppInfo app = null;
		if (null != mAppInfoes) {
			for (AppInfo model : mAppInfoes) {
				if (model.getPkgName().equals(pkg)) {
					app = model;
					break;
				}
			}
			this.mAppInfoes.remove(app);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void updateDatas() {
		Log.d(TAG, "updateDatas.");

		// Clearing and notifying first removes stale rows while the reload runs in the background.
		this.mAppInfoes.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		loadDatas();
	}

	private void loadDatas() {
		// UPDATE is posted before any size query starts, so the list message is queued ahead of
		// every UPDATE_PKG_SIZE message the observers later send.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppInfo> tempApps = loadExtApps();
				final Handler handler = getHandler();
				if (null != handler) {
					final Message msg = handler.obtainMessage(UPDATE);
					msg.obj = tempApps;
					msg.sendToTarget();
				}
				getAppInfoSize(tempApps);
			}

			// Copies the sorted model list into a new ArrayList, and that new list is what the
			// UPDATE message carries.
			private synchronized List<AppInfo> loadExtApps() {
				DataModelManager.getInstance(mActivity).updateExtApps();
				final List<AppInfo> tempApps = DataModelManager.getInstance(
						mActivity).setExtAppsSort(mSortType);
				final List<AppInfo> appInfoes = new ArrayList<AppInfo>();

				for (AppInfo appInfo : tempApps) {
					appInfoes.add(appInfo);
				}

				return appInfoes;
			}
		}).start();
	}

	/**
	 * Sorts on the calling thread, then delivers the result through the same UPDATE path that a
	 * full load uses.
	 */
	protected void startSort() {
		List<AppInfo> tempApps = DataModelManager.getInstance(mActivity)
				.setExtAppsSort(mSortType);
		if (null != getHandler()) {
			Message msg = getHandler().obtainMessage(UPDATE);
			msg.obj = tempApps;
			msg.sendToTarget();
		}
	}

	/**
	 * Calls the non-public getPackageSizeInfo(String, IPackageStatsObserver) through reflection,
	 * creating a new observer for each app. An exception for one app is logged and the loop moves
	 * on to the next app.
	 */
	protected void getAppInfoSize(List<AppInfo> tempApps) {
		for (AppInfo app : tempApps) {
			Method method;
			try {
				method = PackageManager.class.getDeclaredMethod(
						"getPackageSizeInfo", new Class[] { String.class,
								IPackageStatsObserver.class });
				method.invoke(getActivity().getApplicationContext()
						.getPackageManager(), new Object[] { app.getPkgName(),
						new PkgSizeObserver() });
			} catch (Exception e) {
				LogUtil.i("BaseAppFragmentTag", "getAppInfoSize--------exception");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards each successful size query to the main thread as UPDATE_PKG_SIZE; a failed query
	 * sends nothing, so that row keeps its previous size text.
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub {
		/***
		 * 回调函数，
		 * 
		 * @param pStats
		 *            返回数据封装在PackageStats对象中
		 * @param succeeded
		 *            代表回调成功
		 */
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			if(!succeeded) return;
			Log.i(TAG, "onGetStatsCompleted");
			Handler handler = getHandler();
			if (null != handler) {
				Message message = handler.obtainMessage(UPDATE_PKG_SIZE);
				message.obj = pStats;
				message.sendToTarget();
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

	private void refreshMenu(Menu menu) {
		// Uninstall, sort and search are all enabled only while the list has at least one app.
		boolean isEnable = !mAppInfoes.isEmpty();
		MenuItem item = menu.findItem(R.id.installed_app_uninstall);
		if (null != item) {
			item.setEnabled(isEnable);
		}
		item = menu.findItem(R.id.installed_app_sort);
		if (null != item) {
			item.setEnabled(isEnable);
		}
		item = menu.findItem(R.id.installed_app_search);
		if (null != item) {
			item.setEnabled(isEnable);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.installed_app_search) {
			Statistics.onEvent(mActivity, "搜索应用");
			enterSearch();
			return true;
		} else if (itemId == R.id.installed_app_uninstall) {
			Statistics.onEvent(mActivity, "批量操作");
			Statistics.onEvent(mActivity, "进入批量卸载");
			enterMultiMode();
			return true;
		} else if (itemId == R.id.installed_app_sort) {
			Statistics.onEvent(mActivity, "排序");
			showSortDialog();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	private void enterSearch() {
		startActivity(new Intent(getActivity(), AppSearchActivity.class));
	}

	private void enterMultiMode() {
		if (mAdapter != null) {
			mAdapter.enterMultiChoiceMode();
		}
	}

	private void showSortDialog() {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				getActivity());
		builder.setTitle(getActivity().getApplicationContext().getString(
				R.string.menu_item_sort));
		// The current mSortType is pre-checked. Choosing the same entry only closes the dialog,
		// while a different entry re-sorts through setTypeAndInvalidate.
		builder.setSingleChoiceItems(R.array.sort_app, mSortType,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if (mSortType != id) {
							mSortType = id;
							setTypeAndInvalidate(id);
						}
					}
				});
		AmigoAlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * On confirm this shows the progress dialog, runs UninstallAsyncTask on the thread pool with
	 * the selected package names, and ends action mode. The dismiss listener re-enables the list
	 * that onMultiUninstall disabled, and it runs whichever button closes the dialog.
	 */
	private void showBatchUninstallDialog(final Set<String> items) {
		String title = mActivity.getString(R.string.operation_delete);
		String message = mActivity
				.getString(R.string.operation_uninstall_app_confirm_message);
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d(TAG,
								"showBatchUninstallDialog-->positive button");
						showUninstallProgress();
						// The completion listener is created once and reused by every later batch,
						// and it posts DELETE_COMPLETED when the task finishes.
						if (uninstallListener == null) {
							uninstallListener = new UninstallAsyncTask.OnUninstallCompletedListener() {
								@Override
								public void onUninstallCompleted() {
									if (null != getHandler()) {
										getHandler().obtainMessage(
												DELETE_COMPLETED)
												.sendToTarget();
									}
								}
							};
						}

						mUninstallExecutor = new UninstallAsyncTask(
								uninstallListener)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										items.toArray(new String[0]));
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

	@Override
	public void onMultiEnter() {
		Log.d(TAG, "startActionMode-->");
		// From here on, package broadcasts are queued instead of handled until multi-choice mode
		// ends or an uninstall completes.
		isNeedWaitToUpdata = true;
	}

	@Override
	public void onMultiUninstall(Set<String> checkedItems) {
		// A null or empty selection does nothing, which leaves the list enabled.
		if (null != checkedItems && checkedItems.size() > 0) {
			Statistics.onEvent(mActivity,"批量卸载");
			mListView.setEnabled(false);
			showBatchUninstallDialog(checkedItems);
		}
	}

	@Override
	public void onMultiExit() {
		updateDatasIfHavePackageReceiver();
	}

	/**
	 * A removal strips the "package:" prefix from the data string, so "package:com.example.app"
	 * becomes "com.example.app", and that single app is dropped. An add or change triggers a full
	 * reload, and any other action is ignored.
	 */
	public void handlePackageReceiver(Intent intent) {
		if (isNeedWaitToUpdata) {
			Log.d(TAG,"handlePackageReceiver--->wait");
			listReceiver.add(intent);
		} else {
			Log.d(TAG,"handlePackageReceiver--->no wait");
			String action = intent.getAction();
			String packageName = intent.getDataString();
			Log.d(TAG, "onReceive: " + action + " packageName:"
					+ packageName);
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				packageName = packageName.replace("package:", "");
				removeApp(packageName);
			} else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
					|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				updateDatas();
			}
		}
	}

	/**
	 * Runs after a batch uninstall and reloads unconditionally; queued broadcasts are discarded
	 * because the reload already reflects them.
	 */
	private void updateDatasRightNow() {
		isNeedWaitToUpdata = false;
		listReceiver.clear();
		updateDatas();
	}

	/**
	 * Reloads only if at least one broadcast arrived during multi-choice mode; for example, three
	 * queued intents still cause only one reload.
	 */
	private void updateDatasIfHavePackageReceiver() {
		isNeedWaitToUpdata = false;
		if (listReceiver.size() == 0) {
			Log.d(TAG, "updateDatasIfHavePackageReceiver-->没有等待被处理的广播消息");
			return;
		} else {
			listReceiver.clear();
			updateDatas();
		}
	}

	private void showUninstallProgress() {
		String msg = mActivity
				.getString(R.string.installed_app_uninstall_progress_txt);
		// Stored in a field so that both DELETE_COMPLETED and onDestroy can dismiss it.
		mUninstallProgressDialog = AmigoProgressDialog.show(mActivity, "", msg,
				false, false, null);
	}

}
