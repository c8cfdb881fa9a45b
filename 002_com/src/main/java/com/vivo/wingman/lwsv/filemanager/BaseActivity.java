/*
 * Base activity that shows subclass-supplied fragments in a ViewPager, kept in step with action
 * bar tabs. onCreate runs init directly or, when required permissions are missing, only after
 * onRequestPermissionsResult reports them granted. init sets up the layout, action bar mode,
 * title, adapter and tabs, registers the finish receiver and sets pick mode from an intent extra.
 * FilePagerAdapter serves as pager adapter, tab listener and page listener, so selecting a tab
 * moves the pager and swiping selects the tab. Options menu items are forwarded to the current
 * page's fragment.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.baidu.wingman.lwsv.ad.view.GNViewPager;
import com.huawei.wingman.lwsv.domain.FragmentInfo;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.util.List;

/**
 * 用 fragment 和 viewpager 填充 activity. 在基类中实现 Viewpager 和 Fragment ，子类方便扩展
 */
public abstract class BaseActivity extends FileManagerActivity {
    public static final String TAG = "FileManager_BaseActivity";
    public AmigoActionBar actionBar;
    protected GNViewPager viewPager;
    protected FilePagerAdapter mFilepagerAdapter;
    /**
     * True when the activity was opened through the "action_start_filemanager" extra with a pick,
     * get-content or add-file action; reset in onDestroy.
     */
    protected boolean isModePick = false;    
    /**
     * Created in init, so it stays null when init never ran, for example when permissions were
     * denied.
     */
    private FinishSelfReceiver mFinishReceiver;

    private List<FragmentInfo> fragmentList;
    /**
     * TAB gives tab navigation with swiping; NO_TAB keeps only the up button and turns swiping
     * off.
     */
    enum ActionbarMode {
        TAB,
        NO_TAB;
    }

    /**
     * 运行权限请求码
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            if(RuntimePermissionsManager.hasNeedRequiredPermissions(this)){
                Log.i(TAG,"need required permission.");
                // init is deferred; it runs from onRequestPermissionsResult once the request is
                // granted.
                RuntimePermissionsManager.requestRequiredPermissions(this, REQUIRED_PERMISSIONS_REQUEST_CODE);
            } else{
                init();
            }
        } else {
            init();
        }
    }

    private void init() {
        setContentView(R.layout.gn_actionbar_tab);
        // viewPager must be set before setActionbarMode, which calls setEnableOnScrolling on it.
        viewPager = (GNViewPager) findViewById(R.id.pager);

        actionBar = getAmigoActionBar();
        setActionbarMode(getActionbarMode());

        setActionBarTitle(actionBar);

        fragmentList = setFragmentList();
        mFilepagerAdapter = new FilePagerAdapter(getFragmentManager(), fragmentList);
        viewPager.setAdapter(mFilepagerAdapter);
        viewPager.setOnPageChangeListener(mFilepagerAdapter);
        // The limit equals the page count so every fragment stays created; for example, 3
        // fragments give a limit of 3.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        // Tabs are added only for two or more fragments. They follow list order, so a tab's
        // position equals its page index, which onTabSelected relies on.
        if (fragmentList.size() > 1) {
            for (int i = 0; i < fragmentList.size(); ++i) {
                AmigoActionBar.Tab tab = actionBar.newTab().setText(fragmentList.get(i).getTabTitle()).setTabListener(
                        mFilepagerAdapter);
                Util.setActionBarAndTabTextColor(this ,actionBar,tab);
                actionBar.addTab(tab);
            }
        }
        registerReceiver();
        //检查是否以选择文件方式开启文件管理器
        Intent intent = getIntent();
        String action = intent.getStringExtra("action_start_filemanager");
        // TextUtils.isEmpty also covers a missing extra (null), so the equals calls never run on
        // null.
        if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_PICK)
                || action.equals(Intent.ACTION_GET_CONTENT)
                || action.equals("com.mediatek.filemanager.ADD_FILE"))) {
            isModePick = true;
        }
    }

    private void registerReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        // Listens for the app's finish broadcast; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.vivo.wingman.lwsv.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, intentFilter);
    }

    /**
     * Registers a callback that asks the subclass for beam URIs each time a beam starts. Any
     * exception is logged instead of thrown, so a missing or failing NFC stack does not affect the
     * caller.
     */
    private void setupNfcBeamPush() {
        Log.d(TAG, "setupNfcBeamPush begin.");

        // Register callback to supply the URIs for beam push
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null) {
                adapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {
                    @Override
                    public Uri[] createBeamUris(NfcEvent event) {
                        Log.d(TAG, "createBeamUris.");
                        Uri[] mNfcPathUri = getCreateBeamUris();
                        dumpNfcPathUri(mNfcPathUri);
                        return mNfcPathUri;
                    }
                }, this);
            } else {
                Log.d(TAG, "adapter == null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "setupNfcBeamPush exception.", e);
        }

        Log.d(TAG, "setupNfcBeamPush end.");
    }

    /**
     * Subclasses supply the URIs to send over NFC beam; null or an empty array is tolerated by
     * dumpNfcPathUri.
     */
    abstract protected  Uri[] getCreateBeamUris();


    private void dumpNfcPathUri(Uri[] mNfcPathUri) {
        // Only the first URI is logged.
        if (mNfcPathUri != null && mNfcPathUri.length > 0) {
            LogUtil.d(TAG, "mNfcPushUris[0] ", mNfcPathUri[0].toString());
        }
    }

    /**
     * 根据不同的 tabMode 填充不同的 actionbar 模式.
     *
     * @param tabMode
     *            actionbar 模式
     */
    private void setActionbarMode(ActionbarMode tabMode) {
        // Swiping is enabled only in TAB mode; in NO_TAB mode pages change only through code.
        if (ActionbarMode.TAB == tabMode) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            viewPager.setEnableOnScrolling(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            viewPager.setEnableOnScrolling(false);
        }
    }

    /**
     * 获得当前的actionbar模式，子类通过覆写它可以填充不同的actionbar模式.
     * @return 默认返回标签模式
     */
    public ActionbarMode getActionbarMode() {
        return ActionbarMode.TAB;
    }

    /**
     * 设置 titlebar 的 title, 子类必须覆写它
     * @param actionBar actionbar
     */
    public abstract void setActionBarTitle(AmigoActionBar actionBar);

    /**
     * 设置 fragment list, 子类必须覆写它
     * @return
     */
    public abstract List<FragmentInfo> setFragmentList();

    /***
     * PagerAdapter
     */
    public class FilePagerAdapter extends FragmentPagerAdapter implements AmigoActionBar.TabListener,
            ViewPager.OnPageChangeListener {

        /**
         * The same list that init passes in, so page index i always maps to mSections.get(i).
         */
        private List<FragmentInfo> mSections;

        public FilePagerAdapter(FragmentManager fm, List<FragmentInfo> list) {
            super(fm);
            mSections = list;
        }

        @Override
        public Fragment getItem(int position) {
            return mSections.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mSections.size();
        }

        @Override
        public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
            // Relies on tab positions matching page indexes, as set up in init.
            viewPager.setCurrentItem(tab.getPosition());

        }

        @Override
        public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {

        }

        @Override
        public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Forwards scroll progress so the action bar's tab indicator follows a swipe.
            actionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected: " + position);
            // Tab sync and the ArchiveFragment update happen only in tabs mode, while
            // onSubPageSelected is called in every mode.
            if (ActionBar.NAVIGATION_MODE_TABS == actionBar.getNavigationMode()) {
                actionBar.setSelectedNavigationItem(position);
                updateFragment(position);
            }
            onSubPageSelected(position);
        }

        /**
         *  update ArchiveFragment
         */
        private void updateFragment(int position) {
            Fragment fragment = mFilepagerAdapter.getItem(position);
            // ArchiveFragment pages are refreshed each time they become the selected page.
            if (fragment instanceof ArchiveFragment) {
                ((ArchiveFragment) fragment).update();
            }
        }

        public Fragment getCurFragment() {
            return mFilepagerAdapter.getItem(viewPager.getCurrentItem());
        }
    }

    /**
     * Hook for subclasses, called on every page selection; empty by default.
     */
    protected void onSubPageSelected(int position) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected, item: " + item.getTitle());
        int item_id = viewPager.getCurrentItem();
        // The item goes to the fragment of the current page; its return value is ignored, and the
        // superclass result is returned.
        Fragment fragment = mFilepagerAdapter.getItem(item_id);
        fragment.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"onDestroy.");
        // Guarded because init, which registers the receiver, may never have run.
        if (null != mFinishReceiver) {
            unregisterReceiver(mFinishReceiver);
        }
        isModePick = false;
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for other request codes are ignored.
        if (!isRequestPermissionsResult(requestCode))
            return;
        // On denial the permission manager handles it; otherwise init finally builds the UI.
        if(RuntimePermissionsManager.hasDeniedPermissions(permissions,
                grantResults)){
            Log.i(TAG,"onRequestPermissionsResult deny");
            RuntimePermissionsManager.deniedPermissions(this);
        } else {
            init();
        }
    }
}
