/*
 * A settings-list item that switches between selected and unselected looks. It pairs a
 * frame-by-frame icon animation with a scale and cross-fade between two overlapping text views.
 * The three-argument constructor builds both one-shot icon animations up front, and
 * onFinishInflate then binds the child views and gives the icon a static tinted image. setSelected
 * routes to applySelected or applyUnselected, which use text, textClone and itemImage, so they
 * need onFinishInflate to have run first. Every color passes through resolveTintColor, which falls
 * back to fixed defaults when ChameleonColorManager reports that no recoloring is wanted.
 */
package com.pritevik.navi.keyguard.picturepage.widget;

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

    /**
     * Frames for the check animation. checkedWhiteFrames and checkedYellowFrames are read at the
     * same index in the constructor loop, which is bounded by the white array, so the yellow array
     * must be at least as long (both hold 14 now) or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] checkedWhiteFrames = new int[]{
            R.drawable.checked_white_01,
            R.drawable.checked_white_02,
            R.drawable.checked_white_03,
            R.drawable.checked_white_04,
            R.drawable.checked_white_05,
            R.drawable.checked_white_06,
            R.drawable.checked_white_07,
            R.drawable.checked_white_08,
            R.drawable.checked_white_09,
            R.drawable.checked_white_10,
            R.drawable.checked_white_11,
            R.drawable.checked_white_12,
            R.drawable.checked_white_13,
            R.drawable.checked_white_14};

    private static final int[] checkedYellowFrames = new int[]{
            R.drawable.checked_yellow_01,
            R.drawable.checked_yellow_02,
            R.drawable.checked_yellow_03,
            R.drawable.checked_yellow_04,
            R.drawable.checked_yellow_05,
            R.drawable.checked_yellow_06,
            R.drawable.checked_yellow_07,
            R.drawable.checked_yellow_08,
            R.drawable.checked_yellow_09,
            R.drawable.checked_yellow_10,
            R.drawable.checked_yellow_11,
            R.drawable.checked_yellow_12,
            R.drawable.checked_yellow_13,
            R.drawable.checked_yellow_14};

    /**
     * Frames for the uncheck animation, 12 in each of the white and yellow arrays. The same
     * equal-length rule as the checked pair applies, with the white array setting the loop bound.
     */
    private static final int[] uncheckedWhiteFrames = new int[]{
            R.drawable.unchecked_white_01,
            R.drawable.unchecked_white_02,
            R.drawable.unchecked_white_03,
            R.drawable.unchecked_white_04,
            R.drawable.unchecked_white_05,
            R.drawable.unchecked_white_06,
            R.drawable.unchecked_white_07,
            R.drawable.unchecked_white_08,
            R.drawable.unchecked_white_09,
            R.drawable.unchecked_white_10,
            R.drawable.unchecked_white_11,
            R.drawable.unchecked_white_12};

    private static final int[] uncheckedYellowFrames = new int[]{
            R.drawable.unchecked_yellow_01,
            R.drawable.unchecked_yellow_02,
            R.drawable.unchecked_yellow_03,
            R.drawable.unchecked_yellow_04,
            R.drawable.unchecked_yellow_05,
            R.drawable.unchecked_yellow_06,
            R.drawable.unchecked_yellow_07,
            R.drawable.unchecked_yellow_08,
            R.drawable.unchecked_yellow_09,
            R.drawable.unchecked_yellow_10,
            R.drawable.unchecked_yellow_11,
            R.drawable.unchecked_yellow_12};


    /**
     * text shows the label at rest, while textClone holds the same string in the accent color and
     * is faded in over it when selected; both must always carry the same content.
     */
    private TextView text;
    private TextView textClone;
    private ImageView itemImage;
    /**
     * Peak scale of both labels in the selected state. The animators interpolate linearly between
     * 1 and this value, so halfway through selection the scale is 1 + 0.3 × 0.5 = 1.15.
     */
    private float selectedScale =  1.3f;
    /**
     * Both animations are created once in the constructor and reused for every toggle, so each
     * toggle rewinds them instead of building new ones.
     */
    private AnimationDrawable uncheckedAnimation;
    private AnimationDrawable checkedAnimation;

    /**
     * Chains through to the three-argument constructor, where the frame animations are built.
     */
    public SelectedItemForSettings(Context context) {
        this(context, null);
    }

    public SelectedItemForSettings(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs after the layout's children are inflated, the first point where findViewById can find
     * them. Until it runs the view fields are null, and setText or setSelected would throw a
     * NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.text);
        // The label color falls back to a translucent black when recoloring is off or when the C1
        // color is 0.
        text.setTextColor(resolveTintColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1(), 0x66000000));
        textClone = (TextView) findViewById(R.id.text_clone);

        itemImage = (ImageView) findViewById(R.id.select_item_image);
        // The icon starts on the last unchecked white frame, tinted alone with the background
        // color, and keeps it until setSelected is first called.
        Drawable drawable = getResources().getDrawable(R.drawable.unchecked_white_12);
        drawable.setTintMode(PorterDuff.Mode.SRC_IN);
        drawable.setTint(resolveTintColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1(), 0xffe1e1e1));
        itemImage.setBackground(drawable);
        DebugLogUtil.d("SelectedItem", "onFinishInflate -->");
    }

    /**
     * Tint colors are resolved only once here, so a later change in ChameleonColorManager does not
     * reach the icon frames until the view is recreated. The label colors, by contrast, are
     * resolved again on every toggle.
     */
    public SelectedItemForSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DebugLogUtil.d("SelectedItem", "SelectedItemForSettings --> create.");
        int tintFrontColor = resolveTintColor(ChameleonColorManager.getAccentColor_G1(), 0xffff9000);
        int tintBgColor = resolveTintColor(ChameleonColorManager.getContentColorPrimaryOnBackgroud_C1(), 0xffe1e1e1);
        DebugLogUtil.d("SelectedItem", "tintFrontColor = "+ tintFrontColor);
        DebugLogUtil.d("SelectedItem", "tintBgColor = "+ tintBgColor);
        checkedAnimation = new AnimationDrawable();
        // One-shot, so the animation stops on its last frame instead of looping, and the icon
        // keeps the end state.
        checkedAnimation.setOneShot(true);
        for (int i = 0; i < checkedWhiteFrames.length; i++) {
            TintedFrame tintedFrame = new TintedFrame(checkedWhiteFrames[i], checkedYellowFrames[i], tintFrontColor, tintBgColor);
            // Each frame shows for 30 ms, so the checked run lasts 14 × 30 = 420 ms and the
            // unchecked run 12 × 30 = 360 ms. Both are longer than the 320 ms text animator.
            checkedAnimation.addFrame(tintedFrame.getFrameDrawable(), 30);
        }
        uncheckedAnimation = new AnimationDrawable();
        uncheckedAnimation.setOneShot(true);
        for (int i = 0; i < uncheckedWhiteFrames.length; i++) {
            TintedFrame tintedFrame = new TintedFrame(uncheckedWhiteFrames[i], uncheckedYellowFrames[i], tintFrontColor, tintBgColor);
            uncheckedAnimation.addFrame(tintedFrame.getFrameDrawable(), 30);
        }

    }

    /**
     * With animate, the icon plays checkedAnimation from its first frame while a 320 ms animator
     * scales both labels from 1 to selectedScale and cross-fades text out and textClone in.
     * Without animate, the labels jump straight to the values the animator reaches at its end.
     */
    private void applySelected(boolean animate) {
        if (animate) {
            // Selecting frame 0 and stopping before start() makes every run begin from the first
            // frame, even if a previous run is still playing.
            checkedAnimation.selectDrawable(0);
            checkedAnimation.jumpToCurrentState();
            checkedAnimation.stop();
            itemImage.setBackground(checkedAnimation);
            checkedAnimation.start();
            ValueAnimator anim = new ValueAnimator();
            anim.setFloatValues(0f, 1f);
            anim.setDuration(320);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // t runs from 0 to 1 over 320 ms. At t = 0.25, scale is 1 + 0.3 × 0.25 =
                    // 1.075, text alpha is 0.75 and clone alpha is 0.25.
                    float t = animation.getAnimatedFraction();
                    float scale = 1f + (selectedScale - 1f) * t;
                    text.setScaleX(scale);
                    text.setScaleY(scale);
                    textClone.setScaleX(scale);
                    textClone.setScaleY(scale);
                    text.setAlpha(1f - t);
                    textClone.setAlpha(t);
                    // The accent color is set again on every update, so the clone follows the
                    // current ChameleonColorManager value.
                    textClone.setTextColor(resolveTintColor(ChameleonColorManager.getAccentColor_G1(), 0xffff9000));
                }
            });
            anim.start();
        } else {
            // Static selected state: the icon gets frame 0 of uncheckedAnimation without starting
            // it, and the labels get the values the animated branch reaches at t = 1.
            uncheckedAnimation.selectDrawable(0);
            checkedAnimation.jumpToCurrentState();
            uncheckedAnimation.stop();
            itemImage.setBackground(uncheckedAnimation);
            text.setScaleX(selectedScale);
            text.setScaleY(selectedScale);
            textClone.setScaleX(selectedScale);
            textClone.setScaleY(selectedScale);
            text.setAlpha(0f);
            textClone.setAlpha(1f);
            textClone.setTextColor(resolveTintColor(ChameleonColorManager.getAccentColor_G1(), 0xffff9000));
        }
    }

    /**
     * Mirror of applySelected. The animated branch plays uncheckedAnimation and runs the labels
     * from selectedScale back to 1, fading text in and the clone out. The static branch sets scale
     * 1, makes text fully opaque, hides the clone, and shows frame 0 of checkedAnimation without
     * starting it.
     */
    private void applyUnselected(boolean animate) {
        if (animate) {
            uncheckedAnimation.selectDrawable(0);
            checkedAnimation.jumpToCurrentState();
            uncheckedAnimation.stop();
            itemImage.setBackground(uncheckedAnimation);
            uncheckedAnimation.start();
            ValueAnimator anim = new ValueAnimator();
            anim.setFloatValues(0f, 1f);
            anim.setDuration(320);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = animation.getAnimatedFraction();
                    // Scale falls linearly: at t = 0.5 it is 1.3 − 0.3 × 0.5 = 1.15, and at t = 1
                    // it is exactly 1, matching the static unselected values.
                    float scale = selectedScale - (selectedScale - 1f) * t;
                    text.setScaleX(scale);
                    text.setScaleY(scale);
                    textClone.setScaleX(scale);
                    textClone.setScaleY(scale);
                    text.setAlpha(t);
                    textClone.setAlpha(1 - t);
                    textClone.setTextColor(resolveTintColor(ChameleonColorManager.getAccentColor_G1(), 0xffff9000));
                }
            });
            anim.start();
        } else {
            checkedAnimation.selectDrawable(0);
            checkedAnimation.jumpToCurrentState();
            checkedAnimation.stop();
            itemImage.setBackground(checkedAnimation);
            text.setScaleX(1f);
            text.setScaleY(1f);
            textClone.setScaleX(1f);
            textClone.setScaleY(1f);
            text.setAlpha(1f);
            textClone.setAlpha(0f);
            textClone.setTextColor(resolveTintColor(ChameleonColorManager.getAccentColor_G1(), 0xffff9000));
        }
    }

    /**
     * Both labels get the same text because the toggle cross-fades between them; setting only one
     * would show two different strings mid-fade.
     */
    public final void setText(CharSequence charSequence) {
        text.setText(charSequence);
        textClone.setText(charSequence);
    }

    /**
     * With animate false, the end state is applied at once, with no value animator and no frame
     * animation started.
     */
    public void setSelected(boolean selected, boolean animate) {
        if (selected) {
            applySelected(animate);
        } else {
            applyUnselected(animate);
        }
    }

    /**
     * Returns defaultColor when ChameleonColorManager.isNeedChangeColor() is false. Otherwise it
     * returns color, except that 0 (fully transparent) is treated as unset and replaced by
     * defaultColor. For example, resolveTintColor(0, 0xffff9000) gives 0xffff9000 whether
     * recoloring is on or off.
     */
    private int resolveTintColor(int color, int defaultColor) {
        int newColor;
        boolean isNeed = ChameleonColorManager.isNeedChangeColor();
        if (!isNeed) {
            DebugLogUtil.d("SelectedItem", "isNeedChangeColor = false.");
            return defaultColor;
        } else {
            if (color == 0) {
                DebugLogUtil.d("SelectedItem", "ChameleonColorManager..color is transparent." );
                color = defaultColor;
            }
            newColor = color;
        }
        DebugLogUtil.d("SelectedItem", "newColor = "+ newColor);
        return newColor;
    }


    /**
     * One animation frame built from two resources. The first is tinted with the background color
     * and drawn underneath; the second is tinted with the accent color and drawn on top. It is an
     * inner class because it loads through the enclosing view's getResources().
     */
    public class TintedFrame {
        private Drawable backgroundDrawable;
        private Drawable foregroundDrawable;
        private LayerDrawable layerDrawable;

        public TintedFrame(int backgroundRes, int foregroundRes, int tintFrontColor, int tintBackgroundColor) {
            backgroundDrawable = getResources().getDrawable(backgroundRes);
            foregroundDrawable = getResources().getDrawable(foregroundRes);
            applyTint(tintFrontColor, tintBackgroundColor);
        }

        private void applyTint(int tintFrontColor, int tintBackgroundColor) {
            // mutate() gives this drawable its own state before tinting, so the tint stays on this
            // instance and is not shared with other drawables loaded from the same resource.
            Drawable background = backgroundDrawable.mutate();
            // SRC_IN replaces the color of every drawn pixel with the tint while keeping the
            // image's alpha, so each layer becomes a single-colored silhouette.
            background.setTintMode(PorterDuff.Mode.SRC_IN);
            background.setTint(tintBackgroundColor);

            Drawable foreground = foregroundDrawable.mutate();
            foreground.setTintMode(PorterDuff.Mode.SRC_IN);
            foreground.setTint(tintFrontColor);

            Drawable[] layer = new Drawable[2];
            layer[0] = background;
            layer[1] = foreground;
            // Layer order matters: index 0 is drawn first, so the foreground covers the background
            // where the two overlap.
            layerDrawable = new LayerDrawable(layer);
        }

        public Drawable getFrameDrawable() {
            return layerDrawable;
        }
    }
}
