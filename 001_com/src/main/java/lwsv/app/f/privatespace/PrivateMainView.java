/*
 * Builds the private-space main screen, a two-page ViewPager whose pages are tied to two action
 * bar tabs. The constructor sets the content view and grabs the pager and action bar, then fills
 * the pager with a category fragment and a directory fragment, then adds the matching tabs in the
 * same order. Choosing a tab moves the pager, and swiping the pager selects the tab. Leaving a tab
 * ends action mode in that tab's fragment.
 */
package lwsv.app.f.privatespace;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import lwsv.app.f.filemanager.R;

public class PrivateMainView implements AmigoActionBar.TabListener, ViewPager.OnPageChangeListener{
	private static final String TAG = "FileManager_PrivateMainView";

	private AmigoActionBar actionBar;
	private ViewPager viewPager;
    private MainPageAdapter mViewPagerAdapter;
    private AmigoActivity mActivity;
    private PrivateFragment curFragment;

    /**
     * The order is required: initViewPager needs the viewPager found by initview, and initTab
     * needs the action bar it fetched.
     */
    public PrivateMainView(AmigoActivity activity) {
    	this.mActivity = activity;

    	initview();
        initViewPager();
    	initTab();
    }

    private ColorStateList getColorStateList() {
        return mActivity.getResources().getColorStateList(R.color.private_amigo_actionbar_title_color_light_selector);
    }

    private void initTab() {
    	// Tabs are added in the same order as the pager children (category at 0, directory at 1),
    	// because tab positions are used directly as page indexes.
    	AmigoActionBar.Tab categoryTab = actionBar.newTab()
                .setText(mActivity.getResources().getString(R.string.tab_category))
                .setTextColor(getColorStateList())
                .setTabListener(this);
    	actionBar.addTab(categoryTab);

    	AmigoActionBar.Tab sdTab = actionBar.newTab()
                .setText(mActivity.getResources().getString(R.string.tab_sd))
                .setTextColor(getColorStateList())
                .setTabListener(this);
    	actionBar.addTab(sdTab);
    }

    private void initViewPager() {

        // Both pages are created once and held by the adapter's own list, so getItem always hands
        // back these same instances.
        PrivateCategoryFragment category = new PrivateCategoryFragment();
        PrivateDirectoryFragment directory = new PrivateDirectoryFragment();

        mViewPagerAdapter = new MainPageAdapter(mActivity);
        mViewPagerAdapter.addChild(category);
        mViewPagerAdapter.addChild(directory);
        viewPager.setAdapter(mViewPagerAdapter);
        // intiate view pager.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
    }

    private void initview() {
    	mActivity.setContentView(R.layout.private_activity_main_layout);
        viewPager = (ViewPager) mActivity.findViewById(R.id.private_pager);
        actionBar = mActivity.getAmigoActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // scrolling indicator backgroungd
        actionBar.setIndicatorBackgroundColor(Color.parseColor("#ffffffff"));
    }
    public List<Fragment> getAllChildsOfViewPager() {
        return mViewPagerAdapter.getAllChilds();
    }

    public PrivateFragment getCurFragment() {
    	// The fragment comes from the adapter's list at the pager's current index, and the cast
    	// assumes every child is a PrivateFragment.
    	return (PrivateFragment) mViewPagerAdapter.getItem(viewPager.getCurrentItem());
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Scroll offsets are passed to the action bar so its tab indicator follows a swipe.
		actionBar.onPageScrolled(arg0, arg1, arg2);
	}

	@Override
	public void onPageSelected(int arg0) {
		Log.d(TAG, "onPageSelected: " + arg0);
		// Keeps the selected tab in step with a swiped page.
		actionBar.setSelectedNavigationItem(arg0);
	}

	@Override
	public void onTabReselected(AmigoActionBar.Tab arg0, FragmentTransaction arg1) {

	}

	@Override
	public void onTabSelected(AmigoActionBar.Tab arg0, FragmentTransaction arg1) {
		Log.d(TAG, "onTabSelected: " + arg0.getPosition());
		// The tab position doubles as the page index, which holds only while tabs and pages are
		// added in the same order.
		viewPager.setCurrentItem(arg0.getPosition());
	}

	@Override
	public void onTabUnselected(AmigoActionBar.Tab arg0, FragmentTransaction arg1) {
		Log.d(TAG, "onTabUnselected: " + arg0.getPosition());
        // When focus leaves a tab, action mode is closed in the page that tab belongs to, so a
        // selection does not carry over into a page that can no longer be seen.
        Fragment f = mViewPagerAdapter.getItem(arg0.getPosition());
        PrivateFragment pf = (PrivateFragment)f;
        pf.finishActionMode();
	}

    public static class MainPageAdapter extends FragmentPagerAdapter {
        /**
         * Pages in display order; filled through addChild before the adapter is set on the pager.
         */
        private ArrayList<Fragment> mListViews = new ArrayList<Fragment>();

        public MainPageAdapter(AmigoActivity activity) {
            super(activity.getFragmentManager());
        }

        void addChild(Fragment f) {
            mListViews.add(f);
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
