package com.smart.system.advertisement;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's ad view: a plain container. The stand-in service never hands one
 * out; callers may build one themselves and fill it.
 */
public class AdBaseView extends FrameLayout {
    private FeedViewOperateListener mFeedViewOperateListener;
    private boolean mShowedOnScreen;
    private boolean mRecycled;

    public AdBaseView(Context context) {
        super(context);
    }

    public void setFeedViewOperateListener(FeedViewOperateListener listener) {
        mFeedViewOperateListener = listener;
    }

    public void setShowedOnScreen(boolean showed) {
        mShowedOnScreen = showed;
    }

    public void setRecycled(boolean recycled) {
        mRecycled = recycled;
    }

    /** Clips the view to rounded corners of the given radius in pixels. */
    public void setClipViewCornerRadius(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(radius > 0);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        mFeedViewOperateListener = null;
        removeAllViews();
    }

    public interface FeedViewOperateListener {
        void onRemoveView();
    }
}
