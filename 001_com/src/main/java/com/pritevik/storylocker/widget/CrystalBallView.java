package com.pritevik.storylocker.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;

/** Shows a crystal ball's image, animated when it has frames. */
public class CrystalBallView extends ImageView {
    private CrystalBallDrawable mCrystalBallDrawable;
    private OnDrawableChangedListener mOnDrawableChangedListener;

    /** Told when the view shows another image. */
    public interface OnDrawableChangedListener {
        void onDrawableChanged(Drawable newDrawable);
    }

    public CrystalBallView(Context context) {
        super(context);
    }

    public CrystalBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalBallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDrawableChangedListener(OnDrawableChangedListener listener) {
        mOnDrawableChangedListener = listener;
    }

    public CrystalBallDrawable getCrystalBallDrawable() {
        return mCrystalBallDrawable;
    }

    /** Starts the shown ball's animation. */
    public void startAnimation() {
        if (mCrystalBallDrawable != null) {
            mCrystalBallDrawable.startAnimation();
        }
    }

    /** Stops the shown ball's animation. */
    public void stopAnimation() {
        if (mCrystalBallDrawable != null) {
            mCrystalBallDrawable.stopAnimation();
        }
    }

    /** Shows the ball (stopping the previous one's animation) and starts its animation. */
    public void setCrystalBallDrawable(CrystalBallDrawable drawable) {
        if (mCrystalBallDrawable != null) {
            mCrystalBallDrawable.stopAnimation();
        }
        mCrystalBallDrawable = drawable;
        Drawable image = drawable == null ? null : drawable.getDrawable();
        setImageDrawable(image);
        if (drawable != null) {
            drawable.startAnimation();
        }
        if (mOnDrawableChangedListener != null) {
            mOnDrawableChangedListener.onDrawableChanged(image);
        }
    }
}
