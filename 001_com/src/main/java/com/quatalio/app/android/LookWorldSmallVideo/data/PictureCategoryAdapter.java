/*
 * Adapter for a list of picture categories that supports multi-selection for deleting categories.
 * getViewImpl draws each CategoryItem's thumbnail, title, count and arrow. The action-mode
 * callbacks run in order: onCreateActionMode sets the menu and mIsInActionMode, and
 * onPrepareActionMode enables delete only when something is checked. onActionItemClicked gathers
 * the checked categories, ends the mode and hands them to the menu callback. onDestroyActionMode
 * clears the flag, refreshes each fragment registered through addOberver and then forgets them
 * all, so a registration lasts for one action-mode exit.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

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
import com.quatalio.app.android.LookWorldSmallVideo.domain.CategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.BaseFragment;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureCategoryAdapter extends AmigoMultiChoiceBaseAdapter {
    private static final String TAG = "FileManager_" + PictureCategoryAdapter.class.getSimpleName();

    private List<CategoryItem> mDatas;
    private AmigoActivity mActivity;
    private LayoutInflater mInflater;
    private IActionModeMenuCallback mMenuCallback;
    /**
     * True between onCreateActionMode and onDestroyActionMode; getViewImpl reads it to hide the
     * arrow on deletable rows.
     */
    boolean mIsInActionMode = false;

    /**
     * Fragments to refresh when action mode next ends; the list is emptied right after they are
     * refreshed.
     */
    private List<BaseFragment> mRefreshFragment = new ArrayList<BaseFragment>();

    public void addOberver(BaseFragment fragment) {
        mRefreshFragment.add(fragment);
    }

    private void clearOberver() {
        mRefreshFragment.clear();
    }

    public PictureCategoryAdapter(Bundle savedInstanceState, AmigoActivity activity, List<CategoryItem> datas,
                                  IActionModeMenuCallback menuCallback) {
        super(savedInstanceState);
        this.mActivity = activity;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(mActivity);
        mMenuCallback = menuCallback;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a negative position or one at or past the end of a non-empty list. For
        // example, with 3 items position 3 gives null. onActionItemClicked relies on this to skip
        // stale checked positions.
        if (position < 0 || (getCount() != 0 && position >= getCount())) {
            LogUtil.e(TAG, "position: ", String.valueOf(position), ", mDatas count: ", String.valueOf(getCount()));
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the checked-item set holds positions and
        // onActionItemClicked turns them back into items with getItem.
        return position;
    }

    @Override
    public int getCount() {
        // A null data list counts as empty rather than failing.
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        PictureViewHoler holer;
        View view;
        // Recycled views keep their PictureViewHoler in the tag, so the view lookups only happen
        // on first inflation.
        if (convertView == null) {
            holer = new PictureViewHoler();
            view = mInflater.inflate(R.layout.picture_category_adaper_item, parent, false);
            holer.mImage = (ImageView) view.findViewById(R.id.iv_icon);
            holer.mTitle = (AmigoTextView) view.findViewById(R.id.tv_title);
            holer.mCount = (AmigoTextView) view.findViewById(R.id.tv_count);
            holer.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);
            view.setTag(holer);
        } else {
            view = convertView;
            holer = (PictureViewHoler) view.getTag();
        }

        CategoryItem categoryItem = mDatas.get(position);

        String categoryThumbPic = categoryItem.getmCategoryThumbPic();
        Log.d(TAG, "categoryThumbPic:" + categoryThumbPic);
        PictureAllAdapter.FileModifiedTimeSignature fileModifiedTimeSignature;

        // A present thumbnail path is keyed by its file's lastModified, which is 0 when the file
        // is missing. A null path uses the constant 1, so all categories without a thumbnail share
        // one signature.
        if (categoryThumbPic != null) {
            File thumbFile = new File(categoryThumbPic);
            fileModifiedTimeSignature = new PictureAllAdapter.FileModifiedTimeSignature(thumbFile.lastModified());
        } else {
            fileModifiedTimeSignature = new PictureAllAdapter.FileModifiedTimeSignature(1L);
        }

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .signature(fileModifiedTimeSignature);

        Glide.with(mActivity)
                .load(categoryThumbPic)
                .apply(requestOptions)
                .into(holer.mImage);

        holer.mTitle.setText(categoryItem.getCategory());
        // Count text comes from a formatted string resource with the category's count as its
        // argument.
        holer.mCount.setText(mActivity.getString(R.string.picture_all_number, categoryItem.getmCount()));

        Log.d(TAG, "mIsInActionMode:" + mIsInActionMode + " categoryItem.isCanDelete():"
                + categoryItem.isCanDelete() + " " + categoryItem.getCategory());
        // The arrow is hidden only for rows that are deletable while action mode is on; rows that
        // cannot be deleted keep it.
        if (mIsInActionMode && categoryItem.isCanDelete()) {
            holer.mCategoryArrow.setVisibility(View.GONE);
        } else {
            holer.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public boolean isItemCheckable(int position) {
        CategoryItem categoryItem = mDatas.get(position);
        Log.d(TAG, categoryItem.getCategory() + " can delete->" + categoryItem.isCanDelete()
                + " is dynamic show->" + categoryItem.isDynamicShow());
        // Categories that cannot be deleted are never checkable; the rest defer to the base
        // adapter's rule.
        if (!categoryItem.isCanDelete()) {
            return false;
        }
        return super.isItemCheckable(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode.");
        Statistics.onEvent(mActivity, "批量界面");
        MenuInflater inflator = mActivity.getMenuInflater();
        inflator.inflate(R.menu.menu_picture_adapter, menu);
        // Turns off embedded tabs on the action bar for the action mode; onDestroyActionMode turns
        // them back on.
        setupActionbarOneline(true);
        mIsInActionMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onPrepareActionMode.");
        MenuItem deleteMenuItem = menu.findItem(R.id.delete_category);

        // Delete is enabled only when at least one row is checked; with zero checked it stays
        // greyed out.
        if (0 == getCheckedItemCount()) {
            deleteMenuItem.setEnabled(false);
        } else {
            deleteMenuItem.setEnabled(true);
        }
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        List<CategoryItem> categories = new ArrayList<CategoryItem>();
        // Checked positions are resolved to items before finishActionMode runs.
        Set<Long> positions = getCheckedItems();
        Map<String, String> map = new HashMap<String, String>();
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("[");
        for (Long i : positions) {
            CategoryItem categoryItem = (CategoryItem) getItem(i.intValue());
            // Positions that no longer map to an item are skipped, so only valid categories go to
            // the callback.
            if (categoryItem == null) {
                LogUtil.e(TAG, "categoryItem == null");
                continue;
            }
            categories.add(categoryItem);
            nameBuilder.append(categoryItem.getCategory());
            nameBuilder.append(",");
        }
        nameBuilder.append("]");
        map.put("name", nameBuilder.toString());

        // Action mode ends first for every menu item; the delete callback then runs for the delete
        // item only.
        finishActionMode();
        if (item.getItemId() == R.id.delete_category) {
            mMenuCallback.deleteCategory(categories);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode.");
        // The base class is called before local state is reset, and mIsInActionMode goes false
        // before the fragments refresh.
        super.onDestroyActionMode(mode);
        setupActionbarOneline(false);
        mActivity.invalidateOptionsMenu();
        mIsInActionMode = false;
        // Each registered fragment is refreshed once, then clearOberver drops them all, so a
        // fragment must call addOberver again to be refreshed on a later exit.
        for (BaseFragment fragment: mRefreshFragment){
            fragment.refreshUI();
        }
        clearOberver();
    }

    private void setupActionbarOneline(boolean allowEmbeddedTabs) {
        AmigoActionBar amigoActionBar = mActivity.getAmigoActionBar();
        try {
            // getDeclaredMethod looks only at methods declared on the bar's exact runtime class,
            // not inherited ones. setAccessible allows a non-public method to be called, and any
            // failure is logged and otherwise ignored.
            Method method = amigoActionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            method.setAccessible(true);
            method.invoke(amigoActionBar, allowEmbeddedTabs);
        } catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }
    }

    private static class PictureViewHoler {
        ImageView mImage;
        AmigoTextView mTitle;
        AmigoTextView mCount;
        ImageView mCategoryArrow;
    }

    public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }

    /**
     * Ends action mode only while it is active, so calling this outside action mode does nothing.
     */
    public void leaveActionMode(){
        if (mIsInActionMode) {
            finishActionMode();
        }
    }
}
