package com.obtatec.filemanager.domain;

import android.app.Fragment;

/**
 * One page of a tabbed media screen (BaseActivity): the tab's title and the fragment it shows.
 */
public class FragmentInfo {
    private final String mTabTitle;
    private final Fragment mFragment;

    public FragmentInfo(String tabTitle, Fragment fragment) {
        mTabTitle = tabTitle;
        mFragment = fragment;
    }

    public String getTabTitle() {
        return mTabTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
