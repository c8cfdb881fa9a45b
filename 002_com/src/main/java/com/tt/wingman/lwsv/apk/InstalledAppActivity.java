/*
 * Runs an installed-apps screen as a pager of fragments. An external-apps page is always built,
 * and an online-apps page with action-bar tabs is added only when the edition is not special and a
 * preference allows it. After the runtime-permission step, init builds the layout, action bar,
 * pages and receivers and starts DownloadService, which onDestroy stops. Tab taps and pager swipes
 * are kept in sync by position. Package broadcasts are batched through a handler and passed to the
 * external-apps fragment. A red dot drawn on the online tab in onResume is cleared on the first
 * visit to that page.
 */
package com.tt.wingman.lwsv.apk;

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
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.wingman.lwsv.ad.view.GNViewPager;
import com.huawei.wingman.lwsv.config.ConfigManager;
import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.FileManagerActivity;
import com.vivo.wingman.lwsv.filemanager.FinishSelfReceiver;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.RuntimePermissionsManager;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class InstalledAppActivity extends FileManagerActivity implements
        ViewPager.OnPageChangeListener, AmigoActionBar.TabListener {
    private static final String TAG = "FileManager_InstalledAppActivity";

    /**
     * Page order matches tab order: index 0 is always the external-apps fragment and index 1, when
     * present, is the online fragment, so pager positions and tab positions can be used
     * interchangeably.
     */
    private ArrayList<Fragment> mPages;
    private GNViewPager mViewPager;
    private AmigoActionBar mActionBar;

    public static final int SORT_TYPE_NAME = 0;
    public static final int SORT_TYPE_SIZE = 1;
    public static final int SORT_TYPE_DATE = 2;
    @SuppressWarnings("unused")
    private HotAppFragment mHotFragment;
    private ExternalAppFragment mExternalFragment;
    private AppOnlineFragment mOnlineFragment;
    /**
     * Set to SORT_TYPE_NAME in init and passed to the external fragment's constructor; nothing
     * else here changes it.
     */
    private int sortType;
    private BroadcastReceiver mPackageRemovedReceiver;
    /**
     * Holds the online tab's label view while its red dot is shown; it is nulled once the dot is
     * cleared, so clearing happens at most once per onResume.
     */
    private TextView mRedDotView;
    private SharedPreferences mSharedPreference;
    private FinishSelfReceiver mFinishReceiver;

    /**
     * Receives only the UPDATE_UI messages posted by PackageRemovedReceiver, whose obj is always
     * the broadcast Intent; mExternalFragment is set in init, before the receiver is registered.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            mExternalFragment.handlePackageReceiver(intent);
        }
    };

    protected static final int UPDATE_UI = 10;

    /**
     * Matched against the request code in onRequestPermissionsResult so results for other requests
     * are ignored.
     */
    private int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            // When this check returns false, setup runs immediately; otherwise init is deferred
            // until onRequestPermissionsResult reports the grant.
            if (!RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
                init();
            } else {
                Log.i(TAG, "need required permission.");
                RuntimePermissionsManager
                        .requestRequiredPermissions(
                                this,
                                REQUIRED_PERMISSIONS_REQUEST_CODE);
            }
        } else {
            init();
        }
    }

    private void init() {
        setContentView(R.layout.installed_app_activity);
        // The pager must be looked up before initActionBar, which toggles its scrolling, and
        // initView must follow initActionBar because the tabs are added to mActionBar.
        mViewPager = (GNViewPager) findViewById(R.id.pager);
        initActionBar();
        sortType = SORT_TYPE_NAME;
        initView();
        registerUninstallReceiver();
        registerFinishReceiver();

        Intent intent = new Intent(this, DownloadService.class);
        startService(intent);
    }

    private void registerFinishReceiver() {
            mFinishReceiver = new FinishSelfReceiver(this);
            // Lets another component close this activity by broadcasting this action, which
            // FinishSelfReceiver handles.
            IntentFilter intentFilter = new IntentFilter(
                    "com.vivo.wingman.lwsv.filemanager.intent.action.finish");
            this.registerReceiver(mFinishReceiver, intentFilter);
    }

    private void registerUninstallReceiver() {
        mPackageRemovedReceiver = new PackageRemovedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package URI as data; without this scheme the filter would not
        // match them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        registerReceiver(mPackageRemovedReceiver, intentFilter);
    }

    private void initView() {
        mPages = new ArrayList<Fragment>();
        // external app tab
        initExtenalTab();
        // online app tab
        initOnlineTab();
        // With the online tab hidden there is only one page and no tabs, so the pager shows just
        // the external list.
        mViewPager.setAdapter(new MyPagerAdapter(getFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side alive, which with at most two pages means neither
        // fragment is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
    }

    private void initOnlineTab() {
        boolean isShowOnlineAppTab = isShowOnlineApp();
        Log.d(TAG, "isShowOnlineAppTab: " + isShowOnlineAppTab);
        if (isShowOnlineAppTab) {
            AmigoActionBar.Tab onlineAppTab = mActionBar.newTab()
                    .setText(R.string.installed_app_actionbar_tab_hot_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, onlineAppTab);
            mActionBar.addTab(onlineAppTab);
            mOnlineFragment = new AppOnlineFragment();
            mPages.add(mOnlineFragment);
        }
    }

    private void initExtenalTab() {
        // The external tab gets a visible tab only in tabbed mode; its fragment is added in every
        // case so page 0 always exists.
        if (isShowOnlineApp()) {
            AmigoActionBar.Tab _externalAppTab = mActionBar
                    .newTab()
                    .setText(
                            R.string.installed_app_actionbar_tab_external_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar,
                    _externalAppTab);
            mActionBar.addTab(_externalAppTab);
        }
        mExternalFragment = new ExternalAppFragment(sortType);
        mExternalFragment.setActivity(this);
        mPages.add(mExternalFragment);
    }

    private void initHopAppTab() {
        boolean isShowHotAppTab = ConfigManager.getInstance().isShow(
                "application", "recommendApp");
        Log.d(TAG, "isShowHotAppTab: " + isShowHotAppTab);
        if (isShowHotAppTab) {
            AmigoActionBar.Tab _hotAppTab = mActionBar
                    .newTab()
                    .setText(R.string.installed_app_actionbar_tab_hot_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, _hotAppTab);
            mActionBar.addTab(_hotAppTab);
            mHotFragment = new HotAppFragment();
            mPages.add(mHotFragment);
        }
    }

    private void initActionBar() {
        mActionBar = this.getAmigoActionBar();
        if (isShowOnlineApp()) {
            // tab navigation mode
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

    private boolean isShowOnlineApp() {
        // Both conditions must hold: a special edition never shows online apps, whatever the
        // preference says.
        return !ConfigManager.getInstance().isSpecialEdition()
                && SharedPreferencesUtil.isShowOnlineApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
      // The dot is added on every resume while the preference flag is set, and setOptionsMenu
      // removes it when page 1 is reached.
      if (SharedPreferencesUtil.isShowAppRedDot(this)) {
            View root = findViewById(R.id.amigo_action_bar_container);
            mRedDotView = findRedDotView(root);
            if (null != mRedDotView) {
                Drawable focusIcon = getDrawable(R.drawable.red_dot_for_tab);
                // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is
                // used as its width and height.
                focusIcon.setBounds(0, 0, focusIcon.getMinimumWidth(),
                        focusIcon.getMinimumHeight());
                mRedDotView
                        .setCompoundDrawablePadding(getResources()
                                .getDimensionPixelSize(R.dimen.red_dot_padding));
                mRedDotView.setCompoundDrawables(null, null, focusIcon, null);
            }
        }
    }

    public TextView findRedDotView(View root) {
        // The deque is used as a stack for an iterative depth-first search, which avoids recursion
        // over the action bar's view tree.
        ArrayDeque<View> arr = new ArrayDeque<View>();
        if (null == root) {
            return null;
        }
        arr.addLast(root);
        TextView redDotView;
        while (!arr.isEmpty()) {
            View temp = arr.getLast();
            arr.pollLast();
            if (temp instanceof ViewGroup) {
                int count = ((ViewGroup) temp).getChildCount();
                // Children are pushed in reverse so the first child is popped first; for children
                // A and B, B is pushed, then A, and A is visited next, giving a left-to-right
                // pre-order walk.
                for (int i = count - 1; i >= 0; i--) {
                    arr.addLast(((ViewGroup) temp).getChildAt(i));
                }
            }
            if (temp instanceof TextView) {
                // The tab is found by matching its label text, and the first TextView that matches
                // is returned; null means no such tab exists, for example when the online tab is
                // hidden.
                if (getString(R.string.installed_app_actionbar_tab_hot_app)
                        .contentEquals(((TextView) temp).getText())) {
                    redDotView = (TextView) temp;
                    return redDotView;
                }
            }
        }
        return null;
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int arg0) {
            return mPages.get(arg0);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

    }

    @Override
    public void onTabReselected(AmigoActionBar.Tab arg0, FragmentTransaction arg1) {
    }

    @Override
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction arg1) {
        // Tab position equals page index because tabs and pages are added in the same order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(AmigoActionBar.Tab arg0, FragmentTransaction arg1) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem arg0) {
        // The superclass result is ignored; the item is always handled by the fragment on the
        // current page, and its return value is returned.
        super.onOptionsItemSelected(arg0);
        int item = mViewPager.getCurrentItem();
        Fragment fragment = mPages.get(item);
        return fragment.onOptionsItemSelected(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Forwards scroll progress so the action bar's tab indicator follows the swipe.
        mActionBar.onPageScrolled(arg0, arg1, arg2);
    }

    @Override
    public void onPageSelected(int arg0) {
        // Updating the tab only when it differs skips redundant selection, for example after a tab
        // tap has already moved the pager.
        if (mActionBar.getSelectedNavigationIndex() != arg0) {
            mActionBar.setSelectedNavigationItem(arg0);
        }
        // The external fragment is told about every page change, including moves away from its own
        // page.
        mExternalFragment.onPageSelect(arg0);
        setOptionsMenu(arg0);
    }

    private void setOptionsMenu(int arg0) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(arg0));
        // The options menu is shown only on page 0; scrolling is disabled on page 1, so leaving
        // the online page relies on tabs.
        setOptionsMenuHideMode(arg0 != 0);
        mViewPager.setEnableOnScrolling(arg0 != 1);
        // On the first arrival at page 1 with the dot showing, the remote red-dot flag is copied
        // to the local flag, the drawable and padding are removed, and the reference is dropped.
        if (arg0 == 1 && null != mRedDotView) {
            SharedPreferencesUtil
                    .setOnlineAppRedDotFlagLocal(
                            this,
                            SharedPreferencesUtil
                                    .getOnlineAppRedDotFlag(this));
            mRedDotView.setCompoundDrawablePadding(0);
            mRedDotView.setCompoundDrawables(null, null, null, null);
            mRedDotView = null;
        }
    }

    private class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getDataString();
            Log.d(TAG, "onReceive: " + action + " packageName:" + packageName);
            // Broadcasts without a package URI are dropped before the action is checked.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Any pending update is replaced, so a burst of broadcasts within 500 ms produces
                // one call carrying the last intent.
                mHandler.removeMessages(UPDATE_UI);
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = intent;
                mHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
        Intent intent = new Intent(this, DownloadService.class);
        stopService(intent);
        // The receivers are null when init never ran, for example while permissions were pending
        // or denied, so they are unregistered only if set.
        if (null != mPackageRemovedReceiver) {
            unregisterReceiver(mPackageRemovedReceiver);
        }
        if (null != mFinishReceiver) {
            unregisterReceiver(mFinishReceiver);
        }
        // Drops a pending delayed update so the external fragment is not called after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Only the result of this activity's own permission request starts init; any denial goes
        // to deniedPermissions instead.
        if (!isRequestPermissionsResult(requestCode)) {
            return;
        }

        if (RuntimePermissionsManager.hasDeniedPermissions(permissions,
                grantResults)) {
            Log.i(TAG, "onRequestPermissionsResult deny");
            RuntimePermissionsManager.deniedPermissions(this);
        } else {
            init();
        }
    }
}
