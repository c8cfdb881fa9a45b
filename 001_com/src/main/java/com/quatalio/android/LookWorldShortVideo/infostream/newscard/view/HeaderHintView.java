/*
 * TextView that shows the refresh-count hint, with its string, colour and pixel text size taken
 * from resources. Each setVisibility(VISIBLE) plays a pop-in. The scale goes from 0.6 to 1.02 in
 * 300 ms and then settles to 1 in 200 ms, while alpha rises to 0.85 in 66 ms and then to 1 over
 * 234 ms. Other visibility values pass straight through, without starting or cancelling an
 * animation.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;

/**
 * brief：下拉刷新时展示的View（*条新闻信息）
 */
@SuppressLint("AppCompatCustomView")
public class HeaderHintView extends TextView {

    /**
     * Holds the running pop-in so that a repeated VISIBLE call can cancel it before a fresh one
     * starts.
     */
    AnimatorSet mAnimSet;

    public HeaderHintView(Context context) {
        this(context, null);
    }

    public HeaderHintView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderHintView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        String text = context.getResources().getString(R.string.smart_info_refresh_count_hint);
        int color = context.getResources().getColor(R.color.smart_info_header_hint_view_text_color);
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.smart_info_header_hint_view_textsize);

        setTextColor(color);
        setText(text);
        // The size was read with getDimensionPixelSize, so it is applied in pixels to avoid
        // scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setGravity(4);
    }

    @Override
    public void setVisibility(int visibility) {
        // The animation restarts on every VISIBLE call, even when the view is already visible.
        if (visibility == VISIBLE) {
            if (mAnimSet != null) {
                // Cancelling first stops two sets from driving scaleX, scaleY and alpha at the
                // same time.
                mAnimSet.cancel();
                mAnimSet = null;
            }
            AnimatorSet scaleSet1 = new AnimatorSet();
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 0.6f, 1.02f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 0.6f, 1.02f);
            scaleXAnim.setDuration(300);
            scaleYAnim.setDuration(300);
            scaleSet1.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleSet1.playTogether(scaleXAnim, scaleYAnim);

            AnimatorSet scaleSet2 = new AnimatorSet();
            scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1.02f, 1f);
            scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1.02f, 1f);
            scaleXAnim.setDuration(200);
            scaleYAnim.setDuration(200);
            scaleSet2.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleSet2.playTogether(scaleXAnim, scaleYAnim);

            AnimatorSet scaleAnimSet = new AnimatorSet();
            // Run in sequence, the two scale phases take 300 + 200 = 500 ms, overshooting slightly
            // before settling.
            scaleAnimSet.playSequentially(scaleSet1, scaleSet2);

            AnimatorSet alpha1 = new AnimatorSet();
            ObjectAnimator alpha1Anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 0.85f);
            alpha1Anim.setDuration(66);
            ObjectAnimator alpha2Anim = ObjectAnimator.ofFloat(this, "alpha", 0.85f, 1.0f);
            alpha2Anim.setDuration(234);
            alpha1.setInterpolator(new AccelerateDecelerateInterpolator());
            // The alpha steps total 66 + 234 = 300 ms, so full opacity arrives as the first scale
            // phase ends.
            alpha1.playSequentially(alpha1Anim, alpha2Anim);
            mAnimSet = new AnimatorSet();
            mAnimSet.playTogether(scaleAnimSet, alpha1);
            mAnimSet.start();
        }
        // The animation is started before the view is shown, and hidden or gone states skip the
        // block entirely.
        super.setVisibility(visibility);
    }

}
