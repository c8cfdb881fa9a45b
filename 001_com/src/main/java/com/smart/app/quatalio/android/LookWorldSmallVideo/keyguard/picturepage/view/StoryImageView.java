/*
 * Provides a full-screen frame for one wallpaper page in a horizontal list. It holds two hidden
 * child containers, one for a load-failed layout and one for media, and forces itself and both
 * containers to the screen size. Image loader callbacks either set a loaded bitmap as the
 * background or fall back to the failure background and layout. Touches become a click only when
 * the finger stays within twice the system touch slop. Subclasses put other media into
 * mediaContainer by overriding showImage and the shown/hidden hooks.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.imageloader.ImageLoaderManager;

import imageload.ImageLoadCallback;

/**
 * 横向列表中显示壁纸的Item视图基类
 */
public class StoryImageView extends FrameLayout implements ImageLoadCallback,
		HorizontalListView.HorizontalItemView {

	protected ImageLoaderManager imageLoader;

	protected ViewGroup mediaContainer;

	/**
	 * Background resource used on failure; 0 means resetToDefault clears the background instead.
	 */
	private int loadFailedBackgroundRes;

	private View loadFailedView;

	protected ViewGroup loadFailedContainer;

	/** 壁纸 */
	protected Wallpaper wallpaper;

	/**
	 * Read once at construction; onMeasure and onLayout use these values instead of the parent's
	 * constraints.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int touchSlop = 0;
	private Point touchDownPoint = null;
	private boolean touchMoved = false;

	public StoryImageView(Context context) {
		super(context);
		initViews();
	}

	public StoryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		screenWidth = DataCacheBase.getScreenWidth(getContext());
		screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
		// Doubled, so a drag must exceed twice the platform slop before a tap stops counting as a
		// click.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
		loadFailedContainer = new FrameLayout(getContext());
		loadFailedContainer.setVisibility(View.GONE);
		addView(loadFailedContainer);
		mediaContainer = new FrameLayout(getContext());
		mediaContainer.setVisibility(View.GONE);
		addView(mediaContainer);
	}

	/**
	 * 恢复默认状态
	 */
	private void resetToDefault() {
		// Runs on load failure and on reset: it replaces any loaded bitmap with the failure
		// background, or none.
		if (loadFailedBackgroundRes != 0) {
			setBackgroundResource(loadFailedBackgroundRes);
		} else {
			setBackground(null);
		}

		// The failure container is shown only if a failure view has been supplied; otherwise it
		// stays in its current state.
		if (loadFailedView != null) {
			loadFailedContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置加载失败时要显示的背景图
	 * 
	 * @param resId
	 */
	private void setLoadFailedDrawable(int resId) {
		loadFailedBackgroundRes = resId;
	}

	/**
	 * Inflates without a parent, so layout params from the XML root are not applied, and replaces
	 * any previous failure view.
	 */
	private void setLoadFailedLayout(int layoutId) {
		loadFailedView = LayoutInflater.from(getContext()).inflate(layoutId,
				null);
		loadFailedContainer.removeAllViews();
		loadFailedContainer.addView(loadFailedView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places every child at the origin with screen size, ignoring the bounds passed in, so
		// both containers always cover the whole screen.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, screenWidth, screenHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as exactly the screen size whatever the parent offers.
		super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				screenHeight, MeasureSpec.EXACTLY));
	}

	@Override
	public void onLoadingFailed() {
		DebugLogUtil.d("StoryImageView", "onLoadingFailed -> ");
		resetToDefault();
	}

	@Override
	public void onLoadingComplete(Object data) {
		DebugLogUtil.d("StoryImageView", "onLoadingComplete -> mWallpaper = "
				+ wallpaper.getImgName());
		showImage(data);
	}

	/**
	 * 判断本视图是否覆盖父视图可见区域的中心点
	 */
	@Override
	public boolean isCenterInParent() {
		if (getParent() != null) {
			View parent = (View) getParent();
			// A zero parent width counts as not laid out yet, and the method returns false.
			if (null != parent && 0 != parent.getWidth()) {
				// Visible centre in the parent's content coordinates. Example: width 1080 and
				// scrollX 2160 give centre x 2700, which a child spanning 2160 to 3240 covers.
				int parentCenterX = parent.getScrollX() + parent.getWidth() / 2;
				int parentCenterY = parent.getScrollY() + parent.getHeight()
						/ 2;
				if (getLeft() <= parentCenterX && getRight() >= parentCenterX
						&& getTop() <= parentCenterY
						&& getBottom() >= parentCenterY) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void reset() {
		resetToDefault();
	}

	protected void showImage(Object data) {
		if (data instanceof Bitmap) {
			// Only Bitmap data is handled here. Other types leave the background and failure
			// container as they are, for subclasses to handle after calling super.
			setBackground(new BitmapDrawable((Bitmap) data));
			loadFailedContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownPoint = new Point((int) event.getX(), (int) event.getY());
			touchMoved = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Once either axis moves past touchSlop, touchMoved stays true until the next
			// ACTION_DOWN, so the following ACTION_UP produces no click.
			if (Math.abs(event.getX() - touchDownPoint.x) > touchSlop
					|| Math.abs(event.getY() - touchDownPoint.y) > touchSlop) {
				touchMoved = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!touchMoved) {
				performClick();
			}
			break;

		default:
			break;
		}
		// Consumes every event so that the MOVE and UP events of the same gesture keep arriving
		// here.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public void onWallpaperShown() {

	}

	public void onWallpaperHidden() {

	}

	@Override
	public int getChildIndex() {
		// Finds this view's position among its parent's children by linear search; returns -1
		// without a parent or when no match is found.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			int count = parent.getChildCount();
			for (int index = 0; index < count; index++) {
				Object obj = parent.getChildAt(index);
				if (equals(obj)) {
					return index;
				}
			}
		}
		return -1;
	}

	@Override
	public Wallpaper getImageLoaderWallpaper() {
		// Reads wallpaper for logging, so wallpaper must be assigned before the loader calls this.
		DebugLogUtil.d("StoryImageView",
				"getImageLoaderUrl -> mWallpaper.getImgUrl() = "
						+ wallpaper.getImgUrl());
		return wallpaper;
	}

	/**
	 * Public variant taking a ready-made view; it replaces any earlier failure view in the
	 * container.
	 */
	public void setLoadFailedLayout(View view) {
		this.loadFailedView = view;
		loadFailedContainer.removeAllViews();
		loadFailedContainer.addView(view);
	}

	public void setImageLoader(ImageLoaderManager imageLoader) {
		this.imageLoader = imageLoader;
	}
}
