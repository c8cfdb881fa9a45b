/*
 * Hosts the keyguard page and moves it vertically through a shared offset, moveY, clamped between
 * 0 and maxBoundY (the screen height including virtual keys). During interception, touches are
 * first offered to the captions managers and the camera helper. Otherwise confirmScrollDirection
 * classifies the gesture as downward, upward or horizontal. Vertical drags change moveY directly,
 * and a release picks a resting end by distance or velocity and animates there with MoveAnimator.
 * Every change of moveY goes through setScrollPosition to onScrollChanged, which translates the
 * added child page and tells KeyguardViewHostManager when either end is reached. Calls arriving
 * off the main thread are posted to the main looper.
 */
package com.pritevik.navi.keyguard;

import com.pritevik.storylocker.data.DataCacheBase;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.pritevik.navi.keyguard.view.util.CameraAffordanceHelper;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.CaptionsLayoutManager;
import com.pritevik.navi.keyguard.ui.CaptionsManager;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.KeyguardUiState;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.navi.keyguard.view.CameraImageView;
import com.smart.system.keyguard.R;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.statistics.youju.YouJuUtils;
import com.pritevik.navi.keyguard.picturepage.widget.TouchStateListener;

/**
 * 锁屏最外层host View，继承自FrameLayout，Page放到这里
 * 
 */
public class AmigoKeyguardHostView extends FrameLayout implements MoveYListener {

	private static final String TAG = "HK_NaviKg_HostView";
	
	/**
	 * 触发滑动的最小距离
	 */
	private int touchSlop = 12;

	/**
	 * 谁在接收触摸事件，
	 */
	private static final int SCROLL_DIRECTION_DOWN = 0;
	private static final int SCROLL_DIRECTION_UP = 1;
	private static final int SCROLL_DIRECTION_INTERCEPT = 2;
	private static final int SCROLL_DIRECTION_NONE = -1;

	/**
	 * Last definite size from onMeasure; its height feeds computeUnlockDuration and stays
	 * unchanged when a measure spec is UNSPECIFIED or zero.
	 */
	private Rect viewport = new Rect();
	private AmigoKeyguardPage keyguardPage = null;
	/**
	 * The child added through the non-page branch of addView; onScrollChanged moves it up by
	 * moveY.
	 */
	private View keyguardPageView;
	/**
	 * 记录当前触摸状态
	 */
	private float downX;
	private float downY;
	/**
	 * Y of the previous drag step; onTouchMove scrolls by the difference from it, so it is reset
	 * on down and when a direction is confirmed.
	 */
	private float lastY;

	/**
	 * 设备密度
	 */
	private float density = 1f;
	private float dragDistanceScale = 30f;
	/**
	 * Replaced in initialize by the screen height including virtual keys; it is the upper clamp of
	 * moveY and the unlock end of every scroll.
	 */
	private int maxBoundY = 1920;
	private TouchStateListener viewTouchListener;
	/**
	 * 上滑解锁的最小距离
	 */
	private int unlockFlingDistance = 0;
	
	// velocity variables
	private int[] pointerIdsA = null;
	private int[] pointerIdsB = null;
	private VelocityTracker velocityTracker = null;
	private int flingMinVelocity = 0;
	/**
	 * Set in initScroller to a third of the screen height; it is both the drag distance that
	 * decides a release and the snapping threshold in unlockWithVelocity.
	 */
	private int minFlingDistance = 0;
	/**
	 * 锁屏页面滚动方向
	 */
	private int scrollDirection = SCROLL_DIRECTION_NONE;

	/**
	 * Set once the page reaches maxBoundY on a secure keyguard; while set, a release snaps back to
	 * 0 unless moveY is within minFlingDistance of the top end, and reaching 0 restores the
	 * wallpaper and interrupts face recognition.
	 */
	private boolean awaitingSecureUnlock = false;
	
	/**
	 * 滑动状态
	 */
	private MoveAnimator scroller;
	/**
	 * Set when a release decides to unlock and cleared when moveY returns to 0.
	 */
	private boolean unlocking = false;
	/**
	 * True when a downward gesture was confirmed while moveY was 0; it lets the captions layout
	 * see the whole gesture and blocks dragging while captions are showing.
	 */
	private boolean atTop = false;
	/**
	 * Current offset in pixels, kept as a float so small drag deltas accumulate; getMoveY rounds
	 * it up.
	 */
	private float moveY = 0;
	private float moveX = 0;
	private boolean touchEnabled = true;
	private float pendingOffset = 0;
	
	private CameraAffordanceHelper cameraButtonController;

	public AmigoKeyguardHostView(Context context) {
		this(context, null, 0);
	}

	public AmigoKeyguardHostView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AmigoKeyguardHostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
		density = getResources().getDisplayMetrics().density;
		// Slop is scaled to pixels; at density 3 the 12 becomes 36 px.
		touchSlop = (int) (touchSlop * density);
		dragDistanceScale *= density;
	}
	
	/**
	 * Page children are added unchanged. Any other child takes its width from its params
	 * (MATCH_PARENT when none are given) and its height from its params or maxBoundY. It also gets
	 * a top margin of a full screen height, so it starts just below the screen and only becomes
	 * visible as onScrollChanged translates it up by moveY.
	 */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (child instanceof AmigoKeyguardPage) {
			super.addView(child, params);
		} else {
			int height = maxBoundY;
			int width = -1;
			int toppadd = 0;
			if (params != null) {
				width = params.width;
				height = params.height;
			}
			params = new FrameLayout.LayoutParams(width, height);
			toppadd = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
			((FrameLayout.LayoutParams) params).topMargin = toppadd;
			keyguardPageView = child;
			super.addView(child, params);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public int getMaxMoveY() {
		return maxBoundY;
	}

	public int getMoveY() {
		// Rounds up, so an offset of 0.2 still counts as away from the top in isAtTop.
		return (int) Math.ceil(moveY);
	}
	
	/**
	 * 这个函数在别的线程可能被调用
	 * 
	 * @param smoothY
	 */
	public void dismissKeyguard(boolean smoothY) {
		DebugLogUtil.d(TAG, new StringBuffer("dismissKeyguard").append(" isSecure:").append(KeyguardViewHostManager.getInstance().isSecure()).toString());
		// May run off the main thread; the scroll helpers post to the view when needed. A true
		// argument animates to maxBoundY over 500 ms, while false jumps there directly.
		scrollToUnlockOrSnapshot(smoothY, 500);
	}

	public void setPageEnabled(boolean enabled) {
		keyguardPage.dismissNotifications(enabled);
	}

	public void onKeyguardHidden() {
		KeyguardViewHostManager.getInstance().lock();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchEnabled) {
			return false;
		}
		
		// Captions, then the captions layout, then the camera helper get first claim; if any takes
		// the event the host returns false so the touch stays with children, and a camera claim
		// also clears all guides.
		final CaptionsManager captionsManager = CaptionsManager.getInstance();
		final boolean handleCaptionsTouch = captionsManager.interceptTouch(ev);
		if (handleCaptionsTouch) {
			return false;
		}
		
		final CaptionsLayoutManager captionsLayoutManager = CaptionsLayoutManager.getInstance();
		final boolean handleCaptionSimultaneActionTouch = captionsLayoutManager.interceptTouch(ev);
		if (handleCaptionSimultaneActionTouch) {
			return false;
		}
		
		final boolean handleCameraButtonTouch = cameraButtonController.shouldIntercept(ev);
		if (handleCameraButtonTouch) {
			Guide.clearAllGuides();
			return false;
		}
		
		boolean intercept = false;
		final int action = ev.getActionMasked();
		// Every event reaching here feeds the velocity tracker, so a drag the host later
		// intercepts already has its early samples.
		trackMovement(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onInterceptDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			onInterceptMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			break;
		}
		// Interception starts once any direction is chosen, including INTERCEPT, which then leads
		// onTouchMove to forward moves to the horizontal listener.
		if (scrollDirection != SCROLL_DIRECTION_NONE) {
			intercept = true;
		}
		return intercept;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Only definite, positive sizes replace the viewport; otherwise the previous one is kept
		// and the case is just logged.
		if (widthSpecMode != MeasureSpec.UNSPECIFIED && heightSpecMode != MeasureSpec.UNSPECIFIED && widthSpecSize > 0 && heightSpecSize > 0) {
			viewport.set(0, 0, widthSpecSize, heightSpecSize);
		} else {
			DebugLogUtil.d(TAG, "onMeasure  UNSPECIFIED---------");
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			// With touch disabled the host neither tracks velocity nor scrolls and falls back to
			// FrameLayout handling.
			return super.onTouchEvent(event);
		}
		
		boolean ret = false;
		final int action = event.getActionMasked();
		Guide.onTouchEvent(getContext(), event);
		trackMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The camera helper sees down and up events here only while the page rests at 0 and
			// the crystal ball is ready.
			if (canUnlockNow()) {
				cameraButtonController.shouldIntercept(event);
			}
			ret = onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			ret = onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			if (canUnlockNow()) {
				cameraButtonController.shouldIntercept(event);
			}
			ret = onTouchUp(event);
			KeyguardUiState.onTouchUp();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel settles the page like a release, so a cancelled drag does not stop between
			// the two ends.
			ret = onTouchUp(event);
			break;
		}
		
		// onTouchUp has already reset the direction to NONE, so on up and cancel the captions
		// layout always receives the event; on down and move it gets it only before a direction is
		// chosen or when the gesture began at the top.
		final int scrollDirection = this.scrollDirection;
		if (scrollDirection == SCROLL_DIRECTION_NONE || atTop) {
			final CaptionsLayoutManager captionsLayoutManager = CaptionsLayoutManager.getInstance();
			captionsLayoutManager.onTouchEvent(event);
		}
		
		return ret;
	}

	public void onKeyguardShown() {
		KeyguardViewHostManager.getInstance().unlock();
	}

	/**
	 * 根据viewport来居中
	 * 
	 * @return
	 */
	private int getViewportOffsetX() {
		// Half the difference between measured size and viewport; for example, 1080 measured
		// against a 1000 viewport gives 40.
		return ((getMeasuredWidth() - viewport.width()) / 2);
	}

	/**
	 * 根据viewport来居中
	 * 
	 * @return
	 */
	private int getViewportOffsetY() {
		return ((getMeasuredHeight() - viewport.height()) / 2);
	}
	
	/**
	 * 计算匀速滑动到解锁界面的持续时间
	 * @return
	 */
	private int computeUnlockDuration(int velocity) {
		if (velocity != 0) {
			// Integer division makes the quotient 0 whenever the absolute velocity exceeds the
			// viewport height, and any nonzero quotient shifted by 9 is at least 512, so the
			// result is either 0 or the 160 cap. For example, height 1920 with velocity -1000
			// gives 1, then 512, then 160, while velocity 3000 gives 0.
			int duration = Math.abs(viewport.height() / velocity) << 9;
			return Math.min(duration, 160);
		}
		return 0;
	}

	private boolean onTouchDown(MotionEvent event) {
		atTop = false;
		// A non-interruptible animation makes the host refuse the down event, so it does not get
		// the rest of this gesture; an interruptible one is stopped where it is and the drag
		// continues from there.
		if (scroller.isRunning() && !scroller.isInterruptible()) {
			return false;
		}
		if (scroller.isRunning() && scroller.isInterruptible()) {
			scroller.cancelMove();
		}

		lastY = downY = event.getY();
		downX = event.getX();

		// TouchStateListener dispatch
		if (viewTouchListener != null) {
			viewTouchListener.onTouchStarted(event);
		}

		return true;
	}

	private boolean onTouchMove(MotionEvent event) {
		// Reached when children did not consume the gesture and the host got it directly, so the
		// direction may still be undecided.
		if (scrollDirection == SCROLL_DIRECTION_NONE) {
			beginScrollTracking(event);
		}
		if (scrollDirection == SCROLL_DIRECTION_INTERCEPT || scrollDirection == SCROLL_DIRECTION_NONE) {
			// dispatch swipe up/down event to other view
			if (viewTouchListener != null) {
				// Moves of a horizontal or still undecided gesture are passed on to the listener
				// through onTouchStarted.
				viewTouchListener.onTouchStarted(event);
			}
		}
		if (scrollDirection == SCROLL_DIRECTION_DOWN || scrollDirection == SCROLL_DIRECTION_UP) {
			// A downward drag that began at the top does not move the page while the captions
			// layout is showing.
			boolean isBlocked = atTop && CaptionsLayoutManager.getInstance().isShowing() ? true : false;
			if (!isBlocked) {
				// if not scrolling, just scrollby
				float y = event.getY();
				// A finger moving up gives a positive delta and raises moveY; for example, lastY
				// 800 and y 780 scroll by 20.
				float deltaY = lastY - y;
				scrollByDelta(0, deltaY);
				lastY = y;
			}
		}
		return true;
	}

	private boolean onTouchUp(MotionEvent event) {
		// Positive for an upward swipe; velocityY is in pixels per second and negative upward.
		int totalY = Math.round(downY - event.getY());
		float velocityY = computeYVelocity();
		recycleVelocityTracker();

		if (scrollDirection == SCROLL_DIRECTION_NONE) {
			viewTouchListener.onTouchEnded(event);
		}
		if (scrollDirection == SCROLL_DIRECTION_INTERCEPT) {
			viewTouchListener.onTouchEnded(event);
		}

		// totalY:  + 上滑  ;  - 下滑
		int actionTo = -1;
		// 上滑解锁
		if (scrollDirection == SCROLL_DIRECTION_UP) {
			// An upward gesture unlocks when dragged more than minFlingDistance, or when flung
			// upward faster than flingMinVelocity after more than unlockFlingDistance. On a 1920
			// px screen, a 700 px drag alone is enough because it exceeds 640. A cancel only
			// counts when the default mode is enabled.
			boolean velocityYUnlock = Math.abs(velocityY) > flingMinVelocity && velocityY < 0 && totalY > unlockFlingDistance;
			DebugLogUtil.d(TAG, "totalY:  up " + totalY + " mMinFlingDistance: " + minFlingDistance + "velocityYUnlock=" + velocityYUnlock);
			if (KeyguardViewHostManager.getInstance().isDefaultEnabled() || event.getAction() != MotionEvent.ACTION_CANCEL) {
				if (totalY > minFlingDistance || velocityYUnlock) {
					// The constant names the target side here: DOWN means settle at maxBoundY, UP
					// means settle at 0.
					actionTo = SCROLL_DIRECTION_DOWN;
				}
			}
		}

		// 下滑 totalY: - 为下移
		if (scrollDirection == SCROLL_DIRECTION_DOWN) {
			// A downward gesture goes back to 0 when dragged more than minFlingDistance or flung
			// downward faster than flingMinVelocity.
			boolean velocitylock = Math.abs(velocityY) > flingMinVelocity && velocityY > 0;
			DebugLogUtil.d(TAG, "totalY: down " + totalY + " mMinFlingDistance: " + minFlingDistance + "velocitylock=" + velocitylock);
			if (KeyguardViewHostManager.getInstance().isDefaultEnabled() || event.getAction() != MotionEvent.ACTION_CANCEL) {
				if (totalY < ( -minFlingDistance) || velocitylock) {
					actionTo = SCROLL_DIRECTION_UP;
				}
			}
		}
		DebugLogUtil.d(TAG, "onActionUp,totalY:" + totalY + ",velY:" + velocityY + ",flingDirection:" + actionTo + "mUnLockFlingDistance=" + unlockFlingDistance);
		// With actionTo still -1, unlockWithVelocity snaps by position instead; the direction is
		// cleared afterwards for the next gesture.
		unlockWithVelocity((int) velocityY, actionTo);
		scrollDirection = SCROLL_DIRECTION_NONE;

		return true;
	}

	private boolean onInterceptDown(MotionEvent event) {
		atTop = false;
		// Clearing the direction here keeps a new gesture from inheriting the one chosen earlier.
		scrollDirection = SCROLL_DIRECTION_NONE;
		downX = event.getX();
		downY = event.getY();
		if (viewTouchListener != null) {
			viewTouchListener.onTouchStarted(event);
		}
		return false;
	}

	private void onInterceptMove(MotionEvent event) {
		if (viewTouchListener != null && scrollDirection == SCROLL_DIRECTION_NONE) {
			viewTouchListener.onTouchStarted(event);
		}
		beginScrollTracking(event);
	}

	private void recycleVelocityTracker() {
		// Recycled after each up or cancel; trackMovement obtains a fresh one on the next event.
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	
	private void scrollToKeyguardPageNow(final int duration) {
		if (scroller.isRunning()) {
			scroller.cancelMove();
		}
		// Animates from the current offset back to 0 with the interrupt flag off.
		scroller.startMove(getMoveY(), -getMoveY(), duration, false);
		postInvalidate();
	}

	private void scrollToUnlockWithAnimation(final int duration) {
		// Scroller and view state are changed only on the main thread; other callers post the
		// work.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			animateScrollTo(duration);
		} else {
			this.post(new Runnable() {
				public void run() {
					DebugLogUtil.d(TAG, "scrollToUnlockByOtherWithAnimation test ");
					animateScrollTo(duration);
				}
			});
		}
	}

	/**
	 * 指定时间且可中断的滑动到解锁
	 * 
	 * @param duration
	 * @param inturrupt
	 */
	private void scrollToUnlockInterruptibly(final int duration, final boolean inturrupt) {
		DebugLogUtil.d(TAG, "scrollToUnlockByOtherWithAnimation HostViewScroll, canInterrupt? " + inturrupt);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				scrollToWithInterrupt(duration, inturrupt);
			}
		};
		
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			this.post(r);
		}
	}

	/**
	 * 滚到壁纸页
	 * 
	 */
	private void scrollToSnapshotPage() {
		DebugLogUtil.d(TAG, "scrollToSnapshotPage");
		if(Looper.myLooper() == Looper.getMainLooper()) {
			// Jumps straight to maxBoundY without animation, which runs the top-end branch of
			// onScrollChanged at once.
			setMoveY(maxBoundY);
		} else {
			this.post(new Runnable() {
				public void run() {
					DebugLogUtil.d(TAG, "scrollToSnapshotPage test ");
					setMoveY(maxBoundY);
				}
			});
		}
	}

	/**
	 * 使用动画滑动
	 * 
	 * @param duration
	 *            滑动时长，没考虑trigger
	 */
	private void animateScrollTo(int duration) {
		if (scroller.isRunning()) {
			scroller.cancelMove();
		}
		// Animates by the distance left to maxBoundY; the horizontal child's touch is cancelled
		// unless the crystal ball is ready.
		scroller.startMove(getMoveY(), getMaxMoveY() - getMoveY(), duration);
		if (!KeyguardViewHostManager.getInstance().isCrystalBallReady()) {// 不能认定动画滑动是主动上滑
			cancelHorizontalTouch();
		}
		invalidate();
	}

	/**
	 * 可中断的滑动到解锁动画
	 * 
	 * @param duration
	 *            滑动时长
	 * @param inturrupt
	 *            是否可中断
	 */
	private void scrollToWithInterrupt(int duration, boolean inturrupt) {
		if (scroller.isRunning()) {
			scroller.cancelMove();
		}
		int y = getMoveY();
		// Works like animateScrollTo but passes the caller's interrupt flag, which onTouchDown
		// checks before stopping the animation midway.
		int max = getMaxMoveY() - getMoveY();
		scroller.startMove(y, max, duration, inturrupt);
		if (!KeyguardViewHostManager.getInstance().isCrystalBallReady()) {
			cancelHorizontalTouch();
		}
		invalidate();
	}

	/**
	 * 始终保持向上或者向下特定页面
	 * 
	 * @param velocity
	 *            速度
	 * @param direction
	 *            要滑向的页面，SCROLL_DIRECTION_DOWN or SCROLL_DIRECTION_UP
	 */
	private void unlockWithVelocity(int velocity, int direction) {
		int deltaY = 0;
		// DOWN goes to maxBoundY and reports the unlock, while UP goes back to 0; with no
		// decision, the page snaps to an end by position.
		if (direction == SCROLL_DIRECTION_DOWN) {
			// 可以上滑解锁
			unlocking = true;
			deltaY = maxBoundY - getMoveY();
			
			YouJuUtils.reportUnlockEvent();
		} else if (direction == SCROLL_DIRECTION_UP) {
			deltaY = -getMoveY();
		} else if (awaitingSecureUnlock) { 
			if (getMoveY() >= maxBoundY - minFlingDistance) {
				deltaY = maxBoundY - getMoveY();
			} else {
				deltaY = -getMoveY();
			}
		} else if (getMoveY() > minFlingDistance) {
			deltaY = maxBoundY - getMoveY();
		} else {
			deltaY = -getMoveY();
		}
		DebugLogUtil.d(TAG, String.format("unlockWithVelocity, deltaY=%d, scrollY=%d mMaxBoundY=%d", deltaY, getMoveY(), maxBoundY));
		int duration = 0;
		if (scroller.isRunning()) {
			scroller.cancelMove();
		}
		// Offsets under 5 px are applied at once instead of animated.
		if (Math.abs(deltaY) < 5) {
			DebugLogUtil.d(TAG, "unlockWithVelocity deltaY is tiny");
			scrollByDelta(0, deltaY);
		} else {
			duration = computeUnlockDuration(velocity);
			if(duration <= 0){
				// The fallback is one third of the distance in ms, capped at 160; for example, 300
				// px gives 100 ms, and 1200 px gives 400, cut to 160.
				duration = Math.abs(deltaY / 3);
			}
			duration = Math.min(duration, 160);
			DebugLogUtil.d(TAG, "unlockWithVelocity duration : " + duration);
			scroller.startMove(getMoveY(), deltaY, duration);
		}
		invalidate();
	}
	
	private int computeYVelocity() {
		int velocity = 0;
		if (velocityTracker != null) {
			// Units of 1000 give pixels per second, the same unit as flingMinVelocity.
			velocityTracker.computeCurrentVelocity(1000);
			velocity = (int) velocityTracker.getYVelocity();
		}
		return velocity;
	}
	
	private void trackMovement(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}
	
	private void beginScrollTracking(MotionEvent ev) {
		float y = ev.getY();
		float x = ev.getX();
		confirmScrollDirection(y, x);
	}

	/**
	 * 获取本次事件滑动方向，总滑动距离不能小于 mTouchSlop
	 * 
	 * @param y
	 * @param x
	 */
	private void confirmScrollDirection(float y, float x) {
		// Once chosen, the direction holds until onInterceptDown or onTouchUp resets it.
		if (scrollDirection != SCROLL_DIRECTION_NONE)
			return;
		// 水平触摸优先
		if (viewTouchListener != null && viewTouchListener.isTouchActive()) {
			// An active horizontal touch wins over any vertical movement.
			scrollDirection = SCROLL_DIRECTION_INTERCEPT;
			return;
		}
		float distanceY = y - downY;
		float distanceX = x - downX;
		
		// Needs an angle of at least 45 degrees from horizontal and a vertical distance past
		// touchSlop. With slop 36, dy 40 and dx 20 (about 63 degrees) counts as downward, while dy
		// 40 and dx 50 is ignored.
		if (isAngleConform(distanceX, distanceY)) {
			if (distanceY > touchSlop) {
				atTop = isAtTop();
				scrollDirection = SCROLL_DIRECTION_DOWN;
				lastY = y;
			} else if (distanceY < -touchSlop) {
				// When bit 2 of the status flags is set, upward drags are not taken, although
				// lastY still moves.
				boolean isSlide = (KeyguardViewHostManager.getInstance().getStatusFlags() & 2) != 0;
				if (!isSlide) {
					scrollDirection = SCROLL_DIRECTION_UP;
				}
				lastY = y;
			}
		}
		if (scrollDirection == SCROLL_DIRECTION_UP || scrollDirection == SCROLL_DIRECTION_DOWN) {
			// A confirmed vertical drag takes the gesture away from the horizontal child.
			cancelHorizontalTouch();
		}
		DebugLogUtil.d(TAG, "confirmScrollDirection,deltaY" + distanceY + ",Direction:" + scrollDirection + "  getMoveY: " + getMoveY());
	}

	/**
	 * 横向下发取消消息，放弃上下移动
	 */
	private void cancelHorizontalTouch() {
		if (viewTouchListener == null) {
			DebugLogUtil.e(TAG, "dispatchCancelEventToHorizontalView mOnViewTouchListener=NULL");
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A synthetic cancel at (0, 0) tells the listener to drop its gesture; the event is
		// recycled after delivery.
		MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		viewTouchListener.onTouchEnded(cancelEvent);
		cancelEvent.recycle();
	}

	private boolean canUnlockNow() {
		return isAtTop() && KeyguardViewHostManager.getInstance().isCrystalBallReady();
	}

	private void resetKeyguardState() {
		KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
		// Only while the keyguard is showing does reaching 0 close the category activity and reset
		// the dismiss action.
		if (manager != null && manager.isShowing()) {
			manager.finishCategoryActivity();
			manager.resetDismissAction();
		}
	}
	
	private void initialize(Context context) {
		setOverScrollMode(OVER_SCROLL_NEVER); // around edge not disply barry 
		// The screen height including virtual keys becomes the scroll range; initScroller reads it
		// again for minFlingDistance.
		maxBoundY = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(context);
		unlockFlingDistance = getResources().getDimensionPixelSize(R.dimen.amigo_unLock_fling_distance);
		initScroller();
		// Inflation attaches the page layout through this class's addView, and initCameraButton
		// needs that layout in place to find the camera view.
		init(context);
		awaitingSecureUnlock = false;
	}
	
	private void init(Context context) {
		initViews();
	}
	
	private void initViews() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.lwsv_amigo_keyguard_page_view, this, true);
		keyguardPage = (AmigoKeyguardPage) findViewById(R.id.amigo_keyguard_page);
		
		initCameraButton();
	}
	
	private void initCameraButton() {
		final CameraImageView cameraButton = (CameraImageView) findViewById(R.id.bottom_area_item_camera);
		cameraButtonController = new CameraAffordanceHelper(getContext(), cameraButton);
	}
	
	private void initScroller() {
		scroller = new MoveAnimator(this, new Interpolator() {
			// Cubic ease-out, 1 + (t - 1)^3, gives a fast start and a slow finish; t = 0.5 gives
			// 0.875.
			public float getInterpolation(float t) {
				t -= 1.0f;
				return t * t * t + 1.0f;
			}
		});
		// Minimum fling speed is 800 px/s scaled by density.
		flingMinVelocity = Math.round(800 * density);
		minFlingDistance = (int) (float) DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext()) / 3;
	}
	
	/**
	 * 界面滚动后的回调
	 */
	public void onScrollChanged(float x, float y, float oldX, float oldY) {
		if (keyguardPageView != null) {
			// Moves the page up by the offset; at maxBoundY it has risen a full screen height,
			// matching its top margin.
			keyguardPageView.setTranslationY(-y);
		}
		
		// setScrollPosition clamps y and calls here only on change, so each end branch runs once
		// per arrival.
		if (y >= maxBoundY) {
			boolean isSecure = KeyguardViewHostManager.getInstance().isSecure();
			DebugLogUtil.d(TAG, "onScrollChanged--top>=mMaxBoundY : " + maxBoundY + "  isSecure: " + isSecure);
			Guide.dismissScrollUp(getContext());
			// The running animation is stopped at the end so it no longer drives moveY.
			scroller.cancelMove();
			// onKeyguardShown calls the manager's unlock at this end, while onKeyguardHidden calls
			// its lock at 0.
			onKeyguardShown();

			if (isSecure) {
				awaitingSecureUnlock = true;
				KeyguardViewHostManager.getInstance().hideWallpaperIfNotShown();
			}
			FullscreenController.exitFullscreen();
		} else if (y <= 0) {
			DebugLogUtil.d(TAG, "onScrollChanged--top <= 0");
			unlocking = false;
			if (awaitingSecureUnlock) {
				KeyguardViewHostManager.getInstance().showWallpaperIfReady(false);
				KeyguardViewHostManager.getInstance().interruptFaceRecog();
			}
			resetKeyguardState();
			awaitingSecureUnlock = false;
			onKeyguardHidden();
		}
		// Listeners get every change, including both ends.
		UIController.getInstance().notifyScrollOffset(y, oldY);
	}

	/**
	 * 无过渡地滚动到锁屏界面
	 * 
	 * @param duration
	 */
	public void scrollToKeyguardPage(final int duration) {
		DebugLogUtil.d(TAG, "scrollToKeyguardPage");
		if (Looper.myLooper() == Looper.getMainLooper()) {
			scrollToKeyguardPageNow(duration);
		} else {
			this.post(new Runnable() {
				@Override
				public void run() {
					scrollToKeyguardPageNow(duration);
				}
			});
		}
	}

	/**
	 * 滑到上下页
	 * true unlock ; false snapshot
	 * @param toUnlock
	 * @param duration
	 */
	public void scrollToUnlockOrSnapshot(boolean toUnlock, final int duration) {
		if (toUnlock) {
			scrollToUnlockWithAnimation(duration);
		} else {
			scrollToSnapshotPage();
		}
	}

	/**
	 * 指定可中断的滚动解锁和滚动到壁纸页
	 * 
	 * @param toActivity
	 * @param duration
	 * @param inturrupt
	 */
	public void scrollToUnlockOrSnapshotInterruptibly(boolean toActivity, final int duration, final boolean inturrupt) {
		if (toActivity) {
			scrollToUnlockInterruptibly(duration, inturrupt);
		} else {
			scrollToSnapshotPage();
		}
	}

	@Override
	public void setMoveY(int y) {
		setScrollPosition(moveX, y);
	}
	
	public void setMoveX(int x) {
		setScrollPosition(x, moveY);
	}
	
	public void setScrollPosition(float x, float y) {
		// Only y is clamped to the range 0 to maxBoundY; old values are captured first so
		// onScrollChanged receives both.
		y = Math.min(Math.max(0, y), getMaxMoveY());
		float moveX = this.moveX;
		float moveY = this.moveY;
		if (moveX != x || moveY != y) {
			this.moveX = x;
			this.moveY = y;
			onScrollChanged(x, y, moveX, moveY);
		}
	}

	public void scrollByDelta(float x, float y) {
		// Deltas accumulate on the float fields, so many sub-pixel moves still add up.
		setScrollPosition(moveX + x, moveY + y);
	}
	
	public void setOnViewTouchListener(final TouchStateListener listener) {
		viewTouchListener = listener;
	}

	public void setTouchEnable(boolean enable) {
		this.touchEnabled = enable;
	}

	public boolean isAtTop() {
		return getMoveY() == 0;
	}

	public boolean isAtMaxMoveY() {
		return getMoveY() >= maxBoundY;
	}

	private boolean isAngleConform(float deltaX, float deltaY) {
		DebugLogUtil.d("HK_AmigoKeyguardHostView", "isAngleConform x:" + deltaX);
		// Purely vertical movement counts without dividing by zero.
		if (deltaX == 0) {
			return true;
		}
		double angle = Math.abs(deltaY / deltaX);
		angle = Math.atan(angle);
		angle = Math.toDegrees(angle);
		DebugLogUtil.d("HK_AmigoKeyguardHostView", "isAngleConform angle:" + angle);

		// atan of |dy/dx| gives the angle from horizontal, so 45 degrees or more means the
		// vertical part is at least as large as the horizontal.
		return angle >= 45.0 ? true : false;
	}
}
