/*
 * Shows the picture screen as tabs: category, all pictures and, when the build is not a special
 * edition and a preference allows it, an online tab. Selecting a tab makes the other picture
 * fragments leave action mode and sets the options menu and paging for that tab. onResume puts a
 * red-dot drawable on the online tab's title, which is cleared once that tab is selected. Back,
 * Beam URIs and memory trimming go to the current fragment or to Glide.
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

import com.bumptech.glide.Glide;
import com.quatalio.app.android.timelyInfo.config.ConfigManager;
import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.domain.FragmentInfo;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity {
    public static final String TAG = "FileManager_PictureActivity";

    /**
     * Tab positions; setFragmentList inserts the fragments at these indexes, so the order must
     * match and the online tab is always last.
     */
    private static final int TAB_CATEGORY = 0;
    private static final int TAB_ALL = 1;
    private static final int TAB_ON_LINE = 2;

    private PictureOnlineFragment picFragment;
    private TextView mRedDotView;

    @Override
    public void setActionBarTitle(AmigoActionBar amigoActionBar) {
        Log.d(TAG, "setActionBarTitle");
        amigoActionBar.setTitle(getString(R.string.category_picture));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d(TAG, "setFragmentList");
        List<FragmentInfo> list = new ArrayList<>();
        list.add(TAB_CATEGORY, new FragmentInfo(getString(R.string.picture_category),
            new PictureCategoryFragment()));
        list.add(TAB_ALL, new FragmentInfo(getString(R.string.picture_all),
            new PictureAllFragment()));
        addPictureOnlineFragment(list);
        return list;
    }

    /**
     * Special editions never show the online tab; otherwise the stored preference decides.
     * picFragment is set only here, and onBackPressed uses it when the online tab is current.
     */
    private void addPictureOnlineFragment(List<FragmentInfo> list) {
        boolean isPictureOnlineShowed = false;

        if (!ConfigManager.getInstance().isSpecialEdition()) {
            isPictureOnlineShowed = SharedPreferencesUtil.isShowOnlinePicture(this);
        }

        Log.d(TAG, "isShowOnlinePicture: " + isPictureOnlineShowed);

        if (isPictureOnlineShowed) {
            picFragment = new PictureOnlineFragment();
            list.add(TAB_ON_LINE, new FragmentInfo(getString(R.string.picture_online), picFragment));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);

        // Repeats the same check, so the action bar title and home icon are hidden only when the
        // online tab exists.
        boolean isPictureOnlineShowed = false;
        if (!ConfigManager.getInstance().isSpecialEdition()) {
            isPictureOnlineShowed = SharedPreferencesUtil.isShowOnlinePicture(this);
        }
        if (isPictureOnlineShowed) {
            super.actionBar.setDisplayShowTitleEnabled(false);
            super.actionBar.setDisplayShowHomeEnabled(false);
        }

    }

    @Override
    protected void onSubPageSelected(int position) {
        LogUtil.d(TAG, "position: ", String.valueOf(position));
        leaveActionMode(position);
        updateOptionsMenu(position);
    }

    /**
     * Visits every page except the selected one; only the category and all-pictures fragments have
     * an action mode to leave.
     */
    private void leaveActionMode(int position) {
        int count = super.mFilepagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (position != i) {
                Fragment fragment = super.mFilepagerAdapter.getItem(i);
                if (fragment instanceof PictureCategoryFragment) {
                    ((PictureCategoryFragment) fragment).leaveActionMode();
                } else if (fragment instanceof PictureAllFragment) {
                    ((PictureAllFragment) fragment).leaveActionMode();
                }
            }
        }
    }

    /**
     * The local tabs pass false to setOptionsMenu and true to setEnableOnScrolling; the online tab
     * passes the opposite values.
     */
    private void updateOptionsMenu(int position) {
        switch (position) {
            case TAB_ALL:
            case TAB_CATEGORY:
                setOptionsMenu(false);
                super.viewPager.setEnableOnScrolling(true);
                break;
            case TAB_ON_LINE:
                setOptionsMenu(true);
                super.viewPager.setEnableOnScrolling(false);
                // The first time the online tab is selected after onResume found its title, this
                // copies the remote red-dot flag into the local one, removes the drawable and
                // clears the reference, so it runs only once.
                if (mRedDotView != null) {
                    SharedPreferencesUtil.setOnlinePictureRedDotFlagLocal(this,
                        SharedPreferencesUtil.getOnlinePictureRedDotFlag(
                            this));
                    mRedDotView.setCompoundDrawablePadding(0);
                    mRedDotView.setCompoundDrawables(null, null,
                        null, null);
                    mRedDotView = null;
                }
                break;
            default:
                break;
        }
    }

    private void setOptionsMenu(boolean on) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(on));
        setOptionsMenuHideMode(on);
    }
    /**
     * Forwards memory pressure to Glide: trimMemory at the given level here, and clearMemory when
     * memory is low.
     */
    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory");
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }
    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Looks up the online tab title inside the action bar container and draws the red dot to
        // its right with the configured padding; setBounds is needed because setCompoundDrawables
        // uses the drawable's bounds as they are.
        if (SharedPreferencesUtil.isShowPictureRedDot(this)) {
            View container = findViewById(R.id.amigo_action_bar_container);
            mRedDotView = findRedDotView(container);

            if (mRedDotView != null) {
                Drawable redDotDrawable = getDrawable(R.drawable.red_dot_for_tab);
                redDotDrawable.setBounds(0, 0,
                        redDotDrawable.getMinimumWidth(),
                        redDotDrawable.getMinimumHeight());

                mRedDotView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
                mRedDotView.setCompoundDrawables(null, null,
                        redDotDrawable, null);
            }
        }
    }

    /**
     * Depth-first search that uses the deque as a stack; children are pushed last to first, so a
     * group with children A, B, C pushes C, B, A and examines A next. Returns the first TextView
     * whose text equals the online tab title, or null.
     */
    public TextView findRedDotView(View view) {
        ArrayDeque<View> deque = new ArrayDeque<>();

        deque.addLast(view);

        while (!deque.isEmpty()) {
            View curView = deque.getLast();
            deque.pollLast();

            if (curView instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) curView;

                int count = group.getChildCount();
                int i = count - 1;

                while (i >= 0) {
                    deque.addLast(group.getChildAt(i));
                    i--;
                }
            }

            if (curView instanceof TextView) {
                String onlinePictureStr = getString(R.string.picture_online);
                TextView textView = (TextView) curView;

                if (onlinePictureStr.contentEquals(textView.getText())) {
                    return textView;
                }
            }
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");

        try {
            Fragment fragment = super.mFilepagerAdapter.getCurFragment();
            if (fragment instanceof PictureOnlineFragment) {
                // The online fragment handles Back first; when onBack returns false, the press
                // goes to the default Back handling. Any exception is logged and the press is
                // dropped.
                boolean isBacked = picFragment.onBack();

                LogUtil.d(TAG, "onBack: ", String.valueOf(isBacked));
                if (!isBacked) {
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
    protected Uri[] getCreateBeamUris() {
        // Only the all-pictures tab supplies Beam URIs; every other tab returns null.
        Fragment fragment = super.mFilepagerAdapter.getCurFragment();
        if (fragment instanceof PictureAllFragment) {
            return ((PictureAllFragment) fragment).getCreateBeamUris();
        }
        return null;
    }
}
