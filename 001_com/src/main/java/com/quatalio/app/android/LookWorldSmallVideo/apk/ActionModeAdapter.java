/*
 * Adapts a list of AppInfo to a multi-choice list that shows each app's label, icon, version and
 * combined size, and runs a batch-selection action mode over it. Entering action mode sets a flag,
 * turns the action bar's embedded tabs on by reflection, notifies the host through
 * ActionModeAdapterInterface and inflates the multi-select menu; leaving it reverses these steps
 * before the base class cleans up. While the mode is active rows hide their arrow, and the
 * uninstall item is enabled only when at least one row is checked. Item ids equal positions, so
 * selected ids can be mapped back to package names.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceBaseAdapter;
import amigoui.widget.AmigoTextView;

import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatalio.app.android.LookWorldSmallVideo.apk.vo.AppInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$menu;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionModeAdapter extends AmigoMultiChoiceBaseAdapter {
	private static final String TAG = "FileManager_ActionModeAdapter";

	private boolean isInActionMode;
	/**
	 * Host callbacks; must be non-null because onCreateActionMode and onDestroyActionMode call it
	 * without a check.
	 */
	private ActionModeAdapterInterface mInterface;
	private AmigoActivity mActivity;
    private List<AppInfo> mAppInfoes;

	public static interface ActionModeAdapterInterface {
		/**
		 * 进入批量模式时调用
		 */
		void onMultiEnter();
		/**
		 * 退出批量模式时调用
		 */
		void onMultiExit();
		/**
		 * 在批量模式下卸载所选应用
		 */
		void onMultiUninstall(Set<String> showName);
	}

	static class ViewHolder {
		AmigoTextView mLabel;
		AmigoTextView mVersion;
		AmigoTextView mSize;
		ImageView mIcon;
		ImageView mCategoryArrow;
	}

	/**
	 * Cleared to null each time action mode starts.
	 */
	private Set<String> mCheckedItemSet = null;
	/**
	 * Turns selected ids back into package names by using each id as a list position, which holds
	 * because getItemId returns the position; duplicate package names collapse in the set.
	 */
	private HashSet<String> getSelectAppNameSet(Set<Long> selected) {
		HashSet<String> pkgNames = new HashSet<String>();
		for (long index : selected) {
		    AppInfo appInfo = (AppInfo) getItem((int)index);
			pkgNames.add(appInfo.getPkgName());
		}
		return pkgNames;
	}

	/**
	 * The bundle goes to the base adapter; the list is kept by reference, so later changes to it
	 * show after the next refresh.
	 */
	public ActionModeAdapter(Bundle map,
					AmigoActivity activity,
					ActionModeAdapterInterface apkBaseFragment,
                         List<AppInfo> appInfoes) {
		super(map);
		mActivity = activity;
		mInterface = apkBaseFragment;
        this.mAppInfoes = appInfoes;
	}

	/**
	 * 通过反射切换ActionBar的嵌入式标签模式
	 */
	private void setupActionbarOneline(boolean visible) {
		// A failed lookup or call is only logged, leaving the action bar as it was.
		AmigoActionBar actionbar = mActivity.getAmigoActionBar();
		try {
			Method method = actionbar.getClass().getDeclaredMethod(
					"setHasEmbeddedTabs", new Class[] { boolean.class });
			method.setAccessible(true);
			method.invoke(actionbar, new Object[] { visible });
		} catch (Exception e) {
			Log.e(TAG, "Exception.", e);
		}
	}

	@Override
	public int getCount() {
        // A null list is shown as an empty list rather than failing.
        if(mAppInfoes != null){
            return mAppInfoes.size();
        }
		return 0;
	}

	@Override
	public Object getItem(int pos) {
		return mAppInfoes.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, which getSelectAppNameSet relies on when casting ids back to int.
		return position;
	}

	@Override
	protected View getViewImpl(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			holder = new ViewHolder();
			convertView =  inflater.inflate(R$layout.apk_hot_base_fragment_item, parent, false);
			holder.mLabel = (AmigoTextView) convertView.findViewById(R$id.label);
			holder.mVersion = (AmigoTextView) convertView.findViewById(R$id.version);
			holder.mSize = (AmigoTextView) convertView.findViewById(R$id.size);
			holder.mIcon = (ImageView) convertView.findViewById(R$id.icon);
			holder.mCategoryArrow = (ImageView) convertView.findViewById(R$id.category_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any failure while binding is logged and the row is still returned, so one bad entry does
		// not stop the list from drawing.
		try {
			AppInfo appInfo = (AppInfo) getItem(position);
			holder.mLabel.setText(appInfo.getLabel());
			holder.mIcon.setImageDrawable(appInfo.getIcon());
			holder.mVersion.setText(mActivity.getString(R$string.app_details_item_version) + appInfo.getVersionName());
			// The shown size is the sum of cache, code and data bytes, e.g. 1 MB + 10 MB + 2 MB is
			// formatted as about 13 MB.
			holder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), appInfo.getCacheSize()+appInfo.getCodeSize()+appInfo.getDataSize()));
		} catch (Exception e) {
			Log.e(TAG, "getViewImpl Exception", e);
		}
		// The arrow is hidden during batch selection and shown otherwise; rows only pick this up
		// when they are redrawn.
		if (isInActionMode) {
			holder.mCategoryArrow.setVisibility(View.GONE);
		} else {
			holder.mCategoryArrow.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	public boolean isInActionMode() {
		return isInActionMode;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Statistics.onEvent(mActivity,"批量界面");
		// The flag is set before the host is notified, so getViews triggered by the host already
		// hide the arrow.
		isInActionMode = true;
		setupActionbarOneline(true);
		mCheckedItemSet = null;
		mInterface.onMultiEnter();
		MenuInflater inflater = mActivity.getMenuInflater();
		inflater.inflate(R$menu.menu_multi_sel, menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Returning false leaves item clicks unhandled by this adapter.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// The host is told about the exit before the base class finishes tearing down the mode.
		isInActionMode = false;
		setupActionbarOneline(false);
		mInterface.onMultiExit();
		super.onDestroyActionMode(mode);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int checkedCount = getCheckedItemCount();
		// Uninstall is enabled only when at least one row is checked, e.g. 0 checked disables it
		// and 2 enables it.
		menu.findItem(R$id.menu_multi_uninstall).setEnabled(checkedCount > 0);
		mActivity.getAmigoActionBar().updateActionMode();
		return true;
	}

	/**
	 * Rewrites just the size text of an existing row with a newly measured byte count; a null view
	 * is logged and ignored.
	 */
	public void updateView(View rootView, long size) {
		if (rootView == null) {
			Log.e(TAG, "view == null");
			return;
		}
		try {
			ViewHolder holder = (ViewHolder) rootView.getTag();
			holder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), size));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
