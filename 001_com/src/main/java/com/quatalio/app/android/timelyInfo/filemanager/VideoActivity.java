/*
 * Builds the video category screen from a local-files tab and, only when getActionbarMode returns
 * TAB, an online tab backed by the videoFragment field, which onBackPressed also uses. The base
 * activity drives the pager and calls onSubPageSelected on each page change. That call ends action
 * mode on the other local pages, switches the options menu and pager swiping, and pauses or
 * resumes online web views. A red dot is attached to the online tab's title in onResume when a
 * preference asks for it, and is cleared the first time the online tab is selected.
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

public class VideoActivity extends BaseActivity {

    private static final String TAG = "FileManager_VideoActivity";

    private static final int TAB_LOCAL = 0;
    private static final int TAB_ON_LINE = 1;

    private VideoOnlineFragment videoFragment;
    private TextView mRedDotView;

    /**
     * Ends action mode in every local fragment except the one at pos, so a selection made on a
     * page does not survive a switch to another page.
     */
    private void leaveActionMode(int pos) {
        int count = mFilepagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (i != pos) {
                Fragment fragment = mFilepagerAdapter.getItem(i);
                if (fragment instanceof VideoLocalFragment) {
                    ((VideoLocalFragment) fragment).leaveActionMode();
                }
            }
        }
    }

    private void setOptionsMenu(boolean hidden) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(hidden));
        setOptionsMenuHideMode(hidden);
    }

    private void updateOptionsMenu(int pos) {
        // Index 0 is the local tab and index 1 the online tab, matching the order setFragmentList
        // adds them; any other position changes nothing.
        if (pos == TAB_LOCAL) {
            setOptionsMenu(false);
            viewPager.setEnableOnScrolling(true);
        } else if (pos == TAB_ON_LINE) {
            setOptionsMenu(true);
            // Swiping the pager is turned off while the online tab shows, so leaving it needs a
            // tab tap; selecting the local tab turns swiping back on.
            viewPager.setEnableOnScrolling(false);

            // Runs at most once per onResume: the server flag is copied into the local flag, the
            // drawable and padding are removed, and the field is nulled so later selections skip
            // this block.
            if (mRedDotView != null) {
                SharedPreferencesUtil.setOnlineVideoRedDotFlagLocal(VideoActivity.this, SharedPreferencesUtil.getOnlineVideoRedDotFlag(VideoActivity.this));
                mRedDotView.setCompoundDrawablePadding(0);
                mRedDotView.setCompoundDrawables(null, null, null, null);
                mRedDotView = null;
            }
        }
    }

    /**
     * For each online fragment, only the one at the selected position has its web view resumed;
     * all the others are paused.
     */
    private void updateVideoOnlineState(int pos) {
        int count = mFilepagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment fragment = mFilepagerAdapter.getItem(i);
            if (fragment instanceof VideoOnlineFragment) {
                if (i == pos) {
                    ((VideoOnlineFragment) fragment).resumeWebView();
                } else {
                    ((VideoOnlineFragment) fragment).pauseWebView();
                }
            }
        }
    }

    /**
     * Depth-first search over the view tree, using the deque as a stack. It returns the first
     * TextView whose text equals the online-video title string, or null when no view matches.
     */
    public TextView findRedDotView(View root) {
        ArrayDeque<View> deque = new ArrayDeque<View>();
        deque.addLast(root);
        while (!deque.isEmpty()) {
            View v = deque.getLast();
            deque.pollLast();
            if (v instanceof ViewGroup) {
                // pre-order traversal
                for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; --i) {
                    deque.addLast(((ViewGroup) v).getChildAt(i));
                }
            }

            if (v instanceof TextView) {
                String title = getString(R.string.video_online);

                if (title.contentEquals(((TextView) v).getText())) {
                    return (TextView) v;
                }
            }
        }
        return null;
    }

    @Override
    /**
     * 配置主要针对这么一个逻辑：
     * 1、当为特殊版时，显示NO_TAB
     * 2、非特殊版时，检测服务器允许才显示TAB
     */
    public ActionbarMode getActionbarMode() {
        // onCreate checks the same condition, and setFragmentList calls this method, so the tab
        // layout and the fragment list stay consistent.
        boolean showVideoOnline = !(ConfigManager.getInstance().isSpecialEdition()) && SharedPreferencesUtil.isShowOnlineVideo(this);
        Log.d(TAG, "isShowOnlineVideo: " + showVideoOnline);
        if (showVideoOnline) {
            return ActionbarMode.TAB;
        } else {
            return ActionbarMode.NO_TAB;
        }
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        // Only the local tab offers URIs to share; on the online tab, or before a fragment is
        // current, this returns null.
        Fragment curFragment = mFilepagerAdapter.getCurFragment();
        if (curFragment instanceof VideoLocalFragment) {
            return ((VideoLocalFragment) curFragment).getCreateBeamUris();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        try {
            Fragment fragment = mFilepagerAdapter.getCurFragment();
            // On the online tab, back first steps through web history. The activity handles back
            // itself only when the fragment reports there is nothing to go back to.
            if (fragment instanceof VideoOnlineFragment) {
                boolean bck = videoFragment.onBack();
                LogUtil.d(TAG, "onBack: ", String.valueOf(bck));
                if (!bck) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Log.e(TAG, "onBackPressed exception.", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);

        boolean showOnlineVideo = (!(ConfigManager.getInstance().isSpecialEdition()) && SharedPreferencesUtil.isShowOnlineVideo(this));

        // In tab mode the action bar title and home icon are hidden.
        if (showOnlineVideo) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPreferencesUtil.isShowVideoRedDot(VideoActivity.this)) {
            // The red dot view is found by matching the tab's title text inside the action bar
            // container, not by an id.
            mRedDotView = findRedDotView(findViewById(R.id.amigo_action_bar_container));
            if (mRedDotView != null) {
                Drawable redDotForTab = getDrawable(R.drawable.red_dot_for_tab);
                // setCompoundDrawables uses the drawable's current bounds, so they are set to its
                // minimum size first; without this the dot would draw with empty bounds.
                redDotForTab.setBounds(0, 0, redDotForTab.getMinimumWidth(), redDotForTab.getMinimumHeight());
                mRedDotView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
                mRedDotView.setCompoundDrawables(null, null, redDotForTab, null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onSubPageSelected(int position) {
        LogUtil.d(TAG, "position: ", String.valueOf(position));
        // Action mode is ended first, then the options menu and swiping are updated, then the
        // online web views are paused or resumed.
        leaveActionMode(position);
        updateOptionsMenu(position);
        updateVideoOnlineState(position);
    }

    @Override
    public void setActionBarTitle(AmigoActionBar actionBar) {
        Log.d(TAG, "setActionBarTitle");
        actionBar.setTitle(getString(R.string.category_video));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d(TAG, "setFragmentList");
        List<FragmentInfo> fragments = new ArrayList<FragmentInfo>();
        // The local tab is always added first. The online fragment is created and stored in
        // videoFragment only in TAB mode, and onBackPressed relies on that field.
        fragments.add(new FragmentInfo(getString(R.string.video_local), new VideoLocalFragment()));
        if (getActionbarMode() == ActionbarMode.TAB) {
            videoFragment = new VideoOnlineFragment();
            fragments.add(new FragmentInfo(getString(R.string.video_online), videoFragment));
        }
        return fragments;
    }
}
