/*
 * Shows picture categories in a multi-choice list, binding each row's thumbnail, title and count,
 * and runs an action mode in which deletable categories can be checked and handed to the menu
 * callback for deletion. Starting the action mode inflates the delete menu, switches the action
 * bar to embedded tabs and sets mIsInActionMode, which getViewImpl reads to hide the arrow on
 * deletable rows. Ending it restores the action bar and the options menu, refreshes each
 * registered fragment, then drops them all, so fragments must be added again with addOberver to be
 * refreshed after a later action mode.
 */
package com.quatalio.app.android.timelyInfo.data;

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
import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.filemanager.BaseFragment;
import com.quatalio.app.android.timelyInfo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureCategoryAdapter extends AmigoMultiChoiceBaseAdapter{
	private final static String TAG = "FileManager_PictureCategoryAdapter";
    private LayoutInflater mInflater;
    private AmigoActivity mActivity;
    private IActionModeMenuCallback mMenuCallback;
    private List<CategoryItem> mDatas;
    /**
     * Set only by onCreateActionMode and onDestroyActionMode; read by getViewImpl and
     * leaveActionMode.
     */
    boolean mIsInActionMode = false;
    /**
     * Fragments whose refreshUI runs when the action mode ends; the list is emptied right after,
     * so each registration is used for one action mode only.
     */
    private List<BaseFragment> mRefreshFragment = new ArrayList<BaseFragment>();

    public PictureCategoryAdapter(Bundle inState, 
    		AmigoActivity context,
    		List<CategoryItem> categoryList, 
    		IActionModeMenuCallback menuClickCallBack) {
    	super(inState);
        this.mActivity = context;
        this.mDatas = categoryList;
        mInflater = LayoutInflater.from(mActivity);
        mMenuCallback = menuClickCallBack;
    }
    
    /**
     * A fragment added twice is refreshed twice, since the list keeps duplicates.
     */
    public void addOberver(BaseFragment baseFragment){
    	mRefreshFragment.add(baseFragment);
    }
    
    private void clearOberver(){
    	mRefreshFragment.clear();
    }
    
    // Calls the action bar's non-public setHasEmbeddedTabs through reflection
    private void setupActionbarOneline(boolean oneLine) {
		AmigoActionBar amigoActionbar = mActivity.getAmigoActionBar();
    	try {
            Method method = amigoActionbar.getClass().getDeclaredMethod(
                    "setHasEmbeddedTabs", boolean.class);

            method.setAccessible(true);
            method.invoke(amigoActionbar, oneLine);
        } catch (Exception e) {
           Log.e(TAG, "Exception.", e);
        }
    }
    
	@Override
	public int getCount() {
		// A null list counts as empty, so getItem then rejects every position.
		if(null != mDatas){
			return mDatas.size();
		}
		return 0;
	}
	
	@Override
	public Object getItem(int position) {
		// Out-of-range positions are logged and give null, which onActionItemClicked skips.
		if(position >= 0 && position < getCount()){
			return mDatas.get(position);
		}else{
			LogUtil.e(TAG, "position: ", String.valueOf(position), ", mDatas count: ", String.valueOf(getCount()));
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, which lets onActionItemClicked turn checked ids straight back into
		// items through getItem.
		return position;
	}

	@Override
	protected View getViewImpl(int position, View convertView, ViewGroup parent) {
		PictureViewHoler viewHoler;
		if(null == convertView){
			viewHoler = new PictureViewHoler();
			convertView = mInflater.inflate(R.layout.picture_category_adaper_item, parent, false);
			viewHoler.mImage = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHoler.mTitle = (AmigoTextView) convertView.findViewById(R.id.tv_title);
			viewHoler.mCount = (AmigoTextView) convertView.findViewById(R.id.tv_count);
			viewHoler.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
			convertView.setTag(viewHoler);
		}else{
			viewHoler = (PictureViewHoler) convertView.getTag();
		}
		CategoryItem item = mDatas.get(position);
		String categoryThumbPic = item.getmCategoryThumbPic();

		PictureAllAdapter.FileModifiedTimeSignature signature;
		Log.d(TAG, "categoryThumbPic:" + categoryThumbPic);
		// Keys the Glide cache to the thumbnail file's modification time, so a changed file is
		// loaded again instead of served from cache; File.lastModified gives 0 for a missing file,
		// and a null path uses the fixed value 1.
		if (categoryThumbPic != null) {
			File file = new File(categoryThumbPic);
			long lastModifiedTime = file.lastModified();
			signature = new PictureAllAdapter.FileModifiedTimeSignature(lastModifiedTime);
		} else {
			signature = new PictureAllAdapter.FileModifiedTimeSignature(1);
		}

		Glide.with(mActivity)
		.load(categoryThumbPic)
		.apply(new RequestOptions()
		        .centerCrop()
				.signature(signature))
		.into(viewHoler.mImage);

		viewHoler.mTitle.setText(item.getCategory());
		viewHoler.mCount.setText(mActivity.getString(R.string.picture_all_number, item.getmCount()));
		Log.d(TAG, "mIsInActionMode:" + mIsInActionMode + " categoryItem.isCanDelete():" + item.isCanDelete() + " " + item.getCategory());
		// The arrow is hidden only for rows that are both deletable and shown during the action
		// mode; every other row keeps it visible.
		if(mIsInActionMode && item.isCanDelete()) {
			viewHoler.mCategoryArrow.setVisibility(View.GONE);
		} else {
			viewHoler.mCategoryArrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private static class PictureViewHoler{
		ImageView mImage;
		AmigoTextView mTitle;
		ImageView mCategoryArrow;
		AmigoTextView mCount;
	}
	
	@Override
	public boolean isItemCheckable(int position) {
		CategoryItem categoryItem = mDatas.get(position);
		Log.d(TAG, categoryItem.getCategory() + " can delete->" + categoryItem.isCanDelete()
				+ " is dynamic show->" + categoryItem.isDynamicShow());
		// Categories that cannot be deleted are never checkable; the rest follow the base class
		// rule.
		if(!categoryItem.isCanDelete()) {
			return false;
		}
		return super.isItemCheckable(position);
	}
	
	public boolean ismIsInActionMode() {
		return mIsInActionMode;
	}

	public void leaveActionMode(){
		if(mIsInActionMode){
			finishActionMode();
		}
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Log.d(TAG, "onActionItemClicked.");
		List<CategoryItem>  needDeleteList = new ArrayList<CategoryItem>();
		Set<Long> checkedItemIds = getCheckedItems();
		CategoryItem categoryItem;
		Map<String,String> map = new HashMap<String,String>();
		StringBuilder mtaMessage = new StringBuilder();
		mtaMessage.append("[");
		// With categories A, B, C and checked ids {0, 2}, needDeleteList becomes [A, C] and the
		// message becomes "[A,C,]", the trailing comma kept.
		for(long id : checkedItemIds){
			categoryItem = (CategoryItem) getItem((int) id);
			if(null == categoryItem){
				LogUtil.e(TAG, "categoryItem == null");
			}else{
				needDeleteList.add(categoryItem);
				mtaMessage.append(categoryItem.getCategory());
				mtaMessage.append(",");
			}
		}
		mtaMessage.append("]");
		map.put("name", mtaMessage.toString());
		// Finishing the mode first runs onDestroyActionMode, resetting the flag and refreshing
		// fragments before the deletion callback runs; any menu item ends the mode, but only
		// delete_category deletes.
		finishActionMode();
		if (item.getItemId() == R.id.delete_category) {
			mMenuCallback.deleteCategory(needDeleteList);
		}
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Log.d(TAG, "onCreateActionMode.");
		Statistics.onEvent(mActivity, "批量界面");
		MenuInflater menuInflater = mActivity.getMenuInflater();
		menuInflater.inflate(R.menu.menu_picture_adapter, menu);
		// Turns on embedded tabs while the batch menu is shown; onDestroyActionMode turns them off
		// again.
		setupActionbarOneline(true);
		mIsInActionMode = true;
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Log.d(TAG, "onDestroyActionMode.");
		// After the base class cleanup, the action bar layout is reverted and the options menu
		// rebuilt, so the normal menu returns before fragments are refreshed.
		super.onDestroyActionMode(mode);
		setupActionbarOneline(false);
	    mActivity.invalidateOptionsMenu();
		mIsInActionMode = false;
		for(BaseFragment baseFragment : mRefreshFragment){
			baseFragment.refreshUI();
		}
		clearOberver();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		Log.d(TAG, "onPrepareActionMode.");
		// Delete is enabled only while at least one item is checked; updateActionMode then redraws
		// the action bar to show the new state.
		if (this.getCheckedItemCount() == 0) {
			menu.findItem(R.id.delete_category).setEnabled(false);
		} else {
			menu.findItem(R.id.delete_category).setEnabled(true);
		}
		mActivity.getAmigoActionBar().updateActionMode();
		return true;
	}
	
}
