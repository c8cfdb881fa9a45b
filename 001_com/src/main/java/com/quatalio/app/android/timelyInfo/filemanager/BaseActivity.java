/*
 * Abstract base for paged screens: subclasses supply the fragment list, the action bar title and
 * the beam URIs. The base builds a ViewPager with one page per fragment and, when there are
 * several, matching action bar tabs. onCreate runs init at once or, where runtime permissions are
 * still missing, only after onRequestPermissionsResult reports them granted. FilePagerAdapter
 * keeps tabs and pages in step in both directions and refreshes ArchiveFragment pages when they
 * are selected. init also registers a finish broadcast receiver and turns on pick mode from the
 * launching intent.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActionBar;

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

import com.quatalio.app.android.timelyInfo.R;
import com.quatalio.app.android.timelyInfo.domain.FragmentInfo;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.view.GNViewPager;

import java.util.List;

public abstract class BaseActivity extends FileManagerActivity {

    public static final String TAG = "FileManager_BaseActivity";
    /**
     * True when the launching intent's "action_start_filemanager" extra is a pick, get-content or
     * add-file action. It is reset in onDestroy.
     */
    protected boolean isModePick = false;
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;
    /**
     * TAB uses tab navigation with swiping enabled. NO_TAB shows only the up button and disables
     * swiping.
     */
    enum ActionbarMode {
        TAB, NO_TAB
    }

    /**
     * Serves each page from its FragmentInfo's getFragment and links pager and action bar: tab
     * clicks move the pager, and swipe offsets and selections go back to the action bar.
     */
    public class FilePagerAdapter extends FragmentPagerAdapter implements AmigoActionBar.TabListener,
            ViewPager.OnPageChangeListener {
        private List<FragmentInfo> mSections;

        public FilePagerAdapter(FragmentManager fm, List<FragmentInfo> sections) {
            super(fm);
            mSections = sections;
        }

        @Override
        public int getCount() {
            return mSections.size();
        }

        /**
         * Get the current fragment that shown. This methods suppose the viewPage
         * had completely initialized.
         *
         * @return the current fragment shown.
         */
        public Fragment getCurFragment() {
            return getItem(viewPager.getCurrentItem());
        }

        @Override
        public Fragment getItem(int position) {
            return mSections.get(position).getFragment();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            actionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected: " + position);
            // 2: tab navigation mode
            if (2 == actionBar.getNavigationMode()) {
                actionBar.setSelectedNavigationItem(position);
                updateFragment(position);
            }
            onSubPageSelected(position);
        }

        @Override
        public void onTabReselected(AmigoActionBar.Tab arg0, FragmentTransaction arg1) {
        }

        @Override
        public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction arg1) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(AmigoActionBar.Tab arg0, FragmentTransaction arg1) {
        }

        private void updateFragment(int position) {
            // Only ArchiveFragment pages receive update(); other pages are left as they are.
            Fragment fragment = mFilepagerAdapter.getItem(position);
            if (fragment instanceof ArchiveFragment) {
                ((ArchiveFragment) fragment).update();
            }
        }
    }

    protected FilePagerAdapter mFilepagerAdapter;
    protected GNViewPager viewPager;
    private List<FragmentInfo> fragmentList;

    public AmigoActionBar actionBar;
    private FinishSelfReceiver mFinishReceiver;

    // uris pushed over NFC beam, queried again on every beam
    protected abstract Uri[] getCreateBeamUris();

    public abstract void setActionBarTitle(AmigoActionBar actionBar);

    /**
     * Called once per init. Its size sets the page count, the offscreen limit and whether tabs are
     * shown.
     */
    public abstract List<FragmentInfo> setFragmentList();

    /**
     * Hook for subclasses, empty here.
     */
    protected void onSubPageSelected(int position) {
    }

    private void dumpNfcPathUri(Uri[] uris) {
        if (uris != null) {
            LogUtil.d(TAG, "mNfcPushUris[0] ", uris[0].toString());
        }
    }

    private void init() {
        setContentView(R.layout.gn_actionbar_tab);
        // setActionbarMode below calls viewPager.setEnableOnScrolling, so the pager must be looked
        // up first.
        viewPager = (GNViewPager) findViewById(R.id.pager);

        actionBar = getAmigoActionBar();
        setActionbarMode(getActionbarMode());
        setActionBarTitle(actionBar);

        fragmentList = setFragmentList();
        mFilepagerAdapter = new FilePagerAdapter(getFragmentManager(), fragmentList);
        viewPager.setAdapter(mFilepagerAdapter);
        viewPager.setOnPageChangeListener(mFilepagerAdapter);
        // Setting the limit to the page count keeps every page's fragment alive. For example, with
        // 3 pages the limit is 3, so no page is torn down when swiping away.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        // A single page gets no tabs. With 3 fragments, 3 tabs are added in list order, so tab
        // index equals page index, which onTabSelected and onPageSelected rely on.
        if (fragmentList.size() > 1) {
            for (int i = 0; i < fragmentList.size(); i++) {
                AmigoActionBar.Tab tab = actionBar
                        .newTab()
                        .setText(fragmentList.get(i).getTabTitle())
                        .setTabListener(mFilepagerAdapter);
                Util.setActionBarAndTabTextColor(this, actionBar, tab);
                actionBar.addTab(tab);
            }
        }

        // Registered only on this path, which is why onDestroy checks the receiver for null.
        registerReceiver();

        String action = this.getIntent().getStringExtra(
                "action_start_filemanager");
        // A missing or empty extra leaves pick mode off.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT) ||
                    action.equals("com.mediatek.filemanager.ADD_FILE")) {
                isModePick = true;
            }
        }
    }

    private void registerReceiver() {
        // Any broadcast with this action reaches FinishSelfReceiver, which is built with this
        // activity.
        mFinishReceiver = new FinishSelfReceiver(this);
        IntentFilter filter = new IntentFilter("com.quatalio.app.android.timelyInfo.filemanager.intent.action.finish");
        registerReceiver(mFinishReceiver, filter);
    }

    private void setActionbarMode(ActionbarMode mode) {
        if (ActionbarMode.TAB == mode) {
            // 2: tab navigation mode
            actionBar.setNavigationMode(2);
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

    private void setupNfcBeamPush() {
        Log.d(TAG, "setupNfcBeamPush begin.");
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null) {
                adapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {
                    @Override
                    public Uri[] createBeamUris(NfcEvent event) {
                        Log.d(TAG, "createBeamUris.");
                        Uri[] uris = getCreateBeamUris();//get latest data.
                        dumpNfcPathUri(uris);
                        return uris;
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
     * Subclasses may override this to return NO_TAB.
     */
    public ActionbarMode getActionbarMode() {
        return ActionbarMode.TAB;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // When the system needs runtime permissions and some are missing, init is deferred until
        // the request result arrives. In every other case it runs now.
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            if (RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
                Log.i(TAG, "need required permission.");
                RuntimePermissionsManager.requestRequiredPermissions(this,REQUIRED_PERMISSIONS_REQUEST_CODE);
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
        // The receiver is null if init never ran, e.g. when permissions were denied.
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
        }
        isModePick = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected, item: " + item.getTitle());
        // The item goes to the current page's fragment first, but the returned value is always the
        // superclass's.
        int nowindex = viewPager.getCurrentItem();
        Fragment baseFragment = mFilepagerAdapter.getItem(nowindex);
        baseFragment.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for other request codes are ignored.
        if (!isRequestPermissionsResult(requestCode)) {
            return;
        }

        // Any denial hands off to deniedPermissions and the UI is not built. A full grant builds
        // it now.
        if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
            Log.i(TAG, "onRequestPermissionsResult deny");
            RuntimePermissionsManager.deniedPermissions(this);
        } else {
            init();
        }
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
    }
}
