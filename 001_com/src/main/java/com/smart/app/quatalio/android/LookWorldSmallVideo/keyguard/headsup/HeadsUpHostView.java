/*
 * Draws a soft shadow frame around the view's content. onSizeChanged computes an inner rectangle
 * inset by twice the custom_heads_up_padding dimension and builds eight gradients. draw paints the
 * four edge strips with linear gradients and the four corner squares with radial gradients. The
 * normal content is then drawn on top.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.headsup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.system.keyguard.R;

/**
 * 弹窗内层布局
 */
public class HeadsUpHostView extends FrameLayout {
	/**
	 * Inner rectangle bounds in pixels, recomputed on each size change. Everything outside them is
	 * the shadow border.
	 */
	private int innerLeft;
	private int innerTop;
	private int innerRight;
	private int innerBottom;

	private LinearGradient leftGradient;
	private LinearGradient topGradient;
	private LinearGradient rightGradient;
	private LinearGradient bottomGradient;
	private RadialGradient topLeftCorner;
	private RadialGradient topRightCorner;
	private RadialGradient bottomLeftCorner;
	private RadialGradient bottomRightCorner;

	/**
	 * One Paint is reused, and its shader is swapped before each rectangle.
	 */
	private Paint paint = new Paint();

	public HeadsUpHostView(@NonNull Context context) {
		super(context);
	}

	public HeadsUpHostView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadsUpHostView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setShader(leftGradient);
		// Left strip from x 0 to innerLeft. Its gradient runs from transparent at x 0 to the
		// shadow colour at innerLeft, darkening toward the content.
		canvas.drawRect(0, innerTop, innerLeft, innerBottom, paint);
		paint.setShader(topGradient);
		canvas.drawRect(innerLeft, 0, innerRight, innerTop, paint);
		paint.setShader(rightGradient);
		canvas.drawRect(innerRight, innerTop, canvas.getWidth(), innerBottom, paint);
		paint.setShader(bottomGradient);
		canvas.drawRect(innerLeft, innerBottom, innerRight, canvas.getHeight(), paint);

		// Each corner square is borderWidth on a side and is shaded by a radial gradient centred
		// on the inner corner. Its outer corner lies beyond the radius, so it clamps to
		// transparent.
		paint.setShader(topLeftCorner);
		canvas.drawRect(0, 0, innerLeft, innerTop, paint);
		paint.setShader(topRightCorner);
		canvas.drawRect(innerRight, 0, canvas.getWidth(), innerTop, paint);
		paint.setShader(bottomLeftCorner);
		canvas.drawRect(0, innerBottom, innerLeft, canvas.getHeight(), paint);
		paint.setShader(bottomRightCorner);
		canvas.drawRect(innerRight, innerBottom, canvas.getWidth(), canvas.getHeight(), paint);

		// Called last so children and background draw over the shadow.
		super.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: a 300x200 view with padding 8 px gives borderWidth 16 and an inner rectangle
		// from (16,16) to (284,184).
		int borderWidth = getResources().getDimensionPixelOffset(R.dimen.custom_heads_up_padding) * 2;

		innerLeft = borderWidth;
		innerTop = borderWidth;
		innerRight = w - borderWidth;
		innerBottom = h - borderWidth;

		// Shadow colour is black at alpha 100 of 255; end is fully transparent.
		int start = Color.argb(100, 0, 0, 0);
		int end = Color.argb(0, 0, 0, 0);

		leftGradient = new LinearGradient(0, 0, innerLeft, 0, end, start, Shader.TileMode.CLAMP);
		topGradient = new LinearGradient(0, 0, 0, innerTop, end, start, Shader.TileMode.CLAMP);
		// Mirrors the left gradient: transparent at x = w, shadow colour at innerRight. The y
		// values have no effect because the line is horizontal.
		rightGradient = new LinearGradient(w, h, innerRight, h, end, start, Shader.TileMode.CLAMP);
		// Transparent at y = h and shadow colour at innerBottom, mirroring the top gradient.
		bottomGradient = new LinearGradient(w, h, w, innerBottom, end, start, Shader.TileMode.CLAMP);

		// The radius equals borderWidth, so the fade reaches transparent exactly where the edge
		// strips' gradients do.
		topLeftCorner = new RadialGradient(innerLeft, innerTop, borderWidth, start, end, Shader.TileMode.CLAMP);
		topRightCorner = new RadialGradient(innerRight, innerTop, borderWidth, start, end, Shader.TileMode.CLAMP);
		bottomLeftCorner = new RadialGradient(innerLeft, innerBottom, borderWidth, start, end, Shader.TileMode.CLAMP);
		bottomRightCorner = new RadialGradient(innerRight, innerBottom, borderWidth, start, end, Shader.TileMode.CLAMP);
	}
}
