/*
 * Shows one wallpaper full screen: a loaded Bitmap becomes the background, and two child frames
 * hold the load-failed content and the content that subclasses add. When a loader is set, it gets
 * this view on attach and loses it on detach. Through the ImageLoaderHost callbacks, onLoadBegin
 * puts back the failure state and onLoadResult shows the result. Every child is laid out at the
 * screen size cached at construction. Touch handling turns a press that stays within twice the
 * system slop into a click.
 */
package com.pritevik.navi.keyguard.picturepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderHost;
import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderManager;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;

public class StoryImageView extends FrameLayout implements ImageLoaderHost, HorizontalListView.HorizontalItemView{

	private static final String TAG = "StoryImageView";

	
	/**
	 * 加载失败时显示的内容容器
	 */
	protected ViewGroup loadFailedContainer;
	/**
	 * 加载成功后显示的内容容器
	 */
	protected ViewGroup contentContainer;

	protected ImageLoaderManager mImageLoader;
	
	protected Wallpaper wallpaper;
	
	public StoryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public StoryImageView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Filled once in initViews and used by onMeasure and onLayout, so the view keeps its
	 * construction-time size even if the screen size later changes.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Doubled system slop; with a scaled slop of 8 px a move must pass 16 px on either axis to
	 * stop the click.
	 */
	private int touchSlop = 0;
	private Point touchDownPoint;
	private boolean touchMoved;
	
	/**
	 * The failure container is added first and the content container second, so content draws
	 * above it; both start hidden.
	 */
	private void initViews(){
		screenWidth = DataCacheBase.getScreenWidth(getContext());
		screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
		
		loadFailedContainer = new FrameLayout(getContext());
		loadFailedContainer.setVisibility(View.GONE);
		addView(loadFailedContainer);
		
		contentContainer = new FrameLayout(getContext());
		contentContainer.setVisibility(View.GONE);
		addView(contentContainer);
	}

	/**
	 * Zero means no failure drawable; updateLoadState then clears the background.
	 */
	private int loadFailedDrawableRes;
	private View loadFailedView;

	/**
	 * 更新加载状态
	 */
	private void updateLoadState(){
		if(loadFailedDrawableRes != 0){
			setBackgroundResource(loadFailedDrawableRes);
		}else{
			setBackground(null);
		}
		if(loadFailedView != null){
			loadFailedContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void setLoadFailedDrawable(int loadFailedDrawableResource){
		loadFailedDrawableRes = loadFailedDrawableResource;
	}

	private void setLoadFailedLayout(int loadFailedLayoutRes) {
		loadFailedView = LayoutInflater.from(getContext()).inflate(loadFailedLayoutRes, null);
		loadFailedContainer.removeAllViews();
		loadFailedContainer.addView(loadFailedView);
	}

	/**
	 * Type 0 treats resId as a drawable; any other value inflates it as a layout that replaces the
	 * previous failure view. Neither is shown until the next updateLoadState.
	 */
	public void setLoadFailedResource(int resId, int type){
		if(type == 0){
			setLoadFailedDrawable(resId);
		}else{
			setLoadFailedLayout(resId);
		}
	}

	@Override
	public boolean isActive() {
		View parent = (View) getParent();
		if(parent == null || parent.getWidth() == 0){
			return false;
		}
		int scrollX = parent.getScrollX();
		int centerX = scrollX + parent.getWidth() / 2;
		
		int scrollY = parent.getScrollY();
		int centerY = scrollY + parent.getHeight() / 2;
		
		if( getLeft() <= centerX && getRight() >= centerX
				&& getTop() <= centerY && getBottom() >= centerY){
			return true;
		}
		return false;
	}

	@Override
	public void refresh() {
		updateLoadState();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		return super.dispatchTouchEvent(ev);
	};

	@Override
	public int getChildIndex() {
		ViewGroup parent = (ViewGroup) getParent();
		if(parent != null){
			int childCount = parent.getChildCount();
			for(int i=0; i<childCount; i++){
				if(this.equals(parent.getChildAt(i))){
					return i;
				}
			}
		}

		return -1;
	}

	/****************************
	 * 重写 ImageLoaderHost
	 ****************************/
	@Override
	public Wallpaper getImageLoaderWallpaper() {
		DebugLogUtil.d(TAG, "getImageLoaderUrl -> mWallpaper.getImgUrl() = "+wallpaper.getImgUrl());
		return wallpaper;
	}

	public void onWallpaperShown() {

	}

	public void onWallpaperNotShown() {

	}

	/**
	 * Registers with the loader only if setImageLoader was called earlier.
	 */
	public void onAttachViewToParent() {
		if(mImageLoader != null){
			mImageLoader.addLoaderView(this);
		}
	}

	public void onDetachViewFromParent() {
		if(mImageLoader != null){
			mImageLoader.removeLoaderView(this);
		}
		// Clearing the background keeps a detached view from still holding its old image.
		setBackground(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childCount = getChildCount();
		for(int i=0; i<childCount; i++){
			View child = getChildAt(i);
			child.layout(0, 0, screenWidth, screenHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and measures exactly at the cached screen size.
		int widthSize = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
		int heightSize = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthSize, heightSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownPoint = new Point((int)event.getX(), (int)event.getY());
			touchMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float xMove = Math.abs(event.getX() - touchDownPoint.x);
			float yMove = Math.abs(event.getY() - touchDownPoint.y);
			if(xMove > touchSlop || yMove > touchSlop){
				touchMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(!touchMoved){
				performClick();
			}
			break;
		}
		return true;
	}
	
	public void setImageLoader(ImageLoaderManager imageLoader) {
		this.mImageLoader = imageLoader;
	}

	public void bindWallpaper(Wallpaper wallpaper){
		this.wallpaper = wallpaper;
		updateLoadState();
	}
	
	/**
	 * <p>设置加载失败时显示的内容</p>
	 * @param loadFailedLayout 加载失败时显示的内容
	 */
	public void setLoadFailedLayout(View loadFailedLayout){
		loadFailedView = loadFailedLayout;
		loadFailedContainer.removeAllViews();
		loadFailedContainer.addView(loadFailedView);
	}

	@Override
	public void onLoadBegin() {
		DebugLogUtil.d(TAG, "onLoadingFailed -> ");
		updateLoadState();
	}
	
	@Override
	public void onLoadResult(Object bitmap) {
		DebugLogUtil.d(TAG, "onLoadingComplete -> mWallpaper = "+wallpaper.getImgName());
		 showContent(bitmap);
	}

	/**
	 * Only a Bitmap is handled here; subclasses call this first, then handle their own result
	 * types.
	 */
	protected void showContent(Object loadResult){
		if(loadResult instanceof Bitmap){
			Bitmap bitmap = (Bitmap) loadResult;
			Drawable drawable = new BitmapDrawable(bitmap);
			setBackground(drawable);
			loadFailedContainer.setVisibility(View.GONE);
		}
	}
}
