/*
 * Builds the private-space screen. It sets the activity layout, switches the activity's action bar
 * to tab navigation, fills a ViewPager with a category page and a directory page, and adds two
 * matching tabs. Tabs and pages are kept in step both ways: choosing a tab moves the pager, and
 * selecting a page selects the tab, while scroll offsets are forwarded so that the tab indicator
 * follows a swipe. Leaving a tab ends the action mode of that tab's fragment. The constructor
 * calls initview first because it assigns viewPager and actionBar, which the other two init
 * methods use.
 */
package com.obtatec.filemanager.privatespace;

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

import com.obtatec.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class PrivateMainView implements AmigoActionBar.TabListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "FileManager_PrivateMainView";

    private ViewPager viewPager;

    private AmigoActionBar actionBar;

    private AmigoActivity mActivity;

    private MainPageAdapter mViewPagerAdapter;

    private PrivateFragment curFragment;

    public PrivateMainView(AmigoActivity activity) {
        mActivity = activity;
        initview();
        initViewPager();
        initTab();
    }

    /**
     * Builds the selector used for the tab title text color from a color resource.
     */
    private ColorStateList getColorStateList() {
        int id = R.color.private_amigo_actionbar_title_color_light_selector;
        return mActivity.getResources().getColorStateList(id);
    }

    private void initTab() {
        AmigoActionBar.Tab firstTab = actionBar.newTab().setText(mActivity.getResources().getString(R.string.tab_category))
                .setTextColor(getColorStateList()).setTabListener(this);
        // Tabs are added in the same order as the pager children, so a tab index equals a page
        // index. onTabSelected and onPageSelected both depend on this.
        actionBar.addTab(firstTab);

        AmigoActionBar.Tab sencondTab = actionBar.newTab().setText(mActivity.getResources().getString(R.string.tab_sd))
                .setTextColor(getColorStateList()).setTabListener(this);
        actionBar.addTab(sencondTab);
    }

    private void initViewPager() {
        PrivateCategoryFragment tabCategoryFragment = new PrivateCategoryFragment();
        PrivateDirectoryFragment tabSdFragment = new PrivateDirectoryFragment();
        mViewPagerAdapter = new MainPageAdapter(mActivity);
        // The order of addChild sets the page indices: 0 is the category page and 1 is the
        // directory page.
        mViewPagerAdapter.addChild(tabCategoryFragment);
        mViewPagerAdapter.addChild(tabSdFragment);
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
    }

    private void initview() {
        mActivity.setContentView(R.layout.private_activity_main_layout);
        viewPager = (ViewPager) mActivity.findViewById(R.id.private_pager);
        actionBar = mActivity.getAmigoActionBar();
        // tab navigation
        actionBar.setNavigationMode(2);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // Opaque white, in ARGB form, used for the tab indicator.
        int color  = Color.parseColor("#ffffffff");
        actionBar.setIndicatorBackgroundColor(color);
    }
    
    public List<Fragment> getAllChildsOfViewPager() {
        return mViewPagerAdapter.getAllChilds();
    }
    
    public PrivateFragment getCurFragment() {
        // The cast assumes that every pager child is a PrivateFragment.
        return (PrivateFragment) mViewPagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Returns the fragment instances created up front instead of creating them on demand, so
     * getItem always returns the same object for a position.
     */
    public static class MainPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mListViews;

        public MainPageAdapter(AmigoActivity activity) {
            super(activity.getFragmentManager());
            mListViews = new ArrayList<Fragment>();
        }

        void addChild(Fragment entity) {
            mListViews.add(entity);
        }

        List<Fragment> getAllChilds() {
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

        /**
         * The empty body replaces FragmentPagerAdapter's detach step, so a page that leaves the
         * offscreen range stays attached and keeps its state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Log.d(TAG, "onTabSelected: " + tab.getPosition());
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Log.d(TAG, "onTabUnselected: " + tab.getPosition());
        // Ends any selection mode on the page being left, so that a selection does not stay active
        // after the user switches tabs.
        PrivateFragment privateFragment = (PrivateFragment) mViewPagerAdapter.getItem(tab
                .getPosition());
        privateFragment.finishActionMode();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwarded so that the action bar's tab indicator moves with the swipe.
        actionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected: " + position);
        // Keeps the selected tab matched to a page that was reached by swiping.
        actionBar.setSelectedNavigationItem(position);
    }

}
