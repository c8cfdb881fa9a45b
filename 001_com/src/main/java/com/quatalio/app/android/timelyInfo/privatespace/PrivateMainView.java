/*
 * Builds the private-space main screen: a two-page ViewPager holding a category fragment and a
 * directory fragment, kept in step with two action-bar tabs. The constructor must run initview
 * first, because initViewPager and initTab use the viewPager and actionBar that it looks up. Tab
 * positions match pager positions because tabs are added in the same order as the fragments;
 * selecting a tab moves the pager, and swiping the pager selects the tab. Leaving a tab ends any
 * action mode in that tab's fragment. getCurFragment exposes the fragment at the current pager
 * position.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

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

import com.quatalio.app.android.timelyInfo.filemanager.R$color;
import com.quatalio.app.android.timelyInfo.filemanager.R$id;
import com.quatalio.app.android.timelyInfo.filemanager.R$layout;
import com.quatalio.app.android.timelyInfo.filemanager.R$string;

import java.util.ArrayList;
import java.util.List;

public class PrivateMainView implements AmigoActionBar.TabListener, ViewPager.OnPageChangeListener {

    private AmigoActionBar actionBar;
    private ViewPager viewPager;
    private AmigoActivity mActivity;
    private static final String TAG = "FileManager_PrivateMainView";
    private MainPageAdapter mViewPagerAdapter;

    public PrivateMainView(AmigoActivity activity) {
        mActivity = activity;
        initview();
        initViewPager();
        initTab();
    }

    /**
     * Builds a fresh ColorStateList from the selector resource on each call, giving each tab its
     * own.
     */
    private ColorStateList getColorStateList() {
        return mActivity.getResources().getColorStateList(R$color.private_amigo_actionbar_title_color_light_selector);
    }

    private void initTab() {
        // Added first so that it gets tab position 0, matching the category fragment at pager
        // index 0.
        AmigoActionBar.Tab category = actionBar.newTab().setText(mActivity.getResources().getString(R$string.tab_category))
                .setTextColor(getColorStateList()).setTabListener(this);
        actionBar.addTab(category);

        AmigoActionBar.Tab directory = actionBar.newTab().setText(mActivity.getResources().getString(R$string.tab_sd))
                .setTextColor(getColorStateList()).setTabListener(this);
        actionBar.addTab(directory);
    }

    private void initViewPager() {
        PrivateCategoryFragment mainFragment = new PrivateCategoryFragment();
        PrivateDirectoryFragment directoryFragment = new PrivateDirectoryFragment();
        mViewPagerAdapter = new MainPageAdapter(mActivity);

        mViewPagerAdapter.addChild(mainFragment);
        mViewPagerAdapter.addChild(directoryFragment);
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so that initial selection does not reach
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Serves fragments from a list filled by addChild, and the list order is the page order.
     */
    public static class MainPageAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mListViews = new ArrayList<Fragment>();

        public MainPageAdapter(AmigoActivity activity) {
            super(activity.getFragmentManager());
        }

        void addChild(Fragment e) {
            mListViews.add(e);
        }

        /**
         * Returns the live list rather than a copy, so callers see the adapter's pages and can
         * change them.
         */
        List<Fragment> getAllChilds() {
            return mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) mListViews.get(position);
        }

    }

    private void initview() {
        mActivity.setContentView(R$layout.private_activity_main_layout);
        viewPager = (ViewPager) mActivity.findViewById(R$id.private_pager);

        actionBar = mActivity.getAmigoActionBar();
        // 2: tab navigation
        actionBar.setNavigationMode(2);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIndicatorBackgroundColor(Color.parseColor("#ffffffff"));
    }

    public List<Fragment> getAllChildsOfViewPager() {
        return mViewPagerAdapter.getAllChilds();
    }

    /**
     * Casts the fragment at the current pager index, so every page added must be a
     * PrivateFragment.
     */
    public PrivateFragment getCurFragment() {
        return (PrivateFragment) mViewPagerAdapter.getItem(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        actionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected: " + position);
        // Keeps the selected tab in step with the page the user swiped to.
        actionBar.setSelectedNavigationItem(position);
    }

    @Override
    public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction transaction) {

    }

    @Override
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction transaction) {
        Log.d(TAG, "onTabSelected: " + tab.getPosition());
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction transaction) {
        Log.d(TAG, "onTabUnselected: " + tab.getPosition());
        PrivateFragment tempFragment = (PrivateFragment) mViewPagerAdapter.getItem(tab.getPosition());
        // Ends action mode in the fragment of the tab being left, so a selection doesn't carry
        // over into a page that is no longer shown.
        tempFragment.finishActionMode();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
