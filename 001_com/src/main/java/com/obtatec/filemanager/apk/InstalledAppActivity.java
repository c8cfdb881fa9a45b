/*
 * Shows installed apps in a swipeable pager whose pages are mirrored by action bar tabs. Page 0
 * always holds the external apps fragment; page 1, if present, holds either the online apps page
 * or the hot apps page, chosen by configuration. All building of views is deferred until required
 * runtime permissions are granted, either directly in onCreate or in the permission result
 * callback. Package add, change and remove broadcasts are collapsed through a delayed handler
 * message before reaching the external apps fragment, and a red dot drawn on the second tab in
 * onResume is cleared once that page is selected.
 */
package com.obtatec.filemanager.apk;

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

import com.obtatec.filemanager.FileManagerActivity;
import com.obtatec.filemanager.FinishSelfReceiver;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.RuntimePermissionsManager;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.config.ConfigManager;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.view.GNViewPager;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class InstalledAppActivity extends FileManagerActivity implements ViewPager.OnPageChangeListener, AmigoActionBar.TabListener {
    public static final int SORT_TYPE_DATE = 2;
    public static final int SORT_TYPE_NAME = 0;
    public static final int SORT_TYPE_SIZE = 1;
    private static final String TAG = "FileManager_InstalledAppActivity";
    /**
     * Message code for package updates; the receiver removes any pending one before posting, so a
     * burst of broadcasts ends in a single update.
     */
    protected static final int UPDATE_UI = 10;
    private AmigoActionBar mActionBar;
    private ExternalAppFragment mExternalFragment;
    private FinishSelfReceiver mFinishReceiver;
    private HotAppFragment mHotFragment;
    /**
     * Created with the no-argument constructor while the activity is constructed, so messages run
     * on the main thread; it ignores msg.what and treats every message's obj as a package
     * broadcast intent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            mExternalFragment.handlePackageReceiver(intent);
        }
    };
    private AppOnlineFragment mOnlineFragment;
    private BroadcastReceiver mPackageRemovedReceiver;
    private ArrayList<Fragment> mPages;
    private TextView mRedDotView;
    /**
     * Handed to the ExternalAppFragment constructor; init sets it to 0 before initView so the
     * fragment sees that value.
     */
    private int mSt;
    private GNViewPager mViewPager;
    /**
     * Matched against the requestCode in onRequestPermissionsResult so results for other requests
     * are ignored.
     */
    private int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;
    private SharedPreferences mSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (!isRequestPermissionsResult(requestCode)) {
            return;
        }
        // On denial init never runs, so the receivers stay null, which is why onDestroy checks
        // them before unregistering.
        if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
            Log.i(TAG, "onRequestPermissionsResult deny");
            RuntimePermissionsManager.deniedPermissions(this);
        } else {
            init();
        }
    }

    private boolean isRequestPermissionsResult(final int requestCode) {
        return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
    }

    /**
     * Order matters: the layout must be set before findViewById, the pager must exist before
     * initActionBar toggles its scrolling, and mSt must be set before initView builds the
     * fragment. DownloadService started here is stopped in onDestroy.
     */
    private void init() {
        setContentView(R.layout.installed_app_activity);
        mViewPager = (GNViewPager) findViewById(R.id.pager);
        initActionBar();
        mSt = 0;
        initView();
        registerUninstallReceiver();
        registerFinishReceiver();
        startService(new Intent(this, DownloadService.class));
    }

    private void initActionBar() {
        mActionBar = getAmigoActionBar();
        // A second page exists exactly when online or hot apps are shown, so only then are the
        // title and home icon hidden and swiping enabled; with one page swiping stays off.
        if (isShowOnlineApp() || isShowHotAppTab()) {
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

    /**
     * The external page is always added first as index 0, but it gets its own tab only when
     * another tab will follow it.
     */
    private void initExtenalTab() {
        if (isShowOnlineApp() || isShowHotAppTab()) {
            AmigoActionBar.Tab tab = mActionBar.newTab()
                    .setText(R.string.installed_app_actionbar_tab_external_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
        }
        mExternalFragment = new ExternalAppFragment(mSt).setActivity(this);
        mPages.add(mExternalFragment);
    }

    private void initHopAppTab() {
        boolean isShowHotAppTab = isShowHotAppTab();
        Log.d(TAG, "isShowHotAppTab: " + isShowHotAppTab);
        if (isShowHotAppTab) {
            AmigoActionBar.Tab tab = mActionBar.newTab()
                    .setText(R.string.installed_app_actionbar_tab_hot_app)
                    .setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
            mHotFragment = new HotAppFragment();
            mPages.add(mHotFragment);
        }
    }

    /**
     * The tab label reuses the hot-app tab string, so findRedDotView finds this tab just as it
     * would the hot-app tab.
     */
    private void initOnlineTab() {
        boolean isShowOnlineAppTab = isShowOnlineApp();
        Log.d(TAG, "isShowOnlineAppTab: " + isShowOnlineAppTab);
        if (isShowOnlineAppTab) {
            AmigoActionBar.Tab tab = mActionBar.newTab().setText(R.string.installed_app_actionbar_tab_hot_app).setTabListener(this);
            Util.setActionBarAndTabTextColor(this, mActionBar, tab);
            mActionBar.addTab(tab);
            mOnlineFragment = new AppOnlineFragment();
            mPages.add(mOnlineFragment);
        }
    }

    /**
     * mPages order is the tab order: index 0 is external, index 1 is online or hot (online wins
     * when both are enabled). An offscreen limit of 2 keeps both pages alive while the other is
     * shown.
     */
    private void initView() {
        mPages = new ArrayList<Fragment>();
        initExtenalTab();
        // the online apps page, where it is shown, stands in place of the recommended apps
        if (isShowOnlineApp()) {
            initOnlineTab();
        } else {
            initHopAppTab();
        }
        mViewPager.setAdapter(new MyPagerAdapter(getFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Reads mPages directly, so the list must be filled before the adapter is set on the pager, as
     * initView does.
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

    /**
     * Tab to pager direction; the pager then calls onPageSelected, whose index check stops the
     * selection from bouncing back.
     */
    public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    private void registerUninstallReceiver() {
        mPackageRemovedReceiver = new PackageRemovedReceiver();
        // The package broadcasts carry package: URIs, and a filter without a matching data scheme
        // would not receive them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        registerReceiver(mPackageRemovedReceiver, intentFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class result is discarded; the fragment on the current page decides whether the
        // item was handled.
        super.onOptionsItemSelected(item);
        int currentPosition = mViewPager.getCurrentItem();
        return mPages.get(currentPosition).onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mActionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Only updates the tab when it differs, avoiding a loop with onTabSelected.
        if (mActionBar.getSelectedNavigationIndex() != position) {
            mActionBar.setSelectedNavigationItem(position);
        }
        mExternalFragment.onPageSelect(position);
        setOptionsMenu(position);
    }

    /**
     * Example: position 0 shows the options menu and enables swiping; position 1 hides the menu,
     * disables swiping, and clears the red dot. Setting mRedDotView to null makes the clearing
     * happen once until onResume finds the view again.
     */
    private void setOptionsMenu(int position) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(position));
        boolean noOptionsMenu = position != 0;
        setOptionsMenuHideMode(noOptionsMenu);
        boolean close = position != 1;
        mViewPager.setEnableOnScrolling(close);
        if (position == 1 && mRedDotView != null) {
            // Copies the value from getOnlineAppRedDotFlag into the local flag when the dot is
            // cleared.
            SharedPreferencesUtil.setOnlineAppRedDotFlagLocal(this,
                    SharedPreferencesUtil.getOnlineAppRedDotFlag(this));
            mRedDotView.setCompoundDrawablePadding(0);
            mRedDotView.setCompoundDrawables(null, null, null, null);
            mRedDotView = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Handles removed, changed and added broadcasts alike by forwarding the intent, after a delay,
     * to the external fragment.
     */
    private class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getDataString();
            Log.d(TAG, "onReceive: " + action + " packageName:" + packageName);
            // getDataString returns the package: URI; broadcasts without data are ignored.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Example: broadcasts at 0, 100 and 200 ms each cancel the pending message, so
                // only the last intent is handled, at 700 ms.
                mHandler.removeMessages(UPDATE_UI);
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = intent;
                mHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    private boolean isShowHotAppTab() {
        // True when the configuration enables the recommendApp entry under application.
        return ConfigManager.getInstance().isShow("application", "recommendApp");
    }

    private boolean isShowOnlineApp() {
        // Online apps are never shown in the special edition, regardless of the stored preference.
        return !ConfigManager.getInstance().isSpecialEdition() &&
                SharedPreferencesUtil.isShowOnlineApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the dot is redrawn after returning unless the flag has been
        // turned off.
        if (SharedPreferencesUtil.isShowAppRedDot(this)) {
            mRedDotView = findRedDotView(findViewById(R.id.amigo_action_bar_container));
            if (mRedDotView == null) {
                return;
            }
            Drawable drawable = getDrawable(R.drawable.red_dot_for_tab);
            // Bounds must be set because setCompoundDrawables uses the drawable's own bounds
            // rather than its intrinsic size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mRedDotView.setCompoundDrawablePadding(
                    getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
            mRedDotView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Iterative depth-first search with the deque as a stack; children are pushed last to first so
     * the first child is popped first, giving pre-order, left-to-right traversal. Returns the
     * first TextView whose text equals the hot-app tab label, or null if none is found.
     */
    public TextView findRedDotView(View view) {
        if (view == null) {
            return null;
        }
        ArrayDeque<View> stack = new ArrayDeque<View>();
        stack.addLast(view);
        while (!stack.isEmpty()) {
            View node = stack.getLast();
            stack.pollLast();
            if (node instanceof ViewGroup) {
                for (int i = ((ViewGroup) node).getChildCount() - 1; i >= 0; i--) {
                    View subNode = ((ViewGroup) node).getChildAt(i);
                    stack.addLast(subNode);
                }
            }
            if (node instanceof TextView
                    && this.getString(R.string.installed_app_actionbar_tab_hot_app).contentEquals(((TextView) node).getText())) {
                return (TextView) node;
            }
        }
        return null;
    }

    private void registerFinishReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        // Lets another component close this activity by sending this action.
        IntentFilter intentFilter = new IntentFilter("com.obtatec.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
        // Receivers are unregistered only if init registered them, and pending handler messages
        // are dropped so no delayed update reaches the fragment after destruction.
        stopService(new Intent(this, DownloadService.class));
        if (mPackageRemovedReceiver != null) {
            unregisterReceiver(mPackageRemovedReceiver);
        }
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so the base class saves no instance state here.
        Log.d(TAG, "onSaveInstanceState");
    }
}
