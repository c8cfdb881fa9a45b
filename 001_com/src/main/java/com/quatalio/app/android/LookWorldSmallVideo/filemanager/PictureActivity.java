/*
 * Builds the picture screen as a pager of category, all and, when allowed, online tabs. The online
 * tab is added only outside the special edition and when preferences allow it; the same test in
 * onCreate hides the action bar title. On each page change, action modes on the other tabs are
 * ended and the options menu and swipe paging are set per tab. The online tab also clears a red
 * dot that onResume draws on its label. Back presses go to the online fragment first, and memory
 * callbacks are passed on to Glide.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatalio.app.android.LookWorldSmallVideo.config.ConfigManager;
import com.quatalio.app.android.LookWorldSmallVideo.config.SharedPreferencesUtil;
import com.quatalio.app.android.LookWorldSmallVideo.domain.FragmentInfo;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity {
	public static final String TAG = "FileManager_PictureActivity";
	
    /**
     * Tab indices match the order in which setFragmentList adds fragments; TAB_ON_LINE exists only
     * when the online tab was added.
     */
    private static final int TAB_CATEGORY   = 0;
    private static final int TAB_ALL        = 1;
    private static final int TAB_ON_LINE    = 2;
    
    /**
     * Kept so onBackPressed can reach the online fragment; stays null when that tab was not added.
     */
    private PictureOnlineFragment picFragment;
    private void addPictureOnlineFragment(List<FragmentInfo> fragmentList) {
        boolean isSpecialEdition = ConfigManager.getInstance().isSpecialEdition();
        boolean bShowOnlinePicture = (!isSpecialEdition && SharedPreferencesUtil.isShowOnlinePicture(this));
        Log.d(TAG, "isShowOnlinePicture: " + bShowOnlinePicture);
        if (bShowOnlinePicture) {
            picFragment = new PictureOnlineFragment();
            fragmentList.add(new FragmentInfo(getString(R.string.picture_online), picFragment));
        }
    }
    
	/**
	 * Ends action mode in every category and all tab except the one just selected; other fragment
	 * types are ignored.
	 */
	private void leaveActionMode(int position) {
		int tabCount = mFilepagerAdapter.getCount();
		
		for (int i = 0; i < tabCount; i++) {
			if (i == position) 
				continue;
				
    		Fragment fragment = mFilepagerAdapter.getItem(i);
    		if (fragment instanceof PictureCategoryFragment)
    			((PictureCategoryFragment) fragment).leaveActionMode();
    		else if (fragment instanceof PictureAllFragment)
    			((PictureAllFragment) fragment).leaveActionMode();
		}
	}
	
	private void setOptionsMenu(boolean isHideMode) {
		LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(isHideMode));
		setOptionsMenuHideMode(isHideMode);
	}
	
	/**
	 * The local tabs show the menu and allow swiping between pages; the online tab hides the menu
	 * and turns swiping off. The first visit to the online tab copies the remote red-dot flag into
	 * the local flag, removes the dot drawable and nulls mRedDotView, so this runs once for each
	 * onResume that set it.
	 */
	private void updateOptionsMenu(int position) {
		switch(position) {
        case TAB_CATEGORY:
        case TAB_ALL:
        	setOptionsMenu(false);
    		super.viewPager.setEnableOnScrolling(true);
        	break;
        case TAB_ON_LINE:
        	setOptionsMenu(true);
    		super.viewPager.setEnableOnScrolling(false);
            
            if (mRedDotView != null) {
                SharedPreferencesUtil.setOnlinePictureRedDotFlagLocal(this, SharedPreferencesUtil.getOnlinePictureRedDotFlag(this));
                mRedDotView.setCompoundDrawablePadding(0);
                mRedDotView.setCompoundDrawables(null, null, null, null);
                mRedDotView = null;
            }
        	break;
		}
	}
	
	private TextView mRedDotView;
	/**
	 * Depth-first search from view, using the deque as a stack; children are pushed last to first
	 * so the first child is popped next, giving top-to-bottom order. For a group with children A
	 * then B, B is pushed, then A, and A is visited first. Returns the first TextView whose text
	 * equals the online tab title, or null when none is found.
	 */
	public TextView findRedDotView(View view) {
        TextView result = null;
        ArrayDeque<View> deque = new ArrayDeque<View>();
        deque.addLast(view);
        while (!deque.isEmpty()) {
            View current = deque.getLast();
            deque.pollLast();
            if (current instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) current;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    deque.addLast(group.getChildAt(i));
                }
            }
            if (current instanceof TextView) {
                TextView textView = (TextView) current;
                String itemText = getString(R.string.picture_online);
                if (itemText.contentEquals(textView.getText())) {
                    result = textView;
                    break;
                }
            }
        }
        return result;
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        
		// Draws the red dot to the right of the online tab label. The bounds are set from the
		// drawable's minimum width and height because setCompoundDrawables uses the bounds exactly
		// as given.
		if (SharedPreferencesUtil.isShowPictureRedDot(this)) {
    		mRedDotView = findRedDotView(findViewById(R.id.amigo_action_bar_container));
    		if(mRedDotView != null) {
    			Drawable drawable = getDrawable(R.drawable.red_dot_for_tab);
    			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    			mRedDotView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
    			mRedDotView.setCompoundDrawables(null, null, drawable, null);
    		}
        }
    }
    
	@Override
	protected Uri[] getCreateBeamUris() {
		Fragment fragment = mFilepagerAdapter.getCurFragment();

		if (fragment instanceof PictureAllFragment)
			return ((PictureAllFragment) fragment).getCreateBeamUris();

		return null;
	}

	@Override
	public void onBackPressed() {
		android.util.Log.d(TAG, "onBackPressed.");
		try {
			// The online fragment handles back first; only when its onBack returns false does the
			// activity handle it. Exceptions are logged instead of thrown.
			if (mFilepagerAdapter.getCurFragment() instanceof PictureOnlineFragment) {
				boolean onBack = picFragment.onBack();
				LogUtil.d(TAG, "onBack: ", String.valueOf(onBack));
				if (!onBack) super.onBackPressed();
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			android.util.Log.e(TAG, "onBackPressed exception.", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		android.util.Log.d(TAG, "onCreate.");
		super.onCreate(savedInstanceState);
		
		boolean isSpecialEdition = ConfigManager.getInstance().isSpecialEdition();
		boolean bShowOnlinePicture = (!isSpecialEdition && SharedPreferencesUtil.isShowOnlinePicture(this));
		if (bShowOnlinePicture) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		android.util.Log.d(TAG, "onSaveInstanceState");
	}

	/**
	 * First, we should cancel all leave action mode in sub fragments.
	 * Second, we update Options Menu and ViewPager event dispatcher.
	 */
	@Override
	protected void onSubPageSelected(int position) {
		LogUtil.d(TAG, "position: ", String.valueOf(position));
		leaveActionMode(position);
		updateOptionsMenu(position);
	}

	@Override
	public void setActionBarTitle(AmigoActionBar actionBar) {
		android.util.Log.d(TAG, "setActionBarTitle");
		actionBar.setTitle(getString(R.string.category_picture));
	}
	
	@Override
	public void onTrimMemory(int level) {
        android.util.Log.d(TAG, "onTrimMemory");
        
        super.onTrimMemory(level);
        
        // Glide's memory cache is trimmed to match the system level here, and cleared entirely in
        // onLowMemory.
        Glide glide = Glide.get(this);
        glide.trimMemory(level);
	}
	
	@Override
	public void onLowMemory() {
        android.util.Log.d(TAG, "onLowMemory");
        
        super.onLowMemory();
        
        Glide glide = Glide.get(this);
        glide.clearMemory();
	}

	@Override
	public List<FragmentInfo> setFragmentList() {
	    android.util.Log.d(TAG, "setFragmentList");
        
	    List<FragmentInfo> fragmentList = new ArrayList<FragmentInfo>();
        fragmentList.add(new FragmentInfo(getString(R.string.picture_category), new PictureCategoryFragment()));
        fragmentList.add(new FragmentInfo(getString(R.string.picture_all), new PictureAllFragment()));
        // Added last, so the online tab sits at index TAB_ON_LINE.
        addPictureOnlineFragment(fragmentList);
        
        return fragmentList;
	}
}
