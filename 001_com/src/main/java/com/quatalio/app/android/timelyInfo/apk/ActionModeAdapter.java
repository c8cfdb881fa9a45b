/*
 * Backs a multi-select list of installed apps, and each row shows the app's label, icon, version
 * and combined size. Creating the action mode sets the in-mode flag, collapses the action bar to
 * one line by reflection, notifies the host through its callback interface and inflates the
 * multi-select menu. Destroying it reverses these steps in the same order. While the mode is
 * active, getViewImpl hides each row's arrow, and onPrepareActionMode enables uninstall only when
 * something is checked. updateView lets a caller refresh just the size text of a row that is
 * already shown.
 */
package com.quatalio.app.android.timelyInfo.apk;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Rows are keyed by position. getItemId returns the position, and the selection helper turns
 * checked ids back into list positions.
 */
public class ActionModeAdapter extends AmigoMultiChoiceBaseAdapter {
    // *************************CONST VALUES******************************
    private static final String TAG = "FileManager_ActionModeAdapter";

    // *************************定义接口********************************
    // 定义批量自身界面调用的接口
    public interface ActionModeAdapterInterface {
        public void onMultiUninstall(Set<String> set);

        public void onMultiEnter();

        public void onMultiExit();
    }

    // *************************私有成员变量********************************
    private ActionModeAdapterInterface mInterface;
    /**
     * The host activity supplies the inflater context, string resources and the action bar that is
     * changed during multi-select.
     */
    private AmigoActivity mActivity;
    /**
     * The caller's list is used as given, so a change the caller makes to it shows in the adapter
     * the next time views are built.
     */
    private List<AppInfo> mAppInfoes;

    // 是否处于ActionMode
    private boolean isInActionMode;
    // 保存选中的项
    private Set<String> mCheckedItemSet = null;

    // **********************************多选**********************************
    private HashSet<String> getSelectAppNameSet(Set<Long> set) {
        // Each checked id is cast to an int and used as a position, then mapped to that app's
        // package name; duplicate package names collapse in the set.
        HashSet<String> hashSet = new HashSet<String>();
        Iterator<Long> localIterator = set.iterator();
        while (true) {
            if (!localIterator.hasNext())
                return hashSet;
            int i = localIterator.next().intValue();
            hashSet.add(((AppInfo) getItem(i)).getPkgName());
        }
    }

    public ActionModeAdapter(Bundle paramBundle, AmigoActivity paramDkActivity,
            ActionModeAdapterInterface paramBatchInterface,
            List<AppInfo> paramMy) {
        // The bundle goes straight to the multi-choice base class.
        super(paramBundle);
        mActivity = paramDkActivity;
        mInterface = paramBatchInterface;
        mAppInfoes = paramMy;
    }

    /**
     * 设置Actionbar控制行 只显示一行
     * 
     * @param isOneline
     */
    private void setupActionbarOneline(boolean isOneline) {

        // Calls the action bar's declared setHasEmbeddedTabs by reflection. Any failure, such as
        // the method being absent, is only logged, and the bar keeps its current layout.
        AmigoActionBar actionbar = mActivity.getAmigoActionBar();
        try {
            // 反射设置 Actionbar一行
            Method mthod = actionbar.getClass().getDeclaredMethod(
                    "setHasEmbeddedTabs", boolean.class);
            mthod.setAccessible(true);
            mthod.invoke(actionbar, isOneline);
        } catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        if (mAppInfoes != null) {
            return mAppInfoes.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // There is no null or range check here, so a bad position or a null list throws.
        return mAppInfoes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }


    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        ViewHolder localViewHolder;
        // A new row inflates the layout and caches its five child views in a holder on the view's
        // tag. A recycled row reuses that holder.
        if (convertView == null) {
            LayoutInflater localLayoutInflater = LayoutInflater
                    .from(mActivity);
            localViewHolder = new ViewHolder();
            convertView = localLayoutInflater.inflate(
                    R.layout.apk_hot_base_fragment_item, parent, false);
            localViewHolder.mLabel = (AmigoTextView) convertView
                    .findViewById(R.id.label);
            localViewHolder.mVersion = (AmigoTextView) convertView
                    .findViewById(R.id.version);
            localViewHolder.mSize = (AmigoTextView) convertView
                    .findViewById(R.id.size);
            localViewHolder.mIcon = (ImageView) convertView
                    .findViewById(R.id.icon);
            localViewHolder.mCategoryArrow = (ImageView) convertView
                    .findViewById(R.id.category_arrow);
            convertView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) convertView.getTag();
        }

        // If any field read fails, the error is logged and the row keeps whatever text it already
        // had, which can be a recycled row's old values.
        try {
            AppInfo appInfo = (AppInfo) this.getItem(position);
            localViewHolder.mLabel.setText(appInfo.getLabel());
            localViewHolder.mIcon.setImageDrawable(appInfo.getIcon());
            localViewHolder.mVersion.setText(mActivity
                    .getString(R.string.app_details_item_version)
                    + appInfo.getVersionName());
            // The size shown is cache plus code plus data, so 1 MB plus 10 MB plus 2 MB is
            // formatted as about 13 MB.
            localViewHolder.mSize.setText(Formatter.formatFileSize(
                    AmigoFileManagerApp.getInstance().getApplicationContext(),
                    appInfo.getCacheSize() + appInfo.getCodeSize()
                            + appInfo.getDataSize()));
        } catch (Exception e) {
            Log.e(TAG, "getViewImpl Exception", e);
        }

        // 多选模式下隐藏箭头
        if (isInActionMode) {
            localViewHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            localViewHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        return convertView;

    }


    public boolean isInActionMode() {
        return isInActionMode;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Returning false reports the click as unhandled here.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Records a statistics event, then flags the mode and clears the saved selection before
        // the host is told and the menu is inflated.
        Statistics.onEvent(mActivity, "批量界面");
        isInActionMode = true;
        setupActionbarOneline(true);
        mCheckedItemSet = null;
        mInterface.onMultiEnter();
        mActivity.getMenuInflater().inflate(R.menu.menu_multi_sel, menu);
        // Returning true lets the action mode start.
        return true;
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The flag is cleared before the host is notified, so a redraw the host triggers shows the
        // arrows again.
        isInActionMode = false;
        setupActionbarOneline(false);
        mInterface.onMultiExit();
        super.onDestroyActionMode(mode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Uninstall is enabled only while at least one item is checked, so a count of zero
        // disables it.
        int length = getCheckedItemCount();
        menu.findItem(R.id.menu_multi_uninstall).setEnabled(length > 0);

        // Asks the action bar to redraw the action mode after the menu state changes.
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }


    /**
     * 更新应用大小显示
     * 
     * @param v
     *            view值
     * @param appsize
     *            应用大小
     */
    public void updateView(View v, long appsize) {
        // A null view is logged and ignored.
        if (v == null) {
            Log.e(TAG, "view == null");
            return;
        }
        try {
            // The view must come from getViewImpl so its tag holds a ViewHolder. Otherwise the
            // cast fails and the error is only logged.
            ViewHolder viewholder = (ViewHolder) v.getTag();
            viewholder.mSize.setText(Formatter
                    .formatFileSize(
                            AmigoFileManagerApp.getInstance()
                                    .getApplicationContext(), appsize));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Caches row child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        AmigoTextView mLabel;
        ImageView mCategoryArrow;
        AmigoTextView mVersion;
        AmigoTextView mSize;
        ImageView mIcon;

    }
}
