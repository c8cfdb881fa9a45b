/*
 * Builds the private-space main screen. It sets the content layout, puts the action bar into tab
 * navigation with two tabs, and backs a ViewPager with a category fragment and a directory
 * fragment. The tabs and the pager stay in step through listener callbacks: choosing a tab moves
 * the pager, and page selection and scrolling are forwarded back to the action bar. Leaving a tab
 * ends action mode on the fragment at that tab's index.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$color;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;

import java.util.ArrayList;
import java.util.List;

public class PrivateMainView implements AmigoActionBar.TabListener,ViewPager.OnPageChangeListener {
    private static final String TAG = "FileManager_PrivateMainView";
    private MainPageAdapter mViewPagerAdapter;
    private AmigoActionBar actionBar;
    private AmigoActivity mActivity;
    private ViewPager viewPager; 
    private PrivateFragment curFragment; 

    public PrivateMainView(AmigoActivity activity){
        this.mActivity = activity;
        // The order is required: initview finds the pager and the action bar that initViewPager
        // and initTab then use, and null fields would make them throw.
        initview();
        initViewPager();
        initTab(); 
    }
    
    private ColorStateList getColorStateList(){
        return mActivity.getResources().getColorStateList(R$color.private_amigo_actionbar_title_color_light_selector);
    }
    
    /**
     * Tabs are added in the same order as the pager children, so tab position and page index
     * match: 0 is the category tab and 1 is the other tab.
     */
    private void initTab(){
        AmigoActionBar.TabListener tabListener = this;      
        AmigoActionBar.Tab tab1 = actionBar.newTab()
                .setText(mActivity.getResources().getString(R$string.tab_category))
                .setTextColor(getColorStateList())
                .setTabListener(tabListener);
        actionBar.addTab(tab1);
        AmigoActionBar.Tab tab2 = actionBar.newTab()
                .setText(mActivity.getResources().getString(R$string.tab_sd))
                .setTextColor(getColorStateList())
                .setTabListener(tabListener);
        actionBar.addTab(tab2);
    }

    private void initViewPager(){
        PrivateCategoryFragment f1 = new PrivateCategoryFragment();
        PrivateDirectoryFragment f2 = new PrivateDirectoryFragment();
        mViewPagerAdapter = new MainPageAdapter(mActivity);
        // Index 0 is the category fragment and index 1 is the directory fragment. The tab
        // callbacks rely on this matching the tab order.
        mViewPagerAdapter.addChild(f1);
        mViewPagerAdapter.addChild(f2);
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setCurrentItem(0);
        // Registering this object as the page listener lets swipes update the selected tab.
        viewPager.setOnPageChangeListener(this);
    }

    private void initview(){
        mActivity.setContentView(R$layout.private_activity_main_layout);
        viewPager = (ViewPager)mActivity.findViewById(R$id.private_pager);
        actionBar = mActivity.getAmigoActionBar();
        // tab navigation mode
        actionBar.setNavigationMode(2);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // The indicator color is parsed from an opaque ARGB hex string.
        actionBar.setIndicatorBackgroundColor(Color.parseColor("#ffffffff"));
    }
    
    public List<Fragment> getAllChildsOfViewPager(){
        // Returns the adapter's own list, not a copy, so changes through it affect the pager.
        return mViewPagerAdapter.getAllChilds();
    }
    
    public PrivateFragment getCurFragment(){
        // Casts the child at the pager's current index. This only works while every child added in
        // initViewPager is a PrivateFragment.
        return (PrivateFragment) mViewPagerAdapter.getItem(viewPager.getCurrentItem());    
    }
    
    @Override
    public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
    
    }

    @Override
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabSelected: " + tab.getPosition());
        // The tab position is used directly as the page index because tabs and pages are added in
        // the same order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabUnselected: " + tab.getPosition());
        // Finds the fragment at the index of the tab being left and ends its action mode, so a
        // selection does not stay active on a page that is no longer shown.
        PrivateFragment fragment = (PrivateFragment) mViewPagerAdapter.getItem(tab.getPosition());
        fragment.finishActionMode();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Scroll progress is passed to the action bar unchanged so the tab strip can follow the
        // swipe.
        actionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected: " + position);
        // Keeps the selected tab in step when the page changes by swiping rather than by tapping a
        // tab.
        actionBar.setSelectedNavigationItem(position);
    }

    /**
     * Serves fragments from a fixed list that is filled before the pager adapter is set. getItem
     * hands back the same instances each time instead of creating new ones.
     */
    public static class MainPageAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mListViews;
        
        public MainPageAdapter(AmigoActivity activity) {
            super(activity.getFragmentManager());
            mListViews = new ArrayList<Fragment>();
        }
        
        void addChild(Fragment fragment){
            mListViews.add(fragment);
        }
        
        List<Fragment> getAllChilds() {
            return mListViews;
        }

        @Override
        public int getCount() {
            // The page count is the number of children added so far.
            return mListViews.size();
        }
      
        @Override
        public Fragment getItem(int position) {
            return mListViews.get(position);
        }
      
        // fragments are kept alive, nothing is destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

}
