/*
 * Hosts a magazine view from the lock screen SDK wrapper in the visible media container of a
 * StoryImageView page. The view is resumed when media arrives or the page is shown, and paused
 * when the page is hidden. Touch events go to the children first and then through the base class
 * tap detection, and are always consumed.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.ibimuyu.lockscreen.sdk.wrapper.MultiLoadWrapper;

public class ZookingsoftView extends StoryImageView {

	protected MultiLoadWrapper.MagazineView magazineView;

	public ZookingsoftView(Context context) {
		super(context);
		DebugLogUtil.d("ZookingsoftView",
				"ZookingsoftView -> context = " + context.getPackageName());
		super.mediaContainer.setVisibility(View.VISIBLE);
	}

	protected void resumeMagazine() {
		if (magazineView != null) {
			magazineView.resume();
		}
	}

	public void releaseMagazine() {
		super.mediaContainer.removeAllViews();
		// Empties the container and drops the reference; no pause or release is called on the
		// magazine view here.
		magazineView = null;
	}

	@Override
	public void onWallpaperShown() {
		super.onWallpaperShown();
		resumeMagazine();
	}

	@Override
	public void onWallpaperHidden() {
		super.onWallpaperHidden();
		if (magazineView != null) {
			magazineView.pause();
		}
	}

	@Override
	protected void showImage(Object data) {
		super.showImage(data);
		// Attaches the magazine view, removing it first from any other parent; a view already in
		// mediaContainer stays put.
		if (data instanceof MultiLoadWrapper.MagazineView) {
			magazineView = (MultiLoadWrapper.MagazineView) data;
			if (magazineView.getParent() == null) {
				super.mediaContainer.removeAllViews();
				super.mediaContainer.addView(magazineView);
			} else if (magazineView.getParent() != super.mediaContainer) {
				super.mediaContainer.removeAllViews();
				((ViewGroup) magazineView.getParent())
						.removeView(magazineView);
				super.mediaContainer.addView(magazineView);
			}
		}
		resumeMagazine();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children, including the magazine view, get the event first, then the base class tap
		// logic runs exactly once per event whether or not a child consumed it.
		super.dispatchTouchEvent(ev);
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes without acting, because dispatchTouchEvent already calls the base class
		// onTouchEvent directly and any call reaching here from the dispatch would otherwise run
		// the tap logic twice.
		return true;
	}
}
