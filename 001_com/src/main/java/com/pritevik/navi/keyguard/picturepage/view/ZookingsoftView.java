/*
 * Hosts a MagazineView in the content container, which is visible from construction, and moves it
 * in from any other parent as the video subclass does. Being shown, or receiving any load result,
 * resumes it; being hidden pauses it; detaching drops it. Touch events go to the children first
 * and then always to the base click detection.
 */
package com.pritevik.navi.keyguard.picturepage.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.ibimuyu.lockscreen.sdk.wrapper.MultiLoadWrapper;

public class ZookingsoftView extends StoryImageView{

	protected MultiLoadWrapper.MagazineView magazineView;
	
	public ZookingsoftView(Context context) {
		super(context);
		DebugLogUtil.d("ZookingsoftView", "ZookingsoftView -> context = "+context.getPackageName());
		contentContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showContent(Object bitmap) {
		super.showContent(bitmap);
		if(bitmap instanceof MultiLoadWrapper.MagazineView){
			magazineView = (MultiLoadWrapper.MagazineView) bitmap;
			if(magazineView.getParent() == null){
				contentContainer.removeAllViews();
				contentContainer.addView(magazineView);
			}else if(magazineView.getParent() != contentContainer){
				contentContainer.removeAllViews();
				((ViewGroup)magazineView.getParent()).removeView(magazineView);
				contentContainer.addView(magazineView);
			}
		}
		resumeMagazineView();
	}

	@Override
	public void onWallpaperNotShown() {
		super.onWallpaperNotShown();
		if(magazineView != null){
			magazineView.pause();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first; the base onTouchEvent then runs click detection whether or
		// not a child consumed it.
		super.dispatchTouchEvent(ev);
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onWallpaperShown() {
		super.onWallpaperShown();
		resumeMagazineView();
	}

	public void releaseMagazineView(){
		contentContainer.removeAllViews();
		magazineView = null;
	}

	protected void resumeMagazineView() {
		if(magazineView != null){
			magazineView.resume();
		}
	}

	@Override
	public void onDetachViewFromParent() {
		super.onDetachViewFromParent();
		releaseMagazineView();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
