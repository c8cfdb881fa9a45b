/*
 * Horizontal list whose children are sized to the full screen width, so each fills one screen. It
 * forwards wallpaper hidden and shown notifications to its StoryImageView children.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.storylocker.widget.HorizontalListView;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view.StoryImageView;
import com.smart.system.keyguard.R;
import util.ScreenUtils;

/**
 * 该类为水平滚动View
 */
public class FavouriteBrowseListView extends HorizontalListView {
    private float scrollRatio = 0.1F;
    private int maxScrollShift = 0;

    private int lastPosition = -1;

    public FavouriteBrowseListView(Context context) {
        super(context);
        initScreenSize(context);
    }

    /**
     * Writes inherited size fields. Height includes the virtual key area, and child width equals
     * screen width. maxScrollShift comes from a dimension resource.
     */
    private void initScreenSize(Context context) {
        mScreenWid = ScreenUtils.getScreenWidth(getContext());
        mScreenHei = ScreenUtils.getScreenHeightContainsVirtualKeyHeight(getContext());
        mChildWidth = mScreenWid;
        maxScrollShift = getResources().getDimensionPixelSize(R.dimen.listview_max_shift_when_scroll);
    }

    /**
     * Only direct children that are StoryImageView are notified. resumeImages below is the
     * matching call for when the wallpaper is shown again.
     */
    public void pauseImages() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            if (view instanceof StoryImageView) {
                final StoryImageView image = (StoryImageView) view;
                image.onWallpaperHidden();
            }
        }
    }

    public void resumeImages() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            if (view instanceof StoryImageView) {
                final StoryImageView image = (StoryImageView) view;
                image.onWallpaperShown();
            }
        }
    }

    public FavouriteBrowseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    public FavouriteBrowseListView(Context context, AttributeSet attrs,
                                   int i) {
        super(context, attrs, i);
        initScreenSize(context);
    }
}
