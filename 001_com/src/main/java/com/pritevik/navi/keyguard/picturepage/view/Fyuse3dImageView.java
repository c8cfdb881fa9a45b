/*
 * Shows a Fyuse3dView that arrives as load data inside the inherited contentContainer, moving it
 * over when another parent still holds it. Every touch is intercepted at this level, so child
 * views inside the container never receive touch events directly.
 */
package com.pritevik.navi.keyguard.picturepage.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;

public class Fyuse3dImageView extends StoryImageView {
    private Fyuse3dView fyuseView;

    public Fyuse3dImageView(Context context) {
        super(context);
        // The container is made visible up front, so the 3D view is on screen as soon as
        // showContent adds it.
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showContent(Object data) {
        super.showContent(data);
        if (data instanceof Fyuse3dView) {
            fyuseView = (Fyuse3dView) data;
            // An unparented view is added after the container is cleared. A view already in this
            // container is left alone, which avoids a needless remove and re-add.
            if (fyuseView.getParent() == null) {
                contentContainer.removeAllViews();
                contentContainer.addView(fyuseView);
            } else {
                // move the view over from its previous parent
                if (fyuseView.getParent() != contentContainer) {
                    // Adding a view that still has a parent throws, so it is detached from its old
                    // parent first. The container is emptied so that it holds only the 3D view.
                    contentContainer.removeAllViews();
                    ((ViewGroup) fyuseView.getParent()).removeView(fyuseView);
                    contentContainer.addView(fyuseView);
                }
            }
        }
    }

    @Override
    public void onWallpaperNotShown() {
        super.onWallpaperNotShown();
    }

    @Override
    public void onWallpaperShown() {
        super.onWallpaperShown();
    }

    public void initViews() {
        // Empties the container and drops any 3D view from the screen, though fyuseView still
        // references it.
        contentContainer.removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    // all touches are routed to this view's own onTouchEvent
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
