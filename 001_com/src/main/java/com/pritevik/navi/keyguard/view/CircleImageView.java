/*
 * Draws the image as a circle of fixed radius centred in the view, filled by a BitmapShader whose
 * matrix scales the bitmap to cover the whole view and centres it. Every way of setting the image
 * turns it into a Bitmap and calls setupShader. That call also reruns on size change, because the
 * matrix depends on the view size. An optional border drawable is painted behind the circle, and a
 * translucent dark circle is painted over it while a touch is down.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

public class CircleImageView extends ImageView {
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private final RectF contentBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private Bitmap bitmap;
    private BitmapShader bitmapShader;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * shaderReady stays false until init runs, so an image set by the ImageView super constructor
     * only records the request in pendingShaderSetup. Neither field has an initializer, so values
     * set during the super constructor are kept.
     */
    private boolean shaderReady;
    private boolean pendingShaderSetup;
    private boolean pressed = false;
    private Paint borderPaint = new Paint();
    private Drawable borderDrawable;
    private int borderRadius;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        super.setScaleType(DEFAULT_SCALE_TYPE);
        shaderReady = true;
        // Replays the shader setup for an image set during the super constructor, such as one from
        // an XML src attribute.
        if (pendingShaderSetup) {
            setupShader();
            pendingShaderSetup = false;
        }
    }

    /**
     * Builds a clamped shader from the current bitmap, caches the bitmap size and sizes
     * contentBounds to the view, then recomputes the matrix and redraws.
     */
    private void setupShader() {
        if (!shaderReady) {
            pendingShaderSetup = true;
            return;
        } else if (bitmap == null) {
            return;
        }

        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(bitmapShader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        contentBounds.set(0, 0, getWidth(), getHeight());

        updateShaderMatrix();

        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Cross-multiplied aspect comparison: if the bitmap is relatively wider than the view,
        // height sets the scale and the excess width is split evenly on both sides. Otherwise
        // width sets the scale and height is split. Example: a 200x100 bitmap in a 100x100 view
        // gives 200*100 > 100*100, so scale = 1 and dx = (100-200)*0.5 = -50.
        if (bitmapWidth * contentBounds.height() > contentBounds.width()
                * bitmapHeight) {
            scale = contentBounds.height() / (float) bitmapHeight;
            dx = (contentBounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentBounds.width() / (float) bitmapWidth;
            dy = (contentBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating toward zero, so -50 becomes
        // (int)(-49.5) = -49.
        shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
            borderDrawable.draw(canvas);
        }
        canvas.drawCircle(getWidth() * .5f, getHeight() * .5f, borderRadius,
                bitmapPaint);
        if (pressed) {
            // setColor replaces the whole ARGB value, including the alpha 150 set in the
            // constructor.
            borderPaint.setColor(0x51000000);
            canvas.drawCircle(getWidth() * .5f, getHeight() * .5f, borderRadius,
                    borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupShader();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The border drawable and radius are loaded only here; the one-argument constructor leaves
     * borderDrawable null and borderRadius 0.
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderDrawable = getResources().getDrawable(R.drawable.border_drawable_normal);
        init();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setAlpha(150);
        borderRadius = getResources().getDimensionPixelSize(R.dimen.haokan_circle_imageview_radius);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // False is ignored rather than passed to ImageView, so bounds adjustment always stays off.
        if (adjustViewBounds) {
            throw new IllegalArgumentException(
                    "adjustViewBounds not supported.");
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        setupShader();
    }
    
    public void setImageBorderBackGround(int resId) {
        Drawable dr = getResources().getDrawable(resId);
        borderDrawable = dr;
        invalidate();
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        setupShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format(
                    "ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * Reuses the bitmap of a BitmapDrawable; otherwise the drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size. ColorDrawables and drawables without an intrinsic
     * size get a 2x2 bitmap, which the shader stretches over the view. Running out of memory
     * yields null, and setupShader then returns early.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            DebugLogUtil.d("CircleImageView", "OutOfMemoryError" + e);
            return null;
        }
    }
}
