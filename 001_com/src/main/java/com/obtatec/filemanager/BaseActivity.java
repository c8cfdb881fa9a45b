/*
 * Base screen that shows a pager of fragments, with one action-bar tab per page, built from the
 * list that subclasses return from setFragmentList. onCreate builds the screen at once, or, when
 * required permissions are missing, requests them and builds it in onRequestPermissionsResult once
 * none are denied. FilePagerAdapter both supplies the pages and keeps tabs and pages in step:
 * selecting a tab moves the pager, and a page change selects the matching tab and updates an
 * ArchiveFragment. Menu actions go to the fragment on the current page, and a receiver for a
 * finish broadcast is registered in init and unregistered in onDestroy.
 */
package com.obtatec.filemanager;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtatec.filemanager.domain.FragmentInfo;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.view.GNViewPager;

import java.util.List;

public abstract class BaseActivity extends FileManagerActivity {
    public static final String TAG = "FileManager_BaseActivity";
    /**
     * Pairs the permission request made in onCreate with its result.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;
    public AmigoActionBar actionBar;
    private List<FragmentInfo> fragmentList;
    protected GNViewPager viewPager;
    protected FilePagerAdapter mFilepagerAdapter;
    /**
     * True when the launching intent asks this screen to pick a file; cleared in onDestroy.
     */
    protected boolean isModePick = false;
    private FinishSelfReceiver mFinishReceiver;

    enum ActionbarMode {
        TAB, NO_TAB
    }

    /**
     * Logs only the first URI of the array.
     */
    private void dumpNfcPathUri(Uri[] uris) {
        if (uris != null) {
            LogUtil.d(TAG, "mNfcPushUris[0] ", uris[0].toString());
        }
    }

    /**
     * Subclasses supply the URIs offered when the device beams over NFC.
     */
    abstract protected Uri[] getCreateBeamUris();

    /**
     * Order matters here: the pager and action bar must exist before setActionbarMode, and the
     * adapter before the tabs, because the adapter is also the tab listener.
     */
    private void init() {
        setContentView(R.layout.gn_actionbar_tab);
        viewPager = (GNViewPager) findViewById(R.id.pager);
        actionBar = getAmigoActionBar();

        setActionbarMode(getActionbarMode());
        setActionBarTitle(actionBar);

        fragmentList = setFragmentList();
        mFilepagerAdapter = new FilePagerAdapter(getFragmentManager(), fragmentList);
        viewPager.setAdapter(mFilepagerAdapter);
        viewPager.setOnPageChangeListener(mFilepagerAdapter);

        // Setting the limit to the page count keeps every page's fragment alive; with three pages
        // the limit is 3.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        // Tabs are added only when there is more than one page, so a single page shows no tabs.
        if (fragmentList.size() > 1) {
            for (int i = 0; i < fragmentList.size(); i++) {
                AmigoActionBar.Tab tab = actionBar.newTab().setText(
                        fragmentList.get(i).getTabTitle()).setTabListener(
                        mFilepagerAdapter);
                Util.setActionBarAndTabTextColor(this, actionBar, tab);
                actionBar.addTab(tab);
            }
        }

        registerReceiver();

        // The pick mode comes from the "action_start_filemanager" extra, not from the intent's own
        // action.
        final String action = getIntent().getStringExtra(
                "action_start_filemanager");
        if (!TextUtils.isEmpty(action)
                && (action.equals(Intent.ACTION_PICK)
                || action.equals(Intent.ACTION_GET_CONTENT) || action
                .equals("com.mediatek.filemanager.ADD_FILE"))) {
            isModePick = true;
        }
    }

    private void registerReceiver() {
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.obtatec.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, intentFilter);
    }

    public abstract List<FragmentInfo> setFragmentList();

    /**
     * In NO_TAB mode, swiping between pages is turned off as well.
     */
    private void setActionbarMode(ActionbarMode mode) {
        if (ActionbarMode.TAB == mode) {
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
     * Subclasses override this to return NO_TAB.
     */
    public ActionbarMode getActionbarMode() {
        return ActionbarMode.TAB;
    }

    /**
     * Hook for subclasses; it is called on every page change, in both modes.
     */
    protected void onSubPageSelected(int position) {
    }

    private void setupNfcBeamPush() {
        Log.d(TAG, "setupNfcBeamPush begin.");
        try {
            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter != null) {
                mNfcAdapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {
                    @Override
                    public Uri[] createBeamUris(NfcEvent event) {
                        Log.d(TAG, "createBeamUris.");
                        Uri[] mNfcPushUris = getCreateBeamUris();
                        dumpNfcPathUri(mNfcPushUris);
                        return mNfcPushUris;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // init runs right away unless the system needs runtime permissions and some are missing;
        // in that case it waits for the permission result.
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
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy.");
        // The receiver is null when init never ran, for example when permissions were denied, so
        // it is unregistered only if it was registered.
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
        }
        isModePick = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected, item: " + item.getTitle());
        // Forwards the item to the current page's fragment, ignores that fragment's return value,
        // and then lets the activity handle the item too.
        int position = viewPager.getCurrentItem();
        Fragment fragment = mFilepagerAdapter
                .getItem(position);
        fragment.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores results for other request codes; a denial goes to RuntimePermissionsManager,
        // otherwise the screen is built.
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
        return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
    }

    public abstract void setActionBarTitle(AmigoActionBar actionBar);

    /**
     * Serves as pager adapter, tab listener and page listener at once, so tabs and pages share one
     * index.
     */
    public class FilePagerAdapter extends FragmentPagerAdapter implements
            AmigoActionBar.TabListener, ViewPager.OnPageChangeListener {

        /**
         * The same list that init stored in fragmentList.
         */
        private List<FragmentInfo> mSections;

        public FilePagerAdapter(FragmentManager fm, List<FragmentInfo> sections) {
            super(fm);
            this.mSections = sections;
        }

        @Override
        public int getCount() {
            return mSections.size();
        }

        public Fragment getCurFragment() {
            return mFilepagerAdapter.getItem(viewPager.getCurrentItem());
        }

        @Override
        public Fragment getItem(int index) {
            // Returns the fragment held by the FragmentInfo, so the same instance is returned on
            // every call for an index.
            return mSections.get(index).getFragment();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passes scroll progress to the action bar so the tab indicator follows the swipe.
            actionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected: " + position);
            if (ActionBar.NAVIGATION_MODE_TABS == actionBar
                    .getNavigationMode()) {
                actionBar.setSelectedNavigationItem(position);
                updateFragment(position);
            }
            onSubPageSelected(position);
        }

        private void updateFragment(int position) {
            Fragment fragment = mFilepagerAdapter.getItem(position);
            // Only an ArchiveFragment is refreshed when its page is selected.
            if (fragment instanceof ArchiveFragment) {
                ((ArchiveFragment) fragment).update();
            }
        }

        @Override
        public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction transaction) {
        }

        @Override
        public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction transaction) {
            // Tab positions equal page indexes because the tabs were added in list order.
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction transaction) {
        }
    }

}
