/*
 * Multi-choice list adapter that shows installed-app rows (label, icon, version and summed size)
 * and drives a selection action mode. Entering action mode sets a flag, adjusts the action bar
 * through reflection and notifies the host through ActionModeAdapterInterface; leaving reverses
 * those steps. While the flag is set, rows bound by getViewImpl hide their arrow.
 * onPrepareActionMode enables the uninstall item only while something is checked. Item ids equal
 * positions, so checked ids can be turned back into AppInfo package names, and updateView rewrites
 * a single row's size text through the ViewHolder stored in its tag.
 */
package lwsv.app.f.apk;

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

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lwsv.app.f.apk.vo.AppInfo;
import lwsv.app.f.filemanager.AmigoFileManagerApp;
import lwsv.app.f.filemanager.R;
import lwsv.app.f.utils.Statistics;

public class ActionModeAdapter extends AmigoMultiChoiceBaseAdapter {
    private static final String TAG = "FileManager_ActionModeAdapter";
    /**
     * Kept as the caller's list reference, not copied, so later changes to that list show up in
     * the adapter.
     */
    private List<AppInfo> mAppInfoes;
    private AmigoActivity mActivity;
    private ActionModeAdapterInterface mInterface;

    static class ViewHolder {

        AmigoTextView mLabel;
        AmigoTextView mVersion;
        AmigoTextView mSize;
        ImageView mIcon;
        ImageView mCategoryArrow;
    }

    /**
     * Host callbacks; onMultiEnter and onMultiExit fire from the action mode create and destroy
     * steps below.
     */
    public interface ActionModeAdapterInterface {
        void onMultiEnter();

        void onMultiExit();

        void onMultiUninstall(Set<String> packageNames);
    }

    /**
     * True from onCreateActionMode until onDestroyActionMode; getViewImpl reads it to choose the
     * arrow visibility.
     */
    private boolean isInActionMode = false;
    private Set<String> mCheckedItemSet = null;

    public ActionModeAdapter(Bundle savedInstances, AmigoActivity activity, ActionModeAdapterInterface anInterface, List<AppInfo> appInfoes) {
        super(savedInstances);
        mActivity = activity;
        mInterface = anInterface;
        this.mAppInfoes = appInfoes;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        if (mAppInfoes != null) {
            return mAppInfoes.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mAppInfoes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id from the checked set indexes straight into mAppInfoes, which
        // getSelectAppNameSet relies on.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder saved in the tag
        // spares repeated findViewById calls on reuse.
        if (null == convertView) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mActivity);

            holder = new ViewHolder();

            // Inflate the layout and initialize it.
            convertView = layoutInflater.inflate(R.layout.apk_hot_base_fragment_item, parent, false);
            holder.mLabel = (AmigoTextView) convertView.findViewById(R.id.label);
            holder.mVersion = (AmigoTextView) convertView.findViewById(R.id.version);
            holder.mSize = (AmigoTextView) convertView.findViewById(R.id.size);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding errors are logged and swallowed, so one bad AppInfo does not break the list, and
        // the arrow below is still set.
        try {
            final AppInfo appInfo = (AppInfo) getItem(position);
            holder.mLabel.setText(appInfo.getLabel());
            holder.mIcon.setImageDrawable(appInfo.getIcon());
            holder.mVersion.setText(mActivity.getString(R.string.app_details_item_version) + appInfo.getVersionName());
            // Shown size is cache plus code plus data bytes, for example 1,000 + 2,000,000 +
            // 48,576 = 2,049,576 bytes, turned into a readable unit by Formatter.
            holder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), appInfo.getCacheSize() + appInfo.getCodeSize() + appInfo.getDataSize()));
        } catch (final Exception e) {
            Log.e(TAG, "getViewImpl Exception", e);
        }
        // Recycled rows keep their last visibility, so both branches must set it explicitly.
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

    /**
     * Each checked id is cast to an int position, so id 3 yields the package of the fourth row;
     * duplicate package names collapse in the set.
     */
    private HashSet<String> getSelectAppNameSet(Set<Long> checkedSet) {
        final HashSet<String> selectAppSet = new HashSet<>();
        Iterator<Long> it = checkedSet.iterator();
        while (it.hasNext()) {
            selectAppSet.add(((AppInfo) getItem(it.next().intValue())).getPkgName());
        }
        return selectAppSet;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Records a statistics event, then sets the action mode flag before the host is told that
        // multi-select has begun.
        Statistics.onEvent(mActivity, "\u6279\u91cf\u754c\u9762");
        isInActionMode = true;
        setupActionbarOneline(true);
        mCheckedItemSet = null;
        mInterface.onMultiEnter();
        final MenuInflater menuInflater = mActivity.getMenuInflater();
        menuInflater.inflate(R.menu.menu_multi_sel, menu);
        // Returning true lets the action mode start with the inflated multi-select menu.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        isInActionMode = false;
        setupActionbarOneline(false);
        mInterface.onMultiExit();
        // Superclass teardown runs last, after the flag, the action bar and the host have been
        // reset.
        super.onDestroyActionMode(mode);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning false means no menu item click is handled here.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With zero rows checked the uninstall item is disabled; one or more enables it.
        int size = getCheckedItemCount();
        MenuItem uninstallMenuItem = menu.findItem(R.id.menu_multi_uninstall);
        uninstallMenuItem.setEnabled(size > 0);
        // Asks the action bar to refresh so the new enabled state is shown.
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }

    private void setupActionbarOneline(boolean status) {
        // 通过反射调用 ActionBar 的隐藏方法 setHasEmbeddedTabs
        AmigoActionBar bar = mActivity.getAmigoActionBar();
        try {
            Class<?> cls = bar.getClass();
            // getDeclaredMethod searches only the bar's runtime class, not its superclasses; any
            // failure is just logged, so action mode continues without the change.
            Method method = cls.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            method.setAccessible(true);
            method.invoke(bar, status);
        } catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }
    }

    /**
     * Updates the size text of one row without rebinding it; the view's tag must be a ViewHolder
     * from getViewImpl, otherwise the cast fails and is only logged.
     */
    public void updateView(View listItemView, long size) {
        if (listItemView == null) {
            Log.e(TAG, "view == null");
            return;
        }
        try {
            ViewHolder holder = (ViewHolder) listItemView.getTag();
            holder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp.getInstance().getApplicationContext(), size));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
