/*
 * Hosts the picture tabs in a pager: category, all, and an online tab only when this is not the
 * special edition and a preference allows it. The same condition hides the action bar title and
 * home in onCreate. While a red-dot preference is set, onResume finds the online tab's label in
 * the action bar view tree and puts a dot drawable on it; selecting that tab clears the dot and
 * copies the flag locally. Page changes end action mode on other tabs and toggle the options menu
 * and pager swiping. Back presses go to the online fragment first, and memory callbacks are
 * forwarded to Glide.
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

import com.bumptech.glide.Glide;
import com.huawei.wingman.lwsv.config.ConfigManager;
import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.huawei.wingman.lwsv.domain.FragmentInfo;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity {
    public static final String TAG = "FileManager_PictureActivity";
    /**
     * Page positions match the order in setFragmentList; TAB_ON_LINE exists only when the online
     * tab was added.
     */
    private static final int TAB_CATEGORY = 0;
    private static final int TAB_ALL = 1;
    private static final int TAB_ON_LINE = 2;
    private TextView mRedDotView;

    /**
     * Set only by addPictureOnlineFragment; onBackPressed uses it for the online tab.
     */
    private PictureOnlineFragment picFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        // Same test as in addPictureOnlineFragment, so the title is hidden exactly when the online
        // tab exists.
        boolean isShowOnlinePicture = !ConfigManager.getInstance().isSpecialEdition()
                && SharedPreferencesUtil.isShowOnlinePicture(this);
        if (isShowOnlinePicture) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void setActionBarTitle(AmigoActionBar bar) {
        Log.d(TAG, "setActionBarTitle");
        bar.setTitle(getString(R.string.category_picture));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d(TAG, "setFragmentList");
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();
        list.add(new FragmentInfo(getString(R.string.picture_category), new PictureCategoryFragment()));
        list.add(new FragmentInfo(getString(R.string.picture_all), new PictureAllFragment()));
        addPictureOnlineFragment(list);
        return list;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        // Beam URIs come only from the All tab; every other tab yields null.
        Fragment f = mFilepagerAdapter.getCurFragment();

        if (f instanceof PictureAllFragment) {
            return ((PictureAllFragment) f).getCreateBeamUris();
        }

        return null;
    }

    /**
     * Adds the online picture tab unless this is the special edition or the
     * preference hides it.
     */
    private void addPictureOnlineFragment(List<FragmentInfo> list) {
        boolean isShowOnlinePicture = !ConfigManager.getInstance().isSpecialEdition()
                && SharedPreferencesUtil.isShowOnlinePicture(this);
        Log.d(TAG, "isShowOnlinePicture: " + isShowOnlinePicture);
        if (isShowOnlinePicture) {
            picFragment = new PictureOnlineFragment();
            list.add(new FragmentInfo(getString(R.string.picture_online),
                    picFragment));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tree is searched again on every resume while the preference is set.
        if (SharedPreferencesUtil.isShowPictureRedDot(this)) {
            View view = findViewById(R.id.amigo_action_bar_container);
            mRedDotView = findRedDotView(view); /*find red dot view first*/
            if (mRedDotView != null){
                Drawable drawable = getDrawable(R.drawable.red_dot_for_tab);
                // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum
                // size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mRedDotView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.red_dot_padding));
                mRedDotView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    public TextView findRedDotView(View view) {
        // The ArrayDeque is used as a stack, giving a depth-first pre-order walk. Children are
        // pushed last-to-first, so a group with children [A, B] pushes B then A and visits A
        // first. The first TextView whose text equals the online tab label is returned, or null
        // when none is found.
        ArrayDeque<View> mQueue = new ArrayDeque<>();
        mQueue.addLast(view);
        while (!mQueue.isEmpty()) {
            View temp = mQueue.getLast();
            mQueue.pollLast();
            if (temp instanceof ViewGroup) {
                int childCount = ((ViewGroup) temp).getChildCount();
                for (int i = childCount - 1; i >= 0; i--) {
                    mQueue.addLast(((ViewGroup) temp).getChildAt(i));
                }
            }

            if (temp instanceof TextView) {
                if (getString(R.string.picture_online).contentEquals(((TextView) temp).getText())) {
                    return (TextView) temp;
                }
            }
        }
        return null;
    }

    @Override
    protected void onSubPageSelected(int position) {
        LogUtil.d(TAG, "position: ", String.valueOf(position));
        leaveActionMode(position);
        updateOptionsMenu(position);
    }

    private void leaveActionMode(int position) {
        // Every page except the selected one leaves action mode.
        int count = mFilepagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                continue;
            }

            Fragment fragment = mFilepagerAdapter.getItem(i);
            if (fragment instanceof PictureCategoryFragment) {
                ((PictureCategoryFragment) fragment).leaveActionMode();
            } else if (fragment instanceof PictureAllFragment) {
                ((PictureAllFragment) fragment).leaveActionMode();
            }
        }
    }

    private void updateOptionsMenu(int position) {
        switch (position) {
            // The local tabs show the options menu and allow swiping; the online tab hides the
            // menu and disables pager swiping.
            case TAB_CATEGORY:
            case TAB_ALL:
                setOptionsMenu(false);
                viewPager.setEnableOnScrolling(true);
                break;

            case TAB_ON_LINE:
                setOptionsMenu(true);
                viewPager.setEnableOnScrolling(false);
                // The remote red-dot flag is copied into the local flag and the drawable is
                // removed. The reference is then dropped, so this runs once per view found.
                if (mRedDotView != null){
                    SharedPreferencesUtil.setOnlinePictureRedDotFlagLocal(this,
                            SharedPreferencesUtil.getOnlinePictureRedDotFlag(this));
                    mRedDotView.setCompoundDrawablePadding(0);
                    mRedDotView.setCompoundDrawables(null, null, null, null);
                    mRedDotView = null;
                }
                break;
        }
    }

    private void setOptionsMenu(boolean is_hide) {
        LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(is_hide));
        setOptionsMenuHideMode(is_hide);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        try {
            Fragment fragment = mFilepagerAdapter.getCurFragment();
            // The online fragment gets the first chance: if picFragment.onBack() returns true, the
            // back press is consumed. Any exception is logged and swallowed, and the activity
            // stays open.
            if (fragment instanceof PictureOnlineFragment) {
                boolean onBack = picFragment.onBack();
                LogUtil.d(TAG, "onBack: ", String.valueOf(onBack));
                if(!onBack) {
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
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
        // Glide's in-memory cache is cleared; onTrimMemory instead passes the level to Glide.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory");
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }
}
