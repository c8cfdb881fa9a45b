/*
 * Shows a screen of one or two swipeable pages and keeps the action-bar tabs, pages, options menu
 * and a red-dot badge in step. The ExternalAppFragment page is always present; an
 * AppOnlineFragment page and matching tabs are added only when online apps are enabled. Setup in
 * init runs directly from onCreate, or, when runtime permissions are still missing, only after
 * onRequestPermissionsResult reports a grant. Package add, change and remove broadcasts are
 * coalesced through mHandler and handed to the external-app fragment, and the receivers and
 * DownloadService started in init are released in onDestroy.
 */
package com.quatalio.app.android.timelyInfo.apk;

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

import com.quatalio.app.android.timelyInfo.config.ConfigManager;
import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.filemanager.FileManagerActivity;
import com.quatalio.app.android.timelyInfo.filemanager.FinishSelfReceiver;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.RuntimePermissionsManager;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.view.GNViewPager;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class InstalledAppActivity extends FileManagerActivity implements ViewPager.OnPageChangeListener,
        AmigoActionBar.TabListener {
    private static final String TAG = "FileManager_InstalledAppActivity";
    /** 排序类型 - 名称 */
    public static final int SORT_TYPE_NAME = 0;
    /** 排序类型 - 大小 */
    public static final int SORT_TYPE_SIZE = 1;
    /** 排序类型 - 最后修改日期 */
    public static final int SORT_TYPE_DATE = 2;

    private GNViewPager mViewPager;
    private AmigoActionBar mActionBar;

    /**
     * This is the only what value posted to mHandler; handleMessage does not check it and treats
     * every message as carrying a package Intent.
     */
    protected static final int UPDATE_UI = 10;

    /**
     * Backs MyPagerAdapter. Index 0 is always the external-app fragment and index 1, when present,
     * is the online fragment, so page indices match tab positions.
     */
    private ArrayList<Fragment> mPages;
    private AppOnlineFragment mOnlineFragment;
    private ExternalAppFragment mExternalFragment;
    private HotAppFragment mHotFragment;
    /**
     * Set to 0 in init before initView passes it to the ExternalAppFragment constructor.
     */
    private int mSt;
    private SharedPreferences mSharedPreference;

    /**
     * Tab title view that carries the red dot. It is found in onResume and set back to null once
     * the online page is shown, so the dot is cleared at most once per resume.
     */
    private TextView mRedDotView;

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the activity. It hands the Intent from the latest package broadcast to the
     * external fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            mExternalFragment.handlePackageReceiver(intent);
        }

    };
    private FinishSelfReceiver mFinishReceiver;
    private BroadcastReceiver mPackageRemovedReceiver;

    /**
     * Serves mPages directly, so mPages must be filled before initView sets the adapter.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    /**
     * Order matters: the layout must exist before findViewById, mViewPager before initActionBar
     * toggles its scrolling, and mActionBar before initView adds tabs.
     */
    private void init(){
        setContentView(R.layout.installed_app_activity);
        mViewPager = (GNViewPager) findViewById(R.id.pager);
        initActionBar();
        mSt = 0;
        initView();
        registerUninstallReceiver();
        registerFinishReceiver();

        startService(new Intent(this, DownloadService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the build needs runtime permissions and some are missing, init is deferred until a
        // grant arrives with request code 1001.
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            if (RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
                Log.i(TAG, "need required permission.");
                RuntimePermissionsManager.requestRequiredPermissions(this, REQUIRED_PERMISSIONS_REQUEST_CODE);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    private boolean isShowOnlineApp() {
        return !ConfigManager.getInstance().isSpecialEdition()
                && SharedPreferencesUtil.isShowOnlineApp(this);
    }

    /** Depth-first search below root for the text view showing the online app tab title. */
    public TextView findRedDotView(View root) {
        // Children are pushed in reverse, so the first child is popped next, giving a
        // first-child-first pre-order walk. For a group with children A and B, A and its whole
        // subtree are checked before B. The result is the first TextView whose text equals the tab
        // title, or null.
        ArrayDeque<View> stack = new ArrayDeque<>();
        stack.addLast(root);
        while (!stack.isEmpty()) {
            View view = stack.getLast();
            stack.pollLast();
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    stack.addLast(viewGroup.getChildAt(i));
                }
            }
            if (view instanceof TextView) {
                String text = getString(R.string.installed_app_actionbar_tab_hot_app);
                if (text.contentEquals(((TextView) view).getText())) {
                    return (TextView) view;
                }
            }
        }
        return null;
    }

    /**
     * Called from onPageSelected with the new index. Index 0 turns hide mode off, and index 1 is
     * the only index for which false is passed to setEnableOnScrolling.
     */
    private void setOptionsMenu(int index) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(index));
        setOptionsMenuHideMode(index != 0);
        mViewPager.setEnableOnScrolling(index != 1);
        // Online app tab opened: remember the red dot as seen and remove it.
        if (index == 1 && mRedDotView != null) {
            // Copies the current red-dot flag into the local flag before the badge is removed from
            // the view.
            SharedPreferencesUtil.setOnlineAppRedDotFlagLocal(this,
                    SharedPreferencesUtil.getOnlineAppRedDotFlag(this));
            mRedDotView.setCompoundDrawablePadding(0);
            mRedDotView.setCompoundDrawables(null, null, null, null);
            mRedDotView = null;
        }
    }

    /**
     * External tab and page are added before the online ones so indices line up. An offscreen
     * limit of 2 covers both pages, so neither is torn down on a switch.
     */
    private void initView() {
        mPages = new ArrayList<Fragment>();
        initExtenalTab();
        initOnlineTab();
        mViewPager.setAdapter(new MyPagerAdapter(getFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
    }

    private void initOnlineTab() {
        // Uses the same title string that findRedDotView searches for, so the red dot lands on
        // this tab.
        boolean show = isShowOnlineApp();
        Log.d(TAG, "isShowOnlineAppTab: " + show);
        if (show) {
            AmigoActionBar.Tab tab = mActionBar
                    .newTab()
                    .setText(R.string.installed_app_actionbar_tab_hot_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
            mOnlineFragment = new AppOnlineFragment();
            mPages.add(mOnlineFragment);
        }
    }

    private void initHopAppTab() {
        boolean hot_show = ConfigManager.getInstance().isShow("application", "recommendApp");
        Log.d(TAG, "isShowHotAppTab: " + hot_show);
        if (hot_show) {
            AmigoActionBar.Tab tab = mActionBar
                    .newTab()
                    .setText(R.string.installed_app_actionbar_tab_hot_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
            mHotFragment = new HotAppFragment();
            mPages.add(mHotFragment);
        }
    }

    private void initExtenalTab() {
        // The external tab exists only alongside the online tab. With online apps off there are no
        // tabs, just the single external page.
        if (isShowOnlineApp()) {
            AmigoActionBar.Tab tab = mActionBar
                    .newTab()
                    .setText(R.string.installed_app_actionbar_tab_external_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
        }
        mExternalFragment = new ExternalAppFragment(mSt).setActivity(this);
        mPages.add(mExternalFragment);
    }

    private void initActionBar() {
        mActionBar = getAmigoActionBar();
        // With online apps shown, navigation mode 2 is set and the title and home are hidden, and
        // swiping is enabled. Otherwise the title and home stay visible and swiping is off, since
        // there is only one page.
        if (isShowOnlineApp()) {
            mActionBar.setNavigationMode(2);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mViewPager.setEnableOnScrolling(true);
        } else {
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mViewPager.setEnableOnScrolling(false);
        }
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(R.string.installed_app_actionbar_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPreferencesUtil.isShowAppRedDot(this)) {
            // The view is searched again on every resume because setOptionsMenu drops mRedDotView
            // after clearing the dot.
            View rootView = findViewById(R.id.amigo_action_bar_container);
            mRedDotView = findRedDotView(rootView);
            if (mRedDotView != null) {
                Drawable drawable = getDrawable(R.drawable.red_dot_for_tab);
                // setBounds is required because setCompoundDrawables, unlike the
                // WithIntrinsicBounds variant, draws with the drawable's current bounds. The dot
                // goes to the right of the text.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mRedDotView.setCompoundDrawablePadding(getResources()
                        .getDimensionPixelSize(R.dimen.red_dot_padding));
                mRedDotView
                        .setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
        stopService(new Intent(this, DownloadService.class));
        // These receivers stay null when init never ran, for example after a permission denial,
        // hence the null checks.
        if (mPackageRemovedReceiver != null) {
            unregisterReceiver(mPackageRemovedReceiver);
        }
        if (null != mFinishReceiver) {
            unregisterReceiver(mFinishReceiver);
        }

        // Drops any pending UPDATE_UI so handleMessage cannot reach the fragment after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored; the fragment of the current page decides whether the
        // item was handled.
        super.onOptionsItemSelected(item);
        int position = mViewPager.getCurrentItem();
        boolean r = mPages.get(position).onOptionsItemSelected(item);
        return r;
    }

    private void registerFinishReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter filter = new IntentFilter("com.quatalio.app.android.timelyInfo.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, filter);
    }

    private void registerUninstallReceiver() {
        mPackageRemovedReceiver = new PackageRemovedReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them. The actions added below share the scheme.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        registerReceiver(mPackageRemovedReceiver, filter);
    }

    private class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getDataString();
            Log.d(TAG, "onReceive: " + action + " packageName:" + packageName);
            // getDataString returns the whole package: URI rather than a bare name; null or empty
            // data ends handling.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {// 添加一个新应用程序时
                // Debounces bursts: each broadcast cancels the pending message and reposts 500 ms
                // later, so only the last intent is delivered. For example, ADDED at 0 ms and
                // CHANGED at 200 ms yield one call, with CHANGED, at 700 ms.
                mHandler.removeMessages(UPDATE_UI);
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = intent;
                mHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Forwards swipe offsets to the action bar while a page is dragged.
        mActionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The tab is changed only when it differs from the page, so a swipe and a tab tap settle
        // on the same index.
        if (mActionBar.getSelectedNavigationIndex() != position) {
            mActionBar.setSelectedNavigationItem(position);
        }
        // The external fragment is told of every page change, not only when its own page becomes
        // current.
        mExternalFragment.onPageSelect(position);
        setOptionsMenu(position);
    }

    @Override
    public void onTabReselected(AmigoActionBar.Tab tab,
                                FragmentTransaction transaction) {
    }

    @Override
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction transaction) {
        // Tab position can be used as the page index because tabs and pages are added in the same
        // order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(AmigoActionBar.Tab tab,
                                FragmentTransaction transaction) {
    }

    /**
     * Instance field initialized before onCreate runs; it is used both to request permissions and
     * to match the result.
     */
    private int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isRequestPermissionsResult(requestCode)) {
            return;
        }
        // On denial init never runs, leaving the receivers and DownloadService unstarted.
        if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
            Log.i(TAG, "onRequestPermissionsResult deny");
            RuntimePermissionsManager.deniedPermissions(this);
        } else {
            init();
        }
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        if (REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode) {
            return true;
        }
        return false;
    }
}
