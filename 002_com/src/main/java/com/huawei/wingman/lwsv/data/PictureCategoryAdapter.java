/*
 * Multi-choice adapter for the list of picture categories; each row shows a thumbnail, a title, an
 * item count and an arrow. Only categories that allow deletion can be checked; creating the action
 * mode sets mIsInActionMode, so rows drawn afterwards hide the arrow of deletable categories. The
 * delete entry is enabled only while something is checked, and choosing a menu entry copies the
 * checked categories, finishes the action mode and, for delete, hands them to the callback's
 * deleteCategory. Destroying the action mode restores the action bar, refreshes every fragment
 * registered through addOberver once and then empties that registration list.
 */
package com.huawei.wingman.lwsv.data;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceBaseAdapter;
import amigoui.widget.AmigoTextView;

import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.vivo.wingman.lwsv.filemanager.BaseFragment;
import com.vivo.wingman.lwsv.filemanager.IActionModeMenuCallback;
import com.vivo.wingman.lwsv.filemanager.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureCategoryAdapter extends AmigoMultiChoiceBaseAdapter {

    private static final String TAG = "FileManager_PictureCategoryAdapter";

    private AmigoActivity mActivity;
    /**
     * Kept by reference, not copied, so count and positions follow the caller's list.
     */
    private List<CategoryItem> mDatas;
    private LayoutInflater mInflater;

    private IActionModeMenuCallback mMenuCallback;

    /**
     * Package-visible flag set in onCreateActionMode and cleared in onDestroyActionMode;
     * getViewImpl reads it to decide the arrow visibility.
     */
    boolean mIsInActionMode = false;

    /**
     * Fragments to refresh when the action mode ends; the list is emptied after each refresh, so
     * fragments must register again for the next action mode.
     */
    private List<BaseFragment> mRefreshFragment = new ArrayList<BaseFragment>();

    public PictureCategoryAdapter(Bundle savedInstanceState, AmigoActivity activity,
            List<CategoryItem> list, IActionModeMenuCallback menuCallback) {
        super(savedInstanceState);
        mActivity = activity;
        mDatas = list;
        mInflater = LayoutInflater.from(mActivity);
        mMenuCallback = menuCallback;
    }

    @Override
    public int getCount() {
        if (mDatas != null)
            return mDatas.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position is logged and yields null, which onActionItemClicked skips.
        if (position >= 0 && position < getCount())
            return mDatas.get(position);
        else
            LogUtil.e(TAG, "position: ", String.valueOf(position), ", mDatas count: ",
                    String.valueOf(getCount()));
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position, so checked ids from getCheckedItems map back to rows
        // through getItem.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        View retView = null;
        PictureViewHoler mHolder = null;

        // A recycled row reuses the holder stored in its tag; only a new row is inflated and
        // looked up.
        if (convertView == null) {
            mHolder = new PictureViewHoler();
            retView = mInflater.inflate(R.layout.picture_category_adaper_item, parent, false);
            mHolder.mImage = (ImageView) retView.findViewById(R.id.iv_icon);
            mHolder.mTitle = (AmigoTextView) retView.findViewById(R.id.tv_title);
            mHolder.mCount = (AmigoTextView) retView.findViewById(R.id.tv_count);
            mHolder.mCategoryArrow = (ImageView) retView.findViewById(R.id.category_arrow);
            retView.setTag(mHolder);
        } else {
            retView = convertView;
            mHolder = (PictureViewHoler) retView.getTag();
        }
        final CategoryItem categoryItem = mDatas.get(position);
        final String categoryThumbPic = categoryItem.getmCategoryThumbPic();
        Log.d(TAG, "categoryThumbPic:" + categoryThumbPic);
        PictureAllAdapter.FileModifiedTimeSignature lFileModifiedTimeSignature = null;
        // File.lastModified returns 0 for a missing file, so such a path still gets a stable key;
        // with no path at all the fixed value 1L is used.
        if (categoryThumbPic != null){
            File lFile = new File(categoryThumbPic);
            lFileModifiedTimeSignature = new PictureAllAdapter.FileModifiedTimeSignature(lFile.lastModified());
        } else
            lFileModifiedTimeSignature = new PictureAllAdapter.FileModifiedTimeSignature(1L);

        Glide.with(mActivity)
           .load(categoryThumbPic)
           .apply(new RequestOptions().centerCrop().signature(lFileModifiedTimeSignature))
           .into(mHolder.mImage);

        mHolder.mTitle.setText(categoryItem.getCategory());
        mHolder.mCount.setText(mActivity.getString(R.string.picture_all_number,
        						categoryItem.getmCount()));

        Log.d(TAG, "mIsInActionMode:" + mIsInActionMode + " categoryItem.isCanDelete():" + categoryItem.isCanDelete() + " " + categoryItem.getCategory());
        // Deletable categories hide the arrow while in action mode
        if (mIsInActionMode && categoryItem.isCanDelete()) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }

        return retView;
    }

    @Override
    public boolean isItemCheckable(int position) {
        final CategoryItem categoryItem = mDatas.get(position);
        Log.d(TAG, categoryItem.getCategory() + " can delete->" + categoryItem.isCanDelete() + " is dynamic show->" + categoryItem.isDynamicShow());
        // Categories that cannot be deleted are never checkable; for the rest the base class
        // decides.
        if (!categoryItem.isCanDelete()) {
            return false;
        }
        return super.isItemCheckable(position);
    }

    private static class PictureViewHoler {
        ImageView mImage;
        AmigoTextView mTitle;
        AmigoTextView mCount;
        ImageView mCategoryArrow;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode.");
        Statistics.onEvent(mActivity, "批量界面");
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.menu_picture_adapter, menu);
        // Turned on here and turned off again in onDestroyActionMode through the same reflective
        // call.
        setupActionbarOneline(true);

        mIsInActionMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode,
            Menu menu) {
        Log.d(TAG, "onPrepareActionMode.");
        // With zero checked rows the delete entry is disabled, with one or more it is enabled; the
        // action bar is then told to redraw the action mode.
        if (getCheckedItemCount() == 0) {
             menu.findItem(R.id.delete_category).setEnabled(false);
        } else {
            menu.findItem(R.id.delete_category).setEnabled(true);
        }
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        List<CategoryItem> selectionItems = new ArrayList<CategoryItem>();
        Set<Long> checkedItems = getCheckedItems();
        CategoryItem categoryItem = null;
        Map<String, Object>  map = new HashMap<String, Object>();
        StringBuilder name = new StringBuilder();
        name.append("[");
        // Each checked id is narrowed to an int position; ids that resolve to null are logged and
        // left out of the selection.
        for (Long idx : checkedItems) {
            categoryItem = (CategoryItem) getItem(idx.intValue());
            if(categoryItem == null){
                LogUtil.e(TAG, "categoryItem == null");
                continue;
            }
            selectionItems.add(categoryItem);
            name.append(categoryItem.getCategory()).append(",");
        }
        name.append("]");
        map.put("name",name.toString());
        // The selection was already copied into selectionItems, so the list handed to
        // deleteCategory is built before the action mode is finished.
        finishActionMode();
        // Only the delete entry calls back; any other entry just ends the action mode.
        if (item.getItemId() == R.id.delete_category) {
            mMenuCallback.deleteCategory(selectionItems);
        }

        return true;
    }
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode.");
        super.onDestroyActionMode(mode);
        setupActionbarOneline(false);
        // The activity's options menu is rebuilt so its normal items return once the action mode
        // is gone.
        mActivity.invalidateOptionsMenu();

        mIsInActionMode = false;
        // Fragments are refreshed after mIsInActionMode is cleared, so rows they redraw show the
        // arrow again.
        for (BaseFragment fragment : mRefreshFragment) {
            fragment.refreshUI();
        }
        clearOberver();
    }

    public void addOberver(BaseFragment fragment) {
        mRefreshFragment.add(fragment);
    }

    private void clearOberver() {
        mRefreshFragment.clear();
    }

    public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }

    public void leaveActionMode() {
        // Finishes only when an action mode is active; otherwise the call does nothing.
        if (mIsInActionMode) {
            finishActionMode();
        }
    }

    // Calls the action bar's non-public setHasEmbeddedTabs through reflection
    private void setupActionbarOneline(boolean is) {
        AmigoActionBar lactionBar = mActivity.getAmigoActionBar();
        Method m = null;
        try {
            // getDeclaredMethod searches only the runtime class itself, not its superclasses; if
            // the method is missing or the call fails, the exception is logged and the action bar
            // is left unchanged.
            m = lactionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            m.setAccessible(true);
            m.invoke(lactionBar, is);
        } catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }
    }
}
