/*
 * Shows the document category as a tabbed page: a local documents tab, plus an online book tab
 * when the build is not the special edition and the preference allows it. getActionbarMode makes
 * that choice, and setFragmentList follows it, so position 1 exists only in tab mode and is always
 * the online tab. onResume finds the online tab's label in the action bar and adds a red dot when
 * the preference asks for it; selecting position 1 stores the remote dot flag as the local one and
 * removes the dot.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.filemanager.config.ConfigManager;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.domain.FragmentInfo;
import com.obtatec.filemanager.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity {

    private TextView mRedDotView;

    /**
     * Walks the view tree depth-first without recursion; children are pushed in reverse so the
     * first child is visited first. Returns the first TextView whose text equals the online tab
     * title, or null.
     */
    public TextView findRedDotView(View rootView) {
        String title = getString(R.string.doc_online);
        ArrayDeque<View> stack = new ArrayDeque<View>();
        stack.addLast(rootView);
        while (!stack.isEmpty()) {
            View view = stack.getLast();
            stack.pollLast();
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)view;
                for (int i = vg.getChildCount() - 1; i >= 0; --i) {
                    stack.addLast(vg.getChildAt(i));
                }
            }
            if (view instanceof TextView) {
                TextView text = (TextView)view;
                if (title.contentEquals(text.getText()))
                    return text;
            }
        }
        return null;
    }

    @Override
    public ActionbarMode getActionbarMode() {
        // Both onCreate and setFragmentList depend on this same test, so the tab count and the
        // hidden title stay consistent.
        boolean isOnlineDoc = !ConfigManager.getInstance().isSpecialEdition()
                && SharedPreferencesUtil.isShowOnlineBook(this);
        Log.d("FileManager_BaseActivity", "isShowOnlineDoc: " + isOnlineDoc);
        if (isOnlineDoc)
            return ActionbarMode.TAB;
        else
            return ActionbarMode.NO_TAB;
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        // Beam URIs come only from the local documents page; any other page gives null.
        Fragment fragment = mFilepagerAdapter.getCurFragment();
        if (fragment instanceof DocLocalFragment)
            return ((DocLocalFragment)fragment).getCreateBeamUris();
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("FileManager_BaseActivity", "onCreate.");
        super.onCreate(savedInstanceState);
        boolean isOnlineDoc = !ConfigManager.getInstance().isSpecialEdition()
                && SharedPreferencesUtil.isShowOnlineBook(this);
        if (isOnlineDoc) {
            // In tab mode the title and home icon are hidden.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPreferencesUtil.isShowBookRedDot(this)) {
            // Searched again on each resume while the preference asks for the dot, since the view
            // may be rebuilt.
            mRedDotView = findRedDotView(findViewById(R.id.amigo_action_bar_container));
            if (mRedDotView != null) {
                Drawable batteryIcon = getDrawable(R.drawable.red_dot_for_tab);
                // setCompoundDrawables requires bounds, so they are set from the drawable's
                // minimum size.
                batteryIcon.setBounds(0, 0, batteryIcon.getMinimumWidth(), batteryIcon.getMinimumHeight());
                mRedDotView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
                mRedDotView.setCompoundDrawables(null, null, batteryIcon, null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only logs; nothing is written to the bundle.
        Log.d("FileManager_BaseActivity", "onSaveInstanceState");
    }

    @Override
    protected void onSubPageSelected(int position) {
        setOptionsMenu(position);
    }

    /**
     * 设置Activity的title
     * 
     * @param actionbar ActionBar
     */
    @Override
    public void setActionBarTitle(AmigoActionBar actionbar) {
        Log.d("FileManager_BaseActivity", "setActionBarTitle");
        actionbar.setTitle(getString(R.string.category_document));
    }

    /**
     * 设置当前的界面列表
     * 
     * @return 当前界面的FragmentInfo列表
     */
    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d("FileManager_BaseActivity", "setFragmentList");
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();
        list.add(new FragmentInfo(getString(R.string.doc_local), new DocLocalFragment()));
        if (ActionbarMode.TAB == getActionbarMode())
            list.add(new FragmentInfo(getString(R.string.doc_online), new BookOnlineFragment()));
        return list;
    }

    private void setOptionsMenu(int position) {
        LogUtil.d("FileManager_BaseActivity", "setOptionsMenu: ", String.valueOf(position));
        // On the online tab the options menu is hidden and paging by swipe is turned off.
        setOptionsMenuHideMode((position == 1 ? true : false));
        viewPager.setEnableOnScrolling((position == 1 ? false : true));
        if (position == 1 && mRedDotView != null) {
            // 用户点击书城取消红点
            SharedPreferencesUtil.setOnlineBookRedDotFlagLocal(this,
                    SharedPreferencesUtil.getOnlineBookRedDotFlag(this));
            mRedDotView.setCompoundDrawablePadding(0);
            mRedDotView.setCompoundDrawables(null, null, null, null);
            // Clearing the field makes the dot removal run once per resume.
            mRedDotView = null;
        }
    }

}
