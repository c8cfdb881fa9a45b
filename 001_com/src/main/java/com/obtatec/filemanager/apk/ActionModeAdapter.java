/*
 * Lists installed apps as AppInfo rows in a multi-choice list and runs the action mode used for
 * batch uninstall. When the mode starts, the adapter sets its in-mode flag, embeds the action bar
 * tabs through reflection, clears the last selection and tells the host through
 * ActionModeAdapterInterface. While the mode is on, rows hide their arrow. The uninstall item maps
 * the checked ids back to package names and hands them to the host. Destroying the mode reverses
 * the flag and the action bar, then notifies the host. Item ids equal row positions, which is what
 * lets checked ids be read as list indexes.
 */
package com.obtatec.filemanager.apk;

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

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.vo.AppInfo;
import com.obtatec.filemanager.utils.Statistics;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionModeAdapter extends AmigoMultiChoiceBaseAdapter {
    private static final String TAG = "FileManager_ActionModeAdapter";
    /**
     * May be null; getCount then reports an empty list.
     */
    private List<AppInfo> mAppInfoes;
    private AmigoActivity mActivity;
    private ActionModeAdapterInterface mInterface;
    /**
     * Set true in onCreateActionMode and false in onDestroyActionMode; getViewImpl reads it to
     * show or hide each row's arrow.
     */
    private boolean isInActionMode;
    /**
     * Package names sent with the last uninstall request; reset to null each time a new action
     * mode starts.
     */
    private Set<String> mCheckedItemSet = null;

    public interface ActionModeAdapterInterface {
        void onMultiEnter();

        void onMultiUninstall(Set<String> selectedSet);

        void onMultiExit();
    }

    public ActionModeAdapter(Bundle checkedItems, AmigoActivity activity, ActionModeAdapterInterface face,
            List<AppInfo> appInfos) {
        super(checkedItems);
        mActivity = activity;
        mInterface = face;
        mAppInfoes = appInfos;
    }

    /**
     * Works only because getItemId returns the position, so each checked id is a row index; e.g.
     * ids {0, 2} give the package names of the first and third rows. Two rows with the same
     * package name collapse into one entry.
     */
    private HashSet<String> getSelectAppNameSet(Set<Long> set) {
        HashSet<String> appNameSet = new HashSet<String>();
        for (Long item : set) {
            AppInfo appInfo = (AppInfo) getItem(item.intValue());
            appNameSet.add(appInfo.getPkgName());
        }

        return appNameSet;
    }

    /**
     * setHasEmbeddedTabs is not public on the action bar, so it is called by reflection. If the
     * method is missing or the call fails, the error is logged and the bar is left as it was.
     */
    private void setupActionbarOneline(boolean isOnline) {
        AmigoActionBar actionBar = mActivity.getAmigoActionBar();
        try {
            Method setTabMethod = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            setTabMethod.setAccessible(true);
            setTabMethod.invoke(actionBar, new Object[] { isOnline });
        } catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }
    }

    @Override
    public int getCount() {
        return null != mAppInfoes ? mAppInfoes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAppInfoes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, and getSelectAppNameSet depends on that.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById; updateView
     * reads the same tag.
     */
    static class ViewHolder {
        AmigoTextView mLabel;
        ImageView mIcon;
        AmigoTextView mVersion;
        AmigoTextView mSize;
        ImageView mCategoryArrow;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            holder = new ViewHolder();
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it; the list attaches the returned view itself.
            convertView = inflater.inflate(R.layout.apk_hot_base_fragment_item, parent, false);
            holder.mLabel = (AmigoTextView) convertView.findViewById(R.id.label);
            holder.mVersion = (AmigoTextView) convertView.findViewById(R.id.version);
            holder.mSize = (AmigoTextView) convertView.findViewById(R.id.size);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A binding error is only logged, so the row may be partly filled, but the arrow
        // visibility below is still applied.
        try {
            AppInfo info = (AppInfo) getItem(position);
            holder.mLabel.setText(info.getLabel());
            holder.mIcon.setImageDrawable(info.getIcon());
            holder.mVersion.setText(mActivity.getString(R.string.app_details_item_version) + info.getVersionName());
            // The size shown is the sum of cache, code and data bytes, formatted as one value with
            // a unit.
            String size = Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(),
                    info.getCacheSize() + info.getCodeSize() + info.getDataSize());
            holder.mSize.setText(size);
        }catch (Exception e) {
            Log.e(TAG, "getViewImpl Exception", e);
        }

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
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any other item returns false so it can be handled elsewhere.
        if (item.getItemId() != R.id.menu_multi_uninstall) {
            return false;
        }
        // The mode stays on until the uninstall is confirmed, so a cancel keeps the choice.
        mCheckedItemSet = getSelectAppNameSet(getCheckedItems());
        mInterface.onMultiUninstall(mCheckedItemSet);
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Statistics.onEvent(mActivity, "批量界面");
        isInActionMode = true;
        setupActionbarOneline(true);
        // Drops the previous uninstall selection before the host is told that the mode has
        // started.
        mCheckedItemSet = null;
        mInterface.onMultiEnter();
        // This menu holds the uninstall item that onPrepareActionMode enables or disables.
        mActivity.getMenuInflater().inflate(R.menu.menu_multi_sel, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        isInActionMode = false;
        setupActionbarOneline(false);
        mInterface.onMultiExit();
        // The base class handling runs only after the flag, the action bar and the host have been
        // reset.
        super.onDestroyActionMode(mode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Uninstall is enabled only when at least one row is checked; with 0 checked it stays
        // disabled. The action bar is then refreshed to show the change.
        int checkCount = getCheckedItemCount();
        menu.findItem(R.id.menu_multi_uninstall).setEnabled(checkCount > 0);
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }

    /**
     * Rewrites only the size text of a row that is already bound, using the ViewHolder in its tag;
     * size is in bytes. A null view is logged and ignored, and a view without a holder fails
     * inside the try and is only logged.
     */
    public void updateView(View view, long size) {
        if (view == null) {
            Log.e(TAG, "view == null");
            return;
        }
        try {
            ViewHolder holder = (ViewHolder) view.getTag();
            String sizeStr = Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), size);
            holder.mSize.setText(sizeStr);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

}
