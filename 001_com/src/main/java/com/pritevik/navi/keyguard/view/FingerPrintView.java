/*
 * Shows a centred fingerprint frame animation that unlocks on a long press. A touch down sets the
 * pressed flag and plays the animation, and lifting or cancelling before the long press fires
 * stops it and rewinds it. If the long-click callback arrives while the press is still active, the
 * press is cleared and the registered UnlockListener is told to unlock.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.smart.system.keyguard.R;

public class FingerPrintView extends FrameLayout implements View.OnLongClickListener{
    private AnimationDrawable animation;
    private ImageView icon;
    private boolean pressed;
    private UnlockListener listener;

    public FingerPrintView(Context context) {
        super(context);
        initViews();
    }
    public FingerPrintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public FingerPrintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    private void resetAnimation() {
        animation.stop();
        // Rewinding to frame 0 makes the icon show its first frame, so the next start plays from
        // the beginning.
        animation.selectDrawable(0);
    }
    private void initViews() {
        setOnLongClickListener(this);
        ImageView iconCopy = new ImageView(getContext());
        int fp_size = getResources().getDimensionPixelSize(R.dimen.fingerprint_icon_size);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(fp_size, fp_size);
        lp.gravity = Gravity.CENTER;
        addView(iconCopy, lp);
        icon = iconCopy;
        // The cast requires fp_unlock_anim to be a frame animation, and this one drawable instance
        // is reused for every press.
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.fp_unlock_anim);
        icon.setImageDrawable(animation);
    }
    private void cancelPress() {
        pressed = false;
        resetAnimation();
    }
    private void startAnimation() {
        animation.start();
    }
    /**
     * Unlocks only while the press is still active, so a finger that has already lifted cannot
     * unlock. Returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (pressed) {
            cancelPress();
            if (listener != null) listener.unlock();
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call runs first so the view's own press handling schedules the long-press
        // check that leads to onLongClick.
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                startAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed) cancelPress();
                break;
        }
        // Returning pressed claims the gesture after ACTION_DOWN; once a long click or a lift
        // clears the flag, later events report false.
        return pressed;
    }
    public void setOnFingerPrintListener(UnlockListener listener) {
        this.listener = listener;
    }
    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            // Hiding rewinds the animation but leaves the pressed flag as it is.
            resetAnimation();
            setVisibility(GONE);
        }
    }
    public interface UnlockListener {
        void unlock();
    }
}
