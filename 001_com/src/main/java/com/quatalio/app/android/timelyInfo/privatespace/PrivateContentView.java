/*
 * Builds the content view of one private-space page for a given display mode: it inflates the
 * shared layout and, except in category mode, creates a NavigationView with this object as its
 * click listener.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import amigoui.app.AmigoActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatalio.app.android.timelyInfo.filemanager.R$layout;
import com.quatalio.app.android.timelyInfo.view.NavigationView;

public class PrivateContentView implements NavigationView.OnNavigationViewClickListener {

    private static final String TAG = "FileManager_PrivateContentView";

    private AmigoActivity mActivity;
    private LayoutInflater mInflater;
    private PrivateViewMode mMode;
    private ViewGroup mContainer;

    public enum PrivateViewMode {
        // 0, 1 ,2
        MODE_CATEGORY, MODE_LIST, MODE_GRID
    }

    public PrivateContentView(final AmigoActivity activity, final LayoutInflater inflater,
            final ViewGroup container, final PrivateViewMode mode) {
        mActivity = activity;
        mInflater = inflater;
        mContainer = container;
        mMode = mode;
    }

    public View initView() {
        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // must add the returned view itself.
        View view = mInflater.inflate(R$layout.private_content_layout, mContainer,
                false);
        // 类别页面不需要导航。
        if (mMode != PrivateViewMode.MODE_CATEGORY) {
            // No reference to the NavigationView is kept here.
            new NavigationView(mActivity, this);
        }
        return view;
    }

    @Override
    public void onNavigationViewClick() {
    }

}
