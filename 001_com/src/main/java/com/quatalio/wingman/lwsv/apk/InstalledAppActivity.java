/*
 * Hosts the installed-apps screen: a view pager whose pages are kept in mPages, with a local app
 * list always at index 0 and an online app page added at index 1 only when online apps are shown.
 * Action bar tabs are added in the same order as the pages, so tab position and page index match,
 * and onTabSelected and onPageSelected keep the two in step. Package add, change and remove
 * broadcasts are held back 500 ms through mHandler and then passed to the external fragment. Setup
 * waits until required runtime permissions are settled, and a red dot on the online tab label is
 * drawn in onResume and cleared once page 1 is shown.
 */
package com.quatalio.wingman.lwsv.apk;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quatalio.wingman.lwsv.config.ConfigManager;
import com.quatalio.wingman.lwsv.config.SharedPreferencesUtil;
import com.quatalio.wingman.lwsv.filemanager.FileManagerActivity;
import com.quatalio.wingman.lwsv.filemanager.FinishSelfReceiver;
import com.quatalio.wingman.lwsv.filemanager.R;
import com.quatalio.wingman.lwsv.filemanager.RuntimePermissionsManager;
import com.quatalio.wingman.lwsv.filemanager.Util;
import com.quatalio.wingman.lwsv.utils.LogUtil;
import com.quatalio.wingman.lwsv.view.GNViewPager;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class InstalledAppActivity extends FileManagerActivity implements ViewPager.OnPageChangeListener,
        AmigoActionBar.TabListener {

    private static final String TAG = "FileManager_InstalledAppActivity";

    public static final int SORT_TYPE_NAME = 0;
    public static final int SORT_TYPE_SIZE = 1;
    public static final int SORT_TYPE_DATE = 2;

    private GNViewPager mViewPager;
    private AmigoActionBar mActionBar;
    private ArrayList<Fragment> mPages;
    private ExternalAppFragment mExternalFragment;
    private HotAppFragment mHotFragment;
    private AppOnlineFragment mOnlineFragment;
    /**
     * Set to 0 in init before initView and passed to the ExternalAppFragment constructor, so it
     * must be assigned before the fragments are built.
     */
    private int mSt;
    private SharedPreferences mSharedPreference;
    private BroadcastReceiver mPackageRemovedReceiver;
    protected static final int UPDATE_UI = 10;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * handleMessage ignores msg.what and needs mExternalFragment to exist, which init guarantees
     * before the receiver is registered.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Intent intent = (Intent) msg.obj;
            mExternalFragment.handlePackageReceiver(intent);
        };
    };
    private FinishSelfReceiver mFinishReceiver;
    private TextView mRedDotView;
    /**
     * Sent with the permission request and matched again in isRequestPermissionsResult.
     */
    private int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;

    private class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getDataString();
            Log.d(TAG, "onReceive: " + action + " packageName:" + packageName);
            // getDataString gives the package URI string, so an empty value means there is no
            // package to act on.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Removing the pending message first means a burst of broadcasts within 500 ms
                // delivers only the last intent. For example, a REMOVED followed 100 ms later by
                // an ADDED reaches the fragment once, as the ADDED intent, even if they name
                // different packages.
                mHandler.removeMessages(UPDATE_UI);
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = intent;
                mHandler.sendMessageDelayed(msg, 500);
            }
        }

    }

    private boolean isShowOnlineApp() {
        // The special edition flag overrides the user preference, so the online page and its tabs
        // are never built there.
        if (ConfigManager.getInstance().isSpecialEdition()) {
            return false;
        }
        return SharedPreferencesUtil.isShowOnlineApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs here only when no permission request is needed; otherwise
        // onRequestPermissionsResult calls it once the user grants access.
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            if (RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
                Log.i(TAG, "need required permission.");
                RuntimePermissionsManager.requestRequiredPermissions(this,
                        REQUIRED_PERMISSIONS_REQUEST_CODE);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    private void init() {
        // The layout must be set before findViewById, and mViewPager must be assigned before
        // initActionBar, which calls setEnableOnScrolling on it.
        setContentView(R.layout.installed_app_activity);
        mViewPager = (GNViewPager) findViewById(R.id.pager);
        initActionBar();

        mSt = 0;
        /* 显示已安装界面 */
        initView();
        // The receivers and the download service are set up only here, so onDestroy must cope with
        // init never having run.
        registerUninstallReceiver();
        registerFinishReceiver();
        startService(new Intent(this, DownloadService.class));
    }

    private void registerFinishReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter filter = new IntentFilter("com.quatalio.wingman.lwsv.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, filter);

    }

    private void registerUninstallReceiver() {
        mPackageRemovedReceiver = new PackageRemovedReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);

        registerReceiver(mPackageRemovedReceiver, filter);
    }

    private void initActionBar() {
        mActionBar = this.getAmigoActionBar();
        // Swiping between pages is allowed only in tab mode; with a single page there is nothing
        // to swipe to.
        if (isShowOnlineApp()) {
            // tab navigation
            mActionBar.setNavigationMode(2);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mViewPager.setEnableOnScrolling(true);
        } else {
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mViewPager.setEnableOnScrolling(false);
        }
        /* 是否使用app图标 */
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(R.string.installed_app_actionbar_title);
    }

    private void initView() {
        mPages = new ArrayList<Fragment>();

        // The external fragment is added first so it always sits at index 0. Its tab is added only
        // when the online tab follows, so with online apps hidden there is one page and no tabs.
        initExtenalTab();
        initOnlineTab();

        MyPagerAdapter adapter = new MyPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        // A limit of 2 keeps both pages alive off screen, so switching tabs does not rebuild the
        // fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
    }

    private boolean isShowHotAppTab() {
        boolean b = ConfigManager.getInstance().isShow(
                "application",
                "recommendApp");
        Log.d(TAG, "isShowHotAppTab: " + b);
        return b;
    }

    private void initOnlineTab() {
        boolean isShow = isShowOnlineApp();
        Log.d(TAG, "isShowOnlineAppTab: " + isShow);
        if (isShow) {
            // Hot App
            AmigoActionBar.Tab tab = mActionBar.newTab().setText(R.string.installed_app_actionbar_tab_hot_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
            mOnlineFragment = new AppOnlineFragment();

            mPages.add(mOnlineFragment);
        }
    }

    private void initHopAppTab() {
        boolean isShow = isShowHotAppTab();
        if (isShow) {
            // Hot App
            AmigoActionBar.Tab tab = mActionBar.newTab().setText(R.string.installed_app_actionbar_tab_hot_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
            mHotFragment = new HotAppFragment();

            mPages.add(mHotFragment);
        }
    }

    private void initExtenalTab() {
        if (isShowOnlineApp()) {
            AmigoActionBar.Tab tab = mActionBar.newTab().setText(R.string.installed_app_actionbar_tab_external_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
        }
        mExternalFragment = (ExternalAppFragment) new ExternalAppFragment(mSt)
                .setActivity(this);
        mPages.add(mExternalFragment);
    }

    /**
     * getItem returns the fragments already built in mPages rather than making new ones, so the
     * pager and the rest of the activity share the same instances.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
        // The null checks cover the case where permissions were denied and init never registered
        // the receivers.
        stopService(new Intent(this, DownloadService.class));
        if (mPackageRemovedReceiver != null) {
            unregisterReceiver(mPackageRemovedReceiver);
        }
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
        }
        // Dropping every pending message stops a delayed package update from reaching the fragment
        // after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
        // Tab positions equal page indexes because tabs and pages are added in the same order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is discarded; the fragment on the current page decides whether the
        // item was handled.
        super.onOptionsItemSelected(item);
        int currPage = mViewPager.getCurrentItem();
        return mPages.get(currPage).onOptionsItemSelected(item);
    }

    @Override
    public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mActionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The check avoids selecting a tab that is already selected, which would route back
        // through onTabSelected into setCurrentItem again.
        if (mActionBar.getSelectedNavigationIndex() != position) {
            mActionBar.setSelectedNavigationItem(position);
        }
        // The external fragment is told about every page change, not only changes to its own page.
        mExternalFragment.onPageSelect(position);
        setOptionsMenu(position);
    }

    private void setOptionsMenu(int position) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(position));
        // The options menu is shown only on page 0. Swiping is turned off on page 1, so leaving
        // that page needs a tab tap.
        setOptionsMenuHideMode(position != 0);
        mViewPager.setEnableOnScrolling(position != 1);
        // The first visit to page 1 copies the flag from getOnlineAppRedDotFlag into the local
        // flag, strips the dot and nulls mRedDotView, so this clearing runs at most once for each
        // onResume that found the label.
        if (position == 1 && mRedDotView != null) {
            SharedPreferencesUtil.setOnlineAppRedDotFlagLocal(this, SharedPreferencesUtil.getOnlineAppRedDotFlag(this));
            mRedDotView.setCompoundDrawablePadding(0);
            mRedDotView.setCompoundDrawables(null, null, null, null);
            mRedDotView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPreferencesUtil.isShowAppRedDot(this)) {
            // The tab label view is found again on every resume because the dot is drawn on
            // whatever TextView currently shows the online tab text.
            TextView tv = findRedDotView(findViewById(R.id.amigo_action_bar_container));
            mRedDotView = tv;
            if (tv != null) {
                Drawable draw = getDrawable(R.drawable.red_dot_for_tab);
                // setCompoundDrawables uses the drawable's own bounds, so they must be set here,
                // otherwise the dot would draw with empty bounds.
                draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                mRedDotView.setCompoundDrawablePadding(this.getResources()
                        .getDimensionPixelSize(R.dimen.red_dot_padding));
                mRedDotView.setCompoundDrawables(null,
                        null, draw, null);
            }
        }

    }

    /**
     * Walks the view tree depth first, using the deque as a stack. Children are pushed last to
     * first, so the first child is popped first. For a container with children A and B, B is
     * pushed, then A, and A with its subtree is visited before B. Returns the first TextView whose
     * text equals the online tab label, or null if none matches.
     */
    public TextView findRedDotView(View amigoActionBarContainer) {
        String target = getString(R.string.installed_app_actionbar_tab_hot_app);
        ArrayDeque<View> traveler = new ArrayDeque<View>();
        traveler.addLast(amigoActionBarContainer);
        TextView ret = null;
        while (!traveler.isEmpty()) {
            View v = traveler.getLast();
            traveler.pollLast();
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                    traveler.addLast(vg.getChildAt(i));

                }
            }
            if (v instanceof TextView) {
                // contentEquals compares the characters of any CharSequence, so styled or spanned
                // tab text still matches the plain string.
                if (target.contentEquals(((TextView) v).getText())) {
                    ret = (TextView) v;
                    break;
                }

            }

        }
        return ret;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for other request codes are ignored. A denial hands off to deniedPermissions,
        // and a full grant runs the setup that onCreate skipped.
        if (isRequestPermissionsResult(requestCode)) {
            if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
                Log.i(TAG, "onRequestPermissionsResult deny");
                RuntimePermissionsManager.deniedPermissions(this);
            } else {
                init();
            }
        }
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        return (REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode);
    }
}
