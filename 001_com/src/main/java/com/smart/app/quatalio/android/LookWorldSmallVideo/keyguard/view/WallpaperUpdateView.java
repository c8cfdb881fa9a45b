/*
 * Draws a round wallpaper-update badge. It shows a red dot in the top-right corner, then one of
 * three things: the fetched icon bitmap, the default icon with a white ring, or, while progress is
 * set, a translucent yellow pie with a white dot circling the centre. A valid setProgress value
 * (0..1) puts the view into the updating state and starts the rotate animator. resetProgress,
 * which showIcon also calls, leaves that state, stops the rotation and restores the text. A
 * full-size centred TextView child shows a prompt, a percentage or nothing, and it draws over the
 * custom graphics because super.dispatchDraw runs last. Both looping animators start only while
 * KeyguardViewHostManager reports isDefaultEnabled and isKeyguardShowing.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritevik.storylocker.util.BitmapUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardViewHostManager;
import com.smart.system.keyguard.R$color;
import com.smart.system.keyguard.R$dimen;
import com.smart.system.keyguard.R$drawable;
import com.smart.system.keyguard.R$string;

public class WallpaperUpdateView extends FrameLayout {
	private TextView textView;
	private Animator scaleAnimator;
	private Animator endAnimator;
	private ValueAnimator rotateAnimator;
	private Paint paint;
	/**
	 * Angle of the progress pie in degrees, set to progress * 360, so a progress of 0.25 gives 90.
	 */
	private float sweepAngle = 0;
	/**
	 * Read only as the default icon's alpha, where 1 maps to 255; no method in this class assigns
	 * it.
	 */
	private float backgroundAlpha = 1;
	/**
	 * Angle of the white dot on its circle; the -90 set in the constructor puts it at 12 o'clock,
	 * and the rotate animator moves it from -90 to 270.
	 */
	private float rotateAngle;
	private float ringRadius;
	private float ringStrokeWidth;
	private int ringAlpha;
	/**
	 * True from the first valid setProgress until resetProgress, and it picks the progress branch
	 * of dispatchDraw.
	 */
	private boolean updating = false;
	private Bitmap iconBitmap;
	/**
	 * Half the side of the square the bitmap is drawn into, because drawIconBitmap extends
	 * iconSize on each side of the centre.
	 */
	private float iconSize;
	private float redDotRadius;

	/**
	 * Multiplier on redDotRadius: 0 hides the dot and showIcon sets it to 1.
	 */
	private float redDotScale = 0;
	/**
	 * Field initializers run after super(context, attrs), so getResources is already usable here.
	 */
	private Drawable defaultIcon = getResources().getDrawable(R$drawable.update_wall_icon);

	/**
	 * Reused on every frame so that drawIconBitmap allocates nothing per draw.
	 */
	private RectF iconBounds = new RectF();

	private Rect iconSrcRect = new Rect();

	/**
	 * Radius of both the progress pie and the white dot's orbit.
	 */
	private float centerRadius = getResources().getDimensionPixelSize(R$dimen.update_center_radius);

	private float centerStrokeWidth = getResources().getDimensionPixelSize(R$dimen.update_center_strokewidth);

	private float whiteDotRadius;

	private float rippleMaxStrokeWidth = getResources().getDimensionPixelSize(R$dimen.update_ripple_maxstrokewidth);

	public WallpaperUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotateAngle = -90;
		redDotRadius = getResources().getDimensionPixelSize(R$dimen.update_reddot_radius);
		whiteDotRadius = getResources().getDimensionPixelSize(R$dimen.update_white_rot_radius);
		iconSize = getResources().getDimensionPixelSize(R$dimen.update_icon_size);
		paint = new Paint();
		paint.setAntiAlias(true);
		textView = new TextView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R$color.white));
		addView(textView, lp);
	}

	/**
	 * Centres the drawable at its intrinsic size; for example, a 100x100 view and a 40x40 icon
	 * give bounds (30,30)-(70,70).
	 */
	private void drawDefaultIcon(Canvas canvas) {
		int l = (int) ((getWidth() - defaultIcon.getIntrinsicWidth()) * 0.5f);
		int t = (int) ((getHeight() - defaultIcon.getIntrinsicHeight()) * 0.5f);
		int r = l + defaultIcon.getIntrinsicWidth();
		int b = t + defaultIcon.getIntrinsicHeight();
		defaultIcon.setAlpha((int) (255 * backgroundAlpha));
		defaultIcon.setBounds(l, t, r, b);
		defaultIcon.draw(canvas);
	}

	/**
	 * Scales the whole bitmap into a 2*iconSize square centred in the view, and skips a recycled
	 * bitmap, since drawing one would throw.
	 */
	private void drawIconBitmap(Canvas canvas) {
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			int l = (int) (getWidth() * 0.5f - iconSize);
			int t = (int) (getHeight() * 0.5f - iconSize);
			int r = (int) (l + iconSize * 2);
			int b = (int) (t + iconSize * 2);
			iconBounds.set(l, t, r, b);
			iconSrcRect.set(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
			canvas.drawBitmap(iconBitmap, iconSrcRect, iconBounds, paint);
		}

	}

	/**
	 * The top inset reuses the horizontal inset, so the oval is a circle of radius centerRadius
	 * only in a square view; for example, width 200 and radius 60 give left 40 and right 160.
	 * drawArc starts at -90 (12 o'clock) and, with useCenter true, fills a clockwise pie.
	 */
	private void drawSweepBackground(Canvas canvas) {
		paint.setStyle(Style.FILL);
		paint.setColor(0x66FFD800);
		float l = (getWidth() - centerRadius * 2) * 0.5f;
		float t = l;
		float r = getWidth() - l;
		float b = getHeight() - t;
		RectF rectf = new RectF(l, t, r, b);
		canvas.drawArc(rectf, -90, sweepAngle, true, paint);
	}

	/**
	 * Centred so that the full-size dot touches the top and right edges, and the scale shrinks it
	 * about that centre.
	 */
	private void drawRedDot(Canvas canvas) {
		paint.setStyle(Style.FILL);
		paint.setColor(Color.RED);
		float r = redDotRadius * redDotScale;
		float cx = getWidth() - redDotRadius;
		float cy = redDotRadius;
		canvas.drawCircle(cx, cy, r, paint);
	}

	/**
	 * Alpha is set back to 255 because the shared paint later draws the icon bitmap, whose opacity
	 * follows the paint alpha.
	 */
	private void drawRipple(Canvas canvas) {
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(ringStrokeWidth);
		paint.setColor(Color.WHITE);
		paint.setAlpha(ringAlpha);
		canvas.drawCircle(0.5f * getWidth(), 0.5f * getHeight(), ringRadius, paint);
		paint.setAlpha(255);
	}

	// The white dot travels on the circle of centerRadius at rotateAngle degrees
	private void drawWhiteDot(Canvas canvas) {
		// Screen y grows downward, so negating sin and then subtracting puts angle 0 at 3 o'clock
		// and -90 at 12 o'clock, and rising angles move clockwise; for example, angle 0 gives
		// (centerX + centerRadius, centerY).
		float y = (float) (-Math.sin(Math.toRadians(rotateAngle)) * centerRadius);
		float x = (float) (Math.cos(Math.toRadians(rotateAngle)) * centerRadius);
		float centerX = getWidth() * 0.5f;
		float centerY = getHeight() * 0.5f;
		float cx = centerX + x;
		float cy = centerY - y;
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, whiteDotRadius, paint);
	}

	/**
	 * With no icon, the prompt is shown at the prompt text size; with an icon, the text is cleared
	 * so that only the bitmap shows.
	 */
	private void updateText() {
		if (hasNoIcon()) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R$dimen.update_text_size));
			textView.setText(R$string.update_txt);
		} else {
			textView.setText(null);
		}
	}

	private boolean hasNoIcon() {
		return iconBitmap == null;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		drawRedDot(canvas);
		if (updating) {
			drawRipple(canvas);
			drawDefaultIcon(canvas);
			drawSweepBackground(canvas);
			drawWhiteDot(canvas);
		} else {
			if (iconBitmap != null) {
				drawIconBitmap(canvas);
			} else {
				drawDefaultIcon(canvas);
				drawRipple(canvas);
			}
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Does nothing unless updating; otherwise it leaves progress mode and stops the orbit.
	 */
	public void resetProgress() {
		if (updating) {
			updating = false;
			updateText();
			stopRotateAnimation();
			invalidate();
		}
	}

	/**
	 * Nulls the field after recycling so that dispatchDraw falls back to the default icon rather
	 * than the recycled bitmap.
	 */
	public void recycleIcon() {
		BitmapUtils.recycleBitmap(iconBitmap);
		iconBitmap = null;
	}

	/**
	 * Re-runs showIcon with the current bitmap, which also restarts the pulse and shows the red
	 * dot again.
	 */
	public void refreshIcon() {
		showIcon(iconBitmap);
	}

	/**
	 * Listeners are removed from the end animation before ending it, so its end callbacks cannot
	 * fire. resetProgress calls updateText only when updating, so updateText is called again here
	 * to cover the idle case.
	 */
	public void showIcon(Bitmap iconBitmap) {
		cancelEndAnimation();
		setIcon(iconBitmap);
		resetProgress();
		updateText();
		setRedDotScale(1);
		startScaleAnimation();
		invalidate();
	}

	public void startScaleAnimation() {
		if (scaleAnimator == null) {
			// Pulses the scale 1 → 1.06 → 1 → 1.03 → 1 every 1.2 s and loops forever; it is built
			// once and then reused.
			ValueAnimator vaa = ValueAnimator.ofFloat(1, 1.06f, 1, 1.03f, 1).setDuration(1200);
			vaa.setRepeatCount(ValueAnimator.INFINITE);
			vaa.setRepeatMode(ValueAnimator.RESTART);
			vaa.setInterpolator(new LinearInterpolator());
			vaa.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float state = (Float) animator.getAnimatedValue();
					setScaleX(state);
					setScaleY(state);
				}
			});
			scaleAnimator = vaa;
		}
		// An animator that is already running is not restarted.
		if (KeyguardViewHostManager.getInstance().isDefaultEnabled()
				&& KeyguardViewHostManager.getInstance().isKeyguardShowing()
				&& !scaleAnimator.isRunning()) {
			scaleAnimator.start();
		}
	}

	public void startRotateAnimation() {
		if (rotateAnimator == null) {
			// Gives one clockwise orbit every 1.2 s, starting from the same -90 as the initial
			// angle, and each frame invalidates to redraw the dot.
			ValueAnimator tmp = ValueAnimator.ofFloat(-90, 270).setDuration(1200);
			tmp.setRepeatCount(ValueAnimator.INFINITE);
			tmp.setRepeatMode(ValueAnimator.RESTART);
			tmp.setInterpolator(new LinearInterpolator());
			tmp.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					rotateAngle = (Float) animator.getAnimatedValue();
					invalidate();
				}
			});
			rotateAnimator = tmp;
		}
		if (KeyguardViewHostManager.getInstance().isDefaultEnabled()
				&& KeyguardViewHostManager.getInstance().isKeyguardShowing()
				&& !rotateAnimator.isRunning()) {
			rotateAnimator.start();
		}
	}

	/**
	 * The scale is reset to 1 explicitly because cancel leaves the last animated value applied.
	 */
	public void stopScaleAnimation() {
		if (scaleAnimator != null) {
			scaleAnimator.cancel();
		}
		setScaleX(1);
		setScaleY(1);
	}


	public void cancelEndAnimation() {
		if (endAnimator != null) {
			endAnimator.removeAllListeners();
			endAnimator.end();
		}
	}

	public void stopRotateAnimation() {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}

	}

	/**
	 * Only stores the reference; nothing redraws until showIcon or another invalidate.
	 */
	public void setIcon(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	/**
	 * The negated range check also rejects NaN. For example, 0.42 gives a sweepAngle of 151.2 and
	 * a text of 42, since the cast truncates rather than rounds. Repeat calls leave a running
	 * orbit running.
	 */
	public void setProgress(float progress) {
		if (!(progress >= 0 && progress <= 1)) {
			return;
		}
		updating = true;
		sweepAngle = progress * 360;
		textView.setText(getResources().getString(R$string.update_progress, (int) (progress * 100)));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R$dimen.update_percent_text_size));
		invalidate();
		startRotateAnimation();
	}


	/**
	 * Skips invalidation when the scale is unchanged.
	 */
	public void setRedDotScale(float scale) {
		if (redDotScale != scale) {
			redDotScale = scale;
			invalidate();
		}
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}
}
