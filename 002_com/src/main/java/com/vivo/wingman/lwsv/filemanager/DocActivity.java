/*
 * Shows the document category as pages of local documents and, when the online option is on, a
 * second online page in tab mode. The online option is on when the build is not the special
 * edition and the shared preference allows it. In that mode the action bar's title and home are
 * hidden, and a red dot may mark the online tab on resume. The dot is found by walking the view
 * tree for the tab's text and removed when page 1 is selected, which also records the dot as seen.
 * Beam URIs come from the local-documents fragment.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.wingman.lwsv.config.ConfigManager;
import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.huawei.wingman.lwsv.domain.FragmentInfo;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity {
    private TextView mRedDotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("FileManager_BaseActivity", "onCreate.");
        super.onCreate(savedInstanceState);
        // The same condition getActionbarMode evaluates again on its own.
        boolean isShowOnlineDoc = !ConfigManager.getInstance().isSpecialEdition() &&
                SharedPreferencesUtil.isShowOnlineBook(this);
        if (isShowOnlineDoc) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void setActionBarTitle(AmigoActionBar bar) {
        Log.d("FileManager_BaseActivity", "setActionBarTitle");
        bar.setTitle(getString(R.string.category_document));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d("FileManager_BaseActivity", "setFragmentList");
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();
        list.add(new FragmentInfo(getString(R.string.doc_local), new DocLocalFragment()));
        // The online page exists only in tab mode, so index 1 is the online page.
        if (ActionbarMode.TAB == getActionbarMode()) {
            list.add(new FragmentInfo(getString(R.string.doc_online), new BookOnlineFragment()));
        }
        return list;
    }

    @Override
    public ActionbarMode getActionbarMode() {
        boolean isShowOnlineDoc = !ConfigManager.getInstance().isSpecialEdition() &&
                SharedPreferencesUtil.isShowOnlineBook(this);
        Log.d("FileManager_BaseActivity", "isShowOnlineDoc: " + isShowOnlineDoc);
        if (isShowOnlineDoc) {
            return ActionbarMode.TAB;
        }
        return ActionbarMode.NO_TAB;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("FileManager_BaseActivity", "onSaveInstanceState");
        // Instance state is intentionally not saved.
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPreferencesUtil.isShowBookRedDot(this)) {
            // Looks in the action bar container for the view showing the online tab's label.
            mRedDotView = findRedDotView(findViewById(R.id.amigo_action_bar_container));
            if (mRedDotView != null) {
                Drawable redDotDrawable = getDrawable(R.drawable.red_dot_for_tab);
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable gets
                // its minimum size first.
                redDotDrawable.setBounds(0, 0, redDotDrawable.getMinimumWidth(), redDotDrawable.getMinimumHeight());
                mRedDotView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
                mRedDotView.setCompoundDrawables(null, null, redDotDrawable, null);
            }
        }
    }

    /**
     * Depth-first pre-order search that uses the deque as a stack. Children are pushed last to
     * first, so child 0 is popped first: with children A and B, B is pushed, then A, and A is
     * visited next. It returns the first TextView whose text equals the online label, or null.
     */
    public TextView findRedDotView(View rootView) {
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.addLast(rootView);
        while (!queue.isEmpty()) {
            View temp = queue.getLast();
            queue.pollLast();

            if (temp instanceof ViewGroup) {
                int childCount = ((ViewGroup) temp).getChildCount();
                for (int i = childCount - 1; i >= 0; i--) {
                    queue.addLast(((ViewGroup) temp).getChildAt(i));
                }
            }

            // contentEquals compares characters only, so styled tab text still matches.
            if (temp instanceof TextView && getString(R.string.doc_online).contentEquals(((TextView) temp).getText())) {
                return (TextView) temp;
            }
        }
        return null;
    }

    @Override
    protected void onSubPageSelected(int index) {
        setOptionsMenu(index);
    }

    private void setOptionsMenu(int index) {
        LogUtil.d("FileManager_BaseActivity", "setOptionsMenu: ", String.valueOf(index));
        // On the online page the options menu is hidden and the pager's scrolling is turned off.
        setOptionsMenuHideMode(index == 1);
        viewPager.setEnableOnScrolling(index != 1);
        if (index == 1 && mRedDotView != null) {
            // Copying the remote red-dot flag into the local flag marks the dot as seen; clearing
            // mRedDotView means this runs once for each onResume that found the view.
            SharedPreferencesUtil.setOnlineBookRedDotFlagLocal(this,
                    SharedPreferencesUtil.getOnlineBookRedDotFlag(this));
            mRedDotView.setCompoundDrawablePadding(0);
            mRedDotView.setCompoundDrawables(null, null, null, null);
            mRedDotView = null;
        }
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        // Returns null when the current page is not the local-documents fragment.
        Fragment curFragment = mFilepagerAdapter.getCurFragment();
        if (curFragment instanceof DocLocalFragment) {
            return ((DocLocalFragment) curFragment).getCreateBeamUris();
        }
        return null;
    }
}
