/*
 * Works as a checked/unchecked toggle like the plain picture-page item, but tints its frame
 * animations and text from ChameleonColorManager colors. The constructor builds both frame
 * animations: each frame stacks two tinted bitmaps in a LayerDrawable, and each frame lasts 30 ms.
 * resolveColor decides every tint. It uses the manager's color only when isNeedChangeColor() is
 * true and that color is non-zero; otherwise it falls back to a fixed constant. onFinishInflate
 * finds the child views, tints the resting text and sets a tinted static background. setChecked
 * then routes to an animated or instant transition that also recolors the clone text.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.changecolors.ChameleonColorManager;
import com.smart.system.keyguard.R;

public class SelectedItemForSettings extends RelativeLayout {
    private TextView textView;
    private TextView cloneTextView;
    private ImageView itemImage;
    private float scaleFactor = 1.3f;
    /**
     * Checked frames, 14 in all. At index i, the white frame is the lower layer and the yellow
     * frame the upper one; checkedYellowFrames must stay the same length as this array, because
     * the constructor indexes both with one counter.
     */
    private static final int[] checkedWhiteFrames = {R.drawable.checked_white_01,R.drawable.checked_white_02,
            R.drawable.checked_white_03,R.drawable.checked_white_04,R.drawable.checked_white_05,R.drawable.checked_white_06,
            R.drawable.checked_white_07,R.drawable.checked_white_08,R.drawable.checked_white_09,R.drawable.checked_white_10,
            R.drawable.checked_white_11,R.drawable.checked_white_12,R.drawable.checked_white_13,R.drawable.checked_white_14};
    private static final  int[] checkedYellowFrames = {R.drawable.checked_yellow_01,R.drawable.checked_yellow_02,
            R.drawable.checked_yellow_03,R.drawable.checked_yellow_04,R.drawable.checked_yellow_05,R.drawable.checked_yellow_06,
            R.drawable.checked_yellow_07,R.drawable.checked_yellow_08,R.drawable.checked_yellow_09,R.drawable.checked_yellow_10,
            R.drawable.checked_yellow_11,R.drawable.checked_yellow_12,R.drawable.checked_yellow_13,R.drawable.checked_yellow_14};
    /**
     * Unchecked frames, 12 in all, paired by index with uncheckedYellowFrames in the same way.
     */
    private static final int[] uncheckedWhiteFrames = {R.drawable.unchecked_white_01,R.drawable.unchecked_white_02,
            R.drawable.unchecked_white_03,R.drawable.unchecked_white_04,R.drawable.unchecked_white_05,R.drawable.unchecked_white_06,
            R.drawable.unchecked_white_07,R.drawable.unchecked_white_08,R.drawable.unchecked_white_09,R.drawable.unchecked_white_10,
            R.drawable.unchecked_white_11,R.drawable.unchecked_white_12};
    private static final int[] uncheckedYellowFrames = {R.drawable.unchecked_yellow_01,R.drawable.unchecked_yellow_02,
            R.drawable.unchecked_yellow_03,R.drawable.unchecked_yellow_04,R.drawable.unchecked_yellow_05,R.drawable.unchecked_yellow_06,
            R.drawable.unchecked_yellow_07,R.drawable.unchecked_yellow_08,R.drawable.unchecked_yellow_09,R.drawable.unchecked_yellow_10,
            R.drawable.unchecked_yellow_11,R.drawable.unchecked_yellow_12};
    /**
     * Fallback ARGB values that resolveColor returns when the manager gives no usable color.
     */
    private final  int backgroundColor = 0xffe1e1e1;
    private final int accentColor = 0xffff9000;
    private final int textColor = 0x66000000;
    /**
     * Built once per view in the constructor and reused by every later toggle.
     */
    private AnimationDrawable checkedDrawable;
    private AnimationDrawable uncheckedDrawable;

    public SelectedItemForSettings(Context context)
    {
        this(context,null);
    }
    public SelectedItemForSettings(Context context,AttributeSet attributeSet)
    {
        this(context,attributeSet,0);
    }
    public SelectedItemForSettings(Context context, AttributeSet attributeSet, int paramInt) {
        super(context, attributeSet, paramInt);

        DebugLogUtil.d("SelectedItem", "SelectedItemForSettings --> create.");
        // Resolves both tints once, so later changes in the manager's colors do not reach frames
        // that are already built.
        int tintFrontColor = resolveColor(ChameleonColorManager.getAccentColor_G1(),
                accentColor);
        int tintBgColor = resolveColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1(),
                backgroundColor);
        DebugLogUtil.d("SelectedItem", "tintFrontColor = " + tintFrontColor);
        DebugLogUtil.d("SelectedItem", "tintBgColor = " + tintBgColor);
        checkedDrawable = new AnimationDrawable();
        // One-shot, so each toggle plays its frames once and then holds the last one. The checked
        // run lasts 14 × 30 = 420 ms and the unchecked run 12 × 30 = 360 ms.
        checkedDrawable.setOneShot(true);
        for(int i=0;i<checkedWhiteFrames.length;i++){
            // The white frame is tinted with tintBgColor and the yellow frame with tintFrontColor,
            // because TintedFrame takes the over color before the main color.
            TintedFrame ParamTintedFrame = new TintedFrame(checkedWhiteFrames[i],checkedYellowFrames[i],
                    tintFrontColor,tintBgColor);
            checkedDrawable.addFrame(ParamTintedFrame.getLayer(),30);
        }
        uncheckedDrawable = new AnimationDrawable();
        uncheckedDrawable.setOneShot(true);
        for(int i=0;i<uncheckedWhiteFrames.length;i++){
            TintedFrame ParamTintedFrame = new TintedFrame(uncheckedWhiteFrames[i],uncheckedYellowFrames[i],
                    tintFrontColor,tintBgColor);
            uncheckedDrawable.addFrame(ParamTintedFrame.getLayer(),30);
        }

    }

    /**
     * Returns colorDefault whenever isNeedChangeColor() is false, and also when newColor is 0.
     * Otherwise it returns newColor. For example, if color changing is on and the manager's accent
     * color is 0, the result is accentColor.
     */
    private int resolveColor(int newColor, int colorDefault) {
        int defaultColor;
        if (!ChameleonColorManager.isNeedChangeColor()) {
            defaultColor = colorDefault;
            DebugLogUtil.d("SelectedItem", "isNeedChangeColor = false.");
            return defaultColor;
        }
        if (newColor == 0) {
            defaultColor = colorDefault;
            DebugLogUtil.d("SelectedItem", "ChameleonColorManager..color is transparent.");
        } else {
            defaultColor = newColor;
        }
        DebugLogUtil.d("SelectedItem", "newColor = " + defaultColor);
        return defaultColor;
    }

    private void animateToChecked(boolean withAnimation)
    {
        if(withAnimation)
        {
            // Rewinds and stops the drawable before start(), because start() does nothing while
            // the animation is running; this way every check replays from the first frame.
            checkedDrawable.selectDrawable(0);
            checkedDrawable.jumpToCurrentState();
            checkedDrawable.stop();
            itemImage.setBackground(checkedDrawable);
            checkedDrawable.start();
            ValueAnimator animator = new ValueAnimator();
            animator.setFloatValues(0.0f,1.0f);
            animator.setDuration(320).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float fraction = animator.getAnimatedFraction();
                    // Linear growth, e.g. fraction 0.5 gives 1 + 0.3 * 0.5 = 1.15. Meanwhile the
                    // plain text fades out as the clone fades in.
                    float scale = 1+(scaleFactor - 1)*fraction;
                    textView.setScaleX(scale);
                    textView.setScaleY(scale);
                    cloneTextView.setScaleX(scale);
                    cloneTextView.setScaleY(scale);
                    textView.setAlpha(1 - fraction);
                    cloneTextView.setAlpha(fraction);
                    // Resolves the accent color again on every animation frame, so the clone text
                    // follows the manager's current accent color.
                    cloneTextView.setTextColor(resolveColor(ChameleonColorManager.getAccentColor_G1(),
                            accentColor));
                }
            });
            animator.start();
        }
        else
        {
            // Instant path: it shows the unchecked drawable's first frame as a still background,
            // then puts the texts in the same end state the animated path reaches at fraction 1.
            uncheckedDrawable.selectDrawable(0);
            checkedDrawable.jumpToCurrentState();
            uncheckedDrawable.stop();
            itemImage.setBackground(uncheckedDrawable);
            textView.setScaleX(scaleFactor);
            textView.setScaleY(scaleFactor);
            cloneTextView.setScaleX(scaleFactor);
            cloneTextView.setScaleY(scaleFactor);
            textView.setAlpha(0.0f);
            cloneTextView.setAlpha(1.0f);
            cloneTextView.setTextColor(resolveColor(ChameleonColorManager.getAccentColor_G1(),
                    accentColor));
        }
    }
    private void animateToUnchecked(boolean withAnimation )
    {
        if(withAnimation)
        {
            // Same rewind-then-start order as the checked path, applied to the unchecked frames.
            uncheckedDrawable.selectDrawable(0);
            checkedDrawable.jumpToCurrentState();
            uncheckedDrawable.stop();
            itemImage.setBackground(uncheckedDrawable);
            uncheckedDrawable.start();
            ValueAnimator animator = new ValueAnimator();
            animator.setFloatValues(0.0f,1.0f);
            animator.setDuration(320).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float fraction = animator.getAnimatedFraction();
                    // Linear shrink from scaleFactor to 1.0, e.g. fraction 0.25 gives 1.3 - 0.3 *
                    // 0.25 = 1.225.
                    float scale = scaleFactor -(scaleFactor - 1)*fraction;
                    textView.setScaleX(scale);
                    textView.setScaleY(scale);
                    cloneTextView.setScaleX(scale);
                    cloneTextView.setScaleY(scale);
                    textView.setAlpha(fraction);
                    cloneTextView.setAlpha(1 - fraction);
                    cloneTextView.setTextColor(resolveColor(ChameleonColorManager.getAccentColor_G1(),
                            accentColor));
                }
            });
            animator.start();
        }
        else
        {
            // Instant path: it shows the checked drawable's first frame as a still background and
            // restores the texts to rest scale, with only the plain text visible.
            checkedDrawable.selectDrawable(0);
            checkedDrawable.jumpToCurrentState();
            checkedDrawable.stop();
            itemImage.setBackground(checkedDrawable);
            textView.setScaleX(1.0f);
            textView.setScaleY(1.0f);
            cloneTextView.setScaleX(1.0f);
            cloneTextView.setScaleY(1.0f);
            textView.setAlpha(1.0f);
            cloneTextView.setAlpha(0.0f);
            cloneTextView.setTextColor(resolveColor(ChameleonColorManager.getAccentColor_G1(),
                    accentColor));

        }
    }
    /**
     * The target state comes from checked alone; withAnimation only picks between the 320 ms
     * transition and the instant end state.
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
        // Lookups need the children with these ids to be inflated already, which is why they
        // happen here rather than in the constructor.
        textView = (TextView) this.findViewById(R.id.text);
        // The resting text takes the manager's primary content color, or the textColor fallback.
        int color = resolveColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1(),
                textColor);
        textView.setTextColor(color);
        cloneTextView = (TextView) this.findViewById(R.id.text_clone);
        itemImage = (ImageView) this.findViewById(R.id.select_item_image);
        // Until the first setChecked call, the image shows the last unchecked white frame, tinted
        // on its own as a still background.
        Drawable unchecked = getResources().getDrawable(R.drawable.unchecked_white_12);
        unchecked.setTintMode(PorterDuff.Mode.SRC_IN);
        int fgColor = resolveColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1(),
                backgroundColor);
        unchecked.setTint(fgColor);
        itemImage.setBackground(unchecked);
        DebugLogUtil.d("SelectedItem", "onFinishInflate -->");
    }
    /**
     * Writes the same text to both views, so the cross-fade between them never reveals two
     * different strings.
     */
    public final void setText(CharSequence paramCharSequence) {
        textView.setText(paramCharSequence);
        cloneTextView.setText(paramCharSequence);
    }

    /**
     * Inner class, so it can call the enclosing view's getResources(). It builds one animation
     * frame from two resource ids and two colors.
     */
    public class TintedFrame{
        private LayerDrawable layer;
        private Drawable mainDrawable;
        private  Drawable overDrawable;
        /**
         * Parameter order: main id, over id, then over color before main color.
         */
        public TintedFrame(int main, int over, int overColor, int mainColor) {
            this.mainDrawable = getResources().getDrawable(main);
            this.overDrawable = getResources().getDrawable(over);
            createDrawable(overColor,mainColor);
        }
        /**
         * mutate() gives each drawable its own state, so tinting it does not change other
         * drawables loaded from the same resource. SRC_IN keeps each bitmap's shape and fills it
         * with the tint. The over drawable sits at index 1 and is drawn above the main one.
         */
        private void createDrawable(int overColor, int mainColor) {
            Drawable [] fgGroups = new Drawable[2];
            fgGroups[0] = mainDrawable.mutate();
            fgGroups[0].setTintMode(PorterDuff.Mode.SRC_IN);
            fgGroups[0].setTint(mainColor);
            fgGroups[1] = overDrawable.mutate();
            fgGroups[1].setTintMode(PorterDuff.Mode.SRC_IN);
            fgGroups[1].setTint(overColor);
            this.layer = new LayerDrawable(fgGroups);
        }

        /**
         * The built frame; the constructor adds it to an AnimationDrawable.
         */
        public Drawable getLayer() {
            return layer;
        }
    }
}
