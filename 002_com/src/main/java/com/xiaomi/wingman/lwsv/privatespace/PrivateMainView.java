/*
 * Builds the private-space main screen: it sets the content layout, then a two-page ViewPager
 * holding a category fragment and a directory fragment, then two action-bar tabs kept in step with
 * those pages. Page swipes are forwarded to the action bar to move its indicator and select the
 * matching tab, tab selection moves the pager, and leaving a tab ends the action mode of that
 * tab's fragment. Both links rely on tab index and page index being equal, so tabs and fragments
 * must be added in the same order.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.vivo.wingman.lwsv.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class PrivateMainView implements ViewPager.OnPageChangeListener, AmigoActionBar.TabListener{

    private ViewPager viewPager;
    private AmigoActionBar actionBar ;
    private MainPageAdapter mViewPagerAdapter;
    private static final String TAG = "FileManager_PrivateMainView";
    private AmigoActivity mActivity;
    private PrivateFragment curFragment;

    /**
     * initview must run first, since initViewPager and initTab use the viewPager and actionBar
     * fields it fills.
     */
    public PrivateMainView(AmigoActivity activity){
        mActivity = activity;
        initview();
        initViewPager();
        initTab();
    }

    private void initViewPager(){
        PrivateFragment privateCategoryFragment = new PrivateCategoryFragment();
        PrivateFragment privateDircetoryFragment = new PrivateDirectoryFragment();

        // Page 0 is the category fragment and page 1 the directory fragment; initTab adds its tabs
        // in that same order so tab positions map onto page indexes.
        mViewPagerAdapter = new MainPageAdapter(mActivity);
        mViewPagerAdapter.addChild(privateCategoryFragment);
        mViewPagerAdapter.addChild(privateDircetoryFragment);

        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
    }

    private void initTab(){
        // private action tab 1
        AmigoActionBar.Tab tab = actionBar.newTab().setText(mActivity.getResources().getString(R.string.tab_category))
                .setTextColor(getColorStateList())
                .setTabListener(this);
        actionBar.addTab(tab);

        // private action tab 2
        tab = actionBar.newTab().setText(mActivity.getResources().getString(R.string.tab_sd))
                .setTextColor(getColorStateList())
                .setTabListener(this);
        actionBar.addTab(tab);

    }

    /**
     * Loads the title color selector anew on each call; each tab gets it so its text color follows
     * the tab's selected state.
     */
    private ColorStateList getColorStateList(){
        Resources resource = (Resources)mActivity.getResources();
        ColorStateList csl = (ColorStateList)resource.getColorStateList(R.color.private_amigo_actionbar_title_color_light_selector);
        return csl;
    }

    private void initview() {
        mActivity.setContentView(R.layout.private_activity_main_layout);
        viewPager = (ViewPager) mActivity.findViewById(R.id.private_pager);
        actionBar =  mActivity.getAmigoActionBar();
        // tab navigation
        actionBar.setNavigationMode(2);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIndicatorBackgroundColor(Color.parseColor("#ffffffff"));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Forwards swipe progress so the action bar's tab indicator moves along with the pager.
        actionBar.onPageScrolled(arg0, arg1, arg2);
    }

    @Override
    public void onPageSelected(int postion) {
        Log.d(TAG, "onPageSelected: " + postion);
        // Selecting the tab with the same index keeps the tab bar in step after a swipe.
        actionBar.setSelectedNavigationItem(postion);

    }

    /**
     * Keeps every page fragment in its own list and returns the same instance from getItem, so the
     * fragments created in initViewPager are the ones shown and the ones getCurFragment returns.
     */
    public static class MainPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mListViews = new ArrayList<Fragment>();

        public MainPageAdapter(AmigoActivity mainActivity) {
            super(mainActivity.getFragmentManager());
        }

        void addChild(Fragment fragment) {
            mListViews.add(fragment);
        }

        List<Fragment> getAllChilds(){
            return mListViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // fragments are kept, not destroyed
        }

    }

    @Override
    public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabSelected: " + tab.getPosition());
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabUnselected: " + tab.getPosition());
        // The tab's position is the index of the page being left; that fragment's action mode is
        // ended so a selection does not stay open on a hidden page. The cast requires every page
        // to be a PrivateFragment.
        PrivateFragment lastFragment = (PrivateFragment)mViewPagerAdapter.getItem(tab.getPosition());
        lastFragment.finishActionMode();

    }

    public PrivateFragment getCurFragment() {
        // Reads the pager's current page index and returns that fragment from the adapter's list.
        return  (PrivateFragment)mViewPagerAdapter.getItem(viewPager.getCurrentItem());
    }
    
    public List<Fragment> getAllChildsOfViewPager(){
        return mViewPagerAdapter.getAllChilds();
    }
}
