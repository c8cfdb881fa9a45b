// Stand-in for the vendor UI framework's action bar: keeps its tabs and their selection itself
// (tab listeners get the calls) and shows title, custom view and tabs on the activity's framework
// action bar when the window has one.
package amigoui.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AmigoActionBar {

    public static final int NAVIGATION_MODE_STANDARD = ActionBar.NAVIGATION_MODE_STANDARD;
    public static final int NAVIGATION_MODE_TABS = ActionBar.NAVIGATION_MODE_TABS;

    private final Activity mActivity;
    private final List<Tab> mTabs = new ArrayList<Tab>();
    private Tab mSelectedTab;
    private int mNavigationMode = NAVIGATION_MODE_STANDARD;
    private CharSequence mTitle;
    private View mCustomView;
    private View.OnClickListener mOnBackClickListener;
    private int mIndicatorBackgroundColor;

    public AmigoActionBar(Activity activity) {
        mActivity = activity;
    }

    private ActionBar frameworkBar() {
        return mActivity.getActionBar();
    }

    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    public static class LayoutParams extends ActionBar.LayoutParams {
        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int gravity) {
            super(gravity);
        }
    }

    public class Tab {
        private CharSequence mText;
        private ColorStateList mTextColor;
        private Drawable mIcon;
        private Object mTag;
        private TabListener mListener;
        private View mCustomView;
        private int mPosition = -1;
        private ActionBar.Tab mFrameworkTab;

        public Tab setText(CharSequence text) {
            mText = text;
            if (mFrameworkTab != null) {
                mFrameworkTab.setText(text);
            }
            return this;
        }

        public Tab setText(int resId) {
            return setText(mActivity.getText(resId));
        }

        public CharSequence getText() {
            return mText;
        }

        public Tab setTextColor(ColorStateList colors) {
            mTextColor = colors;
            return this;
        }

        public Tab setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        public Tab setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Object getTag() {
            return mTag;
        }

        public Tab setTabListener(TabListener listener) {
            mListener = listener;
            return this;
        }

        public Tab setCustomView(View view) {
            mCustomView = view;
            return this;
        }

        public View getCustomView() {
            return mCustomView;
        }

        public int getPosition() {
            return mPosition;
        }

        public void select() {
            selectTab(this);
        }
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        addTab(tab, mTabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        ActionBar bar = frameworkBar();
        if (bar != null) {
            final Tab amigoTab = tab;
            tab.mFrameworkTab = bar.newTab().setText(tab.mText).setTabListener(new ActionBar.TabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) {
                    selectTab(amigoTab);
                }

                @Override
                public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) {
                }

                @Override
                public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) {
                    selectTab(amigoTab);
                }
            });
            bar.addTab(tab.mFrameworkTab, false);
        }
        if (setSelected) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        mTabs.clear();
        mSelectedTab = null;
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.removeAllTabs();
        }
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return mTabs.get(index);
    }

    public Tab getSelectedTab() {
        return mSelectedTab;
    }

    public void selectTab(Tab tab) {
        if (tab == mSelectedTab) {
            if (tab != null && tab.mListener != null) {
                tab.mListener.onTabReselected(tab, null);
            }
            return;
        }
        Tab old = mSelectedTab;
        mSelectedTab = tab;
        if (old != null && old.mListener != null) {
            old.mListener.onTabUnselected(old, null);
        }
        if (tab != null && tab.mFrameworkTab != null) {
            ActionBar bar = frameworkBar();
            if (bar != null && bar.getSelectedTab() != tab.mFrameworkTab) {
                bar.selectTab(tab.mFrameworkTab);
            }
        }
        if (tab != null && tab.mListener != null) {
            tab.mListener.onTabSelected(tab, null);
        }
    }

    public int getSelectedNavigationIndex() {
        return mSelectedTab == null ? -1 : mSelectedTab.mPosition;
    }

    public void setSelectedNavigationItem(int position) {
        if (position >= 0 && position < mTabs.size()) {
            selectTab(mTabs.get(position));
        }
    }

    public int getNavigationMode() {
        return mNavigationMode;
    }

    public void setNavigationMode(int mode) {
        mNavigationMode = mode;
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setNavigationMode(mode);
        }
    }

    /** The pager moves: the tab indicator follows at the page the pager settles on. */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void setIndicatorBackgroundColor(int color) {
        mIndicatorBackgroundColor = color;
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        mOnBackClickListener = listener;
    }

    View.OnClickListener getOnBackClickListener() {
        return mOnBackClickListener;
    }

    /** Redraws the activity's action mode after its checked items changed. */
    public void updateActionMode() {
        mActivity.invalidateOptionsMenu();
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setTitle(title);
        } else {
            mActivity.setTitle(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(mActivity.getText(resId));
    }

    public CharSequence getTitle() {
        return mTitle != null ? mTitle : mActivity.getTitle();
    }

    public void setCustomView(View view) {
        mCustomView = view;
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setCustomView(view);
        }
    }

    public void setCustomView(int resId) {
        setCustomView(mActivity.getLayoutInflater().inflate(resId, null));
    }

    public void setCustomView(View view, LayoutParams params) {
        mCustomView = view;
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setCustomView(view, params);
        }
    }

    public View getCustomView() {
        return mCustomView;
    }

    public void setDisplayOptions(int options, int mask) {
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setDisplayOptions(options, mask);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(enabled);
        }
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(enabled);
        }
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(enabled);
        }
    }

    public void setDisplayUseLogoEnabled(boolean enabled) {
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.setDisplayUseLogoEnabled(enabled);
        }
    }

    public void show() {
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.show();
        }
    }

    public void hide() {
        ActionBar bar = frameworkBar();
        if (bar != null) {
            bar.hide();
        }
    }
}
