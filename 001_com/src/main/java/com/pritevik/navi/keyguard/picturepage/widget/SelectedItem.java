/*
 * Drives a checked/unchecked toggle built from an image and two overlaid text views, switching
 * between them instantly or with an animation. setChecked picks one of two private routines; each
 * swaps a frame-animation background on the image and either cross-fades and scales the two text
 * views or snaps them to their end state. The child views are looked up in onFinishInflate, so
 * setChecked and setText only work once that lookup has run. Both text views always hold the same
 * text and scale together, so only their alpha tells them apart.
 */
package com.pritevik.navi.keyguard.picturepage.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.system.keyguard.R;

public class SelectedItem extends RelativeLayout {
    private TextView textView;
    private TextView cloneTextView;
    private ImageView itemImage;
    /**
     * Peak text scale while checked: 1.3 draws the text 30% larger than at rest.
     */
    private float scaleFactor = 1.3f;
    /**
     * Field initializers run after the RelativeLayout super constructor returns, so getResources()
     * is already usable here. The cast relies on the resource being a frame animation.
     */
    private AnimationDrawable checkedDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.checked);
    private AnimationDrawable uncheckedDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.unchecked);


    public SelectedItem(Context context)
    {
        this(context,null);
    }
    public SelectedItem(Context context,AttributeSet attributeSet)
    {
        this(context,attributeSet,0);
    }
    /**
     * Only wires up the base layout; the child views are looked up later, in onFinishInflate.
     */
    public SelectedItem(Context context, AttributeSet attributeSet, int paramInt) {
        super(context, attributeSet, paramInt);
    }
    /**
     * With animation it plays the checked frames and grows the text from 1.0 to scaleFactor over
     * 320 ms. Without it, it jumps straight to the end state.
     */
    private void animateToChecked(boolean withAnimation)
    {
        if(withAnimation)
        {
            // AnimationDrawable.start() has no effect while the animation is running. Rewinding to
            // frame 0 and stopping first makes a repeated check replay from the start.
            if(checkedDrawable.isRunning()){
                checkedDrawable.selectDrawable(0);
                checkedDrawable.stop();
            }
            itemImage.setBackground(checkedDrawable);
            checkedDrawable.start();
            ValueAnimator animator = new ValueAnimator();
            animator.setFloatValues(0.0f,1.0f);
            animator.setDuration(320).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float fraction = animator.getAnimatedFraction();
                    // Linear growth from 1.0 to scaleFactor, e.g. fraction 0.5 gives 1 + 0.3 * 0.5
                    // = 1.15.
                    float scale = 1+(scaleFactor - 1)*fraction;
                    textView.setScaleX(scale);
                    textView.setScaleY(scale);
                    cloneTextView.setScaleX(scale);
                    cloneTextView.setScaleY(scale);
                    // Cross-fade: the plain text fades out while the clone fades in, and their
                    // alphas always sum to 1.
                    textView.setAlpha(1 - fraction);
                    cloneTextView.setAlpha(fraction);
                }
            });
            animator.start();
        }
        else
        {
            if(uncheckedDrawable.isRunning()){
                uncheckedDrawable.selectDrawable(0);
                uncheckedDrawable.stop();
            }
            // Also rewinds a drawable that was not running, so the static background shows its
            // first frame rather than wherever it last stopped.
            uncheckedDrawable.selectDrawable(0);
            itemImage.setBackground(uncheckedDrawable);
            // The end state matches the animated path at fraction 1: both texts at full scale,
            // only the clone visible.
            textView.setScaleX(scaleFactor);
            textView.setScaleY(scaleFactor);
            cloneTextView.setScaleX(scaleFactor);
            cloneTextView.setScaleY(scaleFactor);
            textView.setAlpha(0.0f);
            cloneTextView.setAlpha(1.0f);
        }
    }
    /**
     * Mirror of animateToChecked: it plays the unchecked frames and shrinks the text back from
     * scaleFactor to 1.0.
     */
    private void animateToUnchecked(boolean withAnimation )
    {
        if(withAnimation)
        {
            if(uncheckedDrawable.isRunning()){
                uncheckedDrawable.selectDrawable(0);
                uncheckedDrawable.stop();
            }
            itemImage.setBackground(uncheckedDrawable);
            uncheckedDrawable.start();
            ValueAnimator animator = new ValueAnimator();
            animator.setFloatValues(0.0f,1.0f);
            animator.setDuration(320).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float fraction = animator.getAnimatedFraction();
                    // Linear shrink, e.g. fraction 0.25 gives 1.3 - 0.3 * 0.25 = 1.225.
                    float scale = scaleFactor -(scaleFactor - 1)*fraction;
                    textView.setScaleX(scale);
                    textView.setScaleY(scale);
                    cloneTextView.setScaleX(scale);
                    cloneTextView.setScaleY(scale);
                    textView.setAlpha(fraction);
                    cloneTextView.setAlpha(1 - fraction);
                }
            });
            animator.start();
        }
        else
        {
            // Instant path: it rewinds and shows the checked drawable's first frame as a still
            // background, with the text at rest scale and only the plain text visible.
            if(checkedDrawable.isRunning()){
                checkedDrawable.selectDrawable(0);
                checkedDrawable.stop();
            }
            checkedDrawable.selectDrawable(0);
            itemImage.setBackground(checkedDrawable);
            textView.setScaleX(1.0f);
            textView.setScaleY(1.0f);
            cloneTextView.setScaleX(1.0f);
            cloneTextView.setScaleY(1.0f);
            textView.setAlpha(1.0f);
            cloneTextView.setAlpha(0.0f);

        }
    }
    /**
     * withAnimation only chooses between the 320 ms transition and the instant end state; the
     * target state comes from checked alone.
     */
    public void setChecked(boolean checked,boolean withAnimation) {
        if (checked)
        {
            animateToChecked(withAnimation);
        }
        else
        {
            animateToUnchecked(withAnimation);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply children with these ids. Until this runs, the three view fields
        // are null.
        textView = (TextView) this.findViewById(R.id.text);
        cloneTextView = (TextView) this.findViewById(R.id.text_clone);
        itemImage = (ImageView) this.findViewById(R.id.select_item_image);
    }
    /**
     * Keeps both text views identical so the cross-fade never shows two different strings.
     */
    public final void setText(CharSequence paramCharSequence) {
        textView.setText(paramCharSequence);
        cloneTextView.setText(paramCharSequence);
    }
}
