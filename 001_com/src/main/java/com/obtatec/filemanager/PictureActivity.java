/*
 * Hosts the picture screen's tabs: category, all pictures and, only when the build isn't a special
 * edition and the preference allows it, an online tab. The tab order in setFragmentList fixes the
 * indexes that page selection uses. On resume, a red dot is attached to the online tab's label,
 * which is found by searching the action bar views; selecting that tab clears the dot and records
 * the flag. Back presses go to the online fragment first, and Glide's memory cache follows the
 * low-memory and trim callbacks.
 */
package com.obtatec.filemanager;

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
import com.obtatec.filemanager.config.ConfigManager;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.domain.FragmentInfo;
import com.obtatec.filemanager.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity {

    public static final String TAG = "FileManager_PictureActivity";

    /**
     * Indexes follow the order in setFragmentList; index 2 exists only when the online tab is
     * added.
     */
    private static final int TAB_CATEGORY = 0;
    private static final int TAB_ALL = 1;
    private static final int TAB_ON_LINE = 2;
    
    private TextView mRedDotView;
    private PictureOnlineFragment picFragment;

    @Override
    protected void onCreate(Bundle state) {
        Log.d(TAG, "onCreate.");
        super.onCreate(state);
        // Same condition as in addPictureOnlineFragment; when the online tab is present, the
        // action bar hides its title and home icon.
        boolean isShowOnlinePicture = !ConfigManager.getInstance().isSpecialEdition() && 
        		SharedPreferencesUtil.isShowOnlinePicture(this);
        if(isShowOnlinePicture) {
        	super.actionBar.setDisplayShowTitleEnabled(false);
        	super.actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    // Deliberately skips the superclass state saving
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        // Beam URIs come only from the All tab; every other tab returns null.
        Fragment curFragment = mFilepagerAdapter.getCurFragment();
        if (curFragment instanceof PictureAllFragment) {
            return ((PictureAllFragment) curFragment).getCreateBeamUris();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only attaches the dot; it is cleared in updateOptionsMenu when the online tab is chosen.
        // When no label matches, findRedDotView returns null and nothing is drawn.
        if (SharedPreferencesUtil.isShowPictureRedDot(this)) {
            TextView tv = findRedDotView(findViewById(R.id.amigo_action_bar_container));
            mRedDotView = tv;
            if(tv != null) {
                Drawable mRedDot = getDrawable(R.drawable.red_dot_for_tab);
                // setCompoundDrawables needs explicit bounds, so the drawable's minimum width and
                // height are used.
                mRedDot.setBounds(0, 0, mRedDot.getMinimumWidth(), mRedDot.getMinimumHeight());
                tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
                tv.setCompoundDrawables(null, null, mRedDot, null);
            }
        } 
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d(TAG, "setFragmentList");
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();
        list.add(new FragmentInfo(getString(R.string.picture_category),
                        new PictureCategoryFragment()));
        list.add(new FragmentInfo(getString(R.string.picture_all), 
                new PictureAllFragment()));
        addPictureOnlineFragment(list);
        return list;
    }

    /**
     * picFragment is kept so onBackPressed can ask it to handle back; it stays null when the tab
     * is off.
     */
    private void addPictureOnlineFragment(List<FragmentInfo> list) {
    	boolean isShowOnlinePicture = !ConfigManager.getInstance().isSpecialEdition() && SharedPreferencesUtil.isShowOnlinePicture(this);
		Log.d(TAG, "isShowOnlinePicture: " + isShowOnlinePicture);
    	if (isShowOnlinePicture) {
    		picFragment = new PictureOnlineFragment();
    		list.add(new FragmentInfo(getString(R.string.picture_online), picFragment));
    	} 
    }

    @Override
    public void setActionBarTitle(AmigoActionBar bar) {
        Log.d(TAG, "setActionBarTitle");
        bar.setTitle(getString(R.string.category_picture));
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
        Glide.get(this).clearMemory();

    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory");
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        // Exceptions from back handling are logged and swallowed, so the activity stays open when
        // one occurs.
        try {
        	if (mFilepagerAdapter.getCurFragment() instanceof PictureOnlineFragment) {
				// False from onBack means the online page handled nothing, so the activity takes
				// the back press.
				boolean handled = picFragment.onBack();
				LogUtil.d(TAG, "onBack: ", String.valueOf(handled));
				if (!handled) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
        } catch(Exception e) {
            Log.e(TAG, "onBackPressed exception.", e);
        }
    }

    @Override
    protected void onSubPageSelected(int index) {
        LogUtil.d(TAG, "position: ", String.valueOf(index));
        leaveActionMode(index);
        updateOptionsMenu(index);
    }

    /**
     * Ends action mode on every tab except the one now selected, so a selection on a tab that is
     * no longer visible does not linger.
     */
    private void leaveActionMode(int position) {
        int count = mFilepagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (i != position) {
                Fragment fragment = mFilepagerAdapter.getItem(i);
                if (fragment instanceof PictureCategoryFragment) {
                    ((PictureCategoryFragment) fragment).leaveActionMode();
                } else {
                    if (fragment instanceof PictureAllFragment) {
                         ((PictureAllFragment) fragment).leaveActionMode();
                    }
                }
            }
        }
    }

    /**
     * The category and All tabs turn options-menu hide mode off and allow pager scrolling. The
     * online tab turns hide mode on and passes false to setEnableOnScrolling.
     */
    private void updateOptionsMenu(int index) {
        switch (index) {
            case TAB_CATEGORY:
            case TAB_ALL:
                setOptionsMenu(false);
                viewPager.setEnableOnScrolling(true);
                break;
                
            case TAB_ON_LINE:
                setOptionsMenu(true);
                viewPager.setEnableOnScrolling(false);
                // Runs once per resume: getOnlinePictureRedDotFlag is copied into the local flag,
                // the dot is removed, and mRedDotView is nulled so later selections skip this.
                if (mRedDotView != null) {
                    SharedPreferencesUtil.setOnlinePictureRedDotFlagLocal(this, SharedPreferencesUtil.getOnlinePictureRedDotFlag(this));
                    mRedDotView.setCompoundDrawablePadding(0);
                    mRedDotView.setCompoundDrawables(null, null, null, null);
                    mRedDotView = null;
                }
                break;

            default:
                break;
        }
    }
    
    
    private void setOptionsMenu(boolean visible) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(visible));
        setOptionsMenuHideMode(visible);
    }

    /**
     * Depth-first search that uses the deque as a stack. Children are pushed last to first, so the
     * first child is popped next: for a group with children A and B, B is pushed, then A, and A is
     * checked first. Returns the first TextView whose text equals the online tab label, or null;
     * contentEquals compares characters, so styled text still matches.
     */
    public TextView findRedDotView(View v) {
        TextView tv = null;
        ArrayDeque<View> deque = new ArrayDeque<View>();
        String text = getString(R.string.picture_online);
        deque.addLast(v);
        while (!deque.isEmpty()) {
            View tmp = deque.getLast();
            deque.pollLast();
            if (tmp instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) tmp;
                for (int i = vg.getChildCount() - 1; i >= 0; --i) {
                    deque.addLast(vg.getChildAt(i));
                }
            }
            if (tmp instanceof TextView) {
                if (text.contentEquals(((TextView) tmp).getText())) {
                    tv = (TextView) tmp;
                    break;
                }
            }
        }
        return tv;
    }
    
}
