/*
 * Builds the private-space screen: it sets the activity layout, fills a ViewPager with a category
 * page and a directory page, and adds two action-bar tabs in the same order so that a tab's
 * position matches its page index. The constructor's order of calls matters, because initview must
 * find the pager and action bar before initViewPager and initTab use them. Selecting a tab moves
 * the pager, selecting a page moves the tab, and leaving a tab finishes the action mode of that
 * tab's fragment.
 */
package com.quatalio.wingman.lwsv.privatespace;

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

import com.quatalio.wingman.lwsv.filemanager.R$color;
import com.quatalio.wingman.lwsv.filemanager.R$id;
import com.quatalio.wingman.lwsv.filemanager.R$layout;
import com.quatalio.wingman.lwsv.filemanager.R$string;

import java.util.ArrayList;
import java.util.List;

public class PrivateMainView implements AmigoActionBar.TabListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "FileManager_PrivateMainView";

    private ViewPager viewPager;
    private AmigoActionBar actionBar;
    private MainPageAdapter mViewPagerAdapter;
    private AmigoActivity mActivity;
    private PrivateFragment curFragment;

    public PrivateMainView(AmigoActivity activity) {
        this.mActivity = activity;
        initview();
        initViewPager();
        initTab();
    }

    private ColorStateList getColorStateList() {
        return mActivity.getResources().getColorStateList(
                R$color.private_amigo_actionbar_title_color_light_selector);
    }

    /**
     * Tabs are added category first and SD second, the same order as the pages in initViewPager;
     * onTabSelected and onTabUnselected use the tab position directly as the page index, so the
     * two orders must stay in step.
     */
    private void initTab() {
        String categoryStr = mActivity.getResources().getString(R$string.tab_category);
        AmigoActionBar.Tab categoryTab = actionBar
                .newTab()
                .setText(categoryStr)
                .setTextColor(getColorStateList())
                .setTabListener(this);
        actionBar.addTab(categoryTab);

        String sdStr = mActivity.getResources().getString(R$string.tab_sd);
        AmigoActionBar.Tab sdTab = actionBar.newTab().setText(sdStr)
                .setTextColor(getColorStateList())
                .setTabListener(this);
        actionBar.addTab(sdTab);
    }

    private void initViewPager() {
        // Adding the pages in this order makes index 0 the category fragment and index 1 the
        // directory fragment.
        Fragment fragment_home = new PrivateCategoryFragment();
        Fragment fragment_dir = new PrivateDirectoryFragment();
        mViewPagerAdapter = new MainPageAdapter(mActivity);
        mViewPagerAdapter.addChild(fragment_home);
        mViewPagerAdapter.addChild(fragment_dir);
        viewPager.setAdapter(mViewPagerAdapter);

        viewPager.setCurrentItem(0);
        // The listener is registered after setCurrentItem(0), so that first selection does not
        // reach onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * A pager adapter over a fixed list of fragments that addChild fills before the adapter is set
     * on the pager; getItem returns the same instances every time instead of creating new ones.
     */
    public static class MainPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mListViews;

        public MainPageAdapter(AmigoActivity activity) {
            super(activity.getFragmentManager());

            mListViews = new ArrayList<Fragment>();
        }

        void addChild(Fragment child) {
            mListViews.add(child);
        }

        /**
         * Returns the internal list itself, so callers see the live page list and can change it.
         */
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
         * The body is empty and super is not called, so FragmentPagerAdapter's default handling of
         * a page that leaves range does not run and its fragment is left in place.
         */
        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        }

    }

    private void initview() {
        mActivity.setContentView(R$layout.private_activity_main_layout);
        viewPager = (ViewPager) mActivity.findViewById(R$id.private_pager);
        actionBar = mActivity.getAmigoActionBar();
        actionBar.setNavigationMode(2);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setIndicatorBackgroundColor(Color.parseColor("#ffffffff"));
    }

    public List<Fragment> getAllChildsOfViewPager() {
        return mViewPagerAdapter.getAllChilds();
    }

    /**
     * Casts whatever page is current to PrivateFragment, so each page added to the adapter has to
     * be a PrivateFragment.
     */
    public PrivateFragment getCurFragment() {
        return (PrivateFragment) mViewPagerAdapter.getItem(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Passes the scroll offsets on so that the action bar can track the pager's movement.
        actionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected: " + position);
        // Keeps the selected action-bar tab in step with a page reached by swiping.
        actionBar.setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabSelected: " + tab.getPosition());
        // Uses the tab position as the page index, which is only correct while tabs and pages are
        // added in the same order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
        // The fragment of the tab being left has its action mode finished, so a selection started
        // on one page does not carry over to the other.
        Log.d(TAG, "onTabUnselected: " + tab.getPosition());
        ((PrivateFragment) mViewPagerAdapter.getItem(tab.getPosition())).finishActionMode();
    }
}
