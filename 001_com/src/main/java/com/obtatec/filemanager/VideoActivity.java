/*
 * Hosts the video category as a paged screen: a local video page at index 0 and, when the build is
 * not a special edition and preferences allow it, an online video page at index 1.
 * getActionbarMode decides the mode, and setFragmentList and onCreate reuse the same condition so
 * tabs, title and pages agree. On each page change onSubPageSelected ends action mode on the other
 * pages, switches the options menu and pager swiping, and resumes only the visible web view.
 * onResume may mark the online tab with a red dot, which stays until that tab is first selected.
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

public class VideoActivity extends BaseActivity {

    private static final String TAG = "FileManager_VideoActivity";

    /**
     * Page indices; they match the order setFragmentList adds pages, local first and online
     * second.
     */
    private static final int TAB_LOCAL = 0;
    private static final int TAB_ON_LINE = 1;

    /**
     * Set only in tab mode by setFragmentList; onBackPressed uses it only when the current page is
     * an online video fragment.
     */
    private VideoOnlineFragment videoFragment;
    /**
     * Tab label found in onResume that carries the red dot; cleared once the online tab is
     * selected, so the dot is removed only once.
     */
    private TextView mRedDotView;

    /**
     * 通知所有的fragment离开actionMode状态
     */
    private void leaveActionMode(int exceptPosition) {
        // Skips exceptPosition so the page just selected keeps its action mode; only local video
        // pages are told to leave it.
        int size = super.mFilepagerAdapter.getCount();
        for (int i = 0; i < size; i++) {
            if (i != exceptPosition) {
                Fragment fragment = super.mFilepagerAdapter.getItem(i);
                if (fragment instanceof VideoLocalFragment) {
                    VideoLocalFragment videoLocalFragment = (VideoLocalFragment) fragment;
                    videoLocalFragment.leaveActionMode();
                }
            }
        }
    }

    /**
     * 显示或隐藏option菜单
     */
    private void setOptionsMenu(boolean isShowOptionsMenu) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(isShowOptionsMenu));
        // The flag is passed unchanged to the base class's setOptionsMenuHideMode.
        setOptionsMenuHideMode(isShowOptionsMenu);
    }

    /**
     * 根据tab页更新actionbar的options菜单
     */
    private void updateOptionsMenu(int position) {
        // Local tab: flag false and pager swiping on. Online tab: flag true and swiping off, so
        // horizontal drags no longer turn pages.
        if (position == TAB_LOCAL) {
            setOptionsMenu(false);
            super.viewPager.setEnableOnScrolling(true);
        } else if (position == TAB_ON_LINE) {
            setOptionsMenu(true);
            super.viewPager.setEnableOnScrolling(false);
            if (mRedDotView != null) {
                // First visit to the online tab after the dot was shown: the online red-dot flag
                // is saved as the local one, the drawable and its padding are removed, and the
                // reference is dropped so later selections skip this block.
                SharedPreferencesUtil.setOnlineVideoRedDotFlagLocal(this, SharedPreferencesUtil.getOnlineVideoRedDotFlag(this));
                mRedDotView.setCompoundDrawablePadding(0);
                mRedDotView.setCompoundDrawables(null, null, null, null);
                mRedDotView = null;
            }
        }
    }

    /**
     * 切换tab时通知网页调用相关接口
     */
    private void updateVideoOnlineState(int position) {
        int size = super.mFilepagerAdapter.getCount();
        for (int i = 0; i < size; i++) {
            Fragment fragment = super.mFilepagerAdapter.getItem(i);
            if (fragment instanceof VideoOnlineFragment) {
                VideoOnlineFragment videoOnlineFragment = (VideoOnlineFragment) fragment;
                // Only the selected online page keeps its web view running; e.g. selecting
                // position 0 pauses the online page at index 1.
                if (i == position) {
                    videoOnlineFragment.resumeWebView();
                } else {
                    videoOnlineFragment.pauseWebView();
                }
            }
        }
    }

    /**
     * 从actionbar中查找"在线视频"的页签对象，以添加小红点
     * 采用深度优先算法
     */
    public TextView findRedDotView(View root) {
        // Used as a stack: children are pushed last to first so the first child is popped next,
        // giving a pre-order depth-first walk. The first TextView whose text equals the online
        // video tab label is returned, or null when none matches.
        ArrayDeque<View> queue = new ArrayDeque<View>();
        queue.addLast(root);
        while (!queue.isEmpty()) {
            View view = queue.getLast();
            queue.pollLast();
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    queue.addLast(viewGroup.getChildAt(i));
                }
            }
            if (view instanceof TextView) {
                if (getString(R.string.video_online).contentEquals(((TextView) view).getText())) {
                    return (TextView) view;
                }
            }
        }
        return null;
    }

    @Override
    public ActionbarMode getActionbarMode() {
        // Tabs appear only when both checks pass; otherwise the activity shows just the local page
        // without tabs.
        boolean isShowOnlineVideo = !ConfigManager.getInstance().isSpecialEdition() && SharedPreferencesUtil.isShowOnlineVideo(this);
        Log.d(TAG, "isShowOnlineVideo: " + isShowOnlineVideo);
        if (isShowOnlineVideo) {
            return ActionbarMode.TAB;
        }
        return ActionbarMode.NO_TAB;
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        // Only the local page supplies beam URIs; for the online page null is returned.
        Fragment fragment = super.mFilepagerAdapter.getCurFragment();
        if (fragment instanceof VideoLocalFragment) {
            VideoLocalFragment videoLocalFragment = (VideoLocalFragment) fragment;
            return videoLocalFragment.getCreateBeamUris();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        try {
            Fragment curFragment = super.mFilepagerAdapter.getCurFragment();
            if (curFragment instanceof VideoOnlineFragment) {
                // The web view handles back first; only when it has no page to go back to does the
                // activity close normally. Any exception is logged and the press is then dropped.
                boolean isDeal = videoFragment.onBack();
                LogUtil.d(TAG, "onBack: ", String.valueOf(isDeal));
                if (!isDeal) {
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
        boolean isShowOnlineVideo = !ConfigManager.getInstance().isSpecialEdition() && SharedPreferencesUtil.isShowOnlineVideo(this);
        if (isShowOnlineVideo) {
            // Same condition as getActionbarMode: in tab mode the title and home icon are hidden.
            super.actionBar.setDisplayShowTitleEnabled(false);
            super.actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isShowRedDot = SharedPreferencesUtil.isShowVideoRedDot(this);
        if (isShowRedDot) {
            // Searched from the action bar container on every resume while the preference asks for
            // the dot.
            TextView textView = findRedDotView(this.findViewById(R.id.amigo_action_bar_container));
            mRedDotView = textView;
            if (textView != null) {
                Drawable drawable = getDrawable(R.drawable.red_dot_for_tab);
                // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is
                // used; the dot is placed to the right of the label.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Does not pass outState to the superclass, so the default state saving is not done for
        // this activity.
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onSubPageSelected(int position) {
        LogUtil.d(TAG, "position: ", String.valueOf(position));
        // Order: end action mode elsewhere, switch menu and swiping, then resume or pause web
        // views. E.g. position 1 ends action mode on the local page, sets the menu flag true,
        // disables swiping and resumes the online web view.
        leaveActionMode(position);
        updateOptionsMenu(position);
        updateVideoOnlineState(position);
    }

    @Override
    public void setActionBarTitle(AmigoActionBar actionbar) {
        Log.d(TAG, "setActionBarTitle");
        actionbar.setTitle(getString(R.string.category_video));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d(TAG, "setFragmentList");
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();
        list.add(new FragmentInfo(getString(R.string.video_local), new VideoLocalFragment()));
        // The online page is added only in tab mode, so the page count is 1 or 2.
        if (getActionbarMode() == ActionbarMode.TAB) {
            videoFragment = new VideoOnlineFragment();
            list.add(new FragmentInfo(getString(R.string.video_online), videoFragment));
        }
        return list;
    }
}
