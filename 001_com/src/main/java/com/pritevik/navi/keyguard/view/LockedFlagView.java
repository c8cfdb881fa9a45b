/*
 * Builds a lock marker from two icons that are looked up in onFinishInflate; the click and
 * visibility methods rely on them being present. A tap records an analytics event, then runs a 300
 * ms set of fade, scale and move animations. When the set ends, it unlocks the current wallpaper
 * through MenuLockHelper and hides the view. setLockedFlagVisible(true) restores every property
 * the dismiss animation changed and fades the container in. false hides it and presets a shrunk,
 * transparent state, so the next show grows from there.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.navi.keyguard.ui.UIController;
import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.ui.menu.MenuLockHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * Registers itself with UIController on construction. A click plays the dismiss animation
 * before acting.
 */
public class LockedFlagView extends FrameLayout{

    private static final String TAG = LockedFlagView.class.getSimpleName();

    /**
     * Null until onFinishInflate, so the inflated layout must contain locked_flag_1 and
     * locked_flag_2.
     */
    private ImageView firstIcon;
    private ImageView secondIcon;

    public LockedFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UIController.getInstance().setLockedFlagView(this);
        setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            DebugLogUtil.d("LockedFlagView","LockedFlag onClick");
            HKAgent.onEventCount(getContext(), 141);
            // Deferred to the end of the animation so the unlock happens only after the marker has
            // visibly dismissed.
            Runnable finishRunnable = new Runnable() {
                @Override
                public void run() {
                    MenuLockHelper.unlockCurrentWallpaper(getContext());
                }
            };
            playDismissAnimation(finishRunnable);
        }
    };

    private void playDismissAnimation(final Runnable onEnd) {
        // Single-value animators start from the property's current value. All seven animators run
        // together for 300 ms after a 100 ms delay, so everything finishes about 400 ms after the
        // tap.
        ObjectAnimator icon1Alpha = ObjectAnimator.ofFloat(firstIcon, "alpha", 0)
                .setDuration(300);

        ObjectAnimator thisAlpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0)
                .setDuration(300);

        PropertyValuesHolder PVHscaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f);
        PropertyValuesHolder PVHscaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f);
        ObjectAnimator icon1Scale = ObjectAnimator.ofPropertyValuesHolder(firstIcon, PVHscaleX, PVHscaleY)
                .setDuration(300);

        // The second icon moves right and up by this dimension while growing to 1.1, as the first
        // icon shrinks to 0.9.
        float translation = getResources().getDimensionPixelSize(R.dimen.lockedflag_translation);
        ObjectAnimator icon2Alpha = ObjectAnimator.ofFloat(secondIcon, "alpha", 0)
                .setDuration(300);
        ObjectAnimator icon2TranslateX = ObjectAnimator.ofFloat(secondIcon
                , "translationX", translation)
                .setDuration(300);
        ObjectAnimator icon2TranslateY = ObjectAnimator.ofFloat(secondIcon
                , "translationY", -translation)
                .setDuration(300);

        // Reassigning the holders does not affect icon1Scale, which already holds the earlier
        // pair.
        PVHscaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f);
        PVHscaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f);
        ObjectAnimator icon2Scale = ObjectAnimator.ofPropertyValuesHolder(secondIcon, PVHscaleX, PVHscaleY)
                .setDuration(300);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(icon1Alpha, icon1Scale,
                icon2Alpha, icon2TranslateX, icon2TranslateY, icon2Scale,
                thisAlpha);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The unlock runs first. Hiding then resets the container to scale 0.85 and alpha
                // 0 and clears the selected state for the next show.
                if(onEnd != null) {
                    onEnd.run();
                }
                setLockedFlagVisible(false);
                secondIcon.setSelected(false);
            }
        });
        as.setStartDelay(100);
        as.start();

        // Fires 200 ms after the tap, 100 ms into the animation, so a selected-state drawable on
        // the second icon switches mid-dismiss.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                secondIcon.setSelected(true);
            }
        }, 200);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstIcon = findViewById(R.id.locked_flag_1);
        secondIcon = findViewById(R.id.locked_flag_2);
    }

    public void setLockedFlagVisible(boolean visible) {
        // Each icon transform is reset so a view that has been dismissed before looks fresh. The
        // container then animates to alpha 1 and scale 1 over 300 ms; if it was never hidden,
        // those values are already 1 and nothing visibly moves.
        if(visible) {
            setVisibility(VISIBLE);

            secondIcon.setSelected(false);
            firstIcon.setAlpha(1);
            firstIcon.setScaleX(1);
            firstIcon.setScaleY(1);
            secondIcon.setAlpha(1);
            secondIcon.setTranslationX(0);
            secondIcon.setTranslationY(0);
            secondIcon.setScaleX(1);
            secondIcon.setScaleY(1);

            animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(300)
                    .start();
        } else {
            setVisibility(GONE);

            // Cancelling stops an unfinished show animation from overwriting the hidden-state
            // values set next.
            animate().cancel();
            setScaleX(0.85f);
            setScaleY(0.85f);
            setAlpha(0);
        }
    }

    public void setVisible(boolean visible) {
        // Same as setLockedFlagVisible.
        setLockedFlagVisible(visible);
    }
}
