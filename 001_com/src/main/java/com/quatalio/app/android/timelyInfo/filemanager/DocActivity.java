/*
 * Shows the document category screen. A local-documents page is always present, and an online page
 * is added when the build is not the special edition and a preference enables it. With both pages
 * present, a red-dot drawable is placed beside the online tab's label, found by searching the
 * action-bar views for matching text. Selecting the online page hides the options menu, stops
 * swiping between pages, records the dot as seen and removes it. Page index 1 is taken to be the
 * online page throughout.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalio.app.android.timelyInfo.config.ConfigManager;
import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.domain.FragmentInfo;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity {
    private TextView mRedDotView;

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d(TAG,"setFragmentList");
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();
        list.add(new FragmentInfo(getString(R.string.doc_local), new DocLocalFragment()));
        if (ActionbarMode.TAB == getActionbarMode()) { 
            list.add(new FragmentInfo(getString(R.string.doc_online), new BookOnlineFragment())); 
        }
        return list;
    }

    @Override
    public ActionbarMode getActionbarMode() {
        // onCreate checks the same condition again, so the tab mode and the hidden title stay
        // consistent.
        boolean isShowOnlineDoc = !ConfigManager.getInstance().isSpecialEdition() && SharedPreferencesUtil.isShowOnlineBook(this);
        Log.d(TAG,"isShowOnlineDoc: " + isShowOnlineDoc);
        return isShowOnlineDoc ? ActionbarMode.TAB : ActionbarMode.NO_TAB;
    }

    private void setOptionsMenu(int position) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(position));
        // On the online page the options menu is hidden and paging by swipe is turned off. Both
        // come back on any other page.
        setOptionsMenuHideMode(position == 1);
        super.viewPager.setEnableOnScrolling(position != 1);
        if (position == 1) {
            // 用户进入在线页面，则认为用户读取了红点，将红点消除
            if (mRedDotView != null) {
                // Copies the current online red-dot flag into its local value, then strips the
                // drawable. Setting the field to null makes this run only once per view found in
                // onResume.
                SharedPreferencesUtil.setOnlineBookRedDotFlagLocal(this, SharedPreferencesUtil.getOnlineBookRedDotFlag(this));

                mRedDotView.setCompoundDrawablePadding(0);
                mRedDotView.setCompoundDrawables(null, null, null, null);
                mRedDotView = null;
            }
        }
    }

    @Override
    public void setActionBarTitle(AmigoActionBar actionBar) {
        Log.d(TAG,"setActionBarTitle");
        actionBar.setTitle(getString(R.string.category_document));
    }

    @Override
    protected void onCreate(Bundle stateData) {
        Log.d(TAG,"onCreate.");
        super.onCreate(stateData);
        boolean isShowOnlineDoc = !ConfigManager.getInstance().isSpecialEdition() && SharedPreferencesUtil.isShowOnlineBook(this);
        if (isShowOnlineDoc) {
            // Title and home icon are hidden when the online tab exists, leaving the action bar to
            // the tabs.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        } 
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG,"onSaveInstanceState");
        // The instance state is deliberately not saved.
   } 

    @Override
    protected void onSubPageSelected(int position) {
        setOptionsMenu(position);
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        // Beam URIs come only from the local documents page. The online page gives null.
        Fragment fragment = super.mFilepagerAdapter.getCurFragment();
        if (fragment instanceof DocLocalFragment) {
            return ((DocLocalFragment) fragment).getCreateBeamUris();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No red dot unless the preference asks for one. mRedDotView then stays as it was.
        if (!SharedPreferencesUtil.isShowBookRedDot(this)) {
            return;
        }
        View view = findViewById(R.id.amigo_action_bar_container);
        mRedDotView = findRedDotView(view);
        if (mRedDotView != null) {
            Drawable drawable = getDrawable(R.drawable.red_dot_for_tab);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so its natural
            // size is set first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mRedDotView.setCompoundDrawablePadding(
                    getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
            mRedDotView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Depth-first walk using the deque as a stack. Children are pushed last to first, so child 0
     * is visited first. Returns the first TextView whose text equals the online tab label, or
     * null.
     */
    public TextView findRedDotView(View view) {
        ArrayDeque<View> dq = new ArrayDeque<View>();
        dq.addLast(view);
        while (!dq.isEmpty()) {
            View currentView = dq.getLast();
            dq.pollLast();
            if (currentView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) currentView;
                for (int i = vg.getChildCount() - 1; i >= 0; --i) {
                    dq.addLast(vg.getChildAt(i));
                }
            }
            if ((currentView instanceof TextView) &&
                    getString(R.string.doc_online).contentEquals(((TextView) currentView).getText())) {
                return (TextView) currentView;
            }
        }
        return null;
    }
}
