/*
 * Adapter for a list of installed apps that can switch into multi-select action mode. getViewImpl
 * binds each AppInfo into a recycled row showing label, icon, version and total size, and hides
 * the arrow while in action mode. Entering and leaving action mode sets the mode flag, changes the
 * action bar layout through reflection and notifies the host through onMultiEnter and onMultiExit.
 * onPrepareActionMode enables uninstall only while at least one row is checked.
 */
package com.tt.wingman.lwsv.apk;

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

import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.tt.wingman.lwsv.apk.vo.AppInfo;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.R;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionModeAdapter extends AmigoMultiChoiceBaseAdapter {

    private static final String TAG = "FileManager_" + ActionModeAdapter.class.getSimpleName();

    private AmigoActivity mActivity;
    private ActionModeAdapterInterface mInterface;
    /**
     * Holds the list the caller passed. getCount treats null as an empty list.
     */
    private List<AppInfo> mAppInfoes;
    private  boolean isInActionMode;
    private  Set<String> mCheckedItemSet = null;

    static class ViewHolder {
        AmigoTextView mLabel;
        AmigoTextView mVersion;
        AmigoTextView mSize;
        ImageView mIcon;
        ImageView mCategoryArrow;
    }

    public ActionModeAdapter(Bundle savedInstanceState, AmigoActivity activity,
                             ActionModeAdapterInterface inter, List<AppInfo> appInfoes) {
        super(savedInstanceState);
        mActivity = activity;
        mInterface = inter;
        mAppInfoes = appInfoes;
    }
    
    /**
     * Rewrites only the size text of a row that is already bound. The view must carry the
     * ViewHolder tag set in getViewImpl; any failure in the cast or update is caught and logged.
     */
    public void updateView(View view, long totalSize) {
        if(view == null) {
            Log.e(TAG, "view == null");
            return;
        }
        try {
            ViewHolder holder = (ViewHolder)view.getTag();
            holder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), totalSize));
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Statistics.onEvent(mActivity, "批量界面");
        isInActionMode = true;
        setupActionbarOneline(true);
        // Cleared on entry, so a new selection session does not carry over old names.
        mCheckedItemSet = null;
        
        mInterface.onMultiEnter();
        
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.menu_multi_sel, menu);
        
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Zero checked rows disables the uninstall item.
        int cnt = getCheckedItemCount();

        /** 卸载按钮在没有选中应用时的状态. */
        menu.findItem(R.id.menu_multi_uninstall).setEnabled(cnt > 0);
        // Makes the action bar redraw with the item's new enabled state.
        mActivity.getAmigoActionBar().updateActionMode();
        
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        isInActionMode = false;
        setupActionbarOneline(false);
        mInterface.onMultiExit();
        // The superclass call comes last, after the flag, action bar layout and listener have been
        // updated.
        super.onDestroyActionMode(mode);
    }
    
    public boolean isInActionMode() {
        return isInActionMode;
    }
    
    /**
     * Calls setHasEmbeddedTabs by reflection, with setAccessible so it runs even if not public. If
     * the method is missing on this action bar class, the exception is logged and the layout stays
     * unchanged.
     */
    private void setupActionbarOneline(boolean isOneline) {
        AmigoActionBar actionBar = mActivity.getAmigoActionBar();

        /**
         * @description 当上下文关联模式和多选模式是，文字标题和事件的布局方式。
         */
        try {
            Method setHasEmbeddedTabsMethod = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(actionBar, isOneline);

        } catch(Exception e) {
            Log.e(TAG, "Exception.", e);
        }

    }
    
    public int getCount() {
        if(mAppInfoes != null) {
            return mAppInfoes.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return mAppInfoes.get(position);
    }

    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        // New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
        // reuse that tag.
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(mActivity);

            mHolder = new ViewHolder();
            convertView = factory.inflate(R.layout.apk_hot_base_fragment_item,
                    parent, false);
            mHolder.mLabel = (AmigoTextView) convertView.findViewById(R.id.label);
            mHolder.mVersion = (AmigoTextView) convertView.findViewById(R.id.version);
            mHolder.mSize = (AmigoTextView) convertView.findViewById(R.id.size);
            mHolder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            mHolder.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        
        try {
            AppInfo appInfo = (AppInfo)getItem(position);
            mHolder.mLabel.setText(appInfo.getLabel());
            mHolder.mIcon.setImageDrawable(appInfo.getIcon());
            mHolder.mVersion.setText(mActivity.getString(R.string.app_details_item_version) + appInfo.getVersionName());
            // Adds cache, code and data sizes; for example 1 MB + 20 MB + 4 MB is shown as about
            // 25 MB by formatFileSize.
            mHolder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), appInfo.getCacheSize()+appInfo.getCodeSize()+appInfo.getDataSize())); 
        } catch(Exception e) {
            Log.e(TAG, "getViewImpl Exception", e);
        }
        // Runs on every bind because recycled rows may have been drawn in the other mode.
        if(isInActionMode) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    /**
     * Maps checked positions to package names; identical names collapse into one set entry.
     */
    private HashSet<String> getSelectAppNameSet(Set<Long> set) {
        HashSet<String>  nameSet = new HashSet<String>();
        
        for (Long position : set) {
            nameSet.add(((AppInfo)getItem(position.intValue())).getPkgName());
        }
        
        return nameSet;
    }

    /**
     * Callbacks to the hosting screen for entering and leaving multi-select and for uninstalling
     * the chosen packages.
     */
    public interface ActionModeAdapterInterface {
        void onMultiUninstall(Set<String> selectedAppNameSet);

        void onMultiEnter();

        void onMultiExit();
    }
}
