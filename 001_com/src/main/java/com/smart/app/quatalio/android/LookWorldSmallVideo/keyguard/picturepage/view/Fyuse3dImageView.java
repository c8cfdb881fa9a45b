/*
 * Shows a Fyuse3dView inside the inherited mediaContainer, which is made visible at construction.
 * showImage moves the view into that container, detaching it from any other parent first, and
 * clearViews empties the container again. onInterceptTouchEvent returns true, so touches go to
 * this view's own onTouchEvent and not to its children.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;

public class Fyuse3dImageView extends StoryImageView {

  private Fyuse3dView fyuseView;

  public Fyuse3dImageView(Context context) {
    super(context);
    mediaContainer.setVisibility(VISIBLE);
  }

  @Override
  protected void showImage(Object image) {
    super.showImage(image);
    if (image instanceof Fyuse3dView) {
      fyuseView = (Fyuse3dView) image;
      if (fyuseView.getParent() == null) {
        mediaContainer.removeAllViews();
        mediaContainer.addView(fyuseView);
      } else {
        // A view can have only one parent, so it is taken off its old parent before addView. When
        // it already sits in mediaContainer nothing changes.
        if (fyuseView.getParent() != mediaContainer) {
          mediaContainer.removeAllViews();
          ((ViewGroup) fyuseView.getParent()).removeView(fyuseView);
          mediaContainer.addView(fyuseView);
        }
      }
    }
  }

  @Override
  public void onWallpaperHidden() {
    super.onWallpaperHidden();
  }
  
  @Override
  public void onWallpaperShown() {
    super.onWallpaperShown();
  }

  public void clearViews() {
    mediaContainer.removeAllViews();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return super.onTouchEvent(ev);
  }
}
