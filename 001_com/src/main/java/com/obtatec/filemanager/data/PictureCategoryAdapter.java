/*
 * Lists picture categories with a thumbnail, title and count, and supports a multi-choice action
 * mode for deleting categories. Only categories marked deletable can be checked, and while the
 * mode is active their arrows are hidden. Creating the mode inflates the menu, embeds the action
 * bar tabs and sets mIsInActionMode. Preparing it enables delete only while something is checked.
 * A click gathers the checked categories, ends the mode and passes them to the callback on delete.
 * Ending the mode restores the bar, clears the flag and refreshes each fragment registered through
 * addOberver, then forgets them.
 */
package com.obtatec.filemanager.data;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceBaseAdapter;
import amigoui.widget.AmigoTextView;

import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obtatec.filemanager.BaseFragment;
import com.obtatec.filemanager.IActionModeMenuCallback;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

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
	private List<CategoryItem> mDatas;
	private LayoutInflater mInflater;
	private IActionModeMenuCallback mMenuCallback;
	/**
	 * Read by getViewImpl to decide whether deletable rows show their arrow; set in
	 * onCreateActionMode and cleared in onDestroyActionMode.
	 */
	boolean mIsInActionMode = false;
	/**
	 * Fragments to refresh once when the next action mode ends; the list is emptied afterwards, so
	 * each registration gives one refresh.
	 */
	private List<BaseFragment> mRefreshFragment = new ArrayList<>();
	
	public PictureCategoryAdapter(Bundle savedInstance, AmigoActivity activity, List<CategoryItem> datas, IActionModeMenuCallback callback) {
		super(savedInstance);
		mActivity = activity;
		mDatas = datas;
		mInflater = LayoutInflater.from(activity);
		mMenuCallback = callback;
	}
	
	private void clearOberver() {
        mRefreshFragment.clear();
    }
	
	/**
	 * setHasEmbeddedTabs is reached by reflection. If it is missing or fails, the exception is
	 * only logged and the bar layout stays as it was.
	 */
	private void setupActionbarOneline(boolean hasEmbeddedTabs) {
        AmigoActionBar bar = mActivity.getAmigoActionBar();
        try {
            Method method = bar.getClass().getDeclaredMethod(
                    "setHasEmbeddedTabs",
                    new Class[] { boolean.class });
            method.setAccessible(true);
            method.invoke(bar, hasEmbeddedTabs);
        } catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }
    }
	
	public void addOberver(BaseFragment observer) {
        mRefreshFragment.add(observer);
    }

	@Override
	public int getCount() {
		// A null data list is treated as empty.
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A negative position, or one past the end of a non-empty list, is logged and returns
		// null; onActionItemClicked skips null items.
		if (position < 0 || (getCount() != 0 && position >= getCount())) {
			LogUtil.e(TAG, "position: ", String.valueOf(position), ", mDatas count: ", String.valueOf(getCount()));
			return null;
		}
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which lets checked ids be turned back into items with
		// getItem(id.intValue()).
		return position;
	}

	@Override
	protected View getViewImpl(int position, View convertView, ViewGroup parent) {
		PictureViewHoler holer = null;
		View view = convertView;
		// A recycled row reuses the holder from its tag instead of looking the views up again.
		if (view == null) {
			holer = new PictureViewHoler();
			view = mInflater.inflate(R.layout.picture_category_adaper_item, parent, false);
			holer.mImage = (ImageView) view.findViewById(R.id.iv_icon);
			holer.mTitle = (AmigoTextView) view.findViewById(R.id.tv_title);
			holer.mCount = (AmigoTextView) view.findViewById(R.id.tv_count);
			holer.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);
			view.setTag(holer);
		} else {
			holer = (PictureViewHoler) view.getTag();
		}
		CategoryItem categoryItem = mDatas.get(position);
		String categoryThumbPic = categoryItem.getmCategoryThumbPic();
		Log.d(TAG, "categoryThumbPic:" + categoryThumbPic);
		// The thumbnail's file time keys the Glide cache, so a changed cover image reloads; a null
		// path gets the fixed key 1.
		PictureAllAdapter.FileModifiedTimeSignature sign = null;
		if (categoryThumbPic != null) {
			File file = new File(categoryThumbPic);
			sign = new PictureAllAdapter.FileModifiedTimeSignature(file.lastModified());
		} else {
			sign = new PictureAllAdapter.FileModifiedTimeSignature(1);
		}
		Glide.with(mActivity).load(categoryThumbPic).apply(new RequestOptions().centerCrop().signature(sign)).into(holer.mImage);
		
		holer.mTitle.setText(categoryItem.getCategory());
		
		holer.mCount.setText(mActivity.getString(R.string.picture_all_number, categoryItem.getmCount()));
		
		Log.d(TAG, "mIsInActionMode:" + mIsInActionMode + " categoryItem.isCanDelete():" + categoryItem.isCanDelete() + " " + categoryItem.getCategory());
		// Only deletable rows lose the arrow in action mode; the others keep it because they
		// cannot be checked.
		if (mIsInActionMode && categoryItem.isCanDelete()) {
			holer.mCategoryArrow.setVisibility(View.GONE);
		} else {
			holer.mCategoryArrow.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	private static class PictureViewHoler {
		ImageView mImage;
		AmigoTextView mTitle;
		AmigoTextView mCount;
		ImageView mCategoryArrow;
	}
	
	@Override  
	public boolean isItemCheckable(int position) {  
        CategoryItem item = mDatas.get(position);
        
        Log.d(TAG, item.getCategory() + " can delete->" + item.isCanDelete() + " is dynamic show->" + item.isDynamicShow());
        
        // Categories that cannot be deleted are never checkable; the rest follow the base
        // adapter's rule.
        if (!item.isCanDelete()) {
            return false;
        }
        
	    return super.isItemCheckable(position);  
	} 
	
	public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }
	
	public void leaveActionMode() {
        if (mIsInActionMode) {
            finishActionMode();
        }
    }
	
	@Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        List<CategoryItem> list = new ArrayList<CategoryItem>();
        Set<Long> checkedIds = getCheckedItems();
        Map<String,String> map = new HashMap<String,String>();
        // Builds a bracketed name list stored under "name"; for checked categories "A" and "B" it
        // gives "[A,B,]", with a trailing comma.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("["); 
        for (Long id : checkedIds) {
        	CategoryItem categroy = (CategoryItem)getItem(id.intValue());
	        if (categroy == null) {
	        	LogUtil.e(TAG, "categoryItem == null");
	        	continue;
	        }
	        list.add(categroy);
	        stringBuilder.append(categroy.getCategory());
	        stringBuilder.append(",");
        }
        stringBuilder.append("]");
        map.put("name", stringBuilder.toString());
        // The checked categories are already copied into list, so the delete callback works from
        // that copy after the mode is finished.
        finishActionMode();
        if (item.getItemId() == R.id.delete_category) {
            mMenuCallback.deleteCategory(list);
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode.");
        // Records a statistics event with a fixed label each time the mode starts.
        Statistics.onEvent(mActivity, "\u6279\u91cf\u754c\u9762");
        mActivity.getMenuInflater().inflate(R.menu.menu_picture_adapter, menu);
        setupActionbarOneline(true);
        mIsInActionMode = true;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode.");
        super.onDestroyActionMode(mode);
        // Undoes the embedded-tab layout set in onCreateActionMode and rebuilds the options menu
        // for normal mode.
        setupActionbarOneline(false);
        mActivity.invalidateOptionsMenu();
        mIsInActionMode = false;
        // Each registered fragment is refreshed once, and the registrations are then dropped.
        for (BaseFragment fragment : mRefreshFragment) {
            fragment.refreshUI();
        }
        clearOberver();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onPrepareActionMode.");
        // Delete is enabled only while at least one category is checked; this runs again whenever
        // the mode is re-prepared.
        if (getCheckedItemCount() == 0) {
            menu.findItem(R.id.delete_category).setEnabled(false);
        } else {
            menu.findItem(R.id.delete_category).setEnabled(true);
        }
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }
}
