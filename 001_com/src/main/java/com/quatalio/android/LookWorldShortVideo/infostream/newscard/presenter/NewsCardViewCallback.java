/*
 * Callbacks a news card presenter uses to drive its view: refresh tips, scrolling, the empty view,
 * the adapter, the position id, and whether the fragment is resumed or visible.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

public interface NewsCardViewCallback {
    void setRefreshComplete(String strTip);

    void setAdapter(RecyclerViewBaseAdapter adapter);

    void scrollToTopAndShowRefreshView(Object tip);

    void scrollToPosition(int position);

    void showEmptyView(boolean isShow);

    void showRefreshView(Object tip);

    String getPositionId();

    /**
     * 当前Fragment是否已经show,即FragmentResume
     */
    boolean isResume();

    /**
     * 当前Fragment是否可显示
     */
    boolean isForeground();
}
